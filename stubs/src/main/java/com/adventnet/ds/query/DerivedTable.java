// Stand-in for the maker's query framework (not on any registry): a subquery used as a table, named by its alias.
package com.adventnet.ds.query;

public class DerivedTable extends Table {
    final SelectQuery subQuery;

    public DerivedTable(String tableAlias, SelectQuery subQuery) {
        super(tableAlias, tableAlias);
        this.subQuery = subQuery;
    }
}
