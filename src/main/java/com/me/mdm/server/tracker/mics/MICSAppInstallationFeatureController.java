package com.me.mdm.server.tracker.mics;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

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
            trackingJSON.put("PackageType", packageType);
            JSONArray subFeatures = new JSONArray();
            subFeatures.put(installationStatus.name());
            trackingJSON.put("SubFeatures", subFeatures);
            Row row = new Row("MICSTrackingData");
            row.set("FEATURE_NAME", FEATURE_NAME);
            row.set("TRACKING_DATA", trackingJSON.toString());
            row.set("ADDED_TIME", System.currentTimeMillis());
            WritableDataObject dataObject = new WritableDataObject();
            dataObject.addRow(row);
            DataAccess.add(dataObject);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while adding MICS app installation tracking data", ex);
        }
    }
}
