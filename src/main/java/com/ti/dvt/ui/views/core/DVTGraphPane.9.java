package com.ti.dvt.ui.views.core;
import com.ti.dvt.ui.internal.FmtUtil;
import com.ti.dvt.ui.internal.NumUtil;
import com.ti.dvt.ui.units.TimeUnit;
import com.ti.dvt.ui.units.UnitConversion;
import com.ti.dvt.ui.views.AbstractDataProvider;
import com.ti.dvt.ui.views.IDataProvider;
import java.util.StringTokenizer;
import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;

public class DVTGraphPane extends GraphPane
{
	// caches
	private Font smallFont = null;
	
	// Figure representing the horizontal axis
	protected class HorzAxisFigure extends AxisFigure
	{
		String[] labelText;
		double[] labelPos;
		double[] tickPos;
		// caches of last prepared labels
		double lastStart, lastEnd;
		int lastLeft;
		int lastRight;
		String lastFmt;
		boolean lastRelative;
		String lastScale;
		String displayUnit;
		String oldDisplayFormat = "";

		/**
		 * Returns false when fonts, data, axis properties or a non-empty range are missing, or the
		 * value-to-pixel mapping fails; a hint of -1 means the client area edge.
		 */
		boolean prepareLabels(int leftHint, int rightHint)
		{
			Rectangle area = getValueClientArea(new Rectangle());
			int left = (leftHint == -1) ? area.x : leftHint;
			int right = (rightHint == -1) ? area.right() : rightHint;

			// ensure fonts are available
			Font fnt = getSharedFont(0);
			Font smallFnt = getSharedFont(0, true);
			if (fnt == null || fnt.isDisposed() || smallFnt == null || smallFnt.isDisposed())
			{
				return false;
			}

			AbstractDataProvider dataProvider = getDataProvider();
			if (dataProvider instanceof NullData)
			{
				return false;
			}

			AxisProp ap = getAxisProp();
			if (ap == null)
			{
				return false;
			}
			Range xRange = ap.getRange();
			double xVisibleStart = xRange.getCurrent();
			double xVisibleEnd = xVisibleStart + xRange.getExtent();
			getTestableProperties().put("xVisibleStart", xVisibleStart);
			getTestableProperties().put("xVisibleEnd", xVisibleEnd);
			if (xVisibleStart == xVisibleEnd)
			{
				return false;
			}

			String displayFmt = ap.getDisplayFormat();
			boolean relativeLabel = ap.getRelativeLabel();
			String scale = ap.getScale();

			int xFieldIndex = getProp().getXFieldIndex();
			
			// If Time specified get its unit and frequency
			IDataProvider.IFormat iFormat = getDataProvider().getFormat(getInput());
			double frequencyInHz = Double.NaN;
			if (iFormat != null)
			{
				String inputUnitName = iFormat.getUnitName(xFieldIndex);
				frequencyInHz = iFormat.getFrequencyInHz(xFieldIndex);
				// specifically convert the time_units
				String displayFormatName = "";
				String displayFormatInputUnit = "";
				String displayFormatOutputUnit = "";
				String displayFormatString = "";
				if (displayFmt.startsWith(FmtUtil.TIME))
				{
					displayFormatName = FmtUtil.TIME;
					String df = displayFmt.substring(FmtUtil.TIME.length()).trim();
					StringTokenizer st = new StringTokenizer(df, "!");
					// Only "TIME in!out!fmt" with exactly three '!' separated tokens is split;
					// otherwise the units stay empty.
					if (st.countTokens() == 3)
					{
						displayFormatInputUnit = st.nextToken(); // display input unit
						displayFormatOutputUnit = st.nextToken(); // display output unit
						displayFormatString = st.nextToken(); // display format
					}
				}
				
				// a time unit reported by the data provider overrides the input unit of the display format
				if (inputUnitName.length() > 0)
				{
					// Second-based units default to automatic output; ticks and cycles below
					// default to their own unit. Example: input "ms" with empty format gives TIME
					// + " ms!" + AUTO + "!#,##0".
					if (inputUnitName.equals(TimeUnit.Unit.s.name()) || inputUnitName.equals(TimeUnit.Unit.ms.name()) || inputUnitName.equals(TimeUnit.Unit.us.name()) || inputUnitName.equals(TimeUnit.Unit.ns.name()) || inputUnitName.equals(TimeUnit.Unit.ps.name()))
					{
						if (!displayFormatName.equals(FmtUtil.TIME))
							displayFormatName = FmtUtil.TIME;
						displayFormatInputUnit = inputUnitName;
						if (displayFormatOutputUnit.length() == 0)
							displayFormatOutputUnit = FmtUtil.AUTO;
						if (displayFormatString.equals(""))
							displayFormatString = "#,##0";
						displayFmt = displayFormatName+" "+displayFormatInputUnit+"!"+displayFormatOutputUnit+"!"+displayFormatString;
						// update the PROP that will be used in the form
						if (!displayFmt.equals(oldDisplayFormat))
						{
							getProp().setDisplayFormat(displayFmt);
							oldDisplayFormat = displayFmt;
						}
					}
					else if (inputUnitName.equals(TimeUnit.Unit.ticks.name()) || inputUnitName.equals(TimeUnit.Unit.cycles.name()))
					{
						if (!displayFormatName.equals(FmtUtil.TIME))
							displayFormatName = FmtUtil.TIME;
						displayFormatInputUnit = inputUnitName;
						if (displayFormatOutputUnit.length() == 0)
							displayFormatOutputUnit = inputUnitName;
						if (displayFormatString.equals(""))
							displayFormatString = "#,##0";
						displayFmt = displayFormatName+" "+displayFormatInputUnit+"!"+displayFormatOutputUnit+"!"+displayFormatString;
						// update the PROP that will be used in the form
						if (!displayFmt.equals(oldDisplayFormat))
						{
							getProp().setDisplayFormat(displayFmt);
							oldDisplayFormat = displayFmt;
						}
					}
				}
			}
			
			// if the range is the same as last repaint, then it's not the AxisPane that has
			// changed, so keep existing labels
			if (labelText != null && lastStart == xVisibleStart && lastEnd == xVisibleEnd && lastLeft == left && lastRight == right && lastFmt != null
					&& lastFmt.equals(displayFmt) && lastRelative == relativeLabel && lastScale != null && lastScale.equals(scale))
			{
				// return OK
				return true;
			}
			// Every input that changes the labels must be recorded here and compared above,
			// otherwise a repaint keeps stale labels.
			lastStart = xVisibleStart;
			lastEnd = xVisibleEnd;
			lastLeft = left;
			lastRight = right;
			lastFmt = displayFmt;
			lastRelative = relativeLabel;
			lastScale = scale;

			boolean log = scale.equals("Log");
			if (log && xVisibleStart <= 0)
			{
				// Log scale cannot map zero or negative values, so the start is clamped to 1.
				xVisibleStart = 1;
			}

			// recalculate value<->pixel mapping
			if (!valPixelHelper.setEnds(xVisibleStart, xVisibleEnd, left, right, xRange.getIncreasing(), scale))
			{
				labelText = null;
				labelPos = null;
				tickPos = null;
				return false;
			}

			int bigTick = 0; // offset for ticks that have labels
			double logAdjust = 1.; // logarithmic range adjustment
			double logProgression[] = LOG_PROGRESSION_HIRES;
			int ticksEveryText;
			int tickCount;
			double increment;
			if (log)
			{
				progressionIndex = 0;
				// oom1 truncates and oom2 rounds up, so whole decades cover the range: start 3 and
				// end 2000 give oom1 0 and oom2 4, four decades.
				int oom1 = (int) Math.log10(xVisibleStart);
				int oom2 = (int) Math.ceil(Math.log10(xVisibleEnd));
				int tickCountFactor = 1;
				// Pass 1: try LOG_PROGRESSION_HIRES, then LOG_PROGRESSION, doubling
				// tickCountFactor until the ticks are more than 5 pixels apart.
				while (true)
				{
					// Each doubling of the factor skips a further power of ten per step: factor 2
					// gives logAdjust 10.
					logAdjust = Math.pow(10, tickCountFactor - 1);
					logProgression = LOG_PROGRESSION_HIRES;
					ticksEveryText = logProgression.length;
					// Integer division: doubling tickCountFactor shrinks the count until ticks are
					// more than 5 pixels apart, e.g. 4 decades of a 9-step progression at factor 2
					// gives 18 ticks.
					tickCount = (oom2 - oom1) * ticksEveryText / tickCountFactor;
					if (tickCount * 5 < right - left)
					{
						break;
					}
					logProgression = LOG_PROGRESSION;
					ticksEveryText = logProgression.length;
					tickCount = (oom2 - oom1) * ticksEveryText / tickCountFactor;
					if (tickCount * 5 < right - left)
					{
						break;
					}
					tickCountFactor *= 2;
				}
				// Pass 2: update the number of ticks and
				// adjust the starting location for the major tick marks
				tickCount++;
				if (progressionIndex > 0)
				{
					tickCount -= progressionIndex; // Adjust number of minor tick marks at the beginning of a decade
					// Adjust the location of the major tick in each decade
					bigTick = ticksEveryText - progressionIndex;
				}
				// first decade starts at 10^oom1
				increment = Math.pow(10, oom1);
			}
			else // is linear x-axis
			{
				// recalculate tick spacing
				double step = calculateStep(xVisibleStart, xVisibleEnd, left, right, xRange.getResolution());
				double spacing = Math.abs(valPixelHelper.valueRangeToPixelRange(step));
				// recalculate number of text entries between big ticks
				String s;
				try
				{
					// The widest expected label is the end value, or the extent when labels are
					// relative; "888" below adds margin so neighbours do not touch.
					s = dataProvider.format(relativeLabel ? xVisibleEnd - xVisibleStart : xVisibleEnd, step, displayFmt, getProp().getUnit(), getDataProvider().getFormat(getInput()), getProp().getXFieldIndex());
				}
				catch (UnitConversion.ConversionException e)
				{
					uiStatusText = e.getMessage();
					uiIconName = "warning";
					uiStatusVisible = true;
					refreshStatusBarAsync();
					// On a failed conversion the exception's text is shown and the axis is set to
					// input-to-input, so later repaints do no conversion.
					s = e.getStringValue();
					
					// Revert to the previous time unit when an exception occurrs
					// setting it to inputUnit doesn't impose any conversion
					((AxesProp)getProp().getAxesProps().get(0)).getXAxis().setDisplayFormat("Time "+e.inputUnit+"!"+e.inputUnit+"!#,##0");
				}
				if (displayFmt.startsWith(FmtUtil.SCI))
				{
					s = FmtUtil.exp2Superscript(s);
				}
				Dimension dim = FigureUtilities.getStringExtents(s + "888", fnt);
				// fit multiples of the label width
				ticksEveryText = (int) LINEAR_PROGRESSION[0];
				// Start from a power of ten of the label width measured in tick spacings; Math.max
				// keeps the ratio at least 1.
				int ticks = (int) Math.pow(10, NumUtil.calculateOOM(Math.max(1, dim.width / spacing)));
				// fit multiples of the label width
				for (int i = 0; i < LINEAR_PROGRESSION.length; ++i)
				{
					// A step of 2 at the current progression index is not used for label spacing.
					if (LINEAR_PROGRESSION[progressionIndex] == 2 && i == progressionIndex)
					{
						// skip a progression step of 2 at the current progression index
						continue;
					}
					ticksEveryText = (int) LINEAR_PROGRESSION[i] * ticks;
					if (dim.width < ticksEveryText * spacing)
					{
						break;
					}
					if (i == LINEAR_PROGRESSION.length - 1)
					{
						i = -1; // restart from beginning
						ticks *= 10; // multiply by order of magnitude
					}
				}
				// Compute the number of text entries along the axis
				tickCount = 1 + (int) Math.ceil((xVisibleEnd - xVisibleStart) / step);
				// Adjust the start position 
				xVisibleStart = NumUtil.adjust(xVisibleStart, step);
				// Save the xVisibleStart for the test cases
				getTestableProperties().put("xVisibleStart", xVisibleStart);
				increment = step;
			}
			// If the number of text entries along the axis has changed
			// then reallocate the corresponding arrays. Otherwise,
			// don't need to allocate new arrays.
			if (labelText == null || tickCount != labelText.length)
			{
				labelText = new String[tickCount];
				labelPos = new double[tickCount];
				tickPos = new double[tickCount];
			}
			// For linear axis, reduce the number of labels displayed if necessary
			// Note that this decision is not taken for logarithmic axis
			if (!log)
			{
				// Halve the labels-per-tick until at least two labels fit: tickCount 11 with
				// ticksEveryText 10 gives 11/10 = 1, so it drops to 5; 11/5 = 2 stops, labelling
				// ticks 0, 5 and 10.
				while (ticksEveryText > 1 && (ticksEveryText > tickCount || (tickCount / ticksEveryText <= 1)))
				{
					ticksEveryText /= 2;
				}
			}
			// Declare and set time unit conversion
			if (displayFmt.startsWith(FmtUtil.TIME))
			{
				String df = displayFmt.substring(FmtUtil.TIME.length()).trim();
				StringTokenizer st = new StringTokenizer(df, "!");
				if (st.countTokens() == 3)
				{
					String inputUnit = st.nextToken(); // input unit of the axis values
					// The label count is passed so automatic mode can pick an output unit for the
					// visible span.
					unitConversion = TimeUnit.getInstance(xVisibleStart, xVisibleEnd, tickCount / ticksEveryText, inputUnit, frequencyInHz);
					// The outputUnit used to display in ticks
					String outputUnit = st.nextToken();
					if (outputUnit.equals(FmtUtil.AUTO))
					{
						unitConversion.setAutomatic(true);
						unitConversion.setOutputUnit(inputUnit);
					}
					else
					{
						// A fixed output unit needs no conversion object; displayUnit is used only
						// for the title.
						unitConversion = null;
						displayUnit = outputUnit;
					}
				}
			}
			else
			{
				unitConversion = null;
			}
			// generate labels
			int t = 0; // which tick
			double labelRight = -1; // right end of last label
			// Ends at the range end or the array size, whichever first; unused slots are blanked
			// after the loop.
			for (double x = xVisibleStart; x <= xVisibleEnd && t < tickCount; ++t)
			{
				double xp = valPixelHelper.valueToPixel(x);
				// A tick exactly on the right edge is moved one pixel in so it is not clipped.
				if (xp == right)
				{
					xp -= 1; // prevent tick from being clipped
				}
				tickPos[t] = xp;
				// Only every ticksEveryText-th tick, shifted by bigTick, gets a label; the rest
				// become small ticks.
				if (t % ticksEveryText == bigTick)
				{
					// Relative labels show the offset from the first tick with a "+"; the first
					// tick keeps its absolute value.
					if (relativeLabel && x != xVisibleStart)
					{
						String s;
						// Convert the time unit if necessary
						if (unitConversion != null)
						{
							double converted;
							try
							{
								converted = unitConversion.convert(x - xVisibleStart);
							}
							catch (UnitConversion.ConversionException e)
							{
								uiStatusText = e.getMessage();
								uiIconName = "warning";
								uiStatusVisible = true;
								refreshStatusBarAsync();
								converted = e.value;
								
								// Revert to the previous time unit when an exception occurrs
								// setting it to inputUnit doesn't impose any conversion
								((AxesProp)getProp().getAxesProps().get(0)).getXAxis().setDisplayFormat("Time "+e.inputUnit+"!"+e.inputUnit+"!#,##0");
							}
							// compute the label text using the converted time unit
							try
							{
								s = dataProvider.format(converted, increment, displayFmt, getProp().getUnit(), getDataProvider().getFormat(getInput()), getProp().getXFieldIndex());
							}
							catch (UnitConversion.ConversionException e)
							{
								uiStatusText = e.getMessage();
								uiIconName = "warning";
								uiStatusVisible = true;
								refreshStatusBarAsync();
								s = e.getStringValue();
								
								// Revert to the previous time unit when an exception occurrs
								// setting it to inputUnit doesn't impose any conversion
								((AxesProp)getProp().getAxesProps().get(0)).getXAxis().setDisplayFormat("Time "+e.inputUnit+"!"+e.inputUnit+"!#,##0");
							}
						}
						else
						{
							// compute the label text using the original time unit
							try
							{
								s = dataProvider.format(x - xVisibleStart, increment, displayFmt, getProp().getUnit(), getDataProvider().getFormat(getInput()), getProp().getXFieldIndex());
							}
							catch (UnitConversion.ConversionException e)
							{
								uiStatusText = e.getMessage();
								uiIconName = "warning";
								uiStatusVisible = true;
								refreshStatusBarAsync();
								s = e.getStringValue();
								
								// Revert to the previous time unit when an exception occurrs
								// setting it to inputUnit doesn't impose any conversion
								((AxesProp)getProp().getAxesProps().get(0)).getXAxis().setDisplayFormat("Time "+e.inputUnit+"!"+e.inputUnit+"!#,##0");
							}
						}
						// place label text
						if (displayFmt.startsWith(FmtUtil.SCI))
						{
							s = FmtUtil.exp2Superscript(s);
						}
						labelText[t] = "+" + s;
					}
					else
					{
						// Convert the time unit if necessary
						if (unitConversion != null)
						{
							double converted;
							try
							{
								converted = unitConversion.convert(x);
							}
							catch (UnitConversion.ConversionException e)
							{
								uiStatusText = e.getMessage();
								uiIconName = "warning";
								uiStatusVisible = true;
								refreshStatusBarAsync();
								converted = e.value;
								
								// Revert to the previous time unit when an exception occurrs
								// setting it to inputUnit doesn't impose any conversion
								((AxesProp)getProp().getAxesProps().get(0)).getXAxis().setDisplayFormat("Time "+e.inputUnit+"!"+e.inputUnit+"!#,##0");
							}
							try
							{
								labelText[t] = dataProvider.format(converted, increment, displayFmt, getProp().getUnit(), getDataProvider().getFormat(getInput()), getProp().getXFieldIndex());
							}
							catch (UnitConversion.ConversionException e)
							{
								uiStatusText = e.getMessage();
								uiIconName = "warning";
								uiStatusVisible = true;
								refreshStatusBarAsync();
								labelText[t] = e.getStringValue();
							}
						}
						else
						{
							try
							{
								labelText[t] = dataProvider.format(x, increment, displayFmt, getProp().getUnit(), getDataProvider().getFormat(getInput()), getProp().getXFieldIndex());
							}
							catch (UnitConversion.ConversionException e)
							{
								uiStatusText = e.getMessage();
								uiIconName = "warning";
								uiStatusVisible = true;
								refreshStatusBarAsync();
								labelText[t] = e.getStringValue();
								
								// Revert to the previous time unit when an exception occurrs
								// setting it to inputUnit doesn't impose any conversion
								((AxesProp)getProp().getAxesProps().get(0)).getXAxis().setDisplayFormat("Time "+e.inputUnit+"!"+e.inputUnit+"!#,##0");
							}
						}
						if (displayFmt.startsWith(FmtUtil.SCI))
						{
							labelText[t] = FmtUtil.exp2Superscript(labelText[t]);
						}
					}
					// '^' splits base text from superscript; width is the base in the normal font
					// plus the superscript in the small font. A leading '^' is measured as plain
					// text.
					int order = labelText[t].indexOf('^');
					int w; // label width = sum of segment widths
					if (order > 0)
					{
						String s = labelText[t].substring(0, order);
						w = FigureUtilities.getTextWidth(s, fnt);
						w += FigureUtilities.getTextWidth(labelText[t].substring(order + 1), smallFnt);
					}
					else
					{
						w = FigureUtilities.getTextWidth(labelText[t], fnt);
					}
					xp -= w / 2F; // center at tick mark
					// prevent right edge label overlap
					if (xp + w > right + highOffset)
					{
						xp = right + highOffset - w;
					}
					// prevent overlap with previous label
					if (xp < labelRight)
					{
						// labelRight -1 means no label yet, so a first label starting left of it
						// is placed at lowOffset before the area; later overlaps are pushed 10
						// pixels past the previous label.
						xp = labelRight == -1 ? area.x - lowOffset : labelRight + 10;
					}
					labelPos[t] = xp;
					labelRight = xp + w;
				}
				else
				{
					labelPos[t] = Double.NaN;
					labelText[t] = null;
				}
				if (log)
				{
					// At a decade boundary the increment grows by 10 * logAdjust; between
					// boundaries x is a progression multiple of the current decade.
					int next = (t + 1) % ticksEveryText;
					if (next == bigTick)
					{
						increment *= 10 * logAdjust;
						x = logProgression[next] * increment;
					}
					else
					{
						x = logProgression[next] * logAdjust * increment;
					}
				}
				else
				{
					x += increment;
				}
			}
			for (; t < tickCount; ++t)
			{
				labelText[t] = null;
				labelPos[t] = Double.NaN;
				tickPos[t] = Double.NaN;
			}
			// The legend is refreshed so it shows the unit chosen by automatic conversion.
			if (unitConversion != null && legendFigure != null)
			{
				legendFigure.doUpdate();
			}
			return true;
		}

