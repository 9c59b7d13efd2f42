/*
 * Collects the outcome of a policy creation batch in two lists: the created policies and the
 * errors of the failed requests.
 */
package com.me.mdm.googlemgmt.Model.androidmgmt;

import com.google.api.client.googleapis.json.GoogleJsonError;
import com.google.api.services.androidmanagement.v1.model.Policy;

import java.util.ArrayList;
import java.util.List;

/**
 * Policies created at Google by a batch, and the errors of the failed ones.
 */
public class PolicyCreationCallbackModel {
    /**
     * Kept in the order they were added.
     */
    private List<Policy> createdPolicies = new ArrayList<>();
    /**
     * An error is stored without the policy it belongs to, so this model alone cannot match a
     * failure to its request.
     */
    private List<GoogleJsonError> failedPolicies = new ArrayList<>();

    public List<Policy> getCreatedPolicies() {
        return createdPolicies;
    }

    public void addCreatedPolicy(Policy policy) {
        createdPolicies.add(policy);
    }

    public List<GoogleJsonError> getFailedPolicies() {
        return failedPolicies;
    }

    public void addFailedPolicy(GoogleJsonError error) {
        failedPolicies.add(error);
    }
}
