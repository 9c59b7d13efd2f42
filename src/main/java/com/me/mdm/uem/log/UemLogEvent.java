/*
 * Names the customer-wide UEM events that UemMdmOneLineLogger.logUemEvent writes. Each constant
 * uses its own name as its event text, marking success or failure of user assignment JSON creation
 * and of adding Windows or Mac details to it.
 */
package com.me.mdm.uem.log;

public enum UemLogEvent
{
    USER_ASSIGNMENT_JSON_CREATION_SUCCESS("USER_ASSIGNMENT_JSON_CREATION_SUCCESS"),
    USER_ASSIGNMENT_JSON_CREATION_FAILURE("USER_ASSIGNMENT_JSON_CREATION_FAILURE"),
    WINDOWS_DETAILS_INCLUSION_IN_USER_ASSIGNMENT_SUCCESS("WINDOWS_DETAILS_INCLUSION_IN_USER_ASSIGNMENT_SUCCESS"),
    WINDOWS_DETAILS_INCLUSION_IN_USER_ASSIGNMENT_FAILED("WINDOWS_DETAILS_INCLUSION_IN_USER_ASSIGNMENT_FAILED"),
    MAC_DETAILS_INCLUSION_IN_USER_ASSIGNMENT_SUCCESS ("MAC_DETAILS_INCLUSION_IN_USER_ASSIGNMENT_SUCCESS"),
    MAC_DETAILS_INCLUSION_IN_USER_ASSIGNMENT_FAILED ("MAC_DETAILS_INCLUSION_IN_USER_ASSIGNMENT_FAILED");
    
    private final String eventName;

    UemLogEvent(String eventName)
    {
        this.eventName = eventName;
    }

    public String getEventName()
    {
        return eventName;
    }
}
