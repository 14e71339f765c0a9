/*
 * Holds the editable settings of a state chart: auto state detection, state traces, label and
 * color field names, a color scheme file, a grouping separator, and a map from category names to
 * lists of StateValueProp. The Properties view shows each category through a sorted list of
 * StateCat mirrors that share the map's lists, so editing a mirror's states edits the map
 * directly. Adding, removing or replacing categories hooks or unhooks each StateValueProp to the
 * shared property listeners and rebuilds the mirrors, which then rebuilds the property
 * descriptors. Channels are kept as StateFieldProp so each can be given the category combo
 * provider, and the X axis of every axes uses a TimeSeqRange fed by one shared range provider.
 */
package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.Utils;
import com.ti.dvt.ui.internal.CheckBoxPropertyDescriptor;
import com.ti.dvt.ui.internal.ComboCellEditor;
import com.ti.dvt.ui.internal.ComboPropertyDescriptor;
import com.ti.dvt.ui.internal.FmtUtil;
import com.ti.dvt.ui.internal.IntEditorValidator;
import com.ti.dvt.ui.views.AbstractDataProvider;
import com.ti.dvt.ui.views.IDataProvider;
import com.ti.dvt.util.install.Install;

import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

public class StateProp extends LineBaseProp {

	/////////////////////////////////////////////////////////////////////////////////////
	//// This is the STATE CHART properties, which is similar to LINE (strip chart) ////
	/////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Content provider to provide upper range of time sequence horizontal axis range 
	 */
	LineBaseProp.XRangeContentProvider xRangeProvider;

	/**
	 * Channel list handed out by getChannelProps; plain entries are replaced in place by
	 * StateFieldProps on each read, so any code holding this list sees the converted objects.
	 */
	private ArrayList<ChannelProp> channelProps = new ArrayList<ChannelProp>();	

	//==========================================================================
	// member Auto Detect States
	//==========================================================================
	final static String STATE_DETECT_ID = "stateDetect";  //$NON-NLS-1$
	final private boolean stateDetectDefault = false;
	private boolean stateDetect = stateDetectDefault;

    //==========================================================================
	// member State Value Props Mapping
	//==========================================================================
	final static String STATE_VALUE_PROPS_ID = "stateValueProps";
	/**
	 * Keys are category names and values are their state definitions. setStateCategoryMap swaps in
	 * the caller's map object when given a non-null map, so a reference taken before that call
	 * keeps pointing at the old map.
	 */
	private HashMap<String, ArrayList<StateValueProp>> stateCategoryMap = new HashMap<String, ArrayList<StateValueProp>>();
    // This 'mirror's stateCategoryMap for extended properties of StateCat for Properties View
	ArrayList<StateCat> stateCatMirrors = new ArrayList<StateCat>();
	/**
	 * Created once in buildPropertyDescriptors over stateCatMirrors. Because updateStateCatMirrors
	 * refills that same list object instead of replacing it, this property keeps seeing the
	 * current categories.
	 */
	CollectionProp<StateCat> stateCatCollProp;
		
	/**
	 * State Category Collection Property
	 */
	class StateCat extends AbstractProp {
		final String NAME_ID = "Name";
		String name = "";	// Map's key
		ArrayList<StateValueProp> states = new ArrayList<StateValueProp>();  // Map's value, the state value identifier(t), typically series#.
		private final static String STATE_NAME = "State";
		private CollectionProp<StateValueProp> collProp; // point to the map's value
		
		@Override
		public Object getEditableValue() {
			return name;
		}

		@Override
		protected void buildPropertyDescriptors(ArrayList<IPropertyDescriptor> result) {
			// Built lazily over states, which is the same list object as the map's value, so count
			// edits made through this property change the category in the map.
			if (collProp == null) {
				collProp = new CollectionProp<StateValueProp>(states, 
						STATE_NAME,
						new ArrayList<PropMeta>(0));
			}
			toPropertyDescriptor(new PropMeta(
					new TextPropertyDescriptor(NAME_ID, "Category Name"),
                    "",
					"Set category name"), result);
         
			// The descriptor id is the CollectionProp object itself; setPropertyValue recognises
			// the count edit by comparing the id with collProp.
			toPropertyDescriptor(new PropMeta(
					new TextPropertyDescriptor(collProp, "Number of states"),
					"State definition",
					"Set number of states for visual representation", null, null,
					IntEditorValidator.getDefault()),
					result);
		}

		@Override
		public Object getDefaultPropertyValue(Object id) {
			if (id == NAME_ID) return emptyString;
			return null;
		}

		@Override
		public Object getPropertyValue(Object id) {
			if (id == NAME_ID) return name;
			return id; // for CollectionProp return the id itself
		}

