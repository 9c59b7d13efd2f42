/*
 * Result body of the wipe options API, filled through setters and written by Jackson. Because of
 * NON_NULL, any field left unset is dropped from the JSON. The wrapper types (Long, Boolean) let a
 * caller tell an unset value from zero or false. Nothing in this class derives one field from
 * another, so whoever fills it must keep related fields consistent.
 */
package com.me.mdm.server.device.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

/**
 * Which deprovision / wipe options the selected devices allow, with the counts and remarks shown
 * to the admin.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class DeprovisionWipeOptionsResponseModel {

    /**
     * Ownership counts are Long wrappers. A count that is never set is omitted from the output
     * rather than written as 0.
     */
    @JsonProperty("personal_devices_count")
    private Long personalDevicesCount;

    @JsonProperty("corporate_devices_count")
    private Long corporateDevicesCount;

    /**
     * Sent as unmanaged_device_ids. An empty list is still written, since NON_NULL drops only null
     * values.
     */
    @JsonProperty("unmanaged_device_ids")
    private List<Long> unManagedDeviceIds;

    /**
     * Written as a nested JSON object mapping an option name to a flag. A null map leaves the key
     * out entirely.
     */
    @JsonProperty("show_wipe_options")
    private Map<String, Boolean> showWipeOptions;

    /**
     * The Boolean flags from here on are set independently through their own setters. Each one is
     * omitted while null and written as true or false once set.
     */
    @JsonProperty("is_ios_device_exist")
    private Boolean isIosDeviceExist;

    @JsonProperty("is_apns_expired")
    private Boolean isApnsExpired;

    /**
     * The "for all devices" flag and the plain complete-wipe flag are separate fields. Setting one
     * does not set or check the other.
     */
    @JsonProperty("is_complete_wipe_enabled_for_all_devices")
    private Boolean isCompleteWipeEnabledForAllDevices;

    @JsonProperty("is_complete_wipe_enabled")
    private Boolean isCompleteWipeEnabled;

    @JsonProperty("corporate_wipe_restricted")
    private Boolean corporateWipeRestricted;

    /**
     * The return-to-service restriction and enablement are two separate flags. The remarks field
     * below carries the text for the disabled case.
     */
    @JsonProperty("restrict_return_to_service")
    private Boolean restrictReturnToService;

    @JsonProperty("is_return_to_service_enabled")
    private Boolean isReturnToServiceEnabled;

    @JsonProperty("return_to_service_disabled_remarks")
    private String returnToServiceDisabledRemarks;

    /**
     * Complete-wipe remarks come as one enabled text and a disabled text/code pair. Each is stored
     * as given, with no check that they agree with the flags above.
     */
    @JsonProperty("complete_wipe_enabled_remarks")
    private String completeWipeEnabledRemarks;

    @JsonProperty("complete_wipe_disabled_remarks_text")
    private String completeWipeDisabledRemarksText;

    /**
     * The disabled code and text are set by separate setters, so either can appear in the JSON
     * without the other.
     */
    @JsonProperty("complete_wipe_disabled_remarks_code")
    private String completeWipeDisabledRemarksCode;

    public Long getPersonalDevicesCount() {
        return personalDevicesCount;
    }

    public void setPersonalDevicesCount(Long personalDevicesCount) {
        this.personalDevicesCount = personalDevicesCount;
    }

    public Long getCorporateDevicesCount() {
        return corporateDevicesCount;
    }

    public void setCorporateDevicesCount(Long corporateDevicesCount) {
        this.corporateDevicesCount = corporateDevicesCount;
    }

    public List<Long> getUnManagedDeviceIds() {
        return unManagedDeviceIds;
    }

    public void setUnManagedDeviceIds(List<Long> unManagedDeviceIds) {
        this.unManagedDeviceIds = unManagedDeviceIds;
    }

    public Map<String, Boolean> getShowWipeOptions() {
        return showWipeOptions;
    }

    public void setShowWipeOptions(Map<String, Boolean> showWipeOptions) {
        this.showWipeOptions = showWipeOptions;
    }

    public Boolean getIsIosDeviceExist() {
        return isIosDeviceExist;
    }

    public void setIsIosDeviceExist(Boolean isIosDeviceExist) {
        this.isIosDeviceExist = isIosDeviceExist;
    }

    public Boolean getIsApnsExpired() {
        return isApnsExpired;
    }

    public void setIsApnsExpired(Boolean isApnsExpired) {
        this.isApnsExpired = isApnsExpired;
    }

    public Boolean getIsCompleteWipeEnabledForAllDevices() {
        return isCompleteWipeEnabledForAllDevices;
    }

    public void setIsCompleteWipeEnabledForAllDevices(Boolean isCompleteWipeEnabledForAllDevices) {
        this.isCompleteWipeEnabledForAllDevices = isCompleteWipeEnabledForAllDevices;
    }

    public Boolean getIsCompleteWipeEnabled() {
        return isCompleteWipeEnabled;
    }

    public void setIsCompleteWipeEnabled(Boolean isCompleteWipeEnabled) {
        this.isCompleteWipeEnabled = isCompleteWipeEnabled;
    }

    public Boolean getCorporateWipeRestricted() {
        return corporateWipeRestricted;
    }

    public void setCorporateWipeRestricted(Boolean corporateWipeRestricted) {
        this.corporateWipeRestricted = corporateWipeRestricted;
    }

    public Boolean getRestrictReturnToService() {
        return restrictReturnToService;
    }

    public void setRestrictReturnToService(Boolean restrictReturnToService) {
        this.restrictReturnToService = restrictReturnToService;
    }

    public Boolean getIsReturnToServiceEnabled() {
        return isReturnToServiceEnabled;
    }

    public void setIsReturnToServiceEnabled(Boolean isReturnToServiceEnabled) {
        this.isReturnToServiceEnabled = isReturnToServiceEnabled;
    }

    public String getReturnToServiceDisabledRemarks() {
        return returnToServiceDisabledRemarks;
    }

    public void setReturnToServiceDisabledRemarks(String returnToServiceDisabledRemarks) {
        this.returnToServiceDisabledRemarks = returnToServiceDisabledRemarks;
    }

    public String getCompleteWipeEnabledRemarks() {
        return completeWipeEnabledRemarks;
    }

    public void setCompleteWipeEnabledRemarks(String completeWipeEnabledRemarks) {
        this.completeWipeEnabledRemarks = completeWipeEnabledRemarks;
    }

    public String getCompleteWipeDisabledRemarksText() {
        return completeWipeDisabledRemarksText;
    }

    public void setCompleteWipeDisabledRemarksText(String completeWipeDisabledRemarksText) {
        this.completeWipeDisabledRemarksText = completeWipeDisabledRemarksText;
    }

    public String getCompleteWipeDisabledRemarksCode() {
        return completeWipeDisabledRemarksCode;
    }

    /**
     * Plain assignment: nothing ties this code to the disabled remarks text. Update both together
     * when one changes.
     */
    public void setCompleteWipeDisabledRemarksCode(String completeWipeDisabledRemarksCode) {
        this.completeWipeDisabledRemarksCode = completeWipeDisabledRemarksCode;
    }

}
