package com.adventnet.sym.server.mdm;

import java.util.Base64;

/**
 * Helpers for values carried in Apple MDM plists.
 */
public class PlistWrapper {

    /**
     * Decodes base64 data (such as the APNs device token) and returns it as lowercase hex; null
     * for null input.
     */
    public static String getDecodedBase64HexValue(String base64Value) {
        if (base64Value == null) {
            return null;
        }
        byte[] decoded = Base64.getMimeDecoder().decode(base64Value);
        StringBuilder hex = new StringBuilder();
        for (byte b : decoded) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
