/*
 * Checks SizeUnit with a factor of 1024: 1.5 GB gives 1536 MB and 2048 KB gives 2 MB.
 * toReadableFormat drops the fraction rather than rounding, so 1.5 KB shows as "1 KB", 2.5 GB as
 * "2 GB" and 1023.9 bytes as "1023 bytes".
 */
package com.me.devicemanagement.framework.utils.unit;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class SizeUnitTest {

    @Test
    void convertsBetweenUnits() {
        assertEquals(1536L, SizeUnit.GIGABYTE.toMegabyte(1.5f).toLong());
        assertEquals(2.0f, SizeUnit.KILOBYTE.toMegabyte(2048f).toFloat());
    }

    @Test
    void readableFormatUsesWholeUnits() {
        assertEquals("1 KB", SizeUnit.KILOBYTE.toReadableFormat(1.5f));
        assertEquals("1023 bytes", SizeUnit.BYTE.toReadableFormat(1023.9f));
        assertEquals("2 GB", SizeUnit.GIGABYTE.toReadableFormat(2.5f));
    }
}
