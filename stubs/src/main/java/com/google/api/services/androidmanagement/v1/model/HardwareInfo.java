// Stand-in for the Android Management API model class (the served revision lacks members and needs google-api-client 1.x): JSON fields the code uses.
package com.google.api.services.androidmanagement.v1.model;

/**
 * Unlike the library class, this stub has no typed deviceBasebandVersion, enterpriseSpecificId or
 * battery and temperature fields; those keys stay untyped GenericJson entries.
 */
public final class HardwareInfo extends com.google.api.client.json.GenericJson {

    @com.google.api.client.util.Key
    private String brand;

    @com.google.api.client.util.Key
    private String hardware;

    @com.google.api.client.util.Key
    private String manufacturer;

    @com.google.api.client.util.Key
    private String model;

    @com.google.api.client.util.Key
    private String serialNumber;

    public String getBrand() {
        return brand;
    }

    public HardwareInfo setBrand(String brand) {
        this.brand = brand;
        return this;
    }

    public String getHardware() {
        return hardware;
    }

    public HardwareInfo setHardware(String hardware) {
        this.hardware = hardware;
        return this;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public HardwareInfo setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
        return this;
    }

    public String getModel() {
        return model;
    }

    public HardwareInfo setModel(String model) {
        this.model = model;
        return this;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public HardwareInfo setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
        return this;
    }

    @Override
    public HardwareInfo set(String fieldName, Object value) {
        return (HardwareInfo) super.set(fieldName, value);
    }

    @Override
    public HardwareInfo clone() {
        return (HardwareInfo) super.clone();
    }
}
