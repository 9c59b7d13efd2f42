/*
 * Feeds profile payload forms through three form beans into a DataObject, saves it with DataAccess
 * and checks the stored rows with plain SQL. For an edit, the test reloads the stored rows with
 * storedConfig and passes the same bean an edit form that carries the existing item id. The result
 * is then saved with DataAccess.update. The certificate test reads the saved configuration back
 * with MDMConfigUtil and builds an Android policy from it. The clone tests call cloneConfigDO with
 * a source DataObject and a target one. Each test uses its own CONFIG_DATA_ID in the range 6501 to
 * 6506, so no two tests share configuration rows, while the seeded app groups and the certificate
 * are only read.
 */
package com.me.mdm.server.config.formbean;

import static com.me.mdm.server.start.TestDatabase.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.google.api.services.androidmanagement.v1.model.ChoosePrivateKeyRule;
import com.google.api.services.androidmanagement.v1.model.Policy;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.mdm.googlemgmt.transform.android.DO2CertificatePolicyHandler;
import com.me.mdm.server.config.MDMConfigUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.Properties;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Profile payload forms saved through their form beans into the DB and read back by the policy
 * builder, and profile clones adjusted by the beans.
 */
class ProfileFormBeansTest {

    /**
     * Item ids are generated when a configuration is added, so cleanup finds them through their
     * ConfigDataItem rows rather than by fixed ids.
     */
    private static final String ITEMS = "(SELECT CONFIG_DATA_ITEM_ID FROM ConfigDataItem WHERE CONFIG_DATA_ID BETWEEN 6501 AND 6509)";
    /**
     * The child tables are cleared before ConfigDataItem because the ITEMS subquery reads
     * ConfigDataItem. Deleting ConfigDataItem first would leave the child rows unmatched and in
     * place. The script has no final semicolon, which setUp adds before its inserts.
     */
    private static final String CLEAN = "DELETE FROM MDConfigToApps WHERE CONFIG_DATA_ITEM_ID IN " + ITEMS + ";"
            + "DELETE FROM MdConfigDataItemExtn WHERE CONFIG_DATA_ITEM_ID IN " + ITEMS + ";"
            + "DELETE FROM AndroidRestrictionsPolicy WHERE CONFIG_DATA_ITEM_ID IN " + ITEMS + ";"
            + "DELETE FROM CertificatePolicy WHERE CONFIG_DATA_ITEM_ID IN " + ITEMS + ";"
            + "DELETE FROM AndroidWorkDataSecurityPolicy WHERE CONFIG_DATA_ITEM_ID IN " + ITEMS + ";"
            + "DELETE FROM ConfigDataItem WHERE CONFIG_DATA_ID BETWEEN 6501 AND 6509;"
            + "DELETE FROM ConfigData WHERE CONFIG_DATA_ID BETWEEN 6501 AND 6509;"
            + "DELETE FROM CfgDataToCollection WHERE CONFIG_DATA_ID BETWEEN 6501 AND 6509;"
            + "DELETE FROM ProfileToCollection WHERE PROFILE_ID BETWEEN 6560 AND 6569;"
            + "DELETE FROM ProfileToCustomerRel WHERE PROFILE_ID BETWEEN 6560 AND 6569;"
            + "DELETE FROM CredentialCertificateInfo WHERE CERTIFICATE_ID = 6541;"
            + "DELETE FROM MdAppGroupDetails WHERE APP_GROUP_ID BETWEEN 6521 AND 6529";

    @BeforeAll
    static void setUp() throws Exception {
        // Groups 6521 and 6522 share the identifier com.g6.browser but belong to customers 6531
        // and 6532, while 6523 exists only for 6531. The clone test relies on this pair to map an
        // app from one customer to the other. Certificate 6541 of customer 6531 supplies the alias
        // the built policy must carry.
        sql(CLEAN + ";INSERT INTO MdAppGroupDetails (APP_GROUP_ID, IDENTIFIER, PLATFORM_TYPE, CUSTOMER_ID) VALUES "
                + "(6521, 'com.g6.browser', 2, 6531), (6522, 'com.g6.browser', 2, 6532), (6523, 'com.g6.only', 2, 6531);"
                + "INSERT INTO CredentialCertificateInfo (CERTIFICATE_ID, CUSTOMER_ID, CERTIFICATE_ALIAS) VALUES (6541, 6531, 'g6-alias')");
    }

    @AfterAll
    static void tearDown() throws Exception {
        sql(CLEAN);
    }

