package com.me.mdm.server.apps;

/**
 * Compares dotted iOS app version strings numerically, part by part ("1.10" is above "1.9", and
 * missing parts count as 0). Non-numeric characters in a part are ignored.
 */
public class IOSAppVersionChecker {

    public IOSAppVersionChecker() {
    }

    public boolean isVersionNumberGreaterOrEqual(String version, String compareVersion) {
        if (version == null || version.trim().isEmpty()) {
            return false;
        }
        if (compareVersion == null || compareVersion.trim().isEmpty()) {
            return true;
        }
        String[] parts = version.trim().split("\\.");
        String[] compareParts = compareVersion.trim().split("\\.");
        int length = Math.max(parts.length, compareParts.length);
        for (int i = 0; i < length; i++) {
            long part = i < parts.length ? toNumber(parts[i]) : 0;
            long comparePart = i < compareParts.length ? toNumber(compareParts[i]) : 0;
            if (part != comparePart) {
                return part > comparePart;
            }
        }
        return true;
    }

    private long toNumber(String part) {
        String digits = part.replaceAll("[^0-9]", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }
}
