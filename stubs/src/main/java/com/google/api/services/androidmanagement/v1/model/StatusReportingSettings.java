// Stand-in for the Android Management API model class (the served revision lacks members and needs google-api-client 1.x): JSON fields the code uses.
package com.google.api.services.androidmanagement.v1.model;

/**
 * This stub lacks some of the real class's reporting flags and its nested application-reporting
 * settings. Those keys can be reached here only through get and set by name.
 */
public final class StatusReportingSettings extends com.google.api.client.json.GenericJson {

    @com.google.api.client.util.Key
    private Boolean applicationReportsEnabled;

    @com.google.api.client.util.Key
    private Boolean deviceSettingsEnabled;

    @com.google.api.client.util.Key
    private Boolean softwareInfoEnabled;

    @com.google.api.client.util.Key
    private Boolean memoryInfoEnabled;

    @com.google.api.client.util.Key
    private Boolean networkInfoEnabled;

    @com.google.api.client.util.Key
    private Boolean displayInfoEnabled;

    @com.google.api.client.util.Key
    private Boolean powerManagementEventsEnabled;

    @com.google.api.client.util.Key
    private Boolean hardwareStatusEnabled;

    @com.google.api.client.util.Key
    private Boolean systemPropertiesEnabled;

    public Boolean getApplicationReportsEnabled() {
        return applicationReportsEnabled;
    }

    public StatusReportingSettings setApplicationReportsEnabled(Boolean applicationReportsEnabled) {
        this.applicationReportsEnabled = applicationReportsEnabled;
        return this;
    }

    public Boolean getDeviceSettingsEnabled() {
        return deviceSettingsEnabled;
    }

    public StatusReportingSettings setDeviceSettingsEnabled(Boolean deviceSettingsEnabled) {
        this.deviceSettingsEnabled = deviceSettingsEnabled;
        return this;
    }

    public Boolean getSoftwareInfoEnabled() {
        return softwareInfoEnabled;
    }

    public StatusReportingSettings setSoftwareInfoEnabled(Boolean softwareInfoEnabled) {
        this.softwareInfoEnabled = softwareInfoEnabled;
        return this;
    }

    public Boolean getMemoryInfoEnabled() {
        return memoryInfoEnabled;
    }

    public StatusReportingSettings setMemoryInfoEnabled(Boolean memoryInfoEnabled) {
        this.memoryInfoEnabled = memoryInfoEnabled;
        return this;
    }

    public Boolean getNetworkInfoEnabled() {
        return networkInfoEnabled;
    }

    public StatusReportingSettings setNetworkInfoEnabled(Boolean networkInfoEnabled) {
        this.networkInfoEnabled = networkInfoEnabled;
        return this;
    }

    public Boolean getDisplayInfoEnabled() {
        return displayInfoEnabled;
    }

    public StatusReportingSettings setDisplayInfoEnabled(Boolean displayInfoEnabled) {
        this.displayInfoEnabled = displayInfoEnabled;
        return this;
    }

    public Boolean getPowerManagementEventsEnabled() {
        return powerManagementEventsEnabled;
    }

    public StatusReportingSettings setPowerManagementEventsEnabled(Boolean powerManagementEventsEnabled) {
        this.powerManagementEventsEnabled = powerManagementEventsEnabled;
        return this;
    }

    public Boolean getHardwareStatusEnabled() {
        return hardwareStatusEnabled;
    }

    public StatusReportingSettings setHardwareStatusEnabled(Boolean hardwareStatusEnabled) {
        this.hardwareStatusEnabled = hardwareStatusEnabled;
        return this;
    }

    public Boolean getSystemPropertiesEnabled() {
        return systemPropertiesEnabled;
    }

    public StatusReportingSettings setSystemPropertiesEnabled(Boolean systemPropertiesEnabled) {
        this.systemPropertiesEnabled = systemPropertiesEnabled;
        return this;
    }

    @Override
    public StatusReportingSettings set(String fieldName, Object value) {
        return (StatusReportingSettings) super.set(fieldName, value);
    }

    @Override
    public StatusReportingSettings clone() {
        return (StatusReportingSettings) super.clone();
    }
}
