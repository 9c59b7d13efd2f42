package com.me.devicemanagement.onpremise.server.folderpermission;

import com.me.devicemanagement.onpremise.server.metrack.METrackerUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Changes folder ACLs by running icacls through cmd /c. Public methods return false instead of
 * throwing, and failures are also recorded in the tracker params.
 */
public class IcaclsCMDExecutor {

    private static final Logger logger = Logger.getLogger("FolderPermissions");

    /**
     * This method is used to execute ICACLS command perform remove , grant and deny permission
     *
     * @param commandArgs The ICACLS Command
     * @return true if command got executed successfully else false
     */
    private static boolean executeIcaclsCommand(String... commandArgs) {
        // Stays -1 if starting the process or waiting throws, so such runs count as failures and
        // are reported with code -1.
        int exitValue = -1;
        String line = "";
        BufferedReader cmdInput = null;
        String output = "";
        try {
            long longStartTime = System.currentTimeMillis();
            ProcessBuilder aProcessbuilder = new ProcessBuilder(commandArgs);
            String systemRoot = System.getenv("SystemRoot") + File.separator + "system32";
            aProcessbuilder.directory(new File(systemRoot));
            logger.log(Level.FINE, "COMMAND TO BE EXECUTED : {0}", aProcessbuilder.command());
            // Merging stderr into stdout lets one reader drain all output; a full, unread pipe can
            // stop the child before it exits.
            aProcessbuilder.redirectErrorStream(true);
            Process aProcess = aProcessbuilder.start();
            cmdInput = new BufferedReader(new InputStreamReader(aProcess.getInputStream()));
            // All output is read before waitFor. Only the last line starting with "Successfully"
            // is kept, and only for the log.
            while ((line = cmdInput.readLine()) != null) {
                if (line.startsWith("Successfully")) {
                    output = line;
                }
            }
            // The timing below covers start to exit and is recorded only when nothing threw.
            exitValue = aProcess.waitFor();
            logger.log(Level.FINE, "EXIT VALUE :: {0} ", exitValue);
            logger.log(Level.FINE, "Executed command , OUTPUT : {0} ", output);
            long longEndTime = System.currentTimeMillis();
            long totalTime = longEndTime - longStartTime;
            addTimeDetails(totalTime);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception Occurred : ", ex);
        } finally {
            try {
                if (cmdInput != null) {
                    cmdInput.close();
                }
            } catch (IOException ex) {
                logger.log(Level.SEVERE, "Exception Occurred while closing input stream : ", ex);
            }
        }
        // Any non-zero exit, including -1 after an exception, is appended to IcaclsErrorCode.
        if(exitValue != 0) {
            METrackerUtil.addOrAppendMETrackParams("IcaclsErrorCode", String.valueOf(exitValue));
            logger.log(Level.INFO, "EXIT VALUE :: {0} ", exitValue);
        }
        return exitValue == 0;
    }

    /**
     * Keeps only the slowest run. With 1200 stored, a new time of 900 leaves 1200 and 1500
     * replaces it. A missing value counts as 0, and errors are only logged.
     */
    private static void addTimeDetails(long newTime)
    {
        try{
            String TIME_CONSUMED_ICACLS = "TimeConsumed_ICACLS";
            Properties trackParams = METrackerUtil.getMETrackParams(TIME_CONSUMED_ICACLS);
            long t = Long.parseLong(trackParams.getProperty(TIME_CONSUMED_ICACLS, "0"));
            if(newTime > t) {
                METrackerUtil.addOrUpdateMETrackParams("TimeConsumed_ICACLS", String.valueOf(newTime));
            }
        }catch (Exception e) {
            logger.log(Level.INFO,"Error while updating time ",e);
        }
    }

    /**
     * This method is used to remove given permission of a folder
     *
     * @param ace Access control entity
     * @return true if successful else false
     */
    public static boolean removePermissions(AccessControlEntity ace) {
        try {
            // Deny entries are removed with /remove:d and all others with /remove:g, so only
            // entries of the matching kind for that SID are dropped.
            char permissionType = ace.isDeny() ? 'd' : 'g';
            // The leading "*" makes icacls read the value as a SID. /T recurses into subfolders,
            // /Q suppresses success messages, and /C continues past errors on individual files.
            return executeIcaclsCommand("cmd", "/c", "icacls",
                    "\"" + ace.getFolderPath() + "\"",
                    "/remove:" + permissionType,
                    "\"*" + ace.getSecurityID() + "\"",
                    "/T", "/Q", "/C");
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception Occurred while removing permissions : ", e);
        }
        return false;
    }

