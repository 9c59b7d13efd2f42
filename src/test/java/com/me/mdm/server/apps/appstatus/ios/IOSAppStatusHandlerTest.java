/*
 * Drives IOSDDMAppResponseParser and IOSAppStatusHandler end to end against database rows.
 * setUpCatalog inserts one customer's app group, published app, package, collection and model
 * once. Each test then gives a device its own resource id with catalog and collection rows through
 * device, sends a status report through report, and reads the resulting rows back through catalog,
 * collection and value. Resource ids 5101 to 5109 keep the tests apart. cleanUp runs both before
 * the setup and after all tests, so leftovers from an interrupted run do not break the inserts.
 */
package com.me.mdm.server.apps.appstatus.ios;

import static com.me.devicemanagement.framework.server.util.TestDatabase.execute;
import static com.me.devicemanagement.framework.server.util.TestDatabase.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A device's declarative-management app status report applied through the parser and the iOS
 * status handler (the entry the DDM status check-in calls).
 */
class IOSAppStatusHandlerTest {

    /**
     * These ids share one value, but each names a row in a different table, so they do not
     * collide.
     */
    private static final long CUSTOMER = 5101L;
    private static final long APP_GROUP = 5101L;
    private static final long PUBLISHED_APP = 5101L;
    private static final long COLLECTION = 5101L;
    private static final String BUNDLE = "com.g5.app1";

    @BeforeAll
    static void setUpCatalog() throws Exception {
        // Deleting first lets the inserts succeed even when a previous run stopped before its own
        // cleanup.
        cleanUp();
        execute("INSERT INTO MdAppGroupDetails (APP_GROUP_ID, IDENTIFIER, PLATFORM_TYPE, CUSTOMER_ID, GROUP_DISPLAY_NAME) VALUES (?, ?, 1, ?, 'G5 App')", APP_GROUP, BUNDLE, CUSTOMER);
        execute("INSERT INTO MdAppDetails (APP_ID, APP_NAME, IDENTIFIER, APP_VERSION, APP_NAME_SHORT_VERSION, PLATFORM_TYPE, BUNDLE_SIZE, CUSTOMER_ID) VALUES (?, 'G5 App', ?, '2.0', '200', 1, 1000, ?)", PUBLISHED_APP, BUNDLE, CUSTOMER);
        // The incompatibility test depends on this SUPPORTED_DEVICES value together with the
        // MODEL_TYPE inserted for model 5101 below.
        execute("INSERT INTO MdPackageToAppData (APP_ID, APP_GROUP_ID, PACKAGE_ID, SUPPORTED_DEVICES, STORE_URL) VALUES (?, ?, 5101, 2, 'https://apps.example/g5')", PUBLISHED_APP, APP_GROUP);
        execute("INSERT INTO MdPackageToAppGroup (PACKAGE_ID, APP_GROUP_ID, PACKAGE_TYPE) VALUES (5101, ?, 0)", APP_GROUP);
        execute("INSERT INTO MdAppToCollection (APP_ID, COLLECTION_ID) VALUES (?, ?)", PUBLISHED_APP, COLLECTION);
        execute("INSERT INTO MdModelInfo (MODEL_ID, MODEL_TYPE) VALUES (5101, 1)");
    }

    @AfterAll
    static void cleanUp() throws Exception {
        // Deletes rows that refer to others before the rows they refer to: device-level rows
        // first, then collection and package links, then app details, and the group last.
        // MdAppToGroupRel is cleared because the handler can add rows to it.
        execute("DELETE FROM MdAppToGroupRel WHERE APP_GROUP_ID = ?", APP_GROUP);
        execute("DELETE FROM MdInstalledAppResourceRel WHERE RESOURCE_ID BETWEEN 5101 AND 5109");
        execute("DELETE FROM MdAppCatalogToResource WHERE RESOURCE_ID BETWEEN 5101 AND 5109");
        execute("DELETE FROM CollnToResources WHERE RESOURCE_ID BETWEEN 5101 AND 5109");
        execute("DELETE FROM MdDeviceInfo WHERE RESOURCE_ID BETWEEN 5101 AND 5109");
        execute("DELETE FROM MdModelInfo WHERE MODEL_ID = 5101");
        execute("DELETE FROM MdAppToCollection WHERE COLLECTION_ID = ?", COLLECTION);
        execute("DELETE FROM MdPackageToAppGroup WHERE APP_GROUP_ID = ?", APP_GROUP);
        execute("DELETE FROM MdPackageToAppData WHERE APP_GROUP_ID = ?", APP_GROUP);
        execute("DELETE FROM MdAppDetails WHERE CUSTOMER_ID = ?", CUSTOMER);
        execute("DELETE FROM MdAppGroupDetails WHERE APP_GROUP_ID = ?", APP_GROUP);
    }

