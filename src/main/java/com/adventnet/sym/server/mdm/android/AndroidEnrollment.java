/*
 * Records a failed Android enrollment from an agent message map. It updates the
 * DeviceEnrollmentRequest row named by EnrollmentReqID, setting the failed status and storing the
 * reported error text and code.
 */
package com.adventnet.sym.server.mdm.android;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Android enrollment messages.
 */
public class AndroidEnrollment {

    private static final Logger logger = Logger.getLogger("MDMEnrollment");

    /**
     * Value written to REQUEST_STATUS to mark a request as failed.
     */
    public static final int REQUEST_STATUS_FAILED = 0;

    /**
     * Marks the message's enrollment request failed, with the message's error as remarks.
     */
    public static void updateEnrollmentfailed(HashMap<String, String> message) {
        try {
            // A missing or non-numeric EnrollmentReqID throws here, and the catch below logs it,
            // so no row is updated.
            Long erid = Long.valueOf(message.get("EnrollmentReqID"));
            UpdateQuery updateQuery = new UpdateQueryImpl("DeviceEnrollmentRequest");
            updateQuery.setUpdateColumn("REQUEST_STATUS", REQUEST_STATUS_FAILED);
            updateQuery.setUpdateColumn("REMARKS", message.get("ErrorMsg"));
            // ERROR_CODE is written as null when the message has none. A non-numeric code also
            // throws and ends in the catch, with nothing updated.
            updateQuery.setUpdateColumn("ERROR_CODE", message.get("ErrorCode") != null ? Integer.valueOf(message.get("ErrorCode")) : null);
            updateQuery.setCriteria(new Criteria(Column.getColumn("DeviceEnrollmentRequest", "ENROLLMENT_REQUEST_ID"), erid, 0));
            DataAccess.update(updateQuery);
            logger.log(Level.INFO, "Enrollment request {0} failed for {1}: {2}", new Object[]{erid, message.get("UDID"), message.get("ErrorMsg")});
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while updating failed enrollment", ex);
        }
    }
}
