/*
 * Holds the user behind an authenticated API key together with its request details; the user
 * fields are filled from a database row in one step, and the request details are set separately.
 */
package com.me.devicemanagement.framework.server.apikeymgmt;

import com.adventnet.persistence.Row;

public class AuthUserDOModel {

    /**
     * The four user fields have no setters and stay null until setUserDetails copies them from a
     * row.
     */
    private Long loginId;
    private Long userId;
    private String userName;
    private String domainName;
    private AuthFWDOModel authFWDOModel;

    public Long getLoginId() {
        return loginId;
    }

    public Long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getDomainName() {
        return domainName;
    }

    /**
     * Copies LOGIN_ID, USER_ID, NAME and DOMAINNAME from the row, replacing any earlier values;
     * the request details are left untouched.
     */
    public void setUserDetails(Row usserDetailsRow) {
        loginId = usserDetailsRow.getLong("LOGIN_ID");
        userId = usserDetailsRow.getLong("USER_ID");
        userName = usserDetailsRow.getString("NAME");
        domainName = usserDetailsRow.getString("DOMAINNAME");

    }

    public AuthFWDOModel getAuthFWDOModel() {
        return authFWDOModel;
    }

    public void setAuthFWDOModel(AuthFWDOModel authFWDOModel) {
        this.authFWDOModel = authFWDOModel;
    }

}
