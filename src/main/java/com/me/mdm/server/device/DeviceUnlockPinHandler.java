/*
 * Tells whether a non-empty complete-wipe PIN is stored for a device of a customer. Any lookup
 * failure is logged and read as no PIN, so callers get true or false and never an exception.
 */
package com.me.mdm.server.device;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Unlock / wipe PINs kept for devices (Macs need a six-digit PIN for a complete wipe).
 */
public class DeviceUnlockPinHandler {

    private static final Logger logger = Logger.getLogger("MDMLogger");

    /** PIN_TYPE of the complete wipe PIN. */
    public static final int COMPLETE_WIPE_PIN = 2;

    public static boolean isCompleteWipePinConfiguredForResource(Long resourceId, Long customerId) {
        try {
            Criteria criteria = new Criteria(Column.getColumn("DeviceUnlockPin", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn("DeviceUnlockPin", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL))
                    .and(new Criteria(Column.getColumn("DeviceUnlockPin", "PIN_TYPE"), COMPLETE_WIPE_PIN, QueryConstants.EQUAL));
            // Rows must match the device, the customer and PIN_TYPE 2. If several rows match, only
            // the first one is read.
            DataObject dataObject = DataAccess.get("DeviceUnlockPin", criteria);
            if (!dataObject.isEmpty()) {
                String pin = (String) dataObject.getFirstRow("DeviceUnlockPin").get("PIN");
                // A row whose PIN is null or an empty string counts the same as having no row.
                return pin != null && !pin.isEmpty();
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while checking the wipe PIN of " + resourceId, ex);
        }
        return false;
    }
}
