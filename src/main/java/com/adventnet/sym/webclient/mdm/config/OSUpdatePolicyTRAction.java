/*
 * Builds the queries behind a table view of profiles of type 3 that are not in the trash for the
 * current customer, each with its OS update policy, its creator's and last modifier's first names,
 * and counts of devices and groups. getSelectQuery wraps the base query (customer joined to
 * profile) as the derived table "baseQuery". The meta query then joins user, collection, policy
 * and two grouped count subqueries onto that derived table. getReferenceQuery repeats the same
 * joins directly on the real tables, and the inherited rearrangeJoins uses it to apply sorting and
 * search. Later, setCriteria adds profile filters inside the nested base query, then search and
 * sort on the outer one. Device and group counts are narrowed to the login's own devices and
 * groups unless the login has all-device scope.
 */
package com.adventnet.sym.webclient.mdm.config;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.GroupByColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.mdm.core.ManagedDeviceHandler;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;
import com.me.mdm.scalability.metaqueryfw.MDMMetaQueryVRAction;
import com.me.mdm.server.role.RBDAUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * The superclass supplies rearrangeJoins, getBaseQueryFromMetaQuery, setSearchCriteria,
 * setColumnSort and the parent setCriteria used below; this class overrides the query builders
 * that feed them.
 */
public class OSUpdatePolicyTRAction extends MDMMetaQueryVRAction {
    /**
     * Per-instance logger, used only by setCriteria to record the exception it swallows.
     */
    Logger logger = Logger.getLogger(OSUpdatePolicyTRAction.class.getName());
    
    /**
     * Reads the first value of column 2 of ACTableViewConfig from the view's configuration
     * DataObject and passes it with the context to getSelectQuery, which builds the query afresh.
     */
    @Override
    protected SelectQuery fetchAndCacheSelectQuery(ViewContext viewCtx) throws Exception {
        DataObject tableViewDO = viewCtx.getModel().getViewConfiguration();
        Object customViewId = tableViewDO.getFirstValue("ACTableViewConfig", 2);
        return this.getSelectQuery(customViewId, viewCtx);
    }

    /**
     * Order matters: the base query must exist before it is wrapped, and the derived table's name
     * "baseQuery" is the table name getMetaQuery uses in every outer column reference, so renaming
     * it here breaks those columns.
     */
    @Override
    public SelectQuery getSelectQuery(Object customViewId, final ViewContext viewCtx) throws Exception { 
        final SelectQuery baseQuery = getBaseQuery(viewCtx);
        final DerivedTable baseQueryTable = new DerivedTable("baseQuery", baseQuery);
        final SelectQuery metaQuery = getMetaQuery(baseQueryTable, viewCtx);
        // The reference query exposes the same column aliases as the meta query on flat tables,
        // which lets the sort and search columns chosen in the view be matched to real columns.
        final SelectQuery referenceQueryForSortingAndSearch = getReferenceQuery(viewCtx);
        final SelectQuery sortAndSearchAppliedQuery = rearrangeJoins(metaQuery, referenceQueryForSortingAndSearch, viewCtx);
        // When rearrangeJoins yields null, the unmodified meta query is returned instead, so the
        // view still gets a usable query.
        return (sortAndSearchAppliedQuery != null) ? sortAndSearchAppliedQuery : metaQuery;
    }
    
    
    
