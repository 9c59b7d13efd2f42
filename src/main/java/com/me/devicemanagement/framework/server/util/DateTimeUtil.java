package com.me.devicemanagement.framework.server.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Conversions between millis and date text.
 */
public class DateTimeUtil {

    /** Formats the millis with the pattern in the server's time zone. */
    public static String longdateToString(long millis, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    /** Parses the text with the pattern in the server's time zone and returns the millis. */
    public static Long dateInLong(String dateText, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern).parse(dateText).getTime();
    }
}
