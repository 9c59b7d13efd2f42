package com.me.mdm.api.command.schedule;

import com.me.devicemanagement.framework.server.authentication.DMUserHandler;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Helpers of scheduled actions.
 */
public class ScheduledActionsUtils {

    private static final Logger logger = Logger.getLogger("MDMLogger");

    /** Name of the user, for event log entries; null when it cannot be read. */
    public static String getUserNameForUserID(Long userId) {
        try {
            return DMUserHandler.getUserNameFromUserID(userId);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Unable to get the name of user " + userId, ex);
            return null;
        }
    }
}
