/*
 * Describes the apps module for the tracking framework: each public query method fetches one
 * prebuilt SelectQuery by a fixed key from MDMCoreQuery, and getModuleVsQuery gathers all 24 of
 * them into nine named groups, each paired with a table list. Each query method feeds exactly one
 * group, so a new query only reaches the tracker once it is added to a group's query list here.
 * Nothing is cached; every call to getModuleVsQuery looks the queries up again and builds new
 * generator objects.
 */
package com.me.mdm.server.metracker;

import com.adventnet.ds.query.SelectQuery;
import com.me.devicemanagement.framework.server.metrack.MEModuleQueryTrackerProvider;
import com.me.devicemanagement.framework.server.metrack.METrackGroupToQueryGenerator;
import com.me.devicemanagement.framework.server.metrack.METrackModuleToGroupGenerator;
import com.me.mdm.server.tracker.MDMCoreQuery;

import java.util.Arrays;

public class MDMAppsTrackerImpl extends MEMDMTrackerConstants implements MEModuleQueryTrackerProvider {
	
	//Apps Details
	
	public SelectQuery androidAppsQuery() {
		// Looks up the Android app query by its key; the platform-specific lookups below follow
		// the same pattern with their own keys.
		return MDMCoreQuery.getInstance().getMDMQueryMap("ANDROID_APPS_QUERY");
	}
	
	public SelectQuery iosAppsQuery() {
		return MDMCoreQuery.getInstance().getMDMQueryMap("IOS_APPS_QUERY");
	}
	
	public SelectQuery chromeAppsQuery() {
		return MDMCoreQuery.getInstance().getMDMQueryMap("CHROME_APPS_QUERY");
	}
	
	public SelectQuery windowsAppsQuery() {
		return MDMCoreQuery.getInstance().getMDMQueryMap("WINDOWS_APPS_QUERY");
	}
	
	public SelectQuery inventoryAppsQuery() {
		// Although declared after the platform lookups, this query is placed last in the apps
		// group list.
		return MDMCoreQuery.getInstance().getMDMQueryMap("INVENTORY_APPS_QUERY");
	}
	
	public SelectQuery vppDetailsQuery() {
		// The token details query and the settings query below both go into the VPP settings
		// group, together with the five multiple-token queries further down.
		return MDMCoreQuery.getInstance().getMDMQueryMap("IOS_VPP_TOKEN_DETAILS_QUERY");
	}
	
	public SelectQuery vppSettingsQuery() {
		return MDMCoreQuery.getInstance().getMDMQueryMap("VPP_SETTINGS_QUERY");
	}
	
	//App Feature
	
	public SelectQuery createdAppsQuery() {
		// Goes into the app feature group together with associatedAppsQuery.
		return MDMCoreQuery.getInstance().getMDMQueryMap("CREATED_APPS");
	}
	
	//AFW

	public SelectQuery afwQuery() {
		// Sole query of the AFW group, read against the AFWAccountStatus table, the same table the
		// Android management module also lists.
		return MDMCoreQuery.getInstance().getMDMQueryMap("AFW_QUERY");
	}
	
	public SelectQuery blackListSettingQuery() {
		// Keyed BLACKLIST_SETTINGS_QUERY and used by the blacklist settings group;
		// blackListSettingQueryNew uses a different key and feeds a different group.
		return MDMCoreQuery.getInstance().getMDMQueryMap("BLACKLIST_SETTINGS_QUERY");
	}

	
	/**
	 * First of five lookups whose keys mention multiple VPP tokens; all five join the VPP settings
	 * group after the two basic VPP queries.
	 */
	public SelectQuery iOSAppInMultipleVPPTokenQuery(){
        return MDMCoreQuery.getInstance().getMDMQueryMap("IOS_APPS_IN_MULTIPLE_VPP_TOKEN_QUERY");
	}
	
