package com.me.devicemanagement.framework.server.eventlog;

public class EventConstant {

    /**
     * Name of the built-in user that system actions are recorded under.
     */
    public static final String DC_SYSTEM_USER = "DC-SYSTEM-USER";
}
