package com.me.mdm.core.enrollment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.adventnet.sym.server.mdm.core.DeviceEvent;
import com.adventnet.sym.server.mdm.core.ManagedDeviceHandler;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.devicemanagement.framework.server.util.TestDatabase;
import com.me.mdm.server.start.MDMServerStart;

import org.eclipse.jetty.server.Server;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A device coming back from Return to Service registers; the listener the start registers
 * restores its groups, user and name and clears the RTS wipe options.
 */
class AppleReturnToServiceDeviceListenerTest {

    @BeforeAll
    static void start() throws Exception {
        Server server = MDMServerStart.start(0);
        server.stop();
        cleanUp();
        TestDatabase.execute("INSERT INTO DeviceEnrollmentRequest (ENROLLMENT_REQUEST_ID, MANAGED_USER_ID, ENROLLMENT_TYPE, PLATFORM_TYPE, REQUEST_STATUS) VALUES (4531, 4539, 1, 1, 3), (4532, 4539, 3, 1, 3)");
        TestDatabase.execute("INSERT INTO MdDeviceWipeOptions (RESOURCE_ID, RTS_ENROLL_REQUEST_ID) VALUES (4531, 4531), (4532, 4532)");
        TestDatabase.execute("INSERT INTO MdDeviceInfo (RESOURCE_ID, SERIAL_NUMBER) VALUES (4531, 'G4SERIAL1'), (4532, 'G4SERIAL2')");
    }

    @AfterAll
    static void cleanUp() throws Exception {
        TestDatabase.execute("DELETE FROM DeviceEnrollmentRequest WHERE ENROLLMENT_REQUEST_ID IN (4531, 4532)");
        for (String table : new String[]{"MdDeviceWipeOptions", "MdDeviceInfo", "MdCustomDeviceDetails", "MdCommandsToDevice"}) {
            TestDatabase.execute("DELETE FROM " + table + " WHERE RESOURCE_ID IN (4531, 4532)");
        }
        TestDatabase.execute("DELETE FROM EnrollmentRequestToGroup WHERE ENROLLMENT_REQUEST_ID IN (4531, 4532)");
        TestDatabase.execute("DELETE FROM ManagedUserToDevice WHERE MANAGED_DEVICE_ID IN (4531, 4532)");
    }

    /** The device registers with the reassignment data kept (as text) from its wipe. */
    private static void register(long id) {
        DeviceEvent event = new DeviceEvent(id, 4530L);
        event.enrollmentRequestId = id;
        event.udid = "g4-rts-" + id;
        event.platformType = MDMUtil.PLATFORM_IOS;
        event.resourceJSON = new JSONObject("{\"DeviceReassignJson\": {\"DeviceName\": \"Front desk " + id + "\", \"GroupIDs\": [4538],"
                + " \"ReturnToService\": {\"EnrollmentRequestId\": " + id + "}}}");
        ManagedDeviceHandler.getInstance().invokeDeviceListeners(event, ManagedDeviceHandler.DEVICE_REGISTERED);
    }

    private static long longValue(String sql, long id) throws Exception {
        return ((Number) TestDatabase.value(sql, id)).longValue();
    }

    @Test
    void userEnrolledDeviceGetsItsGroupsUserAndNameBackAdminEnrolledOnlyLosesTheWipeOptions() throws Exception {
        register(4531L);
        assertEquals(4538L, longValue("SELECT GROUP_RESOURCE_ID FROM EnrollmentRequestToGroup WHERE ENROLLMENT_REQUEST_ID = ?", 4531L));
        assertEquals(4539L, longValue("SELECT MANAGED_USER_ID FROM ManagedUserToDevice WHERE MANAGED_DEVICE_ID = ?", 4531L));
        assertEquals("Front desk 4531", TestDatabase.value("SELECT NAME FROM MdCustomDeviceDetails WHERE RESOURCE_ID = ?", 4531L));
        assertEquals(0L, longValue("SELECT COUNT(*) FROM MdDeviceWipeOptions WHERE RTS_ENROLL_REQUEST_ID = ?", 4531L));
        assertEquals(1L, ((Number) TestDatabase.value("SELECT COUNT(*) FROM EventLog WHERE EVENT_ID = 2051 AND EVENT_REMARKS_ARGS = ?",
                "Front desk 4531@@@G4SERIAL1")).longValue());

        register(4532L);
        assertNull(TestDatabase.value("SELECT NAME FROM MdCustomDeviceDetails WHERE RESOURCE_ID = ?", 4532L));
        assertEquals(0L, longValue("SELECT COUNT(*) FROM EnrollmentRequestToGroup WHERE ENROLLMENT_REQUEST_ID = ?", 4532L));
        assertEquals(0L, longValue("SELECT COUNT(*) FROM MdDeviceWipeOptions WHERE RTS_ENROLL_REQUEST_ID = ?", 4532L));
        assertEquals(1L, ((Number) TestDatabase.value("SELECT COUNT(*) FROM EventLog WHERE EVENT_ID = 2051 AND EVENT_REMARKS_ARGS = ?",
                "Front desk 4532@@@G4SERIAL2")).longValue());
    }
}
