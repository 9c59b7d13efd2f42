/*
 * Registers the directory module with the tracking framework as one directory sync group: the
 * DirectoryMetrics table with a single query fetched by key from MDMCoreQuery. Each call to
 * getModuleVsQuery fetches the query anew and builds new generators.
 */
package com.me.mdm.server.metracker;

import com.adventnet.ds.query.SelectQuery;
import com.me.devicemanagement.framework.server.metrack.MEModuleQueryTrackerProvider;
import com.me.devicemanagement.framework.server.metrack.METrackGroupToQueryGenerator;
import com.me.devicemanagement.framework.server.metrack.METrackModuleToGroupGenerator;
import com.me.mdm.server.tracker.MDMCoreQuery;

import java.util.Arrays;

public class MDMDirectoryTrackerImpl extends MEMDMTrackerConstants implements MEModuleQueryTrackerProvider
{
    
    /**
     * Looks up the query stored under DIRECTORY_TRACKING_QUERY without changing it.
     */
    public SelectQuery getDirectoryQuery(){
        return MDMCoreQuery.getInstance().getMDMQueryMap("DIRECTORY_TRACKING_QUERY");
    }
    
    @Override
    public METrackModuleToGroupGenerator getModuleVsQuery()
    {
         // The table list and the query list are paired under one group name.
         METrackGroupToQueryGenerator directorySyncGroup = METrackGroupToQueryGenerator.newBuilder()
                .setGroupName(Group.DIRECTORY_SYNC.getGroupName())
                .setTableList(Arrays.asList("DirectoryMetrics"))
                .setSelectQueryList(Arrays.asList(getDirectoryQuery()))
                .build();
     
        // Module holding just the directory sync group.
        METrackModuleToGroupGenerator directoryModuleToGroupGenerator = METrackModuleToGroupGenerator.newBuilder()
                .setModuleName(Module.DIRECTORY_MODULE.getModuleName())
                .setModuleQueryModel(Arrays.asList(directorySyncGroup))
                .build();
     
        return directoryModuleToGroupGenerator;
    }      
}
