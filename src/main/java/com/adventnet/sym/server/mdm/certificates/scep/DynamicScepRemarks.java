/*
 * Turns a failed challenge-password request into database state. getRemarksKey maps the outcome to
 * a message key, and updateFailureRemarks writes that key with the failed status onto the
 * collection's rows for the listed devices.
 */
package com.adventnet.sym.server.mdm.certificates.scep;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Marks a profile collection as failed on devices for which no SCEP challenge password could be
 * had, with a remark naming the reason (CollnToResources.STATUS 7 = failed).
 */
public class DynamicScepRemarks {

    private static final Logger logger = Logger.getLogger("MdmCertificateIntegLogger");
    private static final int FAILED_STATUS = 7;

    /**
     * SUCCESS and any value not listed fall to the default key, so every status yields some key.
     */
    public static String getRemarksKey(PasswordRequestStatus status) {
        switch (status) {
            case HTTP_FOR_ANDROID_NOT_ALLOWED:
                return "mdm.scep.remarks.http_not_allowed_for_android";
            case SERVER_UNREACHABLE:
                return "mdm.scep.remarks.server_unreachable";
            case AUTHENTICATION_FAILED:
                return "mdm.scep.remarks.authentication_failed";
            case INVALID_RESPONSE:
                return "mdm.scep.remarks.invalid_response";
            default:
                return "mdm.scep.remarks.password_not_obtained";
        }
    }

    public static void updateFailureRemarks(List resourceList, Long collectionId, PasswordRequestStatus status) {
        // A null or empty list means there are no devices to mark, and returning early avoids a
        // query with an empty id set.
        if (resourceList == null || resourceList.isEmpty()) {
            return;
        }
        try {
            UpdateQuery updateQuery = new UpdateQueryImpl("CollnToResources");
            // Only this collection's rows for the listed resources are updated; other collections
            // on the same devices keep their status.
            updateQuery.setCriteria(new Criteria(Column.getColumn("CollnToResources", "RESOURCE_ID"), resourceList.toArray(), 8)
                    .and(new Criteria(Column.getColumn("CollnToResources", "COLLECTION_ID"), collectionId, 0)));
            updateQuery.setUpdateColumn("STATUS", FAILED_STATUS);
            updateQuery.setUpdateColumn("REMARKS", getRemarksKey(status));
            SyMUtil.getPersistence().update(updateQuery);
            logger.log(Level.INFO, "Collection {0} marked failed ({1}) for resources {2}", new Object[]{collectionId, status, resourceList});
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while updating SCEP failure remarks of collection " + collectionId, e);
        }
    }
}
