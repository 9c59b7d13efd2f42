// Stand-in for the Android Management API model class (the served revision lacks members and needs google-api-client 1.x): JSON fields the code uses.
package com.google.api.services.androidmanagement.v1.model;

/**
 * Unlike the library class, this stub has no typed fieldPath, currentValue or
 * specificNonComplianceReason field; those keys remain untyped GenericJson entries.
 */
public final class NonComplianceDetail extends com.google.api.client.json.GenericJson {

    @com.google.api.client.util.Key
    private String packageName;

    @com.google.api.client.util.Key
    private String settingName;

    @com.google.api.client.util.Key
    private String nonComplianceReason;

    @com.google.api.client.util.Key
    private String installationFailureReason;

    public String getPackageName() {
        return packageName;
    }

    public NonComplianceDetail setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public String getSettingName() {
        return settingName;
    }

    public NonComplianceDetail setSettingName(String settingName) {
        this.settingName = settingName;
        return this;
    }

    public String getNonComplianceReason() {
        return nonComplianceReason;
    }

    public NonComplianceDetail setNonComplianceReason(String nonComplianceReason) {
        this.nonComplianceReason = nonComplianceReason;
        return this;
    }

    public String getInstallationFailureReason() {
        return installationFailureReason;
    }

    public NonComplianceDetail setInstallationFailureReason(String installationFailureReason) {
        this.installationFailureReason = installationFailureReason;
        return this;
    }

    @Override
    public NonComplianceDetail set(String fieldName, Object value) {
        return (NonComplianceDetail) super.set(fieldName, value);
    }

    @Override
    public NonComplianceDetail clone() {
        return (NonComplianceDetail) super.clone();
    }
}
