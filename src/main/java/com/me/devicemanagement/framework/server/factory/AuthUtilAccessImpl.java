/*
 * Answers questions about users by delegating login lookups to DMUserHandler. E-mail addresses
 * come from the AAA contact tables through a plain JDBC query.
 */
package com.me.devicemanagement.framework.server.factory;

import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * AuthUtilAccessAPI on DMUserHandler and the AAA tables (e-mail: AaaUserContactInfo /
 * AaaContactInfo).
 */
public class AuthUtilAccessImpl implements AuthUtilAccessAPI {

    private static final Logger LOGGER = Logger.getLogger(AuthUtilAccessImpl.class.getName());

    @Override
    public Long getLoginID() {
        return DMUserHandler.getLoginId();
    }

    @Override
    public String getLoginName() {
        Long loginId = DMUserHandler.getLoginId();
        // Returns null when no one is logged in, without asking for a name.
        return loginId == null ? null : DMUserHandler.getLoginName(loginId);
    }

    @Override
    public String getEmailForUser(Long userID) {
        if (userID == null) {
            return null;
        }
        // A user may have several contact rows; ordering by CONTACTINFO_ID makes the answer the
        // address with the lowest id.
        String sql = "SELECT AaaContactInfo.EMAILID FROM AaaUserContactInfo INNER JOIN AaaContactInfo ON AaaUserContactInfo.CONTACTINFO_ID = AaaContactInfo.CONTACTINFO_ID"
                + " WHERE AaaUserContactInfo.USER_ID = ? ORDER BY AaaContactInfo.CONTACTINFO_ID";
        // Try-with-resources closes the connection, statement and result set on every path.
        try (Connection connection = DBUtil.getConnection();
             PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setLong(1, userID);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while reading the e-mail of user " + userID, ex);
            return null;
        }
    }
}
