/*
 * Resolves the CA certificate and private key that sign certificates for a SCEP server, found by
 * its SCEP id. When the server's CA type is 1, the customer's stored internal SCEP root CA pair is
 * read through the DAO. Otherwise, if the server has an uploaded credential certificate, the PKCS
 * file in the customer's credential folder is opened with the password stored for that
 * certificate. In every other case, including a SCEP id with no server, the result is null.
 * getCACerificate is a shortcut that returns only the certificate.
 */
package com.adventnet.sym.server.mdm.certificates.scep.request;

import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.certificates.CertificateUtil;
import com.adventnet.sym.server.mdm.certificates.MdmPkiCertificateAndKeyDAO;
import com.adventnet.sym.server.mdm.certificates.PkiCertAndKey;
import com.adventnet.sym.server.mdm.certificates.PkiCertificateType;
import com.adventnet.sym.server.mdm.certificates.scep.DynamicScepServer;
import com.adventnet.sym.server.mdm.certificates.scepserver.ScepServer;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.mdm.api.core.certificate.CredentialCertificate;
import com.me.mdm.server.security.profile.PayloadSecretFieldsMigrationUtil;

import java.io.File;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MdmScepServerCertificateHandler {

    private static final Logger logger = Logger.getLogger("MdmCertificateIntegLogger");

    public static PkiCertAndKey getCACertificateAndKey(final Long customerId, final Long scepId) throws Exception {
        logger.log(Level.INFO, "-----------Going to fetch CA certificate and private key for customer-{0} , scepId-{1}", new Object[]{customerId, scepId});
        ScepServer scepServer = DynamicScepServer.getScepServerForScepId(scepId);
        PkiCertAndKey certAndKey = null;
        if (scepServer != null) {
            // CA type 1 selects the internal root CA; the customer id, not the SCEP id, picks
            // which stored pair is used.
            if (scepServer.getCaType() == 1) {
                certAndKey = getInternalCACertificateAndKey(customerId);
            } else if (scepServer.getCertificate() != null) {
                logger.log(Level.INFO, "--------Customer uploaded -{0} custom Root-CA certificate - scepId -{1} - CA-name -{2} --------", new Object[]{customerId, scepId, scepServer.getCertificate().getCertificateSubjectDn()});
                certAndKey = getCustomerRootCACertificate(customerId, scepServer.getCertificate());
                // Reads the certificate from the pair just loaded, so this logs the subject of the
                // key material actually in use.
                logger.log(Level.INFO, "----------------Fetched CA certificate and private key. CA name---------{0}", new Object[]{certAndKey.getCertificate().getSubjectDN().getName()});
            }
        }

        return certAndKey;
    }

    /**
     * Delegates to getCACertificateAndKey and keeps only the certificate, so each call repeats the
     * full lookup, including file and password reads for uploaded CAs.
     */
    public static X509Certificate getCACerificate(final Long customerId, final Long scepId) throws Exception {
        return getCACertificateAndKey(customerId, scepId).getCertificate();
    }

    private static PkiCertAndKey getInternalCACertificateAndKey(final Long customerId) throws Exception {
        MdmPkiCertificateAndKeyDAO certificateAndKeyDAO = new MdmPkiCertificateAndKeyDAO();
        return certificateAndKeyDAO.getPkiCertAndKey(PkiCertificateType.INTERNAL_SCEP_ROOT_CA, customerId);
    }

    private static PkiCertAndKey getCustomerRootCACertificate(final Long customerId, final CredentialCertificate certificate) throws Exception {
        // The file is located by joining the customer's credential folder and the certificate's
        // stored file name with the platform separator.
        String credPath = MDMUtil.getCredentialCertificateFolder(customerId);
        String filePath = credPath + File.separator + certificate.getCertificateFileName();
        Iterator<Row> certificatesRowsItr = PayloadSecretFieldsMigrationUtil.getCertificateCredentialsInfo(Collections.singletonList(certificate.getCertificateId()), customerId);
        logger.log(Level.INFO, "-----------Fetched CA certificate credential information. Certificate id -{0}-------", new Object[]{certificate.getCertificateId()});
        // Only the first row's CERTIFICATE_PASSWORD is read, since one certificate id was queried;
        // an empty result makes next() throw NoSuchElementException to the caller.
        String password = (String) certificatesRowsItr.next().get("CERTIFICATE_PASSWORD");
        return CertificateUtil.getInstance().getCertificateAndPrivateKeyFromPKCSFilePath(filePath, password);
    }
}
