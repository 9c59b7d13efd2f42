package com.me.devicemanagement.framework.server.eventlog;

/**
 * Product-specific event log settings.
 */
public interface EventLogAPI {

    /** Name of the view that lists the product's events. */
    String getViewNameForEventLogAPI();
}
