package com.me.mdm.webclient.i18n;

import com.adventnet.i18n.I18N;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * I18N lookup for MDM code that must not fail on a missing key: the key itself is returned then.
 */
public class MDMI18N {

    private static final Logger logger = Logger.getLogger("MDMLogger");

    public static String getI18Nmsg(String key) {
        try {
            return I18N.getMsg(key, new Object[0]);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Unable to get the I18N message for key " + key, ex);
            return key;
        }
    }
}
