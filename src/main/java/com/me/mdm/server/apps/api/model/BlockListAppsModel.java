/*
 * Jackson binds the blocklist request JSON to this bean: "app_ids" fills appGroupIds and
 * "customer_id" fills customerId. Unknown keys are skipped instead of failing the bind. A field
 * stays null when its key is absent.
 */
package com.me.mdm.server.apps.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Request body of the blocklist API: the app groups to block and the customer.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BlockListAppsModel {

    @JsonProperty("app_ids")
    private List<Long> appGroupIds;

    @JsonProperty("customer_id")
    private Long customerId;

    public List<Long> getAppGroupIds() {
        return appGroupIds;
    }

    public void setAppGroupIds(List<Long> appGroupIds) {
        this.appGroupIds = appGroupIds;
    }

    public Long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }
}
