/*
 * Converts a byte count to a larger unit by dividing it by a SizeUnit scale.
 */
package com.me.devicemanagement.onpremise.server.logger.utils;

import com.me.devicemanagement.framework.utils.unit.SizeUnit;

/**
 * Byte counts in larger units (1024 based).
 */
public class UnitConverter {

    public static double bytesToGigaBytes(long bytes) {
        // The cast keeps fractions instead of truncating.
        return (double) bytes / SizeUnit.GIGABYTE_SCALE;
    }

    public static double bytesToMegaBytes(long bytes) {
        return (double) bytes / SizeUnit.MEGABYTE_SCALE;
    }
}
