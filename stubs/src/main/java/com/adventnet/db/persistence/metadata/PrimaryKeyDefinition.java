// Stand-in for the maker's table metadata (not on any registry): the primary key columns of a table.
package com.adventnet.db.persistence.metadata;

import java.util.Collections;
import java.util.List;

public class PrimaryKeyDefinition {
    private final List<String> columns;

    public PrimaryKeyDefinition(List<String> columns) {
        this.columns = Collections.unmodifiableList(columns);
    }

    public List<String> getColumnList() {
        return columns;
    }
}
