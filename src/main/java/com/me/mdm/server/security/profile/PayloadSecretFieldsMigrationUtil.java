/*
 * Fetches, for one customer, the CredentialCertificateInfo rows of a set of certificates and hands
 * them back as a row iterator.
 */
package com.me.mdm.server.security.profile;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.Iterator;
import java.util.List;

public class PayloadSecretFieldsMigrationUtil {

    /**
     * CredentialCertificateInfo rows (with CERTIFICATE_PASSWORD) of the given certificates of the
     * customer.
     */
    public static Iterator<Row> getCertificateCredentialsInfo(List<Long> certificateIds, Long customerId) throws Exception {
        // The certificate-id list and the customer id are joined with AND, so rows of other
        // customers never match even for a listed certificate; a null list fails here with
        // NullPointerException from toArray.
        Criteria criteria = new Criteria(Column.getColumn("CredentialCertificateInfo", "CERTIFICATE_ID"), certificateIds.toArray(), 8)
                .and(new Criteria(Column.getColumn("CredentialCertificateInfo", "CUSTOMER_ID"), customerId, 0));
        DataObject dataObject = SyMUtil.getPersistence().get("CredentialCertificateInfo", criteria);
        return dataObject.getRows("CredentialCertificateInfo");
    }
}
