/*
 * Looks up customer records in the CustomerInfo table to answer access and logo-rebranding
 * questions, and builds the API path and file path for customer and agent logos. The access check
 * first confirms that the customer exists, then, only for non-admins, searches the user's scoped
 * customer list. The logo check reads a boolean column of the same table. The two path builders do
 * no lookup and only join strings around the customer ID.
 */
package com.me.ems.framework.common.core;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.customer.CustomerInfoScopeUtil;
import com.me.devicemanagement.framework.webclient.customer.MSPWebClientUtil;
import com.me.ems.framework.common.core.utils.CustomerUtilInterface;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CustomerUtil implements CustomerUtilInterface {

	private static final Logger LOGGER = Logger.getLogger(CustomerUtil.class.getName());

	// Backend check whether the given user may access the given customer.
	public static boolean isCustomerAccessibleByUser(Long customerID, boolean isAdmin, Long userID) throws Exception {
		// Admins start as allowed, but the existence check below still runs, so an unknown ID
		// throws even for an admin.
		boolean isCustomerAccessible = isAdmin;
		Criteria criteria = new Criteria(Column.getColumn("CustomerInfo", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
		DataObject customerDO = DataAccess.get("CustomerInfo", criteria);
		if (customerDO.isEmpty()) {
			LOGGER.log(Level.SEVERE, "Specified customer {0} not found.", new Object[]{customerID});
			throw new Exception("ems.rest.api.customer_update.customer_not_found");
		}
		if (!isCustomerAccessible) { // Admin can access all customers
			// Get user's accessible customer list
			List<HashMap> customerInfo = CustomerInfoScopeUtil.getInstance().getCusIdsForUserIdScope(userID, 0);
			// The match uses the ID's string form against the entries of the scoped list.
			isCustomerAccessible = MSPWebClientUtil.isCustomerIDAvailableInCustomerList(customerID.toString(), customerInfo);
		}
		return isCustomerAccessible;
	}

	public boolean isCustomerLogoRebranded(Long customerID) throws DataAccessException {
		try {
			DataObject dataObject = DataAccess.get("CustomerInfo", new Criteria(Column.getColumn("CustomerInfo", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
			Row row = dataObject.getRow("CustomerInfo");
			// The cast unboxes the column value, so a null or non-Boolean value makes this line
			// throw.
			return (boolean) row.get("IS_CUSTOM_LOGO_ENABLE");
		} catch (DataAccessException e) {
			// Logged and rethrown so the caller still gets the failure.
			LOGGER.log(Level.WARNING, "Exception occurred while getting the customer rebrand status from database");
			throw e;
		}
	}

	public static String getCustomerLogoPathAPI(Long customerID) {
		// For customer 7 this gives emsapi/rebrand/7/rebrandImage?imageType=customer, and a null
		// ID becomes the text null.
		return "emsapi/rebrand/" + customerID + "/rebrandImage?imageType=customer";
	}

	/**
	 * The agent logo is kept beside the customer's rebranded logo, in its rebranding folder.
	 */
	public Map getAgentLogoDetails(Long customerId) {
		Map details = new HashMap();
		// Uses the platform separator, so on Unix customer 7 gives
		// /client-data/7/rebranding/agent-logo.png. The key matches PARAM_AGENT_LOGO_FILE_NAME.
		details.put("rebrandedAgentLogo", File.separator + "client-data" + File.separator + customerId + File.separator + "rebranding" + File.separator + "agent-logo.png");
		return details;
	}
}
