/*
 * Immutable value of one uploaded credential certificate: its id, file name and subject DN are set
 * once by the constructor and only read through the getters.
 */
package com.me.mdm.api.core.certificate;

/**
 * An uploaded credential certificate (row of CredentialCertificateInfo).
 */
public class CredentialCertificate {

    private final Long certificateId;
    private final String certificateFileName;
    /**
     * Subject distinguished name, stored as the given text without parsing.
     */
    private final String certificateSubjectDn;

    public CredentialCertificate(Long certificateId, String certificateFileName, String certificateSubjectDn) {
        this.certificateId = certificateId;
        this.certificateFileName = certificateFileName;
        this.certificateSubjectDn = certificateSubjectDn;
    }

    public Long getCertificateId() {
        return certificateId;
    }

    public String getCertificateFileName() {
        return certificateFileName;
    }

    public String getCertificateSubjectDn() {
        return certificateSubjectDn;
    }
}
