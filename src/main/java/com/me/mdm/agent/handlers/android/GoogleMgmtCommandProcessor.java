/*
 * Records Google's answer to a command sent through the Android Management API. processResponse
 * picks a branch by the response's type: device reads run processAssetScan for each device, which
 * queues an AssetScan inventory message, reports the device's apps and then marks success.
 * Deletions, command results and a JSON outcome only record success or failure. Every per-device
 * result ends in updateStatus, which writes a GoogleMgmtCommandStatus row and never throws.
 */
package com.me.mdm.agent.handlers.android;

import com.adventnet.sym.server.mdm.core.ManagedDeviceHandler;
import com.adventnet.sym.server.mdm.util.MDMDBUtil;
import com.google.api.client.googleapis.json.GoogleJsonError;
import com.google.api.services.androidmanagement.v1.model.Device;
import com.me.mdm.agent.handlers.DeviceRequest;
import com.me.mdm.googlemgmt.Model.Command.CommandResponseModel;
import com.me.mdm.googlemgmt.Model.CommandProcessorModel;
import com.me.mdm.googlemgmt.Model.DevicesAPIResponseStatusModel;
import com.me.mdm.googlemgmt.Model.DevicesDeletionStatusModel;
import com.me.mdm.googlemgmt.androidmgmt.MsgConstructor;
import com.me.mdm.googlemgmt.core.Inventory.AndroidMgmtDetailsMapper;
import com.me.mdm.googlemgmt.handlers.androidmgmt.ApplicationReportHandler;
import com.me.mdm.googlemgmt.handlers.androidmgmt.MessageProcessor;
import com.me.mdm.server.apps.android.afw.GoogleAPIErrorHandler;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Processes what Google answered for a queued command. Asset scans become inventory messages
 * (queued like the agent's own) and app status reports; every other command records a success
 * or failure per device in GoogleMgmtCommandStatus.
 */
public class GoogleMgmtCommandProcessor {

    private static final Logger logger = Logger.getLogger("MDMGoogleMgmtLogger");

    /**
     * Values written to the STATUS column by updateStatus.
     */
    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_FAILED = 2;

    public void processResponse(CommandProcessorModel commandProcessorModel) {
        // Nothing is recorded without a model or response object, and a response of a type other
        // than the four handled below also records nothing.
        if (commandProcessorModel == null || commandProcessorModel.getObject() == null) {
            logger.log(Level.INFO, "No Google response to process");
            return;
        }
        String commandName = commandProcessorModel.getCommandName();
        Long customerID = commandProcessorModel.getCustomerID();
        Object response = commandProcessorModel.getObject();
        try {
            // Successful device reads carry the Device data, so they become asset scans; failed
            // ones keep only the Google error, whose key becomes the remarks.
            if (response instanceof DevicesAPIResponseStatusModel) {
                DevicesAPIResponseStatusModel devices = (DevicesAPIResponseStatusModel) response;
                for (Map.Entry<String, Device> entry : devices.getSuccessDevices().entrySet()) {
                    processAssetScan(entry.getKey(), entry.getValue(), customerID, commandName);
                }
                for (Map.Entry<String, GoogleJsonError> entry : devices.getFailedDevices().entrySet()) {
                    // Failures are keyed by UDID, so each is mapped to a resource id first; an
                    // exception from this lookup reaches the outer catch and skips the remaining
                    // devices of the response.
                    updateStatus(ManagedDeviceHandler.getInstance().getResourceIDFromUDID(entry.getKey()), commandName, STATUS_FAILED, GoogleAPIErrorHandler.getResponseErrorKey(entry.getValue()));
                }
            } else if (response instanceof DevicesDeletionStatusModel) {
                DevicesDeletionStatusModel deletion = (DevicesDeletionStatusModel) response;
                for (String udid : deletion.getDeletedDevices()) {
                    updateStatus(ManagedDeviceHandler.getInstance().getResourceIDFromUDID(udid), commandName, STATUS_SUCCESS, null);
                }
                for (Map.Entry<String, GoogleJsonError> entry : deletion.getFailedDevices().entrySet()) {
                    updateStatus(ManagedDeviceHandler.getInstance().getResourceIDFromUDID(entry.getKey()), commandName, STATUS_FAILED, GoogleAPIErrorHandler.getResponseErrorKey(entry.getValue()));
                }
            } else if (response instanceof CommandResponseModel) {
                CommandResponseModel commands = (CommandResponseModel) response;
                // Only the keys of the success list are used; the per-device results held in its
                // values are not read.
                for (String udid : commands.getSuccessCommandList().keySet()) {
                    updateStatus(ManagedDeviceHandler.getInstance().getResourceIDFromUDID(udid), commandName, STATUS_SUCCESS, null);
                }
                for (Map.Entry<String, GoogleJsonError> entry : commands.getFailedCommandList().entrySet()) {
                    updateStatus(ManagedDeviceHandler.getInstance().getResourceIDFromUDID(entry.getKey()), commandName, STATUS_FAILED, GoogleAPIErrorHandler.getResponseErrorKey(entry.getValue()));
                }
            } else if (response instanceof JSONObject) {
                JSONObject outcome = (JSONObject) response;
                // This form names resources by resource id, so no UDID lookup is needed; a missing
                // array makes its loop run zero times.
                JSONArray success = outcome.optJSONArray("successResourceIds");
                for (int i = 0; success != null && i < success.length(); i++) {
                    updateStatus(success.getLong(i), commandName, STATUS_SUCCESS, null);
                }
                JSONObject failedReasons = outcome.optJSONObject("failedResourceToErrorReason");
                JSONArray failed = outcome.optJSONArray("failedResourceIds");
                for (int i = 0; failed != null && i < failed.length(); i++) {
                    Long resourceId = failed.getLong(i);
                    // Remarks come from the reason map keyed by the id as text: failedResourceIds
                    // [42] with {"42": "x"} gives remarks x, and an id absent from the map gives
                    // null.
                    updateStatus(resourceId, commandName, STATUS_FAILED, failedReasons != null ? failedReasons.optString(String.valueOf(resourceId), null) : null);
                }
            }
        } catch (Exception ex) {
            // Only failures outside the per-device helpers arrive here, since processAssetScan and
            // updateStatus catch their own.
            logger.log(Level.SEVERE, "Exception while processing Google response for " + commandName, ex);
        }
    }

    /**
     * Turns one device's Google data into an inventory message and reports its apps. Any failure
     * is logged and no status is written, so success is recorded only after both steps finish.
     */
    private void processAssetScan(String udid, Device device, Long customerID, String commandName) {
        try {
            Long resourceID = ManagedDeviceHandler.getInstance().getResourceIDFromUDID(udid);
            JSONObject inventory = AndroidMgmtDetailsMapper.getInstance().getInventoryDetails(device, customerID);
            DeviceRequest deviceRequest = MsgConstructor.getInstance().prepareDeviceRequest(udid, "AssetScan", inventory, customerID);
            JSONObject requestJSON = (JSONObject) deviceRequest.deviceRequestData;
            // The repository type of the prepared request is added to the JSON before it is turned
            // into text, so the queued message carries it.
            requestJSON.put("CMDRepType", deviceRequest.repositoryType);
            new MessageProcessor().addResponseToQueue(deviceRequest, requestJSON.toString(), 121);
            // The inventory is already queued at this point, so a failing app report leaves the
            // message queued but records no status.
            new ApplicationReportHandler().handleApplicationReports(resourceID, udid, device, customerID);
            updateStatus(resourceID, commandName, STATUS_SUCCESS, null);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while processing asset scan for " + udid, ex);
        }
    }

    /**
     * Writes status, remarks and update time for the resource and command pair. A null resource id
     * writes nothing, and a database failure is only logged, so callers go on with the next
     * device.
     */
    private void updateStatus(Long resourceID, String commandName, int status, String remarks) {
        if (resourceID == null) {
            return;
        }
        try {
            MDMDBUtil.addOrUpdateRow("GoogleMgmtCommandStatus", new Object[][]{{"RESOURCE_ID", resourceID}, {"COMMAND_NAME", commandName}},
                    new Object[][]{{"STATUS", status}, {"REMARKS", remarks}, {"UPDATED_TIME", System.currentTimeMillis()}});
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while updating status of " + commandName + " for resource " + resourceID, ex);
        }
    }
}
