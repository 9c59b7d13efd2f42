/*
 * Handles a queued iOS-family TokenUpdate check-in and records the device's push details.
 * processQueuedCommand unpacks the queue JSON and passes the plist map to
 * handleTokenUpdateMessage. That method reads the push identifiers and stores them for a known
 * device whose enrollment status is 3. It queues a device-configured command when the device
 * reports AwaitingConfiguration. When isEnrollmentCommandAllowed agrees, checkAndAddInitialCmds
 * replaces the device's queued commands, and the device gets a wake-up push. If no exception is
 * thrown, the re-enroll and mobile-config-upgrade requests for this request and UDID are removed
 * at the end, whichever branch ran.
 */
package com.me.mdm.server.enrollment.checkin;

import com.adventnet.sym.server.mdm.PlistWrapper;
import com.adventnet.sym.server.mdm.command.DeviceCommandRepository;
import com.adventnet.sym.server.mdm.core.ManagedDeviceHandler;
import com.adventnet.sym.server.mdm.inv.InventoryUtil;
import com.adventnet.sym.server.mdm.ios.APNSImpl;
import com.adventnet.sym.server.mdm.util.MDMiOSEntrollmentUtil;
import com.me.mdm.server.adep.DeviceConfiguredCommandHandler;
import com.me.mdm.server.command.CommandResponseProcessor;
import com.me.mdm.server.enrollment.MDMEnrollmentRequestHandler;
import com.me.mdm.server.enrollment.ios.MDMProfileInstallationHandler;
import com.me.mdm.server.enrollment.ios.MobileConfigUpgradeHandler;
import com.me.mdm.server.notification.NotificationHandler;
import com.me.mdm.server.notification.PushNotificationHandler;
import com.me.mdm.server.privacy.PrivacySettingsHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Used as a queued response processor, so it takes work items from a queue rather than handling
 * the check-in request directly.
 */
public class TokenUpdateProcessor implements CommandResponseProcessor.QueuedResponseProcessor {

    private Logger logger = Logger.getLogger("MDMEnrollment");
    private Logger checkinLogger = Logger.getLogger("MDMCheckinLogger");
    private String className = "TokenUpdateProcessor";

    /**
     * Every exception, including a missing key, a failed cast or an unparsable request id, is
     * logged and swallowed. The method always returns null.
     */
    @Override
    public JSONObject processQueuedCommand(JSONObject dataFromQueue) {
        Logger.getLogger("MDMLogger").log(Level.INFO, "inside TokenUpdateProcessor.processQueuedCommand()");
        String messageType = "TokenUpdate";
        try {
            JSONObject jsonObject = dataFromQueue.getJSONObject("hashPlist");
            // toMap turns nested JSON into plain Java maps. Later reads cast values to String, so
            // plist fields such as AwaitingConfiguration must arrive as strings like "true".
            HashMap hashPlist = (HashMap) jsonObject.toMap();
            String erid = dataFromQueue.getString("ENROLLMENT_REQUEST_ID");
            // The request id arrives as a string. A non-numeric value throws
            // NumberFormatException, which the outer catch logs.
            Long enrollmentRequestId = Long.parseLong(erid);
            Long customerId = dataFromQueue.getLong("CUSTOMER_ID");
            String udid = dataFromQueue.getString("UDID");
            String devicePlatform = dataFromQueue.getString("platform");
            // customerId, the queue-level UDID and reqTime are only logged; the handler reads the
            // UDID from the plist instead.
            Long reqTime = (Long) dataFromQueue.get("reqTime");
            Logger.getLogger("MDMLogger").log(Level.INFO, "TokenUpdateProcessor.processQueuedCommand():- enrollmentRequestId={0}, customerID={1}, udid={2}, reqTime={3}",
                    new Object[]{erid, customerId, udid, reqTime});
            this.handleTokenUpdateMessage(hashPlist, enrollmentRequestId, devicePlatform, messageType);
        } catch (Exception e) {
            Logger.getLogger("MDMLogger").log(Level.SEVERE, "Exception while TokenUpdateProcessor request queue", e);
        }
        return null;
    }

