/*
 * Keeps the server home's folder permissions in step between the database and the disk, run either
 * as a scheduled task on the primary server or as a standalone process on a secondary server. Both
 * paths first replace a placeholder machine identifier in FOLDER_MONITORING_LIST, then check the
 * force_disable setting and the license before calling enforceAndValidatePermissions. That method
 * applies pending entries through IcaclsCMDExecutor, updates their status, and re-syncs the
 * database from disk. createSchedulerIfNot registers or re-registers the periodic task when its
 * period changes, and starts one immediate run.
 */
package com.me.devicemanagement.onpremise.server.folderpermission;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.PersistenceInitializer;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.devicemanagement.framework.utils.FrameworkConfigurations;
import com.me.devicemanagement.onpremise.server.license.LicenseUtil;
import com.me.devicemanagement.onpremise.server.metrack.METrackerUtil;
import com.me.devicemanagement.onpremise.start.StartupDataHandler;
import com.me.devicemanagement.onpremise.start.StartupUtil;
import com.me.devicemanagement.onpremise.start.servertroubleshooter.util.ServerTroubleshooterUtil;
import com.me.devicemanagement.onpremise.start.util.DCLogUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The scheduler framework instantiates this class by the name passed as className in
 * createSchedulerIfNot and calls executeTask on each tick.
 */
public class FolderPermissionHandler implements SchedulerExecutionInterface {

    private static final Logger logger = Logger.getLogger("FolderPermissions");

    @Override
    public void executeTask(Properties props) {

        logger.log(Level.INFO, "Going to execute task for folder permission handling.");

        // The rename runs on every tick, even when the task is disabled, so primary-server rows
        // match this machine's COMPUTERNAME-based identifier before they are looked up.
        updateMachineInfo("${primary_machine_name}");

        // The force_disable switch is checked first, and the license gate is evaluated only when
        // it passes; each outcome is recorded as the isTaskEnabled tracking parameter.
        if (isSchedulerEnabled() && isTaskApplicableForSetup()) {
            METrackerUtil.addOrUpdateMETrackParams("isTaskEnabled", "TRUE");
            enforceAndValidatePermissions(false);
        } else {
            METrackerUtil.addOrUpdateMETrackParams("isTaskEnabled", "FALSE");
            logger.log(Level.INFO, "Task is not applicable for current setup !!");
        }
    }

    private boolean isSchedulerEnabled() {
        // The task stays enabled unless the configured value parses as "true", ignoring case; a
        // missing key or any other text keeps it running.
        String forceDisable = getConfigurationDetails("force_disable", "false").toString();
        return !Boolean.parseBoolean(forceDisable);
    }

    private Map getLicenseDetails() {
        String homeDir = System.getProperty("server.home");
        String serverInfo = homeDir + File.separator + "conf" + File.separator + "server_info.props";
        Map licenseProps = LicenseUtil.getLicenseProps();
        // Entries from server_info.props overwrite license entries that have the same key.
        licenseProps.putAll(StartupUtil.getProperties(serverInfo));
        return licenseProps;
    }

    /**
     * The task applies when the license type is F or T, or when a numeric computer count is at
     * most the configured threshold. A missing type, "unlimited" or an absent count, or a larger
     * count means it does not apply. For example, with the default threshold of 500, a count of
     * 250 applies and 1000 does not.
     */
    private boolean isTaskApplicableForSetup() {
        Map licenseProps = getLicenseDetails();

        Object licenseType = licenseProps.get("license.type");
        if (licenseType == null) {
            return false;
        }

        if (licenseType.toString().equalsIgnoreCase("F") || licenseType.toString().equalsIgnoreCase("T")) {
            return true;
        }


        String licensedComputerCountSTR = licenseProps.getOrDefault("license.computer.count", "unlimited").toString();
        if (licensedComputerCountSTR.equalsIgnoreCase("unlimited")) {
            return false;
        }

        // A non-numeric count or threshold throws here; the exception is swallowed and control
        // falls through to return false.
        try {
            int licensedComputerCount = Integer.parseInt(licensedComputerCountSTR);
            int applicableComputerCount = Integer.parseInt(getConfigurationDetails("applicable_for_computer_count", "500").toString());

            if (licensedComputerCount <= applicableComputerCount) {
                return true;
            }
        } catch (Exception e) {}

        return false;
    }

