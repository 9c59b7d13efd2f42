/*
 * Builds the queries for two clean-up jobs and hands each to BulkDataBatchSelectAndDeleteTask,
 * which runs its batches on the caller's thread. One job selects ResourceToProfileHistory rows
 * through their join to RecentProfileForResource. The other selects CommandHistory rows of scan
 * commands against the history ids returned by CommandStatusHandler. Both take their batch size
 * and total cap from a BatchAndTotalDeletecount, whose fields are read directly.
 */
package com.adventnet.sym.server.mdm.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.command.CommandConstants;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.mdm.server.command.CommandStatusHandler;
import com.me.mdm.server.model.QueryDataModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DeletionFrameworkByBatching {
	private static final Logger MDMLOGGER = Logger.getLogger("MDMLogger");

	/**
	 * Each history row meets RecentProfileForResource on both RESOURCE_ID and PROFILE_ID. The
	 * criteria then compare the two COLLECTION_ID columns, or test the joined RESOURCE_ID and
	 * PROFILE_ID against null.
	 */
	public void deleteUnwandedDataOnResourceToProfileHistroy(BatchAndTotalDeletecount batchAndtotalcount){

		Long currentMills=System.currentTimeMillis();
		Criteria resourceCriteria=new Criteria(new Column("ResourceToProfileHistory", "RESOURCE_ID"), new Column("RecentProfileForResource", "RESOURCE_ID"), 0);
		Criteria profileCriteria=new Criteria(new Column("ResourceToProfileHistory", "PROFILE_ID"), new Column("RecentProfileForResource", "PROFILE_ID"), 0);
		Join resToProfileHisToRecentResToProfile=new Join("ResourceToProfileHistory","RecentProfileForResource",resourceCriteria.and(profileCriteria),1);

		MDMLOGGER.log(Level.INFO, "RESOURCETOPROFILEHISTORY unwanded data delete call started");
		QueryDataModel.SelectQueryBuilder selectQueryBuilder= new QueryDataModel.SelectQueryBuilder("ResourceToProfileHistory","RESOURCE_HISTORY_ID")
				.setJoins(new ArrayList<Join>(Arrays.asList(resToProfileHisToRecentResToProfile)) )
				.setCriteria(new Criteria(new Column("ResourceToProfileHistory", "COLLECTION_ID"), new Column("RecentProfileForResource", "COLLECTION_ID"), 1)
						.or(new Criteria(new Column("RecentProfileForResource", "RESOURCE_ID"), null, 0).and(new Criteria(new Column("RecentProfileForResource", "PROFILE_ID"), null, 0))))
				.setBatchCount(batchAndtotalcount.batchCount)
				.setTotalDeleteCountPerCustomer(batchAndtotalcount.totalDeleteCountPerCustomer);
		new BulkDataBatchSelectAndDeleteTask(selectQueryBuilder.build()).start();

		// The elapsed time covers every batch, since start returns only after its loop ends; start
		// logs its own failures and does not throw.
		MDMLOGGER.log(Level.INFO, "Time Taken In the end of the Delete process of resource to profile history{0}", System.currentTimeMillis()-currentMills);
	}

	/**
	 * Reads scan command ids from MdCommands and asks CommandStatusHandler for the recent history
	 * of those commands. It then builds a CommandHistory criteria that pairs the command ids with
	 * that list of history ids.
	 */
	public void deleteUnwandedDataOnCommandHistory(BatchAndTotalDeletecount batchAndTotalDeletecount){
		Long currentMills=System.currentTimeMillis();
		try {
			ArrayList<Long> commandIds=null;

			DataObject scanCommandDO = MDMUtil.getPersistence().get("MdCommands",new Criteria(Column.getColumn("MdCommands", "COMMAND_TYPE"), CommandConstants.SCAN_COMMANDS.toArray(), 8));
			Iterator<Row> rowsIterator = scanCommandDO.getRows("MdCommands");
			// A null iterator leaves commandIds null, and the method then returns without deleting
			// or logging anything.
			if (rowsIterator!=null){
				commandIds = new ArrayList<>(DBUtil.getColumnValuesAsList(rowsIterator,"COMMAND_ID"));
			}
			if (commandIds!=null) {
				CommandStatusHandler.CommandResourceDataModle commandResourceDataModle = new CommandStatusHandler.CommandResourceDataModle();
				commandResourceDataModle.setCommandIds(commandIds);
				DataObject dataObject = new CommandStatusHandler().getRecentResourceToCommandHistroyDO(commandResourceDataModle);
				List commandHistoryIds = null;
				// A null or empty result, or one with no CommandHistory rows, leaves
				// commandHistoryIds null, and the delete below is then skipped rather than run
				// with an empty list.
				if (dataObject != null && !dataObject.isEmpty()) {
					Iterator<Row> assetScanItr = dataObject.getRows("CommandHistory");
					if (assetScanItr.hasNext()) {
						commandHistoryIds = DBUtil.getColumnValuesAsList(assetScanItr, "COMMAND_HISTORY_ID");
					}
				}

				if(commandHistoryIds!=null){
					QueryDataModel.SelectQueryBuilder selectQueryBuilder =new QueryDataModel.SelectQueryBuilder("CommandHistory","COMMAND_HISTORY_ID");
					selectQueryBuilder
							.setCriteria(new Criteria(new Column("CommandHistory", "COMMAND_ID"), commandIds.toArray(), 8)
									.and(new Criteria(new Column("CommandHistory", "COMMAND_HISTORY_ID"), commandHistoryIds.toArray(), 9)))
							.setBatchCount(batchAndTotalDeletecount.batchCount)
							.setTotalDeleteCountPerCustomer(batchAndTotalDeletecount.totalDeleteCountPerCustomer);

					/**
					 * Delete unwanted data from command History.
					 */
					new BulkDataBatchSelectAndDeleteTask(selectQueryBuilder.build()).start();
				}
				MDMLOGGER.log(Level.INFO, "Time Taken In the end of the Delete process of command History {0} skiped command histroy ids {1}", new Object[]{System.currentTimeMillis()-currentMills, commandHistoryIds});
			}
		} catch (Exception e) {
			// Lookup and query failures are logged at INFO and not rethrown, so callers cannot
			// tell a failed run from an empty one.
			MDMLOGGER.log(Level.INFO, "Execption occures while removeing the command history deleteUnwandedDataOnCommandHistory()", e);
		}
	}

	/**
	 * The defaults are 5000 rows per batch and a total of 100000. Each setter returns this, so
	 * calls can be chained.
	 */
	public static class BatchAndTotalDeletecount{
		private int batchCount=5000;
		private Integer totalDeleteCountPerCustomer=100000;

		public BatchAndTotalDeletecount setBatchCount(int batchCount){
			// Caps the batch size at 10000 with no lower bound: 25000 becomes 10000, while 0 or a
			// negative value is kept as given.
			this.batchCount=batchCount<=10000 ? batchCount : 10000;
			return this;
		}

		/**
		 * When a null total reaches the batch task's loop, there is no cap at all.
		 */
		public BatchAndTotalDeletecount setTotalDeleteCountPerCustomer(Integer totalDeleteCountPerCustomer){
			this.totalDeleteCountPerCustomer = totalDeleteCountPerCustomer;
			return this;
		}

	}
}
