// Stand-in for the Android Management API model class (the served revision lacks members and needs google-api-client 1.x): JSON fields the code uses.
package com.google.api.services.androidmanagement.v1.model;

public final class MemoryEvent extends com.google.api.client.json.GenericJson {

    @com.google.api.client.util.Key
    private String eventType;

    @com.google.api.client.util.Key
    @com.google.api.client.json.JsonString
    private Long byteCount;

    @com.google.api.client.util.Key
    private String createTime;

    public String getEventType() {
        return eventType;
    }

    public MemoryEvent setEventType(String eventType) {
        this.eventType = eventType;
        return this;
    }

    public Long getByteCount() {
        return byteCount;
    }

    public MemoryEvent setByteCount(Long byteCount) {
        this.byteCount = byteCount;
        return this;
    }

    public String getCreateTime() {
        return createTime;
    }

    public MemoryEvent setCreateTime(String createTime) {
        this.createTime = createTime;
        return this;
    }

    @Override
    public MemoryEvent set(String fieldName, Object value) {
        return (MemoryEvent) super.set(fieldName, value);
    }

    @Override
    public MemoryEvent clone() {
        return (MemoryEvent) super.clone();
    }
}
