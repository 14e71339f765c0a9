/*
 * Describes a property edited through a read-only ComboCellEditor whose items come from a fixed
 * array or from a content provider. Each editor it creates receives the provider and the value
 * class, so conversion and dynamic reloading follow the constructor arguments. For Integer-valued
 * properties with no explicit label provider, the index is shown as the matching item text.
 */
package com.ti.dvt.ui.internal;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.views.properties.ComboBoxLabelProvider;
import org.eclipse.ui.views.properties.PropertyDescriptor;

public class ComboPropertyDescriptor extends PropertyDescriptor
{
	private String[] values;
	private ComboCellEditor.IContentProvider contentProvider;
	private Class<?> valueClass;
	
	public ComboPropertyDescriptor(Object id
			,String displayName
			,String[] valuesArray,Class<?> valClass)
	{
		super(id,displayName);
		this.values = valuesArray;
		this.valueClass = valClass;
	}
	
	public ComboPropertyDescriptor(Object id
			,String displayName
			,ComboCellEditor.IContentProvider provider
			,Class<?> valClass)
	{
		super(id,displayName);
		contentProvider = provider;
		this.valueClass = valClass;
	}
	
	public CellEditor createPropertyEditor(Composite parent)
	{
		// Provider values are fetched once and cached in values, unless the provider is dynamic;
		// then they are fetched again for each new editor.
		if (null != contentProvider && (null == values || contentProvider.isDynamic()))
		{
			values = contentProvider.getValues();
		}
		ComboCellEditor editor = createComboCellEditor(parent,values);
		editor.setContentProvider(contentProvider);
		editor.setValueClass(this.valueClass);

	    if (getValidator() != null)
	    {
	      editor.setValidator(getValidator());
	    }

	    return editor;
	}
	
	/**
	 * Subclasses may override this to supply their own editor; the caller still applies the
	 * provider, value class and validator.
	 */
	protected ComboCellEditor createComboCellEditor(Composite parent, String[] items)
	{
		final ComboCellEditor editor = new ComboCellEditor(parent,items,SWT.READ_ONLY);
		return editor;
	}

	@Override
	public ILabelProvider getLabelProvider()
	{
		if (values != null && !isLabelProviderSet())
		{
			if (valueClass == Integer.class)
			{
				return new ComboBoxLabelProvider(values);
			}
		}
		return super.getLabelProvider();
	}

	public String[] getValues()
	{
		return values;
	}

}
