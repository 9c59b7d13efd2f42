package com.adventnet.sym.server.mdm.task.GoogleMgmtTasks;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.mdm.googlemgmt.queue.QueueHandler;
import com.me.mdm.googlemgmt.queue.model.BaseQueueData;
import com.me.mdm.server.enrollment.EnrollmentSettingsHandler;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Daily per-customer task of the schedule GoogleMgmtEnrollmentSyncScheduler__&lt;customerID&gt;
 * (created by GoogleMgmtEnrollmentManager.initializeGoogleMgmtEnrollmentSync). It posts an
 * AMAPIEnrollmentSync item for the customer's Android business store to the Google management
 * queue, where the enrollment sync picks up devices enrolled through Google.
 */
public class GoogleMgmtEnrollmentSyncTask implements SchedulerExecutionInterface {

    private static final Logger logger = Logger.getLogger("MDMGoogleMgmtLogger");

    public static final String ENROLLMENT_SYNC_COMMAND = "AMAPIEnrollmentSync";

    /**
     * BS_SERVICE_TYPE of the Android (Google) business store in ManagedBusinessStore; the value
     * follows the Android platform type.
     */
    public static final int ANDROID_BUSINESS_STORE_SERVICE_TYPE = 2;

    @Override
    public void executeTask(Properties prop) {
        try {
            // The customer is resolved from the name of the schedule that fired.
            Long customerID = ApiFactoryProvider.getSchedulerAPI().getCustomerID((String) prop.get("scheduleName"));
            if (!EnrollmentSettingsHandler.getInstance().isGoogleDPCTypeEnabled(customerID)) {
                logger.log(Level.INFO, "GoogleMgmtEnrollmentSyncTask: Google DPC not enabled for customer {0}, enrollment sync skipped", customerID);
                return;
            }
            Long businessStoreID = getAndroidBusinessStoreID(customerID);
            BaseQueueData queueData = new BaseQueueData();
            queueData.setCommandName(ENROLLMENT_SYNC_COMMAND);
            queueData.setCustomerID(customerID);
            queueData.setBusinessStoreID(businessStoreID);
            new QueueHandler().postDataToQueue(queueData);
            logger.log(Level.INFO, "GoogleMgmtEnrollmentSyncTask: enrollment sync queued for customer {0}, business store {1}", new Object[]{customerID, businessStoreID});
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception occurred in GoogleMgmtEnrollmentSyncTask.executeTask() ", ex);
        }
    }

    /**
     * The customer's Android business store, or null when the customer has none.
     */
    private Long getAndroidBusinessStoreID(Long customerID) throws Exception {
        Criteria criteria = new Criteria(Column.getColumn("ManagedBusinessStore", "CUSTOMER_ID"), customerID, 0)
                .and(new Criteria(Column.getColumn("ManagedBusinessStore", "BS_SERVICE_TYPE"), ANDROID_BUSINESS_STORE_SERVICE_TYPE, 0));
        DataObject storeDO = MDMUtil.getPersistence().get("ManagedBusinessStore", criteria);
        if (storeDO.isEmpty()) {
            logger.log(Level.WARNING, "GoogleMgmtEnrollmentSyncTask: no Android business store for customer {0}", customerID);
            return null;
        }
        Row storeRow = storeDO.getFirstRow("ManagedBusinessStore");
        return (Long) storeRow.get("BUSINESSSTORE_ID");
    }
}
