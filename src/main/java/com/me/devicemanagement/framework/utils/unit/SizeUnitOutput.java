/*
 * Holds a converted size with its unit and prints it through a new DecimalFormat on each call,
 * with or without the unit name.
 */
package com.me.devicemanagement.framework.utils.unit;

import java.text.DecimalFormat;

public class SizeUnitOutput {
    private final SizeUnit unitType;
    private final float unit;

    /**
     * Package-private, so in the shown code only SizeUnit.convert creates instances.
     */
    SizeUnitOutput(SizeUnit unitType, float unit) {
        this.unitType = unitType;
        this.unit = unit;
    }

    public static String format(float number, String formatString) {
        DecimalFormat decimalFormat = new DecimalFormat(formatString);
        return decimalFormat.format(number);
    }

    @Override
    public String toString() {
        // The default pattern keeps up to two decimals with half-even rounding: 1536.0 prints
        // "1536 MB" and 0.125 prints "0.12 MB".
        return format(unit, "#.##") + " " + unitType.getUnitName();
    }

    public String toString(String formatString) {
        return format(unit, formatString) + " " + unitType.getUnitName();
    }

    public String toString(String formatString, boolean sizeUnitRequired) {
        return sizeUnitRequired ? toString(formatString) : format(unit, formatString);
    }

    public float toFloat() {
        return unit;
    }

    public long toLong() {
        // rounded as a double: Math.round(float) gives an int, which stops at 2 GB in bytes
        return Math.round((double) unit);
    }
}
