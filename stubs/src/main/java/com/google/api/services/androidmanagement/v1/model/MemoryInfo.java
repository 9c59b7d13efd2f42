// Stand-in for the Android Management API model class (the served revision lacks members and needs google-api-client 1.x): JSON fields the code uses.
package com.google.api.services.androidmanagement.v1.model;

public final class MemoryInfo extends com.google.api.client.json.GenericJson {

    @com.google.api.client.util.Key
    @com.google.api.client.json.JsonString
    private Long totalRam;

    @com.google.api.client.util.Key
    @com.google.api.client.json.JsonString
    private Long totalInternalStorage;

    public Long getTotalRam() {
        return totalRam;
    }

    public MemoryInfo setTotalRam(Long totalRam) {
        this.totalRam = totalRam;
        return this;
    }

    public Long getTotalInternalStorage() {
        return totalInternalStorage;
    }

    public MemoryInfo setTotalInternalStorage(Long totalInternalStorage) {
        this.totalInternalStorage = totalInternalStorage;
        return this;
    }

    @Override
    public MemoryInfo set(String fieldName, Object value) {
        return (MemoryInfo) super.set(fieldName, value);
    }

    @Override
    public MemoryInfo clone() {
        return (MemoryInfo) super.clone();
    }
}
