package com.me.devicemanagement.framework.server.eventlog;

/**
 * Default event log settings of the framework.
 */
public class EventLogImpl implements EventLogAPI {

    @Override
    public String getViewNameForEventLogAPI() {
        return "EventLogView";
    }
}
