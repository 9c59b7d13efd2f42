/*
 * Exercises the folder-permission jobs against the real database, the scheduler and the icacls
 * command found on PATH. setUp makes one temporary folder holding a file, and the ACL test
 * registers that folder under PATCH_STORE. cleanUp removes the PATCH_STORE rows from both tables.
 * The helpers read state back: rows gives stored details for one SID, explicitSids gives the
 * entries read from a path, and count gives monitoring rows per identifier. The tests share the
 * folder, the database and the tracker parameters, so the migration test deletes the rows it adds
 * in a finally block.
 */
package com.me.devicemanagement.onpremise.server.folderpermission;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerProviderImpl;
import com.me.devicemanagement.onpremise.server.metrack.METrackerUtil;
import com.me.devicemanagement.onpremise.winaccess.WinAccessProvider;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Folder-permission hardening on the icacls stand-in (PATH, SystemRoot, COMPUTERNAME, USERNAME,
 * USERDOMAIN and ICACLS_STATE set as start.sh and surefire set them).
 */
class FolderPermissionJobsTest {

    private static Path folder;

    @BeforeAll
    static void setUp() throws Exception {
        // toRealPath makes the string given to registration and to icacls the resolved absolute
        // path, matching the LOCATION-joined rows read back later.
        folder = Files.createTempDirectory("g3x-patchstore").toRealPath();
        // A child file lets the scan test check that entries on files inside the folder are
        // handled too.
        Files.writeString(folder.resolve("patch.bin"), "x");
        // Started once for the class; the scheduling test reads task IDs and next execution times
        // from it.
        SchedulerProviderImpl.getInstance().start();
    }

    @AfterAll
    static void cleanUp() throws Exception {
        // Details go first because the subquery finds their FOLDER_LIST_ID through the monitoring
        // rows, which the next statement deletes.
        sql("DELETE FROM FOLDER_PERMISSION_DETAILS WHERE FOLDER_LIST_ID IN (SELECT FOLDER_LIST_ID FROM FOLDER_MONITORING_LIST WHERE UNIQUE_IDENTIFIER = ?)", "PATCH_STORE");
        sql("DELETE FROM FOLDER_MONITORING_LIST WHERE UNIQUE_IDENTIFIER = ?", "PATCH_STORE");
    }

    /**
     * Runs one update with a single string parameter on its own connection, closed with the
     * statement by try-with-resources.
     */
    private static void sql(String statement, String value) throws Exception {
        try (Connection connection = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = connection.prepareStatement(statement)) {
            ps.setString(1, value);
            ps.executeUpdate();
        }
    }

    /**
     * Returns each stored detail for the SID as STATE/STATUS/ACCESS_LEVEL/LOCATION, ordered by
     * STATE, for example "EXCLUDED/GRANTED/<full control>/REMOTE"; the list is empty when the SID
     * has no row.
     */
    private static List<String> rows(String sid) throws Exception {
        try (Connection connection = RelationalAPI.getInstance().getConnection();
             PreparedStatement ps = connection.prepareStatement("SELECT d.STATE, d.STATUS, d.ACCESS_LEVEL, m.LOCATION FROM FOLDER_PERMISSION_DETAILS d JOIN FOLDER_MONITORING_LIST m ON m.FOLDER_LIST_ID = d.FOLDER_LIST_ID WHERE m.UNIQUE_IDENTIFIER = 'PATCH_STORE' AND d.SECURITY_ID = ? ORDER BY d.STATE")) {
            ps.setString(1, sid);
            try (ResultSet rs = ps.executeQuery()) {
                List<String> out = new java.util.ArrayList<>();
                while (rs.next()) {
                    out.add(rs.getString(1) + "/" + rs.getString(2) + "/" + rs.getString(3) + "/" + rs.getString(4));
                }
                return out;
            }
        }
    }

    /**
     * Formats every entry read from the path as SID:access, with ":DENY" added for deny entries,
     * so a grant and a deny of the same right compare differently.
     */
    private static List<String> explicitSids(String path) {
        return FolderPermissionUtil.getACEFromFile(path).stream().map(a -> a.getSecurityID() + ":" + a.getAccessLevel() + (a.isDeny() ? ":DENY" : "")).collect(Collectors.toList());
    }

