/*
 * Gathers the folder-permission tracking values into one JSON object and returns it as the single
 * property "ServerPermissionDetails". getTrackerProperties calls the private setters in a fixed
 * order, and each one copies stored METrackerUtil params, database counts or a disk count into the
 * shared JSONObject. The per-folder excluded and removed counts are added only when the stored
 * isTaskEnabled flag is true. Reading the scheduler status also clears the stored
 * ExceptionThrownAt value, so a failure is reported as current once and afterwards only as
 * LastExceptionThrownAt.
 */
package com.me.devicemanagement.onpremise.server.folderpermission;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.devicemanagement.onpremise.server.metrack.MEDMTracker;
import com.me.devicemanagement.onpremise.server.metrack.METrackerUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.stream.Stream;

import org.json.JSONObject;

public class METrackServerPermissionImpl implements MEDMTracker {
    Logger logger = Logger.getLogger("METrackLog");
    String sourceClass = "METrackServerPermissionImpl";

    /**
     * Most setters catch their own exceptions, so one failing source usually just leaves its keys
     * out. Anything thrown before the final put returns empty Properties.
     */
    @Override
    public Properties getTrackerProperties() {
        SyMLogger.info(logger, sourceClass, "getTrackerProperties", "Server Permission params implementation starts...");
        Properties serverPermissionProps = new Properties();
        try {
            JSONObject jsonObject = new JSONObject();

            //Check for is server permission enabled
            boolean isTaskApplicable = isTaskApplicable();
            // The same stored flag decides below whether the database is read for per-folder
            // counts.
            jsonObject.put("isTaskEnabled", isTaskApplicable);

            //Check if BAK file Backup - Success/Failure
            setBAKBackupPermission(jsonObject);

            //Check for Last Scheduler Running Status - Success/Failure
            setLastSchedulerRunningStatus(jsonObject);

            //ICACLS COMMAND ERROR CODE
            setIcaclsErrorCode(jsonObject);

            if (isTaskApplicable) {
                //Excluded and removed permission counts per monitored folder
                setExcludedAndRemovedCount(jsonObject);
            }

            //Time consumed details
            setTimeConsumedData(jsonObject);

            //Folders Count
            setFoldersCount(jsonObject);

            // The whole JSON is serialized to one string, so every collected value travels under
            // this single key.
            serverPermissionProps.put("ServerPermissionDetails", jsonObject.toString());
            SyMLogger.info(logger, sourceClass, "getTrackerProperties","Server Permission params implementation ends with summary : {0}", serverPermissionProps);
        } catch (Exception | Error e) {
            SyMLogger.error(logger, sourceClass, "getTrackerProperties", "Generation of Server Folder Permission has been failed : ", e);
        }
        return serverPermissionProps;
    }

    /**
     * Returns false when the key was never stored; Boolean.parseBoolean also gives false for any
     * value other than "true", ignoring case.
     */
    private boolean isTaskApplicable() {
        Properties properties = METrackerUtil.getMETrackParams("isTaskEnabled");
        if (properties.containsKey("isTaskEnabled")) {
            return Boolean.parseBoolean(properties.getProperty("isTaskEnabled"));
        }
        return false;
    }

    /**
     * Example: stored ExceptionThrownAt "13" gives LSS "Failure" and LET "13", clears
     * ExceptionThrownAt and saves "13" as LastExceptionThrownAt. The next call sees an empty value
     * and reports LSS "Success" with LET still "13".
     */
    private void setLastSchedulerRunningStatus(JSONObject json) {
        Properties properties = METrackerUtil.getMETrackParams("ExceptionThrownAt");
        String errCode = properties.getProperty("ExceptionThrownAt","");
        // A missing, empty or whitespace-only value all count as no new error.
        if(errCode.trim().equalsIgnoreCase("")){
            json.put("LSS", "Success");
            json.put("LET", METrackerUtil.getMETrackParams("LastExceptionThrownAt").getProperty("LastExceptionThrownAt",""));
        } else {
            json.put("LSS", "Failure");
            json.put("LET", errCode);
            METrackerUtil.addOrUpdateMETrackParams("ExceptionThrownAt", "");
            METrackerUtil.addOrUpdateMETrackParams("LastExceptionThrownAt", errCode);
        }
    }