		@Override
		protected void paintClientArea(Graphics graphics)
		{
			Rectangle area = getValueClientArea(new Rectangle());

			// prepare labels with clipping hints
			prepareLabels(area.x, area.right());

			// compute marking dimensions
			Dimension dim = FigureUtilities.getStringExtents("0123456789.%Ee-", getFont());
			int axisY, bigMarkY, smallMarkY, labelY;
			// compute marking locations
			if (leftOrBottomLabel)
			{
				// Labels below the axis: marks extend downwards from the top edge. Otherwise the
				// axis sits on the bottom row and marks extend upwards.
				axisY = area.y;
				bigMarkY = axisY + 6;
				smallMarkY = axisY + 3;
				labelY = axisY + 6 + superscriptOffset;
			}
			else
			{
				axisY = area.bottom() - 1; // -1 to stay inside the area
				bigMarkY = axisY - 6;
				smallMarkY = axisY - 3;
				labelY = axisY - 6 - dim.height;
			}
			// slightly different location for superscript
			int scriptY = labelY - superscriptOffset;

			AxisProp ap = getAxisProp();
			if (ap == null || labelText == null)
			{
				return;
			}

			// draw x-axis and labels
			Color oldForeground = graphics.getForegroundColor();
			graphics.setForegroundColor(ap.getForegroundColor());
			// horizontal axis
			graphics.drawLine(area.x, axisY, area.right(), axisY);
			Font smallFont = getSharedFont(0, true);
			for (int i = 0; i < labelText.length; ++i)
			{
				double xp = tickPos[i];
				if (!Double.isNaN(xp))
				{
					// An empty label string is drawn as a small tick.
					if (labelText[i] != null && labelText[i].length() > 0)
					{
						// big tick
						graphics.drawLine((int) xp, axisY, (int) xp, bigMarkY);
						// draw label
						if (!Double.isNaN(labelPos[i]))
						{
							int order = labelText[i].indexOf('^');
							if (order > 0)
							{
								String s = labelText[i].substring(0, order);
								Dimension d = FigureUtilities.getStringExtents(s, getFont());
								// normal label
								graphics.drawString(s, (int) labelPos[i], labelY);
								// superscript
								Font oldFont = graphics.getFont();
								graphics.setFont(smallFont);
								graphics.drawString(labelText[i].substring(order + 1), (int) labelPos[i] + d.width, scriptY);
								graphics.setFont(oldFont);
							}
							else
							{
								graphics.drawString(labelText[i], (int) labelPos[i], labelY);
							}
						}
					}
					else
					{
						// small tick
						graphics.drawLine((int) xp, axisY, (int) xp, smallMarkY);
					}
				}
			}
			getTestableProperties().put("xLabelText", labelText);

			// draw title
			String text = null;
			int fontStyle;
			// the x field may not be defined; its name is then taken from the properties
			int fieldIndex = getProp().getXFieldIndex();
			// An undefined x field gets an "undefined" title in style 1; otherwise the title plus
			// unit in style 3.
			if (!AbstractDataProvider.isDefinedFieldIndex(fieldIndex))
			{
				String s = getProp().getXFieldName();
				if (s == null)
				{
					text = "undefined";
				}
				else
				{
					text = s + " undefined";
				}
				fontStyle = 1;
			}
			else
			{
				// Define the x-axis title and unit label (label may be overwritten below)
				text = ap.getTitle();
				String unit = ap.getUnit(); // Use the property units
				// Unit priority: automatic conversion name, then fixed display unit, then the
				// property unit.
				if (unitConversion != null)
				{
					unit = unitConversion.getName(); // Use the converted AUTO units
				}
				else if (displayUnit != null)
				{
					unit = displayUnit; // Use the unit used to display the X axis
				}
				if (unit != null && unit.length() > 0)
				{
					if (text != null && text.length() > 0)
					{
						text += "  (";
					}
					else
					{
						text += "(";
					}
					text += unit + ")";
				}
				fontStyle = 3;
			}
			if (text != null && text.length() > 0)
			{
				Font oldFont = graphics.getFont();
				Font newFont = getSharedFont(fontStyle);
				int w = FigureUtilities.getTextWidth(text, newFont);
				// Title centred across the client area.
				int xp = (area.right() + area.x - w) / 2;
				graphics.setFont(newFont);
				if (leftOrBottomLabel)
				{
					// just below value labels
					graphics.drawText(text, xp, labelY + dim.height);
				}
				else
				{
					// at the top
					graphics.drawText(text, xp, area.y);
				}
				graphics.setFont(oldFont);
			}

			graphics.setForegroundColor(oldForeground);

			// recurse for other annotations
			super.paintClientArea(graphics);
		}
	}
}
