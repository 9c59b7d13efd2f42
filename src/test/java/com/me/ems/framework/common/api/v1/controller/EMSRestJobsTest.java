/*
 * Starts the MDM server once for the class on a free port and calls its /emsapi endpoints over
 * HTTP, checking status codes, bodies and content types. The send helpers build JSON requests,
 * optionally with an HTTP Basic header naming a login with an empty password, and return the raw
 * body bytes. The tests cover the advanced-search promotion per login, the notify-users flags and
 * the rebranding images. The login rows and logo file they add are removed in finally blocks.
 */
package com.me.ems.framework.common.api.v1.controller;

import static com.me.mdm.server.start.TestDatabase.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.me.devicemanagement.framework.server.util.DCMetaDataUtil;
import com.me.mdm.server.start.MDMServerStart;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Base64;
import javax.imageio.ImageIO;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The EMS services as a user reaches them: over /emsapi on the started server (Jersey serving
 * EMSApplicationLoader with the controllers JerseyControllerLoader holds).
 */
class EMSRestJobsTest {

    private static Server server;
    private static String base;
    private static final HttpClient CLIENT = HttpClient.newHttpClient();

    @BeforeAll
    static void startServer() throws Exception {
        // Port 0 lets the server pick a free port, which is then read back from its first
        // connector.
        server = MDMServerStart.start(0);
        base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/emsapi/";
    }

    @AfterAll
    static void stopServer() throws Exception {
        server.stop();
    }

    private static HttpResponse<byte[]> send(String method, String path, String json) throws Exception {
        // Sends the request without any Authorization header.
        return send(method, path, json, null);
    }

    /** As the named login (HTTP Basic, no password) when user is not null. */
    private static HttpResponse<byte[]> send(String method, String path, String json, String user) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + path)).header("Content-Type", "application/json")
                .method(method, json == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(json));
        if (user != null) {
            // Encodes the name followed by a colon, which is Basic authentication with an empty
            // password.
            request.header("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":").getBytes()));
        }
        return CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
    }

    @Test
    void searchPromotionFlagsAndNotifyFlagsAreServed() throws Exception {
        HttpResponse<byte[]> promotion = send("GET", "advSearch/promotion", null);
        assertEquals(200, promotion.statusCode());
        // With no login both flags come back true.
        assertEquals("{\"advSearchForSettingsAndDocuments\":true,\"searchPromotionNeeded\":true}", new String(promotion.body()));
        // No user is logged in on this call, so there is no one whose promotion could be removed.
        assertEquals("false", new String(send("DELETE", "advSearch/promotion", null).body()));

        HttpResponse<byte[]> notify = send("GET", "notifyUsers/inventory", null);
        assertEquals(200, notify.statusCode());
        assertTrue(new String(notify.body()).startsWith("{\"inventory\":{"));
        // An unknown module such as "other" gives a 500.
        assertEquals(500, send("PUT", "notifyUsers/other", "{}").statusCode());
    }

    @Test
    void searchPromotionIsRemovedForTheSignedInLoginOnly() throws Exception {
        // The same deletes run before the insert too, so rows left by a failed earlier run do not
        // block it.
        String clean = "DELETE FROM AdvSearchPromotion WHERE LOGIN_ID = 2081;DELETE FROM AaaLogin WHERE LOGIN_ID = 2081";
        sql(clean + ";INSERT INTO AaaLogin (LOGIN_ID, USER_ID, NAME) VALUES (2081, 2082, 'g2-signin')");
        try {
            // Removing the promotion for the signed-in login returns true.
            assertEquals("true", new String(send("DELETE", "advSearch/promotion", null, "g2-signin").body()));
            assertTrue(new String(send("GET", "advSearch/promotion", null, "g2-signin").body()).contains("\"searchPromotionNeeded\":false"));
            // An anonymous request still sees searchPromotionNeeded true, so the removal applied
            // to that login only.
            assertTrue(new String(send("GET", "advSearch/promotion", null).body()).contains("\"searchPromotionNeeded\":true"));
        } finally {
            sql(clean);
        }
    }

    @Test
    void customerLogoIsServedAsPngAndABadImageTypeOrCustomerIsRefused() throws Exception {
        HttpResponse<byte[]> logo = send("GET", "rebrand/1/rebrandImage?imageType=customer", null);
        assertEquals(200, logo.statusCode());
        assertEquals("image/png", logo.headers().firstValue("Content-Type").orElse(""));
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(logo.body()));
        // The customer logo read back must be 48 pixels wide.
        assertEquals(48, image.getWidth());

        // An unknown imageType is a 400, while an unknown customer is a 500 whose body carries
        // GENERIC0005.
        assertEquals(400, send("GET", "rebrand/1/rebrandImage?imageType=x", null).statusCode());
        HttpResponse<byte[]> unknown = send("GET", "rebrand/3999/rebrandImage", null);
        assertEquals(500, unknown.statusCode());
        assertTrue(new String(unknown.body()).contains("GENERIC0005"));
    }

    @Test
    void agentLogoIsServedAsGifFromTheCustomersRebrandingFolder() throws Exception {
        // The agent logo is read from the rebranding folder of customer 1 under the client data
        // directory.
        File logo = new File(DCMetaDataUtil.getInstance().getClientDataDir(), "1/rebranding/agent-logo.png");
        logo.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", logo);
        try {
            HttpResponse<byte[]> agent = send("GET", "rebrand/1/rebrandImage?imageType=agent", null);
            assertEquals("image/gif", agent.headers().firstValue("Content-Type").orElse(""));
            // Served as GIF, the image keeps the 30-pixel width it was written with.
            assertEquals(30, ImageIO.read(new ByteArrayInputStream(agent.body())).getWidth());
            // An unknown customer is refused with a 500 for the agent image type too.
            assertEquals(500, send("GET", "rebrand/3999/rebrandImage?imageType=agent", null).statusCode());
        } finally {
            logo.delete();
        }
    }
}
