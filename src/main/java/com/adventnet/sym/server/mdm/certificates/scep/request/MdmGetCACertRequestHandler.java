package com.adventnet.sym.server.mdm.certificates.scep.request;

import com.adventnet.sym.server.mdm.certificates.scep.response.ScepResponse;

import java.security.cert.X509Certificate;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Server handler for the GetCACert request of SCEP protocol.
 * 
 * <p>
 * Returns the CA Certificate configured for the
 * requested SCEP server.
 * 
 */
public class MdmGetCACertRequestHandler extends ScepRequestHandler {
    
    private final Logger logger = Logger.getLogger("MdmCertificateIntegLogger");
    
    private final MdmScepRequest scepRequest;
    /**
     * Returns an instance of {@code MdmGetCACertRequestHandler}
     */
    public MdmGetCACertRequestHandler(MdmScepRequest scepRequest) {
        this.scepRequest = scepRequest;
    }

    /**
     * Returns the CA certificate.
     * @throws Exception
     */
    @Override
    public ScepResponse handleRequest() throws Exception {
        Long scepId = scepRequest.getScepId();
        // A null certificate from this lookup would throw at the log line below, so no response is
        // built.
        X509Certificate certificate = MdmScepServerCertificateHandler.getCACerificate(scepRequest.getCustomerId(), scepId);
        logger.log(Level.INFO, "---------------{0} :: Returning CA cert -- erid -{0} , scepId-{1} ca-name -{2}", new Object[]{scepRequest.getEnrollmentRequestId(), scepId, certificate.getSubjectDN().getName()});
        // getEncoded() yields the DER encoding, sent as the body under the CERT content type.
        return getScepResponse(ScepServerConstant.ContentType.CERT, certificate.getEncoded());
    }

    
}
