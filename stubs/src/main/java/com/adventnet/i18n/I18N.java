// Stand-in for the maker's I18N message lookup (not on any registry): messages from ApplicationResources.properties on the classpath, formatted with MessageFormat; a missing key gives the key.
package com.adventnet.i18n;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class I18N {

    private static final Logger LOGGER = Logger.getLogger(I18N.class.getName());
    private static final String RESOURCE_FILE = "ApplicationResources.properties";
    private static volatile Properties messages;

    private static Properties getMessages() {
        Properties loaded = messages;
        if (loaded == null) {
            synchronized (I18N.class) {
                loaded = messages;
                if (loaded == null) {
                    loaded = new Properties();
                    ClassLoader loader = Thread.currentThread().getContextClassLoader();
                    if (loader == null) {
                        loader = I18N.class.getClassLoader();
                    }
                    try (InputStream in = loader.getResourceAsStream(RESOURCE_FILE)) {
                        if (in != null) {
                            loaded.load(new InputStreamReader(in, StandardCharsets.UTF_8));
                        } else {
                            LOGGER.log(Level.WARNING, "{0} not found on the classpath", RESOURCE_FILE);
                        }
                    } catch (IOException e) {
                        LOGGER.log(Level.WARNING, "Could not read " + RESOURCE_FILE, e);
                    }
                    messages = loaded;
                }
            }
        }
        return loaded;
    }

    public static String getMsg(String key) {
        return getMsg(key, new Object[0]);
    }

    public static String getMsg(String key, Object... args) {
        if (key == null) {
            return null;
        }
        String pattern = getMessages().getProperty(key);
        if (pattern == null) {
            return key;
        }
        if (args == null || args.length == 0) {
            return pattern;
        }
        return MessageFormat.format(pattern, args);
    }
}
