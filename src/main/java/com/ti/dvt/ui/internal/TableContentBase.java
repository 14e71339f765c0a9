/*
 * Builds the columns of a JFace table or tree viewer from grid metadata whenever the viewer's
 * input changes, and acts as a cell modifier that by default allows no edits. inputChanged drops
 * listeners on the old input, and then updateColumns asks the overridable hooks getTableMeta,
 * getColumnMeta and getLabelProvider what to show. It then disposes the old columns and creates
 * row-header columns followed by content columns. After that it wires up the property names, cell
 * editors, label provider and a shared MultiSorter, and resets sort priorities through the
 * TreeGrid given to setContext. The row-header count from the latest rebuild is kept and exposed
 * by getRowHeaderCount. For flat tables, a TableCursor with a read-only text overlay is created
 * once so that a double-click can show the text of one cell.
 */
package com.ti.dvt.ui.internal;

import com.ti.util.helper.DVTHelper;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ControlEditor;
import org.eclipse.swt.custom.TableCursor;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

/**
 * Base implements IContentProvider and ICellModifier, but subclass still need to implement
 * IStructuredContentProvider, ITreeContentProvider, or ILazyContentProvider.
 * 
 */
public class TableContentBase implements IContentProvider, ICellModifier {
    /**
     * Shared empty result for the column hooks. updateColumns treats an empty array differently
     * from null: empty still builds the row-header columns, while null hides headers and leaves no
     * columns.
     */
    public static final GridColumnMeta[] emptyColumn = new GridColumnMeta[0];
    /**
     * Owning grid, set by setContext. While it is null, sort UI refreshes are skipped, row headers
     * are hidden and the column listener lookups return null.
     */
    TreeGrid treegrid;
    /**
     * Number of leading row-header columns from the last rebuild that got past the null checks.
     * Viewer column indices below it are row headers, and the higher ones map to content columns.
     */
    private int rowHeaderCount = 0;
    /**
     * Created on first use in getSorter and then reused for every later input, so sort state lives
     * with this provider rather than with one input.
     */
    private MultiSorter sorter;

    public void setContext(TreeGrid tg) {
        treegrid = tg;
    }

    /**
     * Old-input listeners are removed even when the new input is null. Columns are rebuilt and a
     * listener registered only for a non-null input, so clearing the input leaves the previous
     * columns in place. Any viewer that is not a TreeViewer is cast to TableViewer.
     */
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        unregisterInputListener(oldInput);

