/*
 * Routes device requests by their MessageType field. The request data must be a JSONObject. It is
 * flattened into a string map for lookups before CMDRepType is added, so the map lacks that key
 * while the queued JSON has it. Enrollment, ManagedAppStatus and ManagedAppFeedback requests are
 * serialized and queued. EnrollmentFailure passes the map to
 * AndroidEnrollment.updateEnrollmentfailed. Any other type is only logged. processRequest always
 * returns null.
 */
package com.me.mdm.googlemgmt.handlers.androidmgmt;

import com.adventnet.sym.server.mdm.android.AndroidEnrollment;
import com.adventnet.sym.server.mdm.util.JSONUtil;
import com.me.mdm.agent.handlers.BaseProcessDeviceRequestHandler;
import com.me.mdm.agent.handlers.DeviceRequest;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class MessageProcessor extends BaseProcessDeviceRequestHandler {

    Logger logger = Logger.getLogger("MDMGoogleMgmtLogger");

    @Override
    public String processRequest(DeviceRequest deviceRequest) throws Exception {
        JSONObject requestJSON = (JSONObject) deviceRequest.deviceRequestData;
        HashMap<String, String> hmap = JSONUtil.getInstance().ConvertJSONObjectToHash(requestJSON);
        requestJSON.put("CMDRepType", deviceRequest.repositoryType);
        String messageType = null;
        String responseData = null;

        if (hmap.containsKey("MessageType")) {
            messageType = hmap.get("MessageType");
        }

        logger.log(Level.INFO, "[MessageProcessor] The message type received is {0}", messageType);
        if (messageType != null) {
            switch (messageType) {
                case "Enrollment":
                    logger.log(Level.INFO, "[MessageProcessor] Android MessageType: {0} ERID: {1} UDID: {2}",
                            new Object[]{messageType, hmap.get("EnrollmentReqID"), hmap.get("UDID")});

                    addToQueue(deviceRequest, requestJSON);
                    break;
                case "EnrollmentFailure":
                    AndroidEnrollment.updateEnrollmentfailed(hmap);
                    break;
                case "ManagedAppFeedback":
                case "ManagedAppStatus":
                   addToQueue(deviceRequest, requestJSON);
                   break;
                default:
                    logger.log(Level.WARNING, "[MessageProcessor] Unhandled message type: {0}", messageType);
                    break;
            }
        } else {
            logger.log(Level.WARNING, "[MessageProcessor] No message type found in JSON object");
        }
        return responseData;
    }

    private void addToQueue(DeviceRequest deviceRequest, JSONObject requestJSON) throws Exception {
        // Every queued message uses the same queue type value, 121, with the full JSON as the
        // payload.
        addResponseToQueue(deviceRequest, requestJSON.toString(), 121);
    }

}
