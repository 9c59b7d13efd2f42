/*
 * Runs admin-supplied SQL on the server database and returns its column labels, up to 1000 rows
 * and a total as a TableDatasetModel. getAsTableModel first screens the texts with isSingleSelect,
 * then runs the select and the optional count query in that order on one connection.
 * isSingleSelect is a text check, not a parse: leading SELECT or WITH, no inner semicolon, no INTO
 * word, and for WITH no data-modifying word outside quoted literals.
 */
package com.me.devicemanagement.framework.webclient.admin;

import com.adventnet.client.components.table.web.TableDatasetModel;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Range;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/**
 * Backend of the admin "run a query" page: runs the given SQL on the server database and returns
 * its rows as a table model.
 */
public class DBQueryExecutorHandler {

    private static final Logger logger = Logger.getLogger(DBQueryExecutorHandler.class.getName());
    /**
     * Passed to setMaxRows, so extra rows are dropped by the driver and the returned rows never
     * exceed this, though a count total can.
     */
    private static final int MAX_ROWS = 1000;
    /**
     * Whole word only, so a column such as into_date does not match.
     */
    private static final Pattern SELECT_INTO = Pattern.compile("\\binto\\b");
    /**
     * Matched against lowercased text and checked only for WITH queries.
     */
    private static final Pattern DATA_MODIFYING = Pattern.compile("\\b(insert|update|delete|merge)\\b");

    /**
     * Runs the select (at most 1000 rows are returned) and, when given, the count query for the
     * total. With selectOnly, anything but a single SELECT statement is refused.
     */
    public static TableDatasetModel getAsTableModel(String select, String count, ViewContext viewContext, boolean selectOnly, Range range, String viewName, boolean isRCTable) throws Exception {
        // Without selectOnly any statement text reaches executeQuery.
        if (selectOnly && !isSingleSelect(select)) {
            throw new IllegalArgumentException("Only a single SELECT statement can be run");
        }
        // A non-blank count query is checked whatever selectOnly says; null or blank means no
        // count query.
        if (count != null && !count.trim().isEmpty() && !isSingleSelect(count)) {
            throw new IllegalArgumentException("The count query must be a single SELECT statement");
        }
        List<String> columnNames = new ArrayList<>();
        List<List<Object>> rows = new ArrayList<>();
        long total;
        // Both queries share this connection, which is closed even when a query fails.
        try (Connection connection = RelationalAPI.getInstance().getConnection()) {
            try (Statement statement = connection.createStatement()) {
                statement.setMaxRows(MAX_ROWS);
                try (ResultSet resultSet = statement.executeQuery(select)) {
                    ResultSetMetaData metaData = resultSet.getMetaData();
                    // Labels, so SELECT a AS b shows the column as b.
                    for (int i = 1; i <= metaData.getColumnCount(); i++) {
                        columnNames.add(metaData.getColumnLabel(i));
                    }
                    while (resultSet.next()) {
                        List<Object> row = new ArrayList<>();
                        for (int i = 1; i <= metaData.getColumnCount(); i++) {
                            row.add(resultSet.getObject(i));
                        }
                        rows.add(row);
                    }
                }
            }
            // Default total is the rows read, e.g. 5000 matching rows with no count query give
            // 1000.
            total = rows.size();
            if (count != null && !count.trim().isEmpty()) {
                try (Statement statement = connection.createStatement(); ResultSet resultSet = statement.executeQuery(count)) {
                    // Only the first column of the first row is read; an empty result keeps the
                    // default.
                    if (resultSet.next()) {
                        total = resultSet.getLong(1);
                    }
                }
            }
        }
        logger.log(Level.INFO, "Admin query returned {0} rows of {1}", new Object[]{rows.size(), total});
        return new TableDatasetModel(columnNames, rows, total);
    }

    private static boolean isSingleSelect(String sql) {
        if (sql == null) {
            return false;
        }
        String trimmed = sql.trim();
        // One trailing semicolon is dropped, so "SELECT 1;" passes but "SELECT 1;;" still holds
        // one and is refused.
        if (trimmed.endsWith(";")) {
            trimmed = trimmed.substring(0, trimmed.length() - 1).trim();
        }
        String lower = trimmed.toLowerCase(Locale.ROOT);
        // Semicolons inside literals count too, so WHERE n = 'a;b' is refused.
        if (!(lower.startsWith("select") || lower.startsWith("with")) || trimmed.contains(";")) {
            return false;
        }
        // Words inside string literals are data, not statement words.
        String statementWords = lower.replaceAll("'[^']*'", "''");
        // Refused for both forms, e.g. "select * into t from u"; a literal like 'into' was blanked
        // and passes.
        if (SELECT_INTO.matcher(statementWords).find()) {
            return false;
        }
        // SELECT-leading text passes here; WITH text fails on insert, update, delete or merge,
        // e.g. "with c as (select 1) delete from t".
        return !lower.startsWith("with") || !DATA_MODIFYING.matcher(statementWords).find();
    }
}
