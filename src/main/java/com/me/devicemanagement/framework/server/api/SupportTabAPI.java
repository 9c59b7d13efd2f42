/*
 * Declares Support tab operations; each default throws UnsupportedOperationException, so an
 * implementation must override every method that gets called.
 */
package com.me.devicemanagement.framework.server.api;

import java.util.Map;
import java.util.Properties;

public interface SupportTabAPI {
    /**
     * Both this check and uploadAgentLogs take an untyped Map, so the keys they read are set by
     * the implementation.
     */
    default boolean isAgentAndDSAvailableForUser(Map params) throws Exception {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    default Properties uploadAgentLogs(Map params) throws Exception {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    default void updateDBLockSettings(Boolean isAutomaticEmailEnabled, Object mailAttachDetails) throws Exception {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
