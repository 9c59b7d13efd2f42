/*
 * Drives the DBHandler from ApiFactoryProvider through add, update by DataObject and by query,
 * delete by Row and by query, and asynchronous dependent deletion, all on SoMParams rows named
 * g2-2551 to g2-2554. Each change is checked by reading back through SyMUtil.getPersistence(). The
 * rows are deleted before each test and in finally, so a failed run leaves nothing behind. The
 * second test checks that DMReadOnlyDataSetWrapper still yields the matching row after
 * executeQuery has returned.
 */
package com.me.devicemanagement.framework.server.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DMDataSetWrapper;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.devicemanagement.framework.server.deletionfw.DependentDeletionFailedException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.factory.DBHandler;
import org.junit.jupiter.api.Test;

class PersistenceDBHandlerTest {

    /**
     * An IN criterion on PARAM_NAME, shared by the reads, the query updates and every clean-up.
     */
    private static Criteria names(String... names) {
        return new Criteria(Column.getColumn("SoMParams", "PARAM_NAME"), names, QueryConstants.IN);
    }

    private static DataObject read(String... names) throws Exception {
        return SyMUtil.getPersistence().get("SoMParams", names(names));
    }

    /**
     * Wraps one new row in a fresh WritableDataObject and hands it to the handler to insert.
     */
    private static void add(DBHandler handler, String name, String value) throws Exception {
        DataObject dataObject = new WritableDataObject();
        Row row = new Row("SoMParams");
        row.set("PARAM_NAME", name);
        row.set("PARAM_VALUE", value);
        dataObject.addRow(row);
        handler.add(dataObject);
    }

    @Test
    void factoryHandlerWritesThroughPersistence() throws Exception {
        DBHandler handler = ApiFactoryProvider.getDBHandler();
        SyMUtil.getPersistence().delete(names("g2-2551", "g2-2552", "g2-2553"));
        try {
            add(handler, "g2-2551", "a");
            add(handler, "g2-2552", "b");
            add(handler, "g2-2553", "c");

            // The changed row goes through updateRow so the DataObject carries the change that
            // handler.update writes.
            DataObject dataObject = read("g2-2551");
            Row row = dataObject.getFirstRow("SoMParams");
            row.set("PARAM_VALUE", "a2");
            dataObject.updateRow(row);
            handler.update(dataObject);
            UpdateQueryImpl updateQuery = new UpdateQueryImpl("SoMParams");
            updateQuery.setUpdateColumn("PARAM_VALUE", "b2");
            updateQuery.setCriteria(names("g2-2552"));
            // Update by query returns the number of rows touched: 1, since one name matches.
            assertEquals(1, handler.update(updateQuery));
            assertEquals("a2", read("g2-2551").getFirstValue("SoMParams", "PARAM_VALUE"));
            assertEquals("b2", read("g2-2552").getFirstValue("SoMParams", "PARAM_VALUE"));

            // Deletes one Row taken from a fresh read; the delete by query after it returns its
            // count, again 1.
            handler.delete(read("g2-2551").getFirstRow("SoMParams"));
            DeleteQueryImpl deleteQuery = new DeleteQueryImpl("SoMParams");
            deleteQuery.setCriteria(names("g2-2552"));
            assertEquals(1, handler.delete(deleteQuery));
            assertTrue(read("g2-2551", "g2-2552").isEmpty());

            // The asynchronous deletion returns before the row is gone, so the loop polls every 20
            // ms for up to 10 s; the assert after it fails if the row outlived that deadline.
            handler.asyncDependentDataDeletion("SoMParams", names("g2-2553"));
            long deadline = System.currentTimeMillis() + 10000;
            while (!read("g2-2553").isEmpty() && System.currentTimeMillis() < deadline) {
                Thread.sleep(20);
            }
            assertTrue(read("g2-2553").isEmpty());
            // A null criterion is refused right away with DependentDeletionFailedException.
            assertThrows(DependentDeletionFailedException.class, () -> handler.asyncDependentDataDeletion("SoMParams", null));
        } finally {
            handler.delete(names("g2-2551", "g2-2552", "g2-2553"));
        }
    }

    @Test
    void readOnlyQueryKeepsRowsAfterItsConnectionCloses() throws Exception {
        DBHandler handler = ApiFactoryProvider.getDBHandler();
        handler.delete(names("g2-2554"));
        try {
            add(handler, "g2-2554", "ro");
            SelectQueryImpl query = new SelectQueryImpl(Table.getTable("SoMParams"));
            query.addSelectColumn(Column.getColumn("SoMParams", "PARAM_NAME"));
            query.addSelectColumn(Column.getColumn("SoMParams", "PARAM_VALUE"));
            query.setCriteria(names("g2-2554"));
            // executeQuery hands back a wrapper from which the single matching row can still be
            // read: next is true once, then false.
            DMDataSetWrapper wrapper = DMReadOnlyDataSetWrapper.executeQuery(query);
            assertTrue(wrapper.next());
            assertEquals("ro", wrapper.getValue("PARAM_VALUE"));
            assertFalse(wrapper.next());
        } finally {
            handler.delete(names("g2-2554"));
        }
    }
}
