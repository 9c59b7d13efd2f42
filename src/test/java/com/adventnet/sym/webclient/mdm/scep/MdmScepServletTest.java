/*
 * End-to-end tests of the SCEP endpoint at /mdm/scep, driven by the jscep client as a device would
 * use it: capabilities, CA certificate retrieval, enrolment with a one-time challenge password,
 * renewal with the issued certificate, and a CA uploaded as a PKCS#12 file. Setup starts the
 * server on a free port and seeds three SCEP server rows for one customer, plus an enrolment
 * request linked to a device. Cleanup runs before seeding and after the tests. Helpers build RSA
 * key pairs, self-signed or issuer-signed certificates and PKCS#10 requests with BouncyCastle.
 */
package com.adventnet.sym.webclient.mdm.scep;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.sym.server.mdm.certificates.MdmPkiCertificateAndKeyDAO;
import com.adventnet.sym.server.mdm.certificates.PkiCertificateType;
import com.me.mdm.server.start.MDMServerStart;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;
import javax.security.auth.x500.X500Principal;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.jscep.client.Client;
import org.jscep.client.EnrollmentResponse;
import org.jscep.client.verification.OptimisticCertificateVerifier;
import org.jscep.transaction.FailInfo;
import org.jscep.transport.UrlConnectionTransportFactory;
import org.jscep.transport.response.Capabilities;
import org.jscep.transport.response.Capability;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The MDM SCEP server as a device reaches it: jscep's client against /mdm/scep. */
class MdmScepServletTest {

    /**
     * Fixed ids shared by seeding, cleanup and the query string that every client appends to its
     * requests.
     */
    private static final long CUSTOMER = 1001L;
    private static final long INTERNAL_SCEP = 1002L;
    private static final long UPLOADED_SCEP = 1003L;
    private static final long NDES_SCEP = 1004L;
    private static final long ERID = 1005L;
    private static final long DEVICE = 1006L;
    private static final long CERT_ID = 1007L;

    private static Server server;
    private static String base;

    @BeforeAll
    static void startServer() throws Exception {
        server = MDMServerStart.start(0);
        base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        cleanUp();
        // The internal server has CA_TYPE 1 and no certificate. The uploaded one has CA_TYPE 2 and
        // points at CERT_ID. The third has SERVER_TYPE 2 and an external URL instead of a CA type.
        sql("INSERT INTO ScepServer (SCEP_ID, CUSTOMER_ID, SERVER_NAME, SERVER_TYPE, CA_TYPE) VALUES (?, ?, 'mdm', 1, 1)", INTERNAL_SCEP, CUSTOMER);
        sql("INSERT INTO ScepServer (SCEP_ID, CUSTOMER_ID, SERVER_NAME, SERVER_TYPE, CA_TYPE, CERTIFICATE_ID) VALUES (?, ?, 'uploaded', 1, 2, ?)", UPLOADED_SCEP, CUSTOMER, CERT_ID);
        sql("INSERT INTO ScepServer (SCEP_ID, CUSTOMER_ID, SERVER_NAME, SERVER_TYPE, SERVER_URL) VALUES (?, ?, 'ndes', 2, 'http://ndes.example/certsrv')", NDES_SCEP, CUSTOMER);
        // Links the erid every client sends to DEVICE, the id the challenge password rows are
        // stored under.
        sql("INSERT INTO EnrollmentRequestToDevice (ENROLLMENT_REQUEST_ID, MANAGED_DEVICE_ID) VALUES (?, ?)", ERID, DEVICE);
    }

    @AfterAll
    static void stopServer() throws Exception {
        cleanUp();
        server.stop();
    }

    /**
     * Deletes by the fixed ids, and also every stored PKI certificate and key of the customer.
     */
    private static void cleanUp() throws Exception {
        sql("DELETE FROM ScepServer WHERE SCEP_ID IN (?, ?, ?)", INTERNAL_SCEP, UPLOADED_SCEP, NDES_SCEP);
        sql("DELETE FROM EnrollmentRequestToDevice WHERE ENROLLMENT_REQUEST_ID = ?", ERID);
        sql("DELETE FROM ScepDevicePassword WHERE DEVICE_ID = ?", DEVICE);
        sql("DELETE FROM CredentialCertificateInfo WHERE CERTIFICATE_ID = ?", CERT_ID);
        sql("DELETE FROM MdmPkiCertificateAndKey WHERE CUSTOMER_ID = ?", CUSTOMER);
    }

    /**
     * Binds args as 1-based parameters. A statement that starts with "SELECT" returns the first
     * column of the first row as an int, or -1 when there is no row; any other statement returns
     * its update count.
     */
    private static int sql(String statement, Object... args) throws Exception {
        try (Connection connection = RelationalAPI.getInstance().getConnection();
             PreparedStatement ps = connection.prepareStatement(statement)) {
            for (int i = 0; i < args.length; i++) {
                ps.setObject(i + 1, args[i]);
            }
            if (statement.startsWith("SELECT")) {
                try (ResultSet rs = ps.executeQuery()) {
                    return rs.next() ? rs.getInt(1) : -1;
                }
            }
            return ps.executeUpdate();
        }
    }

