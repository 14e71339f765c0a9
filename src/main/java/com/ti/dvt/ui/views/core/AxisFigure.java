/*
 * Base for a chart axis figure that maps values onto its pixel span and chooses tick spacing. An
 * AxisProp bound through bind supplies the range that calculateStep informs of each new step. The
 * orientation set by setHorizontal decides which zoom direction is supported and whether the
 * offsets trim the value area. calculateStep and round both leave the chosen progression entry in
 * the shared progressionIndex field for callers to read.
 */
package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.internal.NumUtil;
import com.ti.dvt.ui.units.UnitConversion;
import com.ti.dvt.ui.views.ValuePixel;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;

public abstract class AxisFigure extends GraphFigure
{

	protected static final int bigMarkSize = 6;
	protected static final int smallMarkSize = 3;
	protected static final int MIN_TICKWIDTH = 10;
	protected static final int MAX_TICKWIDTH = 25;

	protected static final double[] LINEAR_PROGRESSION = { 1, 2, 5 };
	protected static final double[] LOG_PROGRESSION_HIRES = { 1, 2, 3, 4, 5, 6,
			7, 8, 9 };
	protected static final double[] LOG_PROGRESSION = { 1, 2, 4, 6, 8 };

	private AxisProp axisProp;
	/**
	 * Starts at 0, so both zoom checks return false until setHorizontal is called.
	 */
	protected int orientation = 0;
	protected boolean leftOrBottomLabel;
	/**
	 * Pixels that getValueClientArea trims from the low and high ends of a horizontal axis's value
	 * area.
	 */
	protected int lowOffset, highOffset;
	int superscriptOffset;

	void bind(AxisProp ap)
	{
		axisProp = ap;
	}

	AxisProp getAxisProp()
	{
		return axisProp;
	}

	void setHorizontal(boolean b)
	{
		orientation = b ? SWT.HORIZONTAL : SWT.VERTICAL;
	}

	public boolean supportHorzZoom()
	{
		if ((orientation & SWT.HORIZONTAL) != 0)
		{
			return true;
		}
		return false;
	}

