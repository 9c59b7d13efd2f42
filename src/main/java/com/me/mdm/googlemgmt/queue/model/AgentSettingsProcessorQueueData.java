/*
 * Queue payload that adds a short and a long support message to the fields it inherits from
 * BaseQueueData; both strings stay null until set and are returned unchanged by their getters.
 */
package com.me.mdm.googlemgmt.queue.model;

public class AgentSettingsProcessorQueueData extends BaseQueueData {
    private String shortSupportMessage; //short support message
    private String longSupportMessage;

    public String getShortSupportMessage() {
        return shortSupportMessage;
    }

    public void setShortSupportMessage(String shortSupportMessage) {
        this.shortSupportMessage = shortSupportMessage;
    }

    public String getLongSupportMessage() {
        return longSupportMessage;
    }

    public void setLongSupportMessage(String longSupportMessage) {
        this.longSupportMessage = longSupportMessage;
    }
}
