/*
 * Returns an MdmIosScepEnrollmentRequestValidator for every request, whatever the request
 * contains.
 */
package com.adventnet.sym.server.mdm.certificates.scep.request;

public class MdmScepRequestValidatorFactory {

    public static ScepEnrollmentRequestValidator getValidator(MdmScepRequest mdmScepRequest) {
        return new MdmIosScepEnrollmentRequestValidator(mdmScepRequest);
    }
}
