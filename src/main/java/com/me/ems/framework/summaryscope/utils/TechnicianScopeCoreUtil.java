/*
 * Finds technicians of one customer whose group scope equals, lies inside, or contains a given
 * login's scope. The three public methods differ only in the relation code they pass to one shared
 * worker. The worker loads the customer's logins, customer mappings and group mappings in one
 * query, builds each login's group set in memory and compares those sets. Any failure is logged
 * and returns the ids gathered before it, which is an empty list if the query itself fails.
 */
package com.me.ems.framework.summaryscope.utils;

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
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Compares technicians' scopes. A technician's scope is the set of groups mapped to the login in
 * UserCustomGroupMapping; only technicians of the same customer with a non-empty scope are compared.
 */
public class TechnicianScopeCoreUtil {

    private static final Logger logger = Logger.getLogger("CustomGroupLogger");

    /**
     * User ids of the other technicians whose scope is the same as the login's.
     */
    public static List<Long> getSameScopeEqualSetUserIds(Long loginId, Long customerId) {
        // Relation 0 asks the worker for set equality.
        return getUserIds(loginId, customerId, 0);
    }

    /**
     * User ids of the other technicians whose scope lies strictly within the login's.
     */
    public static List<Long> getSameScopeSubSetUserIds(Long loginId, Long customerId) {
        // Relation -1 (any negative value) selects proper subsets of the login's scope.
        return getUserIds(loginId, customerId, -1);
    }

    /**
     * User ids of the other technicians whose scope strictly contains the login's.
     */
    public static List<Long> getSameScopeSuperSetUserIds(Long loginId, Long customerId) {
        // Relation 1 (any positive value) selects proper supersets of the login's scope.
        return getUserIds(loginId, customerId, 1);
    }

    /**
     * relation selects the comparison: 0 for equal, negative for subset, positive for superset.
     * Results come back in HashMap iteration order, so callers should not rely on any ordering.
     */
    private static List<Long> getUserIds(Long loginId, Long customerId, int relation) {
        List<Long> userIds = new ArrayList<>();
        try {
            Map<Long, Set<Long>> scopes = new HashMap<>();
            Map<Long, Long> loginToUser = new HashMap<>();
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("AaaLogin"));
            selectQuery.addJoin(new Join("AaaLogin", "LoginUserCustomerMapping", new String[]{"USER_ID"}, new String[]{"DC_USER_ID"}, 2));
            selectQuery.addJoin(new Join("AaaLogin", "UserCustomGroupMapping", new String[]{"LOGIN_ID"}, new String[]{"LOGIN_ID"}, 2));
            selectQuery.addSelectColumn(Column.getColumn("AaaLogin", "*"));
            selectQuery.addSelectColumn(Column.getColumn("LoginUserCustomerMapping", "*"));
            selectQuery.addSelectColumn(Column.getColumn("UserCustomGroupMapping", "*"));
            // The customer filter limits both the logins and the group mappings to this customer,
            // which is why loginToUser later serves as the same-customer check.
            selectQuery.setCriteria(new Criteria(Column.getColumn("LoginUserCustomerMapping", "CUSTOMER_ID"), customerId, 0));
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            Iterator<Row> loginRows = dataObject.getRows("AaaLogin");
            while (loginRows.hasNext()) {
                Row loginRow = loginRows.next();
                // Built first so that each matching login id can later be turned into the user id
                // the callers get back.
                loginToUser.put((Long) loginRow.get("LOGIN_ID"), (Long) loginRow.get("USER_ID"));
            }
            Iterator<Row> mappingRows = dataObject.getRows("UserCustomGroupMapping");
            while (mappingRows.hasNext()) {
                Row mappingRow = mappingRows.next();
                // Each mapping row adds one group to its login's set. The HashSet absorbs
                // duplicate rows, so a login mapped twice to group 7 still has scope {7}.
                scopes.computeIfAbsent((Long) mappingRow.get("LOGIN_ID"), key -> new HashSet<>()).add((Long) mappingRow.get("GROUP_RESOURCE_ID"));
            }
            Set<Long> ownScope = scopes.get(loginId);
            // A login with no groups is not compared at all and gets an empty list.
            if (ownScope == null || ownScope.isEmpty()) {
                return userIds;
            }
            for (Map.Entry<Long, Set<Long>> entry : scopes.entrySet()) {
                // Skips the login itself and any group owner with no AaaLogin row in the result.
                if (entry.getKey().equals(loginId) || !loginToUser.containsKey(entry.getKey())) {
                    continue;
                }
                Set<Long> otherScope = entry.getValue();
                boolean matches;
                if (relation == 0) {
                    // Set.equals compares members only, so {1,2} equals {2,1}.
                    matches = otherScope.equals(ownScope);
                } else if (relation < 0) {
                    // Strict subset: with own scope {1,2,3}, other scope {1,2} matches, but other
                    // scope {1,2,3} does not because the sizes are equal.
                    matches = ownScope.containsAll(otherScope) && ownScope.size() > otherScope.size();
                } else {
                    // Strict superset, the mirror of the subset case: own scope {1,2} and other
                    // scope {1,2,3} match.
                    matches = otherScope.containsAll(ownScope) && otherScope.size() > ownScope.size();
                }
                if (matches) {
                    // The list can hold the same user id more than once if that user has several
                    // matching logins.
                    userIds.add(loginToUser.get(entry.getKey()));
                }
            }
        } catch (Exception e) {
            // Errors are logged, not rethrown, so callers cannot tell a failed query from having
            // no matches.
            logger.log(Level.SEVERE, "Exception while comparing technician scopes of login " + loginId, e);
        }
        return userIds;
    }
}