	public SelectQuery getTechManagingMultiVPPQuery(){
		     return MDMCoreQuery.getInstance().getMDMQueryMap("MULTIPLE_VPP_MANAGING_TECH_QUERY");
		    }
	public SelectQuery getRBDATechManagingMultiVPPQuery(){
        return MDMCoreQuery.getInstance().getMDMQueryMap("MULTIPLE_VPP_MANAGING_RBDA_TECH_QUERY");
	}
	public SelectQuery getDevicesWithMultipleVPPAssociationQuery(){
        return MDMCoreQuery.getInstance().getMDMQueryMap("DEVICES_WITH_MULTIPLE_VPP_ASSOCIATION_QUERY");
	}
	public SelectQuery getGroupsWithMultipleVppAssociationQuery(){
        return MDMCoreQuery.getInstance().getMDMQueryMap("GROUPS_WITH_MULTIPLE_VPP_ASSOCIATION_QUERY");
	}
	
	/**
	 * Placed in the profile feature group, over the Profile table, not in an apps-specific group.
	 */
	public SelectQuery getAppTrashCountQuery(){
	     return MDMCoreQuery.getInstance().getMDMQueryMap("APP_TRASH_QUERY");
	}
	/**
	 * Keyed BLACKLIST_QUERY; feeds the blacklist query group over BlacklistAppCollectionStatus.
	 */
	public SelectQuery blackListSettingQueryNew() {
        return MDMCoreQuery.getInstance().getMDMQueryMap("BLACKLIST_QUERY");
    }
	
    public SelectQuery associatedAppsQuery() {
        return MDMCoreQuery.getInstance().getMDMQueryMap("ASSOCIATED_APPS");
    }
    
       /**
        * This and the device summary below make up the auto update group.
        */
       public SelectQuery getAutoUpdatedAppsQuery() {
        return MDMCoreQuery.getInstance().getMDMQueryMap("AUTO_APP_UPDATE_SUMMARY_QUERY");
    }
    
    public SelectQuery getAutoUpdatedDeviceQuery() {
        return MDMCoreQuery.getInstance().getMDMQueryMap("AUTO_APP_DEVICE_UPDATE_SUMMARY_QUERY");
    }  
    
    /**
     * Despite the name, this returns the query keyed AUTO_APP_CONFIGURED_QUERY, not a boolean; it
     * is the only query of the auto update config group.
     */
    public SelectQuery isAutoUpdateConfigured() {
        return MDMCoreQuery.getInstance().getMDMQueryMap("AUTO_APP_CONFIGURED_QUERY");
    } 
    
    public SelectQuery getMultiTrackPlayStoreAppQuery() {
        return MDMCoreQuery.getInstance().getMDMQueryMap("MULTI_TRACK_PLAYSTORE_APP");
    }
    public SelectQuery appUpdatePolicyQuery() {
        return MDMCoreQuery.getInstance().getMDMQueryMap("APP_UPDATE_POLICY");
    }

    /**
     * The method name and its key APPS_IN_USER_BASED_LICENSING differ; the key is what selects the
     * query.
     */
    public SelectQuery getDistinctCountOfAppGroupIdThatAreDistributedToUEDevice(){
        return MDMCoreQuery.getInstance().getMDMQueryMap("APPS_IN_USER_BASED_LICENSING");
    }

