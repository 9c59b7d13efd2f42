/*
 * Runs FolderPermissionHandler's main as a separate java process on a temporary server home, whose
 * conf/database_params.conf points at an H2 file database in MySQL mode, then reads its log and
 * that database. The test runs it three times. Without fos.conf it stops early and no database
 * folder appears. With fos.enabled=true it creates the database the test then writes to. After
 * grant and deny rows for a placeholder home are added, the third run renames them to the
 * machine's name and leaves them yet to apply.
 */
package com.me.devicemanagement.onpremise.server.folderpermission;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.me.devicemanagement.onpremise.server.OnPremiseServerJobsTest;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/**
 * The folder-permission main that the secondary failover server runs from its bat file, in its own
 * JVM on a temporary server home with its own database, on the icacls stand-in.
 */
class SecondaryServerPermissionTest {

    /**
     * The child uses the test class path and the given server.home; a nonzero exit fails with the
     * process output as the message, and the result is the log file the run wrote.
     */
    private static String runSecondary(Path home) throws Exception {
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", OnPremiseServerJobsTest.classPath(),
                "-Dserver.home=" + home, FolderPermissionHandler.class.getName()).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes());
        assertEquals(0, process.waitFor(), out);
        // The main logs to <home>/logs/permSecondary0.log, a new one each run.
        return Files.readString(home.resolve("logs/permSecondary0.log"));
    }

    /**
     * Lists details whose PERMISSION_FOR is G3Y_HOME as identifier/SID/status, ordered by SID so
     * the result order is fixed.
     */
    private static List<String> rows(String url) throws Exception {
        try (Connection connection = DriverManager.getConnection(url, "sa", "");
             Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery("SELECT m.UNIQUE_IDENTIFIER, d.SECURITY_ID, d.STATUS FROM FOLDER_PERMISSION_DETAILS d JOIN FOLDER_MONITORING_LIST m ON m.FOLDER_LIST_ID = d.FOLDER_LIST_ID WHERE d.PERMISSION_FOR = 'G3Y_HOME' ORDER BY d.SECURITY_ID")) {
            List<String> out = new ArrayList<>();
            while (rs.next()) {
                out.add(rs.getString(1) + "/" + rs.getString(2) + "/" + rs.getString(3));
            }
            return out;
        }
    }

    @Test
    void secondaryRenamesItsRowsButAppliesNothingWithoutALicence() throws Exception {
        Path home = Files.createTempDirectory("g3y-secondary").toRealPath();
        Files.createDirectories(home.resolve("conf"));
        // MODE=MySQL puts H2 into its MySQL compatibility mode for the SQL the main runs.
        String url = "jdbc:h2:" + home.resolve("db/mdm") + ";MODE=MySQL";
        Files.writeString(home.resolve("conf/database_params.conf"), "url=" + url + "\n");

        assertTrue(runSecondary(home).contains("FOS Not Enabled"));
        // No db folder shows that the run without FOS never opened the database.
        assertTrue(Files.notExists(home.resolve("db")));

        Files.writeString(home.resolve("conf/fos.conf"), "fos.enabled=true\n");
        runSecondary(home);
        // The primary registered the secondary's home: one grant and one deny, yet to be applied there.
        try (Connection connection = DriverManager.getConnection(url, "sa", "")) {
            try (Statement st = connection.createStatement()) {
                // A fixed FOLDER_LIST_ID of 3501 lets the details rows below point at this
                // monitoring row.
                st.executeUpdate("INSERT INTO FOLDER_MONITORING_LIST (FOLDER_LIST_ID, FOLDER_PATH, LOCATION, UNIQUE_IDENTIFIER) VALUES (3501, 'SERVER_HOME', 'LOCAL', '${secondary_machine_name}_HOME')");
            }
            try (PreparedStatement ps = connection.prepareStatement("INSERT INTO FOLDER_PERMISSION_DETAILS (FOLDER_LIST_ID, FOLDER_PATH, PERMISSION_FOR, SECURITY_ID, INHERIT_FLAGS, ACCESS_LEVEL, TYPE, STATE) VALUES (3501, 'SERVER_HOME', 'G3Y_HOME', ?, '(OI)(CI)', ?, ?, 'EXCLUDED')")) {
                // One GRANT and one DENY row, each stored as EXCLUDED.
                for (String[] row : new String[][]{{"S-1-5-32-545", ACEConstants.READ_AND_EXECUTE, "GRANT"}, {ACEConstants.EVERYONE_SID, "WD,AD", "DENY"}}) {
                    ps.setString(1, row[0]);
                    ps.setString(2, row[1]);
                    ps.setString(3, row[2]);
                    ps.executeUpdate();
                }
            }
        }

        // No licence installed: the placeholder is renamed, but nothing is applied.
        assertTrue(runSecondary(home).contains("Monitoring in secondary server is not applicable."));
        // Both rows now carry MDMHOST_HOME as identifier and remain YET_TO_APPLY; ordering by SID
        // puts S-1-1-0 first.
        assertEquals(List.of("MDMHOST_HOME/S-1-1-0/YET_TO_APPLY", "MDMHOST_HOME/S-1-5-32-545/YET_TO_APPLY"), rows(url));
    }
}
