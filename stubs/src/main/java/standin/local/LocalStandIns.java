// Stand-in program (not part of the product): starts the local stand-ins (geocoding service and SMTP listener) in one JVM.
package standin.local;

import java.io.IOException;
import java.util.logging.Logger;

/**
 * Starts {@link GeocodeServer} and {@link SmtpServer} with their system properties
 * (standin.geocode.port, standin.geocode.apikey, standin.smtp.port, standin.smtp.dir,
 * standin.bind, ...) and runs until stopped.
 */
public class LocalStandIns {

    private static final Logger LOGGER = Logger.getLogger("StandIn");

    public static void main(String[] args) throws IOException, InterruptedException {
        GeocodeServer geocodeServer = GeocodeServer.fromSystemProperties();
        SmtpServer smtpServer = SmtpServer.fromSystemProperties();
        geocodeServer.start();
        smtpServer.start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            smtpServer.stop();
            geocodeServer.stop();
        }));
        LOGGER.info("Local stand-ins started: geocoding on port " + geocodeServer.getPort() + ", SMTP on port "
                + smtpServer.getPort() + " keeping mails in " + smtpServer.getMailDir());
        Thread.currentThread().join();
    }
}