	@Override
	public METrackModuleToGroupGenerator getModuleVsQuery() {
	    
	    // Largest group: eight queries over six app and package tables, in the order given here.
	    METrackGroupToQueryGenerator appsGroup = METrackGroupToQueryGenerator.newBuilder()
                .setGroupName(Group.APPS.getGroupName())
                .setTableList(Arrays.asList("MdAppDetails","AppGroupToCollection","MdAppGroupDetails","MdPackage","MdPackageToAppGroup","MDMResourceToDeploymentConfigs"))
                .setSelectQueryList(Arrays.asList(androidAppsQuery(),iosAppsQuery(),chromeAppsQuery(),windowsAppsQuery(),getMultiTrackPlayStoreAppQuery(),appUpdatePolicyQuery(),getDistinctCountOfAppGroupIdThatAreDistributedToUEDevice(),inventoryAppsQuery()))
                .build();
	    
	    METrackGroupToQueryGenerator afwGroup = METrackGroupToQueryGenerator.newBuilder()
                .setGroupName(Group.AFW.getGroupName())
                .setTableList(Arrays.asList("AFWAccountStatus"))
                .setSelectQueryList(Arrays.asList(afwQuery()))
                .build();
        
        // Settings group built from blackListSettingQuery over MdAppBlackListSetting.
        METrackGroupToQueryGenerator blackListSettingsGroup = METrackGroupToQueryGenerator.newBuilder()
                .setGroupName(Group.BLACKLIST_SETTINGS.getGroupName())
                .setTableList(Arrays.asList("MdAppBlackListSetting"))
                .setSelectQueryList(Arrays.asList(blackListSettingQuery()))
                .build();
        
        // Seven queries: token details, settings, then the five multiple-token lookups.
        METrackGroupToQueryGenerator vppSettingsGroup = METrackGroupToQueryGenerator.newBuilder()
                .setGroupName(Group.VPP_SETTINGS.getGroupName())
                .setTableList(Arrays.asList("MdVPPTokenDetails"))
                .setSelectQueryList(Arrays.asList(vppDetailsQuery(),vppSettingsQuery(),iOSAppInMultipleVPPTokenQuery(),getTechManagingMultiVPPQuery(),getRBDATechManagingMultiVPPQuery(),getDevicesWithMultipleVPPAssociationQuery(),getGroupsWithMultipleVppAssociationQuery()))
                .build();
        
        METrackGroupToQueryGenerator profileFeatureGroup = METrackGroupToQueryGenerator.newBuilder()
                .setGroupName(Group.PROFILE_FEATURE.getGroupName())
                .setTableList(Arrays.asList("Profile"))
                .setSelectQueryList(Arrays.asList(getAppTrashCountQuery()))
                .build();
	    
	    // Built after the settings group but listed before it in the module.
	    METrackGroupToQueryGenerator blacklistQueryGroup = METrackGroupToQueryGenerator.newBuilder()
                .setGroupName(Group.BLACKLIST_QUERY.getGroupName())
                .setTableList(Arrays.asList("BlacklistAppCollectionStatus"))
                .setSelectQueryList(Arrays.asList(blackListSettingQueryNew()))
                .build();
        
        METrackGroupToQueryGenerator appFeatureGroup = METrackGroupToQueryGenerator.newBuilder()
                .setGroupName(Group.APP_FEATURE.getGroupName())
                .setTableList(Arrays.asList("AppGroupToCollection", "MdAppCatalogToResource","MdAppCatalogToGroup"))
                .setSelectQueryList(Arrays.asList(createdAppsQuery(),associatedAppsQuery()))
                .build();
        
        
        METrackGroupToQueryGenerator autoUpdateGroup = METrackGroupToQueryGenerator.newBuilder()
                .setGroupName(Group.AUTO_UPDATE.getGroupName())
                .setTableList(Arrays.asList("MdAppCatalogToResourceExtn"))
                .setSelectQueryList(Arrays.asList(getAutoUpdatedAppsQuery(),getAutoUpdatedDeviceQuery()))
                .build();
        
         // Holds the single AUTO_APP_CONFIGURED_QUERY lookup against AutoAppUpdateConfigDetails.
         METrackGroupToQueryGenerator autoUpdateConfigGroup = METrackGroupToQueryGenerator.newBuilder()
                .setGroupName(Group.AUTO_UPDATE_CONFIG.getGroupName())
                .setTableList(Arrays.asList("AutoAppUpdateConfigDetails"))
                .setSelectQueryList(Arrays.asList(isAutoUpdateConfigured()))
                .build();
                
	    // Nine groups in this fixed order; a group built above but left out of this list would
	    // never reach the module.
	    METrackModuleToGroupGenerator appsModuleToGroupGenerator = METrackModuleToGroupGenerator.newBuilder()
                .setModuleName(Module.APPS_MODULE.getModuleName())
                .setModuleQueryModel(Arrays.asList(appsGroup, afwGroup, blacklistQueryGroup, blackListSettingsGroup, vppSettingsGroup, profileFeatureGroup, appFeatureGroup, autoUpdateGroup,autoUpdateConfigGroup))
                .build();
	    
		return appsModuleToGroupGenerator;
	}
}
