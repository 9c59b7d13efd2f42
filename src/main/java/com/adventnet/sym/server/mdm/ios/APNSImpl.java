/*
 * Each push reads apns.properties afresh and builds a new TLS client from the keystore, so changes
 * to the settings or the certificate take effect on the next push. wakeUpDeviceWithERID posts the
 * payload to the device's path on the configured host and reports success only on HTTP 200.
 */
package com.adventnet.sym.server.mdm.ios;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.ProxySelector;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.security.KeyStore;
import java.time.Duration;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

/**
 * Sends MDM wake-up pushes to Apple devices through APNs (HTTP/2), signed in with the server's
 * APNs certificate. The certificate keystore and the APNs host are read from conf/mdm/apns.properties;
 * connections go through the JVM's proxy settings.
 */
public class APNSImpl {

    private static final Logger logger = Logger.getLogger("MDMLogger");
    private static APNSImpl apnsImpl = null;

    public static final String SETTINGS_FILE = "conf" + File.separator + "mdm" + File.separator + "apns.properties";

    public static APNSImpl getInstance() {
        if (apnsImpl == null) {
            apnsImpl = new APNSImpl();
        }
        return apnsImpl;
    }

    private Properties getSettings() throws Exception {
        Properties props = new Properties();
        // The path is resolved under server.home, or under the working directory when that
        // property is unset.
        try (InputStream in = new FileInputStream(new File(System.getProperty("server.home", "."), SETTINGS_FILE))) {
            props.load(in);
        }
        return props;
    }

    private HttpClient getClient(Properties settings) throws Exception {
        // The keystore type defaults to PKCS12, and an absent password property becomes an empty
        // password.
        KeyStore keyStore = KeyStore.getInstance(settings.getProperty("apns.keystore.type", "PKCS12"));
        char[] password = settings.getProperty("apns.keystore.password", "").toCharArray();
        // The keystore file is also resolved under server.home. If apns.keystore.file is absent,
        // the File constructor throws NullPointerException, which wakeUpDeviceWithERID logs.
        try (InputStream in = new FileInputStream(new File(System.getProperty("server.home", "."), settings.getProperty("apns.keystore.file")))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        // The same password unlocks both the store and its private key.
        keyManagerFactory.init(keyStore, password);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Only the client key managers are set; the null trust managers and random source make
        // JSSE use the JVM's default trust store and random source.
        sslContext.init(keyManagerFactory.getKeyManagers(), null, null);
        // HTTP/2 is requested because APNs serves pushes over it; the connect timeout is 30
        // seconds.
        return HttpClient.newBuilder().version(HttpClient.Version.HTTP_2).sslContext(sslContext)
                .proxy(ProxySelector.getDefault()).connectTimeout(Duration.ofSeconds(30)).build();
    }

    /**
     * Sends the MDM push ({"mdm": pushMagic}) for the device token on the given topic. Failures
     * are logged with the enrollment details and not thrown; true when APNs took the push.
     */
    public boolean wakeUpDeviceWithERID(String deviceToken, String pushMagic, String topic, HashMap additionalParams) {
        try {
            Properties settings = getSettings();
            // Without apns.host, pushes go to Apple's production endpoint.
            String host = settings.getProperty("apns.host", "https://api.push.apple.com");
            JSONObject payload = new JSONObject();
            payload.put("mdm", pushMagic);
            HttpRequest request = HttpRequest.newBuilder(URI.create(host + "/3/device/" + deviceToken))
                    .header("apns-topic", topic)
                    .header("apns-push-type", "mdm")
                    .header("apns-priority", "10")
                    .timeout(Duration.ofSeconds(30))
                    .POST(HttpRequest.BodyPublishers.ofString(payload.toString()))
                    .build();
            HttpResponse<String> response = getClient(settings).send(request, HttpResponse.BodyHandlers.ofString());
            // Any status other than 200 counts as refused, and the response body, which carries
            // APNs's reason, is logged.
            if (response.statusCode() == 200) {
                logger.log(Level.INFO, "Wake-up push sent for {0}", additionalParams);
                return true;
            } else {
                logger.log(Level.WARNING, "Wake-up push refused for {0}: {1} {2}", new Object[]{additionalParams, response.statusCode(), response.body()});
            }
        } catch (Exception ex) {
            // additionalParams is used only to identify the device in these log entries.
            logger.log(Level.SEVERE, "Exception while sending wake-up push for " + additionalParams, ex);
        }
        return false;
    }
}
