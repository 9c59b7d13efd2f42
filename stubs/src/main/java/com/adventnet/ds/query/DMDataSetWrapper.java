// Stand-in for the maker's query framework (not on any registry): a query result copied into memory, so the connection may close.
package com.adventnet.ds.query;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DMDataSetWrapper {
    private final Map<String, Integer> labels = new HashMap<>();
    private final List<Object[]> rows = new ArrayList<>();
    private int pos = -1;

    private DMDataSetWrapper() {
    }

    public static DMDataSetWrapper executeQuery(SelectQuery query) throws SQLException {
        try (Connection c = RelationalAPI.getInstance().getConnection()) {
            return executeQuery(c, query);
        }
    }

    public static DMDataSetWrapper executeQuery(Connection conn, SelectQuery query) throws SQLException {
        List<Object> params = new ArrayList<>();
        DMDataSetWrapper w = new DMDataSetWrapper();
        try (PreparedStatement ps = conn.prepareStatement(QuerySql.select(query, params, null))) {
            QuerySql.bind(ps, params);
            try (ResultSet rs = ps.executeQuery()) {
                ResultSetMetaData md = rs.getMetaData();
                int n = md.getColumnCount();
                for (int i = n; i >= 1; i--) w.labels.put(md.getColumnLabel(i).toUpperCase(Locale.ROOT), i);
                while (rs.next()) {
                    Object[] r = new Object[n];
                    for (int i = 0; i < n; i++) r[i] = rs.getObject(i + 1);
                    w.rows.add(r);
                }
            }
        }
        return w;
    }

    public boolean next() {
        if (pos < rows.size()) pos++;
        return pos < rows.size();
    }

    /** 1-based, as in JDBC. */
    public Object getValue(int index) {
        return rows.get(pos)[index - 1];
    }

    public Object getValue(String label) {
        try {
            return rows.get(pos)[DataSet.index(labels, label) - 1];
        } catch (SQLException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }
}
