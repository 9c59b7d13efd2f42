/*
 * Records which enrollment steps each enrollment request has reached, keeping one row per request
 * and status code in the EnrollmentRequestStatusTracker table, and reports each newly reached step
 * to MICS tracking. A caller passes a StatusTracker constant. The handler first loads the
 * request's platform, enrollment type and template type, and whether that status is already
 * stored. It then either refreshes the stored row's time or inserts a new row and posts to a
 * platform-specific MICS controller. The database methods catch any Exception, log it at WARNING
 * and return normally, so callers never see a failure.
 */
package com.me.mdm.server.enrollment;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.devicemanagement.framework.server.util.query.delete.EcDeleteQuery;
import com.me.devicemanagement.framework.server.util.query.insert.EcInsertAddRow;
import com.me.devicemanagement.framework.server.util.query.insert.EcInsertQuery;
import com.me.devicemanagement.framework.server.util.query.select.EcSelectQuery;
import com.me.devicemanagement.framework.server.util.query.update.EcUpdateQuery;
import com.me.mdm.server.tracker.mics.MICSAndroidEnrollmentFeatureController;
import com.me.mdm.server.tracker.mics.MICSAppleEnrollmentFeatureController;
import com.me.mdm.server.tracker.mics.MICSEnrollmentFeatureController;
import com.me.mdm.server.tracker.mics.MICSMailerAPI;
import com.me.mdm.server.tracker.mics.MICSWindowsEnrollmentFeatureController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EnrollmentRequestStatusTrackerHandler {

    /**
     * Key under which geEnrollReqDetails stores whether a tracker row for the asked status already
     * exists. updateOrInsertEnrollmentReqStatusTracker reads it and defaults to false when the key
     * is absent, as when the request row is not found or the lookup failed.
     */
    public static final String IS_STATUS_PRESENT_IN_DB = "is_status_present_in_db";
    /**
     * Maps each StatusTracker constant to the status reported to MICS. It is filled once in the
     * static block below and only read afterward in this class, and postDataToMics posts nothing
     * for a constant missing here.
     */
    static Map<StatusTracker, MICSEnrollmentFeatureController.EnrollmentStatus> enrollmentStatusVsMicsTracking = new HashMap<>();

    static {
        EnrollmentRequestStatusTrackerHandler.enrollmentStatusVsMicsTracking.put(EnrollmentRequestStatusTrackerHandler.StatusTracker.ENROLLMENT_URL_ACCESSED, MICSEnrollmentFeatureController.EnrollmentStatus.ENROLLMENT_URL_ACCESSED);
        // The QR code status is reported under the MICS URL-authentication status; the other
        // entries keep the same name on both sides.
        EnrollmentRequestStatusTrackerHandler.enrollmentStatusVsMicsTracking.put(EnrollmentRequestStatusTrackerHandler.StatusTracker.AUTHENTICATED_THROUGH_QR_CODE, MICSEnrollmentFeatureController.EnrollmentStatus.AUTHENTICATED_THROUGH_URL);
        EnrollmentRequestStatusTrackerHandler.enrollmentStatusVsMicsTracking.put(EnrollmentRequestStatusTrackerHandler.StatusTracker.OTP_AUTHENTICATION_COMPLETED, MICSEnrollmentFeatureController.EnrollmentStatus.OTP_AUTHENTICATION_COMPLETED);
        EnrollmentRequestStatusTrackerHandler.enrollmentStatusVsMicsTracking.put(EnrollmentRequestStatusTrackerHandler.StatusTracker.AD_AUTHENTICATION_COMPLETED, MICSEnrollmentFeatureController.EnrollmentStatus.AD_AUTHENTICATION_COMPLETED);
        EnrollmentRequestStatusTrackerHandler.enrollmentStatusVsMicsTracking.put(EnrollmentRequestStatusTrackerHandler.StatusTracker.ANDROID_PRIVACY_MSG_PROCESSED, MICSEnrollmentFeatureController.EnrollmentStatus.ANDROID_PRIVACY_MSG_PROCESSED);
        EnrollmentRequestStatusTrackerHandler.enrollmentStatusVsMicsTracking.put(EnrollmentRequestStatusTrackerHandler.StatusTracker.APPLE_MOBILE_CONFIG_DOWNLOADED, MICSEnrollmentFeatureController.EnrollmentStatus.APPLE_MOBILE_CONFIG_DOWNLOADED);
        EnrollmentRequestStatusTrackerHandler.enrollmentStatusVsMicsTracking.put(EnrollmentRequestStatusTrackerHandler.StatusTracker.APPLE_AUTHENTICATION_MSG_SUCCEED, MICSEnrollmentFeatureController.EnrollmentStatus.APPLE_AUTHENTICATION_MSG_SUCCEED);
        EnrollmentRequestStatusTrackerHandler.enrollmentStatusVsMicsTracking.put(EnrollmentRequestStatusTrackerHandler.StatusTracker.APPLE_TOKEN_UPDATE_SUCCEED, MICSEnrollmentFeatureController.EnrollmentStatus.APPLE_TOKEN_UPDATE_SUCCEED);
        EnrollmentRequestStatusTrackerHandler.enrollmentStatusVsMicsTracking.put(EnrollmentRequestStatusTrackerHandler.StatusTracker.WINDOWS_DISCOVER_URL_ACCESSED, MICSEnrollmentFeatureController.EnrollmentStatus.WINDOWS_DISCOVER_URL_ACCESSED);
        EnrollmentRequestStatusTrackerHandler.enrollmentStatusVsMicsTracking.put(EnrollmentRequestStatusTrackerHandler.StatusTracker.WINDOWS_GET_POLICIES_URL_ACCESSED, MICSEnrollmentFeatureController.EnrollmentStatus.WINDOWS_GET_POLICIES_URL_ACCESSED);
        EnrollmentRequestStatusTrackerHandler.enrollmentStatusVsMicsTracking.put(EnrollmentRequestStatusTrackerHandler.StatusTracker.WINDOWS_WSTEP_URL_ACCESSED, MICSEnrollmentFeatureController.EnrollmentStatus.WINDOWS_WSTEP_URL_ACCESSED);
    }

    /**
     * Upserts the tracker row for one request and status. If a row is found for the pair, only
     * DB_UPDATED_TIME is refreshed. Otherwise a row is inserted and the step is posted to MICS, so
     * MICS sees each request and status pair once until clearEnrollRequestStatus removes the rows.
     */
    public static void updateOrInsertEnrollmentReqStatusTracker(Long enrollReqId, EnrollmentRequestStatusTrackerHandler.StatusTracker trackingStatus) {
        try {
            HashMap<String, Object> enrollReqDetails = EnrollmentRequestStatusTrackerHandler.geEnrollReqDetails(enrollReqId, trackingStatus);
            if ((Boolean)enrollReqDetails.getOrDefault(IS_STATUS_PRESENT_IN_DB, Boolean.FALSE)) {
                EcUpdateQuery updateQuery = EcUpdateQuery.into("EnrollmentRequestStatusTracker").set("DB_UPDATED_TIME", MDMUtil.getCurrentTime()).where("ENROLLMENT_REQUEST_ID").equal(enrollReqId).and("STATUS").equal(trackingStatus.getStatus());
                updateQuery.build().updateThroughPersistence();
            } else {
                // The insert runs before posting, so if posting throws, the row still exists and a
                // later call for the same pair takes the update branch without posting again.
                EcInsertQuery.into("EnrollmentRequestStatusTracker").newRow((EcInsertAddRow row) -> row.set("ENROLLMENT_REQUEST_ID", enrollReqId).set("STATUS", trackingStatus.getStatus()).set("DB_UPDATED_TIME", MDMUtil.getCurrentTime())).build().insertThroughPersistence();
                EnrollmentRequestStatusTrackerHandler.postDataToMics(enrollReqDetails, trackingStatus);
            }
        } catch (Exception exception) {
            Logger.getLogger("MDMEnrollment").log(Level.WARNING, "Exception in updateEnrollmentReqStatusTracker func ", exception);
        }
    }

    /**
     * Marks status 1 for the request, with the same upsert and one-time MICS posting as above.
     */
    public static void updateEnrollmentUrlAccessedStatus(Long enrollReqId) {
        EnrollmentRequestStatusTrackerHandler.updateOrInsertEnrollmentReqStatusTracker(enrollReqId, EnrollmentRequestStatusTrackerHandler.StatusTracker.ENROLLMENT_URL_ACCESSED);
    }

    /**
     * Marks status 41, which updateEnrollReqStatusIfMobileConfigDownloaded later checks for before
     * recording further steps.
     */
    public static void updateMobileConfigDownloadStatus(Long enrollReqId) {
        EnrollmentRequestStatusTrackerHandler.updateOrInsertEnrollmentReqStatusTracker(enrollReqId, EnrollmentRequestStatusTrackerHandler.StatusTracker.APPLE_MOBILE_CONFIG_DOWNLOADED);
    }

    /**
     * Deletes every tracker row of the request, whatever its status. A later update for any status
     * then inserts afresh and posts to MICS again.
     */
    public static void clearEnrollRequestStatus(Long enrollReqId) {
        try {
            EcDeleteQuery delQuery = EcDeleteQuery.from("EnrollmentRequestStatusTracker").where("ENROLLMENT_REQUEST_ID").equal(enrollReqId);
            delQuery.build().deleteThroughPersistence();
        } catch (Exception exception) {
            Logger.getLogger("MDMEnrollment").log(Level.WARNING, "Exception in clearEnrollReqStatus func ", exception);
        }
    }

    /**
     * Returns true only when a DeviceEnrollmentRequest row with this id has ENROLLMENT_TYPE 1. A
     * missing request and a failed query both give false.
     */
    public static boolean isInviteEnrollReq(Long enrollReqId) {
        boolean isInviteEnrollReq = false;
        try {
            // enrollment type 1 is an invite enrollment
            EcSelectQuery selectQuery = EcSelectQuery.from("DeviceEnrollmentRequest").selectFrom("DeviceEnrollmentRequest").columns("ENROLLMENT_REQUEST_ID").where("ENROLLMENT_REQUEST_ID").equal(enrollReqId).and("ENROLLMENT_TYPE").equal(1);
            isInviteEnrollReq = !selectQuery.build().getThroughPersistence().isEmpty();
        } catch (Exception exception) {
            Logger.getLogger("MDMEnrollment").log(Level.WARNING, "Exception while validating the enroll request ", exception);
        }
        return isInviteEnrollReq;
    }

    /**
     * Records statusTrackerConstant only when the request already has a row for
     * APPLE_MOBILE_CONFIG_DOWNLOADED (status 41); without that row the call does nothing. The
     * existence check and the upsert run as separate queries.
     */
    public static void updateEnrollReqStatusIfMobileConfigDownloaded(Long enrollReqId, EnrollmentRequestStatusTrackerHandler.StatusTracker statusTrackerConstant) {
        try {
            EcSelectQuery selectQuery = EcSelectQuery.from("EnrollmentRequestStatusTracker").selectFrom("EnrollmentRequestStatusTracker").columns("ENROLLMENT_REQUEST_ID", "STATUS").where("ENROLLMENT_REQUEST_ID").equal(enrollReqId).and("STATUS").equal(EnrollmentRequestStatusTrackerHandler.StatusTracker.APPLE_MOBILE_CONFIG_DOWNLOADED.getStatus());
            boolean isMobileConfigDownloaded = !selectQuery.build().getThroughPersistence().isEmpty();
            if (isMobileConfigDownloaded) {
                EnrollmentRequestStatusTrackerHandler.updateOrInsertEnrollmentReqStatusTracker(enrollReqId, statusTrackerConstant);
            }
        } catch (Exception exception) {
            Logger.getLogger("MDMEnrollment").log(Level.WARNING, "Exception while validating the enroll request ", exception);
        }
    }

    /**
     * Builds, from a single query, the details map used by the upsert and by postDataToMics. The
     * query takes the request row, left-joined to its template through EnrollmentTemplateToRequest
     * and to all of its tracker rows. Left joins keep the request even when it has no template or
     * no tracker rows. On a missing request or an exception, the map comes back empty.
     */
    public static HashMap<String, Object> geEnrollReqDetails(Long enrollReqId, EnrollmentRequestStatusTrackerHandler.StatusTracker statusTracker) {
        HashMap<String, Object> enrollReqDetails = new HashMap<>();
        try {
            EcSelectQuery selectQuery = EcSelectQuery.from("DeviceEnrollmentRequest")
                    .selectFrom("DeviceEnrollmentRequest")
                    .columns("ENROLLMENT_REQUEST_ID", "ENROLLMENT_TYPE", "PLATFORM_TYPE")
                    .selectFrom("EnrollmentTemplate").columns("TEMPLATE_ID", "TEMPLATE_TYPE")
                    .selectFrom("EnrollmentRequestStatusTracker").columns("ENROLLMENT_REQUEST_ID", "STATUS")
                    .leftJoin("EnrollmentTemplateToRequest").on("ENROLLMENT_REQUEST_ID").equals("DeviceEnrollmentRequest", "ENROLLMENT_REQUEST_ID")
                    .leftJoin("EnrollmentTemplate").on("TEMPLATE_ID").equals("EnrollmentTemplateToRequest", "TEMPLATE_ID")
                    .leftJoin("EnrollmentRequestStatusTracker").on("ENROLLMENT_REQUEST_ID").equals("DeviceEnrollmentRequest", "ENROLLMENT_REQUEST_ID")
                    .where("DeviceEnrollmentRequest", "ENROLLMENT_REQUEST_ID").equal(enrollReqId);
            DataObject enrollReqDO = selectQuery.build().getThroughPersistence();

            // The DataObject lacks this table when no request matches the id, and then the map
            // stays empty.
            if (enrollReqDO.containsTable("DeviceEnrollmentRequest")) {
                enrollReqDetails.put("ENROLLMENT_REQUEST_ID", enrollReqId);
                Row deviceEnrollReqRow = enrollReqDO.getFirstRow("DeviceEnrollmentRequest");
                enrollReqDetails.put("PLATFORM_TYPE", deviceEnrollReqRow.get("PLATFORM_TYPE"));
                enrollReqDetails.put("ENROLLMENT_TYPE", deviceEnrollReqRow.get("ENROLLMENT_TYPE"));
                // Tests the joined tracker rows of this request against this status code; for
                // example, asking with APPLE_MOBILE_CONFIG_DOWNLOADED checks the rows against 41.
                Criteria c = new Criteria(Column.getColumn("EnrollmentRequestStatusTracker", "STATUS"), Integer.valueOf(statusTracker.getStatus()), 0);
                enrollReqDetails.put(IS_STATUS_PRESENT_IN_DB, enrollReqDO.getRow("EnrollmentRequestStatusTracker", c) != null);
                // With no linked template this key is left out, and postDataToMics then passes -1
                // as the template type.
                if (enrollReqDO.containsTable("EnrollmentTemplate")) {
                    enrollReqDetails.put("TEMPLATE_TYPE", enrollReqDO.getFirstValue("EnrollmentTemplate", "TEMPLATE_TYPE"));
                }
            }
        } catch (Exception exception) {
            Logger.getLogger("MDMEnrollment").log(Level.WARNING, "Exception while getting the enroll request ", exception);
        }
        return enrollReqDetails;
    }

    /**
     * Sends one tracking entry only when three things hold: the status has a MICS mapping, the
     * platform type is 1, 2 or 3, and the chosen controller returns a non-null enrollment type for
     * the request's enrollment and template types.
     */
    private static void postDataToMics(HashMap<String, Object> enrollReqDetails, EnrollmentRequestStatusTrackerHandler.StatusTracker statusTracker) {
        if (EnrollmentRequestStatusTrackerHandler.enrollmentStatusVsMicsTracking.containsKey(statusTracker)) {
            MICSEnrollmentFeatureController enrollmentFeatureController = null;
            // Platform 1 selects the Apple controller, 2 Android and 3 Windows. Any other value
            // leaves the controller null, and nothing is posted.
            switch ((Integer) enrollReqDetails.get("PLATFORM_TYPE")) {
                case 1:
                    enrollmentFeatureController = new MICSAppleEnrollmentFeatureController();
                    break;
                case 2:
                    enrollmentFeatureController = new MICSAndroidEnrollmentFeatureController();
                    break;
                case 3:
                    enrollmentFeatureController = new MICSWindowsEnrollmentFeatureController();
                    break;
                default:
                    break;
            }
            if (enrollmentFeatureController != null) {
                // A null result ends the method without posting.
                MICSMailerAPI.MICSMailerSubFeature enrollmentType = enrollmentFeatureController.getEnrollmentType((Integer) enrollReqDetails.get("ENROLLMENT_TYPE"), (Integer) enrollReqDetails.getOrDefault("TEMPLATE_TYPE", -1));
                if (enrollmentType != null) {
                    MICSMailerAPI.MICSMailerSubFeature enrollmentStatus = EnrollmentRequestStatusTrackerHandler.enrollmentStatusVsMicsTracking.get(statusTracker);
                    // The tracking payload is built from a two-element list, enrollment type first
                    // and mapped status second, and handed back to the same controller.
                    enrollmentFeatureController.addTrackingData(enrollmentFeatureController.getTrackingJSON(new ArrayList<>(Arrays.asList(enrollmentType, enrollmentStatus))));
                }
            }
        }
    }

    /**
     * Enrollment steps, each with the integer code stored in the STATUS column. Stored rows are
     * matched by this value, so changing a code leaves existing rows unmatched, and the step would
     * be inserted and posted again.
     */
    public enum StatusTracker {
        ENROLLMENT_URL_ACCESSED(1),
        AUTHENTICATED_THROUGH_QR_CODE(11),
        OTP_AUTHENTICATION_COMPLETED(12),
        AD_AUTHENTICATION_COMPLETED(13),
        ANDROID_PRIVACY_MSG_PROCESSED(31),
        APPLE_MOBILE_CONFIG_DOWNLOADED(41),
        APPLE_AUTHENTICATION_MSG_SUCCEED(50),
        APPLE_TOKEN_UPDATE_SUCCEED(51),
        WINDOWS_DISCOVER_URL_ACCESSED(70),
        WINDOWS_GET_POLICIES_URL_ACCESSED(71),
        WINDOWS_WSTEP_URL_ACCESSED(72);

        private final int status;

        StatusTracker(int status) {
            this.status = status;
        }

        public int getStatus() {
            return status;
        }
    }
}
