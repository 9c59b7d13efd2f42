/*
 * Resolves custom groups to their member devices by joining CustomGroupMemberRel with
 * ManagedDevice, through one shared instance created on first use.
 */
package com.adventnet.sym.server.mdm.group;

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
import java.util.logging.Logger;

/**
 * Custom group helpers.
 */
public class MDMGroupHandler {

    private static final Logger logger = Logger.getLogger("MDMLogger");
    private static MDMGroupHandler handler = null;

    public static synchronized MDMGroupHandler getInstance() {
        if (handler == null) {
            handler = new MDMGroupHandler();
        }
        return handler;
    }

    /**
     * Expands the given groups to the managed devices that are members of them. Each device is
     * listed once; the returned list is mutable.
     */
    public List<Long> getDeviceListFromResourceList(List<Long> groupIds) throws DataAccessException {
        List<Long> deviceList = new ArrayList<>();
        // Null or empty input returns an empty list without querying.
        if (groupIds == null || groupIds.isEmpty()) {
            return deviceList;
        }
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("CustomGroupMemberRel"));
        // The inner join keeps only members that have a ManagedDevice row, so members that are not
        // managed devices are dropped.
        selectQuery.addJoin(new Join("CustomGroupMemberRel", "ManagedDevice", new String[]{"MEMBER_RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        selectQuery.addSelectColumn(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"));
        selectQuery.addSelectColumn(Column.getColumn("CustomGroupMemberRel", "MEMBER_RESOURCE_ID"));
        // Selects the membership rows of any of the given groups.
        selectQuery.setCriteria(new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), groupIds.toArray(), QueryConstants.IN));
        DataObject dataObject = DataAccess.get(selectQuery);
        Iterator rows = dataObject.getRows("CustomGroupMemberRel");
        while (rows.hasNext()) {
            Row row = (Row) rows.next();
            Long memberId = (Long) row.get("MEMBER_RESOURCE_ID");
            // Deduplicates while keeping first-seen order. For example, groups A = {1, 2} and B =
            // {2, 3} give [1, 2, 3] when the rows arrive in that order. contains scans the list,
            // so the cost grows with the square of the member count.
            if (!deviceList.contains(memberId)) {
                deviceList.add(memberId);
            }
        }
        return deviceList;
    }
}
