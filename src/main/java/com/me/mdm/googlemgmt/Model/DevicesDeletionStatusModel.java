/*
 * Collects the outcome of a delete batch: each accepted UDID goes into a list, and each failed one
 * goes into a map with its Google error.
 */
package com.me.mdm.googlemgmt.Model;

import com.google.api.client.googleapis.json.GoogleJsonError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * UDIDs whose delete (wipe) Google accepted, and the errors of the others.
 */
public class DevicesDeletionStatusModel {
    /**
     * A list, so a UDID added twice appears twice.
     */
    private List<String> deletedDevices = new ArrayList<>();
    /**
     * Keyed by UDID, so a second error for the same UDID replaces the first.
     */
    private Map<String, GoogleJsonError> failedDevices = new HashMap<>();

    public List<String> getDeletedDevices() {
        return deletedDevices;
    }

    public void addDeletedDevice(String udid) {
        deletedDevices.add(udid);
    }

    public Map<String, GoogleJsonError> getFailedDevices() {
        return failedDevices;
    }

    public void addFailedDevice(String udid, GoogleJsonError error) {
        failedDevices.put(udid, error);
    }
}
