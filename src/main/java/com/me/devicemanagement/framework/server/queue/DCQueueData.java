package com.me.devicemanagement.framework.server.queue;

import java.io.Serializable;

/**
 * One item of a DCQueue: the posted data and what is known about the post.
 */
public class DCQueueData implements Serializable {

    /** Name of the item (file name of a file-backed queue's entry as the poster names it). */
    public String fileName = null;
    /** The posted data; a String in practice. */
    public Object queueData = null;
    /** Kind of data, read by the processor to pick its handling. */
    public int queueDataType = 0;
    public long postTime = 0L;
    public Long customerID = null;
    public Long remoteOfficeID = null;
    /** Resource the post claims to come from; -1 when the poster did not give one (old data). */
    public long resourceId = -1L;
    public String loggingId = null;
    /** Priority items are processed before the others. */
    public boolean priority = false;

    /** True for agent posts: they are validated (DCQueueUtil) before processing. */
    public boolean isAgentQueue = false;
    public String servletContextPath = null;
    public String requestURI = null;
    public String contentType = null;
    public String operationValue = null;

    @Override
    public String toString() {
        // The data itself may carry secrets, so it is not printed.
        return "DCQueueData{fileName=" + fileName + ", queueDataType=" + queueDataType + ", postTime=" + postTime
                + ", customerID=" + customerID + ", resourceId=" + resourceId + ", priority=" + priority + ", isAgentQueue=" + isAgentQueue + "}";
    }
}
