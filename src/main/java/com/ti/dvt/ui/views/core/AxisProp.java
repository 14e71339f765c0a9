/*
 * Holds one chart axis's settings (visibility, colour, grid lines, range, scale, number format,
 * label width and shortening, title and unit) and exposes them to an Eclipse property sheet.
 * buildPropertyDescriptors lists the editable ids, and getPropertyValue and setPropertyValue
 * dispatch on those ids to typed getters and setters. Each setter drops unchanged values and fires
 * a change event carrying the old and new values. Defaults are kept beside most values and
 * reported by getDefaultPropertyValue. The foreground Color is built on demand from the RGB and
 * disposed whenever the RGB changes.
 */
package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.internal.CheckBoxPropertyDescriptor;
import com.ti.dvt.ui.internal.ComboPropertyDescriptor;
import com.ti.dvt.ui.internal.DisplayFormatPropertyDescriptor;
import com.ti.dvt.ui.internal.FmtUtil;
import com.ti.dvt.ui.internal.IntEditorValidator;

import java.beans.PropertyChangeSupport;
import java.util.ArrayList;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.views.properties.ColorPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

public class AxisProp extends AbstractProp implements Cloneable
{
	/**
	 * These id strings are the keys shared by the descriptor list and the three id-dispatch
	 * methods below.
	 */
	final static String ALLOW_VISIBLE_ID = "allowVisible";
	/**
	 * When false, the axis can only be hidden, and the Visible entry is left out of the property
	 * sheet.
	 */
	private boolean allowVisible = true;

	final static String VISIBLE_ID = "visible";
	private boolean visible = true;

	final static String FOREGROUND_RGB_ID = "foregroundRGB";
	private RGB foregroundRGBDefault = new RGB(0, 0, 0);
	private RGB foregroundRGB = foregroundRGBDefault;
	/**
	 * Built lazily from foregroundRGB by getForegroundColor. Null means it has not been built yet
	 * or was disposed after a colour change.
	 */
	private Color fgColor;

	/**
	 * Gate for setShowGridLines; while it is false, requests to change grid lines are ignored.
	 */
	private boolean allowGridLines = false;
	final static String SHOW_GRID_LINES_ID = "showGridLines";
	private String showGridLines = GRID_LINES_NONE;

	public static final String GRID_LINES_NONE = "None";
	public static final String GRID_LINES_MAJOR = "Major";
	public static final String GRID_LINES_MINOR = "Minor";

	private Range range;

	final static String SCALE_ID = "scale";
	/**
	 * scaleOptions is static, so it is already filled when this instance field reads it, even
	 * though it is declared further down.
	 */
	private String scaleDefault = scaleOptions[0];
	private String scale = scaleDefault;

	protected static String[] scaleOptions = { "Linear", "Log" };

	final static String DISPLAY_FORMAT_ID = "displayFormat";
	private String displayFormatDefault = LineBaseProp.displayFormats[0];
	/**
	 * Null means unset, and getDisplayFormat then returns the current default.
	 */
	private String displayFormat;

	final static String RELATIVE_LABEL_ID = "relativeLabel";
	private final boolean relativeLabelDefault = false;
	private boolean relativeLabel = relativeLabelDefault;

	final static String LABEL_WIDTH_ID = "width";
	int labelWidthDefault = -1; // -1 means no limit
	int labelWidth = labelWidthDefault;

	final static String LABEL_SHORT_FORM_ID = "shortForm";
	private int labelShortFormDefault = 0;
	/**
	 * Index into shortFormOptions, edited through a combo that stores Integer values.
	 */
	private int labelShortForm = labelShortFormDefault;

	private static String[] shortFormOptions = { "text...", "...text...",
			"...text" };

	final static String TITLE_ID = "title";
	private String titleDefault = emptyString;
	private String title = titleDefault;

	final static String UNIT_ID = "unit";
	private final String unitDefault = emptyString;
	private String unit = unitDefault;

	/**
	 * Passes the listeners on only to the range held at call time. setRange doesn't forward them,
	 * so the range must be set first for its events to reach the same listeners.
	 */
	protected void setPropertyListeners(PropertyChangeSupport pcs)
	{
		super.setPropertyListeners(pcs);
		Range r = getRange();
		if (r != null)
			r.setPropertyListeners(pcs);
	}

	String getPropCat()
	{
		return "Axis";
	}

