/*
 * Reads a device's lost mode tracking status from LostModeTrackInfo. Every missing case (no row, a
 * null status, or a read failure, which is logged) becomes LOST_MODE_NOT_ENABLED, so callers
 * always get an int.
 */
package com.me.mdm.server.location.lostmode;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Lost mode state of devices (LostModeTrackInfo.TRACKING_STATUS).
 */
public class LostModeDataHandler {

    private static final Logger logger = Logger.getLogger("MDMLogger");

    /**
     * These are the TRACKING_STATUS codes. getLostModeStatus returns the stored value as it is, so
     * a code outside 0 to 4 passes through unchanged.
     */
    public static final int LOST_MODE_NOT_ENABLED = 0;
    public static final int LOST_MODE_ENABLED = 1;
    public static final int LOST_MODE_ENABLE_PENDING = 2;
    public static final int LOST_MODE_DISABLE_PENDING = 3;
    public static final int LOST_MODE_DISABLED = 4;

    /** The device's lost mode status; LOST_MODE_NOT_ENABLED when it has no record. */
    public int getLostModeStatus(Long resourceId) {
        try {
            DataObject dataObject = DataAccess.get("LostModeTrackInfo", new Criteria(Column.getColumn("LostModeTrackInfo", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL));
            if (!dataObject.isEmpty()) {
                // Only the first matching row is read, and the cast expects the column to hold an
                // Integer.
                Integer status = (Integer) dataObject.getFirstRow("LostModeTrackInfo").get("TRACKING_STATUS");
                return status != null ? status : LOST_MODE_NOT_ENABLED;
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while reading lost mode status of " + resourceId, ex);
        }
        return LOST_MODE_NOT_ENABLED;
    }
}
