/*
 * Declares handling of server time mismatch errors per customer and lookups of property values.
 */
package com.me.mdm.server.factory;

public interface GoogleApiProductBasedHandler {
    public void handleServerTimeMismatch(Exception ex, Long customerId);
    public String getValueFromPropertiesFile(String token) throws Exception;
}
