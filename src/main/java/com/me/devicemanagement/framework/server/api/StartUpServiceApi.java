/*
 * Declares a single startup hook for creating the default MSP customer.
 */
package com.me.devicemanagement.framework.server.api;

public interface StartUpServiceApi {
    public void defaultMspCustomerCreation();
}
