/*
 * Loads a single DMDomain row by id and copies its id, name, client id and customer id into a
 * DomainModel. Lookup failures are logged and reported as null, the same answer as for a missing
 * domain.
 */
package com.me.idps.core.crud;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.idps.core.model.DomainModel;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads directory domains (DMDomain).
 */
public class DMDomainDataHandler {

    private static final Logger logger = Logger.getLogger("IDPSLogger");

    /** The domain with the given id, or null when there is none. */
    public static DomainModel getDmDomainById(Long domainId) {
        try {
            DataObject dataObject = DataAccess.get("DMDomain", new Criteria(Column.getColumn("DMDomain", "DOMAIN_ID"), domainId, QueryConstants.EQUAL));
            if (dataObject.isEmpty()) {
                return null;
            }
            // Only the first row matching the DOMAIN_ID filter is read.
            Row row = dataObject.getFirstRow("DMDomain");
            DomainModel domainModel = new DomainModel();
            domainModel.setDomainId((Long) row.get("DOMAIN_ID"));
            domainModel.setDomainName((String) row.get("NAME"));
            // The casts assume the column types, CLIENT_ID as Integer and the ids as Long. A
            // mismatched type throws ClassCastException, which is caught below and turned into
            // null.
            domainModel.setClientId((Integer) row.get("CLIENT_ID"));
            domainModel.setCustomerId((Long) row.get("CUSTOMER_ID"));
            return domainModel;
        } catch (Exception ex) {
            // Callers therefore get null both for an unknown id and for a database error.
            logger.log(Level.SEVERE, "Exception while reading domain " + domainId, ex);
            return null;
        }
    }
}