    /**
     * Joins CustomerInfo to ProfileToCustomerRel and then to Profile, with join type 2 for both
     * joins. The profile type and trash filters sit in the second join's condition rather than the
     * WHERE clause, and the customer filter goes in the WHERE clause. Aliases such as
     * "Profile.PROFILE_ID" become the column names of the derived table the meta query reads.
     */
    @Override
    protected SelectQuery getBaseQuery(final ViewContext viewCtx) throws Exception {
        // Taken from the CustomerInfoUtil singleton for the current context; it is the only
        // customer value the query is restricted to.
        Long          customerId = CustomerInfoUtil.getInstance().getCustomerId();
        
        
        //Customer Info
        List<Column> selectColumns = new ArrayList<Column>();
        addSelectColumnsForTable(selectColumns, "CustomerInfo");
        addSelectColumnsForTable(selectColumns, "Profile");
        final SelectQuery baseQuery = new SelectQueryImpl(Table.getTable("CustomerInfo"));
        baseQuery.addJoin(new Join("CustomerInfo", "ProfileToCustomerRel", new String[] { "CUSTOMER_ID" }, new String[] { "CUSTOMER_ID" }, 2));
        // Column-to-column match on PROFILE_ID, ANDed with PROFILE_TYPE 3 and IS_MOVED_TO_TRASH
        // false, so only those profiles can join at all.
        final Criteria profileColCriteria = new Criteria(new Column("ProfileToCustomerRel", "PROFILE_ID"), new Column("Profile", "PROFILE_ID"), 0);
        final Criteria profileTypeCri = new Criteria(Column.getColumn("Profile", "PROFILE_TYPE"), 3, 0);
        final Criteria markedProfileDelCri = new Criteria(Column.getColumn("Profile", "IS_MOVED_TO_TRASH"), false, 0);
        final Criteria criteria = profileColCriteria.and(profileTypeCri).and(markedProfileDelCri);
        baseQuery.addJoin(new Join("ProfileToCustomerRel", "Profile", criteria, 2));
        baseQuery.addSelectColumns(selectColumns);
        // Adds the customer filter to any WHERE criteria already present instead of replacing
        // them.
        this.setCustomerCriteria(baseQuery, customerId);
        
        return baseQuery;
    }
    
    /**
     * ANDs a CUSTOMER_ID match onto the query's existing criteria, or sets it when there are none,
     * so earlier filters are never lost; calling it twice just repeats the same condition.
     */
    private void setCustomerCriteria(final SelectQuery selectQuery, final Long customerId){
        final Criteria customerCriteria = new Criteria(Column.getColumn("CustomerInfo", "CUSTOMER_ID"), customerId, 0);
        if (selectQuery.getCriteria() != null) {
            selectQuery.setCriteria(selectQuery.getCriteria().and(customerCriteria));
        }
        else {
            selectQuery.setCriteria(customerCriteria);
        }
    }
    
