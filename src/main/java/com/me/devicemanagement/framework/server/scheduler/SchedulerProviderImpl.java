/*
 * Stores schedules as rows of SchedulerClass and drives them with an in-memory timer. start loads
 * the enabled rows and arms each one; arm keeps one pending timer entry per schedule id for its
 * next run time. fire re-reads the row, stores the following run time and LAST_EXEC_TIME, hands
 * the task to the scheduledTaskPool and arms again. Every lookup re-reads the table, so the row,
 * not a ScheduleInfo copy, holds the current definition. Asynchronous runs skip the table and go
 * to a named fixed-size pool, at once or after a timer delay. Nothing is armed until start has set
 * started.
 */
package com.me.devicemanagement.framework.server.scheduler;

import com.me.devicemanagement.framework.server.util.DBUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * The framework scheduler. Schedules are rows of the table SchedulerClass; each enabled schedule
 * is armed on a ScheduledExecutorService for its next run time and, when it fires, the task class
 * is created by name and run on a worker pool. Asynchronous runs are not stored: they run at once
 * (or at their schedulerTime) on the pool named in their task info.
 * The start calls SchedulerProviderImpl.getInstance().start().
 */
public class SchedulerProviderImpl implements SchedulerProviderInterface {

    private static final Logger LOGGER = Logger.getLogger("SchedulerLogger");
    private static final String TABLE = "SchedulerClass";
    private static final String COLUMNS = "SCHEDULER_CLASS_ID, SCHEDULER_NAME, TASK_NAME, WORKFLOW_NAME, CLASS_NAME, OPERATION_TYPE, DESCRIPTION, SCHEDULE_TYPE, TIME_PERIOD, START_TIME, DAILY_TIME, DAILY_INTERVAL_TYPE, TIME_ZONE, NEXT_EXEC_TIME, LAST_EXEC_TIME, SKIP_MISSED_SCHEDULE, CUSTOMER_ID, USER_ID, SCHEDULER_STATE, TASK_PROPS";
    private static final int POOL_SIZE = 5;

    private static SchedulerProviderImpl instance = null;

    /**
     * Two timer threads run fire, which does the database reads and writes, and the delayed
     * submits; the tasks themselves run on the pools.
     */
    private ScheduledExecutorService timer = null;
    /**
     * One fixed pool of POOL_SIZE threads per pool name, created on first use; all scheduled runs
     * share the pool named scheduledTaskPool.
     */
    private final Map<String, ExecutorService> pools = new ConcurrentHashMap<>();
    /**
     * At most one pending timer entry per schedule id: arm replaces it, and fire removes it when
     * it runs.
     */
    private final Map<Long, ScheduledFuture<?>> armedSchedules = new ConcurrentHashMap<>();
    /**
     * Read by arm on timer threads; while it is false, arm leaves schedules unarmed.
     */
    private volatile boolean started = false;

    private SchedulerProviderImpl() {
    }

    public static synchronized SchedulerProviderImpl getInstance() {
        if (instance == null) {
            instance = new SchedulerProviderImpl();
        }
        return instance;
    }

