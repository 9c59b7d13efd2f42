package com.me.mdm.googlemgmt.Model;

/**
 * Result of one Google call for a command, handed to the command processor. object holds the raw
 * response model, whose type depends on the command.
 */
public class CommandProcessorModel {
    private Long customerID;
    private String commandName;
    private Object object;

    public Long getCustomerID() {
        return customerID;
    }

    public void setCustomerID(Long customerID) {
        this.customerID = customerID;
    }

    public String getCommandName() {
        return commandName;
    }

    public void setCommandName(String commandName) {
        this.commandName = commandName;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
