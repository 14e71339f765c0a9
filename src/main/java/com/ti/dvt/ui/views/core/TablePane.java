/*
 * Shows a data provider's records in a TreeGrid, either as a virtual SWT table read row by row on
 * demand or, in hierarchical mode, as a tree that groups records by a key field. DataListener
 * collects change hints and passes them on the UI thread to ViewContentProvider.update, which
 * rereads the visible rows or rebuilds the tree. ViewLabelProvider and the TableListener paint
 * listener draw text, icons, colors and percent bars from the column settings in TableMeta and
 * from an optional per-record presentation field. The pane also saves column layout, copies rows
 * to the clipboard, keeps bookmarks, syncs with other panes through range changes, and rebuilds
 * its control when the hierarchical property changes.
 */
package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.DvtUIPlugin;
import com.ti.dvt.ui.IRecordSelected;
import com.ti.dvt.ui.internal.DisplayStyleDialog;
import com.ti.dvt.ui.internal.FmtUtil;
import com.ti.dvt.ui.internal.GridColumnMeta;
import com.ti.dvt.ui.internal.GridMeta;
import com.ti.dvt.ui.internal.GridRowMeta;
import com.ti.dvt.ui.internal.MultiSorter;
import com.ti.dvt.ui.internal.TableContentBase;
import com.ti.dvt.ui.internal.TableDecorator;
import com.ti.dvt.ui.internal.TableLazyContentProvider;
import com.ti.dvt.ui.internal.TreeGrid;
import com.ti.dvt.ui.internal.UIRunnable;
import com.ti.dvt.ui.units.UnitConversion;
import com.ti.dvt.ui.views.AbstractDataProvider;
import com.ti.dvt.ui.views.IDataDecorator;
import com.ti.dvt.ui.views.IDataProvider;
import com.ti.dvt.ui.views.IPane;
import com.ti.dvt.ui.views.Marker;
import com.ti.dvt.util.logging.logging.DVTLogger;

import java.beans.PropertyChangeEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.ContributionManager;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.SubContributionItem;
import org.eclipse.jface.action.SubContributionManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ITreePathLabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.IWorkbenchHelpSystem;

/**
 * Properties are always read as TableProp through getProp. treegrid, its viewers and the content
 * provider's widgets come from createControl. Most members branch on getHierarchical() to choose
 * between the tree path and the table path.
 */
public class TablePane extends Pane {
    /**
     * Extra context id under which hookContextMenu also registers the context menu, next to the
     * data view id and the view's default id.
     */
    public static final String GRAPH_CONTEXT_ID = "com.ti.dvt.ui.view.graph";
    /**
     * Field index of the last sort that finished, or -1 for none. A cancelled sort job uses it to
     * put the table's sort column back.
     */
    private int oldSortByFieldIndex = -1;
    /**
     * Direction (SWT.UP, SWT.DOWN or SWT.NONE) of that finished sort. It is restored together with
     * oldSortByFieldIndex when a later sort is cancelled.
     */
    private int oldSortOrder = SWT.NONE;
    /**
     * Row index of the last virtual request for an off-screen row. updateElement uses it to skip
     * runs of neighbouring off-screen requests. It starts far from any ordinary row index, so the
     * first such request is fetched.
     */
    private int lastNonVisibleRow = Integer.MAX_VALUE;
    private DVTLogger dvtLogger = DVTLogger.getLogger(this);
    /**
     * Set by createControl and replaced by a new TablePaneTreeGrid when the hierarchical property
     * changes. It is null until the control exists.
     */
    private TreeGrid treegrid;

    /*
     * Get access to the underlying tree grid
     */
    public TreeGrid getTreeGrid() {
        return treegrid;
    }

    /**
     * One recorded change in DataListener's history. Only the hint is stored; ref and iRecord are
     * accepted but not kept. The update code can therefore branch only on the kind of change, not
     * on which record changed.
     */
    private class DataUpdateHint {
        DataUpdateHint(Object ref, int iRecord, int hint) {
            updateHint = hint;
        }

        int updateHint;

    }

    /**
     * Receives data-provider callbacks and turns them into UI refreshes. Hints are added to
     * writeHistory under its lock, swapped into readHistory on the UI thread, and consumed by
     * ViewContentProvider.update. refreshPending stops a second refresh runnable from being queued
     * while one is waiting or running.
     */
    private class DataListener extends PaneDataListener {
        /**
         * History handed to the UI thread by swapHistory. It is null until the first swap and is
         * cleared after each update has consumed it.
         */
        ArrayList<DataUpdateHint> readHistory = null;
        /**
         * History that the listener callbacks add to. filterChanges2 keeps it to at most two
         * entries, and its monitor is taken both when adding and when swapping.
         */
        ArrayList<DataUpdateHint> writeHistory = new ArrayList<DataUpdateHint>();

        DataListener(IPane p) {
            super(p);
        }

        /**
         * True from the moment a refresh runnable is queued until that runnable finishes. It is
         * volatile because callbacks on other threads read it to decide whether to defer.
         */
        volatile boolean refreshPending = false;

        @Override
        protected void doUpdate() {
            super.doUpdate();
            if (refreshPending) {
                queueUpUpdateTask(getRefreshPeriod());
                return;
            }

            Display display = PlatformUI.getWorkbench().getDisplay();
            if (display == null || display.isDisposed())
                return;
            // Set before posting rather than inside the runnable, so a callback that arrives
            // before the runnable starts already defers.
            refreshPending = true;
            display.asyncExec(new UIRunnable(TablePane.this.getControl()) {
                @Override
                protected void doRun() {
                    try {
                        // Swapping first means hints that arrive while this update runs go into a
                        // fresh list and are kept for the next refresh instead of being cleared
                        // here.
                        swapHistory();
                        ((PaneView) getViewPart()).refreshTitle();
                        ViewContentProvider p;
                        // Only the viewer of the current mode carries this pane's
                        // ViewContentProvider, so the mode decides which viewer to ask.
                        if (getProp().getHierarchical())
                            p = (ViewContentProvider) getTreeViewer().getContentProvider();
                        else
                            p = (ViewContentProvider) getTableViewer().getContentProvider();

                        if (p != null) {
                            // update reads the hint shapes built by filterChanges2. Clearing
                            // afterwards leaves readHistory empty until the next swap replaces it.
                            p.update(readHistory);
                            readHistory.clear();
                        }
                        refreshStatusBar();

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {

                        // Reset in finally so that an exception during the update cannot leave
                        // refreshPending true, which would make every later change defer again and
                        // again.
                        refreshPending = false;
                    }
                }
            });
        }

        /*
         * First, make sure the TableAssistant is called, since it needs to update the table properties
         * based on the format, but then notify the TablePane through refreshFormat()
         */
        @Override
        public void onNewFormat(IDataProvider.IFormat fmt) {

            getAssistant().onNewFormat(fmt);

            Display display = PlatformUI.getWorkbench().getDisplay();
            if (display == null || display.isDisposed())
                return;
            display.asyncExec(new UIRunnable(TablePane.this.getControl()) {
                @Override
                protected void doRun() {
                    // Field indexes are recomputed from the new format before the columns are
                    // rebuilt, so lookups by field index match the new layout.
                    getProp().updateFieldIndex();

                    ViewContentProvider p = null;
                    if (getProp().getHierarchical())
                        p = (ViewContentProvider) getTreeViewer().getContentProvider();
                    else
                        p = (ViewContentProvider) getTableViewer().getContentProvider();
                    if (p != null) {
                        // refreshFormat empties the viewer and builds its columns from fmt. Rows
                        // are filled again by later data updates.
                        p.refreshFormat(fmt);
                    }
                }
            });
        }

        @Override
        public void onUpdate(Object ref, int iRecord, int hint) {
            // 4: metadata changed
            if (hint == 4) {
                refreshStatusBarAsync();
                return;
            }
            fillHistory(ref, iRecord, hint);
            if (!canUpdate())
                return;

            if (refreshPending) {
                queueUpUpdateTask(getRefreshPeriod());
                return;
            }
            doUpdate();
        }

        /*
         * first or second entry in our change history can be metadata changed.
         */
        private void fillHistory(Object ref, int iRecord, int hint) {
            filterChanges2(ref, iRecord, hint);
        }

        /**
         * Keeps the history to a small fixed shape instead of one entry per callback, since a
         * table refresh rereads the visible rows anyway. With one entry present: a second data
         * hint is dropped, a data hint after a metadata hint is appended with record -1, a
         * metadata hint before a data hint goes in front, and a repeated metadata hint is dropped.
         * With two entries everything is dropped. Example: hints 1, 1, 2 give [1]; hints 4, 2, 3
         * give [4, 2].
         */
        private void filterChanges2(Object ref, int iRecord, int hint) {
            // simply aggregate changes
            // we'll get the optimal set out of this later.
            synchronized (writeHistory) {
                // 4: metadata changed
                if (hint == 4) {
                    switch (writeHistory.size()) {
                        case 0:
                            writeHistory.add(new DataUpdateHint(ref, iRecord, hint));
                            break;

                        case 1:
                            // are the hints the same
                            int firstChangeHintData = writeHistory.get(0).updateHint;
                            if (firstChangeHintData == 4)
                                return;
                            
                            // the first hint isn't the same as this hint, so add the this hint
                            // to the beginning of the queue
                            writeHistory.add(0, new DataUpdateHint(ref, iRecord, hint));
                            break;
                    }
                } else {
                    // add this hint into our history.
                    switch (writeHistory.size()) {
                        case 0:
                            writeHistory.add(new DataUpdateHint(ref, iRecord, hint));
                            break;

                        case 1:
                            // are the hints the same
                            int firstChangeHintData = writeHistory.get(0).updateHint;
                            if (firstChangeHintData != 4)
                                return;

                            // the first hint was metadata changed, and this isn't any metadata change
                            // so add it to the end of the queue
                            writeHistory.add(new DataUpdateHint(ref, -1, hint));
                            break;
                    }
                }
            }
        }

        /**
         * Hands the current history to the UI side and starts an empty one. This is done under the
         * same lock that the adders take.
         */
        void swapHistory() {
            // flip to the "other" history
            synchronized (writeHistory) {
                readHistory = writeHistory;
                writeHistory = new ArrayList<DataUpdateHint>();
            }
        }
    }

    /*
     * Set the column order, based on the saved column order and the order of appearance of fields in the table
     */
    public void setColumnOrder() {
        TableMeta tm = getProp().getTableMeta();
        String[] desiredColumnOrder = tm.findColumnOrder();
        if (desiredColumnOrder == null)
            return;
        int numColumns = 0;
        if (treegrid.getTreeViewer() != null) {
            numColumns = treegrid.getTreeViewer().getTree().getColumnCount();
        }
        else
        {
            numColumns = treegrid.getTableViewer().getTable().getColumnCount();
        }
        // With no columns yet there is nothing to order, and the arrays below would have no slot
        // for the header.
        if (numColumns == 0)
            return;

        int[] columnOrder = new int[numColumns];
        int columnPosition = 0;
        TableColumnMeta tcm = null;

        boolean[] columnAssigned = new boolean[numColumns];

        for (int k = 0; k < numColumns; k++) {
            columnAssigned[k] = false;
        }

        columnOrder[columnPosition++] = 0;
        columnAssigned[0] = true;
        int d = 1;
        while (columnPosition < numColumns && d < desiredColumnOrder.length) {
            // scan the desired list to get the minimum / next position in order field list
            // if the field was assigned a position in the partial list, we assign it to the
            // next earliest position in the column order. Otherwise, we place it at the earliest
            // empty position.
            boolean found = false;
            while (d < desiredColumnOrder.length) {
                if ((tcm = tm.findColumnMeta(desiredColumnOrder[d])) != null && tcm.getFieldIndex() != -1) {
                    found = true;
                    break;
                }
                d++;
            }
            if (found) {
                columnOrder[columnPosition++] = tcm.getFieldIndex() + 1;
                columnAssigned[tcm.getFieldIndex() + 1] = true;
            }
            d++;
        }

        // Fill pass: each remaining position takes the lowest-numbered column not yet placed.
        // column keeps advancing, so earlier columns are not scanned again.
        int column = 0;
        while (columnPosition < numColumns) {
            // Edge case means there are columns not accounted for in the field list
            while (column < numColumns) {
                if (!columnAssigned[column]) {
                    columnOrder[columnPosition] = column;
                    columnAssigned[column] = true;
                    break;
                }
                column++;
            }
            columnPosition++;
            column++;
        }
        if (treegrid.getTableViewer() != null)
            treegrid.getTableViewer().getTable().setColumnOrder(columnOrder);
    }

    /*
     * Attempt to set the column widths from the saved settings of each column.
     */
    public void setColumnWidth() {
        TableMeta tm = getProp().getTableMeta();

        if (treegrid.getTreeViewer() != null) {
            TreeColumn[] tc = treegrid.getTreeViewer().getTree().getColumns();
            for (int i = 0; i < tc.length; i++) {
                TableColumnMeta tcm = tm.findColumnMeta(tc[i].getText());
                if (tcm != null) {
                    int width = tcm.getWidth();
                    boolean visible = tcm.getVisible();
                    if (!visible)
                        tc[i].setWidth(0);
                    else if (width != 0)
                        tc[i].setWidth(width);
                }
            }

        } else {
            TableColumn[] tc = treegrid.getTableViewer().getTable().getColumns();
            for (int i = 0; i < tc.length; i++) {
                TableColumnMeta tcm = tm.findColumnMeta(tc[i].getText());
                if (tcm != null) {
                    int width = tcm.getWidth();
                    boolean visible = tcm.getVisible();
                    if (!visible)
                        tc[i].setWidth(0);
                    else if (width != 0)
                        tc[i].setWidth(width);
                }
            }
        }
    }

    /*
     * provide special presentations, such as Icons, background and foreground colors, font, etc., based on the value
     * of the presentation field of the record
     */
    private String getPresentationString(Object element, int fieldIndex, String fieldName, String type) {
        if (getInput() == null)
            return null;

        int presentationFieldIndex = getProp().getPresentationFieldIndex();
        if (presentationFieldIndex < 0)
            return null;

        if (element == null)
            return null;

        // The element is treated as the record's Object[] content. The presentation field must
        // hold a value, because toString is called on it.
        String presentationString = ((Object[]) element)[getProp().getPresentationFieldIndex()].toString();
        // Cheap early exit: if type appears nowhere in the string, no group or attribute can
        // match.
        if (presentationString.indexOf(type) == -1)
            return null;

        StringTokenizer st = new StringTokenizer(presentationString, ",");
        // Stays empty when no group matches, so the attribute loop finds nothing and null is
        // returned.
        String attribute = "";
        String token;
        int openCurly, closeCurly;
        String field;

        // Loop through tokens
        while (st.hasMoreTokens()) {
            token = st.nextToken();
            if (token.indexOf(type) == -1)
                continue;
            openCurly = token.indexOf('{');
            closeCurly = token.indexOf('}');
            // A group without both braces cannot carry attributes and is skipped.
            if (openCurly < 0 || closeCurly < 0)
                continue;

            // check for field "ROW" (all)
            field = token.substring(0, openCurly).trim();
            if (field.equals(fieldName) || field.equals("ROW")) {
                attribute = token.substring(openCurly + 1, closeCurly).trim();
                break;
            }
        }

        st = new StringTokenizer(attribute, ";");

        // Loop through tokens
        while (st.hasMoreTokens()) {
            token = st.nextToken();
            if (token.indexOf(type) == -1)
                continue;
            // An attribute without a colon has no value and is skipped. substring(colon + 1) keeps
            // any later colons as part of the value.
            int colon = token.indexOf(':');
            if (colon < 0)
                continue;

            String iconName = token.substring(colon + 1).trim();
            return iconName;
        }
        return null;
    }

