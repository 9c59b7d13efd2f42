// Stand-in for the Android Management API model class (the served revision lacks members and needs google-api-client 1.x): JSON fields the code uses.
package com.google.api.services.androidmanagement.v1.model;

/**
 * Unlike the library class, this stub has no typed adbEnabled, unknownSourcesEnabled or
 * encryptionStatus field; those keys survive only as untyped GenericJson entries.
 */
public final class DeviceSettings extends com.google.api.client.json.GenericJson {

    @com.google.api.client.util.Key
    private Boolean isEncrypted;

    @com.google.api.client.util.Key
    private Boolean isDeviceSecure;

    @com.google.api.client.util.Key
    private Boolean verifyAppsEnabled;

    @com.google.api.client.util.Key
    private Boolean developmentSettingsEnabled;

    public Boolean getIsEncrypted() {
        return isEncrypted;
    }

    public DeviceSettings setIsEncrypted(Boolean isEncrypted) {
        this.isEncrypted = isEncrypted;
        return this;
    }

    public Boolean getIsDeviceSecure() {
        return isDeviceSecure;
    }

    public DeviceSettings setIsDeviceSecure(Boolean isDeviceSecure) {
        this.isDeviceSecure = isDeviceSecure;
        return this;
    }

    public Boolean getVerifyAppsEnabled() {
        return verifyAppsEnabled;
    }

    public DeviceSettings setVerifyAppsEnabled(Boolean verifyAppsEnabled) {
        this.verifyAppsEnabled = verifyAppsEnabled;
        return this;
    }

    public Boolean getDevelopmentSettingsEnabled() {
        return developmentSettingsEnabled;
    }

    public DeviceSettings setDevelopmentSettingsEnabled(Boolean developmentSettingsEnabled) {
        this.developmentSettingsEnabled = developmentSettingsEnabled;
        return this;
    }

    @Override
    public DeviceSettings set(String fieldName, Object value) {
        return (DeviceSettings) super.set(fieldName, value);
    }

    @Override
    public DeviceSettings clone() {
        return (DeviceSettings) super.clone();
    }
}
