package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.internal.NumUtil;

public abstract class Range extends AbstractProp {
	private ScrollModel sm;

	/**
	 * Used to display the span options in a preference page.
	 */
	static final String[] SpanOptions = new String[]{"Auto", "Fixed"};
	/**
	 * Id of the span option preference item.
	 */
	static final String SPAN_OPTION_ID = "SpanOption";
	/**
	 * Auto span option. The values range follow the current data item
	 */
	static final int  AUTO_SPAN  = 0;

	/**
	 * Fixed  span meaning that range will always default to extrema.
	 */
	static final int FIXED_SPAN = 1;

	//IDs for getPropertyValue and setPropertyValue
	static final String START_ID = "start";

	/**
	 * The start value when this accessor is created. this is the minimum value,
	 * and must be a finite real number.
	 */
	protected final double startDefault = 0;
	/**
	 * The field initializers run before the constructor body, so start and end hold 0 and 100 when
	 * current and extent are derived from them.
	 */
	protected double start = startDefault;
	static final String END_ID = "end";

	/**
	 * The end value when this accessor is created. this is the maximum value,
	 * and must be a finite real number.
	 */
	protected double endDefault = 100;
	protected double end = endDefault;
	/**
	 * The visible range start. It starts with the same value as start and is
	 * kept less than or equal to end - extent.
	 */
	protected double current = -1;
	/**
	 * The extent of the viewable range.
	 */
	protected double extent = -1;

	/**
	 * Specifies if the scroll bar mapping increase in value from left to right.
	 */
	private boolean increasing = true;

	/**
	 * Scroll bar range resolution.
	 */
	private double resolution = 1; // minimum value the scrollbar can change.

	/**
	 * Scroll bar small mark step.
	 */
	private double smallMarkStep = 1; // value change for a single scroll bar step.

	public Range() {
		super();
		// Starts the visible window covering the whole range: current 0, extent 100.
		current = start;
		extent = end - start;
	}
	/**
	 * Sets scroll model to use for mapping between pixel and value range.
	 * @param m scroll model or null to disable mapping.
	 */
	public void hookScrollModel(ScrollModel m) {
		sm = m;
		// A null model only detaches; nothing is mapped or fired.
		if (sm != null) {
			sm.mapTo(start, end, current, extent, resolution, increasing);
			firePropertyChange(sm, "init", null, null);
		}
	}

	/**
	 * Gets scroll model used for scrolling attached control.
	 * @return scroll model used or null if none
	 */
	public ScrollModel getScrollModel() {
		return sm;
	}

	/**
	 * Change the increasing value of the range mapping.
	 * @param inc increasing value
	 */
	public void changeIncreasing(boolean inc) {
		increasing = inc;
	}
	/**
	 * Get the increasing value of the range model.
	 * @return increasing value
	 */
	public boolean getIncreasing() {
		return increasing;
	}

	/**
	 * Sets any combination of any parameter. Any problem related with parameter
	 * correctness is delegated to the specific getter/setter methods of each
	 * variable.
	 * @param s start
	 * @param e end
	 * @param ext extent (visible range).
	 * @param cur current
	 */
	public void setAll(double s, double e, double ext, double cur) {
		// When the new end is not above the new start, the pair is kept only if one side matches
		// the old value, and the other side is then shifted by the same amount; otherwise the
		// whole call is ignored.
		if (e <= s) { // invalidates all
			if (e == end || s == start) { // expand or shrink)
				if (s == start) {
					// For example, with start 0 and end 100, setAll(0, -10, ...) gives s = 0 +
					// (-10) - 100 = -110.
					s = s + e - end;
				}else {
					e = e + s - start;
				}
			}else { // no action
				return;
			}
		}
		// A negative extent means use the whole new range.
		if (ext < 0) {
			ext = e - s;
		}
		start = s;
		end = e;
		extent = Math.min(end - start, ext);
		// Current is clamped so that the window [current, current + extent] stays inside [start,
		// end]; the end bound is applied first and the start bound wins.
		current = Math.max(start,Math.min(end - getExtent(), cur));
		
		//calculate and set resolution.
		double diff = end - start;
		// oom =  order of magnitude.
		int oom = NumUtil.calculateOOM(diff);
		// A span below order of magnitude 1 gets a resolution one decade finer than the span; for
		// example, with oom -2 the resolution is 0.001. Larger spans use 1.
		if(oom < 1){
			resolution = Math.pow(10, oom-1);
		} else {
			resolution = 1;
		}

		// The scroll model is remapped only after all fields and the resolution are final.
		if (sm != null) {
			sm.mapTo(start, end, current, extent, resolution, increasing);
			firePropertyChange(sm, "all", null, null);
		}
	}


	/**
	 * Sets both start and end at the same time.
	 * @param s new start
	 * @param e new end
	 * @param alignCurExtent true to align current to start and extent to the
	 * whole range, false to keep the current and extent values.
	 */
	void setExtrema(double s, double e, boolean alignCurExtent) {
		if (alignCurExtent) {
			setAll(s, e, e - s, s);
		}else {
			setAll(s, e, extent, current);
		}
	}

