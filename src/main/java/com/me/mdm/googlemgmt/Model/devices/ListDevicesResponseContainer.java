/*
 * A mutable holder that a batch callback can fill with the ListDevicesResponse, because a queued
 * request hands nothing back directly to its caller.
 */
package com.me.mdm.googlemgmt.Model.devices;

import com.google.api.services.androidmanagement.v1.model.ListDevicesResponse;

public class ListDevicesResponseContainer {
	private ListDevicesResponse devicesResponse;

	public ListDevicesResponse getDevicesResponse() {
		return devicesResponse;
	}

	public void setDevicesResponse(ListDevicesResponse devicesResponse) {
		this.devicesResponse = devicesResponse;
	}
}
