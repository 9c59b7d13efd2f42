/*
 * Finds the apps that the iOS kiosk profiles on a device allow. It joins the device's current
 * profiles down to their app lock app entries and reads the identifier of each app group.
 */
package com.me.mdm.server.profiles.kiosk;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Data of iOS kiosk (app lock) profiles.
 */
public class IOSKioskProfileDataHandler {

    private static final Logger logger = Logger.getLogger("MDMConfigLogger");

    public IOSKioskProfileDataHandler() {
    }

    /**
     * Bundle identifiers of the apps allowed by the kiosk profiles currently associated with the
     * device; empty when the device has no kiosk profile.
     */
    public ArrayList appsAssignedToKioskModeForDevice(Long resourceId) {
        ArrayList bundleIds = new ArrayList();
        try {
            // The join path runs from the device's profile to its collection's config data, then
            // the config items, their app lock apps and finally the app group. The inner joins
            // drop profiles that have no app lock apps.
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("RecentProfileForResource"));
            selectQuery.addJoin(new Join("RecentProfileForResource", "CfgDataToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("CfgDataToCollection", "ConfigDataItem", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("ConfigDataItem", "AppLockPolicyApps", new String[]{"CONFIG_DATA_ITEM_ID"}, new String[]{"CONFIG_DATA_ITEM_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("AppLockPolicyApps", "MdAppGroupDetails", new String[]{"APP_GROUP_ID"}, new String[]{"APP_GROUP_ID"}, Join.INNER_JOIN));
            selectQuery.addSelectColumn(Column.getColumn("MdAppGroupDetails", "APP_GROUP_ID"));
            selectQuery.addSelectColumn(Column.getColumn("MdAppGroupDetails", "IDENTIFIER"));
            // MARKED_FOR_DELETE false keeps the profiles still associated and leaves out those
            // being removed.
            selectQuery.setCriteria(new Criteria(Column.getColumn("RecentProfileForResource", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn("RecentProfileForResource", "MARKED_FOR_DELETE"), false, QueryConstants.EQUAL)));
            DataObject dataObject = DataAccess.get(selectQuery);
            Iterator rows = dataObject.getRows("MdAppGroupDetails");
            while (rows.hasNext()) {
                String identifier = (String) ((Row) rows.next()).get("IDENTIFIER");
                // contains() drops duplicates when several profiles allow the same app and keeps
                // the order in which apps were first seen. Null identifiers are skipped.
                if (identifier != null && !bundleIds.contains(identifier)) {
                    bundleIds.add(identifier);
                }
            }
        } catch (Exception ex) {
            // Failures are logged, not thrown. The caller gets whatever was gathered up to the
            // failure, which is an empty list if the query itself failed.
            logger.log(Level.WARNING, "Exception while fetching kiosk apps of resource " + resourceId, ex);
        }
        return bundleIds;
    }
}
