/*
 * Turns Android device security and lost-mode requests into commands. Wipe, lock and passcode
 * reset each store a command against the device's resource ID through DeviceCommandRepository,
 * then notify the resource list, so the command is stored before the device is prompted. Both wipe
 * overloads share one private helper. Lost-mode calls instead add platform and resource fields to
 * the message and pass it to CommandFacade.
 */
package com.me.mdm.server.factory.android;

import com.adventnet.sym.server.mdm.DeviceDetails;
import com.adventnet.sym.server.mdm.command.DeviceCommandRepository;
import com.adventnet.sym.server.mdm.core.DeviceEvent;
import com.adventnet.sym.server.mdm.core.ManagedDeviceHandler;
import com.adventnet.sym.server.mdm.util.VersionChecker;
import com.me.mdm.api.command.CommandFacade;
import com.me.mdm.server.notification.NotificationHandler;

import java.util.List;
import java.util.logging.Level;

import org.json.JSONObject;

public class NativeAgentInventoryCommandHandler extends BaseCommandHandler   {


	@Override
	public void initiateDeviceWipe(DeviceDetails bean, List resourceList, String commandUUID, Long userID) {
		initiateDeviceWipe(Long.valueOf(bean.resourceId), resourceList, commandUUID);
	}

	@Override
	public void initiateDeviceWipe(DeviceEvent deviceEvent, List resourceList, String commandUUID, Long userID) {
		initiateDeviceWipe(deviceEvent.resourceID, resourceList, commandUUID);
	}
	
	/**
	 * Any exception from storing the command or sending the notification is logged and swallowed
	 * here, so wipe callers see no error, unlike the lock and reset methods, which throw.
	 */
	private void initiateDeviceWipe(Long resourceID, List resourceList, String commandUUID) {
		try {
			DeviceCommandRepository.getInstance().addSecurityCommand(resourceID, commandUUID);
			// The wipe notification alone is sent with HIGH_PRIORITY.
			NotificationHandler.getInstance().SendNotification(resourceList, NotificationHandler.ANDROID_NOTIFICATION,NotificationHandler.HIGH_PRIORITY);
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "[NativeAgentInventoryCommandHandler] Exception while initiating ME mgmt device wipe", ex);
		}
	}

	
	
	@Override
        public void initiateDeviceLockOrSendNotification(DeviceDetails bean, List resourceList, String command, Long userID) throws Exception {
		DeviceCommandRepository.getInstance().addSecurityCommand(Long.valueOf(bean.resourceId), command);
		// The notification type here is the bean's platform value, not a fixed Android constant.
		NotificationHandler.getInstance().SendNotification(resourceList, bean.platform);
        }
	@Override
	public void initiateResetPasscode(DeviceDetails bean, List resourceList, String commandUUID, Long userID) throws Exception {
	    // Profile-owner devices are split by OS version: for example, osVersion "8.1" takes the
	    // first branch, with flag 1 and the standard notification, while "6.0" takes the second,
	    // with flag 2 and the legacy notification. Devices that are not profile owners always get
	    // flag 1 and the standard notification.
	    if (ManagedDeviceHandler.getInstance().isProfileOwner(bean.resourceId)) {
            if(new VersionChecker().isGreaterOrEqual(bean.osVersion, "7.0")){
                DeviceCommandRepository.getInstance().addSecurityCommand(Long.valueOf(bean.resourceId), commandUUID, 1);
                NotificationHandler.getInstance().SendNotification(resourceList, NotificationHandler.ANDROID_NOTIFICATION);
            }
            else { // For below 7.0
                DeviceCommandRepository.getInstance().addSecurityCommand(Long.valueOf(bean.resourceId), commandUUID, 2);
                NotificationHandler.getInstance().SendNotification(resourceList, NotificationHandler.ANDROID_LEGACY_NOTIFICATION);
            }
            
        } else { // Device is not a profile owner
            DeviceCommandRepository.getInstance().addSecurityCommand(Long.valueOf(bean.resourceId), commandUUID, 1);
            NotificationHandler.getInstance().SendNotification(resourceList, NotificationHandler.ANDROID_NOTIFICATION);
        }
	}


    @Override
    public void sendEnableLostModeCommand(JSONObject profileMessage, Long customerID, Long userID, Long resourceID, DeviceDetails bean) {
	// Writes into the caller's JSONObject, so these keys stay on it afterwards. RESOURCE_ID comes
	// from the resourceID argument, not bean.resourceId.
	profileMessage.put("PLATFORM_TYPE", bean.platform);
	profileMessage.put("RESOURCE_ID", resourceID);
    new CommandFacade().sendEnableLostModeCommand(profileMessage, customerID, userID);
    }


    @Override
    public void sendDisableLostModeCommand(JSONObject profileMessage, Long customerID, Long userID, Long resourceID, DeviceDetails bean) {
	profileMessage.put("PLATFORM_TYPE", bean.platform);
	profileMessage.put("RESOURCE_ID", resourceID);
    new CommandFacade().sendDisableLostModeCommand(profileMessage, customerID, userID);
    }
	
	
}
