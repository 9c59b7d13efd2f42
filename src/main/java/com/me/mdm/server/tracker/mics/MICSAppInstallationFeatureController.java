/*
 * Turns one app installation result into a tracking JSON object with the feature name, platform
 * name, package type and one status sub-feature, and hands it to MICSMailerAPI under the
 * AppInstallation feature. Failures are logged and never reach the caller.
 */
package com.me.mdm.server.tracker.mics;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tracks app installation results per platform and package type for feature-usage reporting.
 * Tracking data is kept in MICSTrackingData until it is reported.
 */
public class MICSAppInstallationFeatureController {

    private static final Logger logger = Logger.getLogger("MDMConfigLogger");

    public static final String FEATURE_NAME = "AppInstallation";

    public enum InstallationStatus implements MICSMailerAPI.MICSMailerSubFeature {
        INSTALLATION_SUCCESS,
        INSTALLATION_FAILED
    }

    /**
     * Null and any code other than 1 to 4 give Unknown, so unexpected platforms are still
     * recorded.
     */
    private static String getPlatformName(Integer platformType) {
        if (platformType == null) {
            return "Unknown";
        }
        switch (platformType) {
            case 1:
                return "Apple";
            case 2:
                return "Android";
            case 3:
                return "Windows";
            case 4:
                return "Chrome";
            default:
                return "Unknown";
        }
    }

    public static void addTrackingData(Integer platformType, Integer packageType, InstallationStatus installationStatus) {
        try {
            JSONObject trackingJSON = new JSONObject();
            trackingJSON.put("Feature", FEATURE_NAME);
            trackingJSON.put("Platform", getPlatformName(platformType));
            // A null packageType leaves the PackageType key out, since org.json's put with a null
            // value removes the key.
            trackingJSON.put("PackageType", packageType);
            JSONArray subFeatures = new JSONArray();
            // A null installationStatus throws here; the catch below logs it and nothing is
            // recorded.
            subFeatures.put(installationStatus.name());
            trackingJSON.put("SubFeatures", subFeatures);
            MICSMailerAPI.addTrackingData(FEATURE_NAME, trackingJSON);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while adding MICS app installation tracking data", ex);
        }
    }
}
