/*
 * Helpers for Android Management enrollment: default enrollment tokens, JSON conversion with
 * Jackson, device enrollment classification, and sign-in QR setup and cleanup. Token creation
 * embeds the customer and enrollment request IDs as JSON in the token's additional data, and
 * acquireAMAPIEnrollmentToken reads the customer ID back from it to reach that customer's Google
 * enterprise. Sign-in details are created through AndroidMgmtRequestProcessor and mirrored locally
 * through GoogleMgmtEnrollmentManager.
 */
package com.me.mdm.googlemgmt.Utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.api.services.androidmanagement.v1.model.Device;
import com.google.api.services.androidmanagement.v1.model.EnrollmentToken;
import com.google.api.services.androidmanagement.v1.model.SigninDetail;
import com.me.mdm.googlemgmt.AndroidMgmtRequestProcessor;
import com.me.mdm.googlemgmt.Model.AMAPIEnrollmentTokenRequest;
import com.me.mdm.googlemgmt.Model.AdditionalDataModel;
import com.me.mdm.server.enrollment.googlemgmt.GoogleMgmtEnrollmentManager;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

public class AMAPIEnrollmentUtil {

    /**
     * Reusable default tokens pointing at the same default policy; they differ only in whether
     * personal usage is allowed.
     */
    public EnrollmentToken defaultWPCOEnrollmentToken = new EnrollmentToken().setAllowPersonalUsage("PERSONAL_USAGE_ALLOWED").setOneTimeOnly(Boolean.FALSE).setPolicyName("MDMDefaultAMPolicy");
    public EnrollmentToken defaultDeviceOwnerEnrollmentToken = new EnrollmentToken().setAllowPersonalUsage("PERSONAL_USAGE_DISALLOWED").setOneTimeOnly(Boolean.FALSE).setPolicyName("MDMDefaultAMPolicy");

    public static final List<Integer> amapiDOTemplateTypes = Arrays.asList(new Integer[]{25, 26});

    /**
     * A new ObjectMapper is built on each call.
     */
    public <T> T parseJSONString(String jsonData, Class<T> clazz) throws JsonProcessingException {
        return (new ObjectMapper()).readValue(jsonData, clazz);
    }

    public <T> String toJSONString(T object) throws JsonProcessingException {
        return (new ObjectMapper()).writeValueAsString(object);
    }

    // 1: device owner, 2: company-owned work profile
    public EnrollmentToken getDefaultEnrollmentToken(int provisioningMode) {
        // Only modes 1 and 2 have defaults; any other mode returns null.
        if (provisioningMode == 1) {
            return this.defaultDeviceOwnerEnrollmentToken;
        }
        if (provisioningMode == 2) {
            return this.defaultWPCOEnrollmentToken;
        }
        return null;
    }

    /**
     * Missing fields fall back to PROFILE_OWNER and PERSONALLY_OWNED, so a device with neither set
     * gives 3. DEVICE_OWNER gives 1 whatever the ownership; PROFILE_OWNER with COMPANY_OWNED gives
     * 2.
     */
    public int getEnrollmentType(Device device) {
        String managementMode = device.getManagementMode() != null ? device.getManagementMode() : "PROFILE_OWNER";
        String ownership = device.getOwnership() != null ? device.getOwnership() : "PERSONALLY_OWNED";
        if (Objects.equals(managementMode, "DEVICE_OWNER")) {
            return 1;
        }
        if (Objects.equals(managementMode, "PROFILE_OWNER") && Objects.equals(ownership, "COMPANY_OWNED")) {
            return 2;
        }
        return 3;
    }


