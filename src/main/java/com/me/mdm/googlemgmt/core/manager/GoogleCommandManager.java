package com.me.mdm.googlemgmt.core.manager;

import com.google.api.services.androidmanagement.v1.model.Command;
import com.me.mdm.googlemgmt.Constants.IssueCommandAPIConstants;

import java.util.Arrays;

/**
 * Builds the Android Management commands sent through devices.issueCommand.
 */
public class GoogleCommandManager {

    private static GoogleCommandManager googleCommandManager = null;

    public static GoogleCommandManager getInstance() {
        if (googleCommandManager == null) {
            googleCommandManager = new GoogleCommandManager();
        }
        return googleCommandManager;
    }

    public Command getDeviceLockCommand() {
        return new Command().setType(IssueCommandAPIConstants.DEVICE_LOCK);
    }

    /**
     * The device must then be unlocked with the new passcode, which the user has to enter before
     * it can be changed again.
     */
    public Command createResetPasscodeCommand(String commandType, String passcode) {
        return new Command().setType(commandType).setNewPassword(passcode)
                .setResetPasswordFlags(Arrays.asList(IssueCommandAPIConstants.CLEAR_PASSCODE_FLAG));
    }

    /**
     * Clearing the passcode is a password reset to an empty password.
     */
    public Command getClearPasscodeCommand() {
        return new Command().setType(IssueCommandAPIConstants.RESET_PASSCODE).setNewPassword("");
    }

    public Command getRelinquishOwnerCommand() {
        return new Command().setType(IssueCommandAPIConstants.CORPORATE_WIPE);
    }
}
