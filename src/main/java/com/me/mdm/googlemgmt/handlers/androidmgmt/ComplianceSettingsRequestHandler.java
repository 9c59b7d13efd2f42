/*
 * Handles queued compliance commands by writing Android Management policy enforcement rules into
 * the policies of the targeted resources. The queue string is parsed into BaseQueueData and
 * initializePolicyForResources runs. Then one branch either adds a rule built from the stored
 * compliance profile or clears all rules. Both branches read commandResponse, policyResponse and
 * resourceToPolicyName, which this class never assigns, so they rely on that earlier call. Changed
 * policies are pushed through PolicyHandler with an update mask limited to policyEnforcementRules,
 * and the queue data is then passed to postDataToCommandProcessor even when no resource succeeded.
 */
package com.me.mdm.googlemgmt.handlers.androidmgmt;

import com.adventnet.sym.server.mdm.config.ProfileHandler;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.api.services.androidmanagement.v1.model.BlockAction;
import com.google.api.services.androidmanagement.v1.model.Policy;
import com.google.api.services.androidmanagement.v1.model.PolicyEnforcementRule;
import com.google.api.services.androidmanagement.v1.model.WipeAction;
import com.me.mdm.googlemgmt.queue.model.BaseQueueData;
import com.me.mdm.server.compliance.dbutil.ComplianceDBUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONObject;

public class ComplianceSettingsRequestHandler extends ProcessRequestHandler {

    @Override
    public void processRequest(String queueDataStr) {
        try {
            BaseQueueData queueData = (BaseQueueData) getQueueDataFromStr(queueDataStr);
            String commandName = queueData.getCommandName();
            // Runs before either branch. Any exception from parsing or from this call reaches the
            // catch below and is only logged.
            initializePolicyForResources(queueData);

            // DeviceCompliance adds rules; RemoveDeviceCompliance (and any other name) removes them.
            if (commandName.equals("DeviceCompliance")) {
                addCompliance(queueData);
            } else {
                removeCompliance(queueData);
            }

        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception occurred in ComplianceSettingsRequestHandler - {0}", ex);
        }
    }

    /**
     * Clears the rules by copying an empty rule list into every fetched policy. The update mask
     * limits the push to that one field.
     */
    private void removeCompliance(BaseQueueData queueData) {
        logger.log(Level.INFO,"Add remove compliance code here {0} {1}",new Object[] {queueData.getCollectionIds(),queueData.getResourceIds()});
        try {
            Policy policy = new Policy();
            policy.setPolicyEnforcementRules(new ArrayList<>());
            // When no resource succeeded, no policy is touched, but the command processor is still
            // notified with an empty map.
            if (!commandResponse.getSuccessResourceIds().isEmpty()) {
                Map<String, Policy> policyIdToPolicyMap = policyResponse.getPolicyIDToPolicy();
                updatePolicy(policyIdToPolicyMap, policy);
                new PolicyHandler().updatePolicy(resourceToPolicyName, commandResponse.getFailedResourceToErrorReason(), commandResponse.getSuccessResourceIds(), commandResponse.getFailedResourceIds(), policyIdToPolicyMap, updateMask(), queueData.getCustomerID());
            }
            postDataToCommandProcessor(queueData, new HashMap<>());
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Cannot remove compliance {0}", e);
        }
    }

