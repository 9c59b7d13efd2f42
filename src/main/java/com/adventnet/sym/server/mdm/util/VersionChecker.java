/*
 * Compares dotted version strings numerically: each is split on dots, every part is reduced to its
 * digits, and parts are compared left to right with absent parts counted as 0.
 */
package com.adventnet.sym.server.mdm.util;

/**
 * Compares dotted version strings numerically, part by part ("7.1" is above "7.0.9", missing
 * parts count as 0). Non-numeric characters in a part are ignored.
 */
public class VersionChecker {

    public boolean isGreaterOrEqual(String version, String compareVersion) {
        return compare(version, compareVersion) >= 0;
    }

    private int compare(String version, String compareVersion) {
        String[] parts = version == null ? new String[0] : version.trim().split("\\.");
        String[] compareParts = compareVersion == null ? new String[0] : compareVersion.trim().split("\\.");
        int length = Math.max(parts.length, compareParts.length);
        for (int i = 0; i < length; i++) {
            // For "7.1" against "7.0.9", index 1 gives 1 > 0 and returns 1 before the third part
            // is read; "7.0" against "7" ties at 0.
            long part = i < parts.length ? toNumber(parts[i]) : 0;
            long comparePart = i < compareParts.length ? toNumber(compareParts[i]) : 0;
            if (part != comparePart) {
                return part > comparePart ? 1 : -1;
            }
        }
        return 0;
    }

    private long toNumber(String part) {
        String digits = part.replaceAll("[^0-9]", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }
}
