/*
 * Stores and reads folder access control entries in FOLDER_PERMISSION_DETAILS, joined to
 * FOLDER_MONITORING_LIST through FOLDER_LIST_ID. When writing, deleting or updating, it swaps the
 * server home path for the SERVER_HOME token, and AccessControlEntity.setFolderPath swaps it back
 * when rows are parsed, so stored paths do not depend on the install directory. getFolderId turns
 * a UniqueIdentifier into the folder id that the write and query methods take. Database failures
 * are logged rather than thrown, leaving callers with an empty result, -1 or no effect.
 */
package com.me.devicemanagement.onpremise.server.folderpermission;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ACEDataUtil {
    private static final Logger logger = Logger.getLogger("FolderPermissions");


    /**
     * A UNC path such as \\host\share\dir gives REMOTE; any other path, including a mapped drive
     * letter, gives this machine's COMPUTERNAME environment value, which is null when that
     * variable is unset.
     */
    public static String getMachineInfo(String folderPath) {
        if (folderPath.startsWith("\\\\")) {
            return ACEConstants.REMOTE;
        }
        return System.getenv("COMPUTERNAME");
    }

    /**
     * Inserts one new row per call; TYPE is set only for deny entries and STATE only when a state
     * is given, so a grant entry or a null state leaves those columns unset in the row.
     */
    public static void addPermissionTODB(AccessControlEntity ace, ACEConstants.STATE state, long folderId) {
        DataObject dObj = new WritableDataObject();
        try {
            Row row = new Row("FOLDER_PERMISSION_DETAILS");
            String folderPath = ace.getFolderPath();
            String serverHomeCanonicalPath = FolderPermissionUtil.getServerHomeCanonicalPath();
            // Example: if the canonical server home is C:\App, then C:\App\pgsql\data is stored as
            // SERVER_HOME\pgsql\data.
            folderPath = folderPath.replace(serverHomeCanonicalPath, ACEConstants.SERVER_HOME);
            row.set("FOLDER_PATH", folderPath);
            row.set("PERMISSION_FOR", ace.getPermissionFor());
            row.set("SECURITY_ID", ace.getSecurityID());
            row.set("INHERIT_FLAGS", ace.getInheritFlags());
            row.set("ACCESS_LEVEL", ace.getAccessLevel());
            row.set("FOLDER_LIST_ID", folderId);
            row.set("LAST_UPDATED_TIME", System.currentTimeMillis());
            if (ace.isDeny()) {
                row.set("TYPE", "DENY");
            }
            if (state != null) {
                row.set("STATE", state.name());
            }
            dObj.addRow(row);
            // Errors are only logged, so a caller cannot tell whether the row was added.
            DataAccess.add(dObj);
        } catch (DataAccessException | IOException ex) {
            logger.log(Level.SEVERE, "Exception Occurred while adding permissions to DB :: ", ex);
        }
    }

    /**
     * Passes DataAccess.delete a row holding the same masked path, SID, access level, flags and
     * folder id that addPermissionTODB writes, plus an explicit TYPE of DENY or GRANT; the path is
     * masked the same way so it lines up with the stored SERVER_HOME form.
     */
    public static void removePermissionFromDB(long folderId, AccessControlEntity ace) {
        try {
            Row row = new Row("FOLDER_PERMISSION_DETAILS");
            String maskedFolderPath = ace.getFolderPath().replace(FolderPermissionUtil.getServerHomeCanonicalPath(), ACEConstants.SERVER_HOME);
            row.set("FOLDER_PATH", maskedFolderPath);
            row.set("PERMISSION_FOR", ace.getPermissionFor());
            row.set("SECURITY_ID", ace.getSecurityID());
            row.set("ACCESS_LEVEL", ace.getAccessLevel());
            row.set("INHERIT_FLAGS", ace.getInheritFlags());
            row.set("FOLDER_LIST_ID", folderId);
            row.set("TYPE", ace.isDeny() ? "DENY" : "GRANT");
            DataAccess.delete(row);
        } catch (DataAccessException | IOException ex) {
            logger.log(Level.SEVERE, "Exception Occurred while removing permissions from DB :: ", ex);
        }
    }

    /**
     * Joins the monitoring list to its permission rows on FOLDER_LIST_ID and selects all columns,
     * so criteria may use columns of either table; a null criteria returns every joined row. On
     * any exception the empty WritableDataObject created first is returned, so callers see no rows
     * instead of an error.
     */
    public static DataObject getFolderPermissionsDO(Criteria criteria) {
        DataObject data = new WritableDataObject();
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("FOLDER_MONITORING_LIST"));
            Criteria joinCriteria = new Criteria(Column.getColumn("FOLDER_MONITORING_LIST", "FOLDER_LIST_ID"), Column.getColumn("FOLDER_PERMISSION_DETAILS", "FOLDER_LIST_ID"), 0);
            Join innerJoin = new Join(Table.getTable("FOLDER_MONITORING_LIST"), Table.getTable("FOLDER_PERMISSION_DETAILS"), joinCriteria, 2);
            selectQuery.addJoin(innerJoin);

            selectQuery.addSelectColumn(Column.getColumn(null, "*"));
            if (criteria != null) {
                selectQuery.setCriteria(criteria);
            }
            data = DataAccess.get(selectQuery);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception Occurred in getFolderPermissionsDO() while fetching permission detail from DB : ", e);
        }
        return data;
    }


    /**
     * Always filters on STATE; a folderId of -1 drops the folder filter so entries of every
     * monitored folder in that state come back, and additionalCriteria, when not null, is ANDed
     * on. Example: (MODIFIED, 5, null) yields the MODIFIED entries of folder 5.
     */
    public static List<AccessControlEntity> getFolderPermissionsFromDB(ACEConstants.STATE state, long folderId, Criteria additionalCriteria) {
        List<AccessControlEntity> aceList = new ArrayList<>();
        try {
            Criteria criteria = new Criteria(new Column("FOLDER_PERMISSION_DETAILS", "STATE"), state, 0);
            if (folderId != -1) {
                Criteria folderIdCriteria = new Criteria(new Column("FOLDER_MONITORING_LIST", "FOLDER_LIST_ID"), folderId, 0);
                criteria = criteria.and(folderIdCriteria);
            }
            if (additionalCriteria != null) {
                criteria = criteria.and(additionalCriteria);
            }
            DataObject data = getFolderPermissionsDO(criteria);
            return getParsedACEListFromDO(data);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occurred while retrieving ACE from DB : ", e);
        }
        return aceList;
    }


    /**
     * Same query without extra criteria.
     */
    public static List<AccessControlEntity> getFolderPermissionsFromDB(ACEConstants.STATE state, long folderId) {
        return getFolderPermissionsFromDB(state, folderId, null);
    }


    /**
     * Reads only FOLDER_PERMISSION_DETAILS rows, as found in the result of getFolderPermissionsDO;
     * a TYPE of DENY makes a deny entry and any other value a grant.
     */
    public static List<AccessControlEntity> getParsedACEListFromDO(DataObject data) {
        List<AccessControlEntity> aceList = new ArrayList<>();
        try {
            Iterator itr = data.getRows("FOLDER_PERMISSION_DETAILS");
            while (itr.hasNext()) {
                Row row = (Row) itr.next();
                // Each column is read through toString, so a null value throws here, outside the
                // inner try; the outer catch then ends the loop and the entries parsed so far are
                // returned.
                String securityID = row.get("SECURITY_ID").toString();
                String folderPath = row.get("FOLDER_PATH").toString();
                String accessL = row.get("ACCESS_LEVEL").toString();
                String inheritFlags = row.get("INHERIT_FLAGS").toString();
                String isDeny = row.get("TYPE").toString();
                String permissionFor = row.get("PERMISSION_FOR").toString();
                // A row whose SID does not start with "S-" or whose path cannot be canonicalised
                // is logged and skipped while later rows are still parsed; the constructor also
                // expands SERVER_HOME back to the server.home path.
                try {
                    AccessControlEntity ace = new AccessControlEntity(folderPath, inheritFlags, accessL, securityID, isDeny.equals("DENY"));
                    // PERMISSION_FOR is not a constructor argument, so it is set afterwards;
                    // updateColumn and removePermissionFromDB match rows on it.
                    ace.setPermissionFor(permissionFor);
                    aceList.add(ace);
                } catch (Exception e) {
                    logger.log(Level.SEVERE, "Exception on constructing ACE , ", e);
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occurred while retrieving ACE from DB : ", e);
        }
        return aceList;
    }

    /**
     * Sets columnName to val and refreshes LAST_UPDATED_TIME on rows matching masked path, SID,
     * folder id and PERMISSION_FOR; access level, flags and TYPE are not matched, so every entry
     * sharing those four values changes. Example: updateColumn(5, ace, "STATE", "REMOVED").
     */
    public static void updateColumn(long folderId, AccessControlEntity ace, String columnName, String val) {
        try {
            UpdateQuery updateQuery = new UpdateQueryImpl("FOLDER_PERMISSION_DETAILS");
            String maskedFolderPath = ace.getFolderPath().replace(FolderPermissionUtil.getServerHomeCanonicalPath(), ACEConstants.SERVER_HOME);
            Criteria folderPath = new Criteria(new Column("FOLDER_PERMISSION_DETAILS", "FOLDER_PATH"), maskedFolderPath, 0);
            Criteria securityId = new Criteria(new Column("FOLDER_PERMISSION_DETAILS", "SECURITY_ID"), ace.getSecurityID(), 0);
            Criteria folderIdC = new Criteria(new Column("FOLDER_PERMISSION_DETAILS", "FOLDER_LIST_ID"), folderId, 0);
            Criteria permissionFor = new Criteria(new Column("FOLDER_PERMISSION_DETAILS", "PERMISSION_FOR"), ace.getPermissionFor(), 0);
            updateQuery.setCriteria(folderPath.and(securityId).and(folderIdC).and(permissionFor));
            updateQuery.setUpdateColumn(columnName, val);
            updateQuery.setUpdateColumn("LAST_UPDATED_TIME", System.currentTimeMillis());
            DataAccess.update(updateQuery);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occurred in setMachineInfo() : ", e);
        }
    }


    /**
     * Matches UNIQUE_IDENTIFIER against the absolute name, so PRIMARY_SERVER_HOME and
     * SECONDARY_SERVER_HOME both look up "<COMPUTERNAME>_HOME" for the current machine, while
     * other identifiers use their enum name. Returns -1 when nothing matches or the lookup fails;
     * -1 is also the value getFolderPermissionsFromDB reads as no folder filter.
     */
    public static long getFolderId(ACEConstants.UniqueIdentifier uniqueIdentifier) {
        try {
            Criteria identifierCriteria = new Criteria(new Column("FOLDER_MONITORING_LIST", "UNIQUE_IDENTIFIER"), uniqueIdentifier.getAbsoluteName(), 0);
            DataObject dob = getFolderPermissionsDO(identifierCriteria);
            if (dob.isEmpty()) {
                return -1;
            }
            // When several rows match, the first FOLDER_MONITORING_LIST row is used.
            return dob.getRow("FOLDER_MONITORING_LIST").getLong("FOLDER_LIST_ID");
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Cannot able to get folder ID : ", e);
            return -1;
        }
    }
}
