package com.adventnet.sym.server.mdm.certificates.scep.request;

import com.adventnet.sym.server.mdm.certificates.scep.response.ScepResponse;

import java.util.EnumSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.jscep.transport.response.Capability;

/**
 * Server handler for the GetCACaps request of SCEP protocol.
 * 
 * <p>
 * Returns the capabilities supported by this SCEP server
 * as a newline-separated plain text list.
 * 
 */
public class MdmGetCACapsRequestHandler extends ScepRequestHandler {
    
    private final Logger logger = Logger.getLogger("MdmCertificateIntegLogger");
    private final MdmScepRequest scepRequest;

    /**
     * Returns an instance of {@code MdmGetCACapsRequestHandler}
     */
    public MdmGetCACapsRequestHandler(MdmScepRequest scepRequest) {
        this.scepRequest = scepRequest;
    }

    /**
     * Returns a response with CA capabilities for this operation.
     * @throws Exception
     */
    @Override
    public ScepResponse handleRequest() throws Exception {
        // EnumSet iterates in the enum's declaration order, so the listed order here does not
        // control the output order.
        Set<Capability> capabilities = EnumSet.of(
                Capability.AES,
                Capability.SHA_256,
                Capability.SHA_512,
                Capability.POST_PKI_OPERATION,
                Capability.RENEWAL,
                Capability.SCEP_STANDARD
        );

        // Joined with "\n" and no trailing newline, giving one capability per line.
        String capabilityStr = capabilities.stream().map(Capability::toString).collect(Collectors.joining("\n"));
        logger.log(Level.INFO, "MdmGetCACapsRequestHandler: Returning CA capabilities {0} for erid {1}, scepId -{2}",
                new Object[]{capabilityStr,scepRequest.getEnrollmentRequestId(), scepRequest.getScepId()});

        // getBytes() with no argument encodes using the platform default charset.
        return getScepResponse(ScepServerConstant.ContentType.TEXT_PLAIN, capabilityStr.getBytes());
    }

}
