package com.me.devicemanagement.framework.server.queue;

/**
 * The definition of a DCQueue, read from
 * conf/DeviceManagementFramework/queue/dc-queue-definitions.properties.
 */
public class DCQueueMetaData {

    public String queueName = null;
    /** Class (extending DCQueueDataProcessor) created for each item; null when none is configured. */
    public String processorClassName = null;
    /** Memory-only queues keep their items in memory; the others also keep each item in a file until it is processed. */
    public boolean memoryOnly = false;
    /** Number of worker threads of the queue. */
    public int threadCount = 1;
    /** Pause (ms) a processor takes after each item. */
    public long sleepBetweenProcess = 0L;
    /** Folder of the items of a file-backed queue. */
    public String queueFolder = null;

    @Override
    public String toString() {
        return "DCQueueMetaData{queueName=" + queueName + ", processor=" + processorClassName + ", memoryOnly=" + memoryOnly
                + ", threads=" + threadCount + ", sleepBetweenProcess=" + sleepBetweenProcess + "}";
    }
}
