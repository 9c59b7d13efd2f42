/*
 * Sends a handler's changed policies to Google in one update call and corrects the handler's
 * outcome afterwards. The lists and map passed in are the caller's own outcome collections and are
 * changed in place. A resource with no policy ID, or whose policy update failed, moves from the
 * success list to the failed list with a reason, and only the remaining successes get their policy
 * modified time stored.
 */
package com.me.mdm.googlemgmt.handlers.androidmgmt;

import com.google.api.services.androidmanagement.v1.model.Policy;
import com.me.mdm.googlemgmt.AndroidMgmtRequestProcessor;
import com.me.mdm.googlemgmt.Model.androidmgmt.PolicyRequest;
import com.me.mdm.googlemgmt.Model.androidmgmt.PolicyResponse;
import com.me.mdm.googlemgmt.Utils.DBUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;

/**
 * Sends changed Android Management policies to Google and sorts the resources by the outcome of
 * their policy.
 */
public class PolicyHandler {

    private static final Logger logger = Logger.getLogger("MDMGoogleMgmtLogger");

    /**
     * Patches every policy in policyIdToPolicy with the given mask. A resource whose policy
     * update failed moves from the success list to the failed list with Google's reason. The
     * modified time of the policies of the successful resources is updated.
     */
    public void updatePolicy(Map<Long, String> resourceToPolicyName, Map<Long, String> failedResToReason, List<Long> successResIds,
                             List<Long> failedResIds, Map<String, Policy> policyIdToPolicy, Set<String> updateMask, Long customerID) {
        try {
            PolicyRequest policyRequest = new PolicyRequest();
            policyRequest.setCustomerID(customerID);
            policyRequest.setPolicyIDs(new ArrayList<>(policyIdToPolicy.keySet()));
            policyRequest.setPolicyIDToPolicy(policyIdToPolicy);
            // The mask set is joined with commas, e.g. {"passwordPolicies"} gives
            // "passwordPolicies"; with several fields the order is the set's iteration order.
            policyRequest.setUpdateMask(StringUtils.join(updateMask.toArray(), ","));
            PolicyResponse response = new AndroidMgmtRequestProcessor(customerID).updatePolicies(policyRequest);
            // Iterates over a copy because markFailed removes from successResIds.
            for (Long resourceId : new ArrayList<>(successResIds)) {
                String policyId = resourceToPolicyName.get(resourceId);
                // Example: resources 1→p1 and 2→p2, with p2 failing at Google for reason R:
                // resource 2 moves to failed with R and only resource 1 gets its modified time
                // updated.
                if (policyId == null || response.getFailedPolicyIDToErrorReason().containsKey(policyId)) {
                    String reason = policyId != null ? response.getFailedPolicyIDToErrorReason().get(policyId) : "mdm.googlemgmt.policy_not_found";
                    markFailed(resourceId, reason, failedResToReason, successResIds, failedResIds);
                }
            }
            if (!successResIds.isEmpty()) {
                new DBUtil().updatePolicyModifiedTime(successResIds);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while updating policies", ex);
            // Any exception in the try, including one from the modified-time update, fails every
            // resource still in the success list.
            for (Long resourceId : new ArrayList<>(successResIds)) {
                markFailed(resourceId, "mdm.googlemgmt.policy_update_failed", failedResToReason, successResIds, failedResIds);
            }
        }
    }

    private void markFailed(Long resourceId, String reason, Map<Long, String> failedResToReason, List<Long> successResIds, List<Long> failedResIds) {
        // Same bookkeeping as CommandResponse.addFailedResource but on the raw collections: no
        // duplicate in the failed list, and a later reason replaces an earlier one.
        successResIds.remove(resourceId);
        if (!failedResIds.contains(resourceId)) {
            failedResIds.add(resourceId);
        }
        failedResToReason.put(resourceId, reason);
    }
}
