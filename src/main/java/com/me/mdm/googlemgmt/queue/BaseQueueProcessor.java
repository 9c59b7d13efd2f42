/*
 * Abstract base to which GoogleApiProcessor dispatches queue entries, chosen by data type.
 */
package com.me.mdm.googlemgmt.queue;

import com.me.devicemanagement.framework.server.queue.DCQueueData;

public abstract class BaseQueueProcessor {
    public abstract void processQueueData(DCQueueData qData);
}
