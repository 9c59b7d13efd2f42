package com.me.mdm.googlemgmt.core.Enrollment;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class EnrollmentQRParser {

    private static final Logger mdmEnrollmentLogger = Logger.getLogger("MDMEnrollment");

    public static final String PROVISIONING_PACKAGE_DOWNLOAD_LOCATION = "android.app.extra.PROVISIONING_DEVICE_ADMIN_PACKAGE_DOWNLOAD_LOCATION";

    public static final String PROVISIONING_ADMIN_EXTRAS_BUNDLE = "android.app.extra.PROVISIONING_ADMIN_EXTRAS_BUNDLE";

    public static final String PROVISIONING_ADMIN_SIGNATURE_CHECKSUM = "android.app.extra.PROVISIONING_DEVICE_ADMIN_SIGNATURE_CHECKSUM";

    public static final String PROVISIONING_EXTRA_ENROLLMENT_TOKEN = "com.google.android.apps.work.clouddpc.EXTRA_ENROLLMENT_TOKEN";


    public static final String PROVISIONING_WIFI_SSID = "android.app.extra.PROVISIONING_WIFI_SSID";
    public static final String PROVISIONING_WIFI_PASSWORD = "android.app.extra.PROVISIONING_WIFI_PASSWORD";
    public static final String PROVISIONING_WIFI_SECURITY_TYPE = "android.app.extra.PROVISIONING_WIFI_SECURITY_TYPE";
    public static final String PROVISIONING_WIFI_HIDDEN = "android.app.extra.PROVISIONING_WIFI_HIDDEN";

    private String qrString;

    /**
     * Takes Google Invite QR JSON string to verify and extract values from it.
     * @param jsonString Scanned Google Invite QR JSON string
     */
    public EnrollmentQRParser(String jsonString){
        qrString = jsonString;
    }

    /**
     * Returns JSON object in below mentioned format if Google Invite QR JSON is valid,
     * Else throws exception
     * {
     *  "android.app.extra.PROVISIONING_ADMIN_EXTRAS_BUNDLE": {
     *      "com.google.android.apps.work.clouddpc.EXTRA_ENROLLMENT_TOKEN": "<enrollment_token>"
     *       }
     * }
     * @return Returns JSON object in above mentioned format
     * @throws Exception Thrown when QR is not a valid Google Invite QR
     */
    public JSONObject getAdminExtrasBundle() throws Exception {
        // Null and empty input are rejected here, before any JSON parsing is tried.
        if(qrString == null || qrString.isEmpty()){
            throw new Exception("Google Invite QR JSON is empty");
        }
        // This check parses outside the try below. Malformed JSON therefore throws JSONException
        // from here, unwrapped and unlogged.
        if(!isValidGoogleInviteQRJSON()){
            throw new Exception("Google Invite QR JSON is invalid. Missing Admin Extras Bundle");
        }
        JSONObject qrJSON;

        try {
            qrJSON = new JSONObject(qrString);
            JSONObject adminExtrasBundleJSON = qrJSON.getJSONObject(PROVISIONING_ADMIN_EXTRAS_BUNDLE);
            // The result wraps only the admin extras bundle under its own key. Every other
            // top-level key in the QR, such as the Wi-Fi extras, is left out.
            JSONObject adminExtrasBundle = new JSONObject().put(PROVISIONING_ADMIN_EXTRAS_BUNDLE, adminExtrasBundleJSON);
            return  adminExtrasBundle;
        }catch (JSONException e) {
            mdmEnrollmentLogger.log(Level.WARNING, "[EnrollmentQRParser] Exception occurred while creating JSONObject of AdminExtras Bundle", e);
            throw new Exception(e);
        }
    }

    /**
     * Checks if passed JSON is a valid Google Invite QR Data
     * @return true when JSON has Admin Extras Bundle, which further has an Enrollment Token
     */
    public boolean isValidGoogleInviteQRJSON(){
        boolean isValid = false;
        // Malformed text throws JSONException here instead of the method returning false.
        JSONObject qrJSON = new JSONObject(qrString);
        if(qrJSON.has(PROVISIONING_ADMIN_EXTRAS_BUNDLE)) {
            // getJSONObject throws if this key holds something other than a JSON object.
            JSONObject adminExtrasBundleJSON = qrJSON.getJSONObject(PROVISIONING_ADMIN_EXTRAS_BUNDLE);
            //Enrollment Token is mandatory field in AdminExtras Bundle
            if(adminExtrasBundleJSON.has(PROVISIONING_EXTRA_ENROLLMENT_TOKEN)){
                isValid = true;
            }
        }
        return isValid;
    }


    public String getExtraEnrollmentTokenFromQR(){
        JSONObject qrJSON = new JSONObject(qrString);
        if(qrJSON.has(PROVISIONING_ADMIN_EXTRAS_BUNDLE)) {
            JSONObject adminExtrasBundleJSON = qrJSON.getJSONObject(PROVISIONING_ADMIN_EXTRAS_BUNDLE);
            //Enrollment Token is mandatory field in AdminExtras Bundle
            if(adminExtrasBundleJSON.has(PROVISIONING_EXTRA_ENROLLMENT_TOKEN)){
                return adminExtrasBundleJSON.getString(PROVISIONING_EXTRA_ENROLLMENT_TOKEN);
            }
        }
        // Returns null when either the bundle or the enrollment token is absent.
        return null;
    }
}
