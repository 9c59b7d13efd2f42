/*
 * Handler for template type 20, whose check accepts every ID without a query. Its constants 1 and
 * 2 are the provisioning modes that AndroidEnrollmentHandlerUtil stores and returns.
 */
package com.me.mdm.core.enrollment;

import java.util.logging.Logger;

public class AndroidAdminEnrollmentHandler extends AdminEnrollmentHandler {

    public static final int DIRECT_DOWNLOAD = 1;
    public static final int PLAY_STORE_DOWNLOAD = 2;

    public AndroidAdminEnrollmentHandler() {
        super(20, "AndroidNFCDeviceForEnrollment");
    }

    public static Logger logger = Logger.getLogger("MDMEnrollment");

    @Override
    public boolean isValidEnrollmentTemplate(Long templateId) throws Exception {
        return true;
    }


}