	/**
	 * The descriptors are rebuilt because the Visible entry exists only while visibility is
	 * allowed. Visibility then follows the new flag, so disallowing hides the axis and allowing
	 * shows it again.
	 */
	public void setAllowVisible(boolean b)
	{
		if (allowVisible == b)
		{
			return;
		}
		allowVisible = b;
		rebuildPropertyDescriptors();
		setVisible(allowVisible);
	}

	public boolean getAllowVisible()
	{
		return allowVisible;
	}

	public void setVisible(boolean b)
	{
		if (visible == b)
		{
			return;
		}
		// A disallowed axis may still be hidden but never shown.
		if (allowVisible || !b)
		{
			boolean old = visible;
			visible = b;
			firePropertyChange(this, VISIBLE_ID, old, visible);
		}
	}

	public boolean getVisible()
	{
		return visible;
	}

	public void setForegroundRGB(RGB c)
	{
		// Null is ignored, and an equal RGB fires nothing.
		if (c == null || foregroundRGB.equals(c))
		{
			return;
		}
		RGB old = foregroundRGB;
		foregroundRGB = c;
		// Drops the cached Color so the next getForegroundColor builds one in the new colour.
		if (fgColor != null)
		{
			fgColor.dispose();
			fgColor = null;
		}
		firePropertyChange(this, FOREGROUND_RGB_ID, old, foregroundRGB);
	}

	public RGB getForegroundRGB()
	{
		return foregroundRGB;
	}

	public final RGB getForegroundRGBDefault()
	{
		return foregroundRGBDefault;
	}

	Color getForegroundColor()
	{
		if (fgColor == null)
		{
			fgColor = new Color(null, getForegroundRGB());
		}
		return fgColor;
	}

	/**
	 * Changes only the gate; the current showGridLines value stays as it was.
	 */
	void setAllowGridLines(boolean b)
	{
		allowGridLines = b;
	}

	public boolean getAllowGridLines()
	{
		return allowGridLines;
	}

	public void setShowGridLines(String t)
	{
		if (!allowGridLines)
		{
			return;
		}
		if (t == null || showGridLines != null && showGridLines.equals(t))
		{
			return;
		}
		String old = showGridLines;
		showGridLines = t;
		firePropertyChange(this, SHOW_GRID_LINES_ID, old, showGridLines);
	}

	public String getShowGridLines()
	{
		return showGridLines;
	}

	/**
	 * Null is ignored, and unlike the other setters no event is fired.
	 */
	public void setRange(Range r)
	{
		if (r == null)
			return;
		range = r;
	}

	public Range getRange()
	{
		return range;
	}

	public void setScale(String s)
	{
		if (s == null || scale != null && scale.equals(s))
			return;
		String old = scale;
		scale = s;
		firePropertyChange(this, SCALE_ID, old, scale);
	}

	public String getScale()
	{
		return scale;
	}

	public final String getScaleDefault()
	{
		return scaleDefault;
	}

	/**
	 * Unlike the other text setters, this one accepts null, which returns the axis to the default
	 * format. The identity test comes first so that null against null counts as unchanged.
	 */
	public void setDisplayFormat(String df)
	{
		if (displayFormat == df || displayFormat != null
				&& displayFormat.equals(df))
			return;
		String old = displayFormat;
		displayFormat = df;
		firePropertyChange(this, DISPLAY_FORMAT_ID, old, displayFormat);
	}

	public String getDisplayFormat()
	{
		if (displayFormat == null)
			return getDisplayFormatDefault();
		else
			return displayFormat;
	}

	/**
	 * Changes the default without firing an event. It shows through getDisplayFormat only while no
	 * explicit format is set.
	 */
	final void changeDisplayFormatDefault(String df)
	{
		displayFormatDefault = df;
	}

	public final String getDisplayFormatDefault()
	{
		return displayFormatDefault;
	}

	public void setRelativeLabel(boolean b)
	{
		if (relativeLabel == b)
			return;

		boolean old = relativeLabel;
		relativeLabel = b;
		firePropertyChange(this, RELATIVE_LABEL_ID, old, relativeLabel);
	}

	public boolean getRelativeLabel()
	{
		return relativeLabel;
	}

	public final boolean getRelativeLabelDefault()
	{
		return relativeLabelDefault;
	}

	public void setLabelWidth(int w)
	{
		if (labelWidth == w)
			return;

		int old = labelWidth;
		labelWidth = w;

		firePropertyChange(this, LABEL_WIDTH_ID, Integer.valueOf(old),
				Integer.valueOf(labelWidth));
	}

	public int getLabelWidth()
	{
		return labelWidth;
	}

