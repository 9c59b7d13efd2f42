package com.me.devicemanagement.framework.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TreeMap;

public class PropertyUtils {

    /**
     * The folder of the server's property files.
     */
    public static String serverPath = System.getProperty("server.home") + File.separator + "conf";

    /**
     * The file listing, in load order, the property files to merge (keys such as
     * lnw.property.order.1=lnw-params-fw.props).
     */
    public static String order_file = serverPath + File.separator + "property-order.props";

    /**
     * The values of the keys that start with the prefix, ordered by the number that follows the
     * prefix (keys without a number come last, by name).
     */
    public static List<String> loadPropertiesBasedOnKey(Properties properties, String prefix) {
        TreeMap<Long, String> numbered = new TreeMap<>();
        TreeMap<String, String> others = new TreeMap<>();
        for (String key : properties.stringPropertyNames()) {
            if (key.startsWith(prefix)) {
                String suffix = key.substring(prefix.length());
                String value = properties.getProperty(key).trim();
                try {
                    numbered.put(Long.parseLong(suffix), value);
                } catch (NumberFormatException e) {
                    others.put(suffix, value);
                }
            }
        }
        List<String> values = new ArrayList<>(numbered.values());
        values.addAll(others.values());
        return values;
    }
}
