/*
 * Carries the inputs for a policy call to the Android Management API: the policy IDs to act on,
 * the Policy body for each ID, and an update mask naming which fields to change. Each field stays
 * null until its setter is called.
 */
package com.me.mdm.googlemgmt.Model.androidmgmt;

import com.google.api.services.androidmanagement.v1.model.Policy;
import com.me.mdm.googlemgmt.Model.GoogleMgmtRequestModel;

import java.util.List;
import java.util.Map;

public class PolicyRequest extends GoogleMgmtRequestModel {
	public List<String> policyIDs;
	private Map<String, Policy> policyIDToPolicy;
	private String updateMask;

	public List<String> getPolicyIDS() {
		return policyIDs;
	}

	public void setPolicyIDs(List<String> policyIDs) {
		this.policyIDs = policyIDs;
	}

	public Map<String, Policy> getPolicyIDToPolicy() {
		return policyIDToPolicy;
	}

	public void setPolicyIDToPolicy(Map<String, Policy> policyIDToPolicy) {
		this.policyIDToPolicy = policyIDToPolicy;
	}

	public String getUpdateMask() {
		return updateMask;
	}

	public void setUpdateMask(String updateMask) {
		this.updateMask = updateMask;
	}
	
}
