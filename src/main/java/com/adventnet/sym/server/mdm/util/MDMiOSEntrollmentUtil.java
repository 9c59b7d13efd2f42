package com.adventnet.sym.server.mdm.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.mdm.server.command.CommandStatusHandler;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * iOS enrollment helpers: the per-request MDM identity (MdIOSEnrollmentIdentity), pending
 * re-enroll requests (MdIOSReenrollRequest) and the state of the web clip app catalog.
 */
public class MDMiOSEntrollmentUtil {

    private static final Logger logger = Logger.getLogger("MDMEnrollment");

    public static final String INSTALL_APP_CATALOG_WEBCLIP = "DefaultAppCatalogWebClips";
    public static final String REMOVE_APP_CATALOG_WEBCLIP = "DefaultRemoveAppCatalogWebClips";

    /**
     * The identity that the device's MDM identity certificate carries (its subject CN and SCEP
     * challenge) for the enrollment request. Made and stored on first use; null when it cannot be
     * read or stored.
     */
    public static synchronized String getIosMdmIdentity(Long enrollmentRequestId) {
        try {
            Row row = MDMDBUtil.getFirstRow("MdIOSEnrollmentIdentity", new Object[][]{{"ENROLLMENT_REQUEST_ID", enrollmentRequestId}});
            if (row != null) {
                return (String) row.get("MDM_IDENTITY");
            }
            String identity = MDMUtil.generateDeviceSecretToken();
            DataObject dataObject = MDMUtil.getPersistence().constructDataObject();
            row = new Row("MdIOSEnrollmentIdentity");
            row.set("ENROLLMENT_REQUEST_ID", enrollmentRequestId);
            row.set("MDM_IDENTITY", identity);
            row.set("CREATED_TIME", System.currentTimeMillis());
            dataObject.addRow(row);
            MDMUtil.getPersistence().add(dataObject);
            return identity;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while getting the MDM identity of enrollment request " + enrollmentRequestId, e);
        }
        return null;
    }

    /**
     * True when a re-enroll request is pending for the enrollment request.
     */
    public static boolean getReenrollReq(Long enrollmentRequestId) throws Exception {
        return MDMDBUtil.getFirstRow("MdIOSReenrollRequest", new Object[][]{{"ENROLLMENT_REQUEST_ID", enrollmentRequestId}}) != null;
    }

    public static void removeReenrollReq(Long enrollmentRequestId) throws Exception {
        int deleted = MDMUtil.getPersistence().delete(new Criteria(Column.getColumn("MdIOSReenrollRequest", "ENROLLMENT_REQUEST_ID"), enrollmentRequestId, 0));
        if (deleted > 0) {
            logger.log(Level.INFO, "Re-enroll request removed for enrollment request {0}", enrollmentRequestId);
        }
    }

    /**
     * True when the last web clip catalog command that the device carried out was the install:
     * the latest successful CommandHistory row among the install and removal commands.
     */
    public static boolean isIOSWebClipAppCatalogInstalled(Long resourceId) {
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("CommandHistory"));
            query.addJoin(new Join("CommandHistory", "MdCommands", new String[]{"COMMAND_ID"}, new String[]{"COMMAND_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn("CommandHistory", "COMMAND_HISTORY_ID"));
            query.addSelectColumn(Column.getColumn("CommandHistory", "COMMAND_ID"));
            query.addSelectColumn(Column.getColumn("MdCommands", "COMMAND_ID"));
            query.addSelectColumn(Column.getColumn("MdCommands", "COMMAND_UUID"));
            query.setCriteria(new Criteria(Column.getColumn("CommandHistory", "RESOURCE_ID"), resourceId, 0)
                    .and(new Criteria(Column.getColumn("CommandHistory", "COMMAND_STATUS"), CommandStatusHandler.COMMAND_SUCCEEDED, 0))
                    .and(new Criteria(Column.getColumn("MdCommands", "COMMAND_UUID"), new String[]{INSTALL_APP_CATALOG_WEBCLIP, REMOVE_APP_CATALOG_WEBCLIP}, 8)));
            query.addSortColumn(new SortColumn(Column.getColumn("CommandHistory", "COMMAND_HISTORY_ID"), false));
            DataObject dataObject = MDMUtil.getPersistence().get(query);
            if (dataObject.isEmpty()) {
                return false;
            }
            Row latest = dataObject.getFirstRow("CommandHistory");
            Row command = dataObject.getRow("MdCommands", new Criteria(Column.getColumn("MdCommands", "COMMAND_ID"), latest.get("COMMAND_ID"), 0));
            return command != null && INSTALL_APP_CATALOG_WEBCLIP.equals(command.get("COMMAND_UUID"));
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while checking the web clip app catalog of " + resourceId, e);
        }
        return false;
    }
}
