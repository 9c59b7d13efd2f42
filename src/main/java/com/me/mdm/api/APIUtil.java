package com.me.mdm.api;

import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.mdm.api.error.APIHTTPException;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Helpers for API request handling. Request JSON: msg_header {resource_identifier (path
 * params), filters (query params)}, msg_body.
 */
public class APIUtil {

    private static final Logger logger = Logger.getLogger("MDMApiLogger");

    /** True when the logged-in user has any of the given roles. */
    public boolean checkRolesForCurrentUser(String[] roles) {
        try {
            Long loginId = DMUserHandler.getLoginId();
            for (String role : roles) {
                if (DMUserHandler.isUserInRole(loginId, role)) {
                    return true;
                }
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while checking roles of the current user", ex);
        }
        return false;
    }

    /** The id in the given path param (msg_header.resource_identifier); COM0005 if absent. */
    public static Long getResourceID(JSONObject requestJSON, String pathParam) {
        JSONObject header = requestJSON.optJSONObject("msg_header");
        JSONObject resourceIdentifier = header != null ? header.optJSONObject("resource_identifier") : null;
        if (resourceIdentifier == null || !resourceIdentifier.has(pathParam)) {
            throw new APIHTTPException("COM0005");
        }
        try {
            return Long.valueOf(String.valueOf(resourceIdentifier.get(pathParam)));
        } catch (NumberFormatException ex) {
            throw new APIHTTPException("COM0005");
        }
    }

    /** The customer in the customer_id query param, else the customer of the current request. */
    public static Long getCustomerID(JSONObject requestJSON) {
        JSONObject header = requestJSON.optJSONObject("msg_header");
        JSONObject filters = header != null ? header.optJSONObject("filters") : null;
        if (filters != null && filters.has("customer_id")) {
            return Long.valueOf(String.valueOf(filters.get("customer_id")));
        }
        return CustomerInfoUtil.getInstance().getCustomerId();
    }
}
