package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.internal.XDPersistenceDelegate;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PersistenceDelegate;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;

import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.IPropertySource2;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * Abstract implementation of IPropertySource and IPropertySource2 for use by
 * views and other objects having user manipulatable properties. This class is
 * designed to eliminate the repetitive manipulation
 * of properties lists on the part of actual implementations. Instead,
 * subclasses should override the buildPropertyDescriptors() and
 * getPropertyValue() methods. Subclasses should call firePropertyChange().
 */

public abstract class AbstractProp implements IPropertySource,
		IPropertySource2, Cloneable {
	/**
	 * listens for changes to property values and notifies owning objects
	 */
	protected PropertyChangeSupport propertyListeners;

	/**
	 * array of all available property descriptors
	 */
	protected IPropertyDescriptor[] propertyDescriptors;

	// serialization support

	static {
		// persist RGB by its red, green and blue components
		registerDelegate(RGB.class, new XDPersistenceDelegate(new String[] {
				"red", "green", "blue" }));
	}

	/**
	 * Failures to introspect are ignored, leaving the type with default persistence.
	 */
	public static void registerDelegate(Class<?> type, PersistenceDelegate pd) {
		try {
			BeanInfo info = Introspector.getBeanInfo(type);
			// The "persistenceDelegate" bean attribute is the key java.beans encoders look up for
			// a type's delegate.
			info.getBeanDescriptor().setValue("persistenceDelegate", pd);
		} catch (IntrospectionException e) {
		}
	}

	protected static final String emptyString = new String();

	protected static final String[] expertFilter = { "org.eclipse.ui.views.properties.expert" };

	public class PropMeta {
		private PropertyDescriptor descriptor;

		public PropMeta(PropertyDescriptor desc, String propCategory,
				String propDescription) {
			this(desc, propCategory, propDescription, null, null, null);
		}

		/**
		 * setup meta data required for property descriptor
		 * 
		 * @param desc
		 *            property descriptor to initialize
		 * @param propCategory
		 *            category property belongs to, e.g. IPropCategory.CATEGORY_*
		 * @param propDescription
		 *            help text describing property
		 * @param filterFlags
		 *            interesting flags, like IPropertySheetPageFILTER_ID_EXPERT
		 * @param helpContextIds
		 *            help page path
		 * @param validator
		 *            property validator
		 */
		public PropMeta(PropertyDescriptor desc, String propCategory,
				String propDescription, String[] filterFlags,
				Object helpContextIds, ICellEditorValidator validator) {
			// The descriptor is changed in place, so the same instance is shared with whoever
			// passed it in.
			descriptor = desc;

			descriptor.setCategory(propCategory);
			descriptor.setDescription(propDescription);
			descriptor.setFilterFlags(filterFlags);
			descriptor.setHelpContextIds(helpContextIds);
			descriptor.setValidator(validator);
		}

		public PropertyDescriptor getDescriptor() {
			return descriptor;
		}
	}

	/**
	 * The listener support is created lazily on the first registration; a null listener is refused
	 * with false.
	 */
	public boolean addPropertyChangeListener(PropertyChangeListener listener) {
		if (listener == null) {
			return false; // shouldn't happen
		}
		if (propertyListeners == null) {
			setPropertyListeners(new PropertyChangeSupport(this));
		}
		propertyListeners.addPropertyChangeListener(listener);
		return true;
	}

	/**
	 * Returns false when no listener was ever added; true does not mean the listener had been
	 * registered.
	 */
	public boolean removePropertyChangeListener(PropertyChangeListener listener) {
		if (listener == null) {
			return false; // shouldn't happen
		}
		if (propertyListeners == null) {
			return false; // nobody listening
		}
		propertyListeners.removePropertyChangeListener(listener);
		return true;
	}

	protected void setPropertyListeners(PropertyChangeSupport listeners) {
		propertyListeners = listeners;
	}

	/**
	 * inform registered PropertyChangeListeners of property changed event. must
	 * be invoked on the Display thread since the callback is notified on the
	 * calling thread
	 */
	protected void firePropertyChange(final Object source,
			final String propertyName, final Object oldValue,
			final Object newValue) {
		if (propertyListeners == null) {
			return;
		}

		// Off the display thread the event is posted with asyncExec, so listeners always run on
		// the display thread but may see it after this call returns.
		if (!Display.getDefault().getThread()
				.equals(Thread.currentThread())) {

			Display.getDefault().asyncExec(new Runnable() {

				@Override
				public void run() {
					// Checked again because the listener support may be cleared before the posted
					// runnable runs.
					if (propertyListeners == null) {
						return;
					}
					propertyListeners.firePropertyChange(new PropertyChangeEvent(source, 
							propertyName, oldValue, newValue));
				}
			});

		} else {
			propertyListeners.firePropertyChange(new PropertyChangeEvent(source, 
					propertyName, oldValue, newValue));
		}
	}

	/**
	 * inform registered PropertyChangeListeners of property changed event
	 */
	public void firePropertyChange(final PropertyChangeEvent evt) {
		if (propertyListeners == null) {
			return;
		}

		// Unlike the other overload, the posted runnable does not recheck propertyListeners for
		// null.
		if (Display.getDefault().getThread() != Thread.currentThread()) {

			Display.getDefault().asyncExec(new Runnable() {

				@Override
				public void run() {
					propertyListeners.firePropertyChange(evt);
				}
			});

		} else {
			propertyListeners.firePropertyChange(evt);
		}
	}

	/*
	 * @see IPropertySource#getEditableValue()
	 */
	public Object getEditableValue() {
		return this;
	}

	/**
	 * returns descriptors available for the ViewPart
	 */
	public IPropertyDescriptor[] getPropertyDescriptors() {
		// Descriptors are built once and cached; call rebuildPropertyDescriptors when the set of
		// properties changes.
		if (propertyDescriptors == null) {
			ArrayList<IPropertyDescriptor> result = new ArrayList<IPropertyDescriptor>();
			buildPropertyDescriptors(result);
			propertyDescriptors = new IPropertyDescriptor[result.size()];
			result.toArray(propertyDescriptors);
		}
		return propertyDescriptors;
	}

	/**
	 * construct property descriptors for view-specific properties e.g.
	 * populate() descriptorList.add(new TextPropertyDescriptor("Texture",
	 * "Texture")); ...
	 * 
	 * @param descriptorList
	 *            list of descriptors to expand with property descriptions by
	 *            subclass
	 */
	protected abstract void buildPropertyDescriptors(
			ArrayList<IPropertyDescriptor> descriptorList);
	
	protected void rebuildPropertyDescriptors() {
		propertyDescriptors = null;
	}

	/**
	 * just in case we ever get fancy with the descriptor elements
	 */
	public static void toPropertyDescriptor(PropMeta[] propMeta,
			ArrayList<IPropertyDescriptor> result) {
		for (int i = 0; i < propMeta.length; i++) {
			result.add(propMeta[i].getDescriptor());
		}
	}

	public static void toPropertyDescriptor(PropMeta propMeta,
			ArrayList<IPropertyDescriptor> result) {
		result.add(propMeta.getDescriptor());
	}

	/*
	 * IPropertySource2 methods
	 */
	public abstract Object getDefaultPropertyValue(Object id);

	/**
	 * Identical references, or both null, count as not set; a null value against a non-null
	 * default counts as set.
	 */
	public boolean isPropertySet(Object id) {
		Object val = getPropertyValue(id);
		Object defVal = getDefaultPropertyValue(id);

		if (val == defVal)
			return false;
		if (val == null)
			return true;
		return !val.equals(defVal);
	}

	/**
	 * A null default means there is nothing to reset to, so the value is left as is.
	 */
	public void resetPropertyValue(Object id) {
		Object val = getDefaultPropertyValue(id);

		if (val != null) {
			setPropertyValue(id, val);
		}
	}

	public boolean isPropertyResettable(Object id) {
		return true;
	}

	/**
	 * shallow copy; extending classes copy their own state as needed
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

}
