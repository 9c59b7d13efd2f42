/*
 * After a device registers, looks up its enrollment request and, if that request names a managed
 * user, records that user against the device's resource ID in ManagedUserToDevice.
 */
package com.me.mdm.core.enrollment;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.mdm.core.DeviceEvent;
import com.adventnet.sym.server.mdm.util.MDMDBUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Associates a newly registered device with the user of its enrollment request.
 */
public class AutoPickUserDeviceListener {

    private static final Logger logger = Logger.getLogger("MDMEnrollment");

    public void completePostEnrollmentAssociations(DeviceEvent deviceEvent) {
        try {
            DataObject requestDO = DataAccess.get("DeviceEnrollmentRequest", new Criteria(Column.getColumn("DeviceEnrollmentRequest", "ENROLLMENT_REQUEST_ID"), deviceEvent.enrollmentRequestId, 0));
            // No request row, or no user on it, means there is nothing to associate, so the method
            // returns without writing.
            if (requestDO.isEmpty()) {
                return;
            }
            Long userId = (Long) requestDO.getFirstValue("DeviceEnrollmentRequest", "MANAGED_USER_ID");
            if (userId == null) {
                return;
            }
            MDMDBUtil.addOrUpdateRow("ManagedUserToDevice", "MANAGED_DEVICE_ID", deviceEvent.resourceID, new Object[][]{{"MANAGED_USER_ID", userId}});
            logger.log(Level.INFO, "Device {0} associated with user {1}", new Object[]{deviceEvent.resourceID, userId});
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while associating device with the enrollment user", ex);
        }
    }
}
