// Stand-in for the maker's persistence framework (not on any registry): fetches DataObjects and writes rows and queries back on H2 over JDBC.
package com.adventnet.persistence;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.InsertQueryImpl;
import com.adventnet.ds.query.QuerySql;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataAccess {
    private DataAccess() {
    }

    private interface Work<T> {
        T run(Connection c) throws SQLException, DataAccessException;
    }

    /** Runs the work in one transaction. */
    private static <T> T inTransaction(Work<T> work) throws DataAccessException {
        try (Connection c = RelationalAPI.getInstance().getConnection()) {
            c.setAutoCommit(false);
            try {
                T result = work.run(c);
                c.commit();
                return result;
            } catch (SQLException | DataAccessException | RuntimeException e) {
                c.rollback();
                throw e;
            }
        } catch (SQLException | RuntimeException e) {
            throw new DataAccessException(e.getMessage(), e);
        }
    }

    private static int execute(Connection c, String sql, List<Object> params) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            QuerySql.bind(ps, params);
            return ps.executeUpdate();
        }
    }

    public static DataObject get(String table, Criteria criteria) throws DataAccessException {
        SelectQuery q = new SelectQueryImpl(Table.getTable(table));
        q.addSelectColumn(Column.getColumn(table, "*"));
        q.setCriteria(criteria);
        return get(q);
    }

    /** Splits each result row into one Row per table alias; a table's columns all null (left join miss) give no Row. */
    public static DataObject get(SelectQuery query) throws DataAccessException {
        return inTransaction(c -> {
            List<Object> params = new ArrayList<>();
            List<String[]> cols = new ArrayList<>();
            String sql;
            try {
                sql = QuerySql.select(query, params, cols);
            } catch (IllegalArgumentException e) {
                throw new DataAccessException(e.getMessage(), e);
            }
            WritableDataObject d = new WritableDataObject();
            Map<String, Row> seen = new HashMap<>();
            try (PreparedStatement ps = c.prepareStatement(sql)) {
                QuerySql.bind(ps, params);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        Map<String, Row> tuple = new LinkedHashMap<>();
                        Map<String, Boolean> hasValue = new HashMap<>();
                        for (int i = 0; i < cols.size(); i++) {
                            String[] col = cols.get(i);
                            if (col == null || col[1] == null) continue;
                            String a = WritableDataObject.k(col[0]);
                            Row r = tuple.computeIfAbsent(a, x -> new Row(col[1], col[0], false));
                            Object v = rs.getObject(i + 1);
                            r.values.put(Row.key(col[2]), v);
                            if (v != null) hasValue.put(a, true);
                        }
                        Map<String, Row> kept = new LinkedHashMap<>();
                        for (Map.Entry<String, Row> e : tuple.entrySet()) {
                            if (!hasValue.containsKey(e.getKey())) continue;
                            Row r = e.getValue();
                            r.markStored();
                            kept.put(e.getKey(), seen.computeIfAbsent(e.getKey() + identity(r), x -> r));
                        }
                        if (!kept.isEmpty()) d.addLinked(kept);
                    }
                }
            }
            return d;
        });
    }

    /** Key of a row: its primary key values if held, else all its values. */
    private static String identity(Row r) {
        if (r.def != null && !r.def.getPrimaryKey().getColumnList().isEmpty()
                && r.values.keySet().containsAll(r.def.getPrimaryKey().getColumnList())) {
            StringBuilder sb = new StringBuilder();
            for (String pk : r.def.getPrimaryKey().getColumnList()) sb.append('|').append(r.values.get(pk));
            return sb.toString();
        }
        return r.values.toString();
    }

    /** Writes the deleted, added and changed rows of the DataObject, in the order they were touched. */
    public static DataObject add(DataObject dataObject) throws DataAccessException {
        WritableDataObject d = (WritableDataObject) dataObject;
        inTransaction(c -> {
            List<Row> order = new ArrayList<>(d.touched);
            for (List<Row> l : d.tables.values()) for (Row r : l) if (!d.touched.contains(r) && r.isChanged()) order.add(r);
            for (Row r : order) {
                if (d.deleted.contains(r)) {
                    if (!r.isNew()) delete(c, r);
                } else if (r.isNew()) {
                    insert(c, r);
                } else if (r.isChanged()) {
                    update(c, r);
                }
            }
            return null;
        });
        d.markStored();
        return d;
    }

    public static DataObject update(DataObject dataObject) throws DataAccessException {
        return add(dataObject);
    }

    public static void add(InsertQueryImpl query) throws DataAccessException {
        inTransaction(c -> {
            for (Row r : query.getRows()) {
                insert(c, r);
                r.markStored();
            }
            return null;
        });
    }

    public static int update(UpdateQuery query) throws DataAccessException {
        return inTransaction(c -> {
            List<Object> params = new ArrayList<>();
            return execute(c, QuerySql.update(query, params), params);
        });
    }

    public static int delete(DeleteQuery query) throws DataAccessException {
        return inTransaction(c -> {
            List<Object> params = new ArrayList<>();
            return execute(c, QuerySql.delete(query, params), params);
        });
    }

    public static int delete(String table, Criteria criteria) throws DataAccessException {
        DeleteQuery q = new DeleteQueryImpl(table);
        q.setCriteria(criteria);
        return delete(q);
    }

    /** Deletes the rows of the criteria's (first) table that match. */
    public static int delete(Criteria criteria) throws DataAccessException {
        return delete(QuerySql.firstTable(criteria), criteria);
    }

    /** A fetched row is found by its key; a new Row by the columns the caller set on it. */
    public static void delete(Row row) throws DataAccessException {
        inTransaction(c -> delete(c, row));
    }

    private static void insert(Connection c, Row r) throws SQLException {
        List<String> names = new ArrayList<>();
        List<String> marks = new ArrayList<>();
        List<Object> params = new ArrayList<>();
        for (Map.Entry<String, Object> e : r.values.entrySet()) {
            if (e.getValue() == null) continue;
            names.add(QuerySql.q(e.getKey()));
            marks.add("?");
            params.add(e.getValue());
        }
        String sql = names.isEmpty() ? "INSERT INTO " + QuerySql.q(r.tableName) + " DEFAULT VALUES"
                : "INSERT INTO " + QuerySql.q(r.tableName) + " (" + String.join(", ", names) + ") VALUES (" + String.join(", ", marks) + ")";
        String identity = r.def == null ? null : r.def.getIdentityColumn();
        boolean wantKey = identity != null && r.values.get(identity) == null;
        try (PreparedStatement ps = wantKey ? c.prepareStatement(sql, new String[]{identity}) : c.prepareStatement(sql)) {
            QuerySql.bind(ps, params);
            ps.executeUpdate();
            if (wantKey) {
                try (ResultSet keys = ps.getGeneratedKeys()) {
                    if (keys.next()) r.values.put(identity, keys.getObject(1));
                }
            }
        }
    }

    private static String whereOf(Row r, List<Object> params) {
        Map<String, Object> base = r.isNew() ? null : r.original;
        List<String> keyCols = new ArrayList<>();
        if (base != null && r.def != null && !r.def.getPrimaryKey().getColumnList().isEmpty()
                && base.keySet().containsAll(r.def.getPrimaryKey().getColumnList())) {
            keyCols.addAll(r.def.getPrimaryKey().getColumnList());
        } else if (base != null) {
            keyCols.addAll(base.keySet());
        } else {
            base = r.values;
            keyCols.addAll(r.setByCaller);
        }
        List<String> conds = new ArrayList<>();
        for (String col : keyCols) {
            Object v = base.get(col);
            if (v == null) {
                conds.add(QuerySql.q(col) + " IS NULL");
            } else {
                conds.add(QuerySql.q(col) + " = ?");
                params.add(v);
            }
        }
        return conds.isEmpty() ? "1=0" : String.join(" AND ", conds);
    }

    private static Void delete(Connection c, Row r) throws SQLException {
        List<Object> params = new ArrayList<>();
        String where = whereOf(r, params);
        execute(c, "DELETE FROM " + QuerySql.q(r.tableName) + " WHERE " + where, params);
        return null;
    }

    private static void update(Connection c, Row r) throws SQLException {
        List<String> sets = new ArrayList<>();
        List<Object> params = new ArrayList<>();
        for (Map.Entry<String, Object> e : r.values.entrySet()) {
            if (!r.original.containsKey(e.getKey()) || !java.util.Objects.equals(r.original.get(e.getKey()), e.getValue())) {
                sets.add(QuerySql.q(e.getKey()) + " = ?");
                params.add(e.getValue());
            }
        }
        if (sets.isEmpty()) return;
        String where = whereOf(r, params);
        execute(c, "UPDATE " + QuerySql.q(r.tableName) + " SET " + String.join(", ", sets) + " WHERE " + where, params);
    }
}
