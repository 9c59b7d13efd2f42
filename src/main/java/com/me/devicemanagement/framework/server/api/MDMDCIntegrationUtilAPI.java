/*
 * Declares a single check that returns a Boolean for modern management capability.
 */
package com.me.devicemanagement.framework.server.api;

public interface MDMDCIntegrationUtilAPI {
    public Boolean isModernManagementCapable();

}
