/*
 * Consumes entries from the framework queue. For each entry it asks GoogleMgmtManager for the
 * BaseQueueProcessor that matches the entry's data type, runs it, and logs how long processing
 * took. Any exception is caught and logged, so one failing entry does not stop the consumer.
 */
package com.me.mdm.googlemgmt.queue;

import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueDataProcessor;
import com.me.mdm.googlemgmt.GoogleMgmtManager;

import java.util.logging.Level;
import java.util.logging.Logger;

public class GoogleApiProcessor extends DCQueueDataProcessor {
    private static final Logger logger = Logger.getLogger("MDMGoogleMgmtLogger");
    @Override
    public void processData(DCQueueData qData) {
        try{
            // The start time is taken before dispatch, so the logged duration covers the whole
            // processQueueData call.
            long consumingTime = System.currentTimeMillis();
            // Queue data can carry passcodes, so only the file name is logged
            logger.log(Level.INFO,("GoogleApiProcessor started for queue file {0} : Queue Consuming time {1}"),new Object[]{qData.fileName, consumingTime});
            int queueDataType = qData.queueDataType;
            BaseQueueProcessor baseQueueProcessor = GoogleMgmtManager.getQueueProcessor(queueDataType);
            baseQueueProcessor.processQueueData(qData);

            // The timing logs run only when processing succeeds; a thrown exception skips straight
            // to the catch.
            long currentTime = System.currentTimeMillis();
            logger.log(Level.INFO,("Queue File name {0} Time taken for queue processing {1}"),new Object[]{qData.fileName, (currentTime - consumingTime)});
            logger.log(Level.INFO,("Queue End time {0}"),currentTime);

        } catch (Exception e){
            logger.log(Level.SEVERE,("Exception in GoogleApiProcessor - {0}"),e);
        }
    }
}
