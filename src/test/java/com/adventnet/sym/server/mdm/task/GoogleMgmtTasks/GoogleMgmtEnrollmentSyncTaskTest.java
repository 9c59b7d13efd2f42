/*
 * Runs the daily Google enrollment sync end to end with live scheduler and queues. Setting the
 * customer's DPC type to Google creates the schedule. Moving its execution time to now makes the
 * task run at once. The sync then queues an Enrollment message for the healthy device and writes
 * error 12204 on the compromised device's request. The test polls the mdm-data queue folder and
 * the database until these appear or 20 seconds pass. Stopping the sync disables the schedule and
 * the Google DPC type.
 */
package com.adventnet.sym.server.mdm.task.GoogleMgmtTasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.queue.DCQueueHandler;
import com.me.devicemanagement.framework.server.scheduler.SchedulerProviderImpl;
import com.me.devicemanagement.framework.server.util.TestDatabase;
import com.me.mdm.googlemgmt.AmapiWorld;
import com.me.mdm.googlemgmt.Utils.AMAPIEnrollmentUtil;
import com.me.mdm.server.enrollment.EnrollmentSettingsHandler;
import com.me.mdm.server.enrollment.googlemgmt.GoogleMgmtEnrollmentManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Timestamp;
import java.util.Properties;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import standin.world.WorldForTests;

class GoogleMgmtEnrollmentSyncTaskTest {

    private static final long CUSTOMER = 4002L;
    /**
     * The scheduler name ends with the customer id 4002.
     */
    private static final String SCHEDULE = "GoogleMgmtEnrollmentSyncScheduler__4002";

    @AfterAll
    static void cleanUp() throws Exception {
        // Removes the schedule and rows so a rerun creates them again.
        ApiFactoryProvider.getSchedulerAPI().removeScheduler(SCHEDULE);
        TestDatabase.execute("DELETE FROM CustomerInfo WHERE CUSTOMER_ID = ?", CUSTOMER);
        TestDatabase.execute("DELETE FROM EnrollmentSettings WHERE CUSTOMER_ID = ?", CUSTOMER);
        TestDatabase.execute("DELETE FROM DeviceEnrollmentRequest WHERE ENROLLMENT_REQUEST_ID IN (4021, 4022)");
    }

    /** The queued device message that names the device, or null. */
    private static String queuedMessage(String udid) throws Exception {
        // Each file in the mdm-data queue folder is a properties file. listFiles gives null if the
        // folder is missing, and that is treated as empty.
        File[] files = new File(DCQueueHandler.getQueue("mdm-data").getQueueMetaData().queueFolder).listFiles();
        for (File file : files == null ? new File[0] : files) {
            Properties item = new Properties();
            try (InputStream in = new FileInputStream(file)) {
                item.load(in);
            }
            // queueData defaults to "", so a file without it never matches.
            String content = item.getProperty("queueData", "");
            if (content.contains(udid)) {
                return content;
            }
        }
        return null;
    }

    @Test
    void dailyScheduleQueuesSyncThatEnrolsGoogleDevicesAndFailsCompromisedOnes() throws Exception {
        // Registers an enterprise for the customer in AmapiWorld before any token is requested.
        AmapiWorld.enterprise(CUSTOMER);
        TestDatabase.execute("INSERT INTO CustomerInfo (CUSTOMER_ID, CUSTOMER_NAME, ADDED_TIME) VALUES (?, 'g4 sync', ?)", CUSTOMER, System.currentTimeMillis());
        TestDatabase.execute("INSERT INTO DeviceEnrollmentRequest (ENROLLMENT_REQUEST_ID, PLATFORM_TYPE, REQUEST_STATUS) VALUES (4022, 2, 1)");
        // The scheduler and the queues must be running, or the sync never fires and nothing is
        // queued.
        SchedulerProviderImpl.getInstance().start();
        DCQueueHandler.startQueues();

        EnrollmentSettingsHandler.getInstance().updateAndroidDPCType(CUSTOMER, EnrollmentSettingsHandler.ANDROID_DPC_GOOGLE);
        Long scheduleID = ApiFactoryProvider.getSchedulerAPI().getSchedulerClassID(SCHEDULE);
        assertNotNull(scheduleID);
        // Switching to the Google DPC both creates the schedule and enables it.
        assertTrue(ApiFactoryProvider.getSchedulerAPI().getSchedulerState(scheduleID));

        JSONObject good = AmapiWorld.enrol(new AMAPIEnrollmentUtil().getEnrollmentTokenFromGoogle(4021L, CUSTOMER, 1), new JSONObject().put("model", "Pixel 8"));
        JSONObject rooted = AmapiWorld.enrol(new AMAPIEnrollmentUtil().getEnrollmentTokenFromGoogle(4022L, CUSTOMER, 1), new JSONObject());
        // Reports the second device as POTENTIALLY_COMPROMISED, so the sync fails its request.
        WorldForTests.control("POST", "/_world/amapi/devices/report", new JSONObject().put("name", rooted.getString("name"))
                .put("securityPosture", new JSONObject().put("devicePosture", "POTENTIALLY_COMPROMISED")).toString());
        // The UDID is the last segment of the device name. For example,
        // "enterprises/e/devices/abc" gives "abc".
        String goodUdid = good.getString("name").substring(good.getString("name").lastIndexOf('/') + 1);

        // Moves the next run to now instead of waiting a day.
        ApiFactoryProvider.getSchedulerAPI().updateExecutionTime(SCHEDULE, new Timestamp(System.currentTimeMillis()));
        // One 20-second deadline covers both polling loops.
        long deadline = System.currentTimeMillis() + 20000;
        String message;
        while ((message = queuedMessage(goodUdid)) == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(200);
        }
        assertNotNull(message);
        JSONObject enrollment = new JSONObject(message);
        assertEquals("Enrollment", enrollment.getString("MessageType"));
        assertEquals(4021L, enrollment.getLong("EnrollmentReqID"));
        // The queued device name combines a prefix with the reported model.
        assertEquals("admin_Pixel 8", enrollment.getJSONObject("Message").getString("DeviceName"));
        // Queuing and the database error are separate effects, so the error code is polled on its
        // own.
        while (TestDatabase.value("SELECT ERROR_CODE FROM DeviceEnrollmentRequest WHERE ENROLLMENT_REQUEST_ID = 4022") == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(200);
        }
        assertEquals(12204, TestDatabase.value("SELECT ERROR_CODE FROM DeviceEnrollmentRequest WHERE ENROLLMENT_REQUEST_ID = 4022"));
        assertEquals(0, TestDatabase.value("SELECT REQUEST_STATUS FROM DeviceEnrollmentRequest WHERE ENROLLMENT_REQUEST_ID = 4022"));

        // Stopping the sync turns off the schedule and the Google DPC type. Both are checked
        // below.
        new GoogleMgmtEnrollmentManager().stopGoogleMgmtEnrollmentSync(CUSTOMER);
        assertFalse(ApiFactoryProvider.getSchedulerAPI().getSchedulerState(scheduleID));
        assertFalse(EnrollmentSettingsHandler.getInstance().isGoogleDPCTypeEnabled(CUSTOMER));
    }

    @AfterAll
    static void leaveWorld() throws Exception {
        // Leaves AmapiWorld after all tests.
        AmapiWorld.leave();
    }
}
