/*
 * Checks IDs taken from a request path: for the business store parameter it converts them to Longs
 * and has AppFacade validate them for the customer, and it rejects any call that supplies no IDs.
 */
package com.adventnet.sym.server.mdm.apps;

import com.me.dmj.core.IdAuthorizer;
import com.me.mdm.api.error.APIHTTPException;
import com.me.mdm.server.apps.AppFacade;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BusinessStoreAuthorizer implements IdAuthorizer {

    AppFacade appFacade = new AppFacade();

    private static final Logger logger = Logger.getLogger("MDMGoogleMgmtLogger");
    public void authorize(String customerIDstr,Long userID,String pathParam, List<Object> idList) throws Exception {
        if(idList != null && !idList.isEmpty()) {
            // Only business_store_id triggers validation; any other parameter name passes
            // unchecked.
            switch (pathParam) {
                case "business_store_id":
                    // Long.parseLong throws NumberFormatException if the customer ID string is not
                    // numeric.
                    appFacade.validateBusinessStoreIDs(new ArrayList<>(Arrays.asList(convertStringListToLongAr(idList))), Long.parseLong(customerIDstr));
                default:
                    break;


            }
        } else {
            // A null or empty ID list is rejected whatever the parameter name.
            logger.log(Level.SEVERE,"ID is not set in path param");
            throw new APIHTTPException("ENR00105",new Object[]{"ID is not set in path param"});

        }
    }

    @Override
    public Long[] convertStringListToLongAr(List<Object> idList) {
        // Delegates unchanged to the IdAuthorizer default conversion.
        return IdAuthorizer.super.convertStringListToLongAr(idList);
    }
}
