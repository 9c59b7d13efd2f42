/*
 * Handles a POST that exports one page of an analytics table to a CSV file. It reads the paging
 * and sync options from msg_body and builds either a query over ReportBIDeletedData or the table's
 * saved report query. It limits that query to one page plus one row and hands it to the matching
 * streamer, whose result map becomes RESPONSE.
 */
package com.me.mdm.api.reports.integ;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.api.error.APIHTTPException;
import com.me.mdm.api.reports.integ.summary.DeletionBIDataStreamer;
import com.me.mdm.api.reports.integ.summary.StreamSyncCSVImpl;
import com.me.mdm.api.reports.integ.summary.UpdateBIDataStreamer;

import java.io.File;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Serves a page of an Analytics Plus table as CSV. msg_body: table_id, page_limit (default 1000)
 * start_index (first row of the page, default 0) and sync_type ("update" for the table's rows,
 * "deletion" for rows deleted since last_sync_time).
 * The file is written under webapps/DesktopCentral/aplus_data of the server home.
 */
public class SyncAPIRequestHandler extends ApiRequestHandler {

    private final Logger logger = Logger.getLogger(SyncAPIRequestHandler.class.getName());

    @Override
    public Object doPost(APIRequest apiRequest) throws APIHTTPException {
        try {
            JSONObject requestJSON = apiRequest.toJSONObject();
            if (!requestJSON.has("msg_body")) {
                // This is thrown inside the try, but the APIHTTPException catch below rethrows it,
                // so the caller gets COM0006 rather than COM0004.
                throw new APIHTTPException("COM0006");
            }
            JSONObject body = requestJSON.getJSONObject("msg_body");
            // table_id is required: getLong throws when it is absent or not numeric, and that ends
            // as COM0004.
            Long tableId = body.getLong("table_id");
            int pageLimit = body.optInt("page_limit", 1000);
            String syncType = body.optString("sync_type", "update");
            String filePath = ApiFactoryProvider.getUtilAccessAPI().getServerHome() + File.separator + "webapps" + File.separator + "DesktopCentral" + File.separator + "aplus_data";
            // Any sync_type other than deletion (in any letter case) is treated as update, both
            // here and in the branch below; for example, table 12 gives update-12-<current
            // millis>.csv.
            String fileName = ("deletion".equalsIgnoreCase(syncType) ? "deletion" : "update") + "-" + tableId + "-" + System.currentTimeMillis() + ".csv";
            SelectQuery selectQuery;
            StreamSyncCSVImpl streamer;
            if ("deletion".equalsIgnoreCase(syncType)) {
                selectQuery = new SelectQueryImpl(Table.getTable("ReportBIDeletedData"));
                // These are the deleted-row columns, selected in this order; PROBE_ID is then
                // added under the column alias Probe ID.
                for (String column : new String[]{"REPORTBIDELETED_DATA_ID", "ANALYTICS_TABLE_ID", "DELETED_PRIMARY_KEY_COLUMN", "TABLE_NAME", "DELETED_PK_ID", "DB_UPDATED_TIME"}) {
                    selectQuery.addSelectColumn(Column.getColumn("ReportBIDeletedData", column));
                }
                selectQuery.addSelectColumn(Column.getColumn("ReportBIDeletedData", "PROBE_ID", "Probe ID"));
                Criteria criteria = new Criteria(Column.getColumn("ReportBIDeletedData", "ANALYTICS_TABLE_ID"), tableId, 0);
                // Without last_sync_time, every deletion row of the table is read; with it, a
                // DB_UPDATED_TIME condition against that time is added to the table criteria.
                if (body.has("last_sync_time")) {
                    criteria = criteria.and(new Criteria(Column.getColumn("ReportBIDeletedData", "DB_UPDATED_TIME"), body.getLong("last_sync_time"), 5));
                }
                selectQuery.setCriteria(criteria);
                streamer = new DeletionBIDataStreamer();
            } else {
                selectQuery = ReportBiQueryUtilMDMImpl.getInstance().getSelectQueryForReportBIQueryDetails(tableId);
                // A null query for the table becomes COM0008, carrying the table ID as its
                // argument.
                if (selectQuery == null) {
                    throw new APIHTTPException("COM0008", new Object[]{String.valueOf(tableId)});
                }
                streamer = new UpdateBIDataStreamer();
            }
            // One row more than the page is read, so the streamer can tell whether another page follows.
            selectQuery.setRange(new Range(body.optInt("start_index", 0), pageLimit + 1));
            // For start_index 200 and page_limit 1000, the range asks for 1001 rows starting at
            // index 200, while the streamer is given the page size of 1000.
            Map<String, Object> result = streamer.fetchData(selectQuery, fileName, filePath, pageLimit, tableId);
            JSONObject responseJSON = new JSONObject();
            responseJSON.put("status", 200);
            responseJSON.put("RESPONSE", new JSONObject(result));
            return responseJSON;
        } catch (APIHTTPException e) {
            throw e;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while streaming analytics table data", e);
            throw new APIHTTPException("COM0004");
        }
    }
}
