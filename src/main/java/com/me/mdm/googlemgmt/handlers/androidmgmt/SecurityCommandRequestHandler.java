/*
 * Runs security and inventory commands for devices managed through the Android Management API,
 * starting from one JSON queue entry. processRequest parses the entry into InventoryQueueData and
 * completes the pairing of UDIDs and resource IDs. It then branches on the command name: asset
 * scans fetch device data, erase and corporate wipe delete devices, and lock, passcode and
 * relinquish commands go through issueCommandToDevices. Each branch wraps its API response with
 * getCommandProcessorModel for GoogleMgmtCommandProcessor.processResponse. One
 * GoogleMgmtRequestModel is shared, and its request model is replaced before each API call.
 */
package com.me.mdm.googlemgmt.handlers.androidmgmt;

import com.adventnet.sym.server.mdm.command.DeviceCommandRepository;
import com.adventnet.sym.server.mdm.command.DeviceInvCommandHandler;
import com.adventnet.sym.server.mdm.core.ManagedDeviceHandler;
import com.adventnet.sym.server.mdm.security.RemoteWipeHandler;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.api.services.androidmanagement.v1.model.Command;
import com.me.mdm.agent.handlers.android.GoogleMgmtCommandProcessor;
import com.me.mdm.googlemgmt.AndroidMgmtRequestProcessor;
import com.me.mdm.googlemgmt.Model.Command.CommandResponseModel;
import com.me.mdm.googlemgmt.Model.CommandProcessorModel;
import com.me.mdm.googlemgmt.Model.DevicesAPIResponseStatusModel;
import com.me.mdm.googlemgmt.Model.DevicesDeletionStatusModel;
import com.me.mdm.googlemgmt.Model.GoogleMgmtRequestModel;
import com.me.mdm.googlemgmt.Model.PagingRequest;
import com.me.mdm.googlemgmt.core.AndroidMgmtRequestFieldsProvider;
import com.me.mdm.googlemgmt.core.manager.GoogleCommandManager;
import com.me.mdm.googlemgmt.queue.model.InventoryQueueData;
import com.me.mdm.server.command.CommandStatusHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.json.JSONObject;

