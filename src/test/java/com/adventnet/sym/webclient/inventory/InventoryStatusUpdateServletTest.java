/*
 * Starts the embedded server on a free port, posts inventory status requests to
 * /agent/inventorystatus and checks the queue data type each one is stored under. post finds the
 * stored item by comparing the listing of the "inv-swm-data" queue folder before and after the
 * request. It then reads the item as a properties file and deletes it, so later posts start from
 * the same folder contents. One server is shared by the whole class and stopped after the last
 * test.
 */
package com.adventnet.sym.webclient.inventory;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.me.devicemanagement.framework.server.queue.DCQueueHandler;
import com.me.mdm.server.start.MDMServerStart;
import java.io.File;
import java.io.FileInputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The agent's inventory status posts: block-executable, system-compatibility and uninstall status. */
class InventoryStatusUpdateServletTest {

    private static Server server;
    private static String base;

    @BeforeAll
    static void startServer() throws Exception {
        // Port 0 lets the connector pick a free port; the real port is read back from the first
        // connector.
        server = MDMServerStart.start(0);
        base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    @AfterAll
    static void stopServer() throws Exception {
        server.stop();
    }

    /** Posts and returns the queueDataType of the item it stored, or -1 when nothing was queued. */
    private static int post(String query, String body) throws Exception {
        File folder = new File(DCQueueHandler.getQueue("inv-swm-data").getQueueMetaData().queueFolder);
        // Snapshot of the queue folder; only names that are absent here count as added by this
        // request.
        List<String> before = Arrays.asList(folder.list());
        HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base + "/agent/inventorystatus?" + query))
                .POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(200, response.statusCode());
        List<String> added = new ArrayList<>(Arrays.asList(folder.list()));
        // What remains is what this post queued; if several items appear, only the first is read.
        added.removeAll(before);
        if (added.isEmpty()) {
            return -1;
        }
        File item = new File(folder, added.get(0));
        Properties stored = new Properties();
        try (FileInputStream in = new FileInputStream(item)) {
            stored.load(in);
        }
        // Deletes the item so a later post cannot see it as new.
        item.delete();
        return Integer.parseInt(stored.getProperty("queueDataType"));
    }

    @Test
    void eachKindOfStatusIsQueuedWithItsType() throws Exception {
        // A statusFor of BlockExecutable is queued as type 7.
        assertEquals(7, post("computer=pc-g1&domain=wg&customerId=1&statusFor=BlockExecutable", "<Block exe=\"a.exe\"/>"));
        // actionToCall=3 with an empty body is queued as type 9.
        assertEquals(9, post("computer=pc-g1&domain=wg&customerId=1&actionToCall=3&win11Processor=true&uniqueValue=u1", ""));
        // actionToCall=1 is queued as type 6, the same type as the request below that omits
        // actionToCall.
        assertEquals(6, post("computer=pc-g1&domain=wg&customerId=1&actionToCall=1&swID=7", "<Status swID=\"7\"/>"));
        // An agent that sends no actionToCall posts an uninstall status.
        assertEquals(6, post("computer=pc-g1&domain=wg&customerId=1&swID=8", "<Status swID=\"8\"/>"));
    }
}
