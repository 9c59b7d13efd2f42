/*
 * Read-only record of one business store sync outcome. Every value is set once in the constructor,
 * and only getters are exposed.
 */
package com.me.mdm.server.enrollment.api.model;

/**
 * Sync status of a business store. syncStatus 1 is failed; errorCode -1 means no code.
 */
public class BusinessStoreSyncStatus {
    private Long businessStoreID;
    private int syncStatus;
    private String remarks;
    /**
     * The int fields cannot be null, which is why an absent error code needs the sentinel value
     * rather than a missing one.
     */
    private int errorCode;
    private int syncType;

    public BusinessStoreSyncStatus(Long businessStoreID, int syncStatus, String remarks, int errorCode, int syncType) {
        this.businessStoreID = businessStoreID;
        this.syncStatus = syncStatus;
        this.remarks = remarks;
        this.errorCode = errorCode;
        this.syncType = syncType;
    }

    public Long getBusinessStoreID() {
        return businessStoreID;
    }

    public int getSyncStatus() {
        return syncStatus;
    }

    public String getRemarks() {
        return remarks;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getSyncType() {
        return syncType;
    }
}
