/*
 * Answers a GET with the on/off state of the IsUEMAnalyticsPlusEnabled feature parameter, wrapped
 * as status 200 with RESPONSE holding isanalyticplusenabled; a failure while reading the flag is
 * logged and turned into API error COM0004.
 */
package com.me.mdm.api.reports.integ;

import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.api.error.APIHTTPException;
import com.me.mdm.server.util.MDMFeatureParamsHandler;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Tells Analytics Plus whether its integration with MDM is switched on.
 */
public class AnalyticIntegrationAPIRequestHandler extends ApiRequestHandler {

    private final Logger logger = Logger.getLogger(AnalyticIntegrationAPIRequestHandler.class.getName());

    @Override
    public Object doGet(APIRequest apiRequest) throws APIHTTPException {
        try {
            JSONObject messageJSON = new JSONObject();
            messageJSON.put("isanalyticplusenabled", MDMFeatureParamsHandler.getInstance().isFeatureEnabled("IsUEMAnalyticsPlusEnabled"));
            JSONObject responseJSON = new JSONObject();
            responseJSON.put("status", 200);
            responseJSON.put("RESPONSE", messageJSON);
            return responseJSON;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error while reading the Analytics Plus integration flag", e);
            // Every exception from the try block ends here, so the caller sees COM0004 and the
            // cause can be found only in the server log.
            throw new APIHTTPException("COM0004");
        }
    }
}
