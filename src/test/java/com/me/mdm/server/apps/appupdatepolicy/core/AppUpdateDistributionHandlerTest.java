/*
 * Runs AppUpdateDistributionHandler.executeAppUpdateDistribution on an app group with two devices,
 * 5402 and 5403. Both have catalog rows pointing from published app 5401 to approved app 5402, and
 * both sit on the profile's old collection. Each test builds its Properties through distribution,
 * which also inserts the package row with the play-app flag. It then checks, per device, the new
 * collection's CollnToResources status, the count of install commands queued for the new
 * collection, and the profile and catalog rows. Setup runs before every test and cleanUp after,
 * within resource ids 5401 to 5409.
 */
package com.me.mdm.server.apps.appupdatepolicy.core;

import static com.me.devicemanagement.framework.server.util.TestDatabase.execute;
import static com.me.devicemanagement.framework.server.util.TestDatabase.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.util.MDMUtil;

import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * An approved app update distributed to the policy's target devices: devices that have the app
 * get it silently, the others through the catalog.
 */
class AppUpdateDistributionHandlerTest {

    /**
     * Several of these ids share the value 5401 but live in different tables. The old and new
     * collections hold app ids 5401 and 5402 respectively.
     */
    private static final long CUSTOMER = 5401L;
    private static final long APP_GROUP = 5401L;
    private static final long PACKAGE = 5401L;
    private static final long PROFILE = 5401L;
    private static final long OLD_COLLECTION = 5401L;
    private static final long NEW_COLLECTION = 5402L;
    private static final long USER = 5401L;

    @BeforeEach
    void appWithAnApprovedUpdate() throws Exception {
        execute("INSERT INTO MdAppGroupDetails (APP_GROUP_ID, IDENTIFIER, PLATFORM_TYPE, CUSTOMER_ID) VALUES (?, 'com.g5.update', 2, ?)", APP_GROUP, CUSTOMER);
        // Both the current app 5401 and the approved app 5402 belong to the group, and each gets
        // its own collection on the next line.
        execute("INSERT INTO MdAppToGroupRel (APP_GROUP_ID, APP_ID) VALUES (?, 5401), (?, 5402)", APP_GROUP, APP_GROUP);
        execute("INSERT INTO MdAppToCollection (APP_ID, COLLECTION_ID) VALUES (5401, ?), (5402, ?)", OLD_COLLECTION, NEW_COLLECTION);
        execute("INSERT INTO AppGroupToCollection (APP_GROUP_ID, COLLECTION_ID) VALUES (?, ?)", APP_GROUP, OLD_COLLECTION);
        execute("INSERT INTO ProfileToCollection (PROFILE_ID, COLLECTION_ID) VALUES (?, ?)", PROFILE, OLD_COLLECTION);
        // Both devices get the same catalog row and the same recent-profile row on the old
        // collection, so they differ only in the installed-app row added after the loop.
        for (long device : new long[]{5402L, 5403L}) {
            execute("INSERT INTO MdAppCatalogToResource (RESOURCE_ID, APP_GROUP_ID, PUBLISHED_APP_ID, APPROVED_APP_ID, STATUS) VALUES (?, ?, 5401, 5402, 2)", device, APP_GROUP);
            execute("INSERT INTO RecentProfileForResource (RESOURCE_ID, PROFILE_ID, COLLECTION_ID, ASSOCIATED_BY) VALUES (?, ?, ?, ?)", device, PROFILE, OLD_COLLECTION, USER);
        }
        // the app is on 5402 only
        execute("INSERT INTO MdInstalledAppResourceRel (RESOURCE_ID, APP_ID) VALUES (5402, 5401)");
    }

    @AfterEach
    void cleanUp() throws Exception {
        // Tables keyed by resource are cleared by the device range. The others are cleared by
        // their own profile, policy, group or collection ids, with the group row last.
        for (String table : new String[]{"MdAppCatalogToResource", "RecentProfileForResource", "MdInstalledAppResourceRel", "CollnToResources", "MdCommandsToDevice"}) {
            execute("DELETE FROM " + table + " WHERE RESOURCE_ID BETWEEN 5401 AND 5409");
        }
        execute("DELETE FROM MDMResourceToDeploymentConfigs WHERE PROFILE_ID = ?", PROFILE);
        execute("DELETE FROM AppDeploymentPolicy WHERE DEPLOYMENT_POLICY_ID = 5401");
        execute("DELETE FROM ProfileToCollection WHERE PROFILE_ID = ?", PROFILE);
        execute("DELETE FROM AppGroupToCollection WHERE APP_GROUP_ID = ?", APP_GROUP);
        execute("DELETE FROM MdAppToCollection WHERE COLLECTION_ID IN (?, ?)", OLD_COLLECTION, NEW_COLLECTION);
        execute("DELETE FROM MdAppToGroupRel WHERE APP_GROUP_ID = ?", APP_GROUP);
        execute("DELETE FROM MdPackageToAppGroup WHERE APP_GROUP_ID = ?", APP_GROUP);
        execute("DELETE FROM MdAppGroupDetails WHERE APP_GROUP_ID = ?", APP_GROUP);
    }

