/*
 * Extends the CSV streamer so that column values are converted by their configured type before
 * they are written. fetchData first loads the column names and, through getTransformerDO, the
 * table's transform metadata, then delegates to the parent. The metadata is cached in instance
 * fields: the DataObject, value maps for type 4, handler classes for type 6, and a per-column type
 * map. construct reads these fields to pick a conversion for each value. When no column has a
 * type, it falls back to the parent's plain copying.
 */
package com.me.mdm.api.reports.integ.summary;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.reportcriteria.CriteriaColumnValueUtil;
import com.me.devicemanagement.framework.webclient.reportcriteria.ReportCriteriaUtil;
import com.me.devicemanagement.framework.webclient.reports.ReportBIUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.stream.Collectors;

public class UpdateBIDataStreamer extends StreamSyncCSVImpl {
	/**
	 * Each cache is filled only while still null, so a second fetchData on the same instance
	 * reuses the first table's data.
	 */
	private HashMap transformValueForColumns = null;
	private HashMap handlerClassForColumns = null;
	private DataObject transformDataDO = null;
	private Map<String, Long> columnTypes = null;
	@Override
	public Map<String, Object> fetchData(SelectQuery selectQuery, String fileName, String filePath, int pageLimit, Long tableID)
			throws Exception {
		// Set here because getTransformerDO needs the names; the parent's fetchData sets them
		// again from the same query.
		this.columnNames = ReportBIUtil.getColumnsForSelectQuery(selectQuery);
		getTransformerDO(tableID, this.columnNames);
		return super.fetchData(selectQuery, fileName, filePath, pageLimit, tableID);
	}
	
	private void getTransformerDO(Long tableID, String[] columnNames) {
		try {
			if (transformDataDO == null) {
				this.transformDataDO = ReportBIUtil.getTransformedDataDO(tableID, columnNames);
			}
			Criteria transformTypeCrit = new Criteria(Column.getColumn("ReportBITableColumn", "TYPE"), 4L, 0);
			Criteria classTransformTypeCrit = new Criteria(Column.getColumn("ReportBITableColumn", "TYPE"), 6L, 0);
			// The two type criteria are combined with or, so a single pass gathers both type 4 and
			// type 6 columns.
			Iterator columnIter = transformDataDO.getRows("ReportBITableColumn", transformTypeCrit.or(classTransformTypeCrit));
			ArrayList transformColumnIDs = new ArrayList();
			ArrayList classTransformColumnIDs = new ArrayList();
			while (columnIter.hasNext()) {
				Row columnRow = (Row) columnIter.next();
				// Column ids are split by type, because each list goes to a different lookup
				// below.
				if (4L == (Long) columnRow.get("TYPE")) {
					transformColumnIDs.add(columnRow.get("COLUMN_ID"));
				} else if(6L == (Long) columnRow.get("TYPE")) {
					classTransformColumnIDs.add(columnRow.get("COLUMN_ID"));
				}
			}
			if (this.transformValueForColumns == null) {
				this.transformValueForColumns = CriteriaColumnValueUtil.getInstance().getTransformValues(transformColumnIDs);
			}
			
			if (handlerClassForColumns == null) {
				this.handlerClassForColumns = ReportCriteriaUtil.getInstance().getSpecialHandlerClass(classTransformColumnIDs);
			}
			
			if (this.columnTypes == null) {
				this.columnTypes = new HashMap<>();
				for(String columnName : columnNames) {
					// Types are keyed by the column's alias name, the same name construct uses;
					// columns without a type are left out of the map.
					Criteria columnCriteria = new Criteria(Column.getColumn("CRColumns", "COLUMN_NAME_ALIAS"), columnName, 0);
					Long type = (Long) transformDataDO.getValue("ReportBITableColumn", "TYPE", columnCriteria);
					if(type != null) {
						this.columnTypes.put(columnName, type);
					}
				}
			}
		}catch(Exception e) {
			logger.log(Level.SEVERE, "Exception in adding transformer data in the hashmap .", e);
		}
	}
	
	@Override
	public List<Object> construct(DataSet dataSet) {
		List dataList = null;
		// With no typed columns, the base path keeps its own handling, where a failed read stays
		// null.
		if(this.columnTypes == null || this.columnTypes.isEmpty()) {
			dataList = super.construct(dataSet);
		}else {
			dataList = new ArrayList();
			try {
				dataList = Arrays.stream(this.columnNames).map(columnName -> {
					Object dataValue = null;
					try {
						dataValue = dataSet.getValue(columnName);
					}catch(SQLException e1) {
						logger.log(Level.SEVERE, "Exception in getting data from the dataset", e1);
					}
					// Column type decides how the raw value is converted: 6 = handler class, 4 = value transform, 5 = i18n key
					Long type = this.columnTypes.get(columnName);
					if(type != null) {
						if(type == 6L) {
							dataValue = ReportBIUtil.getClassTransformDataValue(columnName, dataValue, this.handlerClassForColumns);
						}else if(type == 4L) {
							dataValue = ReportBIUtil.getTransformDataValue(columnName, dataValue, this.transformValueForColumns);
						}else if(type == 5L && dataValue != null) {
							dataValue = I18N.getMsg(String.valueOf(dataValue), new Object[0]);
						}
					}
					// Blanking runs after conversion, so a transform or handler result of "--" is
					// also written as "".
					if (dataValue == null || "--NA--".equals(dataValue) || "--".equals(dataValue) || "-".equals(dataValue)) {
						dataValue = "";
					}
					return dataValue;
				}).collect(Collectors.toList());
			}catch(Exception e) {
				logger.log(Level.SEVERE, "Exception in modifying data value ..", e);
			}
		}
		return dataList;
	}
}