    /**
     * Takes the default token from a new instance, so filling its additional data does not change
     * this instance's fields.
     */
    private EnrollmentToken getEnrollmentTokenObject(Long erid, Long customerID, int provisioningMode) throws Exception {
        AMAPIEnrollmentUtil amapiEnrollmentUtil = new AMAPIEnrollmentUtil();
        EnrollmentToken enrollmentToken = amapiEnrollmentUtil.getDefaultEnrollmentToken(provisioningMode);
        AdditionalDataModel additionalDataModel = new AdditionalDataModel();
        additionalDataModel.setCustomerID(customerID);
        additionalDataModel.setEnrollmentRequestID(erid);
        // Stores e.g. the customer ID and enrollment request ID as JSON;
        // acquireAMAPIEnrollmentToken relies on it to find the customer.
        enrollmentToken.setAdditionalData(amapiEnrollmentUtil.toJSONString(additionalDataModel));
        return enrollmentToken;
    }

    public String getEnrollmentTokenFromGoogle(Long erid, Long customerID, int provisioningMode) throws Exception {
        AMAPIEnrollmentUtil amapiEnrollmentUtil = new AMAPIEnrollmentUtil();
        EnrollmentToken enrollmentToken = this.getEnrollmentTokenObject(erid,customerID,provisioningMode);
        return amapiEnrollmentUtil.acquireAMAPIEnrollmentToken(enrollmentToken).getValue();
    }

    /**
     * The token's additional data must be JSON holding a customer ID; only the first created token
     * is returned.
     */
    public EnrollmentToken acquireAMAPIEnrollmentToken(EnrollmentToken token) throws Exception {
        AMAPIEnrollmentTokenRequest tokenRequest = new AMAPIEnrollmentTokenRequest().setEnrollmentToken(token);
        Long customerID = new AMAPIEnrollmentUtil().parseJSONString(tokenRequest.getEnrollmentToken().getAdditionalData(), AdditionalDataModel.class).getCustomerID();
        List<EnrollmentToken> enrollmentTokens = new AndroidMgmtRequestProcessor(customerID).createEnrollmentToken(tokenRequest);
        return enrollmentTokens.get(0);
    }

    /**
     * Creates the sign-in entry on Google, then records it locally against the template and mode.
     */
    public SigninDetail getSignInQR(Long customerID, Long templateId, int provisioningMode) throws Exception {

        SigninDetail signInEnrollmentQR = (new AndroidMgmtRequestProcessor(customerID)).getSignInDetail(customerID, templateId, provisioningMode);
        (new GoogleMgmtEnrollmentManager()).addAmapiEnrollmentDetails(templateId, provisioningMode, signInEnrollmentQR);
        return signInEnrollmentQR;
    }

    public JSONObject buildAdminSolicitationMsg(Long customerId,String provisioningId,String templateToken) throws Exception {
        AndroidMgmtRequestProcessor androidMgmtRequestProcessor = new AndroidMgmtRequestProcessor(customerId);
        JSONObject provisioningDetails = androidMgmtRequestProcessor.getProvisioningInfo(provisioningId);

        JSONObject msg = new JSONObject();
        // optString yields an empty string when the provisioning info has no serial number.
        msg.put("SerialNumber",provisioningDetails.optString("serialNumber"));
        msg.put("TemplateToken",templateToken);
        JSONObject solicitationMsg = new JSONObject();
        solicitationMsg.put("MsgRequestType", "AdminEnrollAgentSolicitation");
        solicitationMsg.put("Message", msg);
        return solicitationMsg;
    }

    /**
     * Covers modes 1 and 2 only; entries are removed from Google first and local records deleted
     * afterwards, even if the Google call failed and only logged.
     */
    public void removeSignInDetails(List<Long> templates,Long customerID){
        if(!templates.isEmpty()){
            List<Integer> provisioningModes = Arrays.asList(new Integer[]{1, 2});
            List<SigninDetail> signinDetails = new GoogleMgmtEnrollmentManager().getAmapiEnrollmentDetails(templates,provisioningModes,customerID);
            new AndroidMgmtRequestProcessor(customerID).removeSignInDetailFromGoogle(signinDetails);
            new GoogleMgmtEnrollmentManager().deleteAmapiEnrollmentDetails(templates);
        }
    }

}
