/*
 * Builds the usage-tracking description for a set of miscellaneous MDM features. Each small
 * accessor fetches one SelectQuery from the MDMCoreQuery singleton by a string key.
 * getModuleVsQuery then bundles those queries, with table names, into fourteen named feature
 * groups and wraps the groups under one module name. The class has no fields, so every call to
 * getModuleVsQuery fetches each query again and rebuilds every group through new builders. The
 * only ordering needed is that each query is fetched before its group's build(), and Java's
 * argument evaluation already ensures this.
 */
package com.me.mdm.server.metracker;

import com.adventnet.ds.query.SelectQuery;
import com.me.devicemanagement.framework.server.metrack.MEModuleQueryTrackerProvider;
import com.me.devicemanagement.framework.server.metrack.METrackGroupToQueryGenerator;
import com.me.devicemanagement.framework.server.metrack.METrackModuleToGroupGenerator;
import com.me.mdm.server.tracker.MDMCoreQuery;

import java.util.Arrays;

/**
 * Implements MEModuleQueryTrackerProvider by supplying getModuleVsQuery, and extends
 * MEMDMTrackerConstants. With no instance state, each result depends only on what MDMCoreQuery
 * returns for the keys used here.
 */
public class MDMOtherModuleTrackerImpl extends MEMDMTrackerConstants implements MEModuleQueryTrackerProvider
{

	public MDMOtherModuleTrackerImpl() {
	}
	
	/**
	 * Each accessor below is a one-line lookup, and the key string is its only link to a query.
	 * The key has to match the entry in MDMCoreQuery's map exactly, because the method name plays
	 * no part in the lookup.
	 */
	public SelectQuery customGroupQuery() {
		return MDMCoreQuery.getInstance().getMDMQueryMap("CUSTOM_GROUP_QUERY");
	}
	
	public SelectQuery groupBulkActionsQuery() {
		return MDMCoreQuery.getInstance().getMDMQueryMap("BULK_GROUP_ACTIONS_QUERY");
	}
	
	public SelectQuery apnsCheckQuery() {
		return MDMCoreQuery.getInstance().getMDMQueryMap("APNS_QUERY");
	}

	public SelectQuery deviceBulkActionsQuery() {
		return MDMCoreQuery.getInstance().getMDMQueryMap("BULK_DEVICE_ACTIONS_QUERY");
	}
		
	public SelectQuery androidAgentSettingsQuery() {
		return MDMCoreQuery.getInstance().getMDMQueryMap("ANDROID_AGENT_SETTINGS_QUERY");
	}
	
	public SelectQuery windowsMeMdmSettingsQuery() {
		return MDMCoreQuery.getInstance().getMDMQueryMap("WINDOWS_MEMDM_SETTINGS_QUERY");
	}
	
	public SelectQuery getDepQuery() {
		return MDMCoreQuery.getInstance().getMDMQueryMap("DEP_QUERY");
	}
	
	public SelectQuery geoTrackingQuery() {
		return MDMCoreQuery.getInstance().getMDMQueryMap("GEO_TRACKING_QUERY");
	}
	
	public SelectQuery termsQuery() {
		return MDMCoreQuery.getInstance().getMDMQueryMap("TERMS_QUERY");
	}
	
	public SelectQuery wpSettingsQuery() {
		return MDMCoreQuery.getInstance().getMDMQueryMap("WP_SETTINGS_QUERY");
	}
	
	public SelectQuery remoteSessionQuery() {
		return MDMCoreQuery.getInstance().getMDMQueryMap("REMOTE_SESSION_QUERY");
	}
	
	public SelectQuery lostModeQuery() {
		return MDMCoreQuery.getInstance().getMDMQueryMap("LOSTMODE_QUERY");
	}

	/**
	 * Returns the query stored under SECURITY_COMMANDS_QUERY. It is the only query in the security
	 * command group built in getModuleVsQuery.
	 */
	public SelectQuery exitKioskCommand() {
		return MDMCoreQuery.getInstance().getMDMQueryMap("SECURITY_COMMANDS_QUERY");
	}
	
	/**
	 * The key is matched character for character, so it must keep exactly the spelling stored in
	 * MDMCoreQuery's map.
	 */
	public SelectQuery getCertRepoIndividualCountQuery() {
		return MDMCoreQuery.getInstance().getMDMQueryMap("CERTIFCATE_REPO_INDIVIDUAL");
	}
	
	public SelectQuery getFeatureSettingDetailsQuery() {
		return MDMCoreQuery.getInstance().getMDMQueryMap("FEATURE_SETTING");
	}
	
	public SelectQuery getDeviceAlertsCountQuery() {
		return MDMCoreQuery.getInstance().getMDMQueryMap("DEVICE_ALERTS_COUNT_QUERY");
	}
	
