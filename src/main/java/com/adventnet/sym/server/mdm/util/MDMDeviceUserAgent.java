/*
 * Turns a device model string and an OS name into integer codes for model and platform, and maps
 * an OS name to a display name.
 */
package com.adventnet.sym.server.mdm.util;

public class MDMDeviceUserAgent {

    public int modelType;
    public int platformType;

    public MDMDeviceUserAgent()
    {

    }
    /**
     * The model must match exactly, case included, and any other value leaves modelType at 0. The
     * OS is matched by substring in lower case and the first match wins: "Mac OS X" gives 1, while
     * an unknown name leaves 0. A null argument throws.
     */
    public MDMDeviceUserAgent(String deviceModel, String osName) {
        if(deviceModel.equals("MOBILE"))
        {
            modelType = 1;
        }
        else if(deviceModel.equals("TABLET"))
        {
            modelType = 2;
        }
        else if(deviceModel.equals("DESKTOP"))
        {
            modelType = 3;
        }

        if(osName.toLowerCase().contains("ios")  || osName.toLowerCase().contains("mac")){
            platformType = 1;
        }
        else if(osName.toLowerCase().contains("android")){
            platformType = 2;
        }
        else if(osName.toLowerCase().contains("windows")){
            platformType = 3;
        }
    }

    /**
     * isMacIpad forces iOS before any name check. Otherwise the first substring found wins, and no
     * match returns an empty string.
     */
    public String getOSName(String abstractOsName, boolean isMacIpad) {
        if (abstractOsName.toLowerCase().contains("ios") || isMacIpad) {
            return "iOS";
        }
        if (abstractOsName.toLowerCase().contains("mac")) {
            return "macOS";
        }
        if (abstractOsName.toLowerCase().contains("android")) {
            return "Android";
        }
        if (abstractOsName.toLowerCase().contains("windows")) {
            return "Windows";
        }
        return "";
    }

}
