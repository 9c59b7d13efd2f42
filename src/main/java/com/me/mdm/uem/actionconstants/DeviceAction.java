package com.me.mdm.uem.actionconstants;

/**
 * Contains the names of the UEM RPC Action methods to be listened by UEM for modern managed device
 * related Actions
 */
public enum DeviceAction
{
    SYNC_CDM_AND_MODERN_APP_DETAILS("syncModernMgmtDeviceDetails"),
    SYNC_LAST_CONTACT_TIME("updateDeviceLastContactTime");

    DeviceAction(String methodName)
    {
        this.methodName = methodName;
    }

    public String getMethodName()
    {
        return methodName;
    }

    private final String methodName;

    public static final String CLASS_NAME = "com.me.dc.integration.mdm.DeviceActionListenerImpl";
}