    /** The app is in the device's catalog and collection, with the given previous state. */
    private static void device(long resourceId, int catalogStatus, int collnStatus, String remarks, Long installedAppId) throws Exception {
        // Every device uses model 5101 and OS 17.0. installedAppId may be null for an app the
        // device has never reported.
        execute("INSERT INTO MdDeviceInfo (RESOURCE_ID, MODEL_ID, OS_VERSION, CELLULAR_TECHNOLOGY) VALUES (?, 5101, '17.0', 0)", resourceId);
        execute("INSERT INTO MdAppCatalogToResource (RESOURCE_ID, APP_GROUP_ID, PUBLISHED_APP_ID, INSTALLED_APP_ID, STATUS, REMARKS) VALUES (?, ?, ?, ?, ?, ?)",
                resourceId, APP_GROUP, PUBLISHED_APP, installedAppId, catalogStatus, remarks);
        // The collection row gets the same remarks as the catalog row.
        execute("INSERT INTO CollnToResources (COLLECTION_ID, RESOURCE_ID, STATUS, REMARKS) VALUES (?, ?, ?, ?)", COLLECTION, resourceId, collnStatus, remarks);
    }

    /**
     * Wraps the entry in the message.mdm.app array the parser reads and adds the group's bundle
     * identifier, so callers give only state and version keys. The put changes the caller's
     * JSONObject itself.
     */
    private static void report(long resourceId, JSONObject app) throws Exception {
        JSONObject params = new JSONObject().put("RESOURCE_ID", resourceId).put("CUSTOMER_ID", CUSTOMER)
                .put("message", new JSONObject().put("mdm", new JSONObject().put("app", new JSONArray().put(app.put("identifier", BUNDLE)))));
        // The parser's output is handed to the handler's constructor, and updateManagedAppStatus
        // writes the changes.
        new IOSAppStatusHandler(new IOSDDMAppResponseParser().parseDeviceData(params)).updateManagedAppStatus();
    }

    private static Object catalog(long resourceId, String column) throws Exception {
        // The column name is spliced into the SQL text, while the resource and group ids are bound
        // as parameters.
        return value("SELECT " + column + " FROM MdAppCatalogToResource WHERE RESOURCE_ID = ? AND APP_GROUP_ID = ?", resourceId, APP_GROUP);
    }

    private static Object collection(long resourceId, String column) throws Exception {
        return value("SELECT " + column + " FROM CollnToResources WHERE RESOURCE_ID = ? AND COLLECTION_ID = ?", resourceId, COLLECTION);
    }

    @Test
    void aManagedThenRemovedAppIsRecordedForTheDevice() throws Exception {
        device(5101L, 1, 3, "dc.db.mdm.apps.status.Installing", null);

        // Versions 2.0 and 200 equal the published app's APP_VERSION and APP_NAME_SHORT_VERSION,
        // so the device is linked to PUBLISHED_APP rather than to a new app row.
        report(5101L, new JSONObject().put("state", "managed").put("short-version", "2.0").put("version", "200"));

        assertEquals(2, catalog(5101L, "STATUS"));
        assertEquals(PUBLISHED_APP, catalog(5101L, "INSTALLED_APP_ID"));
        assertEquals(6, collection(5101L, "STATUS"));
        assertEquals("dc.db.mdm.collection.Successfully_installed_the_app", collection(5101L, "REMARKS"));
        assertEquals(PUBLISHED_APP, value("SELECT APP_ID FROM MdInstalledAppResourceRel WHERE RESOURCE_ID = 5101"));

        // A second report with the same managed state, flagged _removed, must clear the
        // installed-app link and move the catalog status to 3. The collection status stays 6.
        report(5101L, new JSONObject().put("state", "managed").put("_removed", true));

        assertEquals(3, catalog(5101L, "STATUS"));
        assertEquals(6, collection(5101L, "STATUS"));
        assertNull(value("SELECT APP_ID FROM MdInstalledAppResourceRel WHERE RESOURCE_ID = 5101"));
    }

