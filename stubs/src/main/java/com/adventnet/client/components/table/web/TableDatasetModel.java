// Stand-in for the maker's view framework (not on any registry): the rows of a table view, column names plus one value list per row and the total count.
package com.adventnet.client.components.table.web;

import java.util.ArrayList;
import java.util.List;

public class TableDatasetModel {

    private final List<String> columnNames;
    private final List<List<Object>> rows;
    private final long totalRecordsCount;

    public TableDatasetModel(List<String> columnNames, List<List<Object>> rows, long totalRecordsCount) {
        this.columnNames = new ArrayList<String>(columnNames);
        this.rows = new ArrayList<List<Object>>(rows);
        this.totalRecordsCount = totalRecordsCount;
    }

    public List<String> getColumnNames() {
        return columnNames;
    }

    public List<List<Object>> getRows() {
        return rows;
    }

    public long getTotalRecordsCount() {
        return totalRecordsCount;
    }
}
