// Stand-in for the Android Management API model class (the served revision lacks members and needs google-api-client 1.x): JSON fields the code uses.
package com.google.api.services.androidmanagement.v1.model;

public final class AlwaysOnVpnPackage extends com.google.api.client.json.GenericJson {

    @com.google.api.client.util.Key
    private String packageName;

    @com.google.api.client.util.Key
    private Boolean lockdownEnabled;

    public String getPackageName() {
        return packageName;
    }

    public AlwaysOnVpnPackage setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public Boolean getLockdownEnabled() {
        return lockdownEnabled;
    }

    public AlwaysOnVpnPackage setLockdownEnabled(Boolean lockdownEnabled) {
        this.lockdownEnabled = lockdownEnabled;
        return this;
    }

    @Override
    public AlwaysOnVpnPackage set(String fieldName, Object value) {
        return (AlwaysOnVpnPackage) super.set(fieldName, value);
    }

    @Override
    public AlwaysOnVpnPackage clone() {
        return (AlwaysOnVpnPackage) super.clone();
    }
}
