/*
 * Draws the horizontal value axis of a line-style graph pane and handles its scrolling,
 * count-based zoom events, axis property changes and range-change notifications.
 * HorzAxisFigure.prepareLabels turns the visible X range, the pixel span and the axis display
 * format into three parallel arrays of tick pixels, label pixels and label text, and reuses them
 * until one of those inputs changes; paintClientArea then draws from the arrays. The pane keeps
 * its axis figures in step with the axes sets held in LineBaseProp, rebinding figures and laying
 * out the root figure again when sets or axis properties change. Scroll models hooked to the X and
 * Y ranges drive the canvas scroll bars through propertyChange, and the mouse position decides
 * which axes a zoom event acts on. Range changes from other sources move or zoom the X range, and
 * a marker selection is applied later on the UI thread.
 */
package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.internal.FmtUtil;
import com.ti.dvt.ui.internal.NumUtil;
import com.ti.dvt.ui.internal.UIRunnable;
import com.ti.dvt.ui.units.TimeUnit;
import com.ti.dvt.ui.units.UnitConversion;
import com.ti.dvt.ui.views.AbstractDataProvider;
import com.ti.dvt.ui.views.IDataProvider;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.ui.PlatformUI;

/**
 * Subclasses supply the vertical axis figures through createVertAxisFigure; this class builds the
 * horizontal axis figure and wires the shared listeners.
 */
public abstract class LineBasePane extends GraphPane
{
	protected final int indicatorFieldHeadRoom = 5;
	protected final int indicatorFieldMinorSize = 13;
	protected final int indicatorFieldSpacing = 8;

	/**
	 * Axis figure whose labels are recomputed at paint time. The three arrays stay index-aligned
	 * with one slot per tick, and they are reallocated only when the tick count changes.
	 */
	protected class HorzAxisFigure extends AxisFigure
	{
		/**
		 * Label text per tick, null for ticks drawn with the short mark; a '^' splits the base
		 * text from a part drawn smaller and raised.
		 */
		String [] labelText;
		double [] labelPos;
		double [] tickPos;

		/**
		 * Inputs of the last full computation, compared at the start of prepareLabels to decide
		 * whether the arrays can be reused.
		 */
		double lastStart;
		double lastEnd;
		int lastLeft;
		int lastRight;
		String lastFmt;
		boolean lastRelative;
		String lastScale;
		String lastUnit;
		
		/**
		 * Explicit output unit taken from a time format, shown in the axis title when no automatic
		 * conversion is active.
		 */
		private String displayUnit;
		/**
		 * Last rewritten time format written back to the properties, so setXDisplayFormat runs
		 * only when the rewrite yields a new string.
		 */
		private String oldDisplayFormat;

