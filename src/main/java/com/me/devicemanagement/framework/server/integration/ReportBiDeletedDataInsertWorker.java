/*
 * Records deleted rows for the analytics sync. It reads tableName, pkColumnName and pkValue from
 * the task properties and asks the product's deletion handler for the ReportBIDeletedData rows of
 * each key. It stamps those rows with one shared time and adds them to the database. A key that
 * fails is logged, and the remaining keys are still handled.
 */
package com.me.devicemanagement.framework.server.integration;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.api.AnalyticsPlusDeletionHandlingAPI;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Asynchronous task queued by ReportBiDeletedDataUtil.invokeInsertWorker: records a deleted row
 * (or several, when pkValue is an array) in ReportBIDeletedData for every Analytics Plus table
 * that shows it, so the next diff sync removes it there too.
 */
public class ReportBiDeletedDataInsertWorker implements SchedulerExecutionInterface {

    private static final Logger logger = Logger.getLogger(ReportBiDeletedDataInsertWorker.class.getName());

    @Override
    public void executeTask(Properties taskProps) {
        String tableName = (String) taskProps.get("tableName");
        String pkColumnName = (String) taskProps.get("pkColumnName");
        // pkValue is either a single value or an Object[]. Each element becomes text, so {5, 7}
        // gives "5" and "7". A null pkValue gives no keys, and nothing is written.
        Object pkValue = taskProps.get("pkValue");
        List<String> pkValues = new ArrayList<>();
        if (pkValue instanceof Object[]) {
            for (Object value : (Object[]) pkValue) {
                pkValues.add(String.valueOf(value));
            }
        } else if (pkValue != null) {
            pkValues.add(String.valueOf(pkValue));
        }
        AnalyticsPlusDeletionHandlingAPI deletionHandlingAPI = ApiFactoryProvider.getAnalyticsPlusDeletionHandlingAPI();
        // Without a handler nothing is stored; only the number of keys is logged.
        if (deletionHandlingAPI == null) {
            logger.log(Level.INFO, "No Analytics Plus deletion handler; {0} rows of {1} not recorded", new Object[]{pkValues.size(), tableName});
            return;
        }
        // One time is taken for the whole task, so every row written by this run carries the same
        // DB_UPDATED_TIME.
        long now = System.currentTimeMillis();
        for (String value : pkValues) {
            try {
                DataObject dataObject = deletionHandlingAPI.getAnalyticsPlusTableNames(tableName, pkColumnName, value);
                // A null or empty result means no analytics table shows this key, so nothing is
                // written for it.
                if (dataObject == null || dataObject.isEmpty()) {
                    continue;
                }
                // Only rows of ReportBIDeletedData get the time stamp.
                Iterator<Row> rows = dataObject.getRows("ReportBIDeletedData");
                while (rows.hasNext()) {
                    Row row = rows.next();
                    row.set("DB_UPDATED_TIME", now);
                }
                SyMUtil.getPersistence().add(dataObject);
                logger.log(Level.FINE, "Recorded deletion of {0} {1}={2}", new Object[]{tableName, pkColumnName, value});
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Exception while recording deletion of " + tableName + " " + pkColumnName + "=" + value, e);
            }
        }
    }
}
