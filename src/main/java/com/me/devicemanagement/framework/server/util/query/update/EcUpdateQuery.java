/*
 * Builds one UpdateQuery for a table and runs it through DataAccess.update. set writes each
 * column's new value straight into the query. where and and return a Condition whose equal ANDs a
 * criterion onto those already collected and returns the builder.
 */
package com.me.devicemanagement.framework.server.util.query.update;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;

/**
 * Fluent builder of an update query on one table. Conditions are joined with AND.
 */
public class EcUpdateQuery {

    private final String tableName;
    private final UpdateQuery updateQuery;
    private Criteria criteria;

    private EcUpdateQuery(String tableName) {
        this.tableName = tableName;
        this.updateQuery = new UpdateQueryImpl(tableName);
    }

    public static EcUpdateQuery into(String tableName) {
        return new EcUpdateQuery(tableName);
    }

    public EcUpdateQuery set(String columnName, Object value) {
        updateQuery.setUpdateColumn(columnName, value);
        return this;
    }

    public Condition where(String columnName) {
        return new Condition(columnName);
    }

    public Condition and(String columnName) {
        return new Condition(columnName);
    }

    /**
     * Call after every set and equal: values are already in the query, but conditions reach it
     * only here, and only when at least one was given.
     */
    public Built build() {
        if (criteria != null) {
            updateQuery.setCriteria(criteria);
        }
        return new Built();
    }

    public class Condition {
        private final String columnName;

        Condition(String columnName) {
            this.columnName = columnName;
        }

        public EcUpdateQuery equal(Object value) {
            Criteria newCriteria = new Criteria(Column.getColumn(tableName, columnName), value, 0);
            // The first condition becomes the criteria and later ones are joined with
            // Criteria.and, so where("A").equal(1).and("B").equal(2) yields the A criterion AND
            // the B criterion.
            criteria = criteria == null ? newCriteria : criteria.and(newCriteria);
            return EcUpdateQuery.this;
        }
    }

    public class Built {
        public void updateThroughPersistence() throws Exception {
            DataAccess.update(updateQuery);
        }
    }
}
