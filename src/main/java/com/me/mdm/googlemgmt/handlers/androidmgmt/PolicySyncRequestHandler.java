/*
 * Makes sure each queued device has its own Android Management policy. processRequest looks up
 * each resource's stored policy ID: resources that have one succeed at once without any call to
 * Google, and the rest go to createDevicePolicies. That method creates a policy per device from
 * the default policy, named by the device's UDID, points each device whose policy was created at
 * it with a policyName update, and stores the policy record only for devices whose update
 * succeeded. The outcome is posted in both the normal and the exception path.
 */
package com.me.mdm.googlemgmt.handlers.androidmgmt;

import com.adventnet.sym.server.mdm.core.ManagedDeviceHandler;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.api.services.androidmanagement.v1.model.Device;
import com.google.api.services.androidmanagement.v1.model.Policy;
import com.me.mdm.googlemgmt.AndroidMgmtRequestProcessor;
import com.me.mdm.googlemgmt.Model.DevicesAPIResponseStatusModel;
import com.me.mdm.googlemgmt.Model.GoogleMgmtDeviceUpdate;
import com.me.mdm.googlemgmt.Model.androidmgmt.PolicyCreationCallbackModel;
import com.me.mdm.googlemgmt.Utils.DBUtil;
import com.me.mdm.googlemgmt.queue.model.BaseQueueData;
import com.me.mdm.server.enrollment.googlemgmt.GoogleMgmtEnrollmentManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * Gives every queued device its own Android Management policy. A device without a policy record
 * gets a policy built from the default policy, named after its device ID, and the device is
 * moved to it.
 */
public class PolicySyncRequestHandler extends ProcessRequestHandler {

    @Override
    public void processRequest(String queueDataStr) {
        BaseQueueData queueData = null;
        try {
            queueData = (BaseQueueData) getQueueDataFromStr(queueDataStr);
            Long customerID = queueData.getCustomerID();
            List<Long> resourceIds = queueData.getResourceIds();
            Map<Long, String> resToPolicy = new DBUtil().fetchPolicyIdsForDeviceList(resourceIds, customerID);
            List<Long> withoutPolicy = new ArrayList<>();
            for (Long resourceId : resourceIds) {
                if (resToPolicy.get(resourceId) == null) {
                    withoutPolicy.add(resourceId);
                } else {
                    commandResponse.addSuccessResource(resourceId);
                }
            }
            // Nothing is sent to Google when every resource already has a policy ID.
            if (!withoutPolicy.isEmpty()) {
                createDevicePolicies(withoutPolicy, customerID);
            }
            postDataToCommandProcessor(queueData, new HashMap<>());
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception occurred in PolicySyncRequestHandler - {0}", ex);
            if (queueData != null) {
                // Resources not yet sorted into success or failure are reported failed.
                for (Long resourceId : new ArrayList<>(commandResponse.getPendingResourceIds())) {
                    commandResponse.addFailedResource(resourceId, "mdm.googlemgmt.policy_update_failed");
                }
                postDataToCommandProcessor(queueData, new HashMap<>());
            }
        }
    }

    private void createDevicePolicies(List<Long> resourceIds, Long customerID) throws Exception {
        AndroidMgmtRequestProcessor requestProcessor = new AndroidMgmtRequestProcessor(customerID);
        List<String> udids = ManagedDeviceHandler.getInstance().getUDIDListForResourceIDList(resourceIds);
        List<Policy> policies = new ArrayList<>();
        // The default policy is fetched per device; a device for which it is null gets no policy
        // and ends up failed below.
        for (String udid : udids) {
            Policy policy = new GoogleMgmtEnrollmentManager().getDefaultAMPolicy(customerID);
            if (policy != null) {
                policy.setName(udid);
                policies.add(policy);
            }
        }
        PolicyCreationCallbackModel created = requestProcessor.createPolicy(policies);
        List<GoogleMgmtDeviceUpdate> deviceUpdates = new ArrayList<>();
        for (String udid : udids) {
            boolean policyCreated = false;
            // A null result from createPolicy leaves every device without a created policy, so all
            // of them fail below.
            if (created != null) {
                for (Policy policy : created.getCreatedPolicies()) {
                    // The slash in the suffix keeps UDID "12" from matching a created name ending
                    // in "/312" while still matching one ending in "/12".
                    if (policy.getName() != null && policy.getName().endsWith("/" + udid)) {
                        policyCreated = true;
                    }
                }
            }
            if (policyCreated) {
                GoogleMgmtDeviceUpdate deviceUpdate = new GoogleMgmtDeviceUpdate();
                deviceUpdate.setDeviceID(udid);
                // Points the device at the policy named by its UDID; the mask limits Google's
                // update to that one field.
                deviceUpdate.setDevice(new Device().setPolicyName(udid));
                deviceUpdate.setUpdateMask("policyName");
                deviceUpdates.add(deviceUpdate);
            }
        }
        // With no device to update, Google is not called and every device fails below.
        DevicesAPIResponseStatusModel updated = deviceUpdates.isEmpty() ? null : requestProcessor.updateDevices(deviceUpdates.toArray(new GoogleMgmtDeviceUpdate[0]));
        for (int i = 0; i < udids.size(); i++) {
            String udid = udids.get(i);
            Long resourceId = ManagedDeviceHandler.getInstance().getResourceIDFromUDID(udid);
            // Each UDID is mapped back to its resource and sorted into success or failure; only
            // devices Google confirms as updated get a stored policy record and count as success.
            if (updated != null && updated.getSuccessDevices().containsKey(udid)) {
                new DBUtil().addOrUpdatePolicyDetail(udid, udid);
                commandResponse.addSuccessResource(resourceId);
            } else {
                commandResponse.addFailedResource(resourceId, "mdm.googlemgmt.policy_update_failed");
            }
        }
    }

    @Override
    public Object getQueueDataFromStr(String queueDataStr) throws Exception {
        return new ObjectMapper().readValue(queueDataStr, BaseQueueData.class);
    }
}