    /**
     * Joins the first column of every row with commas and gives "" when there are none. Booleans
     * come back as the driver's text, such as "TRUE".
     */
    static String query(String select) throws Exception {
        StringBuilder out = new StringBuilder();
        try (Connection c = RelationalAPI.getInstance().getConnection(); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(select)) {
            while (rs.next()) {
                out.append(out.length() == 0 ? "" : ",").append(rs.getString(1));
            }
        }
        return out.toString();
    }

    /** A new profile configuration's DataObject, holding only its ConfigData row. */
    static DataObject newConfig(long configDataId, int configId) throws Exception {
        // Only the ConfigData row is added here; the bean under test adds the item, extension,
        // payload and app rows. The fixed CONFIG_DATA_ID keeps every resulting row within CLEAN's
        // range.
        DataObject dataObject = new WritableDataObject();
        Row configData = new Row("ConfigData");
        configData.set("CONFIG_DATA_ID", configDataId);
        configData.set("CONFIG_ID", configId);
        dataObject.addRow(configData);
        return dataObject;
    }

    /** A stored configuration's item, extension, payload and app rows, as an edit loads them. */
    static DataObject storedConfig(long configDataId, String payloadTable) throws Exception {
        // Left joins keep an item whose extension, payload or app rows are missing. Selecting
        // every column of each table gives the bean the same tables it would see on a real edit.
        SelectQuery query = new SelectQueryImpl(Table.getTable("ConfigDataItem"));
        query.addSelectColumn(Column.getColumn("ConfigDataItem", "*"));
        for (String table : new String[]{"MdConfigDataItemExtn", payloadTable, "MDConfigToApps"}) {
            query.addJoin(new Join("ConfigDataItem", table, new String[]{"CONFIG_DATA_ITEM_ID"}, new String[]{"CONFIG_DATA_ITEM_ID"}, Join.LEFT_JOIN));
            query.addSelectColumn(Column.getColumn(table, "*"));
        }
        query.setCriteria(new Criteria(Column.getColumn("ConfigDataItem", "CONFIG_DATA_ID"), configDataId, QueryConstants.EQUAL));
        return DataAccess.get(query);
    }

    /**
     * Each configuration here holds a single item, so the result is one id, spliced as text into
     * the SQL below.
     */
    static String item(long configDataId) throws Exception {
        return query("SELECT CONFIG_DATA_ITEM_ID FROM ConfigDataItem WHERE CONFIG_DATA_ID = " + configDataId);
    }

    @Test
    void restrictionFormIsSavedThenEditedWithItsApps() throws Exception {
        DataObject dataObject = newConfig(6501L, 6501);
        // APPS_LIST is a JSON array held inside a string, with the app group ids themselves as
        // strings.
        JSONObject form = new JSONObject().put("TABLE_NAME", "AndroidRestrictionsPolicy").put("ALLOW_CAMERA", false)
                .put("ALLOW_BLUETOOTH", true).put("APPS_LIST", "[{\"APP_GROUP_ID\":\"6521\"}]");
        // The first argument is an empty JSON object, and the forms come as an array, one per
        // payload.
        new AndroidRestrictionFormBean().dynaFormToDO(new JSONObject(), new JSONObject[]{form}, dataObject);
        DataAccess.add(dataObject);
        String item = item(6501L);
        // Returns the camera value, then the bluetooth value, each read as text.
        assertEquals("FALSE,TRUE", query("SELECT ALLOW_CAMERA FROM AndroidRestrictionsPolicy WHERE CONFIG_DATA_ITEM_ID = " + item
                + " UNION ALL SELECT ALLOW_BLUETOOTH FROM AndroidRestrictionsPolicy WHERE CONFIG_DATA_ITEM_ID = " + item));
        assertEquals("6521", query("SELECT APP_GROUP_ID FROM MDConfigToApps WHERE CONFIG_DATA_ITEM_ID = " + item));
        // The extension row records the form's TABLE_NAME as the payload name.
        assertEquals("AndroidRestrictionsPolicy", query("SELECT PAYLOAD_NAME FROM MdConfigDataItemExtn WHERE CONFIG_DATA_ITEM_ID = " + item));

        DataObject stored = storedConfig(6501L, "AndroidRestrictionsPolicy");
        // The edit names the stored item by its id and leaves out ALLOW_BLUETOOTH.
        JSONObject edit = new JSONObject().put("TABLE_NAME", "AndroidRestrictionsPolicy").put("CONFIG_DATA_ITEM_ID", Long.parseLong(item))
                .put("ALLOW_CAMERA", true).put("APPS_LIST", "[{\"APP_GROUP_ID\":\"6523\"}]");
        new AndroidRestrictionFormBean().dynaFormToDO(new JSONObject(), new JSONObject[]{edit}, stored);
        DataAccess.update(stored);
        // Camera is now TRUE, and bluetooth, absent from the edit, keeps its stored TRUE.
        assertEquals("TRUE,TRUE", query("SELECT ALLOW_CAMERA FROM AndroidRestrictionsPolicy WHERE CONFIG_DATA_ITEM_ID = " + item
                + " UNION ALL SELECT ALLOW_BLUETOOTH FROM AndroidRestrictionsPolicy WHERE CONFIG_DATA_ITEM_ID = " + item));
        // The app list is replaced, not merged: 6521 is gone and only 6523 remains.
        assertEquals("6523", query("SELECT APP_GROUP_ID FROM MDConfigToApps WHERE CONFIG_DATA_ITEM_ID = " + item));
        // The edit keeps the extension row of the same item rather than adding another.
        assertEquals(item, query("SELECT CONFIG_DATA_ITEM_ID FROM MdConfigDataItemExtn WHERE CONFIG_DATA_ITEM_ID = " + item));
    }