    /**
     * Selects every base column through the derived table by its dotted alias, then joins the two
     * user aliases, the recent collection and its OS update policy. It also adds two grouped
     * subqueries, joined with type 1 on profile id, that supply DEVCOUNT and GROUPCOUNT. Every
     * alias here must match getBaseQuery and getReferenceQuery, or sorting and search cannot be
     * mapped.
     */
    @Override
    protected SelectQuery getMetaQuery(final DerivedTable baseQueryDtab, final ViewContext viewContext){
        final List<Column> selectColumns = new ArrayList<Column>();
        //Adding Customer Info columns
        selectColumns.add(Column.getColumn("baseQuery", "CustomerInfo.CUSTOMER_ID", "CustomerInfo.CUSTOMER_ID"));
        selectColumns.add(Column.getColumn("baseQuery", "CustomerInfo.CUSTOMER_NAME", "CustomerInfo.CUSTOMER_NAME"));
        
        //Adding profile columns
        selectColumns.add(Column.getColumn("baseQuery", "Profile.PROFILE_ID", "Profile.PROFILE_ID"));
        selectColumns.add(Column.getColumn("baseQuery", "Profile.PROFILE_NAME", "Profile.PROFILE_NAME"));
        selectColumns.add(Column.getColumn("baseQuery", "Profile.PROFILE_TYPE", "Profile.PROFILE_TYPE"));
        selectColumns.add(Column.getColumn("baseQuery", "Profile.CREATED_BY", "Profile.CREATED_BY"));
        selectColumns.add(Column.getColumn("baseQuery", "Profile.CREATION_TIME", "Profile.CREATION_TIME"));
        selectColumns.add(Column.getColumn("baseQuery", "Profile.LAST_MODIFIED_BY", "Profile.LAST_MODIFIED_BY"));
        selectColumns.add(Column.getColumn("baseQuery", "Profile.LAST_MODIFIED_TIME", "Profile.LAST_MODIFIED_TIME"));
        selectColumns.add(Column.getColumn("baseQuery", "Profile.SCOPE", "Profile.SCOPE"));
        selectColumns.add(Column.getColumn("baseQuery", "Profile.PLATFORM_TYPE", "Profile.PLATFORM_TYPE"));
        
        //Adding DevCount
        selectColumns.add(Column.getColumn("devCountDerivedTable", "DevQuery.DEVCOUNT"));
        //Adding GRoupCount
        selectColumns.add(Column.getColumn("grpCountDerivedTable", "GroupQuery.GROUPCOUNT"));
        //Adding Recent Profile to Collection Columns
        addSelectColumnsForTable(selectColumns, "RecentProfileToColln");
        //Adding Created User Columns
        addSelectColumnsForTable(selectColumns, "CreatedUser");
        // CreatedUser and ModifiedUser resolve only because AaaUser is joined twice below under
        // exactly these aliases.
        addSelectColumnsForTable(selectColumns, "ModifiedUser");
        addSelectColumnsForTable(selectColumns, "OSUpdatePolicy");
        
        SelectQuery metaQuery = new SelectQueryImpl(baseQueryDtab);
        // AaaUser is joined twice under different aliases so the same table can supply both the
        // modifier and the creator; the left side uses the derived-table column
        // "Profile.LAST_MODIFIED_BY".
        metaQuery.addJoin(new Join(baseQueryDtab, Table.getTable("AaaUser", "ModifiedUser"), new String[] { "Profile.LAST_MODIFIED_BY" }, new String[] { "USER_ID" }, 1));
        metaQuery.addJoin(new Join(baseQueryDtab, Table.getTable("AaaUser", "CreatedUser"), new String[] { "Profile.CREATED_BY" }, new String[] { "USER_ID" }, 1));
        // Join type 2 here and for OSUpdatePolicy, unlike the type 1 user and count joins, so each
        // listed profile is tied through its recent collection to an OS update policy row.
        metaQuery.addJoin(new Join(baseQueryDtab, Table.getTable("RecentProfileToColln"), new String[] { "Profile.PROFILE_ID" }, new String[] { "PROFILE_ID" }, 2));
        metaQuery.addJoin(new Join("RecentProfileToColln", "OSUpdatePolicy", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, 2));
        
        // Counts RESOURCE_ID per profile in RecentProfileForResource, keeping only devices whose
        // platform equals the profile's platform and whose status is MANAGED_STATUS_MANAGED, for
        // profiles not in the trash. Example: a profile with four resource rows, three managed
        // devices and one of those on another platform gets DEVCOUNT 2.
        final SelectQuery deviceCountDerivedQuery = new SelectQueryImpl(new Table("RecentProfileForResource"));
        deviceCountDerivedQuery.addSelectColumn(Column.getColumn("RecentProfileForResource", "PROFILE_ID"));
        final Column resourceIDCol = Column.getColumn("RecentProfileForResource", "RESOURCE_ID").count();
        resourceIDCol.setType(-5);
        // This alias is the column name getMetaQuery reads from devCountDerivedTable, so the two
        // strings must stay equal.
        resourceIDCol.setColumnAlias("DevQuery.DEVCOUNT");
        deviceCountDerivedQuery.addSelectColumn(resourceIDCol);
        deviceCountDerivedQuery.addJoin(new Join("RecentProfileForResource", "ManagedDevice", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 2));
        deviceCountDerivedQuery.addJoin(new Join("RecentProfileForResource", "Profile", new String[] { "PROFILE_ID" }, new String[] { "PROFILE_ID" }, 2));
        final Criteria platformCri = new Criteria(Column.getColumn("ManagedDevice", "PLATFORM_TYPE"), Column.getColumn("Profile", "PLATFORM_TYPE"), 0);
        final Criteria managedStatusCri = new Criteria(Column.getColumn("ManagedDevice", "MANAGED_STATUS"), ManagedDeviceHandler.MANAGED_STATUS_MANAGED, 0);
        final Criteria markedForDeleteProfileCri = new Criteria(Column.getColumn("Profile", "IS_MOVED_TO_TRASH"), false, 0);
        deviceCountDerivedQuery.setCriteria(platformCri.and(managedStatusCri).and(markedForDeleteProfileCri));
        
        // Grouping on PROFILE_ID gives at most one row per profile, so the join onto the base rows
        // cannot multiply a profile into several rows.
        final GroupByColumn devCount_groupByColumn = new GroupByColumn(Column.getColumn("RecentProfileForResource", "PROFILE_ID"), true);
        final List<GroupByColumn> devCount_groupByColumns = new ArrayList<GroupByColumn>();
        devCount_groupByColumns.add(devCount_groupByColumn);
        final GroupByClause devCount_groupByClause = new GroupByClause(devCount_groupByColumns);
        deviceCountDerivedQuery.setGroupByClause(devCount_groupByClause);
        // Applied after the platform, status and trash criteria so the login restriction is ANDed
        // onto them rather than replacing them.
        this.setRBDAUserDeviceCriteria(deviceCountDerivedQuery, viewContext);
        
        final DerivedTable devCountDerivedTable = new DerivedTable("devCountDerivedTable", deviceCountDerivedQuery);
        // Joined on the base query's "Profile.PROFILE_ID" alias; a profile with no counted device
        // has no matching row in this subquery.
        metaQuery.addJoin(new Join(baseQueryDtab, devCountDerivedTable, new String[] { "Profile.PROFILE_ID" }, new String[] { "PROFILE_ID" }, 1));
        
        // Counts GROUP_ID per profile in RecentProfileForGroup among rows not marked for delete.
        // Example: a profile assigned to three groups, one marked for delete, gets GROUPCOUNT 2
        // before the login restriction below.
        final SelectQuery groupCountDerivedQuery = new SelectQueryImpl(new Table("RecentProfileForGroup"));
        groupCountDerivedQuery.addSelectColumn(Column.getColumn("RecentProfileForGroup", "PROFILE_ID"));
        final Column groupIdCol = Column.getColumn("RecentProfileForGroup", "GROUP_ID").count();
        groupIdCol.setType(-5);
        groupIdCol.setColumnAlias("GroupQuery.GROUPCOUNT");
        groupCountDerivedQuery.addSelectColumn(groupIdCol);
        final Criteria markedForDeleteCri = new Criteria(Column.getColumn("RecentProfileForGroup", "MARKED_FOR_DELETE"), false, 0);
        groupCountDerivedQuery.setCriteria(markedForDeleteCri);
        
        final GroupByColumn grpCount_grpByCol = new GroupByColumn(Column.getColumn("RecentProfileForGroup", "PROFILE_ID"), true);
        final List<GroupByColumn> grpCount_grpByCols = new ArrayList<GroupByColumn>();
        grpCount_grpByCols.add(grpCount_grpByCol);
        final GroupByClause grpCount_groupByClause = new GroupByClause(grpCount_grpByCols);
        groupCountDerivedQuery.setGroupByClause(grpCount_groupByClause);
        // May add joins and an OR condition that narrow the counted groups to those the login can
        // see.
        this.setRBDAUserGroupCriteria(groupCountDerivedQuery, viewContext);
        
        final DerivedTable grpCountDerivedTable = new DerivedTable("grpCountDerivedTable", groupCountDerivedQuery);
        metaQuery.addJoin(new Join(baseQueryDtab, grpCountDerivedTable, new String[] { "Profile.PROFILE_ID" }, new String[] {"PROFILE_ID" }, 1));
        
        // The select list built at the top is attached only now; it refers to the aliased user
        // tables, the collection and policy tables and both derived tables joined above.
        metaQuery.addSelectColumns(selectColumns);
        return metaQuery;
    }
    