    /** The properties the policy run hands over: the target devices and the app's package rows. */
    private static Properties distribution(boolean playApp) throws Exception {
        // The package row is inserted here rather than in setup because its
        // IS_PURCHASED_FROM_PORTAL flag differs per test. cleanUp deletes it.
        execute("INSERT INTO MdPackageToAppGroup (PACKAGE_ID, APP_GROUP_ID, IS_PURCHASED_FROM_PORTAL) VALUES (?, ?, ?)", PACKAGE, APP_GROUP, playApp);
        // resourceDO holds one in-memory RecentProfileForResource row per target device. These
        // rows name the devices without being written to the table.
        DataObject resourceDO = MDMUtil.getPersistence().constructDataObject();
        for (long device : new long[]{5402L, 5403L}) {
            Row row = new Row("RecentProfileForResource");
            row.set("RESOURCE_ID", device);
            row.set("PROFILE_ID", PROFILE);
            resourceDO.addRow(row);
        }
        // appGroupDO carries the package-to-group link, the package and the user who added it,
        // built in memory with the same ids as the stored rows.
        DataObject appGroupDO = MDMUtil.getPersistence().constructDataObject();
        Row packageToGroup = new Row("MdPackageToAppGroup");
        packageToGroup.set("PACKAGE_ID", PACKAGE);
        packageToGroup.set("APP_GROUP_ID", APP_GROUP);
        appGroupDO.addRow(packageToGroup);
        Row mdPackage = new Row("MdPackage");
        mdPackage.set("PACKAGE_ID", PACKAGE);
        mdPackage.set("PACKAGE_ADDED_BY", USER);
        appGroupDO.addRow(mdPackage);
        Row user = new Row("AaaUser");
        user.set("USER_ID", USER);
        user.set("FIRST_NAME", "g5 admin");
        appGroupDO.addRow(user);

        Properties properties = new Properties();
        // groupDO is passed empty, so no group targets are given.
        properties.put("groupDO", MDMUtil.getPersistence().constructDataObject());
        properties.put("resourceDO", resourceDO);
        properties.put("appGroupDO", appGroupDO);
        // anytimeDistribution is given as the string "true", not a Boolean.
        properties.put("anytimeDistribution", "true");
        return properties;
    }

    private static Object collnStatus(long device) throws Exception {
        return value("SELECT STATUS FROM CollnToResources WHERE RESOURCE_ID = ? AND COLLECTION_ID = ?", device, NEW_COLLECTION);
    }

    private static long installCommands(long device) throws Exception {
        // Counts queued commands whose UUID is the install command for the new collection, here
        // InstallApplication;Collection=5402. COUNT comes back as a Number whose type depends on
        // the driver, hence the cast.
        return ((Number) value("SELECT COUNT(*) FROM MdCommandsToDevice d JOIN MdCommands c ON c.COMMAND_ID = d.COMMAND_ID WHERE d.RESOURCE_ID = ? AND c.COMMAND_UUID = ?",
                device, "InstallApplication;Collection=" + NEW_COLLECTION)).longValue();
    }

    @Test
    void devicesWithTheAppUpdateSilentlyAndTheOthersThroughTheCatalog() throws Exception {
        AppUpdateDistributionHandler.executeAppUpdateDistribution(distribution(false), CUSTOMER);

        // 5402 has the app installed, so it is expected to get status 3 and one install command.
        // 5403 gets status 12 and no command, its recent profile moves to the new collection, and
        // its catalog's published app switches to 5402.
        assertEquals(3, collnStatus(5402L));
        assertEquals(1, installCommands(5402L));
        assertEquals(12, collnStatus(5403L));
        assertEquals(0, installCommands(5403L));
        assertEquals(NEW_COLLECTION, value("SELECT COLLECTION_ID FROM RecentProfileForResource WHERE RESOURCE_ID = 5403 AND PROFILE_ID = ?", PROFILE));
        assertEquals(5402L, value("SELECT PUBLISHED_APP_ID FROM MdAppCatalogToResource WHERE RESOURCE_ID = 5403 AND APP_GROUP_ID = ?", APP_GROUP));
    }

    @Test
    void aDeviceUnderASilentInstallPolicyGetsTheUpdateSilentlyWithoutTheApp() throws Exception {
        // A deployment config with FORCE_APP_INSTALL set, attached to 5403 for this profile, is
        // expected to make 5403 get the command just like a device that has the app.
        execute("INSERT INTO AppDeploymentPolicy (DEPLOYMENT_POLICY_ID, FORCE_APP_INSTALL) VALUES (5401, TRUE)");
        execute("INSERT INTO MDMResourceToDeploymentConfigs (RESOURCE_ID, PROFILE_ID, DEPLOYMENT_CONFIG_ID) VALUES (5403, ?, 5401)", PROFILE);
        AppUpdateDistributionHandler.executeAppUpdateDistribution(distribution(false), CUSTOMER);

        assertEquals(3, collnStatus(5403L));
        assertEquals(1, installCommands(5403L));
    }

    @Test
    void aPlayAppIsNotPushedToDevicesWithoutItsFeature() throws Exception {
        // With the play-app flag set, neither device gets a row for the new collection, and 5403's
        // catalog still points at app 5401.
        AppUpdateDistributionHandler.executeAppUpdateDistribution(distribution(true), CUSTOMER);

        assertNull(collnStatus(5402L));
        assertNull(collnStatus(5403L));
        assertEquals(5401L, value("SELECT PUBLISHED_APP_ID FROM MdAppCatalogToResource WHERE RESOURCE_ID = 5403 AND APP_GROUP_ID = ?", APP_GROUP));
    }
}
