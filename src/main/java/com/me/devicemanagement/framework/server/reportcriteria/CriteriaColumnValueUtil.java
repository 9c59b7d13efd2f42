/*
 * Reads, in one query, the rows of CRColumnValues joined to their CRColumns definitions for a set
 * of column ids. It groups them into a map keyed by each column's alias, whose values map the
 * stored code, as text, to its display label. getInstance hands out a single lazily created
 * instance.
 */
package com.me.devicemanagement.framework.server.reportcriteria;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Display values of report columns whose stored values are codes (table CRColumnValues).
 */
public class CriteriaColumnValueUtil {

    private static final Logger logger = Logger.getLogger(CriteriaColumnValueUtil.class.getName());
    private static CriteriaColumnValueUtil criteriaColumnValueUtil = null;

    public static CriteriaColumnValueUtil getInstance() {
        if (criteriaColumnValueUtil == null) {
            criteriaColumnValueUtil = new CriteriaColumnValueUtil();
        }
        return criteriaColumnValueUtil;
    }

    /**
     * For the given CRColumns ids: column alias -> (stored value as text -> display value).
     */
    public HashMap getTransformValues(ArrayList columnIds) {
        // Null or empty input returns an empty map without a query; a failure is logged and
        // returns whatever was built before it.
        HashMap<String, HashMap<String, String>> transformValues = new HashMap<>();
        if (columnIds == null || columnIds.isEmpty()) {
            return transformValues;
        }
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("CRColumnValues"));
            selectQuery.addJoin(new Join("CRColumnValues", "CRColumns", new String[]{"COLUMN_ID"}, new String[]{"COLUMN_ID"}, 2));
            selectQuery.addSelectColumn(Column.getColumn("CRColumnValues", "*"));
            selectQuery.addSelectColumn(Column.getColumn("CRColumns", "*"));
            // Only value rows of the requested column ids are fetched, together with their column
            // definitions.
            selectQuery.setCriteria(new Criteria(Column.getColumn("CRColumnValues", "COLUMN_ID"), columnIds.toArray(), 8));
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            Iterator<Row> columnRows = dataObject.getRows("CRColumns");
            while (columnRows.hasNext()) {
                Row columnRow = columnRows.next();
                HashMap<String, String> valueMap = new HashMap<>();
                // Picks the value rows of just this column from the fetched data object, so there
                // is no further database call per column.
                Iterator<Row> valueRows = dataObject.getRows("CRColumnValues", new Criteria(Column.getColumn("CRColumnValues", "COLUMN_ID"), columnRow.get("COLUMN_ID"), 0));
                while (valueRows.hasNext()) {
                    Row valueRow = valueRows.next();
                    // String.valueOf gives the text form of the stored value, so the number 1 is
                    // found under the key "1"; a null DATA_VALUE becomes the key "null".
                    valueMap.put(String.valueOf(valueRow.get("DATA_VALUE")), (String) valueRow.get("DISPLAY_VALUE"));
                }
                // If two columns share an alias, the later one's map replaces the earlier one.
                transformValues.put((String) columnRow.get("COLUMN_NAME_ALIAS"), valueMap);
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while reading transform values of columns " + columnIds, e);
        }
        return transformValues;
    }
}
