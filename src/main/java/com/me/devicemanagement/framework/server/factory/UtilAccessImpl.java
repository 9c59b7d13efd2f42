package com.me.devicemanagement.framework.server.factory;

import com.me.devicemanagement.framework.server.general.UtilAccessAPI;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * UtilAccessAPI of the on-premise server: the server home, secrets from
 * conf/Productresource.prop and framework settings from
 * conf/DeviceManagementFramework/framework.properties.
 */
public class UtilAccessImpl implements UtilAccessAPI {

    private static final Logger LOGGER = Logger.getLogger(UtilAccessImpl.class.getName());

    @Override
    public String getServerHome() {
        return System.getProperty("server.home");
    }

    /** A secret setting, or null when it is not set. */
    @Override
    public String getSecret(String key) {
        return readProperties(getServerHome() + File.separator + "conf" + File.separator + "Productresource.prop").getProperty(key);
    }

    /** A framework setting, or "" when it is not set. */
    @Override
    public String getCommonFrameworkPropertyValue(String key) {
        return readProperties(getServerHome() + File.separator + "conf" + File.separator + "DeviceManagementFramework" + File.separator + "framework.properties").getProperty(key, "").trim();
    }

    private static Properties readProperties(String path) {
        Properties properties = new Properties();
        File file = new File(path);
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "Cannot read " + path, ex);
            }
        }
        return properties;
    }
}
