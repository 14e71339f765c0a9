/*
 * Adds per-cell colours and fonts to the label provider. Row-header columns get no font or
 * foreground colour, and their background is the system widget colour when a display is available.
 * Other columns have their index converted with toContentColumnIndex and are passed to
 * getCellColor or getCellFont, which return null here so the viewer's defaults apply.
 */
package com.ti.dvt.ui.internal;

import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableFontProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;

public class TableDecorator extends TableLabelProvider implements ITableColorProvider, ITableFontProvider {

    public Color getForeground(Object element, int columnIndex) {
        if (isRowHeader(columnIndex)) {
            return null;
        }
        int index = toContentColumnIndex(columnIndex);
        return getCellColor(getElementContent(element), index, true);
    }

    public Color getBackground(Object element, int columnIndex) {
        if (isRowHeader(columnIndex)) {
            return getDisplay() == null ? null : getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND); // 22
        }
        int index = toContentColumnIndex(columnIndex);
        return getCellColor(getElementContent(element), index, false);
    }

    /**
     * When foreground is true this asks for the text colour, otherwise for the background. The
     * index is the content field index, not the viewer column.
     */
    public Color getCellColor(Object element, int fieldIndex, boolean foreground) {

        return null;
    }

    public Font getFont(Object element, int columnIndex) {
        if (isRowHeader(columnIndex)) {
            return null; // use default
        }
        int index = toContentColumnIndex(columnIndex);
        return getCellFont(getElementContent(element), index);
    }

    public Font getCellFont(Object element, int fieldIndex) {
        return null;
    }
}
