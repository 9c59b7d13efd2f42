package com.me.mdm.uem.actionconstants;

/**
 * 
 * Contains the names of all the UEM RPC Action methods to be listened by UEM for Inventory related Actions
 * 
 */
public enum InventoryAction
{
    /**
     * The string, not the constant name, is the method invoked, so changing it changes the target.
     */
    UPDATE_MANAGED_APP_LIST_FROM_MDM("updateMDMManagedAppListStatus"),
    UPDATE_MDM_DEVICE_LAST_SUCCESSFUL_SCAN("updateMDMDeviceLastSuccessfulScanTime");

    InventoryAction(String methodName)
    {
        this.methodName = methodName;
    }

    public String getMethodName()
    {
        return methodName;
    }

    private String methodName;
    /**
     * Listener class that the constants' method names belong to. It is text only, so a rename is
     * not checked by the compiler.
     */
    public static final String CLASS_NAME = "com.me.dc.integration.mdm.InventoryActionListenerImpl";
}