    /**
     * Takes the login id from the request. Unless the login has all-device scope, it joins
     * UserDeviceMapping on RESOURCE_ID and requires LOGIN_ID to equal that login, so only devices
     * mapped to the viewer are counted. Example: a viewer mapped to 2 of a profile's 5 managed
     * devices sees DEVCOUNT 2.
     */
    protected void setRBDAUserDeviceCriteria(final SelectQuery deviceCountDerivedQuery, final ViewContext viewContext) {
        final Long loginID = SYMClientUtil.getLoginId(viewContext.getRequest());
        final boolean isMDMAdmin = RBDAUtil.hasUserAllDeviceScopeGroup(loginID, false);
        if (!isMDMAdmin) {
            final Join userDeviceMappingJoin = new Join("RecentProfileForResource", "UserDeviceMapping", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 2);
            deviceCountDerivedQuery.addJoin(userDeviceMappingJoin);
            final Criteria criteria = new Criteria(Column.getColumn("UserDeviceMapping", "LOGIN_ID"), loginID, 0);
            // Keeps the platform, status and trash criteria already set by the caller and ANDs the
            // login match onto them.
            if (deviceCountDerivedQuery.getCriteria() != null) {
                deviceCountDerivedQuery.setCriteria(deviceCountDerivedQuery.getCriteria().and(criteria));
            }
            else {
                deviceCountDerivedQuery.setCriteria(criteria);
            }
        }
    }
    
