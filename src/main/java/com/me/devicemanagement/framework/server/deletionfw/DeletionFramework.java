/*
 * Queues row deletions on one background daemon thread and hands the caller an id at once. Each
 * request gets the next number from a shared counter. The worker deletes by the criteria alone and
 * logs completion or failure; the table name is used only in messages and in the argument check.
 */
package com.me.devicemanagement.framework.server.deletionfw;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccessException;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Deletes rows (and, through the database's dependencies, the rows that depend on them) in the
 * background, so the caller does not wait for large deletions.
 */
public class DeletionFramework {

    private static final Logger logger = Logger.getLogger("DeletionFrameworkLogger");
    /**
     * Ids start at the class-load time in milliseconds and grow by one per request, so a class
     * loaded at 1000 hands out 1001, 1002 and so on.
     */
    private static final AtomicLong DELETION_ID = new AtomicLong(System.currentTimeMillis());
    /**
     * A single thread runs queued deletions one at a time in submission order; as a daemon, it
     * does not keep the JVM from exiting.
     */
    private static final ExecutorService DELETION_EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "DeletionFramework");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Queues the deletion of the table's rows matching the criteria and returns the id of the
     * queued deletion.
     */
    public static long asyncPersistenceDependentDataDeletion(String tableName, Criteria criteria) throws DataAccessException, DependentDeletionFailedException, DeletionQueueFailedException {
        // Both arguments are checked before an id is taken, so a refused request uses no id.
        if (tableName == null || criteria == null) {
            throw new DependentDeletionFailedException("Table and criteria are needed for a deletion; table: " + tableName);
        }
        final long deletionId = DELETION_ID.incrementAndGet();
        try {
            // Failures inside the task are logged, not thrown, so the caller learns of them only
            // from the log.
            DELETION_EXECUTOR.submit(() -> {
                try {
                    SyMUtil.getPersistence().delete(criteria);
                    logger.log(Level.INFO, "Deletion {0} of {1} completed", new Object[]{deletionId, tableName});
                } catch (Exception e) {
                    logger.log(Level.SEVERE, "Deletion " + deletionId + " of " + tableName + " failed", e);
                }
            });
        } catch (RejectedExecutionException e) {
            throw new DeletionQueueFailedException("Unable to queue deletion of " + tableName, e);
        }
        logger.log(Level.INFO, "Deletion {0} of {1} queued", new Object[]{deletionId, tableName});
        return deletionId;
    }
}
