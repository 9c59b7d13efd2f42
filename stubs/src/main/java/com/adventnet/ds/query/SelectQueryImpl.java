// Stand-in for the maker's query framework (not on any registry): the SelectQuery that QuerySql turns into H2 SQL.
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;

public class SelectQueryImpl implements SelectQuery {
    final Table base;
    final List<Column> columns = new ArrayList<>();
    final List<Join> joins = new ArrayList<>();
    final List<SortColumn> sorts = new ArrayList<>();
    Criteria criteria;
    GroupByClause groupBy;
    boolean distinct;
    Range range;

    public SelectQueryImpl(Table base) {
        this.base = base;
    }

    public void addSelectColumn(Column column) {
        columns.add(column);
    }

    public void addSelectColumns(List<Column> columns) {
        this.columns.addAll(columns);
    }

    public List<Column> getSelectColumns() {
        return columns;
    }

    public void addJoin(Join join) {
        joins.add(join);
    }

    public List<Join> getJoins() {
        return joins;
    }

    /** The base table, then each table that the joins bring in. */
    public List<Table> getTableList() {
        List<Table> tables = new ArrayList<>();
        tables.add(base);
        for (Join j : joins) {
            for (Table t : new Table[]{j.base, j.ref}) {
                if (tables.stream().noneMatch(x -> x.tableAlias.equalsIgnoreCase(t.tableAlias))) tables.add(t);
            }
        }
        return tables;
    }

    public void setCriteria(Criteria criteria) {
        this.criteria = criteria;
    }

    public Criteria getCriteria() {
        return criteria;
    }

    public void setGroupByClause(GroupByClause groupByClause) {
        this.groupBy = groupByClause;
    }

    public void setDistinct(boolean distinct) {
        this.distinct = distinct;
    }

    public void addSortColumn(SortColumn sortColumn) {
        sorts.add(sortColumn);
    }

    public void setRange(Range range) {
        this.range = range;
    }

    @Override
    public String toString() {
        return QuerySql.select(this, new ArrayList<>(), null);
    }
}
