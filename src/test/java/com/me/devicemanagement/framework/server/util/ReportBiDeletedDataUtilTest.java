/*
 * Checks that ReportBiDeletedDataUtil.invokeInsertWorker queues ReportBIDeletedData rows for a
 * deleted ManagedDevice, one per analytics table, only when the IsUEMAnalyticsPlusEnabled feature
 * row is enabled. It seeds two ReportBIQuery entries; the second has a select query that joins
 * ManagedDevice to MdInstalledAppResourceRel on two column pairs. The queued rows are read back
 * keyed by analytics table name. Clean-up removes JoinColumns, JoinTable and SelectTable rows
 * before SelectQuery, and removes the feature row so the next run starts not integrated.
 */
package com.me.devicemanagement.framework.server.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.db.api.RelationalAPI;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import org.junit.jupiter.api.Test;

class ReportBiDeletedDataUtilTest {

    /**
     * Selects five columns after the analytics table name; the caller appends the deleted id as a
     * quoted string.
     */
    private static final String ROWS = "SELECT ANALYTICS_TABLE_NAME, ANALYTICS_TABLE_ID, JOIN_TYPE, TABLE_JOIN_COLUMN, PARENT_TABLE, PARENT_REFERENCED_COLUMN FROM ReportBIDeletedData WHERE TABLE_NAME = 'ManagedDevice' AND DELETED_PK_ID = ";

    /**
     * Maps each analytics table name to its other five columns; if a name repeats, only the last
     * row read is kept.
     */
    private static Map<String, String[]> rows(Statement statement, String pk) throws Exception {
        Map<String, String[]> rows = new HashMap<>();
        try (ResultSet rs = statement.executeQuery(ROWS + "'" + pk + "'")) {
            while (rs.next()) {
                rows.put(rs.getString(1), new String[]{rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5), rs.getString(6)});
            }
        }
        return rows;
    }

    private static void clean(Statement statement) throws Exception {
        statement.executeUpdate("DELETE FROM ReportBIDeletedData WHERE TABLE_NAME = 'ManagedDevice' AND DELETED_PK_ID IN ('2001', '2002')");
        statement.executeUpdate("DELETE FROM ReportBIQuery WHERE TABLE_ID IN (2001, 2002)");
        statement.executeUpdate("DELETE FROM JoinColumns WHERE QUERYID = 2002");
        statement.executeUpdate("DELETE FROM JoinTable WHERE QUERYID = 2002");
        statement.executeUpdate("DELETE FROM SelectTable WHERE QUERYID = 2002");
        statement.executeUpdate("DELETE FROM SelectQuery WHERE QUERYID = 2002");
        statement.executeUpdate("DELETE FROM MDMFeatureParams WHERE FEATURE_NAME = 'IsUEMAnalyticsPlusEnabled'");
    }

    @Test
    void deletedDeviceIsRecordedForEveryAnalyticsTableOnlyWhenIntegrated() throws Exception {
        try (Connection connection = RelationalAPI.getInstance().getConnection(); Statement statement = connection.createStatement()) {
            clean(statement);
            try {
                // These inserts give values by position, so they rely on each table's column
                // order.
                statement.executeUpdate("INSERT INTO ReportBIQuery VALUES (2001, 2001, 'Managed Devices'), (2002, 2002, 'Device Apps')");
                statement.executeUpdate("INSERT INTO SelectQuery (QUERYID) VALUES (2002)");
                statement.executeUpdate("INSERT INTO SelectTable VALUES (2002, 'md', 'ManagedDevice')");
                statement.executeUpdate("INSERT INTO JoinTable VALUES (2002, 'md', 1, 'MdInstalledAppResourceRel')");
                statement.executeUpdate("INSERT INTO JoinColumns VALUES (2002, 'md', 'RESOURCE_ID', 'RESOURCE_ID'), (2002, 'md', 'APP_ID', 'DEVICE_APP_ID')");

                // not integrated: nothing is queued
                ReportBiDeletedDataUtil.invokeInsertWorker("ManagedDevice", "2002", "RESOURCE_ID");

                statement.executeUpdate("INSERT INTO MDMFeatureParams (FEATURE_NAME, IS_ENABLED) VALUES ('IsUEMAnalyticsPlusEnabled', TRUE)");
                ReportBiDeletedDataUtil.invokeInsertWorker("ManagedDevice", "2001", "RESOURCE_ID");
                long deadline = System.currentTimeMillis() + 10000;
                // Polls every 100 ms for up to 10 s until five rows exist. Only two tables are
                // seeded here; the others, such as iOS Restriction with a null table id, come from
                // data already in the database.
                while (rows(statement, "2001").size() < 5 && System.currentTimeMillis() < deadline) {
                    Thread.sleep(100);
                }
                Map<String, String[]> rows = rows(statement, "2001");
                assertEquals(5, rows.size());
                assertEquals("2001", rows.get("Managed Devices")[0]);
                // The directly selected table gets JOIN_TYPE 2, while the joined one carries the 1
                // given in its JoinTable row.
                assertEquals("2", rows.get("Managed Devices")[1]);
                assertEquals(null, rows.get("iOS Restriction")[0]);
                String[] joined = rows.get("Device Apps");
                assertEquals("2002", joined[0]);
                assertEquals("1", joined[1]);
                assertEquals("MdInstalledAppResourceRel", joined[3]);
                // the columns of a two-column join stay paired
                String pair = joined[2] + "|" + joined[4];
                assertEquals(true, pair.equals("RESOURCE_ID*DEVICE_APP_ID|RESOURCE_ID*APP_ID") || pair.equals("DEVICE_APP_ID*RESOURCE_ID|APP_ID*RESOURCE_ID"), pair);
                assertEquals(0, rows(statement, "2002").size());
            } finally {
                clean(statement);
            }
        }
    }
}
