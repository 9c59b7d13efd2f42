// Stand-in for the maker's query framework (not on any registry): an open JDBC result read by column label or 1-based index.
package com.adventnet.ds.query;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DataSet {
    private final ResultSet rs;
    private final Statement st;
    private final Map<String, Integer> labels = new HashMap<>();

    public DataSet(ResultSet rs, Statement st) throws SQLException {
        this.rs = rs;
        this.st = st;
        ResultSetMetaData md = rs.getMetaData();
        for (int i = md.getColumnCount(); i >= 1; i--) labels.put(md.getColumnLabel(i).toUpperCase(Locale.ROOT), i);
    }

    public boolean next() throws SQLException {
        return rs.next();
    }

    public Object getValue(String label) throws SQLException {
        return rs.getObject(index(labels, label));
    }

    public Object getValue(int index) throws SQLException {
        return rs.getObject(index);
    }

    public void close() throws SQLException {
        try {
            rs.close();
        } finally {
            if (st != null) st.close();
        }
    }

    /** Label lookup ignoring case; "Table.COLUMN" also finds "COLUMN". */
    static int index(Map<String, Integer> labels, String label) throws SQLException {
        String key = label.toUpperCase(Locale.ROOT);
        Integer i = labels.get(key);
        if (i == null && key.indexOf('.') > 0) i = labels.get(key.substring(key.lastIndexOf('.') + 1));
        if (i == null) throw new SQLException("No column " + label + " in the result");
        return i;
    }
}
