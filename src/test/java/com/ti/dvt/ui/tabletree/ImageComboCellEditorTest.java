/*
 * Drives the icon editor made by createImageBoxEditor on its own and inside a table viewer. The
 * first test checks how texts map to indexes and that a choice is applied once; the second checks
 * that a choice made after a focus loss still reaches the cell modifier.
 */
package com.ti.dvt.ui.tabletree;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;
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
            // Counts applyEditorValue calls; the array lets the anonymous listener change the
            // count.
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
            // The editor takes an item's text and reports its index; a text that is no item comes
            // back unchanged.
            editor.setValue("warning");
            assertEquals(1, editor.getValue());
            editor.setValue("unknown");
            assertEquals("unknown", editor.getValue());

            ImageCombo combo = (ImageCombo) editor.getControl();
            combo.select(0);
            // Firing Selection on the combo does what a pick in the drop-down list does after
            // calling select, so the editor's listener applies index 0 exactly once.
            combo.notifyListeners(SWT.Selection, new Event());
            assertEquals(1, applied[0]);
            assertEquals(0, editor.getValue());
            assertEquals("error", combo.getText());
        } finally {
            shell.dispose();
        }
    }

    @Test
    void anIconChosenAfterTheListTakesTheFocusReachesTheViewer() {
        Shell shell = new Shell(Display.getDefault());
        try {
            Image[] images = { new Image(shell.getDisplay(), 16, 16), new Image(shell.getDisplay(), 16, 16) };
            TableViewer viewer = new TableViewer(shell);
            new TableColumn(viewer.getTable(), SWT.NONE).setWidth(100);
            final Object[] row = { "error" };
            viewer.setContentProvider(ArrayContentProvider.getInstance());
            viewer.setLabelProvider(new LabelProvider());
            // The property names the column to the cell modifier, whose getValue starts the editor
            // at "error" and whose modify stores what the editor applies.
            viewer.setColumnProperties(new String[] { "icon" });
            viewer.setCellEditors(new CellEditor[] { new TableTreeConfigViewer(shell).createImageBoxEditor(
                    viewer.getTable(), new String[] { "error", "warning" }, images) });
            viewer.setCellModifier(new ICellModifier() {
                public boolean canModify(Object element, String property) {
                    return true;
                }

                public Object getValue(Object element, String property) {
                    return row[0];
                }

                public void modify(Object element, String property, Object value) {
                    row[0] = value;
                }
            });
            viewer.setInput(new Object[] { "row" });
            // Activates the cell editor for the row's only column.
            viewer.editElement("row", 0);
            ImageCombo combo = (ImageCombo) viewer.getCellEditors()[0].getControl();
            // The drop-down list takes the focus from the combo.
            combo.notifyListeners(SWT.FocusOut, new Event());
            combo.select(1);
            combo.notifyListeners(SWT.Selection, new Event());
            // The stored value must be the chosen index 1, so the focus loss before it must not
            // have ended the edit with the old value.
            assertEquals(1, row[0]);
        } finally {
            shell.dispose();
        }
    }
}
