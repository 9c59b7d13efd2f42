/*
 * Groups the wipe-data flag values as string constants in a nested holder, so callers refer to
 * them by qualified name.
 */
package com.me.mdm.googlemgmt.Constants;

public class DevicesAPIConstants {

    public class WipeDataFlags {

        public static final String WIPE_DATA_FLAG_UNSPECIFIED  = "WIPE_DATA_FLAG_UNSPECIFIED";
        public static final  String PRESERVE_RESET_PROTECTION_DATA = "PRESERVE_RESET_PROTECTION_DATA";
        public static final String WIPE_EXTERNAL_STORAGE = "WIPE_EXTERNAL_STORAGE";

    }
}
