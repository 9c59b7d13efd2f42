package com.me.devicemanagement.onpremise.radar.utilities;

import com.me.devicemanagement.onpremise.start.StartupUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Radar (remote JMX monitoring) files below ${server.home}/conf/radar:
 * <ul>
 * <li>radar.props, the settings: feature.enabled, jmx.host, jmx.port, jmx.username,
 * keystore.path / keystore.password, truststore.path / truststore.password;</li>
 * <li>radar-credentials.props, written by the server on every start of the JMX endpoint: the
 * encrypted password of the JMX user and the key it is encrypted with.</li>
 * </ul>
 */
public class RadarFileUtils {

    private static final Logger LOGGER = Logger.getLogger(RadarFileUtils.class.getName());
    private static final String PASSWORD = "jmx.password";
    private static final String SYMMETRIC_KEY = "jmx.key";

    public static String getRadarFolder() {
        return System.getProperty("server.home") + File.separator + "conf" + File.separator + "radar";
    }

    public static String getSettingsFile() {
        return getRadarFolder() + File.separator + "radar.props";
    }

    public static String getCredentialsFile() {
        return getRadarFolder() + File.separator + "radar-credentials.props";
    }

    private static Properties getSettings() {
        return StartupUtil.getProperties(getSettingsFile());
    }

    private static String getSetting(String key) {
        String value = getSettings().getProperty(key);
        return value == null ? null : value.trim();
    }

    public static boolean isFeatureEnabled() {
        return Boolean.parseBoolean(getSetting("feature.enabled"));
    }

    public static String getHost() {
        return getSetting("jmx.host");
    }

    public static int getPort() {
        return Integer.parseInt(getSetting("jmx.port"));
    }

    public static String getKeyStorePath() {
        return getSetting("keystore.path");
    }

    public static String getKeyStorePassword() {
        return getSetting("keystore.password");
    }

    public static String getTrustStorePath() {
        return getSetting("truststore.path");
    }

    public static String getTrustStorePassword() {
        return getSetting("truststore.password");
    }

    public static String getUserName() {
        return getSetting("jmx.username");
    }

    /**
     * The encrypted password of the JMX user, as storePassword stored it.
     */
    public static String getPassword() {
        return StartupUtil.getProperties(getCredentialsFile()).getProperty(PASSWORD);
    }

    /**
     * The key the password is encrypted with, as storeSymmetricKey stored it.
     */
    public static String getSaltKey() {
        return StartupUtil.getProperties(getCredentialsFile()).getProperty(SYMMETRIC_KEY);
    }

    public static void storeSymmetricKey(String symmetricKey) throws Exception {
        storeCredential(SYMMETRIC_KEY, symmetricKey);
    }

    public static void storePassword(String encryptedPassword) throws Exception {
        storeCredential(PASSWORD, encryptedPassword);
    }

    /**
     * The credentials file is readable by the server's account only, where the file system
     * supports POSIX permissions.
     */
    private static synchronized void storeCredential(String key, String value) throws Exception {
        Properties credentials = StartupUtil.getProperties(getCredentialsFile());
        credentials.setProperty(key, value);
        StartupUtil.storeProperties(credentials, getCredentialsFile(), "Radar JMX credentials");
        try {
            Files.setPosixFilePermissions(new File(getCredentialsFile()).toPath(), PosixFilePermissions.fromString("rw-------"));
        } catch (UnsupportedOperationException ex) {
            LOGGER.log(Level.FINE, "POSIX permissions are not supported for {0}", getCredentialsFile());
        }
    }
}
