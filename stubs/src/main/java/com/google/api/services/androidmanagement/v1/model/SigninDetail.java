// Stand-in for the Android Management API model class (the served revision lacks members and needs google-api-client 1.x): JSON fields the code uses.
package com.google.api.services.androidmanagement.v1.model;

public final class SigninDetail extends com.google.api.client.json.GenericJson {

    @com.google.api.client.util.Key
    private String signinUrl;

    @com.google.api.client.util.Key
    private String signinEnrollmentToken;

    @com.google.api.client.util.Key
    private String qrCode;

    @com.google.api.client.util.Key
    private String allowPersonalUsage;

    @com.google.api.client.util.Key
    private String tokenTag;

    public String getSigninUrl() {
        return signinUrl;
    }

    public SigninDetail setSigninUrl(String signinUrl) {
        this.signinUrl = signinUrl;
        return this;
    }

    public String getSigninEnrollmentToken() {
        return signinEnrollmentToken;
    }

    public SigninDetail setSigninEnrollmentToken(String signinEnrollmentToken) {
        this.signinEnrollmentToken = signinEnrollmentToken;
        return this;
    }

    public String getQrCode() {
        return qrCode;
    }

    public SigninDetail setQrCode(String qrCode) {
        this.qrCode = qrCode;
        return this;
    }

    public String getAllowPersonalUsage() {
        return allowPersonalUsage;
    }

    public SigninDetail setAllowPersonalUsage(String allowPersonalUsage) {
        this.allowPersonalUsage = allowPersonalUsage;
        return this;
    }

    public String getTokenTag() {
        return tokenTag;
    }

    public SigninDetail setTokenTag(String tokenTag) {
        this.tokenTag = tokenTag;
        return this;
    }

    @Override
    public SigninDetail set(String fieldName, Object value) {
        return (SigninDetail) super.set(fieldName, value);
    }

    @Override
    public SigninDetail clone() {
        return (SigninDetail) super.clone();
    }
}
