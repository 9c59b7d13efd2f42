/*
 * Integration tests for two list views served at /view/: the blocklisted-app summary and the
 * OS-update policy list. Setup starts the server, clears the seeded ids, then inserts rows in the
 * 1600-1699 range under the default customer, or under a new customer 1600 when there is no
 * default. Teardown clears the same rows before stopping the server. view fetches a view as JSON
 * and keeps only rows whose key falls in that range, so other data in the shared database cannot
 * change the expected maps.
 */
package com.adventnet.sym.webclient.mdm.config;

import static com.me.mdm.server.start.TestDatabase.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.mdm.server.start.MDMServerStart;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Map;
import java.util.TreeMap;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The blocklisted-apps summary and the OS-update policy list at /view/...: app groups
 * 1601 (Android, blocked on devices 1621/1622, applied in two collections), 1602 (iOS, global) and 1603 (nothing blocked);
 * OS-update profiles 1641 (listed), 1642 (trashed) and 1643 (another profile type).
 */
class ListViewsTest {

    /**
     * One DELETE per seeded table, joined with semicolons and sent in a single sql call. It runs
     * before seeding and after the tests, so rows left by a failed run are cleared too. Customer
     * 1600 is removed whether or not setup created it.
     */
    private static final String CLEAN = "DELETE FROM MdAppGroupDetails WHERE APP_GROUP_ID BETWEEN 1601 AND 1603;"
            + "DELETE FROM BlacklistAppToCollection WHERE APP_GROUP_ID BETWEEN 1601 AND 1603;"
            + "DELETE FROM BlacklistAppCollectionStatus WHERE COLLECTION_ID BETWEEN 1611 AND 1613;"
            + "DELETE FROM ManagedDevice WHERE RESOURCE_ID IN (1621, 1622);"
            + "DELETE FROM MdInstalledAppResourceRel WHERE APP_ID = 1631;"
            + "DELETE FROM MdAppToGroupRel WHERE APP_ID = 1631;"
            + "DELETE FROM Profile WHERE PROFILE_ID BETWEEN 1641 AND 1643;"
            + "DELETE FROM ProfileToCustomerRel WHERE PROFILE_ID BETWEEN 1641 AND 1643;"
            + "DELETE FROM RecentProfileToColln WHERE PROFILE_ID BETWEEN 1641 AND 1643;"
            + "DELETE FROM OSUpdatePolicy WHERE COLLECTION_ID BETWEEN 1651 AND 1653;"
            + "DELETE FROM CustomerInfo WHERE CUSTOMER_ID = 1600";
    private static Server server;
    private static String base;

    @BeforeAll
    static void startServer() throws Exception {
        // Port 0 lets the connector pick a free port; the real port is read back from the first
        // connector.
        server = MDMServerStart.start(0);
        base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        sql(CLEAN);
        // Seeded rows use the existing default customer when there is one; customer 1600 is
        // created only when getDefaultCustomer returns null.
        Long customerId = CustomerInfoUtil.getInstance().getDefaultCustomer();
        if (customerId == null) {
            sql("INSERT INTO CustomerInfo (CUSTOMER_ID, CUSTOMER_NAME) VALUES (1600, 'g1 customer')");
            customerId = 1600L;
        }
        // Groups 1601 and 1603 are Android (platform 2) and 1602 is iOS. Group 1601 is in
        // collections 1611 and 1614, but device status rows exist only for 1611: device 1621 with
        // status 1 and 1622 with status 4. App 1631 belongs to group 1601 and is user-installed on
        // 1621. Profiles 1641 and 1642 are type 3, 1643 is type 1, and each has its own collection
        // in OSUpdatePolicy.
        sql("INSERT INTO MdAppGroupDetails (APP_GROUP_ID, IDENTIFIER, PLATFORM_TYPE, CUSTOMER_ID, GROUP_DISPLAY_NAME) VALUES (1601, 'com.g1.game', 2, " + customerId + ", 'g1 game'),"
                + " (1602, 'com.g1.ios', 1, " + customerId + ", 'g1 ios'), (1603, 'com.g1.none', 2, " + customerId + ", 'g1 none');"
                + "INSERT INTO BlacklistAppToCollection (APP_GROUP_ID, COLLECTION_ID, APPLIED_STATUS, GLOBAL_BLACKLIST) VALUES (1601, 1611, 1, false), (1601, 1614, 1, false), (1602, 1612, 1, true), (1603, 1613, 1, false);"
                + "INSERT INTO ManagedDevice (RESOURCE_ID, UDID, MANAGED_STATUS, PLATFORM_TYPE) VALUES (1621, 'g1-bl-1', 2, 2), (1622, 'g1-bl-2', 2, 2);"
                + "INSERT INTO BlacklistAppCollectionStatus (COLLECTION_ID, RESOURCE_ID, STATUS) VALUES (1611, 1621, 1), (1611, 1622, 4);"
                + "INSERT INTO MdAppToGroupRel (APP_GROUP_ID, APP_ID) VALUES (1601, 1631);"
                + "INSERT INTO MdInstalledAppResourceRel (RESOURCE_ID, APP_ID, USER_INSTALLED_APPS) VALUES (1621, 1631, 1);"
                + "INSERT INTO Profile (PROFILE_ID, PROFILE_NAME, PROFILE_TYPE, IS_MOVED_TO_TRASH, PLATFORM_TYPE) VALUES (1641, 'g1 os policy', 3, false, 1), (1642, 'g1 trashed', 3, true, 1), (1643, 'g1 restrictions', 1, false, 1);"
                + "INSERT INTO ProfileToCustomerRel (PROFILE_ID, CUSTOMER_ID) VALUES (1641, " + customerId + "), (1642, " + customerId + "), (1643, " + customerId + ");"
                + "INSERT INTO RecentProfileToColln (PROFILE_ID, COLLECTION_ID) VALUES (1641, 1651), (1642, 1652), (1643, 1653);"
                + "INSERT INTO OSUpdatePolicy (COLLECTION_ID, POLICY_TYPE) VALUES (1651, 1), (1652, 1), (1653, 1)");
    }

