package com.ti.dvt.ui.internal;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * Property descriptor to edit custom presentation format 
 * gets handled by property table manager 
 * uses DisplayFormatCellEditor
 */
public class DisplayFormatPropertyDescriptor extends PropertyDescriptor
{
	/**
	 * Construct a new property descriptor with the given id and display name
	 * 
	 * @param id java.lang.Object
	 * @param displayName java.lang.String
	 */
	public DisplayFormatPropertyDescriptor(Object id, String displayName)
	{
		super(id, displayName);
	}

	/**
	 * Make and return a DisplayFormatCellEditor
	 * @param parent Composite
	 * @return CellEditor
	 */
	public CellEditor createPropertyEditor(Composite parent)
	{
		// Any validator set on this descriptor is passed to each editor it creates, so values go
		// through the same check in the cell.
		CellEditor editor = new DisplayFormatCellEditor(parent);
		
		if (this.getValidator() != null)
			editor.setValidator(getValidator());
		
		return editor;
	}
}
