/*
 * Runs the SELECT queries of eight usage-tracking providers on the database and checks that
 * RSProvider turns their rows into a Properties object keyed by each module's name. Each
 * provider's module is walked group by group and query by query. The result of one RSProvider call
 * is passed into the next call for the same module. A module passes when its final result holds an
 * entry under its own name.
 */
package com.me.mdm.server.metracker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.adventnet.ds.query.DMDataSetWrapper;
import com.adventnet.ds.query.SelectQuery;
import com.me.devicemanagement.framework.server.metrack.DMModuleTrackerResultSet;
import com.me.devicemanagement.framework.server.metrack.MEModuleQueryTrackerProvider;
import com.me.devicemanagement.framework.server.metrack.METrackGroupToQueryGenerator;
import com.me.devicemanagement.framework.server.metrack.METrackModuleToGroupGenerator;
import com.me.devicemanagement.framework.server.metrack.RSProvider;

import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * The eight usage-tracking providers, run as the framework's tracker runs them: every query of
 * every group on the database, its rows turned into tracking properties by RSProvider.
 */
class MDMTrackerQueriesTest {

    @Test
    void everyModulesQueriesRunAndFillTheTrackingProperties() throws Exception {
        List<MEModuleQueryTrackerProvider> providers = Arrays.asList(new MDMAndroidMgmtTrackerImpl(), new MDMAppsTrackerImpl(),
                new MDMAzureMamTrackerImpl(), new MDMCertRepoTrackerImpl(), new MDMConfigurationTrackerImpl(), new MDMDirectoryTrackerImpl(),
                new MDMOtherModuleTrackerImpl(), new MDMProfileTrackerImpl());
        for (MEModuleQueryTrackerProvider provider : providers) {
            METrackModuleToGroupGenerator module = provider.getModuleVsQuery();
            assertNotNull(module.getModuleName());
            // An empty query model would skip both loops and leave result null; the module name is
            // the failure message.
            assertFalse(module.getModuleQueryModel().isEmpty(), module.getModuleName());
            // Reset for each module so one module's result is never handed into another module's
            // calls.
            DMModuleTrackerResultSet result = null;
            for (METrackGroupToQueryGenerator group : module.getModuleQueryModel()) {
                for (SelectQuery query : group.getSelectQueryList()) {
                    assertNotNull(query, module.getModuleName() + "/" + group.getGroupName());
                    // The previous result goes in as the last argument and the returned one
                    // replaces it, so after the loops result is whatever the last query's call
                    // returned; the class name string asks for a Properties payload.
                    result = RSProvider.getInstance().getResultSet(query, DMDataSetWrapper.executeQuery(query), "java.util.Properties", module.getModuleName(), result);
                }
            }
            // Stays null if no group held any query, since RSProvider is then never called.
            assertNotNull(result, module.getModuleName());
            Properties properties = (Properties) result.getData();
            // The module's own name must be a key; the message prints every key and value that was
            // filled, to show what arrived instead.
            assertNotNull(properties.get(module.getModuleName()), module.getModuleName() + " " + properties);
        }
    }
}
