// Stand-in for the Android Management API model class (the served revision lacks members and needs google-api-client 1.x): JSON fields the code uses.
package com.google.api.services.androidmanagement.v1.model;

public final class Operation extends com.google.api.client.json.GenericJson {

    @com.google.api.client.util.Key
    private String name;

    @com.google.api.client.util.Key
    private Boolean done;

    public String getName() {
        return name;
    }

    public Operation setName(String name) {
        this.name = name;
        return this;
    }

    public Boolean getDone() {
        return done;
    }

    public Operation setDone(Boolean done) {
        this.done = done;
        return this;
    }

    @Override
    public Operation set(String fieldName, Object value) {
        return (Operation) super.set(fieldName, value);
    }

    @Override
    public Operation clone() {
        return (Operation) super.clone();
    }
}
