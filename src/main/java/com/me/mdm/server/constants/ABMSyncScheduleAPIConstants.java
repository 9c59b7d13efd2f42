/*
 * String keys and fixed values for setting up a scheduled ABM sync task: request field names,
 * schedule-type values, the workflow, class and task names, and date and time patterns.
 */
package com.me.mdm.server.constants;

public class ABMSyncScheduleAPIConstants {

	public static final String scheduleType = "scheduleType";

	public static final String dailyIntervalType = "dailyIntervalType";

	public static final String dailyTime = "dailyTime";

	public static final String taskTimeZone = "taskTimeZone";
	
	public static final String daily = "Daily";
	
	public static final String everyDay = "everyDay";
	
	public static final String workflowName = "ABMSyncScheduleTemplate";
	
	public static final String className = "com.me.mdm.server.adep.ABMSyncTask";
	
	public static final String taskName = "ABMSyncScheduler";
	
	public static final String description = "Customized ABM Sync Scheduler";
	
	public static final String scheduleName = "scheduleName";
	
    public static final String mdmGlobalTaskScheduler = "MDMGlobalTaskScheduler";
    
    /**
     * Date-format patterns on a 24-hour clock, so HH runs 00 to 23; dateFormat and hhmm are the
     * two halves of dateTimeFormat, which joins them with ", ".
     */
    public static final String dateTimeFormat = "dd/MM/yyyy, HH:mm";
    
    public static final String dateFormat = "dd/MM/yyyy";
    
    public static final String hhmm = "HH:mm";

	public static final String timezone = "TIMEZONE";


}
