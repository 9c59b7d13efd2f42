/*
 * Runs DeprovisionService over seeded devices of customer 6001. validateWipeStatus is called on a
 * three-device selection, once with a login holding the MDM_Deprovision_Admin role and once with
 * none. The tests then call saveRemoteWipeOptions and getCompleteWipeSupportedDevicesList.
 * saveRemoteWipeOptions takes the device and customer from msg_header and the options from
 * msg_body. The tests check both the stored MdDeviceWipeOptions rows and the error code each bad
 * request gets. The login id is set per test and cleared after each one, so a test that sets none
 * runs without a login, and two Mac rows, 6314 and 6315, share one model and differ only in
 * PROCESSOR_TYPE.
 */
package com.me.mdm.server.device.api.service;

import static com.me.mdm.server.start.TestDatabase.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.mdm.api.error.APIHTTPException;
import com.me.mdm.server.device.api.model.DeprovisionWipeOptionsRequestModel;
import com.me.mdm.server.device.api.model.DeprovisionWipeOptionsResponseModel;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Deprovision wipe options for a selection, saving a device's wipe options and the complete-wipe
 * list: corporate Android 6311 (Google agent), personal iPhone 6312 with the erase right,
 * unmanaged 6313.
 */
class DeprovisionServiceTest {

    /**
     * Removes the seeded devices 6311 to 6315 with their rows, the wipe option rows the save tests
     * create, and the login, account and role rows.
     */
    private static final String CLEAN = "DELETE FROM ManagedDevice WHERE RESOURCE_ID IN (6311,6312,6313);"
            + "DELETE FROM Resource WHERE RESOURCE_ID IN (6311,6312,6313);"
            + "DELETE FROM EnrollmentRequestToDevice WHERE MANAGED_DEVICE_ID IN (6311,6312,6313);"
            + "DELETE FROM DeviceEnrollmentRequest WHERE ENROLLMENT_REQUEST_ID IN (6321,6322);"
            + "DELETE FROM MdDeviceAccessRights WHERE RESOURCE_ID IN (6311,6312,6313);"
            + "DELETE FROM MdDeviceWipeOptions WHERE RESOURCE_ID IN (6311,6312,6313);"
            + "DELETE FROM ManagedDevice WHERE RESOURCE_ID IN (6314,6315);"
            + "DELETE FROM Resource WHERE RESOURCE_ID IN (6314,6315);"
            + "DELETE FROM MdDeviceInfo WHERE RESOURCE_ID IN (6314,6315);"
            + "DELETE FROM MdModelInfo WHERE MODEL_ID = 6331;"
            + "DELETE FROM MdDeviceWipeOptions WHERE RESOURCE_ID IN (6314,6315);"
            + "DELETE FROM AaaLogin WHERE LOGIN_ID = 6301;"
            + "DELETE FROM AaaAccount WHERE ACCOUNT_ID = 6301;"
            + "DELETE FROM AaaRole WHERE ROLE_ID = 6301;"
            + "DELETE FROM AaaAuthorizedRole WHERE ACCOUNT_ID = 6301";

    /**
     * Shared by both validateWipeStatus tests and filled in setUp; the tests only read it.
     */
    private static final DeprovisionWipeOptionsRequestModel SELECTION = new DeprovisionWipeOptionsRequestModel();

