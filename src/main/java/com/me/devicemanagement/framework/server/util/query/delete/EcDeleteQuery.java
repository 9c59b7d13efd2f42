/*
 * Builds one DeleteQuery for a table and runs it through DataAccess.delete. where and and both
 * return a Condition for a column of that table. Calling equal on that Condition adds a criterion,
 * ANDs it onto the criteria already held and hands back the builder so calls chain. Call build
 * after all conditions, because it copies the combined criteria into the query at that point. With
 * no condition it sets none.
 */
package com.me.devicemanagement.framework.server.util.query.delete;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.persistence.DataAccess;

/**
 * Fluent builder of a delete query on one table. Conditions are joined with AND.
 */
public class EcDeleteQuery {

    private final String tableName;
    private final DeleteQuery deleteQuery;
    private Criteria criteria;

    private EcDeleteQuery(String tableName) {
        this.tableName = tableName;
        this.deleteQuery = new DeleteQueryImpl(tableName);
    }

    public static EcDeleteQuery from(String tableName) {
        return new EcDeleteQuery(tableName);
    }

    public Condition where(String columnName) {
        return new Condition(columnName);
    }

    public Condition and(String columnName) {
        return new Condition(columnName);
    }

    public Built build() {
        if (criteria != null) {
            deleteQuery.setCriteria(criteria);
        }
        return new Built();
    }

    public class Condition {
        private final String columnName;

        Condition(String columnName) {
            this.columnName = columnName;
        }

        public EcDeleteQuery equal(Object value) {
            Criteria newCriteria = new Criteria(Column.getColumn(tableName, columnName), value, 0);
            // The first condition is kept as it is and each later one is ANDed on, so
            // where("A").equal(1).and("B").equal(2) gives the A criterion AND the B criterion.
            criteria = criteria == null ? newCriteria : criteria.and(newCriteria);
            return EcDeleteQuery.this;
        }
    }

    public class Built {
        public void deleteThroughPersistence() throws Exception {
            DataAccess.delete(deleteQuery);
        }
    }
}
