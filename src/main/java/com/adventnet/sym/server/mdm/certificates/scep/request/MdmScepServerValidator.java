/*
 * Decides whether a SCEP enrollment request is authorized, using the customer id, SCEP id and
 * enrollment request id of the request it was built with. Renewal is allowed when the requester's
 * certificate is within its validity dates and its signature verifies against the SCEP server's CA
 * public key. A passcode is accepted when it equals the challenge password stored for the device
 * and SCEP id. Both public checks catch every exception, log it and return false, so callers only
 * ever get a boolean.
 */
package com.adventnet.sym.server.mdm.certificates.scep.request;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.mdm.core.ManagedDeviceHandler;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.security.cert.X509Certificate;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MdmScepServerValidator implements ScepEnrollmentRequestValidator {

    private final MdmScepRequest scepRequest;
    private final Logger logger = Logger.getLogger("MdmCertificateIntegLogger");

    public MdmScepServerValidator(final MdmScepRequest scepRequest) {
        this.scepRequest = scepRequest;
    }

    @Override
    public boolean isEligibleForRenewal(X509Certificate requesterCertificate) {
        try {
            logger.log(Level.INFO, "------------- MdmScepServerValidator :: RenewalReq- Checking signing certificate used is issued  by CA belongs to - scepId-{0},customerId - {1}", new Object[]{scepRequest.getScepId(), scepRequest.getCustomerId()});
            // The CA is looked up per call from the customer and SCEP id, so the check follows
            // whatever CA the SCEP server is configured with at that moment.
            X509Certificate caCertificate = MdmScepServerCertificateHandler.getCACerificate(scepRequest.getCustomerId(), scepRequest.getScepId());
            // Dates are checked before the signature; either check throws on failure, and the
            // catch below turns that into false.
            requesterCertificate.checkValidity();
            // Verifying with the CA public key shows the requester's certificate was signed by
            // this SCEP server's CA and not by another issuer.
            requesterCertificate.verify(caCertificate.getPublicKey());
        } catch (Exception e) {
            logger.log(Level.SEVERE, "----------- MdmScepServerValidator :: RenewalReq - Signing certificate used is not currently valid or not issued by correct CA------- {0}", new Object[]{e});
            return false;
        }

        return true;
    }

    @Override
    public boolean isValidPasscode(final String scepEnrollmentPasscode) {
        try {
            // Stored passwords are keyed by device resource id, so the enrollment request id is
            // converted first; a lookup failure lands in the catch and gives false.
            final long deviceResId = ManagedDeviceHandler.getInstance().getResourceIdFromErid(scepRequest.getEnrollmentRequestId());
            return isScepEnrollmentPassCodeValid(deviceResId, scepRequest.getScepId(), scepEnrollmentPasscode);
        } catch (Exception e) {
            // Logged at INFO, unlike the renewal failure, and the method then falls through to
            // false.
            logger.log(Level.INFO, "------- MdmScepServerValidator :: Exception occurred at challenge passcode verification -{0}", new Object[]{e});
        }
       return false;
    }


    /**
     * Fetches the password row matching both device id and SCEP id; if none exists the passcode is
     * invalid.
     */
    private boolean isScepEnrollmentPassCodeValid(final long deviceResId, final long scepId, final String passCode) throws DataAccessException {
        logger.log(Level.INFO, "Checking challenge password is valid for scep Id- {0} resId -{1}", new Object[]{scepId, deviceResId});
        boolean isValid = false;
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ScepDevicePassword"));
        Criteria resCriteria = new Criteria(Column.getColumn("ScepDevicePassword", "DEVICE_ID"), deviceResId, 0);
        Criteria scepIdCriteria = new Criteria(Column.getColumn("ScepDevicePassword", "SCEP_ID"), scepId, 0);
        selectQuery.setCriteria(resCriteria.and(scepIdCriteria));
        selectQuery.addSelectColumn(Column.getColumn("ScepDevicePassword", "SCEP_ID"));
        selectQuery.addSelectColumn(Column.getColumn("ScepDevicePassword", "DEVICE_ID"));
        selectQuery.addSelectColumn(Column.getColumn("ScepDevicePassword", "CHALLENGE_PASSWORD"));
        final DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
        if (!dataObject.isEmpty()) {
            // If several rows match, getFirstValue takes the first one's password.
            String challengePasswordInDB = (String) dataObject.getFirstValue("ScepDevicePassword", "CHALLENGE_PASSWORD");
            // The comparison is exact and case-sensitive, and a null passCode gives false; a null
            // stored value throws instead, which isValidPasscode turns into false.
            isValid = challengePasswordInDB.equals(passCode);
        }
        logger.log(Level.INFO, "Checked challenge password is valid , IsValid-{0}", new Object[]{isValid});
        return isValid;
    }
}
