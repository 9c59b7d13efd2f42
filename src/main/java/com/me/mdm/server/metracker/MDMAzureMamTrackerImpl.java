/*
 * Registers the Azure MAM module with the tracking framework as one group, with the AzureMamProps
 * table and a single query looked up by key from MDMCoreQuery. Each call to getModuleVsQuery
 * fetches that query and builds new generators.
 */
package com.me.mdm.server.metracker;

import com.adventnet.ds.query.SelectQuery;
import com.me.devicemanagement.framework.server.metrack.MEModuleQueryTrackerProvider;
import com.me.devicemanagement.framework.server.metrack.METrackGroupToQueryGenerator;
import com.me.devicemanagement.framework.server.metrack.METrackModuleToGroupGenerator;
import com.me.mdm.server.tracker.MDMCoreQuery;

import java.util.Arrays;

public class MDMAzureMamTrackerImpl extends MEMDMTrackerConstants implements MEModuleQueryTrackerProvider
{
    /**
     * Returns the query stored under AZURE_MAM_POLICY_SUCCESS, the same name as the group constant
     * it is filed under.
     */
    public SelectQuery getAzureMamPropsCountQuery(){
        return MDMCoreQuery.getInstance().getMDMQueryMap("AZURE_MAM_POLICY_SUCCESS");
    }
    
    @Override
    public METrackModuleToGroupGenerator getModuleVsQuery()
    {
         // The table list and the query list are paired under one group name.
         METrackGroupToQueryGenerator azureMamGroup = METrackGroupToQueryGenerator.newBuilder()
                .setGroupName(Group.AZURE_MAM_POLICY_SUCCESS.getGroupName())
                .setTableList(Arrays.asList("AzureMamProps"))
                .setSelectQueryList(Arrays.asList(getAzureMamPropsCountQuery()))
                .build();

        // Module with a single group.
        METrackModuleToGroupGenerator azureMamModuleToGroupGenerator = METrackModuleToGroupGenerator.newBuilder()
                .setModuleName(Module.AZUREMAM_MODULE.getModuleName())
                .setModuleQueryModel(Arrays.asList(azureMamGroup))
                .build();

        return azureMamModuleToGroupGenerator;
    }     
}
