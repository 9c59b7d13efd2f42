// Stand-in for the Android Management API model class (the served revision lacks members and needs google-api-client 1.x): JSON fields the code uses.
package com.google.api.services.androidmanagement.v1.model;

public final class UserFacingMessage extends com.google.api.client.json.GenericJson {

    @com.google.api.client.util.Key
    private String defaultMessage;

    public String getDefaultMessage() {
        return defaultMessage;
    }

    public UserFacingMessage setDefaultMessage(String defaultMessage) {
        this.defaultMessage = defaultMessage;
        return this;
    }

    @Override
    public UserFacingMessage set(String fieldName, Object value) {
        return (UserFacingMessage) super.set(fieldName, value);
    }

    @Override
    public UserFacingMessage clone() {
        return (UserFacingMessage) super.clone();
    }
}
