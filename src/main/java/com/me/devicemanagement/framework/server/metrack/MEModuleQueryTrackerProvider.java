package com.me.devicemanagement.framework.server.metrack;

/**
 * A module's usage-tracking queries, grouped, for the tracker to run.
 */
public interface MEModuleQueryTrackerProvider {

    METrackModuleToGroupGenerator getModuleVsQuery();
}
