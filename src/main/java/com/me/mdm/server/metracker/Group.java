/*
 * Each constant keeps its report key in a final field set by the constructor, and getGroupName
 * returns it. The key is written out separately, so it can differ from the constant's name.
 */
package com.me.mdm.server.metracker;

/**
 * Groups of the MDM usage-tracking queries; the group name is the key under which a group's
 * results are reported.
 */
public enum Group {
    SUMMARY("Summary"),
    PLAY_INTEGRITY("PlayIntegrity"),
    APPS("Apps"),
    AFW("AFW"),
    BLACKLIST_SETTINGS("BlacklistSettings"),
    VPP_SETTINGS("VPPSettings"),
    PROFILE_FEATURE("ProfileFeature"),
    BLACKLIST_QUERY("Blacklist"),
    APP_FEATURE("AppFeature"),
    AUTO_UPDATE("AutoUpdate"),
    AUTO_UPDATE_CONFIG("AutoUpdateConfig"),
    AZURE_MAM_POLICY_SUCCESS("AzureMamPolicySuccess"),
    CERT_REPO_COUNT("CertRepoCount"),
    ACCOUNT_CONFIG("AccountConfig"),
    DIRECTORY_SYNC("DirectorySync"),
    GROUP_FEATURE("GroupFeature"),
    APNS_FEATURE("APNSFeature"),
    /**
     * This group is reported under the short key AgentSettings, not a name built from the long
     * constant name.
     */
    ANDROID_AGENT_SETTINGS_FEATURE_AND_WINDOWS_MEMDM_SETTINGS("AgentSettings"),
    DEP("DEP"),
    GEO_TRACK("GeoTrack"),
    TERMS_TRACKING("TermsTracking"),
    WP_SETTINGS("WPSettings"),
    REMOTE("Remote"),
    LOSTMODE("LostMode"),
    SECURITY_COMMAND("SecurityCommand"),
    BATTERY_SETTING("BatterySetting"),
    DEVICE_ALERTS("DeviceAlerts"),
    COMPLIANCE("Compliance"),
    SCEP_FEATURE("ScepFeature"),
    /**
     * Changing a string here changes the key its results are reported under, while the constant
     * name used in code stays the same.
     */
    RECOVERY_LOCK_ENABLED_COUNT("RecoveryLockEnabledCount");

    private final String groupName;

    Group(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupName() {
        return groupName;
    }
}
