/*
 * Builds one SelectQuery rooted at a base table and runs it through DataAccess.get. Columns are
 * added to whichever table selectFrom named last, which is the base table at first. Joins go
 * through a JoinOn that takes the joined column and then the column it matches. Each Condition
 * ANDs a criterion onto those gathered so far. Columns and joins are written into the query at
 * once, but criteria reach it only in build.
 */
package com.me.devicemanagement.framework.server.util.query.select;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;

/**
 * Fluent builder of a select query. where/and without a table name refer to the base table.
 * Conditions are joined with AND.
 */
public class EcSelectQuery {

    private final String baseTable;
    private final SelectQuery selectQuery;
    /**
     * This is the table columns() qualifies names with. For example,
     * from("A").columns("x").selectFrom("B").columns("y") selects A.x and B.y.
     */
    private String currentSelectTable;
    private Criteria criteria;

    private EcSelectQuery(String baseTable) {
        this.baseTable = baseTable;
        this.selectQuery = new SelectQueryImpl(Table.getTable(baseTable));
        this.currentSelectTable = baseTable;
    }

    public static EcSelectQuery from(String tableName) {
        return new EcSelectQuery(tableName);
    }

    public EcSelectQuery selectFrom(String tableName) {
        this.currentSelectTable = tableName;
        return this;
    }

    public EcSelectQuery columns(String... columnNames) {
        for (String columnName : columnNames) {
            selectQuery.addSelectColumn(Column.getColumn(currentSelectTable, columnName));
        }
        return this;
    }

    /**
     * leftJoin and innerJoin differ only in the join type number they pass to JoinOn; nothing is
     * added to the query until equals is called on the result.
     */
    public JoinOn leftJoin(String tableName) {
        return new JoinOn(tableName, 1);
    }

    public JoinOn innerJoin(String tableName) {
        return new JoinOn(tableName, 2);
    }

    public Condition where(String columnName) {
        return new Condition(baseTable, columnName);
    }

    public Condition where(String tableName, String columnName) {
        return new Condition(tableName, columnName);
    }

    public Condition and(String columnName) {
        return new Condition(baseTable, columnName);
    }

    public Condition and(String tableName, String columnName) {
        return new Condition(tableName, columnName);
    }

    public Built build() {
        if (criteria != null) {
            selectQuery.setCriteria(criteria);
        }
        return new Built();
    }

    /**
     * All Condition methods use this. Criteria are ANDed in call order, so
     * where("x").equal(1).and("y").in(vals) gives the x criterion AND the y criterion.
     */
    private EcSelectQuery addCriteria(Criteria newCriteria) {
        criteria = criteria == null ? newCriteria : criteria.and(newCriteria);
        return this;
    }

    public class JoinOn {
        private final String joinTable;
        private final int joinType;
        private String joinColumn;

        JoinOn(String joinTable, int joinType) {
            this.joinTable = joinTable;
            this.joinType = joinType;
        }

        /**
         * Call on before equals. equals reads joinColumn at that moment, so a JoinOn without on
         * passes a null column to the Join.
         */
        public JoinOn on(String columnName) {
            this.joinColumn = columnName;
            return this;
        }

        /**
         * Joins joinTable.joinColumn to tableName.columnName.
         */
        public EcSelectQuery equals(String tableName, String columnName) {
            // This overloads Object.equals rather than overriding it. For example,
            // leftJoin("B").on("aId").equals("A", "id") joins B.aId to A.id.
            selectQuery.addJoin(new Join(tableName, joinTable, new String[]{columnName}, new String[]{joinColumn}, joinType));
            return EcSelectQuery.this;
        }
    }

    public class Condition {
        private final String tableName;
        private final String columnName;

        Condition(String tableName, String columnName) {
            this.tableName = tableName;
            this.columnName = columnName;
        }

        public EcSelectQuery equal(Object value) {
            return addCriteria(new Criteria(Column.getColumn(tableName, columnName), value, 0));
        }

        public EcSelectQuery in(Object[] values) {
            return addCriteria(new Criteria(Column.getColumn(tableName, columnName), values, 8));
        }
    }

    /**
     * getSelectQuery returns the same query object the builder filled, so changes made to it also
     * affect getThroughPersistence.
     */
    public class Built {
        public SelectQuery getSelectQuery() {
            return selectQuery;
        }

        public DataObject getThroughPersistence() throws Exception {
            return DataAccess.get(selectQuery);
        }
    }
}
