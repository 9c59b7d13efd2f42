package com.me.mdm.api.reports.integ;

import com.me.mdm.server.start.TestServerHome;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.me.mdm.server.start.MDMServerStart;
import com.me.mdm.server.util.MDMFeatureParamsHandler;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The Analytics Plus REST calls at /api/v1/mdm/reports/integ: the integration flag, the
 * deleted-data stream and its clean-up, on a server home of its own.
 */
class ReportIntegApiTest {

    private static Server server;
    private static String base;
    private static String oldHome;
    private static Path home;

    @BeforeAll
    static void startServer() throws Exception {
        oldHome = System.getProperty("server.home");
        home = Files.createTempDirectory("g1api");
        TestServerHome.copyConf(home);
        System.setProperty("server.home", home.toString());
        server = MDMServerStart.start(0);
        base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/api/v1/mdm/reports/integ";
        sql("DELETE FROM ReportBIDeletedData WHERE ANALYTICS_TABLE_ID = 1501");
        sql("INSERT INTO ReportBIDeletedData (ANALYTICS_TABLE_ID, TABLE_NAME, DELETED_PK_ID, DELETED_PRIMARY_KEY_COLUMN, DB_UPDATED_TIME) VALUES (1501, 'ManagedDevice', '41', 'RESOURCE_ID', 1700000000000), (1501, 'ManagedDevice', '42', 'RESOURCE_ID', 1800000000000)");
    }

    @AfterAll
    static void stopServer() throws Exception {
        sql("DELETE FROM ReportBIDeletedData WHERE ANALYTICS_TABLE_ID = 1501");
        sql("DELETE FROM MDMFeatureParams WHERE FEATURE_NAME = 'IsUEMAnalyticsPlusEnabled'");
        server.stop();
        System.setProperty("server.home", oldHome);
    }

    private static long sql(String statement) throws Exception {
        try (Connection c = RelationalAPI.getInstance().getConnection(); Statement s = c.createStatement()) {
            if (s.execute(statement)) {
                ResultSet rs = s.getResultSet();
                return rs.next() ? rs.getLong(1) : -1;
            }
            return s.getUpdateCount();
        }
    }

