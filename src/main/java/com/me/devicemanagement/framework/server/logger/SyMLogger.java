package com.me.devicemanagement.framework.server.logger;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logs with the source class and method given by the caller.
 */
public class SyMLogger {

    public static void info(Logger logger, String sourceClass, String sourceMethod, String message) {
        logger.logp(Level.INFO, sourceClass, sourceMethod, message);
    }

    /**
     * The message may hold a {0} placeholder for the parameter.
     */
    public static void info(Logger logger, String sourceClass, String sourceMethod, String message, Object param) {
        logger.logp(Level.INFO, sourceClass, sourceMethod, message, param);
    }

    public static void error(Logger logger, String sourceClass, String sourceMethod, String message, Throwable thrown) {
        logger.logp(Level.SEVERE, sourceClass, sourceMethod, message, thrown);
    }
}
