/*
 * Registers the certificate repository module with the tracking framework as one group: the
 * Certificates table with one query fetched by key from MDMCoreQuery. getModuleVsQuery fetches
 * that query and wraps it in new group and module generators on every call.
 */
package com.me.mdm.server.metracker;

import com.adventnet.ds.query.SelectQuery;
import com.me.devicemanagement.framework.server.metrack.MEModuleQueryTrackerProvider;
import com.me.devicemanagement.framework.server.metrack.METrackGroupToQueryGenerator;
import com.me.devicemanagement.framework.server.metrack.METrackModuleToGroupGenerator;
import com.me.mdm.server.tracker.MDMCoreQuery;

import java.util.Arrays;

public class MDMCertRepoTrackerImpl extends MEMDMTrackerConstants implements MEModuleQueryTrackerProvider
{
    /**
     * Lookup only, with the key exactly as written; no query is built here.
     */
    public SelectQuery getCertRepoCountQuery(){
        return MDMCoreQuery.getInstance().getMDMQueryMap("CERTIFCATE_REPO");
    }
    
    @Override
    public METrackModuleToGroupGenerator getModuleVsQuery()
    {
         // One table and one query under the certificate count group name.
         METrackGroupToQueryGenerator certRepoCountGroup = METrackGroupToQueryGenerator.newBuilder()
                .setGroupName(Group.CERT_REPO_COUNT.getGroupName())
                .setTableList(Arrays.asList("Certificates"))
                .setSelectQueryList(Arrays.asList(getCertRepoCountQuery()))
                .build();
     
        // The module carries this one group only.
        METrackModuleToGroupGenerator certRepoModuleToGroupGenerator = METrackModuleToGroupGenerator.newBuilder()
                .setModuleName(Module.CERTREPO_MODULE.getModuleName())
                .setModuleQueryModel(Arrays.asList(certRepoCountGroup))
                .build();
     
        return certRepoModuleToGroupGenerator;
    }
}
