// Stand-in for the Android Management API model class (the served revision lacks members and needs google-api-client 1.x): JSON fields the code uses.
package com.google.api.services.androidmanagement.v1.model;

/**
 * Declares only seven of the API's fields, unlike the library class, which also types fields such
 * as events and installerPackageName; in this stub those keys still parse, but only as untyped
 * entries read through get().
 */
public final class ApplicationReport extends com.google.api.client.json.GenericJson {

    @com.google.api.client.util.Key
    private String packageName;

    @com.google.api.client.util.Key
    private String displayName;

    @com.google.api.client.util.Key
    private String applicationSource;

    @com.google.api.client.util.Key
    private String state;

    @com.google.api.client.util.Key
    private String versionName;

    @com.google.api.client.util.Key
    private Integer versionCode;

    @com.google.api.client.util.Key
    private java.util.List<KeyedAppState> keyedAppStates;

    public String getPackageName() {
        return packageName;
    }

    public ApplicationReport setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public String getDisplayName() {
        return displayName;
    }

    public ApplicationReport setDisplayName(String displayName) {
        this.displayName = displayName;
        return this;
    }

    public String getApplicationSource() {
        return applicationSource;
    }

    public ApplicationReport setApplicationSource(String applicationSource) {
        this.applicationSource = applicationSource;
        return this;
    }

    public String getState() {
        return state;
    }

    public ApplicationReport setState(String state) {
        this.state = state;
        return this;
    }

    public String getVersionName() {
        return versionName;
    }

    public ApplicationReport setVersionName(String versionName) {
        this.versionName = versionName;
        return this;
    }

    public Integer getVersionCode() {
        return versionCode;
    }

    public ApplicationReport setVersionCode(Integer versionCode) {
        this.versionCode = versionCode;
        return this;
    }

    public java.util.List<KeyedAppState> getKeyedAppStates() {
        return keyedAppStates;
    }

    public ApplicationReport setKeyedAppStates(java.util.List<KeyedAppState> keyedAppStates) {
        this.keyedAppStates = keyedAppStates;
        return this;
    }

    @Override
    public ApplicationReport set(String fieldName, Object value) {
        return (ApplicationReport) super.set(fieldName, value);
    }

    @Override
    public ApplicationReport clone() {
        return (ApplicationReport) super.clone();
    }
}
