package com.me.mdm.server.adep;

import com.adventnet.sym.server.mdm.command.DeviceCommandRepository;

import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Queues the DeviceConfigured command, which lets an Apple device that waits in Setup Assistant
 * ("AwaitingConfiguration") go on once the server has sent its configuration.
 */
public class DeviceConfiguredCommandHandler {

    private static final Logger logger = Logger.getLogger("MDMEnrollment");

    public static final String DEVICE_CONFIGURED = "DeviceConfigured";

    /**
     * For a device that is still enrolling, addressed by its UDID.
     */
    public static void addDeviceConfiguredCommand(String udid) {
        try {
            DeviceCommandRepository repository = DeviceCommandRepository.getInstance();
            repository.assignCommandsToDevice(repository.addCommands(Collections.singletonList(repository.getDeviceCommandForUUID(DEVICE_CONFIGURED))), udid);
            logger.log(Level.INFO, "DeviceConfigured command queued for udid {0}", udid);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while adding DeviceConfigured command for udid " + udid, e);
        }
    }

    public static void addDeviceConfiguredCommand(Long resourceId) {
        try {
            DeviceCommandRepository.getInstance().assignCommandToDevice(DEVICE_CONFIGURED, resourceId);
            logger.log(Level.INFO, "DeviceConfigured command queued for resource {0}", resourceId);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while adding DeviceConfigured command for resource " + resourceId, e);
        }
    }
}
