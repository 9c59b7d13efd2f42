// Stand-in for the Android Management API model class (the served revision lacks members and needs google-api-client 1.x): JSON fields the code uses.
package com.google.api.services.androidmanagement.v1.model;

/**
 * This stub holds only a subset of the real Policy's fields. A policy built from it sends only
 * these keys, unless others are added through set(name, value). When JSON is parsed into it, keys
 * outside this subset land in the GenericJson unknown-key map rather than in typed fields, whereas
 * the real class declares them.
 */
public final class Policy extends com.google.api.client.json.GenericJson {

    @com.google.api.client.util.Key
    private String name;

    @com.google.api.client.util.Key
    private StatusReportingSettings statusReportingSettings;

    @com.google.api.client.util.Key
    private UserFacingMessage shortSupportMessage;

    @com.google.api.client.util.Key
    private UserFacingMessage longSupportMessage;

    @com.google.api.client.util.Key
    private Boolean outgoingBeamDisabled;

    @com.google.api.client.util.Key
    private Boolean mountPhysicalMediaDisabled;

    @com.google.api.client.util.Key
    private DeviceConnectivityManagement deviceConnectivityManagement;

    @com.google.api.client.util.Key
    private java.util.List<PolicyEnforcementRule> policyEnforcementRules;

    @com.google.api.client.util.Key
    private java.util.List<String> frpAdminEmails;

    @com.google.api.client.util.Key
    private java.util.List<ChoosePrivateKeyRule> choosePrivateKeyRules;

    @com.google.api.client.util.Key
    private java.util.List<ApplicationPolicy> applications;

    @com.google.api.client.util.Key
    private AlwaysOnVpnPackage alwaysOnVpnPackage;

    @com.google.api.client.util.Key
    private CrossProfilePolicies crossProfilePolicies;

    @com.google.api.client.util.Key
    private java.util.Map<String, Object> openNetworkConfiguration;

    @com.google.api.client.util.Key
    private java.util.List<PasswordRequirements> passwordPolicies;

    @com.google.api.client.util.Key
    private Boolean cameraDisabled;

    @com.google.api.client.util.Key
    private Boolean screenCaptureDisabled;

    @com.google.api.client.util.Key
    private Boolean bluetoothDisabled;

    @com.google.api.client.util.Key
    private Boolean factoryResetDisabled;

    @com.google.api.client.util.Key
    private Boolean addUserDisabled;

    @com.google.api.client.util.Key
    private Boolean installUnknownSourcesAllowed;

    public String getName() {
        return name;
    }

    public Policy setName(String name) {
        this.name = name;
        return this;
    }

    public StatusReportingSettings getStatusReportingSettings() {
        return statusReportingSettings;
    }

    public Policy setStatusReportingSettings(StatusReportingSettings statusReportingSettings) {
        this.statusReportingSettings = statusReportingSettings;
        return this;
    }

    public UserFacingMessage getShortSupportMessage() {
        return shortSupportMessage;
    }

    public Policy setShortSupportMessage(UserFacingMessage shortSupportMessage) {
        this.shortSupportMessage = shortSupportMessage;
        return this;
    }

    public UserFacingMessage getLongSupportMessage() {
        return longSupportMessage;
    }

    public Policy setLongSupportMessage(UserFacingMessage longSupportMessage) {
        this.longSupportMessage = longSupportMessage;
        return this;
    }

    public Boolean getOutgoingBeamDisabled() {
        return outgoingBeamDisabled;
    }

    public Policy setOutgoingBeamDisabled(Boolean outgoingBeamDisabled) {
        this.outgoingBeamDisabled = outgoingBeamDisabled;
        return this;
    }

    public Boolean getMountPhysicalMediaDisabled() {
        return mountPhysicalMediaDisabled;
    }

    public Policy setMountPhysicalMediaDisabled(Boolean mountPhysicalMediaDisabled) {
        this.mountPhysicalMediaDisabled = mountPhysicalMediaDisabled;
        return this;
    }

    public DeviceConnectivityManagement getDeviceConnectivityManagement() {
        return deviceConnectivityManagement;
    }

    public Policy setDeviceConnectivityManagement(DeviceConnectivityManagement deviceConnectivityManagement) {
        this.deviceConnectivityManagement = deviceConnectivityManagement;
        return this;
    }