    private void createSchedulerIfNot(long schedulerDurationInMinutes) {
        // The stored period is compared against the minutes multiplied by 60, so the default of
        // 360 minutes matches only a stored 21600. A missing schedule or any other value triggers
        // re-creation.
        Long schedulerLastUpdatedFrequency = ApiFactoryProvider.getSchedulerAPI().
                getPeriodicTimePeriod(ApiFactoryProvider.getSchedulerAPI().getTaskIDForSchedule("FolderPermissionTask"));

        if (schedulerLastUpdatedFrequency == null || (schedulerDurationInMinutes * 60) != schedulerLastUpdatedFrequency) {
            logger.log(Level.INFO, "Going to update folder permission task scheduler ... ");
            HashMap<String, String> schedulerProps = new HashMap<String, String>();
            schedulerProps.put("workEngineId", "FolderPermissionTask");
            schedulerProps.put("operationType", String.valueOf(5008));
            schedulerProps.put("workflowName", "FolderPermissionTask");
            schedulerProps.put("schedulerName", "FolderPermissionTask");
            schedulerProps.put("taskName", "FolderPermissionTask");
            schedulerProps.put("className", FolderPermissionHandler.class.getName());
            // Integer division drops any remainder in the text, so 90 minutes is described as 1
            // hours.
            schedulerProps.put("description", "folder permission task scheduled to execute every " + schedulerDurationInMinutes / 60 + " hours");
            schedulerProps.put("schType", "Hourly");
            schedulerProps.put("timePeriod", String.valueOf(schedulerDurationInMinutes));
            schedulerProps.put("unitOfTime", "minutes");
            schedulerProps.put("skip_missed_schedule", "false");
            ApiFactoryProvider.getSchedulerAPI().createScheduler(schedulerProps);
            // Runs the task once right away on its own thread, because the schedule was just
            // created or changed; executeTask ignores its props argument.
            Thread permissionHandler = new Thread(()-> executeTask(null));
            permissionHandler.start();
        }
    }

    public void createSchedulerIfNot() {

        try {
            // A non-numeric scheduler_time throws NumberFormatException, which is logged below,
            // and no schedule is created or updated.
            long schedulerConfiguredDuration = Long.parseLong(getConfigurationDetails("scheduler_time", "360").toString());
            createSchedulerIfNot(schedulerConfiguredDuration);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occurred on creating scheduler for permission task ! ", e);
        }
    }

