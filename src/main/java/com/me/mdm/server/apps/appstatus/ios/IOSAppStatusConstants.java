/*
 * Holds the iOS declarative app-status vocabulary and three lookup tables that share one set of
 * keys, the status names. DDMAppStatus lists the status names the handler works with. Its nested
 * Key class lists the lowercase strings found in the device JSON, plus the field names used to
 * read that JSON. The response parser turns a Key string into a DDMAppStatus name, and the handler
 * looks that name up here to get a catalog status code, a collection status code and a remark key.
 * All three maps hold the same nineteen status names, so a new status has to be added to each map
 * and to the parser's mapping.
 */
package com.me.mdm.server.apps.appstatus.ios;

import java.util.HashMap;

public class IOSAppStatusConstants {

    /**
     * Status names that serve as keys of every table in this class. The handler's processor switch
     * compares them exactly, case included, for MANAGED, MANAGED_BUT_UNINSTALLED and INSTALLING.
     */
    public static class DDMAppStatus{

        public static final String QUEUED = "QueuedToInstall";
        public static final String PROMPTING = "Prompting";
        public static final String PROMPTING_FOR_LOGIN = "PromptingForLogin";
        public static final String PROMPTING_FOR_UPDATE = "PromptingForUpdate";
        public static final String PROMPTING_FOR_UPDATE_LOGIN = "PromptingForUpdateLogin";
        public static final String VALIDATING_PURCHASE = "ValidatingPurchase";
        public static final String PROMPTING_FOR_MANAGEMENT = "PromptingForManagement";
        public static final String VALIDATING_UPDATE = "ValidatingUpdate";
        public static final String UPDATING = "Updating";
        public static final String INSTALLING = "Installing";
        public static final String MANAGED = "Managed";
        public static final String MANAGED_BUT_UNINSTALLED = "ManagedButUninstalled";
        public static final String UNKNOWN = "Unknown";
        public static final String USER_INSTALLED_APPS = "UserInstalledApp";
        public static final String USER_REJECTED = "UserRejected";
        public static final String UPDATE_REJECTED = "UpdateRejected";
        public static final String MANAGEMENT_REJECTED = "ManagementRejected";
        public static final String FAILED = "Failed";
        public static final String REMOVED = "Removed";
        /**
         * Strings as they appear in the device JSON. The first nineteen are state values matched
         * by the parser; the rest name JSON fields read from each app entry and from the enclosing
         * message.
         */
        public static class Key {
            public static final String QUEUED = "queued";
            public static final String PROMPTING = "prompting";
            public static final String PROMPTING_FOR_LOGIN = "prompting-for-login";
            public static final String PROMPTING_FOR_UPDATE = "prompting-for-update";
            public static final String PROMPTING_FOR_UPDATE_LOGIN = "prompting-for-update-login";
            public static final String VALIDATING_PURCHASE = "validating-purchase";
            public static final String PROMPTING_FOR_MANAGEMENT = "prompting-for-management";
            public static final String VALIDATING_UPDATE = "validating-update";
            public static final String UPDATING = "updating";
            public static final String INSTALLING = "installing";
            public static final String MANAGED = "managed";
            public static final String MANAGED_BUT_UNINSTALLED = "managed-but-uninstalled";
            public static final String UNKNOWN = "unknown";
            public static final String USER_INSTALLED_APPS = "user-installed-app";
            public static final String USER_REJECTED = "user-rejected";
            public static final String UPDATE_REJECTED = "update-rejected";
            public static final String MANAGEMENT_REJECTED = "management-rejected";
            public static final String FAILED = "failed";
            /**
             * Unlike the other state entries, this names a boolean field of an app entry, not a
             * state value. When that field is true, the parser uses this string as the state so
             * that it maps to Removed.
             */
            public static final String REMOVED = "_removed";

            /**
             * Field names: state carries the value matched above, and message, mdm and app form
             * the path message.mdm.app to the array of app entries.
             */
            public static final String STATUS = "state";
            public static final String VERSION = "version";
            public static final String SHORT_VERSION = "short-version";
            public static final String NAME = "name";
            public static final String EXTERNAL_VERSION_ID = "external-version-id";
            public static final String IDENTIFIER = "identifier";
            public static final String MESSAGE = "message";
            public static final String MDM = "mdm";
            public static final String APP_INFO = "app";

        }

    }

