/*
 * Serves SCEP over GET and POST by turning the query string and body into an MdmScepRequest,
 * choosing a handler factory by servlet path and writing the handler's content type and body back.
 * doGet and doPost both go through handle. handle parses parameters with getQueryParams, reads the
 * message with getMessage and answers through writeResponse. When a PKIOperation is refused,
 * encodeFailure decodes the original request with the CA key to build a signed failure reply. If
 * that reply cannot be built, the client gets a plain 400.
 */
package com.adventnet.sym.webclient.mdm.scep;

import com.adventnet.sym.server.mdm.certificates.MdmPkiCertificateAndKeyDAO;
import com.adventnet.sym.server.mdm.certificates.PkiCertAndKey;
import com.adventnet.sym.server.mdm.certificates.PkiCertificateType;
import com.adventnet.sym.server.mdm.certificates.scep.DynamicScepServer;
import com.adventnet.sym.server.mdm.certificates.scep.request.MdmIosScepEnrollmentScepFactory;
import com.adventnet.sym.server.mdm.certificates.scep.request.MdmScepRequest;
import com.adventnet.sym.server.mdm.certificates.scep.request.MdmScepServerCertificateHandler;
import com.adventnet.sym.server.mdm.certificates.scep.request.MdmServerScepFactory;
import com.adventnet.sym.server.mdm.certificates.scep.request.ScepServerConstant;
import com.adventnet.sym.server.mdm.certificates.scep.request.ScepServerRequestFactory;
import com.adventnet.sym.server.mdm.certificates.scep.response.ScepResponse;
import com.adventnet.sym.server.mdm.certificates.scepserver.ScepServer;
import com.adventnet.sym.server.mdm.certificates.scepserver.ScepServerType;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.jscep.message.CertRep;
import org.jscep.message.PkcsPkiEnvelopeDecoder;
import org.jscep.message.PkcsPkiEnvelopeEncoder;
import org.jscep.message.PkiMessage;
import org.jscep.message.PkiMessageDecoder;
import org.jscep.message.PkiMessageEncoder;
import org.jscep.transaction.Nonce;
import org.jscep.transaction.OperationFailureException;
import org.jscep.transport.request.Operation;

/**
 * SCEP endpoint of MDM. Query params: operation (GetCACaps, GetCACert, PKIOperation), message
 * (base64 for GET; for POST the raw body is the message), customerId (default: the current
 * customer), scepId (the SCEP server, at /mdm/scep) and erid (the enrollment request).
 * At /mdm/enrollment/identitycertificate/scep the iOS enrollment identity-certificate service
 * answers (MdmIosScepEnrollmentScepFactory); elsewhere the SCEP server scepId, which must be an
 * MDM-type server, answers (MdmServerScepFactory). A PKIOperation that is refused is answered
 * with a FAILURE CertRep carrying the fail info, as SCEP defines.
 */
public class MdmScepServlet extends HttpServlet {