public class SecurityCommandRequestHandler extends ProcessRequestHandler {
    @Override
    public void processRequest(String queueDataStr) {
        try {
            // Jackson maps the JSON string onto InventoryQueueData in getQueueDataFromStr, so the
            // cast always matches the returned type.
            InventoryQueueData queueData = (InventoryQueueData) getQueueDataFromStr(queueDataStr);
            String commandName = queueData.getCommandName();
            GoogleMgmtCommandProcessor bulkProcessor = new GoogleMgmtCommandProcessor();
            // Holds the wrapped response of whichever branch runs, and is handed to
            // processResponse at the end.
            CommandProcessorModel commandProcessorModel = null;
            Long customerID = queueData.getCustomerID();
            GoogleMgmtRequestModel requestModel = new GoogleMgmtRequestModel();
            List<Long> resourceIds = new ArrayList<Long>();
            // Noted before the lookup below fills in the resource IDs of a UDID-addressed request.
            boolean addressedByUdid = queueData.getResourceIds() == null;
            // Fills in whichever of UDIDs or resource IDs is missing, but only when exactly one
            // side is present. The local resourceIds list is filled from whichever resource IDs
            // are present, and the wipe branches read it rather than queueData.
            if (queueData.getResourceIds() != null && !queueData.getResourceIds().isEmpty() && queueData.getUdids() == null) {
                // Example: resource IDs [7, 9] with no UDIDs are resolved to those devices' UDIDs,
                // and both lists are then set on queueData.
                List<String> udids = ManagedDeviceHandler.getInstance().getUDIDListForResourceIDList(queueData.getResourceIds());
                queueData.setUdids(udids);
                resourceIds.addAll(queueData.getResourceIds());
            } else if (queueData.getResourceIds() == null && queueData.getUdids() != null && !queueData.getUdids().isEmpty()) {
                resourceIds.addAll(ManagedDeviceHandler.getInstance().getResourceIDListForUDIDList(queueData.getUdids()));
                queueData.setResourceIds(resourceIds);
            } else if (queueData.getResourceIds() != null) {
                resourceIds.addAll(queueData.getResourceIds());
            }
            // Names are compared case-insensitively, and the user-invoked variant takes the same
            // path as a plain asset scan.
            if (commandName.equalsIgnoreCase("AssetScan") || commandName.equalsIgnoreCase("AssetScan;USER_INVOKED")) {
                requestModel.setRequestModel(queueData);
                PagingRequest pagingRequest = new PagingRequest();
                // The paging request limits the device fields fetched to those returned by
                // getAssetScanRequestFields for this customer.
                pagingRequest.setFields(new AndroidMgmtRequestFieldsProvider().getAssetScanRequestFields(customerID));
                requestModel.setPagingRequest(pagingRequest);
                // The response is wrapped under the original command name, so the processor still
                // sees whether the scan was user-invoked.
                DevicesAPIResponseStatusModel invResponse = new AndroidMgmtRequestProcessor(customerID).getDevices(requestModel);
                commandProcessorModel = getCommandProcessorModel(queueData.getCustomerID(), commandName, invResponse);
            } else if (commandName.equalsIgnoreCase("CorporateWipe")) {
                // Only UDID-addressed requests that carry a user ID record bulk command status
                // here. The status uses the command ID and remarks string looked up by command
                // name.
                if(addressedByUdid && queueData.getUserID() != null){
                    List<Long> resourceList =  ManagedDeviceHandler.getInstance().getResourceIDListForUDIDList(queueData.getUdids());
                    Long commandID = DeviceCommandRepository.getInstance().getCommandID(commandName);
                    String remarks = DeviceInvCommandHandler.getInstance().getRemarksString(commandName);
                    new CommandStatusHandler().populateBulkCommandStatusForDevices(resourceList, commandID, queueData.getUserID(), remarks);
                }
                // Splits the target devices into two groups. Example: resource IDs [1, 2, 3],
                // where 1 is BYOD and 2 is WPCO, lead to 1 being deleted and 2 being relinquished;
                // device 3 gets no action in this branch.
                List<Long> byodDevices = ManagedDeviceHandler.getInstance().getBYODDevicesList(resourceIds, 2);
                List<Long> wpcoDevices = ManagedDeviceHandler.getInstance().getWPCODevicesList(resourceIds);
                // BYOD devices are wiped by deleting the device
                if (!byodDevices.isEmpty()) {
                    // A fresh InventoryQueueData is built so that the deletion covers only the
                    // BYOD subset. It carries over the user, the customer and the wipe reason.
                    InventoryQueueData profileOwnerData = new InventoryQueueData();
                    profileOwnerData.setUserID(queueData.getUserID());
                    profileOwnerData.setCustomerID(customerID);
                    profileOwnerData.setUdids(ManagedDeviceHandler.getInstance().getUDIDListForResourceIDList(byodDevices));
                    profileOwnerData.setResourceIds(byodDevices);
                    profileOwnerData.setWipeReason(queueData.getWipeReason());
                    // A corporate wipe removes only the work profile, so no wipe data flags are sent.
                    profileOwnerData.setWipeOptions(new HashMap<String, JSONObject>());
                    requestModel.setRequestModel(profileOwnerData);
                    DevicesDeletionStatusModel wipeResponse = new AndroidMgmtRequestProcessor(customerID).deleteDevices(requestModel);
                    commandProcessorModel = getCommandProcessorModel(queueData.getCustomerID(), commandName, wipeResponse);
                }
                // WPCO devices get a relinquish ownership command instead
                if (!wpcoDevices.isEmpty()) {
                    // The BYOD deletion result, if any, is processed before the WPCO result takes
                    // its place.
                    bulkProcessor.processResponse(commandProcessorModel);
                    // The command name is set to RelinquishOwner so that issueCommandToDevices
                    // builds relinquish commands. The resulting model therefore carries
                    // RelinquishOwner, not CorporateWipe, as its command name.
                    InventoryQueueData corpDevicesData = new InventoryQueueData();
                    corpDevicesData.setUserID(queueData.getUserID());
                    corpDevicesData.setCustomerID(customerID);
                    corpDevicesData.setUdids(ManagedDeviceHandler.getInstance().getUDIDListForResourceIDList(wpcoDevices));
                    corpDevicesData.setResourceIds(wpcoDevices);
                    corpDevicesData.setCommandName("RelinquishOwner");
                    requestModel.setRequestModel(corpDevicesData);
                    commandProcessorModel = issueCommandToDevices(corpDevicesData, requestModel);
                }
            } else if (commandName.equalsIgnoreCase("EraseDevice")) {
                if(addressedByUdid && queueData.getUserID() != null){
                    List<Long> resourceList =  ManagedDeviceHandler.getInstance().getResourceIDListForUDIDList(queueData.getUdids());
                    Long commandID = DeviceCommandRepository.getInstance().getCommandID(commandName);
                    String remarks = DeviceInvCommandHandler.getInstance().getRemarksString(commandName);
                    new CommandStatusHandler().populateBulkCommandStatusForDevices(resourceList, commandID, queueData.getUserID(), remarks);
                }
                // Unlike corporate wipe, erase sends per-device wipe options from
                // RemoteWipeHandler and targets every device in the request.
                Map<String, JSONObject> wipeOptions = new RemoteWipeHandler().getWipeOptionDataMap(resourceIds);
                queueData.setWipeOptions(wipeOptions);
                requestModel.setRequestModel(queueData);
                DevicesDeletionStatusModel wipeResponse = new AndroidMgmtRequestProcessor(customerID).deleteDevices(requestModel);
                commandProcessorModel = getCommandProcessorModel(queueData.getCustomerID(), commandName, wipeResponse);
            } else if (commandName.equalsIgnoreCase("DeviceLock") || commandName.equalsIgnoreCase("ResetPasscode") || commandName.equalsIgnoreCase("ClearPasscode") || commandName.equalsIgnoreCase("RelinquishOwner")) {
                commandProcessorModel = issueCommandToDevices(queueData, requestModel);
            }
            // Processes the model of the branch that ran; for corporate wipe this is the WPCO
            // result when WPCO devices exist.
            bulkProcessor.processResponse(commandProcessorModel);

        } catch (Exception ex) {
            // Errors are only logged; the entry is not retried and the caller is not told.
            logger.log(Level.SEVERE, "Exception occurred in SecurityCommandRequestHandler - {0}", ex);
        }
    }

