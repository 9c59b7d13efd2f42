package com.me.mdm.server.apps.businessstore;

import com.adventnet.sym.server.mdm.util.MDMDBUtil;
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
            MDMDBUtil.addOrUpdateRow("MdBusinessStoreSyncStatus",
                    new Object[][]{{"BUSINESSSTORE_ID", syncStatus.getBusinessStoreID()}, {"SYNC_TYPE", syncStatus.getSyncType()}},
                    new Object[][]{{"SYNC_STATUS", syncStatus.getSyncStatus()}, {"REMARKS", syncStatus.getRemarks()},
                            {"ERROR_CODE", syncStatus.getErrorCode()}, {"LAST_SYNC_TIME", System.currentTimeMillis()}});
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while updating business store sync status", ex);
        }
    }
}
