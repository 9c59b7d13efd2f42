/*
 * Turns enrollment requests into tracking data per platform. A subclass fixes the platform name,
 * the invite and self-enrollment sub-features and a template-to-sub-feature map. getEnrollmentType
 * picks one sub-feature, getTrackingJSON wraps a list of sub-features into a JSON object, and
 * addTrackingData passes that object on to MICSMailerAPI, logging instead of throwing on failure.
 */
package com.me.mdm.server.tracker.mics;

import java.util.ArrayList;
import java.util.Map;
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

    /**
     * Progress steps share the sub-feature interface, so they can travel in the same list as an
     * enrollment type.
     */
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
     * Set once by the subclass constructor; the map is read only for admin enrollments.
     */
    private final String platform;
    private final MICSMailerAPI.MICSMailerSubFeature inviteEnrollment;
    private final MICSMailerAPI.MICSMailerSubFeature selfEnrollment;
    private final Map<Integer, MICSMailerAPI.MICSMailerSubFeature> adminEnrollmentByTemplate;

    protected MICSEnrollmentFeatureController(String platform, MICSMailerAPI.MICSMailerSubFeature inviteEnrollment,
            MICSMailerAPI.MICSMailerSubFeature selfEnrollment, Map<Integer, MICSMailerAPI.MICSMailerSubFeature> adminEnrollmentByTemplate) {
        this.platform = platform;
        this.inviteEnrollment = inviteEnrollment;
        this.selfEnrollment = selfEnrollment;
        this.adminEnrollmentByTemplate = adminEnrollmentByTemplate;
    }

    /**
     * The enrollment type sub-feature of this platform, or null when the combination is not
     * tracked. Enrollment type 1 is invite and 2 self enrollment; admin enrollments (type 3) are
     * told apart by their template type (-1 when the request has no template).
     */
    public MICSMailerAPI.MICSMailerSubFeature getEnrollmentType(Integer enrollmentType, Integer templateType) {
        if (enrollmentType == null) {
            return null;
        }
        switch (enrollmentType) {
            case 1:
                return inviteEnrollment;
            case 2:
                return selfEnrollment;
            case 3:
                // The null check matters because the immutable maps built with Map.of throw
                // NullPointerException on a null key. A template of -1, or any template the map
                // lacks, returns null.
                return templateType == null ? null : adminEnrollmentByTemplate.get(templateType);
            default:
                return null;
        }
    }

    protected String getPlatform() {
        return platform;
    }

    public JSONObject getTrackingJSON(ArrayList<MICSMailerAPI.MICSMailerSubFeature> subFeatures) {
        JSONObject trackingJSON = new JSONObject();
        trackingJSON.put("Feature", FEATURE_NAME);
        trackingJSON.put("Platform", getPlatform());
        JSONArray subFeatureArray = new JSONArray();
        // Names go in list order; an empty list gives an empty SubFeatures array, and a null
        // element throws NullPointerException.
        for (MICSMailerAPI.MICSMailerSubFeature subFeature : subFeatures) {
            subFeatureArray.put(subFeature.name());
        }
        trackingJSON.put("SubFeatures", subFeatureArray);
        return trackingJSON;
    }

    public void addTrackingData(JSONObject trackingJSON) {
        try {
            // Failures are logged, so the caller never sees an exception.
            MICSMailerAPI.addTrackingData(FEATURE_NAME, trackingJSON);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while adding MICS tracking data", ex);
        }
    }
}
