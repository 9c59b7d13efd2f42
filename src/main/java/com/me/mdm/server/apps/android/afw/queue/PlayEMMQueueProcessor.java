/*
 * Parses the JSON envelope built by PlayEMMQueueHandler from the queue item and dispatches on its
 * requestType. For the one supported type, it runs the pending-install query of
 * AndroidAppLicenseMgmtHandler, extended here with a join to each app's collection. It then
 * assigns one install command per device and collection, and sends a single Android notification
 * to the distinct devices. Errors inside the redistribution are logged, not rethrown, but a
 * malformed envelope throws out of processQueueData.
 */
package com.me.mdm.server.apps.android.afw.queue;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.DMDataSetWrapper;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.sym.server.mdm.apps.android.AndroidAppLicenseMgmtHandler;
import com.adventnet.sym.server.mdm.command.DeviceCommandRepository;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.mdm.googlemgmt.queue.BaseQueueProcessor;
import com.me.mdm.server.apps.android.afw.AFWAppDistributionRetryTask;
import com.me.mdm.server.notification.NotificationHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Queue processor for Play EMM (managed Google Play) items posted by PlayEMMQueueHandler
 * (customerId, requestType, data). REDISTRIBUTE_PENDING_APP_INSTALL re-queues the install command
 * of each Play-approved app still not installed (catalog status 0) on the customer's managed
 * Android devices and wakes those devices; other request types are logged and dropped.
 */
public class PlayEMMQueueProcessor extends BaseQueueProcessor {

    private static final Logger logger = Logger.getLogger("MDMBStoreLogger");

    @Override
    public void processQueueData(DCQueueData qData) {
        // String.valueOf turns a null payload into the text "null", which is not a JSON object, so
        // JSONObject throws here.
        JSONObject queueData = new JSONObject(String.valueOf(qData.queueData));
        String requestType = queueData.optString("requestType");
        // The constant is the receiver of equals, so a missing requestType (optString yields "")
        // is dropped with a warning instead of causing a NullPointerException.
        if (!AFWAppDistributionRetryTask.REDISTRIBUTE_PENDING_APP_INSTALL.equals(requestType)) {
            logger.log(Level.WARNING, "Play EMM queue item {0} ({1}) is not supported and was dropped", new Object[]{qData.fileName, requestType});
            return;
        }
        // getLong throws if customerId is absent or not numeric; that exception escapes, because
        // the try block starts inside redistributePendingAppInstalls.
        redistributePendingAppInstalls(queueData.getLong("customerId"));
    }

    private void redistributePendingAppInstalls(Long customerId) {
        try {
            SelectQuery selectQuery = new AndroidAppLicenseMgmtHandler().getYetToInstallPortalAppsQuery(customerId);
            // Joins each catalog row's PUBLISHED_APP_ID to MdAppToCollection, so every result row
            // carries the collection whose install command is re-assigned.
            selectQuery.addJoin(new Join("MdAppCatalogToResource", "MdAppToCollection", new String[]{"PUBLISHED_APP_ID"}, new String[]{"APP_ID"}, Join.INNER_JOIN));
            selectQuery.addSelectColumn(Column.getColumn("MdAppCatalogToResource", "RESOURCE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("MdAppToCollection", "COLLECTION_ID"));
            DMDataSetWrapper dataSet = DMDataSetWrapper.executeQuery(selectQuery);
            List<Long> resourceList = new ArrayList<>();
            while (dataSet.next()) {
                // Both IDs are read as Number and converted to long, so the cast works whether the
                // column comes back as Integer or Long.
                Long resourceId = ((Number) dataSet.getValue("RESOURCE_ID")).longValue();
                Long collectionId = ((Number) dataSet.getValue("COLLECTION_ID")).longValue();
                // One command is assigned per result row, so a device with two pending apps
                // receives two install commands, one per collection.
                DeviceCommandRepository.getInstance().assignCommandToDevice("InstallApplication;Collection=" + collectionId, resourceId);
                // The contains check is a linear scan per row; it keeps each device once, in
                // first-seen order, for the single notification below.
                if (!resourceList.contains(resourceId)) {
                    resourceList.add(resourceId);
                }
            }
            // No notification is sent when the query matched no rows, so an empty result wakes no
            // device.
            if (!resourceList.isEmpty()) {
                NotificationHandler.getInstance().SendNotification(resourceList, NotificationHandler.ANDROID_NOTIFICATION);
            }
            logger.log(Level.INFO, "Pending Play app installs of customer {0} redistributed to devices {1}", new Object[]{customerId, resourceList});
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while redistributing pending Play app installs for customer " + customerId, ex);
        }
    }
}