    private void addCompliance(BaseQueueData queueData) {
        logger.log(Level.INFO,"Add add compliance code here {0} {1}",new Object[] {queueData.getCollectionIds(),queueData.getResourceIds()});
        // Only the first collection ID is used, and its profile ID is used as the compliance_id
        // for the lookup. These two lines sit outside the try, so their exceptions reach the catch
        // in processRequest instead.
        Long collectionID = (Long) queueData.getCollectionIds().get(0);
        Long profileID = new ProfileHandler().getProfileIDFromCollectionID(collectionID);
        try {
            Policy policy = new Policy();

            //----------fetch the compliance profile from db----------------------
            JSONObject msg = new JSONObject();
            msg.put("compliance_id",profileID);
            JSONObject complianceJSON = ComplianceDBUtil.getComplianceProfile(msg);
            // Only the first entry of the profile's policies array is read, and only its action
            // attributes shape the rule built below.
            JSONObject compliancePolicy = (JSONObject) ((JSONArray)complianceJSON.get("policies")).get(0);
            JSONObject rule = (JSONObject) compliancePolicy.get("rule");
            JSONObject action = (JSONObject) compliancePolicy.get("action");
            JSONArray actionAttributes = (JSONArray) action.get("action_attributes");
            // These defaults apply when no matching attribute exists: block after 0 days, wipe
            // after 10 days, keep factory reset protection, and block only the work profile.
            int blockAfter = 0;
            int wipeAfter = 10;
            boolean preserveFrp = true;
            boolean blockPersonalProfile = false;
            for (int i = 0; i < actionAttributes.length(); i++) {
                JSONObject actionAttribute = (JSONObject) actionAttributes.get(i);
                // Attribute type 6 supplies the block settings and type 3 the wipe settings; if a
                // type repeats, its last occurrence wins. The casts require the JSON values to be
                // Integer and Boolean.
                if (actionAttribute.optInt("action_attribute_type") == 6) {
                    blockAfter = (int) actionAttribute.get("block_after");
                    blockPersonalProfile = (boolean) actionAttribute.get("block_personal_profile");
                }
                if (actionAttribute.optInt("action_attribute_type") == 3) {
                    wipeAfter = (int) actionAttribute.get("wipe_after");
                    preserveFrp = (boolean) actionAttribute.get("preserve_frp");
                }
            }


            PolicyEnforcementRule policyEnforcementRule = new PolicyEnforcementRule();
            // Ties the rule to the passwordPolicies setting, so the block and wipe actions follow
            // non-compliance with that setting.
            policyEnforcementRule.setSettingName("passwordPolicies");
            WipeAction wipeAction = new WipeAction();
            wipeAction.setWipeAfterDays(wipeAfter);
            wipeAction.setPreserveFrp(preserveFrp);
            BlockAction blockAction = new BlockAction();
            blockAction.setBlockAfterDays(blockAfter);
            // If block_personal_profile is true, the block covers the whole device; otherwise it
            // covers only the work profile.
            if (blockPersonalProfile) {
                blockAction.setBlockScope("BLOCK_SCOPE_DEVICE");
            } else {
                blockAction.setBlockScope("BLOCK_SCOPE_WORK_PROFILE");
            }
            policyEnforcementRule.setWipeAction(wipeAction);
            policyEnforcementRule.setBlockAction(blockAction);

            policy.setPolicyEnforcementRules(Arrays.asList(policyEnforcementRule));

            if (!commandResponse.getSuccessResourceIds().isEmpty()) {
                Map<String, Policy> policyIdToPolicyMap = policyResponse.getPolicyIDToPolicy();
                updatePolicy(policyIdToPolicyMap, policy);
                new PolicyHandler().updatePolicy(resourceToPolicyName, commandResponse.getFailedResourceToErrorReason(), commandResponse.getSuccessResourceIds(), commandResponse.getFailedResourceIds(), policyIdToPolicyMap,updateMask(), queueData.getCustomerID());
            }
            postDataToCommandProcessor(queueData, new HashMap<>());

        } catch (Exception e) {
            logger.log(Level.SEVERE, "Cannot add basic compliance {0}", e);
        }
    }

    @Override
    public Object getQueueDataFromStr(String queueDataStr) throws Exception {
        ObjectMapper objectMapper = new ObjectMapper();
        return objectMapper.readValue(queueDataStr, BaseQueueData.class);
    }

    private Set<String> updateMask() {
        Set updateMask = new HashSet();
        updateMask.add("policyEnforcementRules");
        return updateMask;
    }

    /**
     * Replaces, rather than merges, each policy's enforcement rules with newPolicy's list. All
     * policies end up holding that same list instance.
     */
    private void updatePolicy(Map<String, Policy> policyIdToPolicyMap, Policy newPolicy) {
        Iterator<String> policyIds = policyIdToPolicyMap.keySet().iterator();
        while (policyIds.hasNext()) {
            String policyId = policyIds.next();
            Policy policy = policyIdToPolicyMap.get(policyId);
            policy.setPolicyEnforcementRules(newPolicy.getPolicyEnforcementRules());
        }
    }
}