    @Test
    void anUnknownOlderVersionIsAddedAndMarkedNotUpgradable() throws Exception {
        device(5102L, 1, 3, null, null);

        // Version 1.0 with 100 matches no row in MdAppDetails. The handler is therefore expected
        // to create one, link it to the group and to the device, and give the catalog the
        // NotUpgradable remark with the package's STORE_URL after @@@<l>.
        report(5102L, new JSONObject().put("state", "managed").put("short-version", "1.0").put("version", "100"));

        Object newAppId = value("SELECT APP_ID FROM MdAppDetails WHERE CUSTOMER_ID = ? AND APP_VERSION = '1.0'", CUSTOMER);
        assertNotNull(newAppId);
        assertEquals("100", value("SELECT APP_NAME_SHORT_VERSION FROM MdAppDetails WHERE APP_ID = ?", newAppId));
        assertEquals(newAppId, value("SELECT APP_ID FROM MdAppToGroupRel WHERE APP_GROUP_ID = ?", APP_GROUP));
        assertEquals(newAppId, catalog(5102L, "INSTALLED_APP_ID"));
        assertEquals(newAppId, value("SELECT APP_ID FROM MdInstalledAppResourceRel WHERE RESOURCE_ID = 5102"));
        assertEquals("dc.db.mdm.apps.status.NotUpgradable@@@<l>https://apps.example/g5", catalog(5102L, "REMARKS"));
    }

    @Test
    void anEarlierInstallFailureKeepsItsStatusWhenAnOlderVersionIsReported() throws Exception {
        // Both rows start at status 7 with a Failed remark, and an installed app is already
        // recorded.
        device(5103L, 7, 7, "dc.db.mdm.apps.status.Failed", PUBLISHED_APP);

        // Version 1.5 is older than the published 2.0, and the assertions check that neither the
        // status nor the remark is overwritten.
        report(5103L, new JSONObject().put("state", "managed").put("short-version", "1.5").put("version", "150"));

        assertEquals(7, catalog(5103L, "STATUS"));
        assertEquals(7, collection(5103L, "STATUS"));
        assertEquals("dc.db.mdm.apps.status.Failed", collection(5103L, "REMARKS"));
    }

    @Test
    void anAppNeverInstalledOnAnUnsupportedModelIsIncompatible() throws Exception {
        // SUPPORTED_DEVICES 2 (iPad only), the device is an iPhone
        device(5104L, 1, 3, null, null);

        // The managed-but-uninstalled state carries no version keys.
        report(5104L, new JSONObject().put("state", "managed-but-uninstalled"));

        assertEquals(7, catalog(5104L, "STATUS"));
        assertEquals(7, collection(5104L, "STATUS"));
        assertEquals("mdm.agent.App_installation_failed_incompatible", collection(5104L, "REMARKS"));
    }

    @Test
    void anAppNotInTheDevicesCatalogChangesNothing() throws Exception {
        device(5105L, 1, 3, null, null);
        // Removing the catalog row leaves only the collection row, whose status 3 must come
        // through the report unchanged.
        execute("DELETE FROM MdAppCatalogToResource WHERE RESOURCE_ID = 5105");

        report(5105L, new JSONObject().put("state", "managed").put("short-version", "2.0"));

        assertEquals(3, collection(5105L, "STATUS"));
    }
}
