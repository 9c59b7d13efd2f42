package com.me.devicemanagement.framework.server.logger.seconelinelogger;

import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONObject;

/**
 * Security audit trail: each event is written as one line to the "SecurityOneLineLogger" logger,
 * "MODULE=...|OPERATION=...|KEY=value|...", with the details in the order of the JSON object.
 */
public class SecurityOneLineLogger {

    private static final Logger LOGGER = Logger.getLogger("SecurityOneLineLogger");

    public static void log(String module, String operation, JSONObject details, Level level) {
        StringBuilder line = new StringBuilder();
        line.append("MODULE=").append(clean(module));
        line.append("|OPERATION=").append(clean(operation));
        if (details != null) {
            Iterator iterator = details.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                line.append('|').append(clean(String.valueOf(entry.getKey()))).append('=').append(clean(String.valueOf(entry.getValue())));
            }
        }
        LOGGER.log(level, line.toString());
    }

    /**
     * Line breaks and the field separator are replaced, so a value can neither start a new line
     * nor add a field of its own.
     */
    private static String clean(String value) {
        if (value == null) {
            return "null";
        }
        return value.replace('\r', ' ').replace('\n', ' ').replace('|', '/');
    }
}
