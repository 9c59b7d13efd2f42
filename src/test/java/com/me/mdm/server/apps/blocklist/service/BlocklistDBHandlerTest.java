/*
 * Calls static methods of BlocklistDBHandler directly against the tables they touch.
 * chechBlocklistEntry repairs server entries for apps a scan still finds blocked.
 * getInProgressApps groups collections by status. deleteIOSBlockEntries removes entries that have
 * no profile and queues a resend. updateCollnToResDirectBlocklist marks collection rows. Each test
 * inserts its own rows under distinct resource ids in 5201 to 5209, and commands counts the
 * commands queued under a given UUID.
 */
package com.me.mdm.server.apps.blocklist.service;

import static com.me.devicemanagement.framework.server.util.TestDatabase.execute;
import static com.me.devicemanagement.framework.server.util.TestDatabase.value;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Per-device blocklist bookkeeping used by the blocklist command responses and agent scans.
 */
class BlocklistDBHandlerTest {

    /**
     * Joins MdCommandsToDevice to MdCommands so that a command is matched by its UUID text, and
     * returns the count as a long whatever numeric type the driver gives.
     */
    private static long commands(long resourceId, String command) throws Exception {
        return ((Number) value("SELECT COUNT(*) FROM MdCommandsToDevice d JOIN MdCommands c ON c.COMMAND_ID = d.COMMAND_ID WHERE d.RESOURCE_ID = ? AND c.COMMAND_UUID = ?", resourceId, command)).longValue();
    }

    @AfterEach
    void cleanUp() throws Exception {
        // Device-keyed tables are cleared by resource range, then the collection and profile links
        // by their own ids.
        for (String table : new String[]{"BlacklistAppCollectionStatus", "RecentProfileForResource", "CollnToResources", "MdCommandsToDevice", "MdDeviceInfo"}) {
            execute("DELETE FROM " + table + " WHERE RESOURCE_ID BETWEEN 5201 AND 5209");
        }
        execute("DELETE FROM BlacklistAppToCollection WHERE APP_GROUP_ID BETWEEN 5201 AND 5209");
        execute("DELETE FROM ProfileToCollection WHERE PROFILE_ID BETWEEN 5201 AND 5209");
    }

    @Test
    void anAppStillBlockedOnAProfileOwnerDeviceIsQueuedForRemovalInTheContainer() throws Exception {
        // Device 5201 is a profile owner, and the test expects removal to go through the container
        // command rather than the device command.
        execute("INSERT INTO MdDeviceInfo (RESOURCE_ID, IS_PROFILEOWNER) VALUES (5201, TRUE)");
        execute("INSERT INTO BlacklistAppToCollection (APP_GROUP_ID, COLLECTION_ID) VALUES (5201, 5201)");
        execute("INSERT INTO ProfileToCollection (PROFILE_ID, COLLECTION_ID) VALUES (5201, 5201)");
        execute("INSERT INTO CollnToResources (COLLECTION_ID, RESOURCE_ID, STATUS) VALUES (5201, 5201, 6)");

        // The app group id is passed twice. The assertions still expect one status row and one
        // removal command, so the duplicate must not create a second entry.
        BlocklistDBHandler.chechBlocklistEntry(Arrays.asList(5201L, 5201L), 5201L);

        assertEquals(Boolean.TRUE, value("SELECT MARKED_FOR_DELETE FROM RecentProfileForResource WHERE RESOURCE_ID = 5201 AND PROFILE_ID = 5201"));
        assertEquals(6, value("SELECT STATUS FROM BlacklistAppCollectionStatus WHERE RESOURCE_ID = 5201 AND COLLECTION_ID = 5201"));
        assertEquals(1, value("SELECT SCOPE FROM BlacklistAppCollectionStatus WHERE RESOURCE_ID = 5201 AND COLLECTION_ID = 5201"));
        assertEquals(3, value("SELECT STATUS FROM CollnToResources WHERE RESOURCE_ID = 5201"));
        assertEquals("mdm.blocklist.added_on_scan", value("SELECT REMARKS FROM CollnToResources WHERE RESOURCE_ID = 5201"));
        assertEquals(1, commands(5201L, "RemoveBlacklistAppInContainer"));
        assertEquals(0, commands(5201L, "RemoveBlacklistAppInDevice"));

        // The server entries are now in place: a second scan finds nothing to fix.
        BlocklistDBHandler.chechBlocklistEntry(Arrays.asList(5201L), 5201L);
        // A second scan of the same app must leave a single BlacklistAppCollectionStatus row for
        // the device.
        assertEquals(1L, ((Number) value("SELECT COUNT(*) FROM BlacklistAppCollectionStatus WHERE RESOURCE_ID = 5201")).longValue());
    }

