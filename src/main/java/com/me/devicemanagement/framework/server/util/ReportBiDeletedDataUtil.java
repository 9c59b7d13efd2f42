/*
 * Records which analytics reporting tables are affected when database rows are deleted, for an
 * external analytics integration. getPrimaryKeyColumn and invokeWorkerForMultiplePkId build
 * "*"-joined key names and key values. invokeInsertWorker hands them to an asynchronous scheduler
 * task, but only while the deletion-handling API reports the integration as active.
 * getSelectTableSet, getAnalyticTableId and getAnalyticsPlusTableNames read the stored query
 * definitions (ReportBIQuery, SelectQuery, SelectTable, JoinTable, JoinColumns) to build in-memory
 * ReportBIDeletedData rows that say how each affected analytics table joins to the deleted table.
 * getAnalyticsTableColumnAlias resolves a column alias from SelectColumn, a shared cache map or a
 * JSON file. Failures are logged, and callers get null, an empty set or a partly filled result
 * rather than an exception.
 */
package com.me.devicemanagement.framework.server.util;

import com.adventnet.db.persistence.metadata.MetaDataException;
import com.adventnet.db.persistence.metadata.PrimaryKeyDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.devicemanagement.framework.server.api.AnalyticsPlusDeletionHandlingAPI;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.integration.ReportBiDeletedDataInsertWorker;
import com.me.devicemanagement.framework.utils.JsonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Holds static helpers only; the logger is the only shared state.
 */
public class ReportBiDeletedDataUtil {
	
    public static Logger logger = Logger.getLogger(ReportBiDeletedDataUtil.class.getName());  
    
    /**
     * Joins the table's primary key column names with "*" in the order metadata lists them, e.g.
     * columns A and B give "A*B" and a single column gives its plain name; returns null when the
     * metadata lookup throws MetaDataException.
     */
    public static String getPrimaryKeyColumn(String tableName) {
    	String primaryKeyColumn = null;
		try {
			TableDefinition tableDefinition = MetaDataUtil.getTableDefinitionByName(tableName);
			PrimaryKeyDefinition primaryKeyDefinition = tableDefinition.getPrimaryKey();
			List<String> primaryKeyColumnList = primaryKeyDefinition.getColumnList();
			for (String columnName : primaryKeyColumnList) {
				// The first column starts the string and each later one is appended after a "*"
				// separator, matching the composite value format built in
				// invokeWorkerForMultiplePkId.
				if (primaryKeyColumn == null) {
					primaryKeyColumn = columnName; 
				}
				else {
					primaryKeyColumn =primaryKeyColumn + "*" + columnName;
				}
			}
		} catch (MetaDataException e) { 
			logger.log(Level.SEVERE,"Exception while getting tableDefinition for the table {0} : -------> {1}", new Object[] {tableName, e});
		}
		return primaryKeyColumn;
    }
    
    	/**
    	 * Builds one "parent*child" key string per child id, e.g. parent 5 with children {7, 9}
    	 * gives "5*7" and "5*9" in set iteration order, and passes them together as a single
    	 * Object[] to invokeInsertWorker; nothing is scheduled if either argument is null, while
    	 * an empty set still schedules an empty array.
    	 */
    	public static void invokeWorkerForMultiplePkId (Long parentPkID, Set<Long> childPkIds, String tableName, String pkColumnName) {
    	if (parentPkID != null && childPkIds != null ) {
			List<String> pkIds = new ArrayList<>();
			for(long pkid : childPkIds) {
	    		String pkId = parentPkID + "*" + pkid;
	    		pkIds.add(pkId);
	    	}
			invokeInsertWorker(tableName, pkIds.toArray(), pkColumnName);
		}
    }
    
