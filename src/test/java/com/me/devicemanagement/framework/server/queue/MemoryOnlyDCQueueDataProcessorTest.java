package com.me.devicemanagement.framework.server.queue;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.sym.logging.LoggingThreadLocal;
import com.me.devicemanagement.framework.server.queue.dev.DevCsezQueueListener;
import com.me.devicemanagement.framework.server.queue.dev.DevCsezQueueListenerHandler;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.junit.jupiter.api.Test;

class MemoryOnlyDCQueueDataProcessorTest {

    static final BlockingQueue<String> PROCESSED = new LinkedBlockingQueue<>();

    public static class RecordingProcessor extends MemoryOnlyDCQueueDataProcessor {
        @Override
        public void processData(DCQueueData qData) throws Exception {
            if ("fail".equals(qData.queueData)) {
                throw new IllegalStateException("g2 processing failure");
            }
            PROCESSED.add(qData.queueData + "@" + LoggingThreadLocal.getLoggingId());
        }
    }

    private static DCQueueData item(String body, boolean priority) {
        DCQueueData data = new DCQueueData();
        data.fileName = "g2-" + body;
        data.queueData = body;
        data.loggingId = "log-" + body;
        data.priority = priority;
        data.queueDataType = 2501;
        return data;
    }

    @Test
    void memoryOnlyQueueRunsItemsLogsOneLineAndTellsDevListeners() throws Exception {
        DCQueueMetaData metaData = new DCQueueMetaData();
        metaData.queueName = "g2-memory-queue";
        metaData.processorClassName = RecordingProcessor.class.getName();
        metaData.memoryOnly = true;
        metaData.sleepBetweenProcess = 10;
        DCQueue queue = new DCQueue(metaData);

        List<String> oneLines = new CopyOnWriteArrayList<>();
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                oneLines.add(java.text.MessageFormat.format(record.getMessage(), record.getParameters()));
            }
            @Override
            public void flush() {
            }
            @Override
            public void close() {
            }
        };
        Logger oneLineLogger = Logger.getLogger("DCQueueDataProcessorOneLineLogger");
        List<String> events = new CopyOnWriteArrayList<>();
        DevCsezQueueListener listener = (event, qMeta, qData) -> events.add(event + ":" + qMeta.queueName + ":" + qData.queueData);
        String oldDevMode = System.getProperty("csez.devmode");
        System.setProperty("csez.devmode", "true");
        oneLineLogger.addHandler(handler);
        DevCsezQueueListenerHandler.getInstance().addListener(listener);
        try {
            // items wait until the workers start; priority items go first, in arrival order
            queue.addToQueue(item("fail", true));
            queue.addToQueue(item("second", false));
            queue.addToQueue(item("first", true));
            queue.start();
            assertEquals("first@log-first", PROCESSED.poll(10, TimeUnit.SECONDS));
            assertEquals("second@log-second", PROCESSED.poll(10, TimeUnit.SECONDS));
            long deadline = System.currentTimeMillis() + 10000;
            while (oneLines.size() < 2 && System.currentTimeMillis() < deadline) {
                Thread.sleep(20);
            }
        } finally {
            queue.stop();
            oneLineLogger.removeHandler(handler);
            DevCsezQueueListenerHandler.getInstance().removeListener(listener);
            if (oldDevMode == null) {
                System.clearProperty("csez.devmode");
            } else {
                System.setProperty("csez.devmode", oldDevMode);
            }
        }
        // a failing item writes no one-line log and fires no completion event
        assertEquals(2, oneLines.size(), oneLines.toString());
        String line = oneLines.get(0);
        assertTrue(line.startsWith("||g2-memory-queue "), line);
        assertTrue(line.contains("||g2-first "), line);
        assertTrue(line.matches(".*\\|\\|\\d+(\\.\\d+)? +\\|\\|2501 +\\|\\|1$"), line);
        assertTrue(oneLines.get(1).endsWith("||0"), oneLines.get(1));
        assertTrue(events.containsAll(List.of("1:g2-memory-queue:fail", "1:g2-memory-queue:first", "2:g2-memory-queue:first", "2:g2-memory-queue:second")), events.toString());
        assertFalse(events.contains("2:g2-memory-queue:fail"), events.toString());
    }
}
