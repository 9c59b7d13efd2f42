/*
 * Sends device wake-ups and records the outcome of each one. SendNotification drops nulls and
 * dispatches by notification type to the APNs sender, to the FCM sender, or to a NOT_SENT record.
 * As each sender records a device, it removes that device from the shared id list, so the catch in
 * SendNotification marks as FAILED only the devices still left in it. recordNotification writes
 * one MdNotificationStatus row per device and outcome and never throws.
 */
package com.me.mdm.server.notification;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.ios.APNSImpl;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.google.firebase.messaging.AndroidConfig;
import com.google.firebase.messaging.MulticastMessage;
import com.me.devicemanagement.framework.server.fcm.FCMNotificationUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Wakes devices so that they fetch their queued commands. Apple devices (type 1) get an MDM push
 * through APNs with the push details of IOSCommunicationDetails; Android agents (type 2, and 201
 * for the pre Android 7 reset passcode notice) get an FCM message to the token in
 * ManagedDeviceNotification. Every wake-up is recorded per device in MdNotificationStatus; a
 * platform without a push sender here (Windows, Chrome) is recorded as NOT_SENT.
 */
public class NotificationHandler {

    private static final Logger logger = Logger.getLogger("PushNotificationLogger");

    /**
     * Priority is stored in each record. Only HIGH_PRIORITY selects FCM high priority; any other
     * value is sent as normal.
     */
    public static final int NORMAL_PRIORITY = 0;
    public static final int HIGH_PRIORITY = 1;

    /**
     * The single-list overload passes a device's platform type as its notification type, so
     * platform 1 reaches the APNs case and platform 2 the FCM case.
     */
    public static final int IOS_NOTIFICATION = 1;
    public static final int ANDROID_NOTIFICATION = 2;
    public static final int ANDROID_LEGACY_NOTIFICATION = 201;

    /** FCM sends at most 500 tokens in one multicast message. */
    private static final int FCM_MAX_TOKENS = 500;

    /**
     * The app name given to the FCMNotificationUtils built for each batch.
     */
    private static final String FCM_APP_NAME = "MDMAndroidAgent";

    private static NotificationHandler handler = null;

    /**
     * Creates the instance lazily on the first call. The method is synchronized so that concurrent
     * first calls share one instance.
     */
    public static synchronized NotificationHandler getInstance() {
        if (handler == null) {
            handler = new NotificationHandler();
        }
        return handler;
    }

    /**
     * Wakes each device through the sender of its own platform (ManagedDevice.PLATFORM_TYPE).
     */
    public void SendNotification(List resourceList) {
        // LinkedHashMap keeps platforms in order of first appearance. For ids [a iOS, b Android, c
        // iOS] this sends type 1 to [a, c] and then type 2 to [b], both at normal priority.
        Map<Integer, List<Long>> platformToDevices = new LinkedHashMap<>();
        for (Object resource : resourceList) {
            Long resourceId = ((Number) resource).longValue();
            int platformType = MDMUtil.getInstance().getPlatformType(resourceId);
            platformToDevices.computeIfAbsent(platformType, k -> new ArrayList<>()).add(resourceId);
        }
        for (Map.Entry<Integer, List<Long>> entry : platformToDevices.entrySet()) {
            SendNotification(entry.getValue(), entry.getKey(), NORMAL_PRIORITY);
        }
    }

    public void SendNotification(List resourceList, int notificationType) {
        SendNotification(resourceList, notificationType, NORMAL_PRIORITY);
    }

    /**
     * Failures are logged and recorded, never thrown, so the commands queued before stay queued.
     */
    public void SendNotification(List resourceList, int notificationType, int priority) {
        logger.log(Level.INFO, "Sending notification type {0} priority {1} to {2}", new Object[]{notificationType, priority, resourceList});
        // Copies the ids into a new list of longs and drops nulls. The senders remove entries from
        // this list as they go, while the caller's list stays untouched.
        List<Long> resourceIds = new ArrayList<>();
        for (Object resource : resourceList) {
            if (resource != null) {
                resourceIds.add(((Number) resource).longValue());
            }
        }
        // An empty or all-null input writes no records at all.
        if (resourceIds.isEmpty()) {
            return;
        }
        try {
            switch (notificationType) {
                case IOS_NOTIFICATION:
                    sendAPNsNotification(resourceIds, notificationType, priority);
                    break;
                case ANDROID_NOTIFICATION:
                case ANDROID_LEGACY_NOTIFICATION:
                    sendFCMNotification(resourceIds, notificationType, priority);
                    break;
                default:
                    logger.log(Level.WARNING, "No push sender for notification type {0}; wake-up recorded for {1}", new Object[]{notificationType, resourceIds});
                    for (Long resourceId : resourceIds) {
                        recordNotification(resourceId, notificationType, priority, "NOT_SENT", "No push sender for this platform");
                    }
                    break;
            }
        } catch (Exception e) {
            // By now resourceIds holds only the devices the sender had not yet removed, so these
            // FAILED records cover the devices left when the exception was thrown. String.valueOf
            // turns a null message into the text "null".
            logger.log(Level.SEVERE, "Exception while sending notification type " + notificationType + " to " + resourceIds, e);
            for (Long resourceId : resourceIds) {
                recordNotification(resourceId, notificationType, priority, "FAILED", String.valueOf(e.getMessage()));
            }
        }
    }

