package com.adventnet.sym.server.mdm.command;

import com.me.mdm.server.notification.NotificationHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Command helpers for iOS devices.
 */
public class CommandUtil {

    private static final Logger logger = Logger.getLogger("MDMLogger");

    /**
     * Queues the install of the web-clip app catalog on the device and wakes it up through APNs.
     */
    public static void installAppCatalogWebclip(Long resourceId) {
        try {
            DeviceCommandRepository.getInstance().addDefaultAppCatalogCommand(resourceId, "DefaultAppCatalogWebClips");
            List resourceList = new ArrayList();
            resourceList.add(resourceId);
            NotificationHandler.getInstance().SendNotification(resourceList, NotificationHandler.IOS_NOTIFICATION);
            logger.log(Level.INFO, "App catalog web clip install queued for resource {0}", resourceId);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while installing the IOS App Catalog web clip on device " + resourceId, e);
        }
    }
}
