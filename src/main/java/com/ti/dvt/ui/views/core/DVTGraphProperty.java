/*
 * Holds the settings of a time-sequence graph pane and serves them to an Eclipse property sheet
 * through descriptors, value getters, defaults and setters keyed by string ids. Channels live in
 * one ChannelProperty list, and event presentation in a map from category name to
 * EventPresentationProperty lists, which is mirrored as name-sorted StateCat rows for editing.
 * Channels, axes and event entries added through the count and set paths are hooked to the shared
 * listener support and content provider, and unhooked when removed. Field names are resolved to
 * indices and types lazily through the current content provider and cached until a setter or
 * updateFieldIndex clears them. The inner TimeSequenceRange turns the from/span settings into an x
 * range and a window of item indices over the data.
 */
package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.Utils;
import com.ti.dvt.ui.internal.CheckBoxPropertyDescriptor;
import com.ti.dvt.ui.internal.ComboCellEditor;
import com.ti.dvt.ui.internal.ComboPropertyDescriptor;
import com.ti.dvt.ui.internal.FmtUtil;
import com.ti.dvt.ui.internal.IntEditorValidator;
import com.ti.dvt.ui.views.AbstractDataProvider;
import com.ti.dvt.ui.views.IDataDecorator;
import com.ti.dvt.ui.views.IDataProvider;

import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.views.properties.ColorPropertyDescriptor;
import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/**
 * Properties for <code>Graph</code> panes.
 *
 */
public class DVTGraphProperty extends PaneProp {


	/**
	 * A channel refers to one or multiple lanes shown on the same line. A channel can be
	 * a channel property or a group of channel properties depending on what "hierarchical"
	 * is set to.
	 * @see  ChannelProperty 
	 */

	private HashMap<String,ChannelProperty> manualChannelPropertiesMap=new HashMap<String,ChannelProperty>();
	/**
	 * Returns the live map, not a copy; channel properties made by createChannelProperty with a
	 * non-null name hold a reference to this same map object.
	 */
	public HashMap<String, ChannelProperty> getManualChannelPropertiesMap() {
		return manualChannelPropertiesMap;
	}
	/**
	 * Only channel properties created after this call see the new map; ones already built keep the
	 * map reference they were given.
	 */
	public void setManualChannelPropertiesMap(
			HashMap<String, ChannelProperty> manualChannelPropertiesMap) {
		this.manualChannelPropertiesMap = manualChannelPropertiesMap;
	}
	/**
	 * The live channel list. getChannelProperties hands out this object, the count and set paths
	 * edit it in place, and channelCollProp wraps it once built, so every view of the channels
	 * goes through this one instance.
	 */
	private ArrayList<ChannelProperty> channelProperties = new ArrayList<ChannelProperty>();
	
	
	
	/**
	 * Content provider for the x-axis range.
	 */
	XRangeContentProvider xRangeProvider;
	
	/**
	 * Use state detection to find states in the data
	 */
	static final String STATE_DETECT_ID = "stateDetect";
	final private boolean stateDetectDefault = true;
	private boolean stateDetect = stateDetectDefault;
		
	static final String CHANNEL_DISCOVERY_ID = "channelDiscovery";
	final private boolean channelDiscoveryDefault = false;
	private boolean channelDiscovery = channelDiscoveryDefault; 
	
	static final String STATE_VALUE_PROPS_ID = "EventValueProps";
	
	/**
	 * Use the category map to determine list of state categories
	 */
	private HashMap<String, ArrayList<EventPresentationProperty>> stateCategoryMap = new HashMap<String, ArrayList<EventPresentationProperty>>();
	/**
	 * One editable row per event category, made by updateStateCatMirrors. Its states field is the
	 * same list object stored in stateCategoryMap under name, so growing or shrinking the count
	 * here changes the category itself, not a copy.
	 */
	class StateCat extends AbstractProp {
		
		final String NAME_ID = "Name";
		String name = "";

		final String CATEGORY_TOOLTIP_ID = "CategoryTooltip";
		String categoryTooltip = "";
		public void setCategoryTooltip(String categoryTooltip) {
			this.categoryTooltip = categoryTooltip;
		}
		public String getCategoryTooltip() {
			return categoryTooltip;
		}
		
		ArrayList<EventPresentationProperty> states = new ArrayList<EventPresentationProperty>(); 
		private static final String STATE_NAME = "Event";
		@Override
		public Object getEditableValue() {
			return name;	// used for tree/table category row
		}
		@Override
		public String toString() {
			return name; // used for DVTPropertyDialogWindow to differentiate name and value
		}
		/**
		 * Built on the first descriptor build; the object itself is the descriptor id, and
		 * setPropertyValue recognises the count row by comparing the id to it with ==.
		 */
		private CollectionProperty<EventPresentationProperty> collProp;
		
		@Override
		protected void buildPropertyDescriptors(ArrayList<IPropertyDescriptor> result) {
			if (collProp == null) {
				collProp = new CollectionProperty<EventPresentationProperty>(states, STATE_NAME, new ArrayList<PropMeta>(0));
			}
			toPropertyDescriptor(new PropMeta(new TextPropertyDescriptor(NAME_ID, "Category Name"),
			 /* cat */			 "",
			 /* desc */			 "Set category name"), result);
			toPropertyDescriptor(new PropMeta(new TextPropertyDescriptor(CATEGORY_TOOLTIP_ID, "Category Tooltip"),
					 /* cat */			 "",
					 /* desc */			 "Set category tooltip"), result);
			toPropertyDescriptor(new PropMeta(new TextPropertyDescriptor(collProp, "Number of Events"),
			 /* cat */			 "Event Presentation",
			 /* desc */			 "Set number of states for visual representation",
			 /* filter */			 null, null, IntEditorValidator.getDefault()), result);
		}
		@Override
		public Object getDefaultPropertyValue(Object id) {
			// Ids are compared by reference, which matches because the descriptors are built with
			// these same NAME_ID and CATEGORY_TOOLTIP_ID String instances.
			if (id == NAME_ID)
				return emptyString; // (vs key name)
			if (id == CATEGORY_TOOLTIP_ID)
				return emptyString; // default = no tool tip
			return null;
		}
		@Override
		public Object getPropertyValue(Object id) {
			if (id == NAME_ID)
				return name;
			if (id == CATEGORY_TOOLTIP_ID)
				return categoryTooltip;
			// Any other id, collProp included, comes back as the id itself, so the count row is
			// shown through the CollectionProperty object.
			return id; // override
		}
		@Override
		public void setPropertyValue(Object id, Object value) {
			// Renaming moves the category's list to the new key. A name already in use, including
			// the current one, is ignored with no change and no event.
			if (id == NAME_ID) {
				String s = (String)value;
				if (getStateCategory(s) != null) {
					// state category name already exist
					return;
				}
				String old = name;
				// The old key is removed first, which unhooks its entries, then the same list is
				// put back under the new name and hooked again. Each call rebuilds stateCatMirrors
				// with fresh StateCat objects, so this row is no longer in that list afterwards.
				// Channels that pointed at the old name are switched last.
				removeStateCategory(name);
				name = s;
				addStateCategory(s, states);
				applyStateCategoryName(old,name); // update channel props
			} else if (id == CATEGORY_TOOLTIP_ID) {
				setCategoryTooltip((String)value);
			} else if (id == collProp) {
				// The count arrives as the text typed in the cell; anything that is not a String
				// is dropped.
				if (!(value instanceof String)) {
					return;
				}
				try {
					ArrayList<EventPresentationProperty> list = states;
					int oldCount = list.size();
					// A string that does not parse reaches the empty catch below and leaves the
					// list unchanged with no event.
					int newCount = FmtUtil.parseInt((String)value);
					if (newCount != oldCount) {
						if (newCount == 0) {
							// A count of zero unhooks every entry before clearing, so removed
							// entries stop reporting to the pane's listeners.
							hookEventValueProp(list,false);
							list.clear();
						} else if (newCount > oldCount) {
							// Growing appends new hooked entries at the end; from 2 to 5, diff is
							// 3 and the loop adds three.
							int diff = newCount - oldCount;
							while (--diff >= 0) {
								EventPresentationProperty p = new EventPresentationProperty();
								hookEventValueProp(p);
								list.add(p);
							}
						} else if (newCount < oldCount) {
							// Shrinking removes from the end; from 5 to 2 the loop removes indices
							// 4, 3 and 2, unhooking each.
							while (--oldCount >= newCount) {
								unhookEventValueProp(list.remove(oldCount));
							}
						}
						// One event for the whole count change, fired against the outer pane
						// rather than this row.
						firePropertyChange(DVTGraphProperty.this,
								STATE_VALUE_PROPS_ID, null, null); // no value change info needed
					}
				} catch (NumberFormatException e) {
				}
			}
		}
	}
	/**
	 * Provides the sorted state category names for combo editors
	 */
	protected StateCatProvider stateCatProvider = new StateCatProvider();
	/**
	 * Supplies category names to combo cell editors; isDynamic returning true makes the values be
	 * asked for again rather than fixed once.
	 */
	class StateCatProvider implements ComboCellEditor.IContentProvider {
		@Override
		public boolean isDynamic() {
			return true;
		}
		@Override
		public String[] getValues() {
			// Copies the current keys into an array and sorts them in natural String order; an
			// empty map yields an empty array.
			HashMap<String, ArrayList<EventPresentationProperty>> map = getStateCategoryMap();
			String[] x = new String[map.size()];
			int i = 0;
			for (Iterator<Map.Entry<String, ArrayList<EventPresentationProperty>>> iterator = map.entrySet().iterator(); iterator.hasNext();) {
				Map.Entry<String, ArrayList<EventPresentationProperty>> entry = iterator.next();
				x[i] = entry.getKey();
				i++;
			}
			Arrays.sort(x);
			return x;
		}
	}
	public StateCatProvider getStateCatProvider() { return stateCatProvider; }
	
	/**
	 * Mirror of Event categories
	 */
	ArrayList<StateCat> stateCatMirrors =  new ArrayList<DVTGraphProperty.StateCat>();
	
	/**
	 * Wraps stateCatMirrors as the "Number of Categories" row; built lazily in
	 * buildPropertyDescriptors, and its identity is the id that setPropertyValue tests with ==.
	 */
	CollectionProperty<StateCat> stateCatCollProp;
	
	static final String CROSS_LINES_TRACE_ID = "crossLinesTrace";
	
	private boolean crossLinesTraceDefault = false;
	
	private boolean crossLinesTrace = crossLinesTraceDefault;
	
	static final String LABEL_FIELD_NAME_ID = "labelFieldName"; //$NON-NLS-1$

	private final String labelFieldNameDefault = emptyString;
	private String labelFieldName = labelFieldNameDefault;
	/**
	 * The setters reset this to -2; getLabelFieldIndex looks the index up again by name whenever
	 * isDefinedFieldIndex rejects the stored value.
	 */
	private int labelFieldIndex = -2;
	/** filled lazily */
	private Class<?> labelFieldType = Class.class;
	
	static final String COLOR_FIELD_NAME_ID = "colorFieldName"; //$NON-NLS-1$

	private final String colorFieldNameDefault = emptyString;
	private String colorFieldName = colorFieldNameDefault;
	private int colorFieldIndex = -2;
	/** filled lazily */
	private Class<?> colorFieldType = Class.class;

	static final String COLOR_SCHEME_FILE_ID = "colorSchemeFile"; //$NON-NLS-1$
	
	private final String colorSchemeFileDefault = emptyString;
	private String colorSchemeFile = colorSchemeFileDefault;
	
	static final String TOOLTIP_ID = "tootip"; //$NON-NLS-1$
	private final String tooltipDefault = emptyString;
	private String tooltip = tooltipDefault;

	public String getTooltip() {
		return tooltip;
	}

	public void setTooltip(String tooltip) {
		this.tooltip = tooltip;
	}
	
	public String getTooltipDefault() {
		return tooltipDefault;
	}
	static final String DUAL_COLOR_BACKGROUND_ID = "dual Color Background";
	
	
	private boolean  dualColorBackGroundDefault=true;
	private boolean dualColorBackGround=dualColorBackGroundDefault;

	
	

	
	/**
	 * An action filter used to filter out actions that are not applicable to this pane.
	 */
	private StateActionFilter actionFilter = new StateActionFilter();
	
	/**
	 * Creates exactly one axes object, which getPrimaryAxes relies on, and narrows the y-axis
	 * label width.
	 */
	public DVTGraphProperty() 
	{
		super();
		setAxesCount(1);
		
		int labelWidth = getAxesProps().get(0).getYAxis().getLabelWidth();
		int labelWidthDefault = getAxesProps().get(0).getYAxis().getLabelWidthDefault();
		if(labelWidthDefault == labelWidth)
		{
			// Only when the y axis still has its default width are both default and value set to
			// 20, so a width already set differently is kept, and resetting to default later gives
			// 20.
			getAxesProps().get(0).getYAxis().labelWidthDefault = 20;
			getAxesProps().get(0).getYAxis().labelWidth = 20;
		}


	}

	@Override
	protected void setContentProvider(IContentProvider provider) 
	{
		// Setting the same provider again does nothing, so children are not re-pointed needlessly.
		if (contentProvider == provider) return;
		super.setContentProvider(provider);
		
		// forward the provider to dependent objects
		for (ChannelProperty cp : getChannelProperties()) {
			// Uses the contentProvider field as set by the superclass call just above, together
			// with the current fieldProvider, for every channel.
			cp.setContentProvider(contentProvider);
			cp.setFieldProvider(fieldProvider);
		}
		
		// With a null provider the x ranges get null too; otherwise all axes share the one lazily
		// made XRangeContentProvider.
		XRangeContentProvider rangeProvider = 
			contentProvider == null ? null : getOrCreateXRangeProvider();
		ArrayList<AxesProp> apList = getAxesProps();
		for (int i = 0; i < apList.size(); i++) {
			AxesProp p = (AxesProp)apList.get(i);
			if (p != null)
				((TimeSequenceRange)p.getXAxis().getRange()).setContentProvider(rangeProvider);
		}
		
		for (ChannelProperty channelProperty : getChannelProperties()) {
			channelProperty.setStateCatProvider(getStateCatProvider());
		}
	}
	
	/**
	 * Made once and then reused, so every axes object's TimeSequenceRange reads through the same
	 * adapter, which in turn reads the pane's current content provider.
	 */
	protected XRangeContentProvider getOrCreateXRangeProvider() {
		if (xRangeProvider == null)
			xRangeProvider = new XRangeContentProvider();
		return xRangeProvider;
	}

	/**
	 * Forwards the listener support to axes, channels and every entry of every event category, so
	 * events from children reach the same listeners as the pane.
	 */
	protected void setPropertyListeners(PropertyChangeSupport listeners) 
	{	
		super.setPropertyListeners(listeners);
		// forward listeners to dependent objects
		for (AxesProp ap : getAxesProps())
			ap.setPropertyListeners(listeners);
		for (ChannelProperty cp : getChannelProperties())
			cp.setPropertyListeners(listeners);
		for(Iterator<Map.Entry<String,ArrayList<EventPresentationProperty>>> iterator = stateCategoryMap.entrySet().iterator(); iterator.hasNext(); )
		{
			Map.Entry<String,ArrayList<EventPresentationProperty>> entry = iterator.next();
			ArrayList<EventPresentationProperty> list = entry.getValue();
			for (int i = 0; i < list.size(); i++) {
				try {
					((EventPresentationProperty)list.get(i)).setPropertyListeners(listeners);
				} 
				catch (ClassCastException e) {
					// An entry that is not an EventPresentationProperty is reported and skipped,
					// and the loop carries on with the rest.
					e.printStackTrace();
				}
			}

		}
		
	}
	protected boolean supportIndicatorOnField()
	{
		return true;
	}
	