		@Override
		public void setPropertyValue(Object id, Object value) {
			ArrayList<StateValueProp> list;
			if (id == NAME_ID) {
				String s = (String)value;
				// A name already in the map, including this category's own name, is rejected
				// without notice, so two categories never share a key.
				if (null != StateProp.this.getStateCategory(s))
				{
					return;
				}
				
				// Re-link StateCat name that might be referenced by StateValueProp in channel fields
				String old = this.name;
				// Removing unhooks the states and adding them under the new key hooks them again.
				// Each call also rebuilds the mirrors, so after this step the view holds a fresh
				// StateCat in place of this one. Channels that named the old category are then
				// pointed at the new name.
				StateProp.this.removeStateCategory(this.name);
				this.name = s;
				StateProp.this.addStateCategory(s, states);
				applyStateCategoryName(old, this.name);
			} else if (id == collProp) {
				int oldCount, newCount;
				if (!(value instanceof String)) return;
				try {
					 list = states; // the list in the map which is same as CollectionProp's value.
					 oldCount = list.size();
					 newCount = FmtUtil.parseInt((String)value);
					 if (newCount != oldCount) {
						 // Zero unhooks every state before clearing the list, so the removed
						 // objects stop reporting through this chart's listeners.
						 if (newCount == 0) { // user deletes all states
							hookStateValueProp(list, false);
							list.clear();
						 } else if (newCount > oldCount) {
							 // Growing appends hooked StateValueProps at the end. Example: old 2,
							 // new 5 runs the loop with i = 2, 1, 0, adding three entries.
							 for (int i = newCount - oldCount; --i >= 0;) {
								StateValueProp p = new StateValueProp();
								hookStateValueProp(p); // first let mother hook up kids
								list.add(p);
							}
						} else if (newCount < oldCount) {
							// Shrinking removes from the end, unhooking each entry as it leaves.
							// Example: old 5, new 3 removes index 4 and then index 3.
							for (int i = oldCount; --i >= newCount;)
								unhookStateValueProp(list.remove(i)); // first let kids unhook themselves, then remove it from mother
						}
						// Fired once per edit and only when the count really changed; old and new
						// values are null because the event only signals that state definitions
						// moved.
						firePropertyChange(StateProp.this, STATE_VALUE_PROPS_ID, null, null);
					}
				} catch (NumberFormatException ex) {
					// Text that is not an integer leaves the list untouched.
					return; // ignore if not an integer
				}
			}
		}
	}

    static final String CROSS_LINES_TRACE_ID = "crossLinesTrace";  //$NON-NLS-1$
    private boolean crossLinesTraceDefault = true;
    private boolean crossLinesTrace = crossLinesTraceDefault;
	
	
	
	
	

	// Creates a state field channel
	@Override
	ChannelProp createChannelProp() {
		// Every channel this chart creates is a StateFieldProp, which hookChannelProp and
		// setContentProvider rely on when they cast.
		ChannelProp x = new StateFieldProp();
		
		return x;
	}

	// Returns the channel collection, converting plain channels to StateFieldProp
	@Override
	public ArrayList<ChannelProp> getChannelProps() {
		// SAFE GUARD CODE TO CONVERT ChannelProp in StateProp to be a StateFieldProp
		ArrayList<ChannelProp> oldList = channelProps;
		// A plain ChannelProp is replaced by a StateFieldProp that copies only the field name,
		// foreground color and visibility; no other setting of the plain channel is carried over.
		// Writing back into the same list means later calls find nothing left to convert.
		for (int i = 0; i < oldList.size(); i++) {
			ChannelProp cp = oldList.get(i);
			if (!(cp instanceof StateFieldProp)) {
				StateFieldProp fp = new StateFieldProp();
				fp.setFieldName(cp.getFieldName());
				fp.setForegroundRGB(cp.getForegroundRGB());
				fp.setVisible(cp.getVisible());
				oldList.set(i, fp);
			}
		}
		return channelProps;
	}

	@Override
	protected void hookChannelProp(ChannelProp p) {
		super.hookChannelProp(p);
		
		// The cast requires the hooked channel to be a StateFieldProp; a channel of any other type
		// throws ClassCastException here.
		StateFieldProp fp = (StateFieldProp)p;

			// With this provider the channel's category combo can list the category names present
			// at the moment it opens.
			fp.setStateCatProvider(getStateCatProvider());
	}

	@Override
	protected void unhookChannelProp(ChannelProp p) {
		super.unhookChannelProp(p);

		StateFieldProp fp = (StateFieldProp)p;

		// Cleared on unhook so a detached channel no longer reads this chart's categories.
		fp.setStateCatProvider(null);
	}

	
	/**
	 * Content provider for state category selection (Combo)
	 * output: String[] sorted state category names
	 */
	protected StateCatProvider stateCatProvider = new StateCatProvider();
	
    /**
     * Feeds category names to a combo cell editor and reports itself as dynamic; getValues reads
     * the map afresh on every call.
     */
    class StateCatProvider implements ComboCellEditor.IContentProvider {

		public boolean isDynamic() {
			return true;
		}
    	
		@Override
		public String[] getValues() {

			HashMap<String, ArrayList<StateValueProp>> map = StateProp.this.getStateCategoryMap();
			// Names come from the map keys and Arrays.sort orders them by character code, so
			// "Category_10" sorts before "Category_2" and uppercase names before lowercase ones.
			String[] x = new String[map.size()];
			Iterator<Entry<String, ArrayList<StateValueProp>>> iterator = map.entrySet().iterator();

			//Get each entry in the HashMap
			int i = 0;
			while (iterator.hasNext()) {
				Entry<String, ArrayList<StateValueProp>> entry = iterator.next();
				x[i++] = entry.getKey();
			}

			Arrays.sort(x);

			return x;
		}
		
    }

    public StateProp() {
		// A state chart is configured with a single axes.
		setAxesCount(1);
	}
	
	@Override
	protected void setContentProvider(PaneProp.IContentProvider provider) {
		
		// Compared before the base call, so installing the same provider again skips re-wiring the
		// ranges and channels.
		if (contentProvider == provider) { // ignore if nothing has changed
			return;
		}
		
		super.setContentProvider(provider);

		// With no content provider every X range is detached by passing null; otherwise all ranges
		// share the one lazily created range provider.
		XRangeContentProvider rangeProvider = contentProvider == null? null : getOrCreateXRangeProvider();
		ArrayList<AxesProp> apList = getAxesProps();
		for (int i=0; i<apList.size(); i++) {
			AxesProp p = apList.get(i);
			if (p == null) continue;
			((TimeSeqRange)p.getXAxis().getRange()).setContentProvider(rangeProvider);
		}
		
		// getChannelProps converts any plain channel first, which is what lets the cast below
		// hold.
		ArrayList<ChannelProp> list = getChannelProps();
		for (int i = 0; i < list.size(); i++) {
			StateFieldProp p = (StateFieldProp) list.get(i) ;
			p.setStateCatProvider(this.getStateCatProvider());
		}
	}

