/*
 * Handles the SCEP PKIOperation request. It loads or creates the customer's root CA and unwraps
 * the request with the CA key. A request carrying a challenge passcode is checked by passcode
 * alone. One without a passcode is treated as a renewal and must be signed by a certificate from
 * this CA that the validator accepts. Passing requests get a one-year certificate in a signed CMS
 * reply; failing ones end in a SCEP failure.
 */
package com.adventnet.sym.server.mdm.certificates.scep.request;

import com.adventnet.sym.server.mdm.certificates.CertificateUtil;
import com.adventnet.sym.server.mdm.certificates.MdmPkiCertificateAndKeyDAO;
import com.adventnet.sym.server.mdm.certificates.PkiCertAndKey;
import com.adventnet.sym.server.mdm.certificates.PkiCertificateType;
import com.adventnet.sym.server.mdm.certificates.scep.SigningCertificateAuthority;
import com.adventnet.sym.server.mdm.certificates.scep.response.ScepResponse;

import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.cms.CMSSignedData;
import org.jscep.message.PkcsPkiEnvelopeDecoder;
import org.jscep.transaction.FailInfo;
import org.jscep.transaction.OperationFailureException;

/**
 * PKIOperation of the iOS enrollment identity-certificate SCEP service. The request is decrypted
 * with the customer's internal root CA key and authorised by the enrollment validator (passcode, or
 * for a renewal a certificate issued by this CA for the same identity); then a certificate is
 * issued and returned as a CertRep.
 */
public class PkiOperationRequestHandler extends ScepRequestHandler {

    private final Logger logger = Logger.getLogger("MDMIosEnrollmentClientCertificateLogger");
    private final MdmScepRequest scepRequest;

    public PkiOperationRequestHandler(MdmScepRequest scepRequest) {
        this.scepRequest = scepRequest;
    }

    @Override
    public ScepResponse handleRequest() throws Exception {
        PkiCertAndKey certAndKey = new MdmPkiCertificateAndKeyDAO().getPkiCertAndKey(PkiCertificateType.INTERNAL_SCEP_ROOT_CA, scepRequest.getCustomerId());
        SigningCertificateAuthority certificateAuthority = new SigningCertificateAuthority(certAndKey.getCertificate(), certAndKey.getPrivateKey());
        // The envelope decoder needs the CA certificate and key because devices encrypt the
        // request to the certificate returned by GetCACert.
        ScepRequest request = new ScepRequest(scepRequest, new PkcsPkiEnvelopeDecoder(certAndKey.getCertificate(), certAndKey.getPrivateKey()));
        ScepEnrollmentRequestValidator validator = MdmScepRequestValidatorFactory.getValidator(scepRequest);
        boolean isValid;
        // A present passcode alone decides the path, even when the request is also signed by an
        // existing certificate.
        if (request.getScepEnrollmentPasscode() != null) {
            isValid = validator.isValidPasscode(request.getScepEnrollmentPasscode());
        } else {
            // The CA signature check runs first, and && skips the renewal check when the
            // certificate was not issued by this CA.
            isValid = isIssuedByCA(request.getSigningCertificate(), certAndKey.getCertificate()) && validator.isEligibleForRenewal(request.getSigningCertificate());
        }
        logger.log(Level.INFO, "PkiOperationRequestHandler: request for erid {0} is valid - {1}", new Object[]{scepRequest.getEnrollmentRequestId(), isValid});
        if (!isValid) {
            // badMessageCheck is reported as the SCEP failure reason, and no certificate is
            // issued.
            throw new OperationFailureException(FailInfo.badMessageCheck);
        }
        // The new certificate is valid from now for one year, through CertificateUtil with 1.
        X509Certificate certificate = certificateAuthority.issueCertificate(request.getCertificateSigningRequest(), new Date(), CertificateUtil.getCertificateValidityEndDate(1));
        CMSSignedData encodedData = encodeIssuedCertificate(scepRequest.getEnrollmentRequestId(), certificate, request, certificateAuthority);
        return getScepResponse(ScepServerConstant.ContentType.PKI_OPERATION, encodedData.getEncoded());
    }

    /**
     * Verifying the signature with the CA public key proves the issuer; any exception, such as a
     * wrong key, a bad signature or an unsupported algorithm, counts as not issued and is logged.
     */
    private boolean isIssuedByCA(X509Certificate certificate, X509Certificate caCertificate) {
        try {
            certificate.verify(caCertificate.getPublicKey());
            return true;
        } catch (Exception e) {
            logger.log(Level.INFO, "PkiOperationRequestHandler: renewal certificate not issued by the CA: {0}", e.toString());
            return false;
        }
    }
}
