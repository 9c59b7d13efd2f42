package com.me.devicemanagement.framework.server.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Date and time helpers of the framework.
 */
public class Utils {

    private static final Logger LOGGER = Logger.getLogger(Utils.class.getName());

    /** Default pattern for a date with time, used when a user has no pattern of their own. */
    public static final String DEFAULT_TIME_FORMAT = "MMM dd, yyyy hh:mm a";

    /** Patterns a date picker of the web client sends, tried in order. */
    private static final String[] DATE_PATTERNS = {"yyyy-MM-dd", "MM/dd/yyyy"};

    public static String getDate(Long millis, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    public static String getTime(Long millis, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    /**
     * Formats the millis with the pattern (or the default one when the pattern is null) in the
     * given locale and time zone.
     */
    public static String getTime(Long millis, String pattern, Locale locale, TimeZone timeZone) {
        SimpleDateFormat format = new SimpleDateFormat(pattern != null ? pattern : DEFAULT_TIME_FORMAT, locale != null ? locale : Locale.getDefault());
        if (timeZone != null) {
            format.setTimeZone(timeZone);
        }
        return format.format(new Date(millis));
    }

    /**
     * The millis at the start of the given day ("yyyy-MM-dd" or "MM/dd/yyyy"), or null for an
     * empty or unreadable date.
     */
    public static Long getTime(String date) {
        if (date == null || date.trim().isEmpty()) {
            return null;
        }
        for (String pattern : DATE_PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            format.setLenient(false);
            try {
                return format.parse(date.trim()).getTime();
            } catch (ParseException ex) {
                LOGGER.log(Level.FINEST, "Date {0} does not match {1}", new Object[]{date, pattern});
            }
        }
        LOGGER.log(Level.WARNING, "Cannot read the date {0}", date);
        return null;
    }
}
