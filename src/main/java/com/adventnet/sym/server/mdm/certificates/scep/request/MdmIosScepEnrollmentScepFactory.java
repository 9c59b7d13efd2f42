/*
 * Chooses the handler for an iOS SCEP request by its operation, building a new handler around that
 * request on each call. GetCACaps, GetCACert and PKIOperation each map to their own handler. Any
 * other operation is logged with the enrollment request id and rejected.
 */
package com.adventnet.sym.server.mdm.certificates.scep.request;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.jscep.transaction.FailInfo;
import org.jscep.transaction.OperationFailureException;
import org.jscep.transport.request.Operation;

/**
 * Scep Request factory that returns different types of scep request handlers, for iOS clients.<br>
 * <br>
 *
 */
public class MdmIosScepEnrollmentScepFactory implements ScepServerRequestFactory{

    private final Logger logger = Logger.getLogger("MDMIosEnrollmentClientCertificateLogger");

    @Override
    public ScepRequestHandler getScepRequestHandler(MdmScepRequest scepRequest) throws Exception{
        if (scepRequest.getOperation() == Operation.GET_CA_CAPS) {
            return new GetCaCapsRequestHandler(scepRequest);
        } else if (scepRequest.getOperation() == Operation.GET_CA_CERT) {
            return new GetCaCertRequestHandler(scepRequest);
        } else if (scepRequest.getOperation() == Operation.PKI_OPERATION) {
            return new PkiOperationRequestHandler(scepRequest);
        } else {
            logger.log(Level.INFO, "ScepServerFactory: Operation unknown for {0}",scepRequest.getEnrollmentRequestId());
            // The badRequest fail info marks the request itself as unsupported, not a server
            // fault.
            throw new OperationFailureException(FailInfo.badRequest);
        }
    }

}