    /**
     * Everything below runs in order, and any exception propagates to processQueuedCommand, which
     * skips the cleanup calls at the end.
     */
    private void handleTokenUpdateMessage(HashMap hashPlist, Long enrollmentRequestId, String devicePlatform, String messageType) throws Exception {
        HashMap hsmap = new HashMap();
        String strUDID = (String) hashPlist.get("UDID");
        String strTopic = (String) hashPlist.get("Topic");
        String strPushMagic = (String) hashPlist.get("PushMagic");
        String strToken = (String) hashPlist.get("Token");
        String strUnLockToken = (String) hashPlist.get("UnlockToken");
        // The Base64 Token is converted to its hex form. That form is what gets stored as
        // DeviceToken and used for the wake-up push.
        String strDecodedToken = PlistWrapper.getDecodedBase64HexValue(strToken);

        checkinLogger.log(Level.INFO, "{3}:{4} IOS MessageType:{0} UDID:{1} PushMagic:{2}", new Object[]{messageType, strUDID, strPushMagic, className, devicePlatform});
        // A missing unlock token only produces a log line; processing continues and null is stored
        // under UnlockToken.
        if (strUnLockToken == null) {
            logger.log(Level.INFO, "{0} => unlock Token is null", className);
        }

        hsmap.put("MessageType", "TokenUpdate");
        hsmap.put("UDID", strUDID);
        hsmap.put("Topic", strTopic);
        hsmap.put("DeviceToken", strDecodedToken);
        hsmap.put("PushMagic", strPushMagic);
        hsmap.put("UnlockToken", strUnLockToken);
        // resourceID is null when no managed device matches the UDID, and is then passed on as
        // null to the later calls.
        Long resourceID = ManagedDeviceHandler.getInstance().getResourceIDFromUDID(strUDID);
        int enrollmentStatus = MDMEnrollmentRequestHandler.getEnrollmentRequestStatus(enrollmentRequestId, strUDID);

        logger.log(Level.INFO, "Received Queue data-TokenUpdateProcessor, IOS MessageType:{0}, UDID :{1}, Topic :{2}, PushMagic :{3} for resourceID:{4} => enrollmentStatus:{5}", new Object[]{messageType, strUDID, strTopic, strPushMagic, resourceID, enrollmentStatus});
        // Token values are masked so they never reach the log
        logger.log(Level.FINE, "Received Queue data-TokenUpdateProcessor, IOS MessageType:{0}, UDID :{1}, Token :{2}, UnLockToken :{3} for resourceID:{4} => enrollmentStatus:{5}", new Object[]{messageType, strUDID, strDecodedToken == null ? null : "***", strUnLockToken == null ? null : "***", resourceID, enrollmentStatus});

        // Push details are cloned onto the existing device only when it is already known and its
        // request status is 3.
        if (resourceID != null && enrollmentStatus == 3) {
            PushNotificationHandler.cloneIOSCommunicationDetails(resourceID, strUDID, hsmap);
            logger.log(Level.WARNING, "Updated token update for resource : {0} ", resourceID);
        }

        // The configured-command step is skipped for macOS and sharedipadOS. A null devicePlatform
        // would throw here.
        if (hashPlist.containsKey("AwaitingConfiguration") && !devicePlatform.equalsIgnoreCase("macOS") && !devicePlatform.equalsIgnoreCase("sharedipadOS")) {
            // parseBoolean gives true only for "true" in any case, so any other string leaves the
            // command unqueued.
            boolean isAwaitingConfiguration = Boolean.parseBoolean((String) hashPlist.get("AwaitingConfiguration"));
            if (isAwaitingConfiguration) {
                DeviceConfiguredCommandHandler.addDeviceConfiguredCommand(strUDID);
            }
        }

        // Queue the initial enrollment commands and wake the device up
        boolean isEnrollmentCommandAllowed = this.isEnrollmentCommandAllowed(enrollmentRequestId, strUDID, enrollmentStatus);
        if (isEnrollmentCommandAllowed) {
            this.checkAndAddInitialCmds(resourceID, strUDID, devicePlatform, enrollmentRequestId, hashPlist);
            // Commands are queued before the wake-up push, so the device finds them waiting when
            // it connects.
            MDMProfileInstallationHandler.addOrUpdateProfileInstallationStatus(enrollmentRequestId, true);

            HashMap hsAdditionalParams = new HashMap();
            hsAdditionalParams.put("ENROLLMENT_REQUEST_ID", enrollmentRequestId);
            hsAdditionalParams.put("RESOURCE_ID", resourceID);
            hsAdditionalParams.put("UDID", strUDID);
            APNSImpl.getInstance().wakeUpDeviceWithERID(strDecodedToken, strPushMagic, strTopic, hsAdditionalParams);
            // The wake-up time is recorded after the push is sent and saved along with the token
            // fields in hsmap.
            hsmap.put("firstWakeUpTime", System.currentTimeMillis());
            PushNotificationHandler.updateiOSEnrollmentTempData(hsmap);
        } else {
            boolean hasMobileConfigUpgradeRequest = MobileConfigUpgradeHandler.hasMobileConfigUpgradeRequest(strUDID);
            // Without enrollment commands, a pending mobile-config upgrade on a status-3 device
            // still triggers an iOS notification to that one resource.
            if (hasMobileConfigUpgradeRequest && enrollmentStatus == 3) {
                ArrayList<Long> resourceList = new ArrayList<Long>();
                resourceList.add(resourceID);
                NotificationHandler.getInstance().SendNotification(resourceList, NotificationHandler.IOS_NOTIFICATION);
            }
        }
        // Clearing these requests here means a re-enroll request allows the enrollment path at
        // most once.
        MDMiOSEntrollmentUtil.removeReenrollReq(enrollmentRequestId);
        MobileConfigUpgradeHandler.removeMobileConfigUpgradeRequest(strUDID);
    }

