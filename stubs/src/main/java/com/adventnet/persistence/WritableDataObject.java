// Stand-in for the maker's persistence framework (not on any registry): the in-memory DataObject written back by DataAccess on H2 over JDBC.
package com.adventnet.persistence;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QuerySql;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class WritableDataObject implements DataObject {
    final LinkedHashMap<String, List<Row>> tables = new LinkedHashMap<>();
    /** Per row, the fetched result rows (alias -> row) it belongs to. */
    final IdentityHashMap<Row, List<Map<String, Row>>> links = new IdentityHashMap<>();
    /** Rows added, updated or deleted, in the order of the first such call. */
    final Set<Row> touched = Collections.newSetFromMap(new LinkedHashMap<>());
    final Set<Row> deleted = Collections.newSetFromMap(new IdentityHashMap<>());

    public WritableDataObject() {
    }

    static String k(String table) {
        return table.toUpperCase(Locale.ROOT);
    }

    /** Adds a fetched result row; each row object is held once. */
    void addLinked(Map<String, Row> tuple) {
        for (Row r : tuple.values()) {
            if (!links.containsKey(r)) {
                links.put(r, new ArrayList<>());
                tables.computeIfAbsent(k(r.alias), x -> new ArrayList<>()).add(r);
            }
            links.get(r).add(tuple);
        }
    }

    private List<Row> rows(String table) {
        return tables.getOrDefault(k(table), Collections.emptyList());
    }

    public boolean isEmpty() {
        for (List<Row> l : tables.values()) if (!l.isEmpty()) return false;
        return true;
    }

    public boolean containsTable(String table) {
        return !rows(table).isEmpty();
    }

    private static Object resolve(Map<String, Row> ctx, Column c) {
        Row r = c.getTableAlias() == null ? null : ctx.get(k(c.getTableAlias()));
        return r == null ? null : r.get(c.getColumnName());
    }

    private List<Map<String, Row>> contexts(Row r) {
        List<Map<String, Row>> l = links.get(r);
        if (l != null && !l.isEmpty()) return l;
        Map<String, Row> m = new HashMap<>();
        m.put(k(r.alias), r);
        return List.of(m);
    }

    private boolean matches(Row r, Criteria criteria, Join join) throws DataAccessException {
        if (criteria == null && join == null) return true;
        try {
            for (Map<String, Row> ctx : contexts(r)) {
                if (join == null) {
                    if (QuerySql.matches(criteria, c -> resolve(ctx, c))) return true;
                    continue;
                }
                String[] j = QuerySql.joinAliases(join);
                String other = k(r.alias).equals(k(j[0])) ? j[1] : j[0];
                boolean any = false;
                for (Row o : rows(other)) {
                    Map<String, Row> m = new HashMap<>(ctx);
                    m.put(k(other), o);
                    if (QuerySql.joinMatches(join, c -> resolve(m, c))) {
                        any = true;
                        if (QuerySql.matches(criteria, c -> resolve(m, c))) return true;
                    }
                }
                if (!any && QuerySql.isLeftJoin(join) && QuerySql.matches(criteria, c -> resolve(ctx, c))) return true;
            }
            return false;
        } catch (IllegalArgumentException e) {
            throw new DataAccessException(e.getMessage(), e);
        }
    }

    private List<Row> select(String table, Criteria criteria, Join join) throws DataAccessException {
        List<Row> out = new ArrayList<>();
        for (Row r : rows(table)) if (matches(r, criteria, join)) out.add(r);
        return out;
    }

    private List<Row> linked(String table, Row to) {
        Set<Row> out = Collections.newSetFromMap(new IdentityHashMap<>());
        List<Row> ordered = new ArrayList<>();
        if (to == null) return ordered;
        for (Map<String, Row> ctx : contexts(to)) {
            Row r = ctx.get(k(table));
            if (r != null && !deleted.contains(r) && out.add(r)) ordered.add(r);
        }
        return ordered;
    }

    public Iterator<Row> getRows(String table) {
        return new ArrayList<>(rows(table)).iterator();
    }

    public Iterator<Row> getRows(String table, Criteria criteria) throws DataAccessException {
        return select(table, criteria, null).iterator();
    }

    public Iterator<Row> getRows(String table, Criteria criteria, Join join) throws DataAccessException {
        return select(table, criteria, join).iterator();
    }

    public Iterator<Row> getRows(String table, Row linkedTo) {
        return linked(table, linkedTo).iterator();
    }

    public Row getRow(String table) {
        List<Row> l = rows(table);
        return l.isEmpty() ? null : l.get(0);
    }

    public Row getRow(String table, Criteria criteria) throws DataAccessException {
        List<Row> l = select(table, criteria, null);
        return l.isEmpty() ? null : l.get(0);
    }

    public Row getRow(String table, Criteria criteria, Join join) throws DataAccessException {
        List<Row> l = select(table, criteria, join);
        return l.isEmpty() ? null : l.get(0);
    }

    public Row getFirstRow(String table) {
        return getRow(table);
    }

    public Row getFirstRow(String table, Row linkedTo) {
        List<Row> l = linked(table, linkedTo);
        return l.isEmpty() ? null : l.get(0);
    }

    public Object getFirstValue(String table, String column) {
        Row r = getRow(table);
        return r == null ? null : r.get(column);
    }

    public Object getFirstValue(String table, int column) {
        Row r = getRow(table);
        return r == null ? null : r.get(column);
    }

    public Object getValue(String table, String column, Criteria criteria) throws DataAccessException {
        Row r = getRow(table, criteria);
        return r == null ? null : r.get(column);
    }

    public void addRow(Row row) throws DataAccessException {
        if (row == null) throw new DataAccessException("Cannot add a null row");
        deleted.remove(row);
        if (!links.containsKey(row)) {
            links.put(row, new ArrayList<>());
            tables.computeIfAbsent(k(row.alias), x -> new ArrayList<>()).add(row);
        }
        touched.add(row);
    }

    public void updateRow(Row row) throws DataAccessException {
        if (row == null) throw new DataAccessException("Cannot update a null row");
        if (!links.containsKey(row)) addRow(row);
        touched.add(row);
    }

    public void deleteRow(Row row) throws DataAccessException {
        if (row == null) throw new DataAccessException("Cannot delete a null row");
        List<Row> l = tables.get(k(row.alias));
        if (l != null) l.removeIf(r -> r == row);
        deleted.add(row);
        touched.add(row);
    }

    public void deleteRows(String table, Criteria criteria) throws DataAccessException {
        for (Row r : select(table, criteria, null)) deleteRow(r);
    }

    public void set(String table, String column, Object value) throws DataAccessException {
        Row r = getRow(table);
        if (r == null) throw new DataAccessException("No row of " + table);
        r.set(column, value);
        updateRow(r);
    }

    public DataObject getDataObject(String table, Criteria criteria) throws DataAccessException {
        WritableDataObject d = new WritableDataObject();
        for (Row r : select(table, criteria, null)) {
            for (Map<String, Row> ctx : contexts(r)) d.addLinked(ctx);
        }
        return d;
    }

    public DataObject getDataObject(List<String> tableNames, Row linkedTo) {
        WritableDataObject d = new WritableDataObject();
        Set<String> wanted = new LinkedHashSet<>();
        for (String t : tableNames) wanted.add(k(t));
        for (Map<String, Row> ctx : contexts(linkedTo)) {
            Map<String, Row> part = new LinkedHashMap<>();
            for (Map.Entry<String, Row> e : ctx.entrySet()) {
                if (wanted.contains(e.getKey()) && !deleted.contains(e.getValue())) part.put(e.getKey(), e.getValue());
            }
            if (!part.isEmpty()) d.addLinked(part);
        }
        return d;
    }

    /** After a write: everything held is stored, nothing is pending. */
    void markStored() {
        for (List<Row> l : tables.values()) for (Row r : l) r.markStored();
        touched.clear();
        deleted.clear();
    }

    @Override
    public String toString() {
        return tables.toString();
    }
}
