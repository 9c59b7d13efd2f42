/*
 * Delegates the table-model fetch to DBQueryExecutorHandler by default, so implementations must
 * supply only getConnection for a given dbName.
 */
package com.me.devicemanagement.framework.webclient.admin;

import com.adventnet.client.components.table.web.TableDatasetModel;

import java.sql.Connection;

public interface DBQueryExecutorAPI {
	
	default TableDatasetModel getTableModel(String select, String count, boolean isRCTable) throws Exception{
		return DBQueryExecutorHandler.getAsTableModel(select, count, null, true, null, null,isRCTable);
	}
	
	Connection getConnection( String dbName  ) throws Exception;

}