	protected XRangeContentProvider getOrCreateXRangeProvider() {
		// Created at most once, so every axes hooked afterwards shares the same provider instance.
		if (xRangeProvider == null) {
			xRangeProvider = new XRangeContentProvider();
		}
			
		return xRangeProvider;
	}


	public StateCatProvider getStateCatProvider() {
		return stateCatProvider;
	}

	@Override
	protected void setPropertyListeners(PropertyChangeSupport listeners) {
		super.setPropertyListeners(listeners);

		// Pushes the new listener support into every StateValueProp of every category, so their
		// change events go through the same listeners as this object's.
		Iterator<Entry<String, ArrayList<StateValueProp>>> iterator = stateCategoryMap.entrySet().iterator();
		while (iterator.hasNext()) {
			Entry<String, ArrayList<StateValueProp>> entry = iterator.next();
			ArrayList<StateValueProp> list = entry.getValue();
			for (int i = 0; i < list.size(); i++) {
				StateValueProp p = list.get(i);
				p.setPropertyListeners(listeners);
			}
		}
	}

	
    @Override
	protected boolean supportIndicatorOnField() {
		return true; // override to enable 'AlarmInfo/Profiling' 'Label' from ChannelProp. Enable Alarm label.
	}

	AxesProp createAxesProp() {
		// X axis: a TimeSeqRange with grid lines allowed; Y axis: an AutoRange. hookAxesProp,
		// unhookAxesProp and setContentProvider cast the X range to TimeSeqRange, so axes passed
		// to them must be built this way.
		AxesProp axesProp = new AxesProp();
		
		AxisProp ap = new AxisProp();
		ap.setAllowGridLines(true);
		ap.setRange(new TimeSeqRange());
		axesProp.setXAxis(ap);
		
		ap = new AxisProp();
		ap.setRange(new AutoRange());
		axesProp.setYAxis(ap);
		
		return axesProp;
	}
	
	@Override
	protected void hookAxesProp(AxesProp p) {
		// After the base hook, the X range is given the shared range provider; the cast needs an
		// axes built by createAxesProp.
		super.hookAxesProp(p);
		((TimeSeqRange)p.getXAxis().getRange()).setContentProvider(getOrCreateXRangeProvider());
	}
	
	@Override
	protected void unhookAxesProp(AxesProp p) {
		// Clears the X range's content provider after the base unhook, using the same TimeSeqRange
		// cast.
		super.unhookAxesProp(p);
		((TimeSeqRange)p.getXAxis().getRange()).setContentProvider(null);
	}
	
	public void setStateDetect(boolean value) {
		// An event fires only on a real change; setting the current value again is silent.
		if (stateDetect == value) return;
		
		boolean old = stateDetect;
		stateDetect = value;
		firePropertyChange(this, STATE_DETECT_ID, old, stateDetect);
	}
	
	public boolean getStateDetect() {
		return stateDetect;
	}

	public final boolean getStateDetectDefault() {
		return stateDetectDefault;
	}
	
	public HashMap<String, ArrayList<StateValueProp>> getStateCategoryMap() {
		return stateCategoryMap;
	}

	public void setStateCategoryMap(HashMap<String, ArrayList<StateValueProp>> map) {
		// Unhook all StateValueProps from existing map before a map is reset 
		Iterator<Entry<String, ArrayList<StateValueProp>>> iterator = stateCategoryMap.entrySet().iterator();
		while (iterator.hasNext()) {
			Entry<String, ArrayList<StateValueProp>> entry = iterator.next();
			ArrayList<StateValueProp> list = entry.getValue();
			hookStateValueProp(list, false);
		}
		
		// A null map clears the current HashMap in place and keeps that object; a non-null map is
		// stored by reference, so later changes made through the caller's reference change the
		// categories here too.
		if (null == map) {
			stateCategoryMap.clear();
		}
		else {
			stateCategoryMap = map;
		}
		
		// Hook all StateValueProps to new map
		iterator = stateCategoryMap.entrySet().iterator();
		while (iterator.hasNext()) {
			Entry<String, ArrayList<StateValueProp>> entry = iterator.next();
			ArrayList<StateValueProp> list = entry.getValue();
			hookStateValueProp(list, true);
		}
		
		// Rebuild mirrors
		updateStateCatMirrors(true);
	}
	

	
	public void addStateCategory(String stateCategory, ArrayList<StateValueProp> list) {
		// A null list is ignored, so no category is ever created without a list.
		if (null == list) return;

		// put returns the list previously stored under that name, if any, and it is unhooked
		// before the new list is hooked. In that order, passing the list already stored under the
		// name leaves its entries hooked.
		ArrayList<StateValueProp> oldlist = stateCategoryMap.put(stateCategory, list);
		hookStateValueProp(oldlist, false);
		hookStateValueProp(list, true);
		updateStateCatMirrors(true);
	}

	public void removeStateCategory(String stateCategory) {

		// An unknown name makes remove return null, which hookStateValueProp ignores; the mirrors
		// and descriptors are still rebuilt.
		ArrayList<StateValueProp> oldlist = stateCategoryMap.remove(stateCategory);
		hookStateValueProp(oldlist, false);
		updateStateCatMirrors(true);
	}

