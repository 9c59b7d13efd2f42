// Stand-in for the maker's query framework (not on any registry): one GROUP BY column.
package com.adventnet.ds.query;

public class GroupByColumn {
    final Column column;
    final boolean caseSensitive;

    public GroupByColumn(Column column, boolean caseSensitive) {
        this.column = column;
        this.caseSensitive = caseSensitive;
    }
}