    private void sendAPNsNotification(List<Long> resourceIds, int notificationType, int priority) throws Exception {
        // One read fetches the push details of every requested device. The rows are then indexed
        // by RESOURCE_ID for lookup in the loop below.
        DataObject dataObject = MDMUtil.getPersistence().get("IOSCommunicationDetails", new Criteria(Column.getColumn("IOSCommunicationDetails", "RESOURCE_ID"), resourceIds.toArray(), 8));
        Map<Long, Row> resourceToDetails = new HashMap<>();
        Iterator<Row> rows = dataObject.getRows("IOSCommunicationDetails");
        while (rows.hasNext()) {
            Row row = rows.next();
            resourceToDetails.put(((Number) row.get("RESOURCE_ID")).longValue(), row);
        }
        // Iterates over a copy because each device is removed from resourceIds once its outcome is
        // recorded. That removal keeps the catch block in SendNotification from recording the
        // device again.
        for (Long resourceId : new ArrayList<>(resourceIds)) {
            Row row = resourceToDetails.get(resourceId);
            // A missing row and a row without DEVICE_TOKEN both count as NO_TOKEN. PUSH_MAGIC and
            // TOPIC are passed as stored.
            if (row == null || row.get("DEVICE_TOKEN") == null) {
                logger.log(Level.WARNING, "No APNs push details for resource {0}", resourceId);
                recordNotification(resourceId, notificationType, priority, "NO_TOKEN", "No APNs token stored for the device");
                resourceIds.remove(resourceId);
                continue;
            }
            HashMap additionalParams = new HashMap();
            additionalParams.put("RESOURCE_ID", resourceId);
            additionalParams.put("UDID", row.get("UDID"));
            // The boolean returned by wakeUpDeviceWithERID decides between SENT and FAILED.
            // additionalParams carries the device's id and UDID.
            if (APNSImpl.getInstance().wakeUpDeviceWithERID((String) row.get("DEVICE_TOKEN"), (String) row.get("PUSH_MAGIC"), (String) row.get("TOPIC"), additionalParams)) {
                recordNotification(resourceId, notificationType, priority, "SENT", "Handed to APNs");
            } else {
                recordNotification(resourceId, notificationType, priority, "FAILED", "APNs did not take the push");
            }
            resourceIds.remove(resourceId);
        }
    }

