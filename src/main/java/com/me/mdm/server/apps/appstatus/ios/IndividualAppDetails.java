/*
 * Carries one app's details as reported for a device, together with the catalog and collection
 * status and remarks that the status processors work out for it. Reported values come in through
 * the setters. An AppStatusProcessor then reads them alongside database rows and may overwrite the
 * status and remarks fields. The caller reads the result back from the same instance.
 */
package com.me.mdm.server.apps.appstatus.ios;

import com.adventnet.sym.server.mdm.util.MDMUtil;

import java.util.ArrayList;

public class IndividualAppDetails {
    
    private String identifier = null;
    private String appVersion = null;
    private String appShortVersion = null;
    /**
     * Stored as a number although its setter takes text, because ManagedAppStatusProcessor
     * compares it numerically with the published EXTERNAL_APP_VERSION_ID.
     */
    private Long externalVersionId = null;
    private String appStatus = null;
    private String name = null;
    /**
     * Defaults to 0 rather than null, and setScope stores whatever it is given, null included.
     */
    private Integer scope = 0;
    private Boolean isNewApp = Boolean.FALSE;
    private Integer appCatalogStatus = null;
    private String appCatalogRemarks = null;
    private Integer collnStatus = null;
    private String collnRemarks = null;
    private Long appGroupId = null;
    private Long collectionId = null;
    /**
     * Typed as Object, but ManagedAppStatusProcessor compares it with a Long APP_ID and casts it
     * to Long, so a value of another type makes that comparison false or the cast fail.
     */
    private Object installedAppId = null;
    private Long updatedTime = null;
    /**
     * Starts as an empty list, and ManagedAppStatusProcessor checks the identifier against it only
     * when it holds at least one entry.
     */
    private ArrayList allowedBundleIds = new ArrayList();
    
    public String getIdentifier() {
        return identifier;
    }
    
    /**
     * Input that MDMUtil.isStringEmpty reports as empty is ignored, so the earlier value (or null)
     * stays; the other String setters that make the same call behave the same way.
     */
    public void setIdentifier(final String identifier) {
        if (!MDMUtil.isStringEmpty(identifier)) {
            this.identifier = identifier;
        }
    }
    
    public String getAppVersion() {
        return appVersion;
    }
    
    public void setAppVersion(final String appVersion) {
        if (!MDMUtil.isStringEmpty(appVersion)) {
            this.appVersion = appVersion;
        }
    }
    
    public String getAppShortVersion() {
        return appShortVersion;
    }
    
    public void setAppShortVersion(final String appShortVersion) {
        if (!MDMUtil.isStringEmpty(appShortVersion)) {
            this.appShortVersion = appShortVersion;
        }
    }
    
    public Long getExternalVersionId() {
        return externalVersionId;
    }
    
    /**
     * The text is parsed with Long.parseLong after the empty check, so non-numeric or out-of-range
     * text throws NumberFormatException and leaves the field unchanged; for example "870123"
     * becomes 870123L.
     */
    public void setExternalVersionId(final String externalVersionId) {
        if (!MDMUtil.isStringEmpty(externalVersionId)) {
            this.externalVersionId = Long.parseLong(externalVersionId);
        }
    }
    
    public String getAppStatus() {
        return appStatus;
    }
    
    public void setAppStatus(final String appStatus) {
        if (!MDMUtil.isStringEmpty(appStatus)) {
            this.appStatus = appStatus;
        }
    }
    
    public String getName() {
        return name;
    }
    
    public void setName(final String name) {
        if(!MDMUtil.isStringEmpty(name)) {
        this.name = name;
         }
    }
    
    public Integer getScope() {
        return scope;
    }
    
    public void setScope(final Integer scope) {
        this.scope = scope;
    }
    
    public Integer getAppCatalogStatus() {
        return appCatalogStatus;
    }
    
    /**
     * Unlike the String setters, this and the status, remarks and id setters below also store
     * null, which processors use to clear a status.
     */
    public void setAppCatalogStatus(final Integer appCatalogStatus) {
        this.appCatalogStatus = appCatalogStatus;
    }
    
    public String getAppCatalogRemarks() {
        return appCatalogRemarks;
    }
    
    public void setAppCatalogRemarks(final String appCatalogRemarks) {
        this.appCatalogRemarks = appCatalogRemarks;
    }
    
    public Integer getCollnStatus() {
        return collnStatus;
    }
    
    public void setCollnStatus(final Integer collnStatus) {
        this.collnStatus = collnStatus;
    }
    
    public String getCollnRemarks() {
        return collnRemarks;
    }
    
    public void setCollnRemarks(final String collnRemarks) {
        this.collnRemarks = collnRemarks;
    }
    
    public Long getAppGroupId() {
        return appGroupId;
    }
    
    public void setAppGroupId(final Long appGroupId) {
        this.appGroupId = appGroupId;
    }
    
    public Long getCollectionId() {
        return collectionId;
    }
    
    public void setCollectionId(final Long collectionId) {
        this.collectionId = collectionId;
    }
    
    public Object getInstalledAppId() {
        return installedAppId;
    }
    
    public void setInstalledAppId(final Object installedAppId) {
        this.installedAppId = installedAppId;
    }
    
    /**
     * When no time was set, returns the current time on each call without storing it, so two calls
     * can give different values.
     */
    public Long getUpdatedTime() {
        if (this.updatedTime == null) {
            return MDMUtil.getCurrentTimeInMillis();
        }
        return this.updatedTime;
    }
    
    public void setUpdatedTime(final Long updatedTime) {
        this.updatedTime = updatedTime;
    }
    
    public Boolean getIsNewApp() {
        return isNewApp;
    }
    
    public void setIsNewApp(final Boolean newApp) {
        isNewApp = newApp;
    }

	public void setAllowedBundleIds(ArrayList bundleIds) {
		this.allowedBundleIds = bundleIds;
		
	}

	public ArrayList getAllowedBundleIds() {
		return this.allowedBundleIds;
	}
}