    /**
     * Schedules ReportBiDeletedDataInsertWorker asynchronously, passing the task name and current
     * time in the task map and the table, key value and key column in Properties; it does nothing
     * when the API is absent, the integration is off, or pkValue is null.
     */
    public static void invokeInsertWorker(String tableName, Object pkValue, String pkColumnName){
    	try {
    		AnalyticsPlusDeletionHandlingAPI analyticsPlusDeletionHandlingAPI = ApiFactoryProvider.getAnalyticsPlusDeletionHandlingAPI();
    		if (analyticsPlusDeletionHandlingAPI != null && analyticsPlusDeletionHandlingAPI.isAnalyticsPlusIntegrated()) {
    			if(pkValue!=null) {
    				HashMap taskInfoMap = new HashMap();
    				// Properties is a Hashtable, so a null tableName or pkColumnName makes put
    				// throw; the catch below logs it and no task is scheduled.
    				Properties props = new Properties();
    				taskInfoMap.put("taskName", "ReportBIDeletedDataTableInsert");
    				taskInfoMap.put("schedulerTime", System.currentTimeMillis());
    				props.put("tableName", tableName);
    				props.put("pkValue", pkValue);
    				props.put("pkColumnName",pkColumnName);
    				ApiFactoryProvider.getSchedulerAPI().executeAsynchronously(ReportBiDeletedDataInsertWorker.class.getCanonicalName(), taskInfoMap, props);
    				// pkValue may be a single value or an Object[] of composite keys, so its
    				// runtime class is logged to tell the two shapes apart.
    				logger.log(Level.FINE, "The data {0} of data type {1} encounters for insertion in REPORTBIDELETEDDATATABLE", new Object[] {pkValue.toString(), pkValue.getClass().getName()});
    			}
    		}
    	}
    	catch (Exception e) {
    		logger.log(Level.SEVERE,"Exception occurred while initiating reportBiDeletedData scheduler ", e);
    	}
    }
    
    /**
     * Collects the distinct TABLENAME values of SelectTable rows whose query is registered in
     * ReportBIQuery, optionally narrowed by restrictedModuleCriteria; returns an empty set when
     * nothing matches or the read fails.
     */
    public static Set<String> getSelectTableSet(Criteria restrictedModuleCriteria){
		Set<String> tableSet = new HashSet<>();
		SelectQuery selectQuery = new SelectQueryImpl(new Table("SelectTable"));
		selectQuery.setDistinct(true);
		selectQuery.addSelectColumn(Column.getColumn(null, "*"));
		selectQuery.addJoin(new Join("SelectTable","ReportBIQuery",new String[]{"QUERYID"},new String[]{"QUERY_ID"},2));
		if (restrictedModuleCriteria!= null) {
	    	selectQuery.setCriteria(restrictedModuleCriteria);	
	    }
		try {
			DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
			if (dataObject != null && !dataObject.isEmpty()) { 
				Iterator<Row> it = dataObject.getRows("SelectTable");
				while (it.hasNext()) {
					Row selectTableRow = it.next(); 
					String tableName = (String)selectTableRow.get("TABLENAME");
					if(!tableSet.contains(tableName)) {
					tableSet.add(tableName);
					}
				}
			}
		}
		catch (DataAccessException e) {
			logger.log(Level.SEVERE,"Exception in retrieving data from selectTable:", e);
		}
		return tableSet;
	}
    
    /**
     * Returns the TABLE_ID of the first ReportBIQuery row whose TABLE_NAME equals tableName, or
     * null when there is none or the read fails.
     */
    public static Long getAnalyticTableId(String tableName) {
    	SelectQuery selectQuery = new SelectQueryImpl(new Table("ReportBIQuery"));
    	selectQuery.addSelectColumn(Column.getColumn("ReportBIQuery", "TABLE_ID"));
    	selectQuery.setCriteria(new Criteria(new Column("ReportBIQuery","TABLE_NAME"), tableName, QueryConstants.EQUAL));
    	try {
			DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
			if (null == dataObject || dataObject.isEmpty()) {
				return null;
			}
			Row row = dataObject.getFirstRow("ReportBIQuery");
			Long tableId = (Long) row.get("TABLE_ID");
			return tableId;
    	} catch(DataAccessException ex) {
    		logger.log(Level.SEVERE,"Exception in retrieving tableid from ReportBIQuery:", ex);
    		return null;
    	}
    }
    