    /**
     * For logins without all-device scope, joins CustomGroup and CustomGroupExtn with type 2 and
     * UserCustomGroupMapping with type 1. The mapping join's condition itself tests group id and
     * LOGIN_ID, and the WHERE clause then accepts a group mapped to the login or one created by
     * the login's user. Example: one mapped group plus one self-created unmapped group count as 2.
     */
    protected void setRBDAUserGroupCriteria(final SelectQuery groupCountDerivedQuery, final ViewContext viewContext) {
        final Long loginID = SYMClientUtil.getLoginId(viewContext.getRequest());
        final boolean isMDMAdmin = RBDAUtil.hasUserAllDeviceScopeGroup(loginID, false);
        if (!isMDMAdmin) {
            final Join customGroupJoin = new Join("RecentProfileForGroup", "CustomGroup", new String[] { "GROUP_ID" }, new String[] { "RESOURCE_ID" }, 2);
            final Join customGroupExtnJoin = new Join("CustomGroup", "CustomGroupExtn", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 2);
            final Criteria userCustomMappingCri = new Criteria(Column.getColumn("RecentProfileForGroup", "GROUP_ID"), Column.getColumn("UserCustomGroupMapping", "GROUP_RESOURCE_ID"), 0).and(new Criteria(Column.getColumn("UserCustomGroupMapping", "LOGIN_ID"), loginID, 0));
            final Join userCustomMappingJoin = new Join("RecentProfileForGroup", "UserCustomGroupMapping", userCustomMappingCri, 1);
            groupCountDerivedQuery.addJoin(customGroupJoin);
            groupCountDerivedQuery.addJoin(customGroupExtnJoin);
            groupCountDerivedQuery.addJoin(userCustomMappingJoin);
            // CREATED_BY is compared against a user id, not a login id, so the login id is
            // converted here first.
            final Long userId = DMUserHandler.getUserIdForLoginId(loginID);
            final Criteria loginIDCri = new Criteria(Column.getColumn("UserCustomGroupMapping", "LOGIN_ID"), loginID, 0);
            final Criteria userIDCri = new Criteria(Column.getColumn("CustomGroupExtn", "CREATED_BY"), userId, 0);
            // The OR means either condition is enough: the LOGIN_ID test repeats the one in the
            // mapping join's condition, and the creator test lets an unmapped group the user
            // created still be counted.
            final Criteria criteria = loginIDCri.or(userIDCri);
            if (groupCountDerivedQuery.getCriteria() != null) {
                groupCountDerivedQuery.setCriteria(groupCountDerivedQuery.getCriteria().and(criteria));
            }
            else {
                groupCountDerivedQuery.setCriteria(criteria);
            }
        }
    }
    
