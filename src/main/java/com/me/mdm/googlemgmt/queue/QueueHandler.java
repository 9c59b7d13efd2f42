/*
 * Checks a BaseQueueData request, serializes it with Jackson and posts it to the
 * google-mgmt-api-processor queue. The entry gets type 1 and a file name built from the customer
 * ID, the current time and a per-command suffix. Validation needs resource IDs, and collection IDs
 * too for profile, app, config and compliance commands; commands in skipCommands pass regardless.
 * Errors are logged rather than thrown, so callers cannot tell whether the entry was posted.
 */
package com.me.mdm.googlemgmt.queue;

import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.me.devicemanagement.framework.server.queue.DCQueue;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueHandler;
import com.me.mdm.googlemgmt.queue.model.BaseQueueData;
import com.me.mdm.server.factory.MDMApiFactoryProvider;

import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class QueueHandler {
    private static final Logger logger = Logger.getLogger("MDMGoogleMgmtLogger");
    /**
     * Commands that are queued only when they carry at least one collection ID.
     */
    List<String> commandsRequiredCollectionIds = Arrays.asList("InstallProfile", "RemoveProfile", "InstallApplication", "RemoveApplication",
            "ManagedApplicationConfiguration", "ManagedAppPermissionPolicy", "InstallApplicationConfiguration", "RemoveApplicationConfiguration",
            "DeviceCompliance", "RemoveDeviceCompliance");
    /**
     * These commands pass validation even with no resource IDs or collection IDs.
     */
    List<String> skipCommands = Arrays.asList("CorporateWipe", "EraseDevice", "AMAPIEnrollmentSync");

    public void postDataToQueue(BaseQueueData baseQueueData){
        try {
            if(validateAddToQueue(baseQueueData)) {
                DCQueue queue = DCQueueHandler.getQueue("google-mgmt-api-processor");
                ObjectMapper mapper = new ObjectMapper();
                // The JSON uses the bean's property names, which is where
                // AndroidMgmtQueueProcessor finds commandName.
                String queueDataStr = mapper.writeValueAsString(baseQueueData);
                DCQueueData queueData = new DCQueueData();
                queueData.postTime = System.currentTimeMillis();
                queueData.queueData = queueDataStr;
                // GoogleApiProcessor passes this type to GoogleMgmtManager.getQueueProcessor to
                // choose the processor.
                queueData.queueDataType = 1;
                // A null command name makes the switch in getQueueNameForCommandType throw, and
                // the catch below logs it, so nothing is posted.
                queueData.fileName = getQueueNameForCommandType(baseQueueData.getCommandName(), baseQueueData.getCustomerID());
                logger.log(Level.INFO, "Queue FileName: {0} Post Time {1}", new Object[]{queueData.fileName, queueData.postTime});
                MDMApiFactoryProvider.getMdmQueueImpl().addToQueue(queueData, baseQueueData.getCommandName(), queue);
            }
        } catch (Exception ex){
            logger.log(Level.SEVERE,"Exception while adding to queue {0}",ex);
        }
    }

    private boolean validateAddToQueue(BaseQueueData queueData) {
        // Example: InstallProfile with resource IDs but no collection IDs fails the first test and
        // is not a skip command, so it is rejected. EraseDevice with no resource IDs passes
        // through the second test.
        if((queueData != null) && (!MDMUtil.isCollectionEmpty(queueData.getResourceIds()) && isValidCollnList(queueData.getCollectionIds(), queueData.getCommandName()))) {
            return true;
        } else if(queueData != null && skipCommands.contains(queueData.getCommandName())) {
            return true;
        }
        return false;
    }

    /**
     * Commands outside the required list pass whatever their collection IDs.
     */
    private boolean isValidCollnList(List<Long> collectionIds, String commandName){
        boolean collectionListValid = true;

        if(commandsRequiredCollectionIds.contains(commandName)) {
            if(MDMUtil.isCollectionEmpty(collectionIds)) {
                collectionListValid = false;
            }
        }
        return collectionListValid;
    }

    /**
     * Example: customer 12 with RemoveProfile gives 12, an underscore, the current millisecond
     * time, then _remove_profile. Commands without a case, such as EraseDevice, DeviceLock or
     * ResetPasscode, keep just the customer and time part.
     */
    private String getQueueNameForCommandType(String commandName, Long customerId) {
        String fileName = customerId + "_" + System.currentTimeMillis();
        switch (commandName) {
            case "InstallProfile":
                fileName = fileName + "_install_profile";
                break;
            case "RemoveProfile":
                fileName = fileName + "_remove_profile";
                break;
            case "InstallApplication":
                fileName = fileName + "_install_application";
                break;
            case "RemoveApplication":
                fileName = fileName + "_remove_application";
                break;
            case "ManagedApplicationConfiguration":
                fileName = fileName + "_managed_config";
                break;
            case "InstallApplicationConfiguration":
                fileName = fileName + "_install_app_config";
                break;
            case "RemoveApplicationConfiguration":
                fileName = fileName + "_remove_app_config";
                break;
            case "ManagedAppPermissionPolicy":
                fileName = fileName + "_app_permission";
                break;
            case "AssetScan":
                fileName = fileName + "_asset_scan";
                break;
            case "AssetScan;USER_INVOKED":
                fileName = fileName + "_asset_scan_user_invoked";
                break;
            case "CorporateWipe":
                fileName = fileName + "_corporate_wipe";
                break;
            case "AMAPIEnrollmentSync":
                fileName = fileName + "_amapi_enrollment_sync";
                break;
            case "PolicySyncTask":
                fileName = fileName + "_policy_sync_task";
                break;
            case "SyncAgentSettings":
                fileName = fileName + "_sync_agent_settings";
                break;
            case "DeviceCompliance":
                fileName = fileName + "_add_compliance";
                break;
            case "RemoveDeviceCompliance":
                fileName = fileName + "_remove_compliance";
                break;
        }
        return fileName;
    }
}