    // Height of the percent bars in pixels
    static int BarThickness = 6;

    /*
     * Colors are shared by multiple columns so we cache them
     */
    HashMap<RGB, Color> colors = new HashMap<RGB, Color>();

    /*
     * Get color from the color scheme or from a hex RGB string
     */
    private Color getHashColor(String hashColor) {
        RGB rgb = null;
        if (getProp().colorSchemeIsDefined() && getProp().colorScheme.containsKey(hashColor)) {
            rgb = getProp().getColor(hashColor);
        } else

        {
            // default to grey
            try {
                long rgbInt = Long.valueOf(hashColor, 16);
                // Masking keeps only the low three bytes, so the upper digits of a longer hex
                // string are ignored.
                int r = (int) ((rgbInt & 0xff0000) >> 16);
                int g = (int) ((rgbInt & 0xff00) >> 8);
                int b = (int) (rgbInt & 0xff);
                rgb = new RGB(r, g, b);
            } catch (Exception e) {
                rgb = TableProp.grey;
            }
        }
        // look up the color, is it already there?
        if (colors.containsKey(rgb))
            return colors.get(rgb);
        Color c = new Color(null, rgb);
        colors.put(rgb, c);

        return c;
    }

    /*
     * Responsible for painting the percent bar onto the canvas...
     */
    public class TableListener implements org.eclipse.swt.widgets.Listener {

        // widest cell text seen per column
        HashMap<String, Integer> maxLengths = new HashMap<String, Integer>();

        public void handleEvent(Event event) {
            GridRowMeta gr = null;
            Rectangle area = null;
            // Get TableItem
            if (getProp().getHierarchical()) {
                if (!(event.item instanceof TreeItem))
                    return;
                TreeItem ti = (TreeItem) event.item;
                if (!(ti.getData() instanceof GridRowMeta))
                    return;
                gr = (GridRowMeta) ti.getData();
                area = treegrid.getTreeViewer().getTree().getClientArea();
            } else {
                if (!(event.item instanceof TableItem))
                    return;
                TableItem ti = (TableItem) event.item;
                if (!(ti.getData() instanceof GridRowMeta))
                    return;
                gr = (GridRowMeta) ti.getData();
                area = treegrid.getTableViewer().getTable().getClientArea();
            }
            // Bookmarks are drawn before the per-column checks, for every cell of the row,
            // including cells in non-bar columns.
            drawBookMarks(event);
            Object input = getInput();
            if (input instanceof IDataDecorator) {
                IDataDecorator decorator = (IDataDecorator) input;
                // A dotted red line along the row's top edge marks a data discontinuity. It is
                // drawn only while the decorator reports no sort field (-1).
                if (gr.isDataDiscontinuity() && decorator.getSortByField() == -1) {

                    GC gc = event.gc;
                    Rectangle rect = event.getBounds();
                    gc.setForeground(treegrid.getDisplay().getSystemColor(SWT.COLOR_RED));
                    gc.setLineStyle(SWT.LINE_DOT);
                    gc.drawLine(0, rect.y, area.width, rect.y);
                }
            }

            // Column index
            int i = event.index;

            TableMeta tm = getProp().getTableMeta();

            TableColumnMeta tcm = null;
            if (getProp().getHierarchical()) {
                // Get TableColumn
                TreeColumn[] tc = treegrid.getTreeViewer().getTree().getColumns();
                tcm = tm.findColumnMeta(tc[i].getText());
                // event.width is overwritten with the column's current width, so the bar
                // arithmetic below scales to the whole column.
                event.width = tc[i].getWidth();

            } else {

                // Get TableColumn
                TableColumn[] tc = treegrid.getTableViewer().getTable().getColumns();
                tcm = tm.findColumnMeta(tc[i].getText());
                event.width = tc[i].getWidth();
            }
            // A column whose title has no metadata gets no bar.
            if (tcm == null)
                return;

            if (!getProp().isBarEnabled())
                return;

            String presentationString = null;
            // The bar attribute is looked up only when the record has content and the format has
            // field names. Because matching is by substring, bar also finds vbar attributes.
            if (gr.getContent() != null && input != null && getDataProvider().getFieldNames(input).length > 0) {
                presentationString = getPresentationString(gr.getContent(), tcm.getFieldIndex(),
                        getDataProvider().getFieldNames(input)[tcm.getFieldIndex()], "bar");
            }

            // A cell gets a bar when its column is a bar column or when its record asks for one.
            if ((!tcm.isBar()) && (presentationString == null))
                return;

            // Presentation bars: the value is a |-separated list of segments, each a percentage of
            // the cell width optionally followed by #color. A vbar attribute takes precedence and
            // stacks the segments downward; otherwise they run side by side. The background is
            // restored afterwards, and no cell text is drawn.
            if (presentationString != null && getDataProvider().getFieldNames(input).length > 0) {
                String vPresentationString = getPresentationString(gr.getContent(), tcm.getFieldIndex(),
                        getDataProvider().getFieldNames(input)[tcm.getFieldIndex()], "vbar");
                if (vPresentationString != null)
                    presentationString = vPresentationString;

                Color oldBackgrnd = event.gc.getBackground();

                StringTokenizer st = new StringTokenizer(presentationString, "|");
                if (vPresentationString == null) {
                    int xoffset = 2;
                    Color color;
                    while (st.hasMoreTokens()) {
                        String token = st.nextToken().trim();
                        int hashIndex = token.indexOf('#');
                        // The default color is read from the cache, which adds it on first use.
                        color = colors.computeIfAbsent(GridColumnMeta.BarInfo.DEFAULTBARCOLOR, rgb -> new Color(null, rgb));
                        double d = 0.0;
                        if (hashIndex != -1) {
                            color = getHashColor(token.substring(hashIndex + 1));
                            // Double.valueOf throws NumberFormatException for a segment that is
                            // not a number, and the exception propagates out of this paint
                            // listener.
                            d = Double.valueOf(token.substring(0, hashIndex));
                        } else
                            d = Double.valueOf(token);
                        // Horizontal segments are centred vertically, start 2 pixels in, and each
                        // begins where the previous one ended. Example: event.width 102 gives w =
                        // 100, so segments 30#color and 50 become bars 30 and 50 pixels wide at
                        // offsets 2 and 32.
                        int yoffset = (event.height - BarThickness) / 2;
                        int x = event.x + xoffset;
                        int y = event.y + yoffset;
                        int w = event.width - 2;
                        if (w < 0)
                            w = 0;
                        int wid = (int) (w * d / 100.0);
                        event.gc.setBackground(color);
                        event.gc.fillRectangle(x, y, wid, BarThickness);
                        xoffset += wid;
                    }
                } else {
                    int xoffset = 2;
                    // Vertical segments all start 2 pixels from the cell's left edge and step down
                    // by BarThickness + 1 pixels, beginning 2 pixels below the top, so a tall row
                    // shows several stacked bars.
                    int yoffset = 2;
                    Color color;
                    while (st.hasMoreTokens()) {
                        String token = st.nextToken().trim();
                        int hashIndex = token.indexOf('#');
                        color = colors.computeIfAbsent(GridColumnMeta.BarInfo.DEFAULTBARCOLOR, rgb -> new Color(null, rgb));
                        double d = 0.0;
                        if (hashIndex != -1) {
                            color = getHashColor(token.substring(hashIndex + 1));
                            d = Double.valueOf(token.substring(0, hashIndex));
                        } else
                            d = Double.valueOf(token);
                        int x = event.x + xoffset;
                        int y = event.y + yoffset;
                        int w = event.width - 2;
                        if (w < 0)
                            w = 0;
                        int wid = (int) (w * d / 100.0);
                        event.gc.setBackground(color);
                        event.gc.fillRectangle(x, y, wid, BarThickness);
                        yoffset += BarThickness + 1;
                    }

                }

                event.gc.setBackground(oldBackgrnd);

                return;
            }

            // Value bars need the record's content. An empty virtual row draws nothing more.
            if (gr.getContent() == null)
                return;

            Object cell = ((Object[]) gr.getContent())[tcm.getFieldIndex()];

            // A display format set on the column overrides the format's default for that field.
            Object displayFormat = tcm.getDisplayFormat();
            if (displayFormat == null) {
                IDataProvider.IFormat fmt = getDataProvider().getFormat(input);
                displayFormat = fmt.getDisplayFormat(tcm.getFieldIndex());
            }

            String cellText = null;

            try {
                cellText = getDataProvider().format(cell, displayFormat);
            } catch (UnitConversion.ConversionException e) {
                // A unit conversion failure is reported in the status bar as a warning, and the
                // exception's fallback text is drawn instead.
                uiStatusText = e.getMessage();
                uiIconName = "warning";
                uiStatusVisible = true;
                refreshStatusBarAsync();
                cellText = e.getStringValue();
            }

            // Draw percent bar
            double cellValue = getDataProvider().convertToDouble(cell);
            // The cell value, converted to double, sets the bar length, and the formatted text is
            // drawn beside the bar.
            drawPercentBar(cellValue, cellText, event, tcm);
        }

        /**
         * Paints bookmarks on table rows. Each bookmark's x position, cut to int, is a row index.
         * When that row's item is the one being painted, a translucent red band is drawn from x 25
         * across the client area and a yellow mark from x 5 to 21. Tree items are ignored. An
         * error for one bookmark is printed and the loop continues; the foreground color is
         * restored at the end.
         */
        private void drawBookMarks(Event event) {

            if (event.item instanceof TableItem == false) {
                return;
            }
            GC gc = event.gc;

            Rectangle rect = event.getBounds();
            Color foreground = gc.getForeground();
            int maxTableIndex = getTableViewer().getTable().getItemCount();
            TableProp tableProperties = getTableProperties();
            for (Marker bookmark : tableProperties.getBookmarks()) {
                try {
                    int bookMarkRowIndex = (int) bookmark.getXPosition();
                    // Bookmarks beyond the current item count are skipped, so rows past the end
                    // are not requested.
                    if (bookMarkRowIndex < maxTableIndex) {
                        TableItem bookMarkItem = getTableViewer().getTable().getItem(bookMarkRowIndex);
                        if (bookMarkItem != null && event.item == bookMarkItem) {
                            Rectangle area = treegrid.getTableViewer().getTable().getClientArea();
                            // clear the existing background image
                            gc.setForeground(treegrid.getDisplay().getSystemColor(SWT.COLOR_RED));
                            gc.setLineStyle(SWT.LINE_SOLID);
                            gc.setLineWidth(area.height);
                            gc.setAlpha(50);
                            gc.drawLine(25, rect.y, area.width, rect.y);
                            gc.setAlpha(99);
                            gc.setLineWidth(area.height / 2);
                            gc.setForeground(treegrid.getDisplay().getSystemColor(SWT.COLOR_YELLOW));
                            gc.drawLine(5, rect.y + 5, 21, rect.y + 5);
                        }
                    }
                } catch (Exception e) {
                    System.out.println(e.getMessage());
                }
            }
            gc.setForeground(foreground);

        }

        /**
         * Draws the text right-aligned to the widest text seen in the column, then a bar after it.
         * The bar length is d / (max - min) of the remaining width. The column's bar ranges set
         * min, max and the color; the last range with min <= d < max wins. Example, with no
         * decorator min/max for the column: width 200, widest text 50, ranges [0,50) and [50,100),
         * d = 25. The bar starts at offset 52, w is 146, and the length is 36, in the first
         * range's color.
         */
        public void drawPercentBar(double d, String text, Event event, TableColumnMeta tcm) {
            double min = Double.MAX_VALUE;
            double max = Double.MIN_VALUE;
            RGB rgb = GridColumnMeta.BarInfo.DEFAULTBARCOLOR;
            boolean infinity = false;
            ArrayList<GridColumnMeta.BarInfo> barInfos = tcm.getBarInfos();
            if (barInfos.size() == 0) {
                infinity = true;
            }
            for (GridColumnMeta.BarInfo barInfo : barInfos) {
                min = Math.min(min, barInfo.getMin());
                // Once any range has an infinite max, later ranges stop raising max. The
                // decorator's data max is then used with min 0, when the decorator has a value for
                // the column.
                if (Double.isInfinite(barInfo.getMax()))
                    infinity = true;
                if (!infinity)
                    max = Math.max(max, barInfo.getMax());
                if (d < barInfo.getMax() && d >= barInfo.getMin())
                    rgb = barInfo.getRgb();
            }
            if (getInput() != null) {
                // The decorator's observed min and max, keyed by column display name, widen the
                // range. The input is cast to IDataDecorator here.
                HashMap<String, IDataDecorator.MinMaxInfo> minMaxInfos = ((IDataDecorator) getInput()).getMinMaxInfos();
                if (minMaxInfos.containsKey(tcm.getDisplayName())) {
                    IDataDecorator.MinMaxInfo minmax = minMaxInfos.get(tcm.getDisplayName());
                    min = infinity ? 0 : Math.min(min, minmax.min);
                    max = infinity ? minmax.max : Math.max(max, minmax.max);
                }
            }

            GC gc = event.gc;
            // A trailing space separates the text from the bar and counts in the measured width.
            text += " ";
            String columnName = tcm.getDisplayName();

            int textWidth = gc.stringExtent(text).x;
            // maxLengths only grows. After one wide value has been painted, every narrower value
            // in the column is pushed right to the same edge, so the bars line up.
            int maxLength = textWidth;
            if (maxLengths.containsKey(columnName))
                maxLength = Math.max(maxLengths.get(columnName), maxLength);
            maxLengths.put(columnName, maxLength);
            Color oldBackgrnd = gc.getBackground();
            gc.drawText(text, event.x + maxLength - textWidth, event.y, true);

            int xoffset = maxLength + 2;
            int yoffset = (event.height - BarThickness) / 2;
            int x = event.x + xoffset;
            int y = event.y + yoffset;
            int w = event.width;
            w = w - xoffset - 2;
            // A column too narrow for text plus bar gets a zero-length bar instead of a negative
            // width.
            if (w < 0)
                w = 0;
            int wid = (int) (w * d / (max - min));

            if (colors.containsKey(rgb))
                gc.setBackground(colors.get(rgb));
            else {
                Color c = new Color(null, rgb);
                colors.put(rgb, c);
                gc.setBackground(c);
            }

            gc.fillRectangle(x, y, wid, BarThickness);
            gc.setBackground(oldBackgrnd);
        }
    }

