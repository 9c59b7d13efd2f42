package com.me.mdm.server.notification;

import com.adventnet.sym.server.mdm.util.MDMDBUtil;

import java.util.HashMap;

/**
 * Push (APNs) communication details of Apple devices.
 */
public class PushNotificationHandler {

    /**
     * Stores the push details of an enrolled device from a TokenUpdate check-in.
     */
    public static void cloneIOSCommunicationDetails(Long resourceID, String udid, HashMap details) throws Exception {
        MDMDBUtil.addOrUpdateRow("IOSCommunicationDetails", "RESOURCE_ID", resourceID, new Object[][]{
                {"UDID", udid}, {"TOPIC", details.get("Topic")}, {"DEVICE_TOKEN", details.get("DeviceToken")},
                {"PUSH_MAGIC", details.get("PushMagic")}, {"UNLOCK_TOKEN", details.get("UnlockToken")},
                {"UPDATED_TIME", System.currentTimeMillis()}});
    }

    /**
     * Keeps the push details of a device that is still enrolling, until its enrollment completes.
     */
    public static void updateiOSEnrollmentTempData(HashMap details) throws Exception {
        MDMDBUtil.addOrUpdateRow("IOSEnrollmentTempData", "UDID", details.get("UDID"), new Object[][]{
                {"TOPIC", details.get("Topic")}, {"DEVICE_TOKEN", details.get("DeviceToken")},
                {"PUSH_MAGIC", details.get("PushMagic")}, {"UNLOCK_TOKEN", details.get("UnlockToken")},
                {"FIRST_WAKEUP_TIME", details.get("firstWakeUpTime")}});
    }
}
