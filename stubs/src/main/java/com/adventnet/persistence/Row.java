// Stand-in for the maker's persistence framework (not on any registry): one table row, keyed by column name (any case), on H2 over JDBC.
package com.adventnet.persistence;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.MetaDataException;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.QuerySql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A new Row of a table whose key is an identity (AUTO_INCREMENT) column gets its key at once, so
 * callers can copy it into related rows before the insert. Keys come after both H2's next identity
 * value and the largest stored key; the insert writes the key explicitly.
 */
public class Row {
    private static final Logger LOGGER = Logger.getLogger(Row.class.getName());
    private static final Map<String, Long> LAST_KEYS = new HashMap<>();

    final String tableName;
    String alias;
    final LinkedHashMap<String, Object> values = new LinkedHashMap<>();
    Map<String, Object> original;
    final Set<String> setByCaller = new HashSet<>();
    final TableDefinition def;

    public Row(String tableName) {
        this(tableName, tableName, true);
    }

    Row(String tableName, String alias, boolean isNew) {
        this.tableName = tableName;
        this.alias = alias;
        this.def = definition(tableName);
        if (isNew && def != null && def.getIdentityColumn() != null) {
            try {
                values.put(def.getIdentityColumn(), nextKey(def.getTableName(), def.getIdentityColumn()));
            } catch (SQLException e) {
                LOGGER.log(Level.WARNING, "No key for a new row of " + tableName, e);
            }
        }
        if (!isNew) original = new HashMap<>();
    }

    static TableDefinition definition(String tableName) {
        try {
            return MetaDataUtil.getTableDefinitionByName(tableName);
        } catch (MetaDataException e) {
            LOGGER.log(Level.FINE, "No definition for " + tableName, e);
            return null;
        }
    }

    private static long nextKey(String table, String column) throws SQLException {
        synchronized (LAST_KEYS) {
            long next = LAST_KEYS.getOrDefault(table, 0L) + 1;
            try (Connection c = RelationalAPI.getInstance().getConnection();
                 PreparedStatement ps = c.prepareStatement("SELECT (SELECT IDENTITY_BASE FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA = SCHEMA()"
                         + " AND TABLE_NAME = ? AND COLUMN_NAME = ?), (SELECT MAX(" + QuerySql.q(column) + ") FROM " + QuerySql.q(table) + ")")) {
                ps.setString(1, table);
                ps.setString(2, column);
                try (ResultSet rs = ps.executeQuery()) {
                    rs.next();
                    next = Math.max(next, rs.getLong(1));
                    next = Math.max(next, rs.getLong(2) + 1);
                }
            }
            LAST_KEYS.put(table, next);
            return next;
        }
    }

    static String key(String column) {
        return column.toUpperCase(Locale.ROOT);
    }

    private String find(String column) {
        String k = key(column);
        if (!values.containsKey(k) && k.indexOf('.') > 0) {
            String plain = k.substring(k.lastIndexOf('.') + 1);
            if (values.containsKey(plain)) return plain;
        }
        return k;
    }

    public String getTableName() {
        return tableName;
    }

    public Object get(String column) {
        return values.get(find(column));
    }

    /** 1-based position among the table's columns. */
    public Object get(int index) {
        return get(getColumns().get(index - 1));
    }

    public void set(String column, Object value) {
        String k = find(column);
        values.put(k, coerce(k, value instanceof Enum ? ((Enum<?>) value).name() : value));
        setByCaller.add(k);
    }

    /** Numbers and flags take the Java type that H2 hands back for the column, so reads before and after a fetch agree. */
    private Object coerce(String column, Object v) {
        String type = def == null || v == null ? null : def.getDataType(column);
        if (type == null) return v;
        if (v instanceof Number && type.equals("BIGINT")) return ((Number) v).longValue();
        if (v instanceof Number && type.equals("INTEGER")) return ((Number) v).intValue();
        if (type.equals("BOOLEAN") && !(v instanceof Boolean)) return v instanceof Number ? ((Number) v).intValue() != 0 : Boolean.valueOf(v.toString());
        return v;
    }

    public Long getLong(String column) {
        Object v = get(column);
        return v == null ? null : v instanceof Number ? ((Number) v).longValue() : Long.valueOf(v.toString().trim());
    }

    public Integer getInt(String column) {
        Object v = get(column);
        return v == null ? null : v instanceof Number ? ((Number) v).intValue() : Integer.valueOf(v.toString().trim());
    }

    public String getString(String column) {
        Object v = get(column);
        return v == null ? null : v.toString();
    }

    public Boolean getBoolean(String column) {
        Object v = get(column);
        if (v == null || v instanceof Boolean) return (Boolean) v;
        if (v instanceof Number) return ((Number) v).intValue() != 0;
        return "true".equalsIgnoreCase(v.toString()) || "1".equals(v.toString());
    }

    /** Every column of the table (also on a new Row); the held columns if the table is unknown. */
    public List<String> getColumns() {
        return def != null ? def.getColumnNames() : new ArrayList<>(values.keySet());
    }

    boolean isNew() {
        return original == null;
    }

    boolean isChanged() {
        if (original == null) return false;
        for (Map.Entry<String, Object> e : values.entrySet()) {
            if (!original.containsKey(e.getKey()) || !java.util.Objects.equals(original.get(e.getKey()), e.getValue())) return true;
        }
        return false;
    }

    void markStored() {
        original = new HashMap<>(values);
    }

    @Override
    public String toString() {
        return alias + values;
    }
}
