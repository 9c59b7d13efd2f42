package com.me.devicemanagement.framework.server.general;

/**
 * Access to server-wide settings: the server home, secrets and framework properties.
 */
public interface UtilAccessAPI {

    String getServerHome();

    /**
     * A secret setting, or null when it is not set.
     */
    String getSecret(String key);

    /**
     * A framework property; "" when it is not set.
     */
    String getCommonFrameworkPropertyValue(String key);
}
