package com.me.devicemanagement.framework.server.downloadmgr;

import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class DownloadManager {

    private static final Logger logger = Logger.getLogger(DownloadManager.class.getName());

    /**
     * How outgoing connections reach the internet: 0 direct, 2 manually configured proxy, 4 proxy
     * found through a PAC script. Taken from the server parameter "proxyType".
     */
    public static int proxyType = 0;

    static {
        try {
            String value = SyMUtil.getSyMParameterFromDB("proxyType");
            if (value != null && !value.trim().isEmpty()) {
                proxyType = Integer.parseInt(value.trim());
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Unable to read the proxy type; connecting directly", e);
        }
    }
}
