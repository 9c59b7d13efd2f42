// Stand-in for the maker's query framework (not on any registry): a column, aggregate or expression of a query, turned into H2 SQL.
package com.adventnet.ds.query;

import java.sql.Types;

public class Column {
    static final int NONE = 0, DISTINCT = 1, COUNT = 2, SUM = 3;

    String tableAlias;
    String columnName;
    String columnAlias;
    int function = NONE;
    Column inner;
    int type = Types.OTHER;
    String dataType;

    public Column(String tableAlias, String columnName) {
        this(tableAlias, columnName, columnName);
    }

    public Column(String tableAlias, String columnName, String columnAlias) {
        this.tableAlias = tableAlias;
        this.columnName = columnName;
        this.columnAlias = columnAlias;
    }

    public static Column getColumn(String tableAlias, String columnName) {
        return new Column(tableAlias, columnName);
    }

    public static Column getColumn(String tableAlias, String columnName, String columnAlias) {
        return new Column(tableAlias, columnName, columnAlias);
    }

    private Column wrap(int fn) {
        Column c = new Column(tableAlias, columnName, columnAlias);
        c.function = fn;
        c.inner = this;
        if (fn == COUNT) c.type = Types.BIGINT;
        return c;
    }

    public Column count() {
        return wrap(COUNT);
    }

    public Column distinct() {
        return wrap(DISTINCT);
    }

    public String getTableAlias() {
        return tableAlias;
    }

    public String getColumnName() {
        return columnName;
    }

    public String getColumnAlias() {
        return columnAlias;
    }

    public void setColumnAlias(String columnAlias) {
        this.columnAlias = columnAlias;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    /** 0 = plain column, 1 = distinct, 2 = count, 3 = sum. */
    public int getFunction() {
        return function;
    }

    /** A java.sql.Types code. */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** Column name without a leading "<own table alias>." (callers write both forms). */
    String plainName() {
        if (tableAlias != null && columnName != null && columnName.regionMatches(true, 0, tableAlias + ".", 0, tableAlias.length() + 1)) {
            return columnName.substring(tableAlias.length() + 1);
        }
        return columnName;
    }

    @Override
    public String toString() {
        return (tableAlias == null ? "" : tableAlias + ".") + columnName;
    }
}
