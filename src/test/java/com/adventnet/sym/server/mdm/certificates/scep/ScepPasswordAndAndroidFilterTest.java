/*
 * Checks two SCEP parts against fixed database rows. The first is the MDM SCEP server's password
 * getter, which gives each device its own challenge password. The second is the Android filter,
 * which marks Android devices as not applicable and then sets them to failed when their collection
 * uses an external http SCEP server. setUp builds two devices, three servers and two collections.
 * Collection 1211 pairs the http NDES server with the MDM server, and 1212 pairs the https one
 * with it.
 */
package com.adventnet.sym.server.mdm.certificates.scep;

import static com.me.devicemanagement.framework.server.util.TestDatabase.execute;
import static com.me.devicemanagement.framework.server.util.TestDatabase.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.persistence.PersistenceInitializer;
import com.adventnet.sym.server.mdm.certificates.integrations.certificateauthority.mdmscep.MdmScepServerPasswordGetter;
import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Local challenge passwords of an MDM SCEP server and the Android http-SCEP filter. */
class ScepPasswordAndAndroidFilterTest {

    /**
     * Resource ids of the Android and iOS devices. Each constant matches a row inserted in setUp.
     */
    private static final long ANDROID = 1201L;
    private static final long IOS = 1202L;
    /**
     * SCEP server ids: 1203 has an http URL, 1204 an https URL, and 1205 is the MDM SCEP server.
     */
    private static final long HTTP_NDES = 1203L;
    private static final long HTTPS_NDES = 1204L;
    private static final long MDM_SCEP = 1205L;
    /**
     * Collection 1211 links the http NDES server, and 1212 links the https one.
     */
    private static final long COLLECTION_HTTP = 1211L;
    private static final long COLLECTION_HTTPS = 1212L;

    @BeforeAll
    static void setUp() throws Exception {
        PersistenceInitializer.initializeRelationalAPI(System.getProperty("server.home") + File.separator + "conf");
        // Runs the @AfterAll cleanup first, so rows left by an aborted run do not break the
        // inserts.
        cleanUp();
        // 1201 gets PLATFORM_TYPE 2 and 1202 gets PLATFORM_TYPE 1.
        execute("INSERT INTO ManagedDevice (RESOURCE_ID, MANAGED_STATUS, PLATFORM_TYPE) VALUES (1201, 2, 2), (1202, 2, 1)");
        execute("INSERT INTO ScepServer (SCEP_ID, SERVER_TYPE, SERVER_URL) VALUES (1203, 2, 'http://ndes.example/certsrv/mscep'), (1204, 2, 'https://ndes.example/certsrv/mscep'), (1205, 1, 'http://mdm.local/mdm/scep')");
        execute("INSERT INTO IdentityCertificateToCollection (COLLECTION_ID, IDENTITY_CERT_ID) VALUES (1211, 1203), (1211, 1205), (1212, 1204), (1212, 1205)");
        // Both devices start at STATUS 12 in collection 1211. The later test checks that only the
        // Android row changes.
        execute("INSERT INTO CollnToResources (COLLECTION_ID, RESOURCE_ID, STATUS) VALUES (1211, 1201, 12), (1211, 1202, 12)");
    }

    @AfterAll
    static void cleanUp() throws Exception {
        execute("DELETE FROM ManagedDevice WHERE RESOURCE_ID IN (1201, 1202)");
        execute("DELETE FROM ScepServer WHERE SCEP_ID IN (1203, 1204, 1205)");
        execute("DELETE FROM IdentityCertificateToCollection WHERE COLLECTION_ID IN (1211, 1212)");
        execute("DELETE FROM CollnToResources WHERE COLLECTION_ID IN (1211, 1212)");
    }

    @Test
    void mdmScepServerGivesEachDeviceItsOwnPassword() throws Exception {
        // Passwords are requested from the MDM SCEP server (1205) for both devices in one call.
        Map<Long, PasswordResponse> passwords = new MdmScepServerPasswordGetter().getPasswordsFromScepServer(DynamicScepServer.getScepServerForScepId(MDM_SCEP), Arrays.asList(ANDROID, IOS));
        assertEquals(new HashSet<>(Arrays.asList(ANDROID, IOS)), passwords.keySet());
        assertEquals(PasswordRequestStatus.SUCCESS, passwords.get(ANDROID).getPasswordRequestStatus());
        // A generated password must have at least 16 characters.
        assertTrue(passwords.get(ANDROID).getPassword().length() >= 16);
        // The two devices must get different passwords.
        assertNotEquals(passwords.get(ANDROID).getPassword(), passwords.get(IOS).getPassword());
    }

    @Test
    void androidDevicesAreNotApplicableOnlyForAnExternalHttpScepServer() {
        AndroidScepNotApplicableHandler handler = new AndroidScepNotApplicableHandler();
        List<Long> resources = Arrays.asList(ANDROID, IOS);
        // With an http server in the collection, only the Android device is returned.
        assertEquals(Arrays.asList(ANDROID), handler.getNotApplicableDeviceList(resources, COLLECTION_HTTP, null, 1L));
        // The https server in collection 1212 makes no device not applicable.
        assertTrue(handler.getNotApplicableDeviceList(resources, COLLECTION_HTTPS, null, 1L).isEmpty());
        // An iOS-only list gives nothing, even with the http server.
        assertTrue(handler.getNotApplicableDeviceList(Arrays.asList(IOS), COLLECTION_HTTP, null, 1L).isEmpty());
    }

    @Test
    void notApplicableDevicesAreMarkedFailedWithTheHttpRemark() throws Exception {
        new AndroidScepNotApplicableHandler().setNotApplicableStatus(Arrays.asList(ANDROID), COLLECTION_HTTP);
        // The Android row moves from 12 to STATUS 7 and gets the http remark key.
        assertEquals(7, value("SELECT STATUS FROM CollnToResources WHERE COLLECTION_ID = 1211 AND RESOURCE_ID = 1201"));
        assertEquals("mdm.scep.remarks.http_not_allowed_for_android", value("SELECT REMARKS FROM CollnToResources WHERE COLLECTION_ID = 1211 AND RESOURCE_ID = 1201"));
        // The iOS row in the same collection keeps STATUS 12, because only the listed resources
        // are updated.
        assertEquals(12, value("SELECT STATUS FROM CollnToResources WHERE COLLECTION_ID = 1211 AND RESOURCE_ID = 1202"));
    }
}
