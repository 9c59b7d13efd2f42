/*
 * Turns one Android Management device resource into two agent-style messages, a managed-app status
 * message and an app feedback message, and hands each to MessageProcessor. The device's
 * application reports and non-compliance details are first indexed by package name. The status
 * message is then built by walking the apps the server has recorded for the resource and matching
 * each by package name against both indexes. The feedback message is built only from the
 * application reports' keyed app states. Each of the two steps catches and logs its own
 * exceptions, so a failure while building or sending statuses does not stop the feedback step.
 */
package com.me.mdm.googlemgmt.handlers.androidmgmt;

import com.adventnet.sym.server.mdm.apps.AppsUtil;
import com.google.api.services.androidmanagement.v1.model.ApplicationReport;
import com.google.api.services.androidmanagement.v1.model.Device;
import com.google.api.services.androidmanagement.v1.model.KeyedAppState;
import com.google.api.services.androidmanagement.v1.model.NonComplianceDetail;
import com.me.mdm.agent.handlers.DeviceRequest;
import com.me.mdm.googlemgmt.Utils.DeviceUtil;
import com.me.mdm.googlemgmt.androidmgmt.MsgConstructor;
import com.me.mdm.server.apps.config.feedback.AppFeedbackHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApplicationReportHandler {

    private static final Logger logger = Logger.getLogger("MDMGoogleMgmtLogger");

    /**
     * Both maps are built once and shared by the two steps. A step whose array comes out empty
     * sends nothing.
     */
    public void handleApplicationReports(Long resourceId, String udid, Device device, Long customerId){ //No I18N

        Map<String, ApplicationReport> identifierToApplicationReport = getIdentifierToApplicationReport(device);
        Map<String, NonComplianceDetail> identifierToNonComplianceDetails = getIdentifierToNonComplianceDetails(device);

        logger.log(Level.INFO,"Fetched app details for resId {0} - applicationReports {1}, nonComplianceDetails {2}",new Object[]{resourceId, identifierToApplicationReport,identifierToNonComplianceDetails}); //No I18N

        handleAppInstallationStatusReports(resourceId, udid, customerId, identifierToApplicationReport, identifierToNonComplianceDetails);
        handleAppFeedbackReport(resourceId, udid, identifierToApplicationReport, customerId);

    }

    /**
     * Keys by package name, so a later report for the same package replaces an earlier one. A null
     * or empty report list yields an empty map, and then no catalog app matches. Unlike the
     * non-compliance map, null package names are not filtered here.
     */
    private Map<String, ApplicationReport> getIdentifierToApplicationReport(Device device){
        List<ApplicationReport> applicationReportList = device.getApplicationReports();

        Map<String, ApplicationReport> identifierToApplicationReport = new HashMap<>();
        if(applicationReportList!=null && !applicationReportList.isEmpty()){
            for (ApplicationReport applicationReport : applicationReportList){
                String identifier = applicationReport.getPackageName();
                identifierToApplicationReport.put(identifier, applicationReport);
            }
        }

        return identifierToApplicationReport;
    }

    private Map<String, NonComplianceDetail> getIdentifierToNonComplianceDetails(Device device){
        List<NonComplianceDetail> nonComplianceDetailList = device.getNonComplianceDetails();

        Map<String, NonComplianceDetail> identifierToNonComplianceDetails = new HashMap<>();
        if(nonComplianceDetailList!=null && !nonComplianceDetailList.isEmpty()){
            for(NonComplianceDetail nonComplianceDetail: nonComplianceDetailList){
                String identifier = nonComplianceDetail.getPackageName();
                // Entries without a package name are dropped because they cannot be matched to a
                // catalog app. A later detail for the same package replaces an earlier one.
                if (identifier!=null){
                    identifierToNonComplianceDetails.put(identifier, nonComplianceDetail);
                }
            }
        }

        return identifierToNonComplianceDetails;
    }

    private void handleAppInstallationStatusReports(Long resourceId, String udid, Long customerId, Map<String, ApplicationReport> identifierToApplicationReport, Map<String, NonComplianceDetail> identifierToNonComplianceDetails){
        try{

            // Loads the server's app list for this resource, with -1 and null passed as they
            // stand. The builders below read PackageName, IsMarkedForDelete and CollectionID from
            // each element.
            JSONArray syncAppCatalog = AppsUtil.getInstance().getInstalledAppJSONArrayForResource(resourceId, -1, null);
            JSONArray managedAppStatus = constructManagedAppStatusObj(syncAppCatalog, identifierToApplicationReport, identifierToNonComplianceDetails);

            if(managedAppStatus.length()>0){

                DeviceRequest deviceRequest = MsgConstructor.getInstance().prepareDeviceRequest(udid,"ManagedAppStatus", managedAppStatus, customerId);
                // MessageProcessor queues requests whose MessageType is ManagedAppStatus or
                // ManagedAppFeedback, and only logs other types.
                new MessageProcessor().processRequest(deviceRequest);

            }

        }catch(Exception ex){

            logger.log(Level.SEVERE, "Exception occurred in handleAppInstallationStatusReports - {0}", ex);

        }
    }

    /**
     * Only apps present in the server list are reported; a package that appears in the device
     * reports but not in that list is ignored. One app can add two entries, first from its
     * application report and then from its non-compliance detail. For example, an app with state
     * REMOVED that also has an APP_NOT_INSTALLED detail yields ManagedButUninstalled followed by
     * Failed.
     */
    private JSONArray constructManagedAppStatusObj(JSONArray syncAppCatalog , Map<String, ApplicationReport> identifierToApplicationReport, Map<String, NonComplianceDetail> identifierToNonComplianceDetails){
        JSONArray managedAppStatusForApps = new JSONArray();

        for(int itr = 0; itr < syncAppCatalog.length(); itr++) {
            JSONObject individualAppJson = syncAppCatalog.getJSONObject(itr);
            String identifier = individualAppJson.optString("PackageName");

            if(identifierToApplicationReport.keySet().contains(identifier)) {
                JSONObject individualAppStatus = handleManagedAppStatusForApp(individualAppJson, identifierToApplicationReport.get(identifier));

                if (individualAppStatus!=null){
                    managedAppStatusForApps.put(individualAppStatus);
                }
            }

            if(identifierToNonComplianceDetails.keySet().contains(identifier)) {
                JSONObject individualAppStatus = handleNonComplianceDetails(individualAppJson, identifierToNonComplianceDetails.get(identifier));

                if (individualAppStatus!=null){
                    managedAppStatusForApps.put(individualAppStatus);
                }
            }
        }

        return managedAppStatusForApps;
    }

    /**
     * Returns null when the pair of delete flag and device state has no status, and the caller
     * then adds nothing for this app.
     */
    private JSONObject handleManagedAppStatusForApp(JSONObject individualAppJSON, ApplicationReport applicationReport){

        JSONObject individualAppStatus = null;

        // optBoolean gives false when the key is absent, so such an app is treated as not marked
        // for delete.
        Boolean isMarkedForDelete = individualAppJSON.optBoolean("IsMarkedForDelete");
        String appState = applicationReport.getState();

        String status = null;

        // Marked for delete with REMOVED gives Removed. Not marked with REMOVED gives
        // ManagedButUninstalled. Not marked with INSTALLED gives Managed. Any other pair, such as
        // marked for delete but still INSTALLED, leaves status null.
        if(isMarkedForDelete && appState.equals("REMOVED")){
            status = "Removed";
        }else if(!isMarkedForDelete && appState.equals("REMOVED")){
            status = "ManagedButUninstalled";
        }else if(!isMarkedForDelete && appState.equals("INSTALLED")){
            status = "Managed";
        }

        if(status != null){

            individualAppStatus = new JSONObject();

            individualAppStatus.put("PackageName", applicationReport.getPackageName());
            individualAppStatus.put("Status", status);
            individualAppStatus.put("AppVersion", applicationReport.getVersionName());
            individualAppStatus.put("VersionCode", applicationReport.getVersionCode());
            // optLong gives 0 when the catalog entry has no CollectionID.
            individualAppStatus.put("CollectionID", individualAppJSON.optLong("CollectionID"));

        }

        return individualAppStatus;
    }

    /**
     * Only the APP_NOT_INSTALLED and APP_NOT_UPDATED reasons produce an entry; any other reason
     * returns null.
     */
    private JSONObject handleNonComplianceDetails(JSONObject individualAppJSON, NonComplianceDetail nonComplianceDetail){

        JSONObject individualAppStatus = null;

        String nonComplianceReason = nonComplianceDetail.getNonComplianceReason();


        if(nonComplianceReason.equals("APP_NOT_INSTALLED") || nonComplianceReason.equals("APP_NOT_UPDATED")){

            // Starts as Failed with the generic failure message key. The installation failure
            // reason can then swap in a more specific message or, for IN_PROGRESS, change the
            // status.
            String status = "Failed";
            String errorMsg = "mdm.agent.App_installation_failed_failure";

            String failureReason = nonComplianceDetail.getInstallationFailureReason();

            if(failureReason!=null){

                if(failureReason.equals("NOT_COMPATIBLE_WITH_DEVICE")){
                    errorMsg = "mdm.agent.App_installation_failed_incompatible";
                }else if(failureReason.equals("NOT_AVAILABLE_IN_COUNTRY")){
                    // The message key and a Play link for the package are joined into one string
                    // with the @@@<l> separator.
                    errorMsg = "mdm.appmgmt.afw.no_entitlement_remarks@@@<l>https://play.google.com/work/apps/details?id="+nonComplianceDetail.getPackageName();
                }else if(failureReason.equals("IN_PROGRESS")){
                    // IN_PROGRESS is not treated as a failure. The status becomes QueuedToInstall,
                    // so the ErrorMsg check below skips it and the entry carries only package,
                    // status and collection.
                    status = "QueuedToInstall";
                }
            }

            individualAppStatus = new JSONObject();

            individualAppStatus.put("PackageName", nonComplianceDetail.getPackageName());
            individualAppStatus.put("Status", status);
            individualAppStatus.put("CollectionID", individualAppJSON.optLong("CollectionID"));

            if(status.equals("Failed")){

                individualAppStatus.put("ErrorMsg", errorMsg);

            }
        }

        return individualAppStatus;
    }

    /**
     * The array is wrapped under a Feedbacks key and sent as a ManagedAppFeedback request. Unlike
     * the status step, this step does not consult the server app list, so feedback for any
     * reported package is forwarded.
     */
    private void handleAppFeedbackReport(Long resourceId, String udid, Map<String, ApplicationReport> identifierToApplicationReport, Long customerId){

        try{

            JSONArray feedbackJSONArrayForApps = constructAppFeedbackObj(identifierToApplicationReport);

            if(feedbackJSONArrayForApps.length()>0){

                JSONObject feedbackData = new JSONObject();
                feedbackData.put("Feedbacks", feedbackJSONArrayForApps);

                DeviceRequest deviceRequest = MsgConstructor.getInstance().prepareDeviceRequest(udid,"ManagedAppFeedback", feedbackData, customerId);
                new MessageProcessor().processRequest(deviceRequest);
            }

        }catch(Exception ex){

            logger.log(Level.SEVERE, "Exception occurred in handleAppFeedbackReport - {0}", ex);

        }

    }

    /**
     * Only packages with at least one keyed app state get an entry, and each entry pairs the
     * package name with its converted states.
     */
    private JSONArray constructAppFeedbackObj(Map<String, ApplicationReport> identifierToApplicationReport){

        JSONArray feedbackJSONArrayForApps = new JSONArray();
        for(String identifier : identifierToApplicationReport.keySet()){
            List<KeyedAppState> keyedAppStates = identifierToApplicationReport.get(identifier).getKeyedAppStates();
            if(keyedAppStates != null && !keyedAppStates.isEmpty()){

                JSONObject individualAppFeedbackJSON = new JSONObject();

                individualAppFeedbackJSON.put("PackageName", identifier);
                individualAppFeedbackJSON.put("Feedback", getServerFeedbackJsonFromAPIJson(keyedAppStates));

                feedbackJSONArrayForApps.put(individualAppFeedbackJSON);

            }
        }

        return feedbackJSONArrayForApps;
    }

    /**
     * Converts each keyed app state, in list order, into Key, Message, Severity and TimeStamp.
     * AppFeedbackHandler maps the severity, and DeviceUtil turns the Zulu-format last update time
     * into milliseconds.
     */
    private JSONArray getServerFeedbackJsonFromAPIJson(List<KeyedAppState> keyedAppStateList){

        JSONArray feedbackJSONArray = new JSONArray();

        for(KeyedAppState keyedAppState : keyedAppStateList){
            JSONObject individualFeedbackKey = new JSONObject();

            individualFeedbackKey.put("Key", keyedAppState.getKey());
            individualFeedbackKey.put("Message", keyedAppState.getMessage());
            individualFeedbackKey.put("Severity", new AppFeedbackHandler().getFeedbackSeverity(keyedAppState.getSeverity()));
            individualFeedbackKey.put("TimeStamp", DeviceUtil.getInstance().convertZuluToMillis(keyedAppState.getLastUpdateTime()));

            feedbackJSONArray.put(individualFeedbackKey);
        }

        return feedbackJSONArray;

    }
}
