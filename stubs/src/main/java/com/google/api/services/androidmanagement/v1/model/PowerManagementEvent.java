// Stand-in for the Android Management API model class (the served revision lacks members and needs google-api-client 1.x): JSON fields the code uses.
package com.google.api.services.androidmanagement.v1.model;

public final class PowerManagementEvent extends com.google.api.client.json.GenericJson {

    @com.google.api.client.util.Key
    private String eventType;

    @com.google.api.client.util.Key
    private Float batteryLevel;

    @com.google.api.client.util.Key
    private String createTime;

    public String getEventType() {
        return eventType;
    }

    public PowerManagementEvent setEventType(String eventType) {
        this.eventType = eventType;
        return this;
    }

    public Float getBatteryLevel() {
        return batteryLevel;
    }

    public PowerManagementEvent setBatteryLevel(Float batteryLevel) {
        this.batteryLevel = batteryLevel;
        return this;
    }

    public String getCreateTime() {
        return createTime;
    }

    public PowerManagementEvent setCreateTime(String createTime) {
        this.createTime = createTime;
        return this;
    }

    @Override
    public PowerManagementEvent set(String fieldName, Object value) {
        return (PowerManagementEvent) super.set(fieldName, value);
    }

    @Override
    public PowerManagementEvent clone() {
        return (PowerManagementEvent) super.clone();
    }
}
