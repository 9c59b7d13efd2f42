package com.adventnet.sym.server.mdm.command;

/**
 * Inventory and security commands started from the console.
 */
public class DeviceInvCommandHandler {

    private static DeviceInvCommandHandler invCommandHandler = null;

    public static DeviceInvCommandHandler getInstance() {
        if (invCommandHandler == null) {
            invCommandHandler = new DeviceInvCommandHandler();
        }
        return invCommandHandler;
    }

    /**
     * The I18N remark key stored with the command status when the command is started.
     */
    public String getRemarksString(String commandName) {
        switch (commandName) {
            case "EraseDevice":
                return "mdm.inv.remarks.erase_device_initiated";
            case "CorporateWipe":
                return "mdm.inv.remarks.corporate_wipe_initiated";
            case "DeviceLock":
                return "mdm.inv.remarks.device_lock_initiated";
            default:
                return "mdm.inv.remarks.command_initiated";
        }
    }
}
