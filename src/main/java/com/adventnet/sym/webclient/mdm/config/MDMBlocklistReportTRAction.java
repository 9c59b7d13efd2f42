/*
 * Builds the query behind a report of blocklisted apps: one row per applied blocklist entry of the
 * current customer's app groups, with per-collection counts of blocked and block-pending managed
 * devices and a per-app-group count of installations on managed devices. getSelectQuery drives the
 * build. getBaseQuery makes the entry-level query, which is wrapped as the derived table
 * "baseQuery", and getMetaQuery joins installation counts onto it. The flat equivalent from
 * getReferenceQuery is then passed with it to rearrangeJoins. setCriteria reads request parameters
 * and adds blocklist, platform and installation-type filters to the inner base query, while search
 * and sort go on the outer query. Each filter is ANDed in through the private setCriteria helper,
 * so every call narrows the criteria already present.
 */
package com.adventnet.sym.webclient.mdm.config;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.CaseExpression;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.mdm.scalability.metaqueryfw.MDMMetaQueryVRAction;
import com.me.mdm.server.role.RBDAUtil;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class MDMBlocklistReportTRAction extends MDMMetaQueryVRAction {

    /**
     * Used only in the catch of setCriteria, to log failures while criteria are being added.
     */
    private Logger logger = Logger.getLogger("MDMAppMgmtLogger");

    /**
     * A new query is built on each call. If rearrangeJoins returns null, the meta query built here
     * is returned; otherwise its result replaces it.
     */
    @Override
    public SelectQuery getSelectQuery(Object customViewId, ViewContext viewCtx) throws Exception {
       
        SelectQuery metaQuery = null;
        SelectQuery baseQuery = getBaseQuery(viewCtx);
        // The alias "baseQuery" must match the table name that getMetaQuery uses in every column
        // reference, or the outer columns will not resolve.
        DerivedTable derivedTable = new DerivedTable("baseQuery", baseQuery);
        metaQuery = getMetaQuery(derivedTable, viewCtx);
        SelectQuery referenceQuery = getReferenceQuery(viewCtx);
        SelectQuery interChangedQuery = rearrangeJoins(metaQuery,referenceQuery,viewCtx);
        if (interChangedQuery != null) {
            metaQuery = interChangedQuery;
        }
        return metaQuery;
    }

    @Override
    protected SelectQuery getBaseQuery(ViewContext viewCtx) throws Exception {
        // The customer is read from CustomerInfoUtil for the current context, so the report only
        // covers app groups of that customer.
        Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
        Criteria appliedStatus = new Criteria(Column.getColumn("BlacklistAppToCollection", "APPLIED_STATUS"), Boolean.TRUE, 0);
        Criteria managedDeviceCriteria = new Criteria(Column.getColumn("ManagedDevice", "MANAGED_STATUS"), Integer.valueOf(2), 0);
        Criteria customerCriteria = new Criteria(Column.getColumn("MdAppGroupDetails", "CUSTOMER_ID"), customerId, 0);

        SelectQuery baseQuery = new SelectQueryImpl(Table.getTable("BlacklistAppToCollection"));
        // Applied status and customer are tested in the join condition with MdAppGroupDetails.
        // This leaves the query's own criteria free for the filters that setCriteria adds later.
        baseQuery.addJoin(new Join("BlacklistAppToCollection", "MdAppGroupDetails",
                new Criteria(Column.getColumn("BlacklistAppToCollection", "APP_GROUP_ID"),
                        Column.getColumn("MdAppGroupDetails", "APP_GROUP_ID"),
                        0).and(appliedStatus).and(customerCriteria),
                2));
        
        // Per-collection counts of blocked and block-pending managed devices
        SelectQuery allBlockedDeviceQuery = new SelectQueryImpl(Table.getTable("BlacklistAppCollectionStatus"));
        // The managed-status test is part of this join's condition, so only status rows of devices
        // passing it feed the counts.
        allBlockedDeviceQuery.addJoin(new Join("BlacklistAppCollectionStatus", "ManagedDevice",
            new Criteria(Column.getColumn("BlacklistAppCollectionStatus", "RESOURCE_ID"),
                Column.getColumn("ManagedDevice", "RESOURCE_ID"),
                        0).and(managedDeviceCriteria), 2));
        // The blocked list holds every pending value plus 4, so a row counted as pending is also
        // counted as blocked, and BlockedCount is never below BlockPendingCount.
        Criteria blockPendingCriteria = new Criteria(Column.getColumn("BlacklistAppCollectionStatus", "STATUS"),
            new Integer[]{Integer.valueOf(1), Integer.valueOf(2), Integer.valueOf(3)}, 8);
        Criteria blockedCriteria = new Criteria(Column.getColumn("BlacklistAppCollectionStatus", "STATUS"),
            new Integer[]{Integer.valueOf(1), Integer.valueOf(2), Integer.valueOf(3), Integer.valueOf(4)}, 8);
        // Each status row maps to 1 or 0. For example, a collection with rows of STATUS 1, 4 and 5
        // gets BlockPendingCount 1 (only 1 matches) and BlockedCount 2 (1 and 4 match); 5 adds 0
        // to both.
        CaseExpression blockPendingExp = new CaseExpression("BlockPendingCount");
        blockPendingExp.addWhen(blockPendingCriteria, new Integer("1"));
        blockPendingExp.elseVal(new Integer("0"));
        CaseExpression blockedExp = new CaseExpression("BlockedCount");
        blockedExp.addWhen(blockedCriteria, new Integer("1"));
        blockedExp.elseVal(new Integer("0"));
        
        // Summing the 0/1 values gives a count of matching rows per group rather than a sum of any
        // stored value.
        Column blockPendingCol = blockPendingExp.summation();

        blockPendingCol.setColumnAlias("BlockPendingCount");
        blockPendingCol.setDataType("INTEGER");
        Column blockedCol = blockedExp.summation();
        blockedCol.setColumnAlias("BlockedCount");
        blockedCol.setDataType("INTEGER");
        
        allBlockedDeviceQuery.addSelectColumn(Column.getColumn("BlacklistAppCollectionStatus", "COLLECTION_ID", "BlockTableColln"));
        allBlockedDeviceQuery.addSelectColumn(blockedCol);
        allBlockedDeviceQuery.addSelectColumn(blockPendingCol);
        // Grouping by COLLECTION_ID yields one row per collection, which the alias BlockTableColln
        // exposes as the join key.
        allBlockedDeviceQuery.setGroupByClause(new GroupByClause(Arrays.asList(new Column[]{new Column("BlacklistAppCollectionStatus", "COLLECTION_ID")})));
        
        // The name BlockedCountCols is referenced by the select columns below and by setCriteria's
        // filters, so it must stay in step with them.
        DerivedTable blockedColumnsTable = new DerivedTable("BlockedCountCols", RBDAUtil.getRBDAQuery(allBlockedDeviceQuery));
        
        // Each blocklist entry picks up the counts of its own collection through COLLECTION_ID
        // matched to BlockTableColln.
        baseQuery.addJoin(new Join(Table.getTable("BlacklistAppToCollection"), blockedColumnsTable, new String[]{"COLLECTION_ID"}, new String[]{"BlockTableColln"}, 1));

        // These aliases, in "Table.COLUMN" form, become the column names of the "baseQuery"
        // derived table, and getMetaQuery reads them by these exact strings. Renaming one here
        // breaks the outer query.
        baseQuery.addSelectColumn(new Column("BlacklistAppToCollection", "APP_GROUP_ID", "BlacklistAppToCollection.APP_GROUP_ID"));
        baseQuery.addSelectColumn(new Column("MdAppGroupDetails", "GROUP_DISPLAY_NAME", "MdAppGroupDetails.GROUP_DISPLAY_NAME"));
        baseQuery.addSelectColumn(new Column("BlacklistAppToCollection", "COLLECTION_ID", "BlacklistAppToCollection.COLLECTION_ID"));
        baseQuery.addSelectColumn(new Column("BlacklistAppToCollection", "APPLIED_STATUS", "BlacklistAppToCollection.APPLIED_STATUS"));
        baseQuery.addSelectColumn(new Column("BlacklistAppToCollection", "GLOBAL_BLACKLIST", "BlacklistAppToCollection.GLOBAL_BLACKLIST"));
        baseQuery.addSelectColumn(new Column("MdAppGroupDetails", "APP_GROUP_ID", "MdAppGroupDetails.APP_GROUP_ID"));
        baseQuery.addSelectColumn(new Column("MdAppGroupDetails", "IDENTIFIER", "MdAppGroupDetails.IDENTIFIER"));
        baseQuery.addSelectColumn(new Column("MdAppGroupDetails", "CUSTOMER_ID", "MdAppGroupDetails.CUSTOMER_ID"));
        baseQuery.addSelectColumn(new Column("MdAppGroupDetails", "PLATFORM_TYPE", "MdAppGroupDetails.PLATFORM_TYPE"));
        baseQuery.addSelectColumn(Column.getColumn("BlockedCountCols", "BlockTableColln"));

        // The count columns keep their aggregate aliases, which is how getMetaQuery and
        // setCriteria refer to them.
        baseQuery.addSelectColumn(Column.getColumn("BlockedCountCols", "BlockedCount"));
        baseQuery.addSelectColumn(Column.getColumn("BlockedCountCols", "BlockPendingCount"));

        return baseQuery;
    }

    /**
     * Wraps the base query and adds InstallationCount. This is the number of installation rows on
     * devices passing the managed-status test, grouped per app group and limited to app groups
     * with an applied blocklist entry.
     */
    @Override
    protected SelectQuery getMetaQuery(DerivedTable baseQueryDtab, ViewContext viewContext) {
        Criteria managedDeviceCriteria = new Criteria(Column.getColumn("ManagedDevice", "MANAGED_STATUS"), Integer.valueOf(2), 0);
        
        Criteria appliedStatus = new Criteria(Column.getColumn("BlacklistAppToCollection", "APPLIED_STATUS"), Boolean.TRUE, 0);
        SelectQuery installationQuery = new SelectQueryImpl(Table.getTable("MdInstalledAppResourceRel"));
        installationQuery.addJoin(new Join("MdInstalledAppResourceRel", "ManagedDevice",
                new Criteria(Column.getColumn("MdInstalledAppResourceRel", "RESOURCE_ID"),
                        Column.getColumn("ManagedDevice", "RESOURCE_ID"),
                        0).and(managedDeviceCriteria),
                2));
        // Installed apps are mapped to app groups through APP_ID, so the count below is per app
        // group, not per app.
        installationQuery.addJoin(new Join("MdInstalledAppResourceRel", "MdAppToGroupRel", new String[]{"APP_ID"}, new String[]{"APP_ID"}, 2));
        addAppliedAppGroupJoin(installationQuery, appliedStatus);
        // This counts installation rows per app group. The join above goes through distinct
        // applied app group ids, so each installation is counted once.
        Column instCount = new Column("MdAppToGroupRel", "APP_ID").count();
        instCount.setColumnAlias("InstallationCount");
        instCount.setDataType("INTEGER");
        installationQuery.addSelectColumn(Column.getColumn("MdAppToGroupRel", "APP_GROUP_ID", "InstalledAppGroupId"));
        // Grouping by APP_GROUP_ID leaves one count row per app group, exposed as
        // InstalledAppGroupId for the outer join.
        installationQuery.setGroupByClause(new GroupByClause(Arrays.asList(new Column[]{Column.getColumn("MdAppToGroupRel", "APP_GROUP_ID")})));
        installationQuery.addSelectColumn(instCount);
        DerivedTable installationCountTable = new DerivedTable("InstallationCountCols", RBDAUtil.getRBDAQuery(installationQuery));

        SelectQuery metaQuery = new SelectQueryImpl(baseQueryDtab);

        // Matching is by app group id. Several entries of the same group in different collections
        // share one count row, so the same InstallationCount repeats on each of those entry rows.
        metaQuery.addJoin(new Join(baseQueryDtab, installationCountTable, new String[]{"BlacklistAppToCollection.APP_GROUP_ID"}, new String[]{"InstalledAppGroupId"}, 1));
        
        // Each column is read from "baseQuery" by the alias getBaseQuery gave it. GLOBAL_BLACKLIST
        // is not carried into the outer select list.
        metaQuery.addSelectColumn(new Column("baseQuery", "BlacklistAppToCollection.APP_GROUP_ID", "BlacklistAppToCollection.APP_GROUP_ID"));
        metaQuery.addSelectColumn(new Column("baseQuery", "MdAppGroupDetails.GROUP_DISPLAY_NAME", "MdAppGroupDetails.GROUP_DISPLAY_NAME"));
        metaQuery.addSelectColumn(new Column("baseQuery", "BlacklistAppToCollection.COLLECTION_ID", "BlacklistAppToCollection.COLLECTION_ID"));
        metaQuery.addSelectColumn(new Column("baseQuery", "BlacklistAppToCollection.APPLIED_STATUS", "BlacklistAppToCollection.APPLIED_STATUS"));
        metaQuery.addSelectColumn(new Column("baseQuery", "MdAppGroupDetails.APP_GROUP_ID", "MdAppGroupDetails.APP_GROUP_ID"));
        metaQuery.addSelectColumn(new Column("baseQuery", "MdAppGroupDetails.IDENTIFIER", "MdAppGroupDetails.IDENTIFIER"));
        metaQuery.addSelectColumn(new Column("baseQuery", "MdAppGroupDetails.CUSTOMER_ID", "MdAppGroupDetails.CUSTOMER_ID"));
        metaQuery.addSelectColumn(new Column("baseQuery", "MdAppGroupDetails.PLATFORM_TYPE", "MdAppGroupDetails.PLATFORM_TYPE"));
        metaQuery.addSelectColumn(new Column("baseQuery", "BlockTableColln", "BlockTableColln"));
        metaQuery.addSelectColumn(new Column("baseQuery", "BlockedCount", "BlockedCount"));
        metaQuery.addSelectColumn(new Column("baseQuery", "BlockPendingCount", "BlockPendingCount"));
        metaQuery.addSelectColumn(new Column("InstallationCountCols", "InstalledAppGroupId", "InstalledAppGroupId"));
        metaQuery.addSelectColumn(new Column("InstallationCountCols", "InstallationCount", "InstallationCount"));

        return metaQuery;
    }

    /**
     * Joins the installations to the app groups that have an applied blocklist entry, each app
     * group once however many entries it has.
     */
    private void addAppliedAppGroupJoin(SelectQuery installationQuery, Criteria appliedStatus) {
        // Uses the same applied-status criteria the caller passes in, so the groups counted match
        // the entries the report lists.
        SelectQuery appliedGroupQuery = new SelectQueryImpl(Table.getTable("BlacklistAppToCollection"));
        appliedGroupQuery.setCriteria(appliedStatus);
        appliedGroupQuery.addSelectColumn(Column.getColumn("BlacklistAppToCollection", "APP_GROUP_ID", "AppliedAppGroupId"));
        // Grouping yields one row per app group. A group blocked in 3 collections gives one row
        // here; without it, each of its installations would join 3 times and InstallationCount
        // would triple.
        appliedGroupQuery.setGroupByClause(new GroupByClause(Arrays.asList(new Column[]{Column.getColumn("BlacklistAppToCollection", "APP_GROUP_ID")})));
        DerivedTable appliedGroupTable = new DerivedTable("AppliedAppGroups", appliedGroupQuery);
        installationQuery.addJoin(new Join(Table.getTable("MdAppToGroupRel"), appliedGroupTable, new String[]{"APP_GROUP_ID"}, new String[]{"AppliedAppGroupId"}, 2));
    }

    /**
     * Builds the same report as one flat query on the base tables, without the "baseQuery"
     * wrapper. getSelectQuery passes it to rearrangeJoins together with the meta query. Neither
     * count sub-table goes through RBDAUtil here.
     */
    @Override
    protected SelectQuery getReferenceQuery(ViewContext viewContext) throws Exception {
        Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
        Criteria appliedStatus = new Criteria(Column.getColumn("BlacklistAppToCollection", "APPLIED_STATUS"), Boolean.TRUE, 0);
        Criteria managedDeviceCriteria = new Criteria(Column.getColumn("ManagedDevice", "MANAGED_STATUS"), Integer.valueOf(2), 0);
        Criteria globalBlocklistCri = new Criteria(Column.getColumn("BlacklistAppToCollection", "GLOBAL_BLACKLIST"), Boolean.TRUE, 0);
        Criteria customerCriteria = new Criteria(Column.getColumn("MdAppGroupDetails", "CUSTOMER_ID"), customerId, 0);
        
        // Per-collection counts of blocked and block-pending managed devices
        SelectQuery allBlockedDeviceQuery = new SelectQueryImpl(Table.getTable("BlacklistAppCollectionStatus"));
        allBlockedDeviceQuery.addJoin(new Join("BlacklistAppCollectionStatus", "ManagedDevice",
            new Criteria(Column.getColumn("BlacklistAppCollectionStatus", "RESOURCE_ID"),
                Column.getColumn("ManagedDevice", "RESOURCE_ID"),
                        0).and(managedDeviceCriteria), 2));
        Criteria blockPendingCriteria = new Criteria(Column.getColumn("BlacklistAppCollectionStatus", "STATUS"),
            new Integer[]{Integer.valueOf(1), Integer.valueOf(2), Integer.valueOf(3)}, 8);
        Criteria blockedCriteria = new Criteria(Column.getColumn("BlacklistAppCollectionStatus", "STATUS"),
            new Integer[]{Integer.valueOf(1), Integer.valueOf(2), Integer.valueOf(3), Integer.valueOf(4)}, 8);
        CaseExpression blockPendingExp = new CaseExpression("BlockPendingCount");
        blockPendingExp.addWhen(blockPendingCriteria, new Column("BlacklistAppCollectionStatus", "RESOURCE_ID"));
        CaseExpression blockedExp = new CaseExpression("BlockedCount");
        blockedExp.addWhen(blockedCriteria, new Column("BlacklistAppCollectionStatus", "RESOURCE_ID"));
        Column blockPendingCol = blockPendingExp.summation();
        blockPendingCol.setColumnAlias("BlockPendingCount");
        blockPendingCol.setDataType("INTEGER");
        Column blockedCol = blockedExp.summation();
        blockedCol.setColumnAlias("BlockedCount");
        blockedCol.setDataType("INTEGER");
        allBlockedDeviceQuery.addSelectColumn(Column.getColumn("BlacklistAppCollectionStatus", "COLLECTION_ID", "BlockTableColln"));
        allBlockedDeviceQuery.addSelectColumn(blockedCol);
        allBlockedDeviceQuery.addSelectColumn(blockPendingCol);
        allBlockedDeviceQuery.setGroupByClause(new GroupByClause(Arrays.asList(new Column[]{new Column("BlacklistAppCollectionStatus", "COLLECTION_ID")})));
        
        // The derived table names match those used in the base and meta queries, so column
        // references such as BlockedCountCols.BlockedCount line up across both forms.
        DerivedTable blockedColumnsTable = new DerivedTable("BlockedCountCols", allBlockedDeviceQuery);
        
        SelectQuery installationQuery = new SelectQueryImpl(Table.getTable("MdInstalledAppResourceRel"));
        installationQuery.addJoin(new Join("MdInstalledAppResourceRel", "ManagedDevice",
                new Criteria(Column.getColumn("MdInstalledAppResourceRel", "RESOURCE_ID"),
                        Column.getColumn("ManagedDevice", "RESOURCE_ID"),
                        0).and(managedDeviceCriteria),
                2));
        installationQuery.addJoin(new Join("MdInstalledAppResourceRel", "MdAppToGroupRel", new String[]{"APP_ID"}, new String[]{"APP_ID"}, 2));
        addAppliedAppGroupJoin(installationQuery, appliedStatus);
        Column instCount = new Column("MdAppToGroupRel", "APP_ID").count();
        instCount.setColumnAlias("InstallationCount");
        instCount.setDataType("INTEGER");
        installationQuery.addSelectColumn(Column.getColumn("MdAppToGroupRel", "APP_GROUP_ID", "InstalledAppGroupId"));
        installationQuery.setGroupByClause(new GroupByClause(Arrays.asList(new Column[]{Column.getColumn("MdAppToGroupRel", "APP_GROUP_ID")})));
        installationQuery.addSelectColumn(instCount);
        DerivedTable installationCountTable = new DerivedTable("InstallationCountCols", installationQuery);

        
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("BlacklistAppToCollection"));
        selectQuery.addJoin(
                new Join("BlacklistAppToCollection", "MdAppGroupDetails",
                        new Criteria(Column.getColumn("BlacklistAppToCollection", "APP_GROUP_ID"),
                                Column.getColumn("MdAppGroupDetails", "APP_GROUP_ID"),
                                0).and(appliedStatus.and(customerCriteria)),
                        2));
        
        // Besides matching collections, this join also requires the entry to be global or to pass
        // the BlockedCount comparison against 0. setCriteria applies the same kind of test to the
        // base query.
        selectQuery.addJoin(new Join(Table.getTable("BlacklistAppToCollection"), blockedColumnsTable,
                new Criteria(Column.getColumn("BlacklistAppToCollection", "COLLECTION_ID"),
                        Column.getColumn("BlockedCountCols", "BlockTableColln"),
                        0).and(globalBlocklistCri.or(new Criteria(Column.getColumn("BlockedCountCols", "BlockedCount"), 0, 5))), 1));
        
        // Installation counts join by app group id, as in getMetaQuery, so entries of one group
        // share a single count row.
        selectQuery.addJoin(new Join(Table.getTable("BlacklistAppToCollection"), installationCountTable, new String[]{"APP_GROUP_ID"}, new String[]{"InstalledAppGroupId"}, 1));
        selectQuery.addSelectColumn(new Column("BlacklistAppToCollection", "APP_GROUP_ID"));
        selectQuery.addSelectColumn(new Column("MdAppGroupDetails", "GROUP_DISPLAY_NAME", "MdAppGroupDetails.GROUP_DISPLAY_NAME"));
        selectQuery.addSelectColumn(new Column("BlacklistAppToCollection", "COLLECTION_ID"));
        selectQuery.addSelectColumn(new Column("BlacklistAppToCollection", "APPLIED_STATUS"));
        selectQuery.addSelectColumn(new Column("BlacklistAppToCollection", "GLOBAL_BLACKLIST"));
        selectQuery.addSelectColumn(new Column("MdAppGroupDetails", "APP_GROUP_ID", "MdAppGroupDetails.APP_GROUP_ID"));
        selectQuery.addSelectColumn(new Column("MdAppGroupDetails", "IDENTIFIER", "MdAppGroupDetails.IDENTIFIER"));
        selectQuery.addSelectColumn(new Column("MdAppGroupDetails", "CUSTOMER_ID", "MdAppGroupDetails.CUSTOMER_ID"));
        selectQuery.addSelectColumn(new Column("MdAppGroupDetails", "PLATFORM_TYPE", "MdAppGroupDetails.PLATFORM_TYPE"));
        // Count columns are named through their derived table, unlike the entry columns, which
        // come straight from the base tables.
        selectQuery.addSelectColumn(Column.getColumn("BlockedCountCols", "BlockedCountCols.BlockTableColln"));
        selectQuery.addSelectColumn(Column.getColumn("BlockedCountCols", "BlockedCountCols.BlockedCount"));
        selectQuery.addSelectColumn(Column.getColumn("BlockedCountCols", "BlockedCountCols.BlockPendingCount"));
        selectQuery.addSelectColumn(Column.getColumn("InstallationCountCols", "InstalledAppGroupId", "InstalledAppGroupId"));
        selectQuery.addSelectColumn(Column.getColumn("InstallationCountCols", "InstallationCount", "InstallationCount"));
        return selectQuery;
    }

    /**
     * Filters go on the inner base query obtained from getBaseQueryFromMetaQuery, because the
     * columns they test only exist there. Search and sort go on the outer query that is returned
     * to the view.
     */
    @Override
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
        HttpServletRequest request = viewCtx.getRequest();
        // A missing parameter or the value "all" (any case) means no platform or installation-type
        // filter.
        String platformFilter = request.getParameter("platform");
        String instTypeFilter = request.getParameter("mdAppFilter");
        try {
            // An entry passes if either per-collection count passes the comparison against 0.
            Criteria onlyBlocklistCriteria = new Criteria(Column.getColumn("BlockedCountCols", "BlockedCount"), 0, 5).or(new Criteria(Column.getColumn("BlockedCountCols", "BlockPendingCount"), 0, 5));
            Criteria globalBlocklistCri = new Criteria(Column.getColumn("BlacklistAppToCollection", "GLOBAL_BLACKLIST"), Boolean.TRUE, 0);
            SelectQuery subQuery = getBaseQueryFromMetaQuery(selectQuery);
            // Global entries are kept whatever their counts are. Other entries must pass the count
            // test above.
            setCriteria(subQuery, globalBlocklistCri.or(onlyBlocklistCriteria));
            if (platformFilter!=null && !platformFilter.equalsIgnoreCase("all")) {
                    // Integer.parseInt throws on a non-numeric value. That exception is caught
                    // below, so the later filters, super.setCriteria and the sort are then not
                    // applied.
                    setCriteria(subQuery,new Criteria(Column.getColumn("MdAppGroupDetails", "PLATFORM_TYPE"), Integer.parseInt(platformFilter), 0));
            }
            if (instTypeFilter!=null && !instTypeFilter.equalsIgnoreCase("all")) {
                addInstallationTypeFilter(instTypeFilter, subQuery);
            }
            // Search is only added when both SEARCH_COLUMN and SEARCH_VALUE are present and
            // non-empty.
            if (request.getParameter("SEARCH_COLUMN") != null && request.getParameter("SEARCH_COLUMN").length() > 0
                    && request.getParameter("SEARCH_VALUE") != null && request.getParameter("SEARCH_VALUE").length() > 0) {
                setSearchCriteria(selectQuery, viewCtx);             
            }
            // The inherited criteria are added to the inner query after the filters built here.
            super.setCriteria(subQuery, viewCtx);
            // Sort goes last, on the outer query, so it orders the joined rows that include
            // InstallationCount.
            setColumnSort(selectQuery, viewCtx);
        } catch (Exception ex) {
           // The failure is logged and not rethrown, so the query runs with whatever criteria were
           // added before the exception.
           logger.log(Level.SEVERE,"Exception occurred while appending criteria in Blocklisted Apps Summary report",ex);
        }
    }
    /**
     * Reads the first ACTableViewConfig value of the view configuration as the custom view id and
     * builds the query through getSelectQuery. In the code here, a fresh query is built on every
     * call.
     */
    @Override
    protected SelectQuery fetchAndCacheSelectQuery(ViewContext viewCtx) throws Exception {
        DataObject tableViewDO = viewCtx.getModel().getViewConfiguration();
        Object customViewId = tableViewDO.getFirstValue("ACTableViewConfig", 2);
        return getSelectQuery(customViewId, viewCtx);
    }

    /**
     * ANDs the new criteria with any already present. For example, the blocklist test followed by
     * a platform test gives (blocklist test) AND platform, so repeated calls only narrow the
     * result.
     */
    private void setCriteria(SelectQuery query, Criteria criteria) {
        if (query.getCriteria() != null) {
            query.setCriteria(query.getCriteria().and(criteria));
        } else {
            query.setCriteria(criteria);
        }
    }

    /**
     * "1" adds a join to MdPackageToAppGroup. "2" and "3" restrict app groups by
     * USER_INSTALLED_APPS value 1 or 2. Any other value leaves the query unchanged.
     */
    private void addInstallationTypeFilter(String type, SelectQuery selectQuery) {
        switch (type) {
            case "1":
                // The join starts from BlacklistAppToCollection, the root table of the base query,
                // matching on APP_GROUP_ID.
                selectQuery.addJoin(new Join("BlacklistAppToCollection", "MdPackageToAppGroup", new String[]{"APP_GROUP_ID"}, new String[]{"APP_GROUP_ID"}, 2));
                break;
            case "2":
                // The app group id is tested against the derived column from
                // getInstalledAppTypeCri, which lists groups with an installation of type 1.
                setCriteria(selectQuery, new Criteria(Column.getColumn("MdAppGroupDetails", "APP_GROUP_ID"), getInstalledAppTypeCri(Integer.valueOf(1)), 8));
                break;
            case "3":
                setCriteria(selectQuery, new Criteria(Column.getColumn("MdAppGroupDetails", "APP_GROUP_ID"), getInstalledAppTypeCri(Integer.valueOf(2)), 8));
                break;
        }
    }

    /**
     * Returns a subquery, wrapped as a DerivedColumn so it can serve as a criteria value. It
     * selects the APP_GROUP_ID of every installed app whose USER_INSTALLED_APPS equals appType.
     */
    private Column getInstalledAppTypeCri(Integer appType) {
        SelectQuery userInstalledApps = new SelectQueryImpl(Table.getTable("MdInstalledAppResourceRel"));
        userInstalledApps.addJoin(new Join("MdInstalledAppResourceRel", "MdAppToGroupRel", new String[]{"APP_ID"}, new String[]{"APP_ID"}, 2));
        userInstalledApps.setCriteria(new Criteria(Column.getColumn("MdInstalledAppResourceRel", "USER_INSTALLED_APPS"), appType, 0));
        userInstalledApps.addSelectColumn(Column.getColumn("MdAppToGroupRel", "APP_GROUP_ID"));
        return new DerivedColumn("APP_GROUP_TYPE", userInstalledApps);
    }
}
