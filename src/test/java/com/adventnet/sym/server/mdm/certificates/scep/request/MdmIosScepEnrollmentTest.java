/*
 * Runs the server on a free local port and enrols as an iOS device would, through a jscep client.
 * The client fetches the customer's SCEP root CA and first enrols with a self-signed certificate
 * and the MDM identity as challenge password. It then renews with the issued certificate. The
 * forwarder test sends raw GETs through MdmIosEnrollmentScepHttpRequester, which reads
 * ios.scep.server.url. For that reason startServer rewrites the URL in a temporary copy of conf
 * before any request is made. cleanUp removes identities, PKI rows and the MobileConfigWithApns
 * flag before and after the run.
 */
package com.adventnet.sym.server.mdm.certificates.scep.request;

import com.me.mdm.server.start.TestServerHome;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.sym.server.mdm.certificates.MdmPkiCertificateAndKeyDAO;
import com.adventnet.sym.server.mdm.certificates.PkiCertificateType;
import com.adventnet.sym.server.mdm.util.MDMiOSEntrollmentUtil;
import com.me.mdm.server.start.MDMServerStart;
import com.me.mdm.server.util.MDMFeatureParamsHandler;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Date;
import javax.security.auth.x500.X500Principal;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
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
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The iOS enrollment identity-certificate SCEP service as a device reaches it, and the
 * forwarder to it at ios.scep.server.url, pointed at the server started here.
 */
class MdmIosScepEnrollmentTest {

    /**
     * Every request carries customer 1011. ERID and OTHER_ERID are two enrollment requests whose
     * identities must not be mixed up.
     */
    private static final long CUSTOMER = 1011L;
    private static final long ERID = 1012L;
    private static final long OTHER_ERID = 1013L;
    private static final String PATH = "/mdm/enrollment/identitycertificate/scep";

    private static Server server;
    private static String base;
    /**
     * Saved so stopServer can restore the server.home property after the temporary home is used.
     */
    private static String oldHome;
    private static Path home;

    @BeforeAll
    static void startServer() throws Exception {
        oldHome = System.getProperty("server.home");
        // A temporary home with copied conf lets setScepServerUrl edit the properties file without
        // touching the shared conf.
        home = Files.createTempDirectory("g1home");
        TestServerHome.copyConf(home);
        System.setProperty("server.home", home.toString());
        // Port 0 lets the system choose a free port. The real port is then read from the first
        // connector.
        server = MDMServerStart.start(0);
        base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        // Points the forwarder at this server, so forwarded requests reach the servlet under test.
        setScepServerUrl(base);
        // Clears rows left by a failed earlier run before any test creates identities or
        // certificates.
        cleanUp();
    }

    @AfterAll
    static void stopServer() throws Exception {
        cleanUp();
        server.stop();
        // Restores the previous home after the server stops, so later tests see the original conf.
        System.setProperty("server.home", oldHome);
    }

    private static void setScepServerUrl(String url) throws Exception {
        Path appProps = home.resolve("conf/mdm/mdm-application.properties");
        // (?m) makes ^ and $ match at each line. Only the ios.scep.server.url line is replaced,
        // and the file is unchanged if that key is absent.
        Files.writeString(appProps, Files.readString(appProps).replaceAll("(?m)^ios.scep.server.url=.*$", "ios.scep.server.url=" + url));
    }

    private static void cleanUp() throws Exception {
        try (Connection connection = RelationalAPI.getInstance().getConnection()) {
            // The feature-param delete matters: the forwarder test expects MobileConfigWithApns to
            // start disabled.
            for (String statement : new String[]{"DELETE FROM MdIOSEnrollmentIdentity WHERE ENROLLMENT_REQUEST_ID IN (1012, 1013)",
                    "DELETE FROM MdmPkiCertificateAndKey WHERE CUSTOMER_ID = 1011",
                    "DELETE FROM MDMFeatureParams WHERE FEATURE_NAME = 'MobileConfigWithApns'"}) {
                try (PreparedStatement ps = connection.prepareStatement(statement)) {
                    ps.executeUpdate();
                }
            }
        }
    }

    private static Client client(long erid) throws Exception {
        // OptimisticCertificateVerifier accepts the CA certificate without a fingerprint check, so
        // the client can use whatever CA the server returns.
        Client client = new Client(new URL(base + PATH), new OptimisticCertificateVerifier());
        String ids = "?customerId=" + CUSTOMER + "&erid=" + erid;
        // jscep builds each operation URL itself. This factory appends customerId and erid to
        // every request URL so the servlet knows which customer and enrollment request is meant.
        client.setTransportFactory((method, url) -> {
            try {
                return new UrlConnectionTransportFactory().forMethod(method, new URL(url + ids));
            } catch (MalformedURLException e) {
                // The lambda cannot throw the checked MalformedURLException, so it is wrapped in
                // an unchecked exception.
                throw new IllegalStateException(e);
            }
        });
        return client;
    }

