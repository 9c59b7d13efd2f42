/*
 * Builds, once per JVM, a fixed map from tracking keys to count queries and hands the stored
 * queries out by key. The private constructor fills the map through countQuery and nothing changes
 * it afterwards, so every lookup reads the same entries. Each query selects one aggregate column,
 * the count of a chosen column of one table, aliased with the key itself and optionally narrowed
 * by a single criterion; none of them filters by customer. Several keys build identical queries
 * that differ only in the alias.
 */
package com.me.mdm.server.tracker;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

import java.util.HashMap;

/**
 * The usage-tracking queries of MDM by key. Each query counts the rows of the table behind a
 * feature (optionally only rows where the feature is on); the count column is aliased with the
 * query key, which names the tracked value.
 */
public class MDMCoreQuery {

    /**
     * Created lazily under the class lock of getInstance.
     */
    private static MDMCoreQuery instance = null;

    /**
     * Written only in the constructor; its keys are the tracking names and also the aliases of
     * their count columns.
     */
    private final HashMap<String, SelectQuery> queryMap = new HashMap<>();

    /**
     * Synchronized so concurrent first calls build a single instance and the map is fully filled
     * before any caller sees it.
     */
    public static synchronized MDMCoreQuery getInstance() {
        if (instance == null) {
            instance = new MDMCoreQuery();
        }
        return instance;
    }

