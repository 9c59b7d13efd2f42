/*
 * Jackson bean for one row of the blocklist response: the app group, the device resource, the app
 * identifier and a status code, written under "app_id", "device_id", "identifier" and "status".
 * NON_NULL drops any unset field from the JSON instead of writing it as null.
 */
package com.me.mdm.server.apps.blocklist.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Blocklist state of one app on one device, as listed in the blocklist response.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BlocklistedAppDetailsByDevice {

    @JsonProperty("app_id")
    private Long appGroupId;

    @JsonProperty("device_id")
    private Long resourceId;

    @JsonProperty("identifier")
    private String identifier;

    /**
     * Status is a plain Integer set by the caller; this bean does not check its value.
     */
    @JsonProperty("status")
    private Integer status;

    public Long getAppGroupId() {
        return appGroupId;
    }

    public void setAppGroupId(Long appGroupId) {
        this.appGroupId = appGroupId;
    }

    public Long getResourceId() {
        return resourceId;
    }

    public void setResourceId(Long resourceId) {
        this.resourceId = resourceId;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

}
