/*
 * Integration tests that run production routines against a live database: batch purges of profile
 * and command history, the .xls reader, the agent auth-type check and the event-log model. The
 * database tests seed rows with fixed ids through the shared sql helper, call the routine, then
 * read the rows back and compare. They delete their own ids before seeding and again at the end,
 * so a run that failed halfway does not skew the next run's counts. The Excel test uses a
 * temporary file and needs no database.
 */
package com.adventnet.sym.server.mdm.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.persistence.PersistenceInitializer;
import java.io.File;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.List;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Batch purges, the .xls reader, the agent auth-type check, the event-log model. */
class MdmUtilJobsTest {

    /**
     * Runs once before any test, because every sql call needs the relational API initialised from
     * the conf folder under the server.home system property.
     */
    @BeforeAll
    static void openDatabase() throws Exception {
        PersistenceInitializer.initializeRelationalAPI(System.getProperty("server.home") + File.separator + "conf");
    }

    /**
     * Binds args as 1-based parameters. A statement that starts with "SELECT" returns the first
     * column of the first row as a long, or -1 when no row comes back; any other statement returns
     * its update count. The prefix check is case-sensitive.
     */
    private static long sql(String statement, Object... args) throws Exception {
        try (Connection connection = RelationalAPI.getInstance().getConnection();
             PreparedStatement ps = connection.prepareStatement(statement)) {
            for (int i = 0; i < args.length; i++) {
                ps.setObject(i + 1, args[i]);
            }
            if (statement.startsWith("SELECT")) {
                try (ResultSet rs = ps.executeQuery()) {
                    return rs.next() ? rs.getLong(1) : -1;
                }
            }
            return ps.executeUpdate();
        }
    }

    @Test
    void profileHistoryPurgeKeepsOnlyTheRecentCollectionPerProfile() throws Exception {
        // Removes rows left over from an earlier run so the counts below see only this test's
        // rows.
        sql("DELETE FROM ResourceToProfileHistory WHERE RESOURCE_ID IN (1101, 1102)");
        sql("DELETE FROM RecentProfileForResource WHERE RESOURCE_ID IN (1101, 1102)");
        // Only resource 1101 has a recent collection, 1122; resource 1102 has no recent row at
        // all.
        sql("INSERT INTO RecentProfileForResource (RESOURCE_ID, PROFILE_ID, COLLECTION_ID) VALUES (1101, 1111, 1122)");
        // Three history rows: 1101 with the stale 1121 and the recent 1122, and 1102 with 1121.
        // Only (1101, 1111, 1122) is expected to survive, so 1102's row, which has no recent
        // entry, is purged as well.
        sql("INSERT INTO ResourceToProfileHistory (RESOURCE_ID, PROFILE_ID, COLLECTION_ID) VALUES (1101, 1111, 1121), (1101, 1111, 1122), (1102, 1111, 1121)");

        new DeletionFrameworkByBatching().deleteUnwandedDataOnResourceToProfileHistroy(new DeletionFrameworkByBatching.BatchAndTotalDeletecount());

        assertEquals(1, sql("SELECT COUNT(*) FROM ResourceToProfileHistory WHERE RESOURCE_ID IN (1101, 1102)"));
        assertEquals(1122, sql("SELECT COLLECTION_ID FROM ResourceToProfileHistory WHERE RESOURCE_ID IN (1101, 1102)"));
        sql("DELETE FROM ResourceToProfileHistory WHERE RESOURCE_ID IN (1101, 1102)");
        sql("DELETE FROM RecentProfileForResource WHERE RESOURCE_ID IN (1101, 1102)");
    }

