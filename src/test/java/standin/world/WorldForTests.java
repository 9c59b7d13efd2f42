package standin.world;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.security.KeyStore;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Test helper: starts the outside-world stand-in once in this JVM on a free port, and points the
 * JVM's trust store and proxy properties at it (set before any TLS use in the JVM).
 */
public final class WorldForTests {

    private static int port;

    private WorldForTests() {
    }

    public static synchronized int start() throws Exception {
        if (port != 0) {
            return port;
        }
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        File dir = java.nio.file.Files.createTempDirectory("test-world").toFile();
        System.setProperty("world.port", String.valueOf(port));
        System.setProperty("world.dir", dir.getPath());
        Thread thread = new Thread(() -> {
            try {
                OutsideWorld.main(new String[0]);
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        }, "outside-world");
        thread.setDaemon(true);
        thread.start();
        File trustStore = new File(dir, "world-ca.p12");
        for (int i = 0; i < 100; i++) {
            try (Socket probe = new Socket("localhost", port)) {
                if (trustStore.exists()) {
                    break;
                }
            } catch (Exception notYet) {
                // the stand-in is still starting
            }
            Thread.sleep(100);
        }
        System.setProperty("javax.net.ssl.trustStore", trustStore.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        // the JVM's default TLS context may already be made (by a test run before): make it anew
        KeyStore caStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(trustStore)) {
            caStore.load(in, "changeit".toCharArray());
        }
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(caStore);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trust.getTrustManagers(), null);
        SSLContext.setDefault(context);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        System.setProperty("https.proxyHost", "localhost");
        System.setProperty("https.proxyPort", String.valueOf(port));
        return port;
    }

    /** Calls the stand-in's control API, e.g. control("GET", "/_world/fcm/register", null). */
    public static String control(String method, String path, String jsonBody) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://localhost:" + start() + path));
        request.method(method, jsonBody == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(jsonBody));
        return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString()).body();
    }
}
