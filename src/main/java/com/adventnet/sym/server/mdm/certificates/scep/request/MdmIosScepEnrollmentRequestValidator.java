package com.adventnet.sym.server.mdm.certificates.scep.request;

import com.adventnet.sym.server.mdm.util.MDMiOSEntrollmentUtil;

/**
 * Class to handle iOS MDM server specific SCEP enrollment request validations.<br>
 * <br>
 *
 */
public class MdmIosScepEnrollmentRequestValidator extends MDMScepEnrollmentRequestValidator{

    public MdmIosScepEnrollmentRequestValidator(MdmScepRequest mdmScepRequest){
        super(mdmScepRequest);
    }

    /**
     * The certificate identifier is the iOS MDM identity resolved from the enrollment request id.
     */
    @Override
    public String getCertificateIdentifier() {
        return MDMiOSEntrollmentUtil.getIosMdmIdentity(this.mdmScepRequest.getEnrollmentRequestId());
    }

}
