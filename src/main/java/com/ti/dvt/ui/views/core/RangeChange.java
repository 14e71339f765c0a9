package com.ti.dvt.ui.views.core;

/**
 * This class stores the values that should be changed in a range after some
 * modification is applied to a view. It also stores continuously generated
 * info to enable following operations like feedback displays for markers.
 */
public class RangeChange {
	/**
	 * NaN marks a value that is not set for this kind of change.
	 */
	private double alignValue = Double.NaN;
	private int alignment = 0;

	private double current = Double.NaN;
	private double extent = Double.NaN;
	private double marker = Double.NaN;
	private double factor = Double.NaN;
	/**
	 * Only meaningful when built with the zoom constructor; otherwise false.
	 */
	private boolean relative;
	
	/**
	 * This class stores information that is used to realign the view
	 * beneath the mouse when the mouse wheel is used to do zoom operations.
	 * @param align new value at current bias position
	 * @param alignMode determines bias re-positioning. bias can be center or
	 * under cursor with no bias at all for flexible updates.
	 */
	public RangeChange(double align, int alignMode) {
		alignValue = align;
		alignment = alignMode;
	}

	/**
	 * New class contructor is to be used when modifying current and extent. 
	 * Any value received can be Double.NaN when we don't care about them.	 
	 * @param currentValue The new value for the current.
	 * @param extentValue The new value for extent.
	 * @param markerValue The new value for the marker.
	 */
	public RangeChange(double currentValue, double extentValue, double markerValue) {
		current = currentValue;
		extent = extentValue;
		marker = markerValue;
	}
	
	/**
	* This contructor is to general feature class provide a factor to zoom.
	* @param zoomFactor The factor used to modify the extent.
	* @param relativeZoom If true, factor applies to extent if false to
	* overall range. 
	*/
	public RangeChange(double zoomFactor, boolean relativeZoom) {
		super();
		factor = zoomFactor;
		relative = relativeZoom;
	}

	// getters
	
	/**
	 * The value that remains the same at the bias position given by
	 * {@link #getAlignment()}.
	 * @return new value at current bias position
	 */
	public double getAlignValue() {
		return alignValue;
	}

	/**
	 * The value used to determine how to align the view after a mouse
	 * wheel zoom event.
	 * @return new alignment value
	 */
	public int getAlignment() {
		return alignment;
	}

	public double getCurrent() {
		return current;
	}

	public double getExtent() {
		return extent;
	}

	public double getMarkerValue() {
		return marker;
	}

	public double getZoomFactor() {
		return factor;
	}

	public boolean getRelativeZoom() {
		return relative;
	}
}
