// Stand-in for the Android Management API model class (the served revision lacks members and needs google-api-client 1.x): JSON fields the code uses.
package com.google.api.services.androidmanagement.v1.model;

public final class Empty extends com.google.api.client.json.GenericJson {


    @Override
    public Empty set(String fieldName, Object value) {
        return (Empty) super.set(fieldName, value);
    }

    @Override
    public Empty clone() {
        return (Empty) super.clone();
    }
}
