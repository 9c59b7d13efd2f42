/*
 * Checks and builds enrollment QR payloads for templates of type 25. getEnrollmentQRs gets the QR
 * string from AndroidEnrollmentHandlerUtil. It returns that string unchanged, together with a copy
 * that getAdvQREnrollmentProfile extends with the template's Wi-Fi provisioning extras. A template
 * is valid only when the EnrollmentTemplate table holds a row with its ID and type 25.
 */
package com.me.mdm.core.enrollment;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.me.devicemanagement.framework.server.util.DBUtil;

import org.json.JSONObject;

public class AMAPIQREnrollmentHandler extends AdminEnrollmentHandler {

    public AMAPIQREnrollmentHandler() {
        super(25, "AndroidQRDeviceForEnrollment");
    }

    @Override
    public boolean isValidEnrollmentTemplate(Long templateId) throws Exception {
        // Filters on both the template ID and type 25, so an existing template of another type
        // still counts as invalid.
        Criteria cri = new Criteria(Column.getColumn("EnrollmentTemplate", "TEMPLATE_ID"),
                templateId,
                0).and(Column.getColumn("EnrollmentTemplate", "TEMPLATE_TYPE"),
                        Integer.valueOf(25),
                0);
        int recordCount = DBUtil.getRecordCount("EnrollmentTemplate", "TEMPLATE_ID", cri);
        return recordCount > 0;
    }

    public String getAdvQREnrollmentProfile(Long templateID, String enrollmentQR) throws Exception {
        AndroidEnrollmentHandlerUtil handlerUtil = new AndroidEnrollmentHandlerUtil();
        // The QR string must be JSON text, or this constructor throws. The Wi-Fi extras go into
        // this parsed copy, so the caller's string stays unchanged.
        JSONObject qrCodeData = new JSONObject(enrollmentQR);
        handlerUtil.appendWiFiConfiguration(qrCodeData, templateID);
        return qrCodeData.toString();
    }

    public JSONObject getEnrollmentQRs(Long templateID, Long customerID, int provisioningMode) throws Exception {
        AndroidEnrollmentHandlerUtil enrollmentHandlerUtil = new AndroidEnrollmentHandlerUtil();
        String enrollmentQR = enrollmentHandlerUtil.getAdminEnrollmentDataFromGoogle(templateID, customerID, provisioningMode);
        JSONObject qrData = new JSONObject();
        qrData.put(AndroidEnrollmentHandlerUtil.QR_DATA, enrollmentQR);
        // Both entries come from the same Google payload. The advanced one differs only by the
        // Wi-Fi extras.
        qrData.put(AndroidEnrollmentHandlerUtil.ADVANCED_QR_DATA, getAdvQREnrollmentProfile(templateID, enrollmentQR));
        return qrData;
    }
}
