/*
 * Reads and repairs the rows that track blocklisted app collections for each device, and queues
 * device commands when those rows change. getInProgressApps splits a device's pending collections
 * by status. chechBlocklistEntry runs the query from getIssueEntriesSelectQuery and passes the
 * result to addCollnFrameworkEntries, which writes the missing rows before a removal command is
 * queued. updateCollnToResDirectBlocklist and deleteIOSBlockEntries are separate bulk queries.
 * Every public method catches and only logs its exceptions, so the only failure a caller can see
 * is an empty map from getInProgressApps.
 */
package com.me.mdm.server.apps.blocklist.service;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.command.DeviceCommandRepository;
import com.adventnet.sym.server.mdm.util.MDMDBUtil;
import com.adventnet.sym.server.mdm.util.MDMUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BlocklistDBHandler {

    private static final Logger LOGGER = Logger.getLogger("MDMAppMgmtLogger");
    /**
     * The two statuses getInProgressApps selects: 3 goes into "apply" and 7 into "remove".
     */
    public static final Integer IN_PROGRESS_ARRAY[] = {3, 7};

    /**
     * Both keys are present, even with empty lists, when the query succeeds; if it throws, the map
     * comes back with neither key, so get("apply") then returns null.
     */
    public static Map<String,List<Long>> getInProgressApps(Long resId) {
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("BlacklistAppCollectionStatus"));
        Criteria inProgressCri = new Criteria(Column.getColumn("BlacklistAppCollectionStatus", "STATUS"),IN_PROGRESS_ARRAY,8);
        Criteria resIdCri = new Criteria(Column.getColumn("BlacklistAppCollectionStatus", "RESOURCE_ID"), resId, 0);
        selectQuery.addSelectColumn(Column.getColumn("BlacklistAppCollectionStatus", "RESOURCE_ID"));
        selectQuery.addSelectColumn(Column.getColumn("BlacklistAppCollectionStatus", "COLLECTION_ID"));
        selectQuery.addSelectColumn(Column.getColumn("BlacklistAppCollectionStatus", "STATUS"));
        selectQuery.addSelectColumn(Column.getColumn("BlacklistAppCollectionStatus", "SCOPE"));
        selectQuery.setCriteria(inProgressCri.and(resIdCri));
        Map<String,List<Long>> retMap = new HashMap<>();
        try {
            DataObject dataObject = DataAccess.get(selectQuery);
            List<Long> apply = new ArrayList<>();
            List<Long> remove = new ArrayList<>();
            Iterator rows = dataObject.getRows("BlacklistAppCollectionStatus");
            while (rows.hasNext()) {
                Row data = (Row) rows.next();
                // Values are parsed through toString, so a null STATUS or COLLECTION_ID throws
                // into the catch and the whole result is lost.
                Integer status = Integer.parseInt(data.get("STATUS").toString());
                Long colln = Long.parseLong(data.get("COLLECTION_ID").toString());
                // Any status other than 3 goes to "remove", which under the query filter means 7.
                // Example: rows (C1, 3) and (C2, 7) give apply=[C1] and remove=[C2].
                if(status.intValue() == 3){
                    apply.add(colln);
                } else {
                    remove.add(colln);
                }
            }
            retMap.put("apply",apply);
            retMap.put("remove",remove);
            LOGGER.log(Level.INFO,"Blocklist/Allowlist NotNow for device {0} , Apps {1}",new Object[]{resId,retMap});
        }
        catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception in getting in-progress apps for device -> {0} \n Ex : {1}",new Object[]{resId,ex});
        }

        return retMap;
    }

    /**
     * The list is copied into a set, so duplicate app group IDs are queried once, and the elements
     * are used as Long without a check; a null list throws inside the try and is only logged.
     */
    public static void chechBlocklistEntry(List applicationList, Long resourceID) {
        try {
            Set<Long> agentBlocked = new HashSet<>(applicationList);
            HashMap<Long,Long> profileColln = new HashMap<>();
            SelectQuery issueEntriesSq = getIssueEntriesSelectQuery(agentBlocked, resourceID);
            DataObject issueEntriesDo = MDMUtil.getPersistence().get(issueEntriesSq);
            if(!issueEntriesDo.isEmpty()) {
                Iterator profileCollnItr = issueEntriesDo.getRows("ProfileToCollection");
                while (profileCollnItr.hasNext()) {
                    Row row = (Row) profileCollnItr.next();
                    // Keyed by profile, so when two rows share a PROFILE_ID the later collection
                    // overwrites the earlier one and only that one is repaired.
                    profileColln.put(row.getLong("PROFILE_ID"), row.getLong("COLLECTION_ID"));
                }
                if(!profileColln.isEmpty()) {
                    int scope = addCollnFrameworkEntries(resourceID, profileColln, issueEntriesDo);
                    // The scope that addCollnFrameworkEntries returns picks the command: 0 gives
                    // RemoveBlacklistAppInDevice and any other value gives
                    // RemoveBlacklistAppInContainer. If the writes throw, no command is queued.
                    String commandUDID = scope == 0 ? "RemoveBlacklistAppInDevice" : "RemoveBlacklistAppInContainer";
                    DeviceCommandRepository.getInstance().assignCommandToDevice(commandUDID, resourceID);
                }
                LOGGER.log(Level.INFO, "1. Blocklist server entry removal\n2.App blocked for multiple times\nfixed for resource {0}, Diff entries {1}.\nAll blocked apps - {2}", new Object[]{resourceID, profileColln, applicationList});
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Harmful exception occurred while adding deleted blocklist entry :)", ex);
        }
    }

    /**
     * Starts from the BlacklistAppToCollection rows for the given app groups and keeps only
     * collections that CollnToResources assigns to resId; the resource filter sits in that join's
     * condition, not in the WHERE clause. The status and recent-profile rows are joined on both
     * RESOURCE_ID and COLLECTION_ID.
     */
    private static SelectQuery getIssueEntriesSelectQuery(Set appGroupIds, Long resId){
        SelectQuery profileCollnQuery = new SelectQueryImpl(Table.getTable("BlacklistAppToCollection"));

        Criteria resJoinCriteria = new Criteria(Column.getColumn("BlacklistAppToCollection","COLLECTION_ID"),Column.getColumn("CollnToResources","COLLECTION_ID"), 0);
        Criteria resIdCriteria = new Criteria(Column.getColumn("CollnToResources","RESOURCE_ID"),resId,0);
        Criteria appGrpCri = new Criteria(Column.getColumn("BlacklistAppToCollection","APP_GROUP_ID"),appGroupIds.toArray(),8);
        Criteria agentBlockCri = new Criteria(Column.getColumn("BlacklistAppCollectionStatus","RESOURCE_ID"),null,0);
        Criteria recentProfileNullCri = new Criteria(Column.getColumn("RecentProfileForResource","RESOURCE_ID"),null,0);
        Criteria removalIpCri = new Criteria(Column.getColumn("BlacklistAppCollectionStatus","STATUS"),new Integer[] {7, 6},8);
        // The final filter is: app group matches AND (no status row joined OR (no recent-profile
        // row joined AND status 7 or 6)). The null tests on each joined table's RESOURCE_ID detect
        // the missing rows.
        Criteria doubleBlockCri = recentProfileNullCri.and(removalIpCri);

        profileCollnQuery.addJoin(new Join("BlacklistAppToCollection", "CollnToResources", resIdCriteria.and(resJoinCriteria), 2));
        profileCollnQuery.addJoin(new Join("BlacklistAppToCollection","ProfileToCollection",new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"},2));
        profileCollnQuery.addJoin(new Join("CollnToResources","BlacklistAppCollectionStatus",new String[]{"RESOURCE_ID","COLLECTION_ID"},new String[]{"RESOURCE_ID","COLLECTION_ID"},1));
        profileCollnQuery.addJoin(new Join("CollnToResources","RecentProfileForResource",new String[]{"RESOURCE_ID","COLLECTION_ID"},new String[]{"RESOURCE_ID","COLLECTION_ID"},1));

        // Every column that addCollnFrameworkEntries reads or rewrites is selected, including
        // REMARKS and STATUS, because it edits these rows and saves the same DataObject back.
        profileCollnQuery.addSelectColumn(new Column("BlacklistAppToCollection", "APP_GROUP_ID"));
        profileCollnQuery.addSelectColumn(new Column("BlacklistAppToCollection", "COLLECTION_ID"));
        profileCollnQuery.addSelectColumn(new Column("ProfileToCollection", "PROFILE_ID"));
        profileCollnQuery.addSelectColumn(new Column("ProfileToCollection", "COLLECTION_ID"));
        profileCollnQuery.addSelectColumn(new Column("BlacklistAppCollectionStatus", "RESOURCE_ID"));
        profileCollnQuery.addSelectColumn(new Column("BlacklistAppCollectionStatus", "COLLECTION_ID"));
        profileCollnQuery.addSelectColumn(new Column("BlacklistAppCollectionStatus", "SCOPE"));
        profileCollnQuery.addSelectColumn(new Column("BlacklistAppCollectionStatus", "STATUS"));
        profileCollnQuery.addSelectColumn(new Column("CollnToResources", "RESOURCE_ID"));
        profileCollnQuery.addSelectColumn(new Column("CollnToResources", "COLLECTION_ID"));
        profileCollnQuery.addSelectColumn(new Column("CollnToResources", "STATUS"));
        profileCollnQuery.addSelectColumn(new Column("CollnToResources", "REMARKS"));
        profileCollnQuery.addSelectColumn(new Column("RecentProfileForResource", "RESOURCE_ID"));
        profileCollnQuery.addSelectColumn(new Column("RecentProfileForResource", "PROFILE_ID"));
        profileCollnQuery.addSelectColumn(new Column("RecentProfileForResource", "COLLECTION_ID"));
        profileCollnQuery.addSelectColumn(new Column("RecentProfileForResource", "MARKED_FOR_DELETE"));
        profileCollnQuery.setCriteria(appGrpCri.and(agentBlockCri.or(doubleBlockCri)));
        return profileCollnQuery;
    }

    /**
     * New rows are collected in wholeDO, and edits to existing rows are made in issueEntries;
     * issueEntries is updated first and wholeDO is added after it. Any failure goes back to
     * chechBlocklistEntry.
     */
    private static int addCollnFrameworkEntries(Long resId, HashMap<Long, Long> profileColln, DataObject issueEntries) throws Exception{
        profileColln.keySet().toArray();
        profileColln.values().toArray();
        int scope=0;
        DataObject wholeDO = MDMUtil.getPersistence().constructDataObject();
        for(Long profile : profileColln.keySet()){
            // Looked up only by PROFILE_ID, which is enough because issueEntries holds only this
            // resource's rows. Example: with {P1→C1, P2→C2} and a recent-profile row only for P1,
            // one row is added, for P2 with C2 and MARKED_FOR_DELETE true.
            Row blocklistRow = issueEntries.getRow("RecentProfileForResource", new Criteria(Column.getColumn("RecentProfileForResource", "PROFILE_ID"), profile, 0));
            if(blocklistRow==null) {
                blocklistRow = new Row("RecentProfileForResource");
                blocklistRow.set("PROFILE_ID", profile);
                blocklistRow.set("COLLECTION_ID", profileColln.get(profile));
                blocklistRow.set("RESOURCE_ID", resId);
                blocklistRow.set("MARKED_FOR_DELETE", Boolean.TRUE);
                wholeDO.addRow(blocklistRow);
            }
        }

        for(Long colln : profileColln.values()){
            // Only existing assignment rows are rewritten to STATUS 3 with the added_on_scan
            // remark; a collection with no CollnToResources row in the result gets no new one.
            Row blocklistRow = issueEntries.getRow("CollnToResources", new Criteria(Column.getColumn("CollnToResources", "COLLECTION_ID"), colln, 0));
            if(blocklistRow != null) {
                blocklistRow.set("REMARKS", "mdm.blocklist.added_on_scan");
                blocklistRow.set("STATUS",  Integer.valueOf(3));
                issueEntries.updateRow(blocklistRow);
            }
        }
        // Profile owner devices are blocked in the user scope (1), others in the device scope (0)
        scope = Boolean.parseBoolean(MDMDBUtil.getValueFromDB("MdDeviceInfo","RESOURCE_ID",resId,"IS_PROFILEOWNER").toString()) == Boolean.TRUE ? 1 : 0;
        for(Long colln : profileColln.values()) {
            Row blocklistRow = issueEntries.getRow("BlacklistAppCollectionStatus", new Criteria(Column.getColumn("BlacklistAppCollectionStatus", "COLLECTION_ID"), colln, 0));
            // Only collections with no status row get one, at STATUS 6 with the computed scope.
            // Existing status rows keep their own SCOPE, but the returned scope still picks the
            // command.
            if(blocklistRow == null) {
                blocklistRow = new Row("BlacklistAppCollectionStatus");
                blocklistRow.set("COLLECTION_ID",colln);
                blocklistRow.set("RESOURCE_ID",resId);
                blocklistRow.set("SCOPE",Integer.valueOf(scope));
                blocklistRow.set("STATUS",Integer.valueOf(6));
                wholeDO.addRow(blocklistRow);
            }
        }
        MDMUtil.getPersistence().update(issueEntries);
        MDMUtil.getPersistence().add(wholeDO);
        return scope;
    }

    /**
     * Joins CollnToResources to BlacklistAppCollectionStatus on RESOURCE_ID and COLLECTION_ID and
     * sets CollnToResources.STATUS to 3 where the status row is at 3 and both IDs are in the given
     * lists. The extra CollnToResources.STATUS condition against 3 narrows the affected rows
     * further. A null list throws into the catch, so the update is skipped without the caller
     * knowing.
     */
    public static void updateCollnToResDirectBlocklist (List resourceIds, List collectionIds){
        try {
            UpdateQuery updateQuery = new UpdateQueryImpl("CollnToResources");
            updateQuery.addJoin(new Join("CollnToResources","BlacklistAppCollectionStatus",new String[]{"RESOURCE_ID","COLLECTION_ID"},new String[]{"RESOURCE_ID","COLLECTION_ID"},2));
            Criteria collnStatusCri = new Criteria(Column.getColumn("CollnToResources", "STATUS"), Integer.valueOf(3), 1);
            Criteria blockStatusCri = new Criteria(Column.getColumn("BlacklistAppCollectionStatus", "STATUS"), Integer.valueOf(3), 0);
            Criteria resourceIdsCri = new Criteria(Column.getColumn("BlacklistAppCollectionStatus", "RESOURCE_ID"), resourceIds.toArray(), 8);
            Criteria collectionsCri = new Criteria(Column.getColumn("BlacklistAppCollectionStatus", "COLLECTION_ID"), collectionIds.toArray(), 8);
            updateQuery.setCriteria(resourceIdsCri.and(collectionsCri).and(blockStatusCri).and(collnStatusCri));
            updateQuery.setUpdateColumn("STATUS", 3);
            MDMUtil.getPersistence().update(updateQuery);
        } catch (Exception ex){
            LOGGER.log(Level.SEVERE,"Exception occurred while updating CollnToResources table.!!",ex);
        }
    }

    /**
     * Deletes resId's status rows at STATUS 7 that have no matching recent-profile row, and queues
     * BlacklistAppInDevice only when at least one row was deleted. Example: two status-7 rows, one
     * of which has a recent-profile row, leave one deletion and the command is queued; with no
     * deletions, nothing is sent.
     */
    public static void deleteIOSBlockEntries (Long resId){
        try{
            DeleteQuery deleteQuery = new DeleteQueryImpl("BlacklistAppCollectionStatus");
            deleteQuery.addJoin(new Join("BlacklistAppCollectionStatus", "RecentProfileForResource", new String[]{"RESOURCE_ID", "COLLECTION_ID"}, new String[]{"RESOURCE_ID", "COLLECTION_ID"}, 1));
            Criteria resourceIdCri = new Criteria(Column.getColumn("BlacklistAppCollectionStatus","RESOURCE_ID"), resId,0);
            Criteria alreadyRemovedCri = new Criteria(Column.getColumn("RecentProfileForResource","RESOURCE_ID"), null,0);
            Criteria blockStatusCri = new Criteria(Column.getColumn("BlacklistAppCollectionStatus", "STATUS"), Integer.valueOf(7), 0);
            deleteQuery.setCriteria(resourceIdCri.and(alreadyRemovedCri).and(blockStatusCri));
            int affectedRows =  MDMUtil.getPersistence().delete(deleteQuery);
            if(affectedRows > 0){
                DeviceCommandRepository.getInstance().assignCommandToDevice("BlacklistAppInDevice", resId);
            }
        } catch (Exception ex){
            LOGGER.log(Level.SEVERE,"Exception occurred while deleting IOS blocklist entries.!!",ex);
        }
    }

}
