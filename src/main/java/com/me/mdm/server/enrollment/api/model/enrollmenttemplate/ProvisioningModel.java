package com.me.mdm.server.enrollment.api.model.enrollmenttemplate;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Android provisioning of a template: 1 agent downloaded directly, 2 from the Play Store.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProvisioningModel {
    @JsonProperty("provisioning_mode")
    private int provisioningMode;

    public int getProvisioningMode() {
        return provisioningMode;
    }

    public void setProvisioningMode(int provisioningMode) {
        this.provisioningMode = provisioningMode;
    }
}