    /**
     * The arguments follow the command name in order, and the result is true only when icacls
     * exits with 0.
     */
    private static boolean icacls(String... args) throws Exception {
        String[] command = new String[args.length + 1];
        command[0] = "icacls";
        System.arraycopy(args, 0, command, 1, args.length);
        return new ProcessBuilder(command).redirectErrorStream(true).start().waitFor() == 0;
    }

    @Test
    void registeredFolderIsGrantedToTheLogOnAccountAndAStrayEntryIsRemovedByTheScan() throws Exception {
        // Index 1 of the log-on info is the SID; it must equal the SID looked up for USERNAME.
        String logOnSid = PermissionMonitor.getCurrentServerLogOnUserInfo()[1];
        assertEquals(WinAccessProvider.getInstance().LookupAccountNameW(System.getenv("USERNAME")), logOnSid);

        PermissionMonitor.registerFolderPathToMonitorACL(folder.toString(), ACEConstants.UniqueIdentifier.PATCH_STORE);
        // Registration stores the log-on account as EXCLUDED and GRANTED, which is why the later
        // scan keeps it.
        assertEquals(List.of("EXCLUDED/GRANTED/" + ACEConstants.FULL_CONTROL + "/REMOTE"), rows(logOnSid));
        assertTrue(explicitSids(folder.toString()).contains(logOnSid + ":" + ACEConstants.FULL_CONTROL));
        // Inheritance is still on after registration; the scan below is what turns it off.
        assertTrue(FolderPermissionUtil.isInheritanceEnabled(folder.toString()));

        // Someone gives Everyone read access on the folder and denies Users on a file in it.
        assertTrue(icacls(folder.toString(), "/grant", "*S-1-1-0:(OI)(CI)(RX)"));
        // The deny goes on the file, not the folder, to show that the scan also clears entries
        // below the folder.
        assertTrue(icacls(folder.resolve("patch.bin").toString(), "/deny", "*S-1-5-32-545:(W)"));
        assertTrue(explicitSids(folder.toString()).contains("S-1-1-0:" + ACEConstants.READ_AND_EXECUTE));

        FolderPermissionUtil.checkAndUpdateModifiedListOfACE(false);

        // After the scan the folder has inheritance off, only the log-on grant left, and the file
        // has no explicit entries.
        assertFalse(FolderPermissionUtil.isInheritanceEnabled(folder.toString()));
        assertEquals(List.of(logOnSid + ":" + ACEConstants.FULL_CONTROL), explicitSids(folder.toString()));
        assertEquals(List.of(), explicitSids(folder.resolve("patch.bin").toString()));
        // Entries the scan strips are recorded as REMOVED and YET_TO_APPLY with the rights they
        // had.
        assertEquals(List.of("REMOVED/YET_TO_APPLY/" + ACEConstants.READ_AND_EXECUTE + "/REMOTE"), rows("S-1-1-0"));
        // The (W) deny given to icacls is stored as the expanded rights WD,AD,WA,WEA.
        assertEquals(List.of("REMOVED/YET_TO_APPLY/WD,AD,WA,WEA/REMOTE"), rows("S-1-5-32-545"));
        assertEquals(List.of("EXCLUDED/GRANTED/" + ACEConstants.FULL_CONTROL + "/REMOTE"), rows(logOnSid));
    }

    @Test
    void icaclsFailureIsReportedAndTrackedForTheUsageSummary() throws Exception {
        // Reset to empty so only the codes from the two failing grants below are tracked.
        METrackerUtil.addOrUpdateMETrackParams("IcaclsErrorCode", "");
        // The path does not exist, so the grant must fail.
        AccessControlEntity missing = new AccessControlEntity(folder.resolve("gone").toString(), "(OI)(CI)", ACEConstants.READ_AND_EXECUTE, ACEConstants.SYSTEM_SID);
        assertFalse(IcaclsCMDExecutor.grantPermissions(missing));
        // "X,ZZ" is not a valid rights list, so this grant fails as well.
        AccessControlEntity badRight = new AccessControlEntity(folder.toString(), "(OI)(CI)", "X,ZZ", ACEConstants.SYSTEM_SID);
        assertFalse(IcaclsCMDExecutor.grantPermissions(badRight));
        // Each failed grant adds its exit code, comma-joined in call order: the missing path
        // first, then the bad right.
        assertEquals("2,87", METrackerUtil.getMETrackParams("IcaclsErrorCode").getProperty("IcaclsErrorCode"));

        METrackerUtil.addOrUpdateMETrackParams("ExceptionThrownAt", "4,5");
        // getTrackerProperties packs the values as JSON under ServerPermissionDetails, reports
        // ExceptionThrownAt as LET, copies it to LastExceptionThrownAt and empties
        // ExceptionThrownAt.
        Properties tracked = new METrackServerPermissionImpl().getTrackerProperties();
        JSONObject summary = new JSONObject(tracked.getProperty("ServerPermissionDetails"));
        assertEquals("2,87", summary.getString("IcaclsErrorCode"));
        assertEquals("4,5", summary.getString("LET"));
        assertEquals("4,5", METrackerUtil.getMETrackParams("LastExceptionThrownAt").getProperty("LastExceptionThrownAt"));
        assertEquals("", METrackerUtil.getMETrackParams("ExceptionThrownAt").getProperty("ExceptionThrownAt"));
    }

