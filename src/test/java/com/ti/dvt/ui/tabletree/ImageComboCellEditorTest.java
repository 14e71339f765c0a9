package com.ti.dvt.ui.tabletree;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/** The Icon column's editor of the event-category tab, made by TableTreeConfigViewer.createImageBoxEditor. */
class ImageComboCellEditorTest {

    @Test
    void choosingAnIconAppliesItsIndex() {
        Shell shell = new Shell(Display.getDefault());
        try {
            Image[] images = { new Image(shell.getDisplay(), 16, 16), new Image(shell.getDisplay(), 16, 16) };
            CellEditor editor = new TableTreeConfigViewer(shell).createImageBoxEditor(shell,
                    new String[] { "error", "warning" }, images);
            final int[] applied = { 0 };
            editor.addListener(new ICellEditorListener() {
                public void applyEditorValue() {
                    applied[0]++;
                }

                public void cancelEditor() {
                }

                public void editorValueChanged(boolean oldValidState, boolean newValidState) {
                }
            });
            editor.setValue("warning");
            assertEquals(1, editor.getValue());
            editor.setValue("unknown");
            assertEquals("unknown", editor.getValue());

            ImageCombo combo = (ImageCombo) editor.getControl();
            combo.select(0);
            combo.notifyListeners(SWT.Selection, new Event());
            assertEquals(1, applied[0]);
            assertEquals(0, editor.getValue());
            assertEquals("error", combo.getText());
        } finally {
            shell.dispose();
        }
    }
}
