/*
 * Static lookups for the app update policy that fetch rows in one joined query and then match the
 * joined tables inside the fetched DataObject. splitAFWAppsFromGivenApps sorts package IDs into
 * two lists by the app group's platform value and portal-purchase flag. getPackageProfileMap
 * follows package to app group to collection to profile. Neither method writes to the database,
 * and query failures surface as DataAccessException.
 */
package com.me.mdm.server.apps.appupdatepolicy.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * DB helpers of the app update policy.
 */
public class AppUpdatePolicyDBHandler {

    private static final Logger logger = Logger.getLogger("MDMAppUpdateMgmtLogger");

    /**
     * Splits the packages into Android for Work apps (Android apps approved from the managed Play
     * store) under "AFWApps" and all others under "NON_AFW_APPS".
     */
    public static Map splitAFWAppsFromGivenApps(List<Long> packageIds) throws DataAccessException {
        // Both lists exist before the input check, so a null or empty input still returns a map
        // with both keys and empty lists.
        List<Long> afwApps = new ArrayList<>();
        List<Long> nonAfwApps = new ArrayList<>();
        if (packageIds != null && !packageIds.isEmpty()) {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("MdPackageToAppGroup"));
            selectQuery.addJoin(new Join("MdPackageToAppGroup", "MdAppGroupDetails", new String[]{"APP_GROUP_ID"}, new String[]{"APP_GROUP_ID"}, Join.INNER_JOIN));
            selectQuery.addSelectColumn(Column.getColumn("MdPackageToAppGroup", "PACKAGE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("MdPackageToAppGroup", "APP_GROUP_ID"));
            selectQuery.addSelectColumn(Column.getColumn("MdPackageToAppGroup", "IS_PURCHASED_FROM_PORTAL"));
            selectQuery.addSelectColumn(Column.getColumn("MdAppGroupDetails", "APP_GROUP_ID"));
            selectQuery.addSelectColumn(Column.getColumn("MdAppGroupDetails", "PLATFORM_TYPE"));
            // The inner join drops packages whose app group has no MdAppGroupDetails row; the loop
            // after this one puts those back.
            selectQuery.setCriteria(new Criteria(Column.getColumn("MdPackageToAppGroup", "PACKAGE_ID"), packageIds.toArray(), QueryConstants.IN));
            DataObject dataObject = DataAccess.get(selectQuery);
            Iterator rows = dataObject.getRows("MdPackageToAppGroup");
            while (rows.hasNext()) {
                Row packageRow = (Row) rows.next();
                Long packageId = (Long) packageRow.get("PACKAGE_ID");
                // The group row is matched in the fetched object by this package row's
                // APP_GROUP_ID; a missing group row leaves the platform null.
                Row groupRow = dataObject.getRow("MdAppGroupDetails", new Criteria(Column.getColumn("MdAppGroupDetails", "APP_GROUP_ID"), packageRow.get("APP_GROUP_ID"), QueryConstants.EQUAL));
                Integer platform = groupRow != null ? (Integer) groupRow.get("PLATFORM_TYPE") : null;
                // A package is AFW only when its platform value is 2 and IS_PURCHASED_FROM_PORTAL
                // is Boolean true. A null flag, a false flag or another platform makes it non-AFW;
                // for example, platform 2 with flag false goes to NON_AFW_APPS.
                boolean isAFW = platform != null && platform == 2 && Boolean.TRUE.equals(packageRow.get("IS_PURCHASED_FROM_PORTAL"));
                List<Long> target = isAFW ? afwApps : nonAfwApps;
                // A package can come back in several rows; the contains check keeps it once per
                // list.
                if (!target.contains(packageId)) {
                    target.add(packageId);
                }
            }
            // Requested packages that returned no row at all are added to NON_AFW_APPS, so every
            // input ID ends up in at least one list.
            for (Long packageId : packageIds) {
                if (!afwApps.contains(packageId) && !nonAfwApps.contains(packageId)) {
                    nonAfwApps.add(packageId);
                }
            }
        }
        // The two keys differ in style, so callers must read the exact strings "NON_AFW_APPS" and
        // "AFWApps".
        Map<String, List<Long>> splitApps = new HashMap<>();
        splitApps.put("NON_AFW_APPS", nonAfwApps);
        splitApps.put("AFWApps", afwApps);
        logger.log(Level.FINE, "Split apps {0}", splitApps);
        return splitApps;
    }

    /**
     * Maps each package of the given app groups to the app profile whose collections hold the app
     * group's versions.
     */
    public static HashMap<Long, Long> getPackageProfileMap(List<Long> appGroupIds) throws DataAccessException {
        HashMap<Long, Long> packageProfileMap = new HashMap<>();
        // No app groups means an empty map and no query.
        if (appGroupIds == null || appGroupIds.isEmpty()) {
            return packageProfileMap;
        }
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("MdPackageToAppGroup"));
        // Because both joins are inner joins, a package is returned only when its app group has a
        // collection that is linked to a profile.
        selectQuery.addJoin(new Join("MdPackageToAppGroup", "AppGroupToCollection", new String[]{"APP_GROUP_ID"}, new String[]{"APP_GROUP_ID"}, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("AppGroupToCollection", "ProfileToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
        selectQuery.addSelectColumn(Column.getColumn("MdPackageToAppGroup", "PACKAGE_ID"));
        selectQuery.addSelectColumn(Column.getColumn("MdPackageToAppGroup", "APP_GROUP_ID"));
        selectQuery.addSelectColumn(Column.getColumn("AppGroupToCollection", "APP_GROUP_ID"));
        selectQuery.addSelectColumn(Column.getColumn("AppGroupToCollection", "COLLECTION_ID"));
        selectQuery.addSelectColumn(Column.getColumn("ProfileToCollection", "COLLECTION_ID"));
        selectQuery.addSelectColumn(Column.getColumn("ProfileToCollection", "PROFILE_ID"));
        selectQuery.setCriteria(new Criteria(Column.getColumn("MdPackageToAppGroup", "APP_GROUP_ID"), appGroupIds.toArray(), QueryConstants.IN));
        DataObject dataObject = DataAccess.get(selectQuery);
        Iterator rows = dataObject.getRows("MdPackageToAppGroup");
        while (rows.hasNext()) {
            Row packageRow = (Row) rows.next();
            // getRow yields a single collection row for the app group, so if the group has several
            // collections, only that row's profile is used.
            Row collnRow = dataObject.getRow("AppGroupToCollection", new Criteria(Column.getColumn("AppGroupToCollection", "APP_GROUP_ID"), packageRow.get("APP_GROUP_ID"), QueryConstants.EQUAL));
            if (collnRow == null) {
                continue;
            }
            Row profileRow = dataObject.getRow("ProfileToCollection", new Criteria(Column.getColumn("ProfileToCollection", "COLLECTION_ID"), collnRow.get("COLLECTION_ID"), QueryConstants.EQUAL));
            if (profileRow != null) {
                // A later row for the same package overwrites the earlier entry, so each package
                // keeps exactly one profile.
                packageProfileMap.put((Long) packageRow.get("PACKAGE_ID"), (Long) profileRow.get("PROFILE_ID"));
            }
        }
        return packageProfileMap;
    }
}
