/*
 * Decides whether the APNs push certificate has expired. It reads the settings file under the
 * server home, opens the keystore that file names, and checks the first X.509 certificate it
 * finds. Any failure on the way, from a missing file to a wrong password, is logged and becomes
 * false, so callers get false instead of an exception.
 */
package com.me.mdm.server.ios.apns;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * State of the APNs push certificate configured in conf/mdm/apns.properties.
 */
public class APNsCertificateHandler {

    private static final Logger logger = Logger.getLogger("MDMLogger");
    private static final String SETTINGS_FILE = "conf" + File.separator + "mdm" + File.separator + "apns.properties";

    /**
     * True when the configured APNs certificate is past its expiry date. With no certificate
     * configured (or an unreadable one) it is reported as not expired.
     */
    public static Boolean isApnsExpired() {
        try {
            Properties settings = new Properties();
            // server.home defaults to the working directory when the system property is not set.
            try (InputStream in = new FileInputStream(new File(System.getProperty("server.home", "."), SETTINGS_FILE))) {
                settings.load(in);
            }
            String keystoreFile = settings.getProperty("apns.keystore.file");
            // If no keystore is named, there is no certificate to expire, so the result is false.
            if (keystoreFile == null || keystoreFile.isEmpty()) {
                return false;
            }
            // The keystore type defaults to PKCS12 and the password defaults to empty.
            KeyStore keyStore = KeyStore.getInstance(settings.getProperty("apns.keystore.type", "PKCS12"));
            try (InputStream in = new FileInputStream(new File(System.getProperty("server.home", "."), keystoreFile))) {
                keyStore.load(in, settings.getProperty("apns.keystore.password", "").toCharArray());
            }
            Enumeration<String> aliases = keyStore.aliases();
            // Only the first alias that holds an X.509 certificate decides the result, in the
            // keystore's alias order.
            while (aliases.hasMoreElements()) {
                Certificate certificate = keyStore.getCertificate(aliases.nextElement());
                if (certificate instanceof X509Certificate) {
                    return ((X509Certificate) certificate).getNotAfter().before(new Date());
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Unable to read the APNs certificate", ex);
        }
        return false;
    }
}
