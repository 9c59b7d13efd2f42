/*
 * Starts the server, seeds event code 1421 and three event log rows linked to resources 1411 and
 * 1412, and queries the MDMAllEventView list view over HTTP with several filters. eventLogIds
 * keeps only the seeded ids from the JSON rows, so other events in the database don't change the
 * outcome. CLEAN runs before seeding and again after all tests, removing any leftovers of an
 * earlier run.
 */
package com.me.mdm.webclient.audit;

import static com.me.mdm.server.start.TestDatabase.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.me.mdm.server.start.MDMServerStart;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The action-log view at /view/MDMAllEventView: events 1401 and 1402 (today), 1403 (30 days ago). */
class MDMEventLogViewTest {

    /**
     * Deletes the three event log rows, their resource links and the event code; joined with ';'
     * so TestDatabase.sql runs them one by one.
     */
    private static final String CLEAN = "DELETE FROM EventLog WHERE EVENT_LOG_ID IN (1401, 1402, 1403);"
            + "DELETE FROM ResourceEventLogRel WHERE EVENT_LOG_ID IN (1401, 1402, 1403);"
            + "DELETE FROM EventCode WHERE EVENT_ID = 1421";
    private static Server server;
    private static String base;

    @BeforeAll
    static void startServer() throws Exception {
        server = MDMServerStart.start(0);
        base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        long now = System.currentTimeMillis();
        // CLEAN runs first in the same batch so leftover rows can't collide with the inserts; 1401
        // and 1402 are one minute old and 1403 is 30 × 86400000 ms, i.e. 30 days, old, so only the
        // first two fall inside a 7-day window.
        sql(CLEAN + ";INSERT INTO EventCode (EVENT_ID, EVENT_MODULE, SUB_MODULE, EVENT_TYPE) VALUES (1421, 'MDM', 'g1', 'Info');"
                + "INSERT INTO EventLog (EVENT_LOG_ID, EVENT_ID, EVENT_TIMESTAMP, LOGON_USER_NAME, EVENT_REMARKS) VALUES (1401, 1421, " + (now - 60000L) + ", 'g1admin', 'g1 wipe'),"
                + " (1402, 1421, " + (now - 60000L) + ", 'g1admin', 'g1 lock'), (1403, 1421, " + (now - 30L * 86400000L) + ", 'g1admin', 'g1 old');"
                + "INSERT INTO ResourceEventLogRel (EVENT_LOG_ID, RESOURCE_ID) VALUES (1401, 1411), (1402, 1412), (1403, 1411)");
    }

    @AfterAll
    static void stopServer() throws Exception {
        // Seeded rows are removed before the server stops.
        sql(CLEAN);
        server.stop();
    }

    private static List<Long> eventLogIds(String query) throws Exception {
        HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base + "/view/MDMAllEventView?" + query)).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(200, response.statusCode(), response.body());
        JSONObject view = new JSONObject(response.body());
        // The id column is found by name, so the view's column order doesn't matter; a missing
        // name gives -1 and getLong then throws.
        int column = view.getJSONArray("columns").toList().indexOf("EventLog.EVENT_LOG_ID");
        List<Long> ids = new ArrayList<>();
        for (Object row : view.getJSONArray("rows")) {
            long id = ((JSONArray) row).getLong(column);
            // Only the seeded ids 1401 to 1403 count; sorting makes the comparison independent of
            // row order.
            if (id >= 1401 && id <= 1403) {
                ids.add(id);
            }
        }
        ids.sort(null);
        return ids;
    }

    /**
     * No licence is installed, so no event module is licensed and the licence criteria leave no
     * event, whatever the filters; the filters themselves (last N days without a start date, a
     * device) still build a query that runs.
     */
    @Test
    void withoutALicenceNoEventIsShownWhateverTheFilter() throws Exception {
        // Each filter must still answer 200, with none of the seeded events.
        assertEquals(List.of(), eventLogIds("eventModule=MDM"));
        assertEquals(List.of(), eventLogIds("days=7"));
        assertEquals(List.of(), eventLogIds("resourceID=1411&days=7"));
        // A time filter that is no number fails the view rather than listing it without the licence criteria
        HttpResponse<String> badTime = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base + "/view/MDMAllEventView?startTime=today&endTime=1")).build(), HttpResponse.BodyHandlers.ofString());
        // startTime=today is not a number; the view servlet turns an exception from the action
        // into a 500, so any non-200 status passes.
        assertNotEquals(200, badTime.statusCode(), badTime.body());
    }
}
