package com.adventnet.sym.server.mdm.apps.ios;

import com.adventnet.sym.server.mdm.util.MDMUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * iOS app helpers.
 */
public class IOSAppUtils {

    private static final Logger logger = Logger.getLogger("MDMAppMgmtLogger");

    /** MDM application property holding the bundle identifier of the product's iOS agent app. */
    public static final String IOS_AGENT_BUNDLE_IDENTIFIER_KEY = "IOSAgentBundleIdentifier";
    public static final String DEFAULT_IOS_AGENT_BUNDLE_IDENTIFIER = "com.manageengine.mdm.iosagent";

    /**
     * Bundle identifier of the product's own iOS agent app. It is a setup-wide setting (MDM
     * application properties), the same for every customer.
     */
    public static String getDefaultMeMDMAppBundleIdentifier(Long customerId) {
        String bundleIdentifier = DEFAULT_IOS_AGENT_BUNDLE_IDENTIFIER;
        try {
            bundleIdentifier = MDMUtil.getInstance().getMDMApplicationProperties().getProperty(IOS_AGENT_BUNDLE_IDENTIFIER_KEY, DEFAULT_IOS_AGENT_BUNDLE_IDENTIFIER);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while reading the iOS agent bundle identifier for customer " + customerId, ex);
        }
        return bundleIdentifier;
    }
}
