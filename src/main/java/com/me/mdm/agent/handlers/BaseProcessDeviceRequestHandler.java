package com.me.mdm.agent.handlers;

import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueHandler;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base of the handlers that process a device message. Messages that need the full enrollment or
 * inventory processing are not handled inline but posted to the agent message queue.
 */
public abstract class BaseProcessDeviceRequestHandler {

    /**
     * Queue that receives device messages for background processing. No code of this code base
     * names the product's queue for these messages, so this name is the server's own; it is
     * defined in dc-queue-definitions.properties, without a processor.
     */
    public static final String DEVICE_MESSAGE_QUEUE = "mdm-data";

    private static final Logger QUEUE_LOGGER = Logger.getLogger("MDMQueueLogger");

    public abstract String processRequest(DeviceRequest deviceRequest) throws Exception;

    /**
     * Posts the message text to the device message queue. queueType tells the consumer how to
     * read the data. The file name carries the customer, the device and the post time.
     */
    public void addResponseToQueue(DeviceRequest deviceRequest, String data, int queueType) throws Exception {
        DCQueueData queueData = new DCQueueData();
        queueData.postTime = System.currentTimeMillis();
        queueData.queueData = data;
        queueData.queueDataType = queueType;
        queueData.fileName = deviceRequest.customerID + "_" + deviceRequest.deviceUDID + "_" + queueData.postTime + ".txt";
        QUEUE_LOGGER.log(Level.INFO, "Adding device message to queue {0} file {1} type {2}", new Object[]{DEVICE_MESSAGE_QUEUE, queueData.fileName, queueType});
        DCQueueHandler.addToQueue(DEVICE_MESSAGE_QUEUE, queueData);
    }
}
