package com.me.mdm.googlemgmt.androidmgmt;

import com.me.mdm.agent.handlers.DeviceRequest;

import org.json.JSONObject;

/**
 * This util handles message construction
 *
 */
public class MsgConstructor {

	private static MsgConstructor msgConstructor= null;

	public static MsgConstructor getInstance()
	{
		if(msgConstructor == null) {
			msgConstructor = new MsgConstructor();
		}
		return msgConstructor;
	}
	
	/**
	 * This function constructs JSONObject of specified UDID and message type
	 * @param udid Device UDID
	 * @param messageType Message type of the json object
	 * @param messageData Message data, added only when not null
	 * @return the constructed message JSON
	 */
	private JSONObject constructMessageDataJSON(String udid, String messageType, Object messageData) {
	    JSONObject messageJSON = new JSONObject();
		// Two pairs of keys carry the same value. MsgRequestType and MessageType both hold
		// messageType, and AgentType and AGENT_TYPE both hold 9.
		messageJSON.put("UDID", udid);
		messageJSON.put("MsgRequestType", messageType);
		messageJSON.put("MessageVersion", "1.0");
		messageJSON.put("MessageType", messageType);
		// Keep this equal to the devicePlatform set on the DeviceRequest in prepareDeviceRequest.
		messageJSON.put("DevicePlatform", 2);
		messageJSON.put("AgentType", 9);

		messageJSON.put("AGENT_TYPE", 9);

		if(messageData != null) {
			messageJSON.put("Message", messageData);
		}
		return messageJSON;
	}

	/**
	 * The udid ends up both on the request and inside its request data.
	 */
	public DeviceRequest prepareDeviceRequest(String udid, String messageType, Object messageData, Long customerId) {
		JSONObject deviceRequestData = constructMessageDataJSON(udid, messageType, messageData);
		DeviceRequest deviceRequest = new DeviceRequest();
		deviceRequest.deviceUDID = udid;
		deviceRequest.deviceRequestData = deviceRequestData;
		deviceRequest.devicePlatform = 2;
		deviceRequest.customerID = customerId;
		deviceRequest.repositoryType = 1;
		return deviceRequest;
	}
}
