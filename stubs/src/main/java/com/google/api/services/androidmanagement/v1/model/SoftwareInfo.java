// Stand-in for the Android Management API model class (the served revision lacks members and needs google-api-client 1.x): JSON fields the code uses.
package com.google.api.services.androidmanagement.v1.model;

/**
 * The real class declares more fields than these four. Other reported software details, when
 * parsed, land in the unknown-key map and have no getters in this stub.
 */
public final class SoftwareInfo extends com.google.api.client.json.GenericJson {

    @com.google.api.client.util.Key
    private String androidVersion;

    @com.google.api.client.util.Key
    private String androidBuildNumber;

    @com.google.api.client.util.Key
    private Integer androidDevicePolicyVersionCode;

    @com.google.api.client.util.Key
    private String securityPatchLevel;

    public String getAndroidVersion() {
        return androidVersion;
    }

    public SoftwareInfo setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
        return this;
    }

    public String getAndroidBuildNumber() {
        return androidBuildNumber;
    }

    public SoftwareInfo setAndroidBuildNumber(String androidBuildNumber) {
        this.androidBuildNumber = androidBuildNumber;
        return this;
    }

    public Integer getAndroidDevicePolicyVersionCode() {
        return androidDevicePolicyVersionCode;
    }

    public SoftwareInfo setAndroidDevicePolicyVersionCode(Integer androidDevicePolicyVersionCode) {
        this.androidDevicePolicyVersionCode = androidDevicePolicyVersionCode;
        return this;
    }

    public String getSecurityPatchLevel() {
        return securityPatchLevel;
    }

    public SoftwareInfo setSecurityPatchLevel(String securityPatchLevel) {
        this.securityPatchLevel = securityPatchLevel;
        return this;
    }

    @Override
    public SoftwareInfo set(String fieldName, Object value) {
        return (SoftwareInfo) super.set(fieldName, value);
    }

    @Override
    public SoftwareInfo clone() {
        return (SoftwareInfo) super.clone();
    }
}