    /*
     * Lazy content provider of the table; in hierarchical mode it also provides the tree content
     */
    class ViewContentProvider extends TableLazyContentProvider implements ITreeContentProvider {
        /**
         * Root of the tree. It is created on the first getElements call, refilled by
         * treeViewerUpdate, and never shown itself.
         */
        private GridRowMeta invisibleRoot;
        /**
         * Created once by getTableMeta with one row header and reused for later inputs.
         */
        GridMeta tableMeta;
        /**
         * Created once by getLabelProvider and reused afterwards.
         */
        ViewLabelProvider labelProvider;
        /**
         * Non-null only inside refreshFormat. This makes getColumnMeta, reached through
         * updateColumns, build the columns from the new format rather than from the provider's
         * current one.
         */
        IDataProvider.IFormat updatingFormat;

        /**
         * The first call builds the whole tree from parent and returns the top-level nodes. Later
         * calls with the viewer's input return the root's children; any other parent returns its
         * own children.
         */
        public Object[] getElements(Object parent) {
            if (invisibleRoot == null) {
                invisibleRoot = new GridRowMeta(0, null, false);
                initialize(parent, invisibleRoot);
                Object[] ch = getChildren(invisibleRoot);
                return ch;
            }
            if (parent == TablePane.this.getInput())
                return getChildren(invisibleRoot);
            return getChildren(parent);
        }

        /*
         * Build the tree from all records, grouped by the key field
         */
        protected void initialize(Object parent, GridRowMeta root) {
            AbstractDataProvider dataProvider = TablePane.this.getDataProvider();
            int numNodes = dataProvider.getItemCount(parent);
            for (int i = 0; i < numNodes; i++) {
                Object[] record = null;
                if (dataProvider.isInputSupported(parent)) {
                    try {
                        record = dataProvider.getFormat(parent).createRecord();
                        dataProvider.getDataRecord(parent, i, record);
                    } catch (IllegalAccessException e) {
                    } catch (InstantiationException e) {
                    }
                }
                GridRowMeta node = new GridRowMeta(i, record, false);
                root.addChild(record[TablePane.this.getProp().getKeyFieldIndex()].toString(), node,
                        TablePane.this.getProp().getGroupingSeparator());
            }
        }

        /**
         * Elements that are not GridRowMeta have no parent and no children.
         */
        public Object getParent(Object child) {
            if (child instanceof GridRowMeta)
                return ((GridRowMeta) child).getParent();
            return null;
        }

        public Object[] getChildren(Object parent) {
            if (parent instanceof GridRowMeta)
                return ((GridRowMeta) parent).getChildren();
            return new Object[0];
        }

        public boolean hasChildren(Object parent) {
            if (parent instanceof GridRowMeta)
                return ((GridRowMeta) parent).hasChildren();
            return false;
        }

        @Override
        public void inputChanged(Viewer v, Object oldInput, Object newInput) {
            super.inputChanged(v, oldInput, newInput);
            if (newInput != null) {
                if (TablePane.this.getProp().getHierarchical()) {
                    TreeViewer tv = v instanceof TreeViewer ? (TreeViewer) v : null;
                    if (tv != null)
                        tv.getTree().removeAll();
                } else {
                    TableViewer tv = v instanceof TableViewer ? (TableViewer) v : null;
                    if (tv != null)
                        tv.getTable().removeAll();
                    AbstractDataProvider dataProvider = TablePane.this.getDataProvider();
                    int itemCount = dataProvider.getItemCount(newInput);
                    if (tv != null)
                        setTableCount((TableViewer) v, itemCount, true);
                }
            }
            TablePane.this.getProp().updateFieldIndex();
            TablePane.this.setColumnOrder();
            TablePane.this.setColumnWidth();
        }

        @Override
        public void registerInputListener(Object input) {
            if (TablePane.this.dataListener == null)
                TablePane.this.dataListener = new DataListener(TablePane.this);
            ((IDataDecorator) input).setProperties(TablePane.this.getProperties());
            TablePane.this.getDataProvider().registerListener(input, TablePane.this.dataListener);
            TablePane.this.dataListener.onUpdate(input, -1, IDataProvider.IDataListener.DATA_CHANGED);
        }

        @Override
        public void unregisterInputListener(Object input) {
            if (TablePane.this.dataListener != null)
                TablePane.this.dataListener.cancelTask();
            TablePane.this.getDataProvider().unregisterListener(input, TablePane.this.dataListener);
        }

        @Override
        public GridMeta getTableMeta(Object input) {
            if (tableMeta == null) {
                tableMeta = new GridMeta(1);
                if (TablePane.this.getTableProperties().getHierarchical()) {
                    tableMeta.getRowHeader(0).setPropertyName(TablePane.this.getTableProperties().getKeyFieldName() + " ");
                    tableMeta.getRowHeader(0).setDisplayName(TablePane.this.getTableProperties().getKeyFieldName() + " ");
                    tableMeta.getRowHeader(0).setWidth(120);
                }
            }
            return tableMeta;
        }

        /*
         * Only "Block" fields that have a storage can be edited
         */
        @Override
        public boolean canModify(Object element, String property) {
            try {
                IDataProvider.IFormat format = TablePane.this.getDataProvider().getFormat(TablePane.this.getInput());
                int id = format.findField(property);
                if (!format.getFieldTypeDesc(id).equals("Block"))
                    return false;
                Object block = ((Object[]) ((GridRowMeta) element).getContent())[id];
                if (block == null)
                    return false;
                Method getStorage = block.getClass().getMethod("getStorage");
                if (getStorage == null)
                    return false;
                if (getStorage.invoke(block, (Object[]) null) != null)
                    return true;
                return false;
            } catch (SecurityException | NoSuchMethodException | IllegalArgumentException | IllegalAccessException
                    | InvocationTargetException | NoSuchFieldException e) {
                return false;
            }
        }

        @Override
        public Object getValue(Object element, String property) {
            try {
                int id = TablePane.this.getDataProvider().getFormat(TablePane.this.getInput()).findField(property);
                return ((Object[]) ((GridRowMeta) element).getContent())[id];
            } catch (NoSuchFieldException e) {
                return null;
            }
        }

        @Override
        public GridColumnMeta[] getColumnMeta(Object input, GridMeta gridMeta, Composite parent, int tableWidth) {
            AbstractDataProvider dataProvider = TablePane.this.getDataProvider();
            IDataProvider.IFormat fmt = updatingFormat != null ? updatingFormat : dataProvider.getFormat(input);
            // Without a format, the base class supplies the columns.
            if (fmt == null)
                return super.getColumnMeta(input, gridMeta, parent, tableWidth);

            TableMeta tm = TablePane.this.getProp().getTableMeta();
            GridColumnMeta[] meta = new GridColumnMeta[fmt.getFieldCount()];
            for (int i = 0; i < meta.length; i++) {
                String fieldName = fmt.getFieldName(i);
                TableColumnMeta old = tm.findColumnMeta(fieldName);
                if (old == null) {
                    old = new TableColumnMeta();
                    tm.cacheColumnMeta(fieldName, old);
                    if (TablePane.this.getProp().getHideColumnsByDefault())
                        old.setVisible(false);
                    if (Number.class.isAssignableFrom(fmt.getFieldType(i)))
                        old.setAlignment(SWT.RIGHT);
                    else
                        old.setAlignment(SWT.LEFT);
                }
                meta[i] = old;
                old.setDisplayName(fieldName);
                old.setTooltipText(fieldName);
                old.setFieldIndex(i);
                old.setType(fmt.getFieldType(i));
                old.setTypeDescription(fmt.getFieldTypeDesc(i));
                String unitName = fmt.getUnitName(i);
                if (unitName != null && unitName.length() > 0) {
                    old.setInputUnit(unitName);
                    old.setInputFrequency(fmt.getFrequencyInHz(i));
                }
                meta[i].setPropertyName(fieldName);
                if (fmt.getFieldTypeDesc(i).equals("Block")) {
                    // block values are shown in a BlockDialog
                    meta[i].setEditor(new TablePane$ViewContentProvider$1(this, (Composite) TablePane.this.getControl(), fieldName));
                }
            }
            return meta;
        }

        @Override
        public GridColumnMeta[] getDefaultColumnMeta(Object input, GridMeta gridMeta, int tableWidth) {
            AbstractDataProvider dataProvider = TablePane.this.getDataProvider();
            IDataProvider.IFormat fmt = dataProvider.getFormat(input);
            if (fmt == null)
                return super.getDefaultColumnMeta(input, gridMeta, tableWidth);

            TableColumnMeta[] meta = new TableColumnMeta[fmt.getFieldCount()];
            for (int i = 0; i < meta.length; i++) {
                meta[i] = new TableColumnMeta();
                meta[i].setDisplayName(fmt.getFieldName(i));
                meta[i].setFieldIndex(i);
                meta[i].setType(fmt.getFieldType(i));
                meta[i].setTypeDescription(fmt.getFieldTypeDesc(i));
                meta[i].setDisplayFormat(fmt.getDisplayFormat(i));
                String unitName = fmt.getUnitName(i);
                if (unitName != null && unitName.length() > 0) {
                    meta[i].setInputUnit(unitName);
                    meta[i].setInputFrequency(fmt.getFrequencyInHz(i));
                }
                if (Number.class.isAssignableFrom(fmt.getFieldType(i)))
                    meta[i].setAlignment(SWT.RIGHT);
                else
                    meta[i].setAlignment(SWT.LEFT);
            }
            return meta;
        }

        /*
         * Cache the changed column settings, or persist them when they differ from the defaults
         */
        @Override
        public void applyGridColumnChanges(Object input, ArrayList<GridColumnMeta> change,
                ArrayList<GridColumnMeta> changeDefault) {
            String[] columnNames;
            if (TablePane.this.getProp().getHierarchical()) {
                int[] co = treegrid.getTreeViewer().getTree().getColumnOrder();
                columnNames = new String[co.length];
                for (int i = 0; i < co.length; i++)
                    columnNames[i] = treegrid.getTreeViewer().getTree().getColumn(co[i]).getText();
            } else {
                int[] co = treegrid.getTableViewer().getTable().getColumnOrder();
                columnNames = new String[co.length];
                for (int i = 0; i < co.length; i++)
                    columnNames[i] = treegrid.getTableViewer().getTable().getColumn(co[i]).getText();
            }
            TableMeta tm = TablePane.this.getProp().getTableMeta();
            for (int i = 0; i < change.size(); i++) {
                if (change.get(i) instanceof TableColumnMeta && changeDefault.get(i) instanceof TableColumnMeta) {
                    TableColumnMeta cm = (TableColumnMeta) change.get(i);
                    TableColumnMeta def = (TableColumnMeta) changeDefault.get(i);
                    TableColumnMeta dest = tm.findColumnMeta(cm.getDisplayName());
                    if (dest != null) {
                        // The default's display format is cleared before the comparison, so
                        // equalPersistence compares against defaults that carry no display format.
                        def.setDisplayFormat(null);
                        if (cm.equalPersistence(def)) {
                            tm.cacheColumnMeta(cm.getDisplayName(), cm);
                            tm.cachedColumnOrder(columnNames);
                        } else {
                            tm.persistColumnMeta(cm.getDisplayName(), cm);
                            tm.persistColumnOrder(columnNames);
                        }
                    }
                }
            }
        }

        @Override
        public IBaseLabelProvider getLabelProvider(Object input, GridMeta gridMeta) {
            if (labelProvider == null) {
                labelProvider = new ViewLabelProvider();
                labelProvider.setDisplay(PlatformUI.getWorkbench().getDisplay());
            }
            return labelProvider;
        }

        @Override
        public ViewerSorter getSorter(Object input) {
            TableProp prop = TablePane.this.getProp();
            return prop.getAllowSort() ? prop.getSorter() : null;
        }

        @Override
        protected void hookSorter(TableViewer viewer, Object input) {
        }

        @Override
        public void updateElement(int index) {
            if (TablePane.this.getProp().getHierarchical()) {
                TreeViewer tv = TablePane.this.getTreeViewer();
                if (tv == null || tv.getTree() == null)
                    return;
                if (tv.getTree().getItemCount() == 0)
                    return;
                Object input = TablePane.this.getInput();
                AbstractDataProvider dataProvider = TablePane.this.getDataProvider();
                GridRowMeta element = constructElement(dataProvider, input, index);
                optimizeVisibleRange(tv, index);
                tv.replace(null, index, element);
                boolean showBookMarks = TablePane.this.getShowBookMarks();
                if (showBookMarks) {
                    TableProp tableProperties = TablePane.this.getTableProperties();
                    for (Marker bookmark : tableProperties.getBookmarks()) {
                        if ((int) bookmark.getXPosition() == index)
                            tv.getTree().getItem(index).setBackground(ColorConstants.red);
                    }
                }
            } else {
                TableViewer tv = TablePane.this.getTableViewer();
                // skip a non-visible row that directly follows the previously skipped one
                if (!isRowVisible(tv.getTable(), index)) {
                    if (Math.abs(index - lastNonVisibleRow) <= 1) {
                        lastNonVisibleRow = index;
                        return;
                    }
                    lastNonVisibleRow = index;
                }
                if (tv == null || tv.getTable() == null)
                    return;
                if (tv.getTable().getItemCount() == 0)
                    return;
                Object input = TablePane.this.getInput();
                AbstractDataProvider dataProvider = TablePane.this.getDataProvider();
                GridRowMeta element = constructElement(dataProvider, input, index);
                tv.replace(element, index);
            }
        }

        int selectionindex = -1;

        /**
         * Entry point of a data refresh on the UI thread. It reads the current record count, then
         * either rebuilds the whole tree, ignoring the hints, or refreshes the table view port
         * according to the hints.
         */
        void update(ArrayList<DataUpdateHint> changes) {
            Object input = TablePane.this.getInput();
            AbstractDataProvider dataProvider = TablePane.this.getDataProvider();
            int bufferItemCount = dataProvider.getItemCount(input);
            if (TablePane.this.getProp().getHierarchical())
                treeViewerUpdate(input, dataProvider, bufferItemCount);
            else
                tableUpdateAlgorithm2(changes, bufferItemCount);
        }

        /*
         * Rebuild the whole tree from the data provider
         */
        private void treeViewerUpdate(Object input, AbstractDataProvider dataProvider, int bufferItemCount) {
            TreeViewer tv = TablePane.this.getTreeViewer();
            invisibleRoot.removeChildren();
            for (int i = 0; i < bufferItemCount; i++) {
                Object[] record = null;
                if (dataProvider.isInputSupported(input)) {
                    try {
                        record = dataProvider.getFormat(input).createRecord();
                        dataProvider.getDataRecord(input, i, record);
                    } catch (IllegalAccessException e) {
                    } catch (InstantiationException e) {
                    }
                }
                GridRowMeta node = new GridRowMeta(i, record, false);
                invisibleRoot.addChild(record[TablePane.this.getProp().getKeyFieldIndex()].toString(), node,
                        TablePane.this.getProp().getGroupingSeparator());
            }
            tv.refresh();
            tv.expandToLevel(TablePane.this.getProp().getExpandToLevel());
        }

