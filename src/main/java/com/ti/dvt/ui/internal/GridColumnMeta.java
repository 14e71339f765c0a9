/*
 * Holds the settings of one grid column: visibility and width, header text, image and tooltip,
 * alignment, move and resize flags, an optional cell editor, colors, font, data format and type,
 * and bar-display settings. Colors and font are stored as descriptions (RGB values and a font
 * string). The getters that take a Device turn them into SWT resources lazily. Each resource is
 * cached and disposed when its description changes or a different device asks for it. Hiding a
 * column also zeroes its width, and createRowHeaderColumn builds the right-aligned, fixed-position
 * column that GridMeta uses for row headers.
 */
package com.ti.dvt.ui.internal;

import java.util.ArrayList;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;

public class GridColumnMeta {
	
	private String propertyName;
	private boolean visible = true;
	private String displayName;
	private Image image;
	private String tooltipText;
	private int width = 0;
	private int alignment = SWT.LEFT;
	private boolean movable = true;
	private boolean resizable = true;
	private CellEditor editor;
	private RGB backgroundRGB;
	/**
	 * Cached Color built from backgroundRGB by getBackgroundColor; this object owns it and
	 * disposes it, so callers must not dispose what they receive.
	 */
	private Color bgColor;
	private RGB foregroundRGB;
	private Color fgColor;
	/**
	 * Only a String description is turned into a Font by getFont; any other value, including null,
	 * makes getFont return null.
	 */
	private Object fontDesc;
	private Font font;
	
	private Object displayFormat;
	private int fieldIndex = -1;
	private Class<?> type;
	private String typeDescription;
	
	public GridColumnMeta() {
	}
	
