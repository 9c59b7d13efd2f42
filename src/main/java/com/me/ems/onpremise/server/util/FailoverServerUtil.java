package com.me.ems.onpremise.server.util;

import com.me.devicemanagement.onpremise.start.StartupUtil;

import java.util.Properties;

/**
 * The failover (FOS) set-up of the two servers, from ${server.home}/conf/fos.conf: fos.enabled,
 * and the machine accounts of both servers as PrimaryServerMachine and SecondaryServerMachine,
 * each "DOMAIN\MACHINE$".
 */
public class FailoverServerUtil {

    /**
     * The settings of conf/fos.conf as read when this class loaded.
     */
    public static Properties failoverUserProps = StartupUtil.getProperties(StartupUtil.getFOSConfFile());

    /**
     * True when failover is enabled and both server machines are named.
     */
    public static boolean isFosConfigured() {
        return StartupUtil.isFOSEnabled()
                && failoverUserProps.getProperty("PrimaryServerMachine") != null
                && failoverUserProps.getProperty("SecondaryServerMachine") != null;
    }
}
