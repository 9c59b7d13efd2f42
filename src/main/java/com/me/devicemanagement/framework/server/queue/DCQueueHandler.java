/*
 * Loads the queue definitions on first use, builds one DCQueue per listed name and caches the map
 * in a static field; once loaded, the file is not read again. startQueues and stopQueues start or
 * stop every cached queue and keep a started flag, so a second startQueues call does nothing.
 * getQueue and addToQueue resolve a name against the same map. Loading, starting and stopping all
 * hold the class lock.
 */
package com.me.devicemanagement.framework.server.queue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Hands out the named DCQueues. The queues and their processors are defined in
 * ${server.home}/conf/DeviceManagementFramework/queue/dc-queue-definitions.properties:
 * "queues" lists the names; per queue "NAME.processor" (class extending DCQueueDataProcessor),
 * "NAME.memoryOnly", "NAME.threads" and "NAME.sleepBetweenProcess" (ms). Items of file-backed
 * queues are kept under ${server.home}/dc-queue/NAME. The start calls startQueues().
 */
public class DCQueueHandler {

    private static final Logger LOGGER = Logger.getLogger("DCQueueLogger");
    private static Map<String, DCQueue> queues = null;
    private static boolean started = false;

    public static String getDefinitionFile() {
        return System.getProperty("server.home") + File.separator + "conf" + File.separator + "DeviceManagementFramework"
                + File.separator + "queue" + File.separator + "dc-queue-definitions.properties";
    }

    /**
     * A non-numeric threads or sleepBetweenProcess value throws NumberFormatException before
     * queues is assigned, so the next call reads the file again. Example: "queues=a, ,b" yields a
     * and b in file order, the blank entry being skipped.
     */
    private static synchronized Map<String, DCQueue> getQueues() throws Exception {
        if (queues == null) {
            Properties definitions = new Properties();
            try (InputStream in = new FileInputStream(getDefinitionFile())) {
                definitions.load(in);
            }
            Map<String, DCQueue> loaded = new LinkedHashMap<>();
            for (String name : definitions.getProperty("queues", "").split(",")) {
                name = name.trim();
                if (name.isEmpty()) {
                    continue;
                }
                DCQueueMetaData metaData = new DCQueueMetaData();
                metaData.queueName = name;
                String processor = definitions.getProperty(name + ".processor", "").trim();
                // An empty processor value becomes null rather than an empty class name.
                metaData.processorClassName = processor.isEmpty() ? null : processor;
                metaData.memoryOnly = Boolean.parseBoolean(definitions.getProperty(name + ".memoryOnly", "false").trim());
                metaData.threadCount = Integer.parseInt(definitions.getProperty(name + ".threads", "1").trim());
                metaData.sleepBetweenProcess = Long.parseLong(definitions.getProperty(name + ".sleepBetweenProcess", "0").trim());
                // Each file-backed queue gets its own folder named after the queue under
                // server.home.
                metaData.queueFolder = System.getProperty("server.home") + File.separator + "dc-queue" + File.separator + name;
                loaded.put(name, new DCQueue(metaData));
            }
            queues = loaded;
            LOGGER.log(Level.INFO, "DC queues defined: {0}", queues.keySet());
        }
        return queues;
    }

    /** Creates the defined queues (if not yet) and starts their workers. */
    public static synchronized void startQueues() throws Exception {
        if (started) {
            return;
        }
        // started is set only after the loop, so it stays false if any queue fails to start.
        for (DCQueue queue : getQueues().values()) {
            queue.start();
        }
        started = true;
    }

    /**
     * Does nothing if the definitions were never loaded; otherwise it calls stop on every queue,
     * including ones that were never started.
     */
    public static synchronized void stopQueues() {
        if (queues == null) {
            return;
        }
        for (DCQueue queue : queues.values()) {
            queue.stop();
        }
        started = false;
    }

    /** The queue of the given name; an exception when no such queue is defined. */
    public static DCQueue getQueue(String queueName) throws Exception {
        // getQueues may load the definitions here, so a lookup before startQueues creates the
        // queues without starting them.
        DCQueue queue = getQueues().get(queueName);
        if (queue == null) {
            throw new Exception("No DC queue named " + queueName + " is defined in " + getDefinitionFile());
        }
        return queue;
    }

    public static void addToQueue(String queueName, DCQueueData qData) throws Exception {
        getQueue(queueName).addToQueue(qData);
    }
}
