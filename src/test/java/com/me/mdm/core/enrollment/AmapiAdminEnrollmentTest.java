package com.me.mdm.core.enrollment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.api.services.androidmanagement.v1.model.Enterprise;
import com.me.devicemanagement.framework.server.util.TestDatabase;
import com.me.mdm.googlemgmt.AmapiWorld;
import com.me.mdm.googlemgmt.BaseContext;
import com.me.mdm.googlemgmt.Utils.AMAPIEnrollmentUtil;
import com.me.mdm.server.enrollment.api.model.enrollmenttemplate.EnrollmentTemplateModel;
import com.me.mdm.server.enrollment.api.model.enrollmenttemplate.ProvisioningModel;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.world.WorldForTests;

class AmapiAdminEnrollmentTest {

    private static final long CUSTOMER = 4004L;
    private static final long QR_TEMPLATE = 4041L;
    private static final long ZT_TEMPLATE = 4042L;
    private static final String EXTRA_TOKEN = "com.google.android.apps.work.clouddpc.EXTRA_ENROLLMENT_TOKEN";

    @BeforeAll
    static void templates() throws Exception {
        // The enterprise also holds a sign-in entry made outside the product, without a token tag.
        WorldForTests.control("POST", "/_world/amapi/enterprises", new JSONObject().put("name", "enterprises/" + AmapiWorld.enterprise(CUSTOMER))
                .put("signinDetails", new JSONArray().put(new JSONObject().put("signinUrl", "https://sso.example.com/android"))).toString());
        cleanUp();
        TestDatabase.execute("INSERT INTO EnrollmentTemplate (TEMPLATE_ID, TEMPLATE_TYPE, CUSTOMER_ID, TEMPLATE_TOKEN) VALUES (?, 25, ?, 'tt4041'), (?, 26, ?, 'tt4042')",
                QR_TEMPLATE, CUSTOMER, ZT_TEMPLATE, CUSTOMER);
        TestDatabase.execute("INSERT INTO TemplateGroupToTemplate (TEMPLATE_GROUP_ID, TEMPLATE_ID) VALUES (4049, ?)", QR_TEMPLATE);
        TestDatabase.execute("INSERT INTO AdminEnrollmentWifiConfiguration (TEMPLATE_ID, SSID, PASSWORD, SECURITY_TYPE) VALUES (4049, 'corp', 'secret', 'WPA')");
    }

    @AfterAll
    static void cleanUp() throws Exception {
        TestDatabase.execute("DELETE FROM EnrollmentTemplate WHERE TEMPLATE_ID IN (4041, 4042)");
        TestDatabase.execute("DELETE FROM TemplateGroupToTemplate WHERE TEMPLATE_GROUP_ID = 4049");
        TestDatabase.execute("DELETE FROM AdminEnrollmentWifiConfiguration WHERE TEMPLATE_ID = 4049");
        TestDatabase.execute("DELETE FROM AmapiEnrollmentDetails WHERE TEMPLATE_ID IN (4041, 4042)");
        TestDatabase.execute("DELETE FROM AndroidQREnrollmentTemplate WHERE TEMPLATE_ID IN (4041, 4043)");
        TestDatabase.execute("DELETE FROM MdPurposeAPIKey WHERE TEMPLATE_ID IN (4041, 4042)");
    }

    private static Enterprise enterpriseAtGoogle() throws Exception {
        BaseContext context = new BaseContext(CUSTOMER);
        return context.googleManagement.enterprises().get(context.uriBuilder.getEnterprisesBaseURI()).execute();
    }

