/*
 * Checks with one joined query that an id names a ManagedDevice row whose Resource row belongs to
 * the given customer, and turns the outcome into API errors. A failed query becomes COM0004 and a
 * missing match becomes COM0008.
 */
package com.me.mdm.server.device;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.me.mdm.api.error.APIHTTPException;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Device checks of the device API.
 */
public class DeviceFacade {

    private static final Logger logger = Logger.getLogger("MDMApiLogger");

    /** Throws COM0008 (no such device) unless the device is a managed device of the customer. */
    public void validateIfDeviceExists(Long deviceId, Long customerId) {
        boolean exists;
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ManagedDevice"));
            selectQuery.addJoin(new Join("ManagedDevice", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            selectQuery.addSelectColumn(Column.getColumn("ManagedDevice", "RESOURCE_ID"));
            selectQuery.setCriteria(new Criteria(Column.getColumn("ManagedDevice", "RESOURCE_ID"), deviceId, QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL)));
            // Any returned row counts as a match. The inner join drops a device that has no
            // Resource row, so such a device fails the check too.
            exists = !DataAccess.get(selectQuery).isEmpty();
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while validating device " + deviceId, ex);
            throw new APIHTTPException("COM0004");
        }
        // This check sits after the try block so that the catch-all above cannot catch it. Inside
        // the try, a plain not-found would be logged as SEVERE and reported as COM0004 instead of
        // COM0008.
        if (!exists) {
            throw new APIHTTPException("COM0008");
        }
    }
}
