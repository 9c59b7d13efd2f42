/*
 * Schedules a periodic task per customer that, when it runs, posts a
 * REDISTRIBUTE_PENDING_APP_INSTALL message for that customer to the Play EMM queue.
 * validateAndScheduleTask walks every customer. A customer with more than 25 Android managed
 * devices, at least one portal-approved app and at least one yet-to-install portal app gets its
 * schedule created or re-enabled, with its frequency brought in line. For other customers, an
 * enabled schedule is disabled. createScheduler does the create-or-update for one customer, and
 * the frequency in hours comes from an application property, defaulting to "3".
 */
package com.me.mdm.server.apps.android.afw;

import com.adventnet.sym.server.mdm.apps.AppsUtil;
import com.adventnet.sym.server.mdm.apps.android.AndroidAppLicenseMgmtHandler;
import com.adventnet.sym.server.mdm.core.ManagedDeviceHandler;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerConstants;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.devicemanagement.framework.server.scheduler.SchedulerProviderInterface;
import com.me.mdm.server.apps.android.afw.queue.PlayEMMQueueHandler;
import com.me.mdm.server.constants.MDMOperationConstant;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class AFWAppDistributionRetryTask implements SchedulerExecutionInterface {
    public Logger logger;

    public AFWAppDistributionRetryTask() {
        this.logger = Logger.getLogger("MDMBStoreLogger");
    }

    /**
     * Message type posted by executeTask; the body sent with it is an empty JSON object.
     */
    public static final String REDISTRIBUTE_PENDING_APP_INSTALL = "REDISTRIBUTE_PENDING_APP_INSTALL";

    @Override
    public void executeTask(Properties prop) {
        try {
            // The scheduler supplies the schedule name, and the scheduler API resolves the
            // customer from it. Any exception is logged and nothing is posted for that run.
            Long customerID = ApiFactoryProvider.getSchedulerAPI().getCustomerID((String) prop.get("scheduleName"));
            new PlayEMMQueueHandler().postDataToQueue(customerID, REDISTRIBUTE_PENDING_APP_INSTALL, new JSONObject());
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception occurred in AFWAppDistributionRetryTask.executeTask() ", ex);
        }
    }

    public void validateAndScheduleTask() {
        try {
            Long[] customerIDs = CustomerInfoUtil.getInstance().getCustomerIdsFromDB();
            // A null customer array means no schedule is touched.
            if (customerIDs != null) {
                // The frequency is read once and applied to every customer in the loop.
                String schedulerFrequency = (String) MDMUtil.getInstance().getMDMApplicationProperties().getOrDefault(SchedulerConsts.AFWAppsRedistributionFrequency,SchedulerConsts.DEFAULT_SCHEDULER_FREQUENCY);
                for (int i = 0; i < customerIDs.length; i++) {
                    Long customerId = customerIDs[i];
                    if (checkSchedulerActivation(customerId)) {
                        // The loop index staggers start times, so customers do not all start at
                        // once.
                        addOrUpdateScheduler(customerId, schedulerFrequency, getSchedulerStartTimeForCustomer(i));
                    } else {
                        String schedulerName = getSchedulerName(customerId);
                        Long schedulerClassID = ApiFactoryProvider.getSchedulerAPI().getSchedulerClassID(schedulerName);
                        // Only a schedule that exists and is currently enabled is disabled; a
                        // customer that never had one is left alone.
                        if (schedulerClassID != null && ApiFactoryProvider.getSchedulerAPI().getSchedulerState(schedulerClassID)) {
                            ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.DISABLE, schedulerName);
                            logger.log(Level.INFO, "{0} has been disabled", schedulerName);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in creating scheduler for AFWAppRedistribution", ex);
        }
    }
  //If scheduler needs to be created and if there is atleast one app which is yet to be installed, enable scheduler
    private Boolean checkSchedulerActivation(Long customerId) {
        Boolean schedulerEnable = Boolean.FALSE;
        // Short-circuit: the yet-to-install count is queried only when the device and approval
        // conditions already hold.
        if (validateIfSchedulerNeeded(customerId) && new AndroidAppLicenseMgmtHandler().getYetToInstallPortalAppsCount(customerId) > 0) {
            schedulerEnable = Boolean.TRUE;
        }
        return schedulerEnable;
    }

    // If there are more than 25 devices and atleast one app has been approved, scheduler needs to be created   
    private Boolean validateIfSchedulerNeeded(Long customerId) {
        Boolean isSchedulerCreationAllowed = Boolean.FALSE;
        try {
            // The device count must be strictly above 25, so exactly 25 devices is not enough. The
            // literal 2 is passed through as-is. Any exception yields FALSE.
            if (ManagedDeviceHandler.getInstance().getAndroidManagedDeviceCount(customerId) > 25 && AppsUtil.getInstance().getPortalApprovedAppsCount(customerId, 2) > 0) {
                isSchedulerCreationAllowed = Boolean.TRUE;
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception occurred in validateIfSchedulerCanBeCreated", ex);
        }
        return isSchedulerCreationAllowed;
    }

    public void createScheduler(Long customerId) {
        try {
            // Unlike validateAndScheduleTask, this path does not require a yet-to-install app
            // before creating or enabling.
            if (validateIfSchedulerNeeded(customerId)) {
                String schedulerFrequency = (String) MDMUtil.getInstance().getMDMApplicationProperties().getOrDefault(SchedulerConsts.AFWAppsRedistributionFrequency,SchedulerConsts.DEFAULT_SCHEDULER_FREQUENCY);
                // The first run is ten minutes (600000 ms) from now.
                addOrUpdateScheduler(customerId, schedulerFrequency, System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(10));
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception occurred in createScheduler ", ex);
        }
    }

    private String getSchedulerName(Long customerId) {
        // For example, customer 7 gives "AFWAppDistributionRetryScheduler_7", which is the name
        // executeTask later receives.
        return SchedulerConsts.RETRY_SCHEDULER_NAME + customerId;
    }

    private Long getSchedulerStartTimeForCustomer(int delay) {
        // Index times 25 minutes: index 0 starts now, index 3 starts 4500000 ms (75 minutes)
        // later. The int is widened to long, so the product cannot overflow int.
        return System.currentTimeMillis() + delay * TimeUnit.MINUTES.toMillis(25);
    }

    private void addOrUpdateScheduler(Long customerId, String schedulerFrequency, Long startTime) {
        SchedulerProviderInterface schedulerAPI = ApiFactoryProvider.getSchedulerAPI();
        String schedulerName = getSchedulerName(customerId);
        // Both lookups run before the existence check, but their results are only used in the
        // update branch.
        Long scheduleID = schedulerAPI.getTaskIDForSchedule(schedulerName);
        Long lastUpdatedSchedulerFrequency = schedulerAPI.getPeriodicTimePeriod(scheduleID);
        if (!schedulerAPI.isScheduleCreated(schedulerName)) {
            HashMap schedulerProps = new HashMap();
            schedulerProps.put(SchedulerCreationConstants.WORKFLOW_NAME, SchedulerConsts.RETRY_TASK_NAME);
            schedulerProps.put(SchedulerCreationConstants.SCHEDULER_NAME, getSchedulerName(customerId));
            schedulerProps.put(SchedulerCreationConstants.OPERATION_TYPE, String.valueOf(MDMOperationConstant.AFW_APP_REDISTRIBUTION_TASK));
            schedulerProps.put(SchedulerCreationConstants.TASK_NAME, SchedulerConsts.RETRY_TASK_NAME);
            // Registers this class as the one the scheduler runs, which routes each firing to
            // executeTask.
            schedulerProps.put(SchedulerCreationConstants.CLASS_NAME, this.getClass().getName());
            schedulerProps.put(SchedulerCreationConstants.SCH_DESCRIPTION, "Scheduled to retry AFW App distribution once in every" + schedulerFrequency + "hours");
            schedulerProps.put(SchedulerCreationConstants.SCHEDULE_TYPE, "Hourly");
            schedulerProps.put(SchedulerCreationConstants.START_DATE, new Timestamp(startTime));
            // The hour count stays a string here, while the update path passes a parsed Long.
            schedulerProps.put(SchedulerCreationConstants.TIME_PERIOD, schedulerFrequency);
            schedulerProps.put(SchedulerCreationConstants.UNIT_OF_TIME, SchedulerUpdateConstants.HOURS);
            // Runs missed while the server was down are skipped rather than replayed.
            schedulerProps.put(SchedulerCreationConstants.SKIP_MISSED_SCHEDULE, String.valueOf(Boolean.TRUE));
            schedulerProps.put(SchedulerCreationConstants.CUSTOMER_ID, customerId);
            ApiFactoryProvider.getSchedulerAPI().createScheduler(schedulerProps);
            logger.log(Level.INFO, "Scheduler created successfully for {0}", schedulerName);
        } else {
            Long schedulerClassID = ApiFactoryProvider.getSchedulerAPI().getSchedulerClassID(schedulerName);
            // Re-enables only a disabled schedule; an already enabled one is not touched.
            if (schedulerClassID != null && !ApiFactoryProvider.getSchedulerAPI().getSchedulerState(schedulerClassID)) {
                ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.ENABLE, schedulerName);
                logger.log(Level.INFO, "{0} has been enabled successfully", schedulerName);
            }
            // The frequency check runs whether or not the schedule was just re-enabled.
            checkAndUpdateSchedulerFrequency(schedulerName, lastUpdatedSchedulerFrequency, schedulerFrequency, startTime);
        }
    }

    private void checkAndUpdateSchedulerFrequency(String schedulerName, Long lastUpdatedSchedulerFrequency, String currentSchedulerFrequency, Long startTime) {
        // The stored period is treated as seconds. With stored 10800 and property "3", 3 hours is
        // 10800 seconds, so nothing changes. With property "6" (21600 seconds) the schedule is
        // updated with a new start time. A null stored period skips the update. A non-numeric
        // property throws NumberFormatException to the caller's catch.
        if (lastUpdatedSchedulerFrequency != null && lastUpdatedSchedulerFrequency != TimeUnit.HOURS.toSeconds(Long.parseLong(currentSchedulerFrequency))) {
            HashMap schedulerProps = new HashMap();
            schedulerProps.put(SchedulerUpdateConstants.SCHEDULE_NAME, schedulerName);
            schedulerProps.put(SchedulerUpdateConstants.TIME_PERIOD, Long.parseLong(currentSchedulerFrequency));
            schedulerProps.put(SchedulerUpdateConstants.UNIT_OF_TIME, SchedulerUpdateConstants.HOURS);
            schedulerProps.put(SchedulerUpdateConstants.START_DATE, new Timestamp(startTime));
            ApiFactoryProvider.getSchedulerAPI().updatePeriodicSchedule(schedulerProps);
            logger.log(Level.INFO, "Scheduler {0} frequency updated successfully as {1} hours", new Object[] {schedulerName,currentSchedulerFrequency});
        }
    }

    /**
     * Names and defaults for the task. AFWAppsRedistributionFrequency is the application property
     * key, and DEFAULT_SCHEDULER_FREQUENCY is its fallback in hours.
     */
    public class SchedulerConsts {
        public static final String RETRY_TASK_NAME = "AFWAppDistributionRetryTask";
        public static final String RETRY_SCHEDULER_NAME = "AFWAppDistributionRetryScheduler_";
        public static final String DEFAULT_SCHEDULER_FREQUENCY = "3";
        public static final String AFWAppsRedistributionFrequency = "AFWAppsRedistributionFrequency";
    }

    /**
     * Map keys expected by the scheduler API's createScheduler.
     */
    public class SchedulerCreationConstants {
        public static final String WORKFLOW_NAME = "workflowName";
        public static final String OPERATION_TYPE = "operationType";
        public static final String SCHEDULER_NAME = "schedulerName";
        public static final String TASK_NAME = "taskName";
        public static final String CLASS_NAME = "className";
        public static final String SCH_DESCRIPTION = "description";
        public static final String SCHEDULE_TYPE = "schType";
        public static final String TIME_PERIOD = "timePeriod";
        public static final String UNIT_OF_TIME = "unitOfTime";
        public static final String SKIP_MISSED_SCHEDULE = "skip_missed_schedule";
        public static final String START_DATE = "startDate";
        public static final String CUSTOMER_ID = "customerID";
    }

    /**
     * Map keys expected by updatePeriodicSchedule. HOURS is also the unit value used when creating
     * a schedule.
     */
    public class SchedulerUpdateConstants {
        public static final String SCHEDULE_NAME = "SCHEDULE_NAME";
        public static final String TIME_PERIOD = "TIME_PERIOD";
        public static final String UNIT_OF_TIME = "UNIT_OF_TIME";
        public static final String START_DATE = "START_DATE";
        public static final String HOURS = "hours";
    }
}
