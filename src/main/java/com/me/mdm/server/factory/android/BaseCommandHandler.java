package com.me.mdm.server.factory.android;

import com.adventnet.sym.server.mdm.DeviceDetails;
import com.adventnet.sym.server.mdm.core.DeviceEvent;

import java.util.List;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Security actions sent to an Android device (wipe, lock or notify, passcode reset, lost mode).
 * Each Android agent type supplies its own way of delivering them.
 */
public abstract class BaseCommandHandler {

    protected Logger logger = Logger.getLogger("MDMLogger");

    public abstract void initiateDeviceWipe(DeviceDetails bean, List resourceList, String commandUUID, Long userID);

    public abstract void initiateDeviceWipe(DeviceEvent deviceEvent, List resourceList, String commandUUID, Long userID);

    public abstract void initiateDeviceLockOrSendNotification(DeviceDetails bean, List resourceList, String command, Long userID) throws Exception;

    public abstract void initiateResetPasscode(DeviceDetails bean, List resourceList, String commandUUID, Long userID) throws Exception;

    public abstract void sendEnableLostModeCommand(JSONObject profileMessage, Long customerID, Long userID, Long resourceID, DeviceDetails bean);

    public abstract void sendDisableLostModeCommand(JSONObject profileMessage, Long customerID, Long userID, Long resourceID, DeviceDetails bean);
}