    private static HttpResponse<String> post(String path, String body) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base + path)).header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString());
    }

    private static void setModernMgmtCapable(boolean capable) throws Exception {
        Path appProps = home.resolve("conf/mdm/mdm-application.properties");
        Files.writeString(appProps, Files.readString(appProps).replaceAll("(?m)^modern.mgmt.capable=.*$", "modern.mgmt.capable=" + capable));
    }

    @Test
    void analyticsPlusFlagIsSetOnlyOnAModernManagementSetup() throws Exception {
        HttpResponse<String> refused = post("/uemanalytics", "{\"isanalyticplusenabled\":\"true\"}");
        assertEquals("Failure", new JSONObject(refused.body()).getString("message"));
        assertTrue(!MDMFeatureParamsHandler.getInstance().isFeatureEnabled("IsUEMAnalyticsPlusEnabled"));
        assertEquals(400, post("/uemanalytics", "").statusCode());

        setModernMgmtCapable(true);
        try {
            assertEquals("Success", new JSONObject(post("/uemanalytics", "{\"isanalyticplusenabled\":\"TRUE\"}").body()).getString("message"));
            assertTrue(MDMFeatureParamsHandler.getInstance().isFeatureEnabled("IsUEMAnalyticsPlusEnabled"));
            assertEquals(500, post("/uemanalytics", "{\"enabled\":true}").statusCode());
        } finally {
            setModernMgmtCapable(false);
        }
    }

    @Test
    void deletedRowsAreStreamedAsCsvThenCleanedUpToTheLastSync() throws Exception {
        HttpResponse<String> sync = post("/sync", "{\"table_id\":1501,\"sync_type\":\"deletion\"}");
        assertEquals(200, sync.statusCode(), sync.body());
        String csv = Files.readString(Path.of(new JSONObject(sync.body()).getString("output")));
        assertTrue(csv.contains("41") && csv.contains("42"), csv);

        assertEquals(204, post("/deleteddata/cleanup", "{\"minlastsuccessfulsynctime\":1750000000000}").statusCode());
        assertEquals(1, sql("SELECT COUNT(*) FROM ReportBIDeletedData WHERE ANALYTICS_TABLE_ID = 1501"));
        assertEquals(1800000000000L, sql("SELECT DB_UPDATED_TIME FROM ReportBIDeletedData WHERE ANALYTICS_TABLE_ID = 1501"));
        assertEquals(404, post("/sync", "{\"table_id\":1599}").statusCode());
    }

    @Test
    void savedQueryRowsAreStreamedAsCsvWithTheirDisplayValues() throws Exception {
        String clean = "DELETE FROM Resource WHERE RESOURCE_ID IN (1781, 1782);DELETE FROM ManagedDevice WHERE RESOURCE_ID IN (1781, 1782);"
                + "DELETE FROM ReportBIQueryExtn WHERE TABLE_ID = 1771;DELETE FROM ReportBIQuery WHERE TABLE_ID = 1771;DELETE FROM SelectTable WHERE QUERYID = 1772;"
                + "DELETE FROM JoinTable WHERE QUERYID = 1772;DELETE FROM JoinColumns WHERE QUERYID = 1772;DELETE FROM SelectColumn WHERE QUERYID = 1772;"
                + "DELETE FROM ReportBITableColumn WHERE TABLE_ID = 1771;DELETE FROM CRColumnValues WHERE COLUMN_ID = 1773;DELETE FROM CRColumns WHERE COLUMN_ID = 1773";
        sqlAll(clean + ";INSERT INTO Resource (RESOURCE_ID, CUSTOMER_ID, NAME) VALUES (1781, 1770, 'g1 bi phone'), (1782, 1770, 'g1 bi tablet');"
                + "INSERT INTO ManagedDevice (RESOURCE_ID, UDID, MANAGED_STATUS) VALUES (1781, 'g1-bi-1', 2), (1782, 'g1-bi-2', 4);"
                + "INSERT INTO ReportBIQueryExtn (TABLE_ID, TABLE_ALIAS) VALUES (1771, 'g1_bi_devices');"
                + "INSERT INTO ReportBIQuery (TABLE_ID, QUERY_ID, TABLE_NAME) VALUES (1771, 1772, 'g1 devices');"
                + "INSERT INTO SelectTable (QUERYID, TABLEALIAS, TABLENAME) VALUES (1772, 'Resource', 'Resource'), (1772, 'ManagedDevice', 'ManagedDevice');"
                + "INSERT INTO JoinTable (QUERYID, TABLEALIAS, JOINTYPE, REFERENCEDTABLE) VALUES (1772, 'ManagedDevice', 2, 'Resource');"
                + "INSERT INTO JoinColumns (QUERYID, TABLEALIAS, BASETABLECOLUMN, REFERENCEDTABLECOLUMN) VALUES (1772, 'ManagedDevice', 'RESOURCE_ID', 'RESOURCE_ID');"
                + "INSERT INTO SelectColumn (QUERYID, TABLEALIAS, COLUMNNAME, COLUMNALIAS) VALUES (1772, 'Resource', 'RESOURCE_ID', 'Device ID'), (1772, 'Resource', 'NAME', 'Device Name'), (1772, 'ManagedDevice', 'MANAGED_STATUS', 'Status');"
                + "INSERT INTO CRColumns (COLUMN_ID, COLUMN_NAME_ALIAS) VALUES (1773, 'Status');"
                + "INSERT INTO ReportBITableColumn (TABLE_ID, COLUMN_ID, TYPE) VALUES (1771, 1773, 4);"
                + "INSERT INTO CRColumnValues (COLUMN_ID, DATA_VALUE, DISPLAY_VALUE) VALUES (1773, '2', 'Managed'), (1773, '4', 'Removed')");
        try {
            HttpResponse<String> sync = post("/sync", "{\"table_id\":1771,\"sync_type\":\"update\",\"page_limit\":100000}");
            assertEquals(200, sync.statusCode(), sync.body());
            String csv = Files.readString(Path.of(new JSONObject(sync.body()).getString("output")));
            List<String> header = List.of(csv.lines().findFirst().orElse("").split(","));
            Map<String, String> status = new HashMap<>();
            csv.lines().skip(1).map(line -> line.split(",")).forEach(row -> status.put(row[header.indexOf("Device Name")], row[header.indexOf("Status")]));
            assertEquals("Managed", status.get("g1 bi phone"), csv);
            assertEquals("Removed", status.get("g1 bi tablet"), csv);
            assertTrue(header.contains("Device ID"), csv);
        } finally {
            sqlAll(clean);
        }
    }

    private static void sqlAll(String statements) throws Exception {
        for (String statement : statements.split(";")) {
            sql(statement);
        }
    }
}