	public String getPropertyName() {
		return propertyName;
	}
	public void setPropertyName(String name) {
		this.propertyName = name;
	}
	public boolean getVisible() {
		return visible;
	}
	public void setVisible(boolean newVisible) {
		this.visible = newVisible;
		// Hiding forces the width to 0, and making the column visible again does not restore the
		// old width, so callers must set a width themselves.
		if (!visible) {
			setWidth(0);
		}
	}
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String name) {
		this.displayName = name;
	}
	public Image getImage() {
		return image;
	}
	public void setImage(Image newImage) {
		this.image = newImage;
	}
	public String getTooltipText() {
		return tooltipText;
	}
	public void setTooltipText(String text) {
		this.tooltipText = text;
	}
	public int getWidth() {
		return width;
	}
	public void setWidth(int newWidth) {
		this.width = newWidth;
	}
	public int getAlignment() {
		return alignment;
	}
	public void setAlignment(int align) {
		this.alignment = align;
	}
	public boolean getMovable() {
		return movable;
	}
	public void setMovable(boolean value) {
		this.movable = value;
	}
	public boolean getResizable() {
		return resizable;
	}
	
	public void setResizable(boolean value) {
		this.resizable = value;
	}
	public CellEditor getEditor() {
		return editor;
	}
	public void setEditor(CellEditor newEditor) {
		this.editor = newEditor;
	}
	public RGB getBackgroundRGB() {
		return backgroundRGB;
	}
	public void setBackgroundRGB(RGB value) {
		// Equal values (same reference, both null, or equals) return early so the cached Color
		// survives; otherwise the cached Color is disposed so the next getBackgroundColor call
		// rebuilds it from the new RGB.
		if (backgroundRGB == value || (backgroundRGB != null && backgroundRGB.equals(value)))
			return;
		backgroundRGB = value;
		if (bgColor != null) {
			bgColor.dispose();
			bgColor = null;
		}
	}
	/**
	 * Returns null when no RGB is set. A request for a different device disposes the cached Color
	 * and builds a new one, so a Color handed out earlier for the old device becomes disposed.
	 */
	public Color getBackgroundColor(Device d) {
		if (backgroundRGB != null) {
			if (bgColor != null && bgColor.getDevice() != d) {
				bgColor.dispose();
				bgColor = null;
			}
			if (bgColor == null)
				bgColor = new Color(d, backgroundRGB);
			return bgColor;
		}
		return null;
	}
	public RGB getForegroundRGB() {
		return foregroundRGB;
	}
	public void setForegroundRGB(RGB value) {
		if (foregroundRGB == value || (foregroundRGB != null && foregroundRGB.equals(value)))
			return;
		foregroundRGB = value;
		if (fgColor != null) {
			fgColor.dispose();
			fgColor = null;
		}
	}
	/**
	 * Same caching scheme as the background color, applied to foregroundRGB and fgColor.
	 */
	public Color getForegroundColor(Device d) {
		if (foregroundRGB != null) {
			if (fgColor != null && fgColor.getDevice() != d) {
				fgColor.dispose();
				fgColor = null;
			}
			if (fgColor == null)
				fgColor = new Color(d, foregroundRGB);
			return fgColor;
		}
		return null;
	}
	public Object getFontDesc() {
		return fontDesc;
	}
	/**
	 * Like the RGB setters, an equal description keeps the cached Font, and a new one disposes it
	 * so getFont rebuilds it lazily.
	 */
	public void setFontDesc(Object value) {
		if (fontDesc == value || (fontDesc != null && fontDesc.equals(value)))
			return;
		fontDesc = value;
		if (font != null) {
			font.dispose();
			font = null;
		}
	}
	/**
	 * A String description is parsed with the FontData(String) constructor, which reads the form
	 * that FontData.toString produces; the Font is cached per device in the same way as the
	 * colors.
	 */
	public Font getFont(Device d) {
		if (fontDesc instanceof String) {
			if (font != null && font.getDevice() != d) {
				font.dispose();
				font = null;
			}
			if (font == null)
				font = new Font(d, new FontData((String)fontDesc));
			return font;
		} else
			return null;
	}
	
	public Object getDisplayFormat() {
		return displayFormat;
	}
	public void setDisplayFormat(Object fmt) {
		displayFormat = fmt;
	}
	public int getFieldIndex() {
		return fieldIndex;
	}
	public void setFieldIndex(int newIndex) {
		fieldIndex = newIndex;
	}
	public Class<?> getType() {
		return type;
	}
	public void setType(Class<?> dataType) {
		this.type = dataType;
	}
	public String getTypeDescription() {
		return typeDescription;
	}
	public void setTypeDescription(String desc) {
		this.typeDescription = desc;
	}
	/**
	 * Row header columns can't be moved, are right-aligned and start at TreeGrid.rowHeaderWidth;
	 * everything else keeps the defaults, so they stay visible and resizable.
	 */
	public static GridColumnMeta createRowHeaderColumn() {
		GridColumnMeta meta = new GridColumnMeta();
		meta.setMovable(false);
		meta.setAlignment(SWT.RIGHT);
		meta.setWidth(TreeGrid.rowHeaderWidth);	
		return meta;
	}
	
	public void setBar(boolean bar) {
		this.bar = bar;
	}
	public boolean isBar() {
		return bar;
	}
	private boolean bar;

	/**
	 * A value range and bar color: min starts at 0 and max is unbounded. Each new instance refers
	 * to the shared DEFAULTBARCOLOR object until setRgb replaces it.
	 */
	public static class BarInfo {
		public static RGB DEFAULTBARCOLOR = new RGB(83, 169, 255);
		double min = 0;
		double max = Double.POSITIVE_INFINITY;
		RGB rgb = DEFAULTBARCOLOR;
		public void setMin(double min) {
			this.min = min;
		}
		public double getMin() {
			return min;
		}
		public void setMax(double max) {
			this.max = max;
		}
		public double getMax() {
			return max;
		}
		public void setRgb(RGB rgb) {
			this.rgb = rgb;
		}
		public RGB getRgb() {
			return rgb;
		}
	}
	/**
	 * Starts as an empty list; setBarInfos stores the caller's list object itself, so later
	 * changes to that list show through getBarInfos.
	 */
	private ArrayList<BarInfo> barInfos = new ArrayList<BarInfo>();
	public void setBarInfos(ArrayList<BarInfo> barInfos) {
		this.barInfos = barInfos;
	}
	public ArrayList<BarInfo> getBarInfos() {
		return barInfos;
	}

	/**
	 * unit and inputUnit start as empty strings and are null only if a caller sets null.
	 */
	private String unit = "";  //$NON-NLS-1$
	public void setUnit(String unit) {
		this.unit = unit;
	}
	public String getUnit() {
		return this.unit;
	}
	
	private String inputUnit = ""; //$NON-NLS-1$
	public void setInputUnit(String inputUnit) {
		this.inputUnit = inputUnit;
	}
	public String getInputUnit() {
		return inputUnit;
	}
	
	/**
	 * NaN until set, so callers can test for an unset frequency with Double.isNaN.
	 */
	private double inputFrequency = Double.NaN;
	public void setInputFrequency(double inputFrequency) {
		this.inputFrequency = inputFrequency;
	}
	public double getInputFrequency() {
		return inputFrequency;
	}
}
