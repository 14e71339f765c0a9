package com.ti.dvt.ui.internal;

import org.eclipse.jface.viewers.ILazyContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;

public class TableLazyContentProvider extends TableContentBase implements ILazyContentProvider {
    private int lastVisibleStart = 0; // see optimizeVisibleRange
    private int lastVisibleLength = 0;

    /**
     * @return the lastVisibleStart
     */
    public int getLastVisibleStart() {
        return lastVisibleStart;
    }

    /**
     * @return the lastVisibleLength
     */
    public int getLastVisibleLength() {
        return lastVisibleLength;
    }

    /**
     * When there are no content columns, the item count is forced to 0 and the table scrolls to
     * the top.
     */
    public void setTableCount(TableViewer v, final int itemCount, final boolean scrollToEnd) {
        int count = itemCount;
        boolean scroll = scrollToEnd;

        if (v.getTable().getColumnCount() <= getRowHeaderCount()) {
            count = 0;
            scroll = true;
        }
        v.getTable().setItemCount(count);
        if (scroll && count > 0) {
            // Scrolls the last row into view. setTopIndex is not used: on GTK its index is then
            // reported as the top index even where the table can't scroll that far.
            v.getTable().showItem(v.getTable().getItem(count - 1));
        }
    }

    /**
     * calculate the upper limit = maxVisible + 2 view port maximum number of rows
     */
    public static int getMaxVisibleCount(Table table) {
        // Example: height 200 and row height 18 give 200 / 18 + 2 = 13. The extra 2 cover partly
        // visible rows; a row height of 0 would throw.
        return table.getBounds().height / table.getItemHeight() + 2;
    }

    public static int getMaxVisibleCount(Tree table) {
        return table.getBounds().height / table.getItemHeight() + 2;
    }

    public static int getVisibleRowCount(Table table) {
        Rectangle rect = table.getClientArea();
        int itemHeight = table.getItemHeight();
        int headerHeight = table.getHeaderHeight();
        // Rounds up so a partly visible last row is counted: (100 - 20 + 17) / 18 = 5.
        int visibleCount = (rect.height - headerHeight + itemHeight - 1) / itemHeight;
        return visibleCount;
    }

    public void optimizeVisibleRange(TreeViewer v, int index) {

        // An index at or below 0, or one inside the recorded range, leaves the range unchanged.
        boolean removeOld = index > 0; // not require to do optimization when index <= 0

        if (removeOld) { // do nothing if the new update request is within the visible range
            if (lastVisibleStart <= index && index < (lastVisibleStart + lastVisibleLength))
                removeOld = false;
        }

        if (!removeOld)
            return;

        Tree table = v.getTree();
        int itemCount = table.getItemCount();

        int visibleTop = 0;
        // Since visibleTop is 0, start is 0 for every positive index.
        int start = Math.min(visibleTop, index);

        int visibleCount = getMaxVisibleCount(table);
        visibleCount = Math.min(visibleCount, itemCount - visibleTop);

        // The range grows to reach the requested index even when that goes past the visible count.
        int length = Math.max(visibleCount, index - start);

        if (start == lastVisibleStart && length == lastVisibleLength)
            return;

        // convert visible range [start, start+visibleLength-1]
        int oldStart = lastVisibleStart;
        final int oldEnd = oldStart + lastVisibleLength - 1;

        // set the new visible range
        lastVisibleStart = start;
        lastVisibleLength = length;

        // A negative old end means no range had been recorded before this call.
        if (oldEnd < 0)
            return; // initialization
    }

    public void updateElement(final int index) {
        // not implemented
    }

}