		/**
		 * Fills labelText, labelPos and tickPos for the pixel span left..right, where -1 for
		 * either hint means the matching edge of the value client area. It returns false without
		 * touching the arrays when a font is missing or disposed, the provider is NullData, there
		 * is no axis property or the visible range is empty. It clears the arrays when the
		 * value-to-pixel helper rejects the ends. True means the arrays are ready, either newly
		 * built or from the cache.
		 */
		boolean prepareLabels(int leftHint, int rightHint)
		{
			Rectangle area = getValueClientArea(new Rectangle());
			int left = leftHint == -1 ? area.x : leftHint;
			int right = rightHint == -1 ? area.right() : rightHint;
			Font fnt = getSharedFont(0);
			Font smallFnt = getSharedFont(0, true);
			if (fnt == null || fnt.isDisposed() || smallFnt == null || smallFnt.isDisposed())
				return false;
			
			AbstractDataProvider dataProvider = getDataProvider();
			if (dataProvider instanceof NullData)
				return false;

			AxisProp ap = getAxisProp();
			if (ap == null)
				return false;
			
			Range xRange = ap.getRange();
			double xVisibleStart = xRange.getCurrent();
			double xVisibleEnd = xVisibleStart + xRange.getExtent();
			// Reported before the empty-range check, so tests see the raw range even when no
			// labels are made.
			updateTestableProperty( "xVisibleStart", xVisibleStart );
			updateTestableProperty( "xVisibleEnd", xVisibleEnd );
			
			if (xVisibleStart == xVisibleEnd)
				return false;
			
			String displayFmt = ap.getDisplayFormat();
			boolean relativeLabel = ap.getRelativeLabel();
			
			String scale = ap.getScale();
			
			// get the frequency of the X-Axis data
			//
			int xFieldIndex = getProp().getXFieldIndex();			
			IDataProvider.IFormat iFormat = getDataProvider().getFormat(getInput());
			// Stays NaN when the provider has no format for the input; it is later passed to
			// TimeUnit.getInstance as is.
			double frequencyInHz = Double.NaN;
			if (iFormat != null) 
			{
				// get format unit from input format. don't change it unless we have to
				//
				String inputUnitName = iFormat.getUnitName(xFieldIndex);
				frequencyInHz = iFormat.getFrequencyInHz(xFieldIndex);
				
				// check if the input format is a time format
				//
				String displayFormatName = "";
				String displayFormatInputUnit = "";
				String displayFormatOutputUnit = "";
				String displayFormatString = "";
				// A time format is FmtUtil.TIME, a space, then the input unit, output unit and
				// number pattern separated by '!'. A string with any other number of tokens leaves
				// all three parts empty.
				if (displayFmt.startsWith(FmtUtil.TIME)) {
					displayFormatName = FmtUtil.TIME;
					//find the number format between the input and the output
					String df = displayFmt.substring(FmtUtil.TIME.length()).trim();
					StringTokenizer st = new StringTokenizer(df,"!");
					if (st.countTokens() == 3) {
						displayFormatInputUnit = st.nextToken();
						displayFormatOutputUnit = st.nextToken();
						displayFormatString = st.nextToken();
					}			
				}
				
				// When the X field is in a time unit from seconds down to picoseconds, the format
				// is forced to a time format with that input unit. Any output unit and pattern
				// already chosen are kept, and missing ones default to FmtUtil.AUTO and #,##0. For
				// example, an input unit of us with a non-time display format becomes
				// FmtUtil.TIME, " us!", FmtUtil.AUTO and "!#,##0" joined.
				if (inputUnitName.length() > 0 &&
						(inputUnitName.equals(TimeUnit.Unit.s.name())||
						 inputUnitName.equals(TimeUnit.Unit.ms.name())||
						 inputUnitName.equals(TimeUnit.Unit.us.name())||
						 inputUnitName.equals(TimeUnit.Unit.ns.name())||
						 inputUnitName.equals(TimeUnit.Unit.ps.name()))) {
					
					if (!displayFormatName.equals(FmtUtil.TIME)) {
						displayFormatName = FmtUtil.TIME;
					}
					displayFormatInputUnit = inputUnitName;
					if (displayFormatOutputUnit.length() == 0)
						displayFormatOutputUnit = FmtUtil.AUTO;
					if (displayFormatString.equals(""))
						displayFormatString = "#,##0";
					// value units may changed from input format
					//
					StringBuilder sb = new StringBuilder(displayFormatName).append(" ");
					sb.append(displayFormatInputUnit).append("!");
					sb.append(displayFormatOutputUnit).append("!");
					sb.append(displayFormatString);
					displayFmt = sb.toString();
					if (!displayFmt.equals(oldDisplayFormat)) {
						// time format changed, then change property view and the view property editor
						//
						getProp().setXDisplayFormat(displayFmt);
						oldDisplayFormat = displayFmt;
					}					
				}
				// do the same thing for clock time units
				//
				else if (inputUnitName.length() > 0 &&
						(inputUnitName.equals(TimeUnit.Unit.ticks.name())||
						 inputUnitName.equals(TimeUnit.Unit.cycles.name()))) {
					
					// Clock units take the same path, except that a missing output unit defaults
					// to the input unit instead of automatic, so ticks stay in ticks and cycles
					// stay in cycles.
					if (!displayFormatName.equals(FmtUtil.TIME)) {
						displayFormatName = FmtUtil.TIME;
					}
					displayFormatInputUnit = inputUnitName;
					if (displayFormatOutputUnit.length() == 0)
						displayFormatOutputUnit = inputUnitName;
					if (displayFormatString.equals(""))
						displayFormatString = "#,##0";
					// value units may changed from input format
					//
					StringBuilder sb = new StringBuilder(displayFormatName).append(" ");
					sb.append(displayFormatInputUnit).append("!");
					sb.append(displayFormatOutputUnit).append("!");
					sb.append(displayFormatString);
					displayFmt = sb.toString();
					if (!displayFmt.equals(oldDisplayFormat)) {
						// time format changed, then change property view and the view property editor
						//
						getProp().setXDisplayFormat(displayFmt);
						oldDisplayFormat = displayFmt;
					}					
				}
			}
								
			// Labels are cached: when the visible range, pixel span, display format, relative flag,
			// scale and unit all match the previous call, the arrays already hold the right result. The
			// display format may have been rewritten above, so the comparison must come after that
			// step.
			if (labelText != null && lastStart == xVisibleStart &&
					lastEnd == xVisibleEnd && lastLeft == left &&
					lastRight == right && lastFmt != null &&
					lastFmt.equals(displayFmt) && lastRelative == relativeLabel && 
					lastScale != null && lastScale.equals(scale) && getProp().getXUnit().equals(lastUnit))
				return true;

			
			// The cache key is stored before the work below, so a failure in setEnds still records
			// these inputs. The arrays are nulled in that case, which forces the next call to
			// recompute.
			lastStart = xVisibleStart;
			lastEnd = xVisibleEnd;
			lastLeft = left;
			lastRight = right;
			lastFmt = displayFmt;
			lastRelative = relativeLabel;
			lastScale = scale;
			lastUnit = getProp().getXUnit();

			// On a log scale, a start at or below zero is replaced by 1.0 because log10 is
			// undefined there; the cache key above keeps the unadjusted start.
			boolean log = scale.equals( "Log" );			
			if ( log )
			{
				if ( xVisibleStart <= 0 )
					xVisibleStart = 1.0;
			}
			
			// valPixelHelper maps values to pixels for the rest of this method; a false result
			// leaves nothing to draw.
			if (!valPixelHelper.setEnds(xVisibleStart, xVisibleEnd, left, right,
					xRange.getIncreasing(), scale))
			{
				labelText = null;
				labelPos = null;
				tickPos = null;
				return false;
			}

			int tickCount;
			int ticksEveryText;
			int bigTick = 0;

			double increment;
			double logAdjust = 1.0;
			double [] logProgression = LOG_PROGRESSION_HIRES;
			
			if ( log )
			{
				// Reset so the log ticks start from the first progression entry.
				progressionIndex = 0;

				// orders of magnitude covered by the visible range
				//
				int oom1 = (int)Math.floor(Math.log10(xVisibleStart ));
				// Example: a range of 3 to 2000 gives oom1 = 0 and oom2 = 4, so four decades are
				// covered.
				int oom2 = (int)Math.ceil(Math.log10(xVisibleEnd));

				// Reduce the number of ticks until they fit on the axis,
				// trying the fine progression before the coarse one.
				//
				int tickCountFactor = 1;
				// Each pass tries the fine progression, then the coarse one, and accepts the first
				// that gives more than 5 pixels per tick. If neither fits, the factor doubles to
				// thin the ticks, and logAdjust becomes 10^(factor-1) for the accepted factor.
				// With four decades, an n-entry progression and factor 1, the count is 4n, which
				// fits a 300-pixel span when 20n < 300, that is for n up to 14.
				while (true)
				{
					double tpt = Math.pow(10.0, tickCountFactor - 1);
					
					logProgression = LOG_PROGRESSION_HIRES;
					ticksEveryText = logProgression.length;
					tickCount = (oom2 - oom1) * ticksEveryText / tickCountFactor;
					if (tickCount * 5 < right - left)
					{
						logAdjust = tpt;
						break;
					}
					logProgression = LOG_PROGRESSION;
					ticksEveryText = logProgression.length;
					tickCount = (oom2 - oom1) * ticksEveryText / tickCountFactor;
					if (tickCount * 5 < right - left)
					{
						logAdjust = tpt;
						break;
					}
					tickCountFactor *= 2;
				}

				// one extra tick for the closing label
				//
				tickCount++;
				if ( progressionIndex > 0 )
				{
					tickCount -= progressionIndex;
					bigTick = ticksEveryText - progressionIndex;
				}

				// Ticks advance from 10^oom1, the decade at or below the start, not from the start
				// itself.
				increment = Math.pow(10, oom1);
			}
			else
			{
				// The tick step comes from calculateStep using the range, the pixel span and the
				// range resolution; spacing below is that step converted to pixels.
				double step = calculateStep(xVisibleStart, xVisibleEnd, left, right,
						xRange.getResolution());

				///////////////////////////////////////////////////////////////////////
				// determine the number of text labels
				///////////////////////////////////////////////////////////////////////
				double spacing = Math.abs(valPixelHelper.valueRangeToPixelRange(step));

				String s;
				// The label for the range end, or for the extent when labels are relative, serves
				// as the widest expected label. "888" is appended before measuring, as padding
				// between labels.
				try
				{
					// widest expected label
					s = dataProvider.format(
							relativeLabel ? xVisibleEnd - xVisibleStart : xVisibleEnd,
							step, displayFmt, getProp().getXUnit(),
							getDataProvider().getFormat(getInput()),
							getProp().getXFieldIndex());
				}
				catch (UnitConversion.ConversionException e)
				{
					// On a conversion failure, the status bar shows the message with a warning
					// icon and the exception's fallback text is used. The first axes set's X
					// format and unit are also reset to a plain time format in the exception's
					// input unit. The same handling repeats at each format and convert call below.
					uiStatusText = e.getMessage();
					uiIconName = "warning";
					uiStatusVisible = true;
					refreshStatusBarAsync();
					
	    	    	s = e.getStringValue();
					((AxesProp) getProp().getAxesProps().get(0)).getXAxis().setDisplayFormat("Time " + e.inputUnit+"!" + e.inputUnit+"!" + "#,##0");
					((AxesProp) getProp().getAxesProps().get(0)).getXAxis().setUnit(e.inputUnit);
				}
				
				if (displayFmt.startsWith(FmtUtil.SCI))
					s = FmtUtil.exp2Superscript(s);

				Dimension dim = FigureUtilities.getStringExtents(s + "888", fnt);

				ticksEveryText = (int) LINEAR_PROGRESSION[0];
				// ticks is a power of ten from NumUtil.calculateOOM, applied to label width over
				// tick spacing; that ratio is raised to at least 1 before the call.
				int ticks = (int) Math.pow(10.0, NumUtil.calculateOOM(Math.max(1.0,
						((double) dim.width) / spacing)));
				// Searches the LINEAR_PROGRESSION multipliers for the first ticksEveryText whose
				// pixel span exceeds the padded label width, moving up a power of ten after the
				// last entry. With a 60-pixel label and 10-pixel spacing, a group of 10 ticks
				// spans 100 pixels and ends the search, while a group of 5 spans only 50.
				for (int i = 0; i < LINEAR_PROGRESSION.length; i++)
				{
					if (ticks <= 0)
						break;
					// skip the current progression entry when it is 2
					//
					if (LINEAR_PROGRESSION[progressionIndex] == 2.0 && i == progressionIndex)
						continue;

					int temp = (int) LINEAR_PROGRESSION[i];
					ticksEveryText = temp * ticks;
					if (dim.width < ticksEveryText * spacing)
						break;

					if (i == LINEAR_PROGRESSION.length - 1)
					{
						// restart the progression at the next order of magnitude
						//
						i = -1;
						ticks *= 10;
					}
				}

				// One tick per step plus the closing one: 0 to 95 with step 10 gives 1 + ceil(9.5)
				// = 11 ticks.
				tickCount = 1 + (int) Math.ceil((xVisibleEnd - xVisibleStart) / step);
				// The start is realigned with NumUtil.adjust against the step before ticks are
				// placed, and the new start is published again for tests.
				xVisibleStart = NumUtil.adjust(xVisibleStart, step);
				updateTestableProperty( "xVisibleStart", xVisibleStart );
				
				increment = step;
			}

			///////////////////////////////////////////////////////////////////////
			/// prepare the lables
			///////////////////////////////////////////////////////////////////////
			if (labelText == null || tickCount != labelText.length)
			{
				// Arrays are reused when the count is unchanged; every slot is rewritten below,
				// either in the tick loop or in the trailing fill.
				labelText = new String[tickCount];
				labelPos = new double[tickCount];
				tickPos = new double[tickCount]; 
			}

			if (!log)
			{
				// Halves the label interval until at least two groups fit. With 11 ticks and an
				// interval of 10, 11/10 is 1, so the interval halves to 5; then 11/5 = 2 ends the
				// loop, and ticks 0, 5 and 10 get labels.
				while (ticksEveryText > 1 && (ticksEveryText > tickCount || tickCount / ticksEveryText
						<= 1))
					ticksEveryText = ticksEveryText / 2;
			}			

			// reset unit conversion
			//
			if (displayFmt.startsWith(FmtUtil.TIME)) {
				//find the number format between the input and the output
				String df = displayFmt.substring(FmtUtil.TIME.length()).trim();
				StringTokenizer st = new StringTokenizer(df,"!");
				if (st.countTokens() == 3) {
					// we have a good format. do the conversion
					//
					String inputUnit = st.nextToken();
					
					// The conversion receives the visible range, the number of labelled groups
					// (tickCount / ticksEveryText, by integer division), the input unit and the
					// data frequency.
					unitConversion = TimeUnit.getInstance(
						xVisibleStart, xVisibleEnd, tickCount / ticksEveryText, inputUnit, frequencyInHz);
					
					String outputUnit = st.nextToken();

					// With FmtUtil.AUTO, the conversion is marked automatic with the input unit as
					// its output unit. With a fixed output unit, no conversion is kept and that
					// unit goes to displayUnit for the title.
					if (outputUnit.equals(FmtUtil.AUTO)) {
						unitConversion.setAutomatic(true);
						unitConversion.setOutputUnit(inputUnit);
					}
					else {
						unitConversion = null;
						displayUnit = outputUnit;
					}
				}			
			}
			else {
				// Non-time formats show the axis property's own unit in the title.
				unitConversion = null;
				displayUnit = null;
			}
			
			
			// labelRight tracks the right edge of the last placed label; -1 means no label has
			// been placed yet.
			int t = 0;
			double labelRight = -1;
			// Stops at the range end or at the array size, whichever comes first; the log path
			// moves x along the progression and the linear path moves it by the step.
			for (double x = xVisibleStart; x <= xVisibleEnd && t < tickCount; t++)
			{
				double xp = valPixelHelper.valueToPixel(x); 
				// A tick exactly on the right edge is moved one pixel in so it stays inside the
				// span.
				if (xp == right)
					xp--;
				
				tickPos[t] = xp;

				// Only every ticksEveryText-th tick, counted from bigTick, gets text. The others
				// get null text and a NaN label position, which paintClientArea draws as short
				// marks.
				if (t % ticksEveryText == bigTick)
				{
					// Relative labels show the first labelled tick as an absolute value and the
					// rest as a "+" offset from the start, such as +10 and +20 for ticks 10 and 20
					// above the start.
					if (relativeLabel && x != xVisibleStart)
					{
						String s;
						if (unitConversion != null) {
							double converted;
							try
							{
								// Relative labels convert the offset from the start, not the
								// absolute value.
								converted = unitConversion.convert(x - xVisibleStart);
							}
							catch (UnitConversion.ConversionException e)
							{
								uiStatusText = e.getMessage();
								uiIconName = "warning";
								uiStatusVisible = true;
								refreshStatusBarAsync();
								
				    	    	converted = e.value;
								((AxesProp) getProp().getAxesProps().get(0)).getXAxis().setDisplayFormat("Time " + e.inputUnit+"!" + e.inputUnit+"!" + "#,##0");
								((AxesProp) getProp().getAxesProps().get(0)).getXAxis().setUnit(e.inputUnit);
							}
							
							try
							{
								s = dataProvider.format(converted, increment, displayFmt, getProp().getXUnit(), 
										getDataProvider().getFormat(getInput()), getProp().getXFieldIndex());
							}
							catch (UnitConversion.ConversionException e)
							{
								uiStatusText = e.getMessage();
								uiIconName = "warning";
								uiStatusVisible = true;
								refreshStatusBarAsync();
								
				    	    	s = e.getStringValue();
								((AxesProp) getProp().getAxesProps().get(0)).getXAxis().setDisplayFormat("Time " + e.inputUnit+"!" + e.inputUnit+"!" + "#,##0");
								((AxesProp) getProp().getAxesProps().get(0)).getXAxis().setUnit(e.inputUnit);
							}
						}
						else {
							try
							{
								s = dataProvider.format(x - xVisibleStart, increment, displayFmt, getProp().getXUnit(), 
										getDataProvider().getFormat(getInput()), getProp().getXFieldIndex());
							}
							catch (UnitConversion.ConversionException e)
							{
								uiStatusText = e.getMessage();
								uiIconName = "warning";
								uiStatusVisible = true;
								refreshStatusBarAsync();
								
				    	    	s = e.getStringValue();
								((AxesProp) getProp().getAxesProps().get(0)).getXAxis().setDisplayFormat("Time " + e.inputUnit+"!" + e.inputUnit+"!" + "#,##0");
								((AxesProp) getProp().getAxesProps().get(0)).getXAxis().setUnit(e.inputUnit);
							}
						}
							
						if (displayFmt.startsWith(FmtUtil.SCI))
							s = FmtUtil.exp2Superscript(s);

						labelText[t] = "+" + s;
					}
					else
					{
						if (unitConversion != null) {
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
								((AxesProp) getProp().getAxesProps().get(0)).getXAxis().setDisplayFormat("Time " + e.inputUnit+"!" + e.inputUnit+"!" + "#,##0");
								((AxesProp) getProp().getAxesProps().get(0)).getXAxis().setUnit(e.inputUnit);
							}
							
							try
							{
								labelText[t] = dataProvider.format(converted, increment, displayFmt, getProp().getXUnit(), 
										getDataProvider().getFormat(getInput()), getProp().getXFieldIndex());
							}
							catch (UnitConversion.ConversionException e)
							{
								uiStatusText = e.getMessage();
								uiIconName = "warning";
								uiStatusVisible = true;
								refreshStatusBarAsync();
								
								labelText[t] = e.getStringValue();
								((AxesProp) getProp().getAxesProps().get(0)).getXAxis().setDisplayFormat("Time " + e.inputUnit+"!" + e.inputUnit+"!" + "#,##0");
								((AxesProp) getProp().getAxesProps().get(0)).getXAxis().setUnit(e.inputUnit);
							}
						}
						else {

							try
							{
								labelText[t] = dataProvider.format(x, increment, displayFmt, getProp().getXUnit(), 
										getDataProvider().getFormat(getInput()), getProp().getXFieldIndex());
							}
							catch (UnitConversion.ConversionException e)
							{
								uiStatusText = e.getMessage();
								uiIconName = "warning";
								uiStatusVisible = true;
								refreshStatusBarAsync();
								
								labelText[t] = e.getStringValue();
								((AxesProp) getProp().getAxesProps().get(0)).getXAxis().setDisplayFormat("Time " + e.inputUnit+"!" + e.inputUnit+"!" + "#,##0");
								((AxesProp) getProp().getAxesProps().get(0)).getXAxis().setUnit(e.inputUnit);
							}
						}
						
						if (displayFmt.startsWith(FmtUtil.SCI))
							labelText[t] = FmtUtil.exp2Superscript(labelText[t]);
					}

					// Width is measured in two fonts when the text has '^' after its first
					// character, matching how paintClientArea draws the raised part.
					int w, order = labelText[t].indexOf('^');
					if (order > 0)
					{
						String s = labelText[t].substring(0, order);
						w = FigureUtilities.getTextWidth(s, fnt);
						w += FigureUtilities.getTextWidth(labelText[t].substring(order + 1),smallFnt);
					}
					else
						w = FigureUtilities.getTextWidth(labelText[t], fnt);

					// Each label is centred on its tick and pushed left so it ends by right +
					// highOffset. If it overlaps the previous label, it moves to 10 pixels past
					// that label. Example: a 30-pixel label on a tick at pixel 0 would start at
					// -15; since that is left of -1 and no label is placed yet, it starts at
					// area.x - lowOffset instead.
					xp -= (double) w / 2.0f;
					if (xp + w > right + highOffset)
						xp = right + highOffset - w;

					if (xp < labelRight)
						xp = labelRight == -1 ? area.x - lowOffset : labelRight + 10.0;
					labelPos[t] = xp;
					labelRight = xp + w;
				}
				else
				{
					labelPos[t] = Double.NaN;
					labelText[t] = null;
				}

				// advance to the value of the next tick
				//
				if (log)
				{
					// Log stepping: within a group, x walks the progression times increment and
					// logAdjust. When the next index wraps to bigTick, increment grows by 10 times
					// logAdjust. With logAdjust 1 and increment 10, the wrap makes increment 100
					// and x = logProgression[0] * 100.
					int next = (t + 1) % ticksEveryText;
					if (next == bigTick)
					{
						increment *= 10 * logAdjust;
						x = logProgression[next] * increment;
					}
					else
						x = logProgression[next] * logAdjust * increment; 
				}
				else
					x += increment;
			}

