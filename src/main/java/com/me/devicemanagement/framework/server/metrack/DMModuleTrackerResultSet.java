package com.me.devicemanagement.framework.server.metrack;

/**
 * Holder of the tracking results gathered so far: Properties (module -> JSON of column values) or
 * a HashMap (moduleVsColumns / moduleVsResult).
 */
public class DMModuleTrackerResultSet {

    private Object data;

    public static DMModuleTrackerResultSet getInstance() {
        return new DMModuleTrackerResultSet();
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
