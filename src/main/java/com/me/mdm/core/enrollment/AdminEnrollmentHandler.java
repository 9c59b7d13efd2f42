package com.me.mdm.core.enrollment;

/**
 * Base of the admin (bulk) enrollment handlers. Each handler serves one enrollment template type
 * and names the table that holds the devices queued for enrollment through that template type.
 */
public abstract class AdminEnrollmentHandler {

    protected int templateType;
    protected String deviceForEnrollmentTableName;

    public AdminEnrollmentHandler(int templateType, String deviceForEnrollmentTableName) {
        this.templateType = templateType;
        this.deviceForEnrollmentTableName = deviceForEnrollmentTableName;
    }

    public int getTemplateType() {
        return templateType;
    }

    public String getDeviceForEnrollmentTableName() {
        return deviceForEnrollmentTableName;
    }

    /**
     * Whether the given enrollment template may be used with this handler.
     */
    public abstract boolean isValidEnrollmentTemplate(Long templateId) throws Exception;
}
