/*
 * Collects the outcome of a token patch batch: the IDs that succeeded go into a list, and the
 * failed IDs go into a map with their Google errors.
 */
package com.me.mdm.googlemgmt.Model;

import com.google.api.client.googleapis.json.GoogleJsonError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Enrollment token IDs changed (deleted) at Google, and the errors of the others.
 */
public class EnrollmentTokenPatchStatusModel {
    /**
     * A list, so an ID added twice is kept twice.
     */
    private List<String> successTokens = new ArrayList<>();
    /**
     * Keyed by token ID, so a later error for the same ID replaces the earlier one.
     */
    private Map<String, GoogleJsonError> failedTokens = new HashMap<>();

    public List<String> getSuccessTokens() {
        return successTokens;
    }

    public void addSuccessToken(String tokenID) {
        successTokens.add(tokenID);
    }

    public Map<String, GoogleJsonError> getFailedTokens() {
        return failedTokens;
    }

    public void addFailedToken(String tokenID, GoogleJsonError error) {
        failedTokens.put(tokenID, error);
    }
}