    private void sendFCMNotification(List<Long> resourceIds, int notificationType, int priority) throws Exception {
        DataObject dataObject = MDMUtil.getPersistence().get("ManagedDeviceNotification", new Criteria(Column.getColumn("ManagedDeviceNotification", "RESOURCE_ID"), resourceIds.toArray(), 8));
        List<Long> tokenResources = new ArrayList<>();
        List<String> tokens = new ArrayList<>();
        Iterator<Row> rows = dataObject.getRows("ManagedDeviceNotification");
        while (rows.hasNext()) {
            Row row = rows.next();
            String token = (String) row.get("NOTIFICATION_TOKEN");
            // Only non-empty tokens are kept. tokenResources and tokens grow in step, so index i
            // of one matches index i of the other, and the batching below depends on this.
            if (token != null && !token.isEmpty()) {
                tokenResources.add(((Number) row.get("RESOURCE_ID")).longValue());
                tokens.add(token);
            }
        }
        // Devices without a usable token are recorded NO_TOKEN and dropped before any FCM setup,
        // so they are recorded even if the project lookup below fails.
        for (Long resourceId : new ArrayList<>(resourceIds)) {
            if (!tokenResources.contains(resourceId)) {
                logger.log(Level.WARNING, "No FCM token for resource {0}", resourceId);
                recordNotification(resourceId, notificationType, priority, "NO_TOKEN", "No FCM token stored for the device");
                resourceIds.remove(resourceId);
            }
        }
        // With no tokens there is nothing to send, and every device has already been recorded.
        if (tokens.isEmpty()) {
            return;
        }
        // The app code comes from fcm.android.agent.app.code, with "1" as the default. A
        // non-numeric value throws NumberFormatException, and the caller then records FAILED for
        // the devices that have tokens.
        int appCode = Integer.parseInt(MDMUtil.getInstance().getMDMApplicationProperties().getProperty("fcm.android.agent.app.code", "1").trim());
        FCMNotificationUtils fcmUtils = new FCMNotificationUtils();
        JSONObject projectDetails = fcmUtils.getFCMProjectDetails(appCode);
        // An empty project object means no FCM project is set up. The devices with tokens are
        // recorded NOT_SENT instead of FAILED, and the method returns without raising.
        if (projectDetails.length() == 0) {
            logger.log(Level.WARNING, "FCM project is not configured for app code {0}; wake-up recorded for {1}", new Object[]{appCode, tokenResources});
            for (Long resourceId : tokenResources) {
                recordNotification(resourceId, notificationType, priority, "NOT_SENT", "FCM project is not configured");
            }
            return;
        }
        // Built once and shared by every batch message.
        AndroidConfig androidConfig = AndroidConfig.builder()
                .setPriority(priority == HIGH_PRIORITY ? AndroidConfig.Priority.HIGH : AndroidConfig.Priority.NORMAL)
                .build();
        // Slices both lists by FCM_MAX_TOKENS. For 1200 tokens this gives batches [0,500),
        // [500,1000) and [1000,1200); min() caps the last end at the list size.
        for (int start = 0; start < tokens.size(); start += FCM_MAX_TOKENS) {
            int end = Math.min(tokens.size(), start + FCM_MAX_TOKENS);
            List<String> tokenBatch = new ArrayList<>(tokens.subList(start, end));
            List<Long> resourceBatch = new ArrayList<>(tokenResources.subList(start, end));
            // Each message carries the notification type as text under the data key
            // NotificationType, so a 201 notice and a normal wake-up differ in their payload.
            MulticastMessage message = MulticastMessage.builder()
                    .addAllTokens(tokenBatch)
                    .putData("NotificationType", String.valueOf(notificationType))
                    .setAndroidConfig(androidConfig)
                    .build();
            // Each batch gets its own FCMNotificationUtils, built from a new JSONObject parsed
            // from the project details' text. The three lists in the returned map decide each
            // device's record.
            HashMap result = new FCMNotificationUtils(FCM_APP_NAME, new JSONObject(projectDetails.toString())).sendNotificationToApp(message, resourceBatch, tokenBatch);
            for (Object resourceId : (List) result.get("NotificationSuccessList")) {
                recordNotification((Long) resourceId, notificationType, priority, "SENT", null);
            }
            for (Object resourceId : (List) result.get("NotificationFailureList")) {
                recordNotification((Long) resourceId, notificationType, priority, "FAILED", "FCM refused the message");
            }
            for (Object resourceId : (List) result.get("NotificationReRegisterList")) {
                recordNotification((Long) resourceId, notificationType, priority, "REREGISTER", "FCM token is no longer valid");
            }
            // The batch is removed only after all three lists are recorded, so an exception in a
            // later batch leaves this batch out of the caller's FAILED records.
            resourceIds.removeAll(resourceBatch);
        }
    }

    /**
     * Writes a new row on every call, so repeated wake-ups add rows instead of replacing one.
     * remarks may be null, as for FCM successes, and NOTIFIED_TIME is in epoch milliseconds. Write
     * failures are logged and swallowed so that the callers' loops carry on with the other
     * devices.
     */
    private void recordNotification(Long resourceId, int notificationType, int priority, String status, String remarks) {
        try {
            DataObject dataObject = MDMUtil.getPersistence().constructDataObject();
            Row row = new Row("MdNotificationStatus");
            row.set("RESOURCE_ID", resourceId);
            row.set("NOTIFICATION_TYPE", notificationType);
            row.set("PRIORITY", priority);
            row.set("STATUS", status);
            row.set("REMARKS", remarks);
            row.set("NOTIFIED_TIME", System.currentTimeMillis());
            dataObject.addRow(row);
            MDMUtil.getPersistence().add(dataObject);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while recording notification of " + resourceId, e);
        }
    }
}