	public final int getLabelWidthDefault()
	{
		return labelWidthDefault;
	}

	public void setLabelShortForm(int shortForm)
	{
		if (labelShortForm == shortForm)
			return;

		int old = labelShortForm;
		labelShortForm = shortForm;
		firePropertyChange(this, LABEL_SHORT_FORM_ID, Integer.valueOf(old),
				Integer.valueOf(labelShortForm));
	}

	public int getLabelShortForm()
	{
		return labelShortForm;
	}

	public final int getLabelShortFormDefault()
	{
		return labelShortFormDefault;
	}

	public void setTitle(String t)
	{
		if (t == null || title != null && title.equals(t))
			return;
		String old = title;
		title = t;
		firePropertyChange(this, TITLE_ID, old, title);
	}

	/**
	 * A null or empty title falls back to the default. Since setTitle rejects null, setting the
	 * empty string is how a title reverts.
	 */
	public String getTitle()
	{
		if (title == null || title.equals(emptyString))
			return getTitleDefault();
		else
			return title;
	}

	final void changeTitleDefault(String tDefault)
	{
		titleDefault = tDefault;
	}

	public final String getTitleDefault()
	{
		return titleDefault;
	}

	public void setUnit(String u)
	{
		if (u == null || unit != null && unit.equals(u))
			return;

		String old = unit;
		unit = u;
		firePropertyChange(this, UNIT_ID, old, unit);
	}

	public String getUnit()
	{
		return unit;
	}

	public final String getUnitDefault()
	{
		return unitDefault;
	}

	public Object getEditableValue()
	{
		return null;
	}

	protected void buildPropertyDescriptors(ArrayList<IPropertyDescriptor> res)
	{
		toPropertyDescriptor(
				new AbstractProp.PropMeta(new CheckBoxPropertyDescriptor(
						ALLOW_VISIBLE_ID, "Allow visible"), getPropCat(),
						"Allow to change axis visibility", null, null, null),
				res);
		// Visible is listed only while allowed, which is why setAllowVisible rebuilds this list.
		if (getAllowVisible())
		{
			toPropertyDescriptor(
					new AbstractProp.PropMeta(new CheckBoxPropertyDescriptor(
							VISIBLE_ID, "Visible"), getPropCat(),
							"Toggle axis visibility"), res);
		}

		toPropertyDescriptor(
				new AbstractProp.PropMeta(new ColorPropertyDescriptor(
						FOREGROUND_RGB_ID, "Color"), getPropCat(),
						"Set axis foreground color"), res);

		// The descriptor id here is the Range object itself. getPropertyValue has no branch for it
		// and returns the id, so the sheet receives the range.
		toPropertyDescriptor(
				new AbstractProp.PropMeta(new PropertyDescriptor(getRange(),
						"Range"), getPropCat(), "Set axis range"), res);

		toPropertyDescriptor(
				new AbstractProp.PropMeta(new ComboPropertyDescriptor(
						SCALE_ID, "Scale", scaleOptions, String.class),
						getPropCat(), "Set axis scale"), res);

		toPropertyDescriptor(
				new AbstractProp.PropMeta(new DisplayFormatPropertyDescriptor(
						DISPLAY_FORMAT_ID, "Display format"), getPropCat(),
						"Set display format for axis numbers"), res);

		toPropertyDescriptor(
				new AbstractProp.PropMeta(new CheckBoxPropertyDescriptor(
						RELATIVE_LABEL_ID, "Relative label"), getPropCat(),
						"Toggle axis relative label"), res);

		// Edited as text and checked by the integer validator, so the width travels as a string
		// both ways; see getPropertyValue and setPropertyValue.
		toPropertyDescriptor(
				new AbstractProp.PropMeta(new TextPropertyDescriptor(
						LABEL_WIDTH_ID, "Label width"), getPropCat(),
						"Set axis label width in number of characters, -1 means no limit",
						null, null, IntEditorValidator.getDefault()), res);
		toPropertyDescriptor(
				new AbstractProp.PropMeta(new ComboPropertyDescriptor(
						LABEL_SHORT_FORM_ID, "Label short form",
						shortFormOptions, Integer.class), getPropCat(),
						"Set axis label short form pattern"), res);

		toPropertyDescriptor(new AbstractProp.PropMeta(
				new TextPropertyDescriptor(TITLE_ID, "Title"), getPropCat(),
				"Set axis title"), res);
		toPropertyDescriptor(new AbstractProp.PropMeta(
				new TextPropertyDescriptor(UNIT_ID, "Unit"), getPropCat(),
				"Set axis unit"), res);
	}

