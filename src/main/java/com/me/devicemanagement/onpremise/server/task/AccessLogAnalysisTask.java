/*
 * Daily scheduled housekeeping for web server access logs that runs only while nginx is up. It
 * unpacks and rotates logs through AccessLogAnalysisUtil. It builds the list of log file names to
 * keep from the retention days and access log version in the web server settings. The util then
 * zips and cleans the access_logs folder against that list and finally zips the folder. Any
 * exception stops the remaining steps and is logged as severe.
 */
package com.me.devicemanagement.onpremise.server.task;

import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.devicemanagement.onpremise.start.util.NginxServerUtils;
import com.me.devicemanagement.onpremise.start.util.WebServerUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AccessLogAnalysisTask implements SchedulerExecutionInterface {

    private Logger logger = Logger.getLogger("NginxAccessLog");

    @Override
    public void executeTask(Properties props) {
        logger.log(Level.INFO, "AccessLogAnalysisTask Started...");
        try {
            if (!NginxServerUtils.isNginxServerRunning()) {
                logger.info("access log is enabled only for nginx");
                return;
            }
            SimpleDateFormat dtf = new SimpleDateFormat("dd");
            // Yesterday's day of month as two digits, for example "04" when run on the 5th; it is
            // passed to the rotation step.
            String currentDay = dtf.format(new Date(System.currentTimeMillis() - (24 * 60 * 60 * 1000)));
            AccessLogAnalysisUtil.getInstance().unzipAccessLogs();
            AccessLogAnalysisUtil.getInstance().rotateNginxLog(currentDay);
            AccessLogAnalysisUtil.getInstance().removeTomcatAccessBackupLogs();
            Properties webSettingsProps = WebServerUtil.getWebServerSettings(Boolean.FALSE);
            // A missing or non-numeric property throws here and ends the task in the catch block,
            // after the unzip, rotate and Tomcat backup steps have already run.
            int numOfDays = Integer.parseInt(webSettingsProps.getProperty("nginx.accesslogs"));
            int nginxAccessLogVersion = Integer.parseInt(webSettingsProps.getProperty("nginx.accesslog.version"));
            logger.log(Level.INFO, "Number of days to retain the logs:  {0}", numOfDays);
            logger.log(Level.INFO, "Nginx access log version:  {0}", nginxAccessLogVersion);
            List retainedFiles = new ArrayList();
            // The inclusive bound keeps numOfDays + 1 days: with numOfDays 2 on the 5th, names for
            // 05, 04 and 03 are kept. Names carry only the day of month, so files from another
            // month with the same day also match.
            for (int i = 0; i <= numOfDays; i++) {
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.DAY_OF_MONTH, -i);
                int date = cal.get(Calendar.DATE);
                String dateString = date + "";
                if (date < 10) {
                    dateString = "0" + date;
                }
                logger.log(Level.INFO, "date = {0}", dateString);

                retainedFiles.add("access_agent_log_" + dateString + ".log");
                retainedFiles.add("access_other_log_" + dateString + ".log");
                retainedFiles.add("nginx_error_" + dateString + ".log");
                retainedFiles.add("access_log_" + dateString + ".log");
                // Versioned names start at v3; a version below 3 adds none, and version 4 adds v3
                // and v4.
                for (int version = 3; version <= nginxAccessLogVersion; version++) {
                    retainedFiles.add("access_agent_log_v" + version + "_" + dateString + ".log");
                    retainedFiles.add("access_other_log_v" + version + "_" + dateString + ".log");
                }
            }
            logger.log(Level.INFO, "Deleting the old logs. Following days logs are retained: {0}", retainedFiles.toString());
            boolean result = AccessLogAnalysisUtil.getInstance().zipLogsAndCleanDirectory(System.getProperty("server.home") + File.separator + "logs" + File.separator + "access_logs", retainedFiles, numOfDays);
            if (result) {
                logger.info("Access log zip update and cleanup successful!");
            } else {
                logger.info("Failed to perform access log zip task and cleanup.");
            }
            // Runs whether or not the cleanup reported success.
            AccessLogAnalysisUtil.getInstance().zipAccessLogFolder();
            logger.log(Level.INFO, "AccessLogAnalysisTask Ended...");
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while access log analysis task", e);
        }
    }
}
