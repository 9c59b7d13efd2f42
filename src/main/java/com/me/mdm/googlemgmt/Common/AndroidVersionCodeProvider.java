/*
 * Maps an Android API level to the release name shown as the device's OS name, through one static
 * lookup that keeps no state.
 */
package com.me.mdm.googlemgmt.Common;

/**
 * Android release name for an API level, as shown for the device's OS.
 */
public class AndroidVersionCodeProvider {

    public static String getAndroidVersionCode(Integer apiLevel) {
        // Checked before the switch, because switching on a null Integer unboxes it and would
        // throw a NullPointerException; null gets the same generic name as the default branch.
        if (apiLevel == null) {
            return "Android";
        }
        // Levels of one release fall through to a shared return: 31 and 32 both give "Android 12",
        // and 25 gives "Nougat".
        switch (apiLevel) {
            case 14:
            case 15:
                return "Ice Cream Sandwich";
            case 16:
            case 17:
            case 18:
                return "Jelly Bean";
            case 19:
            case 20:
                return "KitKat";
            case 21:
            case 22:
                return "Lollipop";
            case 23:
                return "Marshmallow";
            case 24:
            case 25:
                return "Nougat";
            case 26:
            case 27:
                return "Oreo";
            case 28:
                return "Pie";
            case 29:
                return "Android 10";
            case 30:
                return "Android 11";
            case 31:
            case 32:
                return "Android 12";
            case 33:
                return "Android 13";
            case 34:
                return "Android 14";
            case 35:
                return "Android 15";
            case 36:
                return "Android 16";
            // Any level below 14 or above 36 lands here, so 13 and 37 both return "Android".
            default:
                return "Android";
        }
    }
}
