/*
 * Streams the rows of a SelectQuery into CSV with a header row and a page limit, and returns the
 * outcome as a plain map. fetchData stores the query's column names in a shared field and builds a
 * Configuration. It then applies the function from the inherited run to an in-memory stream and
 * hands the StreamResult to StreamSyncUtil. construct turns one DataSet's values into a list in
 * the same column order. It depends on columnNames, so fetchData must run first.
 */
package com.me.mdm.api.reports.integ.summary;

import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;
import com.me.devicemanagement.framework.webclient.reports.ReportBIUtil;
import com.me.uem.scalability.streamsync.Configuration;
import com.me.uem.scalability.streamsync.StreamSyncCsvApi;
import com.me.uem.scalability.streamsync.model.StreamResult;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public class StreamSyncCSVImpl extends StreamSyncCsvApi {
	/**
	 * Null until fetchData fills it, so calling construct earlier ends in a NullPointerException
	 * on its length.
	 */
	protected String[] columnNames = null;
    protected static Logger logger = Logger.getLogger(StreamSyncCSVImpl.class.getName());

	public Map<String, Object> fetchData(SelectQuery selectQuery, String fileName, String filePath, int pageLimit, Long tableID)
			throws Exception {
		Map<String, Object> resultMap = null;
        // The content written here is not read back; the returned map comes only from the
        // StreamResult.
        OutputStream streamingContent = new ByteArrayOutputStream();
		Function<OutputStream, StreamResult> streamingOutput = null;
		try {
			this.columnNames = ReportBIUtil.getColumnsForSelectQuery(selectQuery);
			Configuration configuration = new Configuration.ConfigBuilder().SelectQuery(selectQuery).FileName(fileName).FilePath(filePath).PageLimit(pageLimit).csvDataFormat().withHeaders(true).And().build();
			streamingOutput = run(configuration);
			StreamResult streamResult = streamingOutput.apply(streamingContent);
			resultMap = StreamSyncUtil.modifyStreamingOutput(streamResult);
		}catch(Exception e) {
			logger.log(Level.SEVERE, "Exception in writing data for the file .", e);
			// Rethrown after logging, so a failure reaches the caller instead of yielding a null
			// map.
			throw e;
		}
		return resultMap;
	}


	public List<Object> construct(DataSet dataSet) {
		// One entry per stored column name, in the same order, so the list lines up with the
		// header.
		List dataList = IntStream.range(0, this.columnNames.length).mapToObj(i -> {
			Object dataValue = null;
			try {
				dataValue = dataSet.getValue(this.columnNames[i]);
				// Placeholder values are written as empty cells, for example "--NA--" becomes "".
				if (dataValue == null || "--NA--".equals(dataValue) || "--".equals(dataValue) || "-".equals(dataValue)) {
                    dataValue = "";
                }
			}catch(SQLException e) {
				logger.log(Level.SEVERE, "Exception in modifying data value ..", e);
			}
			return dataValue;
		}).collect(Collectors.toList());
		return dataList;
	}

}
