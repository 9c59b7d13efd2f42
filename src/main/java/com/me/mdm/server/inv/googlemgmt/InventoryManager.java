package com.me.mdm.server.inv.googlemgmt;

import com.adventnet.sym.server.mdm.core.ManagedDeviceHandler;
import com.adventnet.sym.server.mdm.util.MDMDBUtil;
import com.google.api.services.androidmanagement.v1.model.Device;
import com.me.mdm.googlemgmt.Constants.GoogleMgmtConstants;
import com.me.mdm.googlemgmt.Utils.DeviceUtil;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Device integrity (Play Integrity / SafetyNet) of Android Management devices.
 */
public class InventoryManager {

    private static final Logger logger = Logger.getLogger("MDMGoogleMgmtLogger");
    private static InventoryManager inventoryManager = null;

    public static InventoryManager getInstance() {
        if (inventoryManager == null) {
            inventoryManager = new InventoryManager();
        }
        return inventoryManager;
    }

    /**
     * The devicePosture of the device's securityPosture (requested in the enrollment and asset
     * scan fields), read as JSON so it is found whether or not the client declares the field.
     */
    private String getDevicePosture(Device device) {
        Object securityPosture = device.get("securityPosture");
        if (securityPosture instanceof Map && ((Map) securityPosture).get("devicePosture") != null) {
            return String.valueOf(((Map) securityPosture).get("devicePosture"));
        }
        return GoogleMgmtConstants.Security.POSTURE_UNSPECIFIED;
    }

    /**
     * Stores the device's security posture as its integrity status, for a managed device.
     */
    public void updateSafetyNetForAndroidManagement(Device device) {
        try {
            String udid = DeviceUtil.getInstance().getDeviceID(device.getName());
            Long resourceID = ManagedDeviceHandler.getInstance().getResourceIDFromUDID(udid);
            if (resourceID == null) {
                return;
            }
            MDMDBUtil.addOrUpdateRow("MdSafetyNetStatus", "RESOURCE_ID", resourceID, new Object[][]{
                    {"SECURITY_POSTURE", getDevicePosture(device)}, {"IS_COMPROMISED", isCompromised(device)},
                    {"UPDATED_TIME", System.currentTimeMillis()}});
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while updating device integrity status", ex);
        }
    }

    private boolean isCompromised(Device device) {
        return GoogleMgmtConstants.Security.POTENTIALLY_COMPROMISED.equals(getDevicePosture(device));
    }

    /**
     * A device Google reports as potentially compromised (for example rooted) is not compliant.
     */
    public boolean checkComplianceForAndroidMgmtDevice(Device device, Long customerID) {
        boolean compliant = !isCompromised(device);
        if (!compliant) {
            logger.log(Level.WARNING, "Android Management device {0} of customer {1} is potentially compromised", new Object[]{device.getName(), customerID});
        }
        return compliant;
    }
}
