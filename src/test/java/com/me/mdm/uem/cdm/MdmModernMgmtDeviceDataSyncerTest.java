/*
 * Tests the device data syncer against a local HTTP endpoint that records each JSON request body
 * and answers isSuccessfull with a flag the test can switch. Before each test, the endpoint is
 * started and server.home is pointed at a temporary home. That home's mdm-application.properties
 * marks the setup capable and names the endpoint's /rpc URL. Device 5601 is then inserted across
 * four tables. After each test, server.home is restored, the endpoint is stopped and the rows are
 * deleted.
 */
package com.me.mdm.uem.cdm;

import static com.me.devicemanagement.framework.server.util.TestDatabase.execute;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.me.mdm.server.factory.MDMApiFactoryProvider;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Device data synced to the sibling endpoint management server over its RPC URL (a plain
 * endpoint in this test, set in the MDM application properties of a test server home).
 */
class MdmModernMgmtDeviceDataSyncerTest {

    /**
     * Request bodies in arrival order; the endpoint's handler appends to this list and the tests
     * read it after each sync call returns.
     */
    private final List<JSONObject> calls = new ArrayList<>();
    /**
     * Volatile because the test thread switches it while the endpoint's handler thread reads it
     * for each answer.
     */
    private volatile boolean answerSuccess = true;
    private HttpServer endpoint;
    private String realHome;

    @BeforeEach
    void endpointAndDevice() throws Exception {
        // Port 0 binds a free port, which is read back to build the RPC URL; a backlog of 0 means
        // the system default.
        endpoint = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        endpoint.createContext("/rpc", exchange -> {
            calls.add(new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            // The status is 200 for every call; only the isSuccessfull value distinguishes success
            // from failure.
            byte[] answer = new JSONObject().put("isSuccessfull", answerSuccess).toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        endpoint.start();
        // Both factory APIs are obtained while server.home still names the real home.
        MDMApiFactoryProvider.getMDMModernMgmtAPI();
        MDMApiFactoryProvider.getMDMUtilAPI();
        // Kept so that cleanUp and the last test can point server.home back to it.
        realHome = System.getProperty("server.home");
        File home = Files.createTempDirectory("g5-uem-home").toFile();
        File conf = new File(home, "conf/mdm");
        conf.mkdirs();
        Files.writeString(new File(conf, "mdm-application.properties").toPath(),
                "modern.mgmt.capable=true\nmodern.mgmt.rpc.url=http://localhost:" + endpoint.getAddress().getPort() + "/rpc\n");
        // From here on, anything that reads the MDM application properties under server.home sees
        // the capable flag and the local RPC URL.
        System.setProperty("server.home", home.getPath());

        // Only 5601 gets rows, so the id 5699 that the tests pass has no device data at all.
        execute("INSERT INTO Resource (RESOURCE_ID, CUSTOMER_ID, NAME) VALUES (5601, 5601, 'g5-laptop')");
        execute("INSERT INTO ManagedDevice (RESOURCE_ID, UDID, MANAGED_STATUS, PLATFORM_TYPE) VALUES (5601, 'g5-udid-5601', 2, 3)");
        execute("INSERT INTO MdDeviceInfo (RESOURCE_ID, SERIAL_NUMBER, OS_VERSION) VALUES (5601, 'G5SERIAL', '10.0.19045')");
        execute("INSERT INTO AgentContact (RESOURCE_ID, LAST_CONTACT_TIME) VALUES (5601, 1700000000000)");
    }

    @AfterEach
    void cleanUp() throws Exception {
        System.setProperty("server.home", realHome);
        endpoint.stop(0);
        // Child tables go first and Resource last, the reverse of the insert order.
        for (String table : new String[]{"AgentContact", "MdDeviceInfo", "ManagedDevice", "Resource"}) {
            execute("DELETE FROM " + table + " WHERE RESOURCE_ID = 5601");
        }
    }

    @Test
    void theDevicesCoreDataIsSentToTheEndpointServer() throws Exception {
        // Of the two ids only 5601 has data, so one request carries exactly one device; the true
        // argument arrives as approvalStatus.
        assertTrue(MdmModernMgmtDeviceDataSyncer.syncCoreDeviceDataWithEc(Arrays.asList(5601L, 5699L), true));

        assertEquals(1, calls.size());
        JSONObject call = calls.get(0);
        assertEquals("com.me.dc.integration.mdm.DeviceActionListenerImpl", call.getString("className"));
        assertEquals("syncModernMgmtDeviceDetails", call.getString("methodName"));
        assertTrue(call.getJSONObject("data").getBoolean("approvalStatus"));
        assertEquals(1, call.getJSONObject("data").getJSONArray("ModernDeviceDetails").length());
        JSONObject device = call.getJSONObject("data").getJSONArray("ModernDeviceDetails").getJSONObject(0);
        assertEquals("G5SERIAL", device.getString("SERIAL_NUMBER"));
        // The contact time inserted in setup arrives unchanged in the payload.
        assertEquals(1700000000000L, device.getLong("LAST_CONTACT_TIME"));
    }

    @Test
    void lastContactTimeAndTheAnswersThatCountAsFailure() throws Exception {
        // True because the endpoint answers isSuccessfull true; the LAST_CONTACT_TIME sent is the
        // argument, not the stored value.
        assertTrue(MdmModernMgmtDeviceDataSyncer.syncLastContactTime(5601L, 1700000001000L));
        assertEquals("updateDeviceLastContactTime", calls.get(0).getString("methodName"));
        assertEquals(1700000001000L, calls.get(0).getJSONObject("data").getLong("LAST_CONTACT_TIME"));

        // With the endpoint answering false, the same call returns false even though the request
        // was sent and recorded as the second call.
        answerSuccess = false;
        assertFalse(MdmModernMgmtDeviceDataSyncer.syncLastContactTime(5601L, 1700000002000L));
        // no device data: no call at all
        assertFalse(MdmModernMgmtDeviceDataSyncer.syncCoreDeviceDataWithEc(Collections.singletonList(5699L), true));
        // Two calls: the accepted and the refused contact time; the sync for 5699 sent nothing.
        assertEquals(2, calls.size());
    }

    @Test
    void syncIsNeededForAWindowsDeviceOfACapableSetupOnly() throws Exception {
        // True while server.home points at the temporary home with modern.mgmt.capable=true.
        assertTrue(MdmModernMgmtDeviceDataSyncer.isDeviceRelatedDataSyncToEcRequired(5601L));

        System.setProperty("server.home", realHome);
        // With the real home restored, the same device is expected to need no sync.
        assertFalse(MdmModernMgmtDeviceDataSyncer.isDeviceRelatedDataSyncToEcRequired(5601L));
    }
}
