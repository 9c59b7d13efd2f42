/*
 * Checks that a stored sound-policy row becomes the Android ringtone/volume payload, and that a
 * missing row gives no payload. setUp clears both ids and stores only row 1701, so 1702 is sure to
 * be absent. payloadFor reads the table through persistence and passes the result to the
 * transformer. The test reads the JSON back section by section.
 */
package com.adventnet.sym.server.mdm.android.payload.transform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.PersistenceInitializer;
import com.adventnet.sym.server.mdm.android.payload.AndroidPayload;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import java.io.File;
import java.sql.Connection;
import java.sql.Statement;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Android ringtone/volume policy payload built from a stored MDMSoundConfigurationPolicy row. */
class DO2AndroidSoundConfigurationPayloadTest {

    @BeforeAll
    static void setUp() throws Exception {
        // The relational API must be initialised from the server's conf folder before any
        // connection is opened in sql().
        PersistenceInitializer.initializeRelationalAPI(System.getProperty("server.home") + File.separator + "conf");
        // Removes rows left by an earlier run, so the insert cannot clash and 1702 stays missing.
        sql("DELETE FROM MDMSoundConfigurationPolicy WHERE CONFIG_DATA_ITEM_ID IN (1701, 1702)");
        // Row 1701 holds RING_MODE 2, MEDIA_VOLUME 55, volume changes off and ringtone changes on;
        // the assertions below expect these same values.
        sql("INSERT INTO MDMSoundConfigurationPolicy (CONFIG_DATA_ITEM_ID, RING_MODE, RING_VOLUME, NOTIFICATION_VOLUME, ALARM_VOLUME, MEDIA_VOLUME, ALLOW_VOLUME_MODIFICATION,"
                + " RINGTONE_FILEPATH, RINGTONE_CHECKSUM, RINGTONE_FILENAME, ALLOW_RINGTONE_MODIFICATION) VALUES (1701, 2, 70, 40, 90, 55, false, '/mdm/ringtone/1701', 'abc123', 'bell.mp3', true)");
    }

    @AfterAll
    static void tearDown() throws Exception {
        sql("DELETE FROM MDMSoundConfigurationPolicy WHERE CONFIG_DATA_ITEM_ID IN (1701, 1702)");
    }

    /**
     * Runs one raw statement on a fresh connection; try-with-resources closes the statement and
     * the connection even if it fails.
     */
    static void sql(String statement) throws Exception {
        try (Connection c = RelationalAPI.getInstance().getConnection(); Statement s = c.createStatement()) {
            s.execute(statement);
        }
    }

    /**
     * Fetches only the policy rows whose CONFIG_DATA_ITEM_ID equals the given id, and builds the
     * payload from that result.
     */
    private static AndroidPayload payloadFor(long configDataItemId) throws Exception {
        return new DO2AndroidSoundConfigurationPayload().createPayload(SyMUtil.getPersistence().get("MDMSoundConfigurationPolicy",
                new Criteria(Column.getColumn("MDMSoundConfigurationPolicy", "CONFIG_DATA_ITEM_ID"), configDataItemId, QueryConstants.EQUAL)));
    }

    @Test
    void storedPolicyBecomesTheRingtonePayloadAndNoRowGivesNone() throws Exception {
        JSONObject payload = payloadFor(1701L).getPayloadJSON();
        assertEquals("com.mdm.mobiledevice.Ringtone", payload.getString("PayloadType"));
        JSONObject volume = payload.getJSONObject("PayloadData").getJSONObject("VolumeConfiguration");
        // VolumeMode 2 comes from RING_MODE, MediaVolume 55 from MEDIA_VOLUME, and
        // AllowVolumeChange false from ALLOW_VOLUME_MODIFICATION.
        assertEquals(2, volume.getInt("VolumeMode"));
        assertEquals(55, volume.getInt("MediaVolume"));
        assertEquals(false, volume.getBoolean("AllowVolumeChange"));
        JSONObject ringtone = payload.getJSONObject("PayloadData").getJSONObject("RingtoneConfiguration");
        assertEquals("bell.mp3", ringtone.getString("RingtoneAudioFileName"));
        assertEquals(true, ringtone.getBoolean("AllowRingtoneChange"));
        // No row was stored for 1702, so the transformer is expected to return null rather than an
        // empty payload.
        assertNull(payloadFor(1702L));
    }
}
