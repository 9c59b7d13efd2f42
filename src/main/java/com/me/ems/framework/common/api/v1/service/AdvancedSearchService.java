/*
 * Reports and clears the advanced-search promotion flag for the current user through the search
 * configuration and AdvSearchUtil. Reading turns any failure into an APIException, while clearing
 * swallows failures.
 */
package com.me.ems.framework.common.api.v1.service;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.search.AdvSearchUtil;
import com.me.devicemanagement.framework.server.search.SearchConfiguration;
import com.me.ems.framework.common.api.utils.APIException;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AdvancedSearchService  {
	
	private static Logger logger = Logger.getLogger("AdvSearchLogger");

	public Map<String,Boolean> isSearchPromotionRequired() throws APIException {
		Map<String,Boolean> advSearchMap = new HashMap<String,Boolean>(2);
		try {
			logger.fine("Advanced Search : Entering isSearchPromotionRequired() ");
			boolean searchEnabled =  SearchConfiguration.getConfiguration().isSearchEnabled();
			// The promotion can only be on when search itself is enabled, so disabled search
			// yields false for both keys.
			boolean isAdvSearchPromotionEnable = searchEnabled && AdvSearchUtil.getInstance().getAdvSearchPromotionEnable();
			advSearchMap.put("searchPromotionNeeded", isAdvSearchPromotionEnable);
			advSearchMap.put("advSearchForSettingsAndDocuments", searchEnabled);
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception occurred in isSearchPromotionRequired() :  ", ex);
			// Callers see only the error key ADV_SEARCH0001, and the cause stays in the log.
			throw new APIException("ADV_SEARCH0001");
		}
		
		return advSearchMap;
	}

	public boolean removeSearchPromotion() {
		boolean advSearchPromotion = false;
		try {
			Long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
			// Passes the current session's login ID, and the returned flag becomes the result.
			advSearchPromotion= AdvSearchUtil.getInstance().checkAdvSearchPromotion(loginId, true);
			logger.log(Level.INFO, "Successfully deleted IS_ADV_SEARCH_PROMOTION_ENABLE : " + advSearchPromotion);
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "AdvSearchAction : Exception occurred - removeSearchPromotion() :  ", ex);
		}
		// Stays false if any step throws, so a failure looks like a false result.
		return advSearchPromotion;
	}
}
