/*
 * Consumes queued enrollment commands. The JSON string is read into BaseQueueData with Jackson,
 * and only the command name AMAPIEnrollmentSync, matched case-insensitively, triggers work. That
 * work builds a request holding just the customer ID and passes it, with the business store ID, to
 * AndroidMgmtSyncTasks.enrollmentSync. Other command names are ignored silently, and any exception
 * is logged rather than rethrown.
 */
package com.me.mdm.googlemgmt.handlers.androidmgmt;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.me.mdm.googlemgmt.AndroidMgmtSyncTasks;
import com.me.mdm.googlemgmt.Model.GoogleMgmtRequestModel;
import com.me.mdm.googlemgmt.queue.model.BaseQueueData;

import java.util.logging.Level;

public class EnrollmentRequestHandler extends ProcessRequestHandler {

    @Override
    public void processRequest(String queueDataStr) {
        try {
            BaseQueueData queueData = (BaseQueueData) getQueueDataFromStr(queueDataStr);
            String commandName = queueData.getCommandName();

            if(commandName.equalsIgnoreCase("AMAPIEnrollmentSync")){
                initiateEnrollmentSync(queueData);
            }

        } catch (Exception exception) {
            logger.log(Level.SEVERE, "Exception while initiating enrollment sync from queue", exception);
        }
    }

    @Override
    public Object getQueueDataFromStr(String queueDataStr) throws Exception {
        ObjectMapper objectMapper = new ObjectMapper();
        return objectMapper.readValue(queueDataStr, BaseQueueData.class);
    }

    public void initiateEnrollmentSync(BaseQueueData queueData) throws Exception {

        GoogleMgmtRequestModel request = new GoogleMgmtRequestModel();
        request.setCustomerID(queueData.getCustomerID());

        AndroidMgmtSyncTasks.getInstance().enrollmentSync(request, queueData.getBusinessStoreID());

    }

}
