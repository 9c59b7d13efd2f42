package com.me.mdm.googlemgmt.Model;

/**
 * Page size, page token and field selection of a list or get request. A page size of 0 and an
 * empty token leave the service defaults.
 */
public class PagingRequest {
    private int pageSize;
    private String pageToken;
    private String fields;

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public String getPageToken() {
        return pageToken;
    }

    public void setPageToken(String pageToken) {
        this.pageToken = pageToken;
    }

    public String getFields() {
        return fields;
    }

    public void setFields(String fields) {
        this.fields = fields;
    }
}
