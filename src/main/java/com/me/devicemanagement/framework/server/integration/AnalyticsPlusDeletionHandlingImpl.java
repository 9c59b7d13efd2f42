package com.me.devicemanagement.framework.server.integration;

import com.adventnet.persistence.DataObject;
import com.me.devicemanagement.framework.server.api.AnalyticsPlusDeletionHandlingAPI;
import com.me.devicemanagement.framework.server.util.ReportBiDeletedDataUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Base Analytics Plus deletion handling. Products fill reportBIBaseTable (product table to the
 * analytics tables built on it) and tableColumnAliasFilePath, and decide whether the integration
 * is on.
 */
public class AnalyticsPlusDeletionHandlingImpl implements AnalyticsPlusDeletionHandlingAPI {

    protected static HashMap<String, List<String>> reportBIBaseTable = new HashMap<>();

    protected static String tableColumnAliasFilePath = null;

    /**
     * The product tables whose deletions are tracked: the configured base tables and every table
     * used by a saved analytics query.
     */
    @Override
    public Set<String> loadData() {
        Set<String> tables = new HashSet<>(reportBIBaseTable.keySet());
        tables.addAll(ReportBiDeletedDataUtil.getSelectTableSet(null));
        return tables;
    }

    @Override
    public DataObject getAnalyticsPlusTableNames(String tableName, String pkName, String pkValue) {
        return ReportBiDeletedDataUtil.getAnalyticsPlusTableNames(tableName, pkName, pkValue, reportBIBaseTable, null);
    }

    @Override
    public boolean isAnalyticsPlusIntegrated() {
        return false;
    }

    @Override
    public String getPKColumnForTable(String tableName) {
        return ReportBiDeletedDataUtil.getPrimaryKeyColumn(tableName);
    }

    @Override
    public boolean isDeletionNotificationNeeded() {
        return true;
    }

    @Override
    public String getTableColumnAliasFilePath() {
        return tableColumnAliasFilePath;
    }
}
