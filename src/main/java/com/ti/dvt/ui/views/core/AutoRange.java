package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.internal.CheckBoxPropertyDescriptor;

import java.util.ArrayList;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/**
 * A range that can either scale automatically to the values it represents
 * or use a fixed start/end.
 */
public class AutoRange extends Range {
	
	/** auto */
	static final String AUTO_ID = "auto";
	/**
	 * Defaults to a fixed range, so start and end are shown for editing unless auto is switched
	 * on.
	 */
	private boolean autoDefault = false;
	private boolean auto = autoDefault;
	
	public void setAuto(boolean value) {
		if(this.auto == value)
			return;
		
		boolean old = this.auto;
		this.auto = value;
		// Descriptors are rebuilt because start and end appear only while auto is off.
		rebuildPropertyDescriptors();
		firePropertyChange(this, AUTO_ID, old, auto);
	}
	
	public boolean getAuto() {
		return this.auto;
	}
	
	final public boolean getAutoDefault() {
		return this.autoDefault;
	}
	
	/** start */
	public void setStart(double value) {
		double old = start;
		// setExtrema may adjust the value, so the event fires only when the stored start really
		// changed.
		setExtrema(value, getEnd(), true);
		if (old != start) {
			firePropertyChange(this, "start", null, null);
		}
	}
	final public double getStartDefault() {
		return 0;
	}

	/** end */
	public void setEnd(double value) {
		double old = end;
		setExtrema(getStart(), value, true);
		if (old != end) {
			firePropertyChange(this, "end", null, null);
		}
	}
	final public double getEndDefault() {
		return endDefault;
	}
	
	/** Uses Fixed MidPoint */
	static final String FIXEDMIDPOINT_USED_ID = "Fix Midpoint";
	private boolean usesfixedmidpointDefault = false;
	private boolean uses_fixedmidpoint = usesfixedmidpointDefault;
	
	public void setUseMidpointValue(boolean value) {
		if(this.uses_fixedmidpoint == value)
			return;
		
		boolean old = this.uses_fixedmidpoint;
		this.uses_fixedmidpoint = value;
		// Rebuilt for consistency with setAuto, although the midpoint descriptors shown depend
		// only on supportAuto.
		rebuildPropertyDescriptors();
		firePropertyChange(this, FIXEDMIDPOINT_USED_ID, old, uses_fixedmidpoint);
	}
	
	/** Whether a fixed midpoint value is used */
	public boolean getUseMidpointValue() {
		return this.uses_fixedmidpoint;
	}
	
	final public boolean getUseMidpointValueDefault() {
		return this.usesfixedmidpointDefault;
	}
	
	/* Midpoint Value */
	static final String MIDPOINTVALUE_ID = "Midpoint Value";
	private double midpointvalueDefault = 0;
	private double midpointvalue = midpointvalueDefault;
	
	public void setMidpointValue(double value) {
		double old = midpointvalue;
		this.midpointvalue = value;
		if(old != midpointvalue) {
			firePropertyChange(this, MIDPOINTVALUE_ID, null, null);
		}
	}
	
	public double getMidpointValue() {
		return this.midpointvalue;
	}
	
	final public double getMidpointValueDefault() {
		return this.midpointvalueDefault;
	}
	
	/**
	 * If we support the auto property
	 */
	boolean supportAuto = false;
	boolean supportAuto() {
		return supportAuto;
	}
	
	/**
	 * If we do auto scale, return "auto", otherwise the start and end values
	 */
	public Object getEditableValue() {
		// Example: a fixed range of 0 to 10 shows as "0.0, 10.0".
		StringBuffer s = new StringBuffer(40);
		if(auto) {
			s.append("auto");
		} else {
			s.append(start).append(", ");
			s.append(end);
		}
		return s.toString();
	}
	
	/** For displaying in property display */
	protected void buildPropertyDescriptors(ArrayList<IPropertyDescriptor> result) {
		// only if AutoRange is supported (ie Y-Range)
		if (supportAuto()) {
			toPropertyDescriptor(new PropMeta(new CheckBoxPropertyDescriptor(AUTO_ID, "Auto"),
					"Range", "Toggle auto scale"), result);
			toPropertyDescriptor(new PropMeta(new CheckBoxPropertyDescriptor(
					FIXEDMIDPOINT_USED_ID, "Fix Midpoint"),
					"Range", "Toggle Uses Fixed Midpoint"), result);
			toPropertyDescriptor(new PropMeta(new TextPropertyDescriptor(MIDPOINTVALUE_ID,
					MIDPOINTVALUE_ID),
					"Range", "Midpoint Value"), result);
			
			toPropertyDescriptor(new PropMeta(new TextPropertyDescriptor(AutoRange.LOWER_BOUND_ID,
					"Lower Bound"),
					"Range", "Set inclusive lower bound"), result);
			
			toPropertyDescriptor(new PropMeta(new TextPropertyDescriptor(AutoRange.UPPER_BOUND_ID,
					"Upper Bound"),
					"Range", "Set inclusive upper bound"), result);
		}

		if (!getAuto()) {
			toPropertyDescriptor(new PropMeta(new TextPropertyDescriptor("start", "Begin"),
					"Range", "Set start value"), result);
			toPropertyDescriptor(new PropMeta(new TextPropertyDescriptor("end", "End"),
					"Range", "Set end value"), result);
		}
	}
	
