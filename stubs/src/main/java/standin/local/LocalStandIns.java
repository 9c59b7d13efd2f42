// Stand-in program (not part of the product): starts the local stand-ins (geocoding service, SMTP listener and the endpoint management server's RPC endpoint) in one JVM.
package standin.local;

import java.io.IOException;
import java.util.logging.Logger;

/**
 * Starts {@link GeocodeServer}, {@link SmtpServer} and {@link EndpointManagementServer} with their
 * system properties (standin.geocode.port, standin.geocode.apikey, standin.smtp.port,
 * standin.smtp.dir, standin.uem.port, standin.bind, ...) and runs until stopped.
 */
public class LocalStandIns {

    private static final Logger LOGGER = Logger.getLogger("StandIn");

    public static void main(String[] args) throws IOException, InterruptedException {
        GeocodeServer geocodeServer = GeocodeServer.fromSystemProperties();
        SmtpServer smtpServer = SmtpServer.fromSystemProperties();
        EndpointManagementServer uemServer = EndpointManagementServer.fromSystemProperties();
        geocodeServer.start();
        smtpServer.start();
        uemServer.start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            uemServer.stop();
            smtpServer.stop();
            geocodeServer.stop();
        }));
        LOGGER.info("Local stand-ins started: geocoding on port " + geocodeServer.getPort() + ", SMTP on port "
                + smtpServer.getPort() + " keeping mails in " + smtpServer.getMailDir() + ", endpoint management RPC on port " + uemServer.getPort());
        Thread.currentThread().join();
    }
}
