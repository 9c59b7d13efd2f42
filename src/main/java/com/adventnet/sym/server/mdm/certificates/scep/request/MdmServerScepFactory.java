/*
 * Picks the handler for a SCEP request by its operation. GetCACaps, GetCACert and PKIOperation
 * each map to their own handler; any other operation is logged and rejected with badRequest.
 */
package com.adventnet.sym.server.mdm.certificates.scep.request;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.jscep.transaction.FailInfo;
import org.jscep.transaction.OperationFailureException;
import org.jscep.transport.request.Operation;

public class MdmServerScepFactory implements ScepServerRequestFactory {

    private final Logger logger = Logger.getLogger("MDMIosEnrollmentClientCertificateLogger");

    @Override
    public ScepRequestHandler getScepRequestHandler(final MdmScepRequest scepRequest) throws Exception {
        if (scepRequest.getOperation() == Operation.GET_CA_CAPS) {
            return new MdmGetCACapsRequestHandler(scepRequest);
        }

        if (scepRequest.getOperation() == Operation.GET_CA_CERT) {
            return new MdmGetCACertRequestHandler(scepRequest);
        }

        if (scepRequest.getOperation() == Operation.PKI_OPERATION) {
            // This handler loads its CA in its constructor, so CA lookup failures are thrown from
            // this factory call.
            return new MdmPkiRequestHandler(scepRequest);
        }

        // Only the enrollment request id is logged, not the operation that was rejected.
        logger.log(Level.INFO, "MdmServerScepFactory: Operation unknown for {0}", new Object[]{scepRequest.getEnrollmentRequestId()});
        throw new OperationFailureException(FailInfo.badRequest);
    }
}
