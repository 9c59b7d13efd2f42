package com.me.mdm.server.enrollment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;


import com.me.devicemanagement.framework.server.util.TestDatabase;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The progress of an enrollment request is kept once per step, and the first time of each
 * step is reported to MICS with the enrollment type.
 */
class EnrollmentRequestStatusTrackerHandlerTest {

    private static final long INVITE = 4541L;
    private static final long ADMIN = 4542L;

    @BeforeAll
    static void requests() throws Exception {
        cleanUp();
        TestDatabase.execute("INSERT INTO DeviceEnrollmentRequest (ENROLLMENT_REQUEST_ID, ENROLLMENT_TYPE, PLATFORM_TYPE) VALUES (?, 1, 1), (?, 3, 1)", INVITE, ADMIN);
        TestDatabase.execute("INSERT INTO EnrollmentTemplate (TEMPLATE_ID, TEMPLATE_TYPE, CUSTOMER_ID) VALUES (4543, 10, 4540)");
        TestDatabase.execute("INSERT INTO EnrollmentTemplateToRequest (ENROLLMENT_REQUEST_ID, TEMPLATE_ID) VALUES (?, 4543)", ADMIN);
    }

    @AfterAll
    static void cleanUp() throws Exception {
        TestDatabase.execute("DELETE FROM DeviceEnrollmentRequest WHERE ENROLLMENT_REQUEST_ID IN (?, ?)", INVITE, ADMIN);
        TestDatabase.execute("DELETE FROM EnrollmentRequestStatusTracker WHERE ENROLLMENT_REQUEST_ID IN (?, ?)", INVITE, ADMIN);
        TestDatabase.execute("DELETE FROM EnrollmentTemplateToRequest WHERE ENROLLMENT_REQUEST_ID = ?", ADMIN);
        TestDatabase.execute("DELETE FROM EnrollmentTemplate WHERE TEMPLATE_ID = 4543");
    }

    private static long count(String sql, Object... values) throws Exception {
        return ((Number) TestDatabase.value(sql, values)).longValue();
    }

    private static String lastTracking() throws Exception {
        return (String) TestDatabase.value("SELECT TRACKING_DATA FROM MICSTrackingData ORDER BY TRACKING_ID DESC LIMIT 1");
    }

    @Test
    void eachStepIsKeptOnceAndReportedOnceAfterAClearAgain() throws Exception {
        assertTrue(EnrollmentRequestStatusTrackerHandler.isInviteEnrollReq(INVITE));
        assertFalse(EnrollmentRequestStatusTrackerHandler.isInviteEnrollReq(ADMIN));
        long reported = count("SELECT COUNT(*) FROM MICSTrackingData");

        EnrollmentRequestStatusTrackerHandler.updateEnrollmentUrlAccessedStatus(INVITE);
        EnrollmentRequestStatusTrackerHandler.updateEnrollmentUrlAccessedStatus(INVITE);
        assertEquals(1, count("SELECT COUNT(*) FROM EnrollmentRequestStatusTracker WHERE ENROLLMENT_REQUEST_ID = ? AND STATUS = 1", INVITE));
        assertEquals(reported + 1, count("SELECT COUNT(*) FROM MICSTrackingData"));
        JSONObject tracking = new JSONObject(lastTracking());
        assertEquals("Apple", tracking.getString("Platform"));
        assertEquals("[\"INVITE_ENROLLMENT\",\"ENROLLMENT_URL_ACCESSED\"]", tracking.getJSONArray("SubFeatures").toString());

        // The token-update step counts only after the mobileconfig was downloaded.
        EnrollmentRequestStatusTrackerHandler.updateEnrollReqStatusIfMobileConfigDownloaded(INVITE, EnrollmentRequestStatusTrackerHandler.StatusTracker.APPLE_TOKEN_UPDATE_SUCCEED);
        assertEquals(0, count("SELECT COUNT(*) FROM EnrollmentRequestStatusTracker WHERE ENROLLMENT_REQUEST_ID = ? AND STATUS = 51", INVITE));
        EnrollmentRequestStatusTrackerHandler.updateMobileConfigDownloadStatus(INVITE);
        EnrollmentRequestStatusTrackerHandler.updateEnrollReqStatusIfMobileConfigDownloaded(INVITE, EnrollmentRequestStatusTrackerHandler.StatusTracker.APPLE_TOKEN_UPDATE_SUCCEED);
        assertEquals(3, count("SELECT COUNT(*) FROM EnrollmentRequestStatusTracker WHERE ENROLLMENT_REQUEST_ID = ?", INVITE));
        assertEquals(reported + 3, count("SELECT COUNT(*) FROM MICSTrackingData"));

        EnrollmentRequestStatusTrackerHandler.clearEnrollRequestStatus(INVITE);
        assertEquals(0, count("SELECT COUNT(*) FROM EnrollmentRequestStatusTracker WHERE ENROLLMENT_REQUEST_ID = ?", INVITE));
        EnrollmentRequestStatusTrackerHandler.updateEnrollmentUrlAccessedStatus(INVITE);
        assertEquals(reported + 4, count("SELECT COUNT(*) FROM MICSTrackingData"));

        // An admin (Apple Business Manager template) request is reported under its template.
        EnrollmentRequestStatusTrackerHandler.updateEnrollmentUrlAccessedStatus(ADMIN);
        assertEquals("[\"APPLE_BUSINESS_MANAGER\",\"ENROLLMENT_URL_ACCESSED\"]", new JSONObject(lastTracking()).getJSONArray("SubFeatures").toString());
    }
}