	/**
	 * Numeric values are returned as strings for the text cell editors; unknown ids give null, not
	 * a superclass value.
	 */
	public Object getPropertyValue(Object id) {
		if (id.equals(AUTO_ID)) {
			return getAuto();
		}
		
		if (id.equals(FIXEDMIDPOINT_USED_ID)) {
			return getUseMidpointValue();
		}
		
		if (id.equals(MIDPOINTVALUE_ID)) {
			return Double.toString(getMidpointValue());
		}
		
		if (id.equals("start")) {
			return Double.toString(getStart());
		}
		
		if (id.equals("end")) {
			return Double.toString(getEnd());
		}
		
		if(id.equals(LOWER_BOUND_ID)) {
			return Double.toString(getLowerBound());
		}
		
		if(id.equals(UPPER_BOUND_ID)) {
			return Double.toString(getUpperBound());
		}
		
		return null;
	}
	
	public Object getDefaultPropertyValue(Object id) {
		if (id.equals(AUTO_ID)) {
			return getAutoDefault();
		}
		
		if (id.equals(FIXEDMIDPOINT_USED_ID)) {
			return getUseMidpointValueDefault();
		}
		
		if (id.equals(MIDPOINTVALUE_ID)) {
			return Double.toString(getMidpointValueDefault());
		}
		
		if (id.equals("start")) {
			return Double.toString(getStartDefault());
		}
		
		if (id.equals("end")) {
			return Double.toString(getEndDefault());
		}
		
		if(id.equals(LOWER_BOUND_ID)) {
			return Double.toString(getLowerBoundDefault());
		}
		
		if(id.equals(UPPER_BOUND_ID)) {
			return Double.toString(getUpperBoundDefault());
		}
		
		return null;
	}

	public void setPropertyValue(Object id, Object value) {
		if (id.equals(AUTO_ID)) {
			setAuto((Boolean)value);
		} else if (id.equals(FIXEDMIDPOINT_USED_ID)) {
			setUseMidpointValue((Boolean)value);
		} else if (id.equals(MIDPOINTVALUE_ID)) {
			// Text that does not parse throws NumberFormatException out to the caller.
			setMidpointValue(Double.parseDouble((String)value));
		} else if (id.equals("start")) {
			setStart(Double.parseDouble((String)value));
		} else if (id.equals("end")) {
			setEnd(Double.parseDouble((String)value));
		} else if (id.equals(LOWER_BOUND_ID)) {
			setLowerBound(Double.parseDouble((String)value));
		} else if (id.equals(UPPER_BOUND_ID)){
			setUpperBound(Double.parseDouble((String)value));
		}
	}
	
// The minimum allowed range value
private double lowerBound = Double.NEGATIVE_INFINITY;

// Property name for lower bound
public static final String LOWER_BOUND_ID = "LowerBound";

/**
* Get the value of the lower bound property
* @return the lower bound
*/
public double getLowerBound() {
	return this.lowerBound;
}

/**
* Get the default value of the lower bound
* @return Double.NEGATIVE_INFINITY
*/
public double getLowerBoundDefault() {
	return Double.NEGATIVE_INFINITY;
}

/**
 * Set the value of the lower bound
 * @param lowerBound the new lower bound
 */
public void setLowerBound(double lowerBound) {
	double old = this.lowerBound;
	this.lowerBound = lowerBound;
	// Bounds are not checked against each other or against start and end, and the event always
	// fires, even when the value is the same.
	firePropertyChange(this, "LowerBound", old, lowerBound);
}

// The maximum allowed range value
private double upperBound = Double.POSITIVE_INFINITY;

// Property name for upper bound
public static final String UPPER_BOUND_ID = "UpperBound";

/**
 * Get the value of the upper bound property
 * @return the upper bound
 */
public double getUpperBound() {
	return this.upperBound;
}

/**
 * Get the default value of the upper bound
 * @return Double.POSITIVE_INFINITY
 */
public double getUpperBoundDefault() {
	return Double.POSITIVE_INFINITY;
}

/**
 * Set the value of the upper bound
 * @param upperBound the new upper bound
 */
public void setUpperBound(double upperBound) {
	double old = this.upperBound;
	this.upperBound = upperBound;
	firePropertyChange(this, "UpperBound", old, upperBound);
}
}
