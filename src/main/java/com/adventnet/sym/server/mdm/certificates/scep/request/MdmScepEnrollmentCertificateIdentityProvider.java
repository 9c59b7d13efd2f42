/*
 * Declares one accessor that supplies a certificate identifier string.
 */
package com.adventnet.sym.server.mdm.certificates.scep.request;

public interface MdmScepEnrollmentCertificateIdentityProvider {

    /**
     * Returns the certificate identifier.
     */
    String getCertificateIdentifier();
}
