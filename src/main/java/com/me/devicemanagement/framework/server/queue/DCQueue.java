/*
 * Runs a named work queue. addToQueue wraps each DCQueueData in a QueueItem with a rising sequence
 * number, writes it to a properties file unless the queue is memory-only, and puts it in a
 * priority queue. start launches threadCount daemon workers that poll the queue and validate agent
 * data. They hand each item to a new processor instance and delete its file once it is handled,
 * whatever the outcome. A file-backed queue reloads its stored files in the constructor. stop ends
 * the workers but leaves waiting items in memory and on disk.
 */
package com.me.devicemanagement.framework.server.queue;

import com.me.devicemanagement.framework.server.queue.dev.DevCsezQueueListenerHandler;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A named queue. Items wait in priority order (priority items first, then by arrival) and the
 * queue's worker threads hand each one to a new instance of the queue's processor class. Agent
 * items are validated first (DCQueueUtil) and dropped when they fail. A queue that is not
 * memory-only also keeps each item in a file of its folder until it is processed, so items
 * posted before a stop are processed after the next start.
 */
public class DCQueue {

    private static final Logger LOGGER = Logger.getLogger("DCQueueLogger");
    private static final String ITEM_SUFFIX = ".qdata";

    private final DCQueueMetaData metaData;
    /**
     * Unbounded and thread-safe, ordered by QueueItem.compareTo. Posters and workers share it
     * without further locking.
     */
    private final PriorityBlockingQueue<QueueItem> items = new PriorityBlockingQueue<>();
    /**
     * One counter numbers both reloaded and newly added items. Among items of equal priority it
     * gives arrival order.
     */
    private final AtomicLong sequence = new AtomicLong();
    private final List<Thread> workers = new ArrayList<>();
    /**
     * volatile so that workers see the change made by stop.
     */
    private volatile boolean running = false;

    DCQueue(DCQueueMetaData metaData) {
        this.metaData = metaData;
        // Stored items are loaded before any new item can be added. They therefore get lower
        // sequence numbers and run first within their priority.
        if (!metaData.memoryOnly) {
            new File(metaData.queueFolder).mkdirs();
            loadStoredItems();
        }
    }

    public String getQueueName() {
        return metaData.queueName;
    }

    public DCQueueMetaData getQueueMetaData() {
        return metaData;
    }

    public int getQueueSize() {
        return items.size();
    }

    /** Adds an item; it is processed when a worker is free. */
    public void addToQueue(DCQueueData qData) throws Exception {
        QueueItem item = new QueueItem(qData, sequence.incrementAndGet());
        if (!metaData.memoryOnly) {
            // The file is written before the item enters the queue. If the write fails, the
            // exception reaches the caller and the item is not queued.
            item.storeFile = storeItem(item);
        }
        items.add(item);
        LOGGER.log(Level.FINE, "{0}: added {1}", new Object[]{metaData.queueName, qData.fileName});
        if (SyMUtil.isCsezDevMode()) {
            // 1: data-added event
            DevCsezQueueListenerHandler.getInstance().invokeListeners(1, metaData, qData);
        }
    }

    /**
     * Calls while running do nothing. Without a processor class no worker starts, running stays
     * false, and a later start can try again.
     */
    synchronized void start() {
        if (running) {
            return;
        }
        if (metaData.processorClassName == null) {
            LOGGER.log(Level.WARNING, "Queue {0} has no processor class: its items are kept until one is configured", metaData.queueName);
            return;
        }
        running = true;
        for (int i = 0; i < metaData.threadCount; i++) {
            Thread worker = new Thread(this::work, "DCQueue-" + metaData.queueName + "-" + i);
            // Daemon workers do not keep the JVM alive at shutdown.
            worker.setDaemon(true);
            workers.add(worker);
            worker.start();
        }
        LOGGER.log(Level.INFO, "Queue started: {0} with {1} waiting items", new Object[]{metaData, items.size()});
    }

    /**
     * The interrupt ends a worker waiting in poll. A worker in the middle of an item may see the
     * interrupt inside the processor, and it stops once it finds running false. Items still
     * waiting, and their files, stay for the next start.
     */
    synchronized void stop() {
        running = false;
        for (Thread worker : workers) {
            worker.interrupt();
        }
        workers.clear();
    }

    private void work() {
        while (running) {
            QueueItem item;
            try {
                // The one-second wait makes each worker recheck running at least once a second,
                // even when the queue stays empty.
                item = items.poll(1, TimeUnit.SECONDS);
            } catch (InterruptedException ex) {
                return;
            }
            if (item == null) {
                continue;
            }
            try {
                process(item.data);
            } finally {
                // Deletion sits in finally, so a stored file is removed even when validation drops
                // the item or processing fails. process catches every Throwable, so only the
                // deletion can still be skipped by an error here.
                if (item.storeFile != null && !item.storeFile.delete()) {
                    LOGGER.log(Level.WARNING, "{0}: cannot delete {1}", new Object[]{metaData.queueName, item.storeFile});
                }
            }
        }
    }

