// Stand-in for the maker's query framework (not on any registry): GROUP BY over Columns or GroupByColumns.
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;

public class GroupByClause {
    final List<Column> columns = new ArrayList<>();

    /** Takes a List of Column or of GroupByColumn. */
    public GroupByClause(List<?> columns) {
        for (Object o : columns) this.columns.add(o instanceof GroupByColumn ? ((GroupByColumn) o).column : (Column) o);
    }
}
