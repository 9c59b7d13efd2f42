/*
 * Exercises the conditional access utility against the shared test database. The database is
 * seeded once for customer 6001 with two directory domains (6101 and 6102), one user in each,
 * three devices all assigned to user 6201, and an OAuth client row. The tests turn the domain
 * setting on and off through processConditionalAccessRequest. They then read the effects back with
 * plain SQL: the stored flag, the sync row, the stored device id and which devices got a
 * SyncAzureDeviceID command. The domain setting and the feature param persist between tests, so
 * every test that needs the setting on turns it on itself.
 */
package com.me.mdm.server.conditionalaccess.util;

import static com.me.mdm.server.start.TestDatabase.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.mdm.server.util.MDMFeatureParamsHandler;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Conditional access per directory domain: the setting, the devices' commands, the agent's MSAL
 * configuration, the reported Entra device id and user reassignment.
 */
class ConditionalAccessUtilTest {

    /**
     * Removes every row the class inserts or causes, keyed by fixed ids, including the sync rows
     * and the feature param row the tests create. It runs before seeding, so rows left by an
     * aborted run cannot collide with the inserts, and it runs again in tearDown. It has no
     * trailing semicolon, so a caller appending more statements must add one first.
     */
    private static final String CLEAN = "DELETE FROM DMDomain WHERE DOMAIN_ID IN (6101,6102);"
            + "DELETE FROM DirectorySyncObject WHERE DM_DOMAIN_ID IN (6101,6102);"
            + "DELETE FROM DirResRel WHERE RESOURCE_ID IN (6201,6202);"
            + "DELETE FROM ManagedUserToDevice WHERE MANAGED_DEVICE_ID IN (6211,6212,6213);"
            + "DELETE FROM ManagedDevice WHERE RESOURCE_ID IN (6211,6212,6213);"
            + "DELETE FROM MdDeviceInfo WHERE RESOURCE_ID IN (6211,6212,6213);"
            + "DELETE FROM MdCommandsToDevice WHERE RESOURCE_ID IN (6211,6212,6213);"
            + "DELETE FROM OauthMetadata WHERE CUSTOMER_ID = 6001;"
            + "DELETE FROM MDMFeatureParams WHERE FEATURE_NAME = 'FetchEntraDeviceID'";

    @BeforeAll
    static void setUp() throws Exception {
        // Only 6211 and 6212 get MdDeviceInfo rows, and the command checks below expect the
        // command on those two and never on 6213.
        sql(CLEAN + ";INSERT INTO DMDomain (DOMAIN_ID, NAME, CLIENT_ID, CUSTOMER_ID) VALUES (6101, 'entra6', 3, 6001), (6102, 'ad6', 3, 6001);"
                + "INSERT INTO DirResRel (RESOURCE_ID, DM_DOMAIN_ID, OBJ_ID) VALUES (6201, 6101, 'u1'), (6202, 6102, 'u2');"
                + "INSERT INTO ManagedDevice (RESOURCE_ID, UDID, MANAGED_STATUS, PLATFORM_TYPE) VALUES (6211, 'g6-ca-android', 2, 2), (6212, 'g6-ca-ios', 2, 1), (6213, 'g6-ca-win', 2, 3);"
                + "INSERT INTO ManagedUserToDevice (MANAGED_DEVICE_ID, MANAGED_USER_ID) VALUES (6211, 6201), (6212, 6201), (6213, 6201);"
                + "INSERT INTO MdDeviceInfo (RESOURCE_ID) VALUES (6211), (6212);"
                + "INSERT INTO OauthMetadata (CUSTOMER_ID, OAUTH_TYPE, OAUTH_CLIENT_ID) VALUES (6001, 201, 'g6-client-id')");
        // Every call below runs as customer 6001, which owns both domains and the OAuth row. The
        // id stays set for the whole class.
        CustomerInfoUtil.getInstance().setCurrentCustomerId(6001L);
    }

    @AfterAll
    static void tearDown() throws Exception {
        CustomerInfoUtil.getInstance().clearCurrentCustomerId();
        sql(CLEAN);
    }

    @BeforeEach
    void clearCommands() throws Exception {
        // The command checks count from zero. Without this, commands queued by an earlier test
        // would show up in azureCommands.
        sql("DELETE FROM MdCommandsToDevice WHERE RESOURCE_ID IN (6211,6212,6213)");
    }

    /**
     * Joins the first column of every row with commas and gives "" when there are no rows. A NULL
     * value would come out as the text "null", and booleans come out as the driver's text, such as
     * "FALSE".
     */
    static String query(String sql) throws Exception {
        StringBuilder out = new StringBuilder();
        try (Connection c = RelationalAPI.getInstance().getConnection(); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
            while (rs.next()) {
                out.append(out.length() == 0 ? "" : ",").append(rs.getString(1));
            }
        }
        return out.toString();
    }

    /**
     * Sorted by resource id so the result is stable, e.g. "6211,6212" when both of those devices
     * have the command queued.
     */
    static String azureCommands() throws Exception {
        return query("SELECT d.RESOURCE_ID FROM MdCommandsToDevice d JOIN MdCommands c ON c.COMMAND_ID = d.COMMAND_ID"
                + " WHERE c.COMMAND_UUID = 'SyncAzureDeviceID' AND d.RESOURCE_ID IN (6211,6212,6213) ORDER BY d.RESOURCE_ID");
    }

    /**
     * request(true, 6101) gives {"msg_body":{"ca_feature_status":true,"domain_id":6101}}, the body
     * shape processConditionalAccessRequest reads.
     */
    static JSONObject request(boolean status, long domain) {
        return new JSONObject().put("msg_body", new JSONObject().put("ca_feature_status", status).put("domain_id", domain));
    }