    private static KeyPair keyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    private static PKCS10CertificationRequest csr(KeyPair keyPair, String cn, String password) throws Exception {
        JcaPKCS10CertificationRequestBuilder builder = new JcaPKCS10CertificationRequestBuilder(new X500Principal("CN=" + cn), keyPair.getPublic());
        // The challenge-password attribute is added only for initial enrolment. Renewal CSRs pass
        // null and carry no password.
        if (password != null) {
            builder.addAttribute(PKCSObjectIdentifiers.pkcs_9_at_challengePassword, new DERPrintableString(password));
        }
        return builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate()));
    }

    private static X509Certificate selfSigned(KeyPair keyPair, String cn) throws Exception {
        X500Name name = new X500Name("CN=" + cn);
        // Serial 1, valid from one minute ago (60000 ms back) to one day ahead (86400000 ms). It
        // is self-issued and only signs the first enrolment message.
        return new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name, BigInteger.ONE,
                new Date(System.currentTimeMillis() - 60000L), new Date(System.currentTimeMillis() + 86400000L), name, keyPair.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate())));
    }

    @Test
    void deviceEnrolsWithItsMdmIdentityAndRenewsOnlyForThatIdentity() throws Exception {
        // Obtains the MDM identity for ERID. It serves both as the CSR common name and as the
        // expected challenge password.
        String identity = MDMiOSEntrollmentUtil.getIosMdmIdentity(ERID);
        Client client = client(ERID);
        X509Certificate ca = (X509Certificate) client.getCaCertificate().getCertificates(null).iterator().next();
        // The CA handed out must be the customer's stored internal SCEP root CA.
        assertEquals(new MdmPkiCertificateAndKeyDAO().getPkiCertAndKey(PkiCertificateType.INTERNAL_SCEP_ROOT_CA, CUSTOMER).getCertificate(), ca);

        KeyPair keys = keyPair();
        X509Certificate transientCertificate = selfSigned(keys, identity);
        // A CSR whose password differs from the identity is refused with badMessageCheck, not
        // issued.
        assertEquals(FailInfo.badMessageCheck, client.enrol(transientCertificate, keys.getPrivate(), csr(keys, identity, "not-the-identity")).getFailInfo());
        EnrollmentResponse issued = client.enrol(transientCertificate, keys.getPrivate(), csr(keys, identity, identity));
        assertTrue(issued.isSuccess());
        X509Certificate identityCertificate = (X509Certificate) issued.getCertStore().getCertificates(null).iterator().next();
        // verify throws if the issued certificate was not signed by the CA's key.
        identityCertificate.verify(ca.getPublicKey());

        KeyPair newKeys = keyPair();
        // Renewal signs with the issued certificate and the old private key, and asks for new keys
        // without a password.
        assertTrue(client.enrol(identityCertificate, keys.getPrivate(), csr(newKeys, identity, null)).isSuccess());
        // The same certificate does not renew another enrollment request's identity.
        MDMiOSEntrollmentUtil.getIosMdmIdentity(OTHER_ERID);
        // OTHER_ERID now has an identity too, so this refusal comes from the certificate belonging
        // to ERID and not from a missing identity.
        assertEquals(FailInfo.badMessageCheck, client(OTHER_ERID).enrol(identityCertificate, keys.getPrivate(), csr(newKeys, identity, null)).getFailInfo());
    }

    @Test
    void forwarderHandsRequestsToTheIosScepServletAndFlagsAnUnreachableServer() throws Exception {
        // GetCACaps through the forwarder returns the servlet's capability text, which must list
        // POSTPKIOperation.
        InputStream caps = MdmIosEnrollmentScepHttpRequester.makeHttpRequest(PATH, "operation=GetCACaps&customerId=" + CUSTOMER + "&erid=" + ERID, "GET", null);
        assertTrue(new String(caps.readAllBytes(), StandardCharsets.UTF_8).contains("POSTPKIOperation"));
        // GetCACert without an erid returns the raw DER bytes of the stored root CA.
        InputStream caCert = MdmIosEnrollmentScepHttpRequester.makeHttpRequest(PATH, "operation=GetCACert&customerId=" + CUSTOMER, "GET", null);
        assertArrayEquals(new MdmPkiCertificateAndKeyDAO().getPkiCertAndKey(PkiCertificateType.INTERNAL_SCEP_ROOT_CA, CUSTOMER).getCertificate().getEncoded(), caCert.readAllBytes());
        // A refused request (unknown operation) gives no stream and is not taken as a broken server.
        assertNull(MdmIosEnrollmentScepHttpRequester.makeHttpRequest(PATH, "operation=Nonsense", "GET", null));
        // The flag is still off, since the refused request did not count as a broken server.
        assertFalse(MDMFeatureParamsHandler.getInstance().isFeatureEnabled("MobileConfigWithApns"));
        // A path other than the iOS enrollment SCEP path is rejected before any request is sent.
        assertThrows(IllegalArgumentException.class, () -> MdmIosEnrollmentScepHttpRequester.makeHttpRequest("/mdm/scep", "operation=GetCACaps", "GET", null));

        // Nothing is expected to listen on port 1 of localhost, so the forwarder cannot connect.
        setScepServerUrl("http://localhost:1");
        try {
            assertNull(MdmIosEnrollmentScepHttpRequester.makeHttpRequest(PATH, "operation=GetCACaps&customerId=" + CUSTOMER, "GET", null));
            // An unreachable server makes the forwarder return null and turn on
            // MobileConfigWithApns.
            assertTrue(MDMFeatureParamsHandler.getInstance().isFeatureEnabled("MobileConfigWithApns"));
        } finally {
            // Restores the URL in finally, so a failed assertion does not leave other requests
            // pointed at port 1.
            setScepServerUrl(base);
        }
    }
}
