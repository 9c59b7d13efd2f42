package com.me.mdm.googlemgmt.Model;

import com.google.api.client.googleapis.json.GoogleJsonError;
import com.google.api.services.androidmanagement.v1.model.Device;

import java.util.HashMap;
import java.util.Map;

/**
 * Devices returned by a devices get or patch batch, and the errors of the failed ones, keyed by
 * device ID.
 */
public class DevicesAPIResponseStatusModel {
    private Map<String, Device> successDevices = new HashMap<>();
    private Map<String, GoogleJsonError> failedDevices = new HashMap<>();

    public Map<String, Device> getSuccessDevices() {
        return successDevices;
    }

    public void addSuccessDevice(String deviceID, Device device) {
        successDevices.put(deviceID, device);
    }

    public Map<String, GoogleJsonError> getFailedDevices() {
        return failedDevices;
    }

    public void addFailedDevice(String deviceID, GoogleJsonError error) {
        failedDevices.put(deviceID, error);
    }
}
