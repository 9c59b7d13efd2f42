/*
 * Checks zero-touch templates of type 26 and builds their enrollment profile. It fetches the same
 * Google enrollment string as the QR flow. EnrollmentQRParser then takes only the admin extras
 * bundle from it, and that bundle is returned as JSON text.
 */
package com.me.mdm.core.enrollment;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.mdm.googlemgmt.core.Enrollment.EnrollmentQRParser;

import org.json.JSONObject;

public class AmapiZTEnrollmentHandler extends AdminEnrollmentHandler {

    public AmapiZTEnrollmentHandler() {
        super(26, "AndroidZTDeviceForEnrollment");
    }

    @Override
    public boolean isValidEnrollmentTemplate(Long templateId) throws Exception {
        // Valid only when one or more rows match both this ID and type 26.
        Criteria cri = new Criteria(Column.getColumn("EnrollmentTemplate", "TEMPLATE_ID"),
                templateId,
                0).and(Column.getColumn("EnrollmentTemplate", "TEMPLATE_TYPE"),
                        Integer.valueOf(26),
                0);
        int recordCount = DBUtil.getRecordCount("EnrollmentTemplate", "TEMPLATE_ID", cri);
        return recordCount > 0;
    }

    public String getZTEnrollmentProfile(Long templateID, Long customerID, int provisioningMode) throws Exception {
        AndroidEnrollmentHandlerUtil enrollmentHandlerUtil = new AndroidEnrollmentHandlerUtil();
        String ztProfileFromGoogle = enrollmentHandlerUtil.getAdminEnrollmentDataFromGoogle(templateID, customerID, provisioningMode);
        // Only the admin extras bundle is kept. Every other field of the Google payload is dropped
        // from the returned profile.
        JSONObject extrasBundle = new EnrollmentQRParser(ztProfileFromGoogle).getAdminExtrasBundle();
        return extrasBundle.toString();
    }
}
