package com.me.mdm.server.role;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.Table;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Role based device access (RBDA): a user without the all-device scope sees only the devices
 * mapped to the login in UserDeviceMapping (RESOURCE_ID, LOGIN_ID).
 */
public class RBDAUtil {

    private static final Logger logger = Logger.getLogger("MDMRBDALogger");

    /** Device tables a query may be restricted on, in order of preference (all keyed by RESOURCE_ID). */
    private static final List<String> DEVICE_TABLES = Arrays.asList("ManagedDevice", "Resource");

    private static final long SCOPE_CACHE_MILLIS = 5 * 60 * 1000L;

    private static final Map<Long, long[]> SCOPE_CACHE = new ConcurrentHashMap<>();

    /**
     * RBDA for the login of the current request.
     */
    public static SelectQuery getRBDAQuery(SelectQuery selectQuery) {
        return getRBDAQuery(selectQuery, DMUserHandler.getLoginId());
    }

    /**
     * Returns the query itself, joined to UserDeviceMapping of the login when the user lacks the
     * all-device scope. A query with no login (a system task) is left as it is.
     */
    public static SelectQuery getRBDAQuery(SelectQuery selectQuery, Long loginId) {
        if (loginId == null || hasUserAllDeviceScopeGroup(loginId, true)) {
            return selectQuery;
        }
        String deviceTable = null;
        for (String table : DEVICE_TABLES) {
            for (Table queryTable : selectQuery.getTableList()) {
                if (table.equalsIgnoreCase(queryTable.getTableAlias()) || (queryTable.getTableAlias() == null && table.equalsIgnoreCase(queryTable.getTableName()))) {
                    deviceTable = queryTable.getTableAlias() != null ? queryTable.getTableAlias() : queryTable.getTableName();
                    break;
                }
            }
            if (deviceTable != null) {
                break;
            }
        }
        if (deviceTable == null) {
            logger.log(Level.WARNING, "RBDA: no device table in the query, left unrestricted: {0}", selectQuery);
            return selectQuery;
        }
        Criteria joinCriteria = new Criteria(Column.getColumn(deviceTable, "RESOURCE_ID"), Column.getColumn("UserDeviceMapping", "RESOURCE_ID"), 0)
                .and(new Criteria(Column.getColumn("UserDeviceMapping", "LOGIN_ID"), loginId, 0));
        selectQuery.addJoin(new Join(deviceTable, "UserDeviceMapping", joinCriteria, Join.INNER_JOIN));
        return selectQuery;
    }

    /**
     * A user in the admin role has every device in scope. With useCache the answer of the last
     * five minutes for the login is reused.
     */
    public static boolean hasUserAllDeviceScopeGroup(Long loginId, boolean useCache) {
        if (loginId == null) {
            return false;
        }
        long now = System.currentTimeMillis();
        if (useCache) {
            long[] cached = SCOPE_CACHE.get(loginId);
            if (cached != null && now - cached[1] < SCOPE_CACHE_MILLIS) {
                return cached[0] == 1L;
            }
        }
        boolean allDeviceScope = DMUserHandler.isUserInAdminRole(loginId);
        SCOPE_CACHE.put(loginId, new long[]{allDeviceScope ? 1L : 0L, now});
        return allDeviceScope;
    }
}
