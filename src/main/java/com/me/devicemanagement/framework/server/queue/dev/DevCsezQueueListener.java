package com.me.devicemanagement.framework.server.queue.dev;

import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueMetaData;

/**
 * Told of queue events in CSEZ developer mode: 1 = an item was added, 2 = an item was processed.
 */
public interface DevCsezQueueListener {

    public void queueEventOccurred(int event, DCQueueMetaData queueMetaData, DCQueueData queueData);
}