	/**
	 * Builds one axes object: the x axis gets grid lines and a TimeSequenceRange, the y axis an
	 * AutoRange. hookAxesProp and unhookAxesProp cast the x range to TimeSequenceRange, so axes
	 * for this pane must come from here.
	 */
	AxesProp createAxesProp()
	{
		AxesProp axesProp = new AxesProp();
		AxisProp ap = new AxisProp();
		ap.setAllowGridLines(true);
		ap.setRange(new TimeSequenceRange());
		// Also gives the pane its own range, a separate TimeSequenceRange instance that is
		// replaced each time an axes object is created.
		setRange(new TimeSequenceRange());
		axesProp.setXAxis(ap);
		ap = new AxisProp();
		ap.setRange(new AutoRange());
		axesProp.setYAxis(ap);

		return axesProp;


	}
	/**
	 * Connects a new axes object to the pane's listeners, builds its descriptors and points its x
	 * range at the shared range adapter.
	 */
	protected void hookAxesProp(AxesProp p) {
		p.setPropertyListeners(propertyListeners);
		p.rebuildPropertyDescriptors();
		((TimeSequenceRange)
			p.getXAxis().
				getRange()).setContentProvider(
						getOrCreateXRangeProvider());
	}
	/**
	 * Detaches a removed axes object so its x range no longer reads pane data and its events are
	 * not forwarded.
	 */
	protected void unhookAxesProp(AxesProp  p)
	{
		p.setPropertyListeners(null);
		((TimeSequenceRange)
			p.getXAxis().
				getRange()).setContentProvider(null);

	}
	/**
	 * A null name gives a bare channel. A named channel shares the manual-settings map, takes the
	 * name as its field name and, when the map has an entry for that name, copies the saved
	 * settings from it.
	 */
	ChannelProperty createChannelProperty(String name)
	{
		if(name==null)
		{
			return 	new ChannelProperty();
		}
		else
		{
			ChannelProperty x=new ChannelProperty();
			x.manualChannelPropertiesMap=this.manualChannelPropertiesMap;
			x.setFieldName(name);
			if(manualChannelPropertiesMap.containsKey(name))
			{
				x.copy(manualChannelPropertiesMap.get(name));
			}
			return  x;
		}
		
	}

	/**
	 * Returns the live list itself, not a copy. Null entries are skipped by the pass over the list
	 * and left in place, and any exception in that pass is swallowed so the list is still
	 * returned.
	 */
	public synchronized ArrayList<ChannelProperty> getChannelProperties() {
		// Convert any entries that are not of the current property kind.
		ArrayList<ChannelProperty> oldList = (ArrayList<ChannelProperty>)channelProperties;
		try {
			for (int i = 0; i < oldList.size(); i++) {
				ChannelProperty cp = oldList.get(i);
				if (cp == null )
					continue;
				if (!(cp instanceof ChannelProperty))
				{
					ChannelProperty fp = new ChannelProperty();
					fp.setFieldName(cp.getFieldName());
					fp.setVisible(cp.getVisible());
					fp.setAnnotation(cp.getAnnotation());
					fp.setPresentation(cp.getPresentation());
					fp.setTooltip(cp.getTooltip());
					fp.fieldIndex = cp.fieldIndex;
					fp.fieldIndexInitialized = cp.fieldIndexInitialized;
					fp.setCachedPresentation(cp.getCachedPresentation());
					oldList.set(i, fp);
				}
			}
		} catch (Exception e) {
		}
		return channelProperties;
	}

	/**
	 * Everything a channel needs from the pane: listeners, content and field providers, and the
	 * category name provider for its combo.
	 */
	protected void hookChannelProperty(ChannelProperty p) {
		p.setPropertyListeners(propertyListeners);
		p.setContentProvider(contentProvider);
		p.setFieldProvider(fieldProvider);
		p.setStateCatProvider(getStateCatProvider());
	}
	/**
	 * Clears each link set by hookChannelProperty, so a removed channel no longer fires into the
	 * pane or reads its data.
	 */
	protected void unhookChannelProperty(ChannelProperty  p)
	{
		p.setPropertyListeners(null);
		p.setContentProvider(null);
		p.setFieldProvider(null);
		p.setStateCatProvider(null);
	}

	/**
	 * Unchanged values return early, so no event fires; otherwise the change is announced with
	 * boxed old and new flags.
	 */
	public void setStateDetect(boolean value) {
		if (stateDetect == value) return;
		boolean old = stateDetect;
		stateDetect = value;
		firePropertyChange(this, STATE_DETECT_ID,
			Boolean.valueOf(old), Boolean.valueOf(stateDetect));
	}
	public boolean getStateDetect() {
		return stateDetect;
	}
	public final boolean getStateDetectDefault() {
		return stateDetectDefault;
	}

	/**
	 * Also rebuilds the descriptors, because buildPropertyDescriptors adds the four autodiscover
	 * rows only while this flag is true.
	 */
	public void setChannelDiscovery(boolean value) {
		if (channelDiscovery == value) return;
		boolean old = channelDiscovery;
		channelDiscovery = value;
		firePropertyChange(this, CHANNEL_DISCOVERY_ID,
			Boolean.valueOf(old), Boolean.valueOf(channelDiscovery));
		rebuildPropertyDescriptors();
	}
	public boolean getChannelDiscovery() {
		return channelDiscovery;
	}
	public boolean getChannelDiscoveryDefault() {
		return channelDiscoveryDefault;
	}

	public HashMap<String, ArrayList<EventPresentationProperty>> getStateCategoryMap() {
		return stateCategoryMap;
	}
	/**
	 * Unhooks entries of the old map, installs the new one, hooks its entries, then rebuilds the
	 * sorted mirrors and descriptors.
	 */
	public void setStateCategoryMap(HashMap<String, ArrayList<EventPresentationProperty>> map) {
		// Unhook old
		for(Iterator<Map.Entry<String,ArrayList<EventPresentationProperty>>> iterator = stateCategoryMap.entrySet().iterator(); iterator.hasNext(); )
		{
			Map.Entry<String,ArrayList<EventPresentationProperty>> entry = iterator.next();
			ArrayList<EventPresentationProperty> list = entry.getValue();
			hookEventValueProp(list,false);
		}
		// Replace
		if (map == null) {
			// A null argument empties the current map object in place; a non-null map is stored as
			// given and becomes the live map, so later changes by the caller show here.
			stateCategoryMap.clear();
		} else {
			stateCategoryMap = map;
		}
		// Hook new
		for(Iterator<Map.Entry<String,ArrayList<EventPresentationProperty>>> iterator = stateCategoryMap.entrySet().iterator(); iterator.hasNext(); )
		{
			Map.Entry<String,ArrayList<EventPresentationProperty>> entry = iterator.next();
			ArrayList<EventPresentationProperty> list = entry.getValue();
			hookEventValueProp(list,true);
		}
		updateStateCatMirrors(true);
	}
	/**
	 * A null list is ignored. An existing key is replaced and its old list unhooked before the new
	 * one is hooked; if the same list is passed again it ends up hooked.
	 */
	public void addStateCategory(String stateCategory, ArrayList<EventPresentationProperty> list) {
		if (list == null) return;
		
		ArrayList<EventPresentationProperty> oldlist = stateCategoryMap.put(stateCategory, list);
		hookEventValueProp(oldlist,false);
		hookEventValueProp(list,true);
		
		updateStateCatMirrors(true);
	}
	/**
	 * A missing key returns null from remove, which the hook helper ignores; mirrors and
	 * descriptors are rebuilt either way.
	 */
	public void removeStateCategory(String stateCategory) {
		ArrayList<EventPresentationProperty> oldlist = stateCategoryMap.remove(stateCategory);
		hookEventValueProp(oldlist,false);
		
		updateStateCatMirrors(true);
	}
	public ArrayList<EventPresentationProperty> getStateCategory(String stateCategory) {
		return stateCategoryMap.get(stateCategory);
	}
	/**
	 * Recreates one StateCat per map entry, copying the key and list reference, then sorts them by
	 * name.
	 */
	void updateStateCatMirrors(boolean forceBuild) {
		stateCatMirrors.clear();
		for(Iterator<Map.Entry<String,ArrayList<EventPresentationProperty>>> iterator = stateCategoryMap.entrySet().iterator(); iterator.hasNext(); )
		{
			Map.Entry<String,ArrayList<EventPresentationProperty>> entry = iterator.next();
			StateCat x = new StateCat();
			
			x.name = entry.getKey();
			x.states = entry.getValue();
			stateCatMirrors.add(x);
		}

		// Sort the category mirrors by name:
		class StateCatNameComparator implements Comparator<StateCat>
		{
			public int compare(StateCat o1, StateCat o2) {
				
				return o1.name.compareTo(o2.name);
			}
		}
		StateCatNameComparator comparator = new StateCatNameComparator();
		// Sorting uses String.compareTo, so uppercase names come before lowercase: "b", "A", "a"
		// become "A", "a", "b". The shrink path in setPropertyValue removes from the end of this
		// order.
		Collections.sort(stateCatMirrors, comparator);
		// buildPropertyDescriptors passes false because it is already building the descriptors
		// when it fills the mirrors.
		if (forceBuild) {
			rebuildPropertyDescriptors();
		}
	}
	/**
	 * Points every channel that used the old category name at the new one; null names do nothing.
	 */
	void applyStateCategoryName(String oldName, String newName) {
		if (oldName == null || newName == null) return;
		for (int i = 0; i < channelProperties.size(); i++) {
			ChannelProperty cp = channelProperties.get(i);
			if (oldName.equals(cp.getStateCategoryName())) {
				cp.setStateCategoryName(newName);
			}
		}
	}
	
	@Deprecated
	public ArrayList<EventPresentationProperty> getEventValueProps() {
		// Uses the category whose key is "" and creates it, empty and hooked, the first time it is
		// asked for.
		ArrayList<EventPresentationProperty> list = getStateCategory(""); // use default category
		if (list == null) {
			list = new ArrayList<EventPresentationProperty>();
			addStateCategory("", list);
		}
		return list;
	}
	/**
	 * Returns the first entry in the category that matches value, or null when the category, value
	 * or a match is missing, or any exception is thrown.
	 */
	EventPresentationProperty getEventValueProp(String stateCategory, Object value) {
		ArrayList<EventPresentationProperty> list = getStateCategory(stateCategory);
		if (list == null) return null;
		if (value == null) return null;
		try {
			for (Iterator iterator = list.iterator(); iterator.hasNext();) {
				EventPresentationProperty p = (EventPresentationProperty) iterator.next();
				// The numeric test compares Long objects, so it matches only when value is a Long
				// with the same number; an Integer 5 fails here but still matches an entry
				// labelled "5" below.
				if (p.getValueDefined() && Long.valueOf(p.getValue()).equals(value))
					return p;
				if (p.getLabel().equals(value.toString()))
					return p;
			}
		} catch (Exception e) {
		}
		return null;
	}
	/**
	 * Locates svp by identity and reports its position in one of three ways, chosen by filterList;
	 * -1 when svp, the category or the entry is missing.
	 */
	int findEventValuePropIndex(String stateCategory, EventPresentationProperty svp, int filterList) {
		if (svp == null) return -1;
		ArrayList<EventPresentationProperty> list = getStateCategory(stateCategory);
		if (list == null) return -1;
		int visibleCount = 0;
		for (int i = 0; i < list.size(); i++) {
			EventPresentationProperty x = (EventPresentationProperty)list.get(i);
			if (svp == x) {
				// Mode 1 counts visible entries before svp, mode 2 counts hidden ones, any other
				// mode is the raw index. For [visible, hidden, visible, svp]: mode 1 gives 2, mode
				// 2 gives 1, otherwise 3.
				if (filterList == 1) {
					return visibleCount;
				} else if (filterList == 2) {
					return i - visibleCount;
				} else {
					return i;
				}
			}
			if (x.getVisible()) {
				visibleCount++;
			}
		}
		return -1;
	}
	
