package com.me.mdm.server.apps.config.feedback;

/**
 * Managed-configuration feedback sent by apps (keyed app states).
 */
public class AppFeedbackHandler {

    public static final int SEVERITY_UNSPECIFIED = 0;
    public static final int SEVERITY_INFO = 1;
    public static final int SEVERITY_ERROR = 2;

    /**
     * Server severity for the API's severity value.
     */
    public int getFeedbackSeverity(String apiSeverity) {
        if ("INFO".equals(apiSeverity)) {
            return SEVERITY_INFO;
        }
        if ("ERROR".equals(apiSeverity)) {
            return SEVERITY_ERROR;
        }
        return SEVERITY_UNSPECIFIED;
    }
}
