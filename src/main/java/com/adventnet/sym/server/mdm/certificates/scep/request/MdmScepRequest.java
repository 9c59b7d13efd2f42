package com.adventnet.sym.server.mdm.certificates.scep.request;

import org.jscep.transport.request.Operation;

/**
 * A SCEP request as received by the SCEP servlet: the operation, its message (the decoded CMS
 * bytes for PKIOperation) and the ids that name the customer, SCEP server and enrollment request.
 */
public class MdmScepRequest {

    private final Operation operation;
    private final byte[] message;
    private final Long customerId;
    private final Long scepId;
    private final Long enrollmentRequestId;

    public MdmScepRequest(Operation operation, byte[] message, Long customerId, Long scepId, Long enrollmentRequestId) {
        this.operation = operation;
        this.message = message;
        this.customerId = customerId;
        this.scepId = scepId;
        this.enrollmentRequestId = enrollmentRequestId;
    }

    public Operation getOperation() {
        return operation;
    }

    public byte[] getMessage() {
        return message;
    }

    public Long getCustomerId() {
        return customerId;
    }

    public Long getScepId() {
        return scepId;
    }

    public Long getEnrollmentRequestId() {
        return enrollmentRequestId;
    }
}
