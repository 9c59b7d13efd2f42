/*
 * Converts one device's declarative app-status JSON into an AppStatusDetailsModel for the iOS
 * status handler. parseDeviceData creates the model, and parseData fills it with the raw
 * parameters, the resource and customer ids, and one IndividualAppDetails per entry of the
 * message.mdm.app array. Each entry's lowercase state string is translated through
 * GET_DDM_APP_STATUS_PROP_MAPPING into the status names that key the IOSAppStatusConstants tables.
 */
package com.me.mdm.server.apps.appstatus.ios;

import com.me.mdm.server.apps.appstatus.AppStatusDetailsModel;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class IOSDDMAppResponseParser {

    public AppStatusDetailsModel parseDeviceData(JSONObject params){
        AppStatusDetailsModel appDetails = new AppStatusDetailsModel();
        parseData(appDetails, params);
        return appDetails;
    }

    private void parseData(AppStatusDetailsModel appStatusDetails, JSONObject params) {

        // The raw parameters are kept on the model alongside the parsed values.
        appStatusDetails.setDeviceParams(params);

        // Ids are stored as strings. org.json's get throws when a key is absent, so RESOURCE_ID
        // and CUSTOMER_ID must both be present.
        String resourceId = String.valueOf(params.get("RESOURCE_ID"));
        appStatusDetails.setResourceId(resourceId);

        String customerId = String.valueOf(params.get("CUSTOMER_ID"));
        appStatusDetails.setCustomerId(customerId);

        // Each optJSON lookup returns null for a missing level, and the next call is made on that
        // result, so message, mdm and app must all be present for the loop to run.
        JSONObject message = params.optJSONObject(IOSAppStatusConstants.DDMAppStatus.Key.MESSAGE);
        JSONObject mdmData = message.optJSONObject(IOSAppStatusConstants.DDMAppStatus.Key.MDM);
        JSONArray appInfo = mdmData.optJSONArray(IOSAppStatusConstants.DDMAppStatus.Key.APP_INFO);

        for (int i = 0; i < appInfo.length(); i++) {
            IndividualAppDetails individualAppDetails = new IndividualAppDetails();
            JSONObject appDetails = appInfo.getJSONObject(i);

            // optString yields an empty string for a missing field, so absent identifiers,
            // versions and names reach the handler as empty strings, not null.
            String identifier = appDetails.optString(IOSAppStatusConstants.DDMAppStatus.Key.IDENTIFIER);
            individualAppDetails.setIdentifier(identifier);

            String version = appDetails.optString(IOSAppStatusConstants.DDMAppStatus.Key.VERSION);
            individualAppDetails.setAppVersion(version);

            String shortVersion = appDetails.optString(IOSAppStatusConstants.DDMAppStatus.Key.SHORT_VERSION);
            individualAppDetails.setAppShortVersion(shortVersion);

            String extVersionID = appDetails.optString(IOSAppStatusConstants.DDMAppStatus.Key.EXTERNAL_VERSION_ID);
            individualAppDetails.setExternalVersionId(extVersionID);

            String name = appDetails.optString(IOSAppStatusConstants.DDMAppStatus.Key.NAME);
            individualAppDetails.setName(name);

            String state = appDetails.optString(IOSAppStatusConstants.DDMAppStatus.Key.STATUS);
            // optBoolean is false when the flag is missing, so only an explicit true overrides the
            // reported state. Example: state "installing" with _removed true becomes "_removed"
            // and maps to Removed.
            Boolean removed = appDetails.optBoolean(IOSAppStatusConstants.DDMAppStatus.Key.REMOVED);

            if (removed){
                state = IOSAppStatusConstants.DDMAppStatus.Key.REMOVED;
            }

            // A state string that is not in the mapping, including an empty one, yields a null
            // status.
            String appStatus = GET_DDM_APP_STATUS_PROP_MAPPING.get(state);

            individualAppDetails.setAppStatus(appStatus);

            // Each entry is stored on the model under its bundle identifier.
            appStatusDetails.setIndividualAppDetails(individualAppDetails, identifier);
        }
    }

    /**
     * One entry per Key state string, each mapped to the DDMAppStatus constant of the same name,
     * including the _removed flag name that the override above writes as the state.
     */
    public static final HashMap<String, String> GET_DDM_APP_STATUS_PROP_MAPPING = new HashMap<String, String>() {
            {
                put(IOSAppStatusConstants.DDMAppStatus.Key.QUEUED, IOSAppStatusConstants.DDMAppStatus.QUEUED);
                put(IOSAppStatusConstants.DDMAppStatus.Key.PROMPTING, IOSAppStatusConstants.DDMAppStatus.PROMPTING);
                put(IOSAppStatusConstants.DDMAppStatus.Key.PROMPTING_FOR_LOGIN, IOSAppStatusConstants.DDMAppStatus.PROMPTING_FOR_LOGIN);
                put(IOSAppStatusConstants.DDMAppStatus.Key.PROMPTING_FOR_UPDATE, IOSAppStatusConstants.DDMAppStatus.PROMPTING_FOR_UPDATE);
                put(IOSAppStatusConstants.DDMAppStatus.Key.PROMPTING_FOR_UPDATE_LOGIN, IOSAppStatusConstants.DDMAppStatus.PROMPTING_FOR_UPDATE_LOGIN);
                put(IOSAppStatusConstants.DDMAppStatus.Key.PROMPTING_FOR_MANAGEMENT, IOSAppStatusConstants.DDMAppStatus.PROMPTING_FOR_MANAGEMENT);
                put(IOSAppStatusConstants.DDMAppStatus.Key.VALIDATING_PURCHASE, IOSAppStatusConstants.DDMAppStatus.VALIDATING_PURCHASE);
                put(IOSAppStatusConstants.DDMAppStatus.Key.VALIDATING_UPDATE, IOSAppStatusConstants.DDMAppStatus.VALIDATING_UPDATE);
                put(IOSAppStatusConstants.DDMAppStatus.Key.UPDATING, IOSAppStatusConstants.DDMAppStatus.UPDATING);
                put(IOSAppStatusConstants.DDMAppStatus.Key.INSTALLING, IOSAppStatusConstants.DDMAppStatus.INSTALLING);
                put(IOSAppStatusConstants.DDMAppStatus.Key.MANAGED, IOSAppStatusConstants.DDMAppStatus.MANAGED);
                put(IOSAppStatusConstants.DDMAppStatus.Key.MANAGED_BUT_UNINSTALLED, IOSAppStatusConstants.DDMAppStatus.MANAGED_BUT_UNINSTALLED);
                put(IOSAppStatusConstants.DDMAppStatus.Key.UNKNOWN, IOSAppStatusConstants.DDMAppStatus.UNKNOWN);
                put(IOSAppStatusConstants.DDMAppStatus.Key.USER_INSTALLED_APPS, IOSAppStatusConstants.DDMAppStatus.USER_INSTALLED_APPS);

                put(IOSAppStatusConstants.DDMAppStatus.Key.USER_REJECTED, IOSAppStatusConstants.DDMAppStatus.USER_REJECTED);
                put(IOSAppStatusConstants.DDMAppStatus.Key.UPDATE_REJECTED, IOSAppStatusConstants.DDMAppStatus.UPDATE_REJECTED);
                put(IOSAppStatusConstants.DDMAppStatus.Key.MANAGEMENT_REJECTED, IOSAppStatusConstants.DDMAppStatus.MANAGEMENT_REJECTED);

                put(IOSAppStatusConstants.DDMAppStatus.Key.FAILED, IOSAppStatusConstants.DDMAppStatus.FAILED);
                put(IOSAppStatusConstants.DDMAppStatus.Key.REMOVED, IOSAppStatusConstants.DDMAppStatus.REMOVED);
            }
        };
}
