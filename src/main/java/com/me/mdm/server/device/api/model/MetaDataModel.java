/*
 * Listing metadata that holds only the total record count, sent as total_record_count and omitted
 * while null.
 */
package com.me.mdm.server.device.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Metadata of a listing response.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class MetaDataModel {

    @JsonProperty("total_record_count")
    private Integer totalRecordCount;

    public Integer getTotalRecordCount() {
        return totalRecordCount;
    }

    public void setTotalRecordCount(Integer totalRecordCount) {
        this.totalRecordCount = totalRecordCount;
    }

}
