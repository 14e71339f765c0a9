/*
 * Holds one state's settings: an integer data value with a flag saying whether it was given, a
 * display label, a color and a visibility flag. Each setter returns early on unchanged input (and
 * on null for label and RGB), and otherwise fires a property change keyed by the matching *_ID
 * string. The Eclipse properties view reads and writes these through getPropertyValue,
 * getDefaultPropertyValue and setPropertyValue, while propTable supplies the descriptors. The SWT
 * Color is built lazily from the RGB and dropped whenever the RGB changes.
 */
package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.internal.FmtUtil;
import com.ti.dvt.ui.internal.IntEditorValidator;

import java.util.ArrayList;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.views.properties.ColorPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

public class StateValueProp extends AbstractProp implements Cloneable {
	
	/**
	 * Each *_ID string is the key matched by the property accessors below; the value, label and
	 * RGB keys also name the descriptors in propTable.
	 */
	static final String VALUE_ID = "value";
	private final int valueDefault = 0;
	private int value = valueDefault;
	/**
	 * Turns false when the last text typed for the value did not parse; getPropertyValue then
	 * shows an empty entry instead of the stored number.
	 */
	private boolean valueDefined = true;

	static final String LABEL_ID = "label";   
	private final String labelDefault = emptyString;
	private String label = labelDefault;

	static final String RGB_ID = "rgb";   
	private final RGB rgbDefault = new RGB(128, 128, 128);
	private RGB rgb = rgbDefault;
	/**
	 * Set only by getColor and cleared by setRGB, so a requested Color matches the current RGB.
	 */
	private Color color;

	static final String VISIBLE_ID = "visible";   
	private final boolean visibleDefault = true;
	private boolean visible = true;

	static final StateValueProp singleton = new StateValueProp();
	
	public void setValue(int val) {
		// Returning on an equal value keeps listeners from getting events that change nothing.
		if (value == val) return;
		int old = value;
		value = val;
		firePropertyChange(this, VALUE_ID, Integer.valueOf(old), Integer.valueOf(value));
	}

	public int getValue() {
		return this.value;
	}

	public void setValueDefined(boolean val) {
		if (valueDefined == val) return;
		valueDefined = val;
		// The flag has no value of its own, so the event carries null old and new values under
		// VALUE_ID.
		firePropertyChange(this, VALUE_ID, null, null);
	}

	public boolean getValueDefined() {
		return valueDefined;
	}

	public void setLabel(String val) {
		// A null label is ignored, so this setter never makes label null.
		if (val == null) return;
		if (label == null || !label.equals(val)){
			String old = label;
			label = val;
			firePropertyChange(this, LABEL_ID, old, label);
		}
	}

	public String getLabel() {
		return this.label;
	}

	public final String getLabelDefault() {
		return labelDefault;
	}    

	public void setRGB(RGB val) {
		if (val == null) return;
		if (!rgb.equals(val)){
			RGB old = rgb;
			rgb = val;
			// Clearing the cached Color makes the next getColor build one from the new RGB.
			color = null; // reset it	    	
			firePropertyChange(this, RGB_ID, old, rgb);
		}
	}

	public RGB getRGB() {
		return this.rgb;
	}

	public final RGB getRGBDefault() {
		return rgbDefault;
	}    

	public Color getColor() {
		if (color == null){
			// Built once per RGB and reused until setRGB clears it.
			color = new Color(null, getRGB());
		}
		return color;
	}

	public boolean getVisible() {
		return visible;
	}

	public void setVisible(boolean v) {
		// Both visibility setters share makeVisible's change check and event.
		makeVisible(v);
	}

	public void makeVisible(boolean v) {
		if (visible == v) return;
		boolean old = visible;
		visible = v;
		firePropertyChange(this, VISIBLE_ID, old, visible);
	}

	public Object getEditableValue(){
		// An empty label is returned as is; otherwise the label, a comma and the RGB text are
		// joined, e.g. "Idle" with the default gray gives "Idle, RGB {128, 128, 128}".
		if (label.length() == 0) return label;
		StringBuffer s = new StringBuffer(label.length() + 30);
		s.append(label).append(", ");
		s.append(getRGB().toString());
		return s.toString();
	}

	// PropertySource interface
	protected void buildPropertyDescriptors(ArrayList<IPropertyDescriptor> result){		
		AbstractProp.toPropertyDescriptor(propTable, result);
	}

	public Object getPropertyValue (Object id) {
		// The value is shown as decimal text only while it is defined; ids this class does not
		// know are returned unchanged.
		if (id.equals(VALUE_ID))
			if (valueDefined){
				return Integer.toString(getValue());
			}
			else{
				return emptyString;
			}
		else if (id.equals(LABEL_ID))
			return getLabel();
		else if (id.equals(RGB_ID))
			return getRGB();
		else if (id.equals(VISIBLE_ID))
			return getVisible();
		else return id;
	}

	/**
	 * Defaults offered by the properties view: a blank value, the label and RGB field defaults,
	 * and visible true; unknown ids give null.
	 */
	public Object getDefaultPropertyValue(Object id){
		if (id.equals(VALUE_ID))
			return emptyString;
		else if (id.equals(LABEL_ID))
			return getLabelDefault();
		else if (id.equals(RGB_ID))
			return getRGBDefault();
		else if (id.equals(VISIBLE_ID))
			return Boolean.TRUE;
		else return null; 

	}

	public void setPropertyValue (Object id, Object val) {
		if (id.equals(VALUE_ID)){
			try{
				// FmtUtil.parseInt decides which text forms are accepted; if it throws, setValue
				// is skipped, the old integer stays, and only the defined flag drops.
				setValue(FmtUtil.parseInt((String)val));
				setValueDefined(true);
			} catch (NumberFormatException e){ 
			 	setValueDefined(false);
			}
		}
		else if (id.equals(LABEL_ID))
			setLabel((String)val);
		else if (id.equals(RGB_ID))
			setRGB((RGB)val);
		else if (id.equals(VISIBLE_ID))
			setVisible(((Boolean)val).booleanValue());
	}	

	/**
	 * Passed to AbstractProp.toPropertyDescriptor; it lists value, label and color, and the value
	 * text is checked by IntEditorValidator.
	 */
	private final PropMeta[] propTable = {
		new PropMeta(new TextPropertyDescriptor(VALUE_ID, "Data value (optional)")
	            , ""
	            , "Set data value that represents a state. If this is not specified, label value is used."
	            , null
	            , null
	            , IntEditorValidator.getDefault())
       ,new PropMeta(new TextPropertyDescriptor(LABEL_ID, "Display label")
         , ""
         , "Set display label to represent the state")
	   ,new PropMeta(new ColorPropertyDescriptor(RGB_ID, "State color")
         , ""
         , "Set state color to represent the state")
	};
}
