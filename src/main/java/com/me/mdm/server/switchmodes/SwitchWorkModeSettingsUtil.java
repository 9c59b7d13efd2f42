package com.me.mdm.server.switchmodes;

import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.adventnet.sym.server.mdm.util.MDMDBUtil;
import com.me.mdm.server.apps.IOSAppVersionChecker;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Switch work mode (the agent's work / personal mode switch) support checks.
 */
public class SwitchWorkModeSettingsUtil {

    private static final Logger logger = Logger.getLogger("MDMConfigLogger");

    /** Lowest iOS version on which the agent supports switching work mode. */
    public static final String MIN_SUPPORTED_OS_VERSION = "14.0";

    /**
     * True for iPhones and iPads (not Macs) running at least MIN_SUPPORTED_OS_VERSION.
     */
    public static boolean isDeviceSupportsSwitchWorkMode(Long resourceId) {
        try {
            if (MDMUtil.getInstance().getPlatformType(resourceId) != 1 || MDMUtil.getInstance().isMacDevice(resourceId)) {
                return false;
            }
            String osVersion = (String) MDMDBUtil.getValueFromDB("MdDeviceInfo", "RESOURCE_ID", resourceId, "OS_VERSION");
            return new IOSAppVersionChecker().isVersionNumberGreaterOrEqual(osVersion, MIN_SUPPORTED_OS_VERSION);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while checking switch work mode support of " + resourceId, ex);
            return false;
        }
    }
}
