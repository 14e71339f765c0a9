/*
 * Opens a SimpleSelectionDialog without blocking, adds one available item through the Add button,
 * presses OK and checks the resulting selection.
 */
package com.ti.dvt.ui.dialogs;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

class SimpleSelectionDialogTest {

    /**
     * Searches the control tree depth-first for the first button labelled "OK"; returns null when
     * there is none.
     */
    static Button ok(Control control) {
        if (control instanceof Button && "OK".equals(((Button) control).getText()))
            return (Button) control;
        if (control instanceof org.eclipse.swt.widgets.Composite)
            for (Control child : ((org.eclipse.swt.widgets.Composite) control).getChildren()) {
                Button b = ok(child);
                if (b != null)
                    return b;
            }
        return null;
    }

    @Test
    void movesTheChosenItemsToTheSelection() {
        Shell shell = new Shell(Display.getDefault());
        try {
            SimpleSelectionDialog dialog = new SimpleSelectionDialog(shell, "Columns", null, "Choose", "Available",
                    "Shown", new String[] { "Time", "Value", "Count" }, new String[] { "State" });
            dialog.setBlockOnOpen(false);
            dialog.open();
            dialog.getLeftList().setSelection(1);
            dialog.getAddButton().notifyListeners(SWT.Selection, new Event());
            ok(dialog.getShell()).notifyListeners(SWT.Selection, new Event());
            // Index 1 of the available list is "Value"; it comes after "State", which was already
            // in the selection.
            assertArrayEquals(new String[] { "State", "Value" }, dialog.getSelection());
        } finally {
            // Disposing the parent shell also disposes the dialog's shell, which is its child.
            shell.dispose();
        }
    }
}
