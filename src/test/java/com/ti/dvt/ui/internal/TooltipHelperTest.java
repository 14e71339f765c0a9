/*
 * Shows two tips in a row for the same hover source and checks that the second replaces the first
 * in the popup.
 */
package com.ti.dvt.ui.internal;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.Label;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

class TooltipHelperTest {

    @Test
    void secondHoverOverTheSameFigureShowsTheNewTip() {
        Shell shell = new Shell(Display.getDefault());
        try {
            FigureCanvas canvas = new FigureCanvas(shell);
            Label source = new Label("data");
            canvas.setContents(source);
            TooltipHelper helper = new TooltipHelper(canvas);
            Label first = new Label("first");
            Label second = new Label("a longer second tip");
            helper.displayToolTipNear(source, first, 10, 10);
            helper.displayToolTipNear(source, second, 40, 20);
            assertTrue(helper.isShowing());
            // Replacing the popup contents takes the first tip out of it, so it has no parent
            // left.
            assertNull(first.getParent());
            assertTrue(second.getParent() != null && second.isShowing());
            // The helper is disposed while its control still exists.
            helper.dispose();
        } finally {
            shell.dispose();
        }
    }
}
