package com.ti.dvt.ui.views.core;

import java.beans.PropertyChangeSupport;
import java.util.ArrayList;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * Axes properties.
 *
 * @see LinePane
 * @see AreaPane
 */
public class AxesProp extends com.ti.dvt.ui.views.core.AbstractProp implements Cloneable {
	/**
	 * These category names group the axis entries in the property sheet and can be changed per
	 * axes, for example for a second axes.
	 */
	private String xPropCat = "X-Axis";		// property category name on display
	private AxisProp xAxis;
	
	private String yPropCat = "Y-Axis";
	private AxisProp yAxis;
	
	// Constructor
	public AxesProp() {
	}

	/**
	 * Listeners are passed down so edits to either axis reach the same listeners as this axes.
	 */
	@Override
	protected void setPropertyListeners(PropertyChangeSupport listeners) {
		super.setPropertyListeners(listeners);
		if(xAxis != null)
			xAxis.setPropertyListeners(listeners);
		if(yAxis != null)
			yAxis.setPropertyListeners(listeners);
	}
	
	/**
	 * Set the property category of x-axis properties
	 * @param value the name
	 */
	void setXPropCat(String value) {
		this.xPropCat= value;
	}
	
	/**
	 * Get the property category of x-axis properties
	 * @return String the name
	 */
	String getXPropCat() {
		return this.xPropCat;
	}
	
	/**
	 * Set the x axis.
	 * @param value The x axis; null is ignored
	 */
	public void setXAxis(AxisProp value) {
		// Null is ignored, so an axis once set is never cleared.
		if(value == null)
			return;
		xAxis = value;
	}
	
	/**
	 * Get the x axis.
	 * @return The x axis
	 */
	public AxisProp getXAxis() {
		return this.xAxis;
	}
	
	/**
	 * Set the property category of y-axis properties
	 * @param value the name
	 */
	void setYPropCat(String value) {
		this.yPropCat = value;
	}
	
	/**
	 * Get the property category of y-axis properties
	 * @return String the name
	 */
	String getYPropCat() {
		return this.yPropCat;
	}
	
	/**
	 * Set the y axis.
	 * @param value The y axis; null is ignored
	 */
	public void setYAxis(AxisProp value) {
		if(value == null)
			return;
		yAxis = value;
	}
	
	/**
	 * Get the y axis.
	 * @return The y axis
	 */
	public AxisProp getYAxis() {
		return this.yAxis;
	}
	
	/**
	 * @see AbstractProp#getEditableValue()
	 */
	public Object getEditableValue() {
		return null;
	}

	/**
	 * Build the prop display for specific axis.
	 */
	protected void buildPropertyDescriptors(ArrayList<IPropertyDescriptor> result) {
		
		// The AxisProp itself is the descriptor id, which lets the sheet open it as a nested
		// property source.
		toPropertyDescriptor(new PropMeta(new PropertyDescriptor(getXAxis(), "X-Axis"),
				getXPropCat(), "Set x-axis properties"), result);
		toPropertyDescriptor(new PropMeta(new PropertyDescriptor(getYAxis(), "Y-Axis"),
				getYPropCat(), "Set y-axis properties"), result);
	}
	
	/**
	 * @see AbstractProp#getDefaultPropertyValue(Object)
	 */
	public Object getDefaultPropertyValue(Object id) {
		return null;
	}
	
	/**
	 * @see AbstractProp#getPropertyValue(Object)
	 */
	public Object getPropertyValue(Object id) {
		/* return a-not-null value so that we can further
		 * edit the content 
		 */
		return id;
	}

	/**
	 * @see AbstractProp#setPropertyValue(Object, Object)
	 */
	public void setPropertyValue(Object id, Object value) {
	}
	
	/**
	 * The axes are copied deeply; this assumes both axes are set, otherwise getXAxis().clone()
	 * throws NullPointerException.
	 */
	public Object clone() throws CloneNotSupportedException {
		AxesProp c = (AxesProp)super.clone();
		c.setXAxis((AxisProp)getXAxis().clone());
		c.setYAxis((AxisProp)getYAxis().clone());
		return c;
	}	
}
