/*
 * Turns nginx debug logging on and off through stored parameters, regenerating the web server
 * configuration and reloading nginx each time, and tidies up the logs it produces. Enabling checks
 * the stored NGINX_DEBUG_MODE_ENABLE flag and the time of the last disable, then schedules a
 * one-time NginxDebugDisableTask that switches debugging off after a bounded number of days.
 * Disabling sets the flag back, turns that scheduler off and records the disable time that the
 * next enable compares against. The zip-and-clean-up step archives the debug logs folder only
 * while debugging is off, keeping the archive within a size limit, and it prunes old archives on
 * every run.
 */
package com.me.devicemanagement.onpremise.server.webserver.nginx;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.fileaccess.FileOperationsUtil;
import com.me.devicemanagement.framework.server.scheduler.SchedulerConstants;
import com.me.devicemanagement.framework.server.util.DateTimeUtil;
import com.me.devicemanagement.framework.utils.FrameworkConfigurations;
import com.me.devicemanagement.framework.utils.unit.SizeUnit;
import com.me.devicemanagement.onpremise.server.util.SyMUtil;
import com.me.devicemanagement.onpremise.server.webserver.nginx.metrack.NginxDebugMETrackData;
import com.me.devicemanagement.onpremise.server.webserver.nginx.metrack.NginxDebugMETrackHandler;
import com.me.devicemanagement.onpremise.start.util.NginxServerUtils;
import com.me.devicemanagement.onpremise.start.util.WebServerUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;

public class NginxDebugUtil {

    private static final Logger NGINX_DEBUG_LOGGER = Logger.getLogger("NginxAccessLog");

    /**
     * The four limits are read once, when the class loads, from the "debug" object of the
     * framework configurations. The defaults are 5 days, 30 days, a 30-day interval and 5 GB.
     */
    public static final int DEFAULT_DEBUG_DAYS;
    public static final int MAX_DEBUG_DAYS;
    public static final int DEBUG_DAYS_INTERVAL;
    public static final int MAX_DEBUG_LOGS_SIZE_GB;

    static {
        int debugDays = 5;
        int maxDebugDays = 30;
        int debugDaysInterval = 30;
        int maxDebugLogSizeGB = 5;

        // Each read assigns its local in turn. If a later key is missing or is not an int, the
        // values read before it are kept and the rest keep their defaults.
        try {
            debugDays = FrameworkConfigurations.getFrameworkConfigurations().getJSONObject("debug").getInt("nginxDebugDays");
            maxDebugDays = FrameworkConfigurations.getFrameworkConfigurations().getJSONObject("debug").getInt("maxNginxDebugDays");
            debugDaysInterval = FrameworkConfigurations.getFrameworkConfigurations().getJSONObject("debug").getInt("nginxDebugIntervalDays");
            maxDebugLogSizeGB = FrameworkConfigurations.getFrameworkConfigurations().getJSONObject("debug").getInt("maxNginxDebugLogSizeGB");
        }catch (Exception e){
            NginxDebugUtil.getNginxDebugLogger().log(Level.WARNING,"Unable to read maxHeapDumpFiles from framework configurations. Using default value of 5.",e);
        }

        // The finals are assigned after the try, so each one is set exactly once whatever the
        // reads did.
        DEFAULT_DEBUG_DAYS = debugDays;
        MAX_DEBUG_DAYS = maxDebugDays;
        DEBUG_DAYS_INTERVAL = debugDaysInterval;
        MAX_DEBUG_LOGS_SIZE_GB = maxDebugLogSizeGB;
    }

    public static Logger getNginxDebugLogger() {
        return NGINX_DEBUG_LOGGER;
    }

