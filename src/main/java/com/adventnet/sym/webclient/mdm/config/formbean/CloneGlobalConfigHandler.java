package com.adventnet.sym.webclient.mdm.config.formbean;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Helpers for cloning a profile (global configuration) to another customer.
 */
public class CloneGlobalConfigHandler {

    /** Distinct values of the column over the table's rows in the DataObject. */
    public static List getProfileConfiguredApps(DataObject dataObject, String tableName, String columnName) throws DataAccessException {
        List values = new ArrayList();
        if (!dataObject.containsTable(tableName)) {
            return values;
        }
        Iterator rows = dataObject.getRows(tableName);
        while (rows.hasNext()) {
            Object value = ((Row) rows.next()).get(columnName);
            if (value != null && !values.contains(value)) {
                values.add(value);
            }
        }
        return values;
    }

    /**
     * Maps each source app group id to the app group of the clone's customer with the same
     * identifier and platform. Apps the customer does not have are left out.
     */
    public static HashMap<Long, Object> getParentChildAppsUVHMap(DataObject cloneConfigDO, List appGroupIds) throws DataAccessException {
        HashMap<Long, Object> parentChildMap = new HashMap<>();
        Long childCustomerId = getCustomerId(cloneConfigDO);
        if (appGroupIds == null || appGroupIds.isEmpty() || childCustomerId == null) {
            return parentChildMap;
        }
        DataObject parentApps = DataAccess.get("MdAppGroupDetails", new Criteria(Column.getColumn("MdAppGroupDetails", "APP_GROUP_ID"), appGroupIds.toArray(), QueryConstants.IN));
        Iterator rows = parentApps.getRows("MdAppGroupDetails");
        while (rows.hasNext()) {
            Row parentRow = (Row) rows.next();
            Criteria childCriteria = new Criteria(Column.getColumn("MdAppGroupDetails", "IDENTIFIER"), parentRow.get("IDENTIFIER"), QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn("MdAppGroupDetails", "PLATFORM_TYPE"), parentRow.get("PLATFORM_TYPE"), QueryConstants.EQUAL))
                    .and(new Criteria(Column.getColumn("MdAppGroupDetails", "CUSTOMER_ID"), childCustomerId, QueryConstants.EQUAL));
            DataObject childApps = DataAccess.get("MdAppGroupDetails", childCriteria);
            if (!childApps.isEmpty()) {
                parentChildMap.put((Long) parentRow.get("APP_GROUP_ID"), childApps.getFirstRow("MdAppGroupDetails").get("APP_GROUP_ID"));
            }
        }
        return parentChildMap;
    }

    /** CONFIG_DATA_ITEM_ID of the payload with the given config id in the DataObject, or null. */
    public static Object getConfigDataItemId(Integer configId, DataObject dataObject) throws DataAccessException {
        Row configDataRow = dataObject.getRow("ConfigData", new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"), configId, QueryConstants.EQUAL));
        if (configDataRow == null) {
            return null;
        }
        Row dataItemRow = dataObject.getRow("ConfigDataItem", new Criteria(Column.getColumn("ConfigDataItem", "CONFIG_DATA_ID"), configDataRow.get("CONFIG_DATA_ID"), QueryConstants.EQUAL));
        return dataItemRow != null ? dataItemRow.get("CONFIG_DATA_ITEM_ID") : null;
    }

    /** Customer owning the profile in the DataObject (ProfileToCustomerRel). */
    public static Long getCustomerId(DataObject dataObject) throws DataAccessException {
        Row row = dataObject.getRow("ProfileToCustomerRel");
        return row != null ? (Long) row.get("CUSTOMER_ID") : null;
    }
}
