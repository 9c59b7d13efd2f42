/*
 * Supplies the MDM side of report BI query building. It reports the product code "MDM" and turns a
 * report table ID into a SelectQuery. It does this by reading the table's alias from
 * ReportBIQueryExtn and handing that alias to IntegReportsQuery.
 */
package com.me.mdm.api.reports.integ;

import com.adventnet.ds.query.SelectQuery;
import com.me.devicemanagement.framework.server.integration.ReportBIQueryUtil;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ReportBiQueryUtilMDMImpl implements ReportBIQueryUtil {

    private Logger logger = Logger.getLogger(SyncAPIRequestHandler.class.getName());
    private static ReportBiQueryUtilMDMImpl reportBiQueryUtilMDMImpl = null;

    /**
     * Returns the instance held in the static field when it is set, and a newly constructed one
     * otherwise.
     */
    public static ReportBiQueryUtilMDMImpl getInstance() {
        if (reportBiQueryUtilMDMImpl == null) {
            return new ReportBiQueryUtilMDMImpl();
        } else {
            return reportBiQueryUtilMDMImpl;
        }
    }
 
    @Override
    public String getProductCode() {
        return "MDM";
    }

    @Override
    public SelectQuery getSelectQueryForReportBIQueryDetails(Long tableID) {
        SelectQuery selectQuery = null;
        try {
            // Reads the TABLE_ALIAS column of the ReportBIQueryExtn row whose TABLE_ID matches the
            // given ID.
            String value = (String) DBUtil.getValueFromDB("ReportBIQueryExtn", "TABLE_ID", tableID, "TABLE_ALIAS");
            selectQuery = IntegReportsQuery.getQuery(value);
        } catch(Exception e){
            // A failed lookup or query build is logged here, and the caller receives null.
            logger.log(Level.SEVERE, "Exception while rendering selectQuery for table",e);
        }
        return selectQuery;
    }

}
