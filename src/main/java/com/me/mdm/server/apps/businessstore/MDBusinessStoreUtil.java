package com.me.mdm.server.apps.businessstore;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.mdm.server.enrollment.api.model.BusinessStoreSyncStatus;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Business store (managed Google Play / Android Management) bookkeeping.
 */
public class MDBusinessStoreUtil {

    private static final Logger logger = Logger.getLogger("MDMGoogleMgmtLogger");

    /**
     * Keeps one sync status row per business store and sync type, with the time of the last
     * change.
     */
    public void addOrUpdateBSSyncStatus(BusinessStoreSyncStatus syncStatus) {
        try {
            String table = "MdBusinessStoreSyncStatus";
            Criteria criteria = new Criteria(Column.getColumn(table, "BUSINESSSTORE_ID"), syncStatus.getBusinessStoreID(), 0)
                    .and(new Criteria(Column.getColumn(table, "SYNC_TYPE"), syncStatus.getSyncType(), 0));
            DataObject dataObject = DataAccess.get(table, criteria);
            Row row;
            boolean isNew = dataObject.isEmpty();
            if (isNew) {
                row = new Row(table);
                row.set("BUSINESSSTORE_ID", syncStatus.getBusinessStoreID());
                row.set("SYNC_TYPE", syncStatus.getSyncType());
            } else {
                row = dataObject.getFirstRow(table);
            }
            row.set("SYNC_STATUS", syncStatus.getSyncStatus());
            row.set("REMARKS", syncStatus.getRemarks());
            row.set("ERROR_CODE", syncStatus.getErrorCode());
            row.set("LAST_SYNC_TIME", System.currentTimeMillis());
            if (isNew) {
                dataObject.addRow(row);
                DataAccess.add(dataObject);
            } else {
                dataObject.updateRow(row);
                DataAccess.update(dataObject);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while updating business store sync status", ex);
        }
    }
}
