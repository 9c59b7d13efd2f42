/*
 * Sets runtime permission grants on applications already present in the fetched Android Management
 * policies of the queued resources, then patches the applications field through PolicyHandler and
 * posts the outcome. The queue item pairs two maps by a shared Long key: identifierMap gives a
 * package name, and managedPermission gives that package's permission-to-value map, which
 * getPermissionGrants turns into PermissionGrant entries.
 */
package com.me.mdm.googlemgmt.handlers.androidmgmt;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.api.services.androidmanagement.v1.model.ApplicationPolicy;
import com.google.api.services.androidmanagement.v1.model.PermissionGrant;
import com.google.api.services.androidmanagement.v1.model.Policy;
import com.me.mdm.googlemgmt.Constants.GoogleMgmtPolicyConstants;
import com.me.mdm.googlemgmt.queue.model.AppQueueData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * Sets the runtime permission grants of applications in the Android Management policies of the
 * queued resources. A grant value of 1 grants, 2 denies and anything else prompts the user.
 */
public class AppPermissionRequestHandler extends ProcessRequestHandler {

    @Override
    public void processRequest(String queueDataStr) {
        try {
            AppQueueData queueData = (AppQueueData) getQueueDataFromStr(queueDataStr);
            initializePolicyForResources(queueData);
            if (!commandResponse.getSuccessResourceIds().isEmpty()) {
                Map<String, Policy> policyIdToPolicyMap = policyResponse.getPolicyIDToPolicy();
                // Missing maps become empty, so no grant is set, yet the policies are still
                // patched and the outcome still posted.
                Map<Long, String> identifierMap = queueData.getIdentifierMap() != null ? queueData.getIdentifierMap() : new HashMap<>();
                Map<Long, Map<String, Integer>> permissions = queueData.getManagedPermission() != null ? queueData.getManagedPermission() : new HashMap<>();
                for (Policy policy : policyIdToPolicyMap.values()) {
                    // Only apps already in a policy are touched; a package with permissions but no
                    // application entry gets nothing.
                    if (policy.getApplications() == null) {
                        continue;
                    }
                    for (ApplicationPolicy app : policy.getApplications()) {
                        for (Map.Entry<Long, String> identifier : identifierMap.entrySet()) {
                            // The built list replaces the app's whole grant list. If several keys
                            // name the same package, the one iterated last wins.
                            if (identifier.getValue().equals(app.getPackageName()) && permissions.containsKey(identifier.getKey())) {
                                app.setPermissionGrants(getPermissionGrants(permissions.get(identifier.getKey())));
                            }
                        }
                    }
                }
                new PolicyHandler().updatePolicy(resourceToPolicyName, commandResponse.getFailedResourceToErrorReason(), commandResponse.getSuccessResourceIds(), commandResponse.getFailedResourceIds(), policyIdToPolicyMap, new HashSet<>(Arrays.asList(GoogleMgmtPolicyConstants.APPLICATIONS)), queueData.getCustomerID());
            }
            postDataToCommandProcessor(queueData, new HashMap<>());
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception occurred in AppPermissionRequestHandler - {0}", ex);
        }
    }

    private List<PermissionGrant> getPermissionGrants(Map<String, Integer> permissionToGrant) {
        List<PermissionGrant> grants = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : permissionToGrant.entrySet()) {
            String policy;
            // Checking for null first avoids unboxing a null Integer.
            if (entry.getValue() != null && entry.getValue() == 1) {
                policy = GoogleMgmtPolicyConstants.PermissionPolicy.PERMISSION_POLICY_GRANT;
            } else if (entry.getValue() != null && entry.getValue() == 2) {
                policy = GoogleMgmtPolicyConstants.PermissionPolicy.PERMISSION_POLICY_DENY;
            } else {
                policy = GoogleMgmtPolicyConstants.PermissionPolicy.PERMISSION_POLICY_PROMPT;
            }
            // Example: {"android.permission.CAMERA": 1, "android.permission.READ_CONTACTS": null}
            // gives a CAMERA grant with PERMISSION_POLICY_GRANT and a READ_CONTACTS grant with
            // PERMISSION_POLICY_PROMPT.
            grants.add(new PermissionGrant().setPermission(entry.getKey()).setPolicy(policy));
        }
        return grants;
    }

    @Override
    public Object getQueueDataFromStr(String queueDataStr) throws Exception {
        return new ObjectMapper().readValue(queueDataStr, AppQueueData.class);
    }
}
