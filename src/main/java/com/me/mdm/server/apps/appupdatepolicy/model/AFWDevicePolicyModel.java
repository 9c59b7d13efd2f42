package com.me.mdm.server.apps.appupdatepolicy.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * App update policy of one device: the Android Management auto-update mode and the packages it
 * applies to (all apps of the policy when packageNames is null).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AFWDevicePolicyModel {
    private String autoUpdateMode;
    private List<String> packageNames;

    public String getAutoUpdateMode() {
        return autoUpdateMode;
    }

    public void setAutoUpdateMode(String autoUpdateMode) {
        this.autoUpdateMode = autoUpdateMode;
    }

    public List<String> getPackageNames() {
        return packageNames;
    }

    public void setPackageNames(List<String> packageNames) {
        this.packageNames = packageNames;
    }
}
