/*
 * Decodes a SCEP PKIOperation body once, in the constructor, into the signer's certificate, the
 * PKCS#10 request, the transaction id, the sender nonce and the challenge password, and the
 * getters only return those values. The constructor takes the first signer and finds its
 * certificate among those carried in the CMS message. It then hands that certificate and the given
 * envelope decoder to jscep's PkiMessageDecoder. A message with no signer or no matching
 * certificate fails with badMessageCheck, and one whose payload is not a certification request
 * fails with badRequest.
 */
package com.adventnet.sym.server.mdm.certificates.scep.request;

import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.DirectoryString;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.jscep.message.PkcsPkiEnvelopeDecoder;
import org.jscep.message.PkiMessage;
import org.jscep.message.PkiMessageDecoder;
import org.jscep.transaction.FailInfo;
import org.jscep.transaction.Nonce;
import org.jscep.transaction.OperationFailureException;
import org.jscep.transaction.TransactionId;

/**
 * A decoded SCEP PKIOperation request (PKCSReq or RenewalReq). The signed CMS message is verified
 * with the signer certificate it carries, and its envelope is opened with the CA key.
 */
public class ScepRequest {

    private static final Logger logger = Logger.getLogger("MdmCertificateIntegLogger");

    private final X509Certificate signingCertificate;
    private final PKCS10CertificationRequest certificationRequest;
    private final TransactionId transactionId;
    private final Nonce senderNonce;
    private final String enrollmentPasscode;

    public ScepRequest(MdmScepRequest mdmScepRequest, PkcsPkiEnvelopeDecoder envelopeDecoder) throws Exception {
        CMSSignedData signedData = new CMSSignedData(mdmScepRequest.getMessage());
        Collection<SignerInformation> signers = signedData.getSignerInfos().getSigners();
        // With no signer there is no certificate to check the signature against, so decoding never
        // starts.
        if (signers.isEmpty()) {
            throw new OperationFailureException(FailInfo.badMessageCheck);
        }
        // Only the first signer is used; any others are ignored.
        SignerInformation signer = signers.iterator().next();
        @SuppressWarnings("unchecked")
        Collection<X509CertificateHolder> matches = signedData.getCertificates().getMatches(signer.getSID());
        if (matches.isEmpty()) {
            throw new OperationFailureException(FailInfo.badMessageCheck);
        }
        signingCertificate = new JcaX509CertificateConverter().getCertificate(matches.iterator().next());
        PkiMessageDecoder decoder = new PkiMessageDecoder(signingCertificate, envelopeDecoder);
        // Checks the signature with the signer certificate and opens the envelope with the key
        // held by envelopeDecoder; a failure here propagates out of the constructor.
        PkiMessage<?> pkiMessage = decoder.decode(signedData);
        if (!(pkiMessage.getMessageData() instanceof PKCS10CertificationRequest)) {
            logger.log(Level.INFO, "ScepRequest: unsupported message type {0}", pkiMessage.getMessageType());
            throw new OperationFailureException(FailInfo.badRequest);
        }
        certificationRequest = (PKCS10CertificationRequest) pkiMessage.getMessageData();
        transactionId = pkiMessage.getTransactionId();
        senderNonce = pkiMessage.getSenderNonce();
        enrollmentPasscode = readChallengePassword(certificationRequest);
        logger.log(Level.INFO, "ScepRequest: decoded {0} transaction {1} subject {2}", new Object[]{pkiMessage.getMessageType(), transactionId, certificationRequest.getSubject()});
    }

    /**
     * Takes the first value of the first challengePassword attribute; a missing attribute, or one
     * with no values, gives null.
     */
    private static String readChallengePassword(PKCS10CertificationRequest csr) {
        Attribute[] attributes = csr.getAttributes(PKCSObjectIdentifiers.pkcs_9_at_challengePassword);
        if (attributes == null || attributes.length == 0 || attributes[0].getAttrValues().size() == 0) {
            return null;
        }
        ASN1Encodable value = attributes[0].getAttrValues().getObjectAt(0);
        // String types such as PrintableString or UTF8String are read directly; any other value is
        // parsed as a DirectoryString.
        if (value instanceof ASN1String) {
            return ((ASN1String) value).getString();
        }
        return DirectoryString.getInstance(value).getString();
    }

    /**
     * The challenge password in the signing request, or null for a renewal.
     */
    public String getScepEnrollmentPasscode() {
        return enrollmentPasscode;
    }

    public X509Certificate getSigningCertificate() {
        return signingCertificate;
    }

    public PKCS10CertificationRequest getCertificateSigningRequest() {
        return certificationRequest;
    }

    public TransactionId getTransactionId() {
        return transactionId;
    }

    /**
     * Sent back as the recipient nonce of the reply, so the client can match the reply to this
     * request.
     */
    public Nonce getSenderNonce() {
        return senderNonce;
    }
}
