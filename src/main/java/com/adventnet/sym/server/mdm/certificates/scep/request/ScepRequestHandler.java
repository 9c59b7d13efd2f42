/*
 * Base for the handler of one SCEP operation: subclasses implement handleRequest and wrap their
 * reply bytes with getScepResponse. encodeIssuedCertificate builds the signed and enveloped reply
 * from a decoded ScepRequest and the signing CA.
 */
package com.adventnet.sym.server.mdm.certificates.scep.request;

import com.adventnet.sym.server.mdm.certificates.scep.SigningCertificateAuthority;
import com.adventnet.sym.server.mdm.certificates.scep.response.ScepResponse;

import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSAbsentContent;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.jscep.message.CertRep;
import org.jscep.message.PkcsPkiEnvelopeEncoder;
import org.jscep.message.PkiMessageEncoder;
import org.jscep.transaction.Nonce;

/**
 * Handles one SCEP operation and builds its reply.
 */
public abstract class ScepRequestHandler {

    private static final Logger logger = Logger.getLogger("MdmCertificateIntegLogger");

    public abstract ScepResponse handleRequest() throws Exception;

    protected ScepResponse getScepResponse(String contentType, byte[] body) {
        return new ScepResponse(contentType, body);
    }

    /**
     * Builds the SUCCESS CertRep for an issued certificate: a degenerate PKCS#7 holding the
     * certificate, enveloped to the requester's certificate and signed with the CA key.
     */
    protected CMSSignedData encodeIssuedCertificate(Long enrollmentRequestId, X509Certificate issuedCertificate, ScepRequest request, SigningCertificateAuthority certificateAuthority) throws Exception {
        CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
        // The degenerate message carries only the issued certificate, with absent content and no
        // signer.
        generator.addCertificates(new JcaCertStore(Collections.singletonList(issuedCertificate)));
        CMSSignedData degenerate = generator.generate(new CMSAbsentContent());
        // Reuses the request's transaction id, sets a fresh nonce as the sender nonce and returns
        // the client's sender nonce as the recipient nonce.
        CertRep certRep = new CertRep(request.getTransactionId(), Nonce.nextNonce(), request.getSenderNonce(), degenerate);
        // The first certificate in the CA's list is taken as the signer; an empty list throws
        // here.
        X509Certificate caCertificate = (X509Certificate) certificateAuthority.getCertificates().get(0);
        // Encrypts to the certificate that signed the request, so only the holder of that key can
        // read the reply.
        PkcsPkiEnvelopeEncoder envelopeEncoder = new PkcsPkiEnvelopeEncoder(request.getSigningCertificate(), "AES");
        PkiMessageEncoder encoder = new PkiMessageEncoder(certificateAuthority.getPrivateKey(), caCertificate, envelopeEncoder);
        logger.log(Level.INFO, "Encoding issued certificate {0} for erid {1}", new Object[]{issuedCertificate.getSerialNumber(), enrollmentRequestId});
        return encoder.encode(certRep);
    }
}
