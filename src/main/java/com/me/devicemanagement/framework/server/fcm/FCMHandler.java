/*
 * Sends Firebase Cloud Messaging multicast notifications using credentials built from database
 * rows, and reads and writes the per-app FCM settings. The send path has a fixed order:
 * generateServiceAccountJSON completes the stored project fields into a full service-account JSON,
 * intializeFirebaseApp turns that into refreshed OAuth credentials and registers a named
 * FirebaseApp in the firebaseApp field, sendMessageToFCM sends through that app, and
 * processBatchResponse sorts each per-token result by position. The query methods look up
 * UEMSAppToFCMProjectRel, FCMProjectDetails and UEMSAppDetails by app code. The two fetch methods
 * and the update method catch their errors and log them instead of throwing.
 */
package com.me.devicemanagement.framework.server.fcm;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.google.auth.oauth2.GoogleCredentials;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.messaging.BatchResponse;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingException;
import com.google.firebase.messaging.MessagingErrorCode;
import com.google.firebase.messaging.MulticastMessage;
import com.google.firebase.messaging.SendResponse;
import com.me.devicemanagement.framework.server.proxy.ProxyHttpTransport;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class FCMHandler {

    private static final Logger LOGGER = Logger.getLogger("PushNotificationLogger");

    /**
     * Null until intializeFirebaseApp completes on this instance; sendMessageToFCM reads it, so
     * initialization must come first.
     */
    private FirebaseApp firebaseApp;

    /**
     * The access token is requested for the Firebase messaging scope alone.
     */
    private static final String MESSAGING_SCOPES[] = { FCMConstants.GeneralKeys.MESSAGING_SCOPE };

    /**
     * Fills in the fixed credential fields on the passed object itself and returns that same
     * object. For a non-empty input, client_email must already be present, because getString
     * throws a JSONException when the key is missing. A null or empty input is only logged and
     * returned unchanged, so a null stays null for the caller.
     */
    protected JSONObject generateServiceAccountJSON(JSONObject serviceAccountData) {
        if (serviceAccountData != null && serviceAccountData.length() > 0) {
            serviceAccountData.put(FCMConstants.ServiceAccountKeys.TYPE, FCMConstants.ServiceAccountValues.SERVICE_ACCOUNT);
            serviceAccountData.put(FCMConstants.ServiceAccountKeys.AUTH_URI, FCMConstants.ServiceAccountValues.AUTH_URL);
            serviceAccountData.put(FCMConstants.ServiceAccountKeys.TOKEN_URI, FCMConstants.ServiceAccountValues.FCM_TOKEN_URL);
            serviceAccountData.put(FCMConstants.ServiceAccountKeys.AUTH_PROVIDER_X509_CERT_URL, FCMConstants.ServiceAccountValues.AUTH_PROVIDER_URL);
            // The certificate URL is the certificate prefix followed by the client email, giving
            // one URL per service account.
            serviceAccountData.put(FCMConstants.ServiceAccountKeys.CLIENT_X509_CERT_URL, FCMConstants.ServiceAccountValues.CERT_URL + serviceAccountData.getString(FCMConstants.ServiceAccountKeys.CLIENT_EMAIL));
            serviceAccountData.put(FCMConstants.ServiceAccountKeys.UNIVERSAL_DOMAIN, FCMConstants.ServiceAccountValues.UNIVERSAL_DOMAIN_URL);
            LOGGER.log(Level.INFO, "Successfully generated Service Account JSON");
        } else {
            LOGGER.log(Level.SEVERE, "FCM Project details JSON is empty");
        }
        return serviceAccountData;
    }

    /**
     * Serializes the JSON to bytes and parses it as a service-account credential, sending token
     * requests through a proxy-aware transport aimed at the OAuth host. The credential is then
     * scoped for messaging and refreshed at once.
     */
    private GoogleCredentials getGoogleCredentials(JSONObject fcmData) throws Exception {
        // setting connection for oauth2.googleapis.com to get the access token
        ProxyHttpTransport transport = new ProxyHttpTransport();
        transport.getProxyHttpTransport(FCMConstants.GeneralKeys.OAUTH2_GOOGLEAPIS);
        GoogleCredentials googleCredentials = GoogleCredentials
            .fromStream(new ByteArrayInputStream(fcmData.toString().getBytes()), transport)
            .createScoped(Arrays.asList(MESSAGING_SCOPES));
        // Refreshing here makes a bad private key or an unreachable token endpoint throw now,
        // before any FirebaseApp is touched.
        googleCredentials.refresh();// refreshing the credentials, so that we can generate a fresh access token
        LOGGER.log(Level.INFO, "Google Credentials for OAuth token generation is set for the Firebase app initialization");
        return googleCredentials;
    }

    /**
     * Credentials are built and refreshed before the name lookup, so a token request happens on
     * every call. If an app with appName is already registered it is deleted and registered again
     * with these new options.
     */
    protected void intializeFirebaseApp(String appName, JSONObject fcmData) throws Exception {
        firebaseApp = null;// invalidating the firebase app, so that re-initialization is valid.
        LOGGER.log(Level.INFO, "{0} : FirebaseApp initialization starts ... ", appName);

        ProxyHttpTransport fcmTransport = new ProxyHttpTransport();// setting connection for fcm.googleapis.com for the firebase app
        // Credentials are built inside this builder chain, so a failed token refresh throws before
        // an existing app of the same name is deleted, and the field stays null.
        FirebaseOptions options = FirebaseOptions.builder()
            .setHttpTransport(fcmTransport.getProxyHttpTransport(FCMConstants.GeneralKeys.FCM_URL))
            .setCredentials(getGoogleCredentials(fcmData))
            .build();

        // delete an already registered app with the same name, then register it with the new options
        Iterable<FirebaseApp> existingApps = FirebaseApp.getApps();
        // FirebaseApp.initializeApp rejects a name that is already registered, so a matching app
        // has to be deleted before re-registering with the new options.
        for (FirebaseApp app : existingApps) {
            if (app.getName().equals(appName)) {
                app.delete();
            }
        }
        firebaseApp = FirebaseApp.initializeApp(options, appName);
        LOGGER.log(Level.INFO, "FirebaseApp successfully initialized.");
    }

    /**
     * Pairs each send result with the resource at the same index, so resourceList must follow the
     * token order of the message and be at least as long as the responses. For example, results
     * [message id, UNREGISTERED, UNAVAILABLE] for resources [r0, r1, r2] give success [r0],
     * re-register [r1] and failure [r2]. The map always holds all three keys, with empty lists
     * when there are no responses.
     */
    protected HashMap processBatchResponse(BatchResponse response, List resourceList) {
        HashMap resultMap = new HashMap();
        List notificationSuccessList = new ArrayList();
        List notificationFailureList = new ArrayList();// FCM failed list
        List notificationReRegisterList = new ArrayList();// Token is unavailable in FCM
        if (!response.getResponses().isEmpty()) {
            List<SendResponse> responses = response.getResponses();
            for (int i = 0; i < responses.size(); i++) {
                // A null message id marks a failed send, and the failure reason is then read from
                // its exception.
                String result = responses.get(i).getMessageId();// null if it is a failed notification
                if (result == null) {
                    if (responses.get(i).getException().getMessagingErrorCode() == MessagingErrorCode.UNREGISTERED) {
                        // Exception reasons :
                        // Indicates that the registration token is no longer valid due to one of the following reasons:
                        // The registration token is not registered - (or)
                        // registration token has expired - (or)
                        // the client app unregistered - (or)
                        // the registration token is no longer valid because the client app has been updated.
                        notificationReRegisterList.add(resourceList.get(i));
                        LOGGER.log(Level.WARNING, "FCM notification failed due to {0}, resource id : {1} added to reRegister List", new Object[] { responses.get(i).getException(), resourceList.get(i) });
                    } else if (responses.get(i).getException().getMessagingErrorCode() == MessagingErrorCode.INVALID_ARGUMENT) {
                        // Exception Reason : required arguments are missing or have invalid values for the context in which they are used
                        notificationReRegisterList.add(resourceList.get(i));
                        LOGGER.log(Level.WARNING, "FCM notification failed due to {0}, resource id : {1} added to reRegister List", new Object[] { responses.get(i).getException(), resourceList.get(i) });
                    } else {
                        notificationFailureList.add(resourceList.get(i));
                        LOGGER.log(Level.SEVERE, "FCM notification failed due to {0}, resource id : {1} added to failed list", new Object[] { responses.get(i).getException(), resourceList.get(i) });
                    }
                } else {
                    notificationSuccessList.add(resourceList.get(i));
                    LOGGER.log(Level.INFO, "FCM notification Success, resource id : {1} added to success list", new Object[] { responses.get(i).getException(), resourceList.get(i) });
                }
            }
        }
        // Callers read the results by these exact key strings.
        resultMap.put("NotificationSuccessList", notificationSuccessList);
        resultMap.put("NotificationFailureList", notificationFailureList);
        resultMap.put("NotificationReRegisterList", notificationReRegisterList);
        return resultMap;
    }

    /**
     * sendEachForMulticast sends one request per token and returns the per-token results in token
     * order, which processBatchResponse relies on. A FirebaseMessagingException is thrown only
     * when the whole call fails.
     */
    protected BatchResponse sendMessageToFCM(MulticastMessage message) throws FirebaseMessagingException {
        FirebaseMessaging firebaseMessaging = FirebaseMessaging.getInstance(firebaseApp);
        BatchResponse response = firebaseMessaging.sendEachForMulticast(message);
        return response;
    }

    /**
     * Reads FCM_PROJECT_DETAILS_ID from the first relation row for the app code and returns it as
     * text. If the value read is null, String.valueOf gives the text "null".
     */
    protected String checkForProjectDetailsId(int appCode) throws DataAccessException {
        Criteria appCodeCriteria = new Criteria(new Column("UEMSAppToFCMProjectRel", "UEMS_APP_CODE"), appCode, 0);
        DataObject dataObject = SyMUtil.getPersistence().get("UEMSAppToFCMProjectRel", appCodeCriteria);
        Long fcmProjectDetailsID = (Long) dataObject.getFirstValue("UEMSAppToFCMProjectRel", "FCM_PROJECT_DETAILS_ID");
        return String.valueOf(fcmProjectDetailsID);
    }

    /**
     * Used only to check whether a relation row exists for the app code. The row's ID is read
     * again separately by checkForProjectDetailsId.
     */
    private DataObject getFCMSecretsDO(int appCode) throws DataAccessException {
        SelectQuery selectQuery = new SelectQueryImpl(new Table("UEMSAppToFCMProjectRel"));
        selectQuery.addSelectColumn(new Column("UEMSAppToFCMProjectRel", "UEMS_APP_CODE"));
        selectQuery.addSelectColumn(new Column("UEMSAppToFCMProjectRel", "FCM_PROJECT_DETAILS_ID"));
        Criteria c = new Criteria(new Column("UEMSAppToFCMProjectRel", "UEMS_APP_CODE"), appCode, 0);
        selectQuery.setCriteria(c);
        DataObject dataObject = SyMUtil.getPersistenceLite().get(selectQuery);
        return dataObject;
    }

    /**
     * Builds the six project fields that generateServiceAccountJSON later completes. The result is
     * an empty JSON object when no relation row exists, when no details row matches, or when any
     * exception occurs, so callers must check for emptiness instead of catching errors.
     */
    protected JSONObject checkForFCMProjectDetails(int appCode) {
        LOGGER.log(Level.INFO, "Fetching FCM Project details from DB for {0} appCode", appCode);
        JSONObject projectDetailsJSON = new JSONObject();
        try {
            DataObject dataObject = getFCMSecretsDO(appCode);
            if (!dataObject.isEmpty()) {
                String projectDetailsRowID = checkForProjectDetailsId(appCode);
                SelectQuery selectQuery = new SelectQueryImpl(new Table("FCMProjectDetails"));
                // The details ID column is matched against the string form of the ID returned by
                // checkForProjectDetailsId.
                Criteria c = new Criteria(new Column("FCMProjectDetails", "FCM_PROJECT_DETAILS_ID"), projectDetailsRowID, 0);
                selectQuery.setCriteria(c);
                selectQuery.addSelectColumn(new Column("FCMProjectDetails", "*"));
                DataObject fcmProjectDetailsDO = SyMUtil.getPersistence().get(selectQuery);
                if (fcmProjectDetailsDO != null && !fcmProjectDetailsDO.isEmpty()) {
                    // Only the first matching details row is used.
                    Row oauth2Row = fcmProjectDetailsDO.getFirstRow("FCMProjectDetails");
                    projectDetailsJSON.put(FCMConstants.ServiceAccountKeys.PROJECT_ID, (String) oauth2Row.get("FCM_PROJECT_ID"));
                    projectDetailsJSON.put(FCMConstants.ServiceAccountKeys.PRIVATE_KEY_ID, (String) oauth2Row.get("PRIVATE_KEY_ID"));
                    projectDetailsJSON.put(FCMConstants.ServiceAccountKeys.PRIVATE_KEY, (String) oauth2Row.get("PRIVATE_KEY"));
                    projectDetailsJSON.put(FCMConstants.ServiceAccountKeys.CLIENT_EMAIL, (String) oauth2Row.get("CLIENT_EMAIL"));
                    projectDetailsJSON.put(FCMConstants.ServiceAccountKeys.CLIENT_ID, (String) oauth2Row.get("CLIENT_ID"));
                    projectDetailsJSON.put(FCMConstants.ServiceAccountKeys.PROJECT_SENDER_ID, (String) oauth2Row.get("FCM_PROJECT_SENDER_ID"));
                    LOGGER.log(Level.INFO, "Successfully fetched FCM Project details from DB for {0} appCode", appCode);
                }
            } else {
                LOGGER.log(Level.WARNING, "FCM Project details is empty");
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while fetching FCM Project details", ex);
        }
        return projectDetailsJSON;
    }

    /**
     * Returns the agent app ID and API key for the app code, or an empty object when no row is
     * found or the query fails.
     */
    protected JSONObject fetchForUemsAppFCMDetails(int appCode) {
        JSONObject fcmDetailsForUemsApp = new JSONObject();
        try {
            LOGGER.log(Level.INFO, "Fetching FCM details for uem app from DB for {0} appCode", appCode);
            SelectQuery selectQuery = new SelectQueryImpl(new Table("UEMSAppDetails"));
            selectQuery.addSelectColumn(new Column("UEMSAppDetails", "UEMS_APP_CODE"));
            selectQuery.addSelectColumn(new Column("UEMSAppDetails", "FCM_AGENT_APP_ID"));
            selectQuery.addSelectColumn(new Column("UEMSAppDetails", "FCM_AGENT_API_KEY"));
            Criteria appCodeCriteria = new Criteria(new Column("UEMSAppDetails", "UEMS_APP_CODE"), appCode, 0);
            selectQuery.setCriteria(appCodeCriteria);
            DataObject uemsAppDO = SyMUtil.getPersistence().get(selectQuery);
            if (uemsAppDO != null && !uemsAppDO.isEmpty()) {
                Row row = uemsAppDO.getFirstRow("UEMSAppDetails");
                // org.json removes a key when put is given null, so a null column leaves that key
                // out of the result instead of storing null.
                fcmDetailsForUemsApp.put(FCMConstants.AppDetails.FCM_AGENT_APP_ID, (String) row.get("FCM_AGENT_APP_ID"));
                fcmDetailsForUemsApp.put(FCMConstants.AppDetails.FCM_AGENT_API_KEY, (String) row.get("FCM_AGENT_API_KEY"));
                LOGGER.log(Level.INFO, "Successfully fetched FCM Project details from DB for {0} appCode", appCode);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while fetching FCM details for uems app", ex);
        }

        return fcmDetailsForUemsApp;
    }

    /**
     * Writes the agent API key and app ID to every UEMSAppDetails row with this app code. No row
     * is inserted when none exists. Failures are logged and swallowed.
     */
    protected void updateFCMDetailsInDB(JSONObject fcmDetailsFromCloud, int appCode) {
        try {
            // optString yields an empty string for a missing key, so the emptiness check below
            // skips the update when either value is missing or blank.
            String fcmApiKey = String.valueOf(fcmDetailsFromCloud.optString(FCMConstants.AppDetails.FCM_AGENT_API_KEY));
            String fcmAppID = String.valueOf(fcmDetailsFromCloud.optString(FCMConstants.AppDetails.FCM_AGENT_APP_ID));
            if (!fcmApiKey.isEmpty() && !fcmAppID.isEmpty()) {
                UpdateQuery updateQuery = new UpdateQueryImpl("UEMSAppDetails");
                updateQuery.setUpdateColumn("FCM_AGENT_API_KEY", fcmApiKey);
                updateQuery.setUpdateColumn("FCM_AGENT_APP_ID", fcmAppID);
                Criteria c = new Criteria(new Column("UEMSAppDetails", "UEMS_APP_CODE"), appCode, 0);
                updateQuery.setCriteria(c);
                SyMUtil.getPersistence().update(updateQuery);
                LOGGER.log(Level.INFO, "FCM initialization keys updated successfully");
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while updating FCM details for UEMS app in DB", ex);
        }
    }
}
