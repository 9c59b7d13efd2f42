package com.me.devicemanagement.onpremise.server.webserver.nginx;

/**
 * Results of switching the nginx debug mode.
 */
public enum NginxDebugStatus {
    DEBUG_ENABLED,
    DEBUG_ENABLED_ALREADY,
    DEBUG_DISABLED_RECENTLY,
    DEBUG_DISABLED,
    DEBUG_DISABLED_ALREADY,
    DEBUG_STATE_CHANGE_EXCEPTION
}