			// When x passes the range end before the array is full, the remaining slots are
			// blanked so paintClientArea skips them.
			for (; t < tickCount; t++)
			{
				labelText[t] = null;
				labelPos[t] = Double.NaN;
				tickPos[t] = Double.NaN; 
			}
			
			// The legend is refreshed when the labels used an automatic unit conversion.
			if (unitConversion != null && legendFigure != null) 
				legendFigure.doUpdate();

			return true;
		}

		@Override
		protected void paintClientArea(Graphics graphics)
		{
			Rectangle area = getValueClientArea(new Rectangle());
			// Labels are prepared for the full value area on each paint; the cache in
			// prepareLabels makes an unchanged axis cheap to redraw.
			prepareLabels(area.x, area.right());

			int axisY, bigMarkY, smallMarkY, labelY;
			Dimension dim = FigureUtilities.getStringExtents(
				"0123456789.%Ee-", getFont() );
			
			// A bottom axis draws its line at the top of the area, with marks, labels and title
			// below it. Otherwise the line sits at the bottom edge with everything above it. Long
			// marks are 6 pixels and short ones 3.
			if ( leftOrBottomLabel )
			{
				axisY = area.y;
				bigMarkY = axisY + 6;
				smallMarkY = axisY + 3;
				labelY = axisY + 6 + superscriptOffset;
			}
			else
			{
				axisY = area.bottom() - 1;
				bigMarkY = axisY - 6;
				smallMarkY = axisY - 3;
				labelY = axisY - 6 - dim.height;
			}

			// Raised text after '^' is drawn superscriptOffset above the base line; that offset is
			// set in getPreferredRoom.
			int scriptY = labelY - superscriptOffset; 
			
			AxisProp ap = getAxisProp();
			// Nothing is drawn when no labels have been prepared.
			if (ap == null || labelText == null)
				return;

			
			Color oldForeground = graphics.getForegroundColor();
			graphics.setForegroundColor( ap.getForegroundColor() );

			graphics.drawLine(area.x, axisY, area.right(), axisY);
			Font smallFont = getSharedFont( 0, true );
			for ( int i = 0; i < labelText.length; i++ )
			{
				double xp = tickPos[i];
				if ( !Double.isNaN(xp) )
				{
					// Labelled ticks get the long mark and their text; unlabelled ticks get the
					// short mark.
					if ( labelText[i] != null && labelText[i].length() > 0 )
					{
						graphics.drawLine( (int)xp, axisY, (int)xp, bigMarkY );
						if ( !Double.isNaN(labelPos[i]) )
						{
							int order = labelText[i].indexOf('^');
							if ( order > 0 )
							{
								String s = labelText[i].substring(0,order);
								Dimension d = FigureUtilities.getStringExtents(
									s, getFont() );
								graphics.drawString( s,
									(int)labelPos[i], labelY );
								Font oldFont = graphics.getFont();
								graphics.setFont(smallFont);
								graphics.drawString(
									labelText[i].substring(order+1),
									(int)labelPos[i] + d.width,
									scriptY ); 
								graphics.setFont(oldFont);
							}
							else
								graphics.drawString(
									labelText[i], (int)labelPos[i], labelY );
						}
					}
					else
						graphics.drawLine( (int)xp, axisY, (int)xp, smallMarkY );
				}
			}
			
			updateTestableProperty( "xLabelText", labelText );
			
			String text = null;
			int fontStyle;
			int xFieldIndex = getProp().getXFieldIndex();
			// With no defined X field, the title reads "undefined" or the field name plus "
			// undefined", in font style 1. Otherwise it is the axis title with the unit in
			// parentheses, in style 3.
			if (!AbstractDataProvider.isDefinedFieldIndex(xFieldIndex))
			{
				String s = getProp().getXFieldName();
				if ( s == null )
					text = "undefined";  
				else {
					s = s + " undefined";
					text = s;
				}
				fontStyle = 1;
			}
			else
			{
				text = ap.getTitle();
				// The unit shown prefers the automatic conversion's name, then the fixed output
				// unit of a time format, then the axis unit.
				String unit = ap.getUnit(); 
				if (unitConversion != null) {
					unit = unitConversion.getName();										
				}
				else if (displayUnit != null) {
					unit = displayUnit; 
				}
				if (unit != null && unit.length() > 0)
				{
					if (text != null && text.length() > 0)
						text += "  (";
					else
						text += "(";
					text += unit + ")";
				}
				fontStyle = 3;
			}
			
			if (text != null && text.length() > 0)
			{
				Font oldFont = graphics.getFont();
				Font newFont = getSharedFont(fontStyle);
				int w = FigureUtilities.getTextWidth(text, newFont);
				// The title is centred on the area: with x 10, right 410 and width 100, it starts
				// at 160.
				int xp = (area.right() + area.x - w) / 2;
				graphics.setFont(newFont);
				
				if (leftOrBottomLabel)
					graphics.drawText(text, xp, labelY + dim.height);
				else
					graphics.drawText(text, xp, area.y);

				graphics.setFont(oldFont);
			}

			graphics.setForegroundColor( oldForeground );
			super.paintClientArea(graphics);
		}

