/*
 * Shares two lookups between group and device targets. Each subclass passes the catalog table, the
 * recent-profile table and that table's target ID column, and every query below is built from
 * those three names. getApprovedCollectionForResource joins the catalog to MdAppToCollection and
 * buckets target IDs by the collection of the approved app. getAppAssociatedByUserId reads
 * ASSOCIATED_BY per target and falls back to the profile's CREATED_BY. Both methods return an
 * empty map for null or empty ID lists without querying, and pass DataAccessException up to the
 * caller.
 */
package com.me.mdm.server.apps.appupdatepolicy.core;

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
 * App update distribution to one kind of target (groups or devices): the approved collection per
 * target and who associated the app profile to each target. The subclasses name the tables.
 */
public abstract class AppUpdateTargetHandler {

    private static final Logger logger = Logger.getLogger("MDMAppUpdateMgmtLogger");

    /**
     * The catalog table must have RESOURCE_ID, APP_GROUP_ID and APPROVED_APP_ID columns, because
     * the query reads all three by those names.
     */
    private final String catalogTable;
    private final String recentProfileTable;
    /**
     * This column is used both in the IN filter and as the key of the map returned by
     * getAppAssociatedByUserId.
     */
    private final String recentProfileIdColumn;

    protected AppUpdateTargetHandler(String catalogTable, String recentProfileTable, String recentProfileIdColumn) {
        this.catalogTable = catalogTable;
        this.recentProfileTable = recentProfileTable;
        this.recentProfileIdColumn = recentProfileIdColumn;
    }

    /**
     * Groups the given targets by the collection of the app version approved for them in the app
     * catalog (APPROVED_APP_ID of the catalog table). The lists are new and mutable.
     */
    public Map<Long, List<Long>> getApprovedCollectionForResource(Long appGroupId, List<Long> ids) throws DataAccessException {
        Map<Long, List<Long>> collectionToIds = new HashMap<>();
        // Null or empty input returns before any query is built, so no IN clause is ever made
        // without values.
        if (ids == null || ids.isEmpty()) {
            return collectionToIds;
        }
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable(catalogTable));
        selectQuery.addJoin(new Join(catalogTable, "MdAppToCollection", new String[]{"APPROVED_APP_ID"}, new String[]{"APP_ID"}, Join.INNER_JOIN));
        selectQuery.addSelectColumn(Column.getColumn(catalogTable, "RESOURCE_ID"));
        selectQuery.addSelectColumn(Column.getColumn(catalogTable, "APP_GROUP_ID"));
        selectQuery.addSelectColumn(Column.getColumn(catalogTable, "APPROVED_APP_ID"));
        selectQuery.addSelectColumn(Column.getColumn("MdAppToCollection", "APP_ID"));
        selectQuery.addSelectColumn(Column.getColumn("MdAppToCollection", "COLLECTION_ID"));
        selectQuery.setCriteria(new Criteria(Column.getColumn(catalogTable, "APP_GROUP_ID"), appGroupId, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn(catalogTable, "RESOURCE_ID"), ids.toArray(), QueryConstants.IN)));
        DataObject dataObject = DataAccess.get(selectQuery);
        Iterator rows = dataObject.getRows(catalogTable);
        while (rows.hasNext()) {
            Row catalogRow = (Row) rows.next();
            // The collection row is found inside the fetched DataObject, not by another database
            // read, matching its APP_ID to this catalog row's APPROVED_APP_ID.
            Row collnRow = dataObject.getRow("MdAppToCollection", new Criteria(Column.getColumn("MdAppToCollection", "APP_ID"), catalogRow.get("APPROVED_APP_ID"), QueryConstants.EQUAL));
            // A catalog row without a matching collection row is skipped, so its target appears in
            // no list of the result.
            if (collnRow == null) {
                continue;
            }
            // For example, targets 10 and 11 approved for an app in collection 7 and target 12 for
            // an app in collection 8 give {7=[10,11], 8=[12]}.
            Long collectionId = (Long) collnRow.get("COLLECTION_ID");
            List<Long> collnIds = collectionToIds.get(collectionId);
            if (collnIds == null) {
                collnIds = new ArrayList<>();
                collectionToIds.put(collectionId, collnIds);
            }
            collnIds.add((Long) catalogRow.get("RESOURCE_ID"));
        }
        logger.log(Level.FINE, "Approved collections for app group {0}: {1}", new Object[]{appGroupId, collectionToIds});
        return collectionToIds;
    }

    /**
     * The user who associated the profile to each of the given targets (ASSOCIATED_BY of the recent profile table). A
     * target without an association record falls back to the user who created the profile.
     */
    public Map<Long, Long> getAppAssociatedByUserId(Long profileId, List<Long> ids) throws DataAccessException {
        Map<Long, Long> idToUser = new HashMap<>();
        if (ids == null || ids.isEmpty()) {
            return idToUser;
        }
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable(recentProfileTable));
        selectQuery.addSelectColumn(Column.getColumn(recentProfileTable, "*"));
        selectQuery.setCriteria(new Criteria(Column.getColumn(recentProfileTable, "PROFILE_ID"), profileId, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn(recentProfileTable, recentProfileIdColumn), ids.toArray(), QueryConstants.IN)));
        DataObject dataObject = DataAccess.get(selectQuery);
        Iterator rows = dataObject.getRows(recentProfileTable);
        while (rows.hasNext()) {
            Row row = (Row) rows.next();
            // A null ASSOCIATED_BY leaves the target unmapped, so the creator fallback below fills
            // it in.
            if (row.get("ASSOCIATED_BY") != null) {
                idToUser.put((Long) row.get(recentProfileIdColumn), (Long) row.get("ASSOCIATED_BY"));
            }
        }
        // The Profile read runs only when some requested target is unmapped; duplicate IDs in ids
        // can trigger the read, but the loop only fills missing keys. For example, ids [1,2,3]
        // with ASSOCIATED_BY 9 for target 1, null for target 2 and creator 4 give {1=9, 2=4, 3=4}.
        if (idToUser.size() < ids.size()) {
            DataObject profileDO = DataAccess.get("Profile", new Criteria(Column.getColumn("Profile", "PROFILE_ID"), profileId, QueryConstants.EQUAL));
            // If the profile row is absent or CREATED_BY is null, unmapped targets stay out of the
            // result, so callers must handle missing keys.
            Long createdBy = profileDO.isEmpty() ? null : (Long) profileDO.getFirstRow("Profile").get("CREATED_BY");
            if (createdBy != null) {
                for (Long id : ids) {
                    if (!idToUser.containsKey(id)) {
                        idToUser.put(id, createdBy);
                    }
                }
            }
        }
        return idToUser;
    }
}