        /**
         * Acts on the history shapes that filterChanges2 produces. One metadata entry refreshes
         * only the status bar, one data entry refreshes the view port, and a metadata-plus-data
         * pair does both. An empty history, as after a refresh with no new hints, changes nothing.
         */
        private void tableUpdateAlgorithm2(ArrayList<DataUpdateHint> changes, int bufferItemCount) {
            switch (changes.size()) {
                case 1:
                    // 4: metadata changed
                    if (changes.get(0).updateHint == 4) {
                        TablePane.this.refreshStatusBarAsync();
                        break;
                    }
                    refreshTableViewPort(bufferItemCount);
                    break;
                case 2:
                    TablePane.this.refreshStatusBarAsync();
                    refreshTableViewPort(bufferItemCount);
                    break;
                default:
                    break;
            }
        }

        /**
         * Set once the first refreshTableViewPort call has hooked the table. propertyChange resets
         * it when a mode switch builds a new table that needs its own listeners.
         */
        private boolean verticalScrollBarListenerAdded = false;

        /**
         * On the first call, installs scroll, resize and selection listeners that clear the
         * visible rows, taking the table's item count at the time of the event.
         */
        private void refreshTableViewPort(int bufferItemCount) {
            TableViewer tv = TablePane.this.getTableViewer();
            Table table = tv.getTable();
            ScrollBar verticalScrollBar = table.getVerticalBar();
            // Listeners are added only once per table, because refreshTableViewPort runs on every
            // data update.
            if (!verticalScrollBarListenerAdded) {
                verticalScrollBar.addListener(SWT.Selection, new Listener() {
                    // The scroll to the end sends this too, at times in steps down to the end.
                    private int lastSelection = verticalScrollBar.getSelection();

                    public void handleEvent(Event event) {
                        // A scroll up that leaves the end locks.
                        if (!TablePane.this.getProp().getScrollLock() && verticalScrollBar.getSelection() < lastSelection
                                && !isRowVisible(table, table.getItemCount() - 1))
                            TablePane.this.setShowLatest(false);
                        // Every scroll event, whether it locks or not, clears the visible rows so
                        // they are fetched again for the new position.
                        lastSelection = verticalScrollBar.getSelection();
                        clearVisibleRows(table.getItemCount(), table);
                    }
                });
                table.addControlListener(new ControlListener() {
                    public void controlResized(ControlEvent event) {
                        clearVisibleRows(table.getItemCount(), table);
                    }

                    public void controlMoved(ControlEvent event) {
                    }
                });
                table.addSelectionListener(new SelectionListener() {
                    public void widgetSelected(SelectionEvent event) {
                        clearVisibleRows(table.getItemCount(), table);
                    }

                    public void widgetDefaultSelected(SelectionEvent event) {
                        clearVisibleRows(table.getItemCount(), table);
                    }
                });
                verticalScrollBarListenerAdded = true;
            }
            // An empty buffer empties the table outright. Otherwise the rows on screen are cleared
            // so they are read again.
            if (bufferItemCount <= 0) {
                table.setItemCount(0);
                table.clearAll();
            } else {
                clearVisibleRows(bufferItemCount, table);
            }
            // The last argument is true exactly when scroll lock is off.
            setTableCount(tv, bufferItemCount, !TablePane.this.getProp().getScrollLock());
        }

        /**
         * Visible row span of a table, with both ends inclusive.
         */
        class VisibleRowsInfo {
            public int topRowIndex;
            public int bottomRowIndex;
        }

        /**
         * top is the table's top index. bottom is top plus the maximum visible row count minus
         * one, capped at the last item. Example: top 100, 20 visible rows and 110 items give rows
         * 100 to 109.
         */
        public VisibleRowsInfo getVisibleRowsInfo(Table table) {
            int tableTopIndex = table.getTopIndex();
            int physicalTableBottomIndex = tableTopIndex + TableLazyContentProvider.getMaxVisibleCount(table) - 1;
            int logicalTableBottomIndex = Math.min(physicalTableBottomIndex, table.getItemCount() - 1);
            VisibleRowsInfo visibleRowsInfo = new VisibleRowsInfo();
            visibleRowsInfo.topRowIndex = tableTopIndex;
            visibleRowsInfo.bottomRowIndex = logicalTableBottomIndex;
            return visibleRowsInfo;
        }

        /**
         * Uses the same span as getVisibleRowsInfo. An empty table gives a bottom of -1, so no
         * index counts as visible.
         */
        public boolean isRowVisible(Table table, int index) {
            int tableTopIndex = table.getTopIndex();
            int physicalTableBottomIndex = tableTopIndex + TableLazyContentProvider.getMaxVisibleCount(table) - 1;
            int logicalTableBottomIndex = Math.min(physicalTableBottomIndex, table.getItemCount() - 1);
            VisibleRowsInfo visibleRowsInfo = new VisibleRowsInfo();
            visibleRowsInfo.topRowIndex = tableTopIndex;
            visibleRowsInfo.bottomRowIndex = logicalTableBottomIndex;
            if (index >= tableTopIndex && index <= logicalTableBottomIndex)
                return true;
            return false;
        }

        /*
         * Clear the visible rows so that they are fetched again
         */
        private void clearVisibleRows(int bufferItemCount, Table table) {
            int tableTopIndex = table.getTopIndex();
            int physicalTableBottomIndex = tableTopIndex + TableLazyContentProvider.getMaxVisibleCount(table) - 1;
            int logicalTableBottomIndex = Math.min(physicalTableBottomIndex, table.getItemCount() - 1);
            if ((TablePane.this.getProp().getScrollLock() || bufferItemCount <= physicalTableBottomIndex)
                    && table.getItemCount() != 0)
                table.clear(tableTopIndex, logicalTableBottomIndex);
            TablePane.this.refreshColumnFitting();
        }

        /*
         * Read a record from the data provider, retrying a few times if reading fails
         */
        private GridRowMeta constructElement(AbstractDataProvider dataProvider, Object input, int index) {
            System.currentTimeMillis();
            GridRowMeta meta = null;
            if (dataProvider.isInputSupported(input)) {
                try {
                    Object[] item = dataProvider.getFormat(input).createRecord();
                    boolean tryAgain = true;
                    // Up to five reads, with a 10 ms wait after each failure; an interrupted wait
                    // just moves on to the next try. After five failures the element is still
                    // built from whatever the record holds.
                    for (int maxTrials = 5; maxTrials > 0 && tryAgain; maxTrials--) {
                        try {
                            dataProvider.getDataRecord(input, index, item);
                            tryAgain = false;
                        } catch (Exception e) {
                            System.err.println(maxTrials + " TAblePane EXCEPTION line 1537 EXCEPTION");
                            try {
                                Thread.sleep(10L);
                            } catch (InterruptedException e1) {
                            }
                        }
                    }
                    // This flag drives the dotted discontinuity line that TableListener draws.
                    boolean b = dataProvider.isDataDiscontinuity(input, index);
                    meta = new GridRowMeta(index, item, b);
                } catch (IllegalAccessException e) {
                } catch (InstantiationException e) {
                }
            }
            return meta;
        }

        /**
         * Rebuilds the columns for a new format. The viewer is emptied first, so its rows are gone
         * before the new columns are built. updatingFormat points getColumnMeta at fmt while
         * updateColumns runs and is cleared afterwards. The table path also applies the saved
         * column order and widths again. Items come back with the next data update.
         */
        void refreshFormat(IDataProvider.IFormat fmt) {
            if (TablePane.this.getProp().getHierarchical()) {
                TreeViewer treeViewer = TablePane.this.getTreeViewer();
                if (treeViewer == null)
                    return;
                Tree tree = treeViewer.getTree();
                if (tree != null) {
                    tree.removeAll();
                    if (treeViewer != null)
                        setTableCount(treeViewer, 0, false);
                    tree.redraw();
                }
                updatingFormat = fmt;
                updateColumns(treeViewer, treeViewer.getInput());
            } else {
                TableViewer tableViewer = TablePane.this.getTableViewer();
                if (tableViewer == null)
                    return;
                Table table = tableViewer.getTable();
                if (table != null) {
                    long startTime = System.currentTimeMillis();
                    table.setItemCount(0);
                    table.clearAll();
                    table.removeAll();
                    // Traces how long emptying the table took.
                    dvtLogger.trace(ViewContentProvider.class.getName(), "refreshFormat", null,
                            "removeAll (ms) = " + (System.currentTimeMillis() - startTime));
                    if (tableViewer != null)
                        setTableCount(tableViewer, 0, false);
                    table.redraw();
                }
                updatingFormat = fmt;
                updateColumns(tableViewer, tableViewer.getInput());
                TablePane.this.setColumnOrder();
                TablePane.this.setColumnWidth();
            }
            updatingFormat = null;
        }

        /**
         * Sets the tree's item count, forced to 0 while the tree has no columns beyond the row
         * headers, so rows never appear without data columns.
         */
        public void setTableCount(TreeViewer v, int itemCount, boolean scrollToEnd) {
            int count = itemCount;
            if (v.getTree().getColumnCount() <= getRowHeaderCount())
                count = 0;
            v.getTree().setItemCount(count);
        }
    }

    /**
     * Label provider for both modes. Elements are either a record's Object[] content or a
     * GridRowMeta row. Cell text, image, color and font are looked up by field index: the
     * presentation field takes priority over column settings, and column settings over the
     * TableDecorator defaults.
     */
    class ViewLabelProvider extends TableDecorator implements ITreePathLabelProvider {
        @Override
        public Color getBackground(Object element, int columnIndex) {
            if (isRowHeader(columnIndex)) {
                if (TablePane.this.getTableProperties().getHierarchical())
                    return getCellColor(getElementContent(element), 0, false);
                return (getDisplay() == null) ? null : getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
            }
            final int index = toContentColumnIndex(columnIndex);
            return getCellColor(getElementContent(element), index, false);
        }

        /**
         * Get text for column. The table viewer has Objects[] for content
         * 
         */
        @Override
        public String getCellText(Object element, int fieldIndex) {
            // Indicator columns show only their icon, so their text is empty.
            if (getProp().getIndicatorProp(fieldIndex) != null)
                return "";

            // Plain record content: a null field shows as -. The display format is the column's
            // own if set, otherwise the format's default for the field, otherwise the plain
            // decimal format when the provider has no format. Bar columns return empty text,
            // because TableListener draws their text beside the bar.
            if (element instanceof Object[] == true) { // Cell value
                Object subItem = ((Object[]) element)[fieldIndex];
                if (subItem == null) {
                    return "-";
                }
                AbstractDataProvider dataProvider = getDataProvider();
                IDataProvider.IFormat fmt = dataProvider.getFormat(getInput());
                Object df = null;
                String displayUnit = null;

                if (fmt != null) {
                    String fieldName = fmt.getFieldName(fieldIndex);
                    GridColumnMeta cm = getProp().getTableMeta().findColumnMeta(fieldName);
                    if (cm != null) {
                        displayUnit = cm.getUnit();
                        df = cm.getDisplayFormat();
                        if (cm.isBar()) {
                            return "";
                        }
                    }
                    if (df == null) {
                        df = fmt.getDisplayFormat(fieldIndex);
                    }
                } else {
                    df = FmtUtil.DEC;
                }

                // Numbers with a pattern format go through the unit-aware formatter, which is
                // given the column's display unit.
                if (subItem != null && subItem instanceof Number && df instanceof String) {
                    try {
                        return getDataProvider().format((Number) subItem, (String) df, displayUnit, getDataProvider()
                                .getFormat(getInput()), fieldIndex);
                    } catch (UnitConversion.ConversionException e) {
                        // On a conversion failure the status bar shows a warning, and the column's
                        // unit is set back to the exception's input unit. A column titled name
                        // (output unit) is renamed name (input unit), so later cells of that
                        // column ask for the input unit. The exception's fallback text is shown
                        // for this cell.
                        uiStatusText = e.getMessage();
                        uiIconName = "warning";
                        uiStatusVisible = true;
                        refreshStatusBarAsync();

                        if (fmt != null) {

                            String fieldName = fmt.getFieldName(fieldIndex);
                            GridColumnMeta cm = getProp().getTableMeta().findColumnMeta(fieldName);
                            cm.setUnit(e.inputUnit);

                            // When there is no table viewer, the loop runs over an empty array and
                            // no title changes.
                            for (TableColumn tc : getTableViewer() != null ? getTableViewer().getTable().getColumns() : new TableColumn[0]) {
                                String oldTitle = fieldName + " (" + e.outputUnit + ")";
                                if (oldTitle.equals(tc.getText()))
                                    tc.setText(fieldName + " (" + e.inputUnit + ")");
                            }

                        }

                        return e.getStringValue();
                    }
                }

                try {
                    return getDataProvider().format(subItem, df);
                } catch (UnitConversion.ConversionException e) {
                    // Conversion failures from the general formatter are handled the same way:
                    // status warning, unit reset to the input unit, column title updated, fallback
                    // text returned.
                    uiStatusText = e.getMessage();
                    uiIconName = "warning";
                    uiStatusVisible = true;
                    refreshStatusBarAsync();

                    if (fmt != null) {

                        String fieldName = fmt.getFieldName(fieldIndex);
                        GridColumnMeta cm = getProp().getTableMeta().findColumnMeta(fieldName);
                        cm.setUnit(e.inputUnit);

                        for (TableColumn tc : getTableViewer() != null ? getTableViewer().getTable().getColumns() : new TableColumn[0]) {
                            String oldTitle = fieldName + " (" + e.outputUnit + ")";
                            if (oldTitle.equals(tc.getText()))
                                tc.setText(fieldName + " (" + e.inputUnit + ")");
                        }

                    }

                    return e.getStringValue();
                }

            } else { // Row header

                // GridRowMeta rows: field index -1 asks for the row's own display text. Any other
                // index formats that field of the row's content, with the same format choice and
                // conversion recovery as for plain content.
                if (element instanceof GridRowMeta) { // Record id row header

                    if (fieldIndex == -1)
                        return ((GridRowMeta) element).getDisplayText();

                    // Record index row header
                    Object subItem = ((Object[]) ((GridRowMeta) element).getContent())[fieldIndex];
                    if (subItem == null) {
                        return "-";
                    }
                    AbstractDataProvider dataProvider = getDataProvider();
                    IDataProvider.IFormat fmt = dataProvider.getFormat(getInput());
                    Object df = null;
                    String displayUnit = null;

                    if (fmt != null) {

                        String fieldName = fmt.getFieldName(fieldIndex);
                        GridColumnMeta cm = getProp().getTableMeta().findColumnMeta(fieldName);
                        if (cm != null) {
                            displayUnit = cm.getUnit();
                            df = cm.getDisplayFormat();
                            if (cm.isBar()) {
                                return "";
                            }
                        }
                        if (df == null) {
                            df = fmt.getDisplayFormat(fieldIndex);
                        }
                    } else {
                        df = FmtUtil.DEC;
                    }

                    if (subItem != null && subItem instanceof Number && df instanceof String) {
                        try {
                            return getDataProvider().format((Number) subItem, (String) df, displayUnit,
                                    getDataProvider().getFormat(getInput()), fieldIndex);
                        } catch (UnitConversion.ConversionException e) {
                            uiStatusText = e.getMessage();
                            uiIconName = "warning";
                            uiStatusVisible = true;
                            refreshStatusBarAsync();

                            if (fmt != null) {

                                String fieldName = fmt.getFieldName(fieldIndex);
                                GridColumnMeta cm = getProp().getTableMeta().findColumnMeta(fieldName);
                                cm.setUnit(e.inputUnit);

                                for (TableColumn tc : getTableViewer() != null ? getTableViewer().getTable().getColumns() : new TableColumn[0]) {
                                    String oldTitle = fieldName + " (" + e.outputUnit + ")";
                                    if (oldTitle.equals(tc.getText()))
                                        tc.setText(fieldName + " (" + e.inputUnit + ")");
                                }
                            }

                            return e.getStringValue();
                        }
                    }

                    try {
                        return getDataProvider().format(subItem, df);
                    } catch (UnitConversion.ConversionException e) {
                        uiStatusText = e.getMessage();
                        uiIconName = "warning";
                        uiStatusVisible = true;
                        refreshStatusBarAsync();

                        if (fmt != null) {

                            String fieldName = fmt.getFieldName(fieldIndex);
                            GridColumnMeta cm = getProp().getTableMeta().findColumnMeta(fieldName);
                            cm.setUnit(e.inputUnit);

                            for (TableColumn tc : getTableViewer() != null ? getTableViewer().getTable().getColumns() : new TableColumn[0]) {
                                String oldTitle = fieldName + " (" + e.outputUnit + ")";
                                if (oldTitle.equals(tc.getText()))
                                    tc.setText(fieldName + " (" + e.inputUnit + ")");
                            }
                        }
                        return e.getStringValue();
                    }
                }
            }

            // Any other element falls back to TableDecorator's text.
            return super.getCellText(element, fieldIndex);
        }

