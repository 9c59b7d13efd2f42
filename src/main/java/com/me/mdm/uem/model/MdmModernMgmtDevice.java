/*
 * Holds one device's synced fields, which are filled through setters and turned into a JSONObject
 * by asJson. Identity is the resource id alone, so sets keyed on it hold at most one entry per
 * device.
 */
package com.me.mdm.uem.model;

import java.util.Objects;

import org.json.JSONObject;

/**
 * Core data of a modern-managed device, as synced to the endpoint management server.
 */
public class MdmModernMgmtDevice {

    /**
     * The fields are boxed types so that a value missing from the source tables can stay null.
     */
    private Long resourceId;
    private Long customerId;
    private String udid;
    private String serialNumber;
    private String deviceName;
    private Integer platformType;
    private String osVersion;
    private Integer managedStatus;
    private Long lastContactTime;

    public Long getResourceId() { return resourceId; }
    public void setResourceId(Long resourceId) { this.resourceId = resourceId; }
    public Long getCustomerId() { return customerId; }
    public void setCustomerId(Long customerId) { this.customerId = customerId; }
    public String getUdid() { return udid; }
    public void setUdid(String udid) { this.udid = udid; }
    public String getSerialNumber() { return serialNumber; }
    public void setSerialNumber(String serialNumber) { this.serialNumber = serialNumber; }
    public String getDeviceName() { return deviceName; }
    public void setDeviceName(String deviceName) { this.deviceName = deviceName; }
    public Integer getPlatformType() { return platformType; }
    public void setPlatformType(Integer platformType) { this.platformType = platformType; }
    public String getOsVersion() { return osVersion; }
    public void setOsVersion(String osVersion) { this.osVersion = osVersion; }
    public Integer getManagedStatus() { return managedStatus; }
    public void setManagedStatus(Integer managedStatus) { this.managedStatus = managedStatus; }
    public Long getLastContactTime() { return lastContactTime; }
    public void setLastContactTime(Long lastContactTime) { this.lastContactTime = lastContactTime; }

    /**
     * The keys match the source column names. org.json drops a key whose value is null, so unset
     * fields are absent from the JSON rather than present as null.
     */
    public JSONObject asJson() {
        JSONObject json = new JSONObject();
        json.put("RESOURCE_ID", resourceId);
        json.put("CUSTOMER_ID", customerId);
        json.put("UDID", udid);
        json.put("SERIAL_NUMBER", serialNumber);
        json.put("NAME", deviceName);
        json.put("PLATFORM_TYPE", platformType);
        json.put("OS_VERSION", osVersion);
        json.put("MANAGED_STATUS", managedStatus);
        json.put("LAST_CONTACT_TIME", lastContactTime);
        return json;
    }

    /**
     * Only resourceId is compared: two devices with the same id but different data are equal, and
     * two devices with null ids are also equal.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof MdmModernMgmtDevice && Objects.equals(resourceId, ((MdmModernMgmtDevice) o).resourceId);
    }

    /**
     * Kept consistent with equals. Changing resourceId after the object is placed in a hash set
     * stops it from being found there.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(resourceId);
    }
}
