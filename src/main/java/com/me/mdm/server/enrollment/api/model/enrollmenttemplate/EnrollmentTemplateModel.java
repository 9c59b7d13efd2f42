/*
 * Jackson binding of an enrollment template request. Unknown JSON fields are ignored, and the
 * provisioning settings bind as a nested ProvisioningModel.
 */
package com.me.mdm.server.enrollment.api.model.enrollmenttemplate;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * An admin enrollment template as sent by the template API.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EnrollmentTemplateModel {
    @JsonProperty("template_id")
    private Long templateId;
    /**
     * JSON login_id maps to the field logInId. The annotation, not the field name, fixes the key.
     */
    @JsonProperty("login_id")
    private Long logInId;
    /**
     * Primitive int, so a request without template_type binds as 0 rather than null.
     */
    @JsonProperty("template_type")
    private int templateType;
    /**
     * Null when the request has no provisioning object. Check it before reading the provisioning
     * mode.
     */
    @JsonProperty("provisioning")
    private ProvisioningModel provisioningModel;

    public Long getTemplateId() {
        return templateId;
    }

    public void setTemplateId(Long templateId) {
        this.templateId = templateId;
    }

    public Long getLogInId() {
        return logInId;
    }

    public void setLogInId(Long logInId) {
        this.logInId = logInId;
    }

    public int getTemplateType() {
        return templateType;
    }

    public void setTemplateType(int templateType) {
        this.templateType = templateType;
    }

    public ProvisioningModel getProvisioningModel() {
        return provisioningModel;
    }

    public void setProvisioningModel(ProvisioningModel provisioningModel) {
        this.provisioningModel = provisioningModel;
    }
}
