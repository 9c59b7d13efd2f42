// Stand-in for the Android Management API model class (the served revision lacks members and needs google-api-client 1.x): JSON fields the code uses.
package com.google.api.services.androidmanagement.v1.model;

public final class PermissionGrant extends com.google.api.client.json.GenericJson {

    @com.google.api.client.util.Key
    private String permission;

    @com.google.api.client.util.Key
    private String policy;

    public String getPermission() {
        return permission;
    }

    public PermissionGrant setPermission(String permission) {
        this.permission = permission;
        return this;
    }

    public String getPolicy() {
        return policy;
    }

    public PermissionGrant setPolicy(String policy) {
        this.policy = policy;
        return this;
    }

    @Override
    public PermissionGrant set(String fieldName, Object value) {
        return (PermissionGrant) super.set(fieldName, value);
    }

    @Override
    public PermissionGrant clone() {
        return (PermissionGrant) super.clone();
    }
}
