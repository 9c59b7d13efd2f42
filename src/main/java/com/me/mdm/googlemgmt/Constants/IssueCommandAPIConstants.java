/*
 * Holds device command value strings; CLEAR_PASSCODE_FLAG holds REQUIRE_ENTRY and CORPORATE_WIPE
 * holds RELINQUISH_OWNERSHIP.
 */
package com.me.mdm.googlemgmt.Constants;

public class IssueCommandAPIConstants {
    public static final String DEVICE_LOCK = "LOCK";
    public static final String RESET_PASSCODE = "RESET_PASSWORD";
    public static final String CLEAR_PASSCODE_FLAG = "REQUIRE_ENTRY";
    public static final String CORPORATE_WIPE = "RELINQUISH_OWNERSHIP";

}
