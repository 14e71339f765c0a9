/*
 * Sorts a three-row table through the dialog and checks the row order that results.
 */
package com.ti.dvt.ui.internal;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class TableSortDialogTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own shell, disposed after
     * it.
     */
    Shell shell = new Shell(Display.getDefault());

    @AfterEach
    void close() {
        shell.dispose();
    }

    /**
     * Gathers the control and all its descendants depth-first, so the combos come in the order the
     * dialog created them.
     */
    static void collect(Control c, java.util.List<Control> out) {
        out.add(c);
        if (c instanceof Composite)
            for (Control child : ((Composite) c).getChildren())
                collect(child, out);
    }

    @Test
    void sortChosenInTheDialogOrdersTheRows() {
        TableViewer viewer = new TableViewer(shell, SWT.NONE);
        new TableColumn(viewer.getTable(), SWT.NONE).setText("Name");
        new TableColumn(viewer.getTable(), SWT.NONE).setText("Group");
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        viewer.setLabelProvider(new TableLabelProvider());
        MultiSorter sorter = new MultiSorter();
        sorter.setEnable(true);
        viewer.setSorter(sorter);
        viewer.setInput(new Object[] { new Object[] { "b", "x" }, new Object[] { "a", "y" }, new Object[] { "c", "x" } });

        TableSortDialog dialog = new TableSortDialog(shell, sorter, new String[] { "Name", "Group" });
        dialog.setBlockOnOpen(false);
        dialog.open();
        java.util.List<Control> controls = new java.util.ArrayList<Control>();
        collect(dialog.getShell(), controls);
        // The dialog creates a field combo then a direction combo per level, so combos[0] and
        // combos[1] are the first level and combos[2] the second; field index 2 is "Group", after
        // "(none)" and "Name".
        Combo[] combos = controls.stream().filter(c -> c instanceof Combo).toArray(Combo[]::new);
        combos[0].select(2); // sort by Group
        combos[1].select(1); // descending
        combos[2].select(1); // then by Name, ascending
        Button ok = (Button) controls.stream().filter(c -> c instanceof Button && "OK".equals(((Button) c).getText()))
                .findFirst().get();
        ok.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());

        assertTrue(dialog.isDirty());
        viewer.refresh();
        String[] names = new String[3];
        for (int i = 0; i < 3; i++)
            names[i] = viewer.getTable().getItem(i).getText(0);
        // Group descending puts row a (group y) before the x rows, and Name ascending orders those
        // as b, c, giving a, b, c.
        assertArrayEquals(new String[] { "a", "b", "c" }, names);
    }
}