	public ArrayList<StateValueProp> getStateCategory(String stateCategory) {
		return stateCategoryMap.get(stateCategory);
	}
	
	// force update with current map
	void updateStateCatMirrors(boolean postChangeEvent){
	    // Clears and refills the same list rather than creating a new one, because
	    // stateCatCollProp was built over this list object.
	    stateCatMirrors.clear();
		Iterator<Entry<String, ArrayList<StateValueProp>>> iterator = stateCategoryMap.entrySet().iterator();
		while (iterator.hasNext()) {
			Entry<String, ArrayList<StateValueProp>> entry = iterator.next();
			StateCat x = new StateCat();
			x.name = entry.getKey();
			x.states = entry.getValue();
			stateCatMirrors.add(x);
		}
		// Sort array
		Collections.sort(stateCatMirrors,new Comparator<StateCat>(){
            public int compare(StateCat o1, StateCat o2){
                    return o1.name.compareTo(o2.name);
            }
		});

		// Passing false skips rebuildPropertyDescriptors; buildPropertyDescriptors relies on that
		// when it calls this method.
		if (postChangeEvent) {
		    rebuildPropertyDescriptors();
		}
	}
	
	// When a StateCat is renamed, make all channel fields that reference the old name use the new one
	void applyStateCategoryName(String oldName, String newName) {
		// With either name missing nothing is relinked.
		if (null == oldName || null == newName) return;
		
		for (int i = 0; i<channelProps.size(); i++) {

			ChannelProp cp = (ChannelProp)channelProps.get(i);
			if (cp instanceof StateFieldProp) {
				StateFieldProp fp = (StateFieldProp)cp;
				// Only StateFieldProps whose category name equals oldName exactly, case included,
				// are switched to the new name.
				if (! oldName.equals(fp.getStateCategoryName())) continue;
				fp.setStateCategoryName(newName);
				
			}
		}
		
		
	}
	
	// The returned list is always not null: it create a default Properties list if the list does not exist.
	public ArrayList<StateValueProp> getStateValueProps() {
		// Get Category by name "Category_1"
		ArrayList<StateValueProp> list = getStateCategory("Category_1");
		// Never returns null: it prefers "Category_1", then any other category, and when the map
		// is empty it creates an empty "Category_1", which also hooks it and rebuilds the mirrors.
		if (null != list) {
			return list;
		} else {
			// "Category_1" had been renamed, use the first category found in the map
			if (stateCategoryMap.size()>0) {
				// HashMap iteration order is unspecified, so when several categories exist and
				// none is "Category_1", which one is returned is not fixed.
				Iterator iterator = stateCategoryMap.keySet().iterator();
				if (iterator.hasNext()) {
					String key = (String)iterator.next();
					list = getStateCategory(key);
					return list;
				}
			}
			// The Map had been cleared
			list = new ArrayList<StateValueProp>();
			addStateCategory("Category_1", list);
	    	return list;
		}
	}

	StateValueProp getStateValueProp(String stateCategory, Object value) {
		ArrayList<StateValueProp> list = getStateCategory(stateCategory);
		// The index is searched in the same category as list, so list is non-null whenever index
		// is zero or more.
		int index = getStateValuePropIndex(stateCategory, value);
		if (index < 0) return null;
		
		return list.get(index);
	}
	
	// return 'value' -based 
	int getStateValuePropIndex(String stateCategory, Object value) {
		// A category name missing from the map gives -1 at once.
		ArrayList<StateValueProp> list = getStateCategory(stateCategory);
		if (null == list) return -1;
		
		for (int i = 0; i < list.size(); i++) {
			StateValueProp p = list.get(i);
			// Check if either 'value' matched
			if (p.getValueDefined() && value.equals(new Long(p.getValue()))) {
				return i;
			}
			// Otherwise check if label matched
			if (value.equals(p.getLabel())) {
				return i;
			}
		}
		return -1;
	}

	// return 'visible'-based
	int findStateValuePropIndex(String stateCategory, StateValueProp svp, int showDefine) {
		// Matches svp by identity. showDefine 1 returns how many visible entries come before it, 2
		// how many hidden ones do, and any other value its raw index. Example: [A visible, B
		// hidden, C visible, D] with svp D gives visibleCount 2, so 1 returns 2, 2 returns 1 and 0
		// returns 3.
		if (null == svp) return -1;
		
		ArrayList<StateValueProp> list = getStateCategory(stateCategory); 
		if (null == list) return -1;
		
		int visibleCount = 0;
		for (int i=0; i < list.size(); i++) {
			StateValueProp x = list.get(i);

			if (svp == x) {
				if (showDefine == 1) return visibleCount;
				else if (showDefine == 2) return i - visibleCount;
				else return i; // return list index that includes invisible ones
			}
			if (x.getVisible()) visibleCount++;
		}
		return -1;
	}	
	
	void hookStateValueProp(StateValueProp p) {
		// The entry takes the listener support this object holds at this moment;
		// setPropertyListeners pushes a replacement into every entry of the map.
		p.setPropertyListeners(propertyListeners);
	}

	void unhookStateValueProp(StateValueProp p) {
		p.setPropertyListeners(null);
	}

	void hookStateValueProp(ArrayList<StateValueProp> list, boolean hook) {

		// A null list, as a map miss returns, is ignored, and null entries inside a list are
		// skipped.
		if (null == list) return;
		
		if (hook) {
			for (int i = 0; i < list.size(); i++) {
				StateValueProp p = list.get(i);
				if (null != p) hookStateValueProp(p);
			}
		} else {
			for (int i = 0; i < list.size(); i++) {
				StateValueProp p = list.get(i);
				if (null != p) unhookStateValueProp(p);
			}
		}
	}
	