    private MDMCoreQuery() {
        // ANDROID_MGMT and AFW_QUERY build the same count over AFWAccountStatus.CUSTOMER_ID; only
        // the result column name differs.
        queryMap.put("ANDROID_MGMT", countQuery("AFWAccountStatus", "CUSTOMER_ID", "ANDROID_MGMT", null));
        queryMap.put("PLAY_INTEGRITY", countQuery("PlayIntegrityStatus", "RESOURCE_ID", "PLAY_INTEGRITY", null));
        // The four app-group counts split MdAppGroupDetails by PLATFORM_TYPE: 1 for iOS, 2 for
        // Android, 3 for Windows and 4 for Chrome, the same codes the installation tracker maps to
        // platform names. For example the iOS entry counts APP_GROUP_ID of MdAppGroupDetails where
        // PLATFORM_TYPE is 1 and returns it in a column named IOS_APPS_QUERY.
        queryMap.put("ANDROID_APPS_QUERY", countQuery("MdAppGroupDetails", "APP_GROUP_ID", "ANDROID_APPS_QUERY", new Criteria(Column.getColumn("MdAppGroupDetails", "PLATFORM_TYPE"), 2, QueryConstants.EQUAL)));
        queryMap.put("IOS_APPS_QUERY", countQuery("MdAppGroupDetails", "APP_GROUP_ID", "IOS_APPS_QUERY", new Criteria(Column.getColumn("MdAppGroupDetails", "PLATFORM_TYPE"), 1, QueryConstants.EQUAL)));
        queryMap.put("WINDOWS_APPS_QUERY", countQuery("MdAppGroupDetails", "APP_GROUP_ID", "WINDOWS_APPS_QUERY", new Criteria(Column.getColumn("MdAppGroupDetails", "PLATFORM_TYPE"), 3, QueryConstants.EQUAL)));
        queryMap.put("CHROME_APPS_QUERY", countQuery("MdAppGroupDetails", "APP_GROUP_ID", "CHROME_APPS_QUERY", new Criteria(Column.getColumn("MdAppGroupDetails", "PLATFORM_TYPE"), 4, QueryConstants.EQUAL)));
        queryMap.put("INVENTORY_APPS_QUERY", countQuery("MdAppDetails", "APP_ID", "INVENTORY_APPS_QUERY", null));
        // Five keys count BUSINESSSTORE_ID of MdVPPTokenDetails with no condition, so they all
        // return the same number under different aliases.
        queryMap.put("IOS_VPP_TOKEN_DETAILS_QUERY", countQuery("MdVPPTokenDetails", "BUSINESSSTORE_ID", "IOS_VPP_TOKEN_DETAILS_QUERY", null));
        queryMap.put("VPP_SETTINGS_QUERY", countQuery("MdVPPTokenDetails", "BUSINESSSTORE_ID", "VPP_SETTINGS_QUERY", null));
        queryMap.put("CREATED_APPS", countQuery("MdPackage", "PACKAGE_ID", "CREATED_APPS", null));
        queryMap.put("AFW_QUERY", countQuery("AFWAccountStatus", "CUSTOMER_ID", "AFW_QUERY", null));
        queryMap.put("BLACKLIST_SETTINGS_QUERY", countQuery("MdAppBlackListSetting", "CUSTOMER_ID", "BLACKLIST_SETTINGS_QUERY", null));
        queryMap.put("IOS_APPS_IN_MULTIPLE_VPP_TOKEN_QUERY", countQuery("MdVPPTokenDetails", "BUSINESSSTORE_ID", "IOS_APPS_IN_MULTIPLE_VPP_TOKEN_QUERY", null));
        queryMap.put("MULTIPLE_VPP_MANAGING_TECH_QUERY", countQuery("MdVPPTokenDetails", "BUSINESSSTORE_ID", "MULTIPLE_VPP_MANAGING_TECH_QUERY", null));
        queryMap.put("MULTIPLE_VPP_MANAGING_RBDA_TECH_QUERY", countQuery("MdVPPTokenDetails", "BUSINESSSTORE_ID", "MULTIPLE_VPP_MANAGING_RBDA_TECH_QUERY", null));
        // MdAppCatalogToResource feeds three keys: this one counts RESOURCE_ID, while
        // ASSOCIATED_APPS and APPS_IN_USER_BASED_LICENSING both count APP_GROUP_ID with no
        // condition, which gives those two the same value.
        queryMap.put("DEVICES_WITH_MULTIPLE_VPP_ASSOCIATION_QUERY", countQuery("MdAppCatalogToResource", "RESOURCE_ID", "DEVICES_WITH_MULTIPLE_VPP_ASSOCIATION_QUERY", null));
        queryMap.put("GROUPS_WITH_MULTIPLE_VPP_ASSOCIATION_QUERY", countQuery("MdAppCatalogToGroup", "RESOURCE_ID", "GROUPS_WITH_MULTIPLE_VPP_ASSOCIATION_QUERY", null));
        // Only profiles with IS_MOVED_TO_TRASH true are counted here, while PROFILE_QUERY and the
        // other Profile keys below count every profile row.
        queryMap.put("APP_TRASH_QUERY", countQuery("Profile", "PROFILE_ID", "APP_TRASH_QUERY", new Criteria(Column.getColumn("Profile", "IS_MOVED_TO_TRASH"), true, QueryConstants.EQUAL)));
        queryMap.put("BLACKLIST_QUERY", countQuery("BlacklistAppCollectionStatus", "RESOURCE_ID", "BLACKLIST_QUERY", null));
        queryMap.put("ASSOCIATED_APPS", countQuery("MdAppCatalogToResource", "APP_GROUP_ID", "ASSOCIATED_APPS", null));
        // The update summary counts only rows with IS_UPDATE_AVAILABLE true; the device summary on
        // the next line counts all rows of the same table.
        queryMap.put("AUTO_APP_UPDATE_SUMMARY_QUERY", countQuery("MdAppCatalogToResourceExtn", "RESOURCE_ID", "AUTO_APP_UPDATE_SUMMARY_QUERY", new Criteria(Column.getColumn("MdAppCatalogToResourceExtn", "IS_UPDATE_AVAILABLE"), true, QueryConstants.EQUAL)));
        queryMap.put("AUTO_APP_DEVICE_UPDATE_SUMMARY_QUERY", countQuery("MdAppCatalogToResourceExtn", "RESOURCE_ID", "AUTO_APP_DEVICE_UPDATE_SUMMARY_QUERY", null));
        queryMap.put("AUTO_APP_CONFIGURED_QUERY", countQuery("AutoAppUpdateConfigDetails", "APP_UPDATE_CONF_ID", "AUTO_APP_CONFIGURED_QUERY", null));
        // Limited to package-to-app-group rows with IS_PURCHASED_FROM_PORTAL true.
        queryMap.put("MULTI_TRACK_PLAYSTORE_APP", countQuery("MdPackageToAppGroup", "APP_GROUP_ID", "MULTI_TRACK_PLAYSTORE_APP", new Criteria(Column.getColumn("MdPackageToAppGroup", "IS_PURCHASED_FROM_PORTAL"), true, QueryConstants.EQUAL)));
        queryMap.put("APP_UPDATE_POLICY", countQuery("AutoAppUpdateConfigDetails", "APP_UPDATE_CONF_ID", "APP_UPDATE_POLICY", null));
        queryMap.put("APPS_IN_USER_BASED_LICENSING", countQuery("MdAppCatalogToResource", "APP_GROUP_ID", "APPS_IN_USER_BASED_LICENSING", null));
        queryMap.put("AZURE_MAM_POLICY_SUCCESS", countQuery("AzureMamProps", "CUSTOMER_ID", "AZURE_MAM_POLICY_SUCCESS", null));
        // Both certificate keys keep their spelling as written; lookups must use that same
        // spelling, since the map matches keys exactly.
        queryMap.put("CERTIFCATE_REPO", countQuery("Certificates", "CERTIFICATE_RESOURCE_ID", "CERTIFCATE_REPO", null));
        queryMap.put("CERTIFCATE_REPO_INDIVIDUAL", countQuery("Certificates", "CERTIFICATE_RESOURCE_ID", "CERTIFCATE_REPO_INDIVIDUAL", null));
        queryMap.put("CONFIGURATION_QUERY", countQuery("ConfigData", "CONFIG_DATA_ID", "CONFIGURATION_QUERY", null));
        queryMap.put("ACCOUNT_CONFIGURED_QUERY", countQuery("MacAccountConfigToResource", "RESOURCE_ID", "ACCOUNT_CONFIGURED_QUERY", null));
        queryMap.put("DIRECTORY_TRACKING_QUERY", countQuery("DirectoryMetrics", "DM_DOMAIN_ID", "DIRECTORY_TRACKING_QUERY", null));
        queryMap.put("CUSTOM_GROUP_QUERY", countQuery("CustomGroup", "RESOURCE_ID", "CUSTOM_GROUP_QUERY", null));
        queryMap.put("BULK_GROUP_ACTIONS_QUERY", countQuery("CustomGroup", "RESOURCE_ID", "BULK_GROUP_ACTIONS_QUERY", null));
        queryMap.put("APNS_QUERY", countQuery("APNSCertificateInfo", "CERTIFICATE_ID", "APNS_QUERY", null));
        // BULK_DEVICE_ACTIONS_QUERY and SECURITY_COMMANDS_QUERY both count every MdCommands row,
        // so they return the same value; the two MDCommunicationMode keys below pair up the same
        // way.
        queryMap.put("BULK_DEVICE_ACTIONS_QUERY", countQuery("MdCommands", "COMMAND_ID", "BULK_DEVICE_ACTIONS_QUERY", null));
        queryMap.put("ANDROID_AGENT_SETTINGS_QUERY", countQuery("MDCommunicationMode", "CUSTOMER_ID", "ANDROID_AGENT_SETTINGS_QUERY", null));
        queryMap.put("WINDOWS_MEMDM_SETTINGS_QUERY", countQuery("MDCommunicationMode", "CUSTOMER_ID", "WINDOWS_MEMDM_SETTINGS_QUERY", null));
        queryMap.put("DEP_QUERY", countQuery("DEPAccountDetails", "DEP_TOKEN_ID", "DEP_QUERY", null));
        queryMap.put("GEO_TRACKING_QUERY", countQuery("LocationSettings", "CUSTOMER_ID", "GEO_TRACKING_QUERY", null));
        queryMap.put("GEO_FENCE_REPOSITORY_QUERY", countQuery("GeoFence", "FENCE_ID", "GEO_FENCE_REPOSITORY_QUERY", null));
        queryMap.put("TERMS_QUERY", countQuery("TermsOfUse", "TERMS_ID", "TERMS_QUERY", null));
        queryMap.put("WP_SETTINGS_QUERY", countQuery("WpAppSettings", "CUSTOMER_ID", "WP_SETTINGS_QUERY", null));
        queryMap.put("REMOTE_SESSION_QUERY", countQuery("RemoteSessionCommandHistory", "RESOURCE_ID", "REMOTE_SESSION_QUERY", null));
        queryMap.put("LOSTMODE_QUERY", countQuery("LostModeTrackInfo", "RESOURCE_ID", "LOSTMODE_QUERY", null));
        queryMap.put("SECURITY_COMMANDS_QUERY", countQuery("MdCommands", "COMMAND_ID", "SECURITY_COMMANDS_QUERY", null));
        queryMap.put("FEATURE_SETTING", countQuery("MDMFeatureSettings", "CUSTOMER_ID", "FEATURE_SETTING", null));
        queryMap.put("DEVICE_ALERTS_COUNT_QUERY", countQuery("DeviceAlertRuleCriteria", "RULE_CRITERIA_ID", "DEVICE_ALERTS_COUNT_QUERY", null));
        queryMap.put("DEVICE_ALERTS_TYPE_QUERY", countQuery("DeviceAlertRuleCriteria", "RULE_CRITERIA_ID", "DEVICE_ALERTS_TYPE_QUERY", null));
        queryMap.put("DEVICE_ALERTS_GROUP_DISTRIBUTION_QUERY", countQuery("RecentProfileForGroup", "GROUP_ID", "DEVICE_ALERTS_GROUP_DISTRIBUTION_QUERY", null));
        queryMap.put("DEVICE_COMPLIANCE_ACTION_TYPE_QUERY", countQuery("ActionToActionAttributes", "ACTION_ID", "DEVICE_COMPLIANCE_ACTION_TYPE_QUERY", null));
        queryMap.put("DEVICE_COMPLIANCE_RULE_TYPE_QUERY", countQuery("RulesToRuleCriteria", "RULE_ID", "DEVICE_COMPLIANCE_RULE_TYPE_QUERY", null));
        queryMap.put("DEVICE_COMPLIANCE_DEVICES_DISTRIBUTION_QUERY", countQuery("RecentProfileForMDMResource", "RESOURCE_ID", "DEVICE_COMPLIANCE_DEVICES_DISTRIBUTION_QUERY", null));
        queryMap.put("DEVICE_COMPLIANCE_GROUPS_DISTRIBUTION_QUERY", countQuery("RecentProfileForGroup", "GROUP_ID", "DEVICE_COMPLIANCE_GROUPS_DISTRIBUTION_QUERY", null));
        queryMap.put("DEVICE_COMPLIANCE_ERROR_QUERY", countQuery("RuleStatusHistory", "RULE_ID", "DEVICE_COMPLIANCE_ERROR_QUERY", null));
        queryMap.put("DEVICE_COMPLIANCE_QUERY", countQuery("RuleEngine", "RULE_ID", "DEVICE_COMPLIANCE_QUERY", null));
        // PROFILE_QUERY and the seven Profile keys from OSUPDATE_QUERY on carry no condition, so
        // each counts every Profile row.
        queryMap.put("PROFILE_QUERY", countQuery("Profile", "PROFILE_ID", "PROFILE_QUERY", null));
        queryMap.put("PROFILE_APP_ASSOCIATION_COUNT", countQuery("RecentProfileForResource", "PROFILE_ID", "PROFILE_APP_ASSOCIATION_COUNT", null));
        queryMap.put("OSUPDATE_QUERY", countQuery("Profile", "PROFILE_ID", "OSUPDATE_QUERY", null));
        queryMap.put("EMAIL_PREFERENCE_QUERY", countQuery("Profile", "PROFILE_ID", "EMAIL_PREFERENCE_QUERY", null));
        queryMap.put("APP_CONFIG_POLICY_QUERY", countQuery("Profile", "PROFILE_ID", "APP_CONFIG_POLICY_QUERY", null));
        queryMap.put("ANNOUNCEMENT_QUERY", countQuery("Profile", "PROFILE_ID", "ANNOUNCEMENT_QUERY", null));
        queryMap.put("TELECOM_POLICY_QUERY", countQuery("Profile", "PROFILE_ID", "TELECOM_POLICY_QUERY", null));
        queryMap.put("TELECOM_POLICY_WITHOUT_LIMIT_QUERY", countQuery("Profile", "PROFILE_ID", "TELECOM_POLICY_WITHOUT_LIMIT_QUERY", null));
        queryMap.put("TELECOM_SCHEDULE_REPORT_QUERY", countQuery("Profile", "PROFILE_ID", "TELECOM_SCHEDULE_REPORT_QUERY", null));
        queryMap.put("SCEP_CERTIFICATE_COUNT", countQuery("MDScepCertificates", "RESOURCE_ID", "SCEP_CERTIFICATE_COUNT", null));
        // Counts only firmware rows with IS_RECOVERY_LOCK_ENABLED true.
        queryMap.put("RECOVERY_LOCK_ENABLED_COUNT", countQuery("MDMDeviceFirmwareInfo", "RESOURCE_ID", "RECOVERY_LOCK_ENABLED_COUNT", new Criteria(Column.getColumn("MDMDeviceFirmwareInfo", "IS_RECOVERY_LOCK_ENABLED"), true, QueryConstants.EQUAL)));
    }

    /**
     * Builds a query over one table whose only select column is the count of the given column,
     * named by the alias; a null criterion leaves the query without a condition, so it counts over
     * the whole table.
     */
    private static SelectQuery countQuery(String table, String column, String alias, Criteria criteria) {
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable(table));
        Column countColumn = Column.getColumn(table, column).count();
        // The alias becomes the name of the result column, which is why each key passes itself as
        // the alias.
        countColumn.setColumnAlias(alias);
        selectQuery.addSelectColumn(countColumn);
        if (criteria != null) {
            selectQuery.setCriteria(criteria);
        }
        return selectQuery;
    }

    /** The query stored under the key; null for an unknown key. */
    public SelectQuery getMDMQueryMap(String key) {
        // The map holds one SelectQuery per key and returns that same object on every call, so
        // changes a caller makes to it stay in the map for later callers.
        return queryMap.get(key);
    }
}
