/*
 * Holds one tracking group, built with newBuilder(), the setters and build(). build does not copy
 * the lists, so later changes to a list given to setTableList or setSelectQueryList show through
 * the built object. Several objects built from one builder share the same lists.
 */
package com.me.devicemanagement.framework.server.metrack;

import com.adventnet.ds.query.SelectQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * One tracking group: its name, the tables its queries read and the queries.
 */
public class METrackGroupToQueryGenerator {

    private final String groupName;
    private final List<String> tableList;
    private final List<SelectQuery> selectQueryList;

    private METrackGroupToQueryGenerator(Builder builder) {
        this.groupName = builder.groupName;
        this.tableList = builder.tableList;
        this.selectQueryList = builder.selectQueryList;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getGroupName() {
        return groupName;
    }

    public List<String> getTableList() {
        return tableList;
    }

    public List<SelectQuery> getSelectQueryList() {
        return selectQueryList;
    }

    public static class Builder {
        private String groupName;
        /**
         * Both lists start empty, so a builder without setters yields a null group name and two
         * empty, non-null lists. Passing null to a setter replaces that default with null.
         */
        private List<String> tableList = new ArrayList<>();
        private List<SelectQuery> selectQueryList = new ArrayList<>();

        public Builder setGroupName(String groupName) {
            this.groupName = groupName;
            return this;
        }

        public Builder setTableList(List<String> tableList) {
            this.tableList = tableList;
            return this;
        }

        public Builder setSelectQueryList(List<SelectQuery> selectQueryList) {
            this.selectQueryList = selectQueryList;
            return this;
        }

        public METrackGroupToQueryGenerator build() {
            return new METrackGroupToQueryGenerator(this);
        }
    }
}
