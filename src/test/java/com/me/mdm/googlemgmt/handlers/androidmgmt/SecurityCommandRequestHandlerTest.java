/*
 * Drives Android security commands through the queue against AmapiWorld and checks both the
 * recorded command status and what was sent to Google. enrolDevices creates three enrolled
 * devices, one fully managed and two with work profiles, plus one resource whose device name was
 * never enrolled. It writes the database rows the handlers read and only then starts the queues.
 * Each test posts queue data, waits on GoogleMgmtCommandStatus through status(), and inspects the
 * newest command AmapiWorld recorded for the device. The tests share these devices and status
 * rows.
 */
package com.me.mdm.googlemgmt.handlers.androidmgmt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.me.devicemanagement.framework.server.queue.DCQueueHandler;
import com.me.devicemanagement.framework.server.util.TestDatabase;
import com.me.mdm.agent.handlers.android.GoogleMgmtCommandProcessor;
import com.me.mdm.googlemgmt.AmapiWorld;
import com.me.mdm.googlemgmt.Utils.AMAPIEnrollmentUtil;
import com.me.mdm.googlemgmt.queue.QueueHandler;
import com.me.mdm.googlemgmt.queue.model.InventoryQueueData;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Properties;

import standin.world.WorldForTests;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SecurityCommandRequestHandlerTest {

    private static final long CUSTOMER = 4001L;
    /**
     * DO_RES has the same value as CUSTOMER, but the two key different tables.
     */
    private static final long DO_RES = 4001L;
    private static final long BYOD_RES = 4002L;
    private static final long WPCO_RES = 4003L;
    private static final long GONE_RES = 4004L;
    /**
     * Full device resource names returned by AmapiWorld; udid() takes their last path segment as
     * the UDID stored in the database.
     */
    private static String doDevice;
    private static String byodDevice;
    private static String wpcoDevice;

    @BeforeAll
    static void enrolDevices() throws Exception {
        AmapiWorld.enterprise(CUSTOMER);
        // One token serves all three enrolments; putting workProfile true makes that enrolment a
        // work-profile device.
        String token = new AMAPIEnrollmentUtil().getEnrollmentTokenFromGoogle(4001L, CUSTOMER, 1);
        doDevice = AmapiWorld.enrol(token, new JSONObject()).getString("name");
        byodDevice = AmapiWorld.enrol(token, new JSONObject().put("workProfile", true)).getString("name");
        wpcoDevice = AmapiWorld.enrol(token, new JSONObject().put("workProfile", true)).getString("name");
        // Cleans first so rows left by an earlier aborted run do not clash with the inserts below.
        cleanUp();
        device(DO_RES, doDevice, false, 1);
        device(BYOD_RES, byodDevice, true, 2);
        device(WPCO_RES, wpcoDevice, true, 1);
        // GONE_RES has database rows but a device name AmapiWorld never enrolled, so commands for
        // it fail at Google.
        device(GONE_RES, "enterprises/x/devices/no-such-device", false, 1);
        // The queues start only after all rows exist, so no item is processed against a
        // half-written device.
        DCQueueHandler.startQueues();
    }

    private static String udid(String deviceName) {
        return deviceName.substring(deviceName.lastIndexOf('/') + 1);
    }

    /**
     * Writes the four rows a handler joins to reach a device: ManagedDevice by UDID, the
     * profile-owner flag, and an enrollment request reusing the resource id as the request id and
     * linked back to the device. The BYOD and WPCO devices are both profile owners and differ only
     * in ownedBy (2 versus 1), which is what makes CorporateWipe treat them differently below.
     */
    private static void device(long resourceId, String deviceName, boolean profileOwner, int ownedBy) throws Exception {
        TestDatabase.execute("INSERT INTO ManagedDevice (RESOURCE_ID, UDID, MANAGED_STATUS, PLATFORM_TYPE) VALUES (?, ?, 2, 2)", resourceId, udid(deviceName));
        TestDatabase.execute("INSERT INTO MdDeviceInfo (RESOURCE_ID, IS_PROFILEOWNER) VALUES (?, ?)", resourceId, profileOwner);
        TestDatabase.execute("INSERT INTO DeviceEnrollmentRequest (ENROLLMENT_REQUEST_ID, OWNED_BY, PLATFORM_TYPE) VALUES (?, ?, 2)", resourceId, ownedBy);
        TestDatabase.execute("INSERT INTO EnrollmentRequestToDevice (ENROLLMENT_REQUEST_ID, MANAGED_DEVICE_ID) VALUES (?, ?)", resourceId, resourceId);
    }

    @AfterAll
    static void cleanUp() throws Exception {
        // The range 4001 to 4009 covers all four resources; the two enrollment tables are cleared
        // separately because they key on ENROLLMENT_REQUEST_ID.
        for (String table : new String[]{"ManagedDevice", "MdDeviceInfo", "GoogleMgmtCommandStatus", "CommandHistory", "MdDeviceWipeOptions"}) {
            TestDatabase.execute("DELETE FROM " + table + " WHERE RESOURCE_ID BETWEEN 4001 AND 4009");
        }
        TestDatabase.execute("DELETE FROM DeviceEnrollmentRequest WHERE ENROLLMENT_REQUEST_ID BETWEEN 4001 AND 4009");
        TestDatabase.execute("DELETE FROM EnrollmentRequestToDevice WHERE ENROLLMENT_REQUEST_ID BETWEEN 4001 AND 4009");
    }

    /**
     * Polls every 100 ms for up to 20 seconds and returns null on timeout. It has no time filter,
     * so a row already present for the same resource and command is returned at once;
     * queuedRelinquishOwnerReachesGoogle deletes its rows first for that reason.
     */
    private static Object status(long resourceId, String command) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        Object status;
        while ((status = TestDatabase.value("SELECT STATUS FROM GoogleMgmtCommandStatus WHERE RESOURCE_ID = ? AND COMMAND_NAME = ?", resourceId, command)) == null
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }
        return status;
    }

    /**
     * All given resources travel in one queue item, so a single run handles them together.
     */
    private static void post(String command, Long... resourceIds) {
        InventoryQueueData data = new InventoryQueueData();
        data.setCommandName(command);
        data.setCustomerID(CUSTOMER);
        data.setResourceIds(Arrays.asList(resourceIds));
        new QueueHandler().postDataToQueue(data);
    }

    @Test
    void queuedLockReachesGoogleAndUnknownDeviceIsRecordedFailed() throws Exception {
        // The real and the unknown device share one item: the unknown one must be recorded FAILED
        // while the lock still reaches the real one.
        post("DeviceLock", DO_RES, GONE_RES);
        assertEquals(GoogleMgmtCommandProcessor.STATUS_SUCCESS, status(DO_RES, "DeviceLock"));
        assertEquals(GoogleMgmtCommandProcessor.STATUS_FAILED, status(GONE_RES, "DeviceLock"));
        // AmapiWorld returns every command it received for the device as a JSON array, and the
        // last entry is the newest.
        JSONArray sent = new JSONArray(AmapiWorld.commands(doDevice));
        assertEquals("LOCK", sent.getJSONObject(sent.length() - 1).getJSONObject("metadata").getString("type"));
    }

    @Test
    void resetPasscodeSendsTheNewPasscodeWithRequireEntry() throws Exception {
        InventoryQueueData data = new InventoryQueueData();
        data.setCommandName("ResetPasscode");
        data.setCustomerID(CUSTOMER);
        data.setResourceIds(Collections.singletonList(DO_RES));
        // The new passcode is carried in the queue data and must arrive at Google as newPassword
        // with the REQUIRE_ENTRY flag.
        data.setResetPasscode("4711");
        new QueueHandler().postDataToQueue(data);
        assertEquals(GoogleMgmtCommandProcessor.STATUS_SUCCESS, status(DO_RES, "ResetPasscode"));
        JSONArray sent = new JSONArray(AmapiWorld.commands(doDevice));
        JSONObject metadata = sent.getJSONObject(sent.length() - 1).getJSONObject("metadata");
        assertEquals("RESET_PASSWORD", metadata.getString("type"));
        assertEquals("4711", metadata.getString("newPassword"));
        assertEquals("REQUIRE_ENTRY", metadata.getJSONArray("resetPasswordFlags").getString(0));
    }

    @Test
    void queuedRelinquishOwnerReachesGoogle() throws Exception {
        // Removes any earlier RelinquishOwner status for WPCO_RES so status() waits for this run's
        // row.
        TestDatabase.execute("DELETE FROM GoogleMgmtCommandStatus WHERE RESOURCE_ID = ?", WPCO_RES);
        post("RelinquishOwner", WPCO_RES);
        assertEquals(GoogleMgmtCommandProcessor.STATUS_SUCCESS, status(WPCO_RES, "RelinquishOwner"));
        JSONArray sent = new JSONArray(AmapiWorld.commands(wpcoDevice));
        assertEquals("RELINQUISH_OWNERSHIP", sent.getJSONObject(sent.length() - 1).getJSONObject("metadata").getString("type"));
    }

    @Test
    void corporateWipeDeletesByodAndRelinquishesWpcoWithCommandRowsForUdidRequests() throws Exception {
        InventoryQueueData data = new InventoryQueueData();
        data.setCommandName("CorporateWipe");
        data.setCustomerID(CUSTOMER);
        // The request names devices by UDID instead of resource id and carries a user id, which
        // the CommandHistory rows must record as ADDED_BY.
        data.setUserID(4001L);
        data.setUdids(Arrays.asList(udid(byodDevice), udid(wpcoDevice)));
        new QueueHandler().postDataToQueue(data);
        // The work-profile device with ownedBy 1 is relinquished rather than wiped, so its status
        // row is under RelinquishOwner, while the BYOD device keeps the CorporateWipe name.
        assertEquals(GoogleMgmtCommandProcessor.STATUS_SUCCESS, status(WPCO_RES, "RelinquishOwner"));
        assertEquals(GoogleMgmtCommandProcessor.STATUS_SUCCESS, status(BYOD_RES, "CorporateWipe"));
        JSONArray sent = new JSONArray(AmapiWorld.commands(wpcoDevice));
        // Whichever order the tests run in, the only command ever sent to this device is a
        // relinquish, so index 0 holds one.
        assertEquals("RELINQUISH_OWNERSHIP", sent.getJSONObject(0).getJSONObject("metadata").getString("type"));
        // Asking AmapiWorld for a report on the BYOD device answers "no device" because the wipe
        // deleted it there.
        assertTrue(WorldForTests.control("POST", "/_world/amapi/devices/report", new JSONObject().put("name", byodDevice).toString()).contains("no device"));
        // One history row per device, 2 in total, both added by user 4001.
        assertEquals(2L, ((Number) TestDatabase.value("SELECT COUNT(*) FROM CommandHistory WHERE RESOURCE_ID IN (?, ?) AND ADDED_BY = 4001",
                BYOD_RES, WPCO_RES)).longValue());
    }

    @Test
    void assetScanQueuesInventoryWithoutTheFreeSpaceOfARemovedCard() throws Exception {
        // A card is detected, measured and then removed; after the removal both the external
        // capacity and its free space must read "0.0", not the measured 1073741824 bytes.
        JSONArray memoryEvents = new JSONArray()
                .put(new JSONObject().put("eventType", "EXTERNAL_STORAGE_DETECTED").put("byteCount", "34359738368"))
                .put(new JSONObject().put("eventType", "EXTERNAL_STORAGE_MEASURED").put("byteCount", "1073741824"))
                .put(new JSONObject().put("eventType", "EXTERNAL_STORAGE_REMOVED"));
        // Sets the report AmapiWorld returns for the fully managed device, which the AssetScan
        // handler reads to build the inventory.
        WorldForTests.control("POST", "/_world/amapi/devices/report", new JSONObject().put("name", doDevice).put("memoryEvents", memoryEvents)
                .put("memoryInfo", new JSONObject().put("totalRam", "4294967296").put("totalInternalStorage", "68719476736"))
                .put("deviceSettings", new JSONObject().put("isEncrypted", true).put("isDeviceSecure", false)).toString());
        // The queue size is read before posting so the assertion checks for exactly one new
        // mdm-data item.
        int before = DCQueueHandler.getQueue("mdm-data").getQueueSize();
        post("AssetScan", DO_RES);
        assertEquals(GoogleMgmtCommandProcessor.STATUS_SUCCESS, status(DO_RES, "AssetScan"));
        assertEquals(before + 1, DCQueueHandler.getQueue("mdm-data").getQueueSize());
        JSONObject inventory = queued(udid(doDevice));
        assertEquals("AssetScan", inventory.getString("MessageType"));
        JSONObject memory = inventory.getJSONObject("Message").getJSONObject("DeviceDetails");
        // totalRam of 4294967296 bytes becomes 4096.0, which is 4294967296 / 1048576, so the value
        // is stored in megabytes.
        assertEquals(4096.0, memory.getDouble("TotalRAMMemory"));
        assertEquals("0.0", memory.getString("ExternalCapacity"));
        assertEquals("0.0", memory.getString("AvailableExternalCapacity"));
        assertTrue(inventory.getJSONObject("Message").has("SoftwareDetails"));
    }

    /** The newest device message queued for the device. */
    private static JSONObject queued(String udid) throws Exception {
        // Each queue item is a Properties file in the queue folder, with the message under
        // queueData. Sorting by file name and walking backwards relies on names sorting in the
        // order items were written. Matching is a substring test for the UDID on the raw text, and
        // the method returns null when no file matches.
        File[] files = new File(DCQueueHandler.getQueue("mdm-data").getQueueMetaData().queueFolder).listFiles();
        Arrays.sort(files);
        for (int i = files.length - 1; i >= 0; i--) {
            Properties item = new Properties();
            try (InputStream in = new FileInputStream(files[i])) {
                item.load(in);
            }
            if (item.getProperty("queueData", "").contains(udid)) {
                return new JSONObject(item.getProperty("queueData"));
            }
        }
        return null;
    }

    @AfterAll
    static void leaveWorld() throws Exception {
        AmapiWorld.leave();
    }
}
