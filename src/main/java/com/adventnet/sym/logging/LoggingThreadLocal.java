package com.adventnet.sym.logging;

/**
 * The logging id of the work the current thread is doing, so log lines of one request or queue
 * item can be matched up.
 */
public class LoggingThreadLocal {

    private static final ThreadLocal<String> LOGGING_ID = new ThreadLocal<>();

    public static void setLoggingId(String loggingId) {
        LOGGING_ID.set(loggingId);
    }

    public static String getLoggingId() {
        return LOGGING_ID.get();
    }

    public static void clearLoggingId() {
        LOGGING_ID.remove();
    }
}
