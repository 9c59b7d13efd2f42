/*
 * Names the COMMAND_TYPE strings of the device inventory scan commands and gathers them in one
 * read-only list.
 */
package com.adventnet.sym.server.mdm.command;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CommandConstants {

    /**
     * Membership in SCAN_COMMANDS uses String.equals, so a stored type must match these values
     * exactly, case included.
     */
    public static final String DEVICE_INFORMATION = "DeviceInformation";
    public static final String INSTALLED_APPLICATION_LIST = "InstalledApplicationList";
    public static final String CERTIFICATE_LIST = "CertificateList";
    public static final String SECURITY_INFO = "SecurityInfo";
    public static final String PROFILE_LIST = "ProfileList";
    public static final String PROVISIONING_PROFILE_LIST = "ProvisioningProfileList";
    public static final String RESTRICTIONS = "Restrictions";
    public static final String MANAGED_APPLICATION_LIST = "ManagedApplicationList";
    /**
     * A new scan type must also be added to SCAN_COMMANDS; that list is unmodifiable, so adding to
     * it at run time throws UnsupportedOperationException.
     */
    public static final String ASSET_SCAN = "AssetScan";

    /**
     * MdCommands.COMMAND_TYPE values of the inventory scan commands.
     */
    public static final List<String> SCAN_COMMANDS = Collections.unmodifiableList(Arrays.asList(
            DEVICE_INFORMATION, INSTALLED_APPLICATION_LIST, CERTIFICATE_LIST, SECURITY_INFO, PROFILE_LIST,
            PROVISIONING_PROFILE_LIST, RESTRICTIONS, MANAGED_APPLICATION_LIST, ASSET_SCAN));
}
