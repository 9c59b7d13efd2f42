/*
 * Builds comma-separated field lists from fixed name lists for device queries and update masks.
 * Enrollment fields carry a "devices." prefix, while asset-scan fields are bare names. The
 * asset-scan list depends on the customer's privacy settings.
 */
package com.me.mdm.googlemgmt.core;

import com.me.mdm.server.privacy.PrivacySettingsHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class AndroidMgmtRequestFieldsProvider {
    public static final List<String> ENROLLMENT_REQUEST = Arrays.asList("devices.name",
            "devices.enrollmentTime",
            "devices.enrollmentTokenData",
            "devices.softwareInfo.androidVersion",
            "devices.softwareInfo.androidDevicePolicyVersionCode",
            "devices.hardwareInfo.model",
            "devices.state",
            "devices.managementMode",
            "devices.securityPosture",
            "devices.hardwareInfo.serialNumber",
            "devices.hardwareInfo.enterpriseSpecificId",
            "devices.apiLevel",
            "devices.ownership");

    public static final List<String> ASSET_SCAN_REQUEST = Arrays.asList(
            "name",
            "hardwareInfo",
            "softwareInfo",
            "managementMode",
            "apiLevel",
            "powerManagementEvents",
            "memoryInfo",
            "memoryEvents",
            "deviceSettings",
            "securityPosture",
            "appliedPasswordPolicies",
            "applicationReports",
            "ownership");


    public static final List<String> AGENT_SETTINGS = Arrays.asList(
            "shortSupportMessage",
            "longSupportMessage"
            );

    public static String getEnrollmentRequestFields(){
        return StringUtils.join(ENROLLMENT_REQUEST.toArray(), ",");
    }

    public static String getAssetScanRequestFields(Long customerID){
        JSONObject jsonObject = new PrivacySettingsHandler().getPrivacyDetails(customerID);
        // A missing "fetch_installed_app" setting reads as -1.
        int fetchUserInstalledApps = jsonObject.optInt("fetch_installed_app", -1);

        // Only the exact value 0 keeps "applicationReports". The default -1, and any other value,
        // take the else branch, which drops it.
        if(fetchUserInstalledApps == 0){
            return StringUtils.join(ASSET_SCAN_REQUEST.toArray(), ",");
        }else{
            // The list is copied because the list from Arrays.asList is fixed-size, so calling
            // remove on ASSET_SCAN_REQUEST itself would throw UnsupportedOperationException.
            List<String> privacyList = new ArrayList<>(ASSET_SCAN_REQUEST);
            privacyList.remove("applicationReports");
            return StringUtils.join(privacyList.toArray(), ",");
        }
    }

    public static String getPerDevicePolicyUpdateMask(){
        return "policyName";
    }

    public static String getAgentSettingsUpdateMask() {
        return StringUtils.join(AGENT_SETTINGS.toArray(), ",");
    }

}
