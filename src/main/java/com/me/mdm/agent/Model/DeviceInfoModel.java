package com.me.mdm.agent.Model;

import com.google.api.services.androidmanagement.v1.model.Device;
import com.google.api.services.androidmanagement.v1.model.HardwareInfo;

import org.json.JSONObject;

/**
 * Hardware and OS identity of a device, in the field names the Android agent uses.
 */
public class DeviceInfoModel {
    private String modelName;
    private String productName;
    private String model;
    private String modelCode;
    private String manufacture;
    private String osVersion;
    private String managementMode;
    private String serialNumber;
    private int deviceType;

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setModelCode(String modelCode) {
        this.modelCode = modelCode;
    }

    public void setManufacture(String manufacture) {
        this.manufacture = manufacture;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    /**
     * Management mode as reported by Google; a missing mode is taken as profile owner.
     */
    public void setManagementMode(Device device) {
        this.managementMode = device.getManagementMode() != null ? device.getManagementMode() : "PROFILE_OWNER";
    }

    /**
     * The serial number comes from the hardware info and is absent on personally owned devices.
     */
    public void setSerialNumber(Device device) {
        HardwareInfo hardwareInfo = device.getHardwareInfo();
        this.serialNumber = hardwareInfo != null && hardwareInfo.getSerialNumber() != null ? hardwareInfo.getSerialNumber() : "--";
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * Completes the model from the device: fields the caller could not set (for example after
     * an exception part way) fall back to the device's own values.
     */
    public DeviceInfoModel build(Device device) {
        if (managementMode == null) {
            setManagementMode(device);
        }
        if (serialNumber == null) {
            setSerialNumber(device);
        }
        return this;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        json.put("ModelName", modelName);
        json.put("ProductName", productName);
        json.put("Model", model);
        json.put("ModelCode", modelCode);
        json.put("Manufacture", manufacture);
        json.put("OSVersion", osVersion);
        json.put("ManagementMode", managementMode);
        json.put("SerialNumber", serialNumber);
        json.put("DeviceType", deviceType);
        return json;
    }
}
