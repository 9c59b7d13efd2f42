package com.me.mdm.googlemgmt.transform.android;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.google.api.services.androidmanagement.v1.model.Policy;
import com.google.api.services.androidmanagement.v1.model.DeviceConnectivityManagement;
import com.me.mdm.googlemgmt.Constants.GoogleMgmtPolicyConstants;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Restrictions payload (config 186) to the policy's device restrictions. USB data transfer stays disallowed by default, as in the default policy.
 */
public class DO2RestrictionsPolicyHandler implements DO2PolicyHandler {

    private static Logger logger = Logger.getLogger("MDMConfigLogger");

    @Override
    public Policy addPolicy(Policy policy, DataObject dataObject, Properties props) {
        try {
            if (dataObject != null && dataObject.containsTable("AndroidRestrictionsPolicy")) {
                Row row = dataObject.getFirstRow("AndroidRestrictionsPolicy");
                policy.setCameraDisabled(!getBoolean(row, "ALLOW_CAMERA", true));
                policy.setScreenCaptureDisabled(!getBoolean(row, "ALLOW_SCREEN_CAPTURE", true));
                policy.setBluetoothDisabled(!getBoolean(row, "ALLOW_BLUETOOTH", true));
                policy.setFactoryResetDisabled(!getBoolean(row, "ALLOW_FACTORY_RESET", true));
                policy.setAddUserDisabled(!getBoolean(row, "ALLOW_ADD_USER", true));
                policy.setInstallUnknownSourcesAllowed(getBoolean(row, "ALLOW_UNKNOWN_SOURCES", false));
                policy.setDeviceConnectivityManagement(new DeviceConnectivityManagement().setUsbDataAccess(getBoolean(row, "ALLOW_USB_FILE_TRANSFER", true) ? GoogleMgmtPolicyConstants.USBDataAccess.ALLOW_USB_DATA_TRANSFER : GoogleMgmtPolicyConstants.USBDataAccess.DISALLOW_USB_FILE_TRANSFER));
            }
        } catch (Exception exception) {
            logger.log(Level.SEVERE, "[DO2RestrictionsPolicyHandler] Exception while reading AndroidRestrictionsPolicy data", exception);
        }
        return policy;
    }

    @Override
    public Policy removePolicy(Policy policy, DataObject dataObject, Properties props) {
        return getDefaultPolicy(policy, null, props);
    }

    @Override
    public List<String> getUpdateMask() {
        return Arrays.asList("cameraDisabled", "screenCaptureDisabled", "bluetoothDisabled", "factoryResetDisabled", "addUserDisabled", "installUnknownSourcesAllowed", "deviceConnectivityManagement.usbDataAccess");
    }

    @Override
    public Policy getDefaultPolicy(Policy policy, Set<String> updateMask, Properties props) {
        policy.setCameraDisabled(false);
        policy.setScreenCaptureDisabled(false);
        policy.setBluetoothDisabled(false);
        policy.setFactoryResetDisabled(false);
        policy.setAddUserDisabled(false);
        policy.setInstallUnknownSourcesAllowed(false);
        policy.setDeviceConnectivityManagement(new DeviceConnectivityManagement().setUsbDataAccess(GoogleMgmtPolicyConstants.USBDataAccess.DISALLOW_USB_DATA_TRANSFER));
        if (updateMask != null) {
            updateMask.addAll(getUpdateMask());
        }
        return policy;
    }

    @Override
    public void updatePolicy(Map<String, Policy> policyIdToPolicyMap, Policy newPolicy, Properties props) {
        for (Policy policy : policyIdToPolicyMap.values()) {
            policy.setCameraDisabled(newPolicy.getCameraDisabled());
            policy.setScreenCaptureDisabled(newPolicy.getScreenCaptureDisabled());
            policy.setBluetoothDisabled(newPolicy.getBluetoothDisabled());
            policy.setFactoryResetDisabled(newPolicy.getFactoryResetDisabled());
            policy.setAddUserDisabled(newPolicy.getAddUserDisabled());
            policy.setInstallUnknownSourcesAllowed(newPolicy.getInstallUnknownSourcesAllowed());
            policy.setDeviceConnectivityManagement(newPolicy.getDeviceConnectivityManagement());
        }
    }

    private static boolean getBoolean(Row row, String column, boolean defaultValue) {
        Object value = row.get(column);
        return value == null ? defaultValue : Boolean.parseBoolean(String.valueOf(value));
    }

    private static Integer getInteger(Row row, String column) {
        Object value = row.get(column);
        return value == null ? null : Integer.valueOf(String.valueOf(value));
    }
}
