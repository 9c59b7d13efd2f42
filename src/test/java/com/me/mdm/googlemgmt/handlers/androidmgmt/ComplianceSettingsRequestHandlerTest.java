/*
 * Checks end to end that a basic compliance profile saved for a customer is written into the
 * device's Google policy as an enforcement rule and later removed again. The test enrols one
 * device in AmapiWorld against the default policy and records it in the database with a policy
 * detail. It leaves a second resource without one, then posts DeviceCompliance and
 * RemoveDeviceCompliance through the queue. The queue processes items asynchronously, so each step
 * polls GoogleMgmtCommandStatus for a row newer than its post time before reading the policy back
 * from Google.
 */
package com.me.mdm.googlemgmt.handlers.androidmgmt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.api.services.androidmanagement.v1.model.Policy;
import com.google.api.services.androidmanagement.v1.model.PolicyEnforcementRule;
import com.me.devicemanagement.framework.server.queue.DCQueueHandler;
import com.me.devicemanagement.framework.server.util.TestDatabase;
import com.me.mdm.agent.handlers.android.GoogleMgmtCommandProcessor;
import com.me.mdm.googlemgmt.AmapiWorld;
import com.me.mdm.googlemgmt.AndroidMgmtRequestProcessor;
import com.me.mdm.googlemgmt.Model.androidmgmt.PolicyRequest;
import com.me.mdm.googlemgmt.Model.androidmgmt.PolicyResponse;
import com.me.mdm.googlemgmt.Utils.AMAPIEnrollmentUtil;
import com.me.mdm.googlemgmt.Utils.DBUtil;
import com.me.mdm.googlemgmt.compliance.PolicyComplianceHandler;
import com.me.mdm.googlemgmt.queue.QueueHandler;
import com.me.mdm.googlemgmt.queue.model.BaseQueueData;
import com.me.mdm.server.enrollment.googlemgmt.GoogleMgmtEnrollmentManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class ComplianceSettingsRequestHandlerTest {

    private static final long CUSTOMER = 4003L;
    private static final long WITH_POLICY = 4031L;
    private static final long WITHOUT_POLICY = 4032L;

    @AfterAll
    static void cleanUp() throws Exception {
        // Every listed table is cleared by RESOURCE_ID, so each must have that column; the WHERE
        // limits the deletes to the two resources 4031 and 4032.
        for (String table : new String[]{"ManagedDevice", "Resource", "GoogleMgmtCommandStatus", "GoogleMgmtPolicyDetails"}) {
            TestDatabase.execute("DELETE FROM " + table + " WHERE RESOURCE_ID IN (4031, 4032)");
        }
    }

    /**
     * Polls every 100 ms for up to 20 seconds for a status row of this command written at or after
     * since. It returns null if none appears in time, which fails the caller's assertEquals
     * instead of hanging. The UPDATED_TIME filter keeps a row left by an earlier run of the same
     * command from being taken as the new result.
     */
    private static Object status(long resourceId, String command, long since) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        Object status;
        while ((status = TestDatabase.value("SELECT STATUS FROM GoogleMgmtCommandStatus WHERE RESOURCE_ID = ? AND COMMAND_NAME = ? AND UPDATED_TIME >= ?",
                resourceId, command, since)) == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }
        return status;
    }

    /**
     * Reads MDMDefaultAMPolicy back from Google for the customer and returns its enforcement
     * rules, which may be null when the policy has none; the final assertion allows for that.
     */
    private static List<PolicyEnforcementRule> rulesAtGoogle() throws Exception {
        PolicyRequest request = new PolicyRequest();
        request.setCustomerID(CUSTOMER);
        request.setPolicyIDs(Collections.singletonList("MDMDefaultAMPolicy"));
        PolicyResponse response = new AndroidMgmtRequestProcessor(CUSTOMER).getPolicies(request);
        return response.getPolicyIDToPolicy().get("MDMDefaultAMPolicy").getPolicyEnforcementRules();
    }

    /**
     * Both resources go in one queue item for the same collection, so a single run must handle
     * both the device with a policy and the one without.
     */
    private static void post(String command, long collectionId) {
        BaseQueueData data = new BaseQueueData();
        data.setCommandName(command);
        data.setCustomerID(CUSTOMER);
        data.setResourceIds(Arrays.asList(WITH_POLICY, WITHOUT_POLICY));
        data.setCollectionIds(Collections.singletonList(collectionId));
        new QueueHandler().postDataToQueue(data);
    }

    @Test
    void basicComplianceIsAddedToAndRemovedFromTheDevicePolicies() throws Exception {
        AmapiWorld.enterprise(CUSTOMER);
        DCQueueHandler.startQueues();
        Policy defaultPolicy = new GoogleMgmtEnrollmentManager().getDefaultAMPolicy(CUSTOMER);
        assertEquals(1, new AndroidMgmtRequestProcessor(CUSTOMER).createPolicy(Collections.singletonList(defaultPolicy)).getCreatedPolicies().size());
        JSONObject device = AmapiWorld.enrol(new AMAPIEnrollmentUtil().getEnrollmentTokenFromGoogle(4031L, CUSTOMER, 1), new JSONObject());
        // The device name is a resource path, and its last segment after '/' is used as the UDID.
        String udid = device.getString("name").substring(device.getString("name").lastIndexOf('/') + 1);
        // WITHOUT_POLICY gets a Resource row but no ManagedDevice row or policy detail, which
        // makes it the case expected to fail.
        TestDatabase.execute("INSERT INTO Resource (RESOURCE_ID, CUSTOMER_ID) VALUES (?, ?), (?, ?)", WITH_POLICY, CUSTOMER, WITHOUT_POLICY, CUSTOMER);
        TestDatabase.execute("INSERT INTO ManagedDevice (RESOURCE_ID, UDID, MANAGED_STATUS, PLATFORM_TYPE) VALUES (?, ?, 2, 2)", WITH_POLICY, udid);
        // Links the UDID to MDMDefaultAMPolicy; this is what lets the compliance command find a
        // policy for WITH_POLICY.
        new DBUtil().addOrUpdatePolicyDetail(udid, "MDMDefaultAMPolicy");

        PolicyComplianceHandler complianceHandler = new PolicyComplianceHandler();
        complianceHandler.addOrUpdateBasicComplianceProfile(2, 7, true, false, CUSTOMER, 1L);
        // The second call for the same customer replaces the first, so the stored details read 3
        // and 9, not 2 and 7.
        complianceHandler.addOrUpdateBasicComplianceProfile(3, 9, true, false, CUSTOMER, 1L);
        JSONObject details = complianceHandler.getBasicComplianceDetails(CUSTOMER);
        assertEquals(3, details.getInt("block_after"));
        assertEquals(9, details.getInt("wipe_after"));
        // The collection is looked up only after the profile is saved above, because the queue
        // item needs the collection of the customer's profile of type 14.
        long collectionId = ((Number) TestDatabase.value("SELECT c.COLLECTION_ID FROM ProfileToCollection c JOIN ProfileToCustomerRel r ON r.PROFILE_ID = c.PROFILE_ID"
                + " JOIN Profile p ON p.PROFILE_ID = c.PROFILE_ID WHERE r.CUSTOMER_ID = ? AND p.PROFILE_TYPE = 14", CUSTOMER)).longValue();

        // The time is taken before posting, so status() accepts only rows written by this run.
        long start = System.currentTimeMillis();
        post("DeviceCompliance", collectionId);
        assertEquals(GoogleMgmtCommandProcessor.STATUS_SUCCESS, status(WITH_POLICY, "DeviceCompliance", start));
        assertEquals(GoogleMgmtCommandProcessor.STATUS_FAILED, status(WITHOUT_POLICY, "DeviceCompliance", start));
        // The failed resource carries the message key for a missing policy as its remark.
        assertEquals("mdm.googlemgmt.policy_not_found", TestDatabase.value("SELECT REMARKS FROM GoogleMgmtCommandStatus WHERE RESOURCE_ID = ?", WITHOUT_POLICY));
        // The first rule must block the whole device after 3 days and wipe after 9 without
        // preserving FRP, matching the stored profile.
        PolicyEnforcementRule rule = rulesAtGoogle().get(0);
        assertEquals("passwordPolicies", rule.getSettingName());
        assertEquals(3, rule.getBlockAction().getBlockAfterDays());
        assertEquals("BLOCK_SCOPE_DEVICE", rule.getBlockAction().getBlockScope());
        assertEquals(9, rule.getWipeAction().getWipeAfterDays());
        assertEquals(Boolean.FALSE, rule.getWipeAction().getPreserveFrp());

        start = System.currentTimeMillis();
        // Posting the removal for the same collection must clear the rules, leaving them null or
        // empty at Google.
        post("RemoveDeviceCompliance", collectionId);
        assertEquals(GoogleMgmtCommandProcessor.STATUS_SUCCESS, status(WITH_POLICY, "RemoveDeviceCompliance", start));
        List<PolicyEnforcementRule> rules = rulesAtGoogle();
        assertTrue(rules == null || rules.isEmpty());
    }

    @AfterAll
    static void leaveWorld() throws Exception {
        AmapiWorld.leave();
    }
}
