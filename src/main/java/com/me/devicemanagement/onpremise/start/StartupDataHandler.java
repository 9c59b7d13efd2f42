package com.me.devicemanagement.onpremise.start;

import java.io.File;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Tracking details collected while the server starts, kept as key/value pairs in
 * ${server.home}/conf/startup-tracking.props so that they survive until the usage tracker sends
 * them.
 */
public class StartupDataHandler {

    private static final Logger LOGGER = Logger.getLogger(StartupDataHandler.class.getName());

    public static String getTrackingFile() {
        return System.getProperty("server.home") + File.separator + "conf" + File.separator + "startup-tracking.props";
    }

    /**
     * Adds the key or replaces its value. Failures are logged only.
     */
    public static synchronized void addStartupTrackingDetails(String key, String value) {
        try {
            String trackingFile = getTrackingFile();
            Properties details = StartupUtil.getProperties(trackingFile);
            details.setProperty(key, value);
            StartupUtil.storeProperties(details, trackingFile, "Startup tracking details");
            LOGGER.log(Level.FINE, "Startup tracking detail {0} = {1}", new Object[]{key, value});
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Unable to store the startup tracking detail " + key, ex);
        }
    }
}
