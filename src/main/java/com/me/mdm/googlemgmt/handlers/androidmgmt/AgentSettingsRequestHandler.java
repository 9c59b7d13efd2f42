/*
 * Handles a queued agent settings request. It reads the queue data JSON, loads the policies of the
 * queued resources, sets the short and long support messages on each policy, and sends the change
 * to Google. It then reports to the command processor. The steps run in this order because the
 * update relies on the commandResponse, policyResponse and resourceToPolicyName fields inherited
 * from ProcessRequestHandler, which initializePolicyForResources fills first.
 */
package com.me.mdm.googlemgmt.handlers.androidmgmt;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.api.services.androidmanagement.v1.model.Policy;
import com.google.api.services.androidmanagement.v1.model.UserFacingMessage;
import com.me.mdm.googlemgmt.queue.model.AgentSettingsProcessorQueueData;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.logging.Level;

/**
 * Pushes the agent's support messages to the Android Management policies of the queued resources.
 */
public class AgentSettingsRequestHandler extends ProcessRequestHandler {

    @Override
    public void processRequest(String queueDataStr) {
        try {
            AgentSettingsProcessorQueueData queueData = (AgentSettingsProcessorQueueData) getQueueDataFromStr(queueDataStr);
            initializePolicyForResources(queueData);
            // When no resource succeeded, nothing is sent to Google, but the command processor is
            // still posted to below.
            if (!commandResponse.getSuccessResourceIds().isEmpty()) {
                Map<String, Policy> policyIdToPolicyMap = policyResponse.getPolicyIDToPolicy();
                for (Policy policy : policyIdToPolicyMap.values()) {
                    // The same message text is set on every loaded policy.
                    policy.setShortSupportMessage(new UserFacingMessage().setDefaultMessage(queueData.getShortSupportMessage()));
                    policy.setLongSupportMessage(new UserFacingMessage().setDefaultMessage(queueData.getLongSupportMessage()));
                }
                // Only shortSupportMessage and longSupportMessage are named as changed fields, so
                // the rest of each policy is not part of the update.
                new PolicyHandler().updatePolicy(resourceToPolicyName, commandResponse.getFailedResourceToErrorReason(), commandResponse.getSuccessResourceIds(), commandResponse.getFailedResourceIds(), policyIdToPolicyMap, new HashSet<>(Arrays.asList("shortSupportMessage", "longSupportMessage")), queueData.getCustomerID());
            }
            // Runs whether or not any policy was updated, with an empty extra-data map.
            postDataToCommandProcessor(queueData, new HashMap<>());
        } catch (Exception ex) {
            // Any failure, including a queue string that cannot be read, is logged and swallowed
            // here. When that happens the post to the command processor is skipped.
            logger.log(Level.SEVERE, "Exception occurred in AgentSettingsRequestHandler - {0}", ex);
        }
    }

    @Override
    public Object getQueueDataFromStr(String queueDataStr) throws Exception {
        // Throws when the string cannot be read as AgentSettingsProcessorQueueData; processRequest
        // catches the exception.
        return new ObjectMapper().readValue(queueDataStr, AgentSettingsProcessorQueueData.class);
    }
}
