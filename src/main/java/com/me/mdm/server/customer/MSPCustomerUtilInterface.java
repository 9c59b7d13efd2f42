/*
 * One void method that takes a customer ID and a JSONObject the implementation can fill.
 */
package com.me.mdm.server.customer;

import org.json.JSONObject;

public interface MSPCustomerUtilInterface {

    void getCustomerLogoPathAPI(Long customerID, JSONObject customerInfo);
}
