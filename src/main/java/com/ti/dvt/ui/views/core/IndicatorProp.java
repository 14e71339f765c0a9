/*
 * Holds the editable settings of an indicator: the data field it plots, a label, an optional
 * y-axis field, an auto-detect flag and a list of EventProp entries, each of which ties an integer
 * data value to a display icon. A property sheet reads and writes these through getPropertyValue
 * and setPropertyValue by id, and each setter fires a change event through the listeners shared
 * with the nested events. Field names are turned into column indices lazily through the content
 * provider, and each index is cached until its name changes. The value-to-event map is rebuilt on
 * demand after the event list or any event's value changes. Icon choices are cached statically
 * from the preference store and dropped by a preference listener.
 */
package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.DvtUIPlugin;
import com.ti.dvt.ui.internal.CheckBoxPropertyDescriptor;
import com.ti.dvt.ui.internal.ComboCellEditor;
import com.ti.dvt.ui.internal.ComboPropertyDescriptor;
import com.ti.dvt.ui.internal.FmtUtil;
import com.ti.dvt.ui.internal.IntEditorValidator;
import com.ti.dvt.ui.views.AbstractDataProvider;

import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

public class IndicatorProp extends AbstractProp {
	
    /**
     * Supplies the data provider and input used to resolve field names into indices; while it is
     * null, getFieldIndex and getOnFieldIndex just return the cached index.
     */
    private PaneProp.IContentProvider contentProvider;
    /**
     * Feeds the combo choices for both the data field and the y-axis field descriptors.
     */
    private ComboCellEditor.IContentProvider fieldProvider;
    
    void setContentProvider(PaneProp.IContentProvider provider) { this.contentProvider = provider; }
    
    void setFieldProvider(ComboCellEditor.IContentProvider provider) { 
    	fieldProvider = provider;
    	// Descriptors take fieldProvider when they are built, so they are rebuilt here; otherwise
    	// the combos would keep listing the previous provider's fields.
    	rebuildPropertyDescriptors();
    }
    
    // forces the field index to be looked up again
	void updateFieldIndex() { fieldIndex = -2; onFieldIndex = -2; }
    
	//////////////////////////////////////////////////////////////////////
	// 	set/get field name for the data it plots

    static final String FIELD_NAME_ID = "fieldName";
    private final String fieldNameDefault = emptyString;
    private String fieldName = fieldNameDefault;
	/**
	 * Cached column of fieldName, resolved by getFieldIndex and reset to -2 whenever the name
	 * changes.
	 */
	private int    fieldIndex = -2;

	static final String FIELD_NAME_LABEL = "fieldNameLabel";
    private String fieldNameLabel = emptyString;
    
    // true: allow user to select another data field to plot the event along the y axis
    private boolean supportOnField = false;

    static final String ON_FIELD_NAME_ID = "onFieldName";
    private final String onFieldNameDefault = emptyString;
    private String onFieldName = onFieldNameDefault;
	/**
	 * Cached column of onFieldName, kept the same way as fieldIndex.
	 */
	private int    onFieldIndex = -2;

    static final String EVENT_DETECT_ID = "eventDetect";
    private final boolean eventDetectDefault = false;
    private boolean eventDetect = eventDetectDefault;
	
	//////////////////////////////////////////////////////////////////////
	// 	Set event props

	static final String EVENT_PROPS_ID = "eventProps";
    /**
     * setEventProps and the count path of setPropertyValue change this list in place with clear,
     * add and remove, and never assign a new list.
     */
    private ArrayList<EventProp> eventProps = new ArrayList();
    private static final String EVENT_NAME = "Event";
    /**
     * The object itself serves as the id of the "Number of events" descriptor, and
     * setPropertyValue matches it by identity.
     */
    private CollectionProp<EventProp> eventCollProp = new CollectionProp<EventProp>(eventProps, EVENT_NAME, new ArrayList(0));

    // lookup of event props by data value, rebuilt lazily
    private HashMap<Integer, EventProp> eventMap;
	
	@Override
	protected void setPropertyListeners(PropertyChangeSupport listeners) {
		super.setPropertyListeners(listeners);
	    // Each event gets the same listener set, so its value and icon changes reach whoever
	    // listens to this indicator.
	    for (int i=0; i<eventProps.size(); ++i) {
	    	eventProps.get(i).setPropertyListeners(listeners);
	    }
	}
	
