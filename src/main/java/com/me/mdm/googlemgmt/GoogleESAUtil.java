package com.me.mdm.googlemgmt;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The customer's Android Management enterprise: its enterprise ID and the enterprise service
 * account (ESA) key that the server signs in to Google with. Both are read once, when the object
 * is built, from GoogleESADetails.
 */
public class GoogleESAUtil {

    private static final Logger logger = Logger.getLogger("MDMGoogleMgmtLogger");

    public static final String TABLE_NAME = "GoogleESADetails";

    private Long customerID;
    private String enterpriseId;
    private String serviceAccountData;

    public GoogleESAUtil(Long customerID) {
        this.customerID = customerID;
        try {
            DataObject esaDO = DataAccess.get(TABLE_NAME, new Criteria(Column.getColumn(TABLE_NAME, "CUSTOMER_ID"), customerID, 0));
            if (!esaDO.isEmpty()) {
                Row esaRow = esaDO.getFirstRow(TABLE_NAME);
                this.enterpriseId = (String) esaRow.get("ENTERPRISE_ID");
                this.serviceAccountData = (String) esaRow.get("ESA_DATA");
            } else {
                logger.log(Level.WARNING, "No Android Management enterprise is configured for customer {0}", customerID);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while reading Android Management enterprise details for customer " + customerID, ex);
            throw new IllegalStateException("Could not read Android Management enterprise details for customer " + customerID, ex);
        }
    }

    public Long getCustomerID() {
        return customerID;
    }

    /**
     * The enterprise ID without the "enterprises/" prefix; null when the customer has none.
     */
    public String getEnterpriseId() {
        return enterpriseId;
    }

    /**
     * The service account key JSON; null when the customer has none.
     */
    public String getServiceAccountData() {
        return serviceAccountData;
    }

    public boolean isEnterpriseConfigured() {
        return enterpriseId != null && serviceAccountData != null;
    }
}
