/*
 * Maps the restrictions row onto seven device-level policy fields, each named in the update mask.
 * Allow flags are inverted into the policy's disabled flags. A missing column falls back to the
 * default passed to getBoolean, so a row without ALLOW_CAMERA leaves the camera enabled. Removing
 * the payload goes through the base class to setDefaultPolicy, and updatePolicy pushes the
 * resulting values onto every stored policy.
 */
package com.me.mdm.googlemgmt.transform.android;

import com.adventnet.persistence.Row;
import com.google.api.services.androidmanagement.v1.model.Policy;
import com.google.api.services.androidmanagement.v1.model.DeviceConnectivityManagement;
import com.me.mdm.googlemgmt.Constants.GoogleMgmtPolicyConstants;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Restrictions payload (config 186) to the policy's device restrictions. USB data transfer stays disallowed by default, as in the default policy.
 */
public class DO2RestrictionsPolicyHandler extends DO2RowPolicyHandler {

    public DO2RestrictionsPolicyHandler() {
        super("AndroidRestrictionsPolicy");
    }

    @Override
    protected void addPolicyFromRow(Policy policy, Row row) {
        // ALLOW_CAMERA = "false" becomes cameraDisabled = true. Any value that parseBoolean does
        // not read as true, such as "yes", also disables the camera.
        policy.setCameraDisabled(!getBoolean(row, "ALLOW_CAMERA", true));
        policy.setScreenCaptureDisabled(!getBoolean(row, "ALLOW_SCREEN_CAPTURE", true));
        policy.setBluetoothDisabled(!getBoolean(row, "ALLOW_BLUETOOTH", true));
        policy.setFactoryResetDisabled(!getBoolean(row, "ALLOW_FACTORY_RESET", true));
        policy.setAddUserDisabled(!getBoolean(row, "ALLOW_ADD_USER", true));
        // Not inverted, because this field is already phrased as an allowance. A missing column
        // keeps unknown sources off.
        policy.setInstallUnknownSourcesAllowed(getBoolean(row, "ALLOW_UNKNOWN_SOURCES", false));
        // Only the usbDataAccess member is set, in a new DeviceConnectivityManagement that
        // replaces any existing one on the policy.
        policy.setDeviceConnectivityManagement(new DeviceConnectivityManagement().setUsbDataAccess(getBoolean(row, "ALLOW_USB_FILE_TRANSFER", true) ? GoogleMgmtPolicyConstants.USBDataAccess.ALLOW_USB_DATA_TRANSFER : GoogleMgmtPolicyConstants.USBDataAccess.DISALLOW_USB_FILE_TRANSFER));
    }

    @Override
    public List<String> getUpdateMask() {
        return Arrays.asList("cameraDisabled", "screenCaptureDisabled", "bluetoothDisabled", "factoryResetDisabled", "addUserDisabled", "installUnknownSourcesAllowed", "deviceConnectivityManagement.usbDataAccess");
    }

    @Override
    protected void setDefaultPolicy(Policy policy) {
        policy.setCameraDisabled(false);
        policy.setScreenCaptureDisabled(false);
        policy.setBluetoothDisabled(false);
        policy.setFactoryResetDisabled(false);
        policy.setAddUserDisabled(false);
        policy.setInstallUnknownSourcesAllowed(false);
        // Unlike the row path with a missing column, the default leaves USB data transfer
        // disallowed.
        policy.setDeviceConnectivityManagement(new DeviceConnectivityManagement().setUsbDataAccess(GoogleMgmtPolicyConstants.USBDataAccess.DISALLOW_USB_DATA_TRANSFER));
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
}
