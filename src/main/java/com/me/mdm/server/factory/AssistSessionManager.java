/*
 * Declares per-customer assist operations: an integration check, session creation, session URL
 * lookup and validation of posted data.
 */
package com.me.mdm.server.factory;

import java.util.logging.Logger;

import org.json.JSONObject;

public interface AssistSessionManager {

	/**
	 * Interface fields are implicitly public static final, so every implementer shares this one
	 * logger.
	 */
	Logger logger = Logger.getLogger("MDMRemoteControlLogger");

	boolean isAssistIntegrated(Long customerId);

	JSONObject generateSession(Long customerId);
	
	String getAssistSessionUrl(Long customerId);

	boolean validateAssistUrl(String postData);

}
