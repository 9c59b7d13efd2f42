/*
 * Stores and reads which Android Management policy ID is applied to each managed device, keyed by
 * resource ID in the GoogleMgmtPolicyDetails table through the MDM persistence layer. It supports
 * inserting or updating one device's row, touching modification times for many devices, and bulk
 * lookup filtered by customer. Errors are logged, not thrown.
 */
package com.me.mdm.googlemgmt.Utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.core.ManagedDeviceHandler;
import com.adventnet.sym.server.mdm.util.MDMUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DBUtil {

    private static final Logger logger = Logger.getLogger("MDMGoogleMgmtLogger");

    /**
     * Upserts by resource ID looked up from the UDID: a new row if none exists, otherwise the
     * existing row gets the new policy ID and current time.
     */
    public void addOrUpdatePolicyDetail(String udid, String policyID) {
        Long resourceID = ManagedDeviceHandler.getInstance().getResourceIDFromUDID(udid);
        try {
            Criteria criteria = new Criteria(Column.getColumn("GoogleMgmtPolicyDetails", "RESOURCE_ID"), resourceID, 0);
            DataObject dataObject = MDMUtil.getPersistence().get("GoogleMgmtPolicyDetails",criteria);
            Row policyRow;
            if (dataObject.isEmpty()) {
                policyRow = new Row("GoogleMgmtPolicyDetails");
                policyRow.set("RESOURCE_ID", resourceID);
                policyRow.set("POLICY_ID", policyID);
                policyRow.set("MODIFIED_TIME", System.currentTimeMillis());
                dataObject.addRow(policyRow);
            } else {
                // getRow takes the first matching row, so only one row per resource is updated.
                policyRow = dataObject.getRow("GoogleMgmtPolicyDetails");
                policyRow.set("RESOURCE_ID", resourceID);
                policyRow.set("POLICY_ID", policyID);
                policyRow.set("MODIFIED_TIME", System.currentTimeMillis());
                dataObject.updateRow(policyRow);
            }
            MDMUtil.getPersistence().update(dataObject);
        } catch (Exception exception) {
            logger.log(Level.SEVERE, "Exception occurred while adding enrollment token attributes {0}", exception);
        }
    }

    /**
     * Sets MODIFIED_TIME to the current time on the rows of all given resource IDs; the policy IDs
     * are not changed.
     */
    public void updatePolicyModifiedTime(List<Long> resourceIds) {
        try {
            UpdateQuery updateQuery = new UpdateQueryImpl("GoogleMgmtPolicyDetails");
            updateQuery.setCriteria(new Criteria(new Column("GoogleMgmtPolicyDetails", "RESOURCE_ID"), resourceIds.toArray(), 8));
            updateQuery.setUpdateColumn("MODIFIED_TIME", System.currentTimeMillis());
            MDMUtil.getPersistence().update(updateQuery);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in updatePolicyModifiedTime {0}", ex);
        }
    }

    /**
     * Returns resource ID to policy ID only for devices that have a row and belong to the
     * customer; others are absent from the map. On an error the map holds whatever was read, often
     * nothing.
     */
    public Map<Long, String> fetchPolicyIdsForDeviceList(List<Long> resourceIds, Long customerID) {
        Map<Long, String> resourceToPolicyMap = new HashMap<>();
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("GoogleMgmtPolicyDetails"));
            // The join to Resource is what allows filtering by customer.
            selectQuery.addJoin(new Join("GoogleMgmtPolicyDetails", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 2));
            Criteria resourceCri = new Criteria(Column.getColumn("GoogleMgmtPolicyDetails", "RESOURCE_ID"), resourceIds.toArray(), 8);
            Criteria customerCri = new Criteria(new Column("Resource", "CUSTOMER_ID"), customerID, 0);
            selectQuery.setCriteria(resourceCri.and(customerCri));
            selectQuery.addSelectColumn(Column.getColumn("GoogleMgmtPolicyDetails", "RESOURCE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("GoogleMgmtPolicyDetails", "POLICY_ID"));
            DataObject resourceToPolicyDO = MDMUtil.getPersistence().get(selectQuery);
            Iterator<Row> resourceToPolicyRows = resourceToPolicyDO.getRows("GoogleMgmtPolicyDetails");
            while (resourceToPolicyRows.hasNext()) {
                Row resourceToPolicyRow = resourceToPolicyRows.next();
                resourceToPolicyMap.put((Long) resourceToPolicyRow.get("RESOURCE_ID"), (String) resourceToPolicyRow.get("POLICY_ID"));
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception occurred in fetchAndroidMgmtPolicyIdsForDeviceList() - {0}", ex);
        }
        return resourceToPolicyMap;
    }

}
