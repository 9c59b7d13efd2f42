// Stand-in for the Android Management API model class (the served revision lacks members and needs google-api-client 1.x): JSON fields the code uses.
package com.google.api.services.androidmanagement.v1.model;

/**
 * Unlike the library class, this stub has no typed user field, so a user object in the JSON stays
 * an untyped map entry rather than a User instance.
 */
public final class EnrollmentToken extends com.google.api.client.json.GenericJson {

    @com.google.api.client.util.Key
    private String name;

    @com.google.api.client.util.Key
    private String value;

    @com.google.api.client.util.Key
    private String qrCode;

    @com.google.api.client.util.Key
    private String policyName;

    @com.google.api.client.util.Key
    private String additionalData;

    @com.google.api.client.util.Key
    private String allowPersonalUsage;

    @com.google.api.client.util.Key
    private Boolean oneTimeOnly;

    @com.google.api.client.util.Key
    private String duration;

    @com.google.api.client.util.Key
    private String expirationTimestamp;

    public String getName() {
        return name;
    }

    public EnrollmentToken setName(String name) {
        this.name = name;
        return this;
    }

    public String getValue() {
        return value;
    }

    public EnrollmentToken setValue(String value) {
        this.value = value;
        return this;
    }

    public String getQrCode() {
        return qrCode;
    }

    public EnrollmentToken setQrCode(String qrCode) {
        this.qrCode = qrCode;
        return this;
    }

    public String getPolicyName() {
        return policyName;
    }

    public EnrollmentToken setPolicyName(String policyName) {
        this.policyName = policyName;
        return this;
    }

    public String getAdditionalData() {
        return additionalData;
    }

    public EnrollmentToken setAdditionalData(String additionalData) {
        this.additionalData = additionalData;
        return this;
    }

    public String getAllowPersonalUsage() {
        return allowPersonalUsage;
    }

    public EnrollmentToken setAllowPersonalUsage(String allowPersonalUsage) {
        this.allowPersonalUsage = allowPersonalUsage;
        return this;
    }

    public Boolean getOneTimeOnly() {
        return oneTimeOnly;
    }

    public EnrollmentToken setOneTimeOnly(Boolean oneTimeOnly) {
        this.oneTimeOnly = oneTimeOnly;
        return this;
    }

    public String getDuration() {
        return duration;
    }

    public EnrollmentToken setDuration(String duration) {
        this.duration = duration;
        return this;
    }

    public String getExpirationTimestamp() {
        return expirationTimestamp;
    }

    public EnrollmentToken setExpirationTimestamp(String expirationTimestamp) {
        this.expirationTimestamp = expirationTimestamp;
        return this;
    }

    @Override
    public EnrollmentToken set(String fieldName, Object value) {
        return (EnrollmentToken) super.set(fieldName, value);
    }

    @Override
    public EnrollmentToken clone() {
        return (EnrollmentToken) super.clone();
    }
}
