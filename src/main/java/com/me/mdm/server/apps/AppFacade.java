/*
 * Checks business store ids against the customer's ManagedBusinessStore rows and rejects the
 * request when any id does not belong to that customer.
 */
package com.me.mdm.server.apps;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.mdm.api.error.APIHTTPException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AppFacade {

    private static final Logger logger = Logger.getLogger("MDMAppMgmtLogger");

    /**
     * Throws COM0008 naming the ids that are not business stores (ManagedBusinessStore rows) of the
     * customer.
     */
    public void validateBusinessStoreIDs(ArrayList<Long> businessStoreIds, Long customerId) throws Exception {
        // The id list and the customer go into one query, so an id that belongs to another
        // customer is not found and counts as invalid.
        Criteria criteria = new Criteria(Column.getColumn("ManagedBusinessStore", "BUSINESSSTORE_ID"), businessStoreIds.toArray(), 8)
                .and(new Criteria(Column.getColumn("ManagedBusinessStore", "CUSTOMER_ID"), customerId, 0));
        DataObject dataObject = SyMUtil.getPersistence().get("ManagedBusinessStore", criteria);
        Set<Long> validIds = new HashSet<>();
        // A null or empty result leaves validIds empty, so every given id is reported.
        if (dataObject != null && !dataObject.isEmpty()) {
            Iterator<Row> rows = dataObject.getRows("ManagedBusinessStore");
            while (rows.hasNext()) {
                validIds.add((Long) rows.next().get("BUSINESSSTORE_ID"));
            }
        }
        ArrayList<Long> invalidIds = new ArrayList<>(businessStoreIds);
        // removeAll drops every copy of a valid id but keeps repeats of an invalid one: ids [5, 7,
        // 7] with 5 valid give [7, 7].
        invalidIds.removeAll(validIds);
        if (!invalidIds.isEmpty()) {
            logger.log(Level.INFO, "Invalid business store ids {0} for customer {1}", new Object[]{invalidIds, customerId});
            // The message argument is the list's toString, for example "[7, 7]".
            throw new APIHTTPException("COM0008", new Object[]{invalidIds.toString()});
        }
    }
}