	public SelectQuery getDeviceAlertTypeQuery() {
		return MDMCoreQuery.getInstance().getMDMQueryMap("DEVICE_ALERTS_TYPE_QUERY");
	}
	
	public SelectQuery getDeviceAlertGroupsDistributionQuery() {
		return MDMCoreQuery.getInstance().getMDMQueryMap("DEVICE_ALERTS_GROUP_DISTRIBUTION_QUERY");
	}
	
	public SelectQuery deviceComplianceActionTypeQuery() {
		return MDMCoreQuery.getInstance().getMDMQueryMap("DEVICE_COMPLIANCE_ACTION_TYPE_QUERY");
	}
	
	public SelectQuery deviceComplianceRuleTypeQuery() {
		return MDMCoreQuery.getInstance().getMDMQueryMap("DEVICE_COMPLIANCE_RULE_TYPE_QUERY");
	}
	
	public SelectQuery deviceComplianceDevicesDistributionQuery() {
		return MDMCoreQuery.getInstance().getMDMQueryMap("DEVICE_COMPLIANCE_DEVICES_DISTRIBUTION_QUERY");
	}
	
	public SelectQuery deviceComplianceGroupsDistributionQuery() {
		return MDMCoreQuery.getInstance().getMDMQueryMap("DEVICE_COMPLIANCE_GROUPS_DISTRIBUTION_QUERY");
	}
	
	public SelectQuery deviceComplianceQuery() {
		return MDMCoreQuery.getInstance().getMDMQueryMap("DEVICE_COMPLIANCE_QUERY");
	}
	
	public SelectQuery getDeviceComplianceErrorQuery() {
		return MDMCoreQuery.getInstance().getMDMQueryMap("DEVICE_COMPLIANCE_ERROR_QUERY");
	}
	
	public SelectQuery geoFenceRepositoryQuery() {
		return MDMCoreQuery.getInstance().getMDMQueryMap("GEO_FENCE_REPOSITORY_QUERY");
	}