    /**
     * Uses DEFAULT_DEBUG_DAYS as the length of the debug period.
     */
    public static NginxDebugStatus enableNginxDebugMode(NginxDebugEnableMode nginxDebugEnableMode) {
       return enableNginxDebugMode(nginxDebugEnableMode, DEFAULT_DEBUG_DAYS);
    }
    /**
     * Returns a status rather than throwing. Any exception along the way ends as
     * DEBUG_STATE_CHANGE_EXCEPTION, which can happen after the configuration has already been
     * reloaded or parameters written.
     */
    public static NginxDebugStatus enableNginxDebugMode(NginxDebugEnableMode nginxDebugEnableMode, int debugDays) {
        try {

            if (isNginxDebugEnabled()) {
                NGINX_DEBUG_LOGGER.log(Level.INFO, "Nginx Debug mode already enabled, returning");
                return NginxDebugStatus.DEBUG_ENABLED_ALREADY;
            }

            // Unless NGINX_DEBUG_FORCE_ENABLE is "true" (case ignored), enabling is refused within
            // DEBUG_DAYS_INTERVAL days of the last disable. A missing disable time means no
            // earlier disable was recorded, so the check is skipped.
            String forceEnable = SyMUtil.getSyMParameter("NGINX_DEBUG_FORCE_ENABLE");
            if(!Boolean.parseBoolean(forceEnable)) {
                String lastDebugDisabledTime = SyMUtil.getSyMParameter("NGINX_DEBUG_DISABLE_TIME");
                if(lastDebugDisabledTime != null){
                    long lastDebugDisabledTimeMillis = Long.parseLong(lastDebugDisabledTime);
                    long currentTimeMillis = System.currentTimeMillis();
                    long difference = currentTimeMillis - lastDebugDisabledTimeMillis;
                    // toDays truncates. With the interval at 30, a disable 29 days and 23 hours
                    // ago gives 29 and is refused, while one exactly 30 days ago passes.
                    long diffInDays = TimeUnit.MILLISECONDS.toDays(difference);

                    if (diffInDays < DEBUG_DAYS_INTERVAL) {
                        NGINX_DEBUG_LOGGER.log(Level.INFO, "Nginx Debug mode disabled recently, returning");
                        return NginxDebugStatus.DEBUG_DISABLED_RECENTLY;
                    }
                }
            }


            // The folder is created before the configuration is regenerated and nginx reloaded, so
            // it is already in place when debug logging takes effect.
            createFolderForNginxDebug(true);

            // The empty value written here and the "#" written in disableNginxDebugMode are the
            // two settings of this property that the regenerated configuration files pick up. The
            // reload then applies them.
            WebServerUtil.addOrUpdateWebServerProps("enable.nginx.debug", "");
            WebServerUtil.generateWebServerConfFiles();
            String result = NginxServerUtils.reloadNginxServer();
            NGINX_DEBUG_LOGGER.log(Level.INFO, "Reload Nginx Server : {0}", result);

            long currentTime = System.currentTimeMillis();
            // The days are clamped before the disable time is computed, so an out-of-range request
            // such as 0, or 45 with a maximum of 30, runs for DEFAULT_DEBUG_DAYS instead. For
            // example, 5 days adds 432,000,000 ms to the current time.
            debugDays = validateDebugDays(debugDays);
            long debugDisableTime = currentTime + TimeUnit.DAYS.toMillis(debugDays);
            createNginxDebugDisableTask(debugDisableTime);

            Map<String,String> paramsMap = new HashMap<>();
            paramsMap.put("NGINX_DEBUG_MODE_ENABLE", "true");
            paramsMap.put("NGINX_DEBUG_DAYS", String.valueOf(debugDays));
            paramsMap.put("NGINX_DEBUG_ENABLE_TIME", String.valueOf(currentTime));
            // The enable count carries across disables. An absent parameter gives 1 and a stored
            // "3" gives 4; disabling does not delete it.
            long enableCount = 1;
            String enableCountStr = SyMUtil.getSyMParameter("NGINX_DEBUG_ENABLE_COUNT");
            if(enableCountStr != null) {
                enableCount = Long.parseLong(enableCountStr);
                enableCount += 1;
            }
            paramsMap.put("NGINX_DEBUG_ENABLE_COUNT", String.valueOf(enableCount));
            SyMUtil.updateSyMParams(paramsMap);
            // The force flag is removed after a successful enable, so it bypasses the interval
            // check only once.
            SyMUtil.deleteSyMParameter("NGINX_DEBUG_FORCE_ENABLE");

            // The tracking data receives the same time, days and count that were just persisted.
            NginxDebugMETrackData meTrackData = NginxDebugMETrackHandler.getNginxDebugMETrackData();
            meTrackData.setDebugEnabled(true);
            meTrackData.setEnableMode(nginxDebugEnableMode.code);
            meTrackData.setEnableTime(currentTime);
            meTrackData.setDebugDays(debugDays);
            meTrackData.setDebugEnableCount(enableCount);

            NginxDebugMETrackHandler.buildMETrackData(meTrackData);

            NGINX_DEBUG_LOGGER.log(Level.WARNING, "Enabled Nginx Debug Mode!");
            return NginxDebugStatus.DEBUG_ENABLED;
        } catch (Exception e) {
            NGINX_DEBUG_LOGGER.log(Level.SEVERE, "Exception in NginxDebugger task..:", e);
            return NginxDebugStatus.DEBUG_STATE_CHANGE_EXCEPTION;
        }
    }

