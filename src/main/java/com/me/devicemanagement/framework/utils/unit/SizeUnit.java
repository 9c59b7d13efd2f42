/*
 * Converts sizes between byte, kilobyte, megabyte, gigabyte and terabyte on binary scales of 1024,
 * returning each result as a SizeUnitOutput that keeps the target unit for printing. Every toX
 * method and toReadableFormat pass through convert, which multiplies into bytes and divides by the
 * target scale in float arithmetic.
 */
package com.me.devicemanagement.framework.utils.unit;

import org.apache.commons.io.FileUtils;

public enum SizeUnit {
    /**
     * The scales are read through the qualified name because the constants are built before the
     * static fields; this works because each scale is a compile-time constant.
     */
    BYTE(SizeUnit.BYTE_SCALE,"B"),KILOBYTE(SizeUnit.KILOBYTE_SCALE,"KB"),MEGABYTE(SizeUnit.MEGABYTE_SCALE,"MB"),GIGABYTE(SizeUnit.GIGABYTE_SCALE,"GB"),TERABYTE(SizeUnit.TERABYTE_SCALE,"TB");
    public static final long BYTE_SCALE = 1;
    public static final long KILOBYTE_SCALE = 1024;
    public static final long MEGABYTE_SCALE = 1024 * KILOBYTE_SCALE;
    public static final long GIGABYTE_SCALE = 1024 * MEGABYTE_SCALE;
    public static final long TERABYTE_SCALE = 1024 * GIGABYTE_SCALE;
    private final long scale;
    private final String unitName;

    SizeUnit(long bytes, String unitName) {
        this.scale = bytes;
        this.unitName = unitName;
    }

    public long getScale() {
        return this.scale;
    }

    public String getUnitName() {
        return this.unitName;
    }

    public SizeUnitOutput toByte(float fromSize){
        return convert(this,BYTE,fromSize);
    }

    public SizeUnitOutput toKilobyte(float fromSize){
        return convert(this,KILOBYTE,fromSize);
    }

    public SizeUnitOutput toMegabyte(float fromSize){
        return convert(this,MEGABYTE,fromSize);
    }

    public SizeUnitOutput toGigabyte(float fromSize){
        return convert(this,GIGABYTE,fromSize);
    }

    public SizeUnitOutput toTerabyte(float fromSize){
        return convert(this,TERABYTE,fromSize);
    }

    public static SizeUnitOutput convert(SizeUnit fromSizeUnit, SizeUnit toSizeUnit, float fromSize){
        // Example: GIGABYTE to MEGABYTE of 1.5 gives 1.5 * 1073741824 / 1048576 = 1536; float
        // keeps only about seven significant digits.
        return new SizeUnitOutput(toSizeUnit,(fromSize*fromSizeUnit.getScale())/toSizeUnit.getScale());
    }

    public String toReadableFormat(float sizeInThisUnit) {
        // BYTE input is truncated by the cast and other units are rounded; byteCountToDisplaySize
        // then prints whole units, so 1.5 GB shows as "1 GB".
        long sizeInBytes = this==BYTE?(long)sizeInThisUnit:SizeUnit.convert(this, BYTE, sizeInThisUnit).toLong();
        return FileUtils.byteCountToDisplaySize(sizeInBytes);
    }

}
