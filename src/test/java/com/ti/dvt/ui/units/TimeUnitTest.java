package com.ti.dvt.ui.units;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class TimeUnitTest {

    @Test
    void convertsBetweenTimeUnits() throws Exception {
        UnitConversion ms = TimeUnit.getInstance("ms");
        ms.setAutomatic(false);
        ms.setOutputUnit("us");
        ms.setFrequencyInHz(1);
        assertEquals(1500, ms.convert(1.5), 1e-9);
    }

    @Test
    void cyclesNeedTheFrequency() throws Exception {
        UnitConversion cycles = TimeUnit.getInstance("cycles");
        cycles.setAutomatic(false);
        cycles.setOutputUnit("us");
        cycles.setFrequencyInHz(100000000);
        assertEquals(1, cycles.convert(100), 1e-9);
        // Another view's column in seconds leaves this one's conversion as it was.
        TimeUnit.getInstance("s");
        assertEquals(1, cycles.convert(100), 1e-9);
        cycles.setFrequencyInHz(0);
        assertThrows(UnitConversion.ConversionException.class, () -> cycles.convert(100));
        // Into cycles, every call multiplies by the frequency, not only the first.
        UnitConversion us = TimeUnit.getInstance("us");
        us.setAutomatic(false);
        us.setOutputUnit("cycles");
        us.setFrequencyInHz(2000000);
        assertEquals(6, us.convert(3), 1e-9);
        assertEquals(6, us.convert(3), 1e-9);
    }

    @Test
    void theAutomaticAxisUnitFollowsTheCallsOwnInputUnit() {
        // A call in seconds leaves the shared seconds entry, its probe, with "s" as its input unit.
        TimeUnit.getInstance(4, 81, 10, "s", Double.NaN);
        // 4000 to 81000 cycles at 2 MHz span 2 to 40.5 ms, fewer whole seconds than ticks: ms.
        assertEquals("ms", TimeUnit.getInstance(4000, 81000, 10, "cycles", 2000000).getName());
    }

    @Test
    void theSplitDisplayUnitShowsWholeParts() throws Exception {
        UnitConversion column = TimeUnit.getInstance("us");
        column.setAutomatic(false);
        column.setOutputUnit("s,ms,us,ns");
        column.setFrequencyInHz(1000000);
        assertEquals("800us ", column.asString(800));
        assertEquals("1ms 100us ", column.asString(1100));
    }
}