    /**
     * Builds the same joins and count subqueries as getBaseQuery and getMetaQuery combined, but
     * flat on the real tables instead of on the "baseQuery" derived table, and with identical
     * column aliases. Any join, filter or alias changed in one place must be mirrored in the
     * other. The count subqueries are rebuilt here rather than shared with the meta query.
     */
    @Override
    protected SelectQuery getReferenceQuery(final ViewContext viewContext) throws Exception {
        Long          customerId = CustomerInfoUtil.getInstance().getCustomerId();
        //Customer Info
        
        final SelectQuery referenceQuery = new SelectQueryImpl(Table.getTable("CustomerInfo"));
        referenceQuery.addJoin(new Join("CustomerInfo", "ProfileToCustomerRel", new String[] { "CUSTOMER_ID" }, new String[] { "CUSTOMER_ID" }, 2));
        final Criteria profileColCriteria = new Criteria(new Column("ProfileToCustomerRel", "PROFILE_ID"), new Column("Profile", "PROFILE_ID"), 0);
        final Criteria profileTypeCri = new Criteria(Column.getColumn("Profile", "PROFILE_TYPE"), 3, 0);
        final Criteria markedProfileDelCri = new Criteria(Column.getColumn("Profile", "IS_MOVED_TO_TRASH"), false, 0);
        final Criteria criteria = profileColCriteria.and(profileTypeCri).and(markedProfileDelCri);
        referenceQuery.addJoin(new Join("ProfileToCustomerRel", "Profile", criteria, 2));
        // Same customer restriction as the base query, so the reference query cannot reach another
        // customer's profiles.
        this.setCustomerCriteria(referenceQuery, customerId);
        
        // Joins start from Profile and use bare column names, where the meta query starts from the
        // derived table and uses dotted aliases.
        referenceQuery.addJoin(new Join(Table.getTable("Profile"), Table.getTable("AaaUser", "ModifiedUser"), new String[] { "LAST_MODIFIED_BY" }, new String[] { "USER_ID" }, 1));
        referenceQuery.addJoin(new Join(Table.getTable("Profile"), Table.getTable("AaaUser", "CreatedUser"), new String[] { "CREATED_BY" }, new String[] { "USER_ID" }, 1));
        referenceQuery.addJoin(new Join(Table.getTable("Profile"), Table.getTable("RecentProfileToColln"), new String[] { "PROFILE_ID" }, new String[] { "PROFILE_ID" }, 2));
        referenceQuery.addJoin(new Join("RecentProfileToColln", "OSUpdatePolicy", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, 2));
        
        final SelectQuery deviceCountDerivedQuery = new SelectQueryImpl(new Table("RecentProfileForResource"));
        deviceCountDerivedQuery.addSelectColumn(Column.getColumn("RecentProfileForResource", "PROFILE_ID"));
        final Column resourceIDCol = Column.getColumn("RecentProfileForResource", "RESOURCE_ID").count();
        resourceIDCol.setType(-5);
        resourceIDCol.setColumnAlias("DevQuery.DEVCOUNT");
        deviceCountDerivedQuery.addSelectColumn(resourceIDCol);
        deviceCountDerivedQuery.addJoin(new Join("RecentProfileForResource", "ManagedDevice", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 2));
        deviceCountDerivedQuery.addJoin(new Join("RecentProfileForResource", "Profile", new String[] { "PROFILE_ID" }, new String[] { "PROFILE_ID" }, 2));
        final Criteria platformCri = new Criteria(Column.getColumn("ManagedDevice", "PLATFORM_TYPE"), Column.getColumn("Profile", "PLATFORM_TYPE"), 0);
        final Criteria managedStatusCri = new Criteria(Column.getColumn("ManagedDevice", "MANAGED_STATUS"), ManagedDeviceHandler.MANAGED_STATUS_MANAGED, 0);
        final Criteria markedForDeleteProfileCri = new Criteria(Column.getColumn("Profile", "IS_MOVED_TO_TRASH"), false, 0);
        deviceCountDerivedQuery.setCriteria(platformCri.and(managedStatusCri).and(markedForDeleteProfileCri));
        
        final GroupByColumn devCount_groupByColumn = new GroupByColumn(Column.getColumn("RecentProfileForResource", "PROFILE_ID"), true);
        final List<GroupByColumn> devCount_groupByColumns = new ArrayList<GroupByColumn>();
        devCount_groupByColumns.add(devCount_groupByColumn);
        final GroupByClause devCount_groupByClause = new GroupByClause(devCount_groupByColumns);
        deviceCountDerivedQuery.setGroupByClause(devCount_groupByClause);
        this.setRBDAUserDeviceCriteria(deviceCountDerivedQuery, viewContext);
        
        final DerivedTable devCountDerivedTable = new DerivedTable("devCountDerivedTable", deviceCountDerivedQuery);
        // Derived table names devCountDerivedTable and grpCountDerivedTable are identical to the
        // meta query's, so the count columns resolve the same way in both queries.
        referenceQuery.addJoin(new Join(Table.getTable("Profile"), devCountDerivedTable, new String[] { "PROFILE_ID" }, new String[] { "PROFILE_ID" }, 1));
        
        final SelectQuery groupCountDerivedQuery = new SelectQueryImpl(new Table("RecentProfileForGroup"));
        groupCountDerivedQuery.addSelectColumn(Column.getColumn("RecentProfileForGroup", "PROFILE_ID"));
        final Column groupIdCol = Column.getColumn("RecentProfileForGroup", "GROUP_ID").count();
        groupIdCol.setType(-5);
        groupIdCol.setColumnAlias("GroupQuery.GROUPCOUNT");
        groupCountDerivedQuery.addSelectColumn(groupIdCol);
        final Criteria markedForDeleteCri = new Criteria(Column.getColumn("RecentProfileForGroup", "MARKED_FOR_DELETE"), false, 0);
        groupCountDerivedQuery.setCriteria(markedForDeleteCri);
        
        final GroupByColumn grpCount_grpByCol = new GroupByColumn(Column.getColumn("RecentProfileForGroup", "PROFILE_ID"), true);
        final List<GroupByColumn> grpCount_grpByCols = new ArrayList<GroupByColumn>();
        grpCount_grpByCols.add(grpCount_grpByCol);
        final GroupByClause grpCount_groupByClause = new GroupByClause(grpCount_grpByCols);
        groupCountDerivedQuery.setGroupByClause(grpCount_groupByClause);
        this.setRBDAUserGroupCriteria(groupCountDerivedQuery, viewContext);
        
        final DerivedTable grpCountDerivedTable = new DerivedTable("grpCountDerivedTable", groupCountDerivedQuery);
        referenceQuery.addJoin(new Join(Table.getTable("Profile"), grpCountDerivedTable, new String[] { "PROFILE_ID" }, new String[] {"PROFILE_ID" }, 1));
        
        // Same column set and aliases as the meta query's select list, with CustomerInfo and
        // Profile taken straight from their tables instead of through the derived table.
        final List<Column> selectColumns = new ArrayList<Column>();
        addSelectColumnsForTable(selectColumns, "CustomerInfo");
        addSelectColumnsForTable(selectColumns, "Profile");
        
        selectColumns.add(Column.getColumn("devCountDerivedTable", "DevQuery.DEVCOUNT"));
        selectColumns.add(Column.getColumn("grpCountDerivedTable", "GroupQuery.GROUPCOUNT"));
        
        addSelectColumnsForTable(selectColumns, "RecentProfileToColln");
        addSelectColumnsForTable(selectColumns, "CreatedUser");
        addSelectColumnsForTable(selectColumns, "ModifiedUser");
        addSelectColumnsForTable(selectColumns, "OSUpdatePolicy");
        
        referenceQuery.addSelectColumns(selectColumns);
        
        return referenceQuery;
    }
    
