/*
 * Holds one folder access control entry: SID, inheritance flags, a comma-separated rights string,
 * a deny flag and the PERMISSION_FOR tag that ACEDataUtil matches on. Construction canonicalises
 * the path, expanding the SERVER_HOME token from the server.home system property, and rejects SIDs
 * not starting with "S-". ACEDataUtil builds these from database rows and masks the path again
 * when storing.
 */
package com.me.devicemanagement.onpremise.server.folderpermission;

import java.io.File;
import java.io.IOException;

public class AccessControlEntity {
    //account name
    private String principal;

    //inheritance from parent container
    private String inheritFlags;  //(OI)(CI)

    /**
     * Rights codes such as READ_AND_EXECUTE's "X,RD,RA,REA,Rc", compared as text by validate.
     */
    private String accessLevel;

    private String folderPath;

    private String securityID;

    private boolean isDeny;

    /**
     * No constructor sets this; it stays null until setPermissionFor is called.
     */
    private String permissionFor;

    /**
     * The path is set first, so an uncanonicalisable path fails with IOException before the SID
     * check; "S-1-5-18" passes, "1-5-18" throws.
     */
    public AccessControlEntity(String folderPath, String principal, String securityID, String inheritFlags, String accessLevel, boolean isDeny) throws IllegalArgumentException,IOException  {
        setFolderPath(folderPath);
        if (!securityID.startsWith("S-")) {
            throw new IllegalArgumentException("Security ID is invalid !!");
        }
        this.principal = principal;
        this.inheritFlags = inheritFlags;
        this.securityID = securityID;
        this.accessLevel = accessLevel;
        this.isDeny = isDeny;
    }

    /**
     * Defaults to a grant entry.
     */
    public AccessControlEntity(String folderPath, String inheritFlags, String accessLevel, String securityID) throws IOException {
        this(folderPath, inheritFlags, accessLevel, securityID, false);
    }

    public AccessControlEntity(String folderPath, String inheritFlags, String accessLevel, String securityID, boolean isDeny) throws IOException {
        // Reorders arguments into the full constructor's order, passing a null principal.
        this(folderPath, null, securityID, inheritFlags, accessLevel, isDeny);
    }

    public String getFolderPath() {
        return folderPath;
    }

    public String getInheritFlags() {
        return inheritFlags;
    }

    public String getAccessLevel() {
        return accessLevel;
    }

    public boolean isDeny() {
        return isDeny;
    }

    public String getPermissionFor() {
        return permissionFor;
    }

    public void setPermissionFor(String permissionFor) {
        this.permissionFor = permissionFor;
    }

    /**
     * Example: with server.home set to C:\App, SERVER_HOME\pgsql\data becomes C:\App\pgsql\data;
     * getCanonicalPath then resolves relative and ".." segments into an absolute path.
     */
    public void setFolderPath(String folderPath) throws IOException {
        String serverHome = System.getProperty("server.home");
        if (folderPath.contains(ACEConstants.SERVER_HOME)) {
            folderPath = folderPath.replace(ACEConstants.SERVER_HOME, serverHome);
        }
        this.folderPath = new File(folderPath).getCanonicalPath();
    }

    public String getSecurityID() {
        return securityID;
    }

    private String getInheritFlagsToHumanReadable() {
        switch (inheritFlags) {
            case "(OI)(CI)":
                return "This folder, subfolders and files";
            case "(CI)":
                return "This folder and subfolders";
            case "(OI)":
                return "This folder and files";
            case "(OI)(CI)(IO)":
                return "Subfolders and files only";
            case "(CI)(IO)":
                return "Subfolders only";
            case "(OI)(IO)":
                return "files only";
            case "":
                return "This folder/file only";
            default:
                return "Unknown";
        }
    }

    /**
     * Plain substring test: an allowed level "X,RD,RA,REA,Rc" accepts "RD,RA" but rejects "RA,RD";
     * SID, flags and deny are not compared.
     */
    public boolean validate(AccessControlEntity allowedACE) {
        return allowedACE.getAccessLevel().contains(this.accessLevel);
    }

    @Override
    public String toString() {
        // Principal, inheritance flags and the deny flag are left out of this text.
        return "ACE { " +
                "ACCESS= '" + accessLevel + '\'' +
                ", FOLDER= '" + folderPath + '\'' +
                ", SID= '" + securityID + '\'' +
                ", PERM_FOR= '" + permissionFor + '\'' +
                '}';
    }
}
