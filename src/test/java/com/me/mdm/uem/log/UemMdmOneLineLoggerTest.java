/*
 * Captures what UemMdmOneLineLogger writes to the java.util.logging logger 'UemOneLineLogger'
 * through a handler added only for the call. It also checks formatArgument's padding rules
 * directly.
 */
package com.me.mdm.uem.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.junit.jupiter.api.Test;

class UemMdmOneLineLoggerTest {

    @Test
    void writesOnePaddedLineToTheUemLogger() {
        List<String> lines = new ArrayList<>();
        // Keeps only the raw message, so the assertions see the text before any formatter is
        // applied.
        Handler handler = new Handler() {
            public void publish(LogRecord r) { lines.add(r.getMessage()); }
            public void flush() { }
            public void close() { }
        };
        Logger logger = Logger.getLogger("UemOneLineLogger");
        logger.addHandler(handler);
        try {
            UemMdmOneLineLogger.logUemEvent(UemLogEvent.USER_ASSIGNMENT_JSON_CREATION_FAILURE, Level.INFO, 7L);
        } finally {
            // Removed in finally so the handler never stays on the shared named logger after the
            // test.
            logger.removeHandler(handler);
        }
        assertEquals(1, lines.size());
        assertTrue(lines.get(0).startsWith("[ UEM_GLOBAL_EVENT ][ "));
        // The long 7 must appear in the last bracket, padded the way formatArgument pads "7" to
        // width 20.
        assertTrue(lines.get(0).endsWith("[" + UemMdmOneLineLogger.formatArgument("7", 20) + "]"));
    }

    @Test
    void formatArgumentCentresAndKeepsLongValues() {
        // For width 20 the expected result puts eight spaces on each side of 'abcde'; null gives
        // an empty string, and a value longer than the width comes back unchanged.
        assertEquals("        abcde        ", UemMdmOneLineLogger.formatArgument("abcde", 20));
        assertEquals("", UemMdmOneLineLogger.formatArgument(null, 20));
        assertEquals("0123456789", UemMdmOneLineLogger.formatArgument("0123456789", 5));
    }
}