	/**
	 * Creates one METrackGroupToQueryGenerator per feature, each holding a group name, a list of
	 * table names and a list of queries, then nests all of them in one
	 * METrackModuleToGroupGenerator. The table list and the query list are independent lists, not
	 * pairs. For example, this first group lists 2 tables but 3 queries: custom group, group bulk
	 * actions and device bulk actions.
	 */
	public METrackModuleToGroupGenerator getModuleVsQuery() {
		
		METrackGroupToQueryGenerator groupFeatureGroup = METrackGroupToQueryGenerator.newBuilder().
				setGroupName(Group.GROUP_FEATURE.getGroupName()).
				setTableList(Arrays.asList("CustomGroup","Resource")).
				setSelectQueryList(Arrays.asList(customGroupQuery(),groupBulkActionsQuery(),deviceBulkActionsQuery())).
	            build();
		
		METrackGroupToQueryGenerator apnsFeatureGroup = METrackGroupToQueryGenerator.newBuilder().
				setGroupName(Group.APNS_FEATURE.getGroupName()).
				setTableList(Arrays.asList("APNSCertificateInfo")).
				setSelectQueryList(Arrays.asList(apnsCheckQuery())).
	            build();
		
		// A single group holds both the Android agent settings query and the Windows settings
		// query, listed against the one table MDCommunicationMode.
		METrackGroupToQueryGenerator agentSettingsGroup = METrackGroupToQueryGenerator.newBuilder().
				setGroupName(Group.ANDROID_AGENT_SETTINGS_FEATURE_AND_WINDOWS_MEMDM_SETTINGS.getGroupName()).
				setTableList(Arrays.asList("MDCommunicationMode")).
				setSelectQueryList(Arrays.asList(androidAgentSettingsQuery(),windowsMeMdmSettingsQuery())).
	            build();
		
		METrackGroupToQueryGenerator depGroup = METrackGroupToQueryGenerator.newBuilder().
				setGroupName(Group.DEP.getGroupName()).
				setTableList(Arrays.asList("DEPAccountDetails")).
				setSelectQueryList(Arrays.asList(getDepQuery())).
	            build();
		
		// The geofence repository query is not given its own group. It sits in the GEO_TRACK group
		// beside the location tracking query, with the two tables LocationSettings and GeoFence.
		METrackGroupToQueryGenerator geoTrackGroup = METrackGroupToQueryGenerator.newBuilder().
				setGroupName(Group.GEO_TRACK.getGroupName()).
				setTableList(Arrays.asList("LocationSettings","GeoFence")).
				setSelectQueryList(Arrays.asList(geoTrackingQuery(),geoFenceRepositoryQuery())).
	            build();
		
		METrackGroupToQueryGenerator termsTrackingGroup = METrackGroupToQueryGenerator.newBuilder().
				setGroupName(Group.TERMS_TRACKING.getGroupName()).
				setTableList(Arrays.asList("TermsOfUse")).
				setSelectQueryList(Arrays.asList(termsQuery())).
	            build();
		
		METrackGroupToQueryGenerator wpSettingsGroup = METrackGroupToQueryGenerator.newBuilder().
				setGroupName(Group.WP_SETTINGS.getGroupName()).
				setTableList(Arrays.asList("WpAppSettings")).
				setSelectQueryList(Arrays.asList(wpSettingsQuery())).
	            build();
		
		METrackGroupToQueryGenerator remoteGroup = METrackGroupToQueryGenerator.newBuilder().
				setGroupName(Group.REMOTE.getGroupName()).
				setTableList(Arrays.asList("RemoteSessionCommandHistory")).
				setSelectQueryList(Arrays.asList(remoteSessionQuery())).
	            build();
		
		METrackGroupToQueryGenerator lostModeGroup = METrackGroupToQueryGenerator.newBuilder().
				setGroupName(Group.LOSTMODE.getGroupName()).
				setTableList(Arrays.asList("LostModeTrackInfo")).
				setSelectQueryList(Arrays.asList(lostModeQuery())).
	            build();
		
		
		// The table is given as MdCommands, and the group's one query comes from exitKioskCommand.
		METrackGroupToQueryGenerator securityCommandGroup = METrackGroupToQueryGenerator.newBuilder().
				setGroupName(Group.SECURITY_COMMAND.getGroupName()).
				setTableList(Arrays.asList("MdCommands")).
				setSelectQueryList(Arrays.asList(exitKioskCommand())).
	            build();
		
		METrackGroupToQueryGenerator certRepoCountGroup = METrackGroupToQueryGenerator.newBuilder().
				setGroupName(Group.CERT_REPO_COUNT.getGroupName()).
				setTableList(Arrays.asList("Certificates")).
				setSelectQueryList(Arrays.asList(getCertRepoIndividualCountQuery())).
	            build();
		
		METrackGroupToQueryGenerator batterySettingsGroup = METrackGroupToQueryGenerator.newBuilder().
				setGroupName(Group.BATTERY_SETTING.getGroupName()).
				setTableList(Arrays.asList("MDMFeatureSettings")).
				setSelectQueryList(Arrays.asList(getFeatureSettingDetailsQuery())).
	            build();
		
		// Device alerts has three tables and three queries, listed as count, type and group
		// distribution.
		METrackGroupToQueryGenerator deviceAlertsGroup = METrackGroupToQueryGenerator.newBuilder().
				setGroupName(Group.DEVICE_ALERTS.getGroupName()).
				setTableList(Arrays.asList("DeviceAlertRuleCriteria","Profile","RecentProfileForGroup")).
				setSelectQueryList(Arrays.asList(getDeviceAlertsCountQuery(),getDeviceAlertTypeQuery(),getDeviceAlertGroupsDistributionQuery())).
	            build();
		
		// Compliance is the largest group, with ten table-name entries and six queries. The query
		// list starts with the groups distribution query and ends with the error query, which is
		// not the order of the accessor methods above.
		METrackGroupToQueryGenerator complianceGroup = METrackGroupToQueryGenerator.newBuilder().
				setGroupName(Group.COMPLIANCE.getGroupName()).
				setTableList(Arrays.asList("Profile","RecentProfileForGroup","RulesToRuleCriteria","CollectionToRules","RuleEngine","ActionToActionAttributes","RuleToAction","ActionToActionAttributes","RecentProfileForMDMResource", "RuleStatusHistory")).
				setSelectQueryList(Arrays.asList(deviceComplianceGroupsDistributionQuery(),deviceComplianceActionTypeQuery(),deviceComplianceRuleTypeQuery(),deviceComplianceDevicesDistributionQuery(),deviceComplianceQuery(),getDeviceComplianceErrorQuery())).
	            build();
		
		// The module list places depGroup before agentSettingsGroup, unlike the order in which the
		// groups are built above. The module generator receives the groups in this list order,
		// fourteen in all.
		METrackModuleToGroupGenerator otherModuleToGroupGenerator = METrackModuleToGroupGenerator.newBuilder().
				setModuleName(Module.OTHER_MODULE.getModuleName()).
				setModuleQueryModel(Arrays.asList(groupFeatureGroup,apnsFeatureGroup,depGroup,agentSettingsGroup,geoTrackGroup,termsTrackingGroup,wpSettingsGroup,remoteGroup,lostModeGroup,securityCommandGroup,certRepoCountGroup,batterySettingsGroup,deviceAlertsGroup,complianceGroup)).
	            build();
		// The result is built from scratch on every call and never stored in a field.
		return otherModuleToGroupGenerator;
	}

}
