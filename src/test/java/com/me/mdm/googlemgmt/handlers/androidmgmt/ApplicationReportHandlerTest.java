package com.me.mdm.googlemgmt.handlers.androidmgmt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.me.devicemanagement.framework.server.queue.DCQueueHandler;
import com.me.devicemanagement.framework.server.util.TestDatabase;
import com.me.mdm.googlemgmt.AmapiWorld;
import com.me.mdm.googlemgmt.Utils.AMAPIEnrollmentUtil;
import com.me.mdm.googlemgmt.queue.QueueHandler;
import com.me.mdm.googlemgmt.queue.model.InventoryQueueData;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.world.WorldForTests;

/**
 * The application reports Google gives for a device in an asset scan become the
 * ManagedAppStatus and ManagedAppFeedback messages queued for the device.
 */
class ApplicationReportHandlerTest {

    private static final long CUSTOMER = 4501L;
    private static final long RES = 4501L;
    private static String device;

    @BeforeAll
    static void deviceWithApps() throws Exception {
        AmapiWorld.enterprise(CUSTOMER);
        String token = new AMAPIEnrollmentUtil().getEnrollmentTokenFromGoogle(4501L, CUSTOMER, 1);
        device = AmapiWorld.enrol(token, new JSONObject()).getString("name");
        cleanUp();
        TestDatabase.execute("INSERT INTO ManagedDevice (RESOURCE_ID, UDID, MANAGED_STATUS, PLATFORM_TYPE) VALUES (?, ?, 2, 2)", RES, udid());
        TestDatabase.execute("INSERT INTO MdDeviceInfo (RESOURCE_ID, IS_PROFILEOWNER) VALUES (?, FALSE)", RES);
        // Two catalog apps: one installed and kept, one marked for delete and gone from the device.
        for (long k : new long[]{1, 2}) {
            long id = 4500L + k;
            TestDatabase.execute("INSERT INTO RecentProfileForResource (RESOURCE_ID, PROFILE_ID, COLLECTION_ID, MARKED_FOR_DELETE) VALUES (?, ?, ?, ?)", RES, id, id, k == 2);
            TestDatabase.execute("INSERT INTO MdAppToCollection (APP_ID, COLLECTION_ID) VALUES (?, ?)", id, id);
            TestDatabase.execute("INSERT INTO MdAppToGroupRel (APP_GROUP_ID, APP_ID) VALUES (?, ?)", id, id);
            TestDatabase.execute("INSERT INTO MdAppGroupDetails (APP_GROUP_ID, IDENTIFIER, PLATFORM_TYPE, CUSTOMER_ID) VALUES (?, ?, 2, ?)", id, "com.g4.app" + k, CUSTOMER);
        }
        DCQueueHandler.startQueues();
    }

    private static String udid() {
        return device.substring(device.lastIndexOf('/') + 1);
    }

    @AfterAll
    static void cleanUp() throws Exception {
        TestDatabase.execute("DELETE FROM ManagedDevice WHERE RESOURCE_ID = ?", RES);
        TestDatabase.execute("DELETE FROM MdDeviceInfo WHERE RESOURCE_ID = ?", RES);
        TestDatabase.execute("DELETE FROM GoogleMgmtCommandStatus WHERE RESOURCE_ID = ?", RES);
        TestDatabase.execute("DELETE FROM RecentProfileForResource WHERE RESOURCE_ID = ?", RES);
        TestDatabase.execute("DELETE FROM MdAppToCollection WHERE APP_ID IN (4501, 4502)");
        TestDatabase.execute("DELETE FROM MdAppToGroupRel WHERE APP_ID IN (4501, 4502)");
        TestDatabase.execute("DELETE FROM MdAppGroupDetails WHERE APP_GROUP_ID IN (4501, 4502)");
    }

    @AfterAll
    static void leaveWorld() throws Exception {
        AmapiWorld.leave();
    }

    @Test
    void assetScanQueuesAppStatusAndFeedbackForCatalogApps() throws Exception {
        JSONArray reports = new JSONArray()
                .put(new JSONObject().put("packageName", "com.g4.app1").put("state", "INSTALLED").put("versionName", "1.2").put("versionCode", 12)
                        .put("keyedAppStates", new JSONArray().put(new JSONObject().put("key", "vpn").put("message", "no server")
                                .put("severity", "ERROR").put("lastUpdateTime", "2026-01-02T03:04:05.250Z"))
                                .put(new JSONObject().put("key", "sync").put("severity", "INFO").put("lastUpdateTime", "2026-01-02T03:04:05Z"))))
                .put(new JSONObject().put("packageName", "com.g4.app2").put("state", "REMOVED"))
                .put(new JSONObject().put("packageName", "com.g4.notincatalog").put("state", "INSTALLED"));
        WorldForTests.control("POST", "/_world/amapi/devices/report", new JSONObject().put("name", device).put("applicationReports", reports).toString());
        InventoryQueueData data = new InventoryQueueData();
        data.setCommandName("AssetScan");
        data.setCustomerID(CUSTOMER);
        data.setResourceIds(Collections.singletonList(RES));
        new QueueHandler().postDataToQueue(data);
        long deadline = System.currentTimeMillis() + 20000;
        while (TestDatabase.value("SELECT STATUS FROM GoogleMgmtCommandStatus WHERE RESOURCE_ID = ? AND COMMAND_NAME = 'AssetScan'", RES) == null
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }

        JSONArray status = queued("ManagedAppStatus").getJSONArray("Message");
        assertEquals(2, status.length());
        JSONObject first = status.getJSONObject(0).getString("PackageName").equals("com.g4.app1") ? status.getJSONObject(0) : status.getJSONObject(1);
        JSONObject second = first == status.getJSONObject(0) ? status.getJSONObject(1) : status.getJSONObject(0);
        assertEquals("Managed", first.getString("Status"));
        assertEquals("1.2", first.getString("AppVersion"));
        assertEquals(4501L, first.getLong("CollectionID"));
        assertEquals("Removed", second.getString("Status"));

        JSONArray feedbacks = queued("ManagedAppFeedback").getJSONObject("Message").getJSONArray("Feedbacks");
        assertEquals(1, feedbacks.length());
        JSONObject feedback = feedbacks.getJSONObject(0).getJSONArray("Feedback").getJSONObject(0);
        assertEquals("com.g4.app1", feedbacks.getJSONObject(0).getString("PackageName"));
        assertEquals("vpn", feedback.getString("Key"));
        assertEquals(1767323045250L, feedback.getLong("TimeStamp"));
        assertEquals(1767323045000L, feedbacks.getJSONObject(0).getJSONArray("Feedback").getJSONObject(1).getLong("TimeStamp"));
    }

    /** The newest message of the type queued for the device. */
    private static JSONObject queued(String messageType) throws Exception {
        File[] files = new File(DCQueueHandler.getQueue("mdm-data").getQueueMetaData().queueFolder).listFiles();
        Arrays.sort(files);
        for (int i = files.length - 1; i >= 0; i--) {
            Properties item = new Properties();
            try (InputStream in = new FileInputStream(files[i])) {
                item.load(in);
            }
            String text = item.getProperty("queueData", "");
            if (text.contains(udid()) && text.contains("\"" + messageType + "\"")) {
                JSONObject message = new JSONObject(text);
                if (messageType.equals(message.optString("MessageType"))) {
                    return message;
                }
            }
        }
        assertNotNull(null, "no " + messageType + " queued");
        return null;
    }
}
