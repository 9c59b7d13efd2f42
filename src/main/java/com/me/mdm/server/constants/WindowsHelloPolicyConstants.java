/*
 * Windows Hello policy values: integer indices for four authentication factors, each with a
 * matching GUID string, plus Wi-Fi security type labels and two authentication mode codes.
 */
package com.me.mdm.server.constants;

public class WindowsHelloPolicyConstants {

    public static final int PIN_FACTOR = 0;
    public static final int FINGERPRINT_FACTOR = 1;
    public static final int FACIAL_RECOGNITION = 2;
    public static final int TRUSTED_SIGNAL_FACTOR = 3;

    /**
     * Exact Wi-Fi security type labels, hyphens included.
     */
    public static final String OPEN = "Open";
    public static final String WEP = "WEP";
    public static final String WPA_PERSONAL = "WPA-Personal";
    public static final String WPA_ENTERPRISE = "WPA-Enterprise";
    public static final String WPA2_PERSONAL = "WPA2-Personal";
    public static final String WPA2_ENTERPRISE = "WPA2-Enterprise";

    /**
     * Braced GUID strings that pair by name with the factor indices above, so FINGERPRINT_FACTOR
     * (1) goes with FINGERPRINT_FACTOR_VALUE.
     */
    public static final String PIN_FACTOR_VALUE = "{D6886603-9D2F-4EB2-B667-1971041FA96B}";
    public static final String FINGERPRINT_FACTOR_VALUE = "{BEC09223-B018-416D-A0AC-523971B639F5}";
    public static final String FACIAL_RECOGNITION_VALUE = "{8AF662BF-65A0-4D0A-A540-A338A999D36F}";
    public static final String TRUSTED_SIGNAL_FACTOR_VALUE = "{27FBDB57-B613-4AF2-9D7E-4FA7A66C21AD}";

    public static final int AUTH_MODE = 0;
    public static final int DEVICE_LOCK_AUTH = 1;

}
