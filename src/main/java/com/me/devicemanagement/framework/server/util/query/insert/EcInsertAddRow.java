/*
 * Wraps one Row of the target table; set returns the same object so column values chain, and
 * getRow hands it to EcInsertQuery.
 */
package com.me.devicemanagement.framework.server.util.query.insert;

import com.adventnet.persistence.Row;

/**
 * One row being filled for an insert.
 */
public class EcInsertAddRow {

    private final Row row;

    EcInsertAddRow(String tableName) {
        this.row = new Row(tableName);
    }

    public EcInsertAddRow set(String columnName, Object value) {
        row.set(columnName, value);
        return this;
    }

    Row getRow() {
        return row;
    }
}
