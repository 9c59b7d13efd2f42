/*
 * Routes one queue entry to a request handler. It reads the commandName field from the JSON
 * payload and picks a ProcessRequestHandler subclass by exact name. It initializes the command
 * response from the parsed JSON, then runs processRequest on the raw string, which the handler
 * parses again. Each entry gets a new handler instance, so no handler object is shared between
 * entries.
 */
package com.me.mdm.googlemgmt.queue;

import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.mdm.googlemgmt.handlers.androidmgmt.AgentSettingsRequestHandler;
import com.me.mdm.googlemgmt.handlers.androidmgmt.AppConfigurationRequestHandler;
import com.me.mdm.googlemgmt.handlers.androidmgmt.AppMgmtRequestHandler;
import com.me.mdm.googlemgmt.handlers.androidmgmt.AppPermissionRequestHandler;
import com.me.mdm.googlemgmt.handlers.androidmgmt.ComplianceSettingsRequestHandler;
import com.me.mdm.googlemgmt.handlers.androidmgmt.EnrollmentRequestHandler;
import com.me.mdm.googlemgmt.handlers.androidmgmt.PolicySyncRequestHandler;
import com.me.mdm.googlemgmt.handlers.androidmgmt.ProcessRequestHandler;
import com.me.mdm.googlemgmt.handlers.androidmgmt.ProfileRequestHandler;
import com.me.mdm.googlemgmt.handlers.androidmgmt.SecurityCommandRequestHandler;

import org.json.JSONObject;

public class AndroidMgmtQueueProcessor extends BaseQueueProcessor {
    @Override
    public void processQueueData(DCQueueData qData) {
        String qDataString = String.valueOf(qData.queueData);
        JSONObject queueData = new JSONObject(qDataString);
        // optString returns an empty string when the field is absent, and an empty string matches
        // no case in getRequestHandler.
        String commandName = queueData.optString("commandName");

        ProcessRequestHandler processRequestHandler = getRequestHandler(commandName);
        // The command response is initialized before processRequest runs, so the response exists
        // before the handler's processing starts.
        processRequestHandler.initializeCommandResponse(queueData);
        processRequestHandler.processRequest(qDataString);
    }

    /**
     * Matching is exact and case-sensitive, so only these spellings reach the handlers through
     * this path, even where a handler compares names case-insensitively. Unknown names give null,
     * and a null argument makes the switch throw.
     */
    public ProcessRequestHandler getRequestHandler(String requestCommand) {
        ProcessRequestHandler processRequestHandler;
        // Some cases return directly and others assign and break; both forms yield a new handler.
        switch (requestCommand) {
            case "InstallProfile":
            case "RemoveProfile":
                return new ProfileRequestHandler();
            case "InstallApplication":
            case "RemoveApplication":
            case "AFW_DEVICE_POLICY_UPDATE":
                processRequestHandler = new AppMgmtRequestHandler();
                break;
            // These eight names are exactly the ones SecurityCommandRequestHandler.processRequest
            // branches on.
            case "AssetScan":
            case "EraseDevice":
            case "DeviceLock":
            case "CorporateWipe":
            case "ResetPasscode":
            case "ClearPasscode":
            case "AssetScan;USER_INVOKED":
            case "RelinquishOwner":
                return new SecurityCommandRequestHandler();
            case "ManagedApplicationConfiguration":
            case "InstallApplicationConfiguration":
            case "RemoveApplicationConfiguration":
                processRequestHandler = new AppConfigurationRequestHandler();
                break;
            case "ManagedAppPermissionPolicy":
                processRequestHandler = new AppPermissionRequestHandler();
                break;
            case "PolicySyncTask":
                processRequestHandler = new PolicySyncRequestHandler();
                break;
            case "AMAPIEnrollmentSync":
                return new EnrollmentRequestHandler();
            case "SyncAgentSettings":
                return new AgentSettingsRequestHandler();
            case "DeviceCompliance":
            case "RemoveDeviceCompliance":
                return new ComplianceSettingsRequestHandler();
            default:
                return null;
        }
        return processRequestHandler;
    }
}
