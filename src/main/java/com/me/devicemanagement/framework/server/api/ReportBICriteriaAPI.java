/*
 * Declares building a query Criteria for a given user ID.
 */
package com.me.devicemanagement.framework.server.api;

import com.adventnet.ds.query.Criteria;

public interface ReportBICriteriaAPI {

	public Criteria getCriteria(Long userID);

}