    /**
     * With createAlways false, the folder is made only while the stored flag says debugging is on.
     * An existing folder is left untouched, and failures are only logged.
     */
    public static void createFolderForNginxDebug(boolean createAlways) {
        try {
            if(!createAlways){
                if(!isNginxDebugEnabled()) {
                    return;
                }
            }

            File nginxDebugLogsFolder = new File(NginxDebugConstants.NGINX_DEBUG_LOGS_FOLDER_PATH);
            if (!nginxDebugLogsFolder.exists()) {
                boolean result = nginxDebugLogsFolder.mkdirs();
                NGINX_DEBUG_LOGGER.log(Level.INFO,"Nginx Debug Logs Folder created : {0}",result);
            }

        }catch (Exception e){
            NGINX_DEBUG_LOGGER.log(Level.SEVERE,"Exception in creating Nginx Debug Logs Folder",e);
        }
   }

    /**
     * Accepts 1 through MAX_DEBUG_DAYS inclusive. Anything else, including negatives, becomes
     * DEFAULT_DEBUG_DAYS.
     */
    private static int validateDebugDays(int debugDays) {
        if (!(debugDays >= 1 && debugDays <= MAX_DEBUG_DAYS)) {
            debugDays = DEFAULT_DEBUG_DAYS;
        }
        return debugDays;
    }