    private void process(DCQueueData qData) {
        try {
            if (qData.isAgentQueue) {
                boolean valid = DCQueueUtil.validateAgentQueueData(qData, LOGGER);
                // The resource id inside the data is checked only when the poster gave one.
                if (valid && qData.resourceId != -1) {
                    valid = DCQueueUtil.agentUniqueIDValidation(qData, LOGGER);
                }
                if (!valid) {
                    LOGGER.log(Level.WARNING, "{0}: agent data {1} failed validation and is dropped", new Object[]{metaData.queueName, qData.fileName});
                    return;
                }
            }
            // Each item gets a new processor made through its no-argument constructor. A missing
            // class, or one that is not a DCQueueDataProcessor, is logged for every item, and that
            // item is lost.
            DCQueueDataProcessor processor = (DCQueueDataProcessor) Class.forName(metaData.processorClassName).getDeclaredConstructor().newInstance();
            processor.initialize(metaData, qData);
            processor.run();
        } catch (Throwable ex) {
            LOGGER.log(Level.SEVERE, metaData.queueName + ": exception while processing " + qData, ex);
        }
    }

    // ------------------------------------------------------------ file-backed items

    private File storeItem(QueueItem item) throws Exception {
        DCQueueData qData = item.data;
        Properties props = new Properties();
        // Values that may be null are skipped by setProperty, so they read back as null on reload.
        // Primitive fields are always written.
        setProperty(props, "fileName", qData.fileName);
        // Only the text form of queueData is stored, so a reloaded item always carries a String
        // whatever type it was posted with.
        setProperty(props, "queueData", qData.queueData == null ? null : qData.queueData.toString());
        props.setProperty("queueDataType", String.valueOf(qData.queueDataType));
        props.setProperty("postTime", String.valueOf(qData.postTime));
        setProperty(props, "customerID", qData.customerID == null ? null : String.valueOf(qData.customerID));
        setProperty(props, "remoteOfficeID", qData.remoteOfficeID == null ? null : String.valueOf(qData.remoteOfficeID));
        props.setProperty("resourceId", String.valueOf(qData.resourceId));
        setProperty(props, "loggingId", qData.loggingId);
        props.setProperty("priority", String.valueOf(qData.priority));
        props.setProperty("isAgentQueue", String.valueOf(qData.isAgentQueue));
        setProperty(props, "servletContextPath", qData.servletContextPath);
        setProperty(props, "requestURI", qData.requestURI);
        setProperty(props, "contentType", qData.contentType);
        setProperty(props, "operationValue", qData.operationValue);
        // The poster's file name comes from the request, so the stored file is named by the queue.
        File file = new File(metaData.queueFolder, String.format("%019d-%012d%s", qData.postTime, item.sequence, ITEM_SUFFIX));
        try (OutputStream out = new FileOutputStream(file)) {
            props.store(out, metaData.queueName);
        }
        return file;
    }

    private static void setProperty(Properties props, String key, String value) {
        if (value != null) {
            props.setProperty(key, value);
        }
    }

    private void loadStoredItems() {
        // Only files ending in .qdata are read; other files in the folder are left alone.
        File[] files = new File(metaData.queueFolder).listFiles((dir, name) -> name.endsWith(ITEM_SUFFIX));
        if (files == null) {
            return;
        }
        // Sorting by name orders the files by post time, then by their old sequence. They receive
        // new sequence numbers in that order, because the counter starts again at zero in each
        // run.
        Arrays.sort(files);
        for (File file : files) {
            Properties props = new Properties();
            try (InputStream in = new FileInputStream(file)) {
                props.load(in);
                DCQueueData qData = new DCQueueData();
                qData.fileName = props.getProperty("fileName");
                qData.queueData = props.getProperty("queueData");
                // Missing keys fall back to defaults: queueDataType 0, postTime 0 and resourceId
                // -1, which skips the unique-id check in process. A missing priority or
                // isAgentQueue reads as false.
                qData.queueDataType = Integer.parseInt(props.getProperty("queueDataType", "0"));
                qData.postTime = Long.parseLong(props.getProperty("postTime", "0"));
                qData.customerID = props.getProperty("customerID") == null ? null : Long.valueOf(props.getProperty("customerID"));
                qData.remoteOfficeID = props.getProperty("remoteOfficeID") == null ? null : Long.valueOf(props.getProperty("remoteOfficeID"));
                qData.resourceId = Long.parseLong(props.getProperty("resourceId", "-1"));
                qData.loggingId = props.getProperty("loggingId");
                qData.priority = Boolean.parseBoolean(props.getProperty("priority"));
                qData.isAgentQueue = Boolean.parseBoolean(props.getProperty("isAgentQueue"));
                qData.servletContextPath = props.getProperty("servletContextPath");
                qData.requestURI = props.getProperty("requestURI");
                qData.contentType = props.getProperty("contentType");
                qData.operationValue = props.getProperty("operationValue");
                QueueItem item = new QueueItem(qData, sequence.incrementAndGet());
                item.storeFile = file;
                items.add(item);
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, metaData.queueName + ": cannot read the stored item " + file, ex);
            }
        }
        LOGGER.log(Level.INFO, "{0}: {1} stored items loaded", new Object[]{metaData.queueName, items.size()});
    }

    /**
     * Pairs the data with its queue order. storeFile stays null for memory-only queues, so workers
     * have nothing to delete.
     */
    private static class QueueItem implements Comparable<QueueItem> {
        final DCQueueData data;
        final long sequence;
        File storeFile = null;

        QueueItem(DCQueueData data, long sequence) {
            this.data = data;
            this.sequence = sequence;
        }

        @Override
        public int compareTo(QueueItem other) {
            // Priority items sort first: true against false gives -1. Equal priority falls back to
            // the sequence, so sequences 4 and 9 come out as 4 first.
            if (data.priority != other.data.priority) {
                return data.priority ? -1 : 1;
            }
            return Long.compare(sequence, other.sequence);
        }
    }
}
