/*
 * Tests CreatorUtil posting records to a form: type 1 with OAuth props and type 2 with a private
 * link and multipart data. Each post's effect is checked by reading the stored records back
 * through WorldForTests.control. Before any test runs, the SyMParameter proxy settings and
 * DownloadManager.proxyType are pointed at the port that WorldForTests.start() returns, and the
 * JVM's https.proxyHost is cleared so that only those settings route the requests. Each test gets
 * CreatorUtil.getInstance() and calls a data setter before each creatorDataPost, so the form data
 * is state held by the instance between the two calls.
 */
package com.me.devicemanagement.framework.server.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.me.devicemanagement.framework.server.downloadmgr.DownloadManager;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.world.WorldForTests;

class CreatorUtilTest {

    @BeforeAll
    static void proxyAtTheStandIn() throws Exception {
        int port = WorldForTests.start();
        // All four parameters must be in place before the first post. The proxy type is set both
        // here and in DownloadManager's static field below.
        SyMUtil.updateSyMParameter("proxy_defined", "true");
        SyMUtil.updateSyMParameter("proxyType", "2");
        SyMUtil.updateSyMParameter("proxyHost", "localhost");
        SyMUtil.updateSyMParameter("proxyPort", String.valueOf(port));
        DownloadManager.proxyType = 2;
        // only the product's own proxy settings lead to the stand-in
        System.clearProperty("https.proxyHost");
    }

    @AfterAll
    static void restoreJvmProxy() {
        // https.proxyHost is set to localhost, not to whatever it held before this class ran. Only
        // proxy_defined is deleted; proxyType, proxyHost and proxyPort stay in SyMParameter.
        System.setProperty("https.proxyHost", "localhost");
        SyMUtil.deleteSyMParameter("proxy_defined");
    }

    /**
     * Builds the three props that name owner, app and form; callers then add either oauthProps or
     * privatelink.
     */
    private static Map<String, String> form(String name) {
        Map<String, String> apiProps = new HashMap<>();
        apiProps.put("zcOwnerName", "g2owner");
        apiProps.put("appLinkName", "g2app");
        apiProps.put("formLinkName", name);
        return apiProps;
    }

    /**
     * Asks the control endpoint for the records of one form and takes the array stored under the
     * same owner/app/form key; optJSONArray gives null when the answer lacks that key.
     */
    private static JSONArray records(String name) throws Exception {
        return new JSONObject(WorldForTests.control("GET", "/_world/creator/records?owner=g2owner&app=g2app&form=" + name, null)).optJSONArray("g2owner/g2app/" + name);
    }

    @Test
    void oauthPostAddsRecordsAndRefreshesAnExpiredToken() throws Exception {
        // Registers a fresh OAuth client whose refresh_token, client_id and client_secret go into
        // oauthProps as one JSON string.
        JSONObject client = new JSONObject(WorldForTests.control("POST", "/_world/accounts/clients", "{}"));
        Map<String, String> apiProps = form("usage");
        apiProps.put("oauthProps", new JSONObject().put("refresh_token", client.getString("refresh_token"))
                .put("client_id", client.getString("client_id")).put("client_secret", client.getString("client_secret")).toString());
        CreatorUtil util = CreatorUtil.getInstance();
        // Two records go out in one post, so the usage form must then hold exactly 2, and 3000 is
        // the return code the test treats as success.
        util.setMultiRecordFormData(Arrays.asList(new JSONObject().put("Build", "2001"), new JSONObject().put("Build", "2002")));
        assertTrue(util.creatorDataPost(apiProps, 1));
        assertEquals(3000, util.getReturnCode());
        assertEquals(2, records("usage").length());

        // the cached token is refused once it expired: one retry with a new token gets through
        WorldForTests.control("POST", "/_world/accounts/expire", null);
        // After the expiry, the third record in storage (index 2) must be the one just sent, so
        // records are read back in the order they were added.
        util.setMultiRecordFormData(Arrays.asList(new JSONObject().put("Build", "2003")));
        assertTrue(util.creatorDataPost(apiProps, 1));
        assertEquals(3000, util.getReturnCode());
        assertEquals("2003", records("usage").getJSONObject(2).getString("Build"));
    }

    @Test
    void privateLinkMultipartPostAndAWrongLink() throws Exception {
        // Creating the form gives back the private link that the type 2 post must carry.
        String link = new JSONObject(WorldForTests.control("POST", "/_world/creator/forms", "{\"owner\":\"g2owner\",\"app\":\"g2app\",\"form\":\"logs\"}")).getString("privatelink");
        Map<String, String> apiProps = form("logs");
        apiProps.put("privatelink", link);
        Map<String, Object> fields = new HashMap<>();
        fields.put("Customer", "g2");
        Map<String, Object> file = new HashMap<>();
        // Only the last path segment is kept as the stored fileName (g2.txt), and the content type
        // comes back as text/plain.
        file.put("file_path", "/tmp/out/g2.txt");
        file.put("file_data", "line one");
        Map<String, Map<String, Object>> files = new HashMap<>();
        files.put("Log_File", file);
        CreatorUtil util = CreatorUtil.getInstance();
        util.setMultipartFormData(fields, files);
        assertTrue(util.creatorDataPost(apiProps, 2));
        JSONObject record = records("logs").getJSONObject(0);
        assertEquals("g2", record.getString("Customer"));
        assertEquals("g2.txt", record.getJSONObject("Log_File").getString("fileName"));
        assertEquals("text/plain", record.getJSONObject("Log_File").getString("contentType"));

        // A wrong link makes the post return false with code -2, and the count stays at 1, so a
        // refused post stores nothing.
        Map<String, String> wrong = form("logs");
        wrong.put("privatelink", "not-the-link");
        assertFalse(util.creatorDataPost(wrong, 2));
        assertEquals(-2, util.getReturnCode());
        assertEquals(1, records("logs").length());
    }

    @Test
    void missingDataAndUnknownTypeAreRefusedWithoutPosting() {
        CreatorUtil util = CreatorUtil.getInstance();
        // With null record data, a type 1 post returns -4. An unknown type 3 returns -5 even
        // though a private link is set.
        util.setMultiRecordFormData(null);
        assertFalse(util.creatorDataPost(form("none"), 1));
        assertEquals(-4, util.getReturnCode());
        Map<String, String> apiProps = form("none");
        apiProps.put("privatelink", "x");
        assertFalse(util.creatorDataPost(apiProps, 3));
        assertEquals(-5, util.getReturnCode());
    }
}