	/**
	 * Gets start value of range.
	 * @return start of range
	 */
	public double getStart() {
		return start;
	}

	/**
	 * Gets end value of range.
	 * @return end of range
	 */
	public double getEnd() {
		return end;
	}

	/**
	 * Sets current value of range.
	 * @param cur new current value.
	 * @param fireEvent If no more changes to range would follow,
	 * this method fires a selection changed event. If set to false, a selection
	 * changed event should be fired at one point after this call by the caller.
	 * @return true if current value was changed, false if no change was made.
	 */
	boolean setCurrent(double cur, boolean fireEvent) {
		// The same clamp as in setAll, so scrolling can never push the window past start or end.
		double v = Math.max(start,Math.min(end - getExtent(), cur));

		// An exact double comparison; returning false lets callers skip redundant events.
		if (getCurrent() == v) {
			return false;
		}
		current = v;
		if (sm != null) {
			sm.mapToValue(current);
			firePropertyChange(sm, "value", null, null);
		}
		if (fireEvent) {
			firePropertyChange(this, "rangeChange", null, 
							new RangeChange(current, Double.NaN, Double.NaN));
		}
		return true;
	}

	/**
	 * Gets current value of range.
	 * @return current of range
	 */
	public double getCurrent() {
		return current;
	}
	/**
	 * Sets extent for range.
	 * @param ext new extent value.
	 * @return true if extent value was changed, false if no change was made.
	 */
	boolean setExtent(double ext) {
		// A zero or negative extent is rejected rather than clamped.
		if (ext <= 0) {
			return false;
		}
		// The extent is capped at the full span.
		double e = Math.min(end - start, ext);
		if (getExtent() == e) {
			return false;
		}
		extent = e;
		if (sm != null) {
			sm.mapToExtent(extent);
			firePropertyChange(sm, "extent", null, null);
		}
		return true;
	}

	/**
	 * Gets extent value of range.
	 * @return extent of range
	 */
	public double getExtent() {
		return extent;
	}

	/**
	 * Sets both current and extent making one consistent setting. They are
	 * complimentary, to <b>expand</b> current needs to be adjusted to extent,
	 * to <b>scroll</b> extent needs to be adjusted to current.
	 * @param c new current value
	 * @param e new extent value.
	 * @param fireEvent If false, it does not fire a selection event.
	 */
	protected void setCurrentAndExtent(double c, double e, 
									boolean fireEvent) {
		double oldExtent = getExtent();
		// The extent is set before current, so current is clamped against the new extent.
		setExtent(e);
		setCurrent(c, false);
		// f is the ratio of the new extent to the old one; for example, 50 to 25 gives 0.5. It is
		// not finite if the old extent was 0.
		double f = getExtent() / oldExtent;

		if (fireEvent) {
			firePropertyChange(this, "rangeChange", null, 
							new RangeChange(f, true));
		}
	}

	/**
	 * Modifies current and extent of this range.
	 * This method expands the extent by factor f.
	 * Note that current changes to keep the middle of the range in place.
	 * @param f  is greater than 0 but it should operate with the limits of
	 * the current and extent values.
	 * @param relative If true f applies to extent, if false f applies to 
	 * total range.
	 * @param fireEvent If no more changes to range would follow,
	 * this method fires a selection changed event. If set to false, a selection
	 * changed event should be fired at one point after this call by the caller.
	 */
	protected void expand(double f, boolean relative, boolean fireEvent) {
		if (f <= 0) {
			return;
		}
		
		// A factor of 1 always measures against the full span, so expand(1, ...) restores the
		// whole range.
		boolean rel = f == 1 ? false : relative;

		// point we want to keep in the same place
		double m = current + extent / 2;
		setExtent(getExpandRef(rel) * f);
		// Uses the extent after clamping, so the centre is kept only as far as the bounds allow.
		setCurrent(m - extent / 2, false);

		if (fireEvent) {
			firePropertyChange(this, "rangeChange", null,
							new RangeChange(f, relative));
		}
	}

	// changes extent reference for expansion operations
	double getExpandRef(boolean relative) {
		// relative scales the current extent; otherwise it scales the full span.
		return (relative ? extent : end - start);
	}

	/**
	 * Resolution used by Scroll Bar
	 * @param res set resolution.
	 */
	protected void setResolution(double res) {
		resolution = res;

	}
	/**
	 * This method gets the Scroll Bar Resolution.
	 * @return resolution.
	 */
	public double getResolution() {
		return resolution;
	}
	
	/**
	 * Change small mark step.
	 * @param value new small mark step.
	 */
	public void changeSmallMarkStep(double value) {
		smallMarkStep = value;
	}
	/**
	 * Get the small mark step value from the range model.
	 * @return small mark step value.
	 */
	public double getSmallMarkStep() {
		return smallMarkStep;
	}
	/**
	 * Sets the zoom value to original range.
	 */
	public void resetZoom() {
		// Factor 1 with the full span as reference shows the whole range, centred as far as the
		// bounds allow.
		expand(1, false, true);
	}
}
