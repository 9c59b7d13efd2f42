package com.me.devicemanagement.framework.server.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Small database helpers of the framework.
 */
public class DBUtil {

    /** A connection to the server's database (the caller closes it). */
    public static Connection getConnection() throws Exception {
        return RelationalAPI.getInstance().getConnection();
    }

    /** The values of one column of the given rows, in row order. */
    public static List getColumnValuesAsList(Iterator rows, String columnName) {
        List values = new ArrayList();
        while (rows.hasNext()) {
            Row row = (Row) rows.next();
            values.add(row.get(columnName));
        }
        return values;
    }

    /**
     * The value of valueColumn in the first row of tableName whose keyColumn equals keyValue, or
     * null when there is no such row.
     */
    public static Object getValueFromDB(String tableName, String keyColumn, Object keyValue, String valueColumn) throws Exception {
        Criteria criteria = new Criteria(Column.getColumn(tableName, keyColumn), keyValue, QueryConstants.EQUAL);
        DataObject dataObject = SyMUtil.getPersistence().get(tableName, criteria);
        if (dataObject.isEmpty()) {
            return null;
        }
        Row row = dataObject.getRow(tableName);
        return row == null ? null : row.get(valueColumn);
    }

    /** The number of rows of tableName that match the criteria and have a value in columnName. */
    public static int getRecordCount(String tableName, String columnName, Criteria criteria) throws Exception {
        DataObject dataObject = SyMUtil.getPersistence().get(tableName, criteria);
        int count = 0;
        if (dataObject.isEmpty()) {
            return count;
        }
        Iterator rows = dataObject.getRows(tableName);
        while (rows.hasNext()) {
            Row row = (Row) rows.next();
            if (row.get(columnName) != null) {
                count++;
            }
        }
        return count;
    }
}
