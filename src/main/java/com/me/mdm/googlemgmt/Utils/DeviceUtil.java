/*
 * Turns Android Management API device data into plain values for the caller: slash-separated names
 * are cut to their last segment, byte counts become MB or GB floats, memory and power events are
 * folded into their latest readings, and RFC 3339 UTC times become epoch milliseconds. The methods
 * keep no per-call state. The single instance comes from getInstance. getMemoryEvents relies on
 * getMemoryInMB and getMemoryInGB for its unit conversion.
 */
package com.me.mdm.googlemgmt.Utils;

import com.google.api.services.androidmanagement.v1.model.Device;
import com.google.api.services.androidmanagement.v1.model.MemoryEvent;
import com.google.api.services.androidmanagement.v1.model.PowerManagementEvent;

import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * This utility handles all the device operations
 *
 */
public class DeviceUtil {
    /**
     * Created lazily by getInstance on the first call and reused for every later call.
     */
    private static DeviceUtil deviceUtil= null;

    private static final Logger logger = Logger.getLogger("MDMGoogleMgmtLogger");

    public static DeviceUtil getInstance()
    {
        if(deviceUtil == null) {
            deviceUtil = new DeviceUtil();
        }
        return deviceUtil;
    }

    /**
     * Returns the text after the last "/", so "enterprises/e1/devices/abc" gives "abc", and a name
     * with no "/" comes back whole. split drops trailing empty strings, so "a/b/" gives "b".
     */
    public String getDeviceID(String fullyQualifiedDeviceName) {
        String[] deviceName = fullyQualifiedDeviceName.split("/");
        return deviceName[deviceName.length - 1];
    }

    /**
     * Follows the same last-segment rule as getDeviceID, applied to a user name.
     */
    public String getUserID(String fullyQualifiedUserName) {
        String[] userName = fullyQualifiedUserName.split("/");
        return userName[userName.length - 1];
    }

   public float getMemoryInMB(Long memoryInBytes){
        if(memoryInBytes != null && memoryInBytes!=0){
            // The division is done in float, so 1,572,864 bytes gives 1.5. Null and 0 both give 0.
            return (memoryInBytes/(1024f*1024));
        }
        return 0;
    }
    public float getMemoryInGB(Long memoryInBytes){
        if(memoryInBytes != null && memoryInBytes!=0){
            // 1024*1024*1024 is 1,073,741,824 and still fits in an int. The division is done
            // in float, so fractions of a GB such as 0.8 are kept.
            return (memoryInBytes/(1024f*1024*1024));
        }
        return 0;
    }

    public JSONObject getMemoryEvents(List<MemoryEvent> memoryEvents) {
        float availableRam = 0, availableDeviceCapacity = 0, externalCapacity = 0, availableExternalCapacity = 0;
        // Every byte count starts at 0, so an event type absent from the list is reported as
        // "0.0".
        Long freeRam = 0L, freeDeviceCapacity = 0L, extCapacity = 0L, freeExternalCapacity = 0L;
        // Events are read in list order and each case overwrites its value, so the last event of a
        // type wins. EXTERNAL_STORAGE_REMOVED clears both external values, but a later DETECTED or
        // MEASURED event sets them again. Event types not listed are ignored.
        for(MemoryEvent event : memoryEvents){
            switch(event.getEventType()){
                case "RAM_MEASURED":
                    freeRam = event.getByteCount();
                    break;
                case "INTERNAL_STORAGE_MEASURED":
                    freeDeviceCapacity = event.getByteCount();
                    break;
                case "EXTERNAL_STORAGE_DETECTED":
                    extCapacity = event.getByteCount();
                    break;
                case "EXTERNAL_STORAGE_MEASURED":
                    freeExternalCapacity = event.getByteCount();
                    break;
                case "EXTERNAL_STORAGE_REMOVED":
                    extCapacity = 0L;
                    freeExternalCapacity = 0L;
                    break;
            }
        }
        // Units differ per value: free RAM and free external storage are in MB, while free
        // internal storage and external capacity are in GB. For example, 2,147,483,648 bytes of
        // free internal storage gives 2.0.
        availableRam = getMemoryInMB(freeRam);
        availableDeviceCapacity = getMemoryInGB(freeDeviceCapacity);
        externalCapacity = getMemoryInGB(extCapacity);
        availableExternalCapacity = getMemoryInMB(freeExternalCapacity);

        JSONObject memoryEvent = new JSONObject();
        // Each value is stored as a String.valueOf(float) string, such as "1.5" or "0.0".
        memoryEvent.put("AvailableRAMMemory", String.valueOf(availableRam));
        memoryEvent.put("AvailableDeviceCapacity", String.valueOf(availableDeviceCapacity));
        memoryEvent.put("ExternalCapacity", String.valueOf(externalCapacity));
        memoryEvent.put("AvailableExternalCapacity", String.valueOf(availableExternalCapacity));

        return memoryEvent;
    }
    public String getBatteryLevel(Device device) {
        float batteryLevel = 0;
        // Records that a battery event was seen, so a real reading of 0 is returned as "0.0"
        // rather than "--".
        boolean isBatteryLevelChanged = false;
        if (device.getPowerManagementEvents() != null) {
            for (PowerManagementEvent event : device.getPowerManagementEvents()) {
                // The event type is compared ignoring case, and the last matching event in the
                // list sets the level.
                if (event.getEventType().equalsIgnoreCase("BATTERY_LEVEL_COLLECTED")) {
                    batteryLevel = event.getBatteryLevel();
                    isBatteryLevelChanged = true;
                }
            }
        }
        // The result is "--" only when no BATTERY_LEVEL_COLLECTED event was found.
        return (String.valueOf(batteryLevel).equalsIgnoreCase("0.0") && !isBatteryLevelChanged) ?"--" : String.valueOf(batteryLevel);

    }

    /**
     * This method is used to convert ZULU format time to long
     *
     * @param zuluTime Time in ZULU Format
     * @return Time in Long
     */
    public Long convertZuluToMillis(String zuluTime) {
        // Any RFC 3339 UTC time, with or without a fraction of a second (0 to 9 digits). Input
        // that does not parse is logged and gives 0.
        try {
            return Instant.parse(zuluTime).toEpochMilli();
        } catch (DateTimeParseException exception) {
            logger.log(Level.INFO, "Exception while converting zulu to millis", exception);
        }
        return 0L;
    }

}
