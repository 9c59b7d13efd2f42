/*
 * Mutable holder for one directory object type's sync flag and the user who last changed it,
 * filled from DirectorySyncObject rows.
 */
package com.me.idps.core.sync.delta;

/**
 * Sync setting of one directory object type for a domain (DirectorySyncObject row).
 */
public class SyncObjectModel {

    /**
     * Primitive fields default to 0 and false, so an unset model reads as disabled for type 0.
     */
    private int resourceType;
    private boolean syncEnabled;
    private Long modifiedUserID;

    public int getResourceType() { return resourceType; }
    public void setResourceType(int resourceType) { this.resourceType = resourceType; }
    public boolean isSyncEnabled() { return syncEnabled; }
    public void setSyncEnabled(boolean syncEnabled) { this.syncEnabled = syncEnabled; }
    public Long getModifiedUserID() { return modifiedUserID; }
    public void setModifiedUserID(Long modifiedUserID) { this.modifiedUserID = modifiedUserID; }
}
