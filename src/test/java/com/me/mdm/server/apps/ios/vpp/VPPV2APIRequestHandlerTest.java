/*
 * Tests VPPV2APIRequestHandler's asset, user, paginated and single requests against the server
 * WorldForTests starts on a local port. The handler reaches that server through the product proxy
 * settings written in location. The handler keeps service URLs and limits both in
 * MdVPPServiceDetails and in a static map. putService writes a row and reloads the map with
 * setServiceUrlMap, and emptyServiceDetails clears both. The map and the table are shared by all
 * tests, so tests that change a limit restore it in finally. Results come back as maps keyed
 * SUCCESS_MAP and FAILURE_MAP, or as JSON carrying an errorNumber.
 */
package com.me.mdm.server.apps.ios.vpp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.sym.server.mdm.apps.vpp.VPPAppConstants;
import com.adventnet.sym.server.mdm.apps.vpp.VPPV2RequestUserModel;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadManager;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.world.WorldForTests;

/**
 * The Apps and Books (VPP v2) client against the outside-world stand-in's vpp.itunes.apple.com,
 * reached through the product's proxy settings.
 */
class VPPV2APIRequestHandlerTest {

    /**
     * Token issued by WorldForTests in location and shared by every test. Tests that need a
     * rejected token pass a literal instead.
     */
    private static String sToken;

    @BeforeAll
    static void location() throws Exception {
        // The returned port becomes the proxy port. proxyType is set both as a stored parameter
        // and on DownloadManager's static field.
        int port = WorldForTests.start();
        SyMUtil.updateSyMParameter("proxyHost", "localhost");
        SyMUtil.updateSyMParameter("proxyPort", String.valueOf(port));
        SyMUtil.updateSyMParameter("proxyType", "2");
        DownloadManager.proxyType = 2;
        // Creates a token, then two assets on it: 5001 with a count of 5 and 5002 with a count of
        // 1. The paged test expects exactly these two.
        sToken = new JSONObject(WorldForTests.control("POST", "/_world/vpp/tokens", "{\"orgName\":\"g5 org\"}")).getString("sToken");
        WorldForTests.control("POST", "/_world/vpp/assets", new JSONObject().put("sToken", sToken).put("adamId", "5001").put("totalCount", 5).toString());
        WorldForTests.control("POST", "/_world/vpp/assets", new JSONObject().put("sToken", sToken).put("adamId", "5002").put("totalCount", 1).toString());
        // the handler stores the service configuration's URLs and limits in MdVPPServiceDetails
        new VPPV2APIRequestHandler();
    }

    @AfterAll
    static void cleanUp() throws Exception {
        // Removes the stored service rows and the proxy parameters, and resets
        // DownloadManager.proxyType to 0.
        emptyServiceDetails();
        for (String name : new String[]{"proxyHost", "proxyPort", "proxyType"}) {
            SyMUtil.deleteSyMParameter(name);
        }
        DownloadManager.proxyType = 0;
    }

    private static void emptyServiceDetails() throws Exception {
        try (Connection connection = DBUtil.getConnection();
             PreparedStatement ps = connection.prepareStatement("DELETE FROM MdVPPServiceDetails")) {
            ps.executeUpdate();
        }
        // Clearing the static map as well as the table makes the next call fetch the service
        // configuration again.
        VPPV2APIRequestHandler.getServiceMap().clear();
    }

    private static void putService(String name, String url) throws Exception {
        try (Connection connection = DBUtil.getConnection();
             PreparedStatement ps = connection.prepareStatement("MERGE INTO MdVPPServiceDetails (SERVICE_NAME, SERVICE_URL) KEY (SERVICE_NAME) VALUES (?, ?)")) {
            ps.setString(1, name);
            ps.setString(2, url);
            ps.executeUpdate();
        }
        // Reloads the static map from the table so that the new URL or limit takes effect at once.
        VPPV2APIRequestHandler.setServiceUrlMap();
    }

    private static JSONObject state(String token) throws Exception {
        // The token is URL-encoded into the query string of the control endpoint that reports the
        // recorded assignments and users.
        return new JSONObject(WorldForTests.control("GET", "/_world/vpp/state?sToken=" + java.net.URLEncoder.encode(token, "UTF-8"), null));
    }