	public boolean supportVertZoom()
	{
		if ((orientation & SWT.VERTICAL) != 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * Repaints only when either offset actually changes, so repeated calls with equal values
	 * trigger no repaint.
	 */
	public void setOffsets(int x1, int x2)
	{
		if (this.lowOffset != x1 || this.highOffset != x2)
		{
			this.lowOffset = x1;
			this.highOffset = x2;
			repaint();
		}
	}

	/**
	 * Fills and returns the caller's rectangle. The offsets narrow it only for a horizontal axis:
	 * client x 0 and width 400 with offsets 20 and 30 give x 20 and width 350.
	 */
	Rectangle getValueClientArea(Rectangle r)
	{
		getClientArea(r);
		if ((orientation & SWT.HORIZONTAL) != 0)
		{
			r.x += lowOffset;
			r.width -= (lowOffset + highOffset);
		}
		return r;
	}

	/**
	 * Cached result slot for getPreferredRoom; invalidatePreferredRoom puts back the -1 it starts
	 * with.
	 */
	protected int preferredRoom = -1;

	public abstract int getPreferredRoom(int hintRoom);

	public void invalidatePreferredRoom()
	{
		preferredRoom = -1;
	}

	/**
	 * Picks a major tick step from the linear 1-2-5 series that keeps ticks at least 10 pixels
	 * apart. The hint only caps the one-percent-of-range floor, and the pixel floor still wins.
	 * For example, values 0..1000 over 500 pixels give minStep 20 and 50 ticks of 20. If
	 * calculateOOM(20) is 1, base 10 first gives 10, which is too small, and the next entry gives
	 * 20, which is kept. As side effects, progressionIndex holds the chosen entry and the bound
	 * range, if any, receives the step as its small-mark step.
	 */
	protected double calculateStep(double startValue, double endValue,
			int pixStart, int pixEnd, double hint)
	{
		// determine our resolution by getting next representable value above
		// startValue - this helps with possible precision issues...
		long goofy = Double.doubleToLongBits(startValue) + 1;
		@SuppressWarnings("boxing")
		double resolution = Double.longBitsToDouble(goofy);
		// For a positive startValue this is the gap between adjacent doubles there, the smallest
		// step that changes the value.
		resolution -= startValue;

		double tickStep = Math.max(hint, resolution);

		int pixRange = Math.max(Math.abs(pixEnd - pixStart), 1);
		double valueRange = Math.abs(endValue - startValue);
		double minStep = valueRange / 100;
		if (minStep < resolution)
		{
			minStep = resolution;
		}
		if (minStep > tickStep)
		{
			minStep = tickStep;
		}
		// Ticks must be at least 10 pixels apart: valueRange / pixRange * 10 is the value span of
		// 10 pixels. pixRange is kept at least 1 pixel.
		minStep = Math.max(valueRange / pixRange * 10, minStep);

		// Fewer than 10 pixels still allows one major tick.
		int maxMajor = Math.max(pixRange / 10, 1);

		tickStep = valueRange / maxMajor;

		int oom = NumUtil.calculateOOM(tickStep);
		double base = Math.pow(10, oom);

		progressionIndex = 0;
		tickStep = LINEAR_PROGRESSION[progressionIndex] * base;
		// Each pass tries every entry of the current decade. If none fits, progressionIndex ends
		// at the array length and the search moves on to the next power of ten.
		while (tickStep < minStep)
		{
			// tick is too small; proceed to next
			for (progressionIndex = 0; progressionIndex < LINEAR_PROGRESSION.length; ++progressionIndex)
			{
				tickStep = LINEAR_PROGRESSION[progressionIndex] * base;

				if (tickStep >= minStep)
				{
					break;// good step value
				}
			}

			++oom;
			base = Math.pow(10, oom);
		}
		if (getAxisProp() != null && getAxisProp().getRange() != null)
			getAxisProp().getRange().changeSmallMarkStep(tickStep);
		return tickStep;
	}

	protected int progressionIndex;

	/**
	 * Snaps value onto the progression series within its own decade. An exact entry is kept;
	 * otherwise rounding up takes the first entry above the value and rounding down takes the one
	 * before it. With {1,2,5} and a decade base of 1, value 3 becomes 5 rounding up or 2 rounding
	 * down. progressionIndex is left at the entry used.
	 */
	public double round(double value, boolean upOrDown,
			double[] progressions)
	{
		double rounded = value;
		int oom = NumUtil.calculateOOM(value);
		double base = Math.pow(10, oom);

		for (progressionIndex = 0; progressionIndex < progressions.length; progressionIndex++)
		{
			rounded = progressions[progressionIndex] * base;
			if (value == rounded)
				break;

			else if (value < rounded)
			{
				// Below the first entry there is no lower one, so even rounding down keeps entry
				// 0.
				if (upOrDown == true || progressionIndex <= 0)
				{
					break;
				}
				progressionIndex--;
				rounded = progressions[progressionIndex] * base;
				break;
			}
		}

		// The value is past the last entry: rounding up wraps to the first entry of the next decade,
		// rounding down keeps the last entry. With {1,2,5}, 7 becomes 10 or 5.
		if (progressionIndex >= progressions.length)
		{
			if (upOrDown == false)
			{
				progressionIndex = progressions.length - 1;
				rounded = progressions[progressionIndex] * base;
			}
			else
			{
				progressionIndex = 0;
				rounded = progressions[progressionIndex] * base * 10;
			}
		}

		return rounded;
	}

	public boolean getDraggingState()
	{
		return false;
	}

	protected static final int textHorzSpacing = 8;

	protected ValuePixel valPixelHelper = new ValuePixel();

	UnitConversion unitConversion = null;
}
