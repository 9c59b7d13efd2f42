// Stand-in for the Android Management API model class (the served revision lacks members and needs google-api-client 1.x): JSON fields the code uses.
package com.google.api.services.androidmanagement.v1.model;

/**
 * Holds five of the policy's JSON keys as typed fields, far fewer than the public class. Being
 * GenericJson, it still keeps any other key parsed from a reply in its map, where get can reach
 * it.
 */
public final class ApplicationPolicy extends com.google.api.client.json.GenericJson {

    @com.google.api.client.util.Key
    private String packageName;

    @com.google.api.client.util.Key
    private String installType;

    @com.google.api.client.util.Key
    private String autoUpdateMode;

    @com.google.api.client.util.Key
    private java.util.Map<String, Object> managedConfiguration;

    @com.google.api.client.util.Key
    private java.util.List<PermissionGrant> permissionGrants;

    public String getPackageName() {
        return packageName;
    }

    public ApplicationPolicy setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public String getInstallType() {
        return installType;
    }

    public ApplicationPolicy setInstallType(String installType) {
        this.installType = installType;
        return this;
    }

    public String getAutoUpdateMode() {
        return autoUpdateMode;
    }

    public ApplicationPolicy setAutoUpdateMode(String autoUpdateMode) {
        this.autoUpdateMode = autoUpdateMode;
        return this;
    }

    public java.util.Map<String, Object> getManagedConfiguration() {
        return managedConfiguration;
    }

    public ApplicationPolicy setManagedConfiguration(java.util.Map<String, Object> managedConfiguration) {
        this.managedConfiguration = managedConfiguration;
        return this;
    }

    public java.util.List<PermissionGrant> getPermissionGrants() {
        return permissionGrants;
    }

    public ApplicationPolicy setPermissionGrants(java.util.List<PermissionGrant> permissionGrants) {
        this.permissionGrants = permissionGrants;
        return this;
    }

    @Override
    public ApplicationPolicy set(String fieldName, Object value) {
        return (ApplicationPolicy) super.set(fieldName, value);
    }

    @Override
    public ApplicationPolicy clone() {
        return (ApplicationPolicy) super.clone();
    }
}
