/*
 * Queries the installed-app relation, joined to the app-to-group mapping, for the given devices
 * and one app group. It then reduces the rows to distinct device ids. Each row is one installed
 * app on one device, so a device holding several apps of the group appears in several rows.
 */
package com.adventnet.sym.server.mdm.apps;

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
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Answers which devices already have (any version of) an app group installed, from the scanned
 * installed-app relation.
 */
public class AppInstallationStatusHandler {

    private static final Logger logger = Logger.getLogger("MDMAppMgmtLogger");

    public AppInstallationStatusHandler() {
    }

    /**
     * Returns the subset of the given devices on which an app of the app group is installed. The
     * returned list is a new, mutable list.
     */
    public List<Long> getAppInstalledDevices(Long appGroupId, List<Long> resourceIds) throws DataAccessException {
        List<Long> installedDevices = new ArrayList<>();
        // Null or empty input returns an empty list at once, so no query is built with an empty IN
        // list.
        if (resourceIds == null || resourceIds.isEmpty()) {
            return installedDevices;
        }
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("MdInstalledAppResourceRel"));
        selectQuery.addJoin(new Join("MdInstalledAppResourceRel", "MdAppToGroupRel", new String[]{"APP_ID"}, new String[]{"APP_ID"}, Join.INNER_JOIN));
        selectQuery.addSelectColumn(Column.getColumn("MdInstalledAppResourceRel", "RESOURCE_ID"));
        selectQuery.addSelectColumn(Column.getColumn("MdInstalledAppResourceRel", "APP_ID"));
        // Both conditions must hold: the installed app belongs to the group, and the device is one
        // of the requested ids.
        Criteria criteria = new Criteria(Column.getColumn("MdAppToGroupRel", "APP_GROUP_ID"), appGroupId, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("MdInstalledAppResourceRel", "RESOURCE_ID"), resourceIds.toArray(), QueryConstants.IN));
        selectQuery.setCriteria(criteria);
        DataObject dataObject = DataAccess.get(selectQuery);
        Iterator rows = dataObject.getRows("MdInstalledAppResourceRel");
        while (rows.hasNext()) {
            Row row = (Row) rows.next();
            Long resourceId = (Long) row.get("RESOURCE_ID");
            // Suppose apps 5 and 6 of the group are both on device 100. That yields two rows, and
            // this check keeps 100 only once, in first-seen order.
            if (!installedDevices.contains(resourceId)) {
                installedDevices.add(resourceId);
            }
        }
        logger.log(Level.FINE, "App group {0} installed on devices {1}", new Object[]{appGroupId, installedDevices});
        return installedDevices;
    }
}
