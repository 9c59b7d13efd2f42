/*
 * Processes one in-memory queue item in run(). It tags the thread with the item's logging ID,
 * hands the data to the subclass's processData, fires a completion event in CSEZ dev mode,
 * optionally pauses, and then writes a fixed-width timing line. An exception is logged rather than
 * rethrown, and the logging ID is cleared in every case.
 */
package com.me.devicemanagement.framework.server.queue;

import com.adventnet.sym.logging.LoggingThreadLocal;
import com.me.devicemanagement.framework.server.queue.dev.DevCsezQueueListenerHandler;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class MemoryOnlyDCQueueDataProcessor extends DCQueueDataProcessor {

    private Logger dcQueueDataProcessorOneLineLogger = Logger.getLogger("DCQueueDataProcessorOneLineLogger");
    
    private DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");

    @Override
    public void run() {
        try {

            long startTime = System.currentTimeMillis();
            logger.log(Level.INFO, "MemoryOnlyDCQueueDataProcessor - Processing started");
            LoggingThreadLocal.setLoggingId(qData.loggingId);
            processData(qData);

            if(SyMUtil.isCsezDevMode())
            {
                // 2: processing-completed event
                DevCsezQueueListenerHandler.getInstance().invokeListeners(2, qMetaData, qData);
            }

            // The pause happens before endTime is taken, so it counts toward the logged duration.
            // An interrupt here skips the summary line.
            if (sleepBetweenProcess > 0) {
                Thread.sleep(sleepBetweenProcess);
            }

            logger.log(Level.INFO, "MemoryOnlyDCQueueDataProcessor - Processing completed");

            long endTime = System.currentTimeMillis();
            // Formats seconds with at most three decimals and a dot separator whatever the default
            // locale, so 1234 ms logs as 1.234.
            DecimalFormat df = new DecimalFormat("#.###", DecimalFormatSymbols.getInstance(Locale.US));
            // Columns are padded to fixed widths so the lines align; priority is logged as 1 or 0.
            dcQueueDataProcessorOneLineLogger.log(Level.INFO, "||{0}||{1}||{2}||{3}||{4}||{5}||{6}", new Object[]{
                String.format("%-30s", queueName), String.format("%-60s", qData.fileName),
                String.format("%-25s", simpleDateFormat.format(new Date(startTime))), String.format("%-25s", simpleDateFormat.format(new Date(endTime))),
                String.format("%-15s", df.format((endTime - startTime) / 1000.0)), String.format("%-10s", qData.queueDataType),
                qData.priority ? 1 : 0
            });

        } catch (Exception ex) {
            logger.log(Level.WARNING, "MemoryOnlyDCQueueDataProcessor: Caught exception while processing data: " + qData, ex);
        } finally {
            // Cleared in finally so the next task run on this thread does not carry over this
            // item's ID.
            LoggingThreadLocal.clearLoggingId();
        }

    }
}
