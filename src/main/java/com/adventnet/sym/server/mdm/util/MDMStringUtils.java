package com.adventnet.sym.server.mdm.util;

public class MDMStringUtils {

    /**
     * True for null, "" and a string of only whitespace.
     */
    public static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }
}
