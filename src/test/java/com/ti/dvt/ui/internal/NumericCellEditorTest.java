/*
 * Checks that the editor a NumericPropertyDescriptor creates for the Properties view takes a value
 * given as a string and gives back the same string.
 */
package com.ti.dvt.ui.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/** The spinner that NumericPropertyDescriptor gives the Properties view. */
class NumericCellEditorTest {

    @Test
    void showsTheStringValueItGivesBack() {
        // The editor needs a parent control; the shell is disposed in finally, pass or fail.
        Shell shell = new Shell(Display.getDefault());
        try {
            CellEditor editor = new NumericPropertyDescriptor("width", "Width", 0, SWT.NONE,
                    new int[] { 0, 0, 100, 0, 1, 10 }).createPropertyEditor(shell);
            // The value goes in and comes back as a String, not as a number.
            editor.setValue("42");
            assertEquals("42", editor.getValue());
        } finally {
            shell.dispose();
        }
    }
}
