/*
 * Gives each customer one stored certificate and private key per certificate type, creating and
 * saving a self-signed root CA when none exists. getPkiCertAndKey looks the row up by customer and
 * type. On a hit it rebuilds the certificate and key from their Base64 text. On a miss it calls
 * createRootCA, stores the result as Base64 DER and encoded key text with the key's algorithm, and
 * returns it. The two decode helpers read back exactly the encodings that the store step writes.
 */
package com.adventnet.sym.server.mdm.certificates;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Keeps the per-customer MDM certificates and keys (table MdmPkiCertificateAndKey). The internal
 * SCEP root CA is created on first use and stored, so every later lookup returns the same CA.
 */
public class MdmPkiCertificateAndKeyDAO {

    private static final Logger logger = Logger.getLogger("MdmCertificateIntegLogger");
    /**
     * The lookup and the insert both use this one table name.
     */
    private static final String TABLE = "MdmPkiCertificateAndKey";

    public PkiCertAndKey getPkiCertAndKey(PkiCertificateType certificateType, Long customerId) throws Exception {
        // The class-wide lock makes check-then-create a single step within this JVM, so two
        // concurrent first calls for a customer do not each generate and add a separate CA.
        synchronized (MdmPkiCertificateAndKeyDAO.class) {
            Criteria criteria = new Criteria(Column.getColumn(TABLE, "CUSTOMER_ID"), customerId, 0)
                    .and(new Criteria(Column.getColumn(TABLE, "CERTIFICATE_TYPE"), certificateType.getType(), 0));
            DataObject dataObject = SyMUtil.getPersistence().get(TABLE, criteria);
            if (dataObject != null && !dataObject.isEmpty()) {
                // Only the first matching row is used.
                Row row = dataObject.getRow(TABLE);
                return new PkiCertAndKey(decodeCertificate((String) row.get("CERTIFICATE")), decodePrivateKey((String) row.get("PRIVATE_KEY"), (String) row.get("KEY_ALGORITHM")));
            }
            logger.log(Level.INFO, "No {0} stored for customer {1}; creating it", new Object[]{certificateType, customerId});
            // The pair is built by createRootCA and stored under the requested type, so the next
            // call for this customer and type finds the row instead of creating again.
            PkiCertAndKey certAndKey = createRootCA(customerId);
            Row row = new Row(TABLE);
            row.set("CUSTOMER_ID", customerId);
            row.set("CERTIFICATE_TYPE", certificateType.getType());
            row.set("CERTIFICATE", Base64.getEncoder().encodeToString(certAndKey.getCertificate().getEncoded()));
            row.set("PRIVATE_KEY", Base64.getEncoder().encodeToString(certAndKey.getPrivateKey().getEncoded()));
            // The algorithm name saved beside the key lets decodePrivateKey pick the matching
            // KeyFactory when the row is read back.
            row.set("KEY_ALGORITHM", certAndKey.getPrivateKey().getAlgorithm());
            row.set("CREATED_TIME", System.currentTimeMillis());
            DataObject newDO = new WritableDataObject();
            newDO.addRow(row);
            SyMUtil.getPersistence().add(newDO);
            return certAndKey;
        }
    }

    /**
     * Builds a self-signed RSA 2048 root whose subject and issuer are the same name holding the
     * customer id, so customer 42 gets the common name "MDM SCEP Root CA 42".
     */
    private PkiCertAndKey createRootCA(Long customerId) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keyPair = generator.generateKeyPair();
        X500Name name = new X500Name("CN=MDM SCEP Root CA " + customerId + ",O=MDM");
        // Validity starts one minute before now, so clocks slightly behind this server already
        // accept it, and ends ten years from now.
        Date notBefore = new Date(System.currentTimeMillis() - 60000L);
        Date notAfter = CertificateUtil.getCertificateValidityEndDate(10);
        // The serial number is the creation time in milliseconds.
        X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(System.currentTimeMillis()), notBefore, notAfter, name, keyPair.getPublic());
        JcaX509ExtensionUtils extensionUtils = new JcaX509ExtensionUtils();
        // Critical basic constraints marking it a CA, and key usage allowing certificate and CRL
        // signing, let certificates signed with this key chain up to it.
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
        builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign | KeyUsage.digitalSignature | KeyUsage.keyEncipherment));
        builder.addExtension(Extension.subjectKeyIdentifier, false, extensionUtils.createSubjectKeyIdentifier(keyPair.getPublic()));
        X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate())));
        return new PkiCertAndKey(certificate, keyPair.getPrivate());
    }

    private X509Certificate decodeCertificate(String encoded) throws Exception {
        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        return (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(encoded)));
    }

    private PrivateKey decodePrivateKey(String encoded, String algorithm) throws Exception {
        // A row without KEY_ALGORITHM is decoded as RSA, the algorithm that createRootCA uses.
        KeyFactory keyFactory = KeyFactory.getInstance(algorithm == null ? "RSA" : algorithm);
        return keyFactory.generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(encoded)));
    }
}
