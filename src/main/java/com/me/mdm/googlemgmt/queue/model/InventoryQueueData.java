/*
 * Queue payload for inventory actions: beyond BaseQueueData it carries target UDIDs, a reset
 * passcode, a wipe reason, wipe options and Android Management API Command objects, the last two
 * in maps keyed by String. Each field is null until its setter runs.
 */
package com.me.mdm.googlemgmt.queue.model;

import com.google.api.services.androidmanagement.v1.model.Command;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class InventoryQueueData extends BaseQueueData {

    private List<String> udids;
    private String resetPasscode;
    private Map<String, Command> commandsToDevice;
    private String wipeReason;

    public Map<String, JSONObject> getWipeOptions() {
        return wipeOptions;
    }

    public void setWipeOptions(Map<String, JSONObject> wipeOptions) {
        this.wipeOptions = wipeOptions;
    }

    private Map<String, JSONObject> wipeOptions;

    public Map<String, Command> getCommandsToDevice() {
        return commandsToDevice;
    }

    public void setCommandsToDevice(Map<String, Command> commandsToDevice) {
        this.commandsToDevice = commandsToDevice;
    }

    public List<String> getUdids() {
        return udids;
    }

    public String getResetPasscode() {
        return resetPasscode;
    }

    public void setResetPasscode(String resetPasscode) {
        this.resetPasscode = resetPasscode;
    }

    public String getWipeReason() {
        return wipeReason;
    }


    public void setWipeReason(String wipeReason) {
        this.wipeReason = wipeReason;
    }

    public void setUdids(List<String> udids) {
        this.udids = udids;
    }

    /**
     * Fills the inherited resource IDs, command name, customer ID and user ID in one call; the
     * fields declared in this class are left as they were and must be set separately.
     */
    public void initInventoryProcessorQueue(List<Long> resourceIds, String commandName, Long customerID, Long userID) {
        setResourceIds(resourceIds);
        setCommandName(commandName);
        setCustomerID(customerID);
        setUserID(userID);
    }
}
