package com.me.mdm.server.apps.appupdatepolicy.core;

/**
 * App update distribution to groups: the approved collection per target and who associated the
 * app profile to each target.
 */
public class AppUpdateToCGHandler extends AppUpdateTargetHandler {

    public AppUpdateToCGHandler() {
        super("MdAppCatalogToGroup", "RecentProfileForGroup", "GROUP_ID");
    }
}
