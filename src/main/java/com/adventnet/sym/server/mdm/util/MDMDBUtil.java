package com.adventnet.sym.server.mdm.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Small helpers over the persistence layer.
 */
public class MDMDBUtil {

    /**
     * ANDs two criteria; either may be null (a fresh query has no criteria yet).
     */
    public static Criteria andCriteria(Criteria first, Criteria second) {
        if (first == null) {
            return second;
        }
        if (second == null) {
            return first;
        }
        return first.and(second);
    }

    /**
     * The first row of the table whose columns equal the given values ({{column, value}, ...}),
     * or null when there is none.
     */
    public static Row getFirstRow(String tableName, Object[][] columnValues) throws DataAccessException {
        Criteria criteria = null;
        for (Object[] columnValue : columnValues) {
            criteria = andCriteria(criteria, new Criteria(Column.getColumn(tableName, (String) columnValue[0]), columnValue[1], 0));
        }
        DataObject dataObject = MDMUtil.getPersistence().get(tableName, criteria);
        if (dataObject.isEmpty()) {
            return null;
        }
        return dataObject.getFirstRow(tableName);
    }

    /**
     * One column of the row whose key column equals keyValue, or null when there is no such row.
     */
    public static Object getValueFromDB(String tableName, String keyColumn, Object keyValue, String column) throws DataAccessException {
        Row row = getFirstRow(tableName, new Object[][]{{keyColumn, keyValue}});
        return row == null ? null : row.get(column);
    }

    /**
     * Sets the given columns ({{column, value}, ...}) on the row whose key column equals keyValue,
     * adding the row when there is none.
     */
    public static void addOrUpdateRow(String tableName, String keyColumn, Object keyValue, Object[][] columnValues) throws Exception {
        addOrUpdateRow(tableName, new Object[][]{{keyColumn, keyValue}}, columnValues);
    }

    /**
     * Sets the given columns on the row whose key columns equal the given values (both
     * {{column, value}, ...}), adding the row when there is none.
     */
    public static void addOrUpdateRow(String tableName, Object[][] keyValues, Object[][] columnValues) throws Exception {
        Criteria criteria = null;
        for (Object[] keyValue : keyValues) {
            criteria = andCriteria(criteria, new Criteria(Column.getColumn(tableName, (String) keyValue[0]), keyValue[1], 0));
        }
        DataObject dataObject = DataAccess.get(tableName, criteria);
        boolean isNew = dataObject.isEmpty();
        Row row = isNew ? new Row(tableName) : dataObject.getFirstRow(tableName);
        for (Object[][] values : new Object[][][]{keyValues, columnValues}) {
            for (Object[] columnValue : values) {
                row.set((String) columnValue[0], columnValue[1]);
            }
        }
        if (isNew) {
            dataObject.addRow(row);
            DataAccess.add(dataObject);
        } else {
            dataObject.updateRow(row);
            DataAccess.update(dataObject);
        }
    }

    /**
     * The column values of the rows in iteration order, duplicates kept.
     */
    public static List getColumnValuesAsList(Iterator rows, String column) {
        List values = new ArrayList();
        while (rows != null && rows.hasNext()) {
            values.add(((Row) rows.next()).get(column));
        }
        return values;
    }

    public static Set getColumnValuesAsSet(Iterator rows, String column) {
        Set values = new HashSet();
        while (rows != null && rows.hasNext()) {
            values.add(((Row) rows.next()).get(column));
        }
        return values;
    }
}
