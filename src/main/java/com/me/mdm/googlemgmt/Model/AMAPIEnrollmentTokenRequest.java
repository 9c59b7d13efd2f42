/*
 * Wraps the EnrollmentToken body of one token creation call.
 */
package com.me.mdm.googlemgmt.Model;

import com.google.api.services.androidmanagement.v1.model.EnrollmentToken;

/**
 * Request to create one enrollment token at Google.
 */
public class AMAPIEnrollmentTokenRequest {
    private EnrollmentToken enrollmentToken;

    public EnrollmentToken getEnrollmentToken() {
        return enrollmentToken;
    }

    /**
     * Returns this, so the token can be set in the same expression that builds the request.
     */
    public AMAPIEnrollmentTokenRequest setEnrollmentToken(EnrollmentToken enrollmentToken) {
        this.enrollmentToken = enrollmentToken;
        return this;
    }
}
