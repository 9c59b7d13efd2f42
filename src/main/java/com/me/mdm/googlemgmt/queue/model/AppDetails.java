/*
 * Per-app record grouping the collection, package, app and app group IDs with an identifier
 * string, a purchased-from-portal flag and a package type; AppQueueData holds a list of these. All
 * fields are wrapper types that stay null until their setters run.
 */
package com.me.mdm.googlemgmt.queue.model;

public class AppDetails {
    private Long collectionId;

    private Long packageId;

    private Long appId;

    private Long appGroupId;

    private String identifier;

    /**
     * Boxed Boolean, so besides true and false it can be null when never set.
     */
    private Boolean isPurchasedFromPortal;

    /**
     * Stored as Integer but read and written through int accessors, which box and unbox the value.
     */
    private Integer packageType;

    public Long getCollectionId() {
        return collectionId;
    }

    public void setCollectionId(Long collectionId) {
        this.collectionId = collectionId;
    }

    public Long getPackageId() {
        return packageId;
    }

    public void setPackageId(Long packageId) {
        this.packageId = packageId;
    }

    public Long getAppId() {
        return appId;
    }

    public void setAppId(Long appId) {
        this.appId = appId;
    }

    public Long getAppGroupId() {
        return appGroupId;
    }

    public void setAppGroupId(Long appGroupId) {
        this.appGroupId = appGroupId;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public Boolean getIsPurchasedFromPortal() {
        return isPurchasedFromPortal;
    }

    public void setIsPurchasedFromPortal(Boolean purchasedFromPortal) {
        isPurchasedFromPortal = purchasedFromPortal;
    }

    public int getPackageType() {
        return packageType;
    }

    public void setPackageType(int packageType) {
        this.packageType = packageType;
    }
}
