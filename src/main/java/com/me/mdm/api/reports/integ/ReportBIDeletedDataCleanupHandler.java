/*
 * Handles a cleanup POST whose msg_body carries a minimum last-successful-sync time. That time is
 * passed to ReportBIUtil's cleanup of the report BI deleted-data table. Only on probe app
 * accounts, the handler then deletes the aplus_data directory.
 */
package com.me.mdm.api.reports.integ;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.framework.webclient.reports.ReportBIUtil;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.api.error.APIHTTPException;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class ReportBIDeletedDataCleanupHandler extends ApiRequestHandler {

    /**
     * Resolves to <server home>/webapps/DesktopCentral/aplus_data and is computed once, when the
     * class loads.
     */
    private static final String APLUS_DATA_PATH = ApiFactoryProvider.getUtilAccessAPI().getServerHome()+ 
    																File.separator+"webapps"+
    																File.separator+"DesktopCentral"+
    																File.separator+"aplus_data";
    
    @Override
    public Object doPost(APIRequest apiRequest) throws APIHTTPException {
        Logger LOGGER = Logger.getLogger(ReportBIDeletedDataCleanupHandler.class.getName());
        try {
            JSONObject jsonObject = apiRequest.toJSONObject().getJSONObject("msg_body");
            // The cast needs the JSON value to be held as a Long; any other type throws here and
            // is logged below.
            long minLastSuccessfulSyncTime= (Long) jsonObject.get("minlastsuccessfulsynctime");
            ReportBIUtil.cleanupReportBIDeletedDataTable(minLastSuccessfulSyncTime);
            // This runs only after the table cleanup returns normally, because an exception jumps
            // straight to the catch.
            if(SyMUtil.isProbeAppAccount()){
            	ApiFactoryProvider.getFileAccessAPI().deleteDirectory(APLUS_DATA_PATH);
            }
        } catch(Exception e) {
            LOGGER.log(Level.SEVERE, "[ReportBIDeletedDataCleanupHandler doPost] Exception while calling cleanupReportBIDeletedDataTable method. ",e);
        }
        // The caller gets null whether the cleanup succeeded or failed, so failures show up only
        // in the log.
        return null;
    }

}
