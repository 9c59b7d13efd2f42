package com.me.mdm.api.command;

import com.adventnet.sym.server.mdm.command.DeviceCommandRepository;
import com.adventnet.sym.server.mdm.util.MDMDBUtil;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.mdm.server.location.lostmode.LostModeDataHandler;
import com.me.mdm.server.notification.NotificationHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Device command entry points of the API layer.
 */
public class CommandFacade {

    private static final Logger logger = Logger.getLogger("MDMLogger");

    /**
     * Puts the device (RESOURCE_ID, PLATFORM_TYPE in the message) in lost mode: the lost mode
     * record becomes enable-pending with the lock message, phone number and footnote given, the
     * EnableLostMode command is queued and the device is woken up.
     */
    public void sendEnableLostModeCommand(JSONObject message, Long customerId, Long userId) {
        sendLostModeCommand(message, customerId, userId, LostModeDataHandler.LOST_MODE_ENABLE_PENDING, "EnableLostMode");
    }

    /**
     * Takes the device out of lost mode: the record becomes disable-pending, the DisableLostMode
     * command is queued and the device is woken up.
     */
    public void sendDisableLostModeCommand(JSONObject message, Long customerId, Long userId) {
        sendLostModeCommand(message, customerId, userId, LostModeDataHandler.LOST_MODE_DISABLE_PENDING, "DisableLostMode");
    }

    private void sendLostModeCommand(JSONObject message, Long customerId, Long userId, int trackingStatus, String command) {
        Long resourceId = message.getLong("RESOURCE_ID");
        int platformType = message.getInt("PLATFORM_TYPE");
        try {
            List<Object[]> columnValues = new ArrayList<>();
            columnValues.add(new Object[]{"TRACKING_STATUS", trackingStatus});
            columnValues.add(new Object[]{"CUSTOMER_ID", customerId});
            columnValues.add(new Object[]{"USER_ID", userId});
            for (String column : new String[]{"LOCK_SCREEN_MESSAGE", "PHONE_NUMBER", "FOOTNOTE"}) {
                if (message.has(column)) {
                    columnValues.add(new Object[]{column, message.optString(column)});
                }
            }
            columnValues.add(new Object[]{"UPDATED_TIME", System.currentTimeMillis()});
            MDMDBUtil.addOrUpdateRow("LostModeTrackInfo", "RESOURCE_ID", resourceId, columnValues.toArray(new Object[0][]));
            DeviceCommandRepository.getInstance().assignCommandToDevice(command, resourceId);
            List resourceList = new ArrayList();
            resourceList.add(resourceId);
            NotificationHandler.getInstance().SendNotification(resourceList, platformType);
            logger.log(Level.INFO, "{0} queued for resource {1} by user {2}", new Object[]{command, resourceId, userId});
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while sending " + command + " to " + resourceId, ex);
            throw new RuntimeException("Failed to send " + command + " to " + resourceId, ex);
        }
    }
}
