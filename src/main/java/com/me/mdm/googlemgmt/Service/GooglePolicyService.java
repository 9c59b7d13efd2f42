/*
 * Creates, reads and updates Android Management policies by queuing one request per policy into a
 * Google batch request. The batch object and its counter are instance state: initializeBatch must
 * run before either executeBatch overload, and each loop flushes the batch once it reaches the
 * configured maximum size, then the remainder is flushed after the loop. Per-policy results arrive
 * through callbacks from BaseContext that write into a shared response object. On failure,
 * getPolicies and updatePolicies mark every requested ID as failed with a remark.
 */
package com.me.mdm.googlemgmt.Service;

import com.google.api.client.googleapis.batch.BatchRequest;
import com.google.api.services.androidmanagement.v1.AndroidManagement;
import com.google.api.services.androidmanagement.v1.model.Policy;
import com.me.mdm.googlemgmt.BaseContext;
import com.me.mdm.googlemgmt.Constants.GoogleMgmtConstants;
import com.me.mdm.googlemgmt.Model.androidmgmt.PolicyCreationCallbackModel;
import com.me.mdm.googlemgmt.Model.androidmgmt.PolicyRequest;
import com.me.mdm.googlemgmt.Model.androidmgmt.PolicyResponse;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class GooglePolicyService {

    protected BaseContext baseContext;
    protected BatchRequest batchRequest = null;
    protected int batchCount;

    public GooglePolicyService(BaseContext baseContext) {
        this.baseContext = baseContext;
    }

    /**
     * Each policy is patched at the URI built from its own name; the callback records each outcome
     * in the returned model. Only IOException is caught, in which case null is returned.
     */
    public PolicyCreationCallbackModel createPolicy(List<Policy> policyItems) {
        try {
            this.initializeBatch();
            PolicyCreationCallbackModel responseStatus = new PolicyCreationCallbackModel();
            for (int itr = 0; itr < policyItems.size(); itr++) {
                AndroidManagement.Enterprises.Policies.Patch policyList = this.baseContext.googleManagement.enterprises().policies().patch(this.baseContext.uriBuilder.getPolicyIDURI(policyItems.get(itr).getName()), policyItems.get(itr));
                policyList.queue(this.batchRequest, baseContext.googleCallBacks.new PolicyCreationCallBack(responseStatus));
                // Sends the batch early only when it is full, keeping each batch under Google's
                // per-batch limit.
                this.executeBatch("Policy creation batch execution ");
            }
            // Sends whatever is left; with no policies nothing is executed and an empty status is
            // returned.
            this.executeBatch();
            return responseStatus;
        } catch (IOException ex) {
            this.baseContext.logger.log(Level.SEVERE, "Failed to create policy details!", ex);
        }
        return null;
    }

    public PolicyResponse getPolicies(PolicyRequest policyModel) {
        PolicyResponse policyResponse = new PolicyResponse();
        List<String> policyIds = policyModel.getPolicyIDS();

        // A missing enterprise marks all IDs failed here, but the fetch below still runs.
        this.validateIfEnterpriseExists(policyResponse, policyIds);

        try {
            this.initializeBatch();
            for (String policyId : policyIds) {
                AndroidManagement.Enterprises.Policies.Get getPolicy = this.baseContext.googleManagement.enterprises().policies().get(this.baseContext.uriBuilder.getPolicyIDURI(policyId));
                getPolicy.queue(batchRequest, this.baseContext.googleCallBacks.new GetPolicyCallBack(policyResponse, policyModel, policyId));
                executeBatch("Get policy details");
            }
            executeBatch();
        } catch (Exception ex) {
            this.baseContext.logger.log(Level.SEVERE, "Failed to get policy! - {0}", ex);
            // Every requested ID is marked failed, including any whose results earlier batches
            // already recorded.
            policyResponse = this.constructFailurePolicy(policyResponse, policyIds, "Policy fetch failed");
        }

        return policyResponse;
    }

    /**
     * Each policy is taken from the request's ID-to-policy map, and the same update mask is
     * applied to every patch.
     */
    public PolicyResponse updatePolicies(PolicyRequest policyModel) {
        PolicyResponse policyResponse = new PolicyResponse();
        List<String> policyIds = policyModel.getPolicyIDS();
        Map<String, Policy> policyIDToPolicy = policyModel.getPolicyIDToPolicy();
        try {
            this.initializeBatch();
            for (String policyId : policyIds) {
                Policy policy = policyIDToPolicy.get(policyId);
                AndroidManagement.Enterprises.Policies.Patch updatePolicy = this.baseContext.googleManagement.enterprises().policies().patch(this.baseContext.uriBuilder.getPolicyIDURI(policyId), policy);
                updatePolicy.setUpdateMask(policyModel.getUpdateMask());
                updatePolicy.queue(batchRequest, this.baseContext.googleCallBacks.new UpdatePolicyCallBack(policyResponse, policyModel, policyId));
                executeBatch("Update policy details");
            }
            executeBatch();
        } catch (Exception ex) {
            this.baseContext.logger.log(Level.SEVERE, "Failed to update policy! - {0}", ex);
            policyResponse = this.constructFailurePolicy(policyResponse, policyIds, "Policy update failed");
        }

        return policyResponse;
    }

    /**
     * Writes the same remark for each ID into the given response and returns that same object.
     */
    private PolicyResponse constructFailurePolicy(PolicyResponse availablePolicies, List<String> policyIds, String remarks) {
        for (String policyId : policyIds) {
            availablePolicies.updateFailedPolicyIDToErrorReason(policyId, remarks);
        }
        return availablePolicies;
    }

    /**
     * Any exception from the enterprise lookup is treated as the enterprise not existing.
     */
    private void validateIfEnterpriseExists(PolicyResponse policyResponse, List<String> policyIds) {
        try {
            this.baseContext.logger.log(Level.INFO,"Validating if enterprise exists - {0}",this.baseContext.uriBuilder.getEnterpriseID());
            this.baseContext.googleManagement.enterprises().get(this.baseContext.uriBuilder.getEnterprisesBaseURI()).execute();
        } catch (Exception ex) {
            this.constructFailurePolicy(policyResponse, policyIds, "No enterprise was found");
        }
    }

    /**
     * The counter starts at 1 and only feeds the batch log lines.
     */
    public void initializeBatch() {
        this.batchRequest = this.baseContext.googleManagement.batch();
        this.batchCount = 1;
    }

    /**
     * Flushes any non-empty batch and replaces it with a fresh one, since a BatchRequest is not
     * reused after execution.
     */
    public void executeBatch() throws IOException {
        if (this.batchRequest.size() > 0) {
            this.baseContext.logger.log(Level.INFO,"Batch size: {0} Batch Count: {1}", new Object[]{this.batchRequest.size(), this.batchCount++});
            this.batchRequest.execute();
            this.batchRequest = this.baseContext.googleManagement.batch();
        }
    }

    /**
     * Flushes only when the batch holds exactly the maximum, so checking after every queued
     * request keeps batches from growing past it.
     */
    public void executeBatch(String message) throws IOException {
        if (this.batchRequest.size() == GoogleMgmtConstants.MAX_RESOURCES_PER_BATCH) {
            this.baseContext.logger.log(Level.INFO,message + "Batch size: {0} Batch Count: {1}", new Object[]{this.batchRequest.size(), this.batchCount++});
            this.batchRequest.execute();
            this.batchRequest = this.baseContext.googleManagement.batch();
        }
    }

}