    @BeforeAll
    static void setUp() throws Exception {
        // The OWNED_BY values of the two enrollment requests give one corporate and one personal
        // device. 6313 differs in MANAGED_STATUS and has no enrollment request. The login,
        // account, role and authorized-role rows chain login 6301 to the role name
        // MDM_Deprovision_Admin.
        sql(CLEAN + ";INSERT INTO Resource (RESOURCE_ID, CUSTOMER_ID, NAME) VALUES (6311, 6001, 'a'), (6312, 6001, 'i'), (6313, 6001, 'u');"
                + "INSERT INTO ManagedDevice (RESOURCE_ID, UDID, MANAGED_STATUS, PLATFORM_TYPE, AGENT_TYPE) VALUES (6311, 'g6-dp-a', 2, 2, 9), (6312, 'g6-dp-i', 2, 1, 1), (6313, 'g6-dp-u', 4, 2, 2);"
                + "INSERT INTO DeviceEnrollmentRequest (ENROLLMENT_REQUEST_ID, OWNED_BY) VALUES (6321, 1), (6322, 2);"
                + "INSERT INTO EnrollmentRequestToDevice (ENROLLMENT_REQUEST_ID, MANAGED_DEVICE_ID) VALUES (6321, 6311), (6322, 6312);"
                + "INSERT INTO MdDeviceAccessRights (RESOURCE_ID, ACCESS_RIGHTS) VALUES (6312, 8191);"
                + "INSERT INTO AaaLogin (LOGIN_ID, USER_ID, NAME) VALUES (6301, 6002, 'g6-deprovision-admin');"
                + "INSERT INTO AaaAccount (ACCOUNT_ID, LOGIN_ID) VALUES (6301, 6301);"
                + "INSERT INTO AaaRole (ROLE_ID, NAME) VALUES (6301, 'MDM_Deprovision_Admin');"
                + "INSERT INTO AaaAuthorizedRole (ACCOUNT_ID, ROLE_ID) VALUES (6301, 6301);"
                + "INSERT INTO Resource (RESOURCE_ID, CUSTOMER_ID, NAME) VALUES (6314, 6001, 'intel mac'), (6315, 6001, 'silicon mac');"
                + "INSERT INTO ManagedDevice (RESOURCE_ID, UDID, MANAGED_STATUS, PLATFORM_TYPE, AGENT_TYPE) VALUES (6314, 'g6-mac-i', 2, 1, 1), (6315, 'g6-mac-s', 2, 1, 1);"
                + "INSERT INTO MdModelInfo (MODEL_ID, MODEL_TYPE) VALUES (6331, 3);"
                + "INSERT INTO MdDeviceInfo (RESOURCE_ID, MODEL_ID, PROCESSOR_TYPE) VALUES (6314, 6331, 'Intel'), (6315, 6331, 'Apple Silicon')");
        // Filled after seeding with the three devices named in the class comment.
        SELECTION.setDeviceIds(Arrays.asList(6311L, 6312L, 6313L));
    }

    @AfterAll
    static void tearDown() throws Exception {
        sql(CLEAN);
    }

    @AfterEach
    void logout() {
        // Without this, the admin login set in one test would carry over to the test that must run
        // without it.
        DMUserHandler.clearLoginId();
    }

    @Test
    void deprovisionAdminSeesTheOptionsTheSelectionAllows() {
        DMUserHandler.setLoginId(6301L);
        DeprovisionWipeOptionsResponseModel options = new DeprovisionService().validateWipeStatus(SELECTION);
        // One corporate and one personal device, from the two OWNED_BY values; 6313 counts only as
        // unmanaged.
        assertEquals(Long.valueOf(1), options.getCorporateDevicesCount());
        assertEquals(Long.valueOf(1), options.getPersonalDevicesCount());
        assertEquals(Collections.singletonList(6313L), options.getUnManagedDeviceIds());
        // True because of the iPhone 6312.
        assertTrue(options.getIsIosDeviceExist());
        assertTrue(options.getIsCompleteWipeEnabled());
        // Complete wipe is enabled for every device in the selection, not just some of them.
        assertTrue(options.getIsCompleteWipeEnabledForAllDevices());
        assertTrue(options.getShowWipeOptions().get("wipe_sd_card"));
        assertTrue(options.getShowWipeOptions().get("preserve_frp"));
        assertFalse(options.getShowWipeOptions().get("wipe_but_retain_mdm"));
        // Several devices with an Android one among them: return to service is off, with the bulk remark.
        assertFalse(options.getIsReturnToServiceEnabled());
        assertNotNull(options.getReturnToServiceDisabledRemarks());
        // No remark code is given when the login has the role, unlike the WIP0009 case below.
        assertNull(options.getCompleteWipeDisabledRemarksCode());
    }

    @Test
    void userWithoutTheDeprovisionRoleGetsWip0009() {
        // No login is set here, so the deprovision role is missing.
        DeprovisionWipeOptionsResponseModel options = new DeprovisionService().validateWipeStatus(SELECTION);
        assertEquals("WIP0009", options.getCompleteWipeDisabledRemarksCode());
        assertTrue(options.getRestrictReturnToService());
        assertFalse(options.getIsCompleteWipeEnabled());
        assertFalse(options.getShowWipeOptions().get("preserve_frp"));
    }

