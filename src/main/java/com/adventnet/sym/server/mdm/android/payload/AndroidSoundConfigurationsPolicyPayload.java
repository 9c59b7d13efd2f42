/*
 * Builds a sound policy payload in two stages. The value setters fill two private JSON objects,
 * and setVolumeConfiguration and setRingtoneConfiguration attach those objects under PayloadData.
 * Because the same object is attached, values set after attaching still appear in the payload. A
 * configuration that is never attached is left out.
 */
package com.adventnet.sym.server.mdm.android.payload;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ringtone and volume policy for the Android agent. The volume values and the ringtone file are
 * collected by the setters and placed in the payload as VolumeConfiguration and
 * RingtoneConfiguration.
 */
public class AndroidSoundConfigurationsPolicyPayload extends AndroidPayload {

    /**
     * Collects the volume keys until setVolumeConfiguration attaches this object to PayloadData.
     */
    private final JSONObject volumeConfiguration = new JSONObject();
    private final JSONObject ringtoneConfiguration = new JSONObject();

    public AndroidSoundConfigurationsPolicyPayload(String payloadVersion, String payloadType, String payloadName) throws JSONException {
        super(payloadVersion, payloadType, payloadName);
    }

    public void setVolumeMode(Integer volumeMode) throws JSONException {
        // putOpt ignores a null value, so passing null keeps any value set earlier instead of
        // removing it. Every setter here behaves the same way.
        volumeConfiguration.putOpt("VolumeMode", volumeMode);
    }

    public void setRingtoneVolume(Integer ringtoneVolume) throws JSONException {
        volumeConfiguration.putOpt("RingtoneVolume", ringtoneVolume);
    }

    public void setNotificationVolume(Integer notificationVolume) throws JSONException {
        volumeConfiguration.putOpt("NotificationVolume", notificationVolume);
    }

    public void setAlarmVolume(Integer alarmVolume) throws JSONException {
        volumeConfiguration.putOpt("AlarmVolume", alarmVolume);
    }

    public void setMediaVolume(Integer mediaVolume) throws JSONException {
        volumeConfiguration.putOpt("MediaVolume", mediaVolume);
    }

    public void setAllowVolumeChange(Boolean allowVolumeChange) throws JSONException {
        volumeConfiguration.putOpt("AllowVolumeChange", allowVolumeChange);
    }

    public void setVolumeConfiguration() throws JSONException {
        // put replaces any earlier VolumeConfiguration. Calling this twice is harmless, since the
        // same object is stored again.
        getPayloadData().put("VolumeConfiguration", volumeConfiguration);
    }

    public void setRingtoneAudioFileDownloadURL(String url) throws JSONException {
        ringtoneConfiguration.putOpt("RingtoneAudioFileDownloadURL", url);
    }

    public void setRingtoneAudioFileChecksum(String checksum) throws JSONException {
        ringtoneConfiguration.putOpt("RingtoneAudioFileChecksum", checksum);
    }

    public void setRingtoneAudioFileName(String fileName) throws JSONException {
        ringtoneConfiguration.putOpt("RingtoneAudioFileName", fileName);
    }

    public void setAllowRingtoneChange(Boolean allowRingtoneChange) throws JSONException {
        ringtoneConfiguration.putOpt("AllowRingtoneChange", allowRingtoneChange);
    }

    public void setRingtoneConfiguration() throws JSONException {
        // Works like setVolumeConfiguration. Without this call the ringtone keys never reach the
        // payload, however many ringtone setters were called.
        getPayloadData().put("RingtoneConfiguration", ringtoneConfiguration);
    }
}
