/*
 * Starts the MDM server once for the whole class on a free port and drives two of its endpoints
 * over real HTTP through one shared client. One test posts an inventory status and checks that the
 * 'inv-swm-data' queue grows by one for a valid computer name and not at all for a path-like one,
 * which is answered 403. The other test reads the alert history duration over REST, changes it and
 * reads it again. It also checks the SyMParameter row and that a zero value is refused without
 * changing what is stored.
 */
package com.me.mdm.server.start;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.db.api.RelationalAPI;
import com.me.devicemanagement.framework.server.queue.DCQueueHandler;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MDMServerStartTest {

    private static Server server;
    private static String base;
    private static final HttpClient CLIENT = HttpClient.newHttpClient();

    @BeforeAll
    static void startServer() throws Exception {
        // Port 0 lets the server take any free port; the port it actually bound is read back from
        // its first connector to build base.
        server = MDMServerStart.start(0);
        base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    @AfterAll
    static void stopServer() throws Exception {
        server.stop();
    }

    private static HttpResponse<String> send(HttpRequest.Builder request) throws Exception {
        return CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void inventoryStatusPostIsQueuedAndABadComputerNameIsRefused() throws Exception {
        // The size is taken before posting, so both checks are relative to whatever was already
        // queued.
        int before = DCQueueHandler.getQueue("inv-swm-data").getQueueSize();
        HttpResponse<String> queued = send(HttpRequest.newBuilder(URI.create(base + "/agent/inventorystatus?computer=pc1&domain=wg&actionToCall=1&swID=5"))
                .POST(HttpRequest.BodyPublishers.ofString("<Status swID=\"5\" isUninstalled=\"true\"/>")));
        assertEquals(200, queued.statusCode());
        assertEquals(before + 1, DCQueueHandler.getQueue("inv-swm-data").getQueueSize());

        // %2F decodes to '/', so the computer name becomes '../pc1'; the 403 and the unchanged
        // queue size show it was rejected before queuing.
        HttpResponse<String> refused = send(HttpRequest.newBuilder(URI.create(base + "/agent/inventorystatus?computer=..%2Fpc1&domain=wg&actionToCall=1"))
                .POST(HttpRequest.BodyPublishers.ofString("<Status/>")));
        assertEquals(403, refused.statusCode());
        assertEquals(before + 1, DCQueueHandler.getQueue("inv-swm-data").getQueueSize());
    }

    @Test
    void alertHistoryDurationIsReadAndChangedOverRest() throws Exception {
        String url = base + "/emsapi/alerts/historyDuration";
        // Expects the stored duration to start at 30.
        assertEquals("{\"historyDuration\":\"30\"}", send(HttpRequest.newBuilder(URI.create(url)).GET()).body());

        HttpResponse<String> changed = send(HttpRequest.newBuilder(URI.create(url)).header("Content-Type", "application/json")
                .PUT(HttpRequest.BodyPublishers.ofString("{\"historyDuration\":\"45\"}")));
        assertEquals("{\"status\":\"success\"}", changed.body());
        assertEquals("{\"historyDuration\":\"45\"}", send(HttpRequest.newBuilder(URI.create(url)).GET()).body());
        // Reads the stored value directly from SyMParameter under NO_OF_DAYS_TO_MAINTAIN_ALERTS,
        // to show that the PUT reached the database.
        try (Connection connection = RelationalAPI.getInstance().getConnection();
             PreparedStatement ps = connection.prepareStatement("SELECT PARAM_VALUE FROM SyMParameter WHERE PARAM_NAME = ?")) {
            ps.setString(1, "NO_OF_DAYS_TO_MAINTAIN_ALERTS");
            try (ResultSet rs = ps.executeQuery()) {
                // The result of next() is not checked; if no row exists, getString throws and the
                // test fails there.
                rs.next();
                assertEquals("45", rs.getString(1));
            }
        }

        // Zero days is answered with status failure, and the following GET shows that 45 stays.
        HttpResponse<String> refused = send(HttpRequest.newBuilder(URI.create(url)).header("Content-Type", "application/json")
                .PUT(HttpRequest.BodyPublishers.ofString("{\"historyDuration\":\"0\"}")));
        assertEquals("{\"status\":\"failure\"}", refused.body());
        assertEquals("{\"historyDuration\":\"45\"}", send(HttpRequest.newBuilder(URI.create(url)).GET()).body());
    }
}
