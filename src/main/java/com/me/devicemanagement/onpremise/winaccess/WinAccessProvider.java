package com.me.devicemanagement.onpremise.winaccess;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Access control lists and account SIDs in the form of the Win32 security API, read from the
 * POSIX file attributes and the account databases (/etc/passwd, /etc/group) of this machine.
 * <p>
 * Accounts are given SIDs the way Samba maps Unix ids: user uid is S-1-22-1-uid ("Unix
 * User\name"), group gid is S-1-22-2-gid ("Unix Group\name"). The super user (uid 0) stands for
 * the local system account S-1-5-18 (NT AUTHORITY\SYSTEM), the super user's group (gid 0) for the
 * local administrators group S-1-5-32-544 (BUILTIN\Administrators), and "other" for Everyone
 * (S-1-1-0).
 * <p>
 * Each file has three explicit entries: owner, group and others. Their rights come from the
 * permission bits: read gives RD,RA,REA,Rc; write gives WD,AD,WA,WEA,DC,D; execute gives X; the
 * owner also holds WDAC,WO (it may change permissions and ownership). Rights are listed in the
 * order X,RD,RA,REA,Rc,WD,AD,WA,WEA,DC,D,WDAC,WO, so rwx for the owner is the full-control list.
 * Entries of a folder carry the inherit flags (OI)(CI), those of a file none. POSIX permissions
 * are never inherited, so no entry is marked (I).
 */
public class WinAccessProvider {

    private static final Logger LOGGER = Logger.getLogger("FolderPermissions");

    public static final String SYSTEM_SID = "S-1-5-18";
    public static final String ADMINISTRATORS_SID = "S-1-5-32-544";
    public static final String EVERYONE_SID = "S-1-1-0";
    private static final String UNIX_USER_PREFIX = "S-1-22-1-";
    private static final String UNIX_GROUP_PREFIX = "S-1-22-2-";
    private static final String PASSWD_FILE = "/etc/passwd";
    private static final String GROUP_FILE = "/etc/group";

    private static WinAccessProvider winAccessProvider = null;

    public static synchronized WinAccessProvider getInstance() {
        if (winAccessProvider == null) {
            winAccessProvider = new WinAccessProvider();
        }
        return winAccessProvider;
    }

    /**
     * The ACL of the path as JSON: {"path":[{"SID","Account","AccessRights","InheritFlags","Deny"},...]}.
     * The path is the key as given.
     */
    public String GetACLData(String path) throws IOException {
        Path filePath = Paths.get(path);
        PosixFileAttributes attributes = Files.readAttributes(filePath, PosixFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
        Set<PosixFilePermission> permissions = attributes.permissions();
        String inheritFlags = attributes.isDirectory() ? "(OI)(CI)" : "";
        int uid = (Integer) Files.getAttribute(filePath, "unix:uid", LinkOption.NOFOLLOW_LINKS);
        int gid = (Integer) Files.getAttribute(filePath, "unix:gid", LinkOption.NOFOLLOW_LINKS);

        JSONArray entries = new JSONArray();
        entries.put(entry(userSid(uid), userAccount(uid, attributes.owner().getName()),
                rights(permissions.contains(PosixFilePermission.OWNER_READ), permissions.contains(PosixFilePermission.OWNER_WRITE), permissions.contains(PosixFilePermission.OWNER_EXECUTE), true), inheritFlags));
        entries.put(entry(groupSid(gid), groupAccount(gid, attributes.group().getName()),
                rights(permissions.contains(PosixFilePermission.GROUP_READ), permissions.contains(PosixFilePermission.GROUP_WRITE), permissions.contains(PosixFilePermission.GROUP_EXECUTE), false), inheritFlags));
        String othersRights = rights(permissions.contains(PosixFilePermission.OTHERS_READ), permissions.contains(PosixFilePermission.OTHERS_WRITE), permissions.contains(PosixFilePermission.OTHERS_EXECUTE), false);
        if (!othersRights.isEmpty()) {
            entries.put(entry(EVERYONE_SID, "Everyone", othersRights, inheritFlags));
        }
        JSONObject acl = new JSONObject();
        acl.put(path, entries);
        return acl.toString();
    }

    /**
     * The SIDs of the members of the group: the users listed for it in /etc/group and the users
     * whose primary group it is.
     */
    public Collection<String> LookupGroupSIDW(String groupSid) throws IOException {
        int gid = sidToId(groupSid, false);
        Set<String> members = new LinkedHashSet<>();
        String groupName = null;
        for (String[] group : readAccounts(GROUP_FILE)) {
            if (group.length > 2 && Integer.parseInt(group[2]) == gid) {
                groupName = group[0];
                if (group.length > 3 && !group[3].isEmpty()) {
                    for (String member : group[3].split(",")) {
                        members.add(LookupAccountNameW(member.trim()));
                    }
                }
            }
        }
        if (groupName == null) {
            throw new IllegalArgumentException("No group with SID " + groupSid);
        }
        for (String[] user : readAccounts(PASSWD_FILE)) {
            if (user.length > 3 && Integer.parseInt(user[3]) == gid) {
                members.add(userSid(Integer.parseInt(user[2])));
            }
        }
        LOGGER.log(Level.FINE, "Members of {0} : {1}", new Object[]{groupSid, members});
        return new ArrayList<>(members);
    }

    /**
     * The SID of an account, "DOMAIN\name" or "name". Users are found before groups; SYSTEM,
     * Administrators and Everyone are the well-known SIDs. Throws when there is no such account.
     */
    public String LookupAccountNameW(String accountName) throws IOException {
        String name = accountName.contains("\\") ? accountName.substring(accountName.lastIndexOf('\\') + 1) : accountName;
        String lower = name.toLowerCase(Locale.ROOT);
        if (lower.equals("system")) {
            return SYSTEM_SID;
        }
        if (lower.equals("administrators")) {
            return ADMINISTRATORS_SID;
        }
        if (lower.equals("everyone")) {
            return EVERYONE_SID;
        }
        for (String[] user : readAccounts(PASSWD_FILE)) {
            if (user.length > 2 && user[0].equals(name)) {
                return userSid(Integer.parseInt(user[2]));
            }
        }
        for (String[] group : readAccounts(GROUP_FILE)) {
            if (group.length > 2 && group[0].equals(name)) {
                return groupSid(Integer.parseInt(group[2]));
            }
        }
        throw new IllegalArgumentException("No mapping between account names and security IDs was done: " + accountName);
    }

    private static JSONObject entry(String sid, String account, String accessRights, String inheritFlags) {
        JSONObject entry = new JSONObject();
        entry.put("SID", sid);
        entry.put("Account", account);
        entry.put("AccessRights", accessRights);
        entry.put("InheritFlags", inheritFlags);
        entry.put("Deny", false);
        return entry;
    }

    private static String rights(boolean read, boolean write, boolean execute, boolean owner) {
        List<String> rights = new ArrayList<>();
        if (execute) {
            rights.add("X");
        }
        if (read) {
            rights.add("RD");
            rights.add("RA");
            rights.add("REA");
            rights.add("Rc");
        }
        if (write) {
            rights.add("WD");
            rights.add("AD");
            rights.add("WA");
            rights.add("WEA");
            rights.add("DC");
            rights.add("D");
        }
        if (owner) {
            rights.add("WDAC");
            rights.add("WO");
        }
        return String.join(",", rights);
    }

    private static String userSid(int uid) {
        return uid == 0 ? SYSTEM_SID : UNIX_USER_PREFIX + uid;
    }

    private static String groupSid(int gid) {
        return gid == 0 ? ADMINISTRATORS_SID : UNIX_GROUP_PREFIX + gid;
    }

    private static String userAccount(int uid, String name) {
        return uid == 0 ? "NT AUTHORITY\\SYSTEM" : "Unix User\\" + name;
    }

    private static String groupAccount(int gid, String name) {
        return gid == 0 ? "BUILTIN\\Administrators" : "Unix Group\\" + name;
    }

    private static int sidToId(String sid, boolean user) {
        if (user ? SYSTEM_SID.equals(sid) : ADMINISTRATORS_SID.equals(sid)) {
            return 0;
        }
        String prefix = user ? UNIX_USER_PREFIX : UNIX_GROUP_PREFIX;
        if (!sid.startsWith(prefix)) {
            throw new IllegalArgumentException("Not a " + (user ? "user" : "group") + " SID of this machine: " + sid);
        }
        return Integer.parseInt(sid.substring(prefix.length()));
    }

    private static List<String[]> readAccounts(String file) throws IOException {
        List<String[]> accounts = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                accounts.add(line.split(":", -1));
            }
        }
        return accounts;
    }
}
