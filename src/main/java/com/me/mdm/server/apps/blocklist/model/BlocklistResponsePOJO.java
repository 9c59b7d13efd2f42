/*
 * Holds one blocklist API response that Jackson writes as JSON. The class-level NON_NULL setting
 * leaves out any of its six properties that are still null, so a response that sets only apps
 * omits metadata, paging, groups and devices.
 */
package com.me.mdm.server.apps.blocklist.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.me.dmj.core.paging.model.PagingResponse;
import com.me.mdm.api.model.GroupDetails;
import com.me.mdm.server.device.api.model.DeviceDetailsModel;
import com.me.mdm.server.device.api.model.MetaDataModel;

import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class BlocklistResponsePOJO {

    private MetaDataModel metadata;
    /**
     * Written under the hyphenated key "delta-token" instead of the field name.
     */
    @JsonProperty("delta-token")
    private String deltaToken;
    private PagingResponse paging;

    /**
     * The three lists are package-private and named explicitly; an empty list is still written,
     * and only a null one is dropped.
     */
    @JsonProperty("groups")
    List<GroupDetails> groups;
    @JsonProperty("devices")
    List<DeviceDetailsModel> devices;
    @JsonProperty("apps")
    List<BlocklistedAppDetailsByDevice> apps;

    /**
     * Keeps the caller's list reference instead of a copy, so later changes to that list appear in
     * the response.
     */
    public void setGroups(List<GroupDetails> groupDetails) {
        groups = groupDetails;
    }

    public List<GroupDetails> getGroups() {
        return groups;
    }

    public MetaDataModel getMetadata() {
        return metadata;
    }

    public void setMetadata(MetaDataModel metadata) {
        this.metadata = metadata;
    }

    public String getDeltaToken() {
        return deltaToken;
    }

    public void setDeltaToken(String deltaToken) {
        this.deltaToken = deltaToken;
    }

    public PagingResponse getPaging() {
        return paging;
    }

    public void setPaging(PagingResponse paging) {
        this.paging = paging;
    }

    public List<DeviceDetailsModel> getDevices() {
        return devices;
    }

    public void setDevices(List<DeviceDetailsModel> devices) {
        this.devices = devices;
    }

    public List<BlocklistedAppDetailsByDevice> getApps() {
        return apps;
    }

    public void setApps(List<BlocklistedAppDetailsByDevice> apps) {
        this.apps = apps;
    }
}
