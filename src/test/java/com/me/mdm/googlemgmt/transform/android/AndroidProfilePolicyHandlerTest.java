/*
 * Checks that building the Android payload for a profile collection puts in the update mask only
 * the policy fields that profile owns, for both install and removal. Each of the two collections
 * links to one config data row with a different CONFIG_ID, so each handler instance sees a single
 * profile.
 */
package com.me.mdm.googlemgmt.transform.android;

import static com.me.mdm.server.start.TestDatabase.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** A profile's payload patches only that profile's policy fields. */
class AndroidProfilePolicyHandlerTest {

    @AfterAll
    static void cleanUp() throws Exception {
        sql("DELETE FROM CfgDataToCollection WHERE COLLECTION_ID IN (4601, 4602); DELETE FROM ConfigData WHERE CONFIG_DATA_ID IN (4601, 4602)");
    }

    @Test
    void installingOrRemovingAProfileMasksOnlyItsOwnFields() throws Exception {
        // Cleans first so rows left by an earlier failed run do not break the inserts.
        cleanUp();
        sql("INSERT INTO ConfigData (CONFIG_DATA_ID, CONFIG_ID) VALUES (4601, 565), (4602, 185);"
                + "INSERT INTO CfgDataToCollection (COLLECTION_ID, CONFIG_DATA_ID) VALUES (4601, 4601), (4602, 4602)");
        AndroidProfilePolicyHandler efrp = new AndroidProfilePolicyHandler();
        efrp.getAndroidPayLoad(4601L, false);
        assertEquals(Set.of("frpAdminEmails"), efrp.getUpdateMask());
        AndroidProfilePolicyHandler passcode = new AndroidProfilePolicyHandler();
        // With true as the second argument the password policies come back empty, while the mask
        // still names passwordPolicies, so that field is the one patched.
        assertTrue(passcode.getAndroidPayLoad(4602L, true).getPasswordPolicies().isEmpty());
        assertEquals(Set.of("passwordPolicies"), passcode.getUpdateMask());
    }
}
