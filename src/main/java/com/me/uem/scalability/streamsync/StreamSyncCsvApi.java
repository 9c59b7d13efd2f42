/*
 * Runs a configured query and turns at most one page of its rows into CSV. run returns a function
 * that does the work only when it is given an output stream: it opens a connection, prints up to
 * PageLimit rows into an in-memory buffer, writes that text to the stream and, when a path and
 * file name are both set, also to a file. It returns whether more rows follow, the last printed
 * row, and the output (the CSV text or the file path). queryHeaders is instance state written by
 * run and read by construct, so construct depends on a prior run on the same object, and
 * concurrent runs share it.
 */
package com.me.uem.scalability.streamsync;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;
import com.me.uem.scalability.streamsync.model.StreamResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;

/**
 * Streams the rows of a query as CSV, one page at a time. Each row is built by construct; the
 * page holds at most PageLimit rows, and nextSync tells whether more rows follow.
 */
public class StreamSyncCsvApi {

    private static final Logger logger = Logger.getLogger(StreamSyncCsvApi.class.getName());
    /**
     * Starts empty, so construct called before any run returns an empty list.
     */
    private String[] queryHeaders = new String[0];

    /**
     * Each time the returned function is applied, it opens and closes its own connection and data
     * set.
     */
    public Function<OutputStream, StreamResult> run(Configuration configuration) {
        return outputStream -> {
            SelectQuery selectQuery = configuration.getSelectQuery();
            Connection connection = null;
            DataSet dataSet = null;
            StringWriter csvText = new StringWriter();
            boolean nextSync = false;
            List<Object> lastRow = null;
            try {
                connection = RelationalAPI.getInstance().getConnection();
                dataSet = RelationalAPI.getInstance().executeQuery(selectQuery, connection);
                // Headers are taken from the select columns, using each alias or else the column
                // name; construct reads row values under these same names.
                queryHeaders = getHeaders(selectQuery);
                CSVFormat format = CSVFormat.DEFAULT;
                if (configuration.isWithHeaders()) {
                    format = format.builder().setHeader(queryHeaders).build();
                }
                int rows = 0;
                // The printer is closed before the buffer is read, so all printed records are in
                // csvText.
                try (CSVPrinter printer = new CSVPrinter(csvText, format)) {
                    while (dataSet.next()) {
                        // The check comes after next(), so one extra row is read to learn whether
                        // more follow. With PageLimit 2 and three rows, two rows are printed and
                        // nextSync is true; with exactly two rows, next() returns false and
                        // nextSync stays false.
                        if (rows >= configuration.getPageLimit()) {
                            nextSync = true;
                            break;
                        }
                        lastRow = construct(dataSet);
                        printer.printRecord(lastRow);
                        rows++;
                    }
                }
                // The whole page is held in memory and written to the stream as UTF-8.
                byte[] bytes = csvText.toString().getBytes(StandardCharsets.UTF_8);
                outputStream.write(bytes);
                outputStream.flush();
                Object output = csvText.toString();
                // The output is the CSV text unless both the path and the file name are set, in
                // which case it is the absolute path of the written file.
                if (configuration.getFilePath() != null && configuration.getFileName() != null) {
                    File directory = new File(configuration.getFilePath());
                    // The result of mkdirs is ignored; if the directory cannot be made, opening
                    // the file throws.
                    directory.mkdirs();
                    File file = new File(directory, configuration.getFileName());
                    try (OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
                        writer.write(csvText.toString());
                    }
                    output = file.getAbsolutePath();
                }
                logger.log(Level.INFO, "Streamed {0} rows, more rows: {1}", new Object[]{rows, nextSync});
                return new StreamResult(nextSync, lastRow, output);
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Exception while streaming query data as CSV", e);
                throw new RuntimeException(e);
            } finally {
                // The data set and the connection are closed in separate blocks, so a failure
                // closing one does not stop the other from closing or hide the original exception.
                try {
                    if (dataSet != null) {
                        dataSet.close();
                    }
                } catch (Exception e) {
                    logger.log(Level.FINE, "Exception while closing data set", e);
                }
                try {
                    if (connection != null) {
                        connection.close();
                    }
                } catch (Exception e) {
                    logger.log(Level.FINE, "Exception while closing connection", e);
                }
            }
        };
    }

    private String[] getHeaders(SelectQuery selectQuery) {
        List<String> headers = new ArrayList<>();
        for (Object columnObj : selectQuery.getSelectColumns()) {
            Column column = (Column) columnObj;
            headers.add(column.getColumnAlias() != null ? column.getColumnAlias() : column.getColumnName());
        }
        return headers.toArray(new String[0]);
    }

    /**
     * The values of one row, in select-column order.
     */
    public List<Object> construct(DataSet dataSet) {
        List<Object> row = new ArrayList<>();
        try {
            for (String header : queryHeaders) {
                // Values are read by header name, in the order of the select columns.
                row.add(dataSet.getValue(header));
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while reading row", e);
            throw new RuntimeException(e);
        }
        return row;
    }
}