	void hookEventValueProp(EventPresentationProperty p)
	{
		p.setPropertyListeners(propertyListeners);
	}
	void unhookEventValueProp(EventPresentationProperty p) 
	{
		p.setPropertyListeners(null);
	}
	/**
	 * Hooks or unhooks every non-null entry of a list; a null list is a no-op.
	 */
	void hookEventValueProp(ArrayList<EventPresentationProperty> list, boolean hook)
	{
		if (list == null) {
			return;
		}
		if (hook) {
			for(int i = 0; i < list.size(); i++)
			{
				EventPresentationProperty p = (EventPresentationProperty) list.get(i);
				if(p!=null)
				hookEventValueProp(p);
			}
		} else {
			for(int i = 0; i < list.size(); i++)
			{
				try{
				EventPresentationProperty p = (EventPresentationProperty) list.get(i);
				if(p!=null)
				unhookEventValueProp(p);
				} catch (ClassCastException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Adds an entry to an existing category, never creating the category; returns null when it is
	 * missing.
	 */
	public EventPresentationProperty addEventValueProp(String stateCategory, Object value) throws IllegalArgumentException
	{
		
		ArrayList<EventPresentationProperty> list = getStateCategory(stateCategory);
		if (list == null) {
			return null; // do not auto create category
		}
		EventPresentationProperty p = new EventPresentationProperty();
		if(value instanceof Long)
		{
			// A Long is narrowed with intValue, so 4294967297L is stored as 1 while its label
			// still reads "4294967297".
			p.setValue(((Long) value).intValue());
			p.setValueDefined(true);
			p.setLabel(((Long) value).toString());
			
		}
		else if (value instanceof String)
		{
			p.setLabel((String) value);
			p.setValueDefined(false);
		}
		else 
		{
			// Only Long and String are accepted; anything else, null included, throws before the
			// list is touched.
			throw new IllegalArgumentException("Cannot add state value property because of unsupported value type");
		}
		
		hookEventValueProp(p);
		list.add(p);
		return p;
	}
	
	public boolean getCrossLinesTrace() {
		return crossLinesTrace;
	}
	
	public boolean getCrossLinesTraceDefault() {
		return crossLinesTraceDefault;
	}
	
	public void setCrossLinesTrace(boolean value) {
		if (crossLinesTrace == value) return;
		boolean old = crossLinesTrace;
		crossLinesTrace = value;
		firePropertyChange(this, CROSS_LINES_TRACE_ID,
			Boolean.valueOf(old), Boolean.valueOf(crossLinesTrace));
	}
	
    /**
     * Fixed rows appended by buildPropertyDescriptors after the Primary Axis row, in this order.
     */
    private final PropMeta[] propTable = {
    	new PropMeta( /* prop */ new CheckBoxPropertyDescriptor(STATE_DETECT_ID, "Auto Assign Events"),
    		/* cat */ "Event Presentation",
    		/* desc */ "Toggle auto assign and auto create event/state categores for y-axis data fields based on data in channels"
    		),
     	new PropMeta( /* prop */ new CheckBoxPropertyDescriptor(CHANNEL_DISCOVERY_ID, "Autodiscover Channel"),
        	/* cat */ "Y-Axis",
        	/* desc */ "Toggle autodiscovery mode for channel names on y-axis based on key and data fields"
        	),
   		new PropMeta( /* prop */ new ColorPropertyDescriptor(BACKGROUND_RGB_ID, "Background Color"),
       		/* cat */ "Appearance",
       		/* desc */ "Set background color of the graph"
       		),
 		new PropMeta( /* prop */ new ColorPropertyDescriptor(FOREGROUND_RGB_ID, "Foreground Color"),
       		/* cat */ "Appearance",
       		/* desc */ "Set foreground color of the graph"
       		),
 		new PropMeta( /* prop */ new CheckBoxPropertyDescriptor(SHOW_LEGEND_ID, "Show Legend"),
       		/* cat */ "Appearance",
       		/* desc */ "Toggle legend visibility",
        	/*filter*/ expertFilter,
		    /*allow*/ null,
            /*expr*/ null),  
		new PropMeta( /* prop */ new CheckBoxPropertyDescriptor(HIERARCHICAL_ID, "Hierarchical"),
       		/* cat */ "Appearance",
       		/* desc */ "Toggle hierarchical/flat channel names on Y-Axis"
       		),
    	new PropMeta( /* prop */ new CheckBoxPropertyDescriptor(AUTOASSIGNPRESENTATION_ID, "Autodiscover Presentation Type"),
       		/* cat */ "Y-Axis",
       		/* desc */ "Toggle whether or not auto assign presentation type based on a the data in a fields"
       		),
		new PropMeta( /* prop */ new CheckBoxPropertyDescriptor(BORDER_ID, "Draw Border"),
            /* cat */ "Appearance",
            /* desc */ "Toggle border drawing for states and shapes"
            ),
		new PropMeta( /* prop */ new CheckBoxPropertyDescriptor(TRANSITION_ID, "Draw Transitions"),
           	/* cat */ "Appearance",
           	/* desc */ "Toggle transition drawing for states"
           	),
	    new PropMeta( /* prop */ new CheckBoxPropertyDescriptor(DUAL_COLOR_BACKGROUND_ID, "Dual Color Background"),
	                /* cat */ "Appearance",
	                /* desc */ "dual color background toggle"
	                ),
    };
    
	/**
	 * Builds the property-sheet rows in display order. Grid rows depend on gridOption and the grid
	 * support flags, and other rows appear only when channel discovery, presentation auto-assign
	 * or hierarchy is on, which is why those setters rebuild.
	 */
	protected void buildPropertyDescriptors(ArrayList<IPropertyDescriptor> result) 
	{   
		// Grid settings, only when the pane supports a grid
		if(supportXAxisGrid() || supportYAxisGrid())
		{
			// supportYAxisGrid returns false in this class, so only the x-axis grid rows can
			// appear for this pane.
			toPropertyDescriptor(new PropMeta( /* prop */ new ComboPropertyDescriptor("GRID_OPTION", "Grid", getGridOptions(), String.class),
			/* cat */ "Grid Definition",
			/* desc */ "Set The grid Properties"
			),result);
			// gridOption comes from the superclass; "Automatic" adds colour and major/minor
			// choices, "Custom" adds colour plus reference point and interval, and any other value
			// leaves just the Grid combo.
			if(gridOption.equals("Automatic"))
			{
				toPropertyDescriptor(new PropMeta( /* prop */ new ColorPropertyDescriptor("GRID_COLOR", "Grid Color"),
						/* cat */ "Grid Definition",
						/* desc */ "Set The grid Color"
						    ),result);
				if(supportXAxisGrid())
				{
					toPropertyDescriptor(new PropMeta( /* prop */ new ComboPropertyDescriptor("GRID_AUTO_X_OPTION_ID", "X Axis Grid", 
							new String[] { "None", "Major", "Minor" }, String.class),
							/* cat */ "Grid Definition",
							/* desc */ "X Axis Grid",null,
							null,
							null
					),result);
				}
				if(supportYAxisGrid())
				{
					toPropertyDescriptor(new PropMeta( /* prop */ new ComboPropertyDescriptor("GRID_AUTO_Y_OPTION_ID", "Y Axis Grid", 
						new String[] { "None", "Major", "Minor" }, String.class),
						/* cat */ "Grid Definition",
						/* desc */ "Y Axis Grid",null,
						null,
						null
						),result);
				}
				
			}
			else if(gridOption.equals("Custom"))
			{
				toPropertyDescriptor(new PropMeta( /* prop */ new ColorPropertyDescriptor("GRID_COLOR", "Grid Color"),
						/* cat */ "Grid Definition",
						/* desc */ "Set The grid Color"
						    ),result);
				if(supportXAxisGrid())
				{
					toPropertyDescriptor(new PropMeta( /* prop */ new TextPropertyDescriptor("GRID_CUSTOM_X_REFERENCE_ID", "X Axis Reference Point"),
							/* cat */ "Grid Definition",
							/* desc */ "Set the X Axis Reference Point",null,
							null,
							null
					),result);
					toPropertyDescriptor(new PropMeta( /* prop */ new TextPropertyDescriptor("GRID_CUSTOM_X_INTERVAL_ID", "X Axis Interval"),
							/* cat */ "Grid Definition",
							/* desc */ "Set the X Axis Interval",null,
							null,
							null
					),result);
				}
			if(supportYAxisGrid())
			{
				toPropertyDescriptor(new PropMeta( /* prop */ new TextPropertyDescriptor("GRID_CUSTOM_Y_REFERENCE_ID", "Y Axis Reference Point"),
							/* cat */ "Grid Definition",
							/* desc */ "Set the Y Axis Reference Point",null,
							null,
							null
					),result);
					toPropertyDescriptor(new PropMeta( /* prop */ new TextPropertyDescriptor("GRID_CUSTOM_Y_INTERVAL_ID", "Y Axis Interval"),
							/* cat */ "Grid Definition",
							/* desc */ "Set the Y Axis Interval",null,
							null,
							null
					),result);
				}
		
		}
	}
		
		toPropertyDescriptor(new PropMeta( /* prop */ new TextPropertyDescriptor("name", "Title"),
    		/* cat */ "Appearance",
    		/* desc */ "Set title",
    		null,
    		null,
    		titleValidator
    		),result);	
		
		toPropertyDescriptor(new PropMeta( /* prop */ new TextPropertyDescriptor("viewCategoryName", "'Open Views' Hierarchy"),
				/* cat */ "Appearance",
				/* desc */ "Set view hierarchy path name, use '/' for submenus"
				),result);
		
		toPropertyDescriptor(new PropMeta( /* prop */ new TextPropertyDescriptor("paneHelpContext", "Help Context ID"),
				/* cat */ "Help",
	    		/* desc */ "Set help context ID. Leave this property blank in order to use default help context ID based on title"
	    		),result);
		
		toPropertyDescriptor(new PropMeta( /* prop */ new TextPropertyDescriptor("refreshPeriod",  "Refresh Period"),
    		/* cat */ "Refresh",
    		/* desc */ "Set maximum refresh period in milliseconds",
    		null,
    		null,
    		IntEditorValidator.getDefault()
			), result);
		
		// Wraps the live channel list once; the wrapper is the id of the "Number of Channels" row,
		// matched by == in setPropertyValue.
		if (channelCollProp == null) {
			channelCollProp = new CollectionProperty<ChannelProperty>(getChannelProperties(), CHANNEL_NAME, new ArrayList<PropMeta>(0));
		}
    	toPropertyDescriptor(new PropMeta( /* prop */ new TextPropertyDescriptor(X_FIELD_DETECT_NAME_ID,  "Auto detect name"),
    		/* cat */ "X-Axis",
    		/* desc */ "Set auto detect name for x-axis data field",
    		/*filter*/ expertFilter,
    		/*allow*/ null,
    		/*expr*/ null
    		), result);
    	toPropertyDescriptor(new PropMeta( /* prop */ new ComboPropertyDescriptor(X_FIELD_NAME_ID,  "Data Field", fieldProvider, String.class),
    		/* cat */ "X-Axis",
    		/* desc */ "Set x-axis data field"
    		), result);
    	
	 	if(getChannelDiscovery() )
	 	{
		 	toPropertyDescriptor(new PropMeta( /* prop */ new TextPropertyDescriptor(CHANNEL_FIELD_DETECT_NAME_ID,  "Autodiscover Pattern"),
		     		/* cat */ "Y-Axis",
		     		/* desc */ "Only channel names that match this pattern are included for autodiscovery"
		     		),result);
		 	    
		 	toPropertyDescriptor(new PropMeta( /* prop */ new ComboPropertyDescriptor(CHANNEL_COLUMN_DETECT_NAME_ID,  "Autodiscover Channel Name",fieldProvider, String.class),
		     		/* cat */ "Y-Axis",
		     		/* desc */ "Field name for channels to be autodiscoverred on Y-Axis (key)"
		     		), result);
		 	toPropertyDescriptor(new PropMeta( /* prop */ new ComboPropertyDescriptor(Y_FIELD_NAME_ID,  "Autodiscover Events/States Name",fieldProvider, String.class),
		     		/* cat */ "Y-Axis",
		     		/* desc */ "Field name for states or events to be autodiscoverred on Y-Axis (data)"
		     		), result);
		 	toPropertyDescriptor(new PropMeta( /* prop */ new ComboPropertyDescriptor(DIFFSTATEFIELDNAME_ID,  "Autodiscover Events/States Name Delta",fieldProvider, String.class),
		     		/* cat */ "Y-Axis",
		     		/* desc */ "Secondary Field name for states or events to be autodiscoverred on Y-Axis (data) for showing difference"
		     		), result);
	 	} 
	 	toPropertyDescriptor(new PropMeta( /* prop */ new TextPropertyDescriptor(channelCollProp, "Number of Channels"),
    		/* cat */ "Y-Axis",
    		/* desc */ "Number of channels to plot",
    		/*filter*/ null,
    		/*allow*/ null, 
    		IntEditorValidator.getDefault()
    		), result);

		// Using the primary axes object as the id lets the sheet expand it into its own nested
		// rows.
		toPropertyDescriptor(new PropMeta( /* prop */ new PropertyDescriptor(getPrimaryAxes(), "Primary Axis"),
    		/* cat */ "X and Y Axis",
    		/* desc */ "Set axis settings"
    		),result);
		    				
		toPropertyDescriptor(propTable, result);
    	    	
		// When no mirrors exist yet they are filled from the map without a rebuild, since a build
		// is already running.
		if (stateCatCollProp == null) {
			if (stateCatMirrors.size() == 0) {
				updateStateCatMirrors(false);
			}
			stateCatCollProp = new CollectionProperty<StateCat>(stateCatMirrors, "Event Category", new ArrayList<PropMeta>(0));
		}
    	toPropertyDescriptor(new PropMeta( /* prop */ new TextPropertyDescriptor(stateCatCollProp, "Number of Categories"),
    		/* cat */ "Event Presentation",
    		/* desc */ "Set number of categories for visual representation",
    		/*filter*/ null,
    		/*allow*/ null, 
    		IntEditorValidator.getDefault()
    		), result);

    	toPropertyDescriptor(new PropMeta( /* prop */ new ComboPropertyDescriptor(LABEL_FIELD_NAME_ID, "Annotation", fieldProvider, String.class),
    		/* cat */ "Y-Axis",
    		/* desc */ "Set annotation field name"
    		), result);
    	toPropertyDescriptor(new PropMeta( /* prop */ new ComboPropertyDescriptor(TOOLTIP_ID, "Tooltip", fieldProvider, String.class),
    		/* cat */ "Y-Axis",
    		/* desc */ "Set tooltip field name"
    		), result);

        if(getAutoAssignPresentation()){
		toPropertyDescriptor(new PropMeta( /* prop */new ComboPropertyDescriptor(PRESENTATIONTYPE_FIELD_NAME_ID, "Autodiscover Presentation Type Field", fieldProvider, String.class),
	    		/* cat */ "Y-Axis",
	    		/* desc */ "presentation type field name"), result);
		toPropertyDescriptor(new PropMeta( /* prop */ new TextPropertyDescriptor(PRESENTATIONTYPE_ALIAS_ID, "Autodiscover Presentation Type Alias"),
        	/* cat */ "Y-Axis",
        	/* desc */ "Alias name to map the external names to view specific ones"
        	), result);
        }

    	toPropertyDescriptor(new PropMeta( /* prop */new ComboPropertyDescriptor(COLOR_FIELD_NAME_ID, "Scheme Field Name", fieldProvider, String.class),
    		/* cat */ "Y-Axis",
    		/* desc */ "color/shapes/icons scheme field name"
    		), result);
    	toPropertyDescriptor(new PropMeta( /* prop */new FilePropertyDescriptor(COLOR_SCHEME_FILE_ID, "Scheme File Name"),
    		/* cat */ "Y-Axis",
    		/* desc */ "color/shapes/icons scheme file"
    		), result);
    	//Sort Related:
    	toPropertyDescriptor(new PropMeta( /* prop */ new ComboPropertyDescriptor(SORT_ID, "Sorting",new String[]{SORT_NA,SORT_ASCENDING,SORT_DESCENDING},String.class),
        		/* cat */ "Y-Axis",
        		/* desc */ "Channel Name alphabetical sorting"
        		), result);

		toPropertyDescriptor(new PropMeta( /* prop */ new CheckBoxPropertyDescriptor("enableGroup", "Enable Group by Default"),
			/* cat */ "Grouping",
		    /* desc */ "Whether to enable the grouping on a grouped view or not",
		    /* filter */ expertFilter,
		    /* allow */ null,
		    /* expr */ null), result);
		toPropertyDescriptor(new PropMeta( /* prop */ new CheckBoxPropertyDescriptor("showRefresh", "Refresh"),
			/* cat */ "Toolbar Actions",
		    /* desc */ "Toggle presence of Refresh action on toolbar and context menu",
		    /* filter */ expertFilter,
		    /* allow */ null,
		    /* expr */ null), result);
		toPropertyDescriptor(new PropMeta( /* prop */ new CheckBoxPropertyDescriptor("freeze", "Freeze"),
			/* cat */ "Toolbar Actions",
		    /* desc */ "Toggle presence of Refresh action on toolbar and context menu",
		    /* filter */ expertFilter,
		    /* allow */ null,
		    /* expr */ null), result);
		toPropertyDescriptor(new PropMeta( /* prop */ new CheckBoxPropertyDescriptor("filter", "Filter"),
			/* cat */ "Toolbar Actions",
		    /* desc */ "Toggle presence of Filter action on toolbar",
		    /* filter */ expertFilter,
		    /* allow */ null,
		    /* expr */ null), result);
    	
		toPropertyDescriptor(new PropMeta( /* prop */ new CheckBoxPropertyDescriptor("find", "Find"),
			/* cat */ "Toolbar Actions",
		    /* desc */ "Toggle presence of Find action on toolbar",
		    /* filter */ expertFilter,
		    /* allow */ null,
		    /* expr */ null), result);
		toPropertyDescriptor(new PropMeta( /* prop */ new CheckBoxPropertyDescriptor("bookmark", "BookMark"),
				/* cat */ "Toolbar Actions",
		    /* desc */ "Toggle presence of BookMark action on toolbar",
		    /* filter */ expertFilter,
		    /* allow */ null,
		    /* expr */ null), result);
		toPropertyDescriptor(new PropMeta( /* prop */ new CheckBoxPropertyDescriptor("grouping", "Measurement Marker"),
	    	/* cat */ "Toolbar Actions",
		    /* desc */ "Toggle presence of Measurement Marker action on toolbar",
		    /* filter */ expertFilter,
		    /* allow */ null,
		    /* expr */ null), result);
		toPropertyDescriptor(new PropMeta( /* prop */ new CheckBoxPropertyDescriptor("measurementmark", "Grouping"),
    		/* cat */ "Toolbar Actions",
		    /* desc */ "Toggle presence of Grouping action(s) on toolbar",
		    /* filter */ expertFilter,
		    /* allow */ null,
		    /* expr */ null), result);
		toPropertyDescriptor(new PropMeta( /* prop */ new CheckBoxPropertyDescriptor("showScrollLock", "Scroll Lock"),
    		/* cat */ "Toolbar Actions",
		    /* desc */ "Toggle presence of Scroll Lock action(s) on toolbar",
		    /* filter */ expertFilter,
		    /* allow */ null,
		    /* expr */ null), result);
		
		toPropertyDescriptor(new PropMeta( /* prop */ new CheckBoxPropertyDescriptor(SHOW_TREEMODE_ID, "Tree"),
	    		/* cat */ "Toolbar Actions",
			    /* desc */ "Toggle presence of Tree/Flat mode action(s) on toolbar",
			    /* filter */ expertFilter,
			    /* allow */ null,
			    /* expr */ null), result);
		toPropertyDescriptor(new PropMeta( /* prop */ new CheckBoxPropertyDescriptor("contextMenu", "Context Menu"),
		    /* cat */ "Toolbar Actions",
	        /* desc */ "Toggle showing the context menu on right click",
	        /* filter */ expertFilter,
	        /* allow */ null,
	        /* expr */ null), result);
		toPropertyDescriptor(new PropMeta( /* prop */ new CheckBoxPropertyDescriptor("showProperties", "Properties"),
		    /* cat */ "Toolbar Actions",
	        /* desc */ "Toggle showing 'Display Properties' on toolbar",
	        /* filter */ expertFilter,
	        /* allow */ null,
	        /* expr */ null), result);
		toPropertyDescriptor(new PropMeta( /* prop */ new CheckBoxPropertyDescriptor("alreadySorted", "Already Sorted"),
				/* cat */ "X-Axis",
				/* desc */ "Disable index building",
				/*filter*/ expertFilter,
				/*allow*/ null,
				/*expr*/ null
		), result);
		
		toPropertyDescriptor(new PropMeta (/*prop*/ new CheckBoxPropertyDescriptor(SHOW_TOOLTIPS_ID, "Show Tooltips"),
				/*cat*/ "Appearance",
				/*desc*/ "Control whether or not show tooltips inside the graph",
		/*filter*/ expertFilter,
		/*allow*/ null,
		/*expr*/ null
		), result);
		
		if(getHierarchical())
		{
			toPropertyDescriptor(new PropMeta( /* prop */ new TextPropertyDescriptor(GROUPING_SEPARATOR_ID, "Hierarchical Separator"),
					/* cat */ "Appearance",
					/* desc */ "Separator characters to use for grouping Y-Axis values",
					null,
					null,
					null), result);
		
		}
    }
	/*
	 * Custom Property Descriptor to handle files. Used for Color Scheme for now.
	 */
	public static class FilePropertyDescriptor extends TextPropertyDescriptor {

		public FilePropertyDescriptor(Object id, String displayName) {
			super(id, displayName);
		}

		/*
		 * @see TextPropertyDescriptor#setCategory
		 */
		public void setCategory(String category) {
			super.setCategory(category);
		}

		/*
		 * @see TextPropertyDescriptor#setDescription
		 */
		public void setDescription(String description) {
			super.setDescription(description);
		}

		/**
		 * Uses FileCellEditor, a file chooser on the colour-scheme folder, in place of the default
		 * text editor, and keeps any validator that has been set.
		 */
		public CellEditor createPropertyEditor(Composite parent) {
			CellEditor editor = new FileCellEditor(this, parent);
			if (getValidator() != null)
				editor.setValidator(getValidator());
			return editor;
		}

	}

	/**
	 * Dispatches on the id with equals and passes unknown ids to the superclass. Label width is
	 * returned as a String because it is edited as text, and short form as an Integer index.
	 */
	public Object getPropertyValue(Object id) 
	{   
		if (id.equals(STATE_DETECT_ID)) {
			return getStateDetect();
		} else if (id.equals(CHANNEL_DISCOVERY_ID)) {
			return getChannelDiscovery();
		} else if (id.equals(CROSS_LINES_TRACE_ID)) {
			return getCrossLinesTrace();
		} else if (id.equals(LABEL_FIELD_NAME_ID)) {
			return getLabelFieldName();
		} else if (id.equals(TOOLTIP_ID)) {
			return getTooltip();
		} else if (id.equals(PRESENTATIONTYPE_FIELD_NAME_ID)) {
			return getPresentationTypeFieldName();
		} else if (id.equals(PRESENTATIONTYPE_ALIAS_ID)) {
			return getPresentationTypeAlias();
		} else if (id.equals(COLOR_FIELD_NAME_ID)) {
			return getColorFieldName();
		} else if (id.equals(COLOR_SCHEME_FILE_ID)) {
			return getColorSchemeFile();
		} else if (id.equals(GROUPING_SEPARATOR_ID)) {
			return getGroupingSeparator();
		} else if (id.equals(X_FIELD_DETECT_NAME_ID)) {
			return getXFieldDetectName();
		} else if (id.equals(X_FIELD_NAME_ID)) {
			return getXFieldName();
		} else if (id.equals(Y_FIELD_NAME_ID)) {
			return getYFieldName();
		} else if (id.equals(DIFFSTATEFIELDNAME_ID)) {
			return getDiffStateFieldName();
		} else if (id.equals(CHANNEL_FIELD_DETECT_NAME_ID)) {
			return getChannelFieldDetectName();
		} else if (id.equals(CHANNEL_COLUMN_DETECT_NAME_ID)) {
			return getChannelColumnDetectName();

		} else if (id.equals(BACKGROUND_RGB_ID)) {
			return getBackgroundRGB();
		} else if (id.equals(FOREGROUND_RGB_ID)) {
			return getForegroundRGB();
		} else if (id.equals(SHOW_LEGEND_ID)) {
			return getShowLegend();
		} else if (id.equals(HIERARCHICAL_ID)) {
			return getHierarchical();
		} else if (id.equals(AUTOASSIGNPRESENTATION_ID)) {
			return getAutoAssignPresentation();
		} else if (id.equals(BORDER_ID)) {
			return getBorder();
		} else if (id.equals(TRANSITION_ID)) {
			return getTransition();
		} else if (id.equals(DUAL_COLOR_BACKGROUND_ID)) {
			return isDualColorBackGround();
		} else if (id.equals(VISIBLEX_ID)) {
			return getVisibleX();
		} else if (id.equals(VISIBLEY_ID)) {
			return getVisibleY();
		} else if (id.equals(DISPLAY_FORMAT_ID)) {
			return getDisplayFormat();
		} else if (id.equals(SCALE_ID)) {
			return getScale();
		} else if (id.equals(RELATIVE_LABEL_ID)) {
			return getRelativeLabel();
		} else if (id.equals(TITLEX_ID)) {
			return getTitleX();
		} else if (id.equals(TITLEY_ID)) {
			return getTitleY();
		} else if (id.equals(UNIT_ID)) {
			return getUnit();
		} else if (id.equals(LABEL_WIDTH_ID)) {
			return String.valueOf(this.getLabelWidth());
		} else if (id.equals(LABEL_SHORT_FORM_ID)) {
			return new Integer(getLabelShortForm());
		} else if (id.equals(DESCRIPTION_ID)) {
			return getDescription();
		}else if (id.equals(SORT_ID)) {
			return getSort();
		}else if (id.equals(SHOW_TOOLTIPS_ID)){
          return getShowTooltips();
		}else if (id.equals(SHOW_TREEMODE_ID)){
	    	return getShowTreeMode();
	    }else
			return super.getPropertyValue(id);
		
	}
	@Override
	public Object getDefaultPropertyValue(Object id) {
		if (id.equals(STATE_DETECT_ID)) {
			return getStateDetectDefault();
		} else if (id.equals(CHANNEL_DISCOVERY_ID)) {
			return getChannelDiscoveryDefault();
		} else if (id.equals(CROSS_LINES_TRACE_ID)) {
			return getCrossLinesTraceDefault();
		} else if (id.equals(LABEL_FIELD_NAME_ID)) {
			return getLabelFieldNameDefault();
		} else if (id.equals(TOOLTIP_ID)) {
			return getTooltipDefault();
		} else if (id.equals(PRESENTATIONTYPE_FIELD_NAME_ID)) {
			return getPresentationTypeFieldNameDefault();
		}else if (id.equals(PRESENTATIONTYPE_ALIAS_ID)) {
			return getPresentationTypeAliasDefault();
		} else if (id.equals(COLOR_FIELD_NAME_ID)) {
			return getColorFieldNameDefault();
		} else if (id.equals(COLOR_SCHEME_FILE_ID)) {
			return getColorSchemeFileDefault();
		} else if (id.equals(GROUPING_SEPARATOR_ID)) {
			return getGroupingSeparatorDefault();
		} else if (id.equals(X_FIELD_DETECT_NAME_ID)) {
			return getXFieldDetectNameDefault();
		} else if (id.equals(X_FIELD_NAME_ID)) {
			return getXFieldNameDefault();
		} else if (id.equals(Y_FIELD_NAME_ID)) {
			return getYFieldNameDefault();
		} else if (id.equals(DIFFSTATEFIELDNAME_ID)) {
			return getDiffStateFieldNameDefault();
		} else if (id.equals(CHANNEL_FIELD_DETECT_NAME_ID)) {
			return getChannelFieldDetectNameDefault();
		} else if (id.equals(CHANNEL_COLUMN_DETECT_NAME_ID)) {
			return getChannelColumnDetectNameDefault();
		} else if (id.equals(BACKGROUND_RGB_ID)) {
			return getBackgroundRGBDefault();
		} else if (id.equals(FOREGROUND_RGB_ID)) {
			return getForegroundRGBDefault();
		} else if (id.equals(SHOW_LEGEND_ID)) {
			return getShowLegendDefault();
		} else if (id.equals(HIERARCHICAL_ID)) {
			return getHierarchicalDefault();
		} else if (id.equals(AUTOASSIGNPRESENTATION_ID)) {
			return getAutoAssignPresentationDefault();
		} else if (id.equals(BORDER_ID)) {
			return getBorderDefault();
		} else if (id.equals(TRANSITION_ID)) {
			return getTransitionDefault();
		} else if (id.equals(DUAL_COLOR_BACKGROUND_ID)) {
			return getDualColorBackGroundDefault();
		} else if (id.equals(VISIBLEX_ID)) {
			return getVisibleXDefault();
		} else if (id.equals(VISIBLEY_ID)) {
			return getVisibleYDefault();
		} else if (id.equals(DISPLAY_FORMAT_ID)) {
			return getDisplayFormatDefault();
		} else if (id.equals(SCALE_ID)) {
			return getScaleDefault();
		} else if (id.equals(RELATIVE_LABEL_ID)) {
			return getRelativeLabelDefault();
		} else if (id.equals(TITLEX_ID)) {
			return getTitleXDefault();
		} else if (id.equals(TITLEY_ID)) {
			return getTitleYDefault();
		} else if (id.equals(UNIT_ID)) {
			return getUnitDefault();
		} else if (id.equals(LABEL_WIDTH_ID)) {
			return String.valueOf(getLabelWidthDefault());
		} else if (id.equals(LABEL_SHORT_FORM_ID)) {
			return new Integer(getLabelShortFormDefault());
		} else if (id.equals(DESCRIPTION_ID)) {
			return getDescriptionDefault();
		}else if (id.equals(SORT_ID)) {
			return getSortDefault();
		}else if (id.equals(SHOW_TOOLTIPS_ID)){
          return getShowTooltipsDefault();
		}else if (id.equals(SHOW_TREEMODE_ID)){
	    	return getShowTreeModeDefault();
	    } else
			return super.getDefaultPropertyValue(id);
	}	

	/**
	 * Values are cast to the type each id expects, so a mismatched value throws
	 * ClassCastException. The two collection ids are compared by reference instead.
	 */
	public void setPropertyValue(Object id, Object value)
	{
	    if (id.equals(STATE_DETECT_ID)) {
	    	setStateDetect(((Boolean)value).booleanValue());
		} else if (id.equals(CHANNEL_DISCOVERY_ID)) {
			setChannelDiscovery(((Boolean)value).booleanValue());
		} else if (id.equals(CROSS_LINES_TRACE_ID)) {
			setCrossLinesTrace(((Boolean)value).booleanValue());
		} else if (id.equals(LABEL_FIELD_NAME_ID)) {
	    	setLabelFieldName((String)value);
    	} else if (id.equals(TOOLTIP_ID)) {
    		setTooltip((String)value);
    	} else if (id.equals(PRESENTATIONTYPE_FIELD_NAME_ID)) {
    		setPresentationTypeFieldName((String)value);
    	} else if (id.equals(PRESENTATIONTYPE_ALIAS_ID)) {
    		setPresentationTypeAlias((String)value);
    	} else if (id.equals(COLOR_FIELD_NAME_ID)) {
	    	setColorFieldName((String)value);
    	} else if (id.equals(COLOR_SCHEME_FILE_ID)) {
	    	setColorSchemeFile((String)value);
    	} else if (id.equals(GROUPING_SEPARATOR_ID)) {
	    	setGroupingSeparator((String)value);

		} else if (id == stateCatCollProp) {
			if (!(value instanceof String)) {
				return;
			}
			try {
				// The count of categories is the size of stateCatMirrors, which matches the map
				// after each update.
				int oldCount = stateCatMirrors.size();
				int newCount = FmtUtil.parseInt((String)value);
				if (newCount != oldCount) {
					if (newCount == 0) {
						setStateCategoryMap(null);
					} else if (newCount > oldCount) {
						for (int i = oldCount; i < newCount; i++) {
							// New categories are named after their position: growing from 2 to 4
							// adds "Category_3" and "Category_4". An existing category with such a
							// name has its list replaced by an empty one.
							addStateCategory("Category_" + (i + 1), new ArrayList<EventPresentationProperty>());
						}
					} else if (newCount < oldCount) {
						// Names are gathered before removal because every removeStateCategory call
						// rebuilds stateCatMirrors, which would shift the indices being read.
						ArrayList<String> x = new ArrayList<String>(oldCount - newCount);
						for (int i = newCount; i < oldCount; i++) {
							x.add(stateCatMirrors.get(i).name);
						}
						for (int i = 0; i < x.size(); i++) {
							removeStateCategory(x.get(i));
						}
					}
					firePropertyChange(this,
							STATE_VALUE_PROPS_ID, null, null); // no value change info needed
				}
			} catch (NumberFormatException e) {
			}
			
	    } else if (id.equals(X_FIELD_DETECT_NAME_ID)) {
	    	setXFieldDetectName((String)value);
	    } else if (id.equals(X_FIELD_NAME_ID)) {
	    	setXFieldName((String)value);
	    } else if (id.equals(Y_FIELD_NAME_ID)) {
	    	setYFieldName((String)value);
		}else if (id.equals(DIFFSTATEFIELDNAME_ID)) {
	    	setDiffStateFieldName((String)value);
	    } else if (id.equals(CHANNEL_FIELD_DETECT_NAME_ID)) {
	    	setChannelFieldDetectName((String)value);
	    } else if (id.equals(CHANNEL_COLUMN_DETECT_NAME_ID)) {
	    	setChannelColumnDetectName((String)value);
	    } else if (id == channelCollProp) {
	    	// A Collection, or a CollectionProperty holding one, replaces all channels through
	    	// setChannelProperties; only a String is taken as a new count.
	    	Object x = value;
			// An assigned collection replaces all channels. It is read from x, so a
			// CollectionProperty passed in supplies its own collection.
			if (x instanceof CollectionProperty)
				x = ((CollectionProperty)value).getCollection();
			if (x instanceof Collection) {
				setChannelProperties(
					new ArrayList<ChannelProperty>( (Collection)x));
				return;
			}
			if (!(value instanceof String)) {
				return;
			}
			try {
				ArrayList<ChannelProperty> list = getChannelProperties();
				int oldCount = list.size();
				int newCount = FmtUtil.parseInt((String)value);
				if (newCount != oldCount) {
					if (newCount == 0) {
						// Zero unhooks every channel before clearing, as the shrink branch does
						// for each removed channel.
						for (int i = 0; i < list.size(); i++)
							unhookChannelProperty(list.get(i));
						list.clear();
					} else if (newCount > oldCount) {
						int diff = newCount - oldCount;
						while (--diff >= 0) {
							// New channels are created without a name, so they do not pick up
							// settings from the manual channel map.
							ChannelProperty p = createChannelProperty(null);
							hookChannelProperty(p);
							list.add(p);
						}
					} else if (newCount < oldCount) {
						while (--oldCount >= newCount) {
							unhookChannelProperty(list.remove(oldCount));
						}
					}
					firePropertyChange(this,
						CHANNEL_PROPS_ID, null, null); // no value change info needed
				}
			} catch (NumberFormatException e) {
			}
	    } else if (id.equals(BACKGROUND_RGB_ID)) {
	    	setBackgroundRGB((RGB)value);
	    } else if (id.equals(FOREGROUND_RGB_ID)) {
	    	setForegroundRGB((RGB)value);
		} else if (id.equals(SHOW_LEGEND_ID)) {
			setShowLegend(((Boolean)value).booleanValue());
		} else if (id.equals(HIERARCHICAL_ID)) {
			setHierarchical(((Boolean)value).booleanValue());
		} else if (id.equals(BORDER_ID)) {
			setBorder(((Boolean)value).booleanValue());
		} else if (id.equals(TRANSITION_ID)) {
			setTransition(((Boolean)value).booleanValue());
		} else if (id.equals(DUAL_COLOR_BACKGROUND_ID)) {
			setDualColorBackGround(((Boolean)value).booleanValue());
		} else if (id.equals(AUTOASSIGNPRESENTATION_ID)) {
			setAutoAssignPresentation(((Boolean)value).booleanValue());
		}else if (id.equals(VISIBLEX_ID)) {
			setVisibleX(((Boolean)value).booleanValue());
		} else if (id.equals(VISIBLEY_ID)) {
			setVisibleY(((Boolean)value).booleanValue());
		} else if (id.equals(DISPLAY_FORMAT_ID)) {
			setDisplayFormat((String)value);
		} else if (id.equals(DESCRIPTION_ID)) {
			setDescription((String)value);
		} else if (id.equals(SCALE_ID)) {
			setScale((String)value);
		} else if (id.equals(RELATIVE_LABEL_ID)) {
			setRelativeLabel(((Boolean)value).booleanValue());
		} else if (id.equals(TITLEX_ID)) {
			setTitleX((String)value);
		} else if (id.equals(TITLEY_ID)) {
			setTitleY((String)value);
		} else if (id.equals(LABEL_WIDTH_ID)) {
			try {
				// The text is parsed with FmtUtil; a value that does not parse leaves the width
				// unchanged.
				int w = FmtUtil.parseInt((String)value);
				setLabelWidth(w);
			} catch (NumberFormatException e) {
			}
		} else if (id.equals(LABEL_SHORT_FORM_ID)) {
			setLabelShortForm(((Integer)value).intValue());
		} else if (id.equals(UNIT_ID)) {
			setUnit((String)value);
		}else if(id.equals(SORT_ID)){
		    setSort((String)value);
		}else if(id.equals(SHOW_TOOLTIPS_ID)){
	    	// Accepts either a Boolean or its text form; Boolean.valueOf turns any string other
	    	// than "true" (ignoring case) into false.
	    	Boolean bool=false;
	    	if(value instanceof String){bool=Boolean.valueOf((String)value);}
	    	else{bool=(Boolean)value;}
	    	setShowTooltips(bool);
	    }else if(id.equals(SHOW_TREEMODE_ID)){
	    	Boolean bool=false;
	    	if(value instanceof String){bool=Boolean.valueOf((String)value);}
	    	else{bool=(Boolean)value;}
	    	setShowTreeMode(bool);
	    }else
			super.setPropertyValue(id, value);
	}

	@Override
	protected Object getActionFilter() {
		return actionFilter;
	}

	/**
	 * Ignores null and unchanged names. Besides storing the name and clearing the cached index and
	 * type, it sets the y axis title default to the name and the display-format default to the
	 * format of the field at getYFieldIndex, else "Decimal".
	 */
	public void setLabelFieldName(String value) {
		if (value != null && (labelFieldName == null || !labelFieldName.equals(value))) {
			String old = labelFieldName;
			labelFieldName = value;
			labelFieldIndex = -2;
			labelFieldType = null; // enforce an update
			AxisProp ap = getPrimaryAxes().getYAxis();
			ap.changeTitleDefault(labelFieldName);
			String format = displayFormats[0];
			IContentProvider p = getContentProvider();
			if (p != null) {
				IDataProvider.IFormat fmt = p.getDataProvider().getFormat(p.getInput());
				if (fmt != null) {
					int x = getYFieldIndex();
					if (AbstractDataProvider.isValidFieldIndex(x))
						format = fmt.getDisplayFormat(x).toString();
				}
			}
			ap.changeDisplayFormatDefault(format);
			firePropertyChange(this, LABEL_FIELD_NAME_ID, old, labelFieldName);
		}
	}
	public String getLabelFieldName() {
		return labelFieldName;
	}
	public final String getLabelFieldNameDefault() {
		return labelFieldNameDefault;
	}
	/**
	 * Returns the cached index while it is defined; otherwise resolves labelFieldName through the
	 * content provider, caching whatever comes back. Without a provider the stored value is
	 * returned unchanged.
	 */
	int getLabelFieldIndex() {
		if (AbstractDataProvider.isDefinedFieldIndex(labelFieldIndex))
			return labelFieldIndex; // common
		IContentProvider p = getContentProvider();
		if (p != null) {
			labelFieldIndex = p.getDataProvider().getFieldIndex2(p.getInput(), labelFieldName);
		}
		return labelFieldIndex;
	}
	/**
	 * Until setLabelFieldName runs the field holds Class.class, which is returned as is. After a
	 * reset it returns null for an invalid index, otherwise asks the data format for the field's
	 * type and caches it.
	 */
	public Class<?> getLabelFieldType() {
		if (labelFieldType != null)
			return labelFieldType;
		int index = getLabelFieldIndex();
		if (!AbstractDataProvider.isValidFieldIndex(index))
			return null;
		IContentProvider p = getContentProvider();
		if (p != null) {
			IDataProvider.IFormat fmt = p.getDataProvider().getFormat(p.getInput());
			if (fmt != null) {
				labelFieldType = fmt.getFieldType(index);
			}
		}
		return labelFieldType;
	}
	
	
	
	
	
	
	public String getColorFieldName() {
		return colorFieldName;
	}
	public String getColorFieldNameDefault() {
		return colorFieldNameDefault;
	}
	/**
	 * Ignores null and unchanged names; resetting index to -2 and type to null makes the next
	 * lookups resolve the new name.
	 */
	public void setColorFieldName(String value) {
		if (value != null && (colorFieldName == null || !colorFieldName.equals(value))) {
			String old = colorFieldName;
			colorFieldName = value;
			colorFieldIndex = -2;
			colorFieldType = null; // enforce an update
			firePropertyChange(this, COLOR_FIELD_NAME_ID, old, colorFieldName);
		}
	}
	int getColorFieldIndex() {
		if (AbstractDataProvider.isDefinedFieldIndex(colorFieldIndex))
			return colorFieldIndex; // common
		IContentProvider p = getContentProvider();
		if (p != null) {
			colorFieldIndex = p.getDataProvider().getFieldIndex2(p.getInput(), colorFieldName);
		}
		return colorFieldIndex;
	}
	public Class<?> getColorFieldType() {
		if (colorFieldType != null)
			return colorFieldType;
		int index = getColorFieldIndex();
		if (!AbstractDataProvider.isValidFieldIndex(index))
			return null;
		IContentProvider p = getContentProvider();
		if (p != null) {
			IDataProvider.IFormat fmt = p.getDataProvider().getFormat(p.getInput());
			if (fmt != null) {
				colorFieldType = fmt.getFieldType(index);
			}
		}
		return colorFieldType;
	}
	public String getColorSchemeFile() {
		return colorSchemeFile;
	}
	public String getColorSchemeFileDefault() {
		return colorSchemeFileDefault;
	}
	/**
	 * Stores the path and replaces the scheme with whatever Utils.loadColorScheme returns; no
	 * property-change event is fired.
	 */
	public void setColorSchemeFile(String colorSchemeFile) {
		this.colorSchemeFile = colorSchemeFile;
		this.colorScheme = Utils.loadColorScheme(colorSchemeFile);
	}
	
	HashMap<String, RGB> colorScheme = new HashMap<String, RGB>();
	static final RGB grey = new RGB(0x99, 0x99, 0x99); // light grey
	/**
	 * Looks the state name up in the loaded scheme; a state with no entry, or any state before a
	 * scheme is loaded, gets light grey.
	 */
	public RGB getColor(String state) {
		if(colorScheme.containsKey(state))
			return colorScheme.get(state);
		else
			return grey;
	}
	public boolean colorSchemeIsDefined(){
		if(colorScheme.size()>0)
			return true;
		else
			return false;
	}
	
	
	
	static final String GROUPING_SEPARATOR_ID = "groupingSeparator";
	private final String groupingSeparatorDefault = ".";
	private String groupingSeparator = groupingSeparatorDefault;
	

	
	
	/**
	 * Builds a new tree from the visible channels only, each under its hierarchy category when
	 * set, otherwise its field name, split by the grouping separator when hierarchy is on.
	 */
	public void rebuildChannelPropertyTree()
	{

		// Calculate the Channel property tree.
		ChannelNode newRoot = new ChannelNode(null,null,null,null,null);
		ArrayList<ChannelProperty> flatProps = getChannelProperties(true);
		try {
			for(ChannelProperty channelProperty : flatProps)
			{
				String name = channelProperty.getFieldName();
				if(channelProperty.isHierarchyCategorySet())
				{
					name = channelProperty.getHierarchyCategory();
				}

				//Copy the Event Properties reference into the ChannelNode:
				ArrayList<EventPresentationProperty> states = null;
				 // The node gets the category's live list, or null when the channel's category
				 // name has no entry.
				 String stateCategory = channelProperty.getStateCategoryName();
				 states = getStateCategory(stateCategory);
				newRoot.addChild(newRoot, name,channelProperty,getGroupingSeparator(),getHierarchical(),states);
			}

			//Now Copy the State to the channel property root.
			ChannelNode.CopyState(channelPropertyRoot, newRoot);
			//Now set the channel property root:
			setChannelPropertyRoot(newRoot);
		} catch (Exception e) {
		}
	}
    private ChannelNode channelPropertyRoot = new ChannelNode(null,null,null,null,null);
    static final String AXES_PROPS_ID = "axesProps";
    public ChannelNode getChannelPropertyRoot() {
			return channelPropertyRoot;
	}  

	public void setChannelPropertyRoot(ChannelNode channelPropertyRoot) {
			this.channelPropertyRoot = channelPropertyRoot;
	}
    public boolean getHierarchical() {
		return hierarchical;
    }
    public boolean getHierarchicalDefault() {
		return false;
    }

    /**
     * Fires and rebuilds descriptors even when the value is unchanged; the rebuild adds or drops
     * the Hierarchical Separator row.
     */
    public void setHierarchical(boolean hierarchical) {
    	boolean old = this.hierarchical;
		this.hierarchical = hierarchical;
		firePropertyChange(this, HIERARCHICAL_ID,
        		 Boolean.valueOf(old), Boolean.valueOf(this.hierarchical));
		rebuildPropertyDescriptors();
    }
    
    public boolean getBorder() {
		return border;
    }
    public boolean getBorderDefault() {
		return borderDefault;
    }

    public void setBorder(boolean border) {
    	boolean old = this.border;
    	this.border = border;
		firePropertyChange(this, BORDER_ID,
        		 Boolean.valueOf(old), Boolean.valueOf(this.border));
    }
    
    public boolean getTransition() {
		return transition;
    }
    public boolean getTransitionDefault() {
		return transitionDefault;
    }

    public void setTransition(boolean transition) {
    	boolean old = this.transition;
    	this.transition = transition;
		firePropertyChange(this, TRANSITION_ID,
        		 Boolean.valueOf(old), Boolean.valueOf(this.transition));
    }
    

    /**
     * True only with hierarchy on and a non-empty separator; an empty separator turns grouping off
     * even in hierarchical mode.
     */
    public boolean isGroupingEnabled()
    {
    	if(hierarchical && groupingSeparator.length()!=0)
    	{
    		return true;
    	}
    	else
    	{
    		return false;
    	}
    }
	public String getGroupingSeparator() {
		return groupingSeparator;
	}
	public String getGroupingSeparatorDefault() {
		return groupingSeparatorDefault;
	}
	public void setGroupingSeparator(String groupingSeparator) {
		String old = this.groupingSeparator;
    	this.groupingSeparator = groupingSeparator;
		firePropertyChange(this, GROUPING_SEPARATOR_ID,
				old, this.groupingSeparator);
	}

	/**
	 * Adapter through which every x-axis TimeSequenceRange reads data. It reads the pane's
	 * contentProvider field on each call, so it follows later provider changes, and its index is
	 * the x field index.
	 */
	class XRangeContentProvider implements ITContentProvider 
	{
		public AbstractDataProvider getDataProvider() 
		{
			return contentProvider.getDataProvider();
		}
		public Object getInput() 
		{
			return contentProvider.getInput();
		}
		public int getIndex() 
		{
			return getXFieldIndex();
		}
	}

	/**
	 * Zero and the current count are ignored. Growing creates and hooks new axes at the end;
	 * shrinking unhooks and removes from the end, so the primary axes at index 0 stays while any
	 * remain.
	 */
	void setAxesCount(int value) {
		int oldCount = getAxesCount();
		if (oldCount == value) return;
		if (value == 0) return;
		ArrayList<AxesProp> list = getAxesProps();
		if (value > oldCount) {
			int diff = value - oldCount;
			while (--diff >= 0) {
				AxesProp p = createAxesProp();
				hookAxesProp(p);
				list.add(p);
			}
		} else if (value < oldCount) {
			while (--oldCount >= value) {
				unhookAxesProp(list.remove(oldCount));
			}
		}
		// The event carries the live list as its new value and null as the old one.
		firePropertyChange(this, AXES_PROPS_ID, null, list);
	}
	int getAxesCount() {
		return getAxesProps().size();
	}
	public ArrayList<AxesProp> getAxesProps() {
		return axesProps;
	}
	public void setAxesProps(ArrayList<AxesProp> axesProps) {
		this.axesProps = axesProps;
	}

	protected ArrayList<AxesProp> axesProps = new ArrayList<AxesProp>(2);
	/**
	 * Display format choices; index 0, "Decimal", is the fallback used when no field format is
	 * found.
	 */
	protected static String[] displayFormats = { "Decimal", "Hex", "Scientific" };
	protected static final String CHANNEL_PROPS_ID = "channelProperties";
	private static final String CHANNEL_NAME = "Channel";
	public transient CollectionProperty<ChannelProperty> channelCollProp;
	static final String X_FIELD_DETECT_NAME_ID = "xFieldDetectName";

	/**
	 * Returns the visible channel properties.
	 */
	public synchronized ArrayList<ChannelProperty> getChannelProperties(boolean visible) {
		// Collects only non-null visible channels from an array snapshot of the list; if anything
		// throws, the live list is returned instead.
		ArrayList<ChannelProperty> list = getChannelProperties();
		try {
			int size = list.size();
			ChannelProperty[] cps = list.toArray(new ChannelProperty[size]);
			ArrayList<ChannelProperty> result = new ArrayList<ChannelProperty>(list.size());
			for (int i = 0; i < cps.length; i++) {
				ChannelProperty cp = cps[i];
				if (cp != null && cp.getVisible())
					result.add(cp);
			}
			return result;
		} catch (Exception e) {
			return list;
		}
	}

	private final String xFieldDetectNameDefault = emptyString;
	private String xFieldDetectName = xFieldDetectNameDefault;
	static final String X_FIELD_NAME_ID = "xFieldName";
	private final String xFieldNameDefault = emptyString;
	private String xFieldName = xFieldNameDefault;
	private Class<?> xFieldType = Class.class;
	static final String CHANNEL_FIELD_DETECT_NAME_ID = "channelFieldDetectName";
	private final String channelFieldDetectNameDefault = emptyString;
	private String channelFieldDetectName = channelFieldDetectNameDefault;
	static final String Y_FIELD_NAME_ID = "yFieldName";
	private final String yFieldNameDefault = emptyString;
	private String yFieldName = yFieldNameDefault;
	private Class<?> yFieldType = Class.class;
	static final String CHANNEL_COLUMN_DETECT_NAME_ID = "channelColumnDetectName";
	private final String channelColumnDetectNameDefault = emptyString;
	private String channelColumnDetectName = channelColumnDetectNameDefault;
	private Class<?> channelColumnDetectType = Class.class;
	/**
	 * Cached y and channel-column indices; null means not looked up yet, and they are transient so
	 * they are not carried into serialised state.
	 */
	transient Integer yfIndex;
	transient Integer ccdIndex;

	/**
	 * Clears the cached y and channel-column indices so they are resolved again against the
	 * current format.
	 */
	@Override
	protected void updateFieldIndex() {
		super.updateFieldIndex();
		yfIndex = null;
		ccdIndex = null;
	}

	public void setXFieldDetectName(String value) {
		if (value != null && (xFieldDetectName == null || !xFieldDetectName.equals(value))) {
			String old = xFieldDetectName;
			xFieldDetectName = value;
			firePropertyChange(this, X_FIELD_DETECT_NAME_ID, old, xFieldDetectName);
		}
	}
	public String getXFieldDetectName() {
		return xFieldDetectName;
	}
	public final String getXFieldDetectNameDefault() {
		return xFieldDetectNameDefault;
	}

	/**
	 * Same pattern as the y setter but for the x axis: updates its title default and
	 * display-format default from the x field's format, else "Decimal".
	 */
	public void setXFieldName(String value) {
		if (value != null && (xFieldName == null || !xFieldName.equals(value))) {
			String old = xFieldName;
			xFieldName = value;
			xFieldType = null; // enforce an update
			AxisProp ap = getPrimaryAxes().getXAxis();
			ap.changeTitleDefault(xFieldName);
			String format = displayFormats[0];
			IContentProvider p = getContentProvider();
			if (p != null) {
				IDataProvider.IFormat fmt = p.getDataProvider().getFormat(p.getInput());
				if (fmt != null) {
					int x = getXFieldIndex();
					if (AbstractDataProvider.isValidFieldIndex(x))
						format = fmt.getDisplayFormat(x).toString();
				}
			}
			ap.changeDisplayFormatDefault(format);
			firePropertyChange(this, X_FIELD_NAME_ID, old, xFieldName);
		}
	}
	public String getXFieldName() {
		return xFieldName;
	}
	public final String getXFieldNameDefault() {
		return xFieldNameDefault;
	}
	/**
	 * Not cached: each call resolves xFieldName again, and -2 is returned when there is no
	 * provider.
	 */
	@Override
	public int getXFieldIndex() {
		IContentProvider p = getContentProvider();
		if (p == null)
			return -2;
		return p.getDataProvider().getFieldIndex2(p.getInput(), xFieldName);
	}
	public Class<?> getXFieldType() {
		if (xFieldType != null)
			return xFieldType;
		int index = getXFieldIndex();
		if (!AbstractDataProvider.isValidFieldIndex(index))
			return null;
		IContentProvider p = getContentProvider();
		if (p != null) {
			IDataProvider.IFormat fmt = p.getDataProvider().getFormat(p.getInput());
			if (fmt != null) {
				xFieldType = fmt.getFieldType(index);
			}
		}
		return xFieldType;
	}

	public String getYFieldName() {
		return yFieldName;
	}
	public final String getYFieldNameDefault() {
		return yFieldNameDefault;
	}
	/**
	 * Cached until the field name or the format changes.
	 */
	int getYFieldIndex() {
		// Once cached the index is reused until setYFieldName or updateFieldIndex clears it;
		// without a provider -2 is returned and nothing is cached.
		if (yfIndex != null)
			return yfIndex;
		IContentProvider p = getContentProvider();
		if (p == null)
			return -2;
		yfIndex = p.getDataProvider().getFieldIndex2(p.getInput(), yFieldName);
		return yfIndex;
	}
	public Class<?> getYFieldType() {
		if (yFieldType != null)
			return yFieldType;
		int index = getYFieldIndex();
		if (!AbstractDataProvider.isValidFieldIndex(index))
			return null;
		IContentProvider p = getContentProvider();
		if (p != null) {
			IDataProvider.IFormat fmt = p.getDataProvider().getFormat(p.getInput());
			if (fmt != null) {
				yFieldType = fmt.getFieldType(index);
			}
		}
		return yFieldType;
	}

	public final String getChannelColumnDetectNameDefault() {
		return channelColumnDetectNameDefault;
	}
	/**
	 * Also drives the y axis title and display-format defaults, using the channel-column field's
	 * own format when its index is valid.
	 */
	public void setChannelColumnDetectName(String value) {
		if (value != null && (channelColumnDetectName == null || !channelColumnDetectName.equals(value))) {
			String old = channelColumnDetectName;
			channelColumnDetectName = value;
			channelColumnDetectType = null; // enforce an update
			ccdIndex = null;
			AxisProp ap = getPrimaryAxes().getYAxis();
			ap.changeTitleDefault(channelColumnDetectName);
			String format = displayFormats[0];
			IContentProvider p = getContentProvider();
			if (p != null) {
				IDataProvider.IFormat fmt = p.getDataProvider().getFormat(p.getInput());
				if (fmt != null) {
					int x = getChannelColumnDetectIndex();
					if (AbstractDataProvider.isValidFieldIndex(x))
						format = fmt.getDisplayFormat(x).toString();
				}
			}
			ap.changeDisplayFormatDefault(format);
			firePropertyChange(this, CHANNEL_COLUMN_DETECT_NAME_ID, old, channelColumnDetectName);
		}
	}
	public String getChannelColumnDetectName() {
		return channelColumnDetectName;
	}
	public final String getChannelColumnDetectDefault() {
		return channelColumnDetectNameDefault;
	}
	/**
	 * Cached like the y index.
	 */
	int getChannelColumnDetectIndex() {
		if (ccdIndex != null)
			return ccdIndex;
		IContentProvider p = getContentProvider();
		if (p == null)
			return -2;
		ccdIndex = p.getDataProvider().getFieldIndex2(p.getInput(), channelColumnDetectName);
		return ccdIndex;
	}
	public Class<?> getChannelColumnDetectType() {
		if (channelColumnDetectType != null)
			return channelColumnDetectType;
		int index = getChannelColumnDetectIndex();
		if (!AbstractDataProvider.isValidFieldIndex(index))
			return null;
		IContentProvider p = getContentProvider();
		if (p != null) {
			IDataProvider.IFormat fmt = p.getDataProvider().getFormat(p.getInput());
			if (fmt != null) {
				channelColumnDetectType = fmt.getFieldType(index);
			}
		}
		return channelColumnDetectType;
	}

	public void setChannelFieldDetectName(String value) {
		if (value != null && (channelFieldDetectName == null || !channelFieldDetectName.equals(value))) {
			String old = channelFieldDetectName;
			channelFieldDetectName = value;
			firePropertyChange(this, CHANNEL_FIELD_DETECT_NAME_ID, old, channelFieldDetectName);
		}
	}
	public String getChannelFieldDetectName() {
		return channelFieldDetectName;
	}
	public final String getChannelFieldDetectNameDefault() {
		return channelFieldDetectNameDefault;
	}

	/**
	 * A null list is ignored. Current channels are unhooked and cleared, then the non-null entries
	 * of value are hooked and added to the same live list, so channelCollProp keeps wrapping the
	 * right object.
	 */
	public void setChannelProperties(ArrayList<ChannelProperty> value) {
		if (value == null) return;
		ArrayList<ChannelProperty> list = getChannelProperties();
		for (int i = 0; i < list.size(); i++)
			unhookChannelProperty(list.get(i));
		list.clear();
		for (int i = 0; i < value.size(); i++) {
			ChannelProperty p = value.get(i);
			if (p != null) {
				hookChannelProperty(p);
				list.add(p);
			}
		}
		rebuildPropertyDescriptors();
		firePropertyChange(this, CHANNEL_PROPS_ID, null, list);
	}

	/**
	 * Clears both cached type and index before they are read again below for the display format
	 * default.
	 */
	public void setYFieldName(String value) {
		if (value != null && (yFieldName == null || !yFieldName.equals(value))) {
			String old = yFieldName;
			yFieldName = value;
			yFieldType = null; // enforce an update
			yfIndex = null;
			AxisProp ap = getPrimaryAxes().getYAxis();
			ap.changeTitleDefault(yFieldName);
			String format = displayFormats[0];
			IContentProvider p = getContentProvider();
			if (p != null) {
				IDataProvider.IFormat fmt = p.getDataProvider().getFormat(p.getInput());
				if (fmt != null) {
					int x = getYFieldIndex();
					if (AbstractDataProvider.isValidFieldIndex(x))
						format = fmt.getDisplayFormat(x).toString();
				}
			}
			ap.changeDisplayFormatDefault(format);
			firePropertyChange(this, Y_FIELD_NAME_ID, old, yFieldName);
		}
	}

	/**
	 * Assumes at least one axes object exists, which the constructor guarantees; setAxesCount
	 * never removes the last one.
	 */
	final AxesProp getPrimaryAxes() {
		return getAxesProps().get(0);
	}

	@Deprecated
	public void setXRange(TimeSequenceRange value) {
		AxisProp ap = getPrimaryAxes().getXAxis();
		if (ap != null)
			ap.setRange(value);
	}
	/**
	 * The cast holds for axes built by createAxesProp; setXRange can put another TimeSequenceRange
	 * there.
	 */
	public TimeSequenceRange getXRange() {
		AxisProp ap = getPrimaryAxes().getXAxis();
		if (ap != null)
			return (TimeSequenceRange)ap.getRange();
		return null;
	}
	public void setYRange(AutoRange value) {
		AxisProp ap = getPrimaryAxes().getYAxis();
		if (ap != null)
			ap.setRange(value);
	}
	public AutoRange getYRange() {
		AxisProp ap = getPrimaryAxes().getYAxis();
		if (ap != null)
			return (AutoRange)ap.getRange();
		return null;
	}

	/**
	 * Counts channels whose visible flag equals the argument, so true gives shown channels and
	 * false hidden ones.
	 */
	public int getChannelPropertysCount(boolean visible) {
		int count = 0;
		ArrayList<ChannelProperty> list = getChannelProperties();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getVisible() == visible)
				count++;
		}
		return count;
	}

	@Deprecated
	public void setXDisplayFormat(String value) {
		AxisProp ap = getPrimaryAxes().getXAxis();
		if (ap != null)
			ap.setDisplayFormat(value);
	}
	@Deprecated
	public String getXDisplayFormat() {
		AxisProp ap = getPrimaryAxes().getXAxis();
		if (ap != null)
			return ap.getDisplayFormat();
		return displayFormats[0];
	}
	@Deprecated
	public void setXTitle(String value) {
		AxisProp ap = getPrimaryAxes().getXAxis();
		if (ap != null)
			ap.setTitle(value);
	}
	@Deprecated
	public String getXTitle() {
		AxisProp ap = getPrimaryAxes().getXAxis();
		if (ap != null)
			return ap.getTitle();
		return emptyString;
	}

	public static final String BACKGROUND_RGB_ID = "backgroundRGB";
	protected RGB backgroundRGBDefault = new RGB(255, 255, 255);
	private RGB backgroundRGB = backgroundRGBDefault;
	private Color bgColor;
	public static final String FOREGROUND_RGB_ID = "foregroundRGB";
	protected RGB foregroundRGBDefault = new RGB(0, 0, 0);
	private RGB foregroundRGB = foregroundRGBDefault;
	private Color fgColor;
	public static final String SHOW_LEGEND_ID = "showLegend";
	private final boolean showLegendDefault = false;
	private boolean showLegend = showLegendDefault;
	public static final String HIERARCHICAL_ID = "hierarchical";
	private final boolean hierarchicalDefault = false;
	private boolean hierarchical = hierarchicalDefault;
	public static final String BORDER_ID = "border";
	private final boolean borderDefault = false;
	private boolean border = borderDefault;
	public static final String TRANSITION_ID = "transition";
	private final boolean transitionDefault = true;
	private boolean transition = transitionDefault;
	public static final String DESCRIPTION_ID = "description";
	private String descDefault = emptyString;
	private String desc = descDefault;
	static final String VISIBLEX_ID = "visibleX";
	private static final boolean visibleXDefault = true;

	/**
	 * Null and equal values are ignored. A changed colour disposes the cached SWT Color so
	 * getBackgroundColor makes a new one for the new RGB.
	 */
	public void setBackgroundRGB(RGB value) {
		if (value != null && !backgroundRGB.equals(value)) {
			RGB old = backgroundRGB;
			backgroundRGB = value;
			if (bgColor != null)
				bgColor.dispose();
			bgColor = null;
			firePropertyChange(this, BACKGROUND_RGB_ID, old, backgroundRGB);
		}
	}
	public RGB getBackgroundRGB() {
		return backgroundRGB;
	}
	public final RGB getBackgroundRGBDefault() {
		return backgroundRGBDefault;
	}
	/**
	 * Created lazily on the default device and kept until the RGB changes; the setter disposes it.
	 */
	@Override
	public Color getBackgroundColor() {
		if (bgColor == null)
			bgColor = new Color(null, getBackgroundRGB());
		return bgColor;
	}

	public void setForegroundRGB(RGB value) {
		if (value != null && !foregroundRGB.equals(value)) {
			RGB old = foregroundRGB;
			foregroundRGB = value;
			if (fgColor != null)
				fgColor.dispose();
			fgColor = null;
			firePropertyChange(this, FOREGROUND_RGB_ID, old, foregroundRGB);
		}
	}
	public RGB getForegroundRGB() {
		return foregroundRGB;
	}
	public final RGB getForegroundRGBDefault() {
		return foregroundRGBDefault;
	}
	@Override
	public Color getForegroundColor() {
		if (fgColor == null)
			fgColor = new Color(null, getForegroundRGB());
		return fgColor;
	}

	/**
	 * The copy makes its own Colors, so a colour set on it doesn't dispose the ones this object
	 * paints with.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		DVTGraphProperty c = (DVTGraphProperty) super.clone();
		c.bgColor = null;
		c.fgColor = null;
		return c;
	}

	@Override
	public void setShowLegend(boolean value) {
		if (showLegend == value) return;
		boolean old = showLegend;
		showLegend = value;
		firePropertyChange(this, SHOW_LEGEND_ID,
			Boolean.valueOf(old), Boolean.valueOf(showLegend));
	}
	@Override
	public boolean getShowLegend() {
		return showLegend;
	}
	public final boolean getShowLegendDefault() {
		return false;
	}

	public void setDescription(String value) {
		if (value != null && (desc == null || !desc.equals(value))) {
			String old = desc;
			desc = value;
			firePropertyChange(this, DESCRIPTION_ID, old, desc);
		}
	}
	@Override
	public String getDescription() {
		return desc;
	}
	public final String getDescriptionDefault() {
		return descDefault;
	}

	private boolean visibleX = visibleXDefault;
	static final String VISIBLEY_ID = "visibleY";
	private static final boolean visibleYDefault = true;

	public void setVisibleX(boolean value) {
		if (visibleX == value) return;
		boolean old = visibleX;
		visibleX = value;
		firePropertyChange(this, VISIBLEX_ID,
			Boolean.valueOf(old), Boolean.valueOf(visibleX));
	}
	public boolean getVisibleX() {
		return visibleX;
	}
	public boolean getVisibleXDefault() {
		return true;
	}

	private boolean visibleY = visibleYDefault;
	static final String DISPLAY_FORMAT_ID = "displayFormat";

	public void setVisibleY(boolean value) {
		if (visibleY == value) return;
		boolean old = visibleY;
		visibleY = value;
		firePropertyChange(this, VISIBLEY_ID,
			Boolean.valueOf(old), Boolean.valueOf(visibleY));
	}
	public boolean getVisibleY() {
		return visibleY;
	}
	public boolean getVisibleYDefault() {
		return true;
	}

	private String displayFormatDefault = displayFormats[0];
	private String displayFormat;
	static final String SCALE_ID = "scale";

	/**
	 * Null is allowed and means use the default; getDisplayFormat then returns "Decimal".
	 */
	public void setDisplayFormat(String value) {
		if (displayFormat != value && (displayFormat == null || !displayFormat.equals(value))) {
			String old = displayFormat;
			displayFormat = value;
			firePropertyChange(this, DISPLAY_FORMAT_ID, old, displayFormat);
		}
	}
	public String getDisplayFormat() {
		if (displayFormat == null)
			return getDisplayFormatDefault();
		return displayFormat;
	}
	public final String getDisplayFormatDefault() {
		return displayFormatDefault;
	}

	protected static String[] scaleOptions = { "Linear", "Log" };
	private String scaleDefault = scaleOptions[0];
	private String scale = scaleDefault;
	private Range range;
	static final String RELATIVE_LABEL_ID = "relativeLabel";

	public void setScale(String value) {
		if (value != null && (scale == null || !scale.equals(value))) {
			String old = scale;
			scale = value;
			firePropertyChange(this, SCALE_ID, old, scale);
		}
	}
	public String getScale() {
		return scale;
	}
	public final String getScaleDefault() {
		return scaleDefault;
	}

	/**
	 * Null is ignored, so the range can be replaced but not cleared.
	 */
	public void setRange(Range value) {
		if (value == null) return;
		range = value;
	}
	public Range getRange() {
		return range;
	}

	private final boolean relativeLabelDefault = false;
	private boolean relativeLabel = relativeLabelDefault;
	static final String TITLEX_ID = "titleX";

	public void setRelativeLabel(boolean value) {
		if (relativeLabel == value) return;
		boolean old = relativeLabel;
		relativeLabel = value;
		firePropertyChange(this, RELATIVE_LABEL_ID,
			Boolean.valueOf(old), Boolean.valueOf(relativeLabel));
	}
	public boolean getRelativeLabel() {
		return relativeLabel;
	}
	public final boolean getRelativeLabelDefault() {
		return false;
	}

	private String titleXDefault = emptyString;
	private String titleX = titleXDefault;
	static final String TITLEY_ID = "titleY";

	public void setTitleX(String value) {
		if (value != null && (titleX == null || !titleX.equals(value))) {
			String old = titleX;
			titleX = value;
			firePropertyChange(this, TITLEX_ID, old, titleX);
		}
	}
	/**
	 * An empty or null title falls back to the default, which is the empty string here.
	 */
	public String getTitleX() {
		if (titleX != null && !titleX.equals(emptyString))
			return titleX;
		return getTitleXDefault();
	}
	public final String getTitleXDefault() {
		return titleXDefault;
	}

	private String titleYDefault = emptyString;
	private String titleY = titleYDefault;
	static final String UNIT_ID = "unit";

	public void setTitleY(String value) {
		if (value != null && (titleY == null || !titleY.equals(value))) {
			String old = titleY;
			titleY = value;
			firePropertyChange(this, TITLEY_ID, old, titleY);
		}
	}
	public String getTitleY() {
		if (titleY != null && !titleY.equals(emptyString))
			return titleY;
		return getTitleYDefault();
	}
	public final String getTitleYDefault() {
		return titleYDefault;
	}

	private final String unitDefault = emptyString;
	private String unit = unitDefault;
	static final String LABEL_WIDTH_ID = "width";

	public void setUnit(String value) {
		if (value != null && (unit == null || !unit.equals(value))) {
			String old = unit;
			unit = value;
			firePropertyChange(this, UNIT_ID, old, unit);
		}
	}
	public String getUnit() {
		return unit;
	}
	public final String getUnitDefault() {
		return unitDefault;
	}

	private int labelWidthDefault = -1;
	private int labelWidth = labelWidthDefault;
	static final String LABEL_SHORT_FORM_ID = "shortForm";
	private int labelShortFormDefault = 0;
	private int labelShortForm = labelShortFormDefault;
	private static final String RANGE_OPTION_ID = "rangeOption";

	/**
	 * The event carries Integer old and new widths; equal values fire nothing.
	 */
	public void setLabelWidth(int value) {
		if (labelWidth == value) return;
		int old = labelWidth;
		labelWidth = value;
		firePropertyChange(this, LABEL_WIDTH_ID, new Integer(old), new Integer(labelWidth));
	}
	public int getLabelWidth() {
		return labelWidth;
	}
	public final int getLabelWidthDefault() {
		return labelWidthDefault;
	}

	public void setLabelShortForm(int value) {
		if (labelShortForm == value) return;
		int old = labelShortForm;
		labelShortForm = value;
		firePropertyChange(this, LABEL_SHORT_FORM_ID, new Integer(old), new Integer(labelShortForm));
	}
	public int getLabelShortForm() {
		return labelShortForm;
	}
	public final int getLabelShortFormDefault() {
		return labelShortFormDefault;
	}

	/**
	 * Combo labels for the range option; ALL_DATA and LATEST_DATA are indices into this array.
	 */
	private static final String[] rangeOption = { "All Data", "Most Recent Values", "Most Recent Records" };
	private static final int ALL_DATA = 0;
	private static final int LATEST_DATA = 1;

	   public class TimeSequenceRange extends Range
{
	    //Constants
	    static final String SPAN_ID = "span";
		/**
		 * A span of zero or less means the whole data range; see getSpanAll.
		 */
		private final double spanDefault = 100000;
		private double span = spanDefault;
		/**
		 * Value that resetZoom returns the span to; only setSpan updates it, so zooming does not.
		 */
		private double spanForReset = span;

	    static final String FROM_ID = "from";
		/**
		 * A negative start means follow the latest data; see getFromLatest.
		 */
		private final double fromDefault = -1;
		private double from  = fromDefault;

		/**
		 * Window of items computed by calculateItemEnds: first item index and number of items.
		 */
		private int itemFrom;
		private int items;

		/**
		 * Cleared by invalidate; validate recomputes while it is false or the data no longer
		 * covers the window.
		 */
		private boolean valid;
		
		// cleared when current or extent are set directly
		private boolean useFromAndSpan = true;

		private ITContentProvider contentProvider;
		void setContentProvider(ITContentProvider provider) {
			contentProvider = provider;
		}
		
		private boolean getSpanAll() {
			if (getSpan() <= 0) return true;
			return false;
		}
		private void setSpanAll() {
			setSpan(-1);
		}
		/**
		 * Equal values return early. A new span also becomes the reset value, invalidates the item
		 * window, and makes the next recompute use from and span again.
		 */
		public void setSpan(double value) {

			if ( span == value) return;
			double old = span;
			span = value;
			spanForReset = span;
			invalidate();
			useFromAndSpan = true;
			
			rebuildPropertyDescriptors();
			firePropertyChange(this,SPAN_ID, new Double(old), new Double(value));
		}
		public double getSpan() {
			return span;
		}

		/**
		 * Scales the span by the ratio of new to old extent: extent 100 to 50 with span 1000 gives
		 * span 500. A span of zero or less is first replaced by end minus current.
		 */
		protected void setCurrentAndExtent(double c, double e, boolean fireEvent) {
			double oldExtent = getExtent();
			super.setCurrentAndExtent(c, e, fireEvent);
			double f = getExtent() / oldExtent;
			if (span <= 0)
				span = getEnd() - getCurrent();
			span *= f;
		}
		/**
		 * Scales the span by the same factor as the range itself.
		 */
		protected void expand(double f, boolean relative, boolean fireEvent) {
			span *= f;
			super.expand(f, relative, fireEvent);
		}
		public void resetZoom() {
			span = spanForReset;
			super.resetZoom();
		}
		public final double getSpanDefault() {
			return spanDefault;
		}

		
		
		private boolean getFromLatest() {
			if (getFrom() < 0) return true;
			return false;
		}
		
		private void setFromLatest() {
			setFrom(-1);
		}
		/**
		 * Like setSpan but for the start; -1 switches to latest mode.
		 */
		public void setFrom(double value) {
			if ( from == value) return;
			double old = from;
			from = value;
			invalidate();			
			useFromAndSpan = true;
			rebuildPropertyDescriptors();
			firePropertyChange(this,FROM_ID, new Double(old), new Double(value));
		}
		public double getFrom() {
			return from;
		}
		public final double getFromDefault() {
			return fromDefault;
		}
		
		
		
		
		/**
		 * A direct move of the current value marks the window stale and makes the next recompute
		 * keep the current position and extent instead of from and span.
		 */
		boolean setCurrent(double v, boolean fireEvent) {
			boolean rc = super.setCurrent(v, fireEvent);
			if (rc) {
				invalidate();
				useFromAndSpan = false;
			}
			return rc;
		}
		boolean setExtent(double e) {
			boolean rc = super.setExtent(e);
			if (rc) {
				invalidate();
				useFromAndSpan = false;
			}
			return rc;
		}
		
		/**
		 * For non-relative expansion the reference is the whole data length in all-data mode,
		 * otherwise the span.
		 */
		double getExpandRef(boolean relative) {
			if (relative) return super.getExpandRef(true);
			return getSpanAll() ? end - start : getSpan();
		}
		
		/**
		 * Validates first, then returns the first item and one past the last: itemFrom 10 with 5
		 * items gives [10, 15]. A null array is replaced by a new one.
		 */
		int[] getItemStartEnd(int[] result) {
			validate();
			if (result == null) 
				result = new int[2];
			result[0] = itemFrom;
			result[1] = itemFrom + items;
			return result;
		}
		
		void invalidate() {
			valid = false;
		}

		/**
		 * Recalculates the item range unless it is still valid for the
		 * current item count.
		 */
		public void validate() 
		{

			// The cached window is kept only while it is marked valid, a provider exists and the
			// window still fits inside the current item count.
			if (valid && contentProvider != null) 
			{
				Object input = contentProvider.getInput();
				int count = contentProvider.getDataProvider().getItemCount(input);
				if(itemFrom < count && itemFrom + items <= count)
					return;
			}
			// After any recompute the mode returns to from and span, so a direct setCurrent
			// affects one recompute only.
			valid = calculateItemEnds(); // and update this start and end
			useFromAndSpan = true;
		}

		/**
		 * Recomputes the range extrema, current position and item window from the data. Returns
		 * true only when a window over real data was set; false leaves the range invalid so the
		 * next validate tries again.
		 */
		private boolean calculateItemEnds() 
		{
			double s, e;
			itemFrom = 0;
			Object input = null;
			AbstractDataProvider dataProvider = null;
			if (contentProvider != null) 
			{
				input = contentProvider.getInput();
				dataProvider = contentProvider.getDataProvider();
			}
			// With no items or no provider the range is set without data: 0 to endDefault in
			// all-data mode, otherwise from (or 0 in latest mode) plus span, e.g. from 500, span
			// 100 gives 500 to 600.
			items = dataProvider == null ? 0 : dataProvider.getItemCount(input);
			if (items == 0 || dataProvider == null) 
			{
				s = 0;
				if (getSpanAll()) 
				{
					e = endDefault;
				}
				else 
				{
					if (!getFromLatest()) 
						s = getFrom();
					e = s + getSpan();
				}
				super.setExtrema(s, e, true);
				return false;
			}
			
			// The x field index comes from the adapter; an undefined index stops the recompute.
			int index = contentProvider.getIndex();
			if (!AbstractDataProvider.isDefinedFieldIndex(index)) 
				return false;
			// The first valid item is searched forward from 0 and the last backward from the end;
			// no valid item, or end before start, stops the recompute.
			int validStart = dataProvider.findValidItem(input, 0, items - 1, 0, 1, index);
			if (validStart >= items) 
				return false;
			double newStart = dataProvider.getValue(input, validStart, index);
			int validEnd = dataProvider.findValidItem(input, 0, items - 1, items - 1, -1, index);
			if (validEnd < 0 || validEnd < validStart) 
				return false;
			double d = dataProvider.getValue(input, validEnd, index);
		
			// With a fixed span the end never moves back: current end 2000 and last value 1500
			// keep 2000; otherwise the end is the last value.
			double newEnd = getFixedSpan() ? Math.max(end, d) : d;
			
			double cur = getCurrent();
			
			{
				double ext = getExtent();
				int itemTo = -1;
				if (useFromAndSpan) {
					// Re-calculate from and end based on user settings
					if (getSpanAll()) {
						// All data are user specified
						super.setAll(newStart, newEnd, newEnd - newStart, newStart);
						itemFrom = validStart;
						items = validEnd  - validStart  + 1;
						return true;
					}
					ext = getSpan();
					// Latest mode places the window one span before the newest value: start 0,
					// last value 1000 and span 100 give current 900; if that falls before the
					// start, as with last value 50, current becomes 0.
					if (getFromLatest()) {
						// The current is not user set; in the latest function mode, the
						// current is always spaced by user span from the most recent
						// value available (d)
						cur = getFixedSpan() ? d - ext : newEnd - ext;
						if (cur < newStart) 
							cur = newStart;
					
						itemTo = validEnd;
					}
				}
				try {
					// The record range is taken as inclusive indices, so [4, 9] gives six items.
					// The cast to IDataDecorator sits in the same try, so a failure there also
					// drops to the search fallback.
					int[] recordRange = dataProvider.findRecordRange(input, index, cur, cur+ext);
					itemFrom = recordRange[0];
					itemTo = recordRange[1];
					// Without a time index the item count is also capped at the number of valid
					// items.
					if(((IDataDecorator)input).getTimeIndex()==null)
						items = Math.min(itemTo - itemFrom + 1, validEnd  - validStart  + 1);
					else
						items = itemTo - itemFrom+1 ;
				} catch (Exception e1) {
					// Fallback search: a negative result r from findItem becomes -r-1, e.g. -4
					// gives 3, then moves back to the nearest valid item, not before the first
					// valid one.
					itemFrom = dataProvider.findItem(input, validStart, validEnd, index, cur);
					if (itemFrom < 0) {
						itemFrom = - itemFrom - 1;
						// Adjust itemFrom to the nearest valid previous item
						itemFrom = dataProvider.findValidItem(input, validStart, itemFrom, itemFrom, -1, index);
						if (itemFrom < validStart) 
							itemFrom = validStart;
					}
					// The end is searched only when it is still negative, i.e. set neither by
					// latest mode nor by a record range that was read before the failure.
					if (itemTo < 0) {
						itemTo = dataProvider.findItem(input, itemFrom, validEnd, index, cur + ext);
					}
					if (itemTo < 0) {
						// A negative end result is negated, e.g. -7 gives 7, and capped at the
						// last valid item.
						itemTo = -itemTo;
						if (itemTo > validEnd) 
							itemTo = validEnd;
					}
					items = Math.min(itemTo - itemFrom + 1, validEnd  - validStart  + 1);
				}
				try {
					// An IllegalArgumentException from setAll returns false, leaving the computed
					// item fields but marking the range invalid.
					super.setAll(newStart, newEnd, ext, cur);
					return true;
				} catch (IllegalArgumentException e1) {
					return false;
				}		
			}
		}		
		
		/**
		 * Text shown for the range: "all" in all-data mode, "latest 100000.0" in latest mode, or
		 * the start and span such as "5.0, 100.0".
		 */
		public Object getEditableValue() {
			if (getSpanAll())
				return "all"; // all range			
			StringBuffer s = new StringBuffer(40);
			if (getFromLatest()) {
				s.append("latest").append(" ");
			} else {
				s.append(from).append(", ");
			}
			s.append(span);
			return s.toString();
		}
		
		
		// ---------------------------------------------------------------------------

		protected void buildPropertyDescriptors(ArrayList<IPropertyDescriptor> result) 
		{
			toPropertyDescriptor(new PropMeta( /* prop */ new ComboBoxPropertyDescriptor(DVTGraphProperty.RANGE_OPTION_ID, "Range option", DVTGraphProperty.rangeOption),
		    		/* cat */ "Range",
		    		/* desc */ "Select a range option"
		    		), result);
			// Span rows appear only while the span is positive.
			if (!getSpanAll()) {
				toPropertyDescriptor(new PropMeta( /* prop */ new TextPropertyDescriptor(SPAN_ID, "Span"),
		    		/* cat */ "Range",
		    		/* desc */ "Set span value"
		    		), result);
				toPropertyDescriptor(new PropMeta( /* prop */ new ComboBoxPropertyDescriptor(
								SPAN_OPTION_ID, "Span Option",SpanOptions),
					/* cat */ "Range",
					/* desc */ "Expand to show available data automatically or show Fixed range"
					), result);
			}
		}
		public Object getPropertyValue(Object id) 
		{
			// A fixed start with a positive span matches neither option index and falls through
			// the later checks to null.
			if (id.equals(DVTGraphProperty.RANGE_OPTION_ID)) {
				if (getSpanAll()) 
					return new Integer(DVTGraphProperty.ALL_DATA);
				if (getFromLatest()) 
					return new Integer(DVTGraphProperty.LATEST_DATA);
			}
			if (id.equals(SPAN_ID)) {
				return Double.toString(getSpan());
			}
		    if (id.equals(SPAN_OPTION_ID)) {
		    	if(getFixedSpan()) {
		    		return new Integer(1);
		    	}
		        else   {
		        	return new Integer(0);
		        }
		    }
			return null;
		}
		public Object getDefaultPropertyValue(Object id) 
		{
			if (id.equals(DVTGraphProperty.RANGE_OPTION_ID)) {
				return new Integer(DVTGraphProperty.ALL_DATA);
			}
			if (id.equals(SPAN_ID)) {
				return Double.toString(getSpanDefault());
			}
		    if (id.equals(SPAN_OPTION_ID)) {
		        return new Integer(0);
		    }
			return null;
		}	
		public void setPropertyValue(Object id, Object value) 
		{
			if (id.equals(DVTGraphProperty.RANGE_OPTION_ID)) {
				// Option 0 sets span to -1 for all data; option 1 sets from to -1 and span to
				// 100000, and the span call does nothing if it is already 100000.
				int v = ((Integer)value).intValue();
				if (v == DVTGraphProperty.ALL_DATA) 
				{
					setSpanAll();
				}
				else if (v == DVTGraphProperty.LATEST_DATA) 
				{
					setFromLatest();
					setSpan(100000);
				}
			}
			else if (id.equals(SPAN_ID)) {
				// Text that is not a number throws NumberFormatException out of this method.
				setSpan(Double.parseDouble((String)value));
			}
		    else if (id.equals(SPAN_OPTION_ID)) {
		    	int v=((Integer)value).intValue();
		    	// Combo index 1 means fixed span, 0 means the end follows the data.
		    	setFixedSpan(v==1);    	
		    }
		}		

		
		/**
		 * When the span is fixed, the range end does not shrink below
		 * the current end.
		 */
		private static final String SPAN_OPTION_ID = "SpanOption";
		private final boolean fixedSpanDefault = false;
		private boolean fixedSpan = fixedSpanDefault;
		public boolean getFixedSpan() {
			return fixedSpan;
		}
		public void setFixedSpan(boolean fixedSpan) {
			boolean old = this.fixedSpan;
			this.fixedSpan = fixedSpan;
			firePropertyChange(this,SPAN_OPTION_ID,
					new Boolean(old), new Boolean(fixedSpan));
		}	
		
	} // TimeSequenceRange
		    
	static final String PRESENTATIONTYPE_ALIAS_ID = "presentationTypeAlias";
	private final String presentationTypeAliasDefault = emptyString;
	private String presentationTypeAlias = presentationTypeAliasDefault;
	
	
	
	
	public String getPresentationTypeAlias() {
		return presentationTypeAlias;
	}

	public String getPresentationTypeAliasDefault() {
		return presentationTypeAliasDefault;
	}

	/**
	 * Stores the text, then, when it is non-empty, rebuilds the alias map from pairs separated by
	 * commas or spaces, each split at "=" or ":". "a=b, c:d" gives a to b and c to d; later
	 * duplicates overwrite. Null or empty text leaves the existing map as it is.
	 */
	public void setPresentationTypeAlias(String presentationTypeAlias) {
		this.presentationTypeAlias = presentationTypeAlias;
		if(presentationTypeAlias == null || presentationTypeAlias.length() == 0) return;
		presentationAlias.clear();
		StringTokenizer st = new StringTokenizer(presentationTypeAlias, ", ");
		while (st.hasMoreTokens()) {
			String nameValue = st.nextToken();
			StringTokenizer s2 = new StringTokenizer(nameValue, "=:");
			// A pair without a second part makes nextToken throw NoSuchElementException, after the
			// map was already cleared.
			presentationAlias.put(s2.nextToken(), s2.nextToken());
		}
	}

	public HashMap<String, String> presentationAlias = new HashMap<String, String>();
	
	
	
	static final String PRESENTATIONTYPE_FIELD_NAME_ID = "presentationTypeFieldName";
	private final String presentationFieldNameDefault = emptyString;
	private String presentationTypeFieldName = presentationFieldNameDefault;
	private int presentationTypeFieldIndex = -2;
	private Class<?> presentationTypeFieldType = Class.class;
	public final static String DIFFSTATEFIELDNAME_ID = "diffStateFieldName";
	public String getPresentationTypeFieldName() {
		return presentationTypeFieldName;
	}
	public String getPresentationTypeFieldNameDefault() {
		return presentationFieldNameDefault;
	}
	/**
	 * Ignores null and unchanged names; the reset index and type make the next lookups resolve the
	 * new name.
	 */
	public void setPresentationTypeFieldName(String value) {
		if (value != null && (presentationTypeFieldName == null || !presentationTypeFieldName.equals(value))) {
			String old = presentationTypeFieldName;
			presentationTypeFieldName = value;
			presentationTypeFieldIndex = -2;
			presentationTypeFieldType = null; // enforce an update
			firePropertyChange(this, PRESENTATIONTYPE_FIELD_NAME_ID, old, presentationTypeFieldName);
		}
	}
	/**
	 * Same lazy lookup as the label index: cached while defined, re-resolved by name otherwise.
	 */
	public int getPresentationTypeFieldIndex() {
		if (AbstractDataProvider.isDefinedFieldIndex(presentationTypeFieldIndex))
			return presentationTypeFieldIndex; // common
		IContentProvider p = getContentProvider();
		if (p != null) {
			presentationTypeFieldIndex = p.getDataProvider().getFieldIndex2(p.getInput(), presentationTypeFieldName);
		}
		return presentationTypeFieldIndex;
	}
	public Class<?> getPresentationTypeFieldType() {
		if (presentationTypeFieldType != null)
			return presentationTypeFieldType;
		int index = getPresentationTypeFieldIndex();
		if (!AbstractDataProvider.isValidFieldIndex(index))
			return null;
		IContentProvider p = getContentProvider();
		if (p != null) {
			IDataProvider.IFormat fmt = p.getDataProvider().getFormat(p.getInput());
			if (fmt != null) {
				presentationTypeFieldType = fmt.getFieldType(index);
			}
		}
		return presentationTypeFieldType;
	}
	
	
	private final String diffStateFieldNameDefault = emptyString;
	private String diffStateFieldName = diffStateFieldNameDefault;
	private int diffStateFieldIndex = -2;
	
	public String getDiffStateFieldName() {
		return diffStateFieldName;
	}
	public String getDiffStateFieldNameDefault() {
		return diffStateFieldNameDefault;
	}
	public void setDiffStateFieldName(String value) {
		if (value != null && (diffStateFieldName == null || !diffStateFieldName.equals(value))) {
			String old = diffStateFieldName;
			diffStateFieldName = value;
			diffStateFieldIndex = -2;
			firePropertyChange(this, DIFFSTATEFIELDNAME_ID, old, diffStateFieldName);
		}
	}
	/**
	 * Same lazy lookup for the secondary field used to show differences; the setter resets it to
	 * -2.
	 */
	public int getDiffStateFieldIndex() {
		if (AbstractDataProvider.isDefinedFieldIndex(diffStateFieldIndex))
			return diffStateFieldIndex; // common
		IContentProvider p = getContentProvider();
		if (p != null) {
			diffStateFieldIndex = p.getDataProvider().getFieldIndex2(p.getInput(), diffStateFieldName);
		}
		return diffStateFieldIndex;
	}
	/**
	 * Use auto assign for presentation type.
	 */
	public final static String AUTOASSIGNPRESENTATION_ID = "autoAssignPresentation";
	
	private final boolean autoAssignPresentationDefault = false;
	private boolean autoAssignPresentation = autoAssignPresentationDefault;
	
	public final static String MAIN_CATEGORY = " Main";

	public boolean getAutoAssignPresentation() {
		return autoAssignPresentation;
	}
	public boolean getAutoAssignPresentationDefault() {
		return autoAssignPresentationDefault;
	}

    /**
     * Always fires and rebuilds descriptors, because the two presentation-type rows exist only
     * while this flag is true.
     */
    public void setAutoAssignPresentation(boolean autoAssignPresentation) {
    	boolean old = this.autoAssignPresentation;
		this.autoAssignPresentation = autoAssignPresentation;
		firePropertyChange(this, AUTOASSIGNPRESENTATION_ID,
       		 Boolean.valueOf(old), Boolean.valueOf(this.autoAssignPresentation));
		rebuildPropertyDescriptors();
    }
    @Override
	public boolean supportXAxisGrid() {
		return true;
	}
	@Override
	public boolean supportYAxisGrid() {
		return false;
	}
	public boolean getDualColorBackGroundDefault() {
		return dualColorBackGroundDefault;
	} 
	public boolean isDualColorBackGround() {
		return dualColorBackGround;
	}

	/**
	 * Fires only on a change, and reports it under BACKGROUND_RGB_ID with the old and new flags as
	 * values.
	 */
	public void setDualColorBackGround(boolean dualColorBackGround) {
		if(dualColorBackGround!=this.dualColorBackGround) {
			this.dualColorBackGround = dualColorBackGround;
			firePropertyChange(DVTGraphProperty.this, BACKGROUND_RGB_ID, !this.dualColorBackGround,
					this.dualColorBackGround);

		}
	}
	private final String sortDefault=emptyString;
	private String sort=sortDefault;
	public final static String SORT_ID="sort";
	public static String SORT_NA=emptyString;
	public static String SORT_ASCENDING="Ascending";
	public static String SORT_DESCENDING="Descending";
	public String getSort() { return sort;}
	/**
	 * Equal values fire nothing. SORT_NA, the empty string, means addState leaves category order
	 * as inserted.
	 */
	public void setSort(String sort) { 
			
		if ( this.sort.equals(sort)) return;
		String oldSort = this.sort;
		this.sort=sort;
		firePropertyChange(this, SORT_ID,
				oldSort, sort);
		}
	public String getSortDefault() { return sortDefault;}
	private 	boolean showTooltips=true;
	public final static String SHOW_TOOLTIPS_ID="showTooltips";

	/**
	 * Unlike most setters here, this and setShowTreeMode fire no property-change event.
	 */
	public void setShowTooltips(boolean showTooltips){this.showTooltips=showTooltips;}
	public boolean getShowTooltips(){ return showTooltips;}
	public boolean getShowTooltipsDefault() { return true;}
	private 	boolean showTreeMode=true;
	public final static String SHOW_TREEMODE_ID="showTreeMode";

	public void setShowTreeMode(boolean showTreeMode){this.showTreeMode=showTreeMode;}
	public boolean getShowTreeMode(){ return showTreeMode;}
	public boolean getShowTreeModeDefault() { return true;}
	static final String STATE_ADDED_ID = "stateAdded";
	/**
	 * Records that state was seen on channel. The main category holds one entry per state across
	 * channels, each channel category holds its own copies; a state new to both gets a fresh
	 * colour in each.
	 */
	public void addState(String channel, String state) {
		// Make sure the main and the channel categories exist:
		ArrayList<EventPresentationProperty> mainCategory = getStateCategory(MAIN_CATEGORY);
		if (mainCategory == null) {
			mainCategory = new ArrayList<EventPresentationProperty>();
			addStateCategory(MAIN_CATEGORY, mainCategory);
		}
		ArrayList<EventPresentationProperty> channelCategory = getStateCategory(channel);
		if (channelCategory == null) {
			channelCategory = new ArrayList<EventPresentationProperty>();
			addStateCategory(channel, channelCategory);
		}
		ArrayList<RGB> used = new ArrayList<RGB>();
		// A state the channel already lists is ignored with no event.
		for (EventPresentationProperty epp : channelCategory) {
			if(epp.getLabel().equals(state.toString())){
				return;
			}
		}
		// A state known in the main category is copied into the channel category with its colour,
		// icon, error condition and style, visibility, shape and tooltip, then sorted; this path
		// returns without firing STATE_ADDED_ID.
		for (EventPresentationProperty epp : mainCategory) {
			if (epp.getLabel().equals(state.toString())) {
				{
					EventPresentationProperty epp2 = new EventPresentationProperty();
					epp2.setLabel(state);
					epp2.setRGB(epp.getRGB());
					// set additional properties of new EPP if defined
					epp2.setIcon(epp.getIcon());
					epp2.setErrorCondition(epp.getErrorCondition());
					epp2.setErrorStyle(epp.getErrorStyle());
					epp2.setVisible(epp.getVisible());
					epp2.setShape(epp.getShape());
					epp2.setEventTooltip(epp.getEventTooltip());
					channelCategory.add(epp2);
					if ( getSort().equals(SORT_ASCENDING))
					{
						Collections.sort(channelCategory, new Comparator<EventPresentationProperty>() {
							public int compare(EventPresentationProperty o1, EventPresentationProperty o2) {
								return o1.getLabel().compareToIgnoreCase(o2.getLabel());
							}
						});  
					}
					else if( getSort().equals(SORT_DESCENDING))
					{
						Collections.sort(channelCategory, new Comparator<EventPresentationProperty>() {
							public int compare(EventPresentationProperty o1, EventPresentationProperty o2) {
								return o2.getLabel().compareToIgnoreCase(o1.getLabel());
							}
						});  
					}
					return;
				}
			}
			// Reached only when no main entry matched, so by the end of the loop used holds every
			// main colour.
			used.add(epp.getRGB());
		}
		
		used.add(getForegroundRGB());
		// Asks Utils for one colour given foreground, background and the used colours, the
		// foreground included; its first element becomes the new state's colour in both
		// categories.
		ArrayList<RGB> bestColors = Utils.FindNBestColors(getForegroundRGB(), getBackgroundRGB(), 1, used);
		
		EventPresentationProperty epp = new EventPresentationProperty();
		epp.setLabel(state);
		epp.setRGB(bestColors.get(0));
		mainCategory.add(epp);
		// Sorting ignores case: "beta", "Alpha", "gamma" ascending give "Alpha", "beta", "gamma";
		// descending reverses that.
		if ( getSort().equals(SORT_ASCENDING))
		{
			Collections.sort(mainCategory, new Comparator<EventPresentationProperty>() {
				public int compare(EventPresentationProperty o1, EventPresentationProperty o2) {
					return o1.getLabel().compareToIgnoreCase(o2.getLabel());
				}
			});  
		}
		else if ( getSort().equals(SORT_DESCENDING))
		{
			Collections.sort(mainCategory, new Comparator<EventPresentationProperty>() {
				public int compare(EventPresentationProperty o1, EventPresentationProperty o2) {
					return o2.getLabel().compareToIgnoreCase(o1.getLabel());
				}
			});  
		}
		EventPresentationProperty epp2 = new EventPresentationProperty();
		epp2.setLabel(state);
		epp2.setRGB(bestColors.get(0));
		channelCategory.add(epp2);
		
		if ( getSort().equals(SORT_ASCENDING))
		{
			Collections.sort(channelCategory, new Comparator<EventPresentationProperty>() {
				public int compare(EventPresentationProperty o1, EventPresentationProperty o2) {
					return o1.getLabel().compareToIgnoreCase(o2.getLabel());
				}
			});  
		}
		else if ( getSort().equals(SORT_DESCENDING))
		{
			Collections.sort(channelCategory, new Comparator<EventPresentationProperty>() {
				public int compare(EventPresentationProperty o1, EventPresentationProperty o2) {
					return o2.getLabel().compareToIgnoreCase(o1.getLabel());
				}
			});  
		}
		// One event after the new state is in both categories.
		firePropertyChange(this, STATE_ADDED_ID, null, null);
	}
/**
 * What TimeSequenceRange needs from the pane: the data provider, the input object and the index of
 * the x field.
 */
interface ITContentProvider {
	AbstractDataProvider getDataProvider();
	Object getInput();
	int getIndex();
}

}