    @Test
    void associatesAnAssetToSerialNumbersAtApple() throws Exception {
        // on a fresh database the first call fetches the service configuration and stores it
        emptyServiceDetails();
        List<Object> configFetches = new ArrayList<>();
        // Collects log records whose first parameter is serviceConfig, to count how many times the
        // handler fetches the service configuration.
        Handler fetchCounter = new Handler() {
            public void publish(LogRecord record) {
                if (record.getParameters() != null && "serviceConfig".equals(record.getParameters()[0])) {
                    configFetches.add(record);
                }
            }
            public void flush() {
            }
            public void close() {
            }
        };
        VPPV2APIRequestHandler.logger.addHandler(fetchCounter);
        // The first call, made with an empty table, triggers the configuration fetch and stores
        // the result.
        VPPV2APIRequestHandler.processVPPAssetManagementsAndGetResponse(Arrays.asList("5001"), Arrays.asList("G5A1"), null, sToken, "associateAssets", VPPAppConstants.DEVICE_BASED_ASSIGNMENT, 5001L);
        VPPV2APIRequestHandler.getServiceMap().clear(); // as after a restart: loaded from the table
        // The second call finds the map empty but the table filled, so it loads from the table,
        // and only one fetch is expected in total.
        HashMap<String, Object> result = VPPV2APIRequestHandler.processVPPAssetManagementsAndGetResponse(
                Arrays.asList("5001"), Arrays.asList("G5A1", "G5A2"), null, sToken, "associateAssets", VPPAppConstants.DEVICE_BASED_ASSIGNMENT, 5001L);
        VPPV2APIRequestHandler.logger.removeHandler(fetchCounter);
        assertEquals(1, configFetches.size());

        // The second call has one adam id and two serials and gives one success entry. The server
        // must then hold two assignments with serials starting G5A.
        Map success = (Map) result.get("SUCCESS_MAP");
        assertEquals(1, success.size());
        assertFalse(result.containsKey("FAILURE_MAP"));
        JSONArray assignments = state(sToken).getJSONArray("assignments");
        int found = 0;
        for (int i = 0; i < assignments.length(); i++) {
            if (assignments.getJSONObject(i).optString("serialNumber").startsWith("G5A")) {
                found++;
            }
        }
        assertEquals(2, found);
    }

    @Test
    void assetCallsAreSplitByTheStoredLimitsAsAProduct() throws Exception {
        // Limits of 1 asset and 1 serial per call force one call for each adam-id and serial pair.
        putService("maxAssets", "1");
        putService("maxSerialNumbers", "1");
        try {
            HashMap<String, Object> result = VPPV2APIRequestHandler.processVPPAssetManagementsAndGetResponse(
                    Arrays.asList("5001", "5002"), Arrays.asList("G5SER3", "G5SER4"), null, sToken, "associateAssets", VPPAppConstants.DEVICE_BASED_ASSIGNMENT, 5001L);
            // 2 adam-id chunks x 2 serial chunks = 4 calls, each with its own event
            assertEquals(4, ((Map) result.get("SUCCESS_MAP")).size());
        } finally {
            // Restores the limits so that later tests, which share the table and the map, are not
            // split.
            putService("maxAssets", "25");
            putService("maxSerialNumbers", "1000");
        }
    }

    @Test
    void aRejectedTokenStopsBeforeAnyAssociation() throws Exception {
        // A user-based assignment passes client user ids instead of serials, here with a token the
        // server rejects.
        HashMap<String, Object> result = VPPV2APIRequestHandler.processVPPAssetManagementsAndGetResponse(
                Arrays.asList("5001"), null, Arrays.asList("g5-user"), "not-a-token", "associateAssets", VPPAppConstants.USER_BASED_ASSIGNMENT, 5001L);

        Map failure = (Map) result.get("FAILURE_MAP");
        assertEquals(1, failure.size());
        // The failure map is keyed by the error number, 9622 here, and keeps the user ids that
        // were not associated.
        Map details = (Map) failure.get(9622);
        assertEquals(Arrays.asList("g5-user"), details.get("clientUserIds"));
        assertFalse(result.containsKey("SUCCESS_MAP"));
    }

    @Test
    void aLocationBoundToAnotherServerIsRefused() throws Exception {
        // Sets the token's client context at the server to guid other, while the row stored for
        // business store 5009 below holds guid this-server.
        VPPV2APIRequestHandler.processVPPRequestAndGetResponse(new JSONObject().put("clientContext", "{\"guid\":\"other\"}").toString(), "clientConfig", sToken, null, "POST");
        try (Connection connection = DBUtil.getConnection();
             PreparedStatement ps = connection.prepareStatement("MERGE INTO MdVPPTokenDetails (BUSINESSSTORE_ID, CLIENT_CONTEXT) KEY (BUSINESSSTORE_ID) VALUES (?, ?)")) {
            ps.setLong(1, 5009L);
            ps.setString(2, "{\"guid\":\"this-server\"}");
            ps.executeUpdate();
        }
        try {
            HashMap<String, Object> result = VPPV2APIRequestHandler.processVPPAssetManagementsAndGetResponse(
                    Arrays.asList("5001"), Arrays.asList("G5SER9"), null, sToken, "associateAssets", VPPAppConstants.DEVICE_BASED_ASSIGNMENT, 5009L);
            // The mismatch is expected to give a FAILURE_MAP entry keyed by
            // VPPV2ClientConfigHandler.VPP_OTHER_MDM_CLIENT_CONTEXT_ERROR.
            assertTrue(((Map) result.get("FAILURE_MAP")).containsKey(VPPV2ClientConfigHandler.VPP_OTHER_MDM_CLIENT_CONTEXT_ERROR));
        } finally {
            // The token row is deleted in finally, so it does not stay in the table when the
            // assertion fails.
            try (Connection connection = DBUtil.getConnection();
                 PreparedStatement ps = connection.prepareStatement("DELETE FROM MdVPPTokenDetails WHERE BUSINESSSTORE_ID = ?")) {
                ps.setLong(1, 5009L);
                ps.executeUpdate();
            }
        }
    }