    /**
     * Reverses the enable steps. The configuration is regenerated with "#" and nginx reloaded, the
     * one-time disable scheduler is turned off so it does not fire later, and tracking is marked
     * as disabled.
     */
    public static NginxDebugStatus disableNginxDebugMode() {
        try {

            if (!isNginxDebugEnabled()) {
                NGINX_DEBUG_LOGGER.log(Level.INFO, "Nginx Debug mode not enabled, returning");
                return NginxDebugStatus.DEBUG_DISABLED_ALREADY;
            }


            WebServerUtil.addOrUpdateWebServerProps("enable.nginx.debug", "#");
            WebServerUtil.generateWebServerConfFiles();

            NginxServerUtils.reloadNginxServer();

            ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.DISABLE, "NginxDebugDisableTask");

            NginxDebugMETrackData meTrackData = NginxDebugMETrackHandler.getNginxDebugMETrackData();
            meTrackData.setDebugEnabled(false);

            NginxDebugMETrackHandler.buildMETrackData(meTrackData);

            long currentTime = System.currentTimeMillis();

            // enableNginxDebugMode measures DEBUG_DAYS_INTERVAL from this disable time. The days
            // and enable time are deleted, while the enable count stays.
            SyMUtil.updateSyMParameter("NGINX_DEBUG_MODE_ENABLE", "false");
            SyMUtil.updateSyMParameter("NGINX_DEBUG_DISABLE_TIME", String.valueOf(currentTime));
            List<String> paramsList = new ArrayList<>();
            paramsList.add("NGINX_DEBUG_DAYS");
            paramsList.add("NGINX_DEBUG_ENABLE_TIME");
            SyMUtil.deleteSyMParams(paramsList);

            NGINX_DEBUG_LOGGER.log(Level.INFO, "Disabled Nginx Debug Mode!");
            return NginxDebugStatus.DEBUG_DISABLED;
        } catch (Exception e) {
            NGINX_DEBUG_LOGGER.log(Level.SEVERE, "Exception in NginxDebugger task..:", e);
        }
        // Reached only through the catch, since the try returns on every other path.
        return NginxDebugStatus.DEBUG_STATE_CHANGE_EXCEPTION;
    }

    /**
     * Works in two stages. First, when debugging is off and the debug logs folder has entries, the
     * folder is archived and deleted. Second, regardless of debug state, archives in the logs
     * folder are pruned.
     */
    public static void zipAndCleanUpNginxDebugLogsFolder() {
        try{

            if(!isNginxDebugEnabled()){
                File[] file;

                File nginxDebugFolder = new File(NginxDebugConstants.NGINX_DEBUG_LOGS_FOLDER_PATH);
                if(nginxDebugFolder.exists() && nginxDebugFolder.isDirectory() && (file= nginxDebugFolder.listFiles())!=null && file.length>0) {

                    LocalDate currentDate = LocalDate.now();
                    DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("dd_MM_yyyy");
                    String formattedDate = currentDate.format(dateFormatter);
                    // The byte size of the whole folder tree decides between zipping everything
                    // and zipping only a subset that fits the GB limit.
                    long zipSize = FileUtils.sizeOfDirectory(nginxDebugFolder);
                    float debugLogSizeGB = SizeUnit.BYTE.toGigabyte(zipSize).toFloat();
                    float debugLogSizeLimitGB = getUploadFileSizeLimit();

                    NginxDebugMETrackData meTrackData = NginxDebugMETrackHandler.getNginxDebugMETrackData();
                    meTrackData.setDebugLogSize(zipSize);
                    // The archive name adds the day as dd_MM_yyyy, so a second run on the same day
                    // targets the same name.
                    String zipFileName = NginxDebugConstants.NGINX_DEBUG_LOGS_FOLDER_PATH + "_" +  formattedDate + ".zip";
                    if(debugLogSizeGB < debugLogSizeLimitGB) {
                        NGINX_DEBUG_LOGGER.log(Level.INFO, "Creating Zip File in {0}", zipFileName);
                        ApiFactoryProvider.getZipUtilAPI().createZipFile(NginxDebugConstants.NGINX_DEBUG_LOGS_FOLDER_PATH, zipFileName, false, null);
                    } else {
                        // Counts each time the folder is too large. A missing parameter starts at
                        // 0, so the first overflow stores 1.
                        String uploadLimitExceedCount = SyMUtil.getSyMParameter("NGINX_DEBUG_UPLOAD_LIMIT_EXCEED_COUNT");
                        if(uploadLimitExceedCount == null){
                            uploadLimitExceedCount = "0";
                        }
                        int uploadLimitExceedCountInt = Integer.parseInt(uploadLimitExceedCount);
                        uploadLimitExceedCountInt += 1;
                        SyMUtil.updateSyMParameter("NGINX_DEBUG_UPLOAD_LIMIT_EXCEED_COUNT", String.valueOf(uploadLimitExceedCountInt));
                        NGINX_DEBUG_LOGGER.log(Level.INFO, "Upload limit exceeded for Nginx Debug Logs. Upload limit: {0} GB, Current size: {1} GB", new Object[]{debugLogSizeLimitGB,debugLogSizeGB});
                        meTrackData.setDebugUploadLimitExceedCount(uploadLimitExceedCountInt);
                        String uploadZipFileName = NginxDebugConstants.NGINX_DEBUG_LOGS_UPLOAD_FOLDER_PATH + "_" + formattedDate + ".zip";
                        File uploadFolder = new File(NginxDebugConstants.NGINX_DEBUG_LOGS_UPLOAD_FOLDER_PATH);
                        if (!uploadFolder.exists()) {
                            uploadFolder.mkdirs();
                        }
                        // In the oversized case, files are copied oldest first into a separate
                        // upload folder, and only that folder is zipped.
                        File[] files = nginxDebugFolder.listFiles();
                        if (files != null) {
                            Arrays.sort(files, Comparator.comparingLong(File::lastModified));

                            float totalSize = 0;
                            boolean fileCopied = false;
                            // Each file is copied if the running total stays within the limit, and
                            // is otherwise skipped while later files are still tried. For example,
                            // with a 5 GB limit and files of 3, 3 and 1 GB in age order, the first
                            // and third are copied, for 4 GB.
                            for (File debugFile : files) {
                                totalSize += debugFile.length();
                                if (totalSize > SizeUnit.GIGABYTE.toByte(debugLogSizeLimitGB).toFloat()) {
                                    totalSize -= debugFile.length();
                                } else {
                                    ApiFactoryProvider.getFileAccessAPI().copyFileWithResponse(debugFile.getCanonicalPath(), NginxDebugConstants.NGINX_DEBUG_LOGS_UPLOAD_FOLDER_PATH + File.separator + debugFile.getName());
                                    fileCopied = true;
                                }
                            }

                            if(fileCopied){
                                NGINX_DEBUG_LOGGER.log(Level.INFO, "Creating Zip File in {0}", uploadZipFileName);
                                ApiFactoryProvider.getZipUtilAPI().createZipFile(NginxDebugConstants.NGINX_DEBUG_LOGS_UPLOAD_FOLDER_PATH, uploadZipFileName, false, null);
                            }

                            // The upload folder is deleted after zipping, whether or not anything
                            // was copied.
                            boolean deleteStatus = FileOperationsUtil.getInstance().deleteFileOrFolder(uploadFolder);
                            NGINX_DEBUG_LOGGER.log(Level.INFO, "{0} Upload Folder delete Status : {1}", new Object[]{NginxDebugConstants.NGINX_DEBUG_LOGS_UPLOAD_FOLDER_PATH, deleteStatus});
                        }
                    }

                    // The debug folder is deleted on both branches, so files left out of the
                    // archive are removed with it.
                    boolean deleteStatus = FileOperationsUtil.getInstance().deleteFileOrFolder(nginxDebugFolder);
                    NGINX_DEBUG_LOGGER.log(Level.INFO, "{0} Folder delete Status : {1}", new Object[]{NginxDebugConstants.NGINX_DEBUG_LOGS_FOLDER_PATH, deleteStatus});

                    NginxDebugMETrackHandler.buildMETrackData(meTrackData);
                }
            }

            // Archives are matched in the logs folder by a name that contains "nginxdebuglogs" and
            // ends in ".zip".
            FilenameFilter filter = (directory, name) -> name.contains("nginxdebuglogs") && name.endsWith(".zip");

            File logsDirectory = new File(NginxDebugConstants.LOGS_FOLDER_PATH);

            File[] files = logsDirectory.listFiles(filter);

            if (files != null && files.length > 1) {

                // Sorted oldest first so that the loop deletes all but the last, most recently
                // modified archive.
                Arrays.sort(files, Comparator.comparingLong(File::lastModified));

                for (int i = 0; i < files.length - 1; i++) {
                    boolean deleteStatus= files[i].delete();
                    NGINX_DEBUG_LOGGER.log(Level.INFO, "Files more than 1. Deleting {0}",files[i].getCanonicalPath());
                    NGINX_DEBUG_LOGGER.log(Level.INFO,"{0} File delete Status : {1}",new Object[]{files[i].getCanonicalPath(),deleteStatus});
                }
            }

            // The folder is listed again after the deletions. Any remaining archive is removed
            // once it is more than DEBUG_DAYS_INTERVAL whole days old, which is 31 days with the
            // default of 30.
            files = logsDirectory.listFiles(filter);
            if(files != null) {
                for (File file : files) {

                    long lastModified = file.lastModified();
                    long difference = System.currentTimeMillis() - lastModified;

                    long diffDays = TimeUnit.MILLISECONDS.toDays(difference);

                    if (diffDays > DEBUG_DAYS_INTERVAL) {
                        boolean deleteStatus = file.delete();
                        NGINX_DEBUG_LOGGER.log(Level.INFO, "Files Older than 30 days. Deleting {0}", file.getCanonicalPath());
                        NGINX_DEBUG_LOGGER.log(Level.INFO,"{0} File delete Status : {1}",new Object[]{file.getCanonicalPath(),deleteStatus});
                    }
                }
            }

        }catch (Exception e){
            NGINX_DEBUG_LOGGER.log(Level.SEVERE,"Problem while creating zip file",e);
        }

    }

    /**
     * Anything other than "true" (case ignored), including a missing parameter, counts as
     * disabled.
     */
    public static boolean isNginxDebugEnabled() {
        return Boolean.parseBoolean(SyMUtil.getSyMParameter("NGINX_DEBUG_MODE_ENABLE"));
    }

    /**
     * Registers a one-time scheduler under the fixed name NginxDebugDisableTask, which runs
     * NginxDebugDisableTask at the given epoch-millisecond time, and then sets it to enabled.
     */
    public static void createNginxDebugDisableTask(long debugDisableTime){
        try {
            HashMap schedulerProps = new HashMap<>();
            schedulerProps.put("workflowName","NginxDebugDisableTask");
            schedulerProps.put("operationType", String.valueOf(1102));
            schedulerProps.put("schedulerName","NginxDebugDisableTask");
            schedulerProps.put("taskName","NginxDebugDisableTask");
            schedulerProps.put("className",NginxDebugDisableTask.class.getName());
            schedulerProps.put("description","Scheduler to disable Nginx Debug Mode");
            schedulerProps.put("schType","Once");
            // The pattern has a single space between date and time, so the split yields the
            // "MM/dd/yyyy" part at index 0 and the "HH:mm:ss" part at index 1.
            String dateTime = DateTimeUtil.longdateToString(debugDisableTime, "MM/dd/yyyy HH:mm:ss");
            String[] result = dateTime.split(" ");
            String scheduledDate = result[0];
            String scheduledTime = result[1];
            schedulerProps.put("time",scheduledTime);
            schedulerProps.put("date", scheduledDate);
            long taskId = ApiFactoryProvider.getSchedulerAPI().createScheduler(schedulerProps);
            ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.ENABLE,"NginxDebugDisableTask");
            // A task id of 0 is treated as a failed creation, although the enable-state call above
            // has already been made.
            if (taskId != 0) {
                getNginxDebugLogger().log(Level.INFO, "Scheduler created for : {0}","NginxDebugDisableTask");
                NGINX_DEBUG_LOGGER.log(Level.INFO, "Nginx Debug mode will be disabled at {0}", new Date(debugDisableTime));
            } else {
                getNginxDebugLogger().log(Level.WARNING, " Error in creating NginxDebugDisableTask");
            }
        }catch (Exception ex){
            getNginxDebugLogger().log(Level.SEVERE, " Exception in creating NginxDebugDisableTask...: ", ex);
        }
    }

    /**
     * Returns the GB limit from the configuration (default 5), which the zip step uses for both
     * the size check and the file selection.
     */
    public static int getUploadFileSizeLimit(){
       return MAX_DEBUG_LOGS_SIZE_GB;
    }

}
