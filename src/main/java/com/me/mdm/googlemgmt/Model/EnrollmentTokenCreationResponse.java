package com.me.mdm.googlemgmt.Model;

import com.google.api.client.googleapis.json.GoogleJsonError;
import com.google.api.services.androidmanagement.v1.model.EnrollmentToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Tokens created by a batch, in the order Google answered, and the errors of the failed ones.
 */
public class EnrollmentTokenCreationResponse {
    private List<EnrollmentToken> enrollmentTokens = new ArrayList<>();
    private List<GoogleJsonError> failedRequests = new ArrayList<>();

    public List<EnrollmentToken> getEnrollmentTokens() {
        return enrollmentTokens;
    }

    public void addEnrollmentToken(EnrollmentToken enrollmentToken) {
        enrollmentTokens.add(enrollmentToken);
    }

    public List<GoogleJsonError> getFailedRequests() {
        return failedRequests;
    }

    public void addFailedRequest(GoogleJsonError error) {
        failedRequests.add(error);
    }
}
