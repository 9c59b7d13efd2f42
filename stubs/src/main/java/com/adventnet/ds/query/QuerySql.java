// Stand-in for the maker's query framework (not on any registry): turns queries and criteria into H2 SQL with bound parameters, and checks criteria on in-memory rows.
package com.adventnet.ds.query;

import com.adventnet.db.persistence.metadata.MetaDataException;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Pattern;

/**
 * Shared by the ds.query, persistence and db.api stand-ins. Identifiers are quoted in upper case,
 * so tables created with unquoted names in schema.sql match, and reserved words (VALUE, KEY, ...)
 * and aliases with dots ("Profile.PROFILE_ID") work. Values are always JDBC parameters.
 */
public final class QuerySql {
    private QuerySql() {
    }

    public static String q(String identifier) {
        return "\"" + identifier.toUpperCase(Locale.ROOT).replace("\"", "\"\"") + "\"";
    }

    /**
     * SELECT text of the query. With {@code outCols} non-null the select list is expanded to plain
     * table columns (for a DataObject): each entry is {tableAlias, tableName, column}, null for
     * computed columns, and the labels are C1..Cn.
     */
    public static String select(SelectQuery query, List<Object> params, List<String[]> outCols) {
        SelectQueryImpl sq = (SelectQueryImpl) query;
        List<Table> tables = sq.getTableList();
        StringBuilder sb = new StringBuilder("SELECT ");
        boolean distinct = sq.distinct;
        for (Column c : sq.columns) distinct |= c.function == Column.DISTINCT;
        if (distinct) sb.append("DISTINCT ");
        List<String> items = new ArrayList<>();
        if (outCols != null) {
            Set<String> seen = new HashSet<>();
            List<Column> cols = sq.columns.isEmpty() ? List.of(new Column(null, "*")) : sq.columns;
            for (Column c : cols) {
                if ("*".equals(c.columnName) && c.function == Column.NONE) {
                    for (Table t : tables) {
                        if (t instanceof DerivedTable || (c.tableAlias != null && !t.tableAlias.equalsIgnoreCase(c.tableAlias))) continue;
                        try {
                            for (String col : MetaDataUtil.getTableDefinitionByName(t.tableName).getColumnNames()) {
                                if (seen.add(t.tableAlias.toUpperCase(Locale.ROOT) + "." + col)) {
                                    items.add(q(t.tableAlias) + "." + q(col));
                                    outCols.add(new String[]{t.tableAlias, t.tableName, col});
                                }
                            }
                        } catch (MetaDataException e) {
                            throw new IllegalArgumentException(e.getMessage(), e);
                        }
                    }
                } else {
                    Column plain = c.function == Column.DISTINCT ? c.inner : c;
                    boolean isPlain = plain.function == Column.NONE && plain.tableAlias != null && !(plain instanceof CaseExpression);
                    String key = isPlain ? plain.tableAlias.toUpperCase(Locale.ROOT) + "." + plain.plainName().toUpperCase(Locale.ROOT) : null;
                    if (key != null && !seen.add(key)) continue;
                    items.add(expr(c, params));
                    outCols.add(isPlain ? new String[]{plain.tableAlias, tableName(tables, plain.tableAlias), plain.plainName()} : null);
                }
            }
            for (int i = 0; i < items.size(); i++) items.set(i, items.get(i) + " AS C" + (i + 1));
        } else if (sq.columns.isEmpty()) {
            items.add("*");
        } else {
            for (Column c : sq.columns) {
                if ("*".equals(c.columnName) && c.function == Column.NONE) {
                    items.add(c.tableAlias == null ? "*" : q(c.tableAlias) + ".*");
                } else {
                    String label = c.columnAlias != null ? c.columnAlias : c.columnName;
                    items.add(expr(c, params) + " AS " + q(label));
                }
            }
        }
        sb.append(String.join(", ", items)).append(" FROM ").append(from(sq.base, sq.joins, params));
        if (sq.criteria != null) sb.append(" WHERE ").append(cond(sq.criteria, params));
        if (sq.groupBy != null && !sq.groupBy.columns.isEmpty()) {
            List<String> g = new ArrayList<>();
            for (Column c : sq.groupBy.columns) g.add(expr(c, params));
            sb.append(" GROUP BY ").append(String.join(", ", g));
        }
        if (!sq.sorts.isEmpty()) {
            List<String> o = new ArrayList<>();
            for (SortColumn s : sq.sorts) o.add(expr(s.column, params) + (s.ascending ? " ASC" : " DESC"));
            sb.append(" ORDER BY ").append(String.join(", ", o));
        }
        if (sq.range != null) {
            if (sq.range.numOfObjects > 0) {
                sb.append(" LIMIT ?");
                params.add(sq.range.numOfObjects);
            }
            if (sq.range.startIndex > 0) {
                sb.append(" OFFSET ?");
                params.add(sq.range.startIndex);
            }
        }
        return sb.toString();
    }

