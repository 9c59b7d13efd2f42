package com.me.devicemanagement.framework.server.fcm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadManager;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.mdm.server.notification.NotificationHandler;
import java.security.KeyPairGenerator;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Base64;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import standin.world.WorldForTests;

class FCMNotificationUtilsTest {

    private static final int APP_CODE = 1;
    private static final long DETAILS_ID = 2001L;

    private static String token(String project) throws Exception {
        return new JSONObject(WorldForTests.control("GET", "/_world/fcm/register" + (project == null ? "" : "?project=" + project), null)).getString("token");
    }

    private static String status(Statement statement, long resourceId) throws Exception {
        try (ResultSet rs = statement.executeQuery("SELECT STATUS FROM MdNotificationStatus WHERE RESOURCE_ID = " + resourceId + " ORDER BY NOTIFICATION_ID DESC")) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    @Test
    void androidWakeUpGoesThroughTheProxyToFcmAndSortsTheResults() throws Exception {
        int port = WorldForTests.start();
        SyMUtil.updateSyMParameter("proxyType", "2");
        SyMUtil.updateSyMParameter("proxyHost", "localhost");
        SyMUtil.updateSyMParameter("proxyPort", String.valueOf(port));
        DownloadManager.proxyType = 2;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        String pem = "-----BEGIN PRIVATE KEY-----\n" + Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(generator.generateKeyPair().getPrivate().getEncoded()) + "\n-----END PRIVATE KEY-----\n";
        String good = token("g2-project");
        String otherProject = token("g2-other");
        String unknown = "g2-unregistered-token";
        try (Connection connection = RelationalAPI.getInstance().getConnection(); Statement statement = connection.createStatement()) {
            statement.executeUpdate("DELETE FROM UEMSAppToFCMProjectRel WHERE UEMS_APP_CODE = " + APP_CODE);
            statement.executeUpdate("DELETE FROM FCMProjectDetails WHERE FCM_PROJECT_DETAILS_ID = " + DETAILS_ID);
            statement.executeUpdate("DELETE FROM ManagedDeviceNotification WHERE RESOURCE_ID BETWEEN 2001 AND 2004");
            try (PreparedStatement ps = connection.prepareStatement("INSERT INTO FCMProjectDetails VALUES (?, 'g2-project', 'key-2001', ?, 'push@g2-project.iam.gserviceaccount.com', '2001', '2001')")) {
                ps.setLong(1, DETAILS_ID);
                ps.setString(2, pem);
                ps.executeUpdate();
            }
            statement.executeUpdate("INSERT INTO UEMSAppToFCMProjectRel VALUES (" + APP_CODE + ", " + DETAILS_ID + ")");
            statement.executeUpdate("INSERT INTO ManagedDeviceNotification VALUES (2001, '" + good + "', 0), (2002, '" + unknown + "', 0), (2003, '" + otherProject + "', 0)");
            // only the product's own proxy settings lead to the stand-in while sending
            System.clearProperty("https.proxyHost");
            try {
                NotificationHandler.getInstance().SendNotification(Arrays.asList(2001L, 2002L, 2003L, 2004L), NotificationHandler.ANDROID_NOTIFICATION);
                System.setProperty("https.proxyHost", "localhost");

                JSONArray pushes = new JSONArray(WorldForTests.control("GET", "/_world/fcm/pushes?token=" + good, null));
                assertEquals(1, pushes.length());
                assertEquals("push@g2-project.iam.gserviceaccount.com", pushes.getJSONObject(0).getString("sender"));
                assertEquals("2", pushes.getJSONObject(0).getJSONObject("message").getJSONObject("data").getString("NotificationType"));
                assertEquals("SENT", status(statement, 2001));
                assertEquals("REREGISTER", status(statement, 2002));
                assertEquals("FAILED", status(statement, 2003));
                assertEquals("NO_TOKEN", status(statement, 2004));
            } finally {
                System.setProperty("https.proxyHost", "localhost");
                statement.executeUpdate("DELETE FROM UEMSAppToFCMProjectRel WHERE UEMS_APP_CODE = " + APP_CODE);
                statement.executeUpdate("DELETE FROM FCMProjectDetails WHERE FCM_PROJECT_DETAILS_ID = " + DETAILS_ID);
                statement.executeUpdate("DELETE FROM ManagedDeviceNotification WHERE RESOURCE_ID BETWEEN 2001 AND 2004");
                statement.executeUpdate("DELETE FROM MdNotificationStatus WHERE RESOURCE_ID BETWEEN 2001 AND 2004");
            }
        }
    }

    @Test
    void agentKeysAreWrittenOnlyWhenBothAreGiven() throws Exception {
        FCMNotificationUtils utils = new FCMNotificationUtils();
        try (Connection connection = RelationalAPI.getInstance().getConnection(); Statement statement = connection.createStatement()) {
            statement.executeUpdate("DELETE FROM UEMSAppDetails WHERE UEMS_APP_CODE = 2002");
            statement.executeUpdate("INSERT INTO UEMSAppDetails VALUES (2002, 'app-old', 'key-old')");
            try {
                utils.updateFCMAgentDetailsInDB(new JSONObject().put("fcm_agent_app_id", "app-new"), 2002);
                assertEquals("key-old", utils.getFCMDetailsForUEMApp(2002).getString("fcm_agent_api_key"));
                utils.updateFCMAgentDetailsInDB(new JSONObject().put("fcm_agent_app_id", "app-new").put("fcm_agent_api_key", "key-new"), 2002);
                JSONObject details = utils.getFCMDetailsForUEMApp(2002);
                assertEquals("app-new", details.getString("fcm_agent_app_id"));
                assertEquals("key-new", details.getString("fcm_agent_api_key"));
                assertTrue(utils.getFCMProjectDetails(2002).isEmpty());
            } finally {
                statement.executeUpdate("DELETE FROM UEMSAppDetails WHERE UEMS_APP_CODE = 2002");
            }
        }
    }
}
