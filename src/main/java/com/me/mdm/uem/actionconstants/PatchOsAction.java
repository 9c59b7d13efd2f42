package com.me.mdm.uem.actionconstants;

/**
 * 
 * Contains the names of all the UEM RPC Action methods to be listened by UEM for Patch OS related Actions
 */
public enum PatchOsAction
{
    /**
     * The strings are RPC method names and must match the listener exactly.
     */
    POST_SCHEDULE_OS_UPDATE_RESPONSE("postScheduleOsUpdateResponse"),
    POST_OS_UPDATE_STATUS_RESPONSE("postOsUpdateStatusResponse");

    PatchOsAction(String methodName)
    {
        this.methodName = methodName;
    }

    public String getMethodName()
    {
        return methodName;
    }

    private final String methodName;
    /**
     * Listener class holding the methods named below. This text must follow any rename of that
     * class.
     */
    public static final String CLASS_NAME = "com.me.dc.integration.mdm.PatchOsActionListenerImpl";
}
