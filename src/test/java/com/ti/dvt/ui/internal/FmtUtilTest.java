package com.ti.dvt.ui.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class FmtUtilTest {

    @Test
    void formatsBySelector() throws Exception {
        assertEquals("0xFF", FmtUtil.format(Long.valueOf(255), FmtUtil.HEX));
        assertEquals("0xC", FmtUtil.format(Double.valueOf(12.7), FmtUtil.HEX));
        assertEquals(FmtUtil.NONE_STR, FmtUtil.format(Long.valueOf(5), FmtUtil.NONE));
        assertEquals("42", FmtUtil.format(Long.valueOf(42), (Object) null));
    }

    @Test
    void parsesNumbersAndOrders() {
        assertEquals(255, FmtUtil.parseHex("0xff"));
        assertEquals(3, NumUtil.calculateOOM(1234));
        assertEquals(-2, NumUtil.calculateOOM(0.05));
    }
}
