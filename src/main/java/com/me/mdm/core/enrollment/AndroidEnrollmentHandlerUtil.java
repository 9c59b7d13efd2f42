/*
 * Reads and writes per-template Android enrollment settings and fetches the enrollment payload.
 * Wi-Fi settings are found through the template's group and merged into QR JSON as Android
 * provisioning extras. Provisioning modes are kept per template in separate QR and zero-touch
 * tables. They are read back with direct download as the default when no row exists or the read
 * fails. addOrUpdateProvisioningMode picks the table and mode from the template type.
 */
package com.me.mdm.core.enrollment;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.google.api.services.androidmanagement.v1.model.SigninDetail;
import com.me.mdm.googlemgmt.Utils.AMAPIEnrollmentUtil;
import com.me.mdm.server.enrollment.api.model.enrollmenttemplate.EnrollmentTemplateModel;
import com.me.mdm.server.enrollment.api.model.enrollmenttemplate.ProvisioningModel;
import com.me.mdm.server.enrollment.googlemgmt.GoogleMgmtEnrollmentManager;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class AndroidEnrollmentHandlerUtil {

    public static final Logger logger = Logger.getLogger("MDMEnrollment");

    /**
     * Keys of the intermediate JSON that getWifiConfiguration fills and appendWiFiConfiguration
     * reads.
     */
    private static final String SSID = "ssid";
    private static final String PASSWORD = "password";
    private static final String SECURITY_TYPE = "security_type";

    /**
     * Keys of the object that AMAPIQREnrollmentHandler.getEnrollmentQRs returns: the plain QR and
     * the Wi-Fi-extended QR.
     */
    public static final String QR_DATA = "qr_data";
    public static final String ADVANCED_QR_DATA = "adv_qr_data";
    public static final String PROVISIONING_MODE = "provisioningMode";
    public static final String WIFI_CONFIG = "wifi_config";
    public static final String ZTE_JSON = "ztJSONFile";

    /**
     * Appends wifi information to the QR code if any wifi configurations are added.
     */
    public void appendWiFiConfiguration(JSONObject qrData, Long templateId) throws Exception {
        // Changes qrData in place. The Wi-Fi values are written as strings, the password only when
        // one is stored, and the hidden flag is set to true whenever a config row exists.
        JSONObject wifiConfig = getWifiConfiguration(templateId);
        // An empty object means no Wi-Fi row was found for the template's group, so qrData is left
        // as it was.
        if (!wifiConfig.isEmpty()) {
            // String.valueOf stores each value as text whatever its column type. For example, a
            // numeric security type 1 becomes "1".
            qrData.put("android.app.extra.PROVISIONING_WIFI_SSID", String.valueOf(wifiConfig.get(SSID)));
            qrData.put("android.app.extra.PROVISIONING_WIFI_PASSWORD", wifiConfig.optString(PASSWORD, null));
            qrData.put("android.app.extra.PROVISIONING_WIFI_SECURITY_TYPE", String.valueOf(wifiConfig.get(SECURITY_TYPE)));
            qrData.put("android.app.extra.PROVISIONING_WIFI_HIDDEN", true);
        }
    }

    public JSONObject getWifiConfiguration(Long templateId) throws Exception {
        JSONObject wifiConfig = new JSONObject();
        SelectQuery sQuery = new SelectQueryImpl(Table.getTable("AdminEnrollmentWifiConfiguration"));
        // Wi-Fi rows are keyed by group. The TEMPLATE_ID column of
        // AdminEnrollmentWifiConfiguration is matched against TEMPLATE_GROUP_ID, and the filter
        // below selects by the member template's ID.
        sQuery.addJoin(new Join("AdminEnrollmentWifiConfiguration", "TemplateGroupToTemplate", new String[]{"TEMPLATE_ID"}, new String[]{"TEMPLATE_GROUP_ID"}, 2));
        Criteria criteria = new Criteria(Column.getColumn("TemplateGroupToTemplate", "TEMPLATE_ID"), templateId, 0);
        sQuery.setCriteria(criteria);
        sQuery.addSelectColumn(new Column("AdminEnrollmentWifiConfiguration", "*"));
        DataObject dataObject = MDMUtil.getPersistence().get(sQuery);
        if (!dataObject.isEmpty()) {
            // If the group has several Wi-Fi rows, only the first one is used.
            Row row = dataObject.getFirstRow("AdminEnrollmentWifiConfiguration");
            wifiConfig.put(SSID, row.get("SSID"));
            wifiConfig.put(PASSWORD, row.get("PASSWORD"));
            wifiConfig.put(SECURITY_TYPE, row.get("SECURITY_TYPE"));
        }
        return wifiConfig;
    }

    /**
     * Returns the QR Provisioning Mode stored against TEMPLATE_ID 1 direct download
     *                                             2 play store download
     * @param templateId
     * @return int (Direct Download OR Play Store Download)
     */
    public int getQRProvisioningMode(Long templateId) {
        // Direct download (1) is returned when no row exists for the template or the query throws
        // DataAccessException.
        Integer provisioning = AndroidAdminEnrollmentHandler.DIRECT_DOWNLOAD;
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("AndroidQREnrollmentTemplate"));
            selectQuery.setCriteria(new Criteria(new Column("AndroidQREnrollmentTemplate", "TEMPLATE_ID"), templateId, 0));
            selectQuery.addSelectColumn(new Column("AndroidQREnrollmentTemplate", "*"));
            DataObject dataObject = MDMUtil.getPersistence().get(selectQuery);
            if (!dataObject.isEmpty()) {
                Row row = dataObject.getRow("AndroidQREnrollmentTemplate");
                // The stored mode replaces the default. A stored 2 makes the method return play
                // store download.
                provisioning = (Integer) row.get("PROVISIONING_MODE");
            }
        } catch (DataAccessException exception) {
            // The error is logged and not rethrown, so callers silently get the default mode.
            logger.log(Level.SEVERE, "[AndroidEnrollmentHandlerUtil] Exception while fetching QR template's provisioning mode {0}", exception);
        }
        return provisioning;
    }

    /**
     * Returns the ZT Provisioning Mode stored against TEMPLATE_ID 1 direct download
     *                                             2 play store download
     * @param templateId
     * @return int (Direct Download OR Play Store Download)
     */
    public int getZTEProvisioningMode(Long templateId) {
        // Same lookup as getQRProvisioningMode, but against the zero-touch table. It also falls
        // back to direct download.
        Integer provisioning = AndroidAdminEnrollmentHandler.DIRECT_DOWNLOAD;
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("AndroidZTEnrollmentTemplate"));
            selectQuery.setCriteria(new Criteria(new Column("AndroidZTEnrollmentTemplate", "TEMPLATE_ID"), templateId, 0));
            selectQuery.addSelectColumn(new Column("AndroidZTEnrollmentTemplate", "*"));
            DataObject dataObject = MDMUtil.getPersistence().get(selectQuery);
            if (!dataObject.isEmpty()) {
                Row row = dataObject.getRow("AndroidZTEnrollmentTemplate");
                provisioning = (Integer) row.get("PROVISIONING_MODE");
            }
        } catch (DataAccessException exception) {
            // Logged and swallowed like the QR read, so the default is returned.
            logger.log(Level.SEVERE, "[AndroidEnrollmentHandlerUtil] Exception while fetching ZT template's provisioning mode {0}", exception);
        }
        return provisioning;
    }

    /**
     * Stores the provisioning mode for QR and zero-touch templates
     * @param enrollmentTemplateModel
     */
    public void addOrUpdateProvisioningMode(EnrollmentTemplateModel enrollmentTemplateModel) {
        Long loginId = enrollmentTemplateModel.getLogInId();
        Long templateId = enrollmentTemplateModel.getTemplateId();
        // Used when the model carries no ProvisioningModel.
        int provisioningMode = AndroidAdminEnrollmentHandler.DIRECT_DOWNLOAD;
        ProvisioningModel provisioningModel = enrollmentTemplateModel.getProvisioningModel();
        if (provisioningModel != null) {
            provisioningMode = provisioningModel.getProvisioningMode();
        }
        // Types 22 and 23 store the requested mode. Types 25 and 26 always store play store
        // download (2), whatever the model says: type 25 with mode 1 requested stores 2. Any other
        // type stores nothing.
        switch (enrollmentTemplateModel.getTemplateType()) {
            case 22:
                addOrUpdateQREnrollmentTemplate(templateId, loginId, provisioningMode);
                break;
            case 23:
                addOrUpdateZTEnrollmentTemplate(templateId, loginId, provisioningMode);
                break;
            case 25:
                addOrUpdateQREnrollmentTemplate(templateId, loginId, AndroidAdminEnrollmentHandler.PLAY_STORE_DOWNLOAD);
                break;
            case 26:
                addOrUpdateZTEnrollmentTemplate(templateId, loginId, AndroidAdminEnrollmentHandler.PLAY_STORE_DOWNLOAD);
                break;
            default:
                break;
        }
    }

    /**
     * Upsert keyed by TEMPLATE_ID. A new row gets the template, login and mode. An existing row
     * only has its PROVISIONING_MODE changed, so its original LOGIN_ID is kept.
     */
    private void addOrUpdateQREnrollmentTemplate(Long templateId, Long loginId, int provisioning) {
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("AndroidQREnrollmentTemplate"));
            selectQuery.setCriteria(new Criteria(new Column("AndroidQREnrollmentTemplate", "TEMPLATE_ID"), templateId, 0));
            selectQuery.addSelectColumn(new Column("AndroidQREnrollmentTemplate", "*"));
            DataObject dataObject = MDMUtil.getPersistence().get(selectQuery);
            if (dataObject.isEmpty()) {
                Row row = new Row("AndroidQREnrollmentTemplate");
                row.set("TEMPLATE_ID", templateId);
                row.set("LOGIN_ID", loginId);
                row.set("PROVISIONING_MODE", provisioning);
                dataObject.addRow(row);
            } else {
                Row row = dataObject.getRow("AndroidQREnrollmentTemplate");
                row.set("PROVISIONING_MODE", provisioning);
                dataObject.updateRow(row);
            }
            // One update call writes either the added row or the changed row back to the database.
            MDMUtil.getPersistence().update(dataObject);
        } catch (DataAccessException exception) {
            // Failures are logged and not thrown, so addOrUpdateProvisioningMode completes even
            // when nothing was saved.
            logger.log(Level.SEVERE, "[AndroidEnrollmentHandlerUtil] Unable to add or update AndroidQREnrollmentTemplate table {0}", exception);
        }
    }

    /**
     * Same upsert as addOrUpdateQREnrollmentTemplate, but for the zero-touch table. A new row
     * records login and mode, while an existing row only gets its mode changed.
     */
    private void addOrUpdateZTEnrollmentTemplate(Long templateId, Long loginId, int provisioning) {
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("AndroidZTEnrollmentTemplate"));
            selectQuery.setCriteria(new Criteria(new Column("AndroidZTEnrollmentTemplate", "TEMPLATE_ID"), templateId, 0));
            selectQuery.addSelectColumn(new Column("AndroidZTEnrollmentTemplate", "*"));
            DataObject dataObject = MDMUtil.getPersistence().get(selectQuery);
            if (dataObject.isEmpty()) {
                Row row = new Row("AndroidZTEnrollmentTemplate");
                row.set("TEMPLATE_ID", templateId);
                row.set("LOGIN_ID", loginId);
                row.set("PROVISIONING_MODE", provisioning);
                dataObject.addRow(row);
            } else {
                Row row = dataObject.getRow("AndroidZTEnrollmentTemplate");
                row.set("PROVISIONING_MODE", provisioning);
                dataObject.updateRow(row);
            }
            MDMUtil.getPersistence().update(dataObject);
        } catch (DataAccessException exception) {
            logger.log(Level.SEVERE, "[AndroidEnrollmentHandlerUtil] Unable to add or update AndroidZTEnrollmentTemplate table {0}", exception);
        }
    }

    /**
     * Asks GoogleMgmtEnrollmentManager first. Only when that returns null does it ask
     * AMAPIEnrollmentUtil for a sign-in QR. The QR code text of whichever result is used is
     * returned. The QR handler parses it as JSON, and the zero-touch handler passes it to
     * EnrollmentQRParser.
     */
    public String getAdminEnrollmentDataFromGoogle(Long templateID, Long customerID, Integer provisioningMode) throws Exception {
        SigninDetail enrollmentDetails = null;
        // The two sources take the same values in different orders: template, mode, customer here,
        // and customer, template, mode in the fallback.
        enrollmentDetails = new GoogleMgmtEnrollmentManager().getAmapiEnrollmentDetails(templateID, provisioningMode, customerID);
        if (enrollmentDetails == null) {
            enrollmentDetails = new AMAPIEnrollmentUtil().getSignInQR(customerID, templateID, provisioningMode);
        }
        return enrollmentDetails.getQrCode();
    }

}
