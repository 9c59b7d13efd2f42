/*
 * Maps a request body between JSON and Java. It carries two numeric upload IDs, an Apple ID, a
 * company name and a list of notification addresses. Each field's snake_case key comes from its
 * @JsonProperty. The getters and setters store and return values with no checks or conversion.
 */
package com.me.mdm.server.ios.apns.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.me.dmj.core.BaseAPIModel;

import java.util.List;

/**
 * NON_NULL drops every unset field from serialized output. A request with only appleID set
 * serializes to the single key apple_id.
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class APNSRequestModel extends BaseAPIModel {
    /**
     * Upload IDs are Long rather than long, so an absent key stays null instead of becoming 0.
     */
    @JsonProperty("certificate_file_upload")
    private Long certificateUploadID;
    @JsonProperty("notification_email")
    private List<String> notificationEmail;
    @JsonProperty("apple_id")
    private String appleID;
    @JsonProperty("company_name")
    private String companyName;
    @JsonProperty("key_file_upload")
    private Long privateKeyUploadID;

    public Long getCertificateUploadID() {
        return certificateUploadID;
    }

    public String getAppleID() {
        return appleID;
    }

    public String getCompanyName() {
        return companyName;
    }

    public List<String> getNotificationEmail() {
        return notificationEmail;
    }

    public void setAppleID(String appleID) {
        this.appleID = appleID;
    }

    public void setCertificateUploadID(Long certificateUploadID) {
        this.certificateUploadID = certificateUploadID;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    /**
     * The list is kept as passed in, so later changes the caller makes to it show through this
     * object.
     */
    public void setNotificationEmail(List<String> notificationEmail) {
        this.notificationEmail = notificationEmail;
    }

   	


	public Long getPrivateKeyUploadID() {
		return privateKeyUploadID;
	}

	public void setPrivateKeyUploadID(Long privateKeyUploadID) {
		this.privateKeyUploadID = privateKeyUploadID;
	}

}