    /**
     * Search is applied to the outer query only when both SEARCH_COLUMN and SEARCH_VALUE are
     * present and non-empty. The profile type and trash filters, and the parent's criteria, go
     * into the base query nested in the derived table, which filters rows before the outer joins.
     * Sorting is then set on the outer query. Any exception is logged and swallowed, leaving
     * whatever steps had already been applied.
     */
    @Override
    public void setCriteria(SelectQuery selectQuery,final ViewContext viewCtx) {
        try {
            HttpServletRequest request            = viewCtx.getRequest();
            // Repeats the PROFILE_TYPE 3 and not-trashed conditions that the base query's profile
            // join already carries, this time as WHERE criteria on the base query.
            Criteria           baseQueryCriteria  = new Criteria(Column.getColumn("Profile", "PROFILE_TYPE"), 3, 0);
            baseQueryCriteria  = baseQueryCriteria .and(new Criteria(Column.getColumn("Profile", "IS_MOVED_TO_TRASH"), false,0));
            if (request.getParameter("SEARCH_COLUMN") != null && request.getParameter("SEARCH_COLUMN").length() > 0
                    && request.getParameter("SEARCH_VALUE") != null && request.getParameter("SEARCH_VALUE").length() > 0) {
                setSearchCriteria(selectQuery,viewCtx);
            }
            // The superclass digs out the SelectQuery behind the "baseQuery" derived table;
            // changes to it change what the outer query reads.
            SelectQuery baseQuery = getBaseQueryFromMetaQuery(selectQuery);
            setCriteriaForBaseQuery(baseQuery, baseQueryCriteria);
            // The parent receives the nested base query, not the outer query, so its criteria
            // filter profiles inside the derived table.
            super.setCriteria(baseQuery,viewCtx);
            setColumnSort(selectQuery,viewCtx);
        }
        catch (final Exception ex) {
            // Logged at SEVERE; the caller receives no exception and proceeds with a partly
            // filtered query.
            logger.log(Level.SEVERE,"Exception in OSUpdatePolicyTRAction::setCriteria method",ex);
        }
    }
    
