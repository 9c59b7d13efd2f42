package com.me.devicemanagement.onpremise.server.util;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Facts about the database the server runs on.
 */
public class DBUtil {

    private static final Logger LOGGER = Logger.getLogger(DBUtil.class.getName());
    private static String activeDBName = null;

    /**
     * The short name of the database product: "pgsql", "mssql", "mysql", "h2", or the product
     * name in lower case for any other. Read from the connection's metadata once and kept; null
     * when no connection can be had.
     */
    public static synchronized String getActiveDBName() {
        if (activeDBName == null) {
            try (Connection connection = RelationalAPI.getInstance().getConnection()) {
                String productName = connection.getMetaData().getDatabaseProductName().toLowerCase(Locale.ROOT);
                if (productName.contains("postgres")) {
                    activeDBName = "pgsql";
                } else if (productName.contains("microsoft sql server") || productName.contains("sql azure")) {
                    activeDBName = "mssql";
                } else if (productName.contains("mysql")) {
                    activeDBName = "mysql";
                } else if (productName.equals("h2")) {
                    activeDBName = "h2";
                } else {
                    activeDBName = productName;
                }
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "Unable to find the active database", ex);
            }
        }
        return activeDBName;
    }
}