    @Test
    void wipeOptionsAreSavedAsTheClientSendsThem() throws Exception {
        // The device id and customer id sit under msg_header, and the wipe options sit under
        // msg_body.
        JSONObject request = new JSONObject()
                .put("msg_header", new JSONObject().put("resource_identifier", new JSONObject().put("device_id", 6311))
                        .put("filters", new JSONObject().put("customer_id", 6001)))
                .put("msg_body", new JSONObject().put("wipe_sd_card", true).put("preserve_frp", true));
        new DeprovisionService().saveRemoteWipeOptions(request);
        try (Connection c = RelationalAPI.getInstance().getConnection(); Statement s = c.createStatement();
             ResultSet rs = s.executeQuery("SELECT WIPE_SD_CARD, PRESERVE_FRP FROM MdDeviceWipeOptions WHERE RESOURCE_ID = 6311")) {
            assertTrue(rs.next());
            assertTrue(rs.getBoolean(1));
            assertTrue(rs.getBoolean(2), "preserve_frp as offered to the client");
        }

        // A body with preserve_frp alone, without wipe_sd_card, gets COM0009.
        request.put("msg_body", new JSONObject().put("preserve_frp", true));
        assertEquals("COM0009", assertThrows(APIHTTPException.class, () -> new DeprovisionService().saveRemoteWipeOptions(request)).getErrorCode());
        // With unknown device 6399 and the same body, COM0008 comes back, so the device failure
        // wins over the body's.
        request.getJSONObject("msg_header").getJSONObject("resource_identifier").put("device_id", 6399);
        assertEquals("COM0008", assertThrows(APIHTTPException.class, () -> new DeprovisionService().saveRemoteWipeOptions(request)).getErrorCode());
        // With no body at all, COM0005 comes back even though the device is still unknown, so the
        // body's presence is checked before the device.
        request.remove("msg_body");
        assertEquals("COM0005", assertThrows(APIHTTPException.class, () -> new DeprovisionService().saveRemoteWipeOptions(request)).getErrorCode());
    }

    @Test
    void intelMacNeedsASixDigitWipePinAndAppleSiliconNone() throws Exception {
        JSONObject request = new JSONObject().put("msg_header", new JSONObject().put("resource_identifier", new JSONObject().put("device_id", 6314))
                .put("filters", new JSONObject().put("customer_id", 6001)));
        // A five-digit pin is refused with COM0015.
        request.put("msg_body", new JSONObject().put("wipe_lock_pin", "12345"));
        assertEquals("COM0015", assertThrows(APIHTTPException.class, () -> new DeprovisionService().saveRemoteWipeOptions(request)).getErrorCode());
        // A six-digit pin with a leading zero is accepted. It is sent and stored as text, so the
        // zero is kept.
        request.put("msg_body", new JSONObject().put("wipe_lock_pin", "012345"));
        new DeprovisionService().saveRemoteWipeOptions(request);
        request.getJSONObject("msg_header").getJSONObject("resource_identifier").put("device_id", 6315);
        // An empty body is accepted for the Apple Silicon device 6315, which stores no pin.
        request.put("msg_body", new JSONObject());
        new DeprovisionService().saveRemoteWipeOptions(request);
        try (Connection c = RelationalAPI.getInstance().getConnection(); Statement s = c.createStatement();
             ResultSet rs = s.executeQuery("SELECT RESOURCE_ID, WIPE_LOCK_PIN FROM MdDeviceWipeOptions WHERE RESOURCE_ID IN (6314,6315) ORDER BY RESOURCE_ID")) {
            assertTrue(rs.next());
            assertEquals("012345", rs.getString(2));
            assertTrue(rs.next());
            // 6315 has a row, but its pin is NULL.
            assertNull(rs.getString(2));
        }
    }

    @Test
    void completeWipeListHoldsWipeEnabledDevicesOnly() {
        // Compared as sets, so order does not matter; the unmanaged 6313 is left out.
        assertEquals(new HashSet<>(Arrays.asList(6311L, 6312L)),
                new HashSet<>(new DeprovisionService().getCompleteWipeSupportedDevicesList(Arrays.asList(6311L, 6312L, 6313L))));
    }
}
