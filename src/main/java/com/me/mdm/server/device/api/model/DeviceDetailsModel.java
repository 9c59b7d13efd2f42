/*
 * One device entry in API responses. Jackson names are fixed by the annotations, and any field
 * left null is omitted from the JSON.
 */
package com.me.mdm.server.device.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Device entry of API responses.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class DeviceDetailsModel {

    /**
     * The Java field is resourceId but the JSON key is device_id. Renaming the field does not
     * change the API; changing the annotation does.
     */
    @JsonProperty("device_id")
    private Long resourceId;

    @JsonProperty("device_name")
    private String deviceName;

    /**
     * Integer rather than int, so an unset platform stays null and drops out of the output instead
     * of showing 0.
     */
    @JsonProperty("platform_type")
    private Integer platformType;

    @JsonProperty("udid")
    private String udid;

    public Long getResourceId() {
        return resourceId;
    }

    public void setResourceId(Long resourceId) {
        this.resourceId = resourceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public Integer getPlatformType() {
        return platformType;
    }

    public void setPlatformType(Integer platformType) {
        this.platformType = platformType;
    }

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

}
