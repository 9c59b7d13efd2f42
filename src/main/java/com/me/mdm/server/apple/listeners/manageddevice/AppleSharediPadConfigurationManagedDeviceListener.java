/*
 * Handles device registration for platform type 1 by loading the shared-iPad data for the resource
 * and queuing commands from it. A shared iPad configuration command is queued when
 * AppleMultiUserUtils judges that data to be a shared-iPad configuration. A device-configured
 * command is queued whenever the data object is non-null and non-empty. The device is woken once,
 * and only if at least one command was queued.
 */
package com.me.mdm.server.apple.listeners.manageddevice;

import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.mdm.command.DeviceCommandRepository;
import com.adventnet.sym.server.mdm.core.DeviceEvent;
import com.adventnet.sym.server.mdm.core.ManagedDeviceListener;
import com.me.mdm.server.adep.DeviceConfiguredCommandHandler;
import com.me.mdm.server.apple.useraccount.AppleMultiUserUtils;

import java.util.Collections;
import java.util.logging.Level;

public class AppleSharediPadConfigurationManagedDeviceListener extends ManagedDeviceListener {

    @Override
    public void deviceRegistered(DeviceEvent deviceEvent) {
        Long resourceID = deviceEvent.resourceID;
        // Devices of any other platform type pass through without any lookup, command or wake-up.
        int devicePlatform = deviceEvent.platformType;
        if (devicePlatform == 1) {
            mdmlogger.log(Level.INFO, "Entering AppleSharediPadConfigurationManagedDeviceListener:deviceRegistered : {0} | UDID: {1}", new Object[]{deviceEvent.resourceID, deviceEvent.udid});
            boolean addSharedDeviceConfiguration;
            DataObject sharedIPadDO = AppleMultiUserUtils.getSharedIpadDO(resourceID);
            addSharedDeviceConfiguration = AppleMultiUserUtils.isSharedIPadConfiguration(sharedIPadDO);
            boolean wakeupDevice = false;
            if (addSharedDeviceConfiguration) {
                DeviceCommandRepository.getInstance().addSharedIPadConfiguration(Collections.singletonList(resourceID));
                mdmlogger.log(Level.INFO,"Added SharedDeviceConfigurationCommand for resource: {0}", deviceEvent.udid);
                wakeupDevice = true;
            }
            // This check is independent of the one above, so a device can get both commands,
            // either one, or neither.
            if ((sharedIPadDO != null) && (!sharedIPadDO.isEmpty())) {
                DeviceConfiguredCommandHandler.addDeviceConfiguredCommand(resourceID);
                wakeupDevice = true;
            }
            // A single wake-up covers both queued commands.
            if(wakeupDevice) {
                deviceEvent.wakeUpDevice(devicePlatform);
            }
            mdmlogger.log(Level.INFO, "Exiting AppleSharediPadConfigurationManagedDeviceListener:deviceRegistered: {0} | UDID: {1}", new Object[]{deviceEvent.resourceID, deviceEvent.udid});
        }
    }
}
