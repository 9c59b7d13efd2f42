// Stand-in for the Android Management API model class (the served revision lacks members and needs google-api-client 1.x): JSON fields the code uses.
package com.google.api.services.androidmanagement.v1.model;

public final class ListDevicesResponse extends com.google.api.client.json.GenericJson {

    @com.google.api.client.util.Key
    private java.util.List<Device> devices;

    @com.google.api.client.util.Key
    private String nextPageToken;

    public java.util.List<Device> getDevices() {
        return devices;
    }

    public ListDevicesResponse setDevices(java.util.List<Device> devices) {
        this.devices = devices;
        return this;
    }

    public String getNextPageToken() {
        return nextPageToken;
    }

    public ListDevicesResponse setNextPageToken(String nextPageToken) {
        this.nextPageToken = nextPageToken;
        return this;
    }

    @Override
    public ListDevicesResponse set(String fieldName, Object value) {
        return (ListDevicesResponse) super.set(fieldName, value);
    }

    @Override
    public ListDevicesResponse clone() {
        return (ListDevicesResponse) super.clone();
    }
}
