/*
 * Checks that setting colours on clones of a LineProp and an AxisProp leaves each original's Color
 * objects in place. The three live colours are captured first, the clones are set to yellow and
 * then dropped, and each original getter must still return the same instance, not disposed.
 */
package com.ti.dvt.ui.views.core;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.junit.jupiter.api.Test;

/** The property dialogs edit a clone of a graph's properties and axes, and Cancel drops the clone. */
class PropCopyTest {

    @Test
    void aColourSetOnTheCopyLeavesTheGraphsColours() throws Exception {
        LineProp line = new LineProp();
        AxisProp axis = new AxisProp();
        Color[] live = { line.getBackgroundColor(), line.getForegroundColor(), axis.getForegroundColor() };
        RGB yellow = new RGB(255, 255, 0);
        LineProp copy = (LineProp) line.clone();
        copy.setBackgroundRGB(yellow);
        copy.setForegroundRGB(yellow);
        ((AxisProp) axis.clone()).setForegroundRGB(yellow);
        Color[] after = { line.getBackgroundColor(), line.getForegroundColor(), axis.getForegroundColor() };
        for (int i = 0; i < live.length; i++) {
            assertFalse(live[i].isDisposed(), "colour " + i);
            assertSame(live[i], after[i]);
        }
    }
}
