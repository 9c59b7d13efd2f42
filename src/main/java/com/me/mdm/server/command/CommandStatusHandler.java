/*
 * Records and reads device command runs in CommandHistory. populateBulkCommandStatusForDevices
 * writes one initiated row per device, all with the same timestamp.
 * getRecentResourceToCommandHistroyDO reads back only the newest row of each device and command
 * pair, using two queries. The first query lists matching history ids newest first and keeps the
 * first id seen per pair; the second loads the full rows for just those ids.
 * CommandResourceDataModle carries the command and device filter into that read.
 */
package com.me.mdm.server.command;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.util.MDMUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Status of commands run on devices, kept in CommandHistory (COMMAND_HISTORY_ID, COMMAND_ID,
 * RESOURCE_ID, ADDED_BY, COMMAND_STATUS, REMARKS, ADDED_TIME, UPDATED_TIME).
 */
public class CommandStatusHandler {

    private static final Logger logger = Logger.getLogger("MDMCommandsLogger");

    /** CommandHistory.COMMAND_STATUS values. */
    public static final int COMMAND_FAILED = 0;
    public static final int COMMAND_INITIATED = 1;
    public static final int COMMAND_SUCCEEDED = 2;

    /**
     * Selects command history: the command ids and, optionally, the devices.
     */
    public static class CommandResourceDataModle {
        private ArrayList<Long> commandIds = new ArrayList<>();
        /**
         * Null, the default, leaves devices unfiltered; any non-null list, even an empty one, is
         * added as a device criteria.
         */
        private ArrayList<Long> resourceIds = null;

        public ArrayList<Long> getCommandIds() {
            return commandIds;
        }

        public void setCommandIds(ArrayList<Long> commandIds) {
            this.commandIds = commandIds;
        }

        public ArrayList<Long> getResourceIds() {
            return resourceIds;
        }

        public void setResourceIds(ArrayList<Long> resourceIds) {
            this.resourceIds = resourceIds;
        }
    }

    /**
     * The latest CommandHistory row of each device and command among the selected ones (the
     * highest COMMAND_HISTORY_ID of each pair). An empty DataObject when there is none.
     */
    public DataObject getRecentResourceToCommandHistroyDO(CommandResourceDataModle commandResourceDataModle) throws DataAccessException {
        // An empty or null command list returns before any query, so no criteria is ever built
        // from an empty command array.
        if (commandResourceDataModle.getCommandIds() == null || commandResourceDataModle.getCommandIds().isEmpty()) {
            return MDMUtil.getPersistence().constructDataObject();
        }
        SelectQuery query = new SelectQueryImpl(Table.getTable("CommandHistory"));
        query.addSelectColumn(Column.getColumn("CommandHistory", "COMMAND_HISTORY_ID"));
        query.addSelectColumn(Column.getColumn("CommandHistory", "COMMAND_ID"));
        query.addSelectColumn(Column.getColumn("CommandHistory", "RESOURCE_ID"));
        Criteria criteria = new Criteria(Column.getColumn("CommandHistory", "COMMAND_ID"), commandResourceDataModle.getCommandIds().toArray(), 8);
        if (commandResourceDataModle.getResourceIds() != null) {
            criteria = criteria.and(new Criteria(Column.getColumn("CommandHistory", "RESOURCE_ID"), commandResourceDataModle.getResourceIds().toArray(), 8));
        }
        query.setCriteria(criteria);
        // Descending history id puts the newest row of each pair first, which the loop below
        // relies on; without this sort an older row could be kept.
        query.addSortColumn(new SortColumn(Column.getColumn("CommandHistory", "COMMAND_HISTORY_ID"), false));
        DataObject allHistory = MDMUtil.getPersistence().get(query);
        Set<String> seenPairs = new HashSet<>();
        List<Long> recentHistoryIds = new ArrayList<>();
        Iterator<Row> rows = allHistory.getRows("CommandHistory");
        while (rows.hasNext()) {
            Row row = rows.next();
            // The key joins resource and command ids, e.g. resource 5 and command 9 give "5:9";
            // Set.add is false on repeats, so rows 30 (5:9), 21 (5:9) and 18 (6:9) keep only ids
            // 30 and 18.
            if (seenPairs.add(row.get("RESOURCE_ID") + ":" + row.get("COMMAND_ID"))) {
                recentHistoryIds.add(((Number) row.get("COMMAND_HISTORY_ID")).longValue());
            }
        }
        // Reached only when no history matched; it returns an empty DataObject rather than
        // querying with an empty id array.
        if (recentHistoryIds.isEmpty()) {
            return MDMUtil.getPersistence().constructDataObject();
        }
        // A second fetch is needed because the first query selected only three columns, and this
        // one returns whole rows.
        return MDMUtil.getPersistence().get("CommandHistory", new Criteria(Column.getColumn("CommandHistory", "COMMAND_HISTORY_ID"), recentHistoryIds.toArray(), 8));
    }

    /**
     * Adds an initiated CommandHistory row of the command for each device, by the user.
     */
    public void populateBulkCommandStatusForDevices(List<Long> resourceIds, Long commandId, Long userId, String remarks) throws DataAccessException {
        DataObject dataObject = MDMUtil.getPersistence().constructDataObject();
        // Read once, so every row of the batch gets the same ADDED_TIME and UPDATED_TIME.
        long now = System.currentTimeMillis();
        for (Long resourceId : resourceIds) {
            Row row = new Row("CommandHistory");
            row.set("COMMAND_ID", commandId);
            row.set("RESOURCE_ID", resourceId);
            row.set("ADDED_BY", userId);
            row.set("COMMAND_STATUS", COMMAND_INITIATED);
            row.set("REMARKS", remarks);
            row.set("ADDED_TIME", now);
            row.set("UPDATED_TIME", now);
            dataObject.addRow(row);
        }
        // With no devices nothing is written, but the log line below still runs.
        if (!dataObject.isEmpty()) {
            MDMUtil.getPersistence().add(dataObject);
        }
        logger.log(Level.INFO, "Command {0} initiated by user {1} for {2}", new Object[]{commandId, userId, resourceIds});
    }
}
