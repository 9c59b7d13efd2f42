/*
 * Finds and deletes rows of MobileConfigUpgradeRequest that match a device UDID. Both methods
 * build the same UDID criteria, so a request the check finds is the one the removal deletes.
 */
package com.me.mdm.server.enrollment.ios;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;

/**
 * Pending upgrades of the MDM profile (mobileconfig) of Apple devices, by UDID.
 */
public class MobileConfigUpgradeHandler {

    private static final String TABLE = "MobileConfigUpgradeRequest";

    public static boolean hasMobileConfigUpgradeRequest(String udid) throws Exception {
        return !DataAccess.get(TABLE, new Criteria(Column.getColumn(TABLE, "UDID"), udid, 0)).isEmpty();
    }

    public static void removeMobileConfigUpgradeRequest(String udid) throws Exception {
        DataAccess.delete(TABLE, new Criteria(Column.getColumn(TABLE, "UDID"), udid, 0));
    }
}
