/*
 * Builds one shared set of settings when the class first loads. It reads the order file, takes the
 * file names listed under keys starting with "lnw.property.order.", and merges each file that
 * exists under the server path into one map. Missing files are logged and skipped, and any
 * exception is logged, leaving whatever was merged before it.
 */
package com.me.devicemanagement.framework.server.scalability;

import com.me.devicemanagement.framework.utils.PropertyUtils;
import com.zoho.framework.utils.FileUtils;

import java.io.File;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LNWPropertiesLoader {

    private static final Logger SCALABILITY_LOGGER = ScalabilityUtil.getScalabilityLogger();

    static Properties lnwParams = new Properties();

    static {
        SCALABILITY_LOGGER.log(Level.INFO, "Going to load lnw-params-fw.props");
        loadLNWParams();
    }

    private static void loadLNWParams() {
        String key = "lnw.property.order.";
        try {
            File propertyOrderFile = new File(PropertyUtils.order_file);
            if (propertyOrderFile.exists()) {
                Properties order = FileUtils.readPropertyFile(propertyOrderFile);
                List<String> orderedFileList = PropertyUtils.loadPropertiesBasedOnKey(order, key);
                for (String fileName : orderedFileList) {
                    String filePath = PropertyUtils.serverPath + File.separator + fileName;
                    File propsFile = new File(filePath);
                    if (propsFile.exists()) {
                        Properties params = FileUtils.readPropertyFile(propsFile);
                        // A key in a file later in the list replaces the same key from an earlier
                        // file.
                        lnwParams.putAll(params);
                    } else {
                        SCALABILITY_LOGGER.log(Level.WARNING, "File not exist : {0}", propsFile.getName());
                    }
                }
            }
            else{
                SCALABILITY_LOGGER.log(Level.WARNING, "File not exist : {0}", propertyOrderFile.getName());
            }
            SCALABILITY_LOGGER.log(Level.INFO, "Loaded lnwParams : {0}", lnwParams);
        }
        catch (Exception e) {
            SCALABILITY_LOGGER.log(Level.SEVERE, "exception in loading lnw params", e);
        }
    }

    public static String getLNWParam(String key){
        // A missing key gives the text "null", not a null reference.
        return String.valueOf(lnwParams.get(key));
    }

    public static String getLNWParam(String key, String defaultValue){
        String value = String.valueOf(lnwParams.get(key));
        // A missing key, a stored "null" in any case, or an empty string all return the default.
        // For example, an absent key becomes "null" on the line above and so yields the default.
        if(value == null || value.equalsIgnoreCase("null") || value.equalsIgnoreCase("")){
            return defaultValue;
        }
        else {
            return value;
        }
    }
}
