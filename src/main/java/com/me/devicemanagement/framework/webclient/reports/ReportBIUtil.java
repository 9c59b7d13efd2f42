package com.me.devicemanagement.framework.webclient.reports;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.me.devicemanagement.framework.server.util.ReportBiDeletedDataUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Helpers of the report BI (Analytics Plus) data sync.
 */
public class ReportBIUtil {

    private static final Logger logger = Logger.getLogger(ReportBIUtil.class.getName());

    /**
     * Turns a column's stored value into the value shown in analytics (named by
     * CRColumns.HANDLER_CLASS).
     */
    public interface ColumnValueHandler {
        Object transform(String columnName, Object value);
    }

    /**
     * Names of the query's result columns: each column's alias, or its name when it has none.
     */
    public static String[] getColumnsForSelectQuery(SelectQuery selectQuery) {
        List<String> columnNames = new ArrayList<>();
        for (Object columnObj : selectQuery.getSelectColumns()) {
            Column column = (Column) columnObj;
            columnNames.add(column.getColumnAlias() != null ? column.getColumnAlias() : column.getColumnName());
        }
        return columnNames.toArray(new String[0]);
    }

    /**
     * ReportBITableColumn rows of the analytics table with their CRColumns rows, for the given
     * column aliases.
     */
    public static DataObject getTransformedDataDO(Long tableId, String[] columnNames) throws Exception {
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ReportBITableColumn"));
        selectQuery.addJoin(new Join("ReportBITableColumn", "CRColumns", new String[]{"COLUMN_ID"}, new String[]{"COLUMN_ID"}, 2));
        selectQuery.addSelectColumn(Column.getColumn("ReportBITableColumn", "*"));
        selectQuery.addSelectColumn(Column.getColumn("CRColumns", "*"));
        Criteria criteria = new Criteria(Column.getColumn("ReportBITableColumn", "TABLE_ID"), tableId, 0);
        if (columnNames != null && columnNames.length > 0) {
            criteria = criteria.and(new Criteria(Column.getColumn("CRColumns", "COLUMN_NAME_ALIAS"), columnNames, 8));
        }
        selectQuery.setCriteria(criteria);
        return SyMUtil.getPersistence().get(selectQuery);
    }

    /**
     * The value given by the column's handler class, or the value unchanged when the column has
     * no handler or the handler fails.
     */
    public static Object getClassTransformDataValue(String columnName, Object dataValue, HashMap handlerClassForColumns) {
        if (handlerClassForColumns == null || handlerClassForColumns.get(columnName) == null) {
            return dataValue;
        }
        String className = (String) handlerClassForColumns.get(columnName);
        try {
            ColumnValueHandler handler = (ColumnValueHandler) Class.forName(className).getDeclaredConstructor().newInstance();
            return handler.transform(columnName, dataValue);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception in transforming the value of column " + columnName + " by " + className, e);
        }
        return dataValue;
    }

    /**
     * The display value mapped to the stored value of the column (an i18n key is resolved), or
     * the value unchanged when no mapping exists.
     */
    public static Object getTransformDataValue(String columnName, Object dataValue, HashMap transformValueForColumns) {
        if (dataValue == null || transformValueForColumns == null || !(transformValueForColumns.get(columnName) instanceof Map)) {
            return dataValue;
        }
        Object displayValue = ((Map) transformValueForColumns.get(columnName)).get(String.valueOf(dataValue));
        if (displayValue == null) {
            return dataValue;
        }
        return I18N.getMsg(String.valueOf(displayValue), new Object[0]);
    }

    /**
     * Analytics column alias of a deleted row's primary-key column in the analytics table's query.
     * Composite keys ("COL1*COL2") give the aliases joined with "*".
     */
    public static Object getPkColumnsAliasForArray(String pkColumnName, String tableName, String analyticsTableId) {
        Long queryId = null;
        try {
            DataObject dataObject = SyMUtil.getPersistence().get("ReportBIQuery", new Criteria(Column.getColumn("ReportBIQuery", "TABLE_ID"), Long.valueOf(analyticsTableId), 0));
            if (dataObject != null && !dataObject.isEmpty()) {
                queryId = (Long) dataObject.getFirstValue("ReportBIQuery", "QUERY_ID");
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while getting query id of analytics table " + analyticsTableId, e);
        }
        String[] pkColumns = pkColumnName.split("\\*");
        StringBuilder aliases = new StringBuilder();
        for (int i = 0; i < pkColumns.length; i++) {
            String alias = pkColumns[i];
            if (queryId != null) {
                alias = ReportBiDeletedDataUtil.getAnalyticsTableColumnAlias(tableName + "." + pkColumns[i], queryId);
            }
            if (i > 0) {
                aliases.append("*");
            }
            aliases.append(alias);
        }
        return aliases.toString();
    }

    /**
     * Deletes the ReportBIDeletedData rows recorded up to the last time every analytics client
     * synced successfully.
     */
    public static void cleanupReportBIDeletedDataTable(long minLastSuccessfulSyncTime) throws Exception {
        DeleteQuery deleteQuery = new DeleteQueryImpl("ReportBIDeletedData");
        deleteQuery.setCriteria(new Criteria(Column.getColumn("ReportBIDeletedData", "DB_UPDATED_TIME"), minLastSuccessfulSyncTime, 6));
        int deleted = SyMUtil.getPersistence().delete(deleteQuery);
        logger.log(Level.INFO, "Deleted {0} ReportBIDeletedData rows older than {1}", new Object[]{deleted, minLastSuccessfulSyncTime});
    }
}
