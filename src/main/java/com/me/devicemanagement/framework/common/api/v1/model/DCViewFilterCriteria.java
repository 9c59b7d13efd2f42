package com.me.devicemanagement.framework.common.api.v1.model;

import java.util.List;

/**
 * One filter of a list view: the column, the comparator ("equal", "in", "not in", ...) and the
 * values searched for.
 */
public class DCViewFilterCriteria {

    private String columnName;
    private String comparator;
    private List searchValue;

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getComparator() {
        return comparator;
    }

    public void setComparator(String comparator) {
        this.comparator = comparator;
    }

    public List getSearchValue() {
        return searchValue;
    }

    public void setSearchValue(List searchValue) {
        this.searchValue = searchValue;
    }
}
