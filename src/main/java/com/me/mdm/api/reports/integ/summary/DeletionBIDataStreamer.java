/*
 * Builds one fixed seven-value row describing a deleted record from the current values of a
 * DataSet, replacing the column-driven row of StreamSyncCSVImpl. If any read fails, it logs the
 * error and pads the list with nulls, so callers always get seven positions.
 */
package com.me.mdm.api.reports.integ.summary;

import com.adventnet.ds.query.DataSet;
import com.me.devicemanagement.framework.webclient.reports.ReportBIUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class DeletionBIDataStreamer extends StreamSyncCSVImpl {

	@Override
	public List<Object> construct(DataSet dataSet) {
		List delDataList = new ArrayList();
		try {
			delDataList.add(dataSet.getValue("REPORTBIDELETED_DATA_ID"));
			delDataList.add(dataSet.getValue("ANALYTICS_TABLE_ID"));
			// The toString calls throw on a null column value; the catch below then pads the row.
			delDataList.add(ReportBIUtil.getPkColumnsAliasForArray(dataSet.getValue("DELETED_PRIMARY_KEY_COLUMN").toString(), dataSet.getValue("TABLE_NAME").toString(),dataSet.getValue("ANALYTICS_TABLE_ID").toString()));
			delDataList.add(dataSet.getValue("TABLE_NAME"));
			delDataList.add(dataSet.getValue("DELETED_PK_ID"));
			delDataList.add(dataSet.getValue("DB_UPDATED_TIME"));
			delDataList.add(dataSet.getValue("Probe ID"));
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in constructing the data list", e);
			// Values read before the failure are kept in place, so a failure on the third value
			// gives two real values followed by five nulls.
			while (delDataList.size() < 7) {
				delDataList.add(null);
			}
		}
		return delDataList;
	}
}
