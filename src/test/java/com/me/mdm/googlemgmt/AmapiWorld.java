package com.me.mdm.googlemgmt;

import com.me.devicemanagement.framework.server.downloadmgr.DownloadManager;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.util.TestDatabase;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

import org.json.JSONObject;

import standin.world.WorldForTests;

/**
 * Test set-up for the Android Management jobs: the outside world running, the product's proxy
 * settings pointing at it, an enterprise at Google and the customer's enterprise service account
 * (a fresh RSA key) stored where the product reads it.
 */
public final class AmapiWorld {

    private AmapiWorld() {
    }

    /** Creates an enterprise for the customer and returns its id (without "enterprises/"). */
    public static synchronized String enterprise(long customerId) throws Exception {
        int port = WorldForTests.start();
        SyMUtil.updateSyMParameter("proxyType", "2");
        SyMUtil.updateSyMParameter("proxyHost", "localhost");
        SyMUtil.updateSyMParameter("proxyPort", String.valueOf(port));
        DownloadManager.proxyType = 2;
        JSONObject enterprise = new JSONObject(WorldForTests.control("POST", "/_world/amapi/enterprises",
                new JSONObject().put("enterpriseDisplayName", "Customer " + customerId).toString()));
        String enterpriseId = enterprise.getString("name").substring("enterprises/".length());
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keyPair = generator.generateKeyPair();
        String pem = "-----BEGIN PRIVATE KEY-----\n" + Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(keyPair.getPrivate().getEncoded())
                + "\n-----END PRIVATE KEY-----\n";
        JSONObject serviceAccount = new JSONObject().put("type", "service_account").put("project_id", "mdm-test")
                .put("private_key_id", "k" + customerId).put("private_key", pem)
                .put("client_email", "esa-" + customerId + "@mdm-test.iam.gserviceaccount.com").put("client_id", String.valueOf(customerId))
                .put("token_uri", "https://oauth2.googleapis.com/token");
        TestDatabase.execute("DELETE FROM GoogleESADetails WHERE CUSTOMER_ID = ?", customerId);
        TestDatabase.execute("INSERT INTO GoogleESADetails (CUSTOMER_ID, ENTERPRISE_ID, ESA_DATA) VALUES (?, ?, ?)", customerId, enterpriseId, serviceAccount.toString());
        return enterpriseId;
    }

    /** Takes the product's proxy settings out of the shared DB again (call from @AfterAll). */
    public static void leave() throws Exception {
        for (String name : new String[]{"proxyHost", "proxyPort", "proxyType"}) {
            SyMUtil.deleteSyMParameter(name);
        }
        DownloadManager.proxyType = 0;
    }

    /** Plays a device enrolling at Google with the token value; returns the device JSON. */
    public static JSONObject enrol(String tokenValue, JSONObject device) throws Exception {
        JSONObject answer = new JSONObject(WorldForTests.control("POST", "/_world/amapi/devices", device.put("token", tokenValue).toString()));
        return answer.getJSONObject("device");
    }

    public static String commands(String deviceName) throws Exception {
        return WorldForTests.control("GET", "/_world/amapi/commands?device=" + deviceName, null);
    }
}
