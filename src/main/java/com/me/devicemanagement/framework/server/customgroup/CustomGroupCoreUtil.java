/*
 * Decides which custom groups a technician may see, and stores the settings that control it.
 * getStaticCGShareSettings reads the sharing flags (equal-set, sub-set, super-set) per customer
 * from CGShareSettings, falling back to SystemParams, and updateStaticCGShareSettings writes them.
 * The is...Enabled checks, addCGSharingTechUserIds and getTechnicianCGShareCriteria all read the
 * flags through that one method. getTechnicianCGShareCriteria ORs together the groups a non-admin
 * may see, and appendCGShareCriteria adds the joins it needs to a caller's select query before
 * ANDing it in. getCGQueryWithScope builds the scoped base query that changeDCViewFilterCriteria
 * uses to turn view filters into id or name lists; the other helpers map domain names to GUIDs and
 * role names to user ids, and the only shared state is the logger.
 */
package com.me.devicemanagement.framework.server.customgroup;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DMDataSetWrapper;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.common.api.v1.model.DCViewFilterCriteria;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.eventlog.EventConstant;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.ems.framework.summaryscope.utils.TechnicianScopeCoreUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Every method is static; many catch their own exceptions, log them to cgLogger and return a
 * fallback value instead of throwing.
 */
public class CustomGroupCoreUtil {

    /**
     * Every exception caught in this class is logged here, along with the FINEST dump of the role
     * query.
     */
    private static Logger cgLogger = Logger.getLogger("CustomGroupLogger");

