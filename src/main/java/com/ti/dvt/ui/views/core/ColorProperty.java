package com.ti.dvt.ui.views.core;

import java.util.ArrayList;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.views.properties.ColorPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/**
 * This is a special property class to be put into a PropertySheet line. It represents the property
 * of a color, which can be selected with the PropertySheet editor.
 *
 */
public class ColorProperty extends AbstractProp implements Cloneable
{
	static final String NAME_ID ="name";
	private final String nameDefault=emptyString;
	String name=nameDefault;
	/**
	 * @param name the e.g. class name how it should appear in the property sheet 
	 */
	public void setName(String name) {		this.name = name;	}
	public String getName() {		return name;	}
	public String getNameDefault() {		return nameDefault;	}

	public static final String RGB_ID = "rgb";
	private final RGB rgbDefault= new RGB(255, 255, 255);
	RGB rgb=rgbDefault;
	/**
	 * @param rgb the color for this object
	 */
	public void setRgb(RGB rgb) {		this.rgb = rgb;	}
	public RGB getRgb() {		return rgb;	}
	public RGB getRgbDefault() {		 return rgbDefault;}

	//------Overrides
	@Override
	public Object getEditableValue() {
		// An empty name shows nothing, not even the color. A name "Foo" with the default white
		// shows "Foo, RGB {255, 255, 255}".
		if (name.length()==0) {
			return name;
		}		
		StringBuffer s=new StringBuffer(name.length()+30);//initial capacity
		s.append(name).append(", ");
		s.append(getRgb().toString());
		return s.toString();
	}

	@Override
	public String toString() {
		return getEditableValue().toString();
	}

	@Override
	public IPropertyDescriptor[] getPropertyDescriptors() {
		// Descriptors are built once and reused on every later call.
		if (propertyDescriptors!=null) {
			return propertyDescriptors;
		}
		ArrayList<IPropertyDescriptor> result= new ArrayList<IPropertyDescriptor>();
		result.add(new TextPropertyDescriptor(NAME_ID,"Name"));
		result.add(new ColorPropertyDescriptor(RGB_ID,"Color"));

		propertyDescriptors=
			(IPropertyDescriptor[]) result.toArray(new IPropertyDescriptor[result.size()]);
		return propertyDescriptors;
	}

	@Override
	protected void buildPropertyDescriptors(ArrayList<IPropertyDescriptor> result) {
		// Run the main descriptors build and copy its descriptors into the given list
		getPropertyDescriptors();
		// Copies only as many entries as the list already holds. A list longer than the two cached
		// descriptors throws an ArrayIndexOutOfBoundsException.
		for (int i=0; i< result.size(); i++) {
			result.set(i,(IPropertyDescriptor)propertyDescriptors[i]);
		}
	}

	@Override
	public Object getPropertyValue(Object id) {
		if (id.equals(NAME_ID)) {
			return getName();
		}
		if (id.equals(RGB_ID)) {
			return getRgb();
		}

		// Return the id if it is not found
		return id;
	}

	@Override
	public Object getDefaultPropertyValue(Object pId) {
		if (pId.equals(NAME_ID)) {
			return getNameDefault();
		}
		if (pId.equals(RGB_ID)) {
			return getRgbDefault();
		}

		return null;
	}


	@Override
	public void setPropertyValue(Object id, Object value) {		
		if (id.equals(NAME_ID)) {
			// The value must be a String for the name and an RGB for the color, or the cast
			// throws.
			setName((String) value);
		}
		else if (id.equals(RGB_ID)) {
			setRgb((RGB) value);
		}
	}

	transient Color color=null;

	Color getColor() {
		if (color!=null && color.getRGB().equals(rgb)) {
			return color;
		}
		if (color!=null) {
			color.dispose();
		}
		// Built on first use from the current rgb, then cached. It is built again when setRgb
		// changes the rgb.
		color= new Color(null, rgb);
		return color;
	}

}
