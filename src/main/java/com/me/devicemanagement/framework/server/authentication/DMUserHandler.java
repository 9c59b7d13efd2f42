/*
 * Reads AAA user data by login id, user id or login name through single-parameter SQL queries, and
 * holds the current request's login id in a thread-local. queryLong and queryString share one
 * pattern: null input returns null without a query, and only the first row's first column is read.
 * On error, lookups log and return null, false or a server default. getUserNameFromUserID is the
 * exception: it wraps the error in SyMException with code 1001. Because a ThreadLocal stays with
 * its thread, setLoginId and clearLoginId have to bracket each request.
 */
package com.me.devicemanagement.framework.server.authentication;

import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.server.util.Utils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Locale;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Users of the server (AAA tables: AaaLogin, AaaAccount, AaaAuthorizedRole, AaaRole,
 * AaaUserProfile) and the user of the current request. The request code sets the login of the
 * current thread with setLoginId and clears it with clearLoginId.
 */
public class DMUserHandler {

    private static final Logger LOGGER = Logger.getLogger(DMUserHandler.class.getName());
    /**
     * Holds one value per thread and reads null until setLoginId runs on that thread.
     */
    private static final ThreadLocal<Long> CURRENT_LOGIN_ID = new ThreadLocal<>();

    /** Role held by administrators. */
    public static final String ADMIN_ROLE = "Common_Write";

    public static void setLoginId(Long loginId) {
        CURRENT_LOGIN_ID.set(loginId);
    }

    public static void clearLoginId() {
        CURRENT_LOGIN_ID.remove();
    }

    /** The login id of the user of the current request, or null outside a request. */
    public static Long getLoginId() {
        return CURRENT_LOGIN_ID.get();
    }

    /** The user id of a login (AaaLogin.USER_ID), or null. */
    public static Long getUserID(Long loginId) {
        // A login with no matching row, or with a NULL USER_ID, gives null.
        return queryLong("SELECT USER_ID FROM AaaLogin WHERE LOGIN_ID = ?", loginId);
    }

    /** The user id of a login name (AaaLogin.NAME), or null. */
    public static Long getUserID(String loginName) {
        return queryLong("SELECT USER_ID FROM AaaLogin WHERE NAME = ?", loginName);
    }

    public static Long getUserIdForLoginId(Long loginId) {
        return getUserID(loginId);
    }

    public static Long getLoginIdForUserId(Long userId) {
        // When several logins share the user id, the first row the database returns is used.
        return queryLong("SELECT LOGIN_ID FROM AaaLogin WHERE USER_ID = ?", userId);
    }

    /** The login name of a user. */
    public static String getUserNameFromUserID(Long userId) throws SyMException {
        try {
            return queryString("SELECT NAME FROM AaaLogin WHERE USER_ID = ?", userId);
        } catch (Exception ex) {
            // Unlike getLoginName, which logs and returns null, this method passes database errors
            // on to the caller.
            throw new SyMException(1001, ex);
        }
    }

    /** The login name of a login id, or null. */
    public static String getLoginName(Long loginId) {
        try {
            return queryString("SELECT NAME FROM AaaLogin WHERE LOGIN_ID = ?", loginId);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while reading the name of login " + loginId, ex);
            return null;
        }
    }

    public static boolean isUserInAdminRole(Long loginId) {
        return isUserInRole(loginId, ADMIN_ROLE);
    }