    private static final Logger logger = Logger.getLogger("MdmCertificateIntegLogger");
    /**
     * Requests whose servlet path equals this go to the iOS enrollment factory; any other path
     * needs a scepId naming an MDM-type server.
     */
    private static final String IOS_ENROLLMENT_SCEP_PATH = "/mdm/enrollment/identitycertificate/scep";

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        handle(request, response, false);
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // Only with this flag set does getMessage read a PKIOperation message from the raw body
        // rather than the message parameter.
        handle(request, response, true);
    }

    private void handle(HttpServletRequest request, HttpServletResponse response, boolean isPost) throws IOException {
        Map<String, String> params = getQueryParams(request.getQueryString());
        Operation operation;
        try {
            // forName throws for an unknown or missing operation name, and any such exception
            // becomes a 400 before the other parameters are parsed.
            operation = Operation.forName(params.get("operation"));
        } catch (Exception e) {
            response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Unknown SCEP operation");
            return;
        }
        boolean isIosEnrollment = IOS_ENROLLMENT_SCEP_PATH.equals(request.getServletPath());
        MdmScepRequest scepRequest;
        try {
            // A non-numeric id makes Long.valueOf throw NumberFormatException, an
            // IllegalArgumentException, which ends in 400. Without customerId the thread's current
            // customer is used, which can be null on an MSP server.
            Long customerId = params.get("customerId") != null ? Long.valueOf(params.get("customerId")) : CustomerInfoUtil.getInstance().getCustomerId();
            Long scepId = params.get("scepId") != null ? Long.valueOf(params.get("scepId")) : null;
            Long erid = params.get("erid") != null ? Long.valueOf(params.get("erid")) : null;
            // Invalid base64 in a GET PKIOperation also throws IllegalArgumentException from the
            // decoder, so it gets 400 as well.
            scepRequest = new MdmScepRequest(operation, getMessage(operation, params.get("message"), request, isPost), customerId, scepId, erid);
        } catch (IllegalArgumentException e) {
            response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Invalid SCEP request parameters");
            return;
        }
        logger.log(Level.INFO, "MdmScepServlet: {0} {1} for customer {2}, scepId {3}, erid {4}",
                new Object[]{request.getServletPath(), operation.getName(), scepRequest.getCustomerId(), scepRequest.getScepId(), scepRequest.getEnrollmentRequestId()});
        try {
            ScepServerRequestFactory factory;
            if (isIosEnrollment) {
                factory = new MdmIosScepEnrollmentScepFactory();
            } else {
                // A missing scepId skips the lookup and ends in 404, as does a server whose type
                // is not MDM.
                ScepServer scepServer = scepRequest.getScepId() == null ? null : DynamicScepServer.getScepServerForScepId(scepRequest.getScepId());
                if (scepServer == null || !scepServer.getServerType().equals(ScepServerType.MDM)) {
                    response.sendError(HttpServletResponse.SC_NOT_FOUND, "No MDM SCEP server for this scepId");
                    return;
                }
                factory = new MdmServerScepFactory();
            }
            ScepResponse scepResponse = factory.getScepRequestHandler(scepRequest).handleRequest();
            writeResponse(scepResponse.getContentType(), scepResponse.getBody(), response);
        } catch (OperationFailureException e) {
            logger.log(Level.INFO, "MdmScepServlet: SCEP request refused - {0}", e.getFailInfo());
            // Only a PKIOperation gets a SCEP failure CertRep. GetCACaps, GetCACert, or a
            // PKIOperation whose reply cannot be encoded fall back to HTTP 400 with the fail info
            // as text.
            byte[] failure = operation == Operation.PKI_OPERATION ? encodeFailure(scepRequest, isIosEnrollment, e) : null;
            if (failure != null) {
                writeResponse(ScepServerConstant.ContentType.PKI_OPERATION, failure, response);
            } else {
                response.sendError(HttpServletResponse.SC_BAD_REQUEST, e.getFailInfo().toString());
            }
        } catch (CMSException e) {
            // A body that is not CMS signed data is the client's error, so it gets 400 rather than
            // 500.
            logger.log(Level.INFO, "MdmScepServlet: the PKIOperation message is not a CMS message - {0}", e.toString());
            response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Malformed PKIOperation message");
        } catch (Exception e) {
            // Any other error is logged with its stack trace and answered with a bare 500.
            logger.log(Level.SEVERE, "MdmScepServlet: exception while handling the SCEP request", e);
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * The query params. SCEP clients append "?operation=..." to the SCEP URL even when it carries
     * its own query already, so '?' separates params as '&' does.
     */
    private static Map<String, String> getQueryParams(String queryString) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<>();
        if (queryString == null) {
            return params;
        }
        // Splitting on both separators turns "scepId=5?operation=GetCACert&message=x" into three
        // pairs.
        for (String pair : queryString.split("[&?]")) {
            // A leading '?', a doubled separator or a trailing '&' produces empty pieces.
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            // putIfAbsent keeps the first occurrence of a repeated name, so
            // "operation=GetCACert&operation=PKIOperation" yields GetCACert.
            params.putIfAbsent(name, value);
        }
        return params;
    }

    /**
     * For a POST PKIOperation this returns the raw body, and the message parameter is ignored. For
     * a GET PKIOperation it returns the base64-decoded parameter. Other operations get the
     * parameter's UTF-8 bytes, and a missing parameter gives null.
     */
    private static byte[] getMessage(Operation operation, String message, HttpServletRequest request, boolean isPost) throws IOException {
        if (isPost && operation == Operation.PKI_OPERATION) {
            return IOUtils.toByteArray(request.getInputStream());
        }
        if (message == null) {
            return null;
        }
        // The value was already URL-decoded, which turns '+' into a space. The MIME decoder also
        // skips line breaks inside the base64 text.
        if (operation == Operation.PKI_OPERATION) {
            // A '+' sent unencoded arrives as a space.
            return Base64.getMimeDecoder().decode(message.replace(' ', '+'));
        }
        return message.getBytes("UTF-8");
    }

    private static void writeResponse(String contentType, byte[] body, HttpServletResponse response) throws IOException {
        response.setStatus(HttpServletResponse.SC_OK);
        response.setContentType(contentType);
        // The length is taken from the byte array, so every handler has to return a non-null body.
        response.setContentLength(body.length);
        response.getOutputStream().write(body);
    }

    /**
     * A FAILURE CertRep for the refused PKIOperation, signed with the CA key and answering the
     * request's transaction and nonce; null when the request cannot be read.
     */
    private static byte[] encodeFailure(MdmScepRequest scepRequest, boolean isIosEnrollment, OperationFailureException failure) {
        try {
            // The iOS enrollment path uses the customer's internal SCEP root CA, and other paths
            // use the CA of the scepId's server, matching the factory that handle chose.
            PkiCertAndKey certAndKey = isIosEnrollment
                    ? new MdmPkiCertificateAndKeyDAO().getPkiCertAndKey(PkiCertificateType.INTERNAL_SCEP_ROOT_CA, scepRequest.getCustomerId())
                    : MdmScepServerCertificateHandler.getCACertificateAndKey(scepRequest.getCustomerId(), scepRequest.getScepId());
            X509Certificate caCertificate = certAndKey.getCertificate();
            // The original request bytes are parsed again to recover the signer and the
            // transaction. A message that is not CMS throws, and the method returns null.
            CMSSignedData signedData = new CMSSignedData(scepRequest.getMessage());
            // Only the first signer is used, and its certificate is looked up among the
            // certificates carried in the message by signer id.
            SignerInformation signer = signedData.getSignerInfos().getSigners().iterator().next();
            @SuppressWarnings("unchecked")
            Collection<X509CertificateHolder> matches = signedData.getCertificates().getMatches(signer.getSID());
            X509Certificate signerCertificate = new JcaX509CertificateConverter().getCertificate(matches.iterator().next());
            // Decoding uses the signer's certificate and the CA private key for the enveloped
            // content. It gives the transaction id and sender nonce that the reply must answer.
            PkiMessage<?> pkiMessage = new PkiMessageDecoder(signerCertificate, new PkcsPkiEnvelopeDecoder(caCertificate, certAndKey.getPrivateKey())).decode(signedData);
            // The reply's sender nonce is fresh, and the request's sender nonce becomes the
            // reply's recipient nonce.
            CertRep certRep = new CertRep(pkiMessage.getTransactionId(), Nonce.nextNonce(), pkiMessage.getSenderNonce(), failure.getFailInfo());
            // The reply is signed with the CA key and certificate, and its envelope is encrypted
            // with AES to the requester's signing certificate.
            PkiMessageEncoder encoder = new PkiMessageEncoder(certAndKey.getPrivateKey(), caCertificate, new PkcsPkiEnvelopeEncoder(signerCertificate, "AES"));
            return encoder.encode(certRep).getEncoded();
        } catch (Exception e) {
            // Any failure, such as a missing CA key or an unreadable message, yields null, so
            // handle sends a plain 400.
            logger.log(Level.INFO, "MdmScepServlet: cannot encode the failure reply - {0}", e.toString());
            return null;
        }
    }
}
