/*
 * Wraps a Play EMM request in a JSON envelope of customerId, requestType and data, and posts it as
 * a DCQueueData item to the "google-mgmt-api-processor" queue through the MDM queue
 * implementation. The item's file name is built from the customer, the post time and the
 * lower-cased request type. Any failure is logged and swallowed, so the caller gets no signal that
 * nothing was queued.
 */
package com.me.mdm.server.apps.android.afw.queue;

import com.me.devicemanagement.framework.server.queue.DCQueue;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueHandler;
import com.me.mdm.googlemgmt.Constants.GoogleMgmtConstants;
import com.me.mdm.server.factory.MDMApiFactoryProvider;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Posts Play EMM (Android for Work) requests to the Google management queue. The queue processor
 * picks the Play EMM processor through the PLAYEMM_MGMT data type.
 */
public class PlayEMMQueueHandler {

    private static final Logger logger = Logger.getLogger("MDMBStoreLogger");

    public PlayEMMQueueHandler() {
    }

    public void postDataToQueue(Long customerId, String requestType, JSONObject data) {
        try {
            JSONObject queueJSON = new JSONObject();
            queueJSON.put("customerId", customerId);
            queueJSON.put("requestType", requestType);
            queueJSON.put("data", data);
            DCQueue queue = DCQueueHandler.getQueue("google-mgmt-api-processor");
            DCQueueData queueData = new DCQueueData();
            // postTime is read once and reused in the file name, so both agree; for example,
            // customer 5, time 1700 and type "ABC" give the file name "5_1700_abc".
            queueData.postTime = System.currentTimeMillis();
            queueData.queueData = queueJSON.toString();
            queueData.queueDataType = GoogleMgmtConstants.PLAYEMM_MGMT;
            // requestType must be non-null, because toLowerCase on null throws a
            // NullPointerException; the catch below logs it and the item is never queued.
            queueData.fileName = customerId + "_" + queueData.postTime + "_" + requestType.toLowerCase();
            logger.log(Level.INFO, "Play EMM request {0} queued for customer {1} in {2}", new Object[]{requestType, customerId, queueData.fileName});
            MDMApiFactoryProvider.getMdmQueueImpl().addToQueue(queueData, requestType, queue);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while adding Play EMM request to queue", ex);
        }
    }
}
