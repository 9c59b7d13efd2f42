/*
 * Checks agent queue payloads in two separate ways before they are processed.
 * validateAgentQueueData runs the shared payload validator on agent queue data when both the
 * product flag and the payloadValidation.enable secret allow it. It then decides pass or fail from
 * the rule outcome, a strict unique-ID list and the configured mode. agentUniqueIDValidation picks
 * JSON or XML handling, then compares the fields named in the unique-ids.json list against the
 * resource ID carried with the data. That list is loaded lazily and cached in a static field
 * shared by all callers.
 */
package com.me.devicemanagement.framework.server.queue;

import com.adventnet.iam.security.IAMSecurityException;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.fileaccess.FileAccessUtil;
import com.me.devicemanagement.framework.server.general.UtilAccessAPI;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.framework.utils.XMLUtils;
import com.me.devicemanagement.framework.webclient.filter.security.validator.APIPayloadValidator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONTokener;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.xml.sax.SAXException;

public class DCQueueUtil {

	/**
	 * Path of the list of payload field names whose values are compared with the queue data's
	 * resource ID, built from the server.home system property when the class loads.
	 */
	private static final String RESOURCE_IDS = System.getProperty("server.home") + File.separator + "conf" + File.separator + "DeviceManagementFramework" + File.separator
			+ "queue" + File.separator + "unique-ids.json";
	/**
	 * Filled by loadUniqueIDS on the first successful read; a failed read leaves it null, so later
	 * calls read the file again.
	 */
	private static JSONArray unique_IDS = null;
	private static final Logger QUEUE_LOGGER = Logger.getLogger("DCQueueLogger");

	/**
	 * Returns true for non-agent data or when validation is switched off. Otherwise it fails when
	 * no rule is defined, when the unique ID is strict and the payload is invalid, or when the
	 * payload is invalid and the mode is error. For example, an invalid payload with a defined
	 * rule and a non-strict ID passes unless the mode is error.
	 */
	public static boolean validateAgentQueueData(DCQueueData dcQueueData, Logger logger) {
		
		boolean isValidPayload= true;
		boolean isErrorMode = false;
		boolean isRuleDefined = true;
		boolean isStrictValidationUniqueID = false;
		if(dcQueueData.isAgentQueue) {
			UtilAccessAPI utilAccessAPI = (UtilAccessAPI) ApiFactoryProvider.getImplClassInstance("DM_UTIL_ACCESS_API_CLASS");
			boolean payload_validation_flag = SyMUtil.getPayloadValidationFlag();
			// Defaults to enabled: only a secret equal to "false" turns validation off, and a
			// failed lookup keeps it on. An UnsupportedOperationException from the lookup is not
			// logged.
			boolean payload_validation_cloud_flag=true;
			try 
	        {
	            String validationEnable = utilAccessAPI.getSecret("payloadValidation.enable");
	           payload_validation_cloud_flag = ( validationEnable==null || !validationEnable.equalsIgnoreCase("false") ); 

	        }
	        catch(Exception exception) 
	        {
	            if (!(exception instanceof UnsupportedOperationException)) {
	            	logger.log(Level.WARNING, "Exception while getting payloadValidation.enable from Productresource.prop",exception);
	            }
	        }
			if(payload_validation_cloud_flag && payload_validation_flag) {
		        
				String servletContextPath = dcQueueData.servletContextPath;
				String requestURI = dcQueueData.requestURI;
				String contentType = dcQueueData.contentType;
				String operationValue = dcQueueData.operationValue;
				
				try {
					isValidPayload = APIPayloadValidator.validatePayload(servletContextPath,requestURI,contentType,
							dcQueueData.queueData.toString(),operationValue);
				}catch(IAMSecurityException exception) {
					// RULE_NOT_DEFINED forces a false return. Any other code marks the payload as
					// invalid.
					isRuleDefined = !(exception.getErrorCode().equals("RULE_NOT_DEFINED"));
					isValidPayload = false;
					logger.log(Level.WARNING, "Payload validation failed for agent queue data", exception);
				}		
				
				// The unique ID comes from the URI, content type and operation, and is matched
				// against the comma-separated strict list; an empty property skips this check.
				String uniqueID = APIPayloadValidator.getUniqueID(requestURI,contentType,operationValue);

				String strictValidationUniqueIDs = utilAccessAPI.getCommonFrameworkPropertyValue("payloadValidation.strictValidationUniqueIDs");

				if(!(strictValidationUniqueIDs.equalsIgnoreCase(""))){

					List<String> strictValidationUniqueIDsList = new ArrayList<String>(Arrays.asList(strictValidationUniqueIDs.split(",")));

					isStrictValidationUniqueID=strictValidationUniqueIDsList.contains(uniqueID);
					
					// A strict ID fails on any invalid payload whatever the mode. With the list
					// "a,b", ID "b" and a failed validation, this returns false even when the mode
					// is not error.
					if (isRuleDefined && isStrictValidationUniqueID && !isValidPayload) {
						
 					 	return false;
					}
				}

				isErrorMode = (utilAccessAPI != null && utilAccessAPI.getCommonFrameworkPropertyValue("payloadValidation.mode")
				.equalsIgnoreCase("error")) ? true : false;

			}
		}
		// When validation is skipped, all three flags keep their initial values and this yields
		// true.
		return (isRuleDefined && (isValidPayload || !isErrorMode));
	
	}

