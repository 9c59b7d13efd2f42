/*
 * Checks the listener that reacts to a device registering: shared iPads get
 * SharedDeviceConfiguration and DeviceConfigured, plain iPads only DeviceConfigured, Android
 * devices neither, and APNs wake-ups reach WorldForTests. setUp starts that world and points
 * server.home at a temporary copy of the configuration holding an APNs certificate. It then seeds
 * three devices and registers the listener unless an instance is already there; tearDown restores
 * the old home and deletes the rows. Push counts are compared with listeners(), and the last test
 * sends a notification directly to check the recorded status with and without a certificate.
 */
package com.me.mdm.server.apple.listeners.manageddevice;

import static com.me.mdm.server.start.TestDatabase.sql;
import com.me.mdm.server.start.TestServerHome;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.sym.server.mdm.core.DeviceEvent;
import com.adventnet.sym.server.mdm.core.ManagedDeviceHandler;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.mdm.server.notification.NotificationHandler;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;

import org.json.JSONArray;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.world.WorldForTests;

/**
 * A registering shared iPad gets the shared configuration and device configured commands and one
 * APNs wake-up (to the outside-world stand-in), through the listener registry the start fills.
 */
class AppleSharediPadConfigurationManagedDeviceListenerTest {

    /**
     * Each device token lets a test ask WorldForTests for the pushes sent to that one device.
     */
    private static final String TOKEN_SHARED = "64110000000000000000000000000000000000000000000000000000000000aa";
    private static final String TOKEN_PLAIN = "64120000000000000000000000000000000000000000000000000000000000bb";
    /**
     * CLEAN also runs at the start of setUp so leftovers from an earlier run cannot clash with the
     * inserts; 6414 is included because the last test inserts rows for it.
     */
    private static final String CLEAN = "DELETE FROM ManagedDevice WHERE RESOURCE_ID IN (6411,6412,6413,6414);"
            + "DELETE FROM MdSharedDeviceDetails WHERE RESOURCE_ID IN (6411,6412,6413,6414);"
            + "DELETE FROM IOSCommunicationDetails WHERE RESOURCE_ID IN (6411,6412,6413,6414);"
            + "DELETE FROM MdCommandsToDevice WHERE RESOURCE_ID IN (6411,6412,6413,6414);"
            + "DELETE FROM MdNotificationStatus WHERE RESOURCE_ID IN (6411,6412,6413,6414)";
    /**
     * Holds server.home from before setUp so tearDown can restore it and the failing-push case can
     * switch to a home without a certificate.
     */
    private static String oldHome;

    @BeforeAll
    static void setUp() throws Exception {
        WorldForTests.start();
        oldHome = System.getProperty("server.home");
        Path home = Files.createTempDirectory("g6apnshome");
        TestServerHome.copyConf(home);
        // The certificate name given here is what the first test later finds in the push record.
        TestServerHome.addApnsCertificate(home, "APSP:g6-test");
        System.setProperty("server.home", home.toString());

        // 6413 is marked multi-user but registers as Android and has no IOSCommunicationDetails,
        // so its empty command list shows that the platform, not the flag, rules it out.
        sql(CLEAN + ";INSERT INTO ManagedDevice (RESOURCE_ID, UDID, MANAGED_STATUS, PLATFORM_TYPE) VALUES (6411, 'g6-ipad-shared', 2, 1), (6412, 'g6-ipad-plain', 2, 1), (6413, 'g6-android', 2, 2);"
                + "INSERT INTO MdSharedDeviceDetails (RESOURCE_ID, IS_MULTI_USER) VALUES (6411, TRUE), (6412, FALSE), (6413, TRUE);"
                + "INSERT INTO IOSCommunicationDetails (RESOURCE_ID, UDID, TOPIC, DEVICE_TOKEN, PUSH_MAGIC) VALUES "
                + "(6411, 'g6-ipad-shared', 'com.apple.mgmt.g6', '" + TOKEN_SHARED + "', 'magic-6411'), (6412, 'g6-ipad-plain', 'com.apple.mgmt.g6', '" + TOKEN_PLAIN + "', 'magic-6412')");
        // As the start registers it (once).
        if (ManagedDeviceHandler.getInstance().getManagedDeviceListeners().stream().noneMatch(l -> l instanceof AppleSharediPadConfigurationManagedDeviceListener)) {
            // Skipping the add when an instance exists keeps repeated runs in one JVM from
            // stacking listeners; listeners() keeps the push assertions right either way.
            ManagedDeviceHandler.getInstance().addManagedDeviceListener(new AppleSharediPadConfigurationManagedDeviceListener());
        }
    }

    @AfterAll
    static void tearDown() throws Exception {
        System.setProperty("server.home", oldHome);
        sql(CLEAN);
    }

