/*
 * Applies one queued app command to the Android Management policies of its resources and sends
 * those policies back to Google. processRequest parses the item and lets the base class fetch each
 * resource's policy into policyResponse and resourceToPolicyName. It then either sets per-resource
 * update modes (applyUpdateModes) or adds, removes or blocks each queued package in every fetched
 * policy (updateApplication). PolicyHandler patches only the applications field and moves
 * resources whose patch failed to the failed list, and the outcome is then posted.
 */
package com.me.mdm.googlemgmt.handlers.androidmgmt;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.api.services.androidmanagement.v1.model.ApplicationPolicy;
import com.google.api.services.androidmanagement.v1.model.Policy;
import com.me.mdm.googlemgmt.Constants.GoogleMgmtPolicyConstants;
import com.me.mdm.googlemgmt.queue.model.AppDetails;
import com.me.mdm.googlemgmt.queue.model.AppQueueData;
import com.me.mdm.server.apps.appupdatepolicy.model.AFWDevicePolicyModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * Adds, removes or blocks applications in the Android Management policies of the queued
 * resources, and applies per-device app update modes.
 */
public class AppMgmtRequestHandler extends ProcessRequestHandler {

    @Override
    public void processRequest(String queueDataStr) {
        try {
            AppQueueData queueData = (AppQueueData) getQueueDataFromStr(queueDataStr);
            String commandName = queueData.getCommandName();
            initializePolicyForResources(queueData);
            // With no resource holding a fetched policy there is nothing to patch, but the outcome
            // is still posted below so the failed resources are reported.
            if (!commandResponse.getSuccessResourceIds().isEmpty()) {
                Map<String, Policy> policyIdToPolicyMap = policyResponse.getPolicyIDToPolicy();
                // Any command name other than these two, such as an install, takes the
                // add-or-block path.
                if ("AFW_DEVICE_POLICY_UPDATE".equals(commandName)) {
                    applyUpdateModes(queueData, policyIdToPolicyMap);
                } else {
                    boolean isRemoval = "RemoveApplication".equals(commandName);
                    // Every queued package goes into every fetched policy, so all resources of the
                    // item get the same app changes.
                    for (Policy policy : policyIdToPolicyMap.values()) {
                        for (AppDetails appDetails : queueData.getAppDetails()) {
                            updateApplication(policy, appDetails.getIdentifier(), queueData, isRemoval);
                        }
                    }
                }
                // The success, failed and reason collections passed here belong to commandResponse
                // and are changed in place, so the outcome posted next includes patch failures.
                new PolicyHandler().updatePolicy(resourceToPolicyName, commandResponse.getFailedResourceToErrorReason(), commandResponse.getSuccessResourceIds(), commandResponse.getFailedResourceIds(), policyIdToPolicyMap, new HashSet<>(Arrays.asList(GoogleMgmtPolicyConstants.APPLICATIONS)), queueData.getCustomerID());
            }
            postDataToCommandProcessor(queueData, new HashMap<>());
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception occurred in AppMgmtRequestHandler - {0}", ex);
        }
    }

    /**
     * Install makes the app forced (silent install) or available; a block-listed app is blocked.
     * Removal drops the app from the policy, unless it is to stay (doNotUninstall) or is
     * block-listed, in which case it is blocked.
     */
    private void updateApplication(Policy policy, String packageName, AppQueueData queueData, boolean isRemoval) {
        // Changes are made on a copy and written back at the end; a policy with no applications
        // starts from an empty list.
        List<ApplicationPolicy> applications = policy.getApplications() != null ? new ArrayList<>(policy.getApplications()) : new ArrayList<>();
        ApplicationPolicy applicationPolicy = null;
        // If the package appears more than once, the last matching entry is the one changed or
        // removed.
        for (ApplicationPolicy app : applications) {
            if (packageName.equals(app.getPackageName())) {
                applicationPolicy = app;
            }
        }
        boolean blockListed = Boolean.TRUE.equals(queueData.getBlockListed());
        // Example: a removal with doNotUninstall true leaves the entry as it is, and removing a
        // package that is not in the policy changes nothing.
        if (isRemoval && !blockListed) {
            if (applicationPolicy != null && !Boolean.TRUE.equals(queueData.getDoNotUninstall())) {
                applications.remove(applicationPolicy);
            }
        } else {
            // Example: an install with silentInstall true and no entry yet adds a new entry for
            // the package as FORCE_INSTALLED.
            if (applicationPolicy == null) {
                applicationPolicy = new ApplicationPolicy().setPackageName(packageName);
                applications.add(applicationPolicy);
            }
            if (blockListed) {
                applicationPolicy.setInstallType(GoogleMgmtPolicyConstants.AppInstallType.BLOCKED);
            } else if (Boolean.TRUE.equals(queueData.getSilentInstall())) {
                applicationPolicy.setInstallType(GoogleMgmtPolicyConstants.AppInstallType.FORCE_INSTALLED);
            } else {
                applicationPolicy.setInstallType(GoogleMgmtPolicyConstants.AppInstallType.AVAILABLE);
            }
        }
        policy.setApplications(applications);
    }

    private void applyUpdateModes(AppQueueData queueData, Map<String, Policy> policyIdToPolicyMap) {
        Map<Long, AFWDevicePolicyModel> updateModes = queueData.getAppUpdateMode();
        if (updateModes == null) {
            return;
        }
        for (Map.Entry<Long, AFWDevicePolicyModel> entry : updateModes.entrySet()) {
            // Resource ID leads to its policy ID and then to the fetched policy; resources whose
            // policy was not fetched, or whose policy has no applications, are skipped.
            Policy policy = policyIdToPolicyMap.get(resourceToPolicyName.get(entry.getKey()));
            if (policy == null || policy.getApplications() == null) {
                continue;
            }
            for (ApplicationPolicy app : policy.getApplications()) {
                // Null package names give the mode to every app in the policy. When two resources
                // share one policy, the entry iterated later wins for apps both name.
                if (entry.getValue().getPackageNames() == null || entry.getValue().getPackageNames().contains(app.getPackageName())) {
                    app.setAutoUpdateMode(entry.getValue().getAutoUpdateMode());
                }
            }
        }
    }

    @Override
    public Object getQueueDataFromStr(String queueDataStr) throws Exception {
        return new ObjectMapper().readValue(queueDataStr, AppQueueData.class);
    }
}
