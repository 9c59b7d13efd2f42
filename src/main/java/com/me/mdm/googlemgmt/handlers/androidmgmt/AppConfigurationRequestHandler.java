/*
 * Handles a queued app configuration request. For every app in the loaded policies whose package
 * name matches a value in the identifier map, it sets the managed configuration stored under that
 * entry's key, or clears it. It then patches the applications field of the policies at Google and
 * reports to the command processor. The steps run in this order because the update depends on the
 * inherited fields that initializePolicyForResources fills.
 */
package com.me.mdm.googlemgmt.handlers.androidmgmt;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.api.services.androidmanagement.v1.model.ApplicationPolicy;
import com.google.api.services.androidmanagement.v1.model.Policy;
import com.me.mdm.googlemgmt.Constants.GoogleMgmtPolicyConstants;
import com.me.mdm.googlemgmt.queue.model.AppQueueData;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.logging.Level;

import org.json.JSONObject;

/**
 * Sets or clears the managed configuration of applications in the Android Management policies of
 * the queued resources. The configurations are keyed by the same IDs as the identifier map.
 */
public class AppConfigurationRequestHandler extends ProcessRequestHandler {

    @Override
    public void processRequest(String queueDataStr) {
        try {
            AppQueueData queueData = (AppQueueData) getQueueDataFromStr(queueDataStr);
            // Only the exact command name RemoveApplicationConfiguration clears configurations.
            // Any other name sets them wherever one is given.
            boolean isRemoval = "RemoveApplicationConfiguration".equals(queueData.getCommandName());
            initializePolicyForResources(queueData);
            if (!commandResponse.getSuccessResourceIds().isEmpty()) {
                Map<String, Policy> policyIdToPolicyMap = policyResponse.getPolicyIDToPolicy();
                // Null maps become empty ones, so a request without identifiers changes no app,
                // but its policies are still patched and the request is still reported.
                Map<Long, String> identifierMap = queueData.getIdentifierMap() != null ? queueData.getIdentifierMap() : new HashMap<>();
                Map<Long, String> configurations = queueData.getManagedConfiguration() != null ? queueData.getManagedConfiguration() : new HashMap<>();
                for (Policy policy : policyIdToPolicyMap.values()) {
                    // A policy with no applications list is skipped here, but it is still passed
                    // in the policy map to the update below.
                    if (policy.getApplications() == null) {
                        continue;
                    }
                    for (ApplicationPolicy app : policy.getApplications()) {
                        for (Map.Entry<Long, String> identifier : identifierMap.entrySet()) {
                            // Matching is by exact package name. If several identifier entries
                            // name the same package, each one is applied in iteration order, so
                            // the last one iterated wins.
                            if (identifier.getValue().equals(app.getPackageName())) {
                                String configuration = configurations.get(identifier.getKey());
                                // A missing configuration clears the app's configuration instead
                                // of leaving it as it was. For example, with identifier 5 mapped
                                // to a package and no entry 5 in the configurations, that app's
                                // configuration is cleared.
                                if (isRemoval || configuration == null) {
                                    app.setManagedConfiguration(null);
                                } else {
                                    // The stored string must be a JSON object; it is parsed and
                                    // turned into a Map for the API model. Invalid JSON throws, so
                                    // no policy is updated and the catch below skips the command
                                    // processor post.
                                    app.setManagedConfiguration(new JSONObject(configuration).toMap());
                                }
                            }
                        }
                    }
                }
                // Only the applications field is named as changed, so the rest of each policy is
                // not part of the patch.
                new PolicyHandler().updatePolicy(resourceToPolicyName, commandResponse.getFailedResourceToErrorReason(), commandResponse.getSuccessResourceIds(), commandResponse.getFailedResourceIds(), policyIdToPolicyMap, new HashSet<>(Arrays.asList(GoogleMgmtPolicyConstants.APPLICATIONS)), queueData.getCustomerID());
            }
            // Reached even when no resource succeeded, with an empty extra-data map.
            postDataToCommandProcessor(queueData, new HashMap<>());
        } catch (Exception ex) {
            // Any failure is logged and swallowed here, so a request that fails before this point
            // is never reported to the command processor.
            logger.log(Level.SEVERE, "Exception occurred in AppConfigurationRequestHandler - {0}", ex);
        }
    }

    @Override
    public Object getQueueDataFromStr(String queueDataStr) throws Exception {
        return new ObjectMapper().readValue(queueDataStr, AppQueueData.class);
    }
}
