/*
 * Finds a customer's portal-approved Android apps that are still pending on managed devices.
 * getYetToInstallPortalAppsQuery builds the joins and filters without any select columns.
 * getYetToInstallPortalAppsCount adds two columns, runs the query and counts the catalog rows.
 * Each row is one app group on one device, so the count is of device-app pairs, not of apps or of
 * devices.
 */
package com.adventnet.sym.server.mdm.apps.android;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.mdm.core.ManagedDeviceHandler;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Google Play (portal) app licence handling for Android.
 */
public class AndroidAppLicenseMgmtHandler {

    private static final Logger logger = Logger.getLogger("MDMBStoreLogger");

    public AndroidAppLicenseMgmtHandler() {
    }

    /**
     * Number of catalog entries of the customer's Play-approved (portal) Android apps on managed
     * devices that are still not installed (catalog status 0).
     */
    public int getYetToInstallPortalAppsCount(Long customerId) {
        // A failure before any row is counted leaves 0, which reads the same as nothing pending
        // apart from the SEVERE log.
        int count = 0;
        try {
            SelectQuery selectQuery = getYetToInstallPortalAppsQuery(customerId);
            // The builder adds no columns, so the caller must select at least these before running
            // the query.
            selectQuery.addSelectColumn(Column.getColumn("MdAppCatalogToResource", "RESOURCE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("MdAppCatalogToResource", "APP_GROUP_ID"));
            DataObject dataObject = DataAccess.get(selectQuery);
            Iterator rows = dataObject.getRows("MdAppCatalogToResource");
            // Only the number of rows matters; the row contents are never read.
            while (rows.hasNext()) {
                rows.next();
                count++;
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while counting yet to install portal apps for customer " + customerId, ex);
        }
        logger.log(Level.INFO, "Yet to install portal apps count for customer {0}: {1}", new Object[]{customerId, count});
        return count;
    }

    /**
     * Catalog entries of the customer's Play-approved (portal) Android apps on managed devices
     * that are still not installed (catalog status 0); the caller adds its columns.
     */
    public SelectQuery getYetToInstallPortalAppsQuery(Long customerId) {
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("MdAppCatalogToResource"));
        selectQuery.addJoin(new Join("MdAppCatalogToResource", "MdAppGroupDetails", new String[]{"APP_GROUP_ID"}, new String[]{"APP_GROUP_ID"}, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("MdAppCatalogToResource", "MdPackageToAppGroup", new String[]{"APP_GROUP_ID"}, new String[]{"APP_GROUP_ID"}, Join.INNER_JOIN));
        // This join exists for the MANAGED_STATUS filter, which drops devices whose status is not
        // managed.
        selectQuery.addJoin(new Join("MdAppCatalogToResource", "ManagedDevice", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        // All five conditions must hold: the customer's group, platform 2, the portal flag, a
        // managed device and catalog STATUS 0.
        Criteria criteria = new Criteria(Column.getColumn("MdAppGroupDetails", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("MdAppGroupDetails", "PLATFORM_TYPE"), 2, QueryConstants.EQUAL))
                .and(new Criteria(Column.getColumn("MdPackageToAppGroup", "IS_PURCHASED_FROM_PORTAL"), true, QueryConstants.EQUAL))
                .and(new Criteria(Column.getColumn("ManagedDevice", "MANAGED_STATUS"), ManagedDeviceHandler.MANAGED_STATUS_MANAGED, QueryConstants.EQUAL))
                .and(new Criteria(Column.getColumn("MdAppCatalogToResource", "STATUS"), 0, QueryConstants.EQUAL));
        selectQuery.setCriteria(criteria);
        // Returned without being run, so each caller chooses its own select columns.
        return selectQuery;
    }
}
