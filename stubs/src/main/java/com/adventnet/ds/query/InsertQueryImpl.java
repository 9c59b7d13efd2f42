// Stand-in for the maker's query framework (not on any registry): rows to insert into one table, run by DataAccess.add.
package com.adventnet.ds.query;

import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.List;

public class InsertQueryImpl {
    final String table;
    final List<Row> rows;

    public InsertQueryImpl(String table, int expectedRows) {
        this.table = table;
        this.rows = new ArrayList<>(Math.max(expectedRows, 1));
    }

    public void addRow(Row row) {
        rows.add(row);
    }

    public String getTableName() {
        return table;
    }

    public List<Row> getRows() {
        return rows;
    }
}