        /**
         * Icon for the reserved column, taken from the presentation field's icon attribute for the
         * key field. No key field name, no format or no icon attribute gives null. The name is
         * looked up in the plug-in's image registry, which answers null for unregistered names.
         */
        @Override
        public Image getReservedColumnCellImage(Object element) {
            AbstractDataProvider dataProvider = getDataProvider();

            String fieldName = ((TableProp) getProperties()).getKeyFieldName();
            if (fieldName.length() == 0)
                return null;
            IDataProvider.IFormat fmt = dataProvider.getFormat(getInput());
            if (fmt == null)
                return null;
            String presentationType = getPresentationString(element, ((TableProp) getProperties()).getKeyFieldIndex(),
                    fieldName, "icon");
            if (presentationType == null)
                return null;

            // getPresentationString has already removed everything up to the first colon, so
            // indexOf normally finds none and substring(0) keeps the whole name.
            int from = presentationType.indexOf(":");
            String iconName = presentationType.substring(from + 1).trim();

            return DvtUIPlugin.getDefault().getImageRegistry().get(iconName);
        }

        /**
         * Get image for column. The table viewer has Objects[] for content
         */
        @Override
        public Image getCellImage(Object element, int fieldIndex) {

            AbstractDataProvider dataProvider = getDataProvider();
            IDataProvider.IFormat fmt = dataProvider.getFormat(getInput());
            if (fmt != null) {
                String fieldName = fmt.getFieldName(fieldIndex);
                String presentationType = getPresentationString(element, fieldIndex, fieldName, "icon");
                if (presentationType != null) {
                    int from = presentationType.indexOf(":");
                    String iconName = presentationType.substring(from + 1).trim();

                    return DvtUIPlugin.getDefault().getImageRegistry().get(iconName);
                }
            }

            IndicatorProp ip = getProp().getIndicatorProp(fieldIndex);
            if (ip == null)
                return null;
            if (element instanceof Object[]) {
                Object subItem = ((Object[]) element)[fieldIndex];
                if (subItem instanceof Number) {
                    // Non-integer numbers are truncated by intValue before the lookup.
                    int val = ((Number) subItem).intValue();
                    IndicatorProp.EventProp p = getEventProp(ip, val);
                    if (p != null)
                        return p.getIconImage();
                }
            }

            return super.getCellImage(element, fieldIndex);
        }

        /**
         * Get the cell color from the presentation field or from the column settings. The table viewer has Objects[]
         * for content.
         */
        @Override
        public Color getCellColor(Object element, int fieldIndex, boolean foreground) {
            AbstractDataProvider dataProvider = getDataProvider();
            IDataProvider.IFormat fmt = dataProvider.getFormat(getInput());
            if (fmt != null) {
                String fieldName = fmt.getFieldName(fieldIndex);
                String presentationType = getPresentationString(element, fieldIndex, fieldName, foreground ? "fgcolor"
                        : "bgcolor");
                if (presentationType != null) {
                    // Without a #, indexOf gives -1 and the whole value is used, which passes a
                    // color-scheme name through to getHashColor.
                    int from = presentationType.indexOf("#");
                    return getHashColor(presentationType.substring(from + 1).trim());
                }

                GridColumnMeta cm = getProp().getTableMeta().findColumnMeta(fieldName);
                if (cm != null) {
                    Display d = getDisplay();
                    return foreground ? cm.getForegroundColor(d) : cm.getBackgroundColor(d);
                }
            }
            return super.getCellColor(element, fieldIndex, foreground);
        }

        /**
         * Get the cell font from the column settings. The table viewer has Objects[] for content.
         */
        @Override
        public Font getCellFont(Object element, int fieldIndex) {
            AbstractDataProvider dataProvider = getDataProvider();
            IDataProvider.IFormat fmt = dataProvider.getFormat(getInput());
            if (fmt != null) {
                String fieldName = fmt.getFieldName(fieldIndex);
                GridColumnMeta cm = getProp().getTableMeta().findColumnMeta(fieldName);
                if (cm != null) {
                    return cm.getFont(getDisplay());
                }
            }
            return super.getCellFont(element, fieldIndex);
        }

        /**
         * Unknown values are registered through the assistant when there is one. The result can
         * still be null.
         */
        IndicatorProp.EventProp getEventProp(IndicatorProp ip, int val) {
            IndicatorProp.EventProp ep = ip.getEventProp(val);
            if (ep == null) {
                TableAssistant a = getAssistant();
                if (a != null)
                    ep = a.addEventValue(ip, val);
            }
            return ep;
        }

        public void updateLabel(ViewerLabel arg0, TreePath arg1) {

        }
    }

    /* add hooks to the grid */
    class TablePaneTreeGrid extends TreeGrid {

        TablePaneTreeGrid(Composite parent, int style) {
            super(parent, style);
        }

        @Override
        public void fillTreeContextMenu(IMenuManager manager) {
            if (!getProp().getShowContextMenu())
                return;

            super.fillTableContextMenu(manager);
            manager.add(copyAction);
            fillContextMenu(manager);
        }

        @Override
        public void fillTableContextMenu(IMenuManager manager) {
            if (!getProp().getShowContextMenu())
                return;

            super.fillTableContextMenu(manager);
            manager.add(copyAction);
            fillContextMenu(manager);
        }

        @Override
        public boolean getAutoFitMode() {
            return getProp().getAutoFit();
        }

        @Override
        public void setAutoFitMode(boolean mode) {
            getProp().setAutoFit(mode);
        }

        @Override
        public void refresh() {
            if (dataListener != null) {
                dataListener.doUpdate();
            }
        }

        @Override
        public boolean getShowRowHeader() {
            return getProp().getShowRowCount();
        }

        @Override
        public void setShowRowHeader(boolean visible) {
            getProp().setShowRowCount(visible);
        }

        /**
         * Left empty, so this grid builds no sort priority action.
         */
        @Override
        protected void createSortPriorityAction() {
        }

        @Override
        protected void tableControlMoved() {
            TableMeta tm = getProp().getTableMeta();
            if (getProp().getHierarchical()) {
                int[] co = treegrid.getTreeViewer().getTree().getColumnOrder();
                String[] columnNames = new String[co.length];
                for (int i = 0; i < co.length; i++)
                    columnNames[i] = treegrid.getTreeViewer().getTree().getColumn(co[i]).getText();
                tm.setColumnOrder(columnNames);
            } else {
                int[] co = treegrid.getTableViewer().getTable().getColumnOrder();
                String[] columnNames = new String[co.length];
                for (int i = 0; i < co.length; i++)
                    columnNames[i] = treegrid.getTableViewer().getTable().getColumn(co[i]).getText();
                tm.setColumnOrder(columnNames);
            }

        }

        @Override
        protected void tableControlResized() {
            try {
                if (getProp() == null)
                    return;
                TableMeta tm = getProp().getTableMeta();
                String columnNames[];
                if (getProp().getHierarchical()) {

                    int[] co = treegrid.getTreeViewer().getTree().getColumnOrder();
                    columnNames = new String[co.length];
                    for (int i = 0; i < co.length; i++)
                        columnNames[i] = treegrid.getTreeViewer().getTree().getColumn(co[i]).getText();
                } else {
                    int[] co = treegrid.getTableViewer().getTable().getColumnOrder();
                    columnNames = new String[co.length];
                    for (int i = 0; i < co.length; i++)
                        columnNames[i] = treegrid.getTableViewer().getTable().getColumn(co[i]).getText();
                }

                if (getProp().getHierarchical()) {
                    TreeColumn[] tc = treegrid.getTreeViewer().getTree().getColumns();
                    for (int i = 0; i < tc.length; i++) {
                        String columnName = treegrid.getTreeViewer().getTree().getColumn(i).getText();
                        int width = tc[i].getWidth();
                        TableColumnMeta tcm = tm.findColumnMeta(columnName);
                        if (tcm != null && width != 0) {
                            tcm.setWidth(width);
                            tm.persistColumnMeta(columnName, tcm);
                        }
                    }
                    tm.persistColumnOrder(columnNames);
                } else {
                    TableColumn[] tc = treegrid.getTableViewer().getTable().getColumns();
                    for (int i = 0; i < tc.length; i++) {
                        String columnName = treegrid.getTableViewer().getTable().getColumn(i).getText();
                        int width = tc[i].getWidth();
                        TableColumnMeta tcm = tm.findColumnMeta(columnName);
                        if (tcm != null && width != 0) {
                            tcm.setWidth(width);
                            tm.persistColumnMeta(columnName, tcm);
                        }
                    }
                    tm.persistColumnOrder(columnNames);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void sortRefresh(final Viewer v, Object viewerInput) {
            if (getProp().getHierarchical()) {

                if (viewerInput instanceof IDataDecorator) {
                    getFilterSortJob().schedule(true, 0, true);
                } else
                    super.sortRefresh(v, viewerInput);

            } else {

                if (viewerInput instanceof IDataDecorator) {
                    final FilterSortJob filterSortJob = getFilterSortJob();
                    IJobChangeListener jobListener = new IJobChangeListener() {

                        private boolean started = false;

                        @Override
                        public void aboutToRun(IJobChangeEvent event) {
                            started = true;
                        }

                        @Override
                        public void awake(IJobChangeEvent event) {
                        }

                        @Override
                        public void done(final IJobChangeEvent event) {

                            // A done event of a run that started before this listener was added is
                            // skipped. The listener removes itself, so each sort request sees
                            // exactly one done callback.
                            if (!started)
                                return;
                            filterSortJob.removeJobChangeListener(this);
                            Display.getDefault().asyncExec(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // A run that did not complete is treated as cancelled. The
                                        // header goes back to the last completed sort, using the
                                        // field index plus the row-header count as the widget
                                        // column.
                                        boolean cancelled = !filterSortJob.isJobCompleted();
                                        if (cancelled) {
                                            System.out.println("--SortJob Cancelled:" + event.getResult().toString());
                                            TableViewer tableViewer = ((TableViewer) v);
                                            MultiSorter multiSorter = (MultiSorter) tableViewer.getSorter();
                                            Table table = tableViewer.getTable();

                                            if (oldSortByFieldIndex == -1) {
                                                table.setSortColumn(null);
                                            } else {
                                                int header = 0;
                                                if (tableViewer.getContentProvider() instanceof TableContentBase) {
                                                    header = ((TableContentBase) tableViewer.getContentProvider())
                                                            .getRowHeaderCount();
                                                }
                                                TableColumn tc = table.getColumn((oldSortByFieldIndex + header));
                                                switch (oldSortOrder) {
                                                    case SWT.NONE:
                                                        table.setSortColumn(null);
                                                        break;
                                                    case SWT.UP:
                                                        table.setSortColumn(tc);
                                                        table.setSortDirection(oldSortOrder);
                                                        break;
                                                    case SWT.DOWN:
                                                        table.setSortColumn(tc);
                                                        table.setSortDirection(oldSortOrder);
                                                        // For a descending sort, the sorter's top priority
                                                        // is also toggled.
                                                        multiSorter.toggleTopPriority();
                                                        break;
                                                }
                                            }
                                        } else {
                                            dvtLogger.trace("TablePane.XTReeGrid", "IJobListener.done.Runnanle.run", null, "SortJob Completed");
                                            TableProp tableProp = (TableProp)getPane().getProperties();
                                            MultiSorter multiSorter = tableProp.getSorter();
                                            Table table = TablePaneTreeGrid.this.tableViewer.getTable();
                                            // A completed run becomes the state that a later
                                            // cancellation restores.
                                            oldSortByFieldIndex = multiSorter.getTopPriority();
                                            if (table.getSortColumn() != null)
                                                oldSortOrder = table.getSortDirection();
                                            else
                                                oldSortOrder = SWT.NONE;
                                        }
                                        switch (oldSortOrder) {
                                            case SWT.NONE:
                                                dvtLogger.trace("TablePane.XTReeGrid", "IJobListener.done.Runnanle.run", null, "oldSortByFieldIndex=" + oldSortByFieldIndex + " oldSortOrder=NONE");
                                                break;
                                            case SWT.UP:
                                                dvtLogger.trace("TablePane.XTReeGrid", "IJobListener.done.Runnanle.run", null, "oldSortByFieldIndex=" + oldSortByFieldIndex + " oldSortOrder=UP");
                                                break;
                                            case SWT.DOWN:
                                                dvtLogger.trace("TablePane.XTReeGrid", "IJobListener.done.Runnanle.run", null, "oldSortByFieldIndex=" + oldSortByFieldIndex + " oldSortOrder=DOWN");
                                                break;
                                        }

                                    } catch (Exception e) {
                                        dvtLogger.logThrowable("TablePane.XTReeGrid", "IJobListener.done.Runnanle.run", null, null, e);
                                    }
                                }
                            });

                        }

                        @Override
                        public void running(IJobChangeEvent event) {
                        }

                        @Override
                        public void scheduled(IJobChangeEvent event) {
                        }

                        @Override
                        public void sleeping(IJobChangeEvent event) {
                        }

                    };
                    // Cancel comes before the listener is added, and only aboutToRun sets the
                    // started flag. A done event from the cancelled run is therefore not taken as
                    // this request's result.
                    filterSortJob.cancel();
                    filterSortJob.addJobChangeListener(jobListener);
                    filterSortJob.schedule(true, 0, true);
                } else
                    super.sortRefresh(v, viewerInput);
            }

        }

