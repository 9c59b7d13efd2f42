/*
 * Rebuilds a saved analytics report query as a SelectQuery. getQuery turns a table alias into its
 * saved query ID through two lookups, then uses getRows to load that query's tables, joins, join
 * columns and select columns. It then picks the base table, adds joins pass by pass until no more
 * can be attached, and adds the select columns last. A lookup that finds no row ends in an
 * exception; tables that cannot be joined are only logged.
 */
package com.me.mdm.api.reports.integ;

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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Builds the query of an Analytics Plus table from its saved definition: ReportBIQueryExtn
 * (TABLE_ALIAS -> TABLE_ID), ReportBIQuery (TABLE_ID -> QUERY_ID) and the saved query's SelectTable,
 * JoinTable, JoinColumns and SelectColumn rows. A joined table (JoinTable.TABLEALIAS) is joined to
 * JoinTable.REFERENCEDTABLE on REFERENCEDTABLE.BASETABLECOLUMN = TABLEALIAS.REFERENCEDTABLECOLUMN;
 * the table that is not joined to any other is the base table.
 */
public class IntegReportsQuery {

    private static final Logger logger = Logger.getLogger(IntegReportsQuery.class.getName());

    public static SelectQuery getQuery(String tableAlias) throws Exception {
        DataObject extnDO = SyMUtil.getPersistence().get("ReportBIQueryExtn", new Criteria(Column.getColumn("ReportBIQueryExtn", "TABLE_ALIAS"), tableAlias, 0));
        // An unknown alias fails here, before any saved-query rows are read; if several rows
        // match, getFirstValue below takes the first.
        if (extnDO.isEmpty()) {
            throw new Exception("No analytics table with alias " + tableAlias);
        }
        Object tableId = extnDO.getFirstValue("ReportBIQueryExtn", "TABLE_ID");
        DataObject queryDO = SyMUtil.getPersistence().get("ReportBIQuery", new Criteria(Column.getColumn("ReportBIQuery", "TABLE_ID"), tableId, 0));
        if (queryDO.isEmpty()) {
            throw new Exception("No saved query for analytics table " + tableAlias);
        }
        Object queryId = queryDO.getFirstValue("ReportBIQuery", "QUERY_ID");

        // Maps each alias to its physical table name in the order the rows come back, which fixes
        // which alias is chosen as the base table; a repeated alias keeps the last table name.
        Map<String, String> aliasToTable = new LinkedHashMap<>();
        Iterator<Row> tableRows = getRows("SelectTable", queryId);
        while (tableRows.hasNext()) {
            Row row = tableRows.next();
            aliasToTable.put((String) row.get("TABLEALIAS"), (String) row.get("TABLENAME"));
        }
        // Keyed by the joined (child) alias; each row also carries the parent alias in
        // REFERENCEDTABLE and an optional JOINTYPE.
        Map<String, Row> joinRows = new LinkedHashMap<>();
        Iterator<Row> joinTableRows = getRows("JoinTable", queryId);
        while (joinTableRows.hasNext()) {
            Row row = joinTableRows.next();
            joinRows.put((String) row.get("TABLEALIAS"), row);
        }
        // For each child alias, pairs of {parent column, child column}; a join on several columns
        // contributes several pairs.
        Map<String, List<String[]>> joinColumns = new HashMap<>();
        Iterator<Row> joinColumnRows = getRows("JoinColumns", queryId);
        while (joinColumnRows.hasNext()) {
            Row row = joinColumnRows.next();
            joinColumns.computeIfAbsent((String) row.get("TABLEALIAS"), key -> new ArrayList<>())
                    .add(new String[]{(String) row.get("BASETABLECOLUMN"), (String) row.get("REFERENCEDTABLECOLUMN")});
        }

        // The base table is the first SelectTable alias that has no JoinTable row; any further
        // alias without a JoinTable row is never added by the loop below and shows up in the
        // warning.
        String baseAlias = null;
        for (String alias : aliasToTable.keySet()) {
            if (!joinRows.containsKey(alias)) {
                baseAlias = alias;
                break;
            }
        }
        if (baseAlias == null) {
            throw new Exception("Saved query of " + tableAlias + " has no base table");
        }
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable(aliasToTable.get(baseAlias), baseAlias));
        List<String> added = new ArrayList<>();
        added.add(baseAlias);
        // Passes over the join rows repeat until every alias is in or a pass adds nothing.
        // Example: base A, with join rows C->B and B->A in that order: pass one skips C because B
        // is not in yet, then adds B; pass two adds C; all three aliases are in and the loop
        // stops. A cycle or a missing parent leaves progress false and ends the loop.
        boolean progress = true;
        while (progress && added.size() < aliasToTable.size()) {
            progress = false;
            for (Map.Entry<String, Row> entry : joinRows.entrySet()) {
                String childAlias = entry.getKey();
                String parentAlias = (String) entry.getValue().get("REFERENCEDTABLE");
                // A child that is skipped because its parent is not in yet is retried on the next
                // pass.
                if (added.contains(childAlias) || !added.contains(parentAlias)) {
                    continue;
                }
                List<String[]> columns = joinColumns.getOrDefault(childAlias, new ArrayList<>());
                String[] parentCols = new String[columns.size()];
                String[] childCols = new String[columns.size()];
                for (int i = 0; i < columns.size(); i++) {
                    parentCols[i] = columns.get(i)[0];
                    childCols[i] = columns.get(i)[1];
                }
                Object joinType = entry.getValue().get("JOINTYPE");
                // A missing JOINTYPE falls back to type 2; a non-numeric value throws
                // NumberFormatException out of getQuery.
                int type = joinType == null ? 2 : Integer.parseInt(String.valueOf(joinType));
                selectQuery.addJoin(new Join(aliasToTable.get(parentAlias), aliasToTable.get(childAlias), parentCols, childCols, parentAlias, childAlias, type));
                added.add(childAlias);
                progress = true;
            }
        }
        // The query is still returned with the tables that could be joined; select columns of the
        // unjoined aliases are still added below.
        if (added.size() < aliasToTable.size()) {
            logger.log(Level.WARNING, "Saved query of {0}: tables {1} could not be joined", new Object[]{tableAlias, aliasToTable.keySet()});
        }
        Iterator<Row> columnRows = getRows("SelectColumn", queryId);
        while (columnRows.hasNext()) {
            Row row = columnRows.next();
            String columnAlias = (String) row.get("COLUMNALIAS");
            selectQuery.addSelectColumn(Column.getColumn((String) row.get("TABLEALIAS"), (String) row.get("COLUMNNAME"), columnAlias));
        }
        return selectQuery;
    }

    /**
     * Reads every row of one saved-query table whose QUERYID matches; getQuery filters each of its
     * four saved-query tables this way.
     */
    private static Iterator<Row> getRows(String tableName, Object queryId) throws Exception {
        DataObject dataObject = SyMUtil.getPersistence().get(tableName, new Criteria(Column.getColumn(tableName, "QUERYID"), queryId, 0));
        return dataObject.getRows(tableName);
    }
}
