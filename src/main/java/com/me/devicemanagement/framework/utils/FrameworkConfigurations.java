package com.me.devicemanagement.framework.utils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * The framework's JSON settings, ${server.home}/conf/DeviceManagementFramework/framework-configurations.json:
 * one object per section ("debug", "sysCheck", "server_folder_permission_configurations", "search").
 * The file is read once, on first use.
 */
public class FrameworkConfigurations {

    private static final Logger LOGGER = Logger.getLogger(FrameworkConfigurations.class.getName());
    private static JSONObject frameworkConfigurations = null;

    public static String getConfigurationFile() {
        return System.getProperty("server.home") + File.separator + "conf" + File.separator + "DeviceManagementFramework" + File.separator + "framework-configurations.json";
    }

    /**
     * All sections. An unreadable or missing file gives an empty object, so every lookup of a
     * section then fails as if the section were not configured.
     */
    public static synchronized JSONObject getFrameworkConfigurations() {
        if (frameworkConfigurations == null) {
            try {
                String content = new String(Files.readAllBytes(new File(getConfigurationFile()).toPath()), StandardCharsets.UTF_8);
                frameworkConfigurations = new JSONObject(content);
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "Unable to read the framework configurations " + getConfigurationFile(), ex);
                frameworkConfigurations = new JSONObject();
            }
        }
        return frameworkConfigurations;
    }

    /**
     * The value of the key in the section, or the default when the section or the key is not
     * configured.
     */
    public static Object getSpecificPropertyIfExists(String section, String key, String defaultValue) {
        JSONObject configurations = getFrameworkConfigurations();
        JSONObject sectionConfig = configurations.optJSONObject(section);
        if (sectionConfig == null || !sectionConfig.has(key)) {
            return defaultValue;
        }
        return sectionConfig.get(key);
    }
}