        @Override
        protected void createDisplayStyleAction() {

            displayStyleAction = new Action("Column Settings...") {
                @Override
                public void run() {

                    if (getProp().getHierarchical()) {
                        TreeViewer tablev = getTreeViewer();
                        if (tablev == null || tablev.getTree() == null)
                            return;

                        int startColumn = 0;
                        GridColumnMeta defaults[] = null;

                        TableContentBase cp = null;
                        if (tablev.getContentProvider() instanceof TableContentBase) {
                            cp = (TableContentBase) tablev.getContentProvider();
                            startColumn = cp.getRowHeaderCount();
                            Tree table = tablev.getTree();
                            GridMeta gridMeta = (GridMeta) table.getData("GridMeta");
                            defaults = cp.getDefaultColumnMeta(tablev.getInput(), gridMeta, table.getSize().x);
                        }

                        TreeColumn[] tc = tablev.getTree().getColumns();
                        GridColumnMeta meta[] = new GridColumnMeta[tc.length - startColumn];

                        for (int i = startColumn; i < tc.length; i++)
                            meta[i - startColumn] = (GridColumnMeta) tc[i].getData("GridColumnMeta");

                        Object tableInput = tablev.getInput();

                        DisplayStyleDialog dlg = new DisplayStyleDialog(TablePaneTreeGrid.this.getShell(), meta,
                                defaults, getProp().isBarEnabled());
                        if (dlg.open() != Window.OK) {
                            return;
                        }

                        ArrayList<GridColumnMeta> changeDefault = new ArrayList<GridColumnMeta>();
                        ArrayList<GridColumnMeta> change = dlg.getChangedColumnMeta(changeDefault);
                        if (change.size() != 0) {
                            if (cp != null) {
                                // For possible metadata field index changes
                                cp.applyGridColumnChanges(tableInput, change, changeDefault);

                                for (int i = 0; i < change.size(); i++) {
                                    GridColumnMeta cm = change.get(i);
                                    for (int j = 0; j < tc.length; j++) {
                                        GridColumnMeta x = (GridColumnMeta) tc[j].getData("GridColumnMeta");
                                        if (cm == x) {
                                            cp.updateColumn(cm, tc[j]);
                                            break;
                                        }
                                    }
                                }
                            }

                            if (tablev.getContentProvider() instanceof TableLazyContentProvider) {
                                TableLazyContentProvider lazy = (TableLazyContentProvider) tablev.getContentProvider();
                                // Tree mode reuses the span the lazy provider last reported as
                                // visible.
                                int start = lazy.getLastVisibleStart();
                                int len = lazy.getLastVisibleLength();
                                for (int i = 0; i < len; i++) {
                                    lazy.updateElement(start + i);
                                }
                            } else {
                                tablev.refresh();
                            }
                        }
                    } else {
                        TableViewer tablev = getTableViewer();
                        if (tablev == null || tablev.getTable() == null)
                            return;

                        int startColumn = 0;
                        GridColumnMeta defaults[] = null;

                        TableContentBase cp = null;
                        if (tablev.getContentProvider() instanceof TableContentBase) {
                            cp = (TableContentBase) tablev.getContentProvider();
                            startColumn = cp.getRowHeaderCount();
                            Table table = tablev.getTable();
                            GridMeta gridMeta = (GridMeta) table.getData("GridMeta");
                            defaults = cp.getDefaultColumnMeta(tablev.getInput(), gridMeta, table.getSize().x);
                        }

                        TableColumn[] tc = tablev.getTable().getColumns();
                        GridColumnMeta meta[] = new GridColumnMeta[tc.length - startColumn];

                        for (int i = startColumn; i < tc.length; i++)
                            meta[i - startColumn] = (GridColumnMeta) tc[i].getData("GridColumnMeta");

                        Object tableInput = tablev.getInput();

                        DisplayStyleDialog dlg = new DisplayStyleDialog(TablePaneTreeGrid.this.getShell(), meta,
                                defaults, getProp().isBarEnabled());
                        if (dlg.open() != Window.OK) {
                            return;
                        }

                        ArrayList<GridColumnMeta> changeDefault = new ArrayList<GridColumnMeta>();
                        ArrayList<GridColumnMeta> change = dlg.getChangedColumnMeta(changeDefault);
                        if (change.size() != 0) {
                            if (cp != null) {
                                // For possible metadata field index changes
                                cp.applyGridColumnChanges(tableInput, change, changeDefault);

                                for (int i = 0; i < change.size(); i++) {
                                    GridColumnMeta cm = change.get(i);
                                    for (int j = 0; j < tc.length; j++) {
                                        GridColumnMeta x = (GridColumnMeta) tc[j].getData("GridColumnMeta");
                                        if (cm == x) {
                                            cp.updateColumn(cm, tc[j]);
                                            break;
                                        }
                                    }
                                }
                            }

                            if (tablev.getContentProvider() instanceof TableLazyContentProvider) {
                                TableLazyContentProvider lazy = (TableLazyContentProvider) tablev.getContentProvider();
                                Table table = tablev.getTable();
                                // Table mode requests one screen of rows from the top index,
                                // stopping at the last item.
                                int start = table.getTopIndex();
                                int len = TableLazyContentProvider.getVisibleRowCount(table);
                                int tableCount = table.getItemCount();
                                for (int i = 0; i < len; i++) {
                                    if ((start + i)<tableCount)
                                        lazy.updateElement(start + i);
                                }
                            } else {
                                tablev.refresh();
                            }

                        }
                    }

                }
            };
            displayStyleAction.setToolTipText("Column Settings");
            displayStyleAction.setId("Column Settings");

        }

    }

    /**
     * Copy is shared by the context menu and the handler registry. It is created once and reused
     * across mode switches.
     */
    Action copyAction;
    /**
     * Scrolls to the newest record. It also runs when scroll lock is turned off.
     */
    Action endAction;

    /**
     * Make a copy action
     */
    protected void createCopyAction() {
        copyAction = new Action("Copy") {
            @Override
            public void run() {
                setClipboardContents();

            }
        };
        copyAction.setActionDefinitionId("com.ti.dvt.ui.view.copy");
        copyAction.setToolTipText("Copy selected rows to clipboard");
        copyAction.setId(copyAction.getText());
    }

    /**
     * Make an end action
     */
    protected void createEndAction() {
        endAction = new Action("End") {
            @Override
            public void run() {
                Object input = getInput();
                AbstractDataProvider dataProvider = getDataProvider();
                // Scrolls to the last record. In tree mode it scrolls to the last top-level group,
                // since the groups hold the records. An empty view is left as it is.
                int itemCount = dataProvider.getItemCount(input);
                if (getProp().getHierarchical()) {
                    if (getTreeViewer().getTree().getItemCount() > 0)
                        getTreeViewer().getTree().setTopItem(getTreeViewer().getTree().getItem(getTreeViewer().getTree().getItemCount() - 1));
                } else if (itemCount > 0)
                    getTableViewer().getTable().showItem(getTableViewer().getTable().getItem(itemCount - 1));
            }
        };
        endAction.setActionDefinitionId("com.ti.dvt.ui.view.end");
        endAction.setToolTipText("");
        endAction.setId("End");
    }

    /**
     * The pane's only content provider. createControl hands it to each new grid, so its cached
     * tableMeta and label provider survive a mode switch.
     */
    ViewContentProvider cp = new ViewContentProvider();
    /**
     * The parent given to createControl, kept so a mode switch can dispose its children and build
     * the control again inside it.
     */
    Composite composite;