    @Test
    void scanHistoryPurgeRunsInLimitedBatchesUpToTheCapAndKeepsTheRecentRows() throws Exception {
        // History rows point at command ids, so they are deleted before their commands.
        sql("DELETE FROM CommandHistory WHERE COMMAND_ID IN (SELECT COMMAND_ID FROM MdCommands WHERE COMMAND_UUID IN ('g1-scan', 'g1-other'))");
        sql("DELETE FROM MdCommands WHERE COMMAND_UUID IN ('g1-scan', 'g1-other')");
        sql("INSERT INTO MdCommands (COMMAND_UUID, COMMAND_TYPE) VALUES ('g1-scan', 'AssetScan'), ('g1-other', 'EraseDevice')");
        // Command ids are generated by the database, so they are read back by uuid.
        long scan = sql("SELECT COMMAND_ID FROM MdCommands WHERE COMMAND_UUID = 'g1-scan'");
        long other = sql("SELECT COMMAND_ID FROM MdCommands WHERE COMMAND_UUID = 'g1-other'");
        // Six history rows for each command, with ADDED_TIME 0 to 5, all on resource 1131.
        for (int i = 0; i < 6; i++) {
            sql("INSERT INTO CommandHistory (COMMAND_ID, RESOURCE_ID, ADDED_TIME) VALUES (?, 1131, ?)", scan, (long) i);
            sql("INSERT INTO CommandHistory (COMMAND_ID, RESOURCE_ID, ADDED_TIME) VALUES (?, 1131, ?)", other, (long) i);
        }
        // The largest history id of the scan command marks the row the purge must keep.
        long newest = sql("SELECT MAX(COMMAND_HISTORY_ID) FROM CommandHistory WHERE COMMAND_ID = ?", scan);

        // Batches of 2 and at most 3 rows: the cap is checked before each batch, so 4 go.
        new DeletionFrameworkByBatching().deleteUnwandedDataOnCommandHistory(new DeletionFrameworkByBatching.BatchAndTotalDeletecount().setBatchCount(2).setTotalDeleteCountPerCustomer(3));
        // Six rows minus the four purged leaves two.
        assertEquals(2, sql("SELECT COUNT(*) FROM CommandHistory WHERE COMMAND_ID = ?", scan));
        // A second run with default limits purges the scan history down to a single row.
        new DeletionFrameworkByBatching().deleteUnwandedDataOnCommandHistory(new DeletionFrameworkByBatching.BatchAndTotalDeletecount());
        assertEquals(1, sql("SELECT COUNT(*) FROM CommandHistory WHERE COMMAND_ID = ?", scan));
        // The surviving row is the one with the highest history id, not just any one of the six.
        assertEquals(newest, sql("SELECT COMMAND_HISTORY_ID FROM CommandHistory WHERE COMMAND_ID = ?", scan));
        // The other command's six rows are untouched by either purge.
        assertEquals(6, sql("SELECT COUNT(*) FROM CommandHistory WHERE COMMAND_ID = ?", other));

        sql("DELETE FROM CommandHistory WHERE COMMAND_ID IN (?, ?)", scan, other);
        sql("DELETE FROM MdCommands WHERE COMMAND_ID IN (?, ?)", scan, other);
    }

    @Test
    void excelReaderReadsTheFirstSheetWithNumbersAsInts() throws Exception {
        // A temporary .xls built with POI: a header row, one data row holding a string, a number
        // and a boolean, and a second sheet.
        File file = File.createTempFile("g1-sheet", ".xls");
        try (HSSFWorkbook workbook = new HSSFWorkbook(); FileOutputStream out = new FileOutputStream(file)) {
            HSSFSheet sheet = workbook.createSheet("devices");
            HSSFRow header = sheet.createRow(0);
            header.createCell(0).setCellValue("serial");
            header.createCell(1).setCellValue("group");
            header.createCell(2).setCellValue("byod");
            HSSFRow row = sheet.createRow(1);
            row.createCell(0).setCellValue("C02X1");
            // This 3.7 is read back as the int 3, so the reader truncates the number rather than
            // rounding it.
            row.createCell(1).setCellValue(3.7);
            // The boolean cell is read back as the string "true".
            row.createCell(2).setCellValue(true);
            // This second sheet must not appear in the result.
            workbook.createSheet("ignored").createRow(0).createCell(0).setCellValue("x");
            workbook.write(out);
        }
        List rows = new ExcelReader().getSheetDataCollection(file.getAbsolutePath());
        assertEquals(Arrays.asList(Arrays.asList("serial", "group", "byod"), Arrays.asList("C02X1", 3, "true")), rows);
        file.delete();
        // Once the file is deleted, the reader throws rather than returning an empty list.
        assertThrows(Exception.class, () -> new ExcelReader().getSheetDataCollection(file.getAbsolutePath()));
    }

    @Test
    void agentAuthTypesAreTheAuthenticationHandlerKeys() {
        MDMAgentURLUtil util = new MDMAgentURLUtil();
        assertTrue(util.isAuthTypeValidForAgentType("zapikey"));
        assertTrue(util.isAuthTypeValidForAgentType("token"));
        assertFalse(util.isAuthTypeValidForAgentType("basic"));
    }

    @Test
    void eventLogModelTakesTheUserNameOfTheUserId() throws Exception {
        // Seeds the login row whose NAME the model is expected to look up from the user id given
        // as its fourth argument.
        sql("DELETE FROM AaaLogin WHERE USER_ID = 1141");
        sql("INSERT INTO AaaLogin (USER_ID, NAME) VALUES (1141, 'g1admin')");
        // The setters return the model, so they chain; the resource id and name are then read back
        // from getResourceMap under "resourceID" and "computerName".
        MDMEventLogModel model = new MDMEventLogModel(2001, "dc.mdm.actionlog.wipe", 1L, 1141L).setResourceId(1142L).setResourceName("iPad-7").setReason("lost");
        // No setter supplies userName; it comes from the AaaLogin row for user 1141.
        assertEquals("g1admin", model.userName);
        assertEquals("iPad-7", model.getResourceMap().get("computerName"));
        assertEquals(1142L, model.getResourceMap().get("resourceID"));
        sql("DELETE FROM AaaLogin WHERE USER_ID = 1141");
    }
}
