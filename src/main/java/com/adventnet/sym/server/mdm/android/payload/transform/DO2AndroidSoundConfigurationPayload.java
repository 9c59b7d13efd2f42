/*
 * Turns the sound-configuration policy rows of a DataObject into one Android ringtone policy
 * payload. createPayload reads each MDMSoundConfigurationPolicy row and copies its ring mode, four
 * volume levels, ringtone file details and two change permissions into a new payload. It calls the
 * volume builder after the volume setters and the ringtone builder after the ringtone setters. Any
 * exception is logged rather than thrown.
 */
package com.adventnet.sym.server.mdm.android.payload.transform;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.android.payload.AndroidPayload;
import com.adventnet.sym.server.mdm.android.payload.AndroidSoundConfigurationsPolicyPayload;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DO2AndroidSoundConfigurationPayload implements DO2AndroidPayload
{
    @Override
    public AndroidPayload createPayload(final DataObject dataObject) {
        // Stays null when the table has no rows or getRows throws, so callers get null in those
        // cases.
        AndroidSoundConfigurationsPolicyPayload androidSoundConfigurationsPolicyPayload=null;
        try {
            final Iterator iterator = dataObject.getRows("MDMSoundConfigurationPolicy");
            while (iterator.hasNext()) {
                // A fresh payload is made for every row, so with two rows only the second row's
                // settings are returned; version, identifier and name are fixed.
                androidSoundConfigurationsPolicyPayload =new AndroidSoundConfigurationsPolicyPayload("1.0", "com.mdm.mobiledevice.Ringtone", "Ringtone Policy");
                final Row row=(Row) iterator.next();
                Long configDataItemId = (Long) row.get("CONFIG_DATA_ITEM_ID");

                // A column holding another type throws ClassCastException here; the catch below
                // then returns this row's payload with none of its values set.
                Integer volumeMode = (Integer) row.get("RING_MODE");

                Integer ringtoneVolume = (Integer) row.get("RING_VOLUME");

                Integer notificationVolume = (Integer) row.get("NOTIFICATION_VOLUME");

                Integer alarmVolume = (Integer) row.get("ALARM_VOLUME");

                Integer mediaVolume = (Integer) row.get("MEDIA_VOLUME");

                Boolean allowVolumeModification = (Boolean) row.get("ALLOW_VOLUME_MODIFICATION");

                String ringtoneAudioFileDownloadURL = (String) row.get("RINGTONE_FILEPATH");

                String ringtoneAudioFileChecksum = (String) row.get("RINGTONE_CHECKSUM");

                String ringtoneAudioFileName = (String) row.get("RINGTONE_FILENAME");

                Boolean allowRingtoneModification = (Boolean) row.get("ALLOW_RINGTONE_MODIFICATION");

                androidSoundConfigurationsPolicyPayload.setVolumeMode(volumeMode);
                androidSoundConfigurationsPolicyPayload.setRingtoneVolume(ringtoneVolume);
                androidSoundConfigurationsPolicyPayload.setNotificationVolume(notificationVolume);
                androidSoundConfigurationsPolicyPayload.setAlarmVolume(alarmVolume);
                androidSoundConfigurationsPolicyPayload.setMediaVolume(mediaVolume);
                androidSoundConfigurationsPolicyPayload.setAllowVolumeChange(allowVolumeModification);
                // Runs once this row's ring mode, four volumes and volume-change flag are all set.
                androidSoundConfigurationsPolicyPayload.setVolumeConfiguration();

                androidSoundConfigurationsPolicyPayload.setRingtoneAudioFileDownloadURL(ringtoneAudioFileDownloadURL);
                androidSoundConfigurationsPolicyPayload.setRingtoneAudioFileChecksum(ringtoneAudioFileChecksum);
                androidSoundConfigurationsPolicyPayload.setRingtoneAudioFileName(ringtoneAudioFileName);
                androidSoundConfigurationsPolicyPayload.setAllowRingtoneChange(allowRingtoneModification);
                // Runs once the ringtone URL, checksum, file name and change flag are set.
                androidSoundConfigurationsPolicyPayload.setRingtoneConfiguration();

            }
        }
        catch (Exception ex) {
            // Logged, not rethrown, so the caller gets back null or a partly filled payload.
            Logger.getLogger("MDMConfigLogger").log(Level.SEVERE, "DO2AndroidSoundConfigurationPayload : Exception in createPayload", ex);
        }

         return androidSoundConfigurationsPolicyPayload;
    }
}