    @Test
    void certificateFormReachesThePolicyAndItsCloneLosesTheCredential() throws Exception {
        DataObject dataObject = newConfig(6502L, 6502);
        // MD_PROFILE_TO_APPS names the table for the app rows. Without it the certificate bean
        // fails, as the last test checks.
        JSONObject form = new JSONObject().put("TABLE_NAME", "CertificatePolicy").put("MD_PROFILE_TO_APPS", "MDConfigToApps")
                .put("CERTIFICATE_ID", 6541L).put("URL_PATTERN", "https://g6.example/.*").put("APPS_LIST", "[{\"APP_GROUP_ID\":\"6521\"}]");
        AndroidCertificatePolicyBean bean = new AndroidCertificatePolicyBean();
        bean.dynaFormToDO(new JSONObject(), new JSONObject[]{form}, dataObject);
        DataAccess.add(dataObject);
        // Linking the configuration to collection 6512 lets getConfigurationDataItems find it by
        // collection.
        sql("INSERT INTO CfgDataToCollection (COLLECTION_ID, CONFIG_DATA_ID) VALUES (6512, 6502)");

        DataObject fromDB = (DataObject) MDMConfigUtil.getConfigurationDataItems(6512L).get(0);
        // The rule's alias comes from certificate 6541, and its package name comes from app group
        // 6521's identifier. This shows that the ids saved by the bean resolve through both
        // tables.
        List<ChoosePrivateKeyRule> rules = new DO2CertificatePolicyHandler().addPolicy(new Policy(), fromDB, new Properties()).getChoosePrivateKeyRules();
        assertEquals(1, rules.size());
        assertEquals("g6-alias", rules.get(0).getPrivateKeyAlias());
        assertEquals("https://g6.example/.*", rules.get(0).getUrlPattern());
        assertEquals(List.of("com.g6.browser"), rules.get(0).getPackageNames());

        // Loaded a second time so the clone target is its own DataObject, separate from the
        // source.
        DataObject clone = (DataObject) MDMConfigUtil.getConfigurationDataItems(6512L).get(0);
        // The clone drops the credential certificate rows but keeps its policy row.
        bean.cloneConfigDO(6502, fromDB, clone);
        assertFalse(clone.containsTable("CredentialCertificateInfo"));
        assertTrue(clone.containsTable("CertificatePolicy"));
    }

