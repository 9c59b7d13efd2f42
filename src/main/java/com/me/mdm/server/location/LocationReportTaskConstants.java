/*
 * Key strings and the task class name for a scheduled location report task. TASK_CLASS_PATH joins
 * the package name and TASK_CLASS_NAME, giving
 * com.me.mdm.server.location.LocationReportWithAddressTask.
 */
package com.me.mdm.server.location;

public final class LocationReportTaskConstants
{
    public static final String TASK_NAME            = "taskName";
    public static final String SCHEDULER_TIME       = "schedulerTime";
    public static final String POOL_NAME            = "poolName";
    /**
     * Holds only the simple class name; TASK_CLASS_PATH adds the package prefix, so both must
     * change together if the class moves.
     */
    public static final String TASK_CLASS_NAME      = "LocationReportWithAddressTask";
    public static final String TASK_CLASS_PATH      = "com.me.mdm.server.location."+TASK_CLASS_NAME;
    public static final String EMAIL_ID             = "EMAIL_IDS";
    public static final String SELECT_QUERY         ="select_query";
    public static final String COLUMN_LIST          ="columns_list";
    public static final String GROUP_ID             ="group_ids";
    public static final String LOGIN_ID             ="login_id";
    public static final String FILE_PATH            ="filePath";
    public static final String ZMAP_BATCH_ID_LIST   ="zMapBatchIDList";
    public static final String MAIL_ID_LIST         ="mailIDList";
    public static final String IS_RESCHEDULED       ="isRescheduled";
    public static final String IS_DELETE            ="isDeleteTask";
    public static final String REPORT_GENERATED_USER_MAIL="reportGeneratedUser";
}
