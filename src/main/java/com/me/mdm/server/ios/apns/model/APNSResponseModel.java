/*
 * Maps a certificate record and the outcome of an operation on it between JSON and Java. The
 * record covers names, issuer details, serial number, topic, and creation and expiry dates, each
 * date held both as a Long and as a String. The class also holds an error code and message,
 * several Boolean flags and optional file contents. Every JSON key comes from a field-level
 * @JsonProperty, so the snake_case getter names do not decide the keys. No method validates or
 * derives a value, and each setter stores what it is given.
 */
package com.me.mdm.server.ios.apns.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.me.dmj.core.BaseAPIModel;

/**
 * NON_NULL leaves null fields out when writing, and ignoreUnknown lets reading skip keys with no
 * matching property instead of throwing. A payload that carries an extra key therefore still
 * deserializes.
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown=true)
public class APNSResponseModel extends BaseAPIModel {
	/**
	 * Each date appears twice, as a Long and as a string. The pairs are set independently, and
	 * nothing here keeps them in agreement.
	 */
	@JsonProperty("expiry_date")
	private Long expiry_date;
	@JsonProperty("expiry_date_string")
	private String expiry_date_string;
	@JsonProperty("certificate_name")
	private String certificate_name;
	@JsonProperty("issuer_name")
	private String issuer_name;
	@JsonProperty("issuer_ou_name")
	private String issuer_ou_name;
	@JsonProperty("issuer_org_name")
	private String issuer_org_name;
	@JsonProperty("creation_date")
	private Long creation_date;
	@JsonProperty("creation_date_string")
	private String creation_date_string;
	@JsonProperty("apple_id")
	private String apple_id;
	@JsonProperty("email_address")
	private String email_address;
	@JsonProperty("serial_number")
	private String serial_number;
	@JsonProperty("certificate_id")
	private Long certificate_id;
	@JsonProperty("certificate_file_name")
	private String certificate_file_name;
	@JsonProperty("company_name")
	private String company_name;
	@JsonProperty("topic")
	private String topic;
	/**
	 * errorCode is an Integer, so when no error is set it stays null and is omitted from output
	 * rather than written as 0.
	 */
	@JsonProperty("error_code")
	private Integer errorCode;
	@JsonProperty("error_msg")
	private String errorMsg;
	/**
	 * These flags are Boolean wrappers, so each has three states. A null flag is omitted from
	 * output, while true and false are both written.
	 */
	@JsonProperty("allow_to_upload_apns_pem_file")
	private Boolean allowedToUploadAPNSPemFile;
	/**
	 * Although the field is named as a count, it holds a Boolean that is bound to the key
	 * is_apple_devices_already_enrolled.
	 */
	@JsonProperty("is_apple_devices_already_enrolled")
	private Boolean appleDevicesEnrolledCount;
	@JsonProperty("is_apns_upload_allowed")
	private Boolean isApnsUploadAllowed;
	@JsonProperty("isapnscertificateremoved")
	private Boolean isAPNSRemoved;
	@JsonProperty("file_contents")
	private String fileContent;

	public Long getCertificate_id() {
		return this.certificate_id;
	}

	public Long getCreation_date() {
		return this.creation_date;
	}

	public Long getExpiry_date() {
		return this.expiry_date;
	}

	public String getApple_id() {
		return this.apple_id;
	}

	public String getCertificate_file_name() {
		return this.certificate_file_name;
	}

	public String getCertificate_name() {
		return this.certificate_name;
	}

	public String getCompany_name() {
		return this.company_name;
	}

	public String getCreation_date_string() {
		return this.creation_date_string;
	}

	public String getEmail_address() {
		return this.email_address;
	}

	public String getExpiry_date_string() {
		return this.expiry_date_string;
	}

	public String getIssuer_name() {
		return this.issuer_name;
	}

	public String getIssuer_org_name() {
		return this.issuer_org_name;
	}

	public String getIssuer_ou_name() {
		return this.issuer_ou_name;
	}

	public String getSerial_number() {
		return this.serial_number;
	}

	public String getTopic() {
		return this.topic;
	}

	public void setApple_id(String apple_id) {
		this.apple_id = apple_id;
	}

	public void setCertificate_file_name(String certificate_file_name) {
		this.certificate_file_name = certificate_file_name;
	}

	/**
	 * This setter takes a primitive long, so it can never reset the id to null. Passing a null
	 * Long here throws a NullPointerException during unboxing.
	 */
	public void setCertificate_id(long certificate_id) {
		this.certificate_id = certificate_id;
	}

	public void setCertificate_name(String certificate_name) {
		this.certificate_name = certificate_name;
	}

	public void setCompany_name(String company_name) {
		this.company_name = company_name;
	}

	public void setCreation_date(Long creation_date) {
		this.creation_date = creation_date;
	}

	public void setCreation_date_string(String creation_date_string) {
		this.creation_date_string = creation_date_string;
	}

	public void setEmail_address(String email_address) {
		this.email_address = email_address;
	}

	public void setExpiry_date(Long expiry_date) {
		this.expiry_date = expiry_date;
	}

	public void setExpiry_date_string(String expiry_date_string) {
		this.expiry_date_string = expiry_date_string;
	}

	public void setIssuer_name(String issuer_name) {
		this.issuer_name = issuer_name;
	}

	public void setIssuer_org_name(String issuer_org_name) {
		this.issuer_org_name = issuer_org_name;
	}

	public void setIssuer_ou_name(String issuer_ou_name) {
		this.issuer_ou_name = issuer_ou_name;
	}

	public void setSerial_number(String serial_number) {
		this.serial_number = serial_number;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public Integer getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(Integer errorCode) {
		this.errorCode = errorCode;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public String getErrorMsg() {
		return this.errorMsg;
	}

	public void setFileContent(String fileContent) {
		this.fileContent = fileContent;
	}

	public Boolean getAllowedToUploadAPNSPemFile() {
		return allowedToUploadAPNSPemFile;
	}

	public Boolean getAppleDevicesEnrolledCount() {
		return appleDevicesEnrolledCount;
	}

	public void setAllowedToUploadAPNSPemFile(Boolean allowedToUploadAPNSPemFile) {
		this.allowedToUploadAPNSPemFile = allowedToUploadAPNSPemFile;
	}

	public void setAppleDevicesEnrolledCount(Boolean appleDevicesEnrolledCount) {
		this.appleDevicesEnrolledCount = appleDevicesEnrolledCount;
	}

	// The fields carry the JSON keys; without @JsonIgnore the getters' own names would be written too.
	@JsonIgnore
	public Boolean getAPNSRemoved() {
		return isAPNSRemoved;
	}

	/**
	 * The JSON key for this flag comes from the field annotation, isapnscertificateremoved, not
	 * from this setter's name.
	 */
	public void setAPNSRemoved(Boolean APNSRemoved) {
		isAPNSRemoved = APNSRemoved;
	}

	@JsonIgnore
	public Boolean getApnsUploadAllowed() {
		return isApnsUploadAllowed;
	}

	/**
	 * As with the removal flag, the key is_apns_upload_allowed comes from the field's own
	 * annotation.
	 */
	public void setApnsUploadAllowed(Boolean apnsUploadAllowed) {
		isApnsUploadAllowed = apnsUploadAllowed;
	}
}
