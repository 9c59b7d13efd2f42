package com.me.devicemanagement.onpremise.start;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Helpers used while the server starts, before the database is available.
 */
public class StartupUtil {

    private static final Logger LOGGER = Logger.getLogger(StartupUtil.class.getName());

    /**
     * The properties of the file; empty when the file does not exist or cannot be read.
     */
    public static Properties getProperties(String fileName) {
        Properties properties = new Properties();
        File file = new File(fileName);
        if (!file.exists()) {
            LOGGER.log(Level.FINE, "{0} does not exist", fileName);
            return properties;
        }
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Unable to read the properties file " + fileName, ex);
        }
        return properties;
    }

    /**
     * Writes the properties to the file, creating its folder when needed.
     */
    public static void storeProperties(Properties properties, String fileName, String comments) throws Exception {
        File file = new File(fileName);
        if (file.getParentFile() != null && !file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        try (java.io.OutputStream out = new java.io.FileOutputStream(file)) {
            properties.store(out, comments);
        }
    }

    /**
     * The failover (FOS) settings: ${server.home}/conf/fos.conf.
     */
    public static String getFOSConfFile() {
        return System.getProperty("server.home") + File.separator + "conf" + File.separator + "fos.conf";
    }

    /**
     * True when failover is set up on this installation (fos.enabled=true in conf/fos.conf).
     */
    public static boolean isFOSEnabled() {
        return Boolean.parseBoolean(getProperties(getFOSConfFile()).getProperty("fos.enabled", "false").trim());
    }
}
