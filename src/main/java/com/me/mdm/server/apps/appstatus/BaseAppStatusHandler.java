/*
 * Reconciles the app statuses that one device reports with the catalog, collection and
 * installed-app rows stored for that device and customer. The constructor loads one joined
 * DataObject covering every catalog row of the resource whose app group identifier is in the
 * model. updateManagedAppStatus then cuts a per-app slice from it and resolves or creates the
 * installed version row. It asks the platform subclass to map the reported status to codes and
 * remarks, and edits the shared rows in place. All edits collect in appDetailsDO and go to the
 * database in a single update after the loop. Subclasses supply the status mappings and the
 * slicing table list, and may fill the empty hooks.
 */
package com.me.mdm.server.apps.appstatus;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.mdm.server.apps.appstatus.ios.IndividualAppDetails;
import com.me.mdm.server.tracker.mics.MICSAppInstallationFeatureController;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class BaseAppStatusHandler {

    public Logger logger = Logger.getLogger("MDMConfigLogger");

    protected DataObject appDetailsDO = null;
    protected Long resourceId;
    protected Long customerId;
    protected Integer platformType;
    protected List<String> identifers;
    protected AppStatusDetailsModel appDetails = null;

    /**
     * The query runs during construction, so the model must already hold its resource id, customer
     * id and identifiers. The identifier list is shared with the model by reference, so later
     * additions show up in the loop but have no loaded rows.
     */
    public BaseAppStatusHandler(AppStatusDetailsModel appDetails, Integer platformType) throws Exception {
        this.appDetails = appDetails;
        this.customerId = appDetails.getCustomerId();
        this.resourceId = appDetails.getResourceId();
        this.identifers = appDetails.getIdentifiers();
        this.platformType = platformType;
        appDetailsDO = getAppDetailsDO();
    }

    public void updateManagedAppStatus() {
        try {
            Boolean isDBUpdateNeeded = Boolean.FALSE;
            // Each identifier has its own try block, so one failing app is logged while the others
            // still run. Rows already edited for a failed app stay in appDetailsDO and are still
            // written if another app completes.
            for (String identifier : identifers) {
                try {
                    // An identifier added through setIdentifiers alone has no details entry, so
                    // this is null and the resulting exception is caught below.
                    IndividualAppDetails individualAppInfo = appDetails.getIndividualAppDetails(identifier);
                    DataObject individualAppDO = getIndividualAppDetailsDO(individualAppInfo.getIdentifier());
                    // A null slice means the device has no catalog row for this identifier. The
                    // app is skipped and does not mark an update.
                    if (individualAppDO == null) {
                        logger.log(Level.INFO, "AppDetails are not available for the resourceID - {0} - {1} - {2}", new Object[]{resourceId, individualAppInfo.getIdentifier(), individualAppInfo.getAppStatus()});
                        continue;
                    }
                    fetchInstalledAppDetails(individualAppInfo, individualAppDO);
                    // fetchInstalledAppDetails has just decided this. True means no MdAppDetails
                    // row exists for the reported version, so one is added and its id recorded
                    // before any row that references it is edited.
                    if (individualAppInfo.getIsNewApp()) {
                        logger.log(Level.INFO, "Installed App Details are not available in DB - {0}. so adding new mdappdetails Row", identifier);
                        Row mdAppDetails = addNewlyAddedAppVersionDetails(individualAppInfo, individualAppDO);
                        individualAppInfo.setInstalledAppId((Long) mdAppDetails.get("APP_ID"));
                    }
                    // Order matters: statuses and remarks must be mapped before the catalog and
                    // collection rows copy them, and the installed id must be settled before the
                    // catalog and relation rows use it.
                    setApplicableAppStatusAndRemarks(individualAppInfo, individualAppDO);
                    nativeAgentStatusListener(individualAppInfo);
                    addOrUpdateAppCatalogDetails(individualAppInfo);
                    addOrUpdateCollnDetails(individualAppInfo);
                    addOrUpdateInstalledAppResRel(individualAppInfo);
                    updateAppVersionDetails(individualAppInfo, individualAppDO);
                    updateMICSTracking(individualAppInfo, individualAppDO);
                    // Set only once every step for this app has succeeded.
                    isDBUpdateNeeded = Boolean.TRUE;

                } catch (Exception ex) {
                    logger.log(Level.SEVERE, "Exception while updateAppStatus for - {0} - {1} - {2}", new Object[]{identifier, resourceId, ex});
                }
            }

            if (isDBUpdateNeeded) {
                // One write covers all apps. The outer catch logs a failed write without
                // rethrowing, so callers are not told.
                MDMUtil.getPersistence().update(appDetailsDO);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while updateManagedAppStatus for resource - {0} - {1}", new Object[]{resourceId, ex});
        }
    }

    /**
     * Builds the joined query, chooses its columns and filters it to this resource, customer and
     * identifier list. Subclasses may override each of the three parts.
     */
    protected DataObject getAppDetailsDO() throws Exception {
        SelectQuery selectQuery = getAppDetailsQuery();
        selectAppDetailsDOColumn(selectQuery);
        selectQuery.setCriteria(getAppDetailsCriteria(resourceId, identifers, customerId));
        return MDMUtil.getPersistence().get(selectQuery);
    }

    /**
     * Inner joins keep only catalog rows that have an app group, a published version with its
     * MdAppDetails row, and a collection for that version. The installed relation, installed
     * version and device collection are left joins, so a catalog row survives when the app is not
     * installed or the collection was never assigned.
     */
    protected SelectQuery getAppDetailsQuery() {
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("MdAppCatalogToResource"));
        selectQuery.addJoin(new Join("MdAppCatalogToResource", "MdAppGroupDetails", new String[]{"APP_GROUP_ID"}, new String[]{"APP_GROUP_ID"}, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("MdAppCatalogToResource", "MdPackageToAppData", new String[]{"PUBLISHED_APP_ID"}, new String[]{"APP_ID"}, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("MdPackageToAppData", "MdAppDetails", new String[]{"APP_ID"}, new String[]{"APP_ID"}, Join.INNER_JOIN));
        // Joined on RESOURCE_ID alone, this brings in every installed-app relation of the device.
        // Matching them to an app happens later, by identifier, in addOrUpdateInstalledAppResRel.
        selectQuery.addJoin(new Join("MdAppCatalogToResource", "MdInstalledAppResourceRel", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
        Criteria installedAppJoinCriteria = new Criteria(Column.getColumn("MdInstalledAppResourceRel", "APP_ID"), Column.getColumn("InstalledAppDetails", "APP_ID"), QueryConstants.EQUAL);
        // MdAppDetails appears twice, so the installed version is aliased InstalledAppDetails to
        // keep it apart from the published version joined through MdPackageToAppData.
        selectQuery.addJoin(new Join(new Table("MdInstalledAppResourceRel"), new Table("MdAppDetails", "InstalledAppDetails"), installedAppJoinCriteria, Join.LEFT_JOIN));
        selectQuery.addJoin(new Join("MdAppDetails", "MdAppToCollection", new String[]{"APP_ID"}, new String[]{"APP_ID"}, Join.INNER_JOIN));
        Criteria resourceIdCriteria = new Criteria(Column.getColumn("MdAppCatalogToResource", "RESOURCE_ID"), Column.getColumn("CollnToResources", "RESOURCE_ID"), QueryConstants.EQUAL);
        Criteria collnIdCriteria = new Criteria(Column.getColumn("MdAppToCollection", "COLLECTION_ID"), Column.getColumn("CollnToResources", "COLLECTION_ID"), QueryConstants.EQUAL);
        // The device's collection row must match both the catalog row's resource and the published
        // version's collection.
        selectQuery.addJoin(new Join("MdAppToCollection", "CollnToResources", resourceIdCriteria.and(collnIdCriteria), Join.LEFT_JOIN));
        return selectQuery;
    }

    /**
     * Only these columns are fetched, so rows read later from appDetailsDO carry just these
     * fields, except for MdAppCatalogToResource, which is fully loaded.
     */
    protected void selectAppDetailsDOColumn(SelectQuery selectQuery) {
        selectQuery.addSelectColumn(Column.getColumn("MdAppCatalogToResource", "*"));
        selectQuery.addSelectColumn(Column.getColumn("MdAppGroupDetails", "APP_GROUP_ID"));
        selectQuery.addSelectColumn(Column.getColumn("MdAppGroupDetails", "GROUP_DISPLAY_NAME"));
        selectQuery.addSelectColumn(Column.getColumn("MdAppGroupDetails", "PLATFORM_TYPE"));
        selectQuery.addSelectColumn(Column.getColumn("MdAppGroupDetails", "CUSTOMER_ID"));
        selectQuery.addSelectColumn(Column.getColumn("MdAppGroupDetails", "IDENTIFIER"));
        selectQuery.addSelectColumn(Column.getColumn("MdPackageToAppData", "APP_ID"));
        selectQuery.addSelectColumn(Column.getColumn("MdPackageToAppData", "APP_GROUP_ID"));
        selectQuery.addSelectColumn(Column.getColumn("MdPackageToAppData", "PACKAGE_ID"));
        selectQuery.addSelectColumn(Column.getColumn("MdAppDetails", "APP_ID"));
        selectQuery.addSelectColumn(Column.getColumn("MdAppDetails", "APP_VERSION"));
        selectQuery.addSelectColumn(Column.getColumn("MdAppDetails", "APP_NAME_SHORT_VERSION"));
        selectQuery.addSelectColumn(Column.getColumn("MdAppDetails", "IDENTIFIER"));
        selectQuery.addSelectColumn(Column.getColumn("MdAppDetails", "CUSTOMER_ID"));
        selectQuery.addSelectColumn(Column.getColumn("MdInstalledAppResourceRel", "RESOURCE_ID"));
        selectQuery.addSelectColumn(Column.getColumn("MdInstalledAppResourceRel", "APP_ID"));
        selectQuery.addSelectColumn(Column.getColumn("MdInstalledAppResourceRel", "SCOPE"));
        selectQuery.addSelectColumn(Column.getColumn("InstalledAppDetails", "APP_ID"));
        selectQuery.addSelectColumn(Column.getColumn("InstalledAppDetails", "IDENTIFIER"));
        selectQuery.addSelectColumn(Column.getColumn("MdAppToCollection", "APP_ID"));
        selectQuery.addSelectColumn(Column.getColumn("MdAppToCollection", "COLLECTION_ID"));
        selectQuery.addSelectColumn(Column.getColumn("CollnToResources", "RESOURCE_ID"));
        selectQuery.addSelectColumn(Column.getColumn("CollnToResources", "COLLECTION_ID"));
    }

    protected Criteria getAppDetailsCriteria(Long resourceId, List<String> bundleIds, Long customerId) {
        Criteria resourceIdCriteria = new Criteria(Column.getColumn("MdAppCatalogToResource", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
        // The whole identifier list becomes one IN list against the app group's IDENTIFIER.
        Criteria bundleIdCriteria = new Criteria(Column.getColumn("MdAppGroupDetails", "IDENTIFIER"), bundleIds.toArray(), QueryConstants.IN);
        Criteria customerIdCriteria = new Criteria(Column.getColumn("MdAppGroupDetails", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
        return resourceIdCriteria.and(bundleIdCriteria).and(customerIdCriteria);
    }

    /**
     * Tables kept when getIndividualAppDetailsDO cuts a per-app DataObject out of appDetailsDO,
     * starting from one catalog row.
     */
    protected abstract List<String> getAppDetailsDOTableNames();

    /**
     * Finds the MdAppDetails row for the reported short version, matched also on identifier and
     * customer. It looks in the per-app slice first and then in the database.
     */
    protected void fetchInstalledAppDetails(IndividualAppDetails individualAppInfo, DataObject individualAppDO) throws Exception {
        Criteria appVersionCriteria = new Criteria(Column.getColumn("MdAppDetails", "APP_NAME_SHORT_VERSION"), individualAppInfo.getAppShortVersion(), QueryConstants.EQUAL);
        Criteria identifierCriteria = new Criteria(Column.getColumn("MdAppDetails", "IDENTIFIER"), individualAppInfo.getIdentifier(), QueryConstants.EQUAL);
        Criteria customerCriteria = new Criteria(Column.getColumn("MdAppDetails", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);

        // In the slice, MdAppDetails is the published version, so this matches only when the
        // device runs that version. For example, if 2.0 is published and 2.1 is reported, the
        // lookup falls through to the database query.
        Row appDetailsRow = individualAppDO.getRow("MdAppDetails", appVersionCriteria.and(customerCriteria).and(identifierCriteria));
        Row appGroupDetailsRow = individualAppDO.getRow("MdAppGroupDetails");
        if (appDetailsRow == null) {
            appDetailsRow = getAppDetailsRow(appVersionCriteria.and(customerCriteria).and(identifierCriteria));
        }

        // If a row is found, the app is not new and both the version id and the group id are
        // recorded. If none is found, only isNewApp is set, and the installed id and group id keep
        // whatever they held.
        if (appDetailsRow != null) {
            individualAppInfo.setInstalledAppId((Long) appDetailsRow.get("APP_ID"));
            individualAppInfo.setAppGroupId((Long) appGroupDetailsRow.get("APP_GROUP_ID"));
            individualAppInfo.setIsNewApp(Boolean.FALSE);
        } else {
            individualAppInfo.setIsNewApp(Boolean.TRUE);
        }
    }

    /**
     * Maps the reported status per platform. A null catalog or collection status leaves the stored
     * STATUS unchanged in the catalog or collection row.
     */
    protected abstract Integer getAppCatalogStatus(String appStatus);

    /*
    Collection Status Code
    6  - APP_INSTALLED
    7  - APP_INSTALLATION_FAILED
    */
    protected abstract Integer getCollnStatus(String appStatus);

    protected abstract String getAppCatalogRemarks(String appStatus);

    protected abstract String getCollnRemarks(String appStatus);

    /**
     * Each mapping receives the raw reported status string. A null status leaves the stored STATUS
     * as it is, but the remarks are always written, even when null.
     */
    protected void setApplicableAppStatusAndRemarks(IndividualAppDetails individualAppInfo, DataObject individualAppDO) throws Exception {
        String appStatus = individualAppInfo.getAppStatus();
        individualAppInfo.setAppCatalogStatus(getAppCatalogStatus(appStatus));
        individualAppInfo.setCollnStatus(getCollnStatus(appStatus));
        individualAppInfo.setAppCatalogRemarks(getAppCatalogRemarks(appStatus));
        individualAppInfo.setCollnRemarks(getCollnRemarks(appStatus));
    }

    /**
     * Returns null when nothing was loaded or no catalog row matches the identifier. Otherwise it
     * returns the rows reachable from that catalog row in the subclass's tables.
     */
    protected DataObject getIndividualAppDetailsDO(String identifier) throws Exception {
        if (!appDetailsDO.isEmpty()) {
            Criteria appIdentifierCriteria = new Criteria(Column.getColumn("MdAppGroupDetails", "IDENTIFIER"), identifier, QueryConstants.EQUAL);
            Row appDetailsRow = appDetailsDO.getRow("MdAppCatalogToResource", appIdentifierCriteria);
            if (appDetailsRow != null) {
                List<String> tableNames = getAppDetailsDOTableNames();
                return appDetailsDO.getDataObject(tableNames, appDetailsRow);
            }
        }
        return null;
    }

    /**
     * Creates a version row for the reported version, named after the group's display name, plus
     * an MdAppToGroupRel row linking it to the app group. Both rows are only added to appDetailsDO
     * and are saved with the final update.
     */
    protected Row addNewlyAddedAppVersionDetails(IndividualAppDetails individualAppDetails, DataObject individualAppDO) throws DataAccessException {
        Row appGroupDetailsRow = individualAppDO.getRow("MdAppGroupDetails");
        Row mdAppDetailsRow = new Row("MdAppDetails");
        mdAppDetailsRow.set("APP_NAME", appGroupDetailsRow.get("GROUP_DISPLAY_NAME"));
        mdAppDetailsRow.set("APP_TITLE", appGroupDetailsRow.get("GROUP_DISPLAY_NAME"));
        mdAppDetailsRow.set("APP_VERSION", individualAppDetails.getAppShortVersion());
        mdAppDetailsRow.set("IDENTIFIER", individualAppDetails.getIdentifier());
        mdAppDetailsRow.set("APP_TYPE", 0);
        mdAppDetailsRow.set("APP_NAME_SHORT_VERSION", individualAppDetails.getAppVersion());
        mdAppDetailsRow.set("PLATFORM_TYPE", platformType);
        mdAppDetailsRow.set("BUNDLE_SIZE", -1l);
        mdAppDetailsRow.set("CUSTOMER_ID", customerId);
        mdAppDetailsRow.set("EXTERNAL_APP_VERSION_ID", individualAppDetails.getExternalVersionId());
        mdAppDetailsRow.set("DB_UPDATED_TIME", MDMUtil.getCurrentTimeInMillis());
        appDetailsDO.addRow(mdAppDetailsRow);

        Row appGroupRelRow = new Row("MdAppToGroupRel");
        appGroupRelRow.set("APP_GROUP_ID", appGroupDetailsRow.get("APP_GROUP_ID"));
        // The relation takes whatever APP_ID the new version row carries at this point.
        appGroupRelRow.set("APP_ID", mdAppDetailsRow.get("APP_ID"));
        appGroupRelRow.set("DB_UPDATED_TIME", MDMUtil.getCurrentTimeInMillis());
        appDetailsDO.addRow(appGroupRelRow);
        return mdAppDetailsRow;
    }

    /**
     * Never adds a row, despite its name: a missing catalog row is only logged.
     */
    protected void addOrUpdateAppCatalogDetails(IndividualAppDetails individualAppDetails) throws DataAccessException {
        Criteria appGroupIdCriteria = new Criteria(Column.getColumn("MdAppCatalogToResource", "APP_GROUP_ID"), individualAppDetails.getAppGroupId(), QueryConstants.EQUAL);
        Row appCatalogRow = appDetailsDO.getRow("MdAppCatalogToResource", appGroupIdCriteria);
        if (appCatalogRow == null) {
            logger.log(Level.WARNING, "AppCatalogToResource for resource - {0} , Identifier - {1} row was not available", new Object[]{resourceId, individualAppDetails.getIdentifier()});
            return;
        }
        // INSTALLED_APP_ID is written whenever an installed id is known. With no id, it is still
        // written as null for ManagedButUninstalled and left as stored otherwise.
        if (individualAppDetails.getInstalledAppId() != null || individualAppDetails.getAppStatus().equalsIgnoreCase("ManagedButUninstalled")) {
            appCatalogRow.set("INSTALLED_APP_ID", individualAppDetails.getInstalledAppId());
        }
        if (individualAppDetails.getAppCatalogStatus() != null) {
            appCatalogRow.set("STATUS", individualAppDetails.getAppCatalogStatus());
        }
        appCatalogRow.set("REMARKS", individualAppDetails.getAppCatalogRemarks());
        appCatalogRow.set("UPDATED_AT", individualAppDetails.getUpdatedTime());
        appDetailsDO.updateRow(appCatalogRow);
    }

    /**
     * Never adds a row either. The device's collection row is found by the collection id held in
     * the app details.
     */
    protected void addOrUpdateCollnDetails(IndividualAppDetails individualAppDetails) throws DataAccessException {
        Criteria collectionCriteria = new Criteria(Column.getColumn("CollnToResources", "COLLECTION_ID"), individualAppDetails.getCollectionId(), QueryConstants.EQUAL);
        Row collnToResRow = appDetailsDO.getRow("CollnToResources", collectionCriteria);
        if (collnToResRow == null) {
            logger.log(Level.WARNING, "CollToResources for resource - {0} , Identifier - {1} row was not available", new Object[]{resourceId, individualAppDetails.getIdentifier()});
            return;
        }
        if (individualAppDetails.getCollnStatus() != null) {
            collnToResRow.set("STATUS", individualAppDetails.getCollnStatus());
        }
        collnToResRow.set("REMARKS", individualAppDetails.getCollnRemarks());
        // The same remark is written to both REMARKS and REMARKS_EN.
        collnToResRow.set("REMARKS_EN", individualAppDetails.getCollnRemarks());
        collnToResRow.set("APPLIED_TIME", individualAppDetails.getUpdatedTime());
        appDetailsDO.updateRow(collnToResRow);
    }

    /**
     * Brings the device's installed relation in line with the reported status. It creates the
     * relation for Managed when absent, deletes it for Removed or ManagedButUninstalled when
     * present, and otherwise repoints it to the resolved installed version.
     */
    protected void addOrUpdateInstalledAppResRel(IndividualAppDetails individualAppDetails) throws DataAccessException {
        // The existing installed version row is found by identifier, and its APP_ID then leads to
        // this app's relation row.
        Criteria bundleIdCriteria = new Criteria(Column.getColumn("InstalledAppDetails", "IDENTIFIER"), individualAppDetails.getIdentifier(), QueryConstants.EQUAL);
        Row mdAppDetails = appDetailsDO.getRow("InstalledAppDetails", bundleIdCriteria);
        Row mdInstalledAppResourceRel = null;
        Long installedAppId = null;
        if (mdAppDetails != null) {
            installedAppId = (Long) mdAppDetails.get("APP_ID");
            Criteria installedAppIdCriteria = new Criteria(Column.getColumn("MdInstalledAppResourceRel", "APP_ID"), installedAppId, QueryConstants.EQUAL);
            mdInstalledAppResourceRel = appDetailsDO.getRow("MdInstalledAppResourceRel", installedAppIdCriteria);
        }
        // Status words are compared ignoring case. For example, Managed with no relation and
        // installed id 42 adds a row with this resource, APP_ID 42, the reported scope and the
        // updated time.
        if (mdInstalledAppResourceRel == null && individualAppDetails.getAppStatus().equalsIgnoreCase("Managed")) {
            mdInstalledAppResourceRel = new Row("MdInstalledAppResourceRel");
            mdInstalledAppResourceRel.set("RESOURCE_ID", resourceId);
            mdInstalledAppResourceRel.set("APP_ID", individualAppDetails.getInstalledAppId());
            mdInstalledAppResourceRel.set("SCOPE", individualAppDetails.getScope());
            mdInstalledAppResourceRel.set("UPDATED_AT", individualAppDetails.getUpdatedTime());
            appDetailsDO.addRow(mdInstalledAppResourceRel);
            return;
        } else if (mdInstalledAppResourceRel != null
                && (individualAppDetails.getAppStatus().equalsIgnoreCase("Removed") || individualAppDetails.getAppStatus().equalsIgnoreCase("ManagedButUninstalled"))) {
            appDetailsDO.deleteRow(mdInstalledAppResourceRel);
            return;
        } else if (individualAppDetails.getInstalledAppId() == null) {
            logger.log(Level.INFO, "MdInstalledAppResourceRel for resource - {0} , Identifier - {1} - {2} Installed appId was null. so not updating", new Object[]{resourceId, individualAppDetails.getIdentifier(), individualAppDetails.getAppStatus()});
            return;
        }
        // No existing relation row to update
        if (mdInstalledAppResourceRel == null) {
            return;
        }
        // For example, if the stored relation points to 10 and version 11 is now resolved, APP_ID
        // becomes 11 and UPDATED_AT is refreshed. Resolving 10 again changes nothing.
        if (installedAppId.equals(individualAppDetails.getInstalledAppId())) {
            logger.log(Level.INFO, "Previous data was same. so skipping to update - resourceId - {0} , Identifier - {1}", new Object[]{resourceId, individualAppDetails.getIdentifier()});
            return;
        } else {
            mdInstalledAppResourceRel.set("APP_ID", individualAppDetails.getInstalledAppId());
            mdInstalledAppResourceRel.set("UPDATED_AT", individualAppDetails.getUpdatedTime());
            appDetailsDO.updateRow(mdInstalledAppResourceRel);
        }
    }

    /**
     * Empty hook for subclasses, called after the relation rows are settled and given the per-app
     * slice.
     */
    protected void updateAppVersionDetails(IndividualAppDetails individualAppDetails, DataObject individualAppDO) throws DataAccessException {

    }

    /**
     * Empty hook, called right after the status mapping and before any catalog, collection or
     * relation row is edited.
     */
    protected void nativeAgentStatusListener(IndividualAppDetails individualAppDetails) {

    }

    /**
     * Direct database read, used when the slice holds no matching version. The caller treats a
     * null result as a new version.
     */
    protected Row getAppDetailsRow(Criteria criteria) throws DataAccessException {
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("MdAppDetails"));
        selectQuery.addSelectColumn(Column.getColumn("MdAppDetails", "*"));
        selectQuery.setCriteria(criteria);
        DataObject appDO = MDMUtil.getPersistence().get(selectQuery);
        return appDO.getRow("MdAppDetails");
    }

    /**
     * Records a tracking entry only for collection statuses 6 and 7. Other codes and null record
     * nothing.
     */
    private void updateMICSTracking(IndividualAppDetails individualAppInfo, DataObject individualAppDO) {
        try {
            // PACKAGE_TYPE is read from MdPackageToAppGroup in the slice, so the subclass's table
            // list needs that table. Any failure here is only logged and does not undo the app's
            // update.
            Integer packageType = (Integer) individualAppDO.getRow("MdPackageToAppGroup").get("PACKAGE_TYPE");
            if (individualAppInfo.getCollnStatus() != null && individualAppInfo.getCollnStatus().equals(6)) {
                MICSAppInstallationFeatureController.addTrackingData(platformType, packageType, MICSAppInstallationFeatureController.InstallationStatus.INSTALLATION_SUCCESS);
            } else if (individualAppInfo.getCollnStatus() != null && individualAppInfo.getCollnStatus().equals(7)) {
                MICSAppInstallationFeatureController.addTrackingData(platformType, packageType, MICSAppInstallationFeatureController.InstallationStatus.INSTALLATION_FAILED);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while updateMICSTracking - {0}", ex);
        }
    }
}
