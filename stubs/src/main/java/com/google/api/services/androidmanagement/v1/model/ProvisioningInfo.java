// Stand-in for the Android Management API model class (the served revision lacks members and needs google-api-client 1.x): JSON fields the code uses.
package com.google.api.services.androidmanagement.v1.model;

public final class ProvisioningInfo extends com.google.api.client.json.GenericJson {

    @com.google.api.client.util.Key
    private String name;

    @com.google.api.client.util.Key
    private String serialNumber;

    public String getName() {
        return name;
    }

    public ProvisioningInfo setName(String name) {
        this.name = name;
        return this;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public ProvisioningInfo setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
        return this;
    }

    @Override
    public ProvisioningInfo set(String fieldName, Object value) {
        return (ProvisioningInfo) super.set(fieldName, value);
    }

    @Override
    public ProvisioningInfo clone() {
        return (ProvisioningInfo) super.clone();
    }
}