    public java.util.List<PolicyEnforcementRule> getPolicyEnforcementRules() {
        return policyEnforcementRules;
    }

    public Policy setPolicyEnforcementRules(java.util.List<PolicyEnforcementRule> policyEnforcementRules) {
        this.policyEnforcementRules = policyEnforcementRules;
        return this;
    }

    public java.util.List<String> getFrpAdminEmails() {
        return frpAdminEmails;
    }

    public Policy setFrpAdminEmails(java.util.List<String> frpAdminEmails) {
        this.frpAdminEmails = frpAdminEmails;
        return this;
    }

    public java.util.List<ChoosePrivateKeyRule> getChoosePrivateKeyRules() {
        return choosePrivateKeyRules;
    }

    public Policy setChoosePrivateKeyRules(java.util.List<ChoosePrivateKeyRule> choosePrivateKeyRules) {
        this.choosePrivateKeyRules = choosePrivateKeyRules;
        return this;
    }

    public java.util.List<ApplicationPolicy> getApplications() {
        return applications;
    }

    public Policy setApplications(java.util.List<ApplicationPolicy> applications) {
        this.applications = applications;
        return this;
    }

    public AlwaysOnVpnPackage getAlwaysOnVpnPackage() {
        return alwaysOnVpnPackage;
    }

    public Policy setAlwaysOnVpnPackage(AlwaysOnVpnPackage alwaysOnVpnPackage) {
        this.alwaysOnVpnPackage = alwaysOnVpnPackage;
        return this;
    }

    public CrossProfilePolicies getCrossProfilePolicies() {
        return crossProfilePolicies;
    }

    public Policy setCrossProfilePolicies(CrossProfilePolicies crossProfilePolicies) {
        this.crossProfilePolicies = crossProfilePolicies;
        return this;
    }

    public java.util.Map<String, Object> getOpenNetworkConfiguration() {
        return openNetworkConfiguration;
    }

    public Policy setOpenNetworkConfiguration(java.util.Map<String, Object> openNetworkConfiguration) {
        this.openNetworkConfiguration = openNetworkConfiguration;
        return this;
    }

    public java.util.List<PasswordRequirements> getPasswordPolicies() {
        return passwordPolicies;
    }

    public Policy setPasswordPolicies(java.util.List<PasswordRequirements> passwordPolicies) {
        this.passwordPolicies = passwordPolicies;
        return this;
    }

    public Boolean getCameraDisabled() {
        return cameraDisabled;
    }

    public Policy setCameraDisabled(Boolean cameraDisabled) {
        this.cameraDisabled = cameraDisabled;
        return this;
    }

    public Boolean getScreenCaptureDisabled() {
        return screenCaptureDisabled;
    }

    public Policy setScreenCaptureDisabled(Boolean screenCaptureDisabled) {
        this.screenCaptureDisabled = screenCaptureDisabled;
        return this;
    }

    public Boolean getBluetoothDisabled() {
        return bluetoothDisabled;
    }

    public Policy setBluetoothDisabled(Boolean bluetoothDisabled) {
        this.bluetoothDisabled = bluetoothDisabled;
        return this;
    }

    public Boolean getFactoryResetDisabled() {
        return factoryResetDisabled;
    }

    public Policy setFactoryResetDisabled(Boolean factoryResetDisabled) {
        this.factoryResetDisabled = factoryResetDisabled;
        return this;
    }

    public Boolean getAddUserDisabled() {
        return addUserDisabled;
    }

    public Policy setAddUserDisabled(Boolean addUserDisabled) {
        this.addUserDisabled = addUserDisabled;
        return this;
    }

    public Boolean getInstallUnknownSourcesAllowed() {
        return installUnknownSourcesAllowed;
    }

    public Policy setInstallUnknownSourcesAllowed(Boolean installUnknownSourcesAllowed) {
        this.installUnknownSourcesAllowed = installUnknownSourcesAllowed;
        return this;
    }

    @Override
    public Policy set(String fieldName, Object value) {
        return (Policy) super.set(fieldName, value);
    }

    @Override
    public Policy clone() {
        return (Policy) super.clone();
    }
}
