package com.adventnet.sym.server.mdm.certificates.scep;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Identity certificates used by a profile collection's payloads (IdentityCertificateToCollection).
 * An identity certificate is either an uploaded credential certificate or a SCEP server
 * configuration, whose id is its SCEP id.
 */
public class IdentityCertificateDBHandler {

    public static Set<Long> getIdentityCertsBelongingToCollection(Long collectionId) throws Exception {
        Set<Long> certificateIds = new HashSet<>();
        DataObject dataObject = SyMUtil.getPersistence().get("IdentityCertificateToCollection", new Criteria(Column.getColumn("IdentityCertificateToCollection", "COLLECTION_ID"), collectionId, 0));
        Iterator<Row> rows = dataObject.getRows("IdentityCertificateToCollection");
        while (rows.hasNext()) {
            certificateIds.add((Long) rows.next().get("IDENTITY_CERT_ID"));
        }
        return certificateIds;
    }

    /**
     * The ids among the given identity certificates that are SCEP servers.
     */
    public static Set<Long> filterScepIds(Set<Long> identityCertIds) throws Exception {
        Set<Long> scepIds = new HashSet<>();
        if (identityCertIds == null || identityCertIds.isEmpty()) {
            return scepIds;
        }
        DataObject dataObject = SyMUtil.getPersistence().get("ScepServer", new Criteria(Column.getColumn("ScepServer", "SCEP_ID"), identityCertIds.toArray(), 8));
        Iterator<Row> rows = dataObject.getRows("ScepServer");
        while (rows.hasNext()) {
            scepIds.add((Long) rows.next().get("SCEP_ID"));
        }
        return scepIds;
    }
}
