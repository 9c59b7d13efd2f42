package com.me.devicemanagement.framework.server.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Encoding of untrusted values placed into URLs.
 */
public class DMIAMEncoder {

    /**
     * Encodes the value as one URL query or path component (UTF-8, spaces as %20).
     */
    public static String encodeURL(String value) {
        if (value == null) {
            return null;
        }
        return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20");
    }
}
