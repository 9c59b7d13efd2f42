/*
 * Collects per-device results of a batch of Android Management commands, keyed by device UDID.
 * Successful calls keep the returned Operation and failed ones keep the GoogleJsonError. Both maps
 * start empty, the getters hand out the live maps, and a repeated UDID overwrites its earlier
 * entry.
 */
package com.me.mdm.googlemgmt.Model.Command;

import com.google.api.client.googleapis.json.GoogleJsonError;
import com.google.api.services.androidmanagement.v1.model.Operation;

import java.util.HashMap;
import java.util.Map;

public class CommandResponseModel {
	Map<String, Operation> successCommandList;
	Map<String, GoogleJsonError> failedCommandList;
	
	public CommandResponseModel() {
		successCommandList = new HashMap<String, Operation>();
		failedCommandList = new HashMap<String, GoogleJsonError>();
	}

	public Map<String, Operation> getSuccessCommandList() {
		return successCommandList;
	}

	public void addSuccessCommandList(String udid, Operation operation) {
		successCommandList.put(udid, operation);
	}

	public Map<String, GoogleJsonError> getFailedCommandList() {
		return failedCommandList;
	}

	public void addFailedCommandList(String udid, GoogleJsonError error) {
		failedCommandList.put(udid, error);
	}
}