    /** True when the login holds the named role. */
    public static boolean isUserInRole(Long loginId, String roleName) {
        if (loginId == null) {
            return false;
        }
        String sql = "SELECT COUNT(*) FROM AaaAccount INNER JOIN AaaAuthorizedRole ON AaaAccount.ACCOUNT_ID = AaaAuthorizedRole.ACCOUNT_ID"
                + " INNER JOIN AaaRole ON AaaAuthorizedRole.ROLE_ID = AaaRole.ROLE_ID WHERE AaaAccount.LOGIN_ID = ? AND AaaRole.NAME = ?";
        try (Connection connection = DBUtil.getConnection();
             PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setLong(1, loginId);
            ps.setString(2, roleName);
            try (ResultSet rs = ps.executeQuery()) {
                // COUNT(*) always yields one row. The check is true when any account of the login
                // holds a role with the name, so two accounts that both hold it count 2.
                return rs.next() && rs.getLong(1) > 0;
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while checking role " + roleName + " of login " + loginId, ex);
            // A database failure is treated as not holding the role.
            return false;
        }
    }

    /**
     * The user's own date or time pattern (column DATEFORMAT or TIMEFORMAT of AaaUserProfile), or
     * the default pattern.
     */
    public static String getUserDateTimeFormat(String formatColumn, Long userId) {
        // Any name other than DATEFORMAT, in any case, selects TIMEFORMAT, so only these two
        // literal column names reach the SQL text.
        String column = "DATEFORMAT".equalsIgnoreCase(formatColumn) ? "DATEFORMAT" : "TIMEFORMAT";
        String format = null;
        if (userId != null) {
            try {
                format = queryString("SELECT " + column + " FROM AaaUserProfile WHERE USER_ID = ?", userId);
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "Exception while reading the " + column + " of user " + userId, ex);
            }
        }
        // An empty stored pattern falls back just as a missing one does, so DATEFORMAT with no
        // profile row gives "MMM dd, yyyy".
        if (format == null || format.isEmpty()) {
            format = "DATEFORMAT".equals(column) ? "MMM dd, yyyy" : Utils.DEFAULT_TIME_FORMAT;
        }
        return format;
    }

    /** The user's locale (AaaUserProfile.LANGUAGE_CODE / COUNTRY_CODE), or the server's. */
    public static Locale getUserLocaleFromDB(Long userId) {
        if (userId != null) {
            try (Connection connection = DBUtil.getConnection();
                 PreparedStatement ps = connection.prepareStatement("SELECT LANGUAGE_CODE, COUNTRY_CODE FROM AaaUserProfile WHERE USER_ID = ?")) {
                ps.setLong(1, userId);
                try (ResultSet rs = ps.executeQuery()) {
                    // A NULL LANGUAGE_CODE counts as no row. Language "en" with a NULL country
                    // gives Locale("en"), and with "US" it gives en_US.
                    if (rs.next() && rs.getString(1) != null) {
                        String country = rs.getString(2);
                        return country == null ? new Locale(rs.getString(1)) : new Locale(rs.getString(1), country);
                    }
                }
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "Exception while reading the locale of user " + userId, ex);
            }
        }
        // This line is reached for a null userId, no row, a NULL language or an error.
        return Locale.getDefault();
    }

    /** The user's time zone id (AaaUserProfile.TIMEZONE), or the server's. */
    public static String getUserTimeZoneIDFromDB(Long userId) {
        String timeZone = null;
        if (userId != null) {
            try {
                timeZone = queryString("SELECT TIMEZONE FROM AaaUserProfile WHERE USER_ID = ?", userId);
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "Exception while reading the time zone of user " + userId, ex);
            }
        }
        // Only null falls back to the server zone; an empty stored TIMEZONE is returned as it is.
        return timeZone != null ? timeZone : TimeZone.getDefault().getID();
    }

    /**
     * Errors are logged and swallowed here, so callers get null both when nothing matches and when
     * the query fails.
     */
    private static Long queryLong(String sql, Object value) {
        if (value == null) {
            return null;
        }
        try (Connection connection = DBUtil.getConnection();
             PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setObject(1, value);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    long result = rs.getLong(1);
                    // getLong returns 0 for SQL NULL, so wasNull is what tells a NULL column apart
                    // from a stored 0.
                    return rs.wasNull() ? null : result;
                }
                return null;
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while reading users: " + sql, ex);
            return null;
        }
    }

    /**
     * Unlike queryLong this method throws, so each caller decides: getUserNameFromUserID wraps the
     * error, and the others log and fall back.
     */
    private static String queryString(String sql, Object value) throws Exception {
        if (value == null) {
            return null;
        }
        try (Connection connection = DBUtil.getConnection();
             PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setObject(1, value);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }
}
