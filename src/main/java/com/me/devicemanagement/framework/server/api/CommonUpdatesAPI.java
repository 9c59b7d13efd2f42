/*
 * Declares lookup of a common-updates property by name and the download of the common-updates
 * JSON.
 */
package com.me.devicemanagement.framework.server.api;

public interface CommonUpdatesAPI {

    public String getValue(String propertyName);
    
    public void downloadCommonUpdatesJson();
}
