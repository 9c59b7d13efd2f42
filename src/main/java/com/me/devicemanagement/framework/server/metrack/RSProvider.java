/*
 * Turns rows from a query data set into per-module tracking results, either as a Properties entry
 * holding a JSON object or as a nested HashMap of rows keyed by primary-key values. A singleton
 * dispatches on the requested response type, and each call can receive an earlier result set and
 * add its module's data to the same container, so repeated calls accumulate. The HashMap path also
 * keeps each module's column order and column data types in a cache, and keeps every row of a
 * module aligned to that column list by padding with placeholders when a new column appears.
 * Missing values get defaults: "0", "-1", "-100" or a default date formatted with the configured
 * pattern.
 */
package com.me.devicemanagement.framework.server.metrack;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.DMDataSetWrapper;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class RSProvider extends MEQueryTrackerConstants {

	/**
	 * Created lazily by getInstance; the private constructor leaves that method as the only way to
	 * obtain an instance.
	 */
	private static RSProvider rsProvider = null;
	private static final Logger LOGGER = Logger.getLogger(RSProvider.class.getName());

	public static RSProvider getInstance() {
		if (rsProvider == null) {
			rsProvider = new RSProvider();
		}
		return rsProvider;
	}

	/**
	 * Read once when the singleton is built, so a later change in the modifier API is not seen;
	 * falls back to dd-MM-yyyy when no modifier API is registered. DEFAULT_DATE must parse with
	 * this pattern, since getAsDate parses it.
	 */
	private final String DEFAULT_DATE_FORMAT = (ApiFactoryProvider.getModifyQueryAPI() != null) ? ApiFactoryProvider.getModifyQueryAPI().getDefaultDateFormat() : "dd-MM-yyyy" ;
	private final String DEFAULT_DATE = (ApiFactoryProvider.getModifyQueryAPI() != null) ? ApiFactoryProvider.getModifyQueryAPI().getDefaultDate() : "01-01-2000";
	/**
	 * Exactly thirteen digits; getAsDate reads such strings as epoch milliseconds.
	 */
	private final String millisecondsPattern = "\\d{13}";

	private RSProvider() {

	}

	/**
	 * Picks the builder by the fully qualified class name of the wanted response; any other type
	 * gives null, not an empty result. A non-null rs must already hold data of the matching type,
	 * since each builder casts it.
	 */
	public DMModuleTrackerResultSet getResultSet(SelectQuery selectQuery, DMDataSetWrapper ds, String responseType, String moduleName, DMModuleTrackerResultSet rs) {
		switch(responseType){
		case "java.util.HashMap":
			return getHashMap(selectQuery, ds, moduleName, rs);
		case "java.util.Properties":
			return getProperties(selectQuery, ds, moduleName, rs);
		default:
			return null;
		}
	}

	private DMModuleTrackerResultSet getProperties(SelectQuery selectQuery,DMDataSetWrapper ds, String moduleName, DMModuleTrackerResultSet rs) {

		Properties properties = new Properties();
		// Reusing the earlier container lets results of several modules, or several queries of one
		// module, collect in one Properties.
		if(rs != null) {
			properties = (Properties) rs.getData();
		}
		else {
			rs = DMModuleTrackerResultSet.getInstance();
		}

		// Advancing here consumes the first row; the loop below handles that row through the flag
		// before calling next again.
		boolean isValuePresent = ds == null ? false:ds.next();

		JSONObject queryResultMap = new JSONObject();
		try 
		{

			// if no data exists return 0 or default dates as values.
			if(!isValuePresent) {
				for(int i=1; i<=selectQuery.getSelectColumns().size(); i++) {
					String value;
					Column fCol = (Column) selectQuery.getSelectColumns().get(i-1);
					String colName = fCol.getColumnAlias();
					if( colName.endsWith("DATE") || colName.endsWith("TIME"))
					{
						value =DEFAULT_DATE;
					}
					else
					{
						value ="0";
					}
					// CUSTOMER_ID is never written to the JSON, with or without rows.
					if(colName.equals("CUSTOMER_ID")) {
						continue;
					}
					queryResultMap.put(colName, value);

				}
			}
			while(isValuePresent || (ds != null && ds.next()))
			{
				isValuePresent = false;
				for(int i=1; i<=selectQuery.getSelectColumns().size(); i++) {
					Object value = ds.getValue(i);
					Column fCol = (Column) selectQuery.getSelectColumns().get(i-1);
					String colName = fCol.getColumnAlias();
					
					if(colName.equals("CUSTOMER_ID")) {
						continue;
					}
										
					// NUMBER columns are summed across rows, so values 3 and 4 in two rows give 7;
					// other columns keep the last row's text, with null as "0". DECIMAL_NUMBER
					// columns take the text path.
					if(this.getDataType(fCol, colName).equals("NUMBER")) {
						// A value whose text is not an integer throws and ends the loop; the catch
						// keeps what was gathered so far.
						int valueFromQuery = value != null ? Integer.valueOf(value.toString()) : 0;
						if(queryResultMap.has(colName)) {
							int recordCount = queryResultMap.getInt(colName);
							recordCount = recordCount + valueFromQuery;
							queryResultMap.put(colName, recordCount);
						}
						else {
							queryResultMap.put(colName, valueFromQuery);
						}
					}
					else{
						value = value != null ? value.toString() : "0";
						queryResultMap.put(colName, value);
					}
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Error occurred in resultset generation in module {0}: {1} "+e, new Object[]{moduleName, selectQuery});
		}


		// Keys from this query are copied last and replace stored ones, so {"A":1,"B":2} plus
		// {"B":5} gives {"A":1,"B":5}, not a sum.
		if(properties.getProperty(moduleName) != null) {
			JSONObject result = new JSONObject(properties.getProperty(moduleName));
			JSONObject merged = new JSONObject();
			JSONObject[] objs = {result , queryResultMap};
			for (JSONObject obj : objs) {
				for (Iterator it = obj.keys(); it.hasNext();) {
					String key = (String) it.next();
					merged.put(key, obj.get(key));
				}
			}
			properties.setProperty(moduleName, merged.toString());
		}
		else {
			properties.setProperty(moduleName, queryResultMap.toString());
		}

		rs.setData(properties);
		return rs;
	}

	private DMModuleTrackerResultSet getHashMap(SelectQuery selectQuery,DMDataSetWrapper ds, String moduleName, DMModuleTrackerResultSet rs)
	{
		// Layout: "moduleVsResult" maps module to row key to row values, and "moduleVsColumns"
		// maps module to column names; a row's value at index n belongs to column n.
		HashMap<String,HashMap> columnsVsResult = new HashMap<String,HashMap>();

		if(rs != null) {
			columnsVsResult = (HashMap<String,HashMap>) rs.getData();
		}
		else {
			rs = DMModuleTrackerResultSet.getInstance();
		}

		// Without a query the existing data is returned untouched.
		if(selectQuery == null) {
			LOGGER.log(Level.INFO,"No Need to run query : {0}",moduleName);
			rs.setData(columnsVsResult);
			return rs;
		}

		Connection conn = null;
		LinkedHashSet<String> primaryID = new LinkedHashSet<String>();
		DMQueryModifierAPI modifierAPI = ApiFactoryProvider.getModifyQueryAPI();
		HashMap queryDetails = null;
		if(modifierAPI != null) {
			primaryID = modifierAPI.getPrimaryKeyDetails();
			queryDetails = ApiFactoryProvider.getModifyQueryAPI().getQueryDetails();
		}
		// With no query details, static column order is on and no public domain list applies.
		Boolean enableStaticColumnOrder = queryDetails != null && queryDetails.size() != 0 ? (Boolean)queryDetails.getOrDefault("enableStaticColumnOrder",true) : true;
		String public_domain = queryDetails != null && queryDetails.size() != 0 ? (String)queryDetails.getOrDefault("public_domain",null) : null;
		// Both caches below use this type: 1 when static column order is on, else 5.
		int cacheType = enableStaticColumnOrder ? 1 : 5;
		HashMap<String,HashMap<String,String>> modulesVsColumnDataType = (HashMap<String, HashMap<String, String>>) ApiFactoryProvider.getCacheAccessAPI().getCache("MODULEVSCOLUMNDATATYPE",cacheType);
		
		if(modulesVsColumnDataType == null) {
			// Stores an empty map and keeps working with the reference putCache returns.
			modulesVsColumnDataType = (HashMap<String, HashMap<String, String>>) ApiFactoryProvider.getCacheAccessAPI().putCache("MODULEVSCOLUMNDATATYPE", new HashMap<String, HashMap<String, String>>() , cacheType);
		}
		HashMap<String,ArrayList> moduleVsColumns = (HashMap<String,ArrayList>) ApiFactoryProvider.getCacheAccessAPI().getCache("MODULEVSCOLUMNS",cacheType);
		if(moduleVsColumns == null) {
			moduleVsColumns = new HashMap<String,ArrayList>();
		}
		HashMap<String,String> columnsVsDataType = modulesVsColumnDataType.get(moduleName);
		ArrayList<String> columnNames = moduleVsColumns.get(moduleName);
		if(columnsVsDataType == null){
			columnsVsDataType = new HashMap<String,String>();
		}

		if(columnNames == null) {
			columnNames = new ArrayList<String>();
		}

		HashMap<String,HashMap<String,ArrayList<String>>> moduleVsResult = columnsVsResult.get("moduleVsResult");
		if(moduleVsResult == null) {
			moduleVsResult = new HashMap<String,HashMap<String,ArrayList<String>>>();
		}
		HashMap<String,ArrayList<String>> keyVsResult = moduleVsResult.get(moduleName);
		if(keyVsResult == null) {
			keyVsResult = new HashMap<String,ArrayList<String>>();
			moduleVsResult.put(moduleName, keyVsResult);
		}

		List<Column> selectColumns = selectQuery.getSelectColumns();
		int thisQueryColSize = selectColumns.size();

		DataSet zds = null;
		try 
		{
			boolean isValuePresent = ds == null ? false:ds.next();

			//Removing primary keys from all module's list
			for(String col : primaryID) {
				columnNames.remove(col);
			}

			//To get zero values
			if(!isValuePresent && modifierAPI != null ) {
				SelectQuery primaryKeyQuery = modifierAPI.getPrimaryKeyQuery();
				conn = MEModuleCoreQueryExecutor.getInstance().getConnection();
				zds = RelationalAPI.getInstance().executeQuery(primaryKeyQuery, conn);
				while(zds.next()){
					String key = "";
					//Getting all the primary values
					for(String col : primaryID){
						// Values are joined with "_" and the last one trimmed, so values 5 and 12
						// give "5_12"; the data loop builds keys the same way, so its rows
						// overwrite these.
						key = key + zds.getValue(col) + "_";
					}
					key = key.substring(0,key.length() - 1);

					ArrayList zcols = keyVsResult.get(key);

					if(zcols == null){
						zcols = getRowTemplate(columnNames);
					}
					// Starts at index 1, skipping the first select column just as the data loop
					// does with i = 2 and get(i-1).
					for(int i=1; i< thisQueryColSize; i++)
					{
						String columnName = getColumnName(selectColumns.get(i));
						Object value;
						if( columnName.endsWith("TIME") || columnName.endsWith("DATE"))
						{
							value=getAsDate(null);
						}
						else
						{
							// LAST_MODIFIED gets today's date in the default format rather than
							// "0".
							if(columnName.equals("LAST_MODIFIED")){
								DateFormat df = new SimpleDateFormat(DEFAULT_DATE_FORMAT);
								Date dateobj = new Date();
								String date = df.format(dateobj);
								value = date;
							}
							else {
								value ="0";
							}
						}
						// A new column is appended, its type recorded, every other row padded to
						// the new width, then the value appended here, so each row stays as long
						// as the column list.
						if( !columnNames.contains(columnName) && !primaryID.contains(columnName)  )
						{
							columnNames.add(columnName);
							columnsVsDataType.put(columnName, getDataType(selectColumns.get(i), columnName));
							padOtherRows(keyVsResult, zcols, columnNames);
							zcols.add(value);
						}
						else
						{
							int zindex = columnNames.indexOf(columnName);
							if(zindex != -1)
							{
								zcols.set(zindex, value);
							}
						}
					}
					keyVsResult.put(key, zcols);
				}
			}

			while(isValuePresent || (ds != null && ds.next()))
			{
				isValuePresent = false;
				String key = "";
				//Getting all the primary values
				for(String col : primaryID){
					key = key + ds.getValue(col) + "_";
				}
				// With no key columns the key stays empty and all rows share one entry.
				key = key.isEmpty() ? key : key.substring(0,key.length() - 1);

				ArrayList cols = keyVsResult.get(key);

				if(cols == null){
					cols = getRowTemplate(columnNames);
				}

				// ds.getValue is 1-based while the column list is 0-based, hence i and i-1;
				// starting at 2 skips the first select column.
				for(int i=2; i<= thisQueryColSize;i++)
				{
					String columnName = getColumnName(selectColumns.get(i-1));
					Object value = ds.getValue(i);
					if( columnName.endsWith("TIME") || columnName.endsWith("DATE"))
					{
						value=getAsDate(value);
					}
					else
					{
						if(columnName.equals("PUBLIC_DOMAIN")) {
							// A substring test on the configured text: with "a.com,b.com", value
							// "b.com" becomes "true"; a null value or no config gives "false".
							boolean isPublicDomain = public_domain != null && value != null && public_domain.contains(value.toString());
							if(isPublicDomain) {
								value = "true";
							}
							else {
								value = "false";
							}
						}
						else {
							// Null values are stored as "-1", distinct from the "0" zero fill and
							// the "-100" template.
							value = value != null ? value.toString() : "-1";
						}
					}
					if( !columnNames.contains(columnName) && !primaryID.contains(columnName)  )
					{
						columnNames.add(columnName);
						columnsVsDataType.put(columnName, getDataType(selectColumns.get(i-1), columnName));
						padOtherRows(keyVsResult, cols, columnNames);
						cols.add(value);
					}
					else
					{
						int index = columnNames.indexOf(columnName);
						if(index != -1)
						{
							cols.set(index, value);
						}
					}
				}
				keyVsResult.put(key, cols);
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE,"Exception occurred ",e);
		}finally{
			// Closes the connection opened for the primary-key query and its data set; ds is not
			// closed here.
			try{
				if(conn != null){
					conn.close();
				}
				if(zds != null){
					zds.close();
				}
			}catch(SQLException e){
				LOGGER.log(Level.SEVERE,null,e);
			}
		}
		// Even after an error, the rows built so far are stored and written back to both caches,
		// so the next call for the module continues with the same column order and types.
		moduleVsColumns.put(moduleName, columnNames);
		modulesVsColumnDataType.put(moduleName, columnsVsDataType);
		columnsVsResult.put("moduleVsColumns", moduleVsColumns);
		columnsVsResult.put("moduleVsResult", moduleVsResult);
		rs.setData(columnsVsResult);

		ApiFactoryProvider.getCacheAccessAPI().putCache("MODULEVSCOLUMNS", moduleVsColumns,cacheType);
		ApiFactoryProvider.getCacheAccessAPI().putCache("MODULEVSCOLUMNDATATYPE", modulesVsColumnDataType,cacheType);
		return rs;
	}

	/**
	 * Pads each row other than row with the tail of a fresh template: if columns grow to [A,
	 * B_DATE, C] and a row has one value, it gains the default date and "-100". row is compared by
	 * identity and left for the caller to extend.
	 */
	private void padOtherRows(HashMap<String,ArrayList<String>> keyVsResult, ArrayList row, ArrayList<String> columns) throws Exception
	{
		for(ArrayList<String> other : keyVsResult.values())
		{
			if(other != row && other.size() < columns.size())
			{
				other.addAll(getRowTemplate(columns).subList(other.size(), columns.size()));
			}
		}
	}

	/**
	 * Placeholder row for a key: the default date for DATE or TIME columns, "-100" for the rest.
	 */
	private ArrayList getRowTemplate(ArrayList<String> columns) throws Exception
	{
		ArrayList rowTemplate = new ArrayList();

		for(String colName : columns)
		{
			if( colName.endsWith("DATE") || colName.endsWith("TIME"))
			{
				rowTemplate.add(getAsDate(null));
			}
			else
			{
				rowTemplate.add("-100");
			}
		}
		return rowTemplate;
	}

	/**
	 * Returns "PLAIN", "NUMBER" or "DECIMAL_NUMBER". A DATE data type or a DATE/TIME suffix wins
	 * first; then a function code from 2 to 6 or "_count" in the name, in any case, gives NUMBER;
	 * otherwise TINYINT, INTEGER and BIGINT give NUMBER, NUMERIC and DECIMAL give DECIMAL_NUMBER,
	 * and other types, SMALLINT included, give PLAIN. A null column is PLAIN.
	 */
	private String getDataType(Column c, String name)
	{
		String dataType = null;
		if(c != null)
		{
			if(c.getDataType() != null && c.getDataType().equalsIgnoreCase("DATE") || name.endsWith("DATE") || name.endsWith("TIME") ) {
				dataType = "PLAIN";
			} else if( (c.getFunction() >= 2 && c.getFunction() <= 6 ) || name.toLowerCase().contains("_count")) {
				dataType = "NUMBER";
			} else {
				switch (c.getType()) {
				case Types.TINYINT:
				case Types.BIGINT:
				case Types.INTEGER:
					dataType = "NUMBER";
					break;
				case Types.NUMERIC:
				case Types.DECIMAL:
					dataType = "DECIMAL_NUMBER";
					break;
				default:
					dataType = "PLAIN";
				}
			}
		}
		else{
			dataType = "PLAIN";
		}
		return dataType;
	}

	/**
	 * A Long or a 13-digit string is formatted as epoch milliseconds with the default pattern; any
	 * other non-empty string, a 12-digit one included, is returned unchanged; null, empty or
	 * another type gives DEFAULT_DATE, parsed and formatted again.
	 */
	private String getAsDate(Object value) throws ParseException
	{
		java.sql.Date dateValue;
		if(value != null && value instanceof Long) {
			dateValue = new java.sql.Date((Long) value);
		} else if(value != null && value instanceof String && !value.equals("") && ((String) value).matches(this.millisecondsPattern)) {
			dateValue = new java.sql.Date(Long.parseLong((String)value));
		}
		else if(value != null && value instanceof String && !value.equals("")) {
			return value.toString();
		}
		else {
			SimpleDateFormat f = new SimpleDateFormat(this.DEFAULT_DATE_FORMAT);
			Date d = f.parse(this.DEFAULT_DATE);
			dateValue = new java.sql.Date(d.getTime());
		}
		return new SimpleDateFormat(this.DEFAULT_DATE_FORMAT).format(new Date(dateValue.getTime()));
	}

	/**
	 * Prefers the alias, falls back to the column name, and logs and returns null when both are
	 * missing.
	 */
	private String getColumnName(Column c) {
		String name = c.getColumnAlias();
		if(c != null && name == null){
			name = c.getColumnName();
		}
		if(c != null && name == null){
			LOGGER.log(Level.INFO, "Column name is null:" + c);
		}
		return name;
	}

}