	//////////////////////////////////////////////////////////////////////
	// 	set/get data field

    public void setFieldName(String value) {
    	// Null is ignored, and an equal name returns early so that no change event is fired.
    	if (value == null || fieldName != null && fieldName.equals(value)) return;
        String old = fieldName;
        fieldName = value;
        // Drops the cached index so the next getFieldIndex resolves the new name.
        fieldIndex = -2;
        firePropertyChange(this, FIELD_NAME_ID, old, fieldName);
    }
    
    public String getFieldName() { return fieldName; }

    public String getFieldNameLabel() { return fieldNameLabel; }
    public void setFieldNameLabel(String value) {
    	if (value == null || fieldNameLabel != null && fieldNameLabel.equals(value)) return;
        String old = fieldNameLabel;
        fieldNameLabel = value;
        firePropertyChange(this, FIELD_NAME_LABEL, old, fieldNameLabel);
    }
    
    public final String getFieldNameDefault() { return fieldNameDefault; }
    
    /**
     * Asks the data provider only while the cached index is invalid. On NoSuchFieldException the
     * old invalid value is returned, so every later call tries the lookup again; for example, a
     * name missing from the input keeps returning -2 until it appears or the name changes.
     */
    int getFieldIndex() {
    	if (!AbstractDataProvider.isValidFieldIndex(fieldIndex) && contentProvider != null) {
    		try {
    			fieldIndex = contentProvider.getDataProvider().getFieldIndex(contentProvider.getInput(), fieldName);
    		} catch (NoSuchFieldException ex) {
    			// ignore and return invalid field index
    		}
    	}
    	return fieldIndex;
    }
    
    boolean supportIndicatorOnField() { return supportOnField; }
	/**
	 * Only read when descriptors are built, so it decides whether the y-axis field row exists at
	 * that time.
	 */
	void setSupportIndicatorOnField(boolean supportOnField) { this.supportOnField = supportOnField; }

    
	//////////////////////////////////////////////////////////////////////
	// 	set/get y axis data field
    
    public void setOnFieldName(String value) {
    	if (value == null || onFieldName != null && onFieldName.equals(value)) return;
        String old = onFieldName;
        onFieldName = value;
        onFieldIndex = -2;
        firePropertyChange(this, ON_FIELD_NAME_ID, old, onFieldName);
    }
    
    public String getOnFieldName() { return onFieldName; }
    
    public final String getOnFieldNameDefault() { return onFieldNameDefault; }
    
    /**
     * Resolves onFieldName the same way getFieldIndex resolves fieldName, with its own cache.
     */
    int getOnFieldIndex() {
    	if (!AbstractDataProvider.isValidFieldIndex(onFieldIndex) && contentProvider != null) {
    		try {
    			onFieldIndex = contentProvider.getDataProvider().getFieldIndex(contentProvider.getInput(), onFieldName);
    		} catch (NoSuchFieldException ex) {
    			// ignore and return invalid onField index
    		}
    	}
    	return onFieldIndex;
    }
    
	//////////////////////////////////////////////////////////////////////
	// 	set/get whether to autodetect events
    
    public void setEventDetect(boolean value) {
        // An unchanged flag returns early so that no event is fired.
        if (eventDetect == value) return;
        boolean old = eventDetect;
        eventDetect = value;
        firePropertyChange(this, EVENT_DETECT_ID, old, eventDetect);
    }
    
    public boolean getEventDetect() { return eventDetect; }
    public final boolean getEventDetectDefault() { return eventDetectDefault; }
    
	//////////////////////////////////////////////////////////////////////
	// 	set event props

