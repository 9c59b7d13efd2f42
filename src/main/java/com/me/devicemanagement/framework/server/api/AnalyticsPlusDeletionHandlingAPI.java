/*
 * Declares the contract for Analytics Plus deletion handling: checking integration and
 * notification needs, loading a set of names, resolving tables and their primary-key columns, and
 * locating a table-column alias file.
 */
package com.me.devicemanagement.framework.server.api;

import com.adventnet.persistence.DataObject;

import java.util.Set;

public interface AnalyticsPlusDeletionHandlingAPI {

	Set<String> loadData();

	public DataObject getAnalyticsPlusTableNames(String productName, String pkName, String pkalias);

	public boolean isAnalyticsPlusIntegrated();

	public String getPKColumnForTable(String tableName);

	public boolean isDeletionNotificationNeeded();

	public String getTableColumnAliasFilePath();

	/**
	 * PK_COLUMN and PK_COLUMN_ALIAS are shared string constants available to every implementer and
	 * caller.
	 */
	public static final String PK_COLUMN = "PK_COLUMN";

	public static final String PK_COLUMN_ALIAS = "PK_COLUMN_ALIAS";
}
