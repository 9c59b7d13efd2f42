package com.me.devicemanagement.framework.webclient.common;

public class FileUploadUtil {

    private static final String INVALID_CHARACTERS = "/\\:*?\"<>|";

    /**
     * True when the name could escape its folder or is not a plain file name: path separators,
     * "..", control characters or characters not allowed in file names.
     */
    public static boolean hasVulnerabilityInFileName(String fileName) {
        if (fileName == null) {
            return false;
        }
        if (fileName.contains("..")) {
            return true;
        }
        for (char ch : fileName.toCharArray()) {
            if (ch < 0x20 || INVALID_CHARACTERS.indexOf(ch) >= 0) {
                return true;
            }
        }
        return false;
    }
}
