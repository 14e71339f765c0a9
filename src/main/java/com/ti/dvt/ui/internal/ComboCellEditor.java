/*
 * Extends a combo cell editor so its value can be the selected item's String or a Boolean instead
 * of the raw index, and so its items can be reloaded from a content provider. The class given to
 * setValueClass picks the conversion in doGetValue and doSetValue; any other class passes the
 * index through unchanged. When the provider reports dynamic values, activate and doSetValue
 * reload the items before a value is located.
 */
package com.ti.dvt.ui.internal;

import java.util.Arrays;

import org.eclipse.swt.custom.ComboCellEditorTI;
import org.eclipse.swt.widgets.Composite;

public class ComboCellEditor extends ComboCellEditorTI
{
	private Class<?> valueClass;
	private IContentProvider contentProvider;
	
	public static interface IContentProvider
	{
		boolean isDynamic();
		String[] getValues();
	}

	public ComboCellEditor(Composite parent, String[] items,int style)
	{
		super(parent,items,style);
	}

	public void setContentProvider(IContentProvider provider)
	{
		contentProvider = provider;
	}
	
	public void setValueClass(Class<?> type)
	{
		this.valueClass = type;
	}
	
	public void activate()
	{
		if (null != contentProvider)
		{
			if (contentProvider.isDynamic())
			{
				// The value is read before the items are replaced and then written back, so the
				// selection is found again by content in the new list.
				Object val = doGetValue();
				setItems(contentProvider.getValues());
				doSetValue(val);
			}
		}
	}
	
	void setDynamicItems()
	{
		if (null != contentProvider)
		{
			if (contentProvider.isDynamic())
			{
				String[] items = contentProvider.getValues();

				String[] comboItems = getItems();
				
				// Items are replaced only when they differ, which leaves the combo untouched when
				// the list is unchanged.
				boolean same = Arrays.deepEquals(items,comboItems);
				if (!same)
				{
					setItems(items);
				}
				
			}
		}
	}
	
	@Override
	protected Object doGetValue()
	{
		Object val = super.doGetValue();
		if (valueClass == String.class)
		{
			int index = ((Integer)val).intValue();
			String items[] = getItems();
			if (index >= 0 && index < items.length) 
			{
				return items[index];
			}
			else
			{
				return "";
			}
		}
		else if (valueClass == Boolean.class)
		{
			int index = ((Integer)val).intValue();
			String items[] = getItems();
			if (index >= 0 && index < items.length) 
			{
				// "yes" or "true" in any case gives TRUE and any other in-range item gives FALSE;
				// an out-of-range index falls through and the raw Integer is returned.
				if (items[index].compareToIgnoreCase("yes") == 0 || items[index].compareToIgnoreCase(Boolean.TRUE.toString()) == 0)
				{
					return Boolean.TRUE;
				}
				else
				{
					return Boolean.FALSE;
				}
			}
		}
		return val;
	}
	
	@Override
	protected void doSetValue(Object value)
	{
		Object val = value;
		if (valueClass == String.class)
		{
			setDynamicItems();

			String items[] = getItems();

			int index;
			for (index = 0; index < items.length;index++)
			{
				if (items[index].equals(value))
				{
					break;
				}
			}
			// A value with no match gives -1, e.g. "C" against {A,B} ends the loop at 2 and stores
			// -1.
			val = new Integer(index < items.length ? index : -1);
		}
		else if (valueClass == Boolean.class)
		{
			String v1 = "no";
			String v2 = Boolean.FALSE.toString();
			// This is an identity test, so only Boolean.TRUE itself looks for yes or true;
			// anything else, including null, looks for no or false.
			if (value == Boolean.TRUE)
			{
				v1 = "yes";
				v2 = value.toString();
			}
			
			setDynamicItems();

			String items[] = getItems();
			
			int index;
			for (index = 0; index < items.length;index++)
			{
				if (items[index].compareToIgnoreCase(v1) == 0 || items[index].compareToIgnoreCase(v2) == 0)
				{
					break;
				}
			}
			// With no match, index is left equal to items.length, e.g. 2 for a two-item list.
			val = new Integer(index);
		}
		
		super.doSetValue(val);
	}
}
