/*
 * Applies or clears the payloads of the queued profile collections on the fetched policies of the
 * queued resources, then patches them through PolicyHandler and posts the outcome. Each collection
 * gets its own AndroidProfilePolicyHandler, which builds that collection's payload as a Policy and
 * merges it into every fetched policy. The update masks of all collections are gathered so one
 * patch covers every field touched.
 */
package com.me.mdm.googlemgmt.handlers.androidmgmt;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.api.services.androidmanagement.v1.model.Policy;
import com.me.mdm.googlemgmt.queue.model.BaseQueueData;
import com.me.mdm.googlemgmt.transform.android.AndroidProfilePolicyHandler;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

/**
 * Applies (InstallProfile) or clears (RemoveProfile) the payload of each queued profile
 * collection on the Android Management policies of the queued resources.
 */
public class ProfileRequestHandler extends ProcessRequestHandler {

    @Override
    public void processRequest(String queueDataStr) {
        try {
            BaseQueueData queueData = (BaseQueueData) getQueueDataFromStr(queueDataStr);
            // Any command name other than "RemoveProfile" is handled as an install.
            boolean isRemoval = "RemoveProfile".equals(queueData.getCommandName());
            initializePolicyForResources(queueData);
            if (!commandResponse.getSuccessResourceIds().isEmpty()) {
                Map<String, Policy> policyIdToPolicyMap = policyResponse.getPolicyIDToPolicy();
                // The union of every collection's fields, so the single patch below sends only
                // fields some collection touched.
                Set<String> updateMask = new HashSet<>();
                for (Long collectionID : queueData.getCollectionIds()) {
                    AndroidProfilePolicyHandler profilePolicyHandler = new AndroidProfilePolicyHandler();
                    Policy newPolicy = profilePolicyHandler.getAndroidPayLoad(collectionID, isRemoval);
                    profilePolicyHandler.updatePolicy(policyIdToPolicyMap, newPolicy);
                    updateMask.addAll(profilePolicyHandler.getUpdateMask());
                }
                new PolicyHandler().updatePolicy(resourceToPolicyName, commandResponse.getFailedResourceToErrorReason(), commandResponse.getSuccessResourceIds(), commandResponse.getFailedResourceIds(), policyIdToPolicyMap, updateMask, queueData.getCustomerID());
            }
            postDataToCommandProcessor(queueData, new HashMap<>());
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception occurred in ProfileRequestHandler - {0}", ex);
        }
    }

    @Override
    public Object getQueueDataFromStr(String queueDataStr) throws Exception {
        return new ObjectMapper().readValue(queueDataStr, BaseQueueData.class);
    }
}
