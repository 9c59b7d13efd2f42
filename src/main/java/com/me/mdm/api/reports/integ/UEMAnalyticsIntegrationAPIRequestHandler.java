/*
 * Records whether UEM Analytics Plus is enabled, as sent in a POST body. The request must contain
 * msg_body, whose isanalyticplusenabled string is read as a boolean. On modern-management-capable
 * servers the value is stored as the IsUEMAnalyticsPlusEnabled feature parameter and Success is
 * reported. Other servers get Failure and nothing is stored. Either way the reply is status 200
 * with the message under RESPONSE. A missing body raises COM0006; every other error raises
 * COM0004.
 */
package com.me.mdm.api.reports.integ;

import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.api.error.APIHTTPException;
import com.me.mdm.server.factory.MDMApiFactoryProvider;
import com.me.mdm.server.util.MDMFeatureParamsHandler;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class UEMAnalyticsIntegrationAPIRequestHandler extends ApiRequestHandler
{
	public Logger logger = Logger.getLogger(AnalyticIntegrationAPIRequestHandler.class.getName());
	
	@Override
	public Object doPost(APIRequest apiRequest) throws APIHTTPException
	{
		try
		{
			JSONObject messages = apiRequest.toJSONObject();
			if(!messages.has("msg_body")){
				throw new APIHTTPException("COM0006");
			}
			JSONObject reqBody = messages.getJSONObject("msg_body");
			logger.log(Level.INFO, "Analytic Integration with MDM for Posting details : {0}", reqBody);
			// The value must be a JSON string: "true" in any case gives true and any other text
			// gives false. A missing key or a non-string value throws and ends as COM0004.
			boolean isAnalyticsPlusEnabled = Boolean.valueOf(((String)reqBody.get("isanalyticplusenabled")));
			
			JSONObject messageJSON = new JSONObject();
			if(MDMApiFactoryProvider.getMDMUtilAPI().isModernMgmtCapable())
			{
				MDMFeatureParamsHandler.getInstance();
				MDMFeatureParamsHandler.updateMDMFeatureParameter("IsUEMAnalyticsPlusEnabled", isAnalyticsPlusEnabled);
				messageJSON.put("message", "Success");
				messageJSON.put("isDCCloudEnabled", "True");
			}
			else
			{
				logger.log(Level.INFO,"##Endpoint Central is not integrated with MDM Build and the feature param isAnalyticPlusEnabled is not updated###");
				messageJSON.put("message", "Failure");
				messageJSON.put("isDCCloudEnabled", "False");
			}
			JSONObject responseJSON = new JSONObject();
			// This stays 200 even when the message is Failure, so callers must read
			// RESPONSE.message.
			responseJSON.put("status", 200);
			responseJSON.put("RESPONSE", messageJSON);
			
			return responseJSON;	
		}
		catch (APIHTTPException e)
		{
			// Rethrowing here keeps COM0006 from being turned into the generic COM0004 below.
			throw e;
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, "[UEMAnalyticsIntegrationAPIRequestHandler doPost] Error while adding isAnalyticPlusEnabled key value to MDMFeatureParams table.", e);
			throw new APIHTTPException("COM0004");
		}
	}
}