    private static Client client(long scepId) throws Exception {
        // jscep takes no query in its URL; a device's SCEP URL carries the ids as query params.
        Client client = new Client(new URL(base + "/mdm/scep"), new OptimisticCertificateVerifier());
        // The transport factory below appends this string to every request URL jscep builds.
        String ids = "?customerId=" + CUSTOMER + "&scepId=" + scepId + "&erid=" + ERID;
        client.setTransportFactory((method, url) -> {
            try {
                return new UrlConnectionTransportFactory().forMethod(method, new URL(url + ids));
            } catch (MalformedURLException e) {
                throw new IllegalStateException(e);
            }
        });
        return client;
    }

    /**
     * Returns the first certificate of the GetCACert response; the null selector matches every
     * certificate in the store.
     */
    private static X509Certificate caOf(Client client) throws Exception {
        return (X509Certificate) client.getCaCertificate().getCertificates(null).iterator().next();
    }

    /**
     * Valid from one minute ago to one day (86400000 ms) ahead, with System.nanoTime() as the
     * serial, and signed with SHA256withRSA using issuerKey. Passing the subject's own name and
     * private key makes the certificate self-signed. A critical basic-constraints extension is
     * added only when ca is true.
     */
    private static X509Certificate certificate(String dn, KeyPair subject, X500Name issuer, PrivateKey issuerKey, boolean ca) throws Exception {
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(issuer, BigInteger.valueOf(System.nanoTime()),
                new Date(System.currentTimeMillis() - 60000L), new Date(System.currentTimeMillis() + 86400000L), new X500Name(dn), subject.getPublic());
        if (ca) {
            builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
        }
        return new JcaX509CertificateConverter().getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKey)));
    }

    private static KeyPair keyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    /**
     * The subject is always CN=device- followed by DEVICE. A null password leaves out the
     * challengePassword attribute, as the renewal request below does.
     */
    private static PKCS10CertificationRequest csr(KeyPair keyPair, String password) throws Exception {
        JcaPKCS10CertificationRequestBuilder builder = new JcaPKCS10CertificationRequestBuilder(new X500Principal("CN=device-" + DEVICE), keyPair.getPublic());
        if (password != null) {
            builder.addAttribute(PKCSObjectIdentifiers.pkcs_9_at_challengePassword, new DERPrintableString(password));
        }
        return builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate()));
    }

    @Test
    void getCACapsListsTheServerCapabilities() throws Exception {
        // AES, POST PKI operations, renewal and SHA-512 must be advertised; GetNextCACert must not
        // be.
        Capabilities capabilities = client(INTERNAL_SCEP).getCaCapabilities();
        assertTrue(capabilities.contains(Capability.AES));
        assertTrue(capabilities.contains(Capability.POST_PKI_OPERATION));
        assertTrue(capabilities.contains(Capability.RENEWAL));
        assertTrue(capabilities.contains(Capability.SHA_512));
        assertFalse(capabilities.contains(Capability.GET_NEXT_CA_CERT));
    }

    @Test
    void getCACertReturnsTheCustomersInternalRootCA() throws Exception {
        // Reads the customer's internal root CA straight from the DAO; GetCACert on the internal
        // server must return exactly this certificate.
        X509Certificate stored = new MdmPkiCertificateAndKeyDAO().getPkiCertAndKey(PkiCertificateType.INTERNAL_SCEP_ROOT_CA, CUSTOMER).getCertificate();
        assertEquals(stored, caOf(client(INTERNAL_SCEP)));
    }

    @Test
    void enrolWithChallengePasswordOnceThenRenewWithTheIssuedCertificate() throws Exception {
        Client client = client(INTERNAL_SCEP);
        X509Certificate ca = caOf(client);
        // A one-time challenge password for DEVICE on the internal server.
        sql("INSERT INTO ScepDevicePassword (DEVICE_ID, SCEP_ID, CHALLENGE_PASSWORD) VALUES (?, ?, 'secret-1')", DEVICE, INTERNAL_SCEP);
        KeyPair deviceKeys = keyPair();
        // Before it has an issued certificate, the device signs its request with a self-signed
        // certificate over its own key.
        X509Certificate selfSigned = certificate("CN=device-" + DEVICE, deviceKeys, new X500Name("CN=device-" + DEVICE), deviceKeys.getPrivate(), false);

        // A wrong password is refused with badMessageCheck, and the password row is left in place.
        EnrollmentResponse wrong = client.enrol(selfSigned, deviceKeys.getPrivate(), csr(deviceKeys, "guess"));
        assertEquals(FailInfo.badMessageCheck, wrong.getFailInfo());
        assertEquals(1, sql("SELECT COUNT(*) FROM ScepDevicePassword WHERE DEVICE_ID = ?", DEVICE));

        // With the right password, the issued certificate must verify against the CA's key (verify
        // throws otherwise) and carry the CSR's public key, and the password row must be gone.
        EnrollmentResponse issued = client.enrol(selfSigned, deviceKeys.getPrivate(), csr(deviceKeys, "secret-1"));
        assertTrue(issued.isSuccess());
        X509Certificate deviceCertificate = (X509Certificate) issued.getCertStore().getCertificates(null).iterator().next();
        deviceCertificate.verify(ca.getPublicKey());
        assertEquals(deviceKeys.getPublic(), deviceCertificate.getPublicKey());
        assertEquals(0, sql("SELECT COUNT(*) FROM ScepDevicePassword WHERE DEVICE_ID = ?", DEVICE));

        // The same password is refused on a second use, because its row was consumed.
        EnrollmentResponse replayed = client.enrol(selfSigned, deviceKeys.getPrivate(), csr(deviceKeys, "secret-1"));
        assertEquals(FailInfo.badMessageCheck, replayed.getFailInfo());

        KeyPair newKeys = keyPair();
        // For renewal, the request is signed with the issued certificate and its old key, while
        // the CSR carries a fresh key and no password; the renewed certificate must hold that
        // fresh key.
        EnrollmentResponse renewed = client.enrol(deviceCertificate, deviceKeys.getPrivate(), csr(newKeys, null));
        assertTrue(renewed.isSuccess());
        X509Certificate renewedCertificate = (X509Certificate) renewed.getCertStore().getCertificates(null).iterator().next();
        assertEquals(newKeys.getPublic(), renewedCertificate.getPublicKey());

        KeyPair strangerKeys = keyPair();
        // A certificate signed by an unrelated key under the issuer name CN=Other CA is refused
        // with badMessageCheck.
        X509Certificate stranger = certificate("CN=stranger", strangerKeys, new X500Name("CN=Other CA"), keyPair().getPrivate(), false);
        EnrollmentResponse refused = client.enrol(stranger, strangerKeys.getPrivate(), csr(keyPair(), null));
        assertEquals(FailInfo.badMessageCheck, refused.getFailInfo());
    }

    @Test
    void uploadedCASignsFromItsPkcs12FileWithTheStoredPassword() throws Exception {
        // Builds a self-signed CA and stores it in a PKCS12 keystore protected by p12pass, in
        // server.home/mdm/credentials/<customer id>.
        KeyPair caKeys = keyPair();
        X509Certificate uploaded = certificate("CN=Uploaded CA", caKeys, new X500Name("CN=Uploaded CA"), caKeys.getPrivate(), true);
        KeyStore p12 = KeyStore.getInstance("PKCS12");
        // load(null, null) initialises an empty keystore, which must happen before setKeyEntry.
        p12.load(null, null);
        p12.setKeyEntry("ca", caKeys.getPrivate(), "p12pass".toCharArray(), new Certificate[]{uploaded});
        File folder = new File(System.getProperty("server.home"), "mdm/credentials/" + CUSTOMER);
        folder.mkdirs();
        File file = new File(folder, "uploaded-ca.p12");
        try (FileOutputStream out = new FileOutputStream(file)) {
            p12.store(out, "p12pass".toCharArray());
        }
        try {
            // The row gives the file name, subject and the keystore password; GetCACert on the
            // uploaded server must return the certificate from that file.
            sql("INSERT INTO CredentialCertificateInfo (CERTIFICATE_ID, CUSTOMER_ID, CERTIFICATE_FILE_NAME, CERTIFICATE_SUBJECT_DN, CERTIFICATE_PASSWORD) VALUES (?, ?, 'uploaded-ca.p12', 'CN=Uploaded CA', 'p12pass')", CERT_ID, CUSTOMER);
            assertEquals(uploaded, caOf(client(UPLOADED_SCEP)));
        } finally {
            // Runs even when the assertion fails; deleting the folder throws if other files are
            // still in it.
            Files.deleteIfExists(file.toPath());
            Files.deleteIfExists(folder.toPath());
        }
    }

    @Test
    void unknownOrNonMdmScepServersAndUnknownOperationsAreRefused() throws Exception {
        HttpClient http = HttpClient.newHttpClient();
        // These raw requests bypass jscep and carry only the scepId. The SERVER_TYPE 2 server and
        // an unknown id both give 404, and GetCRL on the internal server gives 400.
        assertEquals(404, http.send(HttpRequest.newBuilder(URI.create(base + "/mdm/scep?operation=GetCACert&scepId=" + NDES_SCEP)).build(), HttpResponse.BodyHandlers.ofString()).statusCode());
        assertEquals(404, http.send(HttpRequest.newBuilder(URI.create(base + "/mdm/scep?operation=GetCACaps&scepId=99999999")).build(), HttpResponse.BodyHandlers.ofString()).statusCode());
        assertEquals(400, http.send(HttpRequest.newBuilder(URI.create(base + "/mdm/scep?operation=GetCRL&scepId=" + INTERNAL_SCEP)).build(), HttpResponse.BodyHandlers.ofString()).statusCode());
    }
}