    /**
     * This method is used to update permissions
     *
     * @param ace the access control entity to be granted
     * @return true if successful else false
     */
    public static boolean grantPermissions(AccessControlEntity ace) {
        try {
            if (!isValidInput(ace.getFolderPath()) || !isValidInput(ace.getSecurityID())) {
                logger.log(Level.WARNING, "Folder path OR Security ID is invalid !!");
                return false;
            }
            // /grant:r replaces the SID's existing explicit grants rather than adding to them. The
            // full rights list with "(OI)(CI)" gives "*<sid>":(OI)(CI)(F).
            return executeIcaclsCommand("cmd", "/c", "icacls",
                    "\"" + ace.getFolderPath() + "\"", "/grant:r",
                    "\"*" + ace.getSecurityID() + "\":" + ace.getInheritFlags() + "(" + getFormatted(ace.getAccessLevel()) + ")",
                    "/Q", "/C");
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception Occurred while granting permissions : ", e);
        }
        return false;
    }

    /**
     * This method is used to deny permissions
     *
     * @param ace the access control entity to be deny
     * @return true if successful else false
     */
    public static boolean denyPermissions(AccessControlEntity ace) {
        try {
            if (!isValidInput(ace.getFolderPath()) || !isValidInput(ace.getSecurityID())) {
                logger.log(Level.WARNING, "Folder path OR Security ID is invalid !!");
                return false;
            }
            // Adds an explicit deny entry in the same "*SID":flags(rights) form as the grant.
            return executeIcaclsCommand("cmd", "/c", "icacls",
                    "\"" + ace.getFolderPath() + "\"", "/deny",
                    "\"*" + ace.getSecurityID() + "\":" + ace.getInheritFlags() + "(" + getFormatted(ace.getAccessLevel()) + ")",
                    "/Q", "/C");
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception Occurred while deny permissions : ", e);
        }
        return false;
    }

    /**
     * This method is used to disable folder inheritance
     *
     * @param folderPath folder to be disabled
     * @return true if successful else false
     */
    public static boolean disableInheritance(String folderPath) {
        try {
            // /inheritance:r drops inherited entries, so only explicit entries remain on the
            // folder.
            return executeIcaclsCommand("cmd", "/c", "icacls",
                    "\"" + folderPath + "\"", "/inheritance:r",
                    "/Q");
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception Occurred while disable inheritance : ", e);
        }
        return false;
    }

    /**
     * This method is used to Re-enable folder inheritance
     *
     * @param folderPath folder to be enabled
     * @return true if successful else false
     */
    public static boolean enableInheritance(String folderPath) {
        try {
            // /inheritance:e turns inheritance from the parent back on.
            return executeIcaclsCommand("cmd", "/c", "icacls",
                    "\"" + folderPath + "\"", "/inheritance:e",
                    "/Q");
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception Occurred while enabling inheritance : ", e);
        }
        return false;
    }

    /**
     * This method is used to check whether input is valid or not
     *
     * @param val the String value to be checked
     * @return true if successful else false
     */
    private static boolean isValidInput(String val) {
        // Rejects null, empty and whitespace-only values.
        return val != null && !val.isEmpty() && !val.trim().equalsIgnoreCase("");
    }

    /**
     * This method is used to format the given permission level into
     * folder specific format.
     * <p>
     * For example X,RD,RA,REA,Rc will be formatted as "RX"
     *
     * @param accessLevel the access Level which needs to be formatted.
     * @return the formatted access level.
     */
    private static String getFormatted(String accessLevel) {
        // Only these two exact lists are shortened. Any other string, including a different order
        // or case, is passed through as the icacls rights. A null value throws here, and the
        // caller turns that into false.
        switch (accessLevel) {
            case "X,RD,RA,REA,Rc,WD,AD,WA,WEA,DC,D,WDAC,WO": {
                return "F";
            }
            case "X,RD,RA,REA,Rc": {
                return "RX";
            }
            default: {
                return accessLevel;
            }
        }
    }
}
