/*
 * Versioned JSON media type strings, each with a v1 suffix, naming the action log settings,
 * settings read, retention and maintenance-info payloads.
 */
package com.me.ems.framework.common.core;

public class ActionLogMimeTypes {
    public static final String ACTION_LOG_SETTINGS = "application/actionLogSettings.v1+json";
    public static final String ACTION_LOG_SETTINGS_GET = "application/actionLogSettingsGet.v1+json";
    public static final String ACTION_LOG_RETENTION = "application/actionLogRetention.v1+json";
    public static final String ACTION_LOG_MAINTENANCE_INFO = "application/actionLogMaintenanceInfo.v1+json";
}
