package com.me.mdm.server.enrollment.ios;

import com.adventnet.sym.server.mdm.util.MDMDBUtil;

/**
 * Whether the MDM profile of an Apple enrollment request has been installed on the device.
 */
public class MDMProfileInstallationHandler {

    public static void addOrUpdateProfileInstallationStatus(Long enrollmentRequestId, boolean isInstalled) throws Exception {
        MDMDBUtil.addOrUpdateRow("MdProfileInstallationStatus", "ENROLLMENT_REQUEST_ID", enrollmentRequestId,
                new Object[][]{{"IS_PROFILE_INSTALLED", isInstalled}, {"UPDATED_TIME", System.currentTimeMillis()}});
    }
}
