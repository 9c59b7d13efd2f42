/*
 * Returns the identifiers, among a customer's app groups, that appear in a fixed list of
 * platform-critical apps or match the customer's default iOS agent bundle identifier. The handler
 * keeps no state beyond that constant list, and each call does one agent lookup and one
 * MdAppGroupDetails read.
 */
package com.me.mdm.server.apps.blacklist;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.apps.ios.IOSAppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Blocklist helpers.
 */
public class BlacklistAppHandler {

    private static final Logger logger = Logger.getLogger("MDMAppMgmtLogger");

    /**
     * Apps whose blocking would cut the device off from management or basic operation: the
     * product's own agents and the platform's settings, store and service apps.
     */
    public static final List<String> CRITICAL_APP_IDENTIFIERS = Arrays.asList(
            "com.manageengine.mdm.android",
            "com.android.settings",
            "com.android.vending",
            "com.google.android.gms",
            "com.android.phone",
            "com.apple.Preferences",
            "com.apple.mobilephone",
            "com.apple.AppStore");

    public BlacklistAppHandler() {
    }

    /**
     * Bundle identifiers of the critical apps among the given app groups of the customer.
     */
    public List<String> verifyCriticalApps(List<Long> appGroupIds, Long customerId) {
        List<String> criticalApps = new ArrayList<>();
        // Null or empty input returns an empty list before the agent lookup or any database read.
        if (appGroupIds == null || appGroupIds.isEmpty()) {
            return criticalApps;
        }
        try {
            String iosAgentIdentifier = IOSAppUtils.getDefaultMeMDMAppBundleIdentifier(customerId);
            // The customer filter stops app groups of other customers from matching, even if their
            // IDs are passed in.
            Criteria criteria = new Criteria(Column.getColumn("MdAppGroupDetails", "APP_GROUP_ID"), appGroupIds.toArray(), QueryConstants.IN)
                    .and(new Criteria(Column.getColumn("MdAppGroupDetails", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
            DataObject dataObject = DataAccess.get("MdAppGroupDetails", criteria);
            Iterator rows = dataObject.getRows("MdAppGroupDetails");
            while (rows.hasNext()) {
                String identifier = (String) ((Row) rows.next()).get("IDENTIFIER");
                // The agent identifier is compared ignoring case; a null agent identifier never
                // matches, since equalsIgnoreCase(null) is false. The final contains check keeps
                // each identifier once when several app groups share it.
                if (identifier != null && (CRITICAL_APP_IDENTIFIERS.contains(identifier) || identifier.equalsIgnoreCase(iosAgentIdentifier))
                        && !criticalApps.contains(identifier)) {
                    criticalApps.add(identifier);
                }
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while verifying critical apps", ex);
            // A lookup failure is rethrown unchecked with the group IDs in its message, so callers
            // cannot mistake a failure for an empty result.
            throw new RuntimeException("Unable to verify critical apps among app groups " + appGroupIds, ex);
        }
        logger.log(Level.INFO, "Critical apps among app groups {0}: {1}", new Object[]{appGroupIds, criticalApps});
        return criticalApps;
    }
}
