/*
 * Deletes rows in batches: each pass runs the model's select query, gathers the primary-column
 * values from the primary table's rows, and deletes the rows holding those values. The same select
 * query runs again on every pass, so the loop moves forward only because each delete removes the
 * rows the last pass found. It stops when the select returns nothing, which also switches on the
 * model's feature parameter when one is named, or once the running deleted count reaches the
 * per-customer total.
 */
package com.adventnet.sym.server.mdm.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.me.mdm.server.model.QueryDataModel;
import com.me.mdm.server.util.MDMFeatureParamsHandler;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BulkDataBatchSelectAndDeleteTask {
	private static final Logger MDMLOGGER = Logger.getLogger("MDMLogger");
	public QueryDataModel queryDataModel;

	public BulkDataBatchSelectAndDeleteTask(QueryDataModel queryDataModel) {
		MDMLOGGER.log(Level.INFO, "Starting Query Generation");
		this.queryDataModel = queryDataModel;
	}

	public void start() {
		int batch = 0;
		Integer deletedCount = 0;

		SelectQuery selectQuery = queryDataModel.getSelectQuery();
		MDMLOGGER.log(Level.INFO, "The Batch and delete Starting");
		try {
			// A null total means no cap. The cap is checked only before a batch, so the count can
			// pass it: with a total of 10 and 6 rows per batch, 6 < 10 allows a second batch and
			// the run ends at 12.
			while ((queryDataModel.getTotalDeleteCountPerCustomer() == null || queryDataModel.getTotalDeleteCountPerCustomer() > deletedCount)) {

				DataObject dataObject = DataAccess.get(selectQuery);
				if (!dataObject.isEmpty()) {
					batch++;
					List unwantedIdList = MDMDBUtil.getColumnValuesAsList(dataObject.getRows(queryDataModel.getPrimaryTableName()), queryDataModel.getPrimaryColumn());
					DeleteQuery deleteQuery = new DeleteQueryImpl(queryDataModel.getPrimaryTableName());
					Criteria criteria = new Criteria(Column.getColumn(queryDataModel.getPrimaryTableName(), queryDataModel.getPrimaryColumn()), unwantedIdList.toArray(), 8);
					deleteQuery.setCriteria(criteria);

					deletedCount += DataAccess.delete(deleteQuery);
					MDMLOGGER.log(Level.FINE, "The batch {0} Deleted Ids are {1}", new Object[]{batch, unwantedIdList});
				} else {
					// This is reached only on an empty select, so the parameter is not set when
					// the run stops at the cap or on an exception.
					if (queryDataModel.getToEnableFeaturParam() != null) {
						MDMFeatureParamsHandler.updateMDMFeatureParameter(queryDataModel.getToEnableFeaturParam(), true);
					}
					MDMLOGGER.log(Level.INFO, "The Batch and delete Ended after empty dataObject Featureparam name {0}", queryDataModel.getToEnableFeaturParam());
					break;
				}
			}
			MDMLOGGER.log(Level.INFO, "Successfully Deleted {0} Batches of data from table {2}, deleted count: {1} :Feature {3} is on enabled",
					new Object[]{batch, deletedCount, queryDataModel.getPrimaryTableName(), queryDataModel.getToEnableFeaturParam()});
		} catch (Exception e) {
			// Any failure ends the run here without rethrowing, and batch holds the number of
			// batches started so far.
			MDMLOGGER.log(Level.WARNING, "The {2} Delete fails During {0} batch {1}", new Object[]{batch, e, queryDataModel.getPrimaryTableName()});
		}
	}
}
