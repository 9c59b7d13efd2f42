/*
 * Answers SCEP GetCACert with the customer's internal root CA certificate as DER bytes under the
 * CERT content type. The DAO creates and stores the CA on the first request for a customer, so
 * this call can add a row as well as read one.
 */
package com.adventnet.sym.server.mdm.certificates.scep.request;

import com.adventnet.sym.server.mdm.certificates.MdmPkiCertificateAndKeyDAO;
import com.adventnet.sym.server.mdm.certificates.PkiCertificateType;
import com.adventnet.sym.server.mdm.certificates.scep.response.ScepResponse;

import java.security.cert.X509Certificate;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * GetCACert of the iOS enrollment identity-certificate SCEP service: the customer's internal root
 * CA, DER encoded.
 */
public class GetCaCertRequestHandler extends ScepRequestHandler {

    private final Logger logger = Logger.getLogger("MDMIosEnrollmentClientCertificateLogger");
    private final MdmScepRequest scepRequest;

    public GetCaCertRequestHandler(MdmScepRequest scepRequest) {
        this.scepRequest = scepRequest;
    }

    @Override
    public ScepResponse handleRequest() throws Exception {
        // This is the same stored CA that PkiOperationRequestHandler decrypts and signs with, so a
        // device encrypts its request to the key that will sign its certificate.
        X509Certificate certificate = new MdmPkiCertificateAndKeyDAO().getPkiCertAndKey(PkiCertificateType.INTERNAL_SCEP_ROOT_CA, scepRequest.getCustomerId()).getCertificate();
        logger.log(Level.INFO, "GetCaCertRequestHandler: Returning CA cert {0} for erid {1}", new Object[]{certificate.getSubjectX500Principal().getName(), scepRequest.getEnrollmentRequestId()});
        return getScepResponse(ScepServerConstant.ContentType.CERT, certificate.getEncoded());
    }
}
