/*
 * Runs read-only app queries through MDMUtil.getPersistence. One method counts a customer's
 * portal-approved app groups for a platform. The other lists, as JSON, the apps delivered through
 * a device's RecentProfileForResource rows, optionally narrowed to given app groups and to apps
 * installed in one scope. Instances have no fields of their own, so getInstance only shares one
 * object.
 */
package com.adventnet.sym.server.mdm.apps;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.util.MDMUtil;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * App helpers.
 */
public class AppsUtil {

    private static AppsUtil appsUtil = null;

    /**
     * Lazily creates the single instance. The method is synchronized so that two first callers
     * cannot each create one.
     */
    public static synchronized AppsUtil getInstance() {
        if (appsUtil == null) {
            appsUtil = new AppsUtil();
        }
        return appsUtil;
    }

    /**
     * An external app version id (App Store version identifier) is usable when it is set and
     * positive.
     */
    public static boolean isValidExternalAppVersionID(Long externalVersionId) {
        // Null, zero and negative ids are all rejected.
        return externalVersionId != null && externalVersionId > 0;
    }

    /**
     * True only when both the device's id and the published id pass the single-id check.
     */
    public static boolean isValidExternalAppVersionID(Long deviceExternalVersionId, Long publishedExternalVersionId) {
        return isValidExternalAppVersionID(deviceExternalVersionId) && isValidExternalAppVersionID(publishedExternalVersionId);
    }

