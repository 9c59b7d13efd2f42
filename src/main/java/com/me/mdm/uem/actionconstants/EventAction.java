package com.me.mdm.uem.actionconstants;

/**
 * Contains the names of all the UEM RPC Action methods to be listened by UEM for Event related Actions
 * 
 */
public enum EventAction
{
    /**
     * Each string is used as an RPC method name and must match the listener's method exactly.
     */
    EVENT_ACTION_TO_DC("listenMdmEvent"),
    POST_MOBILE_DEVICE_EVENT_TO_DC("processMobileDeviceEventLog"),
    PUSH_NOTIFICATION_STATUS_TO_DC("updatePushNotificationStatus");

    EventAction(String methodName)
    {
        this.methodName = methodName;
    }

    public String getMethodName()
    {
        return methodName;
    }

    private final String methodName;
    /**
     * Fully qualified name of the listener class whose methods the constants name. It is kept as
     * text, so a rename there is not caught at compile time.
     */
    public static final String CLASS_NAME = "com.me.dc.integration.mdm.EventActionListenerImpl";
}
