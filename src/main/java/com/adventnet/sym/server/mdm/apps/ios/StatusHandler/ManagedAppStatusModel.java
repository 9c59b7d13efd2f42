package com.adventnet.sym.server.mdm.apps.ios.StatusHandler;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.mdm.server.apps.IOSAppVersionChecker;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Rules for apps a device reports as Managed.
 */
public class ManagedAppStatusModel {

    private static final Logger logger = Logger.getLogger("MDMConfigLogger");

    /**
     * Remarks that record an installation failure. While one of these is the previous remark, a
     * Managed report of an older version keeps it.
     */
    public static final Set<String> appInstallationFailedRemarks = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "dc.db.mdm.apps.status.Failed",
            "dc.db.mdm.apps.status.upgrade_failed_on_device",
            "mdm.agent.App_installation_failed_incompatible",
            "dc.db.mdm.apps.status.UserRejected")));

    /** AppleProvProfilesExtn.PROV_PROV_SIGNED_TYPE of development and ad hoc signed profiles. */
    public static final int PROV_SIGNED_TYPE_DEVELOPMENT = 1;
    public static final int PROV_SIGNED_TYPE_AD_HOC = 2;

    /** From iOS 16 apps signed for development or ad hoc distribution run only in Developer Mode. */
    public static final String DEVELOPER_MODE_MIN_OS_VERSION = "16.0";

    /**
     * True when the installed enterprise app is signed with a development or ad hoc provisioning
     * profile and the device runs iOS 16 or later. Reads the rows of MdAppToProvProfileRel,
     * AppleProvProfilesExtn and MdDeviceInfo held in appDO.
     */
    public static boolean checkIsDeveloperModeNeeded(DataObject appDO, Long appGroupId, Long installedAppId, Long resourceId) {
        try {
            Row provRelRow = appDO.getRow("MdAppToProvProfileRel", new Criteria(Column.getColumn("MdAppToProvProfileRel", "APP_ID"), installedAppId, 0));
            if (provRelRow == null) {
                return false;
            }
            Row provExtnRow = appDO.getRow("AppleProvProfilesExtn", new Criteria(Column.getColumn("AppleProvProfilesExtn", "PROV_ID"), provRelRow.get("PROV_ID"), 0));
            Row deviceRow = appDO.getRow("MdDeviceInfo", new Criteria(Column.getColumn("MdDeviceInfo", "RESOURCE_ID"), resourceId, 0));
            if (provExtnRow == null || deviceRow == null) {
                return false;
            }
            Integer signedType = (Integer) provExtnRow.get("PROV_PROV_SIGNED_TYPE");
            String osVersion = (String) deviceRow.get("OS_VERSION");
            boolean developmentSigned = signedType != null && (signedType == PROV_SIGNED_TYPE_DEVELOPMENT || signedType == PROV_SIGNED_TYPE_AD_HOC);
            return developmentSigned && new IOSAppVersionChecker().isVersionNumberGreaterOrEqual(osVersion, DEVELOPER_MODE_MIN_OS_VERSION);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while checking developer mode need for app group " + appGroupId + " on " + resourceId, ex);
            return false;
        }
    }
}