    private static String tableName(List<Table> tables, String alias) {
        for (Table t : tables) if (t.tableAlias.equalsIgnoreCase(alias)) return t instanceof DerivedTable ? null : t.tableName;
        return alias;
    }

    static String from(Table base, List<Join> joins, List<Object> params) {
        StringBuilder sb = new StringBuilder(table(base, params));
        Set<String> present = new HashSet<>();
        present.add(base.tableAlias.toUpperCase(Locale.ROOT));
        for (Join j : joins) {
            boolean reverse = present.contains(j.ref.tableAlias.toUpperCase(Locale.ROOT)) && !present.contains(j.base.tableAlias.toUpperCase(Locale.ROOT));
            Table add = reverse ? j.base : j.ref;
            present.add(add.tableAlias.toUpperCase(Locale.ROOT));
            sb.append(j.joinType == Join.LEFT_JOIN ? " LEFT JOIN " : " INNER JOIN ").append(table(add, params)).append(" ON ");
            if (j.criteria != null) {
                sb.append(cond(j.criteria, params));
            } else {
                List<String> on = new ArrayList<>();
                for (int i = 0; i < j.baseCols.length; i++) {
                    on.add(expr(new Column(j.base.tableAlias, j.baseCols[i]), params) + " = " + expr(new Column(j.ref.tableAlias, j.refCols[i]), params));
                }
                sb.append(String.join(" AND ", on));
            }
        }
        return sb.toString();
    }

    private static String table(Table t, List<Object> params) {
        if (t instanceof DerivedTable) return "(" + select(((DerivedTable) t).subQuery, params, null) + ") " + q(t.tableAlias);
        return t.tableName.equalsIgnoreCase(t.tableAlias) ? q(t.tableName) : q(t.tableName) + " " + q(t.tableAlias);
    }

    static String expr(Column c, List<Object> params) {
        String s;
        if (c instanceof CaseExpression) {
            CaseExpression ce = (CaseExpression) c;
            StringBuilder sb = new StringBuilder("CASE");
            for (Object[] w : ce.whens) sb.append(" WHEN ").append(cond((Criteria) w[0], params)).append(" THEN ").append(value(w[1], params));
            if (ce.elseValue != null) sb.append(" ELSE ").append(value(ce.elseValue, params));
            s = sb.append(" END").toString();
        } else if (c instanceof DerivedColumn) {
            s = "(" + select(((DerivedColumn) c).subQuery, params, null) + ")";
        } else if (c.function == Column.COUNT) {
            Column in = c.inner;
            s = in.function == Column.DISTINCT ? "COUNT(DISTINCT " + expr(in.inner, params) + ")"
                    : "*".equals(in.columnName) ? "COUNT(*)" : "COUNT(" + expr(in, params) + ")";
        } else if (c.function == Column.SUM) {
            s = "SUM(" + expr(c.inner, params) + ")";
        } else if (c.function == Column.DISTINCT) {
            s = expr(c.inner, params);
        } else {
            s = c.tableAlias == null ? q(c.columnName) : q(c.tableAlias) + "." + q(c.plainName());
        }
        boolean computed = c.function == Column.COUNT || c.function == Column.SUM || c instanceof CaseExpression;
        if (computed && c.dataType != null && c.dataType.matches("(?i)INTEGER|INT|BIGINT")) s = "CAST(" + s + " AS " + c.dataType.toUpperCase(Locale.ROOT) + ")";
        return s;
    }

    private static String value(Object v, List<Object> params) {
        if (v instanceof Column) return expr((Column) v, params);
        params.add(v);
        if (v instanceof Integer || v instanceof Short) return "CAST(? AS INTEGER)";
        if (v instanceof Long) return "CAST(? AS BIGINT)";
        if (v instanceof Boolean) return "CAST(? AS BOOLEAN)";
        if (v instanceof Number) return "CAST(? AS DECIMAL)";
        return "CAST(? AS VARCHAR)";
    }

