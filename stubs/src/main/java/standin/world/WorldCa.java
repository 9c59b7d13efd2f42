// Stand-in program (not part of the product): the OutsideWorld's own certificate authority; makes a server certificate for each host asked and the trust store the server is started with.
package standin.world;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.X509ExtendedTrustManager;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Keeps one CA key and certificate in dir across runs and signs a server certificate per host on
 * demand, caching one TLS context per host. Each context's trust manager raises no error for any
 * client chain. The JDK's default trust manager, by contrast, rejects a chain it cannot build to a
 * certificate in its trust store.
 */
public class WorldCa {

    private static final String CA_ALIAS = "world-ca";
    private static final long DAY = 24L * 3600 * 1000;

    private final PrivateKey caKey;
    private final X509Certificate caCert;
    private final Map<String, SSLContext> contexts = new ConcurrentHashMap<>();

    /**
     * Loads the CA from dir/world-ca-key.p12, or makes a new one and writes world-ca-key.p12 (key
     * and certificate), world-ca.p12 (trust store holding only the CA certificate) and
     * world-ca.pem.
     */
    public WorldCa(File dir, char[] password) throws Exception {
        File keyFile = new File(dir, "world-ca-key.p12");
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        if (keyFile.exists()) {
            try (InputStream in = new FileInputStream(keyFile)) {
                keyStore.load(in, password);
            }
            caKey = (PrivateKey) keyStore.getKey(CA_ALIAS, password);
            caCert = (X509Certificate) keyStore.getCertificate(CA_ALIAS);
        } else {
            dir.mkdirs();
            KeyPair pair = newKeyPair();
            X500Name name = new X500Name("CN=OutsideWorld stand-in CA,O=Stand-in");
            Date now = new Date();
            JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, serial(), new Date(now.getTime() - DAY),
                    new Date(now.getTime() + 3650 * DAY), name, pair.getPublic());
            JcaX509ExtensionUtils utils = new JcaX509ExtensionUtils();
            builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
            builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign | KeyUsage.digitalSignature));
            builder.addExtension(Extension.subjectKeyIdentifier, false, utils.createSubjectKeyIdentifier(pair.getPublic()));
            caKey = pair.getPrivate();
            caCert = new JcaX509CertificateConverter().getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(caKey)));
            keyStore.load(null, password);
            keyStore.setKeyEntry(CA_ALIAS, caKey, password, new X509Certificate[]{caCert});
            try (OutputStream out = new FileOutputStream(keyFile)) {
                keyStore.store(out, password);
            }
        }
        KeyStore trustStore = KeyStore.getInstance("PKCS12");
        trustStore.load(null, password);
        trustStore.setCertificateEntry(CA_ALIAS, caCert);
        try (OutputStream out = new FileOutputStream(new File(dir, "world-ca.p12"))) {
            trustStore.store(out, password);
        }
        Files.write(new File(dir, "world-ca.pem").toPath(), pem().getBytes(StandardCharsets.US_ASCII));
    }

    public String pem() throws Exception {
        return "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(caCert.getEncoded())
                + "\n-----END CERTIFICATE-----\n";
    }

    /** A server TLS context with a certificate for host signed by this CA (made once per host). */
    public SSLContext contextFor(String host) throws Exception {
        SSLContext context = contexts.get(host);
        if (context == null) {
            context = newContext(host);
            contexts.put(host, context);
        }
        return context;
    }

    private SSLContext newContext(String host) throws Exception {
        KeyPair pair = newKeyPair();
        Date now = new Date();
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(caCert, serial(), new Date(now.getTime() - DAY),
                new Date(now.getTime() + 397 * DAY), new X500Name("CN=" + host), pair.getPublic());
        JcaX509ExtensionUtils utils = new JcaX509ExtensionUtils();
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(false));
        builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.keyEncipherment));
        builder.addExtension(Extension.extendedKeyUsage, false, new ExtendedKeyUsage(KeyPurposeId.id_kp_serverAuth));
        boolean ip = host.matches("[0-9.]+") || host.contains(":");
        builder.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName(ip ? GeneralName.iPAddress : GeneralName.dNSName, host)));
        builder.addExtension(Extension.authorityKeyIdentifier, false, utils.createAuthorityKeyIdentifier(caCert));
        X509Certificate cert = new JcaX509CertificateConverter().getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(caKey)));

        char[] password = "world".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(null, password);
        keyStore.setKeyEntry(host, pair.getPrivate(), password, new X509Certificate[]{cert, caCert});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        // Client certificates (APNs) are recorded, not checked: the stand-in keeps who pushed.
        context.init(kmf.getKeyManagers(), new javax.net.ssl.TrustManager[]{new RecordingTrustManager()}, null);
        return context;
    }

    private static KeyPair newKeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    private static BigInteger serial() {
        return new BigInteger(64, Http.RANDOM).abs().add(BigInteger.ONE);
    }

    /** Takes any client certificate; the proxy reads its subject from the session. */
    static class RecordingTrustManager extends X509ExtendedTrustManager {
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        public void checkClientTrusted(X509Certificate[] chain, String authType, Socket socket) {
        }

        public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine engine) {
        }

        public void checkServerTrusted(X509Certificate[] chain, String authType) throws java.security.cert.CertificateException {
            throw new java.security.cert.CertificateException("server side only");
        }

        public void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket) throws java.security.cert.CertificateException {
            throw new java.security.cert.CertificateException("server side only");
        }

        public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine engine) throws java.security.cert.CertificateException {
            throw new java.security.cert.CertificateException("server side only");
        }

        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }
}
