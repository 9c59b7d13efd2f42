/*
 * Loads product URL properties once from conf/product-urls.properties under the server.home system
 * property and answers lookups by key. A missing or unreadable file is only logged, leaving the
 * set empty so getValue returns null for every key.
 */
package com.me.devicemanagement.framework.webclient.common;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.File;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Product URLs (help site, product pages) read once from
 * ${server.home}/conf/product-urls.properties.
 */
public class ProductUrlLoader {

    private static final Logger logger = Logger.getLogger(ProductUrlLoader.class.getName());
    private static ProductUrlLoader loader = null;
    private final Properties urls = new Properties();

    private ProductUrlLoader() {
        File file = new File(System.getProperty("server.home") + File.separator + "conf" + File.separator + "product-urls.properties");
        try (InputStream inputStream = new FileInputStream(file)) {
            urls.load(inputStream);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Unable to load product urls from " + file, ex);
        }
    }

    /**
     * Synchronized so concurrent first calls build and load only one instance.
     */
    public static synchronized ProductUrlLoader getInstance() {
        if (loader == null) {
            loader = new ProductUrlLoader();
        }
        return loader;
    }

    public String getValue(String key) {
        return urls.getProperty(key);
    }
}