    /**
     * Collects the UUIDs of the two commands of interest queued for the resource, comma-joined in
     * alphabetical order, so a shared iPad gives "DeviceConfigured,SharedDeviceConfiguration" and
     * a device with neither gives "".
     */
    static String commands(long resourceId) throws Exception {
        StringBuilder out = new StringBuilder();
        try (Connection c = RelationalAPI.getInstance().getConnection(); Statement s = c.createStatement();
             ResultSet rs = s.executeQuery("SELECT c.COMMAND_UUID FROM MdCommandsToDevice d JOIN MdCommands c ON c.COMMAND_ID = d.COMMAND_ID WHERE d.RESOURCE_ID = "
                     + resourceId + " AND c.COMMAND_UUID IN ('SharedDeviceConfiguration', 'DeviceConfigured') ORDER BY c.COMMAND_UUID")) {
            while (rs.next()) {
                out.append(out.length() == 0 ? "" : ",").append(rs.getString(1));
            }
        }
        return out.toString();
    }

    /** Each registered instance wakes the device once (the start registers one per start). */
    static long listeners() {
        return ManagedDeviceHandler.getInstance().getManagedDeviceListeners().stream().filter(l -> l instanceof AppleSharediPadConfigurationManagedDeviceListener).count();
    }

    static void register(long resourceId, String udid, int platform) {
        DeviceEvent event = new DeviceEvent(resourceId, 6001L);
        event.udid = udid;
        event.platformType = platform;
        // Fires DEVICE_REGISTERED through the registry with the udid and platform the listener
        // checks; the tests read the commands straight after, so the listeners must have acted by
        // the time this returns.
        ManagedDeviceHandler.getInstance().invokeDeviceListeners(event, ManagedDeviceHandler.DEVICE_REGISTERED);
    }

    @Test
    void sharedIpadGetsItsCommandsAndOneWakeUp() throws Exception {
        register(6411L, "g6-ipad-shared", MDMUtil.PLATFORM_IOS);
        assertEquals("DeviceConfigured,SharedDeviceConfiguration", commands(6411L));
        JSONArray pushes = new JSONArray(WorldForTests.control("GET", "/_world/apns/pushes?token=" + TOKEN_SHARED, null));
        // Pushes for this token must equal the number of registered listeners, and each carries
        // the device's push magic under "mdm".
        assertEquals(listeners(), pushes.length());
        assertEquals("magic-6411", pushes.getJSONObject(0).getJSONObject("payload").getString("mdm"));
        assertTrue(pushes.getJSONObject(0).getString("certificate").contains("g6-test"));
    }

    @Test
    void plainIpadGetsOnlyTheDeviceConfiguredCommandAndAndroidNothing() throws Exception {
        register(6412L, "g6-ipad-plain", MDMUtil.PLATFORM_IOS);
        assertEquals("DeviceConfigured", commands(6412L));
        assertEquals(listeners(), new JSONArray(WorldForTests.control("GET", "/_world/apns/pushes?token=" + TOKEN_PLAIN, null)).length());
        register(6413L, "g6-android", MDMUtil.PLATFORM_ANDROID);
        assertEquals("", commands(6413L));
    }

    @Test
    void wakeUpIsRecordedAsSentOnlyWhenApnsTakesIt() throws Exception {
        // 6414 has no ManagedDevice row; only its communication details are needed to send a
        // notification.
        sql("INSERT INTO IOSCommunicationDetails (RESOURCE_ID, UDID, TOPIC, DEVICE_TOKEN, PUSH_MAGIC) VALUES (6414, 'g6-ipad-4', 'com.apple.mgmt.g6', '64140000000000000000000000000000000000000000000000000000000000cc', 'magic-6414')");
        NotificationHandler.getInstance().SendNotification(List.of(6414L), NotificationHandler.IOS_NOTIFICATION);
        // lastStatus reads the newest notification row, so this checks the send just made.
        assertEquals("SENT", lastStatus(6414L));
        String home = System.getProperty("server.home");
        System.setProperty("server.home", oldHome); // no APNs certificate there
        try {
            NotificationHandler.getInstance().SendNotification(List.of(6414L), NotificationHandler.IOS_NOTIFICATION);
            // Without a certificate APNs cannot take the push, so the row is recorded FAILED; the
            // finally block restores the temporary home for the remaining tests.
            assertEquals("FAILED", lastStatus(6414L));
        } finally {
            System.setProperty("server.home", home);
        }
    }

    /**
     * Returns the status of the notification with the highest NOTIFICATION_ID for the resource, or
     * null when there is none.
     */
    static String lastStatus(long resourceId) throws Exception {
        try (Connection c = RelationalAPI.getInstance().getConnection(); Statement s = c.createStatement();
             ResultSet rs = s.executeQuery("SELECT STATUS FROM MdNotificationStatus WHERE RESOURCE_ID = " + resourceId + " ORDER BY NOTIFICATION_ID DESC")) {
            return rs.next() ? rs.getString(1) : null;
        }
    }
}
