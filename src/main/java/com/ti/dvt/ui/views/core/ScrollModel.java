package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.views.ValuePixel;

//Note: this class is used to expose functionality to UI widgets. 
//It mostly use SWT scrollbar to describe the interface. 
//A similar object is used in SWT but that is restricted to its containers.

public class ScrollModel {

	/**
	 * The default limits the output space to the 0 to 2,000,000,000 int range.
	 */
	private int highBound = 2000000000;
	private int lowBound = 0;

	private int minimum;
	private int maximum;
	private int value;
	private int extent;
	private int step;
	private int page;

	ValuePixel helper = new ValuePixel();
	
	/**
	 * Sets the boundary limitations of the mapping to the scroll bar.
	 * 
	 * @param lowLimit
	 *            bottom boundary.
	 * @param highLimit
	 *            top boundary.
	 */
	public void setLimitation(int lowLimit, int highLimit) {
		highBound = highLimit;
		lowBound = lowLimit;
	}

	/**
	 * Maps input range to output space.
	 * 
	 * @param min
	 *            start of the range in the input space
	 * @param max
	 *            end of the range in the input space
	 * @param current
	 *            current value in the input space
	 * @param ext
	 *            visible extent in the input space
	 * @param resolution
	 *            is the least possible change in the output space.
	 * @param increasing
	 *            true if output grows from left to right, the normal behavior.
	 */
	public void mapTo(double min, double max, double current, double ext,
			double resolution, boolean increasing) {

		// If the span at this resolution fits in the bounds, one unit equals one resolution step;
		// otherwise the span is compressed into the full bounds.
		if ((max - min) / resolution < (highBound - lowBound)) {
			minimum = lowBound;
			// For example, a span of 10 at resolution 0.01 gives a maximum of 1000.
			maximum = (int) Math.ceil((max - min) / resolution);
			helper.setEnds(min, max, minimum, maximum, increasing);
			// The extent is mapped before the value because mapToValue and checkBounds use the new
			// extent.
			mapToExtent(ext);
			mapToValue(current);
		} else {
			minimum = lowBound;
			maximum = highBound;
			helper.setEnds(min, max, minimum, maximum, increasing);
			mapToExtent(ext);
			mapToValue(current);
		}
	}
	
	/**
	 * Gets minimum for this scroller. Read only setting
	 * 
	 * @return minimum for this scroller
	 */
	public int getMinimum() {
		return minimum;
	}

	/**
	 * Gets maximum for this scroller. Read only setting.
	 * 
	 * @return maximum for this scroller
	 */
	public int getMaximum() {
		return maximum;
	}

	/**
	 * Gets current value for this scroller. This value is the thumb position
	 * within the scroll bar's range. Same as current.
	 * 
	 * @return current of the thumb position in the scroll bar's space.
	 */
	public int getValue() {
		return value;
	}

	/**
	 * Set new current value. The value is given in the input space and mapped
	 * to the scroll bar's space.
	 * 
	 * @param newValue
	 *            current of the thumb position in input space.
	 */
	public void mapToValue(double newValue) {
		value = (int) Math.ceil(helper.valueToPixel(newValue));
		if (!helper.isIncreasing()) {
			// With inverted mapping, the pixel of current marks the thumb's far edge, so the
			// extent is subtracted to get the leading edge.
			value -= extent; // fix offsets for inverted selection area
		}
		checkBounds();
	}
	/**
	 * Get current reflecting the thumb position into input space.
	 * 
	 * @param newValue
	 *            current of the thumb position in the scroll bar's space.
	 * @return current of thumb position in input space.
	 */
	public double mapFromValue(int newValue) {
		int v = newValue; // local project value
		if (!helper.isIncreasing()) {
			// The inverse of the offset in mapToValue.
			v += extent; // fix offsets for inverted selection area
		}
		return helper.pixelToValue(v);
	}

	/**
	 * Get extent for this scroller.
	 * 
	 * @return visible range size.
	 */
	public int getExtent() {
		return extent;
	}

	/**
	 * Set new visible range size that will be shown by the controlled
	 * scroll bar. The value is given in the input space and mapped to
	 * scroller's pixel.
	 * 
	 * @param newExtent
	 *            visible range size.
	 */
	public void mapToExtent(double newExtent) {
		int d = Math.abs((int) Math.ceil(helper.valueRangeToPixelRange(newExtent)));
		// An extent within one unit of the whole span is snapped to the full span.
		extent = (maximum - minimum) <= (d + 1) ? (maximum - minimum) : d;

		checkBounds();
		adjustIncrements();
	}
	
	/**
	 * Get size of logic range mapped to screens space by the controlled
	 * scroller. The computed value is done in the input space.
	 * 
	 * @param newExtent
	 *            visible range size in the scroll bar's space.
	 */
	public double mapFromExtent(int newExtent) {
		return Math.abs(helper.pixelRangeToValueRange(newExtent));
	}

	/**
	 * Get pixel step for this scroller.
	 * 
	 * @return current value increment size for this thumb.
	 */
	public int getStepIncrement() {
		return step;
	}

	/**
	 * Set new value for increment size.
	 * 
	 * @param increment
	 *            new increment size.
	 */
	public void setStepIncrement(int increment) {
		step = increment;
	}

	/**
	 * Get page increment for this scroller.
	 * 
	 * @return current value increment size when the scrollers track is clicked
	 *         on.
	 */
	public int getPageIncrement() {
		return page;
	}

	/**
	 * Set new value for increment size.
	 * 
	 * @param increment
	 *            new increment size.
	 */
	public void setPageIncrement(int increment) {
		page = increment;
	}

	/**
	 * Keeps the thumb from running past the maximum value.
	 */
	void checkBounds() {
		// Clamps only the upper end; a value below minimum is not raised.
		if (value + extent > maximum) {
			value = maximum - extent;
		}
	}

	/**
	 * Updates the page and step increments so they reflect the current
	 * extent.
	 */
	void adjustIncrements() {
		// A page is half the extent and at least 1.
		page = Math.max(extent / 2, 1);
		// The step is recomputed when it is unset or too large, and becomes 1% of the page but at
		// least 1; for example, a page of 5000 gives a step of 50.
		if (step == 0 || step > (page / 100)) {
			step = Math.max(page / 100, 1);
		}
	}

}