    /**
     * IcaclsCMDExecutor appends each non-zero icacls exit value to this param, and it is copied
     * here unchanged.
     */
    private void setIcaclsErrorCode(JSONObject json) {
        Properties props = METrackerUtil.getMETrackParams("IcaclsErrorCode");
        if (props.containsKey("IcaclsErrorCode")) {
            json.put("IcaclsErrorCode", props.get("IcaclsErrorCode"));
        }
    }

    /**
     * Each monitored folder adds two keys. Example: identifiers "SERVER_HOME" and
     * "${secondary_machine_name}_HOME" in that row order become MACHINE_1_ED/MACHINE_1_RD and
     * MACHINE_2_ED/MACHINE_2_RD. Any identifier not ending in "_HOME" keeps its own name as the
     * key prefix.
     */
    private void setExcludedAndRemovedCount(JSONObject json) {
        int count = 1;
        try {
            DataObject dataObject = ACEDataUtil.getFolderPermissionsDO(null);
            Iterator folderMonitoringList = dataObject.getRows("FOLDER_MONITORING_LIST");
            while (folderMonitoringList.hasNext()) {
                Row row = (Row) folderMonitoringList.next();
                long folderID = row.getLong("FOLDER_LIST_ID");
                String uniqueIdentifier = row.getString("UNIQUE_IDENTIFIER");

                List<AccessControlEntity> ace = ACEDataUtil.getFolderPermissionsFromDB(ACEConstants.STATE.EXCLUDED, folderID);
                List<AccessControlEntity> aceR = ACEDataUtil.getFolderPermissionsFromDB(ACEConstants.STATE.REMOVED, folderID);
                // The counter grows only for "_HOME" rows, so MACHINE numbers follow the order the
                // rows are returned in.
                if (uniqueIdentifier.endsWith("_HOME")) {
                    uniqueIdentifier = "MACHINE_" + count;
                    count++;
                }
                json.put(uniqueIdentifier + "_ED", ace.size());//Excluded Count
                json.put(uniqueIdentifier + "_RD", aceR.size());//Removed Count
            }
        } catch (Exception e) {
            // An exception stops the loop, but keys already put for earlier folders stay in the
            // JSON.
            SyMLogger.error(logger, sourceClass, "setExcludedCount", "setExcludedCount has been failed : ", e);
        }
    }

    /**
     * Four independent stored params are copied, each only when its key exists, so absent ones
     * leave no key rather than a null.
     */
    private void setBAKBackupPermission(JSONObject json) {
        Properties props = METrackerUtil.getMETrackParams("EveryoneForBAKBackup");
        if (props.containsKey("EveryoneForBAKBackup")) {
            json.put("EveryoneForBAKBackup", props.get("EveryoneForBAKBackup"));
        }

        Properties props2 = METrackerUtil.getMETrackParams("sqlServLogOnUsrEmpty");
        if (props2.containsKey("sqlServLogOnUsrEmpty")) {
            json.put("sqlServLogOnUsrEmpty", props2.get("sqlServLogOnUsrEmpty"));
        }

        Properties props3 = METrackerUtil.getMETrackParams("NetworkShareExitCode");
        if (props3.containsKey("NetworkShareExitCode")) {
            json.put("NetworkShareExitCode", props3.get("NetworkShareExitCode"));
        }

        Properties props4 = METrackerUtil.getMETrackParams("BakBackupStatus");
        if (props4.containsKey("BakBackupStatus")) {
            json.put("BakBackupStatus", props4.get("BakBackupStatus"));
        }
    }

    private void setTimeConsumedData(JSONObject jsonObject) {
        try {
            // Picks up every param whose key starts with "TimeConsumed_". One is
            // TimeConsumed_ICACLS, which IcaclsCMDExecutor keeps as the longest single icacls run
            // in milliseconds.
            JSONObject object = METrackerUtil.getMETrackParamsStartsWith("TimeConsumed_");
            for (String key : object.keySet()) {
                jsonObject.put(key, object.getString(key));
            }
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, "setTimeConsumedData", "setTimeConsumedData has been failed : ", e);
        }
    }

    private void setFoldersCount(JSONObject jsonObject) {
        try {
            // Files.walk counts the server home itself plus every file and directory beneath it,
            // so this number includes files. Try-with-resources closes the stream, which holds
            // open directory handles.
            try (Stream<Path> pathStream = Files.walk(Paths.get(FolderPermissionUtil.getServerHomeCanonicalPath()))) {
                jsonObject.put("FoldersCount", pathStream.count());
            }
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, "setFoldersCount", "setFoldersCount has been failed : ", e);
        }
    }
}
