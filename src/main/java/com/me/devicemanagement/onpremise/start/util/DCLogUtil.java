package com.me.devicemanagement.onpremise.start.util;

import java.io.File;
import java.util.Properties;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * Logging set-up for the standalone tools, which run outside the server's logging configuration.
 */
public class DCLogUtil {

    /**
     * Replaces the handlers of the root logger with one FileHandler built from the
     * java.util.logging.FileHandler.pattern / limit / count / append properties (limit 0 means
     * no limit, count 1 and append true by default), so that every logger writes to that file.
     * The folder of the pattern is created when needed.
     */
    public static void initLogger(Properties props) throws Exception {
        String pattern = props.getProperty("java.util.logging.FileHandler.pattern");
        int limit = Integer.parseInt(props.getProperty("java.util.logging.FileHandler.limit", "0"));
        int count = Integer.parseInt(props.getProperty("java.util.logging.FileHandler.count", "1"));
        boolean append = Boolean.parseBoolean(props.getProperty("java.util.logging.FileHandler.append", "true"));
        File logFolder = new File(pattern).getParentFile();
        if (logFolder != null && !logFolder.exists()) {
            logFolder.mkdirs();
        }
        FileHandler fileHandler = new FileHandler(pattern, limit, count, append);
        fileHandler.setFormatter(new SimpleFormatter());
        fileHandler.setLevel(Level.ALL);
        Logger rootLogger = Logger.getLogger("");
        for (Handler handler : rootLogger.getHandlers()) {
            rootLogger.removeHandler(handler);
            handler.close();
        }
        rootLogger.addHandler(fileHandler);
        rootLogger.setLevel(Level.INFO);
    }
}
