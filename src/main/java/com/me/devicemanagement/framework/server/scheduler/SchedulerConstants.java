package com.me.devicemanagement.framework.server.scheduler;

/**
 * Constants of the framework scheduler.
 */
public class SchedulerConstants {

    /** State passed to SchedulerProviderInterface.setSchedulerState to switch a schedule on. */
    public static final boolean ENABLE = true;
    /** State passed to SchedulerProviderInterface.setSchedulerState to switch a schedule off. */
    public static final boolean DISABLE = false;

    public static final String SCHEDULE_TYPE_ONCE = "Once";
    public static final String SCHEDULE_TYPE_HOURLY = "Hourly";
    public static final String SCHEDULE_TYPE_DAILY = "Daily";

    public static final String DEFAULT_POOL_NAME = "asynchThreadPool";
}
