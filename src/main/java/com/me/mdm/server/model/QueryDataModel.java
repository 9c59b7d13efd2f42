/*
 * Holds the settings of one batched delete together with the select query that fetches each batch.
 * A SelectQueryBuilder collects the table, the primary key column, optional joins and criteria,
 * the batch size, the per-customer cap and the feature parameter. build() turns these into an
 * immutable model whose query selects only the primary key column and is limited to one batch.
 */
package com.me.mdm.server.model;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

import java.util.ArrayList;

/**
 * Describes a batched select-then-delete: the query selecting the primary keys of the rows to
 * delete, the batch size, the total cap per customer and the feature parameter to set once no rows
 * remain.
 */
public class QueryDataModel {

    /**
     * Built once in the constructor. getSelectQuery hands out this same instance, so any change a
     * caller makes to it shows in every later use of the model.
     */
    private final SelectQuery selectQuery;
    private final String primaryTableName;
    private final String primaryColumn;
    private final int batchCount;
    private final Integer totalDeleteCountPerCustomer;
    private final String toEnableFeaturParam;

    private QueryDataModel(SelectQueryBuilder builder) {
        this.primaryTableName = builder.tableName;
        this.primaryColumn = builder.primaryColumn;
        this.batchCount = builder.batchCount;
        this.totalDeleteCountPerCustomer = builder.totalDeleteCountPerCustomer;
        this.toEnableFeaturParam = builder.toEnableFeaturParam;
        // The builder's table is the query's base table, and its primary column is the only select
        // column, so each result row carries just a key.
        SelectQuery query = new SelectQueryImpl(Table.getTable(builder.tableName));
        query.addSelectColumn(Column.getColumn(builder.tableName, builder.primaryColumn));
        // Joins and criteria are both optional. The joins are copied into the query in list order
        // at construction, so changing the builder's list after build() does not alter this query.
        if (builder.joins != null) {
            for (Join join : builder.joins) {
                query.addJoin(join);
            }
        }
        if (builder.criteria != null) {
            query.setCriteria(builder.criteria);
        }
        // Each select returns at most one batch of keys.
        query.setRange(new Range(0, builder.batchCount));
        // The range starts at row 0 on every run, so a repeated run reaches new rows only when the
        // previous batch no longer matches, for example because those rows were deleted.
        this.selectQuery = query;
    }

    public SelectQuery getSelectQuery() {
        return selectQuery;
    }

    public String getPrimaryTableName() {
        return primaryTableName;
    }

    public String getPrimaryColumn() {
        return primaryColumn;
    }

    public int getBatchCount() {
        return batchCount;
    }

    public Integer getTotalDeleteCountPerCustomer() {
        return totalDeleteCountPerCustomer;
    }

    public String getToEnableFeaturParam() {
        return toEnableFeaturParam;
    }

    public static class SelectQueryBuilder {
        private final String tableName;
        private final String primaryColumn;
        private ArrayList<Join> joins;
        private Criteria criteria;
        /**
         * A batch is 5000 keys unless setBatchCount is called. The value is not checked and
         * reaches the Range as given.
         */
        private int batchCount = 5000;
        private Integer totalDeleteCountPerCustomer;
        private String toEnableFeaturParam;

        public SelectQueryBuilder(String tableName, String primaryColumn) {
            this.tableName = tableName;
            this.primaryColumn = primaryColumn;
        }

        public SelectQueryBuilder setJoins(ArrayList<Join> joins) {
            this.joins = joins;
            return this;
        }

        public SelectQueryBuilder setCriteria(Criteria criteria) {
            this.criteria = criteria;
            return this;
        }

        public SelectQueryBuilder setBatchCount(int batchCount) {
            this.batchCount = batchCount;
            return this;
        }

        public SelectQueryBuilder setTotalDeleteCountPerCustomer(Integer totalDeleteCountPerCustomer) {
            this.totalDeleteCountPerCustomer = totalDeleteCountPerCustomer;
            return this;
        }

        public SelectQueryBuilder setToEnableFeaturParam(String toEnableFeaturParam) {
            this.toEnableFeaturParam = toEnableFeaturParam;
            return this;
        }

        /**
         * Each call builds a new model with its own query, so one builder can produce several
         * models.
         */
        public QueryDataModel build() {
            return new QueryDataModel(this);
        }
    }
}