    @Test
    void workspaceCloneToAnotherCustomerPointsAtThatCustomersApps() throws Exception {
        DataObject dataObject = newConfig(6503L, 6503);
        JSONObject form = new JSONObject().put("TABLE_NAME", "AndroidWorkDataSecurityPolicy").put("ALLOW_CROSS_PROFILE_COPY_PASTE", false)
                .put("APPS_LIST", "[{\"APP_GROUP_ID\":\"6521\"},{\"APP_GROUP_ID\":\"6523\"}]");
        WorkSpaceSecurityFormBeanExtn bean = new WorkSpaceSecurityFormBeanExtn();
        bean.dynaFormToDO(new JSONObject(), new JSONObject[]{form}, dataObject);
        DataAccess.add(dataObject);
        // The collection, profile and customer links tie the source to customer 6531, whose apps
        // the form named.
        sql("INSERT INTO CfgDataToCollection (COLLECTION_ID, CONFIG_DATA_ID) VALUES (6513, 6503);"
                + "INSERT INTO ProfileToCollection (PROFILE_ID, COLLECTION_ID) VALUES (6560, 6513);"
                + "INSERT INTO ProfileToCustomerRel (PROFILE_ID, CUSTOMER_ID) VALUES (6560, 6531)");

        // Loads the configuration with its apps, the apps' identifiers and its profile's customer.
        // Because of the inner joins, it would find nothing without the link rows just inserted.
        SelectQuery query = new SelectQueryImpl(Table.getTable("ConfigData"));
        query.addJoin(new Join("ConfigData", "ConfigDataItem", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("ConfigDataItem", "MDConfigToApps", new String[]{"CONFIG_DATA_ITEM_ID"}, new String[]{"CONFIG_DATA_ITEM_ID"}, Join.LEFT_JOIN));
        query.addJoin(new Join("MDConfigToApps", "MdAppGroupDetails", new String[]{"APP_GROUP_ID"}, new String[]{"APP_GROUP_ID"}, Join.LEFT_JOIN));
        query.addJoin(new Join("ConfigData", "CfgDataToCollection", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("CfgDataToCollection", "ProfileToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("ProfileToCollection", "ProfileToCustomerRel", new String[]{"PROFILE_ID"}, new String[]{"PROFILE_ID"}, Join.INNER_JOIN));
        for (String table : new String[]{"ConfigData", "ConfigDataItem", "MDConfigToApps", "MdAppGroupDetails", "ProfileToCustomerRel"}) {
            query.addSelectColumn(Column.getColumn(table, "*"));
        }
        query.setCriteria(new Criteria(Column.getColumn("ConfigData", "CONFIG_DATA_ID"), 6503L, QueryConstants.EQUAL));
        DataObject fromDB = DataAccess.get(query);

        // The clone for customer 6532, as the clone copies the rows.
        DataObject clone = newConfig(6504L, 6503);
        Row cloneItem = new Row("ConfigDataItem");
        cloneItem.set("CONFIG_DATA_ID", 6504L);
        clone.addRow(cloneItem);
        for (String app : new String[]{"6521", "6523"}) {
            Row appRow = new Row("MDConfigToApps");
            appRow.set("CONFIG_DATA_ITEM_ID", cloneItem.get("CONFIG_DATA_ITEM_ID"));
            appRow.set("APP_GROUP_ID", Long.valueOf(app));
            clone.addRow(appRow);
        }
        // The target's customer is 6532, under profile 6561.
        Row customer = new Row("ProfileToCustomerRel");
        customer.set("PROFILE_ID", 6561L);
        customer.set("CUSTOMER_ID", 6532L);
        clone.addRow(customer);

        // Group 6521 (com.g6.browser of customer 6531) is mapped to 6522, the group with the same
        // identifier for 6532. Group 6523 has no counterpart for 6532 and stays as it is.
        bean.cloneConfigDO(6503, fromDB, clone);
        DataAccess.add(clone);
        assertEquals("6522,6523", query("SELECT APP_GROUP_ID FROM MDConfigToApps WHERE CONFIG_DATA_ITEM_ID = " + item(6504L) + " ORDER BY APP_GROUP_ID"));
        // The source item keeps its own apps unchanged.
        assertEquals("6521,6523", query("SELECT APP_GROUP_ID FROM MDConfigToApps WHERE CONFIG_DATA_ITEM_ID = " + item(6503L) + " ORDER BY APP_GROUP_ID"));
    }

    @Test
    void badFormsFailWithTheSaveErrorCode() throws Exception {
        // A non-numeric app group id.
        JSONObject badApp = new JSONObject().put("TABLE_NAME", "AndroidRestrictionsPolicy").put("APPS_LIST", "[{\"APP_GROUP_ID\":\"browser\"}]");
        SyMException restriction = assertThrows(SyMException.class,
                () -> new AndroidRestrictionFormBean().dynaFormToDO(new JSONObject(), new JSONObject[]{badApp}, newConfig(6505L, 6505)));
        // Both bad forms give the same code, 1002, and neither configuration is ever saved.
        assertEquals(1002, restriction.getErrorCode());
        // A certificate form without MD_PROFILE_TO_APPS.
        JSONObject noAppTable = new JSONObject().put("TABLE_NAME", "CertificatePolicy").put("CERTIFICATE_ID", 6541L);
        SyMException certificate = assertThrows(SyMException.class,
                () -> new AndroidCertificatePolicyBean().dynaFormToDO(new JSONObject(), new JSONObject[]{noAppTable}, newConfig(6506L, 6506)));
        assertEquals(1002, certificate.getErrorCode());
    }
}