    /**
     * Starts the timer and arms every enabled schedule. A schedule whose run time passed while the
     * server was down is run at once, unless it asks to skip missed runs.
     */
    public synchronized void start() {
        if (started) {
            return;
        }
        getTimer();
        // Must be true before the arming loop below, because arm returns without scheduling while
        // it is false.
        started = true;
        List<ScheduleInfo> schedules = new ArrayList<>();
        // A read failure is logged, and start goes on with the rows read before it, possibly none.
        try (Connection connection = DBUtil.getConnection();
             PreparedStatement ps = connection.prepareStatement("SELECT " + COLUMNS + " FROM " + TABLE + " WHERE SCHEDULER_STATE = ?")) {
            ps.setBoolean(1, true);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    schedules.add(readSchedule(rs));
                }
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Scheduler: cannot read the schedules", ex);
        }
        for (ScheduleInfo schedule : schedules) {
            // -1 is what fire stores after a Once schedule has run, and null means no next time;
            // neither is armed.
            if (schedule.nextExecTime == null || schedule.nextExecTime < 0) {
                continue;
            }
            long now = System.currentTimeMillis();
            // Example: an Hourly schedule with period 3600 s, nextExecTime 10:00 and now 12:30
            // gets 13:00 from computeNextAfter, dropping the 10:00, 11:00 and 12:00 runs. Without
            // skipMissed the past time stays and arm's zero delay runs it once, immediately. Once
            // schedules are excluded, so a missed one-shot always runs.
            if (schedule.nextExecTime < now && schedule.skipMissed && !"Once".equalsIgnoreCase(schedule.scheduleType)) {
                schedule.nextExecTime = computeNextAfter(schedule, now);
                updateLong(schedule.id, "NEXT_EXEC_TIME", schedule.nextExecTime);
            }
            arm(schedule);
        }
        LOGGER.log(Level.INFO, "Scheduler started with {0} enabled schedules", schedules.size());
    }

    public synchronized void stop() {
        if (!started) {
            return;
        }
        // Cleared first so a fire already running on the timer arms nothing new.
        started = false;
        for (ScheduledFuture<?> future : armedSchedules.values()) {
            // false lets a fire that has already begun carry on; shutdownNow below then interrupts
            // the timer threads.
            future.cancel(false);
        }
        armedSchedules.clear();
        timer.shutdownNow();
        timer = null;
        // The pools are dropped so getPool creates new ones after a later start.
        for (ExecutorService pool : pools.values()) {
            pool.shutdownNow();
        }
        pools.clear();
    }

    @Override
    public long createScheduler(HashMap schedulerProps) {
        try {
            ScheduleInfo schedule = new ScheduleInfo();
            schedule.name = (String) schedulerProps.get("schedulerName");
            schedule.taskName = (String) schedulerProps.get("taskName");
            schedule.workflowName = (String) schedulerProps.get("workflowName");
            schedule.className = (String) schedulerProps.get("className");
            Long operationType = toLong(schedulerProps.get("operationType"));
            schedule.operationType = operationType == null ? null : operationType.intValue();
            schedule.description = (String) schedulerProps.get("description");
            schedule.scheduleType = (String) schedulerProps.get("schType");
            schedule.customerID = toLong(schedulerProps.get("customerID"));
            Object skip = schedulerProps.get("skip_missed_schedule");
            // Only a value whose text is "true", in any case, enables skipping; a missing key
            // disables it.
            schedule.skipMissed = skip != null && Boolean.parseBoolean(skip.toString());
            if (schedule.name == null || schedule.className == null || schedule.scheduleType == null) {
                LOGGER.log(Level.WARNING, "Scheduler: schedulerName, className and schType are needed to create a schedule: {0}", schedulerProps);
                return 0L;
            }
            long now = System.currentTimeMillis();
            if ("Once".equalsIgnoreCase(schedule.scheduleType)) {
                String date = (String) schedulerProps.get("date");
                String time = (String) schedulerProps.get("time");
                // date (MM/dd/yyyy) and time (HH:mm or HH:mm:ss) are parsed in the server's
                // default time zone. A missing part puts the text "null" into the string, the
                // parse fails and the method returns 0.
                schedule.startTime = parseDateTime(date + " " + time, null);
                schedule.nextExecTime = schedule.startTime;
            } else if ("Hourly".equalsIgnoreCase(schedule.scheduleType)) {
                Long timePeriod = toLong(schedulerProps.get("timePeriod"));
                // The period is converted to seconds by unitOfTime, e.g. 2 with "minutes" gives
                // 120; a missing unit keeps the number as seconds.
                schedule.timePeriod = toSeconds(timePeriod, (String) schedulerProps.get("unitOfTime"));
                if (schedule.timePeriod == null || schedule.timePeriod <= 0) {
                    LOGGER.log(Level.WARNING, "Scheduler: a periodic schedule needs a positive timePeriod: {0}", schedulerProps);
                    return 0L;
                }
                Long startTime = toMillis(schedulerProps.get("startDate"));
                // Without startDate the first run is one period from now, e.g. 120 s after
                // creation.
                schedule.startTime = startTime != null ? startTime : now + schedule.timePeriod * 1000L;
                schedule.nextExecTime = schedule.startTime;
            } else if ("Daily".equalsIgnoreCase(schedule.scheduleType)) {
                schedule.dailyTime = (String) schedulerProps.get("time");
                // This path always runs every day; weekday or alternate-day intervals are set only
                // by createScheduleFromJson.
                schedule.dailyIntervalType = "everyDay";
                Long startTime = toMillis(schedulerProps.get("startDate"));
                schedule.startTime = startTime != null ? startTime : now;
                // startTime - 1 lets a daily time exactly at startTime count as the first run,
                // because computeNextAfter skips times not later than its argument.
                schedule.nextExecTime = computeNextAfter(schedule, schedule.startTime - 1);
            } else {
                LOGGER.log(Level.WARNING, "Scheduler: schedule type {0} is not supported", schedule.scheduleType);
                return 0L;
            }
            return saveAndArm(schedule);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Scheduler: exception while creating schedule " + schedulerProps, ex);
            return 0L;
        }
    }

    @Override
    public long createScheduleFromJson(JSONObject scheduleJson, String operationType, String taskName, String schedulerName, String workflowName, String className, String description, Long userID, String timeZone, Long customerID, Properties taskProps, Boolean skipMissedSchedule) {
        try {
            ScheduleInfo schedule = new ScheduleInfo();
            schedule.name = schedulerName;
            schedule.taskName = taskName;
            schedule.workflowName = workflowName;
            schedule.className = className;
            // Integer.valueOf throws on non-numeric text, which the catch turns into a return
            // value of 0.
            schedule.operationType = operationType == null ? null : Integer.valueOf(operationType);
            schedule.description = description;
            schedule.userID = userID;
            schedule.timeZone = timeZone;
            schedule.customerID = customerID;
            schedule.skipMissed = skipMissedSchedule != null && skipMissedSchedule;
            if (taskProps != null) {
                JSONObject propsJson = new JSONObject();
                for (String key : taskProps.stringPropertyNames()) {
                    propsJson.put(key, taskProps.getProperty(key));
                }
                schedule.taskProps = propsJson.toString();
            }
            schedule.scheduleType = scheduleJson.optString("scheduleType", null);
            if ("Daily".equalsIgnoreCase(schedule.scheduleType)) {
                // dailyTime is "MM/dd/yyyy, HH:mm": the first day and the time of day.
                String dailyTime = scheduleJson.getString("dailyTime");
                String[] dateAndTime = dailyTime.split(",");
                // Example: "MM/dd/yyyy, 09:30" gives dailyTime "09:30" and the date part as the
                // first day; a value without a comma throws, and the method returns 0.
                schedule.dailyTime = dateAndTime[1].trim();
                schedule.dailyIntervalType = scheduleJson.optString("dailyIntervalType", "everyDay");
                schedule.startTime = parseDateTime(dateAndTime[0].trim() + " 00:00", timeZone);
                schedule.nextExecTime = computeNextAfter(schedule, schedule.startTime - 1);
            } else {
                LOGGER.log(Level.WARNING, "Scheduler: schedule type {0} is not supported in a schedule JSON", schedule.scheduleType);
                return 0L;
            }
            return saveAndArm(schedule);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Scheduler: exception while creating schedule " + schedulerName + " from " + scheduleJson, ex);
            return 0L;
        }
    }

    @Override
    public void updatePeriodicSchedule(HashMap scheduleProps) {
        String scheduleName = (String) scheduleProps.get("SCHEDULE_NAME");
        try {
            ScheduleInfo schedule = getSchedule(scheduleName);
            if (schedule == null) {
                LOGGER.log(Level.WARNING, "Scheduler: no schedule {0} to update", scheduleName);
                return;
            }
            Long timePeriod = toSeconds(toLong(scheduleProps.get("TIME_PERIOD")), (String) scheduleProps.get("UNIT_OF_TIME"));
            if (timePeriod == null || timePeriod <= 0) {
                LOGGER.log(Level.WARNING, "Scheduler: a periodic schedule needs a positive period: {0}", scheduleProps);
                return;
            }
            schedule.scheduleType = "Hourly";
            schedule.timePeriod = timePeriod;
            Long startTime = toMillis(scheduleProps.get("START_DATE"));
            long now = System.currentTimeMillis();
            // Without START_DATE the next run is one period from now, e.g. TIME_PERIOD 1 with
            // UNIT_OF_TIME "hours" fires 3600 s from now.
            schedule.startTime = startTime != null ? startTime : now + timePeriod * 1000L;
            schedule.nextExecTime = schedule.startTime;
            try (Connection connection = DBUtil.getConnection();
                 PreparedStatement ps = connection.prepareStatement("UPDATE " + TABLE + " SET SCHEDULE_TYPE = ?, TIME_PERIOD = ?, START_TIME = ?, NEXT_EXEC_TIME = ? WHERE SCHEDULER_CLASS_ID = ?")) {
                ps.setString(1, schedule.scheduleType);
                ps.setLong(2, schedule.timePeriod);
                ps.setLong(3, schedule.startTime);
                ps.setLong(4, schedule.nextExecTime);
                ps.setLong(5, schedule.id);
                ps.executeUpdate();
            }
            if (schedule.state) {
                arm(schedule);
            }
            LOGGER.log(Level.INFO, "Scheduler: {0} now runs every {1} seconds", new Object[]{scheduleName, timePeriod});
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Scheduler: exception while updating schedule " + scheduleName, ex);
        }
    }

    @Override
    public Long getTaskIDForSchedule(String scheduleName) {
        ScheduleInfo schedule = getSchedule(scheduleName);
        return schedule == null ? null : schedule.id;
    }

    /**
     * Returns the same value as getTaskIDForSchedule: both are the SchedulerClass row id.
     */
    @Override
    public Long getSchedulerClassID(String scheduleName) {
        ScheduleInfo schedule = getSchedule(scheduleName);
        return schedule == null ? null : schedule.id;
    }

    @Override
    public Long getPeriodicTimePeriod(Long taskID) {
        if (taskID == null) {
            return null;
        }
        ScheduleInfo schedule = getSchedule(taskID);
        if (schedule == null || !"Hourly".equalsIgnoreCase(schedule.scheduleType)) {
            return null;
        }
        return schedule.timePeriod;
    }

    @Override
    public Long getNextExecutionTimeForSchedule(String scheduleName) {
        ScheduleInfo schedule = getSchedule(scheduleName);
        if (schedule == null) {
            return null;
        }
        if (!schedule.state || schedule.nextExecTime == null) {
            return -1L;
        }
        return schedule.nextExecTime;
    }

    @Override
    public void updateExecutionTime(String scheduleName, Timestamp executionTime) {
        ScheduleInfo schedule = getSchedule(scheduleName);
        if (schedule == null) {
            LOGGER.log(Level.WARNING, "Scheduler: no schedule {0} to move", scheduleName);
            return;
        }
        schedule.nextExecTime = executionTime.getTime();
        updateLong(schedule.id, "NEXT_EXEC_TIME", schedule.nextExecTime);
        if (schedule.state) {
            arm(schedule);
        }
        LOGGER.log(Level.INFO, "Scheduler: {0} will run at {1}", new Object[]{scheduleName, executionTime});
    }

    @Override
    public boolean isScheduleCreated(String scheduleName) {
        return getSchedule(scheduleName) != null;
    }

    @Override
    public boolean getSchedulerState(Long schedulerClassID) {
        ScheduleInfo schedule = schedulerClassID == null ? null : getSchedule(schedulerClassID);
        return schedule != null && schedule.state;
    }

    @Override
    public void setSchedulerState(boolean state, String scheduleName) {
        ScheduleInfo schedule = getSchedule(scheduleName);
        if (schedule == null) {
            LOGGER.log(Level.INFO, "Scheduler: no schedule {0} to {1}", new Object[]{scheduleName, state ? "enable" : "disable"});
            return;
        }
        try (Connection connection = DBUtil.getConnection();
             PreparedStatement ps = connection.prepareStatement("UPDATE " + TABLE + " SET SCHEDULER_STATE = ? WHERE SCHEDULER_CLASS_ID = ?")) {
            ps.setBoolean(1, state);
            ps.setLong(2, schedule.id);
            ps.executeUpdate();
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Scheduler: exception while changing the state of " + scheduleName, ex);
            return;
        }
        schedule.state = state;
        if (state) {
            long now = System.currentTimeMillis();
            if (schedule.nextExecTime != null && schedule.nextExecTime >= 0 && schedule.nextExecTime < now && schedule.skipMissed && !"Once".equalsIgnoreCase(schedule.scheduleType)) {
                schedule.nextExecTime = computeNextAfter(schedule, now);
                updateLong(schedule.id, "NEXT_EXEC_TIME", schedule.nextExecTime);
            }
            arm(schedule);
        } else {
            disarm(schedule.id);
        }
        LOGGER.log(Level.INFO, "Scheduler: {0} {1}", new Object[]{scheduleName, state ? "enabled" : "disabled"});
    }

    @Override
    public Long getCustomerID(String scheduleName) {
        ScheduleInfo schedule = getSchedule(scheduleName);
        return schedule == null ? null : schedule.customerID;
    }

    @Override
    public void removeScheduler(String scheduleName) {
        ScheduleInfo schedule = getSchedule(scheduleName);
        if (schedule == null) {
            return;
        }
        disarm(schedule.id);
        try (Connection connection = DBUtil.getConnection();
             PreparedStatement ps = connection.prepareStatement("DELETE FROM " + TABLE + " WHERE SCHEDULER_CLASS_ID = ?")) {
            ps.setLong(1, schedule.id);
            ps.executeUpdate();
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Scheduler: exception while removing " + scheduleName, ex);
        }
    }

    @Override
    public void executeAsynchronously(String className, HashMap taskInfo, Properties taskProps) {
        String poolName = taskInfo == null ? null : (String) taskInfo.get("poolName");
        String taskName = taskInfo == null || taskInfo.get("taskName") == null ? className : (String) taskInfo.get("taskName");
        getPool(poolName).submit(() -> runTask(className, taskName, taskProps));
    }

    @Override
    public void executeAsynchronousWithDelay(String className, HashMap taskInfo, Properties taskProps) {
        String poolName = taskInfo == null ? null : (String) taskInfo.get("poolName");
        String taskName = taskInfo == null || taskInfo.get("taskName") == null ? className : (String) taskInfo.get("taskName");
        Long schedulerTime = taskInfo == null ? null : toMillis(taskInfo.get("schedulerTime"));
        long delay = schedulerTime == null ? 0L : Math.max(0L, schedulerTime - System.currentTimeMillis());
        ExecutorService pool = getPool(poolName);
        getTimer().schedule(() -> {
            pool.submit(() -> runTask(className, taskName, taskProps));
        }, delay, TimeUnit.MILLISECONDS);
        LOGGER.log(Level.INFO, "Scheduler: {0} ({1}) will run in {2} ms", new Object[]{taskName, className, delay});
    }

    // ---------------------------------------------------------------- running

    private void runTask(String className, String taskName, Properties taskProps) {
        long start = System.currentTimeMillis();
        try {
            Class<?> taskClass = Class.forName(className);
            SchedulerExecutionInterface task = (SchedulerExecutionInterface) taskClass.getDeclaredConstructor().newInstance();
            LOGGER.log(Level.INFO, "Scheduler: task {0} ({1}) started", new Object[]{taskName, className});
            task.executeTask(taskProps);
            LOGGER.log(Level.INFO, "Scheduler: task {0} finished in {1} ms", new Object[]{taskName, System.currentTimeMillis() - start});
        } catch (Throwable ex) {
            LOGGER.log(Level.SEVERE, "Scheduler: task " + taskName + " (" + className + ") failed", ex);
        }
    }

    /**
     * Runs on a timer thread for one schedule id and re-reads the row so that changes since arming
     * count. A deleted or disabled schedule does nothing, and a next time moved more than 1 s
     * later is re-armed instead of run. Otherwise the following run time (-1 for Once) and
     * LAST_EXEC_TIME are stored before the task is submitted, and then the following run is armed.
     */
    private void fire(Long scheduleID) {
        // The entry that just fired is removed first, so no stale future stays in the map for this
        // id.
        armedSchedules.remove(scheduleID);
        ScheduleInfo schedule = getSchedule(scheduleID);
        if (schedule == null || !schedule.state) {
            return;
        }
        long now = System.currentTimeMillis();
        if (schedule.nextExecTime == null || schedule.nextExecTime < 0) {
            return;
        }
        // A stored time within 1 s of now still counts as due and runs.
        if (schedule.nextExecTime > now + 1000L) {
            // moved later meanwhile
            arm(schedule);
            return;
        }
        // Example: Hourly, period 3600 s, nextExecTime 10:00, fired at 10:00:00.2 gives 11:00.
        // When fire runs late, at 12:30, the max makes the result 13:00, so runs already past are
        // not queued one after another.
        long next = "Once".equalsIgnoreCase(schedule.scheduleType) ? -1L : computeNextAfter(schedule, Math.max(now, schedule.nextExecTime));
        try (Connection connection = DBUtil.getConnection();
             PreparedStatement ps = connection.prepareStatement("UPDATE " + TABLE + " SET NEXT_EXEC_TIME = ?, LAST_EXEC_TIME = ? WHERE SCHEDULER_CLASS_ID = ?")) {
            ps.setLong(1, next);
            ps.setLong(2, now);
            ps.setLong(3, schedule.id);
            ps.executeUpdate();
        } catch (Exception ex) {
            // A failed store is only logged; the task still runs below.
            LOGGER.log(Level.SEVERE, "Scheduler: cannot store the next run of " + schedule.name, ex);
        }
        // Stored task properties go in first, so the fixed keys set below overwrite any of the
        // same name; every value becomes text, e.g. a JSON number 5 becomes "5".
        Properties taskProps = new Properties();
        if (schedule.taskProps != null) {
            JSONObject propsJson = new JSONObject(schedule.taskProps);
            for (String key : propsJson.keySet()) {
                taskProps.setProperty(key, String.valueOf(propsJson.get(key)));
            }
        }
        taskProps.setProperty("scheduleName", schedule.name);
        taskProps.setProperty("schedulerClassID", String.valueOf(schedule.id));
        if (schedule.taskName != null) {
            taskProps.setProperty("taskName", schedule.taskName);
        }
        if (schedule.workflowName != null) {
            taskProps.setProperty("workflowName", schedule.workflowName);
        }
        if (schedule.operationType != null) {
            taskProps.setProperty("operationType", String.valueOf(schedule.operationType));
        }
        if (schedule.customerID != null) {
            taskProps.setProperty("customerID", String.valueOf(schedule.customerID));
        }
        if (schedule.userID != null) {
            taskProps.setProperty("userID", String.valueOf(schedule.userID));
        }
        // The logs use the schedule name when the schedule has no taskName.
        getPool("scheduledTaskPool").submit(() -> runTask(schedule.className, schedule.taskName != null ? schedule.taskName : schedule.name, taskProps));
        // For Once, next is -1 and nothing is armed again.
        if (next >= 0) {
            schedule.nextExecTime = next;
            arm(schedule);
        }
    }

    /**
     * Replaces any pending entry for the id, so calling arm twice leaves a single timer. A past
     * time gives a delay of 0 and fires at once. It only cancels while stopped or when there is no
     * next time.
     */
    private void arm(ScheduleInfo schedule) {
        disarm(schedule.id);
        if (!started || schedule.nextExecTime == null || schedule.nextExecTime < 0) {
            return;
        }
        long delay = Math.max(0L, schedule.nextExecTime - System.currentTimeMillis());
        final Long id = schedule.id;
        armedSchedules.put(id, getTimer().schedule(() -> fire(id), delay, TimeUnit.MILLISECONDS));
    }

    private void disarm(Long scheduleID) {
        ScheduledFuture<?> future = armedSchedules.remove(scheduleID);
        if (future != null) {
            future.cancel(false);
        }
    }

    /**
     * Synchronized because start, arm and the asynchronous calls may all create the timer; stop
     * sets it back to null, so the next use creates a new one.
     */
    private synchronized ScheduledExecutorService getTimer() {
        if (timer == null) {
            timer = Executors.newScheduledThreadPool(2);
        }
        return timer;
    }

    /**
     * computeIfAbsent creates each named pool only once, even with concurrent callers.
     */
    private ExecutorService getPool(String poolName) {
        String name = poolName == null ? SchedulerConstants.DEFAULT_POOL_NAME : poolName;
        return pools.computeIfAbsent(name, key -> Executors.newFixedThreadPool(POOL_SIZE));
    }

    // ---------------------------------------------------------------- times

    /** The first run time of the schedule that is later than the given time. */
    private long computeNextAfter(ScheduleInfo schedule, long after) {
        if ("Hourly".equalsIgnoreCase(schedule.scheduleType)) {
            // timePeriod is in seconds. steps counts whole periods from base to after, plus one,
            // so the result is the first grid time strictly later than after. With base 10:00 and
            // period 30 min, after 10:45 gives 45/30+1 = 2 steps, 11:00; after exactly 10:30 also
            // gives 2 steps, 11:00.
            long periodMillis = schedule.timePeriod * 1000L;
            // The current next time anchors the grid so runs keep their minute; startTime is used
            // when the next time is null, 0 or -1.
            long base = schedule.nextExecTime != null && schedule.nextExecTime > 0 ? schedule.nextExecTime : schedule.startTime;
            if (base > after) {
                return base;
            }
            long steps = (after - base) / periodMillis + 1;
            return base + steps * periodMillis;
        }
        if ("Daily".equalsIgnoreCase(schedule.scheduleType)) {
            TimeZone timeZone = schedule.timeZone == null ? TimeZone.getDefault() : TimeZone.getTimeZone(schedule.timeZone);
            String[] hourAndMinute = schedule.dailyTime.split(":");
            Calendar calendar = Calendar.getInstance(timeZone);
            // Starts on the day of the later of after and startTime, at the daily time, and then
            // adds whole days until the time is later than after and isRunDay accepts the day.
            // Example: dailyTime 09:30 with after at 10:00 gives 09:30 on the next accepted day.
            // Adding days keeps the wall-clock time across daylight-saving changes.
            calendar.setTimeInMillis(Math.max(after, schedule.startTime));
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hourAndMinute[0].trim()));
            calendar.set(Calendar.MINUTE, Integer.parseInt(hourAndMinute[1].trim()));
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            while (calendar.getTimeInMillis() <= after || !isRunDay(schedule, calendar)) {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
            return calendar.getTimeInMillis();
        }
        // Once and unknown types have no following run.
        return -1L;
    }

    /**
     * weekDays skips Saturday and Sunday in the calendar's time zone. alternativeDays counts whole
     * days since startTime and accepts even counts: with startTime at 00:00, a candidate at 09:30
     * two days later is 2 days on, a run day; one day later is not. Any other interval accepts
     * every day.
     */
    private boolean isRunDay(ScheduleInfo schedule, Calendar calendar) {
        if ("weekDays".equalsIgnoreCase(schedule.dailyIntervalType)) {
            int day = calendar.get(Calendar.DAY_OF_WEEK);
            return day != Calendar.SATURDAY && day != Calendar.SUNDAY;
        }
        if ("alternativeDays".equalsIgnoreCase(schedule.dailyIntervalType)) {
            long days = TimeUnit.MILLISECONDS.toDays(calendar.getTimeInMillis() - schedule.startTime);
            return days % 2 == 0;
        }
        return true;
    }

    /**
     * Unit names are matched ignoring case; any other or missing unit leaves the value as seconds,
     * e.g. 3 "hours" gives 10800.
     */
    private static Long toSeconds(Long value, String unitOfTime) {
        if (value == null) {
            return null;
        }
        String unit = unitOfTime == null ? "seconds" : unitOfTime.toLowerCase();
        switch (unit) {
            case "minutes":
                return TimeUnit.MINUTES.toSeconds(value);
            case "hours":
                return TimeUnit.HOURS.toSeconds(value);
            case "days":
                return TimeUnit.DAYS.toSeconds(value);
            default:
                return value;
        }
    }

    /**
     * Numbers are cut to long (2.9 gives 2), blank text gives null, and non-numeric text throws
     * NumberFormatException to the caller.
     */
    private static Long toLong(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        String text = value.toString().trim();
        return text.isEmpty() ? null : Long.valueOf(text);
    }

    /**
     * A Date gives its epoch ms; anything else is read as a number of ms through toLong.
     */
    private static Long toMillis(Object value) {
        if (value instanceof java.util.Date) {
            return ((java.util.Date) value).getTime();
        }
        return toLong(value);
    }

    /**
     * Tries the pattern with seconds first, then the one without. Non-lenient parsing rejects
     * out-of-range fields such as month 13. A new SimpleDateFormat is made per pattern and call,
     * since instances are not thread-safe. When both patterns fail, the second exception is
     * thrown.
     */
    private static long parseDateTime(String dateTime, String timeZone) throws ParseException {
        String[] patterns = {"MM/dd/yyyy HH:mm:ss", "MM/dd/yyyy HH:mm"};
        ParseException last = null;
        for (String pattern : patterns) {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            format.setLenient(false);
            if (timeZone != null) {
                format.setTimeZone(TimeZone.getTimeZone(timeZone));
            }
            try {
                return format.parse(dateTime.trim()).getTime();
            } catch (ParseException ex) {
                last = ex;
            }
        }
        throw last;
    }

    // ---------------------------------------------------------------- table

    private long saveAndArm(ScheduleInfo schedule) throws Exception {
        ScheduleInfo existing = getSchedule(schedule.name);
        if (existing != null) {
            // A schedule is kept by name: creating it again replaces its definition and keeps its state.
            schedule.id = existing.id;
            schedule.state = existing.state;
            try (Connection connection = DBUtil.getConnection();
                 PreparedStatement ps = connection.prepareStatement("UPDATE " + TABLE + " SET TASK_NAME = ?, WORKFLOW_NAME = ?, CLASS_NAME = ?, OPERATION_TYPE = ?, DESCRIPTION = ?, SCHEDULE_TYPE = ?, TIME_PERIOD = ?, START_TIME = ?, DAILY_TIME = ?, DAILY_INTERVAL_TYPE = ?, TIME_ZONE = ?, NEXT_EXEC_TIME = ?, SKIP_MISSED_SCHEDULE = ?, CUSTOMER_ID = ?, USER_ID = ?, TASK_PROPS = ? WHERE SCHEDULER_CLASS_ID = ?")) {
                setDefinition(ps, schedule);
                // Positions 1 to 16 come from setDefinition in the column order both statements
                // list, so 17 is the id here and the name in the insert.
                ps.setLong(17, schedule.id);
                ps.executeUpdate();
            }
        } else {
            schedule.state = true;
            try (Connection connection = DBUtil.getConnection();
                 PreparedStatement ps = connection.prepareStatement("INSERT INTO " + TABLE + " (TASK_NAME, WORKFLOW_NAME, CLASS_NAME, OPERATION_TYPE, DESCRIPTION, SCHEDULE_TYPE, TIME_PERIOD, START_TIME, DAILY_TIME, DAILY_INTERVAL_TYPE, TIME_ZONE, NEXT_EXEC_TIME, SKIP_MISSED_SCHEDULE, CUSTOMER_ID, USER_ID, TASK_PROPS, SCHEDULER_NAME, SCHEDULER_STATE) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", Statement.RETURN_GENERATED_KEYS)) {
                setDefinition(ps, schedule);
                ps.setString(17, schedule.name);
                ps.setBoolean(18, true);
                ps.executeUpdate();
                try (ResultSet keys = ps.getGeneratedKeys()) {
                    // The first generated key is taken as the new SCHEDULER_CLASS_ID.
                    keys.next();
                    schedule.id = keys.getLong(1);
                }
            }
        }
        if (schedule.state) {
            arm(schedule);
        }
        LOGGER.log(Level.INFO, "Scheduler: schedule {0} ({1}, {2}) saved with id {3}, next run at {4}", new Object[]{schedule.name, schedule.scheduleType, schedule.className, String.valueOf(schedule.id), schedule.nextExecTime == null || schedule.nextExecTime < 0 ? "-" : new java.util.Date(schedule.nextExecTime)});
        return schedule.id;
    }

    private void setDefinition(PreparedStatement ps, ScheduleInfo schedule) throws Exception {
        ps.setString(1, schedule.taskName);
        ps.setString(2, schedule.workflowName);
        ps.setString(3, schedule.className);
        // operationType is widened to Long only so it can share setNullable; Types.INTEGER makes
        // that method store it with setInt.
        setNullable(ps, 4, schedule.operationType == null ? null : schedule.operationType.longValue(), Types.INTEGER);
        ps.setString(5, schedule.description);
        ps.setString(6, schedule.scheduleType);
        setNullable(ps, 7, schedule.timePeriod, Types.BIGINT);
        setNullable(ps, 8, schedule.startTime, Types.BIGINT);
        ps.setString(9, schedule.dailyTime);
        ps.setString(10, schedule.dailyIntervalType);
        ps.setString(11, schedule.timeZone);
        setNullable(ps, 12, schedule.nextExecTime, Types.BIGINT);
        ps.setBoolean(13, schedule.skipMissed);
        setNullable(ps, 14, schedule.customerID, Types.BIGINT);
        setNullable(ps, 15, schedule.userID, Types.BIGINT);
        ps.setString(16, schedule.taskProps);
    }

    /**
     * null becomes SQL NULL of the given type, so absent values are not stored as 0;
     * readSchedule's getLong turns them back into null.
     */
    private static void setNullable(PreparedStatement ps, int index, Long value, int sqlType) throws Exception {
        if (value == null) {
            ps.setNull(index, sqlType);
        } else if (sqlType == Types.INTEGER) {
            ps.setInt(index, value.intValue());
        } else {
            ps.setLong(index, value);
        }
    }

    /**
     * Writes one numeric column of a row (NEXT_EXEC_TIME in this class). null is written as NULL,
     * and a failure is only logged, so the in-memory time can then differ from the row.
     */
    private void updateLong(Long id, String column, Long value) {
        try (Connection connection = DBUtil.getConnection();
             PreparedStatement ps = connection.prepareStatement("UPDATE " + TABLE + " SET " + column + " = ? WHERE SCHEDULER_CLASS_ID = ?")) {
            setNullable(ps, 1, value, Types.BIGINT);
            ps.setLong(2, id);
            ps.executeUpdate();
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Scheduler: cannot update " + column + " of schedule " + id, ex);
        }
    }

    /**
     * The overload picks the column: a String looks up by name, a Long by id.
     */
    private ScheduleInfo getSchedule(String scheduleName) {
        return findSchedule("SCHEDULER_NAME", scheduleName);
    }

    private ScheduleInfo getSchedule(Long scheduleID) {
        return findSchedule("SCHEDULER_CLASS_ID", scheduleID);
    }

    /**
     * Returns the first matching row, or null for a null key, no match or a read failure, which
     * callers cannot tell apart. Each call opens its own connection, so every lookup sees the
     * latest stored row.
     */
    private ScheduleInfo findSchedule(String column, Object value) {
        if (value == null) {
            return null;
        }
        try (Connection connection = DBUtil.getConnection();
             PreparedStatement ps = connection.prepareStatement("SELECT " + COLUMNS + " FROM " + TABLE + " WHERE " + column + " = ?")) {
            ps.setObject(1, value);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? readSchedule(rs) : null;
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Scheduler: cannot read schedule " + value, ex);
            return null;
        }
    }

    private ScheduleInfo readSchedule(ResultSet rs) throws Exception {
        ScheduleInfo schedule = new ScheduleInfo();
        schedule.id = rs.getLong("SCHEDULER_CLASS_ID");
        schedule.name = rs.getString("SCHEDULER_NAME");
        schedule.taskName = rs.getString("TASK_NAME");
        schedule.workflowName = rs.getString("WORKFLOW_NAME");
        schedule.className = rs.getString("CLASS_NAME");
        // wasNull tells a NULL OPERATION_TYPE apart from 0.
        int operationType = rs.getInt("OPERATION_TYPE");
        schedule.operationType = rs.wasNull() ? null : operationType;
        schedule.description = rs.getString("DESCRIPTION");
        schedule.scheduleType = rs.getString("SCHEDULE_TYPE");
        schedule.timePeriod = getLong(rs, "TIME_PERIOD");
        schedule.startTime = getLong(rs, "START_TIME");
        schedule.dailyTime = rs.getString("DAILY_TIME");
        schedule.dailyIntervalType = rs.getString("DAILY_INTERVAL_TYPE");
        schedule.timeZone = rs.getString("TIME_ZONE");
        schedule.nextExecTime = getLong(rs, "NEXT_EXEC_TIME");
        schedule.lastExecTime = getLong(rs, "LAST_EXEC_TIME");
        schedule.skipMissed = rs.getBoolean("SKIP_MISSED_SCHEDULE");
        schedule.customerID = getLong(rs, "CUSTOMER_ID");
        schedule.userID = getLong(rs, "USER_ID");
        schedule.state = rs.getBoolean("SCHEDULER_STATE");
        schedule.taskProps = rs.getString("TASK_PROPS");
        return schedule;
    }

    /**
     * NULL becomes null instead of getLong's 0, which matters for NEXT_EXEC_TIME: null means no
     * run, while 0 would make arm fire at once.
     */
    private static Long getLong(ResultSet rs, String column) throws Exception {
        long value = rs.getLong(column);
        return rs.wasNull() ? null : value;
    }

    /**
     * In-memory copy of one SchedulerClass row: times are epoch ms, timePeriod is in seconds, and
     * nextExecTime -1 marks a Once schedule that has run.
     */
    private static class ScheduleInfo {
        Long id;
        String name;
        String taskName;
        String workflowName;
        String className;
        Integer operationType;
        String description;
        String scheduleType;
        Long timePeriod;
        Long startTime;
        String dailyTime;
        String dailyIntervalType;
        String timeZone;
        Long nextExecTime;
        Long lastExecTime;
        boolean skipMissed;
        Long customerID;
        Long userID;
        boolean state;
        String taskProps;
    }
}