    /**
     * Replaces every single EventProp.
     * @see #addEventProp(int)
     * @see #setPropertyValue(Object, Object)
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void setEventProps(ArrayList<EventProp> value) {
        // A null list is ignored; null entries inside it are skipped rather than added.
        if (value == null) return;
        for (int i=0; i<eventProps.size(); ++i) {
        	// Old entries lose their listeners and owner, so later edits to them neither fire here
        	// nor clear this indicator's map.
        	unhookEventProp(eventProps.get(i));
        }
        eventProps.clear();
        for (int i=0; i<value.size(); ++i) {
        	EventProp p = value.get(i);
        	if (p == null) continue;
        	hookEventProp(p);
            eventProps.add(p);
        }
        // The new entries may carry different values, so the lookup must be rebuilt.
        eventMap = null;
        firePropertyChange(this, EVENT_PROPS_ID, null, eventProps);
    }
    
    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<EventProp> getEventProps() { return eventProps; }
    
    /**
     * Builds the value-to-event map on first use. With duplicate values the later entry overwrites
     * the earlier one; for example, with two events of value 3 the second is returned. A value
     * that has no event gives null.
     */
    EventProp getEventProp(int value) {
    	if (eventMap == null) {
    		eventMap = new HashMap<Integer, EventProp>();
    		Iterator<EventProp> it = eventProps.iterator();
    		while (it.hasNext()) {
    			EventProp p = it.next();
    			eventMap.put(new Integer(p.getValue()), p);
    		}
    	}
    	final EventProp ep = eventMap.get(new Integer(value));
    	return ep;
    }

	private void hookEventProp(EventProp p) {
		// Sharing listeners lets the parent's observers see event edits; owner lets setValue clear
		// eventMap.
		p.setPropertyListeners(propertyListeners);
		p.owner = this;
	}
	
	private void unhookEventProp(EventProp p) {
		// Reverses hookEventProp so a removed event no longer reports to or invalidates this
		// indicator.
		p.setPropertyListeners(null);
		p.owner = null;
	}

	/**
	 * Adds an event. 
	 */
	EventProp addEventProp(int value) throws IllegalArgumentException {
        final EventProp p = new EventProp();
        // The value is set before hooking, while owner is still null, so the map is cleared
        // explicitly below instead.
        p.setValue(value);

        hookEventProp(p);
        eventProps.add(p);
        eventMap = null;
        return p;
	}

	@Override
	public Object getEditableValue() {
		return fieldName;
	}

	@Override
	protected void buildPropertyDescriptors(ArrayList<IPropertyDescriptor> result) {
        toPropertyDescriptor(new PropMeta(
    			new ComboPropertyDescriptor(FIELD_NAME_ID, "Data field", fieldProvider, String.class),
        		"",
        		"Set data field"),
        	result);

        toPropertyDescriptor(new PropMeta(
				new TextPropertyDescriptor(FIELD_NAME_LABEL, "Label"),
				"",
				"Set label"),
			result);
        // The y-axis field row is added only when supportOnField was set before the build.
        if (supportIndicatorOnField()) {
	        toPropertyDescriptor(new PropMeta(
	    			new ComboPropertyDescriptor(ON_FIELD_NAME_ID, "Plot at Y-Axis Field (Optional)", fieldProvider, String.class),
	        		"",
	        		"Set data field for plotting events along y axis"),
	        	result);
        }
        
        toPropertyDescriptor(new PropMeta(
    			new CheckBoxPropertyDescriptor(EVENT_DETECT_ID, "Auto detect events"),
        		"",
        		"Set auto detect events",
        		null,
        		null, null),
        	result);
        // The id is the CollectionProp itself, and IntEditorValidator limits the cell to integer
        // text.
        toPropertyDescriptor(new PropMeta(
    			new TextPropertyDescriptor(eventCollProp, "Number of events"),
        		"",
        		"Set number of events",
        		null,
        		null, IntEditorValidator.getDefault()),
        	result);
	}
	
