package com.me.mdm.server.tracker.mics;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tracks enrollment progress per platform for feature-usage reporting. Tracking data is kept in
 * MICSTrackingData until it is reported.
 */
public abstract class MICSEnrollmentFeatureController {

    protected static final Logger logger = Logger.getLogger("MDMEnrollment");

    public static final String FEATURE_NAME = "Enrollment";

    public enum EnrollmentStatus implements MICSMailerAPI.MICSMailerSubFeature {
        ENROLLMENT_URL_ACCESSED,
        AUTHENTICATED_THROUGH_URL,
        OTP_AUTHENTICATION_COMPLETED,
        AD_AUTHENTICATION_COMPLETED,
        ANDROID_PRIVACY_MSG_PROCESSED,
        APPLE_MOBILE_CONFIG_DOWNLOADED,
        APPLE_AUTHENTICATION_MSG_SUCCEED,
        APPLE_TOKEN_UPDATE_SUCCEED,
        WINDOWS_DISCOVER_URL_ACCESSED,
        WINDOWS_GET_POLICIES_URL_ACCESSED,
        WINDOWS_WSTEP_URL_ACCESSED
    }

    /**
     * The enrollment type sub-feature of this platform, or null when the combination is not
     * tracked. templateType is -1 when the request has no template.
     */
    public abstract MICSMailerAPI.MICSMailerSubFeature getEnrollmentType(Integer enrollmentType, Integer templateType);

    protected abstract String getPlatform();

    public JSONObject getTrackingJSON(ArrayList<MICSMailerAPI.MICSMailerSubFeature> subFeatures) {
        JSONObject trackingJSON = new JSONObject();
        trackingJSON.put("Feature", FEATURE_NAME);
        trackingJSON.put("Platform", getPlatform());
        JSONArray subFeatureArray = new JSONArray();
        for (MICSMailerAPI.MICSMailerSubFeature subFeature : subFeatures) {
            subFeatureArray.put(subFeature.name());
        }
        trackingJSON.put("SubFeatures", subFeatureArray);
        return trackingJSON;
    }

    public void addTrackingData(JSONObject trackingJSON) {
        try {
            Row row = new Row("MICSTrackingData");
            row.set("FEATURE_NAME", FEATURE_NAME);
            row.set("TRACKING_DATA", trackingJSON.toString());
            row.set("ADDED_TIME", System.currentTimeMillis());
            WritableDataObject dataObject = new WritableDataObject();
            dataObject.addRow(row);
            DataAccess.add(dataObject);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while adding MICS tracking data", ex);
        }
    }
}
