package com.adventnet.sym.server.mdm.certificates.scep.request;

import java.security.cert.X509Certificate;

/**
 * Authorises a SCEP PKIOperation: by challenge passcode on first enrollment, or by the requester's
 * current certificate on renewal.
 */
public interface ScepEnrollmentRequestValidator {

    boolean isEligibleForRenewal(X509Certificate requesterCertificate);

    boolean isValidPasscode(String scepEnrollmentPasscode);
}
