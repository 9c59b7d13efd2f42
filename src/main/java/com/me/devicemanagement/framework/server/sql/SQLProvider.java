package com.me.devicemanagement.framework.server.sql;

import com.me.devicemanagement.onpremise.server.util.DBUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Native SQL kept outside the code, by query ID, in
 * ${server.home}/conf/DeviceManagementFramework/native-sql.properties. A query may have a text for
 * one database ("<id>.<db>", db as DBUtil.getActiveDBName() names it, e.g. "1001.pgsql") and a
 * text for all others ("<id>").
 */
public class SQLProvider {

    private static final Logger LOGGER = Logger.getLogger(SQLProvider.class.getName());
    private static SQLProvider sqlProvider = null;
    private Properties sqlStrings = null;

    public static synchronized SQLProvider getInstance() {
        if (sqlProvider == null) {
            sqlProvider = new SQLProvider();
        }
        return sqlProvider;
    }

    public static String getSQLFile() {
        return System.getProperty("server.home") + File.separator + "conf" + File.separator + "DeviceManagementFramework" + File.separator + "native-sql.properties";
    }

    private synchronized Properties getSQLStrings() throws Exception {
        if (sqlStrings == null) {
            Properties properties = new Properties();
            try (InputStream in = new FileInputStream(getSQLFile())) {
                properties.load(in);
            }
            sqlStrings = properties;
        }
        return sqlStrings;
    }

    /**
     * The SQL text of the query for the given database, or for the active database when dbName
     * is null. Throws when no text is configured for the ID.
     */
    public String getSQLString(int queryID, String dbName) throws Exception {
        if (dbName == null) {
            dbName = DBUtil.getActiveDBName();
        }
        Properties sql = getSQLStrings();
        String query = sql.getProperty(queryID + "." + dbName);
        if (query == null) {
            query = sql.getProperty(String.valueOf(queryID));
        }
        if (query == null) {
            LOGGER.log(Level.WARNING, "No SQL is configured for query id {0}", queryID);
            throw new Exception("No SQL is configured for query id " + queryID);
        }
        return query.trim();
    }
}
