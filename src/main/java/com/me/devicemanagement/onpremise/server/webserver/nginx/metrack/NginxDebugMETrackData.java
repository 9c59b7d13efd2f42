/*
 * Holds the nginx debug-mode usage figures and converts them to and from a JSON object with one
 * key per field. The setters fill an instance, toJSON produces the object to store, and fromJSON
 * rebuilds an instance, keeping each field's initial value for any key that is absent.
 */
package com.me.devicemanagement.onpremise.server.webserver.nginx.metrack;

import org.json.JSONObject;

/**
 * What usage tracking reports about the nginx debug mode.
 */
public class NginxDebugMETrackData {

    private boolean debugEnabled = false;
    /**
     * -1 marks a value not recorded yet, while the counts start at 0.
     */
    private int enableMode = -1;
    private long enableTime = -1L;
    private int debugDays = -1;
    private long debugEnableCount = 0L;
    private long debugLogSize = -1L;
    private int debugUploadLimitExceedCount = 0;

    public void setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
    }

    public void setEnableMode(int enableMode) {
        this.enableMode = enableMode;
    }

    public void setEnableTime(long enableTime) {
        this.enableTime = enableTime;
    }

    public void setDebugDays(int debugDays) {
        this.debugDays = debugDays;
    }

    public void setDebugEnableCount(long debugEnableCount) {
        this.debugEnableCount = debugEnableCount;
    }

    public void setDebugLogSize(long debugLogSize) {
        this.debugLogSize = debugLogSize;
    }

    public void setDebugUploadLimitExceedCount(int debugUploadLimitExceedCount) {
        this.debugUploadLimitExceedCount = debugUploadLimitExceedCount;
    }

    /**
     * Package-private, and its key names must match the ones fromJSON reads.
     */
    JSONObject toJSON() {
        JSONObject json = new JSONObject();
        json.put("debugEnabled", debugEnabled);
        json.put("enableMode", enableMode);
        json.put("enableTime", enableTime);
        json.put("debugDays", debugDays);
        json.put("debugEnableCount", debugEnableCount);
        json.put("debugLogSize", debugLogSize);
        json.put("debugUploadLimitExceedCount", debugUploadLimitExceedCount);
        return json;
    }

    static NginxDebugMETrackData fromJSON(JSONObject json) {
        NginxDebugMETrackData data = new NginxDebugMETrackData();
        // Each field's own initial value is passed as the fallback, so JSON without enableMode
        // gives -1 and JSON without debugEnableCount gives 0.
        data.debugEnabled = json.optBoolean("debugEnabled", data.debugEnabled);
        data.enableMode = json.optInt("enableMode", data.enableMode);
        data.enableTime = json.optLong("enableTime", data.enableTime);
        data.debugDays = json.optInt("debugDays", data.debugDays);
        data.debugEnableCount = json.optLong("debugEnableCount", data.debugEnableCount);
        data.debugLogSize = json.optLong("debugLogSize", data.debugLogSize);
        data.debugUploadLimitExceedCount = json.optInt("debugUploadLimitExceedCount", data.debugUploadLimitExceedCount);
        return data;
    }
}
