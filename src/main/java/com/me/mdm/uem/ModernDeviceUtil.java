package com.me.mdm.uem;

import com.adventnet.sym.server.mdm.util.MDMUtil;

/**
 * Modern management helpers.
 */
public class ModernDeviceUtil {

    /**
     * A resource is capable of modern management (MDM alongside the endpoint agent) when it is a
     * Mac or a Windows device.
     */
    public static boolean isModernManagementCapableResource(long resourceId) throws Exception {
        int platformType = MDMUtil.getInstance().getPlatformType(resourceId);
        if (platformType == MDMUtil.PLATFORM_WINDOWS) {
            return true;
        }
        return platformType == MDMUtil.PLATFORM_IOS && MDMUtil.getInstance().isMacDevice(resourceId);
    }
}
