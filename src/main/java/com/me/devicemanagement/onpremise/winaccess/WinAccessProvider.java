package com.me.devicemanagement.onpremise.winaccess;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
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
 * Access control lists and account SIDs in the form of the Win32 security API. The ACLs are the
 * ones the icacls program keeps (on this machine the icacls stand-in on PATH, whose state file is
 * ICACLS_STATE), read with "icacls &lt;path&gt;" listing SIDs (ICACLS_NAMES=sid), so what the
 * product grants, denies or removes with icacls is what it reads back here.
 * <p>
 * Accounts get SIDs as the icacls stand-in gives them: the well-known SYSTEM (S-1-5-18),
 * Administrators (S-1-5-32-544), Users (S-1-5-32-545), Everyone (S-1-1-0); a user of this
 * machine with uid n is S-1-22-1-n ("Unix User\name"), a group with gid n is S-1-22-2-n ("Unix
 * Group\name"). The members of Administrators are the users of the super user's group (gid 0)
 * and of the sudo, wheel and admin groups, and the super user.
 * <p>
 * Rights are returned as comma lists of specific rights in the order
 * X,RD,RA,REA,Rc,WD,AD,WA,WEA,DC,D,WDAC,WO: full control (F) is that whole list, RX is
 * X,RD,RA,REA,Rc. Inherited entries carry (I) in their inherit flags.
 */
public class WinAccessProvider {

    private static final Logger LOGGER = Logger.getLogger("FolderPermissions");

    public static final String SYSTEM_SID = "S-1-5-18";
    public static final String ADMINISTRATORS_SID = "S-1-5-32-544";
    public static final String USERS_SID = "S-1-5-32-545";
    public static final String EVERYONE_SID = "S-1-1-0";
    private static final String UNIX_USER_PREFIX = "S-1-22-1-";
    private static final String UNIX_GROUP_PREFIX = "S-1-22-2-";
    private static final String PASSWD_FILE = "/etc/passwd";
    private static final String GROUP_FILE = "/etc/group";
    private static final List<String> ADMIN_GROUPS = Arrays.asList("sudo", "wheel", "admin");

    private static WinAccessProvider winAccessProvider = null;

    public static synchronized WinAccessProvider getInstance() {
        if (winAccessProvider == null) {
            winAccessProvider = new WinAccessProvider();
        }
        return winAccessProvider;
    }

    /**
     * The ACL of the path as JSON: {"path":[{"SID","Account","AccessRights","InheritFlags","Deny"},...]}.
     * The path is the key as given. Throws when icacls cannot read the path.
     */
    public String GetACLData(String path) throws IOException {
        String canonical = Paths.get(path).toRealPath().toString();
        ProcessBuilder processBuilder = new ProcessBuilder("icacls", canonical);
        processBuilder.environment().put("ICACLS_NAMES", "sid");
        processBuilder.redirectErrorStream(true);
        Process process = processBuilder.start();
        List<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        }
        int exitCode;
        try {
            exitCode = process.waitFor();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("Interrupted while reading the ACL of " + path, e);
        }
        if (exitCode != 0) {
            throw new IOException("icacls exited with " + exitCode + " for " + path + ": " + String.join(" ", lines));
        }
        JSONArray entries = new JSONArray();
        for (String line : lines) {
            String text = line.startsWith(canonical + " ") ? line.substring(canonical.length() + 1) : line;
            text = text.trim();
            if (!text.startsWith("*") || !text.contains(":")) {
                continue;
            }
            String sid = text.substring(1, text.indexOf(':'));
            String perm = text.substring(text.indexOf(':') + 1);
            StringBuilder flags = new StringBuilder();
            boolean deny = false;
            String rights = "";
            for (String token : perm.substring(1, perm.length() - 1).split("\\)\\(")) {
                if (token.equals("DENY")) {
                    deny = true;
                } else if (token.equals("I") || token.equals("OI") || token.equals("CI") || token.equals("IO") || token.equals("NP")) {
                    flags.append('(').append(token).append(')');
                } else {
                    rights = token;
                }
            }
            JSONObject entry = new JSONObject();
            entry.put("SID", sid);
            entry.put("Account", accountName(sid));
            entry.put("AccessRights", expandRights(rights));
            entry.put("InheritFlags", flags.toString());
            entry.put("Deny", deny);
            entries.put(entry);
        }
        JSONObject acl = new JSONObject();
        acl.put(path, entries);
        return acl.toString();
    }

    /**
     * The SIDs of the members of the group: for Administrators the super user and the users of
     * the admin groups (see the class comment); for a Unix group the users listed for it in
     * /etc/group and the users whose primary group it is.
     */
    public Collection<String> LookupGroupSIDW(String groupSid) throws IOException {
        Set<String> members = new LinkedHashSet<>();
        List<Integer> gids = new ArrayList<>();
        if (ADMINISTRATORS_SID.equals(groupSid)) {
            members.add(UNIX_USER_PREFIX + 0);
            gids.add(0);
            for (String[] group : readAccounts(GROUP_FILE)) {
                if (group.length > 2 && ADMIN_GROUPS.contains(group[0])) {
                    gids.add(Integer.parseInt(group[2]));
                }
            }
        } else if (groupSid.startsWith(UNIX_GROUP_PREFIX)) {
            gids.add(Integer.parseInt(groupSid.substring(UNIX_GROUP_PREFIX.length())));
        } else {
            throw new IllegalArgumentException("Not a group SID of this machine: " + groupSid);
        }
        boolean found = false;
        for (String[] group : readAccounts(GROUP_FILE)) {
            if (group.length > 2 && gids.contains(Integer.parseInt(group[2]))) {
                found = true;
                if (group.length > 3 && !group[3].isEmpty()) {
                    for (String member : group[3].split(",")) {
                        members.add(LookupAccountNameW(member.trim()));
                    }
                }
            }
        }
        if (!found && !ADMINISTRATORS_SID.equals(groupSid)) {
            throw new IllegalArgumentException("No group with SID " + groupSid);
        }
        for (String[] user : readAccounts(PASSWD_FILE)) {
            if (user.length > 3 && gids.contains(Integer.parseInt(user[3]))) {
                members.add(UNIX_USER_PREFIX + user[2]);
            }
        }
        LOGGER.log(Level.FINE, "Members of {0} : {1}", new Object[]{groupSid, members});
        return new ArrayList<>(members);
    }

    /**
     * The SID of an account, "DOMAIN\name" or "name": the well-known accounts first, then users
     * before groups. Throws when there is no such account.
     */
    public String LookupAccountNameW(String accountName) throws IOException {
        String lowerFull = accountName.toLowerCase(Locale.ROOT);
        String name = accountName.contains("\\") ? accountName.substring(accountName.lastIndexOf('\\') + 1) : accountName;
        switch (lowerFull) {
            case "nt authority\\system":
            case "system":
                return SYSTEM_SID;
            case "builtin\\administrators":
            case "administrators":
                return ADMINISTRATORS_SID;
            case "builtin\\users":
            case "users":
                return USERS_SID;
            case "everyone":
                return EVERYONE_SID;
            default:
                break;
        }
        for (String[] user : readAccounts(PASSWD_FILE)) {
            if (user.length > 2 && user[0].equals(name)) {
                return UNIX_USER_PREFIX + user[2];
            }
        }
        for (String[] group : readAccounts(GROUP_FILE)) {
            if (group.length > 2 && group[0].equals(name)) {
                return UNIX_GROUP_PREFIX + group[2];
            }
        }
        throw new IllegalArgumentException("No mapping between account names and security IDs was done: " + accountName);
    }

    private static String expandRights(String rights) {
        switch (rights) {
            case "F":
                return "X,RD,RA,REA,Rc,WD,AD,WA,WEA,DC,D,WDAC,WO";
            case "M":
                return "X,RD,RA,REA,Rc,WD,AD,WA,WEA,D";
            case "RX":
                return "X,RD,RA,REA,Rc";
            case "R":
                return "RD,RA,REA,Rc";
            case "W":
                return "WD,AD,WA,WEA";
            case "N":
                return "";
            default:
                return rights;
        }
    }

    private static String accountName(String sid) throws IOException {
        switch (sid) {
            case SYSTEM_SID:
                return "NT AUTHORITY\\SYSTEM";
            case ADMINISTRATORS_SID:
                return "BUILTIN\\Administrators";
            case USERS_SID:
                return "BUILTIN\\Users";
            case EVERYONE_SID:
                return "Everyone";
            default:
                break;
        }
        boolean user = sid.startsWith(UNIX_USER_PREFIX);
        if (user || sid.startsWith(UNIX_GROUP_PREFIX)) {
            String id = sid.substring(UNIX_USER_PREFIX.length());
            for (String[] account : readAccounts(user ? PASSWD_FILE : GROUP_FILE)) {
                if (account.length > 2 && account[2].equals(id)) {
                    return (user ? "Unix User\\" : "Unix Group\\") + account[0];
                }
            }
        }
        return sid;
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