	public StateValueProp addStateValueProp(String stateCategory, Object value) throws IllegalArgumentException {
		// An unknown category returns null and adds nothing.
		ArrayList<StateValueProp> list = getStateCategory(stateCategory);
		if (null == list) return null;
		
		StateValueProp p = new StateValueProp();
		// A Long gives a defined value plus a label of its decimal text; a String gives a label
		// only, with no defined value.
		if (value instanceof Long) {
			p.setValue(((Long)value).intValue());
			p.setValueDefined(true);
			p.setLabel(((Long)value).toString());
		} else if (value instanceof String){
			p.setLabel((String)value);
			p.setValueDefined(false);
		} else {
			// Any other type, null included, throws before anything is created or added.
			throw new IllegalArgumentException("Cannot add state value property because of unsupported value type");
		}
		// The new entry is hooked and appended, but no change event is fired here.
		hookStateValueProp(p);
		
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
        firePropertyChange(this, CROSS_LINES_TRACE_ID, old, crossLinesTrace);
    }

	
	/**
	 * Two check boxes, both in the "State definition" group and both passed expertFilter, backed
	 * by stateDetect and crossLinesTrace through getPropertyValue and setPropertyValue.
	 */
	private final PropMeta propTable[] = { 
					new PropMeta(new CheckBoxPropertyDescriptor(STATE_DETECT_ID, "Auto detect states"),
							"State definition",
							"Set auto detect states for y-axis data fields",
							expertFilter, null, null),				
					new PropMeta(new CheckBoxPropertyDescriptor(CROSS_LINES_TRACE_ID, "Show state traces"),
                                "State definition",
                                "Set state traces across y-axis data fields",
                                expertFilter, null, null)
	};
    

	@Override
	protected void buildPropertyDescriptors(ArrayList<IPropertyDescriptor> result) {
		// Base descriptors come first, followed by the primary axis, this table, the category
		// count and the field, color and grouping entries.
		super.buildPropertyDescriptors(result);
		
		// add X-Axis and Y-Axis
		toPropertyDescriptor(new PropMeta(new PropertyDescriptor(getPrimaryAxes(), "Primary Axis"),
				"X and Y Axis",
				"Set axis settings"),
				result);

		toPropertyDescriptor(propTable, result);
		
		if (stateCatCollProp == null) {
		    // The mirrors are filled here only when empty, which is the case if no category change
		    // has run yet.
		    if (stateCatMirrors.size() == 0) {
		        updateStateCatMirrors(false); // Do not let 'update ...' rebuild PropDescriptors, otherwise stackoverflow
            }
			stateCatCollProp = new CollectionProp<StateCat>(stateCatMirrors,
					"State Category",
					new ArrayList<PropMeta>(0));
		}
		
		// The id of this count editor is stateCatCollProp, which setPropertyValue matches by
		// identity.
		toPropertyDescriptor(new PropMeta(
				new TextPropertyDescriptor(stateCatCollProp, "Number of categories"),
				"State definition",
				"Set number of categories for visual representation", null, null,
				IntEditorValidator.getDefault()),
				result);
		
		toPropertyDescriptor(new PropMeta(
				new ComboPropertyDescriptor(LABEL_FIELD_NAME_ID, "Label field name", fieldProvider, String.class),
				"Y-Axis",
				"Set label data field name", expertFilter, null, null),
				result);	
		
		toPropertyDescriptor(new PropMeta(
				new ComboPropertyDescriptor(COLOR_FIELD_NAME_ID, "Color field name", fieldProvider, String.class),
				"State definition",
				"color field name"),		
				result);

		toPropertyDescriptor(new PropMeta(
				new FilePropertyDescriptor(COLOR_SCHEME_FILE_ID, "Color scheme file"),
				"State definition",
				"color scheme file"),		
				result);

		toPropertyDescriptor(new PropMeta(
				new TextPropertyDescriptor(GROUPING_SEPARATOR_ID, "Hierarchical Grouping Separator"),
				"Y-Axis",
				"Separator characters to use for grouping Y-Axis values", null, null, null),
				result);	



	}
	
	
    /**
     * A text property whose cell editor opens a file dialog in the "colors" folder under the
     * install directory and stores the chosen file name, made relative to that folder when the
     * file lies inside it.
     */
    public static class FilePropertyDescriptor extends TextPropertyDescriptor {

		public FilePropertyDescriptor(Object id, String displayName) {
			super(id, displayName);
		}
		
		@Override
		public void setCategory(String category) {
			super.setCategory(category);
		}

		@Override
		public void setDescription(String description) {
			super.setDescription(description);
		}
		
