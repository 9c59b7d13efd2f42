package com.me.mdm.server.enrollment.checkin;

import com.me.mdm.server.start.TestServerHome;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.me.devicemanagement.framework.server.util.TestDatabase;
import com.me.mdm.server.command.CommandResponseProcessor;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Base64;
import java.util.HexFormat;

import com.adventnet.db.api.RelationalAPI;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.world.WorldForTests;

/**
 * The queued TokenUpdate check-in of an enrolling iPhone queues its first commands and wakes
 * it through APNs (the outside world); a token refresh of an enrolled device only stores the new
 * push details.
 */
class TokenUpdateProcessorTest {

    private static final String NEW_TOKEN = "4521000000000000000000000000000000000000000000000000000000000021";
    private static final String OLD_TOKEN = "4522000000000000000000000000000000000000000000000000000000000022";
    private static String oldHome;

    @BeforeAll
    static void setUp() throws Exception {
        WorldForTests.start();
        // A home with an APNs push certificate, as a configured server has.
        oldHome = System.getProperty("server.home");
        Path home = Files.createTempDirectory("g4apnshome");
        TestServerHome.copyConf(home);
        TestServerHome.addApnsCertificate(home, "APSP:g4-test");
        cleanUp();
        System.setProperty("server.home", home.toString());
        TestDatabase.execute("INSERT INTO DeviceEnrollmentRequest (ENROLLMENT_REQUEST_ID, OWNED_BY, ENROLLMENT_TYPE, PLATFORM_TYPE, REQUEST_STATUS) VALUES (4521, 1, 1, 1, 1), (4522, 1, 1, 1, 3)");
        TestDatabase.execute("INSERT INTO ManagedDevice (RESOURCE_ID, UDID, MANAGED_STATUS, PLATFORM_TYPE) VALUES (4522, 'g4-udid-4522', 2, 1)");
    }

    @AfterAll
    static void cleanUp() throws Exception {
        if (oldHome != null && !oldHome.equals(System.getProperty("server.home"))) {
            System.setProperty("server.home", oldHome);
        }
        TestDatabase.execute("DELETE FROM DeviceEnrollmentRequest WHERE ENROLLMENT_REQUEST_ID IN (4521, 4522)");
        TestDatabase.execute("DELETE FROM ManagedDevice WHERE RESOURCE_ID = 4522");
        TestDatabase.execute("DELETE FROM IOSCommunicationDetails WHERE RESOURCE_ID = 4522");
        TestDatabase.execute("DELETE FROM MdCommandsToDevice WHERE UDID IN ('g4-udid-4521', 'g4-udid-4522')");
        TestDatabase.execute("DELETE FROM IOSEnrollmentTempData WHERE UDID IN ('g4-udid-4521', 'g4-udid-4522')");
        TestDatabase.execute("DELETE FROM MdProfileInstallationStatus WHERE ENROLLMENT_REQUEST_ID IN (4521, 4522)");
    }

    /** The queued check-in as the check-in servlet puts it: erid as text, reqTime a long. */
    private static void tokenUpdate(long erid, String hexToken) {
        String udid = "g4-udid-" + erid;
        JSONObject plist = new JSONObject().put("UDID", udid).put("Topic", "com.apple.mgmt.g4").put("PushMagic", "magic-" + erid)
                .put("Token", Base64.getEncoder().encodeToString(HexFormat.of().parseHex(hexToken))).put("AwaitingConfiguration", "false");
        JSONObject data = new JSONObject().put("hashPlist", plist).put("ENROLLMENT_REQUEST_ID", String.valueOf(erid)).put("CUSTOMER_ID", 4520L)
                .put("UDID", udid).put("platform", "iOS").put("reqTime", System.currentTimeMillis());
        CommandResponseProcessor.processQueuedCommand("TokenUpdate", data);
    }

    private static String commands(String udid) throws Exception {
        StringBuilder out = new StringBuilder();
        try (Connection c = RelationalAPI.getInstance().getConnection();
             PreparedStatement ps = c.prepareStatement("SELECT c.COMMAND_UUID FROM MdCommandsToDevice d JOIN MdCommands c ON c.COMMAND_ID = d.COMMAND_ID WHERE d.UDID = ? ORDER BY d.COMMAND_DEVICE_ID")) {
            ps.setString(1, udid);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    out.append(out.length() == 0 ? "" : ",").append(rs.getString(1));
                }
            }
        }
        return out.toString();
    }

    @Test
    void enrollingDeviceGetsItsFirstCommandsAndAWakeUpEnrolledDeviceOnlyNewPushDetails() throws Exception {
        tokenUpdate(4521L, NEW_TOKEN);
        assertEquals("Enrollment,DeviceInformation,SecurityInfo,InstalledApplicationList,CertificateList,Restrictions,DefaultAppCatalogWebClips",
                commands("g4-udid-4521"));
        assertEquals(Boolean.TRUE, TestDatabase.value("SELECT IS_PROFILE_INSTALLED FROM MdProfileInstallationStatus WHERE ENROLLMENT_REQUEST_ID = 4521"));
        assertEquals(NEW_TOKEN, TestDatabase.value("SELECT DEVICE_TOKEN FROM IOSEnrollmentTempData WHERE UDID = 'g4-udid-4521'"));
        JSONArray pushes = new JSONArray(WorldForTests.control("GET", "/_world/apns/pushes?token=" + NEW_TOKEN, null));
        assertEquals(1, pushes.length());
        assertEquals("magic-4521", pushes.getJSONObject(0).getJSONObject("payload").getString("mdm"));
        assertTrue(pushes.getJSONObject(0).getString("certificate").contains("g4-test"));

        tokenUpdate(4522L, OLD_TOKEN);
        assertEquals("", commands("g4-udid-4522"));
        assertEquals(OLD_TOKEN, TestDatabase.value("SELECT DEVICE_TOKEN FROM IOSCommunicationDetails WHERE RESOURCE_ID = 4522"));
        assertEquals(0, new JSONArray(WorldForTests.control("GET", "/_world/apns/pushes?token=" + OLD_TOKEN, null)).length());
    }
}
