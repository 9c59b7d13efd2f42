/*
 * Helpers for certificate work: a date some years ahead for a certificate's end of validity, and
 * reading a certificate with its private key out of a PKCS#12 file. The date helper is static and
 * needs no instance; the file reader runs on the shared instance that getInstance hands out.
 */
package com.adventnet.sym.server.mdm.certificates;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CertificateUtil {

    private static final Logger logger = Logger.getLogger("MdmCertificateIntegLogger");
    private static CertificateUtil certificateUtil = null;

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static CertificateUtil getInstance() {
        if (certificateUtil == null) {
            certificateUtil = new CertificateUtil();
        }
        return certificateUtil;
    }

    /**
     * End of validity for a certificate issued now: the current time plus the given number of years.
     */
    public static Date getCertificateValidityEndDate(int years) {
        Calendar calendar = Calendar.getInstance();
        // Calendar.add moves the date by whole years, so a call with 1 gives the same day and time
        // one year later.
        calendar.add(Calendar.YEAR, years);
        return calendar.getTime();
    }

    /**
     * Reads the first key entry of a password-protected PKCS#12 file: its certificate and private key.
     */
    public PkiCertAndKey getCertificateAndPrivateKeyFromPKCSFilePath(String filePath, String password) throws Exception {
        // A null password is read as an empty one, so one char array serves both to open the store
        // and to read the key.
        char[] pwd = (password == null) ? new char[0] : password.toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream inputStream = new FileInputStream(filePath)) {
            keyStore.load(inputStream, pwd);
        }
        Enumeration<String> aliases = keyStore.aliases();
        // Aliases are tried in the store's own enumeration order; the first key entry that yields
        // both a private key and a certificate wins, and entries that are not key entries are
        // passed over.
        while (aliases.hasMoreElements()) {
            String alias = aliases.nextElement();
            if (keyStore.isKeyEntry(alias)) {
                Key key = keyStore.getKey(alias, pwd);
                X509Certificate certificate = (X509Certificate) keyStore.getCertificate(alias);
                if (key instanceof PrivateKey && certificate != null) {
                    logger.log(Level.INFO, "Read certificate and key of alias {0} from PKCS file", alias);
                    return new PkiCertAndKey(certificate, (PrivateKey) key);
                }
            }
        }
        throw new Exception("No certificate with private key found in PKCS file " + filePath);
    }
}