    @Test
    void scheduledTaskStaysOffWithoutAQualifyingLicenceAndTheScheduleIsPulledForward() throws Exception {
        new FolderPermissionHandler().createSchedulerIfNot();
        Long taskId = ApiFactoryProvider.getSchedulerAPI().getTaskIDForSchedule(ACEConstants.PERMISSION_TASK);
        // The periodic time period expected for the schedule that createSchedulerIfNot sets up.
        assertEquals(21600L, ApiFactoryProvider.getSchedulerAPI().getPeriodicTimePeriod(taskId));

        // With no qualifying licence the task records isTaskEnabled as FALSE.
        new FolderPermissionHandler().executeTask(null);
        assertEquals("FALSE", METrackerUtil.getMETrackParams("isTaskEnabled").getProperty("isTaskEnabled"));

        FolderPermissionUtil.changeSchedulerTimeToExecute(false, 2L);
        long next = ApiFactoryProvider.getSchedulerAPI().getNextExecutionTimeForSchedule(ACEConstants.PERMISSION_TASK);
        // With 2L the next run must land after one minute and no later than two minutes from now.
        assertTrue(next <= System.currentTimeMillis() + 2 * 60 * 1000 && next > System.currentTimeMillis() + 60 * 1000, "next run " + next);
    }

    @Test
    void serverMigrationRenamesTheOldHomeOnlyWhenFlagged() throws Exception {
        // A monitoring row for the old server home, with the identifier formed as G3OLD followed
        // by _HOME.
        try (Connection connection = RelationalAPI.getInstance().getConnection();
             PreparedStatement ps = connection.prepareStatement("INSERT INTO FOLDER_MONITORING_LIST (FOLDER_PATH, LOCATION, UNIQUE_IDENTIFIER) VALUES ('SERVER_HOME', 'LOCAL', 'G3OLD_HOME')")) {
            ps.executeUpdate();
        }
        // The flag lives in bin under the server home; its presence is what allows the rename.
        File flag = new File(FolderPermissionUtil.getServerHomeCanonicalPath(), "bin" + File.separator + "server-migration.flag");
        try {
            FolderPermissionUtil.handleServerMigration("G3OLD");
            // Without the flag the old row is left as it is.
            assertEquals(1, count("G3OLD_HOME"));

            flag.getParentFile().mkdirs();
            assertTrue(flag.createNewFile());
            FolderPermissionUtil.handleServerMigration("G3OLD");
            assertEquals(0, count("G3OLD_HOME"));
            // With the flag the row is renamed to this machine's COMPUTERNAME followed by _HOME,
            // and the flag is deleted.
            assertEquals(1, count(System.getenv("COMPUTERNAME") + "_HOME"));
            assertFalse(flag.exists());
        } finally {
            // Runs even when an assertion fails; deleting the bin folder only succeeds if it is
            // empty.
            flag.delete();
            flag.getParentFile().delete();
            sql("DELETE FROM FOLDER_MONITORING_LIST WHERE UNIQUE_IDENTIFIER IN ('G3OLD_HOME', ?)", System.getenv("COMPUTERNAME") + "_HOME");
        }
    }

    /**
     * Counts monitoring rows with exactly this identifier.
     */
    private static int count(String identifier) throws Exception {
        try (Connection connection = RelationalAPI.getInstance().getConnection();
             PreparedStatement ps = connection.prepareStatement("SELECT COUNT(*) FROM FOLDER_MONITORING_LIST WHERE UNIQUE_IDENTIFIER = ?")) {
            ps.setString(1, identifier);
            try (ResultSet rs = ps.executeQuery()) {
                rs.next();
                return rs.getInt(1);
            }
        }
    }
}
