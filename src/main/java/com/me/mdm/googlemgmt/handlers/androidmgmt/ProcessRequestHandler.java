/*
 * Base of the queue handlers that change Android Management policies. A handler instance holds the
 * state of one item: commandResponse sorts resource IDs into pending, success and failed with
 * reasons, policyResponse holds the policies fetched from Google, and resourceToPolicyName ties
 * each resource to its fetched policy. Subclasses call initializePolicyForResources first, change
 * the policies inside policyResponse, pass the success and failed collections to PolicyHandler,
 * and end with postDataToCommandProcessor, which turns commandResponse into the outcome JSON.
 */
package com.me.mdm.googlemgmt.handlers.androidmgmt;

import com.me.mdm.agent.handlers.android.GoogleMgmtCommandProcessor;
import com.me.mdm.googlemgmt.AndroidMgmtRequestProcessor;
import com.me.mdm.googlemgmt.Model.CommandProcessorModel;
import com.me.mdm.googlemgmt.Model.androidmgmt.PolicyRequest;
import com.me.mdm.googlemgmt.Model.androidmgmt.PolicyResponse;
import com.me.mdm.googlemgmt.Utils.DBUtil;
import com.me.mdm.googlemgmt.queue.model.BaseQueueData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base of the handlers of the Google management queue. A handler first gathers the Android
 * Management policy of each queued resource, changes the policies, and finally hands the
 * per-resource outcome to the command processor.
 */
public abstract class ProcessRequestHandler {

    protected Logger logger = Logger.getLogger("MDMGoogleMgmtLogger");

    /**
     * Replaced by initializeCommandResponse; filled by initializePolicyForResources and, through
     * shared references, by PolicyHandler.
     */
    protected CommandResponse commandResponse = new CommandResponse();
    /**
     * Stays an empty response when no resource has a policy ID, because the fetch is then skipped.
     */
    protected PolicyResponse policyResponse = new PolicyResponse();
    /**
     * Resource ID to the ID of its Android Management policy, for the resources whose policy was
     * fetched.
     */
    protected Map<Long, String> resourceToPolicyName = new HashMap<>();

    public abstract void processRequest(String queueDataStr);

    public abstract Object getQueueDataFromStr(String queueDataStr) throws Exception;

    /**
     * Starts a fresh outcome for the queued item. Every resource is pending until the policy step
     * sorts it into success or failure.
     */
    public void initializeCommandResponse(JSONObject queueData) {
        commandResponse = new CommandResponse();
        // Example: {"resourceIds":[5,7]} makes 5 and 7 pending; a missing or non-array key leaves
        // nothing pending.
        JSONArray resourceIds = queueData.optJSONArray("resourceIds");
        if (resourceIds != null) {
            for (int i = 0; i < resourceIds.length(); i++) {
                commandResponse.getPendingResourceIds().add(resourceIds.getLong(i));
            }
        }
    }