	/**
	 * Returns the cached list if it is set. On a read or cast failure it logs and returns a new
	 * empty array, which callers treat as an unreadable file.
	 */
	public static JSONArray loadUniqueIDS() {
		if (unique_IDS != null) {
			return unique_IDS;
		}
		try {
			JSONObject jsonObject = FileAccessUtil.secureReadJSON(RESOURCE_IDS);
			unique_IDS = (JSONArray) jsonObject.get("RESOURCE_ID");
		} catch (Exception e) {
			QUEUE_LOGGER.log(Level.SEVERE, "Exception raised in loading resource id json ", e);
			return new JSONArray();
		}
		return unique_IDS;
	}

	/**
	 * True only if the text parses as a JSON object, so a top-level JSON array gives false; parse
	 * errors are logged at FINE.
	 */
	public static boolean isJSON(String input) {
		try {
			new org.json.JSONObject(new JSONTokener(input));
			return true;
		} catch (Exception e) {
			QUEUE_LOGGER.log(Level.FINE, "Exception occurred in parsing queue json", e);
			return false;
		}
	}

	public static boolean isXML(String input) {
		try {
			XMLUtils.validateXML(input);
			return true;
		} catch (IOException | SAXException e) {
			QUEUE_LOGGER.log(Level.FINE, "Exception occurred in parsing queue xml content", e);
			return false;
		}
	}

	/**
	 * An empty list skips the check and passes. A non-empty content type picks the format by
	 * substring, with JSON checked first, so "application/json" goes to the JSON path. Without a
	 * content type, the body is tried as JSON and then as XML. Data that is neither fails.
	 */
	public static boolean agentUniqueIDValidation(DCQueueData agentQueueMeta, Logger logger) {
		JSONArray jsonArray = loadUniqueIDS();
		if (jsonArray.isEmpty()) {
			logger.log(Level.SEVERE, "System cannot read unique ids key json file");
			return true;
		}

		String contentType = agentQueueMeta.contentType;
		boolean isJson = false;
		boolean isXML = false;
		if (contentType != null && !contentType.isEmpty()) {
			isJson = contentType.toLowerCase().contains("json");
			isXML = contentType.toLowerCase().contains("xml");
		} else {
			isJson = isJSON(agentQueueMeta.queueData.toString());
			if (isJson == false) {
				isXML = isXML(agentQueueMeta.queueData.toString());
			}
		}

		boolean isValid;
		if (isJson) {
			isValid = validateJsonFile(agentQueueMeta, jsonArray, logger);
		} else if (isXML) {
			isValid = validateXMLFile(agentQueueMeta, jsonArray, logger);
		} else {
			isValid = false;
		}

		return isValid;
	}

