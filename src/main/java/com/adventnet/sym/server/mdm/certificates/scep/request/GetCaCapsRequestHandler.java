/*
 * Answers the SCEP GetCACaps query with a fixed capability list as plain text, one capability per
 * line. The request is used only to log its enrollment request id.
 */
package com.adventnet.sym.server.mdm.certificates.scep.request;

import com.adventnet.sym.server.mdm.certificates.scep.response.ScepResponse;

import java.util.EnumSet;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.jscep.transport.response.Capability;

/**
 * GetCACaps of the iOS enrollment identity-certificate SCEP service.
 */
public class GetCaCapsRequestHandler extends ScepRequestHandler {

    private final Logger logger = Logger.getLogger("MDMIosEnrollmentClientCertificateLogger");
    private final MdmScepRequest scepRequest;

    public GetCaCapsRequestHandler(MdmScepRequest scepRequest) {
        this.scepRequest = scepRequest;
    }

    @Override
    public ScepResponse handleRequest() throws Exception {
        // EnumSet iterates in the enum's declaration order, not the order written here, so that
        // order decides the output lines; the list never depends on the customer or the request.
        String capabilities = EnumSet.of(Capability.AES, Capability.SHA_256, Capability.SHA_512, Capability.POST_PKI_OPERATION, Capability.RENEWAL, Capability.SCEP_STANDARD)
                .stream().map(Capability::toString).collect(Collectors.joining("\n"));
        logger.log(Level.INFO, "GetCaCapsRequestHandler: Returning CA capabilities {0} for erid {1}", new Object[]{capabilities, scepRequest.getEnrollmentRequestId()});
        return getScepResponse(ScepServerConstant.ContentType.TEXT_PLAIN, capabilities.getBytes());
    }
}
