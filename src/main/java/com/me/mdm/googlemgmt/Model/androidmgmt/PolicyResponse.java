/*
 * Holds the outcome of policy calls, split by policy ID. Policies that came back go into one map
 * and error reason text for failed IDs goes into the other. Both maps are created empty, so the
 * getters never return null, and re-adding an ID replaces its entry.
 */
package com.me.mdm.googlemgmt.Model.androidmgmt;

import com.google.api.services.androidmanagement.v1.model.Policy;

import java.util.HashMap;
import java.util.Map;

public class PolicyResponse {
	private Map<String, Policy> policyIDToPolicy;
	private Map<String, String> failedPolicyIDToErrorReason;
	
	public PolicyResponse() {
		policyIDToPolicy = new HashMap<>();
		failedPolicyIDToErrorReason = new HashMap<>();
	}

	public Map<String, Policy> getPolicyIDToPolicy() {
		return policyIDToPolicy;
	}

	public void updatePolicyIDToPolicy(String policyID, Policy policy) {
		policyIDToPolicy.put(policyID, policy);
	}

	public Map<String, String> getFailedPolicyIDToErrorReason() {
		return failedPolicyIDToErrorReason;
	}

	public void updateFailedPolicyIDToErrorReason(String policyID, String errorReason) {
		failedPolicyIDToErrorReason.put(policyID, errorReason);
	}

}