    @Override
    public void createControl(Composite parent) {
        composite = parent;
        GridLayout thisLayout = new GridLayout();
        thisLayout.makeColumnsEqualWidth = true;
        thisLayout.horizontalSpacing = 0;
        thisLayout.marginHeight = 0;
        thisLayout.marginWidth = 0;
        thisLayout.verticalSpacing = 0;

        parent.setLayout(thisLayout);

        /*
         * Will create a Tree or a Table viewer depending on 'hierarchical'.
         */

        treegrid = new TablePaneTreeGrid(parent, SWT.NONE);
        GridData gdata = new GridData();
        gdata.horizontalAlignment = SWT.FILL;
        gdata.verticalAlignment = SWT.FILL;
        gdata.grabExcessHorizontalSpace = true;
        gdata.grabExcessVerticalSpace = true;
        treegrid.setLayoutData(gdata);
        cp.setContext(treegrid);

        if (getProp().getHierarchical()) {
            treegrid.createControl(1, true, false, cp, 0, null,
                    SWT.VIRTUAL | SWT.MULTI | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
            getTreeViewer().addPostSelectionChangedListener(new ISelectionChangedListener() {

                @Override
                public void selectionChanged(SelectionChangedEvent event) {
                    // While bookmarking is on, a selection places one bookmark and ends
                    // bookmarking. Any other selection is announced as a marker range change.
                    // Either way, scroll lock is turned on.
                    if (bookMarkingOn) {
                        setBookMark(event);
                        bookMarkingOn = false;
                    } else {
                        notifyRangeChange(false, true);
                    }
                    scrollLockAction.setChecked(true);
                    setShowLatest(false);
                }
            });
        } else {
            treegrid.createControl(2, true, false, null, 0, cp,
                    SWT.VIRTUAL | SWT.MULTI | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
            getTableViewer().addPostSelectionChangedListener(new ISelectionChangedListener() {

                @Override
                public void selectionChanged(SelectionChangedEvent event) {
                    if (bookMarkingOn) {
                        setBookMark(event);
                        bookMarkingOn = false;
                    } else {
                        notifyRangeChange(false, true);
                    }
                    scrollLockAction.setChecked(true);
                    setShowLatest(false);
                }
            });
        }
        createStatusBar(parent);
        parent.layout();

        makeActions();
        makeListeners();
        // Whether the context menu is registered depends on the setting at creation time.
        if (getProp().getShowContextMenu())
            hookContextMenu();

        // connect to the Marker Service
        connectMarkerService();

        getHandlerRegistry().activate();

        // help
        hookHelpSystem(PlatformUI.getWorkbench().getHelpSystem());
        // On disposal, the property listener is removed, the decorator is detached from its input
        // and progress feedback, and the filter/sort job is cancelled.
        treegrid.addDisposeListener(new DisposeListener() {

            @Override
            public void widgetDisposed(DisposeEvent e) {
                unregisterPropertyListener();
                if (getTreeViewer() != null) {

                    if (getTreeViewer().getInput() instanceof IDataDecorator) {
                        IDataDecorator x = (IDataDecorator) getTreeViewer().getInput();
                        x.setProgressFeedback(null);
                        x.setInput(null);
                    }
                } else {

                    if (getTableViewer().getInput() instanceof IDataDecorator) {
                        IDataDecorator x = (IDataDecorator) getTableViewer().getInput();
                        x.setProgressFeedback(null);
                        x.setInput(null);
                    }
                }
                cancelFilterSortJob();
            }

        });
        getControl().addKeyListener(new KeyListener() {

            @Override
            public void keyPressed(KeyEvent e) {
            }

            @Override
            public void keyReleased(KeyEvent e) {
            }

        });

    }

    /**
     * Adds a bookmark for the selected table row unless one already marks that row. The selected
     * row must give a value for the x field; otherwise nothing happens. The bookmark is named
     * BKM-ROW- plus the 1-based row, and its x and snap positions hold the 0-based index. The
     * selection is then cleared and the table redrawn, so the paint listener shows the band.
     */
    private void setBookMark(SelectionChangedEvent event) {
        int xIndex = getProp().getXFieldIndex();
        AbstractDataProvider dataProvider = getDataProvider();
        double val = Double.NaN;
        double selVal = Double.NaN;
        // Bookmarks are placed only in tables; in tree mode the control is not a Table.
        if (!(getControl() instanceof Table)) {
            return;
        }
        Table table = ((Table) getControl());
        int selectionIndex = table.getSelectionIndex();
        if (selectionIndex >= 0) {
            selVal = dataProvider.getValue(getInput(), selectionIndex, xIndex);
        }

        if (Double.isNaN(val) && Double.isNaN(selVal))
            return;

        TableProp tableProperties = getTableProperties();
        boolean alreadyBookMarker = false;
        for (Marker bookmark : tableProperties.getBookmarks()) {
            int bookMarkRowIndex = (int) bookmark.getXPosition();
            if (bookMarkRowIndex == selectionIndex) {
                alreadyBookMarker = true;
                break;
            }
        }
        if (!alreadyBookMarker) {
            table.getItem(selectionIndex);

            Marker newBookMark = new Marker();

            newBookMark.setName("BKM-ROW-" + (selectionIndex + 1)); //$NON-NLS-1$
            newBookMark.setXPosition(selectionIndex);
            newBookMark.setSnapX(selectionIndex);
            tableProperties.getBookmarks().add(newBookMark);
            event.getSelectionProvider().setSelection(null);
            getTableViewer().getTable().redraw();
        }
    }

    @Override
    public void jump2BookMark(Double x) {

        int row = x.intValue();
        getTableViewer().getTable().setSelection(row);
        getTableViewer().getTable().deselect(row);

        return;
    }

    /**
     * Null when the properties are not a TableProp.
     */
    private TableProp getTableProperties() {
        TableProp tableProp = null;
        Object propObject = getProperties();
        if (propObject instanceof TableProp) {
            tableProp = (TableProp) propObject;
        }
        return tableProp;
    }

    @Override
    public Control getControl() {
        return getProp().getHierarchical() ? getTreeViewer().getControl() : getTableViewer().getControl();
    }

    /*
     * Get the table viewer from the Tree Grid
     */
    public TableViewer getTableViewer() {
        // Null before createControl has made the grid.
        return (treegrid != null) ? treegrid.getTableViewer() : null;
    }

    /*
     * Get the treeviewer from the treegrid
     */
    public TreeViewer getTreeViewer() {
        return (treegrid != null) ? treegrid.getTreeViewer() : null;
    }

    @Override
    public void fillActionBarsToolBar(IToolBarManager manager) {

        treegrid.fillLocalToolBar(manager);
        super.fillActionBarsToolBar(manager);
        if (properties == null) {
            return;
        }

        if (properties.getShowProperties()) {
            Action displayProperty = treegrid.getDisplayStyleAction();
            displayProperty.setImageDescriptor(DvtUIPlugin.getImageDescriptor("/icons/properties.gif"));
            manager.add(displayProperty);
        }
    }

    @Override
    public void fillActionBarsMenu(IMenuManager manager) {
        treegrid.fillLocalPullDown(manager);
        super.fillActionBarsMenu(manager);

    }

    /**
     * One-shot flag: the next selection places a bookmark and turns it off.
     */
    private boolean bookMarkingOn = false;

    public boolean isBookMarkingOn() {
        return bookMarkingOn;
    }

    public void setBookMarkingOn(boolean bookMarkingOn) {
        this.bookMarkingOn = bookMarkingOn;
    }

    /**
     * The grid's menu manager for the current mode. It is registered with the site and returned by
     * getContextMenu.
     */
    private MenuManager m_contextMenuManager;

    /**
     * Setup the context menu
     */
    private void hookContextMenu() {
        if (getProp().getHierarchical())
            m_contextMenuManager = treegrid.getTreeMenuManager();
        else
            m_contextMenuManager = treegrid.getTableMenuManager();

        getViewPart().getViewSite()
                .registerContextMenu("com.ti.dvt.ui.view.dataview", m_contextMenuManager,
                        getViewPart().getViewSite().getSelectionProvider());

        getViewPart().getViewSite().registerContextMenu(m_contextMenuManager,
                getViewPart().getViewSite().getSelectionProvider());
        getViewPart().getViewSite().registerContextMenu(GRAPH_CONTEXT_ID, m_contextMenuManager,
                getViewPart().getViewSite().getSelectionProvider());

    }

    @Override
    protected void makeActions() {
        getHandlerRegistry().removeAction("com.ti.dvt.ui.view.end");
        if (endAction == null) {
            createEndAction();
        }
        getHandlerRegistry().addAction(endAction);

        getHandlerRegistry().removeAction("com.ti.dvt.ui.view.copy");
        if (copyAction == null) {
            createCopyAction();
        }
        getHandlerRegistry().addAction(copyAction);

        super.makeActions();

        /* remove default handlers */
        getHandlerRegistry().removeAction("org.eclipse.ui.file.refresh");

        if (treegrid != null && treegrid.getRefreshAction() != null)
            getHandlerRegistry().addAction(treegrid.getRefreshAction());
    }

    /**
     * Make the listeners
     */
    protected void makeListeners() {

        if (getProp().getHierarchical()) {
            Tree t = getTreeViewer().getTree();

            t.getVerticalBar().addSelectionListener(new SelectionListener() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    notifyRangeChange(true, false);
                }

                @Override
                public void widgetDefaultSelected(SelectionEvent e) {
                }
            });
        } else {
            Table t = getTableViewer().getTable();

            t.getVerticalBar().addSelectionListener(new SelectionListener() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    notifyRangeChange(true, false);
                }

                @Override
                public void widgetDefaultSelected(SelectionEvent e) {
                }
            });
        }
    }

    @Override
    protected void hookHelpSystem(IWorkbenchHelpSystem helpSys) {
        String s = null;
        TableProp p = getProp();
        if (p != null)
            s = p.getPaneHelpContext();
        if (s == null || s.length() == 0) {
            s = p.paneHelpContextBasedOnTitle();
        }
        helpSys.setHelp(p.getHierarchical() ? getTreeViewer().getTree() : getTableViewer().getTable(), s);
    }

    @Override
    public Class<? extends PaneProp> getPropClass() {
        return TableProp.class;
    }

    TableAssistant getAssistant() {
        return assistant;
    }

    /**
     * Created with the pane. It handles new formats and new indicator values for this pane.
     */
    TableAssistant assistant = new TableAssistant(this);

    TableProp getProp() {
        return (TableProp) properties;
    }

    /**
     * Auto fit the column width
     */
    public void autoFit() {
        treegrid.autoFit();
    }

    /**
     * Largest number of selected rows that Copy accepts. A larger selection raises an information
     * dialog and copies nothing.
     */
    static final int COPYPASTESELECTIONSIZE = 10000;
    /**
     * Keeps refreshColumnFitting from starting again while an auto-fit it began is still running.
     */
    boolean autoFitOperationStarted = false;

    /**
     * Auto-fits the columns when AutoFit is on and prints the time taken. clearVisibleRows calls
     * it after every view-port refresh.
     */
    public void refreshColumnFitting() {
        if (autoFitOperationStarted)
            return;
        if (getProp().getAutoFit()) {
            autoFitOperationStarted = true;
            long startTime = System.currentTimeMillis();
            treegrid.autoFit();
            autoFitOperationStarted = false;
            long endTime = System.currentTimeMillis();
            System.out.println("refreshColumnFitting(ms)=" + (endTime - startTime));
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        boolean updatePropView = true;
        String propName = evt.getPropertyName();
        Object source = evt.getSource();
        TableProp prop = getProp();

        // Tree expansion is applied again asynchronously, after a refresh.
        if (propName.equals("expandToLevel") && getProp().getHierarchical()) {
            Display.getDefault().asyncExec(new Runnable() {

                @Override
                public void run() {
                    getTreeViewer().refresh();
                    getTreeViewer().expandToLevel(getProp().getExpandToLevel());

                }

            });

        }

        if ("scrollLock".equals(propName) && prop.getScrollLock() == false) {
            // when turned off, scroll to the latest record, as End does
            endAction.run();

        }
        // Bookmark changes trigger a repaint. The tree is refreshed; the table is redrawn only
        // when the event comes from a class whose name contains BookMarkContributor.
        if ("Marker Prop".equals(propName)) {
            int bookmarkCount = prop.getBookmarks().size();
            if (bookmarkCount > 0) {
                final Marker lastMarker = (Marker) prop.getBookmarks().get(bookmarkCount - 1);
                if (prop.getRecordIdFieldName() != null && lastMarker.getRecordIdFieldValue() == null) {
                    AbstractDataProvider dataProvider = getDataProvider();
                    try {
                        int fieldIndex = dataProvider.getFieldIndex(getTableViewer().getInput(), prop.getRecordIdFieldName());
                        if (fieldIndex < 0)
                            dataProvider.getDataField(getTableViewer().getInput(), lastMarker.getRecordIndex(), fieldIndex);
                    } catch (NoSuchFieldException e1) {
                    }
                }
            }
            if (getProp().getHierarchical())
                getTreeViewer().refresh();

            else {
                if (evt.getSource().getClass().getName().contains("BookMarkContributor"))
                    getTableViewer().getTable().redraw();
            }

        }

        // Property changes that affect rendering clear the table's items so that virtual rows are
        // fetched and painted again; the tree, which is not virtual, is refreshed.
        if (source == prop) {
            if ("indicatorProps".equals(propName) || TableProp.PRESENTATION_FIELD_ID.equals(propName)
                    || TableProp.BAR_ENABLED_ID.equals(propName)) {
                if (getProp().getHierarchical())
                    getTreeViewer().refresh();
                else {
                    getTableViewer().getTable().clearAll();
                    System.err.println("clearAll 2069");
                }
            } else if ("autoFit".equals(propName)) {
                // Turning auto-fit on fits the columns at once; turning it off leaves the widths
                // as they are.
                if (getProp().getAutoFit())
                    treegrid.autoFit();
            } else if ("showRowCount".equals(propName)) {
                // Shows or hides the grid's row-count header.
                treegrid.showRowHeader(getProp().getShowRowCount());
            } else
                updatePropView = false;
        } else if (source instanceof IndicatorProp && prop.getIndicatorProps().contains(source)) {
            // A new data field moves the indicator to another column.
            prop.updateFieldIndex();
            if (getProp().getHierarchical())
                getTreeViewer().refresh();
            else
                getTableViewer().getTable().clearAll();
        } else if (source instanceof IndicatorProp.EventProp) {
            // An event property counts only if it belongs to one of this pane's indicators.
            boolean found = false;
            ArrayList<IndicatorProp> list = prop.getIndicatorProps();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getEventProps().contains(source)) {
                    found = true;
                    break;
                }
            }

            if (found) {

                if (getProp().getHierarchical())
                    getTreeViewer().refresh();
                else
                    getTableViewer().getTable().clearAll();
            }
        } else if ("nameField".equals(propName) && getViewPart().getViewInfo() == source) {
            ((PaneView) getViewPart()).refreshTitle();
        } else
            updatePropView = false;

        if ("hierarchical".equals(propName)) {
            // The viewer is made in createControl, so the open view is built again in the new
            // mode and given the page's own input again, which need not be the view's.
            // The new table gets the scroll listeners again, and a hidden page's handlers stay off.
            // The tool bar keeps its Scroll Lock button, which the new listeners check; each of the old
            // grid's actions in the view's tool bar and menu gives way to the new grid's, in its place and with its image.
            Object input = getTableViewer() != null ? getTableViewer().getInput() : getTreeViewer().getInput();
            // The decorator is unwrapped, so setInput below finds no decorator on the new viewer
            // and wraps the raw input in a new one.
            input = input instanceof IDataDecorator ? ((IDataDecorator) input).getInput() : input;
            // Disposing the old grid fires its dispose listener, which detaches the old decorator
            // and cancels the filter/sort job.
            for (Control child : composite.getChildren())
                child.dispose();
            // The new table needs its own scroll, resize and selection listeners, which
            // refreshTableViewPort adds only while this flag is false.
            cp.verticalScrollBarListenerAdded = false;
            Action scrollLock = scrollLockAction;
            TreeGrid old = treegrid;
            createControl(composite);
            scrollLockAction = scrollLock;
            IActionBars bars = getPaneActionBars();
            // stale and fresh list the same six actions in the same order, so index i in one
            // matches index i in the other.
            List<Action> stale = Arrays.asList(old.getViewModeAction(), old.getAutoFitAction(), old.getRefreshAction(),
                    old.getRowHeaderAction(), old.getSortPriorityAction(), old.getDisplayStyleAction());
            Action[] fresh = { treegrid.getViewModeAction(), treegrid.getAutoFitAction(), treegrid.getRefreshAction(),
                    treegrid.getRowHeaderAction(), treegrid.getSortPriorityAction(), treegrid.getDisplayStyleAction() };
            for (IContributionManager manager : new IContributionManager[] { bars.getToolBarManager(), bars.getMenuManager() }) {
                // The page's managers add to the view's, whose order the bars show.
                ContributionManager view = (ContributionManager) ((SubContributionManager) manager).getParent();
                IContributionItem[] items = view.getItems();
                // Example: the old Refresh at position 3 of the view's items is removed, the new
                // Refresh is appended at the end, and it is then moved from the end back to
                // position 3. Net positions do not change, so the snapshot in items stays valid
                // for later positions.
                for (int at = 0; at < items.length; at++) {
                    // Page-level items are wrappers, so the inner item is unwrapped before the
                    // actions are compared.
                    IContributionItem own = items[at] instanceof SubContributionItem ? ((SubContributionItem) items[at]).getInnerItem() : items[at];
                    int i = own instanceof ActionContributionItem ? stale.indexOf(((ActionContributionItem) own).getAction()) : -1;
                    if (i >= 0) {
                        fresh[i].setImageDescriptor(stale.get(i).getImageDescriptor());
                        manager.remove(own);
                        manager.add(fresh[i]);
                        IContributionItem added = view.getItems()[view.getSize() - 1];
                        view.remove(added);
                        view.insert(at, added);
                    }
                }
            }
            bars.updateActionBars();
            // Handlers stay active only when this page is the view's current page.
            if (((PaneView) getViewPart()).getCurrentPage() != this)
                getHandlerRegistry().deactivate();
            // The old grid's dispose listener removed the property listener, so it is registered
            // again here.
            registerPropertyListener();
            setInput(input);
            getViewPart().updatePropertiesView();
        }
        if (updatePropView)
            getViewPart().updatePropertiesView();
        else
            super.propertyChange(evt);
    }

    @Override
    public void setInput(final Object obj) {

        if (!checkSetInput(obj)) {
            return;
        }

        Display display = PlatformUI.getWorkbench().getDisplay();

        if (display == null || display.isDisposed())
            return;
        display.asyncExec(new UIRunnable(getControl()) {
            @Override
            protected void doRun() {

                AbstractDataProvider dataProvider = getDataProvider();

                if (dataProvider.isInputSupported(obj)) {

                    /*
                     * Set context just as we are setting Input
                     */
                    if (!(getInput() instanceof IDataDecorator)) {
                        // Progress feedback is cleared and the raw input set before the decorator
                        // becomes the viewer's input, which calls the content provider's
                        // inputChanged.
                        IDataDecorator x = dataProvider.createDecorator();
                        x.setProgressFeedback(null);
                        x.setInput(obj);
                        if (getProp().getHierarchical())
                            getTreeViewer().setInput(x);
                        else
                            getTableViewer().setInput(x);
                    }

                    TableAssistant assist = getAssistant();
                    if (assist != null) {
                        assist.onNewFormat(dataProvider.getFormat(getInput()));
                    }

                    // sort the table in here
                    getFilterSortJob().setInput(obj);
                    getFilterSortJob().schedule(true, 0, false);

                } else {
                    if (getProp().getHierarchical())
                        getTreeViewer().setInput(obj);
                    else
                        getTableViewer().setInput(obj);
                }
            }
        });

        Display.getDefault().asyncExec(new UIRunnable(treegrid) {
            @Override
            protected void doRun() {
                if (getProp().getHierarchical())
                    treegrid.getTreeViewer().getTree().addListener(SWT.PaintItem, new TableListener());
                else
                    treegrid.getTableViewer().getTable().addListener(SWT.PaintItem, new TableListener());

            }
        });

    }

    public void setClipboardContents() {
        StructuredSelection select = (StructuredSelection) getSelectedTableObject();
        Object[] selection = select.toArray();
        if (selection.length > COPYPASTESELECTIONSIZE)
            MessageDialog.openInformation(getControl().getShell(), "Copy Limit exceeded", "Selection copy is limited to " + COPYPASTESELECTIONSIZE + " rows");
        else {

            int length = 0;
            if (selection != null) {
                String[] str = new String[selection.length];
                for (int j = 0; j < selection.length; j++) {
                    StringBuffer sb = new StringBuffer();
                    // The table's viewer, or the tree's in tree mode
                    ColumnViewer viewer = getTableViewer() != null ? getTableViewer() : getTreeViewer();
                    Object cp = viewer.getLabelProvider();
                    Object p = viewer.getContentProvider();
                    if (cp instanceof ViewLabelProvider && p instanceof ViewContentProvider) {
                        // getColumnMeta supplies the column list and also refreshes the cached
                        // metadata from the current format.
                        GridColumnMeta[] columnmeta = ((ViewContentProvider) p).getColumnMeta(viewer.getInput(),
                                ((ViewContentProvider) p).tableMeta, viewer.getControl().getParent(), viewer.getControl()
                                        .getSize().x);
                        int[] columnOrder = getTableViewer() != null ? treegrid.getTableViewer().getTable().getColumnOrder()
                                : getTreeViewer().getTree().getColumnOrder();
                        // Cells are written only when the widget has exactly one more column than
                        // there are fields, the extra one being the row header at widget index 0.
                        // Widget column c maps to field c - 1.
                        if (columnOrder.length == columnmeta.length + 1)
                            for (int i = 1; i < columnOrder.length; i++) {
                                int columnIndex = columnOrder[i] - 1;
                                if (columnmeta[columnIndex].getVisible()) {
                                    String value = ((ViewLabelProvider) cp).getCellText(selection[j], columnIndex);
                                    // block values are copied as hex bytes
                                    if (columnmeta[columnIndex].getTypeDescription().equals("Block")) {
                                        Object block = ((Object[]) ((ViewLabelProvider) cp).getElementContent(selection[j]))[columnIndex];
                                        if (block != null)
                                            try {
                                                Method getStorage = block.getClass().getMethod("getStorage");
                                                if (getStorage != null) {
                                                    block = getStorage.invoke(block, (Object[]) null);
                                                    if (block instanceof byte[]) {
                                                        value = "";
                                                        int size = ((byte[]) block).length;
                                                        for (int index = 0; index < size;)
                                                            value += String.format("%02X ", ((byte[]) block)[index++]);
                                                    }
                                                }
                                            } catch (SecurityException e) {
                                                e.printStackTrace();
                                            } catch (NoSuchMethodException e) {
                                                e.printStackTrace();
                                            } catch (IllegalArgumentException e) {
                                                e.printStackTrace();
                                            } catch (IllegalAccessException e) {
                                                e.printStackTrace();
                                            } catch (InvocationTargetException e) {
                                                e.printStackTrace();
                                            }
                                    }

                                    if (value.contains(","))
                                        sb.append("\"" + value + "\"");
                                    else
                                        sb.append(value);
                                    // A comma follows every cell except the one in the last
                                    // on-screen position.
                                    if (i != columnOrder.length - 1)
                                        sb.append(",");
                                }
                            }
                    }
                    sb.append("\n");
                    str[j] = sb.toString();

                    length += str[j].length();
                }
                // The rows are joined into one character buffer sized from the sum of their
                // lengths.
                char[] bytes = new char[length];
                int index = 0;
                for (int i = 0; i < str.length; i++) {
                    char[] array = str[i].toCharArray();
                    for (int j = 0; j < array.length; j++) {
                        bytes[index] = array[j];
                        index++;
                    }
                }
                str = null;

                String s = String.valueOf(bytes);

                // The clipboard is opened on the workbench display and disposed after use. A
                // failure to set its contents is printed.
                Clipboard clipboard = new Clipboard(PlatformUI.getWorkbench().getDisplay());
                TextTransfer transfer = TextTransfer.getInstance();

                try {

                    clipboard.clearContents();
                    clipboard.setContents(new String[] { s }, new TextTransfer[] { transfer });

                } catch (Exception e) {
                    e.printStackTrace();
                }

                clipboard.dispose();
            }
        }
    }

    /*
     * Get the input of the tree or table viewer
     */
    @Override
    public Object getInput() {
        if (getProp().getHierarchical())
            return getTreeViewer() != null ? getTreeViewer().getInput() : null;
        else
            return getTableViewer() != null ? getTableViewer().getInput() : null;
    }

    @Override
    protected void registerInputListener() {
        ViewContentProvider p = (ViewContentProvider) (getProp().getHierarchical() ? getTreeViewer() : getTableViewer()).getContentProvider();
        if (p != null)
            p.registerInputListener(getInput());
    }

    @Override
    protected void unregisterInputListener() {
        ViewContentProvider p = (ViewContentProvider) (getProp().getHierarchical() ? getTreeViewer() : getTableViewer()).getContentProvider();
        if (p != null)
            p.unregisterInputListener(getInput());
    }

    /**
     * Announces the x-field values of the top row (range) and of the selected row (marker) to the
     * range-change listeners, after source tracking when it is on. Nothing is sent without
     * listeners, without a defined x field, in tree mode, or when both values are NaN.
     */
    void notifyRangeChange(boolean range, boolean marker) {

        if (getProp().getSourceTracking())
            viewSourceCode();

        int xIndex = getProp().getXFieldIndex();
        if (rangeChangeListeners == null || AbstractDataProvider.isDefinedFieldIndex(xIndex) == false) {
            return;
        }
        AbstractDataProvider dataProvider = getDataProvider();
        double val = Double.NaN;
        if (range && getControl() instanceof Table) {
            int i = ((Table) getControl()).getTopIndex();
            if (i >= 0) {
                val = dataProvider.getValue(getInput(), i, xIndex);
            }
        }
        double selVal = Double.NaN;
        if (marker && getControl() instanceof Table) {
            int i = ((Table) getControl()).getSelectionIndex();
            if (i >= 0) {
                selVal = getDataProvider().getValue(getInput(), i, xIndex);
            }
        }

        if (Double.isNaN(val) && Double.isNaN(selVal))
            return;

        // The middle value of the RangeChange is always NaN here.
        notifyRangeChange(new PropertyChangeEvent(this, "rangeChange", null, new RangeChange(val, Double.NaN, selVal)));

    }

    @Override
    protected void viewSourceCode() {
        // Notifies record selection extensions about the selected row's source location. Repeated
        // notifications with identical values are suppressed by the old* cache. In tree mode the
        // control is no Table and has no row index.
        if (getRecordSelectionExtensions().length == 0 || !(getControl() instanceof Table))
            return;

        int xIndex = getProp().getXFieldIndex();

        double selVal = Double.NaN;
        int i = ((Table) getControl()).getSelectionIndex();
        if (i >= 0) {
            selVal = getDataProvider().getValue(getInput(), i, xIndex);
            // A selection past the provider's item count sends nothing.
            if (i >= getDataProvider().getItemCount(getInput()))
                return;
            Object symbolOrAddress = null;
            String symbolFileName = null;
            String sourceFileName = null;
            long lineNumber = 0;
            String cpuName = null;

            // The symbol and the line number come only from named fields, and the symbol file only
            // from the properties. The source file and the CPU come from the properties, with a
            // named field as fallback. An empty name leaves the default value.
            if (getProp().getSymbolFieldName().length() > 0) {
                int symbolFieldIndex = getDataProvider().getFieldIndex2(getInput(), getProp().getSymbolFieldName());
                symbolOrAddress = getDataProvider().getDataField(getInput(), i, symbolFieldIndex);
            }
            symbolFileName = getProp().getSymbolFileName();
            sourceFileName = getProp().getSourceFileName();
            if (sourceFileName.length() == 0) {
                if (getProp().getSourceFieldName().length() > 0) {
                    int sourceFieldIndex = getDataProvider().getFieldIndex2(getInput(), getProp().getSourceFieldName());
                    sourceFileName = getDataProvider().getDataField(getInput(), i, sourceFieldIndex).toString();
                }
            }

            if (getProp().getLineNumberFieldName().length() > 0) {
                int lineFieldIndex = getDataProvider().getFieldIndex2(getInput(), getProp().getLineNumberFieldName());
                lineNumber = (long) getDataProvider().getValue(getInput(), i, lineFieldIndex);
            }

            cpuName = getProp().getCpuName();
            if (cpuName.length() == 0) {
                if (getProp().getCpuFieldName().length() > 0) {
                    int cpuNameFieldIndex = getDataProvider().getFieldIndex2(getInput(), getProp().getCpuFieldName());
                    cpuName = getDataProvider().getDataField(getInput(), i, cpuNameFieldIndex).toString();
                }
            }

            String id = getID();
            if (areEqual(id, oldId) && i == oldI && selVal == oldSelVal && areEqual(symbolOrAddress, oldSymbolOrAddress)
                    && areEqual(symbolFileName, oldSymbolFileName) && lineNumber == oldLineNumber && areEqual(cpuName, oldCpuName)
                    && areEqual(sourceFileName, oldSourceFileName))
                return;
            oldId = id;
            oldI = i;
            oldSelVal = selVal;
            oldSymbolOrAddress = symbolOrAddress;
            oldSymbolFileName = symbolFileName;
            oldLineNumber = lineNumber;
            oldCpuName = cpuName;
            oldSourceFileName = sourceFileName;

            for (IRecordSelected recordSelected : getRecordSelectionExtensions()) {
                // The value is passed as a long, so a fractional x value is truncated.
                recordSelected.onSelected(id, i, (long) selVal, symbolOrAddress, symbolFileName, sourceFileName, lineNumber, cpuName);
            }
        }
    }

    /**
     * Null-safe equality: two nulls are equal, and one null is not equal to a non-null value.
     */
    private boolean areEqual(Object a, Object b) {
        if (a == b)
            return true;
        if (a == null || b == null)
            return false;
        return a.equals(b);
    }

    /**
     * Values from the last notification. viewSourceCode compares against them, so a repeated
     * selection is not announced again.
     */
    private String oldId = null;
    private long oldI = 0;
    private double oldSelVal = 0;
    private Object oldSymbolOrAddress = null;
    private String oldSymbolFileName = null;
    private long oldLineNumber = 0;
    private String oldCpuName = null;
    private String oldSourceFileName = null;

    @Override
    public void rangeChangeNotified(PropertyChangeEvent event) {
        if (event.getSource() == this)
            return;
        if (event.getPropertyName().equals("rangeChange")) {
            int xIndex = getProp().getXFieldIndex();
            if (AbstractDataProvider.isDefinedFieldIndex(xIndex) == false)
                return;

            Object obj = getInput();
            double val = ((RangeChange) event.getNewValue()).getMarkerValue();
            AbstractDataProvider dataProvider = getDataProvider();

            int itemCount = dataProvider.getItemCount(obj);

            if (itemCount <= 0)
                return;
            if (Double.isNaN(val) == false) {
                int item = dataProvider.findItem(obj, 0, itemCount - 1, xIndex, val);
                // A negative result from findItem is read as -(insertion point) - 1. Example: -4
                // selects row 3.
                item = (item < 0) ? (-item - 1) : item;
                getTableViewer().getTable().setSelection(item);
            }

            val = ((RangeChange) event.getNewValue()).getCurrent();
            if (Double.isNaN(val) == false) {
                int item = dataProvider.findItem(obj, 0, itemCount - 1, xIndex, val);
                item = (item < 0) ? (-item - 1) : item;
                getTableViewer().getTable().setTopIndex(item);
            }
            if (getProp().getSourceTracking())
                viewSourceCode();

        }
    }

    @Override
    public Object getSelectedObject() {
        ISelection sel = getTableViewer() != null ? getTableViewer().getSelection() : getTreeViewer().getSelection();
        if (sel instanceof IStructuredSelection) {
            Object[] elements = ((IStructuredSelection) sel).toArray();
            for (int i = 0; i < elements.length; i++) {
                if (elements[i] instanceof GridRowMeta) {
                    elements[i] = ((GridRowMeta) elements[i]).getContent();
                }
            }
            return new StructuredSelection(elements);
        }
        return null;
    }

    /*
     * Get the data elements from the SWT Table, or from the Tree in tree mode.
     */
    public Object getSelectedTableObject() {
        Object data[];
        getSelectedObject();

        // detect swt elements
        Object sel[] = getTableViewer() != null ? getTableViewer().getTable().getSelection()
                : getTreeViewer().getTree().getSelection();
        data = new Object[sel.length];

        AbstractDataProvider dataProvider = getDataProvider();

        Object input = getInput();
        Object[] item = null;
        try {
            // If record creation fails, item stays null, and items without GridRowMeta data then
            // stay null in the result.
            item = dataProvider.getFormat(input).createRecord();
        } catch (IllegalAccessException e) {
        } catch (InstantiationException e) {
        }

        for (int i = 0; i < sel.length; i++) {
            if (sel[i] instanceof TableItem) {
                if (((TableItem) sel[i]).getData() instanceof GridRowMeta) {
                    data[i] = ((GridRowMeta) ((TableItem) sel[i]).getData()).getContent();
                } else if (dataProvider.isInputSupported(input)) {
                    if (item != null) {
                        int index = ((TableItem) sel[i]).getParent().indexOf((TableItem) sel[i]);
                        dataProvider.getDataRecord(input, index, item);
                        data[i] = item.clone();
                    }
                }
            } else if (sel[i] instanceof TreeItem) {
                if (((TreeItem) sel[i]).getData() instanceof GridRowMeta) {
                    data[i] = ((GridRowMeta) ((TreeItem) sel[i]).getData()).getContent();
                } else if (dataProvider.isInputSupported(input)) {
                    if (item != null) {
                        int index = i;
                        dataProvider.getDataRecord(input, index, item);
                        data[i] = item;
                    }
                }
            }
        }

        return new StructuredSelection(data);

    }

    /*
     * Return bool showLatest.
     */
    public boolean isShowLatest() {
        return (getProp().getScrollLock() ? false : true);
    }

    /*
     * Set showLatest, the inverse of scroll lock.
     */
    public void setShowLatest(boolean showLatest) {
        getProp().setScrollLock(!showLatest);
        if (showLatest == true) { // If scroll lock is off
            AbstractDataProvider dataProvider = getDataProvider();
            int count = dataProvider.getItemCount(getInput());
            // Seek to last row
            getTableViewer().getTable().setTopIndex(count > 0 ? count - 1 : 0);
        }

    }

    protected MarkerService markerService;

    @Override
    public MarkerService getMarkerService() {
        return markerService;
    }

    /*
     * create Marker Service connection.
     */
    protected void connectMarkerService() {
        if (getMarkerService() == null)
            markerService = new MarkerService();

        markerService.connectPane(this);
    }

    @Override
    public MenuManager getContextMenu() {
        return m_contextMenuManager;
    }

    /**
     * Names the data listener's hint codes for tracing. Codes other than 1 to 4 get the fallback
     * text.
     */
    public static String changeHintToString(int updateHint) {
        String changeType = "UNKOWN";
        switch (updateHint) {
            case 1:
                changeType = "DATA_CHANGED";
                break;
            case 2:
                changeType = "DATA_INSERTED";
                break;
            case 3:
                changeType = "DATA_DELETED";
                break;
            case 4:
                changeType = "METADATA_CHANGED";
                break;
        }
        return changeType;
    }

    @Override
    public boolean getShowBookMarks() {

        try {

            TableProp tableProperties = getTableProperties();
            FilterInfo filterInfo = tableProperties.getFilterInfo();
            if (filterInfo.getExpression() != null && filterInfo.getExpression().length() > 0
                    || getTableViewer().getTable().getSortColumn() == null
                    || getTableViewer().getTable().getSortDirection() == SWT.UP
                    || getTableViewer().getTable().getSortDirection() != SWT.DOWN) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

}
