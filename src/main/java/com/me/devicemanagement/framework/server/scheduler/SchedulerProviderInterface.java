package com.me.devicemanagement.framework.server.scheduler;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Properties;

import org.json.JSONObject;

/**
 * The framework scheduler, handed out by ApiFactoryProvider.getSchedulerAPI().
 * Schedules are kept by name; the task and scheduler-class ids of a schedule are the same id.
 * Periods are given back in seconds.
 */
public interface SchedulerProviderInterface {

    /**
     * Creates (or replaces) a schedule. Keys: schedulerName, taskName, workflowName, className,
     * operationType, description, schType (Once / Hourly / Daily), for Hourly timePeriod +
     * unitOfTime (minutes / hours / seconds / days) and optional startDate (Timestamp or millis),
     * for Once date (MM/dd/yyyy) + time (HH:mm[:ss]), for Daily time (HH:mm) and optional startDate,
     * skip_missed_schedule, customerID.
     * @return the id of the schedule, 0 when it could not be created
     */
    public long createScheduler(HashMap schedulerProps);

    /**
     * Creates a schedule from a UI style JSON ({scheduleType: Daily, dailyIntervalType: everyDay,
     * dailyTime: "MM/dd/yyyy, HH:mm"}, or Hourly / Once forms).
     * @return the id of the schedule, 0 when it could not be created
     */
    public long createScheduleFromJson(JSONObject scheduleJson, String operationType, String taskName, String schedulerName, String workflowName, String className, String description, Long userID, String timeZone, Long customerID, Properties taskProps, Boolean skipMissedSchedule);

    /**
     * Changes the period of an existing schedule. Keys: SCHEDULE_NAME, TIME_PERIOD, UNIT_OF_TIME,
     * optional START_DATE.
     */
    public void updatePeriodicSchedule(HashMap scheduleProps);

    public Long getTaskIDForSchedule(String scheduleName);

    public Long getSchedulerClassID(String scheduleName);

    /** @return the period in seconds, or null when there is no such periodic schedule. */
    public Long getPeriodicTimePeriod(Long taskID);

    /** @return the next run time in millis, -1 when none is due, null when there is no schedule. */
    public Long getNextExecutionTimeForSchedule(String scheduleName);

    public void updateExecutionTime(String scheduleName, Timestamp executionTime);

    public boolean isScheduleCreated(String scheduleName);

    public boolean getSchedulerState(Long schedulerClassID);

    public void setSchedulerState(boolean state, String scheduleName);

    public Long getCustomerID(String scheduleName);

    public void removeScheduler(String scheduleName);

    /** Runs the task class at once on the pool named in taskInfo (poolName). */
    public void executeAsynchronously(String className, HashMap taskInfo, Properties taskProps);

    /** Runs the task class at taskInfo's schedulerTime (millis) on the pool named in taskInfo. */
    public void executeAsynchronousWithDelay(String className, HashMap taskInfo, Properties taskProps);
}
