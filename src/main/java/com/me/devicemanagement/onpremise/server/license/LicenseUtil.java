package com.me.devicemanagement.onpremise.server.license;

import com.me.devicemanagement.onpremise.start.StartupUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The details of the installed licence, as the licence installer stores them in
 * ${server.home}/conf/license.props: license.type (F free, T trial, R registered),
 * license.computer.count (a number or "unlimited"), license.edition (e.g. Professional,
 * Enterprise, ToolsAddon). No licence is installed with this code base, so the map is empty
 * until one is.
 */
public class LicenseUtil {

    private static final Logger LOGGER = Logger.getLogger(LicenseUtil.class.getName());

    public static String getLicenseFile() {
        return System.getProperty("server.home") + File.separator + "conf" + File.separator + "license.props";
    }

    /**
     * A new mutable map on every call, so callers may add to it.
     */
    public static Map getLicenseProps() {
        Map licenseProps = new HashMap();
        licenseProps.putAll(StartupUtil.getProperties(getLicenseFile()));
        LOGGER.log(Level.FINE, "Licence type: {0}", licenseProps.get("license.type"));
        return licenseProps;
    }
}