    /**
     * Catalog status code for each status name, read by the handler's getAppCatalogStatus. The ten
     * queued, prompting, validating, updating and installing states share code 1, only Managed has
     * 2, and a name missing from the map yields null.
     */
    public static final HashMap<String, Integer> GET_APP_CATALOG_STATUS = new HashMap<String, Integer>() {
            {
                put(DDMAppStatus.QUEUED, 1);
                put(DDMAppStatus.PROMPTING, 1);
                put(DDMAppStatus.PROMPTING_FOR_LOGIN, 1);
                put(DDMAppStatus.PROMPTING_FOR_UPDATE, 1);
                put(DDMAppStatus.PROMPTING_FOR_UPDATE_LOGIN, 1);
                put(DDMAppStatus.PROMPTING_FOR_MANAGEMENT, 1);
                put(DDMAppStatus.VALIDATING_PURCHASE, 1);
                put(DDMAppStatus.VALIDATING_UPDATE, 1);
                put(DDMAppStatus.UPDATING, 1);
                put(DDMAppStatus.INSTALLING, 1);
                put(DDMAppStatus.MANAGED, 2);
                put(DDMAppStatus.MANAGED_BUT_UNINSTALLED, 0);
                put(DDMAppStatus.UNKNOWN, 0);
                // User-installed apps have a code of their own here, but in the collection map
                // they share code 12 with the unknown, rejected and managed-but-uninstalled
                // states.
                put(DDMAppStatus.USER_INSTALLED_APPS, 5);

                // The three rejected states share one code here, one code in the collection map
                // and one remark key, so a lookup cannot tell them apart.
                put(DDMAppStatus.USER_REJECTED, 0);
                put(DDMAppStatus.UPDATE_REJECTED, 0);
                put(DDMAppStatus.MANAGEMENT_REJECTED, 0);

                put(DDMAppStatus.FAILED, 7);
                put(DDMAppStatus.REMOVED, 3);
            }
        };

    /**
     * Collection status code per state, with the same key set as the catalog map. The codes differ
     * from the catalog map (for example, Failed is 7 in both, but Removed is 6 here versus 3), so
     * each table must be edited on its own.
     */
    public static final HashMap<String, Integer> GET_APP_COLLN_STATUS = new HashMap<String, Integer>() {
            {
                // The same ten in-progress states that share code 1 in the catalog map share code
                // 3 here.
                put(DDMAppStatus.QUEUED, 3);
                put(DDMAppStatus.PROMPTING, 3);
                put(DDMAppStatus.PROMPTING_FOR_LOGIN, 3);
                put(DDMAppStatus.PROMPTING_FOR_UPDATE, 3);
                put(DDMAppStatus.PROMPTING_FOR_UPDATE_LOGIN, 3);
                put(DDMAppStatus.PROMPTING_FOR_MANAGEMENT, 3);
                put(DDMAppStatus.VALIDATING_PURCHASE, 3);
                put(DDMAppStatus.VALIDATING_UPDATE, 3);
                put(DDMAppStatus.UPDATING, 3);
                put(DDMAppStatus.INSTALLING, 3);
                put(DDMAppStatus.MANAGED, 6);
                put(DDMAppStatus.MANAGED_BUT_UNINSTALLED, 12);
                put(DDMAppStatus.UNKNOWN, 12);
                put(DDMAppStatus.USER_INSTALLED_APPS, 12);

                put(DDMAppStatus.USER_REJECTED, 12);
                put(DDMAppStatus.UPDATE_REJECTED, 12);
                put(DDMAppStatus.MANAGEMENT_REJECTED, 12);

                put(DDMAppStatus.FAILED, 7);
                put(DDMAppStatus.REMOVED, 6);
            }
        };

    /**
     * Message key per status name. The handler returns it for both catalog and collection remarks,
     * so one edit here changes both. Several states share a key: four prompting states, the four
     * validating, updating and installing states, and the three rejected states.
     */
    public static final HashMap<String, String> GET_APP_STATUS_REMARKS = new HashMap<String, String>() {
            {
                put(DDMAppStatus.QUEUED, "mdm.app.Installation_in_agent_queue");
                put(DDMAppStatus.PROMPTING, "dc.db.mdm.apps.status.Prompting");
                put(DDMAppStatus.PROMPTING_FOR_LOGIN, "dc.db.mdm.apps.status.Prompting");
                put(DDMAppStatus.PROMPTING_FOR_UPDATE, "dc.db.mdm.apps.status.Prompting");
                put(DDMAppStatus.PROMPTING_FOR_UPDATE_LOGIN, "dc.db.mdm.apps.status.Prompting");
                put(DDMAppStatus.PROMPTING_FOR_MANAGEMENT, "mdm.apps.status.PromptingManagement");
                put(DDMAppStatus.VALIDATING_PURCHASE, "dc.db.mdm.apps.status.Installing");
                put(DDMAppStatus.VALIDATING_UPDATE, "dc.db.mdm.apps.status.Installing");
                put(DDMAppStatus.UPDATING, "dc.db.mdm.apps.status.Installing");
                put(DDMAppStatus.INSTALLING, "dc.db.mdm.apps.status.Installing");
                put(DDMAppStatus.MANAGED, "dc.db.mdm.collection.Successfully_installed_the_app");
                put(DDMAppStatus.MANAGED_BUT_UNINSTALLED, "dc.db.mdm.apps.status.ManagedButUninstalled");
                put(DDMAppStatus.UNKNOWN, "dc.db.mdm.apps.status.Unknown");
                put(DDMAppStatus.USER_INSTALLED_APPS, "dc.db.mdm.collection.App_already_installed_ios");

                put(DDMAppStatus.USER_REJECTED, "dc.db.mdm.apps.status.UserRejected");
                put(DDMAppStatus.UPDATE_REJECTED, "dc.db.mdm.apps.status.UserRejected");
                put(DDMAppStatus.MANAGEMENT_REJECTED, "dc.db.mdm.apps.status.UserRejected");

                put(DDMAppStatus.FAILED, "dc.db.mdm.apps.status.Failed");
                put(DDMAppStatus.REMOVED, "dc.db.mdm.collection.Successfully_removed_the_app");
            }
        };

}
