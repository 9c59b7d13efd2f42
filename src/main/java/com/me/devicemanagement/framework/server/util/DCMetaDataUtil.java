package com.me.devicemanagement.framework.server.util;

import java.io.File;

/**
 * Locations of the server's data folders.
 */
public class DCMetaDataUtil {

    private static DCMetaDataUtil instance = null;

    public static synchronized DCMetaDataUtil getInstance() {
        if (instance == null) {
            instance = new DCMetaDataUtil();
        }
        return instance;
    }

    /**
     * The web application folder under the server home. The client-data folder (customer logos,
     * agent files, MDM files) lies below it; callers append their path starting with a separator.
     */
    public String getClientDataParentDir() {
        return SyMUtil.getInstallationDir() + File.separator + "webapps" + File.separator + "DesktopCentral";
    }

    /** The client-data folder itself. */
    public String getClientDataDir() {
        return getClientDataParentDir() + File.separator + "client-data";
    }
}