    /**
     * Looks up the policy ID of every queued resource and fetches those policies from Google.
     * Resources without a policy, or whose policy could not be fetched, are marked failed with
     * the reason.
     */
    public void initializePolicyForResources(BaseQueueData queueData) {
        // A null resource list is treated as empty, so nothing is fetched or marked.
        List<Long> resourceIds = queueData.getResourceIds() != null ? queueData.getResourceIds() : new ArrayList<>();
        try {
            // Copied so null entries can be removed below without changing the map DBUtil
            // returned.
            Map<Long, String> resToPolicy = new LinkedHashMap<>(new DBUtil().fetchPolicyIdsForDeviceList(resourceIds, queueData.getCustomerID()));
            for (Long resourceId : resourceIds) {
                // A resource absent from the map and one mapped to null both fail here.
                if (!resToPolicy.containsKey(resourceId) || resToPolicy.get(resourceId) == null) {
                    commandResponse.addFailedResource(resourceId, "mdm.googlemgmt.policy_not_found");
                }
            }
            resToPolicy.values().removeIf(policyId -> policyId == null);
            if (resToPolicy.isEmpty()) {
                return;
            }
            PolicyRequest policyRequest = new PolicyRequest();
            policyRequest.setCustomerID(queueData.getCustomerID());
            // The set drops repeated policy IDs while keeping order, so resources sharing a policy
            // fetch it once. Example: 1→p1, 2→p1, 3→null sends ["p1"], and resource 3 has already
            // failed.
            policyRequest.setPolicyIDs(new ArrayList<>(new LinkedHashSet<>(resToPolicy.values())));
            policyResponse = new AndroidMgmtRequestProcessor(queueData.getCustomerID()).getPolicies(policyRequest);
            for (Map.Entry<Long, String> entry : resToPolicy.entrySet()) {
                String policyId = entry.getValue();
                // Only resources whose policy came back go into resourceToPolicyName and count as
                // success; the rest take Google's reason or policy_fetch_failed.
                if (policyResponse.getPolicyIDToPolicy().containsKey(policyId)) {
                    resourceToPolicyName.put(entry.getKey(), policyId);
                    commandResponse.addSuccessResource(entry.getKey());
                } else {
                    String reason = policyResponse.getFailedPolicyIDToErrorReason().get(policyId);
                    commandResponse.addFailedResource(entry.getKey(), reason != null ? reason : "mdm.googlemgmt.policy_fetch_failed");
                }
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while fetching policies for resources", ex);
            // Resources already failed keep their reason; all others, including any already marked
            // success, fail with policy_fetch_failed.
            for (Long resourceId : resourceIds) {
                if (!commandResponse.getFailedResourceIds().contains(resourceId)) {
                    commandResponse.getSuccessResourceIds().remove(resourceId);
                    commandResponse.addFailedResource(resourceId, "mdm.googlemgmt.policy_fetch_failed");
                }
            }
        }
    }

    /**
     * Hands the outcome of this item to the command processor. additionalData is passed along
     * with the per-resource outcome.
     */
    public void postDataToCommandProcessor(BaseQueueData queueData, Map additionalData) {
        JSONObject outcome = new JSONObject();
        outcome.put("successResourceIds", new JSONArray(commandResponse.getSuccessResourceIds()));
        outcome.put("failedResourceIds", new JSONArray(commandResponse.getFailedResourceIds()));
        outcome.put("failedResourceToErrorReason", new JSONObject(commandResponse.getFailedResourceToErrorReason()));
        // Null collection IDs and null additionalData become an empty array and an empty object,
        // so those two keys are present in the outcome.
        outcome.put("collectionIds", new JSONArray(queueData.getCollectionIds() != null ? queueData.getCollectionIds() : new ArrayList<>()));
        outcome.put("userID", queueData.getUserID());
        outcome.put("additionalData", new JSONObject(additionalData != null ? additionalData : new HashMap<>()));
        CommandProcessorModel commandProcessorModel = new CommandProcessorModel();
        commandProcessorModel.setCustomerID(queueData.getCustomerID());
        commandProcessorModel.setCommandName(queueData.getCommandName());
        commandProcessorModel.setObject(outcome);
        new GoogleMgmtCommandProcessor().processResponse(commandProcessorModel);
    }

    /**
     * Per-resource outcome of one queued item.
     */
    public static class CommandResponse {
        private List<Long> pendingResourceIds = new ArrayList<>();
        private List<Long> successResourceIds = new ArrayList<>();
        private List<Long> failedResourceIds = new ArrayList<>();
        private Map<Long, String> failedResourceToErrorReason = new HashMap<>();

        public List<Long> getPendingResourceIds() {
            return pendingResourceIds;
        }

        public List<Long> getSuccessResourceIds() {
            return successResourceIds;
        }

        public List<Long> getFailedResourceIds() {
            return failedResourceIds;
        }

        public Map<Long, String> getFailedResourceToErrorReason() {
            return failedResourceToErrorReason;
        }

        public void addSuccessResource(Long resourceId) {
            // A resource already in the failed list stays there; only pending is cleared and
            // success is added once.
            pendingResourceIds.remove(resourceId);
            if (!successResourceIds.contains(resourceId)) {
                successResourceIds.add(resourceId);
            }
        }

        public void addFailedResource(Long resourceId, String reason) {
            // Removing from success first keeps a resource from being both success and failed; the
            // reason of the last call wins.
            pendingResourceIds.remove(resourceId);
            successResourceIds.remove(resourceId);
            if (!failedResourceIds.contains(resourceId)) {
                failedResourceIds.add(resourceId);
            }
            failedResourceToErrorReason.put(resourceId, reason);
        }
    }
}
