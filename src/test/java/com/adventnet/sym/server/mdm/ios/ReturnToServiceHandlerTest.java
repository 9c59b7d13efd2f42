/*
 * Seeds five supervised devices with their models, OS versions, enrollment requests and access
 * rights. It then checks how the handler groups the ones that cannot use Return to Service. The
 * handler returns a map from error type to device ids, and the test compares each group.
 */
package com.adventnet.sym.server.mdm.ios;

import static com.me.mdm.server.start.TestDatabase.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.persistence.PersistenceInitializer;
import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Return-to-Service compatibility: iPhone 17.2, Apple TV 18.0 and 17.4 (on another Apple TV model), iPhone 16.5, a Mac. */
class ReturnToServiceHandlerTest {

    /**
     * The statements are joined with semicolons and run in one sql() call. CLEAN has no trailing
     * semicolon, so setUp adds one before its inserts.
     */
    private static final String CLEAN = "DELETE FROM ManagedDevice WHERE RESOURCE_ID BETWEEN 1301 AND 1305;"
            + "DELETE FROM Resource WHERE RESOURCE_ID BETWEEN 1301 AND 1305;"
            + "DELETE FROM MdDeviceInfo WHERE RESOURCE_ID BETWEEN 1301 AND 1305;"
            + "DELETE FROM MdModelInfo WHERE MODEL_ID IN (1311, 1312, 1313, 1314);"
            + "DELETE FROM EnrollmentRequestToDevice WHERE MANAGED_DEVICE_ID BETWEEN 1301 AND 1305;"
            + "DELETE FROM DeviceEnrollmentRequest WHERE ENROLLMENT_REQUEST_ID BETWEEN 1321 AND 1325;"
            + "DELETE FROM MdDeviceAccessRights WHERE RESOURCE_ID BETWEEN 1301 AND 1305";

    @BeforeAll
    static void setUp() throws Exception {
        PersistenceInitializer.initializeRelationalAPI(System.getProperty("server.home") + File.separator + "conf");
        // Devices 1301 and 1304 share model 1311. The two Apple TVs use models 1312 and 1314, both
        // MODEL_TYPE 5, and the Mac uses 1313.
        sql(CLEAN + ";INSERT INTO Resource (RESOURCE_ID, CUSTOMER_ID, NAME) VALUES (1301, 1300, 'iphone'), (1302, 1300, 'tv18'), (1303, 1300, 'tv17'), (1304, 1300, 'iphone16'), (1305, 1300, 'mac');"
                + "INSERT INTO ManagedDevice (RESOURCE_ID, UDID, MANAGED_STATUS, PLATFORM_TYPE, AGENT_TYPE) VALUES (1301, 'g1-rts-1', 2, 1, 1), (1302, 'g1-rts-2', 2, 1, 1), (1303, 'g1-rts-3', 2, 1, 1), (1304, 'g1-rts-4', 2, 1, 1), (1305, 'g1-rts-5', 2, 1, 1);"
                + "INSERT INTO MdModelInfo (MODEL_ID, MODEL_TYPE) VALUES (1311, 1), (1312, 5), (1313, 3), (1314, 5);"
                + "INSERT INTO MdDeviceInfo (RESOURCE_ID, MODEL_ID, OS_VERSION, IS_ACTIVATION_LOCK_ENABLED, IS_SUPERVISED) VALUES (1301, 1311, '17.2', false, true), (1302, 1312, '18.0', false, true), (1303, 1314, '17.4', false, true), (1304, 1311, '16.5', false, true), (1305, 1313, '14.1', false, true);"
                + "INSERT INTO DeviceEnrollmentRequest (ENROLLMENT_REQUEST_ID, OWNED_BY) VALUES (1321, 1), (1322, 1), (1323, 1), (1324, 1), (1325, 1);"
                + "INSERT INTO EnrollmentRequestToDevice (ENROLLMENT_REQUEST_ID, MANAGED_DEVICE_ID) VALUES (1321, 1301), (1322, 1302), (1323, 1303), (1324, 1304), (1325, 1305);"
                + "INSERT INTO MdDeviceAccessRights (RESOURCE_ID, ACCESS_RIGHTS) VALUES (1301, 8191), (1302, 8191), (1303, 8191), (1304, 8191), (1305, 8191)");
    }

    @AfterAll
    static void tearDown() throws Exception {
        sql(CLEAN);
    }

    @Test
    void appleTvOn17AndOlderIosAreOsIncompatibleAndAMacIsModelIncompatible() {
        HashMap<Integer, List<Long>> result = new ReturnToServiceHandler().getReturnToServiceNotCompatibleDevices(Arrays.asList(1301L, 1302L, 1303L, 1304L, 1305L));
        // Apple TV 17.4 (1303) and iPhone 16.5 (1304) fail on OS. iPhone 17.2 and Apple TV 18.0
        // pass. Sets are compared because the order is not fixed.
        assertEquals(new HashSet<>(Arrays.asList(1303L, 1304L)), new HashSet<>(result.get(ReturnToServiceHandler.Errors.OS_NOT_COMPATIBLE)));
        // Only the Mac fails on model.
        assertEquals(Arrays.asList(1305L), result.get(ReturnToServiceHandler.Errors.MODEL_NOT_COMPATIBLE));
        // No device fails on platform, and that key is missing from the map entirely.
        assertEquals(null, result.get(ReturnToServiceHandler.Errors.PLATFORM_NOT_COMPATIBLE));
        // The access-rights key is present but holds an empty list, unlike the platform key.
        assertEquals(Arrays.asList(), result.get(ReturnToServiceHandler.Errors.ACCESS_RIGHTS_NOT_COMPATIBLE));
    }
}
