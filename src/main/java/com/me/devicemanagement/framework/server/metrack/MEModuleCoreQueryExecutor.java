/*
 * Shares one instance, created lazily under the class lock. Each getConnection call asks
 * RelationalAPI for a database connection, which the caller then owns.
 */
package com.me.devicemanagement.framework.server.metrack;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;

/**
 * Runs the usage-tracking queries on the server database.
 */
public class MEModuleCoreQueryExecutor {

    private static MEModuleCoreQueryExecutor executor = null;

    public static synchronized MEModuleCoreQueryExecutor getInstance() {
        if (executor == null) {
            executor = new MEModuleCoreQueryExecutor();
        }
        return executor;
    }

    public Connection getConnection() throws Exception {
        return RelationalAPI.getInstance().getConnection();
    }
}
