package com.me.devicemanagement.framework.server.factory;

/**
 * The user of the current request and user details, handed out by
 * ApiFactoryProvider.getAuthUtilAccessAPI().
 */
public interface AuthUtilAccessAPI {

    public Long getLoginID();

    public String getLoginName();

    public String getEmailForUser(Long userID);
}
