package com.me.mdm.server.factory.android;

import static com.me.mdm.server.start.TestDatabase.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.sym.server.mdm.DeviceDetails;
import com.adventnet.sym.server.mdm.core.DeviceEvent;
import com.me.mdm.server.location.lostmode.LostModeDataHandler;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Security commands of the Android native agent: queued per device, then the push of the agent's
 * kind (FCM 2, legacy 201) recorded per device; lost mode through the command facade.
 * 6511: profile owner on Android 6, 6512: device owner on Android 12.
 */
class NativeAgentInventoryCommandHandlerTest {

    private static final String CLEAN = "DELETE FROM ManagedDevice WHERE RESOURCE_ID IN (6511,6512);"
            + "DELETE FROM Resource WHERE RESOURCE_ID IN (6511,6512);"
            + "DELETE FROM MdDeviceInfo WHERE RESOURCE_ID IN (6511,6512);"
            + "DELETE FROM LostModeTrackInfo WHERE RESOURCE_ID IN (6511,6512)";

    private final BaseCommandHandler handler = new NativeAgentInventoryCommandHandler();

    @BeforeAll
    static void setUp() throws Exception {
        sql(CLEAN + ";INSERT INTO Resource (RESOURCE_ID, CUSTOMER_ID, NAME) VALUES (6511, 6001, 'po'), (6512, 6001, 'do');"
                + "INSERT INTO ManagedDevice (RESOURCE_ID, UDID, MANAGED_STATUS, PLATFORM_TYPE, AGENT_TYPE) VALUES (6511, 'g6-na-po', 2, 2, 2), (6512, 'g6-na-do', 2, 2, 2);"
                + "INSERT INTO MdDeviceInfo (RESOURCE_ID, OS_VERSION, IS_PROFILEOWNER) VALUES (6511, '6.0', TRUE), (6512, '12', FALSE)");
    }

    @AfterAll
    static void tearDown() throws Exception {
        sql(CLEAN);
        clear();
    }

    @BeforeEach
    void beforeEach() throws Exception {
        clear();
    }

    static void clear() throws Exception {
        sql("DELETE FROM MdCommandsToDevice WHERE RESOURCE_ID IN (6511,6512);DELETE FROM MdNotificationStatus WHERE RESOURCE_ID IN (6511,6512)");
    }

    /** "command/version" of the device's queued commands, then "push type/priority" of its pushes. */
    static String sent(long resourceId) throws Exception {
        StringBuilder out = new StringBuilder();
        try (Connection c = RelationalAPI.getInstance().getConnection(); Statement s = c.createStatement()) {
            try (ResultSet rs = s.executeQuery("SELECT c.COMMAND_UUID, d.COMMAND_DATA_VERSION FROM MdCommandsToDevice d JOIN MdCommands c ON c.COMMAND_ID = d.COMMAND_ID WHERE d.RESOURCE_ID = " + resourceId)) {
                while (rs.next()) {
                    out.append(rs.getString(1)).append('/').append(rs.getInt(2)).append(' ');
                }
            }
            try (ResultSet rs = s.executeQuery("SELECT NOTIFICATION_TYPE, PRIORITY FROM MdNotificationStatus WHERE RESOURCE_ID = " + resourceId)) {
                while (rs.next()) {
                    out.append("push ").append(rs.getInt(1)).append('/').append(rs.getInt(2)).append(' ');
                }
            }
        }
        return out.toString().trim();
    }

    @Test
    void wipeAndLockAreQueuedThenPushed() throws Exception {
        DeviceDetails device = new DeviceDetails(6512L);
        handler.initiateDeviceWipe(device, Collections.singletonList(6512L), "CorporateWipe", 6002L);
        assertEquals("CorporateWipe/1 push 2/1", sent(6512L));
        clear();
        DeviceEvent event = new DeviceEvent(6512L, 6001L);
        handler.initiateDeviceWipe(event, Collections.singletonList(6512L), "EraseDevice", 6002L);
        assertEquals("EraseDevice/1 push 2/1", sent(6512L));
        clear();
        handler.initiateDeviceLockOrSendNotification(device, Collections.singletonList(6512L), "DeviceLock", 6002L);
        assertEquals("DeviceLock/1 push 2/0", sent(6512L));
    }

    @Test
    void resetPasscodeUsesTheOldFormOnlyForProfileOwnersBelowAndroid7() throws Exception {
        handler.initiateResetPasscode(new DeviceDetails(6511L), Collections.singletonList(6511L), "ResetPasscode", 6002L);
        assertEquals("ResetPasscode/2 push 201/0", sent(6511L));
        handler.initiateResetPasscode(new DeviceDetails(6512L), Collections.singletonList(6512L), "ResetPasscode", 6002L);
        assertEquals("ResetPasscode/1 push 2/0", sent(6512L));
    }

    @Test
    void lostModeIsTurnedOnAndOff() throws Exception {
        DeviceDetails device = new DeviceDetails(6512L);
        handler.sendEnableLostModeCommand(new JSONObject().put("LOCK_SCREEN_MESSAGE", "Found? Call 555"), 6001L, 6002L, 6512L, device);
        assertEquals("EnableLostMode/1 push 2/0", sent(6512L));
        handler.sendDisableLostModeCommand(new JSONObject(), 6001L, 6002L, 6512L, device);
        try (Connection c = RelationalAPI.getInstance().getConnection(); Statement s = c.createStatement();
             ResultSet rs = s.executeQuery("SELECT TRACKING_STATUS, LOCK_SCREEN_MESSAGE FROM LostModeTrackInfo WHERE RESOURCE_ID = 6512")) {
            rs.next();
            assertEquals(LostModeDataHandler.LOST_MODE_DISABLE_PENDING, rs.getInt(1));
            assertEquals("Found? Call 555", rs.getString(2));
        }
    }
}
