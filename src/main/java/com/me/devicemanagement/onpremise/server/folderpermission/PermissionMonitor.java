/*
 * Records folders whose ACLs are to be watched in the FOLDER_MONITORING_LIST table and stores the
 * entries allowed on them as EXCLUDED permissions. The shorter register overloads build a default
 * list of full-control entries for the account the server runs as, plus, when failover is
 * configured, the other server's machine account. They pass it to the four-argument overload,
 * which inserts or updates the folder row keyed by its unique identifier.
 * removeAndReUpdateOrAddPermissionList then replaces the folder's stored EXCLUDED entries and,
 * except for the secondary server home, grants each on disk through icacls. Failures are logged
 * and appended as codes to ExceptionThrownAt, which METrackServerPermissionImpl reports.
 */
package com.me.devicemanagement.onpremise.server.folderpermission;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.onpremise.server.metrack.METrackerUtil;
import com.me.devicemanagement.onpremise.winaccess.WinAccessProvider;
import com.me.ems.onpremise.server.util.FailoverServerUtil;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class is used monitor the given paths
 */
public class PermissionMonitor {
    private static final Logger logger = Logger.getLogger("FolderPermissions");


    public static void registerFolderPathToMonitorACL(String folderPath, ACEConstants.UniqueIdentifier uniqueIdentifier, List<AccessControlEntity> allowedPermissions, boolean disableInheritance) {
        try {
            // A path outside the server home's canonical path, unless it is the literal
            // "SERVER_HOME", is stored in canonical form and marked REMOTE. A path inside it keeps
            // the form it was given and is marked LOCAL.
            String canonicalPath = new File(folderPath).getCanonicalPath();
            String location = "LOCAL";
            if (!canonicalPath.startsWith(FolderPermissionUtil.getServerHomeCanonicalPath()) && !folderPath.equalsIgnoreCase("SERVER_HOME")) {
                folderPath = canonicalPath;
                location = "REMOTE";
            }
            String uniqueIdentifierSTR = uniqueIdentifier.getAbsoluteName();
            // The secondary home is stored under the fixed identifier
            // "${secondary_machine_name}_HOME". Because it ends with "_HOME", the tracker reports
            // it as a MACHINE_n key.
            if (uniqueIdentifier == ACEConstants.UniqueIdentifier.SECONDARY_SERVER_HOME) {
                uniqueIdentifierSTR = "${secondary_machine_name}_HOME";
            }
            Criteria uniqueIdentifierC = new Criteria(new Column("FOLDER_MONITORING_LIST", "UNIQUE_IDENTIFIER"), uniqueIdentifierSTR, 0);
            DataObject dObj = DataAccess.get("FOLDER_MONITORING_LIST", uniqueIdentifierC);
            Row rowData = dObj.getRow("FOLDER_MONITORING_LIST", uniqueIdentifierC);

            // The row is looked up by unique identifier, so registering the same identifier again
            // updates that folder instead of adding a second row.
            if (rowData == null) {
                rowData = new Row("FOLDER_MONITORING_LIST");
                rowData.set("FOLDER_PATH", folderPath);
                rowData.set("LOCATION", location);
                rowData.set("UNIQUE_IDENTIFIER", uniqueIdentifierSTR);
                // DISABLE_INHERITANCE is written only when it is false. When the flag is true, the
                // column keeps its default on insert and its existing value on update.
                if (!disableInheritance) {
                    rowData.set("DISABLE_INHERITANCE", false);
                }
                dObj.addRow(rowData);
                DataObject addedData = DataAccess.add(dObj);
                // The FOLDER_LIST_ID generated on insert is read back from the added object,
                // because the permission rows are keyed by it.
                long folderID = addedData.getFirstRow("FOLDER_MONITORING_LIST").getLong("FOLDER_LIST_ID");

                removeAndReUpdateOrAddPermissionList(folderID, allowedPermissions, uniqueIdentifier);
                logger.log(Level.INFO, "FolderPath : {0} for validation has been added for repo {1} with exclusion list size : {2}", new Object[]{folderPath, uniqueIdentifierSTR, allowedPermissions.size()});
            } else {
                logger.log(Level.INFO, "Folder Path : {0} is going to update for repo {1} with exclusion list size : {2} ", new Object[]{folderPath, uniqueIdentifierSTR, allowedPermissions.size()});
                rowData.set("FOLDER_PATH", folderPath);
                rowData.set("LOCATION", location);
                rowData.set("UNIQUE_IDENTIFIER", uniqueIdentifierSTR);
                if (!disableInheritance) {
                    rowData.set("DISABLE_INHERITANCE", false);
                }
                dObj.updateRow(rowData);
                DataAccess.update(dObj);
                // The update path replaces the permission list exactly as the insert path does.
                removeAndReUpdateOrAddPermissionList(rowData.getLong("FOLDER_LIST_ID"), allowedPermissions, uniqueIdentifier);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception Occurred while adding permissions to DB :: ", ex);
            // Code "13" marks a failure in this overload, and "12" one in the three-argument
            // overload.
            METrackerUtil.addOrAppendMETrackParams("ExceptionThrownAt", "13");
        }
    }

    /**
     * With no flag given, disableInheritance defaults to true, so the DISABLE_INHERITANCE column
     * is left untouched.
     */
    public static void registerFolderPathToMonitorACL(String folderPath, ACEConstants.UniqueIdentifier uniqueIdentifier) {
        registerFolderPathToMonitorACL(folderPath, uniqueIdentifier, true);
    }

    public static void registerFolderPathToMonitorACL(String folderPath, ACEConstants.UniqueIdentifier uniqueIdentifier, boolean disableInheritance) {
        List<AccessControlEntity> defaultACE = new ArrayList<>();
        try {
            // If the SID lookup throws, index 1 stays null and that null goes into the entry.
            String[] serverInfo = getCurrentServerLogOnUserInfo();
            String currentMachineName = System.getenv("COMPUTERNAME");

            // When the process runs as the machine account (USERNAME equals COMPUTERNAME plus "$")
            // and the path is local, the entry names SYSTEM with its well-known SID S-1-5-18
            // instead.
            if (isLocalPath(folderPath) && System.getenv("USERNAME").equalsIgnoreCase(currentMachineName + "$")) {
                serverInfo[0] = "SYSTEM";
                serverInfo[1] = "S-1-5-18";
            }

            // "(OI)(CI)" are the icacls object- and container-inherit flags. This access list
            // matches the first case of IcaclsCMDExecutor.getFormatted, so it is granted as "F".
            defaultACE.add(new AccessControlEntity(folderPath, serverInfo[0], serverInfo[1], "(OI)(CI)", "X,RD,RA,REA,Rc,WD,AD,WA,WEA,DC,D,WDAC,WO", false));

            if (FailoverServerUtil.isFosConfigured()) {
                // The "$" suffix makes the local name comparable with the machine-account names
                // taken from the failover properties.
                String secondaryMachinePrincipal = getSecondaryMachine(currentMachineName + "$");

                if (secondaryMachinePrincipal != null) {
                    String secondaryServerSID = WinAccessProvider.getInstance().LookupAccountNameW(secondaryMachinePrincipal);
                    defaultACE.add(new AccessControlEntity(folderPath, secondaryMachinePrincipal, secondaryServerSID, "(OI)(CI)", "X,RD,RA,REA,Rc,WD,AD,WA,WEA,DC,D,WDAC,WO", false));
                }
            }

            registerFolderPathToMonitorACL(folderPath, uniqueIdentifier, defaultACE, disableInheritance);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception Occurred while adding permissions to DB :: ", e);
            METrackerUtil.addOrAppendMETrackParams("ExceptionThrownAt", "12");
        }
    }

    private static String getSecondaryMachine(String currentMachineName) {
        // Each property is split on a backslash and the part after the first one is kept, e.g.
        // "DOMAIN\HOST$" gives "HOST$". A value without a backslash throws here, and the caller
        // logs it and records code "12".
        String secondaryServer = FailoverServerUtil.failoverUserProps.getProperty("SecondaryServerMachine").split("\\\\")[1];
        String primaryServer = FailoverServerUtil.failoverUserProps.getProperty("PrimaryServerMachine").split("\\\\")[1];
        // Example: current "A$", primary "A$", secondary "B$" returns "B$". When current is not
        // the primary, the primary is returned.
        return currentMachineName.equalsIgnoreCase(primaryServer) ? secondaryServer : primaryServer;
    }

    /**
     * Returns DOMAIN\USER and its SID. On failure the slots set so far stay filled and the rest
     * stay null.
     */
    public static String[] getCurrentServerLogOnUserInfo() {
        String[] serverInfo = new String[2];
        try {
            serverInfo[0] = System.getenv("USERDOMAIN") + "\\" + System.getenv("USERNAME");
            serverInfo[1] = WinAccessProvider.getInstance().LookupAccountNameW(serverInfo[0]);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception Occurred while getting serverLogOnInfo :: ", e);
        }
        return serverInfo;
    }

    /**
     * This method is used to find out whether the given path
     * is local-host path or machine-name path
     *
     * @param networkPath the machine-name path
     * @return true if local else false
     */
    public static boolean isLocalPath(String networkPath) {
        try {
            networkPath = networkPath.toLowerCase();
            String currComputerName = System.getenv("COMPUTERNAME").toLowerCase();
            if (!networkPath.startsWith("\\\\") || networkPath.startsWith("\\\\127.0.0.1") || networkPath.startsWith("\\\\" + currComputerName)) {
                logger.log(Level.INFO, "Seems the path configured is an local path !!");
                return true;
            }

            Enumeration<NetworkInterface> n = NetworkInterface.getNetworkInterfaces();
            while (n.hasMoreElements()) {
                NetworkInterface e = n.nextElement();
                Enumeration<InetAddress> a = e.getInetAddresses();
                while (a.hasMoreElements()) {
                    InetAddress addr = a.nextElement();
                    if (!addr.isLoopbackAddress() && addr instanceof Inet4Address && networkPath.startsWith("\\\\" + addr.getHostAddress())) {
                        logger.log(Level.INFO, "Seems the network path configured is an local ip !!");
                        return true;
                    }
                }
            }
            return false;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error in checking path :: ", e);
            return false;
        }
    }


    /**
     * All stored EXCLUDED entries for the folder are removed first, so the new list replaces the
     * old one rather than adding to it.
     */
    private static void removeAndReUpdateOrAddPermissionList(long folderId, List<AccessControlEntity> allowedPermissions, ACEConstants.UniqueIdentifier uniqueIdentifier) {
        //Remove the existing excluded permissions of the given folderId from the database
        for (AccessControlEntity goingToRemove : ACEDataUtil.getFolderPermissionsFromDB(ACEConstants.STATE.EXCLUDED, folderId)) {
            ACEDataUtil.removePermissionFromDB(folderId, goingToRemove);
        }

        for (AccessControlEntity entity : allowedPermissions) {
            // The caller's entity is changed in place. Entries without a target are tagged with
            // the identifier's absolute name before being saved.
            if (entity.getPermissionFor() == null) {
                entity.setPermissionFor(uniqueIdentifier.getAbsoluteName());
            }

            ACEDataUtil.addPermissionTODB(entity, ACEConstants.STATE.EXCLUDED, folderId);
            // Secondary-home entries are only stored. All other entries are granted through
            // icacls, and the STATUS column is then set to GRANTED.
            if (uniqueIdentifier != ACEConstants.UniqueIdentifier.SECONDARY_SERVER_HOME) {
                IcaclsCMDExecutor.grantPermissions(entity);
                ACEDataUtil.updateColumn(folderId, entity, "STATUS", "GRANTED");
            }
        }

    }
}