    /** The values of an array or collection, else null. */
    static List<Object> values(Object v) {
        if (v instanceof Collection) return new ArrayList<>((Collection<?>) v);
        if (v == null || !v.getClass().isArray()) return null;
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < Array.getLength(v); i++) out.add(Array.get(v, i));
        return out;
    }

    private static Object upper(Object v, boolean ci) {
        return ci && v instanceof String ? ((String) v).toUpperCase(Locale.ROOT) : v;
    }

    public static String cond(Criteria c, List<Object> params) {
        if (c.left != null) return "(" + cond(c.left, params) + (c.isAnd ? " AND " : " OR ") + cond(c.right, params) + ")";
        Object v = c.value;
        List<Object> list = values(v);
        boolean ci = !c.caseSensitive && (v instanceof String || (list != null && !list.isEmpty() && list.get(0) instanceof String));
        String col = expr(c.column, params);
        if (ci) col = "UPPER(" + col + ")";
        int cmp = c.comparator;
        if (v instanceof DerivedColumn) {
            return col + (cmp == 1 || cmp == 9 ? " NOT IN " : " IN ") + expr((Column) v, params);
        }
        if (v instanceof Column) {
            String rhs = expr((Column) v, params);
            if (ci) rhs = "UPPER(" + rhs + ")";
            return col + " " + op(cmp) + " " + rhs;
        }
        if (v == null) {
            if (cmp == 0 || cmp == 8) return col + " IS NULL";
            if (cmp == 1 || cmp == 9) return col + " IS NOT NULL";
            return "1=0";
        }
        if (list != null || cmp == 8 || cmp == 9) {
            if (list == null) list = List.of(v);
            boolean not = cmp == 9 || cmp == 1;
            if (list.isEmpty()) return not ? "1=1" : "1=0";
            List<String> marks = new ArrayList<>();
            for (Object o : list) {
                marks.add("?");
                params.add(upper(o, ci));
            }
            return col + (not ? " NOT IN (" : " IN (") + String.join(", ", marks) + ")";
        }
        if (cmp == 2 || cmp == 3 || cmp == 10 || cmp == 11 || cmp == 20) {
            params.add(upper(likePattern(String.valueOf(v), cmp), ci));
            return col + (cmp == 3 ? " NOT LIKE ?" : " LIKE ?") + " ESCAPE '!'";
        }
        params.add(upper(v, ci));
        return col + " " + op(cmp) + " ?";
    }

    private static String op(int cmp) {
        switch (cmp) {
            case 0: case 8: return "=";
            case 1: case 9: return "<>";
            case 4: return ">=";
            case 5: return ">";
            case 6: return "<=";
            case 7: return "<";
            default: throw new IllegalArgumentException("Comparator " + cmp + " is not supported");
        }
    }

    /** '*' is the wildcard; 10 adds a trailing one, 11 a leading one, 20 matches the text anywhere. */
    static String likePattern(String v, int cmp) {
        String p = v.replace("!", "!!").replace("%", "!%").replace("_", "!_");
        if (cmp == 20) return "%" + p + "%";
        p = p.replace('*', '%');
        if (cmp == 10 && !p.endsWith("%")) p = p + "%";
        if (cmp == 11 && !p.startsWith("%")) p = "%" + p;
        return p;
    }

    public static void bind(PreparedStatement ps, List<Object> params) throws SQLException {
        for (int i = 0; i < params.size(); i++) {
            Object v = params.get(i);
            if (v instanceof Enum) v = ((Enum<?>) v).name();
            else if (v instanceof Character) v = v.toString();
            else if (v instanceof java.util.Date && !(v instanceof java.sql.Timestamp) && !(v instanceof java.sql.Date)) v = new java.sql.Timestamp(((java.util.Date) v).getTime());
            ps.setObject(i + 1, v);
        }
    }

    /** Evaluates the criteria in memory; {@code resolver} gives a column's value (null if absent). */
    public static boolean matches(Criteria c, Function<Column, Object> resolver) {
        if (c == null) return true;
        if (c.left != null) {
            return c.isAnd ? matches(c.left, resolver) && matches(c.right, resolver) : matches(c.left, resolver) || matches(c.right, resolver);
        }
        if (c.value instanceof DerivedColumn) throw new IllegalArgumentException("A subquery criteria cannot be checked in memory");
        boolean ci = !c.caseSensitive;
        Object a = upper(norm(resolver.apply(c.column)), ci);
        Object v = c.value instanceof Column ? resolver.apply((Column) c.value) : c.value;
        List<Object> list = values(v);
        int cmp = c.comparator;
        if (list != null || ((cmp == 8 || cmp == 9) && v != null)) {
            if (list == null) list = List.of(v);
            boolean found = false;
            for (Object o : list) found |= a != null && eq(a, upper(norm(o), ci));
            return cmp == 9 || cmp == 1 ? a != null && !found : found;
        }
        Object b = upper(norm(v), ci);
        switch (cmp) {
            case 0: case 8: return b == null ? a == null : a != null && eq(a, b);
            case 1: case 9: return b == null ? a != null : a != null && !eq(a, b);
            case 4: return a != null && b != null && compare(a, b) >= 0;
            case 5: return a != null && b != null && compare(a, b) > 0;
            case 6: return a != null && b != null && compare(a, b) <= 0;
            case 7: return a != null && b != null && compare(a, b) < 0;
            case 2: case 3: case 10: case 11: case 20:
                if (a == null || b == null) return false;
                boolean m = like(String.valueOf(a), likePattern(String.valueOf(b), cmp));
                return cmp == 3 ? !m : m;
            default: throw new IllegalArgumentException("Comparator " + cmp + " is not supported");
        }
    }

    private static Object norm(Object v) {
        return v instanceof Enum ? ((Enum<?>) v).name() : v instanceof Character ? v.toString() : v;
    }

    private static boolean like(String s, String pattern) {
        StringBuilder re = new StringBuilder();
        for (int i = 0; i < pattern.length(); i++) {
            char ch = pattern.charAt(i);
            if (ch == '!' && i + 1 < pattern.length()) re.append(Pattern.quote(String.valueOf(pattern.charAt(++i))));
            else if (ch == '%') re.append(".*");
            else if (ch == '_') re.append('.');
            else re.append(Pattern.quote(String.valueOf(ch)));
        }
        return Pattern.compile(re.toString(), Pattern.DOTALL).matcher(s).matches();
    }

    static boolean eq(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) return compare(a, b) == 0;
        if (a instanceof Boolean && b instanceof Number) return (Boolean) a == (((Number) b).intValue() != 0);
        if (b instanceof Boolean && a instanceof Number) return (Boolean) b == (((Number) a).intValue() != 0);
        if (a instanceof Boolean || b instanceof Boolean) return String.valueOf(a).equalsIgnoreCase(String.valueOf(b));
        if (a instanceof Number || b instanceof Number) return String.valueOf(a).equals(String.valueOf(b));
        return a.equals(b);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        if (a instanceof Comparable && a.getClass().isInstance(b)) return ((Comparable) a).compareTo(b);
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    /** UPDATE text; with joins the rows are chosen by _ROWID_ through the joined SELECT. */
    public static String update(UpdateQuery query, List<Object> params) {
        UpdateQueryImpl u = (UpdateQueryImpl) query;
        List<String> sets = new ArrayList<>();
        for (var e : u.values.entrySet()) sets.add(q(e.getKey()) + " = " + (e.getValue() instanceof Column ? expr((Column) e.getValue(), params) : param(e.getValue(), params)));
        return "UPDATE " + q(u.table) + " SET " + String.join(", ", sets) + where(u.table, u.joins, u.criteria, params);
    }

    public static String delete(DeleteQuery query, List<Object> params) {
        DeleteQueryImpl d = (DeleteQueryImpl) query;
        return "DELETE FROM " + q(d.table) + where(d.table, d.joins, d.criteria, params);
    }

    private static String param(Object v, List<Object> params) {
        params.add(v);
        return "?";
    }

    private static String where(String table, List<Join> joins, Criteria criteria, List<Object> params) {
        if (joins.isEmpty()) return criteria == null ? "" : " WHERE " + cond(criteria, params);
        return " WHERE _ROWID_ IN (SELECT " + q(table) + "._ROWID_ FROM " + from(new Table(table), joins, params)
                + (criteria == null ? "" : " WHERE " + cond(criteria, params)) + ")";
    }

    /** {base alias, referenced alias} of a join. */
    public static String[] joinAliases(Join j) {
        return new String[]{j.base.tableAlias, j.ref.tableAlias};
    }

    /** The table of the first column the criteria names. */
    public static String firstTable(Criteria c) {
        return c.left != null ? firstTable(c.left) : c.column.tableAlias;
    }

    public static boolean isLeftJoin(Join j) {
        return j.joinType == Join.LEFT_JOIN;
    }

    /** Checks a join condition in memory. */
    public static boolean joinMatches(Join j, Function<Column, Object> resolver) {
        if (j.criteria != null) return matches(j.criteria, resolver);
        for (int i = 0; i < j.baseCols.length; i++) {
            Object a = resolver.apply(new Column(j.base.tableAlias, j.baseCols[i]));
            Object b = resolver.apply(new Column(j.ref.tableAlias, j.refCols[i]));
            if (a == null || b == null || !eq(a, b)) return false;
        }
        return true;
    }
}