    @Test
    void turningOnAndOffStoresTheSettingAndQueuesTheDeviceCommands() throws Exception {
        ConditionalAccessUtil util = ConditionalAccessUtil.getInstance();
        JSONObject on = util.processConditionalAccessRequest(request(true, 6101));
        assertEquals("Device registration configured Successfully!", on.getString("Status"));
        assertTrue(ConditionalAccessUtil.isCaFeatureEnabled(6101L));
        // 6213 gets no command even though it is assigned to the same user as the other two.
        assertEquals("6211,6212", azureCommands());
        // All three devices are still reported as policy-enabled, in the order they were passed.
        assertEquals(Arrays.asList(6211L, 6212L, 6213L), util.getCaPolicyEnabledDevices(Arrays.asList(6211L, 6212L, 6213L)));

        // Cleared so the next command check shows only what turning the setting off queues.
        sql("DELETE FROM MdCommandsToDevice WHERE RESOURCE_ID IN (6211,6212,6213)");
        JSONObject off = util.processConditionalAccessRequest(request(false, 6101));
        assertEquals("Device registration disabled Successfully!", off.getString("Status"));
        assertFalse(ConditionalAccessUtil.isCaFeatureEnabled(6101L));
        assertEquals("6211,6212", azureCommands());
        // Turning the setting off leaves the domain's sync row for resource type 1001 disabled.
        assertEquals("FALSE", query("SELECT SYNC_ENABLED FROM DirectorySyncObject WHERE DM_DOMAIN_ID = 6101 AND RESOURCE_TYPE = 1001"));

        // An unknown domain fails with a RuntimeException, and the message sits on its cause, not
        // on the exception itself.
        assertEquals("No such directory domain", assertThrows(RuntimeException.class, () -> util.processConditionalAccessRequest(request(true, 6999))).getCause().getMessage());
    }

    @Test
    void agentConfigurationCarriesTheClientIdAndTheDomainsPolicy() {
        ConditionalAccessUtil util = ConditionalAccessUtil.getInstance();
        // Turned on here as well, since this test cannot rely on another test having done it
        // first.
        util.processConditionalAccessRequest(request(true, 6101));
        JSONObject data = util.generateConditionalAccessRequestData(6211L, 6001L);
        assertEquals("g6-client-id", data.getString("client_id"));
        assertTrue(data.getBoolean("is_enabled"));
        assertEquals("https://login.microsoftonline.com/common", data.getJSONArray("authorities").getJSONObject(0).getString("authority_url"));
        // Customer 6999, which owns nothing seeded here, gets is_enabled false.
        assertFalse(util.generateConditionalAccessRequestData(6211L, 6999L).getBoolean("is_enabled"));
    }

    @Test
    void reportedEntraDeviceIdIsStored() throws Exception {
        // The device is found by its UDID, so 'g6-ca-ios' resolves to resource 6212; the id itself
        // sits under Message.DeviceId.
        ConditionalAccessUtil.getInstance().processAzureDeviceData(new JSONObject()
                .put("UDID", "g6-ca-ios").put("Message", new JSONObject().put("DeviceId", "entra-6212")));
        assertEquals("entra-6212", query("SELECT ENTRA_DEVICE_ID FROM MdDeviceInfo WHERE RESOURCE_ID = 6212"));
        // Device 6211 is left without an id. The IS NOT NULL filter is needed because query would
        // render a NULL as "null" rather than "".
        assertEquals("", query("SELECT ENTRA_DEVICE_ID FROM MdDeviceInfo WHERE RESOURCE_ID = 6211 AND ENTRA_DEVICE_ID IS NOT NULL"));
    }

    @Test
    void reassignmentFollowsTheFeatureParamAndTheUsersDomains() throws Exception {
        ConditionalAccessUtil util = ConditionalAccessUtil.getInstance();
        // The first argument is the new user and the fourth the previous users, as the inline
        // comments trace: user 6201 sits in domain 6101, where the setting is now on, and user
        // 6202 sits in 6102.
        util.processConditionalAccessRequest(request(true, 6101));
        sql("DELETE FROM MdCommandsToDevice WHERE RESOURCE_ID IN (6211,6212,6213)");

        // Feature off: nothing happens.
        util.handleUserReAssignment(6202L, 6211L, MDMUtil.PLATFORM_ANDROID, Collections.singletonList(6201L), Collections.singletonList(6211L));
        assertEquals("", azureCommands());

        // The CLEAN script removes this param row after all tests.
        MDMFeatureParamsHandler.updateMDMFeatureParameter("FetchEntraDeviceID", true);
        // From a policy domain to one without: the removal command is queued for the device.
        util.handleUserReAssignment(6202L, 6212L, MDMUtil.PLATFORM_IOS, Collections.singletonList(6201L), Collections.singletonList(6212L));
        assertEquals("6212", azureCommands());
        // Windows is not handled.
        util.handleUserReAssignment(6202L, 6213L, MDMUtil.PLATFORM_WINDOWS, Collections.singletonList(6201L), Collections.singletonList(6213L));
        assertEquals("6212", azureCommands());
        // To a policy domain: the device is processed for that domain.
        util.handleUserReAssignment(6201L, 6211L, MDMUtil.PLATFORM_ANDROID, Collections.singletonList(6202L), Collections.singletonList(6211L));
        assertEquals("6211,6212", azureCommands());
        // User 6201 maps to domain 6101 through its DirResRel row.
        assertEquals(Long.valueOf(6101L), util.getDomainIDFromUser(6201L));
    }
}
