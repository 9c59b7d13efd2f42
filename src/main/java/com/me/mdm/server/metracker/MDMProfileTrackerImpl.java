/*
 * Builds the usage-tracking description for the profile module. Each accessor looks up one
 * SelectQuery from the MDMCoreQuery singleton by a string key. getModuleVsQuery packs those
 * queries, with table names, into three feature groups under the profile module name. The class
 * keeps no state, so every call fetches the queries again and rebuilds the groups.
 */
package com.me.mdm.server.metracker;

import com.adventnet.ds.query.SelectQuery;
import com.me.devicemanagement.framework.server.metrack.MEModuleQueryTrackerProvider;
import com.me.devicemanagement.framework.server.metrack.METrackGroupToQueryGenerator;
import com.me.devicemanagement.framework.server.metrack.METrackModuleToGroupGenerator;
import com.me.mdm.server.tracker.MDMCoreQuery;

import java.util.Arrays;

public class MDMProfileTrackerImpl extends MEMDMTrackerConstants implements MEModuleQueryTrackerProvider
{
    /**
     * As with every accessor here, the result depends only on the exact key string passed to
     * getMDMQueryMap. The method name has no effect on which query comes back.
     */
    public SelectQuery profileQuery() {
        return MDMCoreQuery.getInstance().getMDMQueryMap("PROFILE_QUERY");
    }

    public SelectQuery getAllProfileAssociationDetails() {
        return MDMCoreQuery.getInstance().getMDMQueryMap("PROFILE_APP_ASSOCIATION_COUNT");
    }

    public SelectQuery osUpdateMgmtQuery() {
        return MDMCoreQuery.getInstance().getMDMQueryMap("OSUPDATE_QUERY");
    }

    public SelectQuery emailClientQuery() {
        return MDMCoreQuery.getInstance().getMDMQueryMap("EMAIL_PREFERENCE_QUERY");
    }

    public SelectQuery getAppConfigQuery() {
        return MDMCoreQuery.getInstance().getMDMQueryMap("APP_CONFIG_POLICY_QUERY");
    }

    public SelectQuery announcementQuery() {
        return MDMCoreQuery.getInstance().getMDMQueryMap("ANNOUNCEMENT_QUERY");
    }

    public SelectQuery getTelecomPolicyQuery() {
        return MDMCoreQuery.getInstance().getMDMQueryMap("TELECOM_POLICY_QUERY");
    }

    public SelectQuery getTEMPolicyWithoutLimitQuery() {
        return MDMCoreQuery.getInstance().getMDMQueryMap("TELECOM_POLICY_WITHOUT_LIMIT_QUERY");
    }

    public SelectQuery getTEMScheduleReportCountQuery() {
        return MDMCoreQuery.getInstance().getMDMQueryMap("TELECOM_SCHEDULE_REPORT_QUERY");
    }

    public SelectQuery scepCertCountQuery() {
        return MDMCoreQuery.getInstance().getMDMQueryMap("SCEP_CERTIFICATE_COUNT");
    }
    
    public SelectQuery getRecoveryLockEnabledQuery() {
    	return MDMCoreQuery.getInstance().getMDMQueryMap("RECOVERY_LOCK_ENABLED_COUNT");
    }

    /**
     * Builds the three feature groups and nests them under the profile module. The profile feature
     * group pairs the single table Profile with eight queries, from the profile and
     * app-association counts through to the two telecom policy queries. The table list and query
     * list are separate lists, not matched entry by entry.
     */
    public METrackModuleToGroupGenerator getModuleVsQuery() {
        METrackGroupToQueryGenerator profileFeatureGroup = METrackGroupToQueryGenerator.newBuilder().
            setGroupName(Group.PROFILE_FEATURE.getGroupName()).
            setTableList(Arrays.asList("Profile")).
            setSelectQueryList(Arrays.asList(profileQuery(),getAllProfileAssociationDetails(),osUpdateMgmtQuery(),emailClientQuery(),getAppConfigQuery(),announcementQuery(),getTelecomPolicyQuery(),getTEMPolicyWithoutLimitQuery())).
            build();

        // SCEP certificates form their own group, with one table and one query.
        METrackGroupToQueryGenerator scepFeatureGroup = METrackGroupToQueryGenerator.newBuilder().
            setGroupName(Group.SCEP_FEATURE.getGroupName()).
            setTableList(Arrays.asList("MDScepCertificates")).
            setSelectQueryList(Arrays.asList(scepCertCountQuery())).
            build();
        
        // Recovery lock counting reads MDMDeviceFirmwareInfo and is kept as its own group rather
        // than joining the profile feature group.
        METrackGroupToQueryGenerator recoveryLockEnabledCountGroup = METrackGroupToQueryGenerator.newBuilder().
                setGroupName(Group.RECOVERY_LOCK_ENABLED_COUNT.getGroupName()).
                setTableList(Arrays.asList("MDMDeviceFirmwareInfo")).
                setSelectQueryList(Arrays.asList(getRecoveryLockEnabledQuery())).
                build();

        // The groups are passed in the order profile feature, SCEP, recovery lock, and the module
        // generator receives them in that order.
        METrackModuleToGroupGenerator profileModuleToGroupGenerator = METrackModuleToGroupGenerator.newBuilder().
            setModuleName(Module.PROFILE_MODULE.getModuleName()).
            setModuleQueryModel(Arrays.asList(profileFeatureGroup, scepFeatureGroup, recoveryLockEnabledCountGroup)).
            build();
        return profileModuleToGroupGenerator;
    }
}
