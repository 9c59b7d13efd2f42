/*
 * Keeps the ACLs of monitored folders in line with permission rows stored in the database.
 * checkAndUpdateModifiedListOfACE loads the monitored folders and walks each folder tree. It
 * collects explicit entries that no allowed EXCLUDED row covers, records them as MODIFIED and
 * strips them through IcaclsCMDExecutor. Grants are applied to disk first and written to the
 * database only when the command reports success; the admin resync and syncFolderPermissionAndDB
 * reapply entries that are missing. The canonical server home path is cached in one static field
 * used by several methods, and the scheduler and migration helpers move the next
 * FolderPermissionTask run closer after changes.
 */
package com.me.devicemanagement.onpremise.server.folderpermission;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.onpremise.server.metrack.METrackerUtil;
import com.me.devicemanagement.onpremise.winaccess.WinAccessProvider;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class FolderPermissionUtil {

    private static final Logger logger = Logger.getLogger("FolderPermissions");
    /**
     * Filled on the first call of getServerHomeCanonicalPath and reused afterwards, so a later
     * change to the server.home property is not picked up.
     */
    private static String serverHomeCanonicalPath = null;
    
    /**
     * The database row is set to REMOVED only when the command reports success; on a false result
     * nothing is written.
     */
    public static void removePermission(long folderId, AccessControlEntity ace) {
    	if(IcaclsCMDExecutor.removePermissions(ace)){
			ACEDataUtil.updateColumn(folderId, ace, "STATE", ACEConstants.STATE.REMOVED.name());
			logger.log(Level.FINE, "Permission Object : {0} has been removed from folders.", ace);
		}
    }

    /**
     * Nothing is stored unless the grant command succeeds. The row is added as EXCLUDED, the state
     * the scan treats as allowed, before its STATUS is set, so updateColumn has a row for this
     * folder and entity.
     */
    public static void grantPermission(AccessControlEntity ace,long folderID) {
    	if(IcaclsCMDExecutor.grantPermissions(ace)){
			ACEDataUtil.addPermissionTODB(ace, ACEConstants.STATE.EXCLUDED,folderID);
			ACEDataUtil.updateColumn(folderID, ace, "STATUS",  "GRANTED");
			logger.log(Level.FINE, "Permission Object : {0} has been granted to folders.", ace);
		}
    }
    
    /**
     * The target folder id is looked up by the PRIMARY_SERVER_HOME identifier, so this only works
     * once that monitoring row exists.
     */
    public static void grantPermissionForServerHome(AccessControlEntity ace) {
		grantPermission(ace, ACEDataUtil.getFolderId(ACEConstants.UniqueIdentifier.PRIMARY_SERVER_HOME));
	}
    
    private static boolean isValidPermission(AccessControlEntity entity, List<AccessControlEntity> allowedACEList) {
        boolean isValid = false;
        // The entity is valid if any allowed entry with the same SID on its path or a parent validates
        // it. An empty allowed list makes every explicit entry count as modified.
        for (AccessControlEntity allowedACE : allowedACEList) {
            // The loop does not stop at the first match; the or-assignment keeps the result true
            // once any matching allowed entry validates.
            if(isSameOrChildPath(entity.getFolderPath(), allowedACE.getFolderPath()) && entity.getSecurityID().equals(allowedACE.getSecurityID())){
                isValid |= entity.validate(allowedACE);
            }
        }
        return isValid;
    }

    /**
     * Prefix match that respects path segments. Parent "C:\A" and path "C:\AB" pass startsWith,
     * but the character at index 4 is 'B', so the result is false; "C:\A\B" has a separator there
     * and gives true. A parent ending in a separator, such as "C:\", accepts every path that
     * starts with it.
     */
    private static boolean isSameOrChildPath(String path, String parent) {
        if (!path.startsWith(parent)) {
            return false;
        }
        return path.length() == parent.length() || parent.endsWith(File.separator) || path.charAt(parent.length()) == File.separatorChar;
    }
    
    private static void checkAndUpdatePermissionMap(AccessControlEntity ace, List<AccessControlEntity>permissionModifiedList) {	
		for(AccessControlEntity list : permissionModifiedList) {
			// Matching is by path, so a child path is treated as covered by an entry
			// already listed for its parent. The traversal lists a folder before its children, so
			// the parent's entry is the one that is kept.
			if(isSameOrChildPath(ace.getFolderPath(), list.getFolderPath()) && ace.getInheritFlags().equals(list.getInheritFlags()) && ace.getAccessLevel().equals(list.getAccessLevel())&& ace.getSecurityID().equals(list.getSecurityID())) {
				return;
			}
		}
		// Duplicates are judged on path, inherit flags, access level and SID only, so entries that
		// differ only in the deny flag or account name are not added twice.
		permissionModifiedList.add(ace);
	}
    
    /**
     * Depth-first walk that checks a folder before its children. listFiles returns null for a
     * plain file or an unreadable folder, which ends the recursion there. Each child is passed as
     * a canonical path so it lines up with the canonical root used in isSameOrChildPath.
     */
    public static void traverseFilesAndUpdateIfPermissionsChanged(String file, List<AccessControlEntity> allowedACEList,List<AccessControlEntity>permissionModifiedList) {
        checkAndUpdateIfPermissionsChanged(file, allowedACEList,permissionModifiedList);
        File[] filesInside = new File(file).listFiles();
        if (filesInside != null) {
            for (File fileInside : filesInside) {
                try {
                    traverseFilesAndUpdateIfPermissionsChanged(fileInside.getCanonicalPath(), allowedACEList,permissionModifiedList);
                }
                catch (IOException e) {
                	// A child whose canonical path cannot be resolved is skipped with a log entry,
                	// and its siblings are still visited.
                	logger.log(Level.SEVERE, "Exception Occurred on file path : {0} ",fileInside);
                }
            }
        }
    }

    private static void checkAndUpdateIfPermissionsChanged(String file, List<AccessControlEntity> allowedACEList, List<AccessControlEntity> permissionModifiedList) {
    	try{
        // Only explicit entries come back from getACEFromFile, so inherited entries are never
        // reported as modified.
        List<AccessControlEntity> aceList = getACEFromFile(file);
            for (AccessControlEntity ace : aceList) {
                if (!isValidPermission(ace, allowedACEList)) {
                	checkAndUpdatePermissionMap(ace,permissionModifiedList);
                }
            }
        }
    	catch(Exception e){
        	logger.log(Level.SEVERE, "Exception Occurred in getCurrentServerHomePermissionFromNative() for file : {0} ",file);
        }
    }

	public static void checkAndUpdateModifiedListOfACE(boolean isSecondaryServer) throws Exception {
		Criteria conditionToApply;
		// Always includes the primary server home row; the list of monitored rows only grows from
		// here.
		Criteria monitorListCriteria = new Criteria(new Column("FOLDER_MONITORING_LIST", "UNIQUE_IDENTIFIER"), ACEConstants.UniqueIdentifier.PRIMARY_SERVER_HOME.getAbsoluteName(), 0);
		try {
			if(!isSecondaryServer) {
				// On a non-secondary server a second condition on FOLDER_PATH, compared with the
				// SERVER_HOME token, is or-ed in to widen the set of monitored rows.
				Criteria otherMonitorList = new Criteria(new Column("FOLDER_MONITORING_LIST", "FOLDER_PATH"), "SERVER_HOME", 1);
				monitorListCriteria = monitorListCriteria.or(otherMonitorList);
			}
			DataObject dataObject = ACEDataUtil.getFolderPermissionsDO(monitorListCriteria);
			Iterator ir = dataObject.getRows("FOLDER_MONITORING_LIST");
			while (ir.hasNext()) {
				Row row = (Row) ir.next();
				String folderPath = row.getString("FOLDER_PATH");
				// The SERVER_HOME token is swapped for the real directory, and the path is
				// canonicalized so that prefix checks against the canonical child paths from the
				// traversal match.
				if (folderPath.equals("SERVER_HOME")) {
					folderPath = getServerHomeCanonicalPath();
				}
				folderPath = new File(folderPath).getCanonicalPath();
				long folderId = row.getLong("FOLDER_LIST_ID");
				String identifier = row.getString("UNIQUE_IDENTIFIER");
				boolean isInheritanceNeedToDisable = row.getBoolean("DISABLE_INHERITANCE");
				
				// Inheritance is changed before the folder's entries are read, so the scan sees
				// the ACL as it is after the change.
				if (isInheritanceNeedToDisable && isInheritanceEnabled(folderPath)) {
					IcaclsCMDExecutor.disableInheritance(folderPath);
				}
				
				Criteria listIdCrit = new Criteria(new Column("FOLDER_PERMISSION_DETAILS", "FOLDER_LIST_ID"), folderId, 0);
				// Only EXCLUDED rows form the allowed list; rows already in MODIFIED or REMOVED
				// state do not make an entry valid.
				Criteria excludedACECrit = new Criteria(new Column("FOLDER_PERMISSION_DETAILS", "STATE"), ACEConstants.STATE.EXCLUDED, 0);
				conditionToApply = listIdCrit.and(excludedACECrit);
				List<AccessControlEntity> permissionModifiedList = new ArrayList<>();
				// Filtered from the dataObject that was already fetched, so each folder sees only
				// its own allowed rows.
				DataObject dataForParticularFolder = dataObject.getDataObject("FOLDER_PERMISSION_DETAILS",conditionToApply);
				List<AccessControlEntity> accessControlEntities = ACEDataUtil.getParsedACEListFromDO(dataForParticularFolder);
				logger.log(Level.FINE, "Allowed Permission Entries for {0} is {1}",new Object[]{identifier,accessControlEntities});
				long startTime = System.currentTimeMillis();
				logger.log(Level.INFO, "--------------- Going to validate Permission Entries for {0} ---------------", identifier);

				traverseFilesAndUpdateIfPermissionsChanged(folderPath, accessControlEntities, permissionModifiedList);
				cleanUpOldModifiedDataAndRemovePermission(folderId, permissionModifiedList);
				logger.log(Level.INFO, "-------------- Updated with permission entries modified list ---------------");
				long endTime = System.currentTimeMillis();
				long timeConsumed = (endTime - startTime);
				// Scan time is stored per folder, so folder id 5 is reported under the key
				// TimeConsumed_5.
				METrackerUtil.addOrUpdateMETrackParams("TimeConsumed_"+folderId, String.valueOf(timeConsumed));
				permissionModifiedList.clear();
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception Occurred in checkAndUpdateModifiedListOfACE() : ", e);
			METrackerUtil.addOrAppendMETrackParams("ExceptionThrownAt","4");
		}

	}

    /**
     * Order matters. Old MODIFIED rows are deleted first so the table holds only this scan's
     * findings. New findings are then inserted as MODIFIED, and removePermission switches each one
     * to REMOVED if its removal succeeds. An entry whose removal fails stays recorded as MODIFIED.
     */
    private static void cleanUpOldModifiedDataAndRemovePermission(long folderId, List<AccessControlEntity> permissionModifiedList) {
		logger.log(Level.INFO, "Permissions modified list size : {0} ",permissionModifiedList.size());
        List<AccessControlEntity> modifiedList = ACEDataUtil.getFolderPermissionsFromDB(ACEConstants.STATE.MODIFIED, folderId);

        for (AccessControlEntity entity : modifiedList) {
            ACEDataUtil.removePermissionFromDB(folderId, entity);
		}

        for(AccessControlEntity entity : permissionModifiedList) {
            ACEDataUtil.addPermissionTODB(entity, ACEConstants.STATE.MODIFIED, folderId);
        }

        for(AccessControlEntity entity : permissionModifiedList) {
            removePermission(folderId, entity);
        }
    }

    /**
     * Returns true as soon as any entry under any returned path carries the "(I)" flag. Any
     * failure returns false, so the caller then leaves inheritance unchanged.
     */
    public static boolean isInheritanceEnabled(String path) {
        try {
			String json = WinAccessProvider.getInstance().GetACLData(path);
			JSONObject jsonData = new JSONObject(json);
			for (String folderPath : jsonData.keySet()){
				JSONArray aceArray = jsonData.getJSONArray(folderPath);
				for (int i = 0; i < aceArray.length(); i++) {
					JSONObject aceJson = aceArray.getJSONObject(i);
					String inheritFlags = aceJson.getString("InheritFlags");
					if(inheritFlags.contains("(I)")){
						return true;
					}
				}
			}
			return false;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception occurred while checking inheritance status for path :: "+path, e);
			METrackerUtil.addOrAppendMETrackParams("ExceptionThrownAt","5");
			return false;
		}
    }

	public static String getServerHomeCanonicalPath() throws IOException {
		if(serverHomeCanonicalPath == null) {
			// If the server.home property is not set, new File(null) throws NullPointerException,
			// which callers catch in their own handlers.
			serverHomeCanonicalPath = new File(System.getProperty("server.home")).getCanonicalPath();
		}
		return serverHomeCanonicalPath;
	}

	/**
	 * Two-way reconcile for one path. SIDs in the current group list but not in the recorded
	 * grants are granted, and recorded grants whose SID has left the group are removed. The path
	 * is kept in its SERVER_HOME token form, the same form used in the FOLDER_PATH lookup of
	 * getGrantedAdminUsrSID.
	 */
	public static void reSyncAdminUserForDirectory(long folderId, String path, String accessControl) {
		logger.log(Level.INFO, "*** Going to ReSync Admin Users for directory {0} ***", path);
		List<String> grantedSIDList = getGrantedAdminUsrSID(path);
		List<String> currentAdminUsrSIDList = getSIDsForAllAdminUsr();
		for(String currAdmin : currentAdminUsrSIDList){
			if(!grantedSIDList.contains(currAdmin)){
				try {
					// Built with no account name, "(OI)(CI)" inherit flags and a non-deny flag,
					// and tagged with the same PERMISSION_FOR value that getGrantedAdminUsrSID
					// queries, so the next resync finds this grant.
					AccessControlEntity entity = new AccessControlEntity(path, null, currAdmin, "(OI)(CI)", accessControl, false);
					entity.setPermissionFor(ACEDataUtil.getMachineInfo("SERVER_HOME")+"_ADMIN_USR");
					grantPermission(entity,folderId);
				}catch (Exception e){
					logger.log(Level.SEVERE, "Exception : ", e);
					METrackerUtil.addOrAppendMETrackParams("ExceptionThrownAt","2");
				}
			}
		}
		// Recorded admin grants whose SID is no longer in the group are removed. An empty group
		// list, as left by a failed lookup, removes no recorded admin grant.
		for(String grantedAdmin : grantedSIDList){
			if(!currentAdminUsrSIDList.isEmpty() && !currentAdminUsrSIDList.contains(grantedAdmin)){
				try {
					AccessControlEntity entity = new AccessControlEntity(path, null, grantedAdmin, "(OI)(CI)", accessControl, false);
					entity.setPermissionFor(ACEDataUtil.getMachineInfo("SERVER_HOME")+"_ADMIN_USR");
					removePermission(folderId, entity);
				}catch (Exception e){
					logger.log(Level.SEVERE, "Exception : ", e);
					METrackerUtil.addOrAppendMETrackParams("ExceptionThrownAt","3");
				}
			}
		}
		logger.log(Level.INFO, "*** ReSync For the Administrative Users has been completed successfully ***");
	}

	protected static void reSyncAdminUsers(long folderId) {
		// Both resync entry points use the same folderId and differ only in the path and the
		// rights string.
		reSyncAdminUserForDirectory(folderId,"SERVER_HOME","X,RD,RA,REA,Rc");
	}

	protected static void reSyncAdminUsersForDataDirIfNeeded(long folderId) {
		// The two data subfolders get a longer rights list than the server home root and are
		// reconciled one after the other.
		reSyncAdminUserForDirectory(folderId, "SERVER_HOME\\pgsql\\data", "X,RD,RA,REA,Rc,WD,AD,WA,WEA,DC,D,WDAC,WO");
		reSyncAdminUserForDirectory(folderId, "SERVER_HOME\\pgsql\\ext_conf", "X,RD,RA,REA,Rc,WD,AD,WA,WEA,DC,D,WDAC,WO");
	}

	private static List<String> getGrantedAdminUsrSID(String folderPath){
		List<String> sidList = new ArrayList<>();
		try {
			String adminUsr = ACEDataUtil.getMachineInfo("SERVER_HOME")+"_ADMIN_USR";
			Criteria adminUserCrit = new Criteria(new Column("FOLDER_PERMISSION_DETAILS", "PERMISSION_FOR"), adminUsr, 0);
			Criteria folderPathCrit = new Criteria(new Column("FOLDER_PERMISSION_DETAILS", "FOLDER_PATH"), folderPath, 0);
			// Reads EXCLUDED rows tagged for this machine's admin users on the given path. A
			// failure returns an empty list, so every current group SID then looks ungranted and a
			// grant is attempted for each.
			List<AccessControlEntity> data = ACEDataUtil.getFolderPermissionsFromDB(ACEConstants.STATE.EXCLUDED, -1L, adminUserCrit.and(folderPathCrit));
			for(AccessControlEntity e : data){
				sidList.add(e.getSecurityID());
			}
		}catch (Exception e){
			logger.log(Level.SEVERE, "Exception on getGrantedAdminUsrSID() : ", e);
			METrackerUtil.addOrAppendMETrackParams("ExceptionThrownAt","6");
		}

		return sidList;
	}

	public static List<String> getSIDsForAllAdminUsr() {
        List<String> sids  = new ArrayList<>();
        try {
            // A lookup failure leaves the list empty; reSyncAdminUserForDirectory then grants
            // nothing and skips all removals.
            sids.addAll(WinAccessProvider.getInstance().LookupGroupSIDW("S-1-5-32-544"));
            logger.log(Level.INFO, "Administrative user size :: {0} ",sids.size());
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception on getSIDsForAllAdminUsr : ", e);
            METrackerUtil.addOrAppendMETrackParams("ExceptionThrownAt","7");
        }
        return sids;
    }

	/**
	 * Returns only explicit entries: anything whose inherit flags contain "(I)" is dropped. A
	 * response that does not start with "{" and end with "}" yields an empty list. Each entity
	 * takes its path from the JSON key, not from the requested file, and its PERMISSION_FOR from
	 * getMachineInfo on that path.
	 */
	public static List<AccessControlEntity> getACEFromFile(String file) {
		List<AccessControlEntity> aceData = new ArrayList<>();
		try {
			String json = WinAccessProvider.getInstance().GetACLData(file);
			if (json.startsWith("{") && json.endsWith("}")) {
				JSONObject jsonData = new JSONObject(json);
				for (String folderPath : jsonData.keySet()) {
					JSONArray aceArray = jsonData.getJSONArray(folderPath);
					for (int i = 0; i < aceArray.length(); i++) {
						// The per-entry try means a malformed entry, such as one without an SID
						// key, is logged and skipped while the rest of the array is still read.
						try {
							JSONObject aceJson = aceArray.getJSONObject(i);
							String securityID = aceJson.getString("SID");
							String accountName = aceJson.getString("Account");
							String accessRights = aceJson.getString("AccessRights");
							String inheritFlags = aceJson.getString("InheritFlags");
							boolean deny = aceJson.getBoolean("Deny");
							if (!inheritFlags.contains("(I)")) {
								try {
									AccessControlEntity aclInfo = new AccessControlEntity(folderPath, accountName, securityID, inheritFlags, accessRights, deny);
									aclInfo.setPermissionFor(ACEDataUtil.getMachineInfo(folderPath));
									aceData.add(aclInfo);
								} catch (Exception e) {
									logger.log(Level.SEVERE, "Exception Occurred in getCurrentServerHomePermissionFromNative() : ", e);
									METrackerUtil.addOrAppendMETrackParams("ExceptionThrownAt","8");
								}
							}
						}catch (Exception e){
							logger.log(Level.SEVERE, "Exception Occurred in getCurrentServerHomePermissionFromNative() : ", e);
							METrackerUtil.addOrAppendMETrackParams("ExceptionThrownAt","9");
						}
					}
				}

			}
		}catch (Exception e){
			logger.log(Level.SEVERE, "Exception Occurred in getCurrentServerHomePermissionFromNative() for file : {0} ", file);
			METrackerUtil.addOrAppendMETrackParams("ExceptionThrownAt","10");
		}
		return aceData;
	}

	public static void changeSchedulerTimeToExecute(boolean executeImmediately) {
		// Defaults to a one-minute delay.
		changeSchedulerTimeToExecute(executeImmediately,1L);
	}
	
	/**
	 * A null or -1 next run time leaves the schedule alone. A run due within 30 minutes is kept
	 * unless executeImmediately is set. A later run always forces a reschedule. For example, with
	 * the next run two hours away and timeInMinutes 1, the task is moved to one minute from now.
	 */
	public static void changeSchedulerTimeToExecute(boolean executeImmediately, long timeInMinutes) {
		try {
			Long nextSchedulerTime = ApiFactoryProvider.getSchedulerAPI().getNextExecutionTimeForSchedule("FolderPermissionTask");
			if(nextSchedulerTime!= null && nextSchedulerTime != -1){
				if(nextSchedulerTime < (System.currentTimeMillis() + 30*60*1000)){ // if the next scheduler is to be scheduled within 30 mins, then we won't change the time.
					logger.log(Level.INFO, "The scheduler will be called within half-an-hour...so skipped changing scheduler time..");
				}
				else{
					executeImmediately = true;
				}
				if(executeImmediately) {
					Timestamp currentTimeStamp = new Timestamp(System.currentTimeMillis() + (timeInMinutes*60*1000));
					ApiFactoryProvider.getSchedulerAPI().updateExecutionTime("FolderPermissionTask", currentTimeStamp);
					logger.log(Level.INFO, "Modified folder permission task to execute in next {0} minutes...",timeInMinutes);
				}
			}
		} catch (Exception | Error e) {
			logger.log(Level.SEVERE, "Exception Occurred on changeSchedulerTimeToNext5Minutes()...! ", e);
		}
	}

	/**
	 * Runs only when the migration flag file exists under bin. It renames the old machine's
	 * identifier to COMPUTERNAME_HOME, resets COMMON rows to YET_TO_APPLY and deletes the old
	 * machine's rows. The flag is deleted only after all three database steps finish, so a failure
	 * leaves it in place and the next call repeats the work.
	 */
	public static void handleServerMigration(String oldMachineName) {
		try {
			String flagFile = getServerHomeCanonicalPath()+File.separator+"bin"+File.separator+"server-migration.flag";
			if(new File(flagFile).exists()) {

				UpdateQuery updateQuery1= new UpdateQueryImpl("FOLDER_MONITORING_LIST");
				Criteria serverHomeCrit = new Criteria(new Column("FOLDER_MONITORING_LIST", "UNIQUE_IDENTIFIER"), oldMachineName+"_HOME", 0);
				updateQuery1.setCriteria(serverHomeCrit);
				String newServer = System.getenv("COMPUTERNAME")+"_HOME";
				updateQuery1.setUpdateColumn("UNIQUE_IDENTIFIER",newServer);
				logger.log(Level.INFO, "Going to update with new server details since , server migration is invoked in new machine.. {0}", newServer);
				DataAccess.update(updateQuery1);

				UpdateQuery updateQuery2= new UpdateQueryImpl("FOLDER_PERMISSION_DETAILS");
				Criteria commonCrit = new Criteria(new Column("FOLDER_PERMISSION_DETAILS", "PERMISSION_FOR"), "COMMON", 0);
				updateQuery2.setCriteria(commonCrit);
				updateQuery2.setUpdateColumn("STATUS",  "YET_TO_APPLY");
				DataAccess.update(updateQuery2);


				Criteria oldDataCrit = new Criteria(new Column("FOLDER_PERMISSION_DETAILS", "PERMISSION_FOR"), oldMachineName, 20);
				DataAccess.delete("FOLDER_PERMISSION_DETAILS",oldDataCrit);

				logger.log(Level.INFO, "Removed old server details && modified common permission to YET_TO_APPLY status...");
				logger.log(Level.INFO, "Deletion of flag file status :: {0}",new File(flagFile).delete());
				// Passing false still moves the run forward when the next run is more than 30
				// minutes away.
				changeSchedulerTimeToExecute(false);
			}
		}
		catch (Exception | Error e) {
			logger.log(Level.SEVERE, "Exception Occurred on handling server migration case...! ", e);
		}
	}

	public static void syncFolderPermissionAndDB(String folderPath, boolean syncSysAndAdmGrp, long folderID) {
		try{
			// The criterion is built before the token is replaced, so it matches rows stored with
			// the SERVER_HOME token form of the path.
			Criteria folderPathCrit = new Criteria(new Column("FOLDER_PERMISSION_DETAILS", "FOLDER_PATH"), folderPath, 0);
			String serverHomeCanonicalPath = getServerHomeCanonicalPath();
			folderPath = folderPath.replace("SERVER_HOME", serverHomeCanonicalPath);
			List<AccessControlEntity> accessControlEntities = getACEFromFile(folderPath);
			List<AccessControlEntity> aceFromDB = ACEDataUtil.getFolderPermissionsFromDB(ACEConstants.STATE.EXCLUDED, folderID, folderPathCrit);
			if(syncSysAndAdmGrp) {
				// When requested, two fixed SIDs with the full rights list are checked alongside
				// the database rows, using the expanded path.
				aceFromDB.add(new AccessControlEntity(folderPath, "(OI)(CI)", "X,RD,RA,REA,Rc,WD,AD,WA,WEA,DC,D,WDAC,WO", "S-1-5-18"));
				aceFromDB.add(new AccessControlEntity(folderPath, "(OI)(CI)", "X,RD,RA,REA,Rc,WD,AD,WA,WEA,DC,D,WDAC,WO", "S-1-5-32-544"));
			}
			for(AccessControlEntity entity : aceFromDB) {
				// Matching compares SID and access level case-insensitively and ignores inherit
				// flags, deny and path, so any explicit entry with the same SID and rights counts
				// as present.
				boolean isFound = accessControlEntities.stream().anyMatch(x -> (entity.getSecurityID().equalsIgnoreCase(x.getSecurityID()) && entity.getAccessLevel().equalsIgnoreCase(x.getAccessLevel())));
				if(!isFound) {
					logger.log(Level.INFO, "Seems a valid permissions {0} has not been synced with folders. Going to grant..", entity);
					// The grant result is not checked and nothing is written to the database here,
					// unlike grantPermission.
					IcaclsCMDExecutor.grantPermissions(entity);
				}
			}
		}
		catch(Exception | Error e) {
			logger.log(Level.SEVERE, "Exception Occurred while syncing .. ", e);
		}
	}

}
