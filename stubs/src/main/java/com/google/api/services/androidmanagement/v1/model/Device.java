// Stand-in for the Android Management API model class (the served revision lacks members and needs google-api-client 1.x): JSON fields the code uses.
package com.google.api.services.androidmanagement.v1.model;

/**
 * Declares sixteen fields, unlike the library class, which also types appliedState,
 * appliedPolicyName, lastStatusReportTime, networkInfo and more; in this stub those keys still
 * parse from JSON, but only as untyped GenericJson entries reached through get(), and no getters
 * exist for them.
 */
public final class Device extends com.google.api.client.json.GenericJson {

    @com.google.api.client.util.Key
    private String name;

    @com.google.api.client.util.Key
    private String policyName;

    @com.google.api.client.util.Key
    private String state;

    @com.google.api.client.util.Key
    private Integer apiLevel;

    @com.google.api.client.util.Key
    private String managementMode;

    @com.google.api.client.util.Key
    private String ownership;

    @com.google.api.client.util.Key
    private String enrollmentTime;

    @com.google.api.client.util.Key
    private String enrollmentTokenData;

    @com.google.api.client.util.Key
    private HardwareInfo hardwareInfo;

    @com.google.api.client.util.Key
    private SoftwareInfo softwareInfo;

    @com.google.api.client.util.Key
    private MemoryInfo memoryInfo;

    @com.google.api.client.util.Key
    private java.util.List<MemoryEvent> memoryEvents;

    @com.google.api.client.util.Key
    private java.util.List<PowerManagementEvent> powerManagementEvents;

    @com.google.api.client.util.Key
    private DeviceSettings deviceSettings;

    @com.google.api.client.util.Key
    private java.util.List<ApplicationReport> applicationReports;

    @com.google.api.client.util.Key
    private java.util.List<NonComplianceDetail> nonComplianceDetails;

    public String getName() {
        return name;
    }

    public Device setName(String name) {
        this.name = name;
        return this;
    }

    public String getPolicyName() {
        return policyName;
    }

    public Device setPolicyName(String policyName) {
        this.policyName = policyName;
        return this;
    }

    public String getState() {
        return state;
    }

    public Device setState(String state) {
        this.state = state;
        return this;
    }

    public Integer getApiLevel() {
        return apiLevel;
    }

    public Device setApiLevel(Integer apiLevel) {
        this.apiLevel = apiLevel;
        return this;
    }

    public String getManagementMode() {
        return managementMode;
    }

    public Device setManagementMode(String managementMode) {
        this.managementMode = managementMode;
        return this;
    }

    public String getOwnership() {
        return ownership;
    }

    public Device setOwnership(String ownership) {
        this.ownership = ownership;
        return this;
    }

    public String getEnrollmentTime() {
        return enrollmentTime;
    }

    public Device setEnrollmentTime(String enrollmentTime) {
        this.enrollmentTime = enrollmentTime;
        return this;
    }

    public String getEnrollmentTokenData() {
        return enrollmentTokenData;
    }

    public Device setEnrollmentTokenData(String enrollmentTokenData) {
        this.enrollmentTokenData = enrollmentTokenData;
        return this;
    }

    public HardwareInfo getHardwareInfo() {
        return hardwareInfo;
    }

    public Device setHardwareInfo(HardwareInfo hardwareInfo) {
        this.hardwareInfo = hardwareInfo;
        return this;
    }

    public SoftwareInfo getSoftwareInfo() {
        return softwareInfo;
    }

    public Device setSoftwareInfo(SoftwareInfo softwareInfo) {
        this.softwareInfo = softwareInfo;
        return this;
    }

    public MemoryInfo getMemoryInfo() {
        return memoryInfo;
    }

    public Device setMemoryInfo(MemoryInfo memoryInfo) {
        this.memoryInfo = memoryInfo;
        return this;
    }

    public java.util.List<MemoryEvent> getMemoryEvents() {
        return memoryEvents;
    }

    public Device setMemoryEvents(java.util.List<MemoryEvent> memoryEvents) {
        this.memoryEvents = memoryEvents;
        return this;
    }

    public java.util.List<PowerManagementEvent> getPowerManagementEvents() {
        return powerManagementEvents;
    }

    public Device setPowerManagementEvents(java.util.List<PowerManagementEvent> powerManagementEvents) {
        this.powerManagementEvents = powerManagementEvents;
        return this;
    }

    public DeviceSettings getDeviceSettings() {
        return deviceSettings;
    }

    public Device setDeviceSettings(DeviceSettings deviceSettings) {
        this.deviceSettings = deviceSettings;
        return this;
    }

    public java.util.List<ApplicationReport> getApplicationReports() {
        return applicationReports;
    }

    public Device setApplicationReports(java.util.List<ApplicationReport> applicationReports) {
        this.applicationReports = applicationReports;
        return this;
    }

    public java.util.List<NonComplianceDetail> getNonComplianceDetails() {
        return nonComplianceDetails;
    }

    public Device setNonComplianceDetails(java.util.List<NonComplianceDetail> nonComplianceDetails) {
        this.nonComplianceDetails = nonComplianceDetails;
        return this;
    }

    @Override
    public Device set(String fieldName, Object value) {
        return (Device) super.set(fieldName, value);
    }

    @Override
    public Device clone() {
        return (Device) super.clone();
    }
}
