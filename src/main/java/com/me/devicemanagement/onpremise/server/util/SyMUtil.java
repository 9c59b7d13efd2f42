package com.me.devicemanagement.onpremise.server.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * On-premise additions to the framework's SyMUtil: the SyM parameters (table SyMParameter) in
 * bulk, and database facts.
 */
public class SyMUtil extends com.me.devicemanagement.framework.server.util.SyMUtil {

    private static final Logger LOGGER = Logger.getLogger(SyMUtil.class.getName());
    private static Boolean azureDB = null;

    /**
     * The time as text for logs, e.g. "Mar 5, 2025 10:15:30 AM".
     */
    public static String getDate(long timeInMillis) {
        return new SimpleDateFormat("MMM d, yyyy hh:mm:ss a").format(new Date(timeInMillis));
    }

    /**
     * True when the database is Azure SQL: an MSSQL server whose engine edition is 5 (Azure SQL
     * Database) or 8 (Azure SQL Managed Instance). Checked once and kept.
     */
    public static synchronized boolean isAzureDB() {
        if (azureDB == null) {
            boolean isAzure = false;
            if ("mssql".equals(DBUtil.getActiveDBName())) {
                try (Connection connection = RelationalAPI.getInstance().getConnection();
                     Statement statement = connection.createStatement();
                     ResultSet rs = statement.executeQuery("SELECT CAST(SERVERPROPERTY('EngineEdition') AS INT)")) {
                    if (rs.next()) {
                        int engineEdition = rs.getInt(1);
                        isAzure = engineEdition == 5 || engineEdition == 8;
                    }
                } catch (Exception ex) {
                    LOGGER.log(Level.SEVERE, "Unable to read the MSSQL engine edition", ex);
                    return false;
                }
            }
            azureDB = isAzure;
        }
        return azureDB;
    }

    /**
     * Sets each parameter of the map, adding those not set yet.
     */
    public static void updateSyMParams(Map<String, String> params) {
        for (Map.Entry<String, String> param : params.entrySet()) {
            updateSyMParameter(param.getKey(), param.getValue());
        }
    }

    /**
     * Removes the parameter; nothing happens when it is not set.
     */
    public static void deleteSyMParameter(String paramName) {
        try {
            DataAccess.delete("SyMParameter", new Criteria(new Column("SyMParameter", "PARAM_NAME"), paramName, 0));
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while deleting the SyM parameter " + paramName, ex);
        }
    }

    /**
     * Removes all the listed parameters in one delete.
     */
    public static void deleteSyMParams(List<String> paramNames) {
        try {
            DataAccess.delete("SyMParameter", new Criteria(new Column("SyMParameter", "PARAM_NAME"), paramNames.toArray(new String[0]), 8));
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while deleting the SyM parameters " + paramNames, ex);
        }
    }
}
