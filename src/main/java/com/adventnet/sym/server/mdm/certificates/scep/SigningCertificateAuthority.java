/*
 * Signs device certificates from PKCS#10 requests with a CA certificate and key supplied by the
 * caller. issueCertificate copies the subject and public key from the request, names the CA as
 * issuer, adds end-entity extensions and signs with a digest chosen from the key type.
 * getCertificates and getPrivateKey expose the same CA material for building replies.
 */
package com.adventnet.sym.server.mdm.certificates.scep;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequest;

/**
 * A certificate authority that signs certificates with its private key.
 */
public class SigningCertificateAuthority {

    /**
     * One random source is shared by all instances and used for serial numbers.
     */
    private static final SecureRandom RANDOM = new SecureRandom();
    private final X509Certificate caCertificate;
    private final PrivateKey privateKey;

    public SigningCertificateAuthority(X509Certificate caCertificate, PrivateKey privateKey) {
        this.caCertificate = caCertificate;
        this.privateKey = privateKey;
    }

    /**
     * Issues a client certificate for the subject and public key of the signing request, valid
     * between the given dates, signed by this CA.
     */
    public X509Certificate issueCertificate(PKCS10CertificationRequest csr, Date notBefore, Date notAfter) throws Exception {
        PublicKey publicKey = new JcaPKCS10CertificationRequest(csr).getPublicKey();
        // A BigInteger drawn from 64 random bits lies between 0 and 2^64-1; adding one moves the
        // range to 1..2^64, so a draw of 0 becomes serial 1 and the serial is always positive, as
        // X.509 requires.
        BigInteger serial = new BigInteger(64, RANDOM).abs().add(BigInteger.ONE);
        // Passing the CA certificate makes its subject the issuer name of the new certificate.
        X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(caCertificate, serial, notBefore, notAfter, csr.getSubject(), publicKey);
        JcaX509ExtensionUtils extensionUtils = new JcaX509ExtensionUtils();
        // Basic constraints set to false, key usage limited to signature and key encipherment, and
        // client-auth extended usage make this a leaf certificate that cannot sign other
        // certificates.
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(false));
        builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.keyEncipherment));
        builder.addExtension(Extension.extendedKeyUsage, false, new ExtendedKeyUsage(KeyPurposeId.id_kp_clientAuth));
        builder.addExtension(Extension.subjectKeyIdentifier, false, extensionUtils.createSubjectKeyIdentifier(publicKey));
        // The subject and authority key identifiers let verifiers link the new certificate to this
        // CA's certificate.
        builder.addExtension(Extension.authorityKeyIdentifier, false, extensionUtils.createAuthorityKeyIdentifier(caCertificate));
        ContentSigner signer = new JcaContentSignerBuilder(getSignatureAlgorithm()).build(privateKey);
        return new JcaX509CertificateConverter().getCertificate(builder.build(signer));
    }

    private String getSignatureAlgorithm() {
        // EC keys sign with ECDSA and every other algorithm name is treated as RSA; both use
        // SHA-256.
        return "EC".equalsIgnoreCase(privateKey.getAlgorithm()) ? "SHA256withECDSA" : "SHA256withRSA";
    }

    /**
     * The CA chain; the first entry is this CA's own certificate.
     */
    public List<? extends Certificate> getCertificates() {
        return Collections.singletonList(caCertificate);
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }
}