    @Test
    void signInQrAndZeroTouchProfilesAreMadeOnceKeptAndRemovedWithTheTemplates() throws Exception {
        AMAPIQREnrollmentHandler qrHandler = new AMAPIQREnrollmentHandler();
        assertTrue(qrHandler.isValidEnrollmentTemplate(QR_TEMPLATE));
        assertFalse(qrHandler.isValidEnrollmentTemplate(ZT_TEMPLATE));
        assertTrue(new AmapiZTEnrollmentHandler().isValidEnrollmentTemplate(ZT_TEMPLATE));

        JSONObject qrs = qrHandler.getEnrollmentQRs(QR_TEMPLATE, CUSTOMER, 1);
        JSONObject qr = new JSONObject(qrs.getString("qr_data"));
        JSONObject advanced = new JSONObject(qrs.getString("adv_qr_data"));
        String token = qr.getJSONObject("android.app.extra.PROVISIONING_ADMIN_EXTRAS_BUNDLE").getString(EXTRA_TOKEN);
        assertEquals("corp", advanced.getString("android.app.extra.PROVISIONING_WIFI_SSID"));
        assertFalse(qr.has("android.app.extra.PROVISIONING_WIFI_SSID"));
        assertEquals(qrs.getString("qr_data"), qrHandler.getEnrollmentQRs(QR_TEMPLATE, CUSTOMER, 1).getString("qr_data"));

        JSONObject extras = new JSONObject(new AmapiZTEnrollmentHandler().getZTEnrollmentProfile(ZT_TEMPLATE, CUSTOMER, 2));
        assertFalse(token.equals(extras.getJSONObject("android.app.extra.PROVISIONING_ADMIN_EXTRAS_BUNDLE").getString(EXTRA_TOKEN)));
        assertEquals(3, enterpriseAtGoogle().getSigninDetails().size());
        assertEquals("PERSONAL_USAGE_DISALLOWED", enterpriseAtGoogle().getSigninDetails().get(1).getAllowPersonalUsage());
        assertTrue(enterpriseAtGoogle().getSigninDetails().get(2).getSigninUrl().contains("templateToken=tt4042"));

        new AMAPIEnrollmentUtil().removeSignInDetails(Arrays.asList(QR_TEMPLATE, ZT_TEMPLATE), CUSTOMER);
        assertEquals(1, enterpriseAtGoogle().getSigninDetails().size());
        assertNull(TestDatabase.value("SELECT TEMPLATE_ID FROM AmapiEnrollmentDetails WHERE TEMPLATE_ID IN (4041, 4042)"));
    }

    @Test
    void solicitationMessageCarriesTheSerialNumberGoogleProvisioned() throws Exception {
        String token = new AMAPIEnrollmentUtil().getEnrollmentTokenFromGoogle(4043L, CUSTOMER, 2);
        String provisioningInfo = new JSONObject(WorldForTests.control("POST", "/_world/amapi/devices",
                new JSONObject().put("token", token).put("serialNumber", "SN4043").put("workProfile", true).toString())).getString("provisioningInfo");
        JSONObject message = new AMAPIEnrollmentUtil().buildAdminSolicitationMsg(CUSTOMER, provisioningInfo, "tt4041");
        assertEquals("AdminEnrollAgentSolicitation", message.getString("MsgRequestType"));
        assertEquals("SN4043", message.getJSONObject("Message").getString("SerialNumber"));
        assertEquals("tt4041", message.getJSONObject("Message").getString("TemplateToken"));
    }

    @Test
    void provisioningModeIsStoredPerTemplateAndAmapiTemplatesAlwaysUseThePlayStore() throws Exception {
        AndroidEnrollmentHandlerUtil util = new AndroidEnrollmentHandlerUtil();
        util.addOrUpdateProvisioningMode(template(4043L, 22, AndroidAdminEnrollmentHandler.DIRECT_DOWNLOAD));
        util.addOrUpdateProvisioningMode(template(QR_TEMPLATE, 25, AndroidAdminEnrollmentHandler.DIRECT_DOWNLOAD));
        assertEquals(AndroidAdminEnrollmentHandler.DIRECT_DOWNLOAD, util.getQRProvisioningMode(4043L));
        assertEquals(AndroidAdminEnrollmentHandler.PLAY_STORE_DOWNLOAD, util.getQRProvisioningMode(QR_TEMPLATE));
    }

    private static EnrollmentTemplateModel template(long templateId, int type, int mode) {
        EnrollmentTemplateModel model = new EnrollmentTemplateModel();
        model.setTemplateId(templateId);
        model.setLogInId(1L);
        model.setTemplateType(type);
        ProvisioningModel provisioning = new ProvisioningModel();
        provisioning.setProvisioningMode(mode);
        model.setProvisioningModel(provisioning);
        return model;
    }

    @AfterAll
    static void leaveWorld() throws Exception {
        AmapiWorld.leave();
    }
}