    @Override
    public Object getQueueDataFromStr(String queueDataStr) throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        return mapper.readValue(queueDataStr, InventoryQueueData.class);
    }

    /**
     * The object is one of the three API response types used above, and processResponse receives
     * it as is.
     */
    private CommandProcessorModel getCommandProcessorModel(Long customerID, String commandName, Object object) {
        CommandProcessorModel commandProcessorModel = new CommandProcessorModel();
        commandProcessorModel.setCustomerID(customerID);
        commandProcessorModel.setCommandName(commandName);
        commandProcessorModel.setObject(object);
        return commandProcessorModel;
    }

    /**
     * Builds one Command per UDID, keyed by UDID in a HashMap, so a UDID listed twice receives a
     * single command. Reset passcode uses the RESET_PASSWORD type together with the passcode
     * carried in the queue data.
     */
    private CommandProcessorModel issueCommandToDevices(InventoryQueueData queueData, GoogleMgmtRequestModel requestModel) throws Exception {
        Map<String, Command> commandsToDevice = new HashMap<>();
        // Relies on processRequest having filled the UDIDs. A null list makes the loops throw, and
        // processRequest's catch then logs the error.
        List<String> udids = queueData.getUdids();
        String commandName = queueData.getCommandName();
        if (commandName.equalsIgnoreCase("DeviceLock")) {
            for (String udid : udids) {
                commandsToDevice.put(udid, GoogleCommandManager.getInstance().getDeviceLockCommand());
            }
        } else if (commandName.equalsIgnoreCase("ResetPasscode")) {
            for (String udid : udids) {
                commandsToDevice.put(udid, GoogleCommandManager.getInstance().createResetPasscodeCommand("RESET_PASSWORD", queueData.getResetPasscode()));
            }
        } else if (commandName.equalsIgnoreCase("ClearPasscode")) {
            for (String udid : udids) {
                commandsToDevice.put(udid, GoogleCommandManager.getInstance().getClearPasscodeCommand());
            }
        } else if(commandName.equalsIgnoreCase("RelinquishOwner")){
            for(String udid : udids){
                commandsToDevice.put(udid, GoogleCommandManager.getInstance().getRelinquishOwnerCommand());
            }
        }
        // The command map is stored on the passed queue data itself, and the shared request model
        // is pointed at that object.
        queueData.setCommandsToDevice(commandsToDevice);
        requestModel.setRequestModel(queueData);
        CommandResponseModel response = new AndroidMgmtRequestProcessor(queueData.getCustomerID()).issueCommandToDevices(requestModel);
        return getCommandProcessorModel(queueData.getCustomerID(), commandName, response);
    }
}