    @Test
    void inProgressCollectionsAreSplitIntoApplyAndRemove() throws Exception {
        // One device has three collections with statuses 3, 7 and 6. getInProgressApps is expected
        // to put 5202 under apply and 5203 under remove, and to leave 5204 out.
        execute("INSERT INTO BlacklistAppCollectionStatus (COLLECTION_ID, RESOURCE_ID, STATUS, SCOPE) VALUES (5202, 5202, 3, 0), (5203, 5202, 7, 0), (5204, 5202, 6, 0)");

        Map<String, List<Long>> inProgress = BlocklistDBHandler.getInProgressApps(5202L);

        assertEquals(Arrays.asList(5202L), inProgress.get("apply"));
        assertEquals(Arrays.asList(5203L), inProgress.get("remove"));
    }

    @Test
    void removedIOSEntriesWithoutAProfileAreDeletedAndTheBlockIsResent() throws Exception {
        execute("INSERT INTO BlacklistAppCollectionStatus (COLLECTION_ID, RESOURCE_ID, STATUS, SCOPE) VALUES (5205, 5203, 7, 0), (5206, 5203, 7, 0), (5207, 5203, 3, 0)");
        // Only collection 5206 has a recent profile, so of the two status 7 rows only 5205 is
        // expected to be deleted. 5207 at status 3 stays, which leaves 2 rows.
        execute("INSERT INTO RecentProfileForResource (RESOURCE_ID, PROFILE_ID, COLLECTION_ID) VALUES (5203, 5206, 5206)");

        BlocklistDBHandler.deleteIOSBlockEntries(5203L);

        assertEquals(2L, ((Number) value("SELECT COUNT(*) FROM BlacklistAppCollectionStatus WHERE RESOURCE_ID = 5203")).longValue());
        assertEquals(null, value("SELECT STATUS FROM BlacklistAppCollectionStatus WHERE RESOURCE_ID = 5203 AND COLLECTION_ID = 5205"));
        // Exactly one BlacklistAppInDevice command is queued for the device after the deletion.
        assertEquals(1, commands(5203L, "BlacklistAppInDevice"));

        // Nothing left to delete: no command is queued for another device.
        BlocklistDBHandler.deleteIOSBlockEntries(5204L);
        // Device 5204 has no rows, so the call must queue nothing for it.
        assertEquals(0, commands(5204L, "BlacklistAppInDevice"));
    }

    @Test
    void directBlocklistMarksOnlyRowsWhoseBlockIsInProgress() throws Exception {
        // Every collection row starts at 6. In the block status rows, device 5205 has 5208 at 3,
        // and device 5206 has 5209 at 3 and 5208 at 6.
        execute("INSERT INTO CollnToResources (COLLECTION_ID, RESOURCE_ID, STATUS) VALUES (5208, 5205, 6), (5209, 5206, 6), (5208, 5206, 6)");
        execute("INSERT INTO BlacklistAppCollectionStatus (COLLECTION_ID, RESOURCE_ID, STATUS, SCOPE) VALUES (5208, 5205, 3, 0), (5209, 5206, 3, 0), (5208, 5206, 6, 0)");

        // Both devices and both collections are passed, so every pair is a candidate. Only pairs
        // whose block status is 3 should move to 3 in CollnToResources, and 5206 with 5208 keeps
        // 6.
        BlocklistDBHandler.updateCollnToResDirectBlocklist(Arrays.asList(5205L, 5206L), Arrays.asList(5208L, 5209L));

        assertEquals(3, value("SELECT STATUS FROM CollnToResources WHERE RESOURCE_ID = 5205 AND COLLECTION_ID = 5208"));
        assertEquals(3, value("SELECT STATUS FROM CollnToResources WHERE RESOURCE_ID = 5206 AND COLLECTION_ID = 5209"));
        assertEquals(6, value("SELECT STATUS FROM CollnToResources WHERE RESOURCE_ID = 5206 AND COLLECTION_ID = 5208"));
    }
}
