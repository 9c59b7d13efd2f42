/*
 * Holds the device ID, the device body and the two mask strings of one devices.patch call, each
 * through a plain getter and setter. None of the values are checked here.
 */
package com.me.mdm.googlemgmt.Model;

import com.google.api.services.androidmanagement.v1.model.Device;

/**
 * One devices.patch request: the device ID, the new device body and the masks.
 */
public class GoogleMgmtDeviceUpdate {
    private String deviceID;
    private Device device;
    /**
     * Kept as the raw string given to the setter, with no parsing or validation.
     */
    private String updateMask;
    /**
     * Also stored as given and not checked against updateMask.
     */
    private String fields;

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public String getUpdateMask() {
        return updateMask;
    }

    public void setUpdateMask(String updateMask) {
        this.updateMask = updateMask;
    }

    public String getFields() {
        return fields;
    }

    public void setFields(String fields) {
        this.fields = fields;
    }
}
