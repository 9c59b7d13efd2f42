package com.me.devicemanagement.onpremise.server.folderpermission;

public class ACEConstants {
    //icacls options
    public static final String ICACLS_EXE_NAME = "icacls";
    /**
     * The lower-case "/c" is the cmd switch that runs one command and then exits. The upper-case
     * "/C" below is the icacls switch to continue past file errors. They differ only by case.
     */
    public static final String CMD = "cmd";
    public static final String TERMINATE_OPTION = "/c";
    public static final String SUPPRESS_ERROR = "/C";
    /**
     * icacls switch that suppresses its success messages.
     */
    public static final String SUPPRESS_SUCC_MSG = "/Q";

    // FOLDER PATH
    public static final String REMOTE = "REMOTE";
    public static final String LOCAL = "LOCAL";
    public static final String SERVER_HOME = "SERVER_HOME";
    /**
     * SERVER_HOME is a placeholder token. AccessControlEntity.setFolderPath replaces it with the
     * server.home property. The backslash separators make these Windows paths.
     */
    public static final String SERVER_HOME_PGSQL_DATA_DIR = SERVER_HOME + "\\pgsql\\data";
    public static final String SERVER_HOME_PGSQL_EXT_CONF_DIR = SERVER_HOME + "\\pgsql\\ext_conf";

    //ACE properties
    public static final String SECURITY_ID = "SID";
    public static final String ACCOUNT_INFO = "Account";
    public static final String ACCESS_RIGHTS = "AccessRights";
    public static final String INHERITANCE_INFO = "InheritFlags";
    public static final String DENY = "Deny";
    /**
     * icacls prints "(I)" on entries inherited from a parent container.
     */
    public static final String INHERITANCE_FLAG = "(I)";
    public static final String YET_TO_APPLY = "YET_TO_APPLY";
    public static final String GRANTED = "GRANTED";
    public static final String DENIED = "DENIED";
    public static final String PERMISSION_TASK = "FolderPermissionTask";

    //Predefined SIDs
    public static final String SYSTEM_SID = "S-1-5-18";
    public static final String ADMINISTRATORS_GROUP_SID = "S-1-5-32-544";
    public static final String EVERYONE_SID = "S-1-1-0";

    //Predefined Access Rights
    //(OI) :	Object Inherit
//    (CI) :	Container Inherit
//    (IO) :	Inherit Only
//    (NP) :	Don't Propagate Inherit
//    (I) :     Permission Entry is inherited from parent container

    //Generic access rights
//    F --------------------------      Full Control
//    M	---------------------------     Modify
//    OI	---------------------------     Object Inherit
//    CI	----------------------------    Container Inherit
//    IO	------------------------------  Inherit Only
//    NP	------------------------------  Don't Propagate Inherit
//    I	-------------------------------   Permission Entry is inherited from parent container
    //Specific access rights
//    X: Execute
//    D: Delete
//    RD: Read Data/List Directory
//    RA: Read Attributes
//    REA: Read Extended Attributes
//    AD: Add Subdirectory / Append Data
//    WD: Write Data / Add File
//    WA: Write Attributes
//    WEA: Write Extended Attributes
//    DC: Delete Child
//    D: Delete
//    RC: Read Permissions
//    WDAC: Write DACL
//    WO: Change Owner
//    S: Synchronize
//    AS: Access System Security
//    MA: Maximum Allowed
//    GR: Generic Read
//    GW: Generic Write
//    GE: Generic Execute
//    GA: Generic All
//    RS: Read and Synchronize

    public static final String FULL_CONTROL = "X,RD,RA,REA,Rc,WD,AD,WA,WEA,DC,D,WDAC,WO"; //'X,RD,RA,REA,Rc,WD,AD,WA,WEA,DC,D,WDAC,WO' get full control
    /**
     * This is a prefix of FULL_CONTROL. Because validate uses a substring check, an entry with
     * this level passes against a FULL_CONTROL entry.
     */
    public static final String READ_AND_EXECUTE = "X,RD,RA,REA,Rc";

    public static final String PRIMARY_MACHINE_STR = "${primary_machine_name}";
    public static final String SECONDARY_MACHINE_STR = "${secondary_machine_name}";

    public enum UniqueIdentifier {
        PRIMARY_SERVER_HOME,
        SECONDARY_SERVER_HOME,
        PATCH_STORE,
        DB_BACKUP_LOCATION,
        SOFTWARE_REPOSITORY,
        OSD_REPOSITORY;

        /**
         * Both server homes map to the same name "<COMPUTERNAME>_HOME", for example "SRV1_HOME" on
         * host SRV1. Which home is meant therefore depends on the host running this. If
         * COMPUTERNAME is unset the result is "null_HOME". Every other constant returns its enum
         * name.
         */
        public String getAbsoluteName() {
            if (this == PRIMARY_SERVER_HOME || this == SECONDARY_SERVER_HOME) {
                return System.getenv("COMPUTERNAME") + "_HOME";
            }
            return this.name();
        }
    }

    /**
     * Stored by name() in the STATE column, so renaming a constant orphans existing rows.
     */
    public enum STATE {
        EXCLUDED, MODIFIED, REMOVED
    }

}
