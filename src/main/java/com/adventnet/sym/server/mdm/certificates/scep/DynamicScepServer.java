/*
 * Builds a ScepServer from its stored row and joins the credential certificate row it points to,
 * when there is one. A missing server row gives null, and missing optional columns get defaults,
 * so callers receive either null or a built object.
 */
package com.adventnet.sym.server.mdm.certificates.scep;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.certificates.scepserver.ScepServer;
import com.adventnet.sym.server.mdm.certificates.scepserver.ScepServerType;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.mdm.api.core.certificate.CredentialCertificate;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads configured SCEP servers (table ScepServer) and the CA certificate each one uses.
 */
public class DynamicScepServer {

    private static final Logger logger = Logger.getLogger("MdmCertificateIntegLogger");

    /**
     * Returns the SCEP server with this id, or null when none is configured.
     */
    public static ScepServer getScepServerForScepId(Long scepId) throws Exception {
        // The lookup is by SCEP_ID alone, and the first matching row is used.
        DataObject dataObject = SyMUtil.getPersistence().get("ScepServer", new Criteria(Column.getColumn("ScepServer", "SCEP_ID"), scepId, 0));
        if (dataObject == null || dataObject.isEmpty()) {
            logger.log(Level.INFO, "No SCEP server configured for scepId {0}", scepId);
            return null;
        }
        Row row = dataObject.getRow("ScepServer");
        CredentialCertificate certificate = null;
        // The certificate stays null when the server has no CERTIFICATE_ID or the referenced info
        // row is absent; the server is still returned.
        Long certificateId = (Long) row.get("CERTIFICATE_ID");
        if (certificateId != null) {
            DataObject certDO = SyMUtil.getPersistence().get("CredentialCertificateInfo", new Criteria(Column.getColumn("CredentialCertificateInfo", "CERTIFICATE_ID"), certificateId, 0));
            if (certDO != null && !certDO.isEmpty()) {
                Row certRow = certDO.getRow("CredentialCertificateInfo");
                certificate = new CredentialCertificate(certificateId, (String) certRow.get("CERTIFICATE_FILE_NAME"), (String) certRow.get("CERTIFICATE_SUBJECT_DN"));
            }
        }
        // A null SERVER_TYPE falls back to the MDM server type and a null CA_TYPE falls back to 1
        // before the ScepServer is built.
        Integer serverType = (Integer) row.get("SERVER_TYPE");
        Integer caType = (Integer) row.get("CA_TYPE");
        return new ScepServer((Long) row.get("SCEP_ID"), (String) row.get("SERVER_NAME"), ScepServerType.getScepServerType(serverType == null ? ScepServerType.MDM.getType() : serverType),
                (String) row.get("SERVER_URL"), caType == null ? 1 : caType, certificate);
    }
}