    /**
     * Adds to the caller's list in place and returns that same list; a null list gives null.
     * Equal-set technicians are appended when EQUAL_SET_SHARING is on, and sub-set technicians
     * when SUB_SET_SHARING is on. Nothing is deduplicated, so an id already present, or returned
     * by both lookups, appears more than once. There is no catch, so a failure in the scope
     * lookups reaches the caller.
     */
    public static List<Long> addCGSharingTechUserIds(List<Long> userIds,Long loginId, Long customerId) {
        if(userIds == null) {
            return null;
        }
        Map<String, Boolean> shareSettings = getStaticCGShareSettings(customerId);
        // A missing key or a null value counts as off, so an empty settings map (no rows, or a
        // read failure) disables both kinds of peer sharing.
        boolean techCGShareEnabled = (shareSettings.get("EQUAL_SET_SHARING") != null && shareSettings.get("EQUAL_SET_SHARING").booleanValue())
                                     || (shareSettings.get("SUB_SET_SHARING")!=null && shareSettings.get("SUB_SET_SHARING").booleanValue());
        
        if(techCGShareEnabled) {
            if (shareSettings.get("EQUAL_SET_SHARING") != null && shareSettings.get("EQUAL_SET_SHARING").booleanValue()) {
                userIds.addAll(TechnicianScopeCoreUtil.getSameScopeEqualSetUserIds(loginId, customerId));
            }
            if (shareSettings.get("SUB_SET_SHARING") != null && shareSettings.get("SUB_SET_SHARING").booleanValue()) {
                userIds.addAll(TechnicianScopeCoreUtil.getSameScopeSubSetUserIds(loginId, customerId));
            }
        }
        return userIds;
    }
	/**
	 * Returns the customer's own CGShareSettings row when one exists, otherwise the global
	 * SystemParams entries; customer and global values are never mixed. Any of the three keys may
	 * be absent. A failure returns whatever was read before it, possibly an empty map, so callers
	 * must null-check each value.
	 */
	public static Map<String, Boolean> getStaticCGShareSettings(Long customerId) {
        Map<String, Boolean> settings = new HashMap<>();
        try {
            if(customerId != null) {
                SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("CGShareSettings"));
                selectQuery.addSelectColumn(new Column("CGShareSettings", "*"));
                selectQuery.setCriteria(new Criteria(new Column("CGShareSettings", "CUSTOMER_ID"), customerId, 0));
                DataObject cxSettingsDO = SyMUtil.getPersistence().get(selectQuery);
                if(cxSettingsDO != null && !cxSettingsDO.isEmpty()) {
                    // A customer row puts all three keys even when a column is null, which makes
                    // the map non-empty and skips the fallback; callers then see null, treated as
                    // off, instead of the global value.
                    Row row = cxSettingsDO.getFirstRow("CGShareSettings");
                    settings.put("SUPER_SET_SHARING", (Boolean) row.get("SUPER_SET_SHARING"));
                    settings.put("SUB_SET_SHARING", (Boolean) row.get("SUB_SET_SHARING"));
                    settings.put("EQUAL_SET_SHARING", (Boolean) row.get("EQUAL_SET_SHARING"));
                }
                if(!settings.isEmpty()) {
                    return settings;
                }
            }
            if(settings.isEmpty() || customerId == null) {
                SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("SystemParams"));
                selectQuery.addSelectColumn(new Column("SystemParams", "*"));
                selectQuery.setCriteria(new Criteria(new Column("SystemParams", "PARAM_NAME"), new String[] { "SUPER_SET_SHARING","SUB_SET_SHARING","EQUAL_SET_SHARING" }, 8 ,false));
                DataObject settingsDO = SyMUtil.getPersistence().get(selectQuery);
                if (settingsDO != null && !settingsDO.isEmpty()) {
                    Iterator<Row> rowsItr = settingsDO.getRows("SystemParams");
                    while (rowsItr.hasNext()) {
                        Row row = rowsItr.next();
                        // Global values are stored as text. Boolean.valueOf gives true only for
                        // "true" in any letter case, so null or any other text reads as false,
                        // including the "null" written for a null flag.
                        settings.put((String)row.get("PARAM_NAME"), Boolean.valueOf(String.valueOf((row.get("PARAM_VALUE")))));
                    }
                }
            }
        }catch (Exception ex) {
            cgLogger.log(Level.SEVERE, "Exception in getting CG Share Settings", ex);
        }
        return settings;
    }

    /**
     * Saves the three flags for one customer, by inserting or updating its CGShareSettings row,
     * or, when customerId is null, as three global SystemParams rows. It then records the new
     * share flow marker and, if super-set sharing was switched off, unshares the customer's
     * groups. Returns true only when every step ran without an exception; a failure is logged and
     * gives false, and this method does nothing to undo writes made before it.
     */
    public static boolean updateStaticCGShareSettings(Long customerId,Boolean subSetStatus, Boolean superSetStatus, Boolean equalSetStatus) {
        Map<String,Boolean> settings = new HashMap<>();
        // Set only from an existing customer row, so for a new customer row or for the global
        // branch it stays false and the unsharing step is skipped.
        boolean oldHighTechShareStatus = false;
        try {
            if(customerId != null) {
                SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("CGShareSettings"));
                selectQuery.addSelectColumn(new Column("CGShareSettings", "*"));
                selectQuery.setCriteria(new Criteria(new Column("CGShareSettings", "CUSTOMER_ID"), customerId, 0));
                DataObject settingsDO = SyMUtil.getPersistence().get(selectQuery);
                if(settingsDO.isEmpty()) {
                    Row settingsRow = new Row("CGShareSettings");
                    settingsRow.set("SUB_SET_SHARING", subSetStatus);
                    settingsRow.set("SUPER_SET_SHARING", superSetStatus);
                    settingsRow.set("EQUAL_SET_SHARING", equalSetStatus);
                    settingsRow.set("CUSTOMER_ID", customerId);
                    settingsDO.addRow(settingsRow);
                }else {
                    Row settingsRow = settingsDO.getFirstRow("CGShareSettings");
                    // Unboxing a null SUPER_SET_SHARING throws here, and the catch turns that into
                    // a false return before this customer's row is written.
                    oldHighTechShareStatus = (Boolean)settingsRow.get("SUPER_SET_SHARING");
                    settingsRow.set("SUB_SET_SHARING", subSetStatus);
                    settingsRow.set("SUPER_SET_SHARING", superSetStatus);
                    settingsRow.set("EQUAL_SET_SHARING", equalSetStatus);
                    settingsDO.updateRow(settingsRow);
                }
                // One update call persists the row whether it was just added to the DataObject or
                // changed in it.
                SyMUtil.getPersistence().update(settingsDO);              
            } else {
                SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("SystemParams"));
                selectQuery.addSelectColumn(new Column("SystemParams", "*"));
                selectQuery.setCriteria(new Criteria(new Column("SystemParams", "PARAM_NAME"), new String[] { "EQUAL_SET_SHARING","SUB_SET_SHARING","SUPER_SET_SHARING" }, 8 ,Boolean.FALSE));
                DataObject settingsDO = SyMUtil.getPersistence().get(selectQuery);   
                // Each of the three names is upserted in the same fetched DataObject, and all
                // three are saved with a single update call. String.valueOf on a null flag stores
                // the text "null", which getStaticCGShareSettings later reads as false.
                if(settingsDO != null) {
                    Row row = settingsDO.getRow("SystemParams", new Criteria(new Column("SystemParams", "PARAM_NAME"), "EQUAL_SET_SHARING", 0,Boolean.FALSE));
                    if(row ==null){
                        row = new Row("SystemParams");
                        row.set("PARAM_NAME", "EQUAL_SET_SHARING");
                        row.set("PARAM_VALUE", String.valueOf(equalSetStatus));
                        settingsDO.addRow(row);
                    }else{
                        row.set("PARAM_VALUE", String.valueOf(equalSetStatus));
                        settingsDO.updateRow(row);
                    }
                    
                    row = settingsDO.getRow("SystemParams", new Criteria(new Column("SystemParams", "PARAM_NAME"), "SUB_SET_SHARING", 0,Boolean.FALSE));
                    if(row == null){
                        row = new Row("SystemParams");
                        row.set("PARAM_NAME", "SUB_SET_SHARING");
                        row.set("PARAM_VALUE", String.valueOf(subSetStatus));
                        settingsDO.addRow(row);
                    }else{
                        row.set("PARAM_VALUE", String.valueOf(subSetStatus));
                        settingsDO.updateRow(row);
                    }

                    row = settingsDO.getRow("SystemParams", new Criteria(new Column("SystemParams", "PARAM_NAME"), "SUPER_SET_SHARING", 0,Boolean.FALSE));
                    if(row == null){
                        row = new Row("SystemParams");
                        row.set("PARAM_NAME", "SUPER_SET_SHARING");
                        row.set("PARAM_VALUE", String.valueOf(superSetStatus));
                        settingsDO.addRow(row);
                    }else{
                        row.set("PARAM_VALUE", String.valueOf(superSetStatus));
                        settingsDO.updateRow(row);
                    }
                SyMUtil.getPersistence().update(settingsDO);
                }
            }
            // The NEW_CG_SHARE_FLOW_CX marker is written, with value "true", only when no
            // OLD_CG_SHARE_FLOW_CX value can be read and no marker row exists yet, so repeated
            // saves do not add a second marker row.
            if(CustomGroupCoreUtil.getCGShareParamValue("OLD_CG_SHARE_FLOW_CX")==null)
            {
                Column col = Column.getColumn("SoMParams", "PARAM_NAME");
                Criteria criteria = new Criteria(col, "NEW_CG_SHARE_FLOW_CX", 0, false);
                DataObject somParamDO = DataAccess.get("SoMParams", criteria);
                if(somParamDO.isEmpty()){
                    Row somParamRow = new Row("SoMParams");
                    somParamRow.set("PARAM_NAME", "NEW_CG_SHARE_FLOW_CX");
                    somParamRow.set("PARAM_VALUE", "true");
                    somParamDO.addRow(somParamRow);
                    DataAccess.add(somParamDO);
                }
            }

            // Example: a customer whose stored SUPER_SET_SHARING was true saves false, so every
            // CustomGroupExtn row of that customer's groups gets IS_SHARED false; saving true
            // later does not restore them. Because of the short-circuit, superSetStatus is unboxed
            // only when the old value was true.
            if(oldHighTechShareStatus && !superSetStatus){
                UpdateQuery shareDisableQuery = new UpdateQueryImpl("CustomGroupExtn");
                // The joins through CustomGroup to Resource let the customer filter use
                // Resource.CUSTOMER_ID.
                shareDisableQuery.addJoin(new Join("CustomGroupExtn", "CustomGroup", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, 2));
                shareDisableQuery.addJoin(new Join("CustomGroup", "Resource", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, 2));
                shareDisableQuery.setUpdateColumn("IS_SHARED", false);
                if (customerId != null) {
                    Criteria criteria = shareDisableQuery.getCriteria();
                    Criteria customerCriteria = new Criteria(new Column("Resource", "CUSTOMER_ID"),customerId, 0);
                    // A fresh update query may have no criteria yet, so the customer criterion
                    // either becomes the whole criteria or is ANDed onto it.
                    criteria = criteria == null ? customerCriteria : criteria.and(customerCriteria);
                    shareDisableQuery.setCriteria(criteria);
                }
                DataAccess.update(shareDisableQuery);
            }
            return true;
        }catch (Exception ex) {
            cgLogger.log(Level.SEVERE, "Exception in getting CG Share Settings", ex);
            return false;
        }
    }

    /**
     * Reads one SoMParams value by name, taking the first matching row. It returns null when no
     * row matches, when the stored value is null, or when the lookup throws, so callers cannot
     * tell these cases apart.
     */
    public static String getCGShareParamValue(String paramKey) {
        try {
            Column col = Column.getColumn("SoMParams", "PARAM_NAME");
            Criteria criteria = new Criteria(col, paramKey, 0, false);
            DataObject cgShareDO = DataAccess.get("SoMParams", criteria);
            if (cgShareDO.isEmpty()) {
                return null;
            }
        Row sfrow = cgShareDO.getFirstRow("SoMParams");
        String paramValue  = (String)sfrow.get("PARAM_VALUE");
            return paramValue;
        }
        catch (Exception ex) {
            cgLogger.log(Level.WARNING, "Caught exception while retrieving getCGShareParamValue: ", ex);
        }
        return null;
    }
	
	/**
	 * Rewrites a custom-group view filter in place and returns the same object. The search values
	 * are replaced by expanded group ids for a BIGINT column, or by names of expanded groups the
	 * user may see for a CHAR or NCHAR column, and the comparator becomes "in" or "not in". An
	 * empty match, or an exception while building the base query, returns the filter as it was.
	 */
	public static DCViewFilterCriteria changeDCViewFilterCriteria(DCViewFilterCriteria dcViewFilterCriteria, String columnDataType) {
        String comparator = dcViewFilterCriteria.getComparator();
        List valueList = dcViewFilterCriteria.getSearchValue();
        // The values are joined with "$@$" and split again: ["Sales","HR"] becomes "Sales$@$HR"
        // and then {"Sales","HR"}, while a single value that contains "$@$" is split into parts.
        // This runs before the try, so a non-String value throws straight to the caller.
        String searchValue = (String)valueList.stream().collect(Collectors.joining("$@$"));
        String[] valueArray = searchValue.split(Pattern.quote("$@$"));
        try {
            // The base query is limited to the current customer's editable groups that the
            // logged-in technician may see.
            SelectQuery selectQuery = CustomGroupCoreUtil.getCGQueryWithScope(null,CustomerInfoUtil.getInstance().getCustomerId());
            Criteria criteria = null;
            // For a BIGINT column the values are treated as group ids. Equal and not-equal replace
            // them with the ids from CustomGroupUtil.getAllMappedCGIds, and an empty result
            // returns the filter untouched. Any other comparator keeps the values but still has
            // its comparator rewritten to "in".
            if (columnDataType.equals("BIGINT")) {
                if (comparator.equalsIgnoreCase("equal") || comparator.equalsIgnoreCase("not equal")) {
                    Long[] allSubGroupId = CustomGroupUtil.getAllMappedCGIds(valueArray);
                    List<Long> groupIDList = Arrays.asList(allSubGroupId);
                    if (groupIDList.isEmpty()) {
                        return dcViewFilterCriteria;
                    }
                    dcViewFilterCriteria.setSearchValue(groupIDList);
                }
            } else if (columnDataType.equals("CHAR") || columnDataType.equals("NCHAR")) {
                Criteria cri;
                if (comparator.equalsIgnoreCase("like") || comparator.equalsIgnoreCase("not like")) {
                    for (String value : valueArray) {
                        // For like, starts with and ends with, one NAME pattern per value is
                        // ANDed, so a "like" filter on "ab" and "cd" keeps only names matching
                        // both *ab* and *cd*.
                        cri = new Criteria(Column.getColumn("Resource", "NAME"), "*" + value + "*",2, false);
                        criteria = criteria != null ? criteria.and(cri) : cri;
                    }
                }
                else if (comparator.equalsIgnoreCase("starts with")) {
                    for (String value : valueArray) {
                        cri = new Criteria(Column.getColumn("Resource", "NAME"), value + "*",10, false);
                        criteria = criteria != null ? criteria.and(cri) : cri;
                    }
                }
                else if (comparator.equalsIgnoreCase("ends with")) {
                    for (String value : valueArray) {
                        cri = new Criteria(Column.getColumn("Resource", "NAME"), "*" + value,11, false);
                        criteria = criteria != null ? criteria.and(cri) : cri;
                    }
                }
                else if (comparator.equalsIgnoreCase("equal") || comparator.equalsIgnoreCase("not equal")) {
                    // Equal and not-equal match NAME against the whole value array in one
                    // criterion.
                    cri = new Criteria(Column.getColumn("Resource", "NAME"), valueArray, 8);
                    criteria = (criteria != null) ? criteria.and(cri) : cri;
                }
                // A comparator not handled above leaves criteria null, so the filter goes back
                // unchanged.
                if (criteria == null) {
                    return dcViewFilterCriteria;
                }
                // The base criteria is kept aside so that the second query swaps the name filter
                // for the id filter instead of stacking both. getCGQueryWithScope always sets
                // criteria, so it is not null here.
                Criteria mainCri = selectQuery.getCriteria();
                selectQuery.setCriteria(mainCri.and(criteria));
                DataObject dataObject = DataAccess.get(selectQuery);
                // First pass: ids of visible groups whose names match. The second pass turns the
                // ids returned by CustomGroupUtil.getAllMappedCGIds back into names, keeping only
                // groups still inside the scoped base query.
                List groupIDList = DBUtil.getColumnValuesAsList(dataObject.getRows("Resource"), "RESOURCE_ID");
                if (groupIDList.isEmpty()) {
                    return dcViewFilterCriteria;
                }
                Long[] allSubGroupId = CustomGroupUtil.getAllMappedCGIds(groupIDList.toArray());
                Criteria resourceIDCri = new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), allSubGroupId,8);
                selectQuery.setCriteria(mainCri.and(resourceIDCri));
                DataObject dataObject1 = DataAccess.get(selectQuery);
                List resultGroupNameList = DBUtil.getColumnValuesAsList(dataObject1.getRows("Resource"), "NAME");
                dcViewFilterCriteria.setSearchValue(resultGroupNameList);
            }
            // Every branch that reaches here gets "in", and only not equal and not like get "not
            // in"; a "starts with" filter, for example, becomes "in" over the resolved names. A
            // column type other than BIGINT, CHAR or NCHAR keeps its values but still has its
            // comparator changed.
            dcViewFilterCriteria.setComparator("in");
            if (comparator.equalsIgnoreCase("not equal") || comparator.equalsIgnoreCase("not like")) {
                dcViewFilterCriteria.setComparator("not in");
            }
        }
        catch (Exception e) {
            cgLogger.log(Level.SEVERE, "Exeception in changeDCViewFilterCriteria method", e);
        }
        return dcViewFilterCriteria;
    }
	
	/**
	 * Builds a Resource query joined to CustomGroup and CustomGroupExtn. It selects editable
	 * custom groups of resource type 101 in categories 5, 1 and 2, limited to the given ids when
	 * the list is not null, then narrowed by the current technician's share criteria and finally
	 * by customer. A DataAccessException from appendCGShareCriteria reaches the caller.
	 */
	public static SelectQuery getCGQueryWithScope(List<Long> customgroupIDs, Long customerID) throws DataAccessException {
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Resource"));
        Join customGroupJoin = new Join(Table.getTable("Resource"), Table.getTable("CustomGroup"), new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 2);
        Join customGroupExtnJoin = new Join(Table.getTable("CustomGroup"), Table.getTable("CustomGroupExtn"), new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 1);
        selectQuery.addJoin(customGroupJoin);
        selectQuery.addJoin(customGroupExtnJoin);
        selectQuery.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
        selectQuery.addSelectColumn(Column.getColumn("Resource", "NAME"));
        selectQuery.addSelectColumn(Column.getColumn("CustomGroup", "RESOURCE_ID"));
        selectQuery.addSelectColumn(Column.getColumn("CustomGroup", "GROUP_TYPE"));
        selectQuery.addSelectColumn(Column.getColumn("CustomGroup", "GROUP_CATEGORY"));
        selectQuery.addSelectColumn(Column.getColumn("CustomGroup", "MEMBERSHIP_TYPE"));
        selectQuery.addSelectColumn(Column.getColumn("CustomGroup", "CG_CREATION_MODE"));
        Criteria cgResourceCriteria = new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), 101, 0, false);
        Criteria editableCriteria = new Criteria(Column.getColumn("CustomGroup", "IS_EDITABLE"), true, 0);
        Criteria categoryCriteria = new Criteria(Column.getColumn("CustomGroup", "GROUP_CATEGORY"), new int[]{5, 1, 2}, 8);
        selectQuery.setCriteria(cgResourceCriteria.and(editableCriteria).and(categoryCriteria));

        if (customgroupIDs != null) {
            Criteria cgIdCriteria = new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), customgroupIDs.toArray(), 8);
            selectQuery.setCriteria(selectQuery.getCriteria().and(cgIdCriteria));
        }
        Criteria customerCriteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, 0);
        // Resource, CustomGroup and CustomGroupExtn are already in the query, so
        // appendCGShareCriteria adds only the UserCustomGroupMapping join that includeScopeCG
        // needs, and for admin logins it adds nothing. A null group type means all types, and the
        // category list matches the one filtered above.
        appendCGShareCriteria(selectQuery, customerID, null,Arrays.asList(5, 1, 2),true);
        // The customer criterion is ANDed last, onto whatever criteria the query holds after the
        // share step.
        selectQuery.setCriteria(selectQuery.getCriteria().and(customerCriteria));
        return selectQuery;
    }
	
	/**
	 * Returns null when neither isCompCGShareSettingsEnabled nor isUserCGShareSettingsEnabled
	 * reads as "true" (a missing parameter parses as false), or when a lookup throws. Otherwise it
	 * matches groups whose CREATED_BY is in a list made of the customer's Common_Write and
	 * CA_Write users, the system user's id and a null entry. The match is limited to group type 1
	 * when only the first flag is on, and to type 2 when only the second is on.
	 */
	public static Criteria getTechnicianScopeCriteria(Long customerId) {
        try {
            boolean isCompCGShareSettingsEnabled = Boolean.parseBoolean(SyMUtil.getSyMParameter("isCompCGShareSettingsEnabled"));
            boolean isUserCGShareSettingsEnabled = Boolean.parseBoolean(SyMUtil.getSyMParameter("isUserCGShareSettingsEnabled"));
            if(!(isCompCGShareSettingsEnabled || isUserCGShareSettingsEnabled)) {
                return null;
            }
            List<String> roleNameList = Arrays.asList("Common_Write", "CA_Write");
            List<Long> adminUsersUserIdList = CustomGroupCoreUtil.getUserIDsForAAARoleName(roleNameList,customerId);
            // getUserIDsForAAARoleName always returns a new ArrayList, so appending here changes
            // no list held elsewhere.
            adminUsersUserIdList.add(DMUserHandler.getUserID(EventConstant.DC_SYSTEM_USER));
            adminUsersUserIdList.add(null);
            Criteria adminUsersUserIdCriteria = new Criteria(Column.getColumn("CustomGroupExtn", "CREATED_BY"), adminUsersUserIdList.toArray(), 8);
            Criteria compTypeCri = new Criteria(Column.getColumn("CustomGroup","GROUP_TYPE"), 1, 0);
            Criteria userTypeCri = new Criteria(Column.getColumn("CustomGroup","GROUP_TYPE"), 2, 0);
            if(isCompCGShareSettingsEnabled && isUserCGShareSettingsEnabled){
                return adminUsersUserIdCriteria;
            }else if(isCompCGShareSettingsEnabled){
                return adminUsersUserIdCriteria.and(compTypeCri);   
            }
            return adminUsersUserIdCriteria.and(userTypeCri);   
        } catch (Exception e){
            cgLogger.log(Level.WARNING,"Exception in setTechnicianScopeCriteria ",e);
        }
        return null;
    }
	
	/**
	 * Walks AaaRole to AaaAuthorizedRole to AaaAccount to AaaLogin and collects the USER_ID of
	 * each login holding any of the named roles; in MSP mode the login's user must also be mapped
	 * to customerID. The HashSet drops repeats, so a user with both Common_Write and CA_Write
	 * appears once, and the list order is not defined. A failure is logged and yields the ids
	 * gathered so far, possibly none.
	 */
	public static ArrayList getUserIDsForAAARoleName(List<String> aaaRoleNames,Long customerID) {
        boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
        HashSet<Long>  userIds = new HashSet<Long>();
        try{
            SelectQueryImpl sq = new SelectQueryImpl(Table.getTable("AaaRole"));
            Join aaaAuthorizedRoleJoin = new Join("AaaRole", "AaaAuthorizedRole", new String[]{"ROLE_ID"}, new String[]{"ROLE_ID"}, 2);
            Join aaaAccountJoin = new Join("AaaAuthorizedRole", "AaaAccount", new String[]{"ACCOUNT_ID"}, new String[]{"ACCOUNT_ID"}, 2);
            sq.addJoin(aaaAuthorizedRoleJoin);
            sq.addJoin(aaaAccountJoin);
            sq.addJoin(new Join("AaaAccount", "AaaLogin", new String[]{"LOGIN_ID"}, new String[]{"LOGIN_ID"}, 2));
            sq.addSelectColumn(new Column("AaaLogin", "*"));
            // select criteria: role names (and customer for MSP)
            Criteria aaaRoleNameCrit = new Criteria(Column.getColumn("AaaRole", "NAME"), aaaRoleNames.toArray(), 8, false);
            if(isMSP){
                sq.addJoin(new Join("AaaLogin", "LoginUserCustomerMapping", new String[]{"USER_ID"}, new String[]{"DC_USER_ID"}, 2));
                aaaRoleNameCrit = aaaRoleNameCrit.and(new Criteria(Column.getColumn("LoginUserCustomerMapping", "CUSTOMER_ID"), customerID, 0,false));
            }
            sq.setCriteria(aaaRoleNameCrit);
            cgLogger.log(Level.FINEST,"getUserIDsForAAARoleName with customer id query : {0}",RelationalAPI.getInstance().getSelectSQL(sq));
            DataObject adminDO = SyMUtil.getPersistence().get(sq);
            if (!adminDO.isEmpty()) {
                Iterator aaaAccountRows = adminDO.getRows("AaaLogin");
                while (aaaAccountRows.hasNext()) {
                    Row aaaAccountRow = (Row) aaaAccountRows.next();
                    Long userId = (Long) aaaAccountRow.get("USER_ID");
                    userIds.add(userId);
                }
            }
        }catch(Exception e){
            cgLogger.log(Level.WARNING,"Exception in getUserIDsForAAARoleName ",e);
        }
        return new ArrayList<Long>(userIds);    
    }
	
	/**
	 * Finds the managed domain whose Resource NAME equals domainName for the customer, using only
	 * the first row returned. An AD domain yields its GUID, and any other domain yields its
	 * resource id as text, so resource 42 gives "42". No match, a null IS_AD_DOMAIN (the unboxing
	 * throws) or any other failure leaves the empty string.
	 */
	public static String getGUIDFromDomainName(String domainName, Long customerID) {
		String domainGUID = "";
		try {
			SelectQuery sq = new SelectQueryImpl(Table.getTable("ManagedDomain"));
			sq.addSelectColumn(new Column("ManagedDomain", "GUID"));
			sq.addSelectColumn(new Column("ManagedDomain", "AD_DOMAIN_NAME"));
			sq.addSelectColumn(new Column("ManagedDomain", "IS_AD_DOMAIN"));
			sq.addSelectColumn(new Column("Resource", "RESOURCE_ID"));
			sq.addSelectColumn(new Column("Resource", "NAME"));
			Join resourceJoin = new Join("ManagedDomain", "Resource", new String[] { "RESOURCE_ID" },
					new String[] { "RESOURCE_ID" }, 2);
			sq.addJoin(resourceJoin);
			Criteria customerIDCrit = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID,0);
			Criteria domainNameCrit = new Criteria(Column.getColumn("Resource", "NAME"), domainName, 0);
			sq.setCriteria(customerIDCrit.and(domainNameCrit));
			DMDataSetWrapper dataSetWrapper = DMDataSetWrapper.executeQuery(sq);
			if (dataSetWrapper.next()) {
				Boolean isADDomain = (Boolean) dataSetWrapper.getValue("IS_AD_DOMAIN");
				if (isADDomain) {
					domainGUID = (String) dataSetWrapper.getValue("GUID");
				} else {
					domainGUID = String.valueOf(dataSetWrapper.getValue("RESOURCE_ID"));
				}
			}
		} catch (Exception e) {
			cgLogger.log(Level.WARNING, "Exception in getGUIDFromDomainName ", e);
		}
		return domainGUID;
	}

	/**
	 * Maps every managed domain of the customer from a key to a name: AD domains use GUID as key
	 * and AD_DOMAIN_NAME as name, others use the resource id text and Resource NAME. A null
	 * customerID throws before the try and reaches the caller. A failure inside returns the
	 * entries added so far, and a repeated key keeps the last row read.
	 */
	public static Map<String, String> getGUIDDomainNameMap(Long customerID) {
		Objects.requireNonNull(customerID, "Customer ID cannot be null");
		Map<String, String> guidDomainNameMap = new HashMap<>();
		try {
			SelectQuery sq = new SelectQueryImpl(Table.getTable("ManagedDomain"));
			sq.addSelectColumn(new Column("ManagedDomain", "GUID"));
			sq.addSelectColumn(new Column("ManagedDomain", "AD_DOMAIN_NAME"));
			sq.addSelectColumn(new Column("ManagedDomain", "IS_AD_DOMAIN"));
			sq.addSelectColumn(new Column("Resource", "RESOURCE_ID"));
			sq.addSelectColumn(new Column("Resource", "NAME"));
			Join resourceJoin = new Join("ManagedDomain", "Resource", new String[] { "RESOURCE_ID" },
					new String[] { "RESOURCE_ID" }, 2);
			sq.addJoin(resourceJoin);
			sq.setCriteria(
					new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, 0));
			DMDataSetWrapper dataSetWrapper = DMDataSetWrapper.executeQuery(sq);
			while (dataSetWrapper.next()) {
				Boolean isADDomain = (Boolean) dataSetWrapper.getValue("IS_AD_DOMAIN");
				if (isADDomain) {
					String guid = (String) dataSetWrapper.getValue("GUID");
					String domainName = (String) dataSetWrapper.getValue("AD_DOMAIN_NAME");
					guidDomainNameMap.put(guid, domainName);
				} else {
					Long resourceId = (Long) dataSetWrapper.getValue("RESOURCE_ID");
					String domainName = (String) dataSetWrapper.getValue("NAME");
					guidDomainNameMap.put(resourceId.toString(), domainName);
				}
			}
		} catch (Exception e) {
			cgLogger.log(Level.WARNING, "Exception in getGUIDDomainNameMap ", e);
		}
		return guidDomainNameMap;
	}

	/**
	 * Swaps keys and values into a new HashMap; when two keys share a value, only the one the
	 * input map yields last survives. A null input throws.
	 */
	public static Map<String, String> invertMap(Map<String, String> map) {
        Map<String, String> inv = new HashMap<>();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            inv.put(entry.getValue(), entry.getKey());
        }
        return inv;
    }
	
	/**
	 * Builds the OR of every group set a non-admin technician may see, and returns null for logins
	 * in the admin role or CA_Write. The pieces are: the user's own groups; admin-created groups
	 * when the SyM share parameters allow; type-1, category-1, membership-type-1 groups owned by
	 * same-scope equal-set and sub-set peers; shared groups of higher-scope or admin-role owners;
	 * and, with includeScopeCG, the type-1 groups mapped to the login. groupType and groupCategory
	 * narrow the admin and peer pieces, and null means no restriction. An exception before the
	 * own-groups piece is set gives null; a later one returns what was built so far.
	 */
	public static Criteria getTechnicianCGShareCriteria(Long customerId, List<Integer> groupType, List<Integer> groupCategory, boolean includeScopeCG,boolean skipTechCGShare) {
        Criteria criteria = null;
        try{
            Long loginId = DMUserHandler.getLoginId();
            Map<String,Boolean> shareSettings = getStaticCGShareSettings(customerId);
            boolean techCGShareEnabled = (shareSettings.get("EQUAL_SET_SHARING") != null && shareSettings.get("EQUAL_SET_SHARING").booleanValue())
                                             || (shareSettings.get("SUB_SET_SHARING")!=null && shareSettings.get("SUB_SET_SHARING").booleanValue());
            // Sub-set and equal-set control peer sharing, while SUPER_SET_SHARING alone controls
            // the higher-scope piece; missing values count as off.
            boolean higherTechShareEnabled = shareSettings.get("SUPER_SET_SHARING") != null && shareSettings.get("SUPER_SET_SHARING").booleanValue();
            List<Long> otherScopeTechList = new ArrayList<>();
            List<Long> higherTechUserIds = new ArrayList<>();
            List<Long> lowerScopeTechIds = new ArrayList<>();
            boolean isCurrentUserAdmin = DMUserHandler.isUserInAdminRole(loginId) || DMUserHandler.isUserInRole(loginId, "CA_Write");
            if (!isCurrentUserAdmin) {
                Criteria adminCGShareCriteria = null;
                Criteria otherTechCGCriteria = null;
                Criteria highScopeCriteria = null;
    
                // Own groups are matched by OWNED_BY while any sharing flag is on, and by
                // CREATED_BY when all three are off.
                Criteria currentUserCriteria = new Criteria(Column.getColumn("CustomGroupExtn", "OWNED_BY"), DMUserHandler.getUserID(loginId), 0);
                if(!techCGShareEnabled && !higherTechShareEnabled){
                    currentUserCriteria = new Criteria(Column.getColumn("CustomGroupExtn", "CREATED_BY"), DMUserHandler.getUserID(loginId), 0);
                }
    
                boolean isCompCGShareSettingsEnabled = Boolean.parseBoolean(SyMUtil.getSyMParameter("isCompCGShareSettingsEnabled"));
                boolean isUserCGShareSettingsEnabled = Boolean.parseBoolean(SyMUtil.getSyMParameter("isUserCGShareSettingsEnabled"));
    
                // The admin piece needs at least one SyM share parameter; with both off it stays
                // null.
                if (isCompCGShareSettingsEnabled || isUserCGShareSettingsEnabled) {
                    List<String> roleNameList = Arrays.asList("Common_Write", "CA_Write");
                    List<Long> adminUsersUserIdList = CustomGroupCoreUtil.getUserIDsForAAARoleName(roleNameList, customerId);
                    adminUsersUserIdList.add(DMUserHandler.getUserID(EventConstant.DC_SYSTEM_USER));
                    adminUsersUserIdList.add(null);
                    adminCGShareCriteria = new Criteria(Column.getColumn("CustomGroupExtn", "CREATED_BY"), adminUsersUserIdList.toArray(), 8);
                    Criteria compTypeCri = new Criteria(Column.getColumn("CustomGroup", "GROUP_TYPE"), 1, 0);
                    Criteria userTypeCri = new Criteria(Column.getColumn("CustomGroup", "GROUP_TYPE"), 2, 0);
    
                    Criteria groupCategoryCriteria = null;
                    if (groupCategory != null && !groupCategory.isEmpty()) {
                        groupCategoryCriteria = new Criteria(Column.getColumn("CustomGroup", "GROUP_CATEGORY"), groupCategory.toArray(), 8 );
                    }
                    // Example: groupType [2] with only isCompCGShareSettingsEnabled on drops the
                    // admin piece, while groupType null with both parameters on keeps it with no
                    // type filter. Because 1 is tested first, a list with 1 but not 2 is handled
                    // as type 1 only. A list holding neither 1 nor 2 matches no branch and leaves
                    // the piece without a type filter.
                    if (groupType == null || (groupType.contains(1) && groupType.contains(2))) {
                        adminCGShareCriteria = new Criteria(Column.getColumn("CustomGroupExtn", "CREATED_BY"), adminUsersUserIdList.toArray(), 8);
                        if (!isCompCGShareSettingsEnabled && isUserCGShareSettingsEnabled) {
                            adminCGShareCriteria = adminCGShareCriteria.and(userTypeCri);
                        } else if (isCompCGShareSettingsEnabled && !isUserCGShareSettingsEnabled) {
                            adminCGShareCriteria = adminCGShareCriteria.and(compTypeCri);
                        }
                    } else if (groupType != null && groupType.contains(1)) {
                        if (!isCompCGShareSettingsEnabled) {
                            adminCGShareCriteria = null;
                        } else {
                            adminCGShareCriteria = adminCGShareCriteria.and(compTypeCri);
                        }
                    } else if (groupType != null && groupType.contains(2)) {
                        if (!isUserCGShareSettingsEnabled) {
                            adminCGShareCriteria = null;
                        } else {
                            adminCGShareCriteria = adminCGShareCriteria.and(userTypeCri);
                        }
                    }
    
                    // The category filter is attached only to a surviving admin piece; the peer
                    // and higher-scope pieces require category 1 themselves.
                    if (groupCategoryCriteria != null && adminCGShareCriteria != null) {
                        adminCGShareCriteria = adminCGShareCriteria.and(groupCategoryCriteria);
                    }
                }
    
                // The peer and higher-scope pieces apply only when the caller allows both type 1
                // and category 1; a null list allows all.
                if ((groupType == null || groupType.contains(1)) && 
                		(groupCategory == null || groupCategory.contains(1))) {
                    if (techCGShareEnabled) {
                        if (shareSettings.get("EQUAL_SET_SHARING") != null && shareSettings.get("EQUAL_SET_SHARING").booleanValue()) {
                            otherScopeTechList.addAll(TechnicianScopeCoreUtil.getSameScopeEqualSetUserIds(loginId, customerId));
                        }
                        if (shareSettings.get("SUB_SET_SHARING") != null && shareSettings.get("SUB_SET_SHARING").booleanValue()) {
                        	lowerScopeTechIds = TechnicianScopeCoreUtil.getSameScopeSubSetUserIds(loginId, customerId);
                            otherScopeTechList.addAll(lowerScopeTechIds);
                        }
                        // The user's own id joins the peer list, so the user's own groups of this
                        // kind also match.
                        otherScopeTechList.add(DMUserHandler.getUserID(loginId));
                        otherTechCGCriteria = new Criteria(Column.getColumn("CustomGroupExtn", "OWNED_BY"), otherScopeTechList.toArray(), 8);
                        otherTechCGCriteria = otherTechCGCriteria.and(new Criteria(Column.getColumn("CustomGroup", "GROUP_CATEGORY"), 1, 0));
                        otherTechCGCriteria = otherTechCGCriteria.and(new Criteria(Column.getColumn("CustomGroup", "GROUP_TYPE"), 1, 0));
                        otherTechCGCriteria = otherTechCGCriteria.and(new Criteria(Column.getColumn("CustomGroup", "MEMBERSHIP_TYPE"), 1, 0));
                    }
                    if (higherTechShareEnabled) {
                        List<String> roleNameList = Arrays.asList("Common_Write", "CA_Write");
                        // With skipTechCGShare false, All_Managed_Computer role holders and
                        // same-scope super-set technicians are added. With it true, only
                        // Common_Write and CA_Write users count as higher owners.
                        if(!skipTechCGShare){
                            roleNameList = Arrays.asList("Common_Write", "CA_Write", "All_Managed_Computer");
                            higherTechUserIds.addAll(TechnicianScopeCoreUtil.getSameScopeSuperSetUserIds(loginId, customerId));
                        }
                        higherTechUserIds.addAll(CustomGroupCoreUtil.getUserIDsForAAARoleName(roleNameList, customerId));
                        // Owners are kept only if they own at least one shared group, and an empty
                        // result drops the piece. The list can repeat an owner once per shared
                        // group, and each matched group must still have IS_SHARED true itself.
                        higherTechUserIds = getSharedCGUsersAlone(higherTechUserIds);
                        if (!higherTechUserIds.isEmpty()) {
                            highScopeCriteria = new Criteria(Column.getColumn("CustomGroupExtn", "OWNED_BY"), higherTechUserIds.toArray(), 8);
                            highScopeCriteria = highScopeCriteria.and(new Criteria(Column.getColumn("CustomGroup", "GROUP_CATEGORY"), 1, 0));
                            highScopeCriteria = highScopeCriteria.and(new Criteria(Column.getColumn("CustomGroup", "GROUP_TYPE"), 1, 0));
                            highScopeCriteria = highScopeCriteria.and(new Criteria(Column.getColumn("CustomGroup", "MEMBERSHIP_TYPE"), 1, 0));
                            highScopeCriteria = highScopeCriteria.and(new Criteria(Column.getColumn("CustomGroupExtn", "IS_SHARED"), true, 0));

                        }
                    }
                }
                // The branches cover every mix of the three optional pieces, so the result is the
                // own-groups criterion ORed with whichever pieces are non-null, or the own-groups
                // criterion alone when none is.
                criteria = currentUserCriteria;
                if (otherTechCGCriteria != null && adminCGShareCriteria != null && highScopeCriteria != null){
                    criteria = criteria.or(adminCGShareCriteria).or(otherTechCGCriteria).or(highScopeCriteria);
                } else if(otherTechCGCriteria != null && adminCGShareCriteria != null){
                    criteria = criteria.or(adminCGShareCriteria).or(otherTechCGCriteria);
                } else if(otherTechCGCriteria != null && highScopeCriteria != null) {
                    criteria = criteria.or(otherTechCGCriteria).or(highScopeCriteria);
                } else if(adminCGShareCriteria != null && highScopeCriteria != null) {
                    criteria = criteria.or(adminCGShareCriteria).or(highScopeCriteria);
                } else if(adminCGShareCriteria != null) {
                    criteria = criteria.or(adminCGShareCriteria);
                }
                else if(otherTechCGCriteria != null) {
                    criteria = criteria.or(otherTechCGCriteria); 
                } else if(highScopeCriteria != null){
                    criteria = criteria.or(highScopeCriteria); 
                }
                
                // This part reads UserCustomGroupMapping.LOGIN_ID, so the query must join that
                // table; appendCGShareCriteria does so whenever includeScopeCG is true.
                if (includeScopeCG) {
                    Long currentUserLoginId = DMUserHandler.getLoginId();
                    Criteria userCGMapCriteria = new Criteria(Column.getColumn("UserCustomGroupMapping", "LOGIN_ID"), currentUserLoginId, 0);
                    Criteria computerTypeCriteria = new Criteria(Column.getColumn("CustomGroup", "GROUP_TYPE"), 1, 0);
                    Criteria nonScopeStUnqCGRemovalCriteria = new Criteria(Column.getColumn("UserCustomGroupMapping", "LOGIN_ID"), null, 1);
                    criteria = criteria.or(userCGMapCriteria.and(computerTypeCriteria).and(nonScopeStUnqCGRemovalCriteria));
                }
            }
        } catch (Exception e){
            cgLogger.log(Level.WARNING,"Exception in getTechnicianCGShareCriteria ",e);
        }
        return criteria;
    }
    
    /**
     * Same as the full overload with skipTechCGShare false and no alias overrides.
     */
    public static void appendCGShareCriteria(SelectQuery selectQuery, Long customerId, List<Integer> groupType, List<Integer> groupCategory, boolean includeScopeCG) throws DataAccessException {
        appendCGShareCriteria(selectQuery,customerId, groupType,groupCategory,includeScopeCG, false);
    }
    
    /**
     * Same as the full overload with no alias overrides.
     */
    public static void appendCGShareCriteria(SelectQuery selectQuery, Long customerId, List<Integer> groupType, List<Integer> groupCategory, boolean includeScopeCG, boolean skipTechCGShare) throws DataAccessException {
        appendCGShareCriteria(selectQuery, customerId, groupType, groupCategory, includeScopeCG, skipTechCGShare, null);
    }

    /**
     * Does nothing for admin or CA_Write logins. For others it looks up Resource, CustomGroup,
     * CustomGroupExtn and UserCustomGroupMapping among the query's tables by name. When absent, it
     * joins CustomGroup from Resource and CustomGroupExtn from CustomGroup, and it joins
     * UserCustomGroupMapping when includeScopeCG needs it, before ANDing in
     * getTechnicianCGShareCriteria. A query holding neither CustomGroup nor Resource throws
     * DataAccessException before any join is added.
     */
    public static void appendCGShareCriteria(SelectQuery selectQuery, Long customerId, List<Integer> groupType, List<Integer> groupCategory, boolean includeScopeCG, boolean skipTechCGShare, Map<String, String> tableNameWithAliasInputMap) throws DataAccessException {
		Long loginId = DMUserHandler.getLoginId();
		List<String> requiredTables;
		boolean isCurrentUserAdmin = DMUserHandler.isUserInAdminRole(loginId) || DMUserHandler.isUserInRole(loginId, "CA_Write");
		if (!isCurrentUserAdmin) {
			requiredTables = new ArrayList<>(Arrays.asList("Resource", "CustomGroup", "CustomGroupExtn", "UserCustomGroupMapping"));
			// When a table occurs more than once, the merge function keeps the alias met last.
			Map<String, String> tableNameAndAliasMap = selectQuery.getTableList().stream().filter(table -> requiredTables.contains(table.getTableName())).collect(Collectors.toMap(Table::getTableName, Table::getTableAlias, (key1, key2) -> key2, HashMap::new));

			boolean isResourceTablePresent = tableNameAndAliasMap.containsKey("Resource");
			boolean isCustomGroupTablePresent = tableNameAndAliasMap.containsKey("CustomGroup");
			boolean isCustomGroupExtnTablePresent = tableNameAndAliasMap.containsKey("CustomGroupExtn");
			boolean isUserCustomGroupMappingTablePresent = tableNameAndAliasMap.containsKey("UserCustomGroupMapping");
			
			// Caller-supplied aliases override those found in the query, for tables already present
			if(tableNameWithAliasInputMap != null && !tableNameWithAliasInputMap.isEmpty() ) {
				for (Map.Entry<String, String> tableNameWithAliasEntry : tableNameWithAliasInputMap.entrySet()) {
					if(tableNameAndAliasMap.containsKey(tableNameWithAliasEntry.getKey())){
						tableNameAndAliasMap.put(tableNameWithAliasEntry.getKey(), tableNameWithAliasEntry.getValue());
					}
				}
			}
			
			if (!isCustomGroupTablePresent) {
				if (!isResourceTablePresent) {
					throw new DataAccessException("CustomGroup and Resource table is missing in select query to add custom group share criteria");
				} else {
					// The new join hangs off Resource's alias as found in the query or as
					// overridden by the caller.
					selectQuery.addJoin(new Join("Resource", "CustomGroup", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, tableNameAndAliasMap.get("Resource"), "CustomGroup", 2));
					// The joined CustomGroup table is aliased by its own name
					tableNameAndAliasMap.put("CustomGroup", "CustomGroup");
				}
			}
			if (!isCustomGroupExtnTablePresent) {
				// Uses the CustomGroup alias: the query's own, a caller's override, or
				// "CustomGroup" when it was just joined.
				selectQuery.addJoin(new Join("CustomGroup", "CustomGroupExtn", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, tableNameAndAliasMap.get("CustomGroup"), "CustomGroupExtn", 2));
			}
			if (includeScopeCG && !isUserCustomGroupMappingTablePresent) {
				selectQuery.addJoin(new Join("CustomGroup", "UserCustomGroupMapping", new String[] { "RESOURCE_ID" }, new String[] { "GROUP_RESOURCE_ID" }, tableNameAndAliasMap.get("CustomGroup"), "UserCustomGroupMapping", 1));
			}
			// The share criteria is ANDed onto the query's criteria, or becomes the criteria when
			// the query had none.
			Criteria criteria = CustomGroupCoreUtil.getTechnicianCGShareCriteria(customerId, groupType, groupCategory, includeScopeCG, skipTechCGShare);
			Criteria queryCriteria = selectQuery.getCriteria();
			queryCriteria = queryCriteria == null ? criteria : queryCriteria.and(criteria);
			selectQuery.setCriteria(queryCriteria);
		}
	}
	
	/**
	 * Returns, from the given ids, the owners of groups whose CustomGroupExtn has IS_SHARED true,
	 * one entry per such group. An owner of three shared groups appears three times, and one with
	 * none is dropped. A failure, including a null input, is logged and yields the entries read so
	 * far.
	 */
	public static List<Long> getSharedCGUsersAlone(List<Long> userIds) {
        List<Long> sharedUsers = new ArrayList<>();
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("CustomGroupExtn"));
            selectQuery.addSelectColumn(new Column("CustomGroupExtn", "*"));
            selectQuery.setCriteria(new Criteria(new Column("CustomGroupExtn", "IS_SHARED"), true, 0).and(new Criteria(new Column("CustomGroupExtn", "OWNED_BY"), userIds.toArray(), 8)));
            DataObject cgExtnDO = SyMUtil.getPersistence().get(selectQuery);
            Iterator row = cgExtnDO.getRows("CustomGroupExtn");
            while(row.hasNext()) {
                Row cgExtnRow = (Row) row.next();
                sharedUsers.add((Long)cgExtnRow.get("OWNED_BY"));
            }
        }catch (Exception ex) {
            cgLogger.log(Level.WARNING, "Exception in getting Shared CG User List", ex);
        }
        return sharedUsers;
    }
	
	/**
	 * True when EQUAL_SET_SHARING or SUB_SET_SHARING is on in the customer's effective settings;
	 * missing or null values count as off, and so does a read failure.
	 */
	public static boolean isTechCGShareEnabled(Long customerID) {
        Map<String,Boolean> shareSettings = getStaticCGShareSettings(customerID);
        boolean techCGShareEnabled = (shareSettings.get("EQUAL_SET_SHARING") != null && shareSettings.get("EQUAL_SET_SHARING").booleanValue())
                         || (shareSettings.get("SUB_SET_SHARING")!=null && shareSettings.get("SUB_SET_SHARING").booleanValue());
        return techCGShareEnabled;
    }
    
    /**
     * Same lookup, but true only for SUB_SET_SHARING.
     */
    public static boolean isLowScopeTechCGShareEnabled(Long customerID) {
        Map<String,Boolean> shareSettings = getStaticCGShareSettings(customerID);
        boolean lowTechCGShareEnabled =  (shareSettings.get("SUB_SET_SHARING")!=null && shareSettings.get("SUB_SET_SHARING").booleanValue());
        return lowTechCGShareEnabled;
    }
	
	/**
	 * True only when SUPER_SET_SHARING is on; switching this flag off makes
	 * updateStaticCGShareSettings unshare a customer's groups.
	 */
	public static boolean isHigherTechShareEnabled(Long customerID) {
    	Map<String,Boolean> shareSettings = getStaticCGShareSettings(customerID);
    	boolean higherTechShareEnabled = shareSettings.get("SUPER_SET_SHARING") != null && shareSettings.get("SUPER_SET_SHARING").booleanValue();
    	return higherTechShareEnabled;
    }
    
	/**
	 * Reads IS_SHARED from the group's CustomGroupExtn row, taking the first row. It returns false
	 * when no row exists, when the value is null (the unboxing throws and is caught) or on any
	 * other failure.
	 */
	public static boolean getCGShareStatus(Long cgResourceID) {
        boolean isSharedCG = false;
        try {
            DataObject cgExtnDO = DataAccess.get("CustomGroupExtn", new Criteria(new Column("CustomGroupExtn", "RESOURCE_ID"), cgResourceID, 0));
            if(cgExtnDO != null && !cgExtnDO.isEmpty()) {
                Row cgExtnRow = cgExtnDO.getFirstRow("CustomGroupExtn");
                isSharedCG =  (Boolean) cgExtnRow.get("IS_SHARED");
            }
        } catch (Exception e) {
            cgLogger.log(Level.WARNING, "Exception in getCGDescription ", e);
        }
        return isSharedCG;
    }
    
}