    private void enforceAndValidatePermissions(boolean isSecondaryServer) {
        try {
            long folderId = ACEDataUtil.getFolderId(isSecondaryServer ? ACEConstants.UniqueIdentifier.SECONDARY_SERVER_HOME : ACEConstants.UniqueIdentifier.PRIMARY_SERVER_HOME);
            //sync admin users from actual disk location to db
            FolderPermissionUtil.reSyncAdminUsers(folderId);
            boolean isPG = ServerTroubleshooterUtil.getDBName().equalsIgnoreCase("pgsql");
            if (isPG) {
                FolderPermissionUtil.reSyncAdminUsersForDataDirIfNeeded(folderId);
            }
            //sync values in db to disk location
            Criteria yetToApplyCriteria = new Criteria(new Column("FOLDER_PERMISSION_DETAILS", "STATUS"), "YET_TO_APPLY", 0);//no i18n
            // Only rows whose STATUS is YET_TO_APPLY are loaded. An entry whose icacls call fails
            // keeps that status and is retried on the next run.
            List<AccessControlEntity> aceList = ACEDataUtil.getFolderPermissionsFromDB(ACEConstants.STATE.EXCLUDED, folderId, yetToApplyCriteria);
            for (AccessControlEntity ace : aceList) {
                if (ace.isDeny()) {
                    if (IcaclsCMDExecutor.denyPermissions(ace)) {
                        ACEDataUtil.updateColumn(folderId, ace, "STATUS", "DENIED");//no i18n
                    }
                } else if (IcaclsCMDExecutor.grantPermissions(ace)) {
                    ACEDataUtil.updateColumn(folderId, ace, "STATUS", "GRANTED");//no i18n
                }
            }

            Map licenseDetails = getLicenseDetails();
            Object licenseType = licenseDetails.get("license.type");
            // The F license type skips this branch and takes the scan in the else branch, like any
            // counted license. A null or T type only adjusts inheritance.
            if (licenseType == null || licenseType.toString().equalsIgnoreCase("T")) {

                // Inheritance is disabled only when SYSTEM and Administrators already hold full
                // access. The tracking ID is recorded as 1 when it is disabled and 0 when it is
                // left on.
                if (isInheritanceNeedToDisable()) {
                    StartupDataHandler.addStartupTrackingDetails("ID", "1");
                    IcaclsCMDExecutor.disableInheritance(FolderPermissionUtil.getServerHomeCanonicalPath());
                } else {
                    StartupDataHandler.addStartupTrackingDetails("ID", "0");
                    logger.log(Level.INFO, "Seems system & admin group permissions is not present. So disabling of inheritance is not recommended...");
                }
                logger.log(Level.INFO, "Scanning is ignored for trail versions.");
            } else {
                FolderPermissionUtil.checkAndUpdateModifiedListOfACE(isSecondaryServer);
            }
            // Runs after the pending entries are applied, so the database reflects the permissions
            // just written to disk.
            FolderPermissionUtil.syncFolderPermissionAndDB("SERVER_HOME", true, folderId);
            if (isPG) {
                FolderPermissionUtil.syncFolderPermissionAndDB("SERVER_HOME\\pgsql\\data", true, folderId);//NO I18N
                FolderPermissionUtil.syncFolderPermissionAndDB("SERVER_HOME\\pgsql\\ext_conf", true, folderId);//NO I18N
            }
        } catch (Exception | Error e) {
            logger.log(Level.SEVERE, "Exception Occurred in handling permissions for fresh CX.. ", e);
            METrackerUtil.addOrAppendMETrackParams("ExceptionThrownAt", "1");
        }
    }

    /**
     * Only the standalone main calls this. It must run before any DataAccess call, because no
     * server has set up persistence in that process.
     */
    public static void loadMetaData() throws Exception {
        PersistenceInitializer.initializeRelationalAPI(System.getProperty("server.home") + File.separator + "conf");
        PersistenceInitializer.initializeMickey(false);
    }

    /**
     * Falls back to defaultValue when the lookup throws. Callers call toString on the result and
     * parse it themselves.
     */
    private static Object getConfigurationDetails(String key, String defaultValue) {
        try {
            return FrameworkConfigurations.getSpecificPropertyIfExists("server_folder_permission_configurations", key, defaultValue);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occurred on getting conf details...", e);
        }
        return defaultValue;
    }

    private static void initLog() {
        try {
            String homeDir = System.getProperty("server.home");
            // FileHandler replaces %g with the rotation generation; with a count of 2 and a
            // 3,000,000-byte limit, at most two log files are kept.
            String logFilePath = homeDir + File.separator + "logs" + File.separator + "permSecondary%g.log";//no I18N
            java.util.Properties properties = new java.util.Properties();
            properties.setProperty("java.util.logging.FileHandler.pattern", logFilePath.replace("\\", "/")); //NO I18N
            properties.setProperty("java.util.logging.FileHandler.limit", "3000000"); //NO I18N
            properties.setProperty("java.util.logging.FileHandler.count", "2");//no i18n
            DCLogUtil.initLogger(properties);
            logger.log(Level.INFO, "###########################################################");//No I18N
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occurred while initiating logs : ", ex);
        }
    }