    /**
     * Same AND-or-set rule as setCustomerCriteria: existing criteria are kept and the new ones
     * ANDed on; with none present, the new criteria become the whole condition.
     */
    protected void setCriteriaForBaseQuery(final SelectQuery query, final Criteria criteria){
        if (query.getCriteria() != null) {
            query.setCriteria(query.getCriteria().and(criteria));
        }
        else {
            query.setCriteria(criteria);
        }
    }
    
    /**
     * Appends aliased columns for one known table name; every alias has the form "Table.COLUMN",
     * which is what outer queries and derived-table references expect. An unrecognised name adds
     * nothing because the switch has no default, and a null name throws NullPointerException in
     * the string switch.
     */
    protected void addSelectColumnsForTable(List<Column> selectColumns, String tableName){
        switch(tableName){
            case "CustomerInfo":
                selectColumns.add(Column.getColumn("CustomerInfo", "CUSTOMER_ID", "CustomerInfo.CUSTOMER_ID"));
                selectColumns.add(Column.getColumn("CustomerInfo", "CUSTOMER_NAME", "CustomerInfo.CUSTOMER_NAME"));
                break;
            case "Profile":
                selectColumns.add(Column.getColumn("Profile", "PROFILE_ID", "Profile.PROFILE_ID"));
                selectColumns.add(Column.getColumn("Profile", "PROFILE_NAME", "Profile.PROFILE_NAME"));
                selectColumns.add(Column.getColumn("Profile", "PROFILE_TYPE", "Profile.PROFILE_TYPE"));
                selectColumns.add(Column.getColumn("Profile", "CREATED_BY", "Profile.CREATED_BY"));
                selectColumns.add(Column.getColumn("Profile", "CREATION_TIME", "Profile.CREATION_TIME"));
                selectColumns.add(Column.getColumn("Profile", "LAST_MODIFIED_BY", "Profile.LAST_MODIFIED_BY"));
                selectColumns.add(Column.getColumn("Profile", "LAST_MODIFIED_TIME", "Profile.LAST_MODIFIED_TIME"));
                selectColumns.add(Column.getColumn("Profile", "SCOPE", "Profile.SCOPE"));
                selectColumns.add(Column.getColumn("Profile", "PLATFORM_TYPE", "Profile.PLATFORM_TYPE"));
                break;
            case "RecentProfileToColln":
                selectColumns.add(Column.getColumn("RecentProfileToColln", "PROFILE_ID", "RecentProfileToColln.PROFILE_ID"));
                selectColumns.add(Column.getColumn("RecentProfileToColln", "COLLECTION_ID", "RecentProfileToColln.COLLECTION_ID"));
                break;
            // CreatedUser and ModifiedUser are join aliases of AaaUser, not real tables, so these
            // columns resolve only in queries that join AaaUser under those names.
            case "CreatedUser":
                selectColumns.add(Column.getColumn("CreatedUser", "USER_ID", "CreatedUser.USER_ID"));
                selectColumns.add(Column.getColumn("CreatedUser", "FIRST_NAME", "CreatedUser.FIRST_NAME"));
                break;
            case "ModifiedUser":
                selectColumns.add(Column.getColumn("ModifiedUser", "USER_ID", "ModifiedUser.USER_ID"));
                selectColumns.add(Column.getColumn("ModifiedUser", "FIRST_NAME", "ModifiedUser.FIRST_NAME"));
                break;
            // Only the collection id and POLICY_TYPE are exposed from OSUpdatePolicy, reached
            // through the profile's recent collection.
            case "OSUpdatePolicy":
                selectColumns.add(Column.getColumn("OSUpdatePolicy", "COLLECTION_ID", "OSUpdatePolicy.COLLECTION_ID"));
                selectColumns.add(Column.getColumn("OSUpdatePolicy", "POLICY_TYPE", "OSUpdatePolicy.POLICY_TYPE"));
                break;
        }
    }
}
