/*
 * Shared checks for enrollment SCEP requests, with subclasses supplying the expected identity
 * through getCertificateIdentifier. Both checks compare against that identity, and a missing
 * identity fails both.
 */
package com.adventnet.sym.server.mdm.certificates.scep.request;

import java.security.cert.X509Certificate;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;

/**
 * Validates enrollment SCEP requests against the identity expected for the enrollment request:
 * the challenge passcode must equal the identity, and a renewal certificate must be currently valid
 * and carry the identity as its common name.
 */
public abstract class MDMScepEnrollmentRequestValidator implements ScepEnrollmentRequestValidator, MdmScepEnrollmentCertificateIdentityProvider {

    private static final Logger logger = Logger.getLogger("MDMIosEnrollmentClientCertificateLogger");
    protected MdmScepRequest mdmScepRequest;

    public MDMScepEnrollmentRequestValidator(MdmScepRequest mdmScepRequest) {
        this.mdmScepRequest = mdmScepRequest;
    }

    @Override
    public boolean isEligibleForRenewal(X509Certificate requesterCertificate) {
        try {
            // checkValidity throws for an expired or not-yet-valid certificate; the catch turns
            // that, and any parse error, into false.
            requesterCertificate.checkValidity();
            X500Name subject = X500Name.getInstance(requesterCertificate.getSubjectX500Principal().getEncoded());
            RDN[] cns = subject.getRDNs(BCStyle.CN);
            String identifier = getCertificateIdentifier();
            // Only the value of the first common name is compared, exactly and case-sensitively; a
            // subject without a CN fails.
            return cns.length > 0 && identifier != null && identifier.equals(IETFUtils.valueToString(cns[0].getFirst().getValue()));
        } catch (Exception e) {
            logger.log(Level.INFO, "Renewal certificate is not valid for erid {0}: {1}", new Object[]{mdmScepRequest.getEnrollmentRequestId(), e});
            return false;
        }
    }

    @Override
    public boolean isValidPasscode(String scepEnrollmentPasscode) {
        String identifier = getCertificateIdentifier();
        // This is an exact string match, so a null identity rejects every passcode, including a
        // null one.
        return identifier != null && identifier.equals(scepEnrollmentPasscode);
    }
}