	/**
	 * Resource ID -1 marks old data, which passes. Every top-level key that is in the list once
	 * upper-cased must hold a number equal to the resource ID, and the first mismatch stops the
	 * loop. For example, resource ID 42 with {"resourceId":"42"} and RESOURCEID listed gives true.
	 * If no key matches, the result stays false. A non-numeric value throws NumberFormatException
	 * to the caller.
	 */
	private static boolean validateJsonFile(DCQueueData agentQueueMeta, JSONArray jsonArray, Logger logger) {
        
		String queueDataString = (String) agentQueueMeta.queueData;
		boolean isValid = false;
		long resourceID = agentQueueMeta.resourceId;
		if (-1 == resourceID) { // Old data
			logger.log(Level.INFO, "Suspecting old queue data as query param value is null for resource id");// No I18N
			return true;
		}

		org.json.JSONObject jsonObject = SyMUtil.convertStringToJSONObject(queueDataString);
		for (Object object : jsonObject.keySet()) {

			String jsonKey = (String) object;
			if (!jsonArray.contains(jsonKey.toUpperCase())) {
				continue;
			}
			String resourceIDString = jsonObject.get(jsonKey).toString();
			long jsonUdidLong = Long.parseLong(resourceIDString);
			isValid = jsonUdidLong == resourceID;
			if (!isValid) {
				logger.log(Level.SEVERE, "Validation Fails! Resource ID in query param: {0} | in file: {1}",
						new Object[] { resourceID, jsonUdidLong });// No I18N
				break;
			}
		}
		return isValid;
	}

	/**
	 * Unlike the JSON path, only the first list entry found among the AgentParams names decides
	 * the result. Empty or unparsable XML fails before the old-data check is reached.
	 */
	private static boolean validateXMLFile(DCQueueData queueData, JSONArray jsonArray, Logger logger) {

		String queueDataString = (String) queueData.queueData;
		DataObject dataObject = SyMUtil.convertXMLToDO(queueDataString.getBytes());

		if (dataObject == null || dataObject.isEmpty()) {
			return false;
		}

		Properties properties = new Properties();
		try {

			for (Iterator iterator = dataObject.getRows("AgentParams"); iterator.hasNext();) { // No I18N
				Row agentParamsRow = (Row) iterator.next();
				String paramName = (String) (agentParamsRow.get("PARAM_NAME")); // No I18N
				String paramValue = (String) (agentParamsRow.get("PARAM_VALUE")); // No I18N
				// Names are upper-cased, so a list entry matches whatever case the XML uses.
				properties.put(paramName.toUpperCase(), paramValue);
			}
		} catch (DataAccessException e) {
			logger.log(Level.SEVERE, "Data Access Exception occured: ", e);
			return false;
		}

		boolean isValid = false;
		long resourceID = queueData.resourceId;
		if (resourceID == -1) {// old data
			return true;
		}
		for (Object jsonKeyObject : jsonArray) {
			String paramKey = jsonKeyObject.toString();
			if (!properties.containsKey(paramKey)) {
				logger.log(Level.FINE, "Invalid param key is {0}", new Object[] { paramKey });// No I18N
				continue;
			}

			long fileResourceIDLong = Long.parseLong(properties.getProperty(paramKey));
			isValid = fileResourceIDLong == resourceID;
			if (!isValid) {
				logger.log(Level.SEVERE, "Validation Fails! Resource ID in query param: {0} | in file: {1} are mismatched",// No I18N
						new Object[] { resourceID, fileResourceIDLong });
			}
			// Reached only for a key that is present, so the first found key ends the search
			// whether or not it matched.
			break;
		}
		return isValid;
	}
}
