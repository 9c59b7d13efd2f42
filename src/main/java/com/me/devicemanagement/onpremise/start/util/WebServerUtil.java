package com.me.devicemanagement.onpremise.start.util;

import com.me.devicemanagement.onpremise.start.StartupUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The web server (nginx) settings, ${server.home}/conf/websettings.conf, and the nginx
 * configuration generated from them.
 */
public class WebServerUtil {

    private static final Logger LOGGER = Logger.getLogger(WebServerUtil.class.getName());
    private static final Pattern PLACEHOLDER = Pattern.compile("%([A-Za-z0-9_.]+)%");
    private static Properties webServerSettings = null;

    public static String getWebSettingsFile() {
        return System.getProperty("server.home") + File.separator + "conf" + File.separator + "websettings.conf";
    }

    /**
     * The template the nginx configuration is generated from.
     */
    public static String getNginxConfTemplate() {
        return System.getProperty("server.home") + File.separator + "conf" + File.separator + "nginx" + File.separator + "nginx.conf.template";
    }

    /**
     * The generated nginx configuration, below the nginx prefix folder.
     */
    public static String getNginxConfFile() {
        return NginxServerUtils.getNginxHome() + File.separator + "conf" + File.separator + "nginx.conf";
    }

    /**
     * The settings. With useCache true the settings read last are returned when there are any;
     * otherwise the file is read again. A copy is returned, so changes go through
     * addOrUpdateWebServerProps.
     */
    public static synchronized Properties getWebServerSettings(Boolean useCache) {
        if (webServerSettings == null || !Boolean.TRUE.equals(useCache)) {
            webServerSettings = StartupUtil.getProperties(getWebSettingsFile());
        }
        Properties copy = new Properties();
        copy.putAll(webServerSettings);
        return copy;
    }

    /**
     * The HTTPS port the web server listens on (setting https.port).
     */
    public static int getServerPort() {
        return Integer.parseInt(getWebServerSettings(Boolean.TRUE).getProperty("https.port").trim());
    }

    /**
     * Sets one setting in the settings file, keeping the others.
     */
    public static synchronized void addOrUpdateWebServerProps(String key, String value) throws Exception {
        Properties settings = StartupUtil.getProperties(getWebSettingsFile());
        settings.setProperty(key, value);
        StartupUtil.storeProperties(settings, getWebSettingsFile(), "Web server settings");
        webServerSettings = settings;
        LOGGER.log(Level.INFO, "Web server setting {0} set to \"{1}\"", new Object[]{key, value});
    }

    /**
     * Writes the nginx configuration from the template: every %name% is replaced by the setting
     * of that name, %server.home% by the server home (with "/" separators). A placeholder
     * without a setting stops the generation, so no half-filled configuration is written. The
     * folders nginx writes to (logs, temp, access logs) are created.
     */
    public static synchronized void generateWebServerConfFiles() throws Exception {
        Properties settings = getWebServerSettings(Boolean.FALSE);
        settings.setProperty("server.home", new File(System.getProperty("server.home")).getCanonicalPath().replace('\\', '/'));
        String template = new String(Files.readAllBytes(new File(getNginxConfTemplate()).toPath()), StandardCharsets.UTF_8);
        Matcher matcher = PLACEHOLDER.matcher(template);
        StringBuffer conf = new StringBuffer();
        while (matcher.find()) {
            String value = settings.getProperty(matcher.group(1));
            if (value == null) {
                throw new Exception("No web server setting for " + matcher.group(1) + " in " + getWebSettingsFile());
            }
            matcher.appendReplacement(conf, Matcher.quoteReplacement(value.trim()));
        }
        matcher.appendTail(conf);
        String nginxHome = NginxServerUtils.getNginxHome();
        String[] folders = {nginxHome + File.separator + "conf", nginxHome + File.separator + "logs", nginxHome + File.separator + "temp",
                System.getProperty("server.home") + File.separator + "logs" + File.separator + "access_logs"};
        for (String folder : folders) {
            new File(folder).mkdirs();
        }
        Files.write(new File(getNginxConfFile()).toPath(), conf.toString().getBytes(StandardCharsets.UTF_8));
        LOGGER.log(Level.INFO, "Generated the nginx configuration {0}", getNginxConfFile());
    }
}
