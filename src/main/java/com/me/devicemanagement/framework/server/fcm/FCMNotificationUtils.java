/*
 * Front end that creates a new FCMHandler for each call, so no handler state survives between
 * calls other than FirebaseApp's registry of apps by name. sendNotificationToApp runs the full
 * credential, initialization, send and sorting sequence, and the other methods pass database reads
 * and writes straight through.
 */
package com.me.devicemanagement.framework.server.fcm;

import com.adventnet.persistence.DataAccessException;
import com.google.firebase.messaging.BatchResponse;
import com.google.firebase.messaging.MulticastMessage;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class FCMNotificationUtils {

    private String appName;
    private JSONObject serviceAccountJSON;

    // Constructors

    public FCMNotificationUtils() {}

    /**
     * Only this constructor sets the app name and project JSON that sendNotificationToApp needs.
     * With the no-argument constructor both stay null.
     */
    public FCMNotificationUtils(String appName, JSONObject serviceAccountJSON) {
        this.appName = appName;
        this.serviceAccountJSON = serviceAccountJSON;
    }

    /**
     * resourceList must be in the same order as the tokens in the message, because results are
     * matched to resources by index.
     */
    public HashMap sendNotificationToApp(MulticastMessage multicastMessage, List resourceList, List<String> notificationTokenList) throws Exception {
        FCMHandler handler = new FCMHandler();
        // The stored JSON is completed in place, and the field now holds the full credential.
        serviceAccountJSON = handler.generateServiceAccountJSON(serviceAccountJSON);

        handler.intializeFirebaseApp(appName, serviceAccountJSON);
        BatchResponse response = handler.sendMessageToFCM(multicastMessage);
        return handler.processBatchResponse(response, resourceList);
    }

    public String getProjectDetailsID(int appCode) throws DataAccessException {
        return new FCMHandler().checkForProjectDetailsId(appCode);
    }

    public JSONObject getFCMProjectDetails(int appCode) {
        return new FCMHandler().checkForFCMProjectDetails(appCode);
    }

    public JSONObject getFCMDetailsForUEMApp(int appCode) {
        return new FCMHandler().fetchForUemsAppFCMDetails(appCode);
    }

    public void updateFCMAgentDetailsInDB(JSONObject fcmKeysFromCloud, int appID) throws DataAccessException {
        new FCMHandler().updateFCMDetailsInDB(fcmKeysFromCloud, appID);
    }
}
