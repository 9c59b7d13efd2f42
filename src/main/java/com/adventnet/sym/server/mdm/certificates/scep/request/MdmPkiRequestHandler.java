/*
 * Serves a SCEP PKIOperation request. The constructor loads the signing CA for the request's
 * customer and SCEP id. handleRequest then decrypts the request envelope with that CA's first
 * certificate and private key. The request is authorized by its challenge passcode or, if it
 * carries none, by checking the requester's signing certificate for renewal. An authorized request
 * gets a newly issued certificate, returned as CMS signed data in a PKI-operation response, and
 * the stored challenge passcode for that device and SCEP id is then deleted; any other request
 * fails with badMessageCheck.
 */
package com.adventnet.sym.server.mdm.certificates.scep.request;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.sym.server.mdm.certificates.CertificateUtil;
import com.adventnet.sym.server.mdm.certificates.PkiCertAndKey;
import com.adventnet.sym.server.mdm.certificates.scep.SigningCertificateAuthority;
import com.adventnet.sym.server.mdm.certificates.scep.response.ScepResponse;
import com.adventnet.sym.server.mdm.core.ManagedDeviceHandler;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.cms.CMSSignedData;
import org.jscep.message.PkcsPkiEnvelopeDecoder;
import org.jscep.transaction.FailInfo;
import org.jscep.transaction.OperationFailureException;

public class MdmPkiRequestHandler extends ScepRequestHandler {

    /**
     * The incoming request; its customer id, SCEP id and enrollment request id drive CA lookup,
     * validation and passcode deletion.
     */
    private final MdmScepRequest scepRequest;
    private final Logger logger = Logger.getLogger("MdmCertificateIntegLogger");
    /**
     * Built from the same request, so its passcode and renewal checks look at the same device and
     * SCEP id as this handler.
     */
    private final ScepEnrollmentRequestValidator validator;
    /**
     * Loaded once per handler and used both to decrypt the request envelope and to sign the issued
     * certificate.
     */
    private final SigningCertificateAuthority signingCertificateAuthority;

    /**
     * The CA is resolved eagerly, so any failure to load it is thrown here, before a request is
     * decoded.
     */
    public MdmPkiRequestHandler(final MdmScepRequest scepRequest) throws Exception {
        this.scepRequest = scepRequest;
        validator = new MdmScepServerValidator(this.scepRequest);
        signingCertificateAuthority = getSigningCertificateAuthority();
    }

    @Override
    public ScepResponse handleRequest() throws Exception {
        // Passing the decoder makes the request's envelope decrypt with this CA's key; it depends
        // on signingCertificateAuthority having been set in the constructor.
        ScepRequest request = new ScepRequest(scepRequest, getEnvelopeDecoder());
        boolean isValidRequest = isValidRequest(request);
        logger.log(Level.INFO, "MdmPkiRequestHandler - Checked pkiOperation is valid for scepId-{0} - erid -{1} - isValid -{2}", new Object[]{scepRequest.getScepId(), scepRequest.getEnrollmentRequestId(), isValidRequest});
        if (isValidRequest) {
            ScepResponse response = issueCertificate(request);
            // Runs only after issuance returned normally, so a failed issue leaves the passcode in
            // place; it also runs for renewal requests, removing any row for this device and SCEP
            // id.
            deleteChallengePasscode();
            return response;
        }

        throw new OperationFailureException(FailInfo.badMessageCheck);
    }

    /**
     * A request that carries a passcode is judged only by that passcode and never falls back to
     * the renewal check, even when the passcode is wrong.
     */
    private boolean isValidRequest(ScepRequest request) {
        if (request.getScepEnrollmentPasscode() != null) {
            return validator.isValidPasscode(request.getScepEnrollmentPasscode());
        }

        return validator.isEligibleForRenewal(request.getSigningCertificate());
    }

    private ScepResponse issueCertificate(ScepRequest request) throws Exception {
        // The certificate is valid from the current time until the end date CertificateUtil
        // computes for the argument 1.
        X509Certificate certificate = signingCertificateAuthority.issueCertificate(request.getCertificateSigningRequest(), new Date(), CertificateUtil.getCertificateValidityEndDate(1));
        // The issued certificate is wrapped for the device using the enrollment request id, the
        // decoded request and the same CA that signed it.
        CMSSignedData encodedData = encodeIssuedCertificate(scepRequest.getEnrollmentRequestId(), certificate, request, signingCertificateAuthority);
        return getScepResponse(ScepServerConstant.ContentType.PKI_OPERATION, encodedData.getEncoded());
    }

    private PkcsPkiEnvelopeDecoder getEnvelopeDecoder() {
        // The first certificate in the CA's chain is treated as the envelope recipient, paired
        // with the CA private key.
        return new PkcsPkiEnvelopeDecoder((X509Certificate) signingCertificateAuthority.getCertificates().get(0), signingCertificateAuthority.getPrivateKey());
    }


    private SigningCertificateAuthority getSigningCertificateAuthority() throws Exception {
        PkiCertAndKey certAndKey = MdmScepServerCertificateHandler.getCACertificateAndKey(scepRequest.getCustomerId(), scepRequest.getScepId());
        return new SigningCertificateAuthority(certAndKey.getCertificate(), certAndKey.getPrivateKey());
    }

    private void deleteChallengePasscode() throws DataAccessException {
        // The device row is keyed by resource id, so the enrollment request id is converted first.
        final long deviceResId = ManagedDeviceHandler.getInstance().getResourceIdFromErid(scepRequest.getEnrollmentRequestId());
        logger.log(Level.INFO, "----------Going to delete the scep challenge passcode for res id -{0} scep Id -{1} customer- {2}------------", new Object[]{deviceResId, scepRequest.getScepId(), scepRequest.getCustomerId()});
        DeleteQuery deleteQuery = new DeleteQueryImpl("ScepDevicePassword");
        Criteria deviceResCriteria = new Criteria(Column.getColumn("ScepDevicePassword", "DEVICE_ID"), deviceResId, 0);
        Criteria scepIdCriteria = new Criteria(Column.getColumn("ScepDevicePassword", "SCEP_ID"), scepRequest.getScepId(), 0);
        // Both conditions must match, so passcodes stored for the same device under other SCEP ids
        // stay untouched.
        deleteQuery.setCriteria(deviceResCriteria.and(scepIdCriteria));
        SyMUtil.getPersistence().delete(deleteQuery);
        logger.log(Level.INFO, "-------------SCEP challenge passcode deleted successfully------------");
    }


}
