/*
 * Presents a collection as a read-only group in an Eclipse properties sheet. The group's value is
 * the element count as text, and each element becomes a child row labelled with a base name and
 * its 1-based position, with the element itself as the row's value. Edits and resets are ignored,
 * and no property ever reports as set.
 */
package com.ti.dvt.ui.views.core;

import java.util.Collection;
import java.util.Iterator;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.IPropertySource2;
import org.eclipse.ui.views.properties.PropertyDescriptor;

class CollectionProp<E> implements IPropertySource, IPropertySource2 {
	private Collection<E> coll;	
	private String itemBaseName;
	private Object defaultValue;	
	
	CollectionProp(Collection<E> c, String itemLabelBaseName, Object defValue) {
		coll = c;
		// A null base name gives the labels "Item 1", "Item 2"; the base name "Core" gives "Core
		// 1".
		itemBaseName = itemLabelBaseName == null ? "Item " : itemLabelBaseName + " ";
		defaultValue = defValue;
	}

	@Override
	public boolean equals(Object obj) {
		// Comparing with a plain Collection compares the wrapped collection, so the wrapper can
		// match the collection it holds.
		if (obj instanceof Collection) {
			return coll.equals(obj);
		}
		return super.equals(obj);
	}

	@Override
	public Object getEditableValue() {
		return Integer.toString(coll.size());
	}

	@Override
	public IPropertyDescriptor[] getPropertyDescriptors() {
		IPropertyDescriptor [] propertyDescriptors = new IPropertyDescriptor[coll.size()];
		Iterator<E> it = coll.iterator();
		for(int i = 0 ; it.hasNext() ; i++ ) {
			E id = it.next();
			String name = itemBaseName + (i+1);

			// The element itself is the descriptor id, so getPropertyValue hands it back as the
			// row's value.
			PropertyDescriptor descriptor = new PropertyDescriptor(id,name);
			propertyDescriptors[i] = descriptor;
		}
		return propertyDescriptors;
	}

	public Object getDefaultPropertyValue(Object id) {
		// The default is returned only when this wrapper itself is the id.
		if (id == this) {
			return defaultValue;
		}
		return null;
	}

	@Override
	public Object getPropertyValue(Object id) {
		return id;
	}

	@Override
	public boolean isPropertySet(Object id) {
		return false;
	}

	@Override
	public void resetPropertyValue(Object id) {
		// read-only: nothing to reset
	}

	@Override
	public void setPropertyValue(Object id, Object value) {
		// read-only: changes are ignored
	}

	@Override
	public boolean isPropertyResettable(Object id) {
		return false;
	}

	public Collection<E> getCollection() {
		return coll;
	}

}
