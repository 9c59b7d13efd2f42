/*
 * Holds the field names and enumerated value strings used for application and policy data: install
 * types, auto-update modes, permission policies, delegated scopes, USB data access values and
 * application update-mask paths. Each group sits in a nested inner class whose members are
 * compile-time constant strings.
 */
package com.me.mdm.googlemgmt.Constants;

public class GoogleMgmtPolicyConstants {

    public static final String POLICY_NAME = "PolicyName";
    public static final String APPLICATIONS = "applications";
    public static final String SYSTEM_UPDATE = "systemUpdate";

    /**
     * This inner (non-static) class, like the other holders here, can declare these static fields
     * only because each one is a compile-time constant; before Java 16 a non-constant static field
     * would not compile here.
     */
    public class AppInstallType {

        public static final String INSTALL_TYPE_UNSPECIFIED    = "INSTALL_TYPE_UNSPECIFIED";
        public static final String PREINSTALLED     = "PREINSTALLED";
        public static final String FORCE_INSTALLED  = "FORCE_INSTALLED";
        public static final String BLOCKED          = "BLOCKED";
        public static final String AVAILABLE        = "AVAILABLE";
        public static final String REQUIRED_FOR_SETUP = "REQUIRED_FOR_SETUP";
        public static final String KIOSK            =  "KIOSK";

    }

    public class AutoUpdateMode {

        public static final String AUTO_UPDATE_MODE_UNSPECIFIED = "AUTO_UPDATE_MODE_UNSPECIFIED";
        public static final String AUTO_UPDATE_DEFAULT          = "AUTO_UPDATE_DEFAULT";
        public static final String AUTO_UPDATE_HIGH_PRIORITY    = "AUTO_UPDATE_HIGH_PRIORITY";
        public static final String AUTO_UPDATE_POSTPONED        = "AUTO_UPDATE_POSTPONED";
    }

    public class PermissionPolicy {
        /**
         * The constant names carry a PERMISSION_POLICY_ prefix, but the values are the bare words
         * PROMPT, GRANT and DENY.
         */
        public static final String PERMISSION_POLICY_PROMPT = "PROMPT";
        public static final String PERMISSION_POLICY_GRANT = "GRANT";
        public static final String PERMISSION_POLICY_DENY = "DENY";
    }

    public class DelegatedScope {
        public static final String CERT_INSTALL = "CERT_INSTALL";
        public static final String MANAGED_CONFIGURATIONS = "MANAGED_CONFIGURATIONS";
        public static final String BLOCK_UNINSTALL = "BLOCK_UNINSTALL";
        public static final String PERMISSION_GRANT = "PERMISSION_GRANT";
        public static final String PACKAGE_ACCESS = "PACKAGE_ACCESS";
        public static final String ENABLE_SYSTEM_APP = "ENABLE_SYSTEM_APP";
        public static final String NETWORK_ACTIVITY_LOGS = "NETWORK_ACTIVITY_LOGS";
        public static final String SECURITY_LOGS = "SECURITY_LOGS";
    }

    /**
     * Dotted field paths under the APPLICATIONS key above, e.g. applications.installType; each one
     * names a single field inside the applications list.
     */
    public class ApplicationPolicyUpdateMask {
        public static final String PACKAGE_NAME = "applications.packageName";
        public static final String INSTALL_TYPE = "applications.installType";
        public static final String PERMISSION_GRANTS = "applications.permissionGrants";
        public static final String MANAGED_CONFIGURATION = "applications.managedConfiguration";
        public static final String DELEGATED_SCOPE = "applications.delegatedScopes";
        public static final String ACCESSIBLE_TRACK_IDS = "applications.accessibleTrackIds";
        public static final String AUTO_UPDATE_MODE = "applications.autoUpdateMode";
        public static final String DISABLED = "applications.disabled";
    }

    public class USBDataAccess {
        public static final String USB_DATA_ACCESS_UNSPECIFIED = "USB_DATA_ACCESS_UNSPECIFIED";
        public static final  String ALLOW_USB_DATA_TRANSFER = "ALLOW_USB_DATA_TRANSFER";
        public static final String DISALLOW_USB_FILE_TRANSFER = "DISALLOW_USB_FILE_TRANSFER";
        public static final String DISALLOW_USB_DATA_TRANSFER = "DISALLOW_USB_DATA_TRANSFER";
    }
}
