// Stand-in for the maker's query framework (not on any registry): a SELECT over tables, derived tables and joins.
package com.adventnet.ds.query;

import java.util.List;

public interface SelectQuery {
    void addSelectColumn(Column column);

    void addSelectColumns(List<Column> columns);

    List<Column> getSelectColumns();

    void addJoin(Join join);

    List<Join> getJoins();

    List<Table> getTableList();

    void setCriteria(Criteria criteria);

    Criteria getCriteria();

    void setGroupByClause(GroupByClause groupByClause);

    void setDistinct(boolean distinct);

    void addSortColumn(SortColumn sortColumn);

    void setRange(Range range);
}
