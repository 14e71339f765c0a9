/*
 * Checks FmtUtil's formatting by selector and its hex parsing, plus NumUtil's order of magnitude,
 * against fixed values.
 */
package com.ti.dvt.ui.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.concurrent.atomic.AtomicLong;

import org.junit.jupiter.api.Test;

class FmtUtilTest {

    @Test
    void formatsBySelector() throws Exception {
        assertEquals("0xFF", FmtUtil.format(Long.valueOf(255), FmtUtil.HEX));
        // A fractional value in hex loses its fraction: 12.7 is shown as 0xC.
        assertEquals("0xC", FmtUtil.format(Double.valueOf(12.7), FmtUtil.HEX));
        assertEquals(FmtUtil.NONE_STR, FmtUtil.format(Long.valueOf(5), FmtUtil.NONE));
        assertEquals("42", FmtUtil.format(Long.valueOf(42), (Object) null));
        assertEquals("0xFF", FmtUtil.format(new AtomicLong(255), FmtUtil.HEX));
        // A time shown in another unit than it is stored in is converted once.
        assertEquals("2,000", FmtUtil.format(2L, FmtUtil.TIME + " ms!us!#,##0"));
        assertEquals("1,500", FmtUtil.format(1.5, Double.NaN, FmtUtil.TIME + " ms!us!#,##0"));
    }

    @Test
    void parsesNumbersAndOrders() {
        assertEquals(255, FmtUtil.parseHex("0xff"));
        // The order of magnitude is the base-ten exponent: 1234 is 1.234e3 and 0.05 is 5e-2.
        assertEquals(3, NumUtil.calculateOOM(1234));
        assertEquals(-2, NumUtil.calculateOOM(0.05));
    }
}
