/*
 * Presents a boolean property as a read-only Yes/No combo in a property sheet, showing a check or
 * uncheck image instead of text. The shared two-item list goes both to the inherited combo
 * descriptor and to the editor it creates.
 */
package com.ti.dvt.ui.internal;

import com.ti.dvt.ui.DvtUIPlugin;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;

public class CheckBoxPropertyDescriptor extends ComboBoxPropertyDescriptor
{
	private static String[] values = new String[] {"Yes","No"}; //;$NON-NLS-1$ //;$NON-NLS-2$
	
	public CheckBoxPropertyDescriptor(Object id
			,String displayName)
	{
		super(id,displayName,values);

		setLabelProvider(new CheckBoxLabelProvider());
	}

	public CellEditor createPropertyEditor(Composite parent)
	{
		ComboCellEditor editor = new ComboCellEditor(parent,values,SWT.READ_ONLY);
		// Makes the editor convert between the selected Yes/No index and a Boolean, so the
		// property source gets and sets Booleans.
		editor.setValueClass(Boolean.class);

	    if (getValidator() != null)
	    {
	      editor.setValidator(getValidator());
	    }

	    return editor;
	}
	
	class CheckBoxLabelProvider extends LabelProvider
	{
		public CheckBoxLabelProvider()
		{
		}
		
		public Image getImage(Object element)
		{
			if (element instanceof Boolean)
			{
				return DvtUIPlugin.getDefault().getImageRegistry().get(((Boolean)element).booleanValue() ? "check" : "uncheck");
			}
			// Other elements are parsed from their text, so only "true" in any case shows the
			// check image, and "Yes" shows uncheck.
			return DvtUIPlugin.getDefault().getImageRegistry().get(Boolean.valueOf(element.toString()).booleanValue() ? "check" : "uncheck");
		}
		
		public String getText(Object element)
		{
			// Empty text leaves the image as the only visible state.
			return "";
		}
	}

}