		@Override
		public CellEditor createPropertyEditor(Composite parent) {
			DialogCellEditor de = new DialogCellEditor(parent) {

				@Override
				protected Object openDialogBox(Control cellEditorWindow) {
					String dvtPath = Install.getDVTDirectory() + "colors";
					FileDialog dialog = new FileDialog(cellEditorWindow.getShell());
					Object value = getValue();
					dialog.setFilterPath(dvtPath);
					// The current value is placed in the dialog only when it is non-empty text.
					if(value != null){
						if (value.toString().length() > 0) {
							dialog.setFileName((String) value);
						}
					}
					value = dialog.open();
					String path = dialog.getFilterPath();
					
					// An empty filter path returns the bare file name with no directory part.
					if (path.equals("")) {
						value = dialog.getFileName();						
						return value;
					}
					
					// Both paths are made canonical so that links or ".." segments do not defeat
					// the comparison; if that fails the stack trace is printed and the unconverted
					// strings are compared.
					try {
						path = new File(path).getCanonicalPath();
						dvtPath = new File(dvtPath).getCanonicalPath();
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					// Three outcomes: the colors folder itself gives just the file name, a folder
					// inside it gives a path relative to it, and any other folder is kept in full.
					// Example: colors folder /opt/dvt/colors, chosen folder /opt/dvt/colors/custom
					// and file a.xml give "custom/a.xml" where the separator is "/".
					if (path.equals(dvtPath)) {
						// no directory info to add
						path = "";
					} else if (path.startsWith(dvtPath) && dvtPath != "") {
						// Only grab relative path from the colors dir
						int stripLen = dvtPath.length();
						// The +1 also drops the separator that follows the colors folder path.
						path = path.substring(stripLen+1);
					}
					
					StringBuffer absFileName = new StringBuffer(path);
					// A separator goes in only when a directory part remains.
					if (path.length() > 0) {
						absFileName.append(System.getProperty("file.separator"));
					}
					absFileName.append(dialog.getFileName());
					return absFileName.toString();
				}
				
			};
			return de;
		}
    }
	
	
	
	@Override
	public Object getPropertyValue(Object id) {
		// Ids are compared with equals; anything not handled here goes to the base class.
		if (id.equals(STATE_DETECT_ID)) return getStateDetect();
		if (id.equals(CROSS_LINES_TRACE_ID)) return getCrossLinesTrace();
		if (id.equals(LABEL_FIELD_NAME_ID)) return getLabelFieldName();
		if (id.equals(COLOR_FIELD_NAME_ID)) return getColorFieldName();
		if (id.equals(COLOR_SCHEME_FILE_ID)) return getColorSchemeFile();
		if (id.equals(GROUPING_SEPARATOR_ID)) return getGroupingSeparator();

		return super.getPropertyValue(id);
	}
	
	@Override
	public Object getDefaultPropertyValue(Object id) {
		if (id.equals(STATE_DETECT_ID)) return getStateDetectDefault();
		if (id.equals(CROSS_LINES_TRACE_ID)) return getCrossLinesTraceDefault();
		if (id.equals(LABEL_FIELD_NAME_ID)) return getLabelFieldNameDefault();
		if (id.equals(COLOR_FIELD_NAME_ID)) return getColorFieldNameDefault();
		if (id.equals(COLOR_SCHEME_FILE_ID)) return getColorSchemeFileDefault();
		if (id.equals(GROUPING_SEPARATOR_ID)) return getGroupingSeparatorDefault();

		return super.getDefaultPropertyValue(id);
	}
	
	@Override
	public void setPropertyValue(Object id, Object value) {
		// Check box values arrive as Boolean and are unboxed for the setters.
		if (id.equals(STATE_DETECT_ID)) setStateDetect((boolean)(Boolean)value);
		else
		if (id.equals(CROSS_LINES_TRACE_ID)) setCrossLinesTrace((boolean)(Boolean)value);
		else
			if (id.equals(LABEL_FIELD_NAME_ID)) setLabelFieldName((String)value);
		else
			if (id.equals(COLOR_FIELD_NAME_ID)) setColorFieldName((String)value);
		else
			if (id.equals(COLOR_SCHEME_FILE_ID)) setColorSchemeFile((String)value);
		else
			if (id.equals(GROUPING_SEPARATOR_ID)) setGroupingSeparator((String)value);
		else
		if (id == stateCatCollProp) {
			int oldCount, newCount;
			if (!(value instanceof String)) return;
			try {
				
				oldCount = stateCatMirrors.size();
				newCount = FmtUtil.parseInt((String)value);
				if (newCount != oldCount) {
					if (newCount == 0) { // user deletes all categories
						// Zero clears the map in place through setStateCategoryMap, which also
						// unhooks every state and rebuilds the mirrors.
						setStateCategoryMap(null);
					} else if (newCount > oldCount) {
						// Growing adds empty categories named after their position: going from 2
						// to 4 adds "Category_3" and "Category_4".
						for (int i = oldCount; i < newCount; i++) 
							addStateCategory("Category_"+(i+1),new ArrayList<StateValueProp>());
					} else if (newCount < oldCount) {
						// collect names first, since each removal rebuilds the mirrors
						ArrayList<String> x = new ArrayList<String>(oldCount-newCount);
						// Names are taken from the sorted mirrors from index newCount on: with A,
						// B and C and a new count of 1, B and C are removed.
						for (int i = newCount; i < oldCount; i++)
							x.add(stateCatMirrors.get(i).name);
						for (int i = 0; i < x.size(); i++)
							removeStateCategory(x.get(i));
					}
					// One event signals the category change, fired only when the count actually
					// changed.
					firePropertyChange(this, STATE_VALUE_PROPS_ID, null, null);
				}
			} catch (NumberFormatException ex) {
				return; // ignore if not an integer
			}
		} else {
			super.setPropertyValue(id, value);
		}
	}
	
	
	/**
	 * One filter instance is reused for every getActionFilter call.
	 */
	private StateActionFilter actionFilter = new StateActionFilter();
	
	@Override
	protected Object getActionFilter() {
		return actionFilter;
	}
	
