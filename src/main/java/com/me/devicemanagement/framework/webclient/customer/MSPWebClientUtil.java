package com.me.devicemanagement.framework.webclient.customer;

import java.util.HashMap;
import java.util.List;

/**
 * Customer helpers for the MSP web client.
 */
public class MSPWebClientUtil {

    /**
     * True when one of the customer maps (as returned by
     * CustomerInfoScopeUtil.getCusIdsForUserIdScope) has the given CUSTOMER_ID, compared by its
     * string form.
     */
    public static boolean isCustomerIDAvailableInCustomerList(String customerID, List<HashMap> customerList) {
        if (customerID == null || customerList == null) {
            return false;
        }
        for (HashMap customer : customerList) {
            Object id = customer.get("CUSTOMER_ID");
            if (id != null && customerID.equals(id.toString())) {
                return true;
            }
        }
        return false;
    }
}
