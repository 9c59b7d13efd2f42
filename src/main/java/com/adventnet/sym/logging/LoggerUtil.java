package com.adventnet.sym.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.LogRecord;

/**
 * The product's uniform log line, used by log formatters when the system property
 * uniformlogformatter.enable is "true".
 */
public class LoggerUtil {

    private static final String DATE_FORMAT = "dd-MM-yyyy HH:mm:ss:SSS";
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

    /**
     * One line of the form
     * "[date]|[logger]|[LEVEL]|[thread id]|[source class|source method]|: message", followed by
     * the stack trace of the record's throwable, if any, and a line separator. The message is the
     * record's message already formatted by the caller.
     */
    public static String defaultLogFormatter(LogRecord record, String formattedMessage) {
        StringBuilder sb = new StringBuilder();
        sb.append('[').append(new SimpleDateFormat(DATE_FORMAT).format(new Date(record.getMillis()))).append(']');
        sb.append("|[").append(record.getLoggerName()).append(']');
        sb.append("|[").append(record.getLevel().getName()).append(']');
        sb.append("|[").append(record.getLongThreadID()).append(']');
        sb.append("|[");
        if (record.getSourceClassName() != null) {
            sb.append(record.getSourceClassName());
        }
        if (record.getSourceMethodName() != null) {
            sb.append('|').append(record.getSourceMethodName());
        }
        sb.append("]|: ");
        sb.append(formattedMessage);
        if (record.getThrown() != null) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            pw.println();
            record.getThrown().printStackTrace(pw);
            pw.close();
            sb.append(sw.toString());
        }
        sb.append(LINE_SEPARATOR);
        return sb.toString();
    }
}