	final static String LABEL_FIELD_NAME_ID = "labelFieldName"; //$NON-NLS-1$
	final private String labelFieldNameDefault = emptyString;
	private String labelFieldName = labelFieldNameDefault;
	/**
	 * Set back to -2 whenever the name changes; getLabelFieldIndex resolves it lazily from the
	 * data provider.
	 */
	private int labelFieldIndex = -2;
	/**
	 * Starts as Class.class, which is non-null, so getLabelFieldType returns it unchanged until
	 * the name is first set; setLabelFieldName then sets it to null to force a lookup.
	 */
	private Class<?> labelFieldType = Class.class;
	
	public void setLabelFieldName(final String value)
	{
		// A null or unchanged name is ignored and fires no event.
		if (null == value ||(null != labelFieldName && labelFieldName.equals(value))) return;
		
		String old = labelFieldName;
		labelFieldName = value;
		labelFieldIndex = -2;
		labelFieldType = null;  // forever unknown type until we see something
		
		// The Y axis default title follows the label field name.
		AxisProp ap = getPrimaryAxes().getYAxis();
		ap.changeTitleDefault(labelFieldName);
		
		// The format default starts as displayFormats[0] and is replaced by the provider's display
		// format for the field at getYFieldIndex, but only when a provider, a format and a valid
		// index are all present.
		String format = displayFormats[0]; // put default here for all available content-providers
		PaneProp.IContentProvider p = getContentProvider();
		if (p != null) {
			IDataProvider.IFormat fmt = p.getDataProvider().getFormat(p.getInput());
			if (null != fmt) {
				int x = getYFieldIndex();
				if (AbstractDataProvider.isValidFieldIndex(x)) {
					format = fmt.getDisplayFormat(x).toString();
				}
			}
		}
		ap.changeDisplayFormatDefault(format);
		
		firePropertyChange(this, LABEL_FIELD_NAME_ID, old, labelFieldName);
	}

	public String getLabelFieldName() {
		return labelFieldName;
	}

	public final String getLabelFieldNameDefault() {
		return labelFieldNameDefault;
	}

	int getLabelFieldIndex() {
		// Once defined, the index is returned from the cache. Otherwise the data provider is
		// asked; NoSuchFieldException, or no provider, leaves the stored value unchanged, so the
		// next call asks again.
		if (AbstractDataProvider.isDefinedFieldIndex(labelFieldIndex)) return labelFieldIndex;
		
		PaneProp.IContentProvider p = getContentProvider();
		if (p != null) {
			try {
				labelFieldIndex = p.getDataProvider().getFieldIndex(p.getInput(), labelFieldName);
			} catch (NoSuchFieldException e) {
				// ignored, will tell we don't know index
			}
		}
		return labelFieldIndex; // means still don't know
	}

	public Class<?> getLabelFieldType() {
		// A found type is cached; while the index is not valid this returns null and looks again
		// on the next call.
		if (labelFieldType != null) return labelFieldType;
		int index = getLabelFieldIndex(); // remember we memorize 'labelFieldIndex', so no need memorize 'labelFieldType''
		
		if (!AbstractDataProvider.isValidFieldIndex(index)) return null;
		
		PaneProp.IContentProvider p = getContentProvider();
		if (p != null) {
			IDataProvider.IFormat fmt = p.getDataProvider().getFormat(p.getInput());
			if (fmt != null) {
				labelFieldType = fmt.getFieldType(index);
			}
		}
		return labelFieldType;
	}
	
	final static String COLOR_FIELD_NAME_ID = "colorFieldName"; //$NON-NLS-1$
	final private String colorFieldNameDefault = emptyString;
	private String colorFieldName = colorFieldNameDefault;
	private int colorFieldIndex = -2;
	private Class<?> colorFieldType = Class.class;
	
	public String getColorFieldName()
	{
		return colorFieldName;
	}

	public String getColorFieldNameDefault()
	{
		return colorFieldNameDefault;
	}
	
	public void setColorFieldName(final String value) {
		// A null or unchanged name is ignored and fires no event; a new name resets the cached
		// index and type as setLabelFieldName does.
		if (null == value ||(null != colorFieldName && colorFieldName.equals(value))) return;
		
		String old = colorFieldName;
		colorFieldName = value;
		colorFieldIndex = -2;
		colorFieldType = null;  // forever unknown type until we see something
		
		AxisProp ap = getPrimaryAxes().getYAxis();
		// Like setLabelFieldName, this sets the Y axis default title, here to the color field
		// name, so whichever of the two setters ran last supplies the default.
		ap.changeTitleDefault(colorFieldName);
		
		String format = displayFormats[0]; // put default here for all available content-providers
		PaneProp.IContentProvider p = getContentProvider();
		if (p != null) {
			IDataProvider.IFormat fmt = p.getDataProvider().getFormat(p.getInput());
			if (null != fmt) {
				int x = getYFieldIndex();
				if (AbstractDataProvider.isValidFieldIndex(x)) {
					format = fmt.getDisplayFormat(x).toString();
				}
			}
		}
		ap.changeDisplayFormatDefault(format);

		
		firePropertyChange(this, COLOR_FIELD_NAME_ID, old, colorFieldName);
	}	
	
	int getColorFieldIndex() {
		// Same lazy lookup as getLabelFieldIndex, with its own cache for the color field.
		if (AbstractDataProvider.isDefinedFieldIndex(colorFieldIndex)) return colorFieldIndex;
		
		PaneProp.IContentProvider p = getContentProvider();
		if (p != null) {
			try {
				colorFieldIndex = p.getDataProvider().getFieldIndex(p.getInput(), colorFieldName);
			} catch (NoSuchFieldException e) {
				// ignored, will tell we don't know index
			}
		}
		return colorFieldIndex; // means still don't know
	}