	/**
	 * Gives the default for each id the sheet can reset. Unknown ids, including the range, get
	 * null, and both visibility flags default to true.
	 */
	public Object getDefaultPropertyValue(Object id)
	{
		if (id.equals(VISIBLE_ID) || id.equals(ALLOW_VISIBLE_ID))
		{
			return Boolean.TRUE;
		}
		if (id.equals(FOREGROUND_RGB_ID))
		{
			return getForegroundRGBDefault();
		}
		if (id.equals(SCALE_ID))
		{
			return getScaleDefault();
		}
		if (id.equals(DISPLAY_FORMAT_ID))
		{
			return getDisplayFormatDefault();
		}
		if (id.equals(RELATIVE_LABEL_ID))
		{
			return getRelativeLabelDefault();
		}
		if (id.equals(LABEL_WIDTH_ID))
		{
			// Returned as a string to match the form getPropertyValue uses for the same id.
			return String.valueOf(getLabelWidthDefault());
		}
		if (id.equals(LABEL_SHORT_FORM_ID))
		{
			return getLabelShortFormDefault();
		}
		
		if (id.equals(TITLE_ID))
		{
			return getTitleDefault();
		}
		if (id.equals(UNIT_ID))
		{
			return getUnitDefault();
		}

		return null;
	}

	/**
	 * Label width goes out as a string to suit its text editor, and any id without a branch comes
	 * back unchanged.
	 */
	public Object getPropertyValue(Object id)
	{
		if (id.equals(ALLOW_VISIBLE_ID))
		{
			return getAllowVisible();
		}
		if (id.equals(VISIBLE_ID))
		{
			return getVisible();
		}
		if (id.equals(FOREGROUND_RGB_ID))
		{
			return getForegroundRGB();
		}
		if (id.equals(SCALE_ID))
		{
			return getScale();
		}
		if (id.equals(DISPLAY_FORMAT_ID))
		{
			return getDisplayFormat();
		}
		if (id.equals(RELATIVE_LABEL_ID))
		{
			return getRelativeLabel();
		}
		if (id.equals(LABEL_WIDTH_ID))
		{
			return String.valueOf(getLabelWidth());
		}
		if (id.equals(LABEL_SHORT_FORM_ID))
		{
			return getLabelShortForm();	
		}

		if (id.equals(TITLE_ID))
		{
			return getTitle();
		}
		if (id.equals(UNIT_ID))
		{
			return getUnit();
		}

		return id;
	}

	/**
	 * Each value must have the type its descriptor produces (Boolean, RGB, String or Integer), or
	 * the cast throws ClassCastException. Unknown ids are ignored.
	 */
	public void setPropertyValue(Object id, Object value)
	{
		if (id.equals(ALLOW_VISIBLE_ID))
		{
			setAllowVisible(((Boolean) value).booleanValue());
		} else if (id.equals(VISIBLE_ID))
		{
			setVisible(((Boolean) value).booleanValue());
		}
		else if (id.equals(FOREGROUND_RGB_ID))
		{
			setForegroundRGB((RGB) value);
		} else if (id.equals(SCALE_ID))
		{
			setScale((String) value);
		} else if (id.equals(DISPLAY_FORMAT_ID))
		{
			setDisplayFormat((String) value);
		} else if (id.equals(RELATIVE_LABEL_ID))
		{
			setRelativeLabel(((Boolean) value).booleanValue());
		} else if (id.equals(LABEL_WIDTH_ID))
		{
			try
			{
				int i = FmtUtil.parseInt((String) value);
				setLabelWidth(i);
			} catch (NumberFormatException e)
			{
				// just ignore and keep the old value
			}
		} else if (id.equals(LABEL_SHORT_FORM_ID))
		{
			// The combo delivers the option's index, matching the order of shortFormOptions.
			setLabelShortForm(((Integer) value).intValue());
		}
		else if (id.equals(TITLE_ID))
		{
			setTitle((String) value);
		} else if (id.equals(UNIT_ID))
		{
			setUnit((String) value);
		}
	}

	/**
	 * Shallow clone: the range and RGB are shared with the copy. The copy makes its own Color, so a
	 * colour set on it doesn't dispose this one's.
	 */
	public Object clone() throws CloneNotSupportedException
	{
		AxisProp c = (AxisProp) super.clone();
		c.fgColor = null;
		return c;
	}
}
