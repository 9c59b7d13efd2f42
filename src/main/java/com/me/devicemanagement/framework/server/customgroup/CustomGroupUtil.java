/*
 * Expands a set of custom-group ids to every group reachable through membership, one level at a
 * time. The given ids are parsed, deduplicated and queued. Each pass runs one query for the
 * members of all queued groups and queues only ids not seen before. The loop stops when a pass
 * finds nothing new.
 */
package com.me.devicemanagement.framework.server.customgroup;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Custom-group hierarchy helpers. A group may have other groups as members (CustomGroupMemberRel
 * rows whose member is a CustomGroup).
 */
public class CustomGroupUtil {

    /**
     * The given group ids (as numbers or their text) together with every group nested in them, at
     * any depth.
     */
    public static Long[] getAllMappedCGIds(Object[] groupIds) throws Exception {
        // Insertion order is kept, so the result lists the given ids first and then the groups in
        // the order they were found; add returning false is what ends cycles.
        Set<Long> allIds = new LinkedHashSet<>();
        List<Long> pending = new ArrayList<>();
        for (Object groupId : groupIds) {
            // Null and blank entries are skipped; text that is not a number makes Long.valueOf
            // throw.
            if (groupId != null && !String.valueOf(groupId).trim().isEmpty()) {
                Long id = Long.valueOf(String.valueOf(groupId).trim());
                if (allIds.add(id)) {
                    pending.add(id);
                }
            }
        }
        // Example: given 5 and 7, where 5 holds 9 and 9 holds 5, the first pass adds 9, and the
        // second finds only 5, which is already present, so the result is 5, 7, 9.
        while (!pending.isEmpty()) {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("CustomGroupMemberRel"));
            selectQuery.addJoin(new Join("CustomGroupMemberRel", "CustomGroup", new String[]{"MEMBER_RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 2));
            selectQuery.addSelectColumn(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("CustomGroupMemberRel", "MEMBER_RESOURCE_ID"));
            selectQuery.setCriteria(new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), pending.toArray(), 8));
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            // Only ids first seen in this pass are queued for the next one.
            pending = new ArrayList<>();
            Iterator<Row> rows = dataObject.getRows("CustomGroupMemberRel");
            while (rows.hasNext()) {
                Long memberId = (Long) rows.next().get("MEMBER_RESOURCE_ID");
                if (allIds.add(memberId)) {
                    pending.add(memberId);
                }
            }
        }
        return allIds.toArray(new Long[0]);
    }
}
