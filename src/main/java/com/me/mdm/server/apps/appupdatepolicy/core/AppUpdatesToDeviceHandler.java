package com.me.mdm.server.apps.appupdatepolicy.core;

/**
 * App update distribution to devices: the approved collection per target and who associated the
 * app profile to each target.
 */
public class AppUpdatesToDeviceHandler extends AppUpdateTargetHandler {

    public AppUpdatesToDeviceHandler() {
        super("MdAppCatalogToResource", "RecentProfileForResource", "RESOURCE_ID");
    }
}