    /**
     * Rows whose UNIQUE_IDENTIFIER matches strToReplace under comparator 20 get the computer name
     * plus "_HOME". If COMPUTERNAME is unset, the string concatenation yields "null_HOME".
     */
    private static void updateMachineInfo(String strToReplace) {
        try {
            UpdateQuery updateQuery = new UpdateQueryImpl("FOLDER_MONITORING_LIST");
            Criteria machineCriteria = new Criteria(new Column("FOLDER_MONITORING_LIST", "UNIQUE_IDENTIFIER"), strToReplace, 20);
            updateQuery.setCriteria(machineCriteria);
            updateQuery.setUpdateColumn("UNIQUE_IDENTIFIER", System.getenv("COMPUTERNAME") + "_HOME");//No I18N
            DataAccess.update(updateQuery);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occurred while initiating logs : ", ex);
            METrackerUtil.addOrAppendMETrackParams("ExceptionThrownAt", "14");
        }
    }

    /**
     * Secondary-server entry point. When FOS is off it returns without calling System.exit, so the
     * exit code is not set explicitly.
     */
    public static void main(String[] args) throws Exception {
        int exitCode = 0;
        initLog();
        if (!StartupUtil.isFOSEnabled()) {
            logger.log(Level.INFO, "FOS Not Enabled !! ");
            return;
        }
        logger.log(Level.INFO, "Called bat file to execute standalone !!\nGoing to monitor server home alone as another server monitoring all paths");
        FolderPermissionHandler handler = new FolderPermissionHandler();
        try {
            // Metadata has to be loaded before updateMachineInfo, because that step queries the
            // database.
            loadMetaData();
            updateMachineInfo("${secondary_machine_name}");
            if (handler.isSchedulerEnabled() && handler.isTaskApplicableForSetup()) {
                // Here isTaskEnabled is set to TRUE only after enforcement returns, and no FALSE
                // is recorded on the not-applicable path.
                handler.enforceAndValidatePermissions(true);
                METrackerUtil.addOrUpdateMETrackParams("isTaskEnabled", "TRUE");
                logger.log(Level.INFO, "Finished monitoring in secondary server.");
            } else {
                logger.log(Level.INFO, "Monitoring in secondary server is not applicable.");
            }
        } catch (Exception e) {
            exitCode = 1;
            METrackerUtil.addOrAppendMETrackParams("ExceptionThrownAt", "11");
            logger.log(Level.SEVERE, "Exception Occurred on validating secondary server home", e);
        } finally {
            try {
                // Exits with 1 when loading or the update threw, and with 0 otherwise; exceptions
                // caught inside enforceAndValidatePermissions still give 0.
                System.exit(exitCode);
            } catch (Exception ignore) {
                //No Handling Required
            }
        }
    }

    /**
     * Returns true only when exactly two entries match: SYSTEM (S-1-5-18) and Administrators
     * (S-1-5-32-544), each with exactly this full-access string. A duplicate match pushes the
     * count to 3 and returns false. An exception stops the scan, and the count reached so far
     * decides the result.
     */
    private boolean isInheritanceNeedToDisable() {
        int condition = 0;
        try {
            List<AccessControlEntity> permissionList = FolderPermissionUtil.getACEFromFile(FolderPermissionUtil.getServerHomeCanonicalPath());
            for (AccessControlEntity entity : permissionList) {
                // SYSTEM account with full access
                if (entity.getSecurityID().equalsIgnoreCase("S-1-5-18") && entity.getAccessLevel().equalsIgnoreCase("X,RD,RA,REA,Rc,WD,AD,WA,WEA,DC,D,WDAC,WO")) {
                    condition += 1;
                }
                // Administrators group with full access
                if (entity.getSecurityID().equalsIgnoreCase("S-1-5-32-544") && entity.getAccessLevel().equalsIgnoreCase("X,RD,RA,REA,Rc,WD,AD,WA,WEA,DC,D,WDAC,WO")) {
                    condition += 1;
                }
            }
        } catch (Exception e) {
        }
        return condition == 2;
    }
}
