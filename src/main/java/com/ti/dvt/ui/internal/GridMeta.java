/*
 * Holds grid-wide display settings: header and grid-line visibility, custom color and font flags,
 * a default width, an optional column order given by name, and a fixed set of row header columns
 * created at construction. Row headers can't be added or removed later, and the accessors treat a
 * grid built without them as having zero.
 */
package com.ti.dvt.ui.internal;

public class GridMeta {
	
	private boolean headerVisible = true;
	private boolean linesVisible = true;
	private boolean customColor = false;
	private boolean customFont = false;
	private GridColumnMeta[] rowHeaders;
	private int defaultWidth = 300;
	
	public GridMeta() {
		this (0);
	}
	
	/**
	 * A count of zero or less leaves rowHeaders null rather than an empty array, which is why both
	 * row header accessors check for null; each entry is built by
	 * GridColumnMeta.createRowHeaderColumn.
	 */
	public GridMeta(int rowHeaderCount) {
		if (rowHeaderCount > 0) {
			rowHeaders = new GridColumnMeta[rowHeaderCount];
			for (int i = 0; i < rowHeaders.length; i++)
				rowHeaders[i] = GridColumnMeta.createRowHeaderColumn();
		}
	}

	public boolean getHeaderVisible() {
		return headerVisible;
	}

	public void setHeaderVisible(boolean visible) {
		this.headerVisible = visible;
	}
	
	public boolean getLinesVisible() {
		return linesVisible;
	}

	public void setLinesVisible(boolean visible) {
		this.linesVisible = visible;
	}
	
	public boolean getCustomColor() {
		return customColor;
	}

	public void setCustomColor(boolean customColor) {
		this.customColor = customColor;
	}

	public boolean isCustomFont() {
		return customFont;
	}

	public void setCustomFont(boolean customFont) {
		this.customFont = customFont;
	}
	
	public int getDefaultWidth() {
		return defaultWidth;
	}
	
	public void setDefaultWidth(int width) {
		this.defaultWidth = width;
	}
	
	public int getRowHeaderCount() {
		return rowHeaders == null ? 0 : rowHeaders.length;
	}
	
	public GridColumnMeta getRowHeader(int i) {
		// An out-of-range index returns null instead of throwing; for example, with two row
		// headers getRowHeader(2) and getRowHeader(-1) both give null.
		return rowHeaders == null || i < 0 || i >= rowHeaders.length ? null : rowHeaders[i];
	}
	
	/**
	 * Stored as given and null until set.
	 */
	private String[] columnOrder;
	public void setColumnOrder(String[] columnOrder) {
		this.columnOrder = columnOrder;
	}
	public String[] getColumnOrder() {
		return columnOrder;
	}
	
}
