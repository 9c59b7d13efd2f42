package com.adventnet.sym.server.mdm.apps;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.HashSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;

/**
 * App management helpers: the iOS model types to which apps may be distributed, and the groups and
 * devices whose catalog entry of an app is not yet on the approved version.
 */
public class MDMAppMgmtHandler {

    private static final Logger logger = Logger.getLogger("MDMAppMgmtLogger");

    /**
     * iOS model type bits (as given by MDMUtil.getIOSDeviceModelType) that can receive app
     * distribution: iPhone (1), iPad (2) and iPod (4).
     */
    public static final Set<Integer> IOS_APP_DISTRIBUTION_ALLOWED_MODELS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(1, 2, 4)));

    private static MDMAppMgmtHandler handler = null;

    public static synchronized MDMAppMgmtHandler getInstance() {
        if (handler == null) {
            handler = new MDMAppMgmtHandler();
        }
        return handler;
    }

    /**
     * Groups (among the given JSON array of group ids) whose catalog entry for the app group has a
     * published version other than the approved one.
     */
    public List getYetToUpdateCG(Long appGroupId, String groupIdsJSONArray, boolean anytime) throws DataAccessException {
        return getYetToUpdate("MdAppCatalogToGroup", appGroupId, groupIdsJSONArray, anytime);
    }

    /**
     * Devices (among the given JSON array of device ids) whose catalog entry for the app group has
     * a published version other than the approved one.
     */
    public List getYetToUpdateDevices(Long appGroupId, String resourceIdsJSONArray, boolean anytime) throws DataAccessException {
        return getYetToUpdate("MdAppCatalogToResource", appGroupId, resourceIdsJSONArray, anytime);
    }

    private List getYetToUpdate(String catalogTable, Long appGroupId, String idsJSONArray, boolean anytime) throws DataAccessException {
        ArrayList<Long> yetToUpdate = new ArrayList<>();
        JSONArray idArray = new JSONArray(idsJSONArray);
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < idArray.length(); i++) {
            ids.add(idArray.getLong(i));
        }
        if (ids.isEmpty()) {
            return yetToUpdate;
        }
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable(catalogTable));
        selectQuery.addSelectColumn(Column.getColumn(catalogTable, "*"));
        Criteria criteria = new Criteria(Column.getColumn(catalogTable, "APP_GROUP_ID"), appGroupId, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn(catalogTable, "RESOURCE_ID"), ids.toArray(), QueryConstants.IN));
        selectQuery.setCriteria(criteria);
        DataObject dataObject = DataAccess.get(selectQuery);
        Iterator rows = dataObject.getRows(catalogTable);
        while (rows.hasNext()) {
            Row row = (Row) rows.next();
            Object approvedAppId = row.get("APPROVED_APP_ID");
            Object publishedAppId = row.get("PUBLISHED_APP_ID");
            if (approvedAppId != null && !approvedAppId.equals(publishedAppId)) {
                yetToUpdate.add((Long) row.get("RESOURCE_ID"));
            }
        }
        logger.log(Level.INFO, "Yet to update in {0} for app group {1} (anytime distribution: {2}): {3}", new Object[]{catalogTable, appGroupId, anytime, yetToUpdate});
        return yetToUpdate;
    }
}
