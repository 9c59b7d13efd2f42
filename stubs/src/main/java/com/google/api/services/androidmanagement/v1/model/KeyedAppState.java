// Stand-in for the Android Management API model class (the served revision lacks members and needs google-api-client 1.x): JSON fields the code uses.
package com.google.api.services.androidmanagement.v1.model;

/**
 * Unlike the library class, this stub has no typed data or createTime field; those keys remain
 * untyped GenericJson entries.
 */
public final class KeyedAppState extends com.google.api.client.json.GenericJson {

    @com.google.api.client.util.Key
    private String key;

    @com.google.api.client.util.Key
    private String message;

    @com.google.api.client.util.Key
    private String severity;

    @com.google.api.client.util.Key
    private String lastUpdateTime;

    public String getKey() {
        return key;
    }

    public KeyedAppState setKey(String key) {
        this.key = key;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public KeyedAppState setMessage(String message) {
        this.message = message;
        return this;
    }

    public String getSeverity() {
        return severity;
    }

    public KeyedAppState setSeverity(String severity) {
        this.severity = severity;
        return this;
    }

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public KeyedAppState setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
        return this;
    }

    @Override
    public KeyedAppState set(String fieldName, Object value) {
        return (KeyedAppState) super.set(fieldName, value);
    }

    @Override
    public KeyedAppState clone() {
        return (KeyedAppState) super.clone();
    }
}
