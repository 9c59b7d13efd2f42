package com.me.devicemanagement.framework.server.scalability;

import java.util.logging.Logger;

/**
 * Keeps static references to the named scalability loggers.
 */
public class ScalabilityUtil {
    /**
     * Hold the Logger object of scalability logging framework
     */
    protected static final String SCALABILITY_LOGGER_NAME = "ScalabilityLogger";
    /**
     * Logger.getLogger returns the same instance for the same name. Holding it in a static field
     * keeps the logger, with its level and handlers, from being garbage collected.
     */
    protected static Logger scalabilityLogger = Logger.getLogger(SCALABILITY_LOGGER_NAME);

    /**
     * Hold the Logger object of scalability audit logging framework
     */
    protected static final String SCALABILITY_AUDIT_LOGGER_NAME = "ScalabilityAuditLogger";
    protected static Logger scalabilityAuditLogger = Logger.getLogger(SCALABILITY_AUDIT_LOGGER_NAME);

    /**
     * Hold the Logger object of scalability error tracking logging framework
     */
    protected static final String SCALABILITY_ERROR_TRACKER = "ScalabilityErrorTracker";
    protected static Logger scalabilityErrorTracker = Logger.getLogger(SCALABILITY_ERROR_TRACKER);

    public static Logger getScalabilityLogger() {
        return scalabilityLogger;
    }

    public static Logger getScalabilityAuditLogger() {
        return scalabilityAuditLogger;
    }

    public static Logger getScalabilityErrorTracker() {
        return scalabilityErrorTracker;
    }
}