	@Override
	public Object getPropertyValue(Object id) {
        if (id.equals(FIELD_NAME_ID)) return getFieldName();
        if (id.equals(ON_FIELD_NAME_ID)) return getOnFieldName();
        if (id.equals(EVENT_DETECT_ID)) return getEventDetect();
        if (id.equals(FIELD_NAME_LABEL)) return getFieldNameLabel();
        // Any other id, including eventCollProp, is returned unchanged, so the "Number of events"
        // cell receives the CollectionProp object.
        return id;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Object getDefaultPropertyValue(Object id) {
        if (id.equals(FIELD_NAME_ID)) return getFieldNameDefault();
        if (id.equals(ON_FIELD_NAME_ID)) return getOnFieldNameDefault();
        if (id.equals(EVENT_DETECT_ID)) return getEventDetectDefault();
        // Collection ids answer their own default.
        if (id instanceof CollectionProp) return ((CollectionProp) id).getDefaultPropertyValue(id);
        return null;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void setPropertyValue(Object id, Object value) {
        if (id.equals(FIELD_NAME_ID)) { setFieldName((String)value); return; }
        if (id.equals(FIELD_NAME_LABEL)) { setFieldNameLabel((String)value); return; }
        if (id.equals(ON_FIELD_NAME_ID)) { setOnFieldName((String)value); return; }
        if (id.equals(EVENT_DETECT_ID)) { setEventDetect((Boolean)value); return; }
        // Identity check, because this id is the eventCollProp object rather than a string
        // constant.
        if (id == eventCollProp) {
			Object x = value;
			// A CollectionProp is unwrapped, and any collection then replaces all events through
			// setEventProps with a new list built from it.
			if (x instanceof CollectionProp) x = ((CollectionProp) value).getCollection();
			if (x instanceof Collection) setEventProps(new ArrayList((Collection) x));
			else if (value instanceof String) {
				// Text from the "Number of events" cell resizes the list to that count instead of
				// replacing it.
				final int oldCount = eventProps.size();
				try {
					int newCount = FmtUtil.parseInt((String) value);
					// The map is cleared even when the count turns out to be unchanged.
					eventMap = null;
					if (newCount == oldCount) return;
					// Zero unhooks and removes every event.
					if (newCount == 0) {
						for (int i=0; i<eventProps.size(); ++i) {
							unhookEventProp(eventProps.get(i));
						}
						eventProps.clear();
					} else if (newCount > oldCount) {
						// Appends newCount - oldCount events that keep the default value 0; for
						// example, going from 2 to 5 adds three.
						for (int diff = newCount-oldCount; --diff>=0;) {
					        final EventProp p = new EventProp();
					        hookEventProp(p);
					        eventProps.add(p);
						}
					} else if (newCount < oldCount) {
						// Removes from the end down to newCount, unhooking each one; for example,
						// going from 5 to 2 removes indices 4, 3 and 2.
						for (int i=oldCount; --i>=newCount;) {
							unhookEventProp(eventProps.remove(i));
						}
					}
					// Fired with null old and new values after a resize.
					firePropertyChange(this, EVENT_PROPS_ID, null, null);
				} catch (NumberFormatException ex) {
					// argument is not number
				}
			} 
        }
	}
	

	/**
	 * Class representing the data value and events associated with it.
	 * 
	 */
	public static class EventProp extends AbstractProp {
		
	    static final String VALUE_ID = "value";
	    private final int valueDefault = 0;
	    private int value = valueDefault;
	    
	    static final String ICON_ID = "icon";
	    /**
	     * Shared by every EventProp; null means it must be read again from preferences.
	     */
	    static String[] iconOption;
	    /**
	     * Static so that the first EventProp registers a single preference listener for the whole
	     * class.
	     */
	    private static IPropertyChangeListener iconPreferenceListener;
	    private final String iconDefault = emptyString;
	    private String icon = iconDefault;
	    /**
	     * Zero means the current icon has not been measured yet.
	     */
	    private int iconWidth;
	    private int iconHeight;
	    
	    // indicator whose value lookup must be dropped when the value changes
	    private transient IndicatorProp owner;
	    
	    class PreferenceListener implements IPropertyChangeListener {
	    	@Override
	    	public void propertyChange(PropertyChangeEvent event) {
	            String prop = event.getProperty();
	            if (prop == null) return;
	            // Any iconBase-prefixed key invalidates the cached icon list, which getIconOptions
	            // then reloads.
	            if ("iconBaseCount".equals(prop) || prop.startsWith("iconBase")) {
	            	iconOption = null;
	            }
	    	}
	    }
	    
	    public EventProp() {
	        IPreferenceStore store = DvtUIPlugin.getDefault().getPreferenceStore();
	        // Registration happens only on the first construction, since the listener is kept in a
	        // static field.
	        if (iconPreferenceListener == null) {
	        	// read the icon count once before listening for icon preference changes
	        	store.getInt("iconBaseCount");
	        	iconPreferenceListener = new PreferenceListener();
	        	store.addPropertyChangeListener(iconPreferenceListener);
	        }
	    }
	    
		//////////////////////////////////////////////////////////////////////
		// 	data value that represents this event

        public void setValue(int val) {
            if (value == val) return;
            int old = value;
            value = val;
            // The owner's lookup is keyed by value, so it has to be rebuilt after a change.
            if (owner != null) owner.eventMap = null;
            firePropertyChange(this, VALUE_ID, new Integer(old), new Integer(value));
        }
        
        public int getValue() { return value; }
        
        public final int getValueDefault() { return valueDefault; }
        
		//////////////////////////////////////////////////////////////////////
		// 	icon that represents this event

        String[] getIconOptions() {
        	// Builds the list from iconBaseCount and the keys iconBase0 up to iconBase(count-1); a
        	// count of 0 gives an empty array.
        	if (iconOption != null) return iconOption;
        	final IPreferenceStore store = DvtUIPlugin.getDefault().getPreferenceStore();
        	final int count = store.getInt("iconBaseCount");
        	iconOption = new String[count];
        	for (int i=0; i<count; ++i) {
        		iconOption[i] = store.getString("iconBase"+i);
        	}
        	return iconOption;
        }
        
        public void setIcon(String val) {
            // Null is ignored and an equal name does nothing; otherwise the size is reset so the
            // next getIconImage measures the new image.
            if (val == null || icon != null && icon.equals(val)) return;
            String old = icon;
            icon = val;
            iconWidth = 0;
            iconHeight = 0;
            firePropertyChange(this, ICON_ID, old, icon);
        }
        
        public String getIcon() { return icon; }
        public final String getIconDefault() { return iconDefault; }
        
        /**
         * Looks the icon name up in the plugin's image registry and records its size the first
         * time it is found. If no image is registered, it returns null and both sizes stay 0.
         */
        Image getIconImage() {
        	Image image = DvtUIPlugin.getDefault().getImageRegistry().get(icon); 
        	if (image != null && iconWidth == 0) {
        		final Rectangle bounds = image.getBounds();
        		iconWidth = bounds.width;
        		iconHeight = bounds.height;
        	}
        	return image;
        }
        
        /**
         * Both sizes are 0 until getIconImage has found the image.
         */
        int getIconWidth() { return iconWidth; }
        int getIconHeight() { return iconHeight; }
        
        
		@Override
		public Object getEditableValue() {
			return null; // no default editable property
		}

		@Override
		protected void buildPropertyDescriptors(ArrayList<IPropertyDescriptor> result) {
	        toPropertyDescriptor(new PropMeta(
	        		new TextPropertyDescriptor(VALUE_ID, "Data value"),
	        		"",
	        		"Set data value that represents an event",
	        		null,
	        		null, IntEditorValidator.getDefault()),
	        	result);
	        // The combo options are read when descriptors are built, so icon preference changes
	        // appear only after a rebuild.
	        toPropertyDescriptor(new PropMeta(
	    			new ComboPropertyDescriptor(ICON_ID, "Display icon", getIconOptions(), String.class),
	        		"",
	        		"Set display icon to represent the event"),
	        	result);
		}

		@Override
		public Object getPropertyValue(Object id) {
	        // The value is given to the text editor as a string, and setPropertyValue parses it
	        // back.
	        if (id.equals(VALUE_ID)) return Integer.toString(getValue());
	        if (id.equals(ICON_ID)) return getIcon();
	        return id;
		}

		@Override
		public Object getDefaultPropertyValue(Object id) {
	        if (id.equals(VALUE_ID)) return Integer.toString(getValueDefault());
	        if (id.equals(ICON_ID)) return getIconDefault();
	        return null;
		}

		@Override
		public void setPropertyValue(Object id, Object value) {
	        if (id.equals(VALUE_ID)) {
	        	try {
	        		// Text that does not parse leaves the current value as it is.
	        		setValue(FmtUtil.parseInt((String) value));
	        	} catch (NumberFormatException ex) {
	        		// ignore if value contains no valid integer pattern
	        	}
	            return;
	        } 
	        if (id.equals(ICON_ID)) {
	            setIcon((String) value);
	            return;
	        }
		}
	}


}
