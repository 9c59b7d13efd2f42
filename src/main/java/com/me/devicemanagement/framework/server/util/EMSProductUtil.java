/*
 * Reads the server's product codes once and keeps them for the rest of the process. The first call
 * loads conf/product.conf under the server.home folder, splits the productcode value on commas,
 * trims each piece and drops empty ones. Every call returns a new copy of the cached list, so
 * callers may change what they get.
 */
package com.me.devicemanagement.framework.server.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Product codes of the running server, read once from conf/product.conf (key "productcode",
 * comma separated) under the server home.
 */
public class EMSProductUtil {

    private static final Logger logger = Logger.getLogger(EMSProductUtil.class.getName());
    private static ArrayList<String> productCodes = null;

    public static ArrayList<String> getEMSProductCode() {
        if (productCodes == null) {
            ArrayList<String> codes = new ArrayList<>();
            File confFile = new File(System.getProperty("server.home") + File.separator + "conf" + File.separator + "product.conf");
            try (InputStream inputStream = new FileInputStream(confFile)) {
                Properties properties = new Properties();
                properties.load(inputStream);
                String value = properties.getProperty("productcode", "");
                // For example, a value " A, ,B" yields [A, B], and a missing or empty key yields
                // an empty list.
                for (String code : value.split(",")) {
                    if (!code.trim().isEmpty()) {
                        codes.add(code.trim());
                    }
                }
            } catch (Exception e) {
                logger.log(Level.WARNING, "Unable to read product codes from {0}: {1}", new Object[]{confFile, e});
            }
            // The list is cached even when reading failed and it is empty, so later calls return
            // it without trying the file again.
            productCodes = codes;
        }
        return new ArrayList<>(productCodes);
    }
}