    /**
     * Number of the customer's app groups of the platform that were approved in the app store
     * portal (managed Google Play for Android): MdPackageToAppGroup.IS_PURCHASED_FROM_PORTAL.
     */
    public int getPortalApprovedAppsCount(Long customerId, int platformType) throws DataAccessException {
        SelectQuery query = new SelectQueryImpl(Table.getTable("MdPackageToAppGroup"));
        query.addJoin(new Join("MdPackageToAppGroup", "MdAppGroupDetails", new String[]{"APP_GROUP_ID"}, new String[]{"APP_GROUP_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn("MdPackageToAppGroup", "PACKAGE_ID"));
        query.addSelectColumn(Column.getColumn("MdPackageToAppGroup", "APP_GROUP_ID"));
        // Three conditions must all hold: the customer, the platform, and the flag for rows
        // purchased from the portal.
        query.setCriteria(new Criteria(Column.getColumn("MdAppGroupDetails", "CUSTOMER_ID"), customerId, 0)
                .and(new Criteria(Column.getColumn("MdAppGroupDetails", "PLATFORM_TYPE"), platformType, 0))
                .and(new Criteria(Column.getColumn("MdPackageToAppGroup", "IS_PURCHASED_FROM_PORTAL"), Boolean.TRUE, 0)));
        DataObject dataObject = MDMUtil.getPersistence().get(query);
        // A group can have several package rows, so group ids go into a set and two packages of
        // one group count once.
        Set<Object> appGroups = new HashSet<>();
        Iterator<Row> rows = dataObject.getRows("MdPackageToAppGroup");
        while (rows.hasNext()) {
            appGroups.add(rows.next().get("APP_GROUP_ID"));
        }
        // Returns 0 when no rows match.
        return appGroups.size();
    }

    /**
     * The apps distributed to the device through its app profiles, as [{PackageName,
     * IsMarkedForDelete, CollectionID}]. scope -1 takes every app; 0 (device) or 1 (work
     * profile) only the apps installed in that scope. appGroupIds (a collection of
     * APP_GROUP_IDs, or null for all) narrows the apps.
     */
    public JSONArray getInstalledAppJSONArrayForResource(Long resourceId, int scope, Object appGroupIds) throws DataAccessException {
        // The join chain runs from the device's profile rows to each collection's apps, then to
        // their group mappings and group details, which supply the package IDENTIFIER.
        SelectQuery query = new SelectQueryImpl(Table.getTable("RecentProfileForResource"));
        query.addJoin(new Join("RecentProfileForResource", "MdAppToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("MdAppToCollection", "MdAppToGroupRel", new String[]{"APP_ID"}, new String[]{"APP_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("MdAppToGroupRel", "MdAppGroupDetails", new String[]{"APP_GROUP_ID"}, new String[]{"APP_GROUP_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn("RecentProfileForResource", "RESOURCE_ID"));
        query.addSelectColumn(Column.getColumn("RecentProfileForResource", "PROFILE_ID"));
        query.addSelectColumn(Column.getColumn("RecentProfileForResource", "COLLECTION_ID"));
        query.addSelectColumn(Column.getColumn("RecentProfileForResource", "MARKED_FOR_DELETE"));
        query.addSelectColumn(Column.getColumn("MdAppToCollection", "APP_ID"));
        query.addSelectColumn(Column.getColumn("MdAppToCollection", "COLLECTION_ID"));
        query.addSelectColumn(Column.getColumn("MdAppToGroupRel", "APP_ID"));
        query.addSelectColumn(Column.getColumn("MdAppToGroupRel", "APP_GROUP_ID"));
        query.addSelectColumn(Column.getColumn("MdAppGroupDetails", "APP_GROUP_ID"));
        query.addSelectColumn(Column.getColumn("MdAppGroupDetails", "IDENTIFIER"));
        Criteria criteria = new Criteria(Column.getColumn("RecentProfileForResource", "RESOURCE_ID"), resourceId, 0);
        // Only a Collection narrows the query. Null, or a value of any other type, is ignored and
        // all groups are taken.
        if (appGroupIds instanceof Collection) {
            criteria = criteria.and(new Criteria(Column.getColumn("MdAppGroupDetails", "APP_GROUP_ID"), ((Collection) appGroupIds).toArray(), 8));
        }
        // For a real scope, the installed-app relation is joined on the device and restricted to
        // the same app and the given scope. Apps that were distributed but are not installed in
        // that scope drop out.
        if (scope != -1) {
            query.addJoin(new Join("RecentProfileForResource", "MdInstalledAppResourceRel", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn("MdInstalledAppResourceRel", "RESOURCE_ID"));
            query.addSelectColumn(Column.getColumn("MdInstalledAppResourceRel", "APP_ID"));
            criteria = criteria.and(new Criteria(Column.getColumn("MdInstalledAppResourceRel", "APP_ID"), Column.getColumn("MdAppToGroupRel", "APP_ID"), 0))
                    .and(new Criteria(Column.getColumn("MdInstalledAppResourceRel", "SCOPE"), scope, 0));
        }
        query.setCriteria(criteria);
        DataObject dataObject = MDMUtil.getPersistence().get(query);
        // The result may be empty but is never null.
        JSONArray apps = new JSONArray();
        Set<String> added = new HashSet<>();
        Iterator<Row> profileRows = dataObject.getRows("RecentProfileForResource");
        while (profileRows.hasNext()) {
            Row profileRow = profileRows.next();
            Object collectionId = profileRow.get("COLLECTION_ID");
            // Returns only the group rows reachable from this profile row through the joins, that
            // is, the apps of this profile's collection.
            Iterator<Row> groupRows = dataObject.getRows("MdAppGroupDetails", profileRow);
            while (groupRows.hasNext()) {
                String identifier = (String) groupRows.next().get("IDENTIFIER");
                // The key identifier:collectionId lets a package appear once per collection.
                // Package p in collections 10 and 11 gives two entries, but a repeat of p in 10 is
                // skipped. Rows with no IDENTIFIER are dropped.
                if (identifier != null && added.add(identifier + ":" + collectionId)) {
                    JSONObject app = new JSONObject();
                    app.put("PackageName", identifier);
                    // The flag is parsed from toString, so both a Boolean and a "true" string
                    // count as true; a null column gives false.
                    app.put("IsMarkedForDelete", profileRow.get("MARKED_FOR_DELETE") != null && Boolean.parseBoolean(profileRow.get("MARKED_FOR_DELETE").toString()));
                    app.put("CollectionID", collectionId);
                    apps.put(app);
                }
            }
        }
        return apps;
    }
}
