// Stand-in for the Android Management API model class (the served revision lacks members and needs google-api-client 1.x): JSON fields the code uses.
package com.google.api.services.androidmanagement.v1.model;

/**
 * Unlike the library class, this stub has no typed name, createTime or errorCode field; such JSON
 * keys land only in the untyped GenericJson map.
 */
public final class Command extends com.google.api.client.json.GenericJson {

    @com.google.api.client.util.Key
    private String type;

    @com.google.api.client.util.Key
    private String newPassword;

    @com.google.api.client.util.Key
    private java.util.List<String> resetPasswordFlags;

    @com.google.api.client.util.Key
    private String duration;

    public String getType() {
        return type;
    }

    public Command setType(String type) {
        this.type = type;
        return this;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public Command setNewPassword(String newPassword) {
        this.newPassword = newPassword;
        return this;
    }

    public java.util.List<String> getResetPasswordFlags() {
        return resetPasswordFlags;
    }

    public Command setResetPasswordFlags(java.util.List<String> resetPasswordFlags) {
        this.resetPasswordFlags = resetPasswordFlags;
        return this;
    }

    public String getDuration() {
        return duration;
    }

    public Command setDuration(String duration) {
        this.duration = duration;
        return this;
    }

    @Override
    public Command set(String fieldName, Object value) {
        return (Command) super.set(fieldName, value);
    }

    @Override
    public Command clone() {
        return (Command) super.clone();
    }
}
