/*
 * Integer codes that mark schedule entries as app-update or scheduled-action modules.
 */
package com.me.mdm.server.constants;

public class ScheduleRepoConstants {
    public static final Integer APP_UPDATE_MODULE = 1;
    public static final Integer SCHEDULED_ACTION_MODULE = 2;
}