    private boolean isEnrollmentCommandAllowed(Long enrollmentRequestId, String strUDID, int enrollmentRequestStatus) throws Exception {
        // Status 0 or 1 allows enrollment commands regardless of the device's managed state.
        boolean isEnrollmentRequestYetToBeUsedOrFailed = (enrollmentRequestStatus == 1)
                || (enrollmentRequestStatus == 0);
        int managedStatus = getManagedDeviceStatus(strUDID);
        // Otherwise the device must not be MANAGED and have a pending re-enroll request. A status
        // lookup failure yields -1, which counts as not managed.
        boolean isDeviceReEstablishingCommunication = (managedStatus != ManagedDeviceHandler.MANAGED_STATUS_MANAGED && MDMiOSEntrollmentUtil.getReenrollReq(enrollmentRequestId));
        boolean isEnrollmentCommandAllowed = isEnrollmentRequestYetToBeUsedOrFailed || isDeviceReEstablishingCommunication;

        logger.log(Level.INFO, "Enrollment Command Allowed: {0} | Enrollment Request Status: {1}  | Managed Status : {2} | Re-Establish Communication Allowed: {3}", new Object[]{isEnrollmentCommandAllowed, enrollmentRequestStatus, managedStatus, isDeviceReEstablishingCommunication});

        return isEnrollmentCommandAllowed;
    }

    private int getManagedDeviceStatus(String strUDID) {
        // -1 is returned when the lookup throws, so callers see an unmanaged status instead of an
        // exception.
        int managedDeviceStatus = -1;
        try {
            managedDeviceStatus = ManagedDeviceHandler.getInstance().getManagedDeviceStatus(strUDID);
        } catch (Exception e) {
            logger.log(Level.SEVERE, e, () -> "Exception while getting managed device status for UDID: " + strUDID);
        }
        return managedDeviceStatus;
    }

    private void checkAndAddInitialCmds(Long resourceID, String strUDID, String devicePlatform, long enrollmentRequestId, HashMap hashPlist) throws Exception {
        DeviceCommandRepository deviceCommandRepository = DeviceCommandRepository.getInstance();
        // The device's existing commands are removed first, so the list built below replaces its
        // queue rather than adding to it.
        deviceCommandRepository.removeAllCommandsForResource(resourceID, strUDID);
        // check inventory scan freq. for first time to get information fastly
        JSONObject privacySettingsJSON = new PrivacySettingsHandler().getPrivacySettingsJSONForEnrollmentRequest(enrollmentRequestId);
        boolean isMultiUser;
        int modelType;
        // The platform string picks the model type and multi-user flag for the scan list. For
        // example, "macOS" gives 3 and true, and an unknown platform falls back to 1 and false. A
        // null platform throws NullPointerException.
        switch (devicePlatform) {
            case "tvOS":
                modelType = 5;
                isMultiUser = false;
                break;
            case "macOS":
                modelType = 3;
                isMultiUser = true;
                break;
            case "sharedipadOS":
                modelType = 2;
                isMultiUser = true;
                break;
            case "iOS":
            default:
                modelType = 1;
                isMultiUser = false;
                break;
        }
        List scanCommandList = InventoryUtil.getInstance().getIosInvScanCommandList(modelType, isMultiUser, privacySettingsJSON, strUDID);
        // List.remove(Object) drops the first match of each name, and names not in the list are
        // ignored.
        scanCommandList.remove("GetLocation");
        scanCommandList.remove("ManagedApplicationList");
        scanCommandList.remove("ProfileList");
        scanCommandList.remove("ProvisioningProfileList");
        scanCommandList.remove("AvailableOSUpdates");
        List deviceCommandList = new ArrayList<>();
        // Enrollment is added first, the scan commands follow, and DefaultAppCatalogWebClips is
        // added last. This list order is what gets passed to addCommands.
        deviceCommandList.add(deviceCommandRepository.getDeviceCommandForUUID("Enrollment"));
        for (Object commandUUID : scanCommandList) {
            deviceCommandList.add(deviceCommandRepository.getDeviceCommandForUUID((String) commandUUID));
        }
        deviceCommandList.add(deviceCommandRepository.getDeviceCommandForUUID("DefaultAppCatalogWebClips"));

        List commandIdList = deviceCommandRepository.addCommands(deviceCommandList);
        deviceCommandRepository.assignCommandsToDevice(commandIdList, strUDID);
    }
}
