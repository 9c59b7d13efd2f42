package com.me.mdm.server.metracker;

import com.me.devicemanagement.framework.server.metrack.MEQueryTrackerConstants;

/**
 * Names shared by the MDM usage-tracking query providers. The groups a module reports are in the
 * package's Group enum; the modules themselves are listed here.
 */
public class MEMDMTrackerConstants extends MEQueryTrackerConstants {

    /**
     * MDM modules whose usage is tracked; the module name is the key under which the module's
     * groups are reported.
     */
    public enum Module {
        ANDROIDMGMT_MODULE("AndroidMgmt"),
        APPS_MODULE("Apps"),
        AZUREMAM_MODULE("AzureMam"),
        CERTREPO_MODULE("CertRepo"),
        CONFIGURATION_MODULE("Configuration"),
        DIRECTORY_MODULE("Directory"),
        OTHER_MODULE("OtherModule"),
        PROFILE_MODULE("Profile");

        private final String moduleName;

        Module(String moduleName) {
            this.moduleName = moduleName;
        }

        public String getModuleName() {
            return moduleName;
        }
    }
}
