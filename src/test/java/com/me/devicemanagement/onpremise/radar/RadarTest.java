/*
 * Starts the Radar JMX endpoint from a settings file written with a fresh PKCS12 key pair. It then
 * connects from a separate JVM running RadarJmxClient, using that store as both key and trust
 * store, once with the password Radar generated and once with a wrong one. Finally it turns the
 * feature off and expects handleStartup to return false. In finally, the settings bytes and
 * java.rmi.server.hostname are restored, the connector is disabled and the credentials file is
 * removed.
 */
package com.me.devicemanagement.onpremise.radar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.me.devicemanagement.onpremise.radar.utilities.EncryptionUtil;
import com.me.devicemanagement.onpremise.radar.utilities.RadarFileUtils;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;

class RadarTest {

    /**
     * Launches java with the client's code location as its class path, the store passed through
     * the javax.net.ssl properties, then the URL, user radar and the password; stderr is merged
     * into the output read.
     */
    private static String connect(String keyStore, String url, String password) throws Exception {
        Process client = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", new java.io.File(RadarJmxClient.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath(),
                "-Djavax.net.ssl.keyStore=" + keyStore, "-Djavax.net.ssl.keyStorePassword=changeit",
                "-Djavax.net.ssl.trustStore=" + keyStore, "-Djavax.net.ssl.trustStorePassword=changeit",
                RadarJmxClient.class.getName(), url, "radar", password).redirectErrorStream(true).start();
        String out = new String(client.getInputStream().readAllBytes()).trim();
        client.waitFor();
        // Only the last line is kept, which is where the client prints its one result. With no
        // newline, lastIndexOf gives -1, so the whole output is returned.
        return out.substring(out.lastIndexOf('\n') + 1);
    }

    @Test
    void jmxEndpointStartsOverTlsForTheGeneratedPasswordAndStopsWhenTheFeatureIsOff() throws Exception {
        Path settings = Path.of(RadarFileUtils.getSettingsFile());
        byte[] original = Files.readAllBytes(settings);
        Path dir = Files.createTempDirectory("g3x-radar");
        String keyStore = dir.resolve("radar.p12").toString();
        // CN and SAN localhost make the certificate match the host the client dials; the store is
        // valid for 2 days, and keytool's exit code must be 0.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "radar", "-keyalg", "RSA",
                "-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-validity", "2", "-storetype", "PKCS12", "-keystore", keyStore, "-storepass", "changeit").redirectErrorStream(true).start();
        assertEquals(0, keytool.waitFor());
        int port;
        // Binding port 0 picks a free port, and the socket is closed so that Radar can bind it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // setProperty returns the previous value, which is kept so that finally can restore it or
        // clear the property.
        String rmiHost = System.setProperty("java.rmi.server.hostname", "localhost");
        try {
            Files.writeString(settings, "feature.enabled=true\njmx.host=localhost\njmx.port=" + port + "\njmx.username=radar\n"
                    + "keystore.path=" + keyStore + "\nkeystore.password=changeit\ntruststore.path=" + keyStore + "\ntruststore.password=changeit\n");
            assertTrue(Radar.newInstance().handleStartup());

            // Radar stores the password encrypted alongside a salt; decrypting it gives the
            // password the client must send.
            String password = EncryptionUtil.decrypt(RadarFileUtils.getPassword(), RadarFileUtils.getSaltKey());
            String url = "service:jmx:rmi:///jndi/rmi://localhost:" + port + "/jmxrmi";
            String answer = connect(keyStore, url, password);
            assertTrue(answer.startsWith("MBeans "), answer);
            answer = connect(keyStore, url, password + "x");
            assertTrue(answer.contains("AUTHENTICATION FAILURE"), answer);

            // The disabled settings are derived from the original file by text replacement, so
            // this relies on the original containing "feature.enabled=true".
            Files.writeString(settings, new String(original).replace("feature.enabled=true", "feature.enabled=false"));
            assertFalse(Radar.newInstance().handleStartup());
        } finally {
            if (rmiHost == null) {
                System.clearProperty("java.rmi.server.hostname");
            } else {
                System.setProperty("java.rmi.server.hostname", rmiHost);
            }
            Files.write(settings, original);
            // Disables the endpoint that the first handleStartup started, so it does not outlive
            // the test.
            new com.me.devicemanagement.onpremise.radar.jmx.JMXConnector().disable();
            Files.deleteIfExists(Path.of(RadarFileUtils.getCredentialsFile()));
        }
    }
}
