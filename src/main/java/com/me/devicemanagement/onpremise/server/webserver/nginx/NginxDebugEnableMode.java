package com.me.devicemanagement.onpremise.server.webserver.nginx;

/**
 * Who switched the nginx debug mode on; the code is what usage tracking records.
 */
public enum NginxDebugEnableMode {
    /** An administrator, from the web console. */
    UI(1),
    /** A REST API call. */
    API(2),
    /** Support, while working on a ticket. */
    SUPPORT(3);

    public final int code;

    NginxDebugEnableMode(int code) {
        this.code = code;
    }
}
