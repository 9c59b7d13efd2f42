/*
 * Maps CRColumns ids to the handler classes of their columns, keyed by column alias. One
 * persistence query with a COLUMN_ID criteria over the id array fetches every row, and only rows
 * with a HANDLER_CLASS enter the map.
 */
package com.me.devicemanagement.framework.webclient.reportcriteria;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ReportCriteriaUtil {

    private static final Logger logger = Logger.getLogger(ReportCriteriaUtil.class.getName());
    private static ReportCriteriaUtil reportCriteriaUtil = null;

    public static ReportCriteriaUtil getInstance() {
        if (reportCriteriaUtil == null) {
            reportCriteriaUtil = new ReportCriteriaUtil();
        }
        return reportCriteriaUtil;
    }

    /**
     * For the given CRColumns ids: column alias -> name of the class that turns the column's stored
     * value into its display value (CRColumns.HANDLER_CLASS).
     */
    public HashMap getSpecialHandlerClass(ArrayList columnIds) {
        HashMap<String, String> handlerClasses = new HashMap<>();
        // Null or empty ids return an empty map without querying.
        if (columnIds == null || columnIds.isEmpty()) {
            return handlerClasses;
        }
        try {
            DataObject dataObject = SyMUtil.getPersistence().get("CRColumns", new Criteria(Column.getColumn("CRColumns", "COLUMN_ID"), columnIds.toArray(), 8));
            Iterator<Row> rows = dataObject.getRows("CRColumns");
            while (rows.hasNext()) {
                Row row = rows.next();
                // Columns without a handler are left out; if two rows share an alias, the one
                // iterated later wins.
                if (row.get("HANDLER_CLASS") != null) {
                    handlerClasses.put((String) row.get("COLUMN_NAME_ALIAS"), (String) row.get("HANDLER_CLASS"));
                }
            }
        } catch (Exception e) {
            // On failure the map is returned with whatever entries were added before the error,
            // possibly none.
            logger.log(Level.SEVERE, "Exception while reading handler classes of columns " + columnIds, e);
        }
        return handlerClasses;
    }
}
