package com.me.mdm.server.apple.useraccount;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Shared iPad (multi-user) settings of devices, kept in MdSharedDeviceDetails.
 */
public class AppleMultiUserUtils {

    private static final Logger logger = Logger.getLogger("MDMLogger");

    /** The device's shared iPad record; an empty DataObject when it has none, null on failure. */
    public static DataObject getSharedIpadDO(Long resourceId) {
        try {
            return DataAccess.get("MdSharedDeviceDetails", new Criteria(Column.getColumn("MdSharedDeviceDetails", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL));
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while reading shared iPad details of " + resourceId, ex);
            return null;
        }
    }

    /** True when the record marks the device as a shared (multi-user) iPad. */
    public static boolean isSharedIPadConfiguration(DataObject sharedIPadDO) {
        try {
            if (sharedIPadDO == null || sharedIPadDO.isEmpty()) {
                return false;
            }
            Row row = sharedIPadDO.getFirstRow("MdSharedDeviceDetails");
            return Boolean.TRUE.equals(row.get("IS_MULTI_USER"));
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while reading shared iPad configuration", ex);
            return false;
        }
    }
}