	public Class<?> getColorFieldType() {
		// Cached once found; returns null while the color field index is not valid.
		if (colorFieldType != null) return colorFieldType;
		int index = getColorFieldIndex(); // remember we memorize 'colorFieldIndex', so no need memorize 'colorFieldType'
		
		if (!AbstractDataProvider.isValidFieldIndex(index)) return null;
		
		PaneProp.IContentProvider p = getContentProvider();
		if (p != null) {
			IDataProvider.IFormat fmt = p.getDataProvider().getFormat(p.getInput());
			if (fmt != null) {
				colorFieldType = fmt.getFieldType(index);
			}
		}
		return colorFieldType;
	}
	
	final static String COLOR_SCHEME_FILE_ID = "colorSchemeFile"; //$NON-NLS-1$
	final private String colorSchemeFileDefault = emptyString;
	private String colorSchemeFile = colorSchemeFileDefault;
	
	
	public String getColorSchemeFile() {
		return colorSchemeFile;
	}

	public String getColorSchemeFileDefault() {
		return colorSchemeFileDefault;
	}
	
	
	/**
	 * Setting the file reloads the name-to-color map right away and tells the listeners, so the
	 * graph is repainted.
	 */
	public void setColorSchemeFile(String colorSchemeFile) {
		// There is no equality check: setting the same file again reloads the scheme and fires an
		// event.
		String old = this.colorSchemeFile;
		this.colorSchemeFile = colorSchemeFile;
		
		// The map returned by Utils.loadColorScheme replaces the previous scheme as a whole.
		colorScheme = Utils.loadColorScheme(colorSchemeFile);
		firePropertyChange(this, COLOR_SCHEME_FILE_ID, old, colorSchemeFile);
	}
	
	// Maps a state name to its color
	HashMap<String, RGB> colorScheme = new HashMap<String, RGB>();
	final static RGB grey = new RGB(153, 153, 153);
	
	public RGB getColor(String state) {
		// A state that is not in the scheme, which covers every state when no file is loaded, is
		// drawn in grey (153, 153, 153).
		if (colorScheme.containsKey(state)) {
			return colorScheme.get(state);
		}
		return grey;
	}
	
	
	public boolean colorSchemeIsDefined() {
		// True as soon as the loaded scheme holds at least one entry.
		if (colorScheme.size() > 0) {
			return true;
		}
		return false;
	}
	
	// The grouping separator character is used to separate field names in order to form a hierarchical tree
	final static String GROUPING_SEPARATOR_ID = "groupingSeparator"; //$NON-NLS-1$
	private final String groupingSeparatorDefault = emptyString;
	private String groupingSeparator = groupingSeparatorDefault;
	
	public void rebuildChannelPropTree() {
		// If grouping is disabled...
		//   Don't do anything
		if (!isGroupingEnabled()) {
			// With an empty separator channels stay flat and the current tree is left unchanged.
			return;
		}
		
		// Generate a new tree
		ChannelPropNode newRoot = new ChannelPropNode(null, null, null, null);
		
		// Add each data field to the tree which will automatically generate new leaf nodes as needed
		ArrayList<ChannelProp> flatProps = getChannelProps(true);
		for (ChannelProp channelProp : flatProps) {
			String name = channelProp.getFieldName();
			if (channelProp instanceof StateFieldProp) {
				StateFieldProp s = (StateFieldProp) channelProp;
				// A hierarchy category, when set, replaces the field name as the text that is
				// split into tree levels.
				if (s.isHierarchyCategorySet()) {
					name = s.getHierarchyCategory();
				}
			}
			
			ArrayList<StateValueProp> states = null;
			
			// States come from the channel's category and stay null when the channel is not a
			// StateFieldProp or its category name is not in the map.
			if (channelProp instanceof StateFieldProp) {
				String stateCategory = ((StateFieldProp) channelProp).getStateCategoryName();
				states = StateProp.this.getStateCategory(stateCategory);
			}
			
			// The separator passed here is the one current at rebuild time, so a new separator
			// only reshapes the tree on the next rebuild.
			newRoot.addChild(newRoot, name, channelProp, StateProp.this.getGroupingSeparator(), states);
		}		
		
		// Before overwriting the previous tree, copy over the previous active settings
		ChannelPropNode.CopyState(channelPropRoot, newRoot);
		
		// Finally and atomically replace the previous tree with the new one
		setChannelPropRoot(newRoot);
	}		
	
	/**
	 * Starts as an empty root, so callers get a node even before the first rebuild.
	 */
	private ChannelPropNode channelPropRoot = new ChannelPropNode(null, null, null, null);

	public ChannelPropNode getChannelPropRoot() {
		return channelPropRoot;
	}

	public void setChannelPropRoot(ChannelPropNode channelPropRoot) {
		this.channelPropRoot = channelPropRoot;
	}	
	
	public boolean isGroupingEnabled() {
		// An empty separator turns grouping off.
		if (groupingSeparator.length() == 0) {
			return false;
		}
		return true;
	}
	
	public String getGroupingSeparator() {
		return groupingSeparator;
	}
	
	public String getGroupingSeparatorDefault() {
		return groupingSeparatorDefault;
	}

	public void setGroupingSeparator(String groupingSeparator) {
		// The value is stored and an event fires even when unchanged; this setter does not rebuild
		// the tree itself.
		String old = this.groupingSeparator;
		
		this.groupingSeparator = groupingSeparator;
		
		firePropertyChange(this, GROUPING_SEPARATOR_ID, old, this.groupingSeparator);		
	}
	
	// State Chart supports the X-axis grid only
	@Override
	public boolean supportXAxisGrid() {
		return true;
	}
	@Override
	public boolean supportYAxisGrid() {
		return false;
	}


}