    /**
     * Builds, but does not persist, ReportBIDeletedData rows for one deleted key in two phases:
     * first one row per base table mapped to tableName in reportBIBaseTable, then rows from every
     * stored query that selects tableName, carrying its join columns and parent table.
     */
    public static DataObject getAnalyticsPlusTableNames(String tableName, String currTablePKColumnName, String deletionValue, HashMap<String, List<String>> reportBIBaseTable, Criteria restrictedModuleCriteria) { 
		DataObject dataObject = new WritableDataObject();
		// reportBIBaseTable is dereferenced directly, so callers must pass a map, even if empty.
		if (reportBIBaseTable.containsKey(tableName)) {
			for (String baseTableName : reportBIBaseTable.get(tableName)) { 
				Row reportBIDeleteRow = new Row("ReportBIDeletedData");
				// getAnalyticTableId can return null, so these first-phase rows may lack an
				// analytics table id; they also carry no join or parent columns.
				reportBIDeleteRow.set("ANALYTICS_TABLE_ID", getAnalyticTableId(baseTableName));
				reportBIDeleteRow.set("ANALYTICS_TABLE_NAME", baseTableName);
				reportBIDeleteRow.set("TABLE_NAME", tableName);
				reportBIDeleteRow.set("DELETED_PK_ID", deletionValue);
				reportBIDeleteRow.set("DELETED_PRIMARY_KEY_COLUMN", currTablePKColumnName);
				reportBIDeleteRow.set("JOIN_TYPE",2);
				
				try {
					dataObject.addRow(reportBIDeleteRow);
				} catch (DataAccessException e) {
					logger.log(Level.SEVERE, "Exception occurred in adding data in the table "+ baseTableName, e);
				}
			}
		}
		
		SelectQuery selectQuery = new SelectQueryImpl(new Table("ReportBIQuery"));
		selectQuery.setDistinct(true);
		ArrayList colList = new ArrayList();
		colList.add(new Column("ReportBIQuery", "TABLE_ID"));
		colList.add(new Column("ReportBIQuery", "QUERY_ID"));
		colList.add(new Column("ReportBIQuery", "TABLE_NAME"));
		colList.add(new Column("SelectQuery", "QUERYID"));
		colList.add(new Column("SelectTable", "QUERYID"));
		colList.add(new Column("SelectTable", "TABLEALIAS"));
		colList.add(new Column("JoinTable", "JOINTYPE"));
		colList.add(new Column("JoinTable", "QUERYID"));
		colList.add(new Column("JoinTable", "TABLEALIAS"));
		colList.add(new Column("JoinTable", "REFERENCEDTABLE"));
		colList.add(new Column("JoinColumns", "QUERYID"));
		colList.add(new Column("JoinColumns", "BASETABLECOLUMN"));
		colList.add(new Column("JoinColumns", "TABLEALIAS"));
		colList.add(new Column("JoinColumns", "REFERENCEDTABLECOLUMN"));
		
		selectQuery.addSelectColumns(colList);
		selectQuery.addJoin(new Join("ReportBIQuery", "SelectQuery", new String[] { "QUERY_ID" },new String[] { "QUERYID" }, 2));
		selectQuery.addJoin(new Join("SelectQuery", "SelectTable",new String[] { "QUERYID" }, new String[] { "QUERYID" },2));
		selectQuery.addJoin(new Join("SelectTable", "JoinTable",new String[] { "QUERYID", "TABLEALIAS" },new String[] { "QUERYID", "TABLEALIAS" },2));
		selectQuery.addJoin(new Join("JoinTable", "JoinColumns",new String[] { "QUERYID", "TABLEALIAS" },new String[] { "QUERYID", "TABLEALIAS" }, 2));
		// Matches query definitions in which the deleted table appears as a selected table,
		// combined with the optional module restriction.
		Criteria referencedTableCriteria = new Criteria(new Column("SelectTable", "TABLENAME"),tableName, QueryConstants.EQUAL);
		if (restrictedModuleCriteria != null) {
			selectQuery.setCriteria(referencedTableCriteria.and(restrictedModuleCriteria));
		}
		else {			
			selectQuery.setCriteria(referencedTableCriteria);
		}
		
		try {
			DataObject resultObject = SyMUtil.getPersistence().get(selectQuery);
			if (resultObject != null && !resultObject.isEmpty()) {
				Iterator<Row> iter = resultObject.getRows("ReportBIQuery");
				while (iter.hasNext()) {
					Row reportBIRow = iter.next();
					// For each ReportBIQuery row only the first related SelectQuery, SelectTable
					// and JoinTable rows are followed; only JoinColumns is iterated, so a join on
					// several columns produces several passes of the inner loop.
					Row selectQueryRow = resultObject.getFirstRow("SelectQuery", reportBIRow);
					Row selectTableRow = resultObject.getFirstRow("SelectTable", selectQueryRow);
					Row joinRow = resultObject.getFirstRow("JoinTable", selectTableRow);
					Iterator<Row> joinColumnIter = resultObject.getRows("JoinColumns", joinRow);
					while(joinColumnIter.hasNext()) {
					Row joinColumnRow = joinColumnIter.next();
					Long analyticTableId = (Long)reportBIRow.get("TABLE_ID");
					String analyticsTableName = (String)reportBIRow.get("TABLE_NAME");
					// String.valueOf turns a missing value into the text "null" rather than null,
					// so these fields are never null when stored.
					String joinType = String.valueOf(joinRow.get("JOINTYPE"));
					String joinColumn = String.valueOf(joinColumnRow.get("REFERENCEDTABLECOLUMN"));
					String parentTable = String.valueOf(joinRow.get("REFERENCEDTABLE"));
					String parentColumn = String.valueOf(joinColumnRow.get("BASETABLECOLUMN"));
					
					// Finds a row already built for the same analytics table id, source table and
					// deleted key, which can be a first-phase row or one added by an earlier
					// join-column pass.
					Criteria ct1 = new Criteria(new Column("ReportBIDeletedData", "ANALYTICS_TABLE_ID"), analyticTableId,QueryConstants.EQUAL);
					Criteria ct2 = new Criteria(new Column("ReportBIDeletedData", "TABLE_NAME"), tableName,QueryConstants.EQUAL);
					Criteria ct3 = new Criteria(new Column("ReportBIDeletedData", "DELETED_PK_ID"), deletionValue,QueryConstants.EQUAL);
					Criteria updateCriteria = ct1.and(ct2).and(ct3);
					Row existingRow = dataObject.getRow("ReportBIDeletedData", updateCriteria);
					if (existingRow != null) {
						// Rows without TABLE_JOIN_COLUMN, such as first-phase rows, are left
						// unchanged; otherwise both column lists grow in step, e.g. join columns A
						// then B give "A*B" with parent columns "X*Y", so position i in one list
						// pairs with position i in the other.
						if (existingRow.get("TABLE_JOIN_COLUMN") != null) {
							String joinColn = (String)existingRow.get("TABLE_JOIN_COLUMN");
							existingRow.set("TABLE_JOIN_COLUMN",joinColn+"*"+joinColumn);			
							
							String parentColn = (String)existingRow.get("PARENT_REFERENCED_COLUMN");
							existingRow.set("PARENT_REFERENCED_COLUMN",parentColn+"*"+parentColumn);
							dataObject.updateRow(existingRow);
						}	
					}
					else {
						// The first join column seen for this analytics table creates the row;
						// later columns are appended by the branch above.
						Row reportBIDeleteRow = new Row("ReportBIDeletedData");
						reportBIDeleteRow.set("ANALYTICS_TABLE_ID", analyticTableId);
						reportBIDeleteRow.set("ANALYTICS_TABLE_NAME",analyticsTableName);
						reportBIDeleteRow.set("TABLE_NAME", tableName);							
						reportBIDeleteRow.set("DELETED_PK_ID", deletionValue);
						reportBIDeleteRow.set("DELETED_PRIMARY_KEY_COLUMN", currTablePKColumnName);							
						reportBIDeleteRow.set("TABLE_JOIN_COLUMN",joinColumn);
						reportBIDeleteRow.set("JOIN_TYPE",joinType);							
						reportBIDeleteRow.set("PARENT_TABLE",parentTable);
						reportBIDeleteRow.set("PARENT_REFERENCED_COLUMN",parentColumn);							
						dataObject.addRow(reportBIDeleteRow);
					}
				}
			}
		}
		}
		catch(DataAccessException e) {
			logger.log(Level.SEVERE, "Exception occurred while getting data from reportBIQuery --------> ",e);
		}        
		return dataObject;
	}
	 /**
	  * Expects tableName as "alias.column", e.g. "T.ID" splits into alias T and column ID; a value
	  * without a dot throws ArrayIndexOutOfBoundsException before the try block, and the column
	  * part is the default result.
	  */
	 public static String getAnalyticsTableColumnAlias (String tableName,long queryId) {
		 // The API is used only in the empty-result branch, where a null API would throw and be
		 // caught by the outer handler.
		 AnalyticsPlusDeletionHandlingAPI analyticsPlusDeletionHandlingAPI = ApiFactoryProvider.getAnalyticsPlusDeletionHandlingAPI();
		 String[] tableNameColumName = tableName.split("\\.");
		 String pkColumnFromCache = tableNameColumName[1];
		 SelectQuery selectQuery = new SelectQueryImpl(new Table("SelectColumn"));
		 selectQuery.addSelectColumn(Column.getColumn(null, "*"));
		 Criteria tableNameCriteria = new Criteria(new Column("SelectColumn","TABLEALIAS"),tableNameColumName[0],QueryConstants.EQUAL);
		 Criteria columnNameCriteria = new Criteria(new Column("SelectColumn","COLUMNNAME"),tableNameColumName[1],QueryConstants.EQUAL);
		 Criteria analyticsQueryIdCriteria = new Criteria(new Column("SelectColumn","QUERYID"),queryId,QueryConstants.EQUAL);
		 // Matches SelectColumn rows with the given alias and column inside the given query.
		 selectQuery.setCriteria(tableNameCriteria.and(columnNameCriteria).and(analyticsQueryIdCriteria));
	     try {
	    	 DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
	    	 if (!dataObject.isEmpty()) { 
	    		 Iterator<Row> it = dataObject.getRows("SelectColumn");
	    		 while (it.hasNext()) {
	    			 Row selectColumnRow = it.next();
	    			 String columnAlias = (String)selectColumnRow.get("COLUMNALIAS");
	    			 try {
	    				 // The cache is checked on every matching row, so the first row's alias is
	    				 // cached and later rows only read it back.
	    				 pkColumnFromCache = (String)ApiFactoryProvider.getCacheAccessAPI().getFromHashMap("PK_COLUMN_ALIAS", tableName,1);
	    				 if (pkColumnFromCache != null ) {
	    					 logger.log(Level.FINE, "Entry already available in cache. Table: {0},  PK_COLUMN_ALIAS: {1}", new Object[] {tableName, pkColumnFromCache});
	    				 }
	    				 else {
	    					 pkColumnFromCache = columnAlias;
	    					 ApiFactoryProvider.getCacheAccessAPI().putIntoHashMap("PK_COLUMN_ALIAS", tableName, columnAlias, 1);
	    					 logger.log(Level.INFO, "Entry newly added in cache for PK_COLUMN. Table: {0}, PK_COLUMN_ALIAS: {1}", new Object[] {tableName, columnAlias});
	    				 }
	    			 }
	        		 catch(Exception e) {
	        	    		logger.log(Level.SEVERE, "Exception in getting data from cache : ----> ", e);
	        	     }
	    		 }
	    	 }
	    	 else {
	    		//For Diff Sync , fetching column alias from JSON file if not available in SelectColumn table
	    		 if (analyticsPlusDeletionHandlingAPI.getTableColumnAliasFilePath() != null) {
	    			 try {
	    				 File jsonFilePath = new File(analyticsPlusDeletionHandlingAPI.getTableColumnAliasFilePath());
	    				 if (!jsonFilePath.exists()) {
	    					 logger.log(Level.INFO, "table column alias file does not exist");
	    				 }
	    				 else {
	    					 JSONObject columnAliasConfigurations = JsonUtils.loadJsonFile(jsonFilePath);
	    					 if (columnAliasConfigurations != null) {
	    						 Iterator<String> subKeys = columnAliasConfigurations.keys();
	    						 while (subKeys.hasNext()) {  
	    							 String key = subKeys.next(); 
	    							 if (key.equalsIgnoreCase(tableName)) {
	    								 String value = (String)columnAliasConfigurations.get(key);
	    								 pkColumnFromCache = value;
	    			    				 // The cache entry is keyed by the file's own spelling of
	    			    				 // the key, which may differ in case from tableName.
	    			    				 ApiFactoryProvider.getCacheAccessAPI().putIntoHashMap("PK_COLUMN_ALIAS", key, value, 1);
	    	    	    				 logger.log(Level.INFO, "Entry newly added in cache for PK_COLUMN from json file. Table: {0}, PK_COLUMN_ALIAS: {1}", new Object[] {key, value});
	    							 }
	    						 }
	    					 }
	    				 }
	    			 }
	    			 catch(Exception e) {
	    		    		logger.log(Level.SEVERE,"Exception in retrieving data from selectTable:", e);
	    		     }
	    		 }
	    		 else {
	    			 // Without a file path the result stays the column part of tableName.
	    			 logger.log(Level.SEVERE, "DataObject is empty for the select Query for fetching column alias --> Seems Table is not available for diff sync !!!");
	    		 }
	    	 }
	     }
		catch(Exception e) {
    		logger.log(Level.SEVERE,"Exception in retrieving data from selectTable:", e);
    	}
	    // Returns the cached or found alias, or the column part when neither source supplied one;
	    // if the cache read throws, the value assigned before the failure is kept.
	    return pkColumnFromCache;
	} 
}
