// Stand-in for the maker's query framework (not on any registry): a subquery used as a criteria value (IN (SELECT ...)).
package com.adventnet.ds.query;

public class DerivedColumn extends Column {
    final SelectQuery subQuery;

    public DerivedColumn(String columnName, SelectQuery subQuery) {
        super(null, columnName);
        this.subQuery = subQuery;
    }
}