    @Test
    void usersAreCreatedInChunksOfTheStoredLimit() throws Exception {
        // A limit of 2 users per call splits the three users into chunks of 2 and 1, which gives
        // two success entries.
        putService("maxUsers", "2");
        try {
            // LinkedHashSet keeps insertion order, so g5-u3 falls into the second chunk.
            Set<VPPV2RequestUserModel> users = new LinkedHashSet<>();
            for (String id : new String[]{"g5-u1", "g5-u2", "g5-u3"}) {
                VPPV2RequestUserModel user = new VPPV2RequestUserModel();
                user.setClientUserId(id);
                user.setEmail(id + "@example.com");
                users.add(user);
            }
            HashMap<String, List<JSONObject>> result = VPPV2APIRequestHandler.processVPPUsersRequestAndGetResponse(users, sToken, "createUsers", "maxUsers", "POST");

            assertEquals(2, result.get("SUCCESS_MAP").size());
            assertTrue(result.get("FAILURE_MAP").isEmpty());
            assertTrue(state(sToken).getJSONArray("users").toString().contains("g5-u3@example.com"));
            // An unknown service name has no URL in the map, and the call is expected to throw
            // rather than return a failure map.
            assertThrows(Exception.class, () -> VPPV2APIRequestHandler.processVPPUsersRequestAndGetResponse(users, sToken, "noSuchService", "maxUsers", "POST"));
        } finally {
            putService("maxUsers", "250");
        }
    }

    @Test
    void pagedAssetsAndTheErrorOfABadToken() throws Exception {
        // Both assets fit on one page, so a single page holding assets 5001 and 5002 is expected.
        JSONArray pages = VPPV2APIRequestHandler.processAndGetResponseForPaginatedGetRequest("getAssets", sToken, "GET", null);
        assertEquals(1, pages.length());
        assertEquals(2, pages.getJSONObject(0).getJSONArray("assets").length());

        // A rejected token gives one entry carrying the error number instead of throwing.
        JSONArray refused = VPPV2APIRequestHandler.processAndGetResponseForPaginatedGetRequest("getAssets", "not-a-token", "GET", null);
        assertEquals(9622, refused.getJSONObject(0).getInt("errorNumber"));
    }

    @Test
    void aBusyServerGivesTheRetryTimeAsMinus503() throws Exception {
        // Port 0 lets the system pick a free port. The server answers every request with 503 and
        // Retry-After 120.
        ServerSocket busy = new ServerSocket(0);
        Thread answering = new Thread(() -> {
            while (!busy.isClosed()) {
                try (Socket socket = busy.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
                    // Reads header lines up to the blank line that ends the request head and
                    // ignores any body.
                    while (!in.readLine().isEmpty()) {
                        // request head
                    }
                    socket.getOutputStream().write("HTTP/1.1 503 Service Unavailable\r\nRetry-After: 120\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                } catch (Exception closed) {
                    // server closed
                }
            }
        });
        // As a daemon thread it cannot keep the JVM alive, and its loop ends once the socket is
        // closed in finally.
        answering.setDaemon(true);
        answering.start();
        // Turns the proxy off so the handler connects to the local port directly.
        DownloadManager.proxyType = 0;
        try {
            putService("g5BusyService", "http://localhost:" + busy.getLocalPort() + "/busy");
            JSONObject single = VPPV2APIRequestHandler.processVPPRequestAndGetResponse(null, "g5BusyService", sToken, null, "GET");
            JSONArray paged = VPPV2APIRequestHandler.processAndGetResponseForPaginatedGetRequest("g5BusyService", sToken, "GET", null);

            // Both the single call and the paginated call are expected to turn the 503 into
            // VPP_ERROR_SERVICE_UNAVAILABLE, with the paginated message mentioning the retry time.
            assertEquals(VPPAppConstants.VPP_ERROR_SERVICE_UNAVAILABLE, single.getInt("errorNumber"));
            assertEquals(VPPAppConstants.VPP_ERROR_SERVICE_UNAVAILABLE, paged.getJSONObject(0).getInt("errorNumber"));
            assertTrue(paged.getJSONObject(0).getString("errorMessage").contains("try again after"));
        } finally {
            // Restores the proxy type that location set, for the tests that follow.
            DownloadManager.proxyType = 2;
            busy.close();
        }
    }
}
