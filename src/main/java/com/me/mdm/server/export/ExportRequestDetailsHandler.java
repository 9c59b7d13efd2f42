/*
 * Marks an export request with a new status and records who changed it and when, in a single
 * database update. The row is picked by request id, customer and export type together, so if any
 * of the three does not match, nothing is updated.
 */
package com.me.mdm.server.export;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.sym.server.mdm.util.MDMUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Export requests (MDMExportRequestDetails): one row per export a user asked for, with its type
 * (2 = location history) and status (103 in progress, 104 completed, 115 failed).
 */
public class ExportRequestDetailsHandler {

    private static final Logger logger = Logger.getLogger("MDMLogger");

    public static void updateExportRequestStatus(Long customerId, Long userId, int status, int exportType, Long exportRequestId) throws Exception {
        UpdateQuery updateQuery = new UpdateQueryImpl("MDMExportRequestDetails");
        // All three conditions must hold, so an id that belongs to another customer or export type
        // changes no row.
        updateQuery.setCriteria(new Criteria(Column.getColumn("MDMExportRequestDetails", "EXPORT_REQ_ID"), exportRequestId, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("MDMExportRequestDetails", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL))
                .and(new Criteria(Column.getColumn("MDMExportRequestDetails", "EXPORT_TYPE"), exportType, QueryConstants.EQUAL)));
        updateQuery.setUpdateColumn("STATUS", status);
        updateQuery.setUpdateColumn("UPDATED_BY", userId);
        // UPDATED_TIME is in epoch milliseconds from the server clock.
        updateQuery.setUpdateColumn("UPDATED_TIME", System.currentTimeMillis());
        MDMUtil.getPersistence().update(updateQuery);
        // This is logged after the update returns, whether or not any row matched.
        logger.log(Level.INFO, "Export request {0} of customer {1} set to status {2}", new Object[]{exportRequestId, customerId, status});
    }
}
