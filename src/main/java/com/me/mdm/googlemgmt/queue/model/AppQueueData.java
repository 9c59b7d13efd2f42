/*
 * Queue payload for app actions: on top of BaseQueueData it carries install, removal and
 * block-list flags, a list of AppDetails, and several maps keyed by Long that hold identifiers,
 * update policies, track IDs, managed configuration and permission settings. Most fields stay null
 * until a setter replaces them, but the two connected-app maps start empty and are filled one
 * entry at a time through their setters. Getters hand back the stored maps and list themselves, so
 * changes made through them show up in this object.
 */
package com.me.mdm.googlemgmt.queue.model;

import com.me.mdm.server.apps.appupdatepolicy.model.AFWDevicePolicyModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppQueueData extends BaseQueueData {

    private Boolean silentInstall;

    private Boolean doNotUninstall;
    
    private Boolean unInstallApp;

    private Boolean blockListed;

    private Map<Long, String> identifierMap;

    private List<AppDetails> appDetails;

    /**
     * Read and written through getAppUpdateMode and setAppUpdateMode rather than accessors named
     * after the field.
     */
    private Map<Long, AFWDevicePolicyModel> resToAppUpdateMode;
    /**
     * Package-private, unlike the other fields, so classes in this package can reach it without
     * going through the accessors.
     */
    Map<Long, String> accessibleTrackIds;

    public Map<Long, String> getManagedConfiguration() {
        return managedConfiguration;
    }

    private Map<Long, String> managedConfiguration;

    public Map<Long, Map<String, Integer>> getManagedPermission() {
        return managedPermission;
    }

    private Map<Long, Map<String, Integer>> managedPermission;

    public Map<Long, Map<String, Integer>> getDelegatedPermission() {
        return delegatedPermission;
    }

    private Map<Long, Map<String, Integer>> delegatedPermission;

    public Map<Long, Integer> getAllowConnectedApps() {
        return allowConnectedApps;
    }

    /**
     * Created empty here so setAllowConnectedApps can add to it without any earlier setup; no
     * setter replaces the whole map.
     */
    private Map<Long,Integer> allowConnectedApps = new HashMap<>();

    public Map<Long, List<String>> getConnectedApps() {
        return connectedApps;
    }

    private Map<Long,List<String>> connectedApps = new HashMap<>();

    public Boolean getSilentInstall() {
        return silentInstall;
    }

    public void setSilentInstall(Boolean silentInstall) {
        this.silentInstall = silentInstall;
    }

    public Boolean getDoNotUninstall() {
        return doNotUninstall;
    }

    public void setDoNotUninstall(Boolean doNotUninstall) {
        this.doNotUninstall = doNotUninstall;
    }

    public Map<Long, String> getIdentifierMap() {
        return identifierMap;
    }

    public void setIdentifierMap(Map<Long, String> identifierMap) {
        this.identifierMap = identifierMap;
    }

    public List<AppDetails> getAppDetails() {
        return appDetails;
    }

    public void setAppDetails(List<AppDetails> appDetails) {
        this.appDetails = appDetails;
    }

    public Map<Long, AFWDevicePolicyModel> getAppUpdateMode() {
        return resToAppUpdateMode;
    }

    public void setAppUpdateMode(Map<Long, AFWDevicePolicyModel> resToAppUpdateMode) {
        this.resToAppUpdateMode = resToAppUpdateMode;
    }

    public Map<Long, String> getAccessibleTrackIds() {
        return accessibleTrackIds;
    }

    public void setAccessibleTrackIds(Map<Long, String> accessibleTrackIds) {
        this.accessibleTrackIds = accessibleTrackIds;
    }

    public void setManagedConfiguration(Map<Long, String> managedConfiguration) {
        this.managedConfiguration = managedConfiguration;
    }

    public void setManagedPermission(Map<Long, Map<String, Integer>> managedPermission) {
        this.managedPermission = managedPermission;
    }

    public void setDelegatedPermission(Map<Long, Map<String, Integer>> delegatedPermission) {
        this.delegatedPermission = delegatedPermission;
    }

    public Boolean getBlockListed() {
        return blockListed;
    }

    public void setBlockListed(Boolean blockListed) {
        this.blockListed = blockListed;
    }

    public Boolean getUnInstallApp() {
        return unInstallApp;
    }

    public void setUnInstallApp(Boolean unInstallApp) {
        this.unInstallApp = unInstallApp;
    }

    /**
     * Adds or overwrites one entry keyed by resId instead of replacing the map; calling it twice
     * with the same resId keeps only the second value.
     */
    public void setAllowConnectedApps(Long resId,Integer allowConnectedApps) {
        this.allowConnectedApps.put(resId,allowConnectedApps);
    }


    /**
     * Stores the given list for resId, replacing any list stored earlier for that key, while lists
     * stored for other keys stay.
     */
    public void setConnectedApps(Long resId,List<String> connectedApps) {
        this.connectedApps.put(resId,connectedApps);
    }

}
