package com.me.devicemanagement.framework.server.integration;

import com.adventnet.ds.query.SelectQuery;

/**
 * Product hook of the report BI (Analytics Plus) sync: the product code and the query that feeds
 * each analytics table.
 */
public interface ReportBIQueryUtil {

    String getProductCode();

    SelectQuery getSelectQueryForReportBIQueryDetails(Long tableID);
}
