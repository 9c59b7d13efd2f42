/*
 * Holds four security flags, each set on its own, and turns them into the security section JSON
 * with toJSON.
 */
package com.me.mdm.googlemgmt.Model;

import org.json.JSONObject;

/**
 * Security details section of the inventory message built from an Android Management device.
 */
public class DeviceSecurityInfoModel {
    /**
     * Boolean wrappers let a flag stay unknown (null) instead of defaulting to false.
     */
    private Boolean deviceEncrypted;
    private Boolean passcodePresent;
    private Boolean playProtectEnabled;
    private Boolean developerSettingsEnabled;

    public void setDeviceEncrypted(Boolean deviceEncrypted) {
        this.deviceEncrypted = deviceEncrypted;
    }

    public void setPasscodePresent(Boolean passcodePresent) {
        this.passcodePresent = passcodePresent;
    }

    public void setPlayProtectEnabled(Boolean playProtectEnabled) {
        this.playProtectEnabled = playProtectEnabled;
    }

    public void setDeveloperSettingsEnabled(Boolean developerSettingsEnabled) {
        this.developerSettingsEnabled = developerSettingsEnabled;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        // A flag that is still null is not written, because org.json's put with a null value
        // removes the key. The section then holds only the flags that were set.
        json.put("StorageEncryption", deviceEncrypted);
        json.put("PasscodePresent", passcodePresent);
        json.put("PlayProtect", playProtectEnabled);
        json.put("DeveloperSettings", developerSettingsEnabled);
        return json;
    }
}
