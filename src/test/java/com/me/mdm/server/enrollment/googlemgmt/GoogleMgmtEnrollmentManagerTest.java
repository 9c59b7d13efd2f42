package com.me.mdm.server.enrollment.googlemgmt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.me.devicemanagement.framework.server.util.TestDatabase;
import com.me.mdm.googlemgmt.AmapiWorld;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class GoogleMgmtEnrollmentManagerTest {

    private static final long CUSTOMER = 4005L;
    private static final String EXTRAS = "android.app.extra.PROVISIONING_ADMIN_EXTRAS_BUNDLE";

    @AfterAll
    static void cleanUp() throws Exception {
        TestDatabase.execute("DELETE FROM DeviceEnrollmentRequest WHERE ENROLLMENT_REQUEST_ID IN (4051, 4052)");
        TestDatabase.execute("DELETE FROM EnrollmentTokenAttributes WHERE ENROLLMENT_REQUEST_ID IN (4051, 4052)");
        TestDatabase.execute("DELETE FROM Resource WHERE RESOURCE_ID = 4051");
    }

    @Test
    void inviteQrIsTakenFromGoogleOnceAndEnrolsTheDeviceForItsRequest() throws Exception {
        cleanUp();
        AmapiWorld.enterprise(CUSTOMER);
        TestDatabase.execute("INSERT INTO Resource (RESOURCE_ID, CUSTOMER_ID) VALUES (4051, ?)", CUSTOMER);
        TestDatabase.execute("INSERT INTO DeviceEnrollmentRequest (ENROLLMENT_REQUEST_ID, MANAGED_USER_ID, OWNED_BY, ENROLLMENT_TYPE, PLATFORM_TYPE) VALUES (4051, 4051, 1, 1, 2), (4052, 4051, 2, 1, 2)");
        TestDatabase.execute("INSERT INTO EnrollmentTokenAttributes (ENROLLMENT_REQUEST_ID, VALIDITY, ONE_TIME_ONLY) VALUES (4051, 600000, TRUE), (4052, 600000, FALSE)");
        GoogleMgmtEnrollmentManager manager = new GoogleMgmtEnrollmentManager();

        JSONObject bundle = new JSONObject(manager.getGoogleInviteQRJSONData(4051L, CUSTOMER));
        String token = bundle.getJSONObject(EXTRAS).getString("com.google.android.apps.work.clouddpc.EXTRA_ENROLLMENT_TOKEN");
        assertEquals(bundle.toString(), manager.getGoogleInviteQRJSONData(4051L, CUSTOMER));
        assertTrue(String.valueOf(TestDatabase.value("SELECT ENROLL_DATA FROM EnrollmentTokenAttributes WHERE ENROLLMENT_REQUEST_ID = 4051")).contains(token));
        String other = manager.getExtraEnrollmentTokenData(4052L, manager.getEnrollmentTokenDetails(4052L, CUSTOMER));
        assertTrue(!other.isEmpty() && !other.equals(token));
        assertTrue(manager.getQREnrollmentImageURL(4052L, CUSTOMER).startsWith("/api/v1/mdm/enroll/qr?data=%7B"));

        JSONObject device = AmapiWorld.enrol(token, new JSONObject());
        assertEquals("DEVICE_OWNER", device.getString("managementMode"));
        assertEquals("{\"customerID\":4005,\"enrollmentRequestID\":4051}", device.getString("enrollmentTokenData"));
        assertTrue(standin.world.WorldForTests.control("POST", "/_world/amapi/devices", new JSONObject().put("token", token).toString()).contains("no unexpired enrollment token"));
    }

    @Test
    void inviteQrForAnotherCustomersRequestIsRefused() throws Exception {
        AmapiWorld.enterprise(CUSTOMER);
        assertThrows(Exception.class, () -> new GoogleMgmtEnrollmentManager().getGoogleInviteQRJSONData(4052L, 4006L));
    }

    @AfterAll
    static void leaveWorld() throws Exception {
        AmapiWorld.leave();
    }
}
