/*
 * Registers the configuration module with the tracking framework as two groups, each with one
 * query fetched by key from MDMCoreQuery. The profile feature group reads the Profile table, and
 * the account config group reads MacAccountConfigToResource. getModuleVsQuery looks both queries
 * up on every call and builds new generators.
 */
package com.me.mdm.server.metracker;

import com.adventnet.ds.query.SelectQuery;
import com.me.devicemanagement.framework.server.metrack.MEModuleQueryTrackerProvider;
import com.me.devicemanagement.framework.server.metrack.METrackGroupToQueryGenerator;
import com.me.devicemanagement.framework.server.metrack.METrackModuleToGroupGenerator;
import com.me.mdm.server.tracker.MDMCoreQuery;

import java.util.Arrays;

public class MDMConfigurationTrackerImpl extends MEMDMTrackerConstants implements MEModuleQueryTrackerProvider
{
    public SelectQuery getNewConfigurationQuery(){
        return MDMCoreQuery.getInstance().getMDMQueryMap("CONFIGURATION_QUERY");
    }
    
    /**
     * The method name mentions Mac accounts, but the key is ACCOUNT_CONFIGURED_QUERY, and the key
     * decides the query.
     */
    public SelectQuery getMacAccountConfigDetails(){
        return MDMCoreQuery.getInstance().getMDMQueryMap("ACCOUNT_CONFIGURED_QUERY");
    }
    
    @Override
    public METrackModuleToGroupGenerator getModuleVsQuery()
    {
         // The apps module also uses the profile feature group name with the Profile table, but
         // each module builds its own group object with its own query.
         METrackGroupToQueryGenerator profileFeatureGroup = METrackGroupToQueryGenerator.newBuilder()
                .setGroupName(Group.PROFILE_FEATURE.getGroupName())
                .setTableList(Arrays.asList("Profile"))
                .setSelectQueryList(Arrays.asList(getNewConfigurationQuery()))
                .build();
     
        METrackGroupToQueryGenerator accountConfigGroup = METrackGroupToQueryGenerator.newBuilder()
                .setGroupName(Group.ACCOUNT_CONFIG.getGroupName())
                .setTableList(Arrays.asList("MacAccountConfigToResource"))
                .setSelectQueryList(Arrays.asList(getMacAccountConfigDetails()))
                .build();
     
     
        // Profile group first, account group second.
        METrackModuleToGroupGenerator configurationModuleToGroupGenerator = METrackModuleToGroupGenerator.newBuilder()
                .setModuleName(Module.CONFIGURATION_MODULE.getModuleName())
                .setModuleQueryModel(Arrays.asList(profileFeatureGroup,accountConfigGroup))
                .build();
     
        return configurationModuleToGroupGenerator;
    }
}
