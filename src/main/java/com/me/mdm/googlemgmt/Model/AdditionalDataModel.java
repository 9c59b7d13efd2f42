package com.me.mdm.googlemgmt.Model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Carried as JSON in the enrollment token's additionalData and returned by Google in the
 * device's enrollmentTokenData.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AdditionalDataModel {
    private Long customerID;
    private Long enrollmentRequestID;

    public Long getCustomerID() {
        return customerID;
    }

    public void setCustomerID(Long customerID) {
        this.customerID = customerID;
    }

    public Long getEnrollmentRequestID() {
        return enrollmentRequestID;
    }

    public void setEnrollmentRequestID(Long enrollmentRequestID) {
        this.enrollmentRequestID = enrollmentRequestID;
    }
}
