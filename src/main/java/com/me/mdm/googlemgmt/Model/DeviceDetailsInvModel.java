/*
 * Collects device details through setters and flattens them with toJSON into one JSON object. The
 * object starts from the device info JSON and adds the inventory keys on top. The fields are
 * written only through the setters and read only by toJSON.
 */
package com.me.mdm.googlemgmt.Model;

import com.me.mdm.agent.Model.DeviceInfoModel;

import org.json.JSONObject;

/**
 * Device details section of the inventory message built from an Android Management device.
 */
public class DeviceDetailsInvModel {
    private DeviceInfoModel deviceInfoModel;
    private String udid;
    private String osName;
    private String buildVersion;
    private String batteryLevel;
    /**
     * Primitive fields are always written by toJSON, so an unset RAM, capacity, processor count or
     * model type appears as 0 rather than being left out.
     */
    private float totalRam;
    private float deviceCapacity;
    private JSONObject memoryEvents;
    private String processorType;
    private int processorCount;
    private int modelType;

    public void setDeviceInfoModel(DeviceInfoModel deviceInfoModel) {
        this.deviceInfoModel = deviceInfoModel;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public void setOsName(String osName) {
        this.osName = osName;
    }

    public void setBuildVersion(String buildVersion) {
        this.buildVersion = buildVersion;
    }

    public void setBatteryLevel(String batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public void setTotalRam(float totalRam) {
        this.totalRam = totalRam;
    }

    public void setDeviceCapacity(float deviceCapacity) {
        this.deviceCapacity = deviceCapacity;
    }

    public void setMemoryEvents(JSONObject memoryEvents) {
        this.memoryEvents = memoryEvents;
    }

    public void setProcessorType(String processorType) {
        this.processorType = processorType;
    }

    public void setProcessorCount(int processorCount) {
        this.processorCount = processorCount;
    }

    public void setModelType(int modelType) {
        this.modelType = modelType;
    }

    /**
     * The device info fields are merged in at the top level, next to the inventory fields.
     */
    public JSONObject toJSON() {
        // With no device info model the output starts empty. With one, its keys come first, so a
        // key it shares with those put below takes this model's value.
        JSONObject json = deviceInfoModel != null ? deviceInfoModel.toJSON() : new JSONObject();
        // A String field left null is left out of the JSON, because org.json's put with a null
        // value removes the key instead of storing it.
        json.put("UDID", udid);
        json.put("OSName", osName);
        json.put("BuildVersion", buildVersion);
        json.put("BatteryLevel", batteryLevel);
        json.put("TotalRAMMemory", totalRam);
        json.put("DeviceCapacity", deviceCapacity);
        if (memoryEvents != null) {
            // Each memory event key is copied to the top level, so an event key that matches one
            // written above replaces it. ProcessorType, ProcessorCount and ModelType are written
            // afterwards, so they win over a same-named event key.
            for (String key : memoryEvents.keySet()) {
                json.put(key, memoryEvents.get(key));
            }
        }
        json.put("ProcessorType", processorType);
        json.put("ProcessorCount", processorCount);
        json.put("ModelType", modelType);
        return json;
    }
}
