/*
 * Collects rows for one table in a single WritableDataObject and adds them together through
 * DataAccess.add. Each newRow call creates a row, lets the caller's filler set its columns, then
 * appends it.
 */
package com.me.devicemanagement.framework.server.util.query.insert;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.WritableDataObject;

import java.util.function.Consumer;

/**
 * Fluent builder of an insert of one or more rows into one table.
 */
public class EcInsertQuery {

    private final String tableName;
    private final DataObject dataObject = new WritableDataObject();

    private EcInsertQuery(String tableName) {
        this.tableName = tableName;
    }

    public static EcInsertQuery into(String tableName) {
        return new EcInsertQuery(tableName);
    }

    public EcInsertQuery newRow(Consumer<EcInsertAddRow> rowFiller) throws Exception {
        EcInsertAddRow addRow = new EcInsertAddRow(tableName);
        rowFiller.accept(addRow);
        // The row is appended only after the filler returns, so a filler that throws adds nothing.
        dataObject.addRow(addRow.getRow());
        return this;
    }

    public Built build() {
        return new Built();
    }

    public class Built {
        /**
         * Sends every row collected up to this call.
         */
        public DataObject insertThroughPersistence() throws Exception {
            return DataAccess.add(dataObject);
        }
    }
}
