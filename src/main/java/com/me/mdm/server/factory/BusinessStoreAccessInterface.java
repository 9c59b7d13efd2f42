/*
 * Declares business store calls keyed by customer: SaaS app details, a user's redirect URL and
 * configuration from JSON.
 */
package com.me.mdm.server.factory;

import org.json.JSONObject;

public interface BusinessStoreAccessInterface {


	JSONObject getSaaSAppDetails(Long appId, Long customerId) throws Exception;

	JSONObject getBusinessStoreRedirectURL(Long customerID, Long userID) throws Exception;

	JSONObject configureBusinessStore(JSONObject details) throws Exception;
	
}
