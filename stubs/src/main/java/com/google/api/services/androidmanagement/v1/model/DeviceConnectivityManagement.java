// Stand-in for the Android Management API model class (the served revision lacks members and needs google-api-client 1.x): JSON fields the code uses.
package com.google.api.services.androidmanagement.v1.model;

public final class DeviceConnectivityManagement extends com.google.api.client.json.GenericJson {

    @com.google.api.client.util.Key
    private String usbDataAccess;

    public String getUsbDataAccess() {
        return usbDataAccess;
    }

    public DeviceConnectivityManagement setUsbDataAccess(String usbDataAccess) {
        this.usbDataAccess = usbDataAccess;
        return this;
    }

    @Override
    public DeviceConnectivityManagement set(String fieldName, Object value) {
        return (DeviceConnectivityManagement) super.set(fieldName, value);
    }

    @Override
    public DeviceConnectivityManagement clone() {
        return (DeviceConnectivityManagement) super.clone();
    }
}
