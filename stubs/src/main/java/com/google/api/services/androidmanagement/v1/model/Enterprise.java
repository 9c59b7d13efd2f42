// Stand-in for the Android Management API model class (the served revision lacks members and needs google-api-client 1.x): JSON fields the code uses.
package com.google.api.services.androidmanagement.v1.model;

public final class Enterprise extends com.google.api.client.json.GenericJson {

    @com.google.api.client.util.Key
    private String name;

    @com.google.api.client.util.Key
    private java.util.List<SigninDetail> signinDetails;

    public String getName() {
        return name;
    }

    public Enterprise setName(String name) {
        this.name = name;
        return this;
    }

    public java.util.List<SigninDetail> getSigninDetails() {
        return signinDetails;
    }

    public Enterprise setSigninDetails(java.util.List<SigninDetail> signinDetails) {
        this.signinDetails = signinDetails;
        return this;
    }

    @Override
    public Enterprise set(String fieldName, Object value) {
        return (Enterprise) super.set(fieldName, value);
    }

    @Override
    public Enterprise clone() {
        return (Enterprise) super.clone();
    }
}