		/**
		 * Room is the 6-pixel marks plus two text rows, one for labels and one for the title, plus
		 * a third of a row for raised text. A 15-pixel font gives offset 5 and room 6 + 30 + 5 =
		 * 41. A positive result is cached in preferredRoom, but the fallback of 6 for a missing
		 * font is not cached.
		 */
		@Override
		public int getPreferredRoom(int majorHint)
		{
			if (preferredRoom > 0)
				return preferredRoom;
			Font fnt = getSharedFont(0);
			if (fnt == null || fnt.isDisposed())
				return 6;
			Dimension dim = FigureUtilities.getStringExtents( "0123456789.%Ee-", fnt );
			superscriptOffset = dim.height / 3;
			preferredRoom = 6 + 2 * dim.height + superscriptOffset;
			return preferredRoom;
		}
	}

	/**
	 * Builds a single horizontal figure for the first axes set, whatever the set count, and marks
	 * it to draw labels below the line.
	 */
	@Override
	protected ArrayList<AxisFigure> createHorzAxisFigure()
	{
		ArrayList<AxesProp> apList = getProp().getAxesProps();
		ArrayList<AxisFigure> result = new ArrayList<AxisFigure>(apList.size());
		int i = 0;
		HorzAxisFigure fig = createHorzAxisFigure(apList.get(i).getXAxis(), i);
		if ( i == 0 )
		  fig.leftOrBottomLabel = true;
		result.add(fig);
		return result;
	}

	/**
	 * Binds a new figure to the axis property; axis 0 links its range through connectRange, and
	 * any other index through connectRange2.
	 */
	protected HorzAxisFigure createHorzAxisFigure(AxisProp ap, int axis)
	{
		HorzAxisFigure fig = new HorzAxisFigure();
		fig.setHorizontal(true);
		fig.bind(ap);
		Range xRange = ap.getRange();
		if (xRange != null)
		{
			if (axis == 0)
				fig.connectRange(xRange, null);
			else
				fig.connectRange2(xRange, null);
		}
		return fig;
	}
	
	protected abstract AxisFigure createVertAxisFigure(AxisProp ap, int axis);

    /**
     * Index 0 flags zoom on the first axes set and index 1 on the second; the mouse-move listener
     * sets them and the zoom event handler reads them.
     */
    private boolean[] horizontalZoom = new boolean[2];
    private boolean[] verticalZoom = new boolean[2]; ;
    
	/**
	 * After the base listeners, hooks a ScrollModel into each existing range and forwards
	 * scroll-bar selection to it; both Y ranges share the vertical bar. The scroll models later
	 * report through propertyChange, which updates the bars.
	 */
	@Override
	protected void makeListeners()
	{
		super.makeListeners();
	
		ScrollBar hbar = rootCanvas.getHorizontalBar();
		Range xRange = getXRange();
		if (hbar != null && xRange != null)
		{
			xRange.hookScrollModel(new ScrollModel());
			hbar.addSelectionListener(new ScrollBarListener(xRange));
		}
		
		ScrollBar vbar = rootCanvas.getVerticalBar();
        Range yRange = getYRange();
		if (vbar != null && yRange != null)
		{
			yRange.hookScrollModel(new ScrollModel());
			vbar.addSelectionListener(new ScrollBarListener(yRange));
		}

        Range yRange2= getYRange2();
		if (vbar != null && yRange2 != null)
		{
			yRange2.hookScrollModel(new ScrollModel());
			vbar.addSelectionListener(new ScrollBarListener(yRange2));
		}
		// Called once the listeners exist, so the data figure's second zoom follows the second Y
		// range from the start.
		connectSecondAxes();
		
		rootCanvas.addListener(37, new Listener() {
            public void handleEvent(Event event) {
            	
            	// Events outside every axis zone pass through untouched; otherwise doit is cleared
            	// so the event's default action is cancelled.
            	if ( !(horizontalZoom[0] || verticalZoom[0] || horizontalZoom[1] || verticalZoom[1]) ) return; 

                event.doit = false;
                
                // Counts are taken in thirds, rounded up. A count of -3 gives one zoom by 2.0,
                // while 3 and 1 each give one zoom by 0.5; -1 and -2 round to 0 and do nothing.
                // The second helper zooms only when it exists.
                int c =  (int)Math.ceil(event.count / 3.0f);                	                           
                
                for (; c < 0; c++)
                {
                	dataFigure.zoomHelper.zoomInOut(2.0, horizontalZoom[0], verticalZoom[0], LineBasePane.this);
                	if (dataFigure.zoomHelper2 != null)
                		dataFigure.zoomHelper2.zoomInOut(2.0, horizontalZoom[1], verticalZoom[1], LineBasePane.this);
                }
                
                for (; c > 0; c--)
                {
                	dataFigure.zoomHelper.zoomInOut(0.5, horizontalZoom[0], verticalZoom[0], LineBasePane.this);
                	if (dataFigure.zoomHelper2 != null)
                		dataFigure.zoomHelper2.zoomInOut(0.5, horizontalZoom[1], verticalZoom[1], LineBasePane.this);
                }
            }
        });
        		
		rootCanvas.addMouseMoveListener(new MouseMoveListener() {
            public void mouseMove(MouseEvent e) {
            	// The first set zooms horizontally within 50 pixels of the canvas bottom, and
            	// vertically over the first vertical axis' width from the left. The second set
            	// uses the top 50 pixels and the second vertical axis' width from the right edge.
            	// A verticalZoom flag keeps its old value when that vertical figure is absent.
            	horizontalZoom[0] = Math.abs(rootCanvas.getBounds().height - e.y) < 50;
            	if (vertAxisFigure != null && vertAxisFigure.size() >= 1)
            		verticalZoom[0] = e.x < vertAxisFigure.get(0).getBounds().width;
                
            	horizontalZoom[1] = Math.abs((int)e.y) < 50;
            	if (vertAxisFigure != null &&  vertAxisFigure.size() == 2)
            		verticalZoom[1] = e.x > rootCanvas.getBounds().width - vertAxisFigure.get(1).getBounds().width;
            }
        });
	}

	@Override
	public LineBaseProp getProp()
	{
		// The cast assumes the pane's properties are a LineBaseProp.
		return (LineBaseProp) properties;
	}

	/**
	 * The X range and the first Y range come from axes set 0; getYRange2 gives null unless exactly
	 * two sets exist.
	 */
	private Range getXRange()
	{
		return ((AxesProp) getProp().getAxesProps().get(0)).getXAxis().getRange();
	}
	private Range getYRange()
	{
		return ((AxesProp) getProp().getAxesProps().get(0)).getYAxis().getRange();
	}
	private Range getYRange2()
	{
		return getProp().getAxesCount() == 2 ? ((AxesProp) getProp().getAxesProps().get(1)).getYAxis().getRange() : null;
	}	
	/**
	 * Axes-set events from the pane's properties, events from any axis property, and events from
	 * one of the three scroll models while the canvas is live are handled here and end in a
	 * properties-view update. Every other event goes to the base class.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		boolean updatePropView = true;
		String propName = evt.getPropertyName();
				
		// The cursor figure is hidden on a property change unless scroll lock is on or a marker
		// selection has just set keepMaker. keepMaker then lasts only until an event other than
		// scrollLock or all arrives.
		if(getMarkerService() != null) {
			if ( !keepMaker && !properties.getScrollLock() )
				getMarkerService().cursor.hideCursorFigure();
		}
		
		if (keepMaker && !propName.equals( "scrollLock" ) && !propName.equals( "all" ))
			keepMaker = false;
		
		// An extent change only updates the legend, skipping both the properties view and the base
		// class.
		if (propName.equals("extent"))
		{
			legendFigure.update();
			return;
		}
		
		Object source = evt.getSource();
		// Scroll models are looked up on each event, so the source is compared with each range's
		// current model.
		Range r = getXRange();
		ScrollModel xsm = r != null ? r.getScrollModel() : null;
		r = getYRange();
		ScrollModel ysm = r != null ? r.getScrollModel() : null;
        r = getYRange2();
		ScrollModel ysm2 = r != null ? r.getScrollModel() : null;

		if (source == getProp() && "axesProps".equals(propName))
		{
			handleAxesPropsChanged();
		}
		else if (source instanceof AxisProp)
		{
			handleAxisPropChanged(evt);
		}
		else if (source == xsm && rootCanvas != null && !rootCanvas.isDisposed() )
			updateScrollBar(rootCanvas.getHorizontalBar(), xsm);
		else if (source == ysm && rootCanvas != null && !rootCanvas.isDisposed() )
		{
			// Exceptions from updating the vertical bar are dropped, so the properties view is
			// still updated afterwards.
			try
			{
				updateScrollBar(rootCanvas.getVerticalBar(), ysm);
			}
			catch (Exception e)
			{
			}
		}
		else if (source == ysm2 && rootCanvas != null && !rootCanvas.isDisposed() )
		{
			try
			{
				updateScrollBar(rootCanvas.getVerticalBar(), ysm2);
			}
			catch (Exception e)
			{
			}
		}
		else
			updatePropView = false;

		if (updatePropView)
			getViewPart().updatePropertiesView();
		else
			super.propertyChange(evt);
	}

	/**
	 * Aligns the axis figure lists with the axes sets. It adds vertical figures for new sets,
	 * drops surplus ones from the end, and rebinds any figure whose property differs, setting 0x20
	 * in mask for vertical rebinds and 0x10 for horizontal ones. Layout runs again when counts
	 * differ or anything was rebound, and a refresh with bit 8 added follows only a rebind.
	 */
	protected void handleAxesPropsChanged()
	{
		ArrayList<AxesProp> apList = getProp().getAxesProps();
		boolean relayout = false;
		int mask = 0;

		// With two axes sets this holds on each call, because only one horizontal figure is kept.
		if (vertAxisFigure.size() != apList.size() || horzAxisFigure.size() != apList.size())
			relayout = true;
		
		for (int i = vertAxisFigure.size(); i < apList.size(); i++)
		{
			AxisFigure fig = createVertAxisFigure(apList.get(i).getYAxis(), i);
			// The first vertical figure draws its labels on its left-or-bottom side, like the
			// horizontal one.
			if ( i == 0 )
			  fig.leftOrBottomLabel = true;
			vertAxisFigure.add(fig);
			rootFigure.add(fig);
		}

		// Counts down from the last index so that removals do not shift figures still to be
		// checked.
		for (int i = vertAxisFigure.size(); --i >= apList.size();)
		{
			AxisFigure f = vertAxisFigure.remove(i);
			rootFigure.remove(f);
		}

		for (int i = 0; i < vertAxisFigure.size(); i++)
		{
			AxisFigure f = vertAxisFigure.get(i);
			AxisProp p = apList.get(i).getYAxis();
			// A rebind also clears the cached preferred room, so the next layout measures the
			// figure again.
			if (!f.getAxisProp().equals(p))
			{
				f.bind(p);
				f.invalidatePreferredRoom();
				mask |= 0x20;
			}
		}

		// Only the first horizontal axis is created here, when it is not there yet.
		//
		for (int i = horzAxisFigure.size(); i < 1; i++)
		{
			HorzAxisFigure fig = createHorzAxisFigure(apList.get(i).getXAxis(), i);
			if ( i == 0 )
				fig.leftOrBottomLabel = true;
			horzAxisFigure.add(fig);
			rootFigure.add(fig);
		}

		for (int i = horzAxisFigure.size(); --i >= apList.size();)
		{
			AxisFigure f = horzAxisFigure.remove(i);
			rootFigure.remove(f);
		}

		for (int i = 0; i < horzAxisFigure.size(); i++)
		{
			AxisFigure f = horzAxisFigure.get(i);
			AxisProp p = apList.get(i).getXAxis();
			if (!f.getAxisProp().equals(p))
			{
				f.bind(p);
				f.invalidatePreferredRoom();
				mask |= 0x10;
			}
		}

		if (relayout || mask != 0)
		{
			rootFigure.getLayoutManager().invalidate();
			rootFigure.getLayoutManager().layout(rootFigure);
		}

		if (mask != 0)
			refresh(mask | 8);
		// Runs last so the second zoom follows a second Y range that appeared or disappeared with
		// this change.
		connectSecondAxes();
	}

	/**
	 * The data figure's second zoom follows the second axis set's Y range, on a view made with two
	 * sets (from makeListeners) and on one given the second live, so the wheel over that axis zooms
	 * it, on line and area panes alike.
	 */
	private void connectSecondAxes()
	{
		// Clearing first leaves no second range connected when the second axes set is gone.
		dataFigure.connectRange2(null, null);
		if (getYRange2() != null)
			dataFigure.connectRange2(getXRange(), getYRange2());
	}
	
	/**
	 * Finds which axis sent the event by identity, checking X before Y within each set. Visibility
	 * changes only trigger a new layout. Width or short-form changes resize the matching figure
	 * and refresh. Other properties refresh, with extra bits for scale, grid lines and display
	 * format.
	 */
	protected void handleAxisPropChanged(PropertyChangeEvent evt)
	{
		String propName = evt.getPropertyName();
		Object source = evt.getSource();
		AxisProp ap = null;
		int mask = 0;
		
		ArrayList<AxesProp> apList = getProp().getAxesProps();
		
		for (int i = 0; i < apList.size(); i++)
		{
			AxesProp p = apList.get(i);
			if (p.getXAxis() == source)
			{
				ap = p.getXAxis();
				mask = 0x10;
				break;
			}
			if (p.getYAxis() == source)
			{
				ap = p.getYAxis();
				mask = 0x20;
				break;
			}
		}

		// Events from axes that are no longer in any set are ignored.
		if (ap == null)
			return;

		if ("visible".equals(propName))
		{
			rootFigure.getLayoutManager().invalidate();
			rootFigure.getLayoutManager().layout(rootFigure);
		}
		else if ("width".equals(propName) ||
				 "shortForm".equals(propName))
		{
			boolean found = false;
			
			if ((mask & 0x10) != 0)
			{
				for (int i = 0; i < horzAxisFigure.size(); i++)
				{
					if (horzAxisFigure.get(i).getAxisProp() == ap)
					{
						found = true;
						horzAxisFigure.get(i).invalidatePreferredRoom();
						break;
					}
				}
			}
			else if ((mask & 0x20) != 0)
			{
				for (int i = 0; i < vertAxisFigure.size(); i++)
				{
					if (vertAxisFigure.get(i).getAxisProp() == ap)
					{
						found = true;
						vertAxisFigure.get(i).invalidatePreferredRoom();
						break;
					}
				}
			}

			if (found)
			{
				rootFigure.getLayoutManager().invalidate();
				rootFigure.getLayoutManager().layout(rootFigure);
				refresh(mask);
			}
		}
		else //!width, !shortFom
		{
	        if ("scale".equals(propName)) 
			{
	          mask |= 8;
			}
			else if ( "showGridLines".equals(propName) )
			{
			  // This is an assignment, not an OR, so a grid-line change refreshes with bit 8 alone
			  // and drops the axis bit.
			  mask = 8;
			}
			else if ("displayFormat".equals(propName))
			{
				mask |= 4;
			}
			refresh(mask);
		}
	}
	
	/**
	 * The bar is hidden when the whole model range fits in one extent, for example minimum 0,
	 * maximum 100 and extent 100. Otherwise it takes the model's value, bounds and increments.
	 */
	void updateScrollBar(ScrollBar bar, ScrollModel sm)
	{
		if (sm.getMaximum() - sm.getMinimum() <= sm.getExtent())
			bar.setVisible(false);
		else
		{
			bar.setValues(sm.getValue(), sm.getMinimum(),
					sm.getMaximum(), sm.getExtent(), sm.getStepIncrement(), sm
							.getPageIncrement());
			bar.setVisible(true);
		}
	}	

	/**
	 * Applies a RangeChange from another source to the X range in priority order: alignment, then
	 * zoom factor, then current with extent, then current alone; NaN marks a field as unset. A
	 * marker value then scrolls the range to keep the marker in view, and the selection is applied
	 * later on the UI thread.
	 */
	@Override
	public void rangeChangeNotified(PropertyChangeEvent event)
	{
		// Events this pane sent are ignored so that its own changes do not loop back.
		if (event.getSource() == this)
			return;
		
		Range xRange = getXRange();
		if ( xRange == null )
			return;

		if (event.getPropertyName().equals("rangeChange"))
		{
			final RangeChange chg = (RangeChange)event.getNewValue();

			if (!Double.isNaN(chg.getAlignValue()))
			{
				// place the align value at the requested position of the range
				//
				double c = Double.NaN;
				// With extent 100 and align value 500, CENTER gives 450, LEFT 500 and RIGHT 400;
				// any other alignment leaves the range alone.
				if (chg.getAlignment() == SWT.CENTER)
					c = chg.getAlignValue() - xRange.getExtent() / 2.0;
				else if (chg.getAlignment() == SWT.LEFT)
					c = chg.getAlignValue();
				else if (chg.getAlignment() == SWT.RIGHT)
					c = chg.getAlignValue() - xRange.getExtent();
				if (!Double.isNaN(c))
			    		xRange.setCurrent(c, true);
			}
			else if (!Double.isNaN(chg.getZoomFactor()))
	   	    		xRange.expand(chg.getZoomFactor(), chg.getRelativeZoom(), true);
			else if (!Double.isNaN(chg.getCurrent()) &&
					 !Double.isNaN(chg.getExtent()))
			{
				xRange.setExtent(chg.getExtent());
		    		xRange.setCurrent(chg.getCurrent(), true);
			}
			else if (!Double.isNaN(chg.getCurrent()))
	   	    		xRange.setCurrent(chg.getCurrent(), true);

			if(!Double.isNaN(chg.getMarkerValue()))
			{
				double left = xRange.getCurrent();
				double ext = xRange.getExtent();
				double sel = chg.getMarkerValue();
				// A tenth of the extent is kept between the marker and the left edge. With current
				// 0 and extent 100, a marker at 150 moves the start to 60, leaving the marker 90%
				// across, and markers at 5 or -20 move the start to -5 or -30. A marker at least
				// 10 in from the left stays put, even near the right edge.
				double margin = ext/10.0;
				if (left + ext <= sel)
					xRange.setCurrent(sel + margin - ext,true);
				else if(sel <= left)
					xRange.setCurrent(sel - margin,true);
				else if(sel-left < margin)
					xRange.setCurrent(sel - margin,true);
				
				// With source tracking on, the marker value is also sent to the marker service's
				// source view.
				if (getProp().getSourceTracking())
					getMarkerService().viewSourceCode(chg.getMarkerValue());
			}
			Display display = PlatformUI.getWorkbench().getDisplay();
            if (display == null || display.isDisposed() )
            	return;
            
			// The selection runs asynchronously and only while the canvas is visible; the marker
			// value is passed even when it is NaN. A valid marker sets keepMaker, so the next
			// property change does not hide the cursor.
			display.asyncExec(new UIRunnable(getControl())	{
				@Override
				protected void doRun() {

					if (rootCanvas == null || !rootCanvas.isVisible())
						return;

					getMarkerService().setSelection(chg.getMarkerValue());
					if(!Double.isNaN(chg.getMarkerValue())) {
						keepMaker = true;
					}
				}
			});
		}
	}
	
	/**
	 * Shields the cursor figure from the next property event after a marker selection.
	 */
	boolean keepMaker = false;
	
	/**
	 * Centres the visible X range on the bookmark: x 500 with extent 100 sets the start to 450.
	 */
	@Override
	public void jump2BookMark(Double x) {

		Range xRange = getXRange();
		if ( xRange == null )
			return;

		double ext = xRange.getExtent();
		xRange.setCurrent(x - ext/2.0, true);
	}
}
