package com.ti.dvt.ui.internal;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * Labels of a grid: the first viewer columns are the row headers of the content provider (the
 * context), the others show the fields of the element's content.
 */
public class TableLabelProvider extends LabelProvider implements ITableLabelProvider {

	private TableContentBase context;
	private Display display;

	public void setContext(TableContentBase context) {
		this.context = context;
	}

	public void setDisplay(Display display) {
		this.display = display;
	}

	public Display getDisplay() {
		return display;
	}

	/**
	 * Without a context no column is a row header; with one, columns 0 to getRowHeaderCount()-1
	 * are.
	 */
	public boolean isRowHeader(int columnIndex) {
		return context != null && columnIndex < context.getRowHeaderCount();
	}

	/**
	 * With two row headers, viewer column 3 reads field 1. Without a context the index passes
	 * through unchanged.
	 */
	public int toContentColumnIndex(int columnIndex) {
		return context == null ? columnIndex : columnIndex - context.getRowHeaderCount();
	}

	/**
	 * The record of a grid row, else the element itself.
	 */
	public Object getElementContent(Object element) {
		if (element instanceof GridRowMeta)
			return ((GridRowMeta) element).getContent();
		return element;
	}

	/**
	 * A row header shows the row's own label (field index -1), else its index.
	 */
	public String getColumnText(Object element, int columnIndex) {
		if (isRowHeader(columnIndex)) {
			// A header cell reads the row itself with field -1. A TreeNode or GridRowMeta gives
			// its display text, an Object[] gives "", and any other object gives its toString.
			String text = getCellText(element, -1);
			// The row index is shown only when a GridRowMeta has no display text.
			if (text == null && element instanceof GridRowMeta)
				text = String.valueOf(((GridRowMeta) element).getIndex());
			return text;
		}
		// Content columns read the record inside a GridRowMeta, not the row object.
		return getCellText(getElementContent(element), toContentColumnIndex(columnIndex));
	}

	public Image getColumnImage(Object element, int columnIndex) {
		if (isRowHeader(columnIndex))
			return getReservedColumnCellImage(getElementContent(element));
		return getCellImage(getElementContent(element), toContentColumnIndex(columnIndex));
	}

	/**
	 * A viewer without columns (the tree of a TreeGrid) asks for one label: the first column's.
	 */
	public String getText(Object element) {
		return getColumnText(element, 0);
	}

	public Image getImage(Object element) {
		return getColumnImage(element, 0);
	}

	public String getCellText(Object element, int fieldIndex) {
		if (element instanceof TreeNode)
			return ((TreeNode) element).getDisplayText();
		if (element instanceof GridRowMeta)
			return ((GridRowMeta) element).getDisplayText();
		if (element instanceof Object[]) {
			Object[] record = (Object[]) element;
			// A field that is out of range or null shows as "" rather than throwing.
			return fieldIndex >= 0 && fieldIndex < record.length && record[fieldIndex] != null
					? record[fieldIndex].toString() : "";
		}
		// A plain object fills only field 0 or the header (-1). Its other columns stay empty.
		return fieldIndex <= 0 && element != null ? element.toString() : "";
	}

	public Image getCellImage(Object element, int fieldIndex) {
		return null;
	}

	/**
	 * Image of a row header cell.
	 */
	public Image getReservedColumnCellImage(Object element) {
		return null;
	}

	/**
	 * A square colour swatch with a one-pixel border and a transparent margin; a size of -1
	 * (SWT.DEFAULT) takes the height of the control's font.
	 */
	public static ImageData createColorImage(Control control, RGB rgb, int size) {
		if (size == SWT.DEFAULT) {
			// The GC is disposed right after measuring, so it holds no system resource.
			GC gc = new GC(control);
			size = gc.getFontMetrics().getHeight();
			gc.dispose();
		}
		// Two columns wider than high. With size 12 the image is 14x12; pixels x 1..12 and y 1..10
		// are drawn, with the border at x 1 and 12 and at y 1 and 10.
		int width = size + 2;
		// Index 0 is white and becomes the transparent margin, 1 is the black border and 2 is the
		// swatch. Depth 4 leaves room for these three entries.
		PaletteData palette = new PaletteData(new RGB[] { new RGB(255, 255, 255), new RGB(0, 0, 0), rgb });
		ImageData data = new ImageData(width, size, 4, palette);
		// Pixels the loop never sets keep index 0, so the outer ring is transparent. A size of 2
		// or less gives a fully transparent image.
		data.transparentPixel = 0;
		for (int y = 1; y < size - 1; y++)
			for (int x = 1; x < width - 1; x++)
				data.setPixel(x, y, x == 1 || y == 1 || x == width - 2 || y == size - 2 ? 1 : 2);
		return data;
	}
}