        if (newInput != null) {
            if (viewer instanceof TreeViewer) {
                updateColumns((TreeViewer) viewer, newInput);
            } else {
                updateColumns((TableViewer) viewer, newInput);
            }
            registerInputListener(newInput);
        }
    }

    public void dispose() {
        // do nothing
    }

    /**
     * Hook called with each non-null new input after its columns are built. It pairs with
     * unregisterInputListener, which receives every old input, including null.
     */
    public void registerInputListener(Object newInput) {

    }

    public void unregisterInputListener(Object oldInput) {

    }

    /**
     * A null result makes updateColumns hide headers and grid lines and return before any column
     * is disposed or created.
     */
    public GridMeta getTableMeta(Object input) {
        return null;
    }

    /**
     * tableWidth is the control's current width, or the meta default width when the control has
     * not been sized yet.
     */
    public GridColumnMeta[] getColumnMeta(Object input, GridMeta gridMeta, Composite parent, int tableWidth) {
        return emptyColumn;
    }

    public GridColumnMeta[] getDefaultColumnMeta(Object input, GridMeta gridMeta, int tableWidth) {
        return emptyColumn;
    }

    public void applyGridColumnChanges(Object input, ArrayList<GridColumnMeta> change,
            ArrayList<GridColumnMeta> changeDefault) {
        // default don't support on the fly update, input have to be reset to makeit working
    }

    /**
     * The result is installed on the viewer as is. A TableLabelProvider first receives this
     * provider as its context.
     */
    public IBaseLabelProvider getLabelProvider(Object input, GridMeta gridMeta) {
        return null;
    }

    /**
     * The input is ignored, so every call returns the same sorter instance.
     */
    public ViewerSorter getSorter(Object input) {
        if (sorter == null) {
            sorter = new MultiSorter();
        }
        return sorter;
    }

    /**
     * Subclasses may install another sorter here. updateColumns reads the viewer's sorter back
     * afterwards and resets priorities only when it is a MultiSorter.
     */
    protected void hookSorter(TableViewer viewer, Object input) {
        viewer.setSorter(getSorter(input));
    }

    protected void hookSorter(TreeViewer viewer, Object input) {
        viewer.setSorter(getSorter(input));
    }

    /**
     * Passes the top priority captured before the reset so the grid can update its header sort
     * indicators, then re-sorts the viewer.
     */
    private void doSortUpdate(int oldTopPriority, Viewer viewer, Object input) {
        if (treegrid != null) {
            treegrid.updateSortUI(oldTopPriority);
            treegrid.sortRefresh(viewer, input);
        }
    }

    public final int getRowHeaderCount() {
        return rowHeaderCount;
    }

    private boolean getShowRowHeader() {
        if (treegrid != null) {
            return treegrid.getShowRowHeader();
        }
        return false;
    }

    private SelectionListener getTableHeaderListener() {
        if (treegrid != null) {
            return treegrid.getTableHeaderListener();
        }
        return null;
    }

    private ControlListener getTableControlListener() {
        if (treegrid != null) {
            return treegrid.getTableControlListener();
        }
        return null;
    }

    /**
     * The order matters. Old columns are disposed before new ones are inserted at explicit
     * indices, and the cell editors, label provider and sorter are set only after all columns
     * exist.
     */
    protected void updateColumns(TableViewer viewer, Object newInput) {
        TableViewer tv = viewer;
        Table table = tv.getTable();
        GridMeta tableMeta = getTableMeta(newInput);
        // The meta is stored on the widget even when it is null, so lookups on the table never see
        // the previous input's meta.
        table.setData("GridMeta", tableMeta);
        if (tableMeta == null) {
            table.setHeaderVisible(false);
            table.setLinesVisible(false);
            return;
        }

        // for first time when initially it was null
        int clientWidth = table.getSize().x;
        if (clientWidth == 0) {
            clientWidth = tableMeta.getDefaultWidth();
        }

        GridColumnMeta[] colMeta = getColumnMeta(newInput, tableMeta, table, clientWidth);

        int oldTableColumnCount = table.getColumnCount();
        // Columns are disposed from last to first so the indices still to be visited stay valid. A
        // failure on one column is ignored and the loop moves on.
        for (int i = oldTableColumnCount; --i >= 0;)
            if (!table.getColumn(i).isDisposed()) {
                try {
                    table.getColumn(i).dispose();
                } catch (Exception e) {
                    continue;
                }
            }

        // A null result is checked only after disposal, so it leaves the table with no columns at
        // all.
        if (colMeta == null) {
            table.setHeaderVisible(false);
            table.setLinesVisible(false);
            return;
        }

        // A new layout per rebuild holds exactly one pixel entry for each column created below, in
        // the same order.
        TableLayout layout = new TableLayout();
        table.setLayout(layout);

        rowHeaderCount = tableMeta.getRowHeaderCount();
        // For example, 2 row headers and 5 content metas give 7 columns. Indices 0 and 1 take
        // tableMeta.getRowHeader, and indices 2 to 6 take colMeta[0] to colMeta[4].
        int newColumnCount = colMeta.length + rowHeaderCount;
        String[] colProps = new String[newColumnCount];
        CellEditor[] cellEditors = new CellEditor[newColumnCount];
        for (int index = 0; index < newColumnCount; index++) {
            GridColumnMeta cm = null;
            if (index < rowHeaderCount) {
                cm = tableMeta.getRowHeader(index);
                // Row headers are pinned in place, follow the grid's show-row-header flag and
                // never get a cell editor.
                cm.setMovable(false);
                cm.setVisible(getShowRowHeader());
                colProps[index] = cm.getPropertyName();
                cellEditors[index] = null;
            } else {
                cm = colMeta[index - rowHeaderCount];
                colProps[index] = cm.getPropertyName();
                cellEditors[index] = cm.getEditor();
            }
            TableColumn tc = new TableColumn(table, SWT.NONE, index);

            updateColumn(cm, tc);
            // The width recorded is whatever updateColumn left after packing and applying the meta
            // width, with 0 for hidden columns.
            layout.addColumnData(new ColumnPixelData(tc.getWidth(), tc.getResizable(), false));
            tc.setData("GridColumnMeta", cm);

            // Only content columns get header-click and resize listeners.
            if (index >= rowHeaderCount) {
                tc.addSelectionListener(getTableHeaderListener());
                tc.addControlListener(getTableControlListener());
            }

        }

        // Headers and grid lines are shown only if at least one content column exists. On Linux
        // and macOS, grid lines stay off regardless of the meta.
        table.setHeaderVisible(tableMeta.getHeaderVisible() && colMeta.length > 0);
        if (DVTHelper.isLinux() || DVTHelper.isMac())
            table.setLinesVisible(false);
        else {
            table.setLinesVisible(tableMeta.getLinesVisible() && colMeta.length > 0);
        }

        // Property names and cell editors are parallel by column index, and row-header slots hold
        // null editors.
        tv.setColumnProperties(colProps);
        tv.setCellEditors(cellEditors);
        tv.setCellModifier(this);

        IBaseLabelProvider decorator = getLabelProvider(newInput, tableMeta);
        if (decorator instanceof TableLabelProvider) {
            ((TableLabelProvider) decorator).setContext(this);

        }
        tv.setLabelProvider(decorator);

        hookSorter(tv, newInput);

        ViewerSorter vs = tv.getSorter();
        if (vs == null) {
            vs = getSorter(null);
        }
        // Priorities are reset only when there is at least one content column. If the viewer has
        // no sorter, the provider's own MultiSorter is reset instead.
        if (vs instanceof MultiSorter && newColumnCount > rowHeaderCount) {
            MultiSorter ms = (MultiSorter) vs;
            int oldTopPriority = ms.getTopPriority();
            ms.resetPriorities();
            doSortUpdate(oldTopPriority, tv, newInput);
        }

        // The cursor, its text control and the table listeners are created once per table and
        // reused for later inputs.
        if (table.getData("TableCursor") != null) {
            // The layout is still applied before this early return so the new column widths take
            // effect.
            layout.layout(table, false);
            return;
        }

        // We should be able to edit the value of selected cells in the Table
        final TableCursor cursor = new TableCursor(table, SWT.NONE);
        table.setData("TableCursor", cursor);
        // The grab flags make the text overlay fill the whole cell under the cursor.
        final ControlEditor editor = new ControlEditor(cursor);
        final Text text = new Text(cursor, SWT.MULTI | SWT.READ_ONLY | SWT.RIGHT);

        editor.grabHorizontal = true;
        editor.grabVertical = true;

        // Pressing ESC or losing focus hides the cursor, whether it happens on the cursor, the
        // text overlay or the table.
        cursor.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.character == SWT.ESC) {
                    cursor.setVisible(false);
                }
            }
        });
        cursor.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                cursor.setVisible(false);
            }
        });
        // The cursor starts hidden, and only a double-click on the table shows it.
        cursor.setVisible(false);

        text.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.character == SWT.ESC) {
                    cursor.setVisible(false);
                }
            }
        });
        text.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                cursor.setVisible(false);
            }
        });
        editor.setEditor(text);
        text.setFocus();

        table.addMouseListener(new MouseListener() {

            public void mouseDoubleClick(MouseEvent e) {

                // Double-clicks on an empty table are ignored because there is no row to place the
                // cursor on.
                if (table.getItemCount() == 0) {
                    return;
                }
                TableItem[] selection = table.getSelection();

                // With nothing selected, the row at the top of the visible area is used.
                TableItem row = (selection.length == 0) ? table.getItem(table.getTopIndex()) : selection[0];
                final int column = findColumn(table, e.x);
                cursor.setVisible(true);
                cursor.setSelection(row, column);
                // The table selection follows the cursor's row so both highlight the same item.
                table.setSelection(new TableItem[] { cursor.getRow() });

                // The cell text is copied into the read-only overlay and is not written back
                // anywhere.
                String data = row.getText(column);
                text.setText(data);

            }

            // A plain click hides the cursor, so the overlay never outlives the double-click that
            // opened it.
            public void mouseDown(MouseEvent e) {
                cursor.setVisible(false);
            }

            public void mouseUp(MouseEvent e) {
            }
        });

        table.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.character == SWT.ESC) {
                    cursor.setVisible(false);
                }
            }
        });

        layout.layout(table, false);

    }

    /**
     * Follows the same steps as the table version but creates tree columns, and it sets up no cell
     * cursor or mouse handling.
     */
    protected void updateColumns(TreeViewer tv, Object newInput) {
        Tree table = tv.getTree();
        GridMeta tableMeta = getTableMeta(newInput);
        table.setData("GridMeta", tableMeta);
        if (tableMeta == null) {
            table.setHeaderVisible(false);
            table.setLinesVisible(false);
            return;
        }

        // for first time when initially it was null
        int clientWidth = table.getSize().x;
        if (clientWidth == 0) {
            clientWidth = tableMeta.getDefaultWidth();
        }

        GridColumnMeta[] colMeta = getColumnMeta(newInput, tableMeta, table, clientWidth);

        int oldTableColumnCount = table.getColumnCount();
        for (int i = oldTableColumnCount; --i >= 0;)
            if (!table.getColumn(i).isDisposed()) {
                try {
                    table.getColumn(i).dispose();
                } catch (Exception e) {
                    continue;
                }
            }

        if (colMeta == null) {
            table.setHeaderVisible(false);
            table.setLinesVisible(false);
            return;
        }

        TableLayout layout = new TableLayout();
        table.setLayout(layout);

        rowHeaderCount = tableMeta.getRowHeaderCount();
        int newColumnCount = colMeta.length + rowHeaderCount;
        String[] colProps = new String[newColumnCount];
        CellEditor[] cellEditors = new CellEditor[newColumnCount];
        for (int index = 0; index < newColumnCount; index++) {
            GridColumnMeta cm = null;
            if (index < rowHeaderCount) {
                cm = tableMeta.getRowHeader(index);
                cm.setMovable(false);
                cm.setVisible(getShowRowHeader());
                colProps[index] = cm.getPropertyName();
                cellEditors[index] = null;
            } else {
                cm = colMeta[index - rowHeaderCount];
                colProps[index] = cm.getPropertyName();
                cellEditors[index] = cm.getEditor();
            }
            TreeColumn tc = new TreeColumn(table, SWT.NONE, index);

            updateColumn(cm, tc);
            layout.addColumnData(new ColumnPixelData(tc.getWidth(), tc.getResizable(), false));
            tc.setData("GridColumnMeta", cm);

            if (index >= rowHeaderCount) {
                tc.addSelectionListener(getTableHeaderListener());
                tc.addControlListener(getTableControlListener());
            }
        }

        table.setHeaderVisible(tableMeta.getHeaderVisible() && colMeta.length > 0);
        if (DVTHelper.isLinux() || DVTHelper.isMac())
            table.setLinesVisible(false);
        else {
            table.setLinesVisible(tableMeta.getLinesVisible() && colMeta.length > 0);
        }

        tv.setColumnProperties(colProps);
        tv.setCellEditors(cellEditors);
        tv.setCellModifier(this);

        IBaseLabelProvider decorator = getLabelProvider(newInput, tableMeta);
        if (decorator instanceof TableLabelProvider) {
            ((TableLabelProvider) decorator).setContext(this);

        }
        tv.setLabelProvider(decorator);

        hookSorter(tv, newInput);

        ViewerSorter vs = tv.getSorter();
        if (vs == null) {
            vs = getSorter(null);
        }
        if (vs instanceof MultiSorter && newColumnCount > rowHeaderCount) {
            MultiSorter ms = (MultiSorter) vs;
            int oldTopPriority = ms.getTopPriority();
            ms.resetPriorities();
            doSortUpdate(oldTopPriority, tv, newInput);
        }

        layout.layout(table, false);

    }

    /**
     * Walks the columns in display order, subtracting each width until the point falls inside one,
     * and returns that column's model index. For example, with order [2,0,1], widths 50, 80 and
     * 60, and a point of 100, it passes column 2 (50 left) and stops in column 0. Points past the
     * last column return 0.
     */
    private int findColumn(Table table, int x) {
        TableColumn[] tc = table.getColumns();
        int[] columnOrder = table.getColumnOrder();

        int mousePoint = x - table.getLocation().x;
        for (int i = 0; i < columnOrder.length; i++) {
            if ((mousePoint - tc[columnOrder[i]].getWidth()) <= 0) {
                return columnOrder[i];
            }
            mousePoint -= tc[columnOrder[i]].getWidth();
        }
        return 0;
    }

    /**
     * The header text is the display name plus a unit suffix. The unit is taken first from the
     * unit, then from a time display format, then from the input unit. For example, unit "ms"
     * gives "Name (ms)", and with none of these set the name stands alone.
     */
    public void updateColumn(GridColumnMeta cm, TableColumn tc) {
        if (cm.getDisplayName() != null) {
            String unit = "";
            if (cm.getUnit() != null && cm.getUnit().length() > 0) {
                unit = " (" + cm.getUnit() + ")";
            } else if (cm.getDisplayFormat() != null && cm.getDisplayFormat().toString().length() > 0
                    && cm.getDisplayFormat().toString().startsWith(FmtUtil.TIME)) {
                String s = cm.getDisplayFormat().toString();
                // The format text is split on spaces and '!', the first two tokens are skipped,
                // and the third becomes the unit.
                StringTokenizer st = new StringTokenizer(s, " !");
                st.nextToken();
                st.nextToken();
                unit = " (" + st.nextToken() + ")";
            } else if (cm.getInputUnit() != null && cm.getInputUnit().length() > 0) {
                unit = " (" + cm.getInputUnit() + ")";
            }
            tc.setText(cm.getDisplayName() + unit);
        }

        // A disposed image is skipped, leaving the column without an image.
        if (cm.getImage() != null && !cm.getImage().isDisposed()) {
            tc.setImage(cm.getImage());
        }
        tc.setToolTipText(cm.getTooltipText());
        tc.setAlignment(cm.getAlignment());
        tc.setMoveable(cm.getMovable());
        // Hidden columns get width 0 and cannot be resized, so the user cannot drag them open.
        if (!cm.getVisible()) {
            tc.setResizable(false);
            tc.setWidth(0);
        } else {
            tc.setResizable(cm.getResizable());
            // Resizable columns are packed to fit their content, then widened to the meta width if
            // it is larger. The meta width therefore acts as a minimum and never shrinks a column.
            if (cm.getResizable()) {
                tc.pack();
            }
            if (cm.getWidth() > 0 && cm.getWidth() > tc.getWidth()) {
                tc.setWidth(cm.getWidth());
            }
        }
    }

    /**
     * Applies the same text, unit, image and width rules as the table-column variant, but to a
     * tree column.
     */
    public void updateColumn(GridColumnMeta cm, TreeColumn tc) {
        if (cm.getDisplayName() != null) {
            String unit = "";
            if (cm.getUnit() != null && cm.getUnit().length() > 0) {
                unit = " (" + cm.getUnit() + ")";
            } else if (cm.getDisplayFormat() != null && cm.getDisplayFormat().toString().length() > 0
                    && cm.getDisplayFormat().toString().startsWith(FmtUtil.TIME)) {
                String s = cm.getDisplayFormat().toString();
                StringTokenizer st = new StringTokenizer(s, " !");
                st.nextToken();
                st.nextToken();
                unit = " (" + st.nextToken() + ")";
            } else if (cm.getInputUnit() != null && cm.getInputUnit().length() > 0) {
                unit = " (" + cm.getInputUnit() + ")";
            }
            tc.setText(cm.getDisplayName() + unit);
        }

        if (cm.getImage() != null && !cm.getImage().isDisposed()) {
            tc.setImage(cm.getImage());
        }
        tc.setToolTipText(cm.getTooltipText());
        tc.setAlignment(cm.getAlignment());
        tc.setMoveable(cm.getMovable());
        if (!cm.getVisible()) {
            tc.setResizable(false);
            tc.setWidth(0);
        } else {
            tc.setResizable(cm.getResizable());
            if (cm.getResizable()) {
                tc.pack();
            }
            if (cm.getWidth() > 0 && cm.getWidth() > tc.getWidth()) {
                tc.setWidth(cm.getWidth());
            }
        }
    }

    // ---------------------------------------------------------------------------
    // trivial implementation
    public boolean canModify(Object element, String property) {
        // No cell is editable by default, whatever editors updateColumns installed.
        return false;
    }

    public Object getValue(Object element, String property) {
        return null;
    }

    public void modify(Object element, String property, Object value) {
    }

}
