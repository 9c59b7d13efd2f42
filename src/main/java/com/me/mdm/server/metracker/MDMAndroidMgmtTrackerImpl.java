/*
 * Registers the Android management module with the tracking framework through getModuleVsQuery,
 * which pairs two named groups with a table list and a query fetched by key from MDMCoreQuery. The
 * two helper methods only look up those prebuilt queries. getModuleVsQuery calls them on every
 * invocation and wraps the results in freshly built generator objects, with the summary group
 * first and the Play Integrity group second.
 */
package com.me.mdm.server.metracker;

import com.adventnet.ds.query.SelectQuery;
import com.me.devicemanagement.framework.server.metrack.MEModuleQueryTrackerProvider;
import com.me.devicemanagement.framework.server.metrack.METrackGroupToQueryGenerator;
import com.me.devicemanagement.framework.server.metrack.METrackModuleToGroupGenerator;
import com.me.mdm.server.tracker.MDMCoreQuery;

import java.util.Arrays;

public class MDMAndroidMgmtTrackerImpl extends MEMDMTrackerConstants implements MEModuleQueryTrackerProvider
{
    
    /**
     * Returns the query stored under ANDROID_MGMT; nothing is built here.
     */
    public SelectQuery getAndroidEnterpriseMgmtQuery(){
        return MDMCoreQuery.getInstance().getMDMQueryMap("ANDROID_MGMT");
    }
    /**
     * Returns the query keyed PLAY_INTEGRITY, used only by the second group.
     */
    public SelectQuery addPlayIntegrityDetails(){
        return MDMCoreQuery.getInstance().getMDMQueryMap("PLAY_INTEGRITY");
    }
    
    
    @Override
    public METrackModuleToGroupGenerator getModuleVsQuery()
    {
        // Summary group: the AFWAccountStatus table with its single query.
        METrackGroupToQueryGenerator androidEnterpriseMgmtQuery = METrackGroupToQueryGenerator.newBuilder()
        .setGroupName(Group.SUMMARY.getGroupName())
        .setTableList(Arrays.asList("AFWAccountStatus"))
        .setSelectQueryList(Arrays.asList(getAndroidEnterpriseMgmtQuery()))
        .build();
        
        METrackGroupToQueryGenerator playIntegrityStatusGroup = METrackGroupToQueryGenerator.newBuilder()
        .setGroupName(Group.PLAY_INTEGRITY.getGroupName())
        .setTableList(Arrays.asList("PlayIntegrityStatus"))
        .setSelectQueryList(Arrays.asList(addPlayIntegrityDetails()))
        .build();
        
         
        // Both groups go under one module, in list order.
        METrackModuleToGroupGenerator androidMgmtModuleToGroupGenerator = METrackModuleToGroupGenerator.newBuilder()
        .setModuleName(Module.ANDROIDMGMT_MODULE.getModuleName())
        .setModuleQueryModel(Arrays.asList(androidEnterpriseMgmtQuery,playIntegrityStatusGroup))
        .build();
        
        return androidMgmtModuleToGroupGenerator;
    }  
}
