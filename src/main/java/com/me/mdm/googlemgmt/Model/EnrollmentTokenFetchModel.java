/*
 * Collects the outcome of fetching tokens by ID in two maps keyed by token ID: one for the fetched
 * tokens and one for the errors of the IDs that failed.
 */
package com.me.mdm.googlemgmt.Model;

import com.google.api.client.googleapis.json.GoogleJsonError;
import com.google.api.services.androidmanagement.v1.model.EnrollmentToken;

import java.util.HashMap;
import java.util.Map;

/**
 * Enrollment tokens fetched by ID, and the errors of the IDs that could not be fetched.
 */
public class EnrollmentTokenFetchModel {
    /**
     * Adding the same token ID again replaces the earlier token.
     */
    private Map<String, EnrollmentToken> enrollmentTokens = new HashMap<>();
    /**
     * The getters return these live maps, so changes made through them change this model.
     */
    private Map<String, GoogleJsonError> failedTokens = new HashMap<>();

    public Map<String, EnrollmentToken> getEnrollmentTokens() {
        return enrollmentTokens;
    }

    public void addEnrollmentToken(String tokenID, EnrollmentToken enrollmentToken) {
        enrollmentTokens.put(tokenID, enrollmentToken);
    }

    public Map<String, GoogleJsonError> getFailedTokens() {
        return failedTokens;
    }

    public void addFailedToken(String tokenID, GoogleJsonError error) {
        failedTokens.put(tokenID, error);
    }
}