    @AfterAll
    static void stopServer() throws Exception {
        // Clears the seeded rows while the database is still reachable, then stops the server.
        sql(CLEAN);
        server.stop();
    }

    /** Our rows of the view: key column value -> the named value column, for keys 1600-1699. */
    private static Map<Long, Object> view(String viewAndQuery, String keyColumn, String valueColumn) throws Exception {
        HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base + "/view/" + viewAndQuery)).build(), HttpResponse.BodyHandlers.ofString());
        // The response body is passed as the failure message so a server error shows in the test
        // report.
        assertEquals(200, response.statusCode(), response.body());
        JSONObject view = new JSONObject(response.body());
        int key = view.getJSONArray("columns").toList().indexOf(keyColumn);
        int value = view.getJSONArray("columns").toList().indexOf(valueColumn);
        Map<Long, Object> rows = new TreeMap<>();
        for (Object item : view.getJSONArray("rows")) {
            JSONArray row = (JSONArray) item;
            long id = row.getLong(key);
            // Keeps only the ids seeded here; rows from other data in the database are ignored.
            if (id >= 1600 && id < 1700) {
                rows.put(id, row.isNull(value) ? null : row.get(value).toString());
            }
        }
        return rows;
    }

    @Test
    void blocklistSummaryListsBlockedAndGlobalAppsWithCounts() throws Exception {
        Map<Long, Object> blocked = view("MDMBlocklistReport", "BlacklistAppToCollection.APP_GROUP_ID", "BlockedCount");
        // Two of the three seeded groups appear in the unfiltered summary; 1603 is not among them.
        assertEquals(2, blocked.size(), blocked.toString());
        // Group 1601 counts 2, matching the two device rows seeded for collection 1611.
        assertEquals("2", blocked.get(1601L));
        // The global entry 1602 is listed, but it has no device rows and its BlockedCount comes
        // back null.
        assertEquals(null, blocked.get(1602L));
        // With platform=2, one of the two device rows of group 1601 is counted as pending.
        assertEquals(Map.of(1601L, "1"), view("MDMBlocklistReport?platform=2", "BlacklistAppToCollection.APP_GROUP_ID", "BlockPendingCount"));
        // mdAppFilter=2 counts the single user install of app 1631 on device 1621, while
        // mdAppFilter=3 leaves no rows in the seeded range.
        assertEquals(Map.of(1601L, "1"), view("MDMBlocklistReport?platform=2&mdAppFilter=2", "BlacklistAppToCollection.APP_GROUP_ID", "InstallationCount"));
        assertEquals(Map.of(), view("MDMBlocklistReport?platform=2&mdAppFilter=3", "BlacklistAppToCollection.APP_GROUP_ID", "InstallationCount"));
    }

    @Test
    void osUpdatePolicyListShowsOnlyLiveOsUpdateProfiles() throws Exception {
        // All three profiles have an OSUpdatePolicy row, yet only 1641 is returned: 1642 is in
        // trash and 1643 has profile type 1.
        assertEquals(Map.of(1641L, "g1 os policy"), view("OSUpdatePolicyView", "Profile.PROFILE_ID", "Profile.PROFILE_NAME"));
    }
}
