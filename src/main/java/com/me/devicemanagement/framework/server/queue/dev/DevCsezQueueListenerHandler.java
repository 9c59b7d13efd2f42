/*
 * Keeps one process-wide list of developer-mode queue listeners and calls each with an event code,
 * the queue definition and the item. The list is copy-on-write, so listeners added or removed
 * during invokeListeners do not affect that pass, and an exception from one listener is logged
 * without stopping the others.
 */
package com.me.devicemanagement.framework.server.queue.dev;

import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueMetaData;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The listeners told of queue events in CSEZ developer mode (SyMUtil.isCsezDevMode()).
 */
public class DevCsezQueueListenerHandler {

    private static final Logger LOGGER = Logger.getLogger("DCQueueLogger");
    private static DevCsezQueueListenerHandler instance = null;
    private final List<DevCsezQueueListener> listeners = new CopyOnWriteArrayList<>();

    public static synchronized DevCsezQueueListenerHandler getInstance() {
        if (instance == null) {
            instance = new DevCsezQueueListenerHandler();
        }
        return instance;
    }

    public void addListener(DevCsezQueueListener listener) {
        listeners.add(listener);
    }

    public void removeListener(DevCsezQueueListener listener) {
        listeners.remove(listener);
    }

    /**
     * Listeners are called in the order they were added, on the caller's thread.
     */
    public void invokeListeners(int event, DCQueueMetaData queueMetaData, DCQueueData queueData) {
        for (DevCsezQueueListener listener : listeners) {
            try {
                listener.queueEventOccurred(event, queueMetaData, queueData);
            } catch (Exception ex) {
                LOGGER.log(Level.WARNING, "Queue listener " + listener.getClass().getName() + " failed on event " + event, ex);
            }
        }
    }
}
