/*
 * Checks the Return-to-Service read helpers against seeded rows. It covers the Wi-Fi profile
 * linked to a device's RTS wipe, whether an enrollment request came from RTS, and which devices
 * carry RTS remarks. The remarks are built from the handler's own constants. It also checks that
 * AutoJoin is set only on the Wi-Fi payload of a plist profile. The plist part needs no database.
 */
package com.adventnet.sym.server.mdm.ios;

import static com.me.mdm.server.start.TestDatabase.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.persistence.PersistenceInitializer;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Return-to-Service helpers: device 1731 is wiped with RTS (Wi-Fi profile 1761 in collection
 * 1741, enrollment request 1751); devices 1731/1732 carry the RTS remarks, 1733 does not.
 */
class ReturnToServiceHelpersTest {

    /**
     * Cleans every table setUp writes, so the test can be rerun after a failed run.
     */
    private static final String CLEAN = "DELETE FROM MdDeviceWipeOptions WHERE RESOURCE_ID IN (1731, 1732);"
            + "DELETE FROM ProfileToCollection WHERE PROFILE_ID = 1761;"
            + "DELETE FROM Profile WHERE PROFILE_ID = 1761;"
            + "DELETE FROM ManagedDevice WHERE RESOURCE_ID BETWEEN 1731 AND 1733";

    @BeforeAll
    static void setUp() throws Exception {
        PersistenceInitializer.initializeRelationalAPI(System.getProperty("server.home") + File.separator + "conf");
        // Device 1732 has a wipe row with null RTS columns. Profile 1761 is reached only through
        // collection 1741.
        sql(CLEAN + ";INSERT INTO Profile (PROFILE_ID, PROFILE_NAME, PROFILE_TYPE) VALUES (1761, 'g1 rts wifi', 1);"
                + "INSERT INTO ProfileToCollection (PROFILE_ID, COLLECTION_ID) VALUES (1761, 1741);"
                + "INSERT INTO MdDeviceWipeOptions (RESOURCE_ID, RTS_COLLECTION_ID, RTS_ENROLL_REQUEST_ID) VALUES (1731, 1741, 1751), (1732, null, null);"
                + "INSERT INTO ManagedDevice (RESOURCE_ID, UDID, MANAGED_STATUS, PLATFORM_TYPE, REMARKS) VALUES (1731, 'g1-rts-h1', 2, 1, '" + ReturnToServiceHandler.INITIATED_REMARKS + "'),"
                + " (1732, 'g1-rts-h2', 2, 1, '" + ReturnToServiceHandler.REENROLLING_REMARKS + "'), (1733, 'g1-rts-h3', 2, 1, 'mdm.managed.other')");
    }

    @AfterAll
    static void tearDown() throws Exception {
        sql(CLEAN);
    }

    @Test
    void rtsWipeDetailsRequestAndInProgressDevicesAreReadBack() {
        ReturnToServiceHandler handler = new ReturnToServiceHandler();
        // Follows 1731 through RTS_COLLECTION_ID 1741 to profile 1761, and returns its id, name
        // and collection.
        HashMap<String, Object> wifi = handler.getWifiProfileDetails(1731L);
        assertEquals(1761L, wifi.get("PROFILE_ID"));
        assertEquals("g1 rts wifi", wifi.get("PROFILE_NAME"));
        assertEquals(1741L, wifi.get("RTS_COLLECTION_ID"));
        // For 1732 the map still carries RESOURCE_ID, but PROFILE_ID stays null, since no
        // collection is set.
        HashMap<String, Object> noProfile = handler.getWifiProfileDetails(1732L);
        assertEquals(1732L, noProfile.get("RESOURCE_ID"));
        assertNull(noProfile.get("PROFILE_ID"));

        // 1751 is the RTS enrollment request stored for 1731. 1752 appears in no wipe row.
        assertTrue(handler.isReturnToServiceRequest(1751L));
        assertFalse(handler.isReturnToServiceRequest(1752L));
        // 1733's remark is not one of the RTS constants, so only 1731 and 1732 are returned.
        assertEquals(new HashSet<>(Arrays.asList(1731L, 1732L)), new HashSet<>(handler.getReturnToServiceInitiatedDeviceList(Arrays.asList(1731L, 1732L, 1733L))));
    }

    @Test
    void autoJoinIsSetOnlyOnTheWifiPayload() {
        NSDictionary wifi = new NSDictionary();
        wifi.put("PayloadType", "com.apple.wifi.MANAGED");
        NSDictionary scep = new NSDictionary();
        scep.put("PayloadType", "com.apple.security.scep");
        NSDictionary profile = new NSDictionary();
        profile.put("PayloadContent", new NSArray(wifi, scep));

        // Edits the payload dictionaries in place, so the wifi and scep objects above show the
        // result.
        new ReturnToServiceHandler().setAutoJoinInWifiProfile(profile);
        assertTrue(((NSNumber) wifi.objectForKey("AutoJoin")).boolValue());
        assertNull(scep.objectForKey("AutoJoin"));
        // The allowed-payload list is checked in its lower-case form.
        assertTrue(new ReturnToServiceHandler().getAllowedPayloadListInRTSWiFiProfile().contains("com.apple.wifi.managed"));
    }
}
