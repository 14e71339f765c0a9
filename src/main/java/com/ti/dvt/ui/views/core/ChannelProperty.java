/*
 * Holds one chart channel's display settings (data field, event category, channel name,
 * presentation type, visibility, discrete and expandable flags, annotation and tooltip fields) and
 * exposes them to an Eclipse properties sheet. The sheet reads the descriptors from
 * getPropertyDescriptors, reads values and defaults by property id, and writes through
 * setPropertyValue, which dispatches to the setters; several of these fire a change event only
 * when the value really changes. Every sheet edit marks the channel modified and records it in a
 * manual-override map keyed by field name, which is fetched from a DVTGraphProperty. The field
 * index is looked up lazily through the content provider and kept until the field name changes.
 */
package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.DvtUIPlugin;
import com.ti.dvt.ui.internal.CheckBoxPropertyDescriptor;
import com.ti.dvt.ui.internal.ComboCellEditor;
import com.ti.dvt.ui.internal.ComboPropertyDescriptor;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/**
 * Class to contain channel level properties. Allows manual override on a per channel basis.
 * Paired with Properties Panel - implements IPropertySource
 */
public class ChannelProperty extends AbstractProp implements Cloneable {
					
    // Presentation Options
    public enum PresentationOptions { State, Icon, Shape, Message, Value, Waveform, ConnectedLine }
    
    // --------------------
    // fieldName
    // --------------------
    static final String FIELD_NAME_ID = "fieldName";
	private final String fieldNameDefault = emptyString;
	private String fieldName = fieldNameDefault;
	/**
	 * The value -2 means no index of its own; getChannelFieldName and getChannelFieldIndex treat
	 * -2 as a signal to fall back to the graph's Y field.
	 */
	int fieldIndex = -2; // -2 marks an uninitialized field index
	
	public void setFieldName(String fName) {
        // A null name is ignored, and an equal name is a no-op that fires no event.
        if ((fName == null) || (fieldName != null && fieldName.equals(fName)))
            return; // no change
        String oldName = fieldName;
        fieldName = fName;
        // only fields that were not auto-discovered get their index uninitialized
        if (!autoDiscovered) {
        	fieldIndex = -2; // uninitialize
        	// Clearing the flag makes the next getFieldIndex call look up the new name through the
        	// content provider; an auto-discovered channel keeps its old index.
        	fieldIndexInitialized = false;
        }
        firePropertyChange(this, FIELD_NAME_ID, oldName, fieldName);
	}
	/**
	 * Stores the index without marking it initialized, so if a content provider is set, the next
	 * getFieldIndex call replaces this value with a lookup by name.
	 */
	public void setFieldIndex(int fIndex) {
		fieldIndex = fIndex;
	}
	public String getFieldName() {
		return fieldName;
	}
	public final String getFieldNameDefault() {
		return fieldNameDefault;
	}
	boolean fieldIndexInitialized = false;
	public int getFieldIndex() {
		// The lookup runs at most once per field name; with no content provider, the stored index
		// (initially -2) is returned unchanged.
		if (contentProvider != null && ! fieldIndexInitialized) {
			fieldIndex = contentProvider.getDataProvider().getFieldIndex2(contentProvider.getInput(), fieldName);
			fieldIndexInitialized = true;
		}
		return fieldIndex;
	}
	
	protected PaneProp.IContentProvider contentProvider; // can be null
	protected ComboCellEditor.IContentProvider fieldProvider;
	
	void setContentProvider(PaneProp.IContentProvider contentProvider) {
		this.contentProvider = contentProvider;
	}
	
	void setFieldProvider(ComboCellEditor.IContentProvider fieldProvider) {
		this.fieldProvider = fieldProvider;
		// The descriptors are rebuilt because the data field, annotation and tooltip combos are
		// created around fieldProvider.
		this.rebuildPropertyDescriptors();
	}

	// --------------------
	// autodiscovered
	// --------------------
	boolean autoDiscovered = false;
	static final String AUTODISCOVER_ID = "autodiscover";
	public boolean isAutoDiscovered() {
		return autoDiscovered;
	}
	/**
	 * Changing the flag does not change existing descriptors; getPropertyDescriptors chooses
	 * between a read-only text entry and a combo only when it builds the array.
	 */
	public void setAutoDiscovered(boolean autoDiscovered) {
		this.autoDiscovered = autoDiscovered;
	}

	// --------------------
	// stateCategoryName
	// --------------------
	protected  ComboCellEditor.IContentProvider stateCatProvider;
	void setStateCatProvider(ComboCellEditor.IContentProvider stateCatProvider) {
		this.stateCatProvider = stateCatProvider;
	}
	static final String STATECAT_NAME_ID = "stateCatName";
	static final String stateCategoryNameDefault = "";
	private String stateCategoryName = stateCategoryNameDefault;
	
	public String getStateCategoryName() {
		return stateCategoryName;
	}
	public String getStateCategoryNameDefault() {
		return stateCategoryNameDefault;
	}
	public void setStateCategoryName(String iName) {
        if ((iName == null) || (stateCategoryName != null && stateCategoryName.equals(iName)))
            return; // no change
        String oldName = stateCategoryName;
        stateCategoryName = iName;
        firePropertyChange(this, STATECAT_NAME_ID, oldName, stateCategoryName);
	}
	// ----------------------
	// hierarchyCategory
	// ----------------------
	static final String HIERARCHY_CATEGORY_ID = "hierarchyCategory";
	private final String hierarchyCategoryDefault = "";
	private String hierarchyCategory = hierarchyCategoryDefault;
	/**
	 * Fires a change event on every call, even when the new value equals the old one.
	 */
	public void setHierarchyCategory(String hierarchyCategory) {
		String oldVal = this.hierarchyCategory;
		this.hierarchyCategory = hierarchyCategory;
		firePropertyChange(this, HIERARCHY_CATEGORY_ID, oldVal, hierarchyCategory);
	}
	public String getHierarchyCategory() {
		return hierarchyCategory;
	}
	public String getHierarchyCategoryDefault() {
		return hierarchyCategoryDefault;
	}
	// Check if user has explicitly specified a hierarchyCategory name.
	public boolean isHierarchyCategorySet() {
		// The empty string is the default, so only a non-empty name counts as set by the user.
		if (hierarchyCategory.equals("")){
			return false;
		}else{
			return true;
		}
	}
	
	// ----------------------
	// presentation type
	// ----------------------
	static final String PRESENTATION_ID = "presentation";
	/**
	 * The default presentation is Message, stored as its enum ordinal, 3.
	 */
	private int presentationDefault = PresentationOptions.Message.ordinal();
	private int presentation = presentationDefault;
	/**
	 * Stores the ordinal as given; getPresentationString later uses it as an index into
	 * PresentationOptions.values().
	 */
	public void setPresentation(int presentation) {
        if (this.presentation == presentation)
            return;
        int old = this.presentation;
        this.presentation = presentation;
        firePropertyChange(this, PRESENTATION_ID, new Integer(old), new Integer(this.presentation));
	}
  	public int getPresentation() {
		return presentation;
	}
  	
  	// Functional blocks that are considered expandable vs. not.
  	public boolean isPresentationExpandable(){
		// Only State, Icon and Shape honour the expandable flag; for example, a Waveform channel
		// reports false even when expandable is true.
		if ( (presentation == PresentationOptions.State.ordinal()) ||
			 (presentation == PresentationOptions.Icon.ordinal()) ||
			 (presentation == PresentationOptions.Shape.ordinal())){
			return expandable;
		}else{
			return false;	// Functional Block Not Expandable.
		}
  	}
	
	/** Cached presentation, -1 if none */
  	private int cachedPresentation = -1;
	public int getCachedPresentation() {
		return cachedPresentation;
	}
	public void setCachedPresentation(int cachedPresentation) {
		this.cachedPresentation = cachedPresentation;
	}
  	
	/**
	 * Maps the stored ordinal back to its enum name; for example, 3 gives "Message".
	 */
	public String getPresentationString() {
		return PresentationOptions.values()[presentation].name();
	}
	public static String [] GetPresentationOptions() {
		// Names are listed in enum order, so position i holds the name of ordinal i.
		String [] names = new String[PresentationOptions.values().length];
		int i = 0;
		for (PresentationOptions po : PresentationOptions.values()) { names[i++] = po.name(); }
		return names;
	}
	public int getPresentationDefault() {
		return presentationDefault;
	}
	
	// --------------------
	// discrete
	// --------------------
	private final boolean discreteDefault = false;
	private boolean discrete = discreteDefault;
	static final String DISCRETE_ID = "discrete";
	public boolean getDiscrete() {
		return discrete;
	}
	public void setDiscrete(boolean discrete) {
        if (this.discrete == discrete)
            return;
        boolean old = this.discrete;
        this.discrete = discrete;
        firePropertyChange(this, DISCRETE_ID, old, this.discrete);
	}
	public boolean getDiscreteDefault() {
		return discreteDefault;
	}
	
	// --------------------
	// expandable
	// --------------------
	private boolean expandable = true;
	static final String EXPANDABLE_ID = "expandable";
	public boolean getExpandable() {
		return expandable;
	}
	public void setExpandable(boolean expand) {
        if (this.expandable == expand)
            return;
        boolean prevExpand = this.expandable;
        this.expandable = expand;
        firePropertyChange(this, EXPANDABLE_ID, prevExpand, this.expandable);
	}
	public boolean getExpandableDefault() {
		// The default follows the current presentation: true for State, Icon and Shape, false
		// otherwise. The reported default therefore changes when the presentation changes.
		if ( (presentation == PresentationOptions.State.ordinal()) ||
			 (presentation == PresentationOptions.Icon.ordinal()) ||
			 (presentation == PresentationOptions.Shape.ordinal())){
			return true;
		}else{
			return false;		
		}

	}
	
	// --------------------
	// annotation
	// --------------------
	private final String annotationDefault = emptyString;
	private String annotation = annotationDefault;
	static final String ANNOTATION_ID = "annotation";
	public String getAnnotation() {
		return annotation;
	}
	/**
	 * Stores the value as given and fires no change event, unlike the setters that do fire one.
	 */
	public void setAnnotation(String iName) {
		// TODO: add check for valid field name
		this.annotation = iName;
	}
	public String getAnnotationDefault() {
		return annotationDefault;
	}	
	
	/** Assigns the presentation matching the given name or alias, falling back to the default */
	public String autoAssignedPresentation(String iPresentation, HashMap<String,String> alias) {
		
		// Check if the string matches any alias in the channel properties
		if (alias.containsKey(iPresentation))
			iPresentation = (String)alias.get(iPresentation);
			
		// Finally check if it is one of the Presentation Types	
		for (PresentationOptions p: PresentationOptions.values()){
			// Matching is exact and case-sensitive; for example, with the alias map {"Bar" ->
			// "Waveform"}, the input "Bar" becomes "Waveform" and sets ordinal 5.
			if ( p.name().equals(iPresentation)) {
				setPresentation(p.ordinal());
				return getPresentationString();
			}
		}
		// Return the default presentation, catching invalid cases
		setPresentation(this.getPresentationDefault());
		// A name that is neither an alias nor an option, such as "Foo", resets the channel to
		// Message and returns "Message".
		return getPresentationString();
	}
	
	// --------------------
	// tooltip
	// --------------------
	private final String tooltipDefault = emptyString;
	private String tooltip = tooltipDefault;
	static final String TOOLTIP_ID = "tootip";
	public String getTooltip() {
		return tooltip;
	}
	public void setTooltip(String iName) {
		// TODO: add check for valid field name
		this.tooltip = iName;
	}
	public String getTooltipDefault() {
		return tooltipDefault;
	}
	
	// --------------------
	// visible
	// --------------------
	private final boolean visibleDefault = true;
	private boolean visible = visibleDefault;
	static final String VISIBLE_ID = "visible";
	public boolean getVisible() {
		return visible;
	}
	public void setVisible(boolean visible) {
        if (this.visible == visible)
            return;
        boolean oldVisible = this.visible;
        this.visible = visible;
        firePropertyChange(this, VISIBLE_ID, oldVisible, this.visible);
	}
	
	// --------------------
	// modified
	// --------------------
	private boolean modified = false;
	public boolean getModified() {
		return modified;
	}
	/**
	 * Every setPropertyValue call sets this flag; within this class, only this setter clears it.
	 */
	public void setModified(boolean modified) {
		this.modified = modified;
	}
	
	// --------------------
	// manual channel properties map
	// --------------------
	HashMap<String, ChannelProperty> manualChannelPropertiesMap;
	
	//------------------
	// Assembly methods
	//------------------
	
	/** get the channel field name from the channel property or the graph property */	
	public String getChannelFieldName( DVTGraphProperty dvtGraphProperty ) {
		String fName;
		// getFieldIndex may run the provider lookup first. Any resolved index other than -2
		// selects the channel's own name; otherwise the graph's Y field name is used.
		if (getFieldIndex() != -2)
			fName = getFieldName();	
		else
			fName = dvtGraphProperty.getYFieldName();
		return fName;
	}
	
	/** get the field index from the channel property or the graph property */
	public int getChannelFieldIndex( DVTGraphProperty dvtGraphProperty ) {
		int fIndex;
		// An auto-discovered channel always takes the graph's Y field index and ignores its own.
		if (autoDiscovered) {
			fIndex = dvtGraphProperty.getYFieldIndex();
		} else {
			fIndex = getFieldIndex();
			if (fIndex == -2)
				fIndex = dvtGraphProperty.getYFieldIndex();
		}
		return fIndex;
	}
	
	// Note on channel property comparison:
	// User input keeps changing these objects during their life time, so they are
	// not compared directly or used as map keys.
	// Use fieldName as a reference for user overrides during run.
		
	// clone
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	
	// copy (assignment)
	public void copy(ChannelProperty channelProperty) {
		// Assigns the fields directly, so no change events fire; modified, transition, the
		// providers and the override map are left as they are.
		fieldName = channelProperty.fieldName;
		fieldIndex = channelProperty.fieldIndex;
		annotation = channelProperty.annotation;
		discrete = channelProperty.discrete;
		expandable = channelProperty.expandable;
		hierarchyCategory = channelProperty.hierarchyCategory;
		presentation = channelProperty.presentation;
		stateCategoryName = channelProperty.stateCategoryName;
		tooltip = channelProperty.tooltip;
		visible = channelProperty.visible;
		autoDiscovered = channelProperty.autoDiscovered;
		fieldIndexInitialized = channelProperty.fieldIndexInitialized;
		cachedPresentation = channelProperty.cachedPresentation;
	}
	
	/**
	 * The map is fetched from dvtGraphProperty once and then cached. A call with null before that
	 * only traces and stores nothing, which is the case when setPropertyValue is the first caller.
	 */
	public void saveUserOverride(DVTGraphProperty dvtGraphProperty) {
		// Get the HashMap on the first call
		if (manualChannelPropertiesMap == null) {
			if (dvtGraphProperty == null) {
				DvtUIPlugin.trace("Manual Channel Properties Map is null!");
				return;
			}
			manualChannelPropertiesMap = dvtGraphProperty.getManualChannelPropertiesMap();				
		}
		
		// The first save for a field name stores this object itself; a later save from another
		// object with the same name copies its values into that entry, so the entry keeps its
		// identity.
		if (! manualChannelPropertiesMap.containsKey(fieldName)) {
			manualChannelPropertiesMap.put(fieldName, this);
		} else {
			ChannelProperty channelProperty = manualChannelPropertiesMap.get(fieldName);
			channelProperty.copy(this);
		}	
	}
	
	//----------------
	// transition
	//----------------
	private boolean transition = true;
	public boolean getTransition() {
		return transition;
	}
	public void setTransition(boolean tran) {
		transition = tran;
	}
	public void resetTransition() {
		transition = true;
	}
	public boolean getTransitionDefault() {
		return true;
	}

	// --------------------
	// property mechanism
	// --------------------
	@Override
	public Object getEditableValue() {
		// An empty field name yields "", otherwise the result looks like "cpu, Message"; the extra
		// 30 characters of capacity cover the separator and the presentation name.
		if (fieldName.length() == 0) {
			return fieldName;
		}
		StringBuffer s = new StringBuffer(fieldName.length() + 30);
		s.append(fieldName).append(", ");
		s.append( getPresentationString() );
		return s.toString();
	}
	
	// -------------------------------
	// For debugging
	// -------------------------------
	public String toString(){
		return(getEditableValue().toString());

	}

	// -------------------------------
	// properties descriptors
	// -------------------------------

	@Override
	public IPropertyDescriptor[] getPropertyDescriptors() {
	    
		// The descriptors are built once and cached in the inherited array, and later calls return
		// that same array until it is cleared.
		if (this.propertyDescriptors != null)
			return this.propertyDescriptors;
		
		ArrayList<IPropertyDescriptor> result = new ArrayList<IPropertyDescriptor>();
		
		// An auto-discovered channel shows its data field as text with no cell editor, so the
		// field can't be edited in the sheet; otherwise the field is picked from fieldProvider's
		// combo.
		if (autoDiscovered ) {
			result.add(new TextPropertyDescriptor(FIELD_NAME_ID, "Data Field") {
	            @Override
	            public String getDescription() {return("Data field");}
	            @Override
	            public CellEditor createPropertyEditor(Composite parent) {
					return null;
				}
			});
		} else {
			result.add(new ComboPropertyDescriptor(FIELD_NAME_ID, "Data Field",fieldProvider,String.class) {
	            @Override
	            public String getDescription() {return("Data Field");}
	         });
		}
		result.add(new ComboPropertyDescriptor(STATECAT_NAME_ID, "Event Category", stateCatProvider,String.class) {
            @Override
            public String getDescription() {return("Event Category");}
         });
		// Enumeration ComboBox.
		result.add(new ComboPropertyDescriptor(PRESENTATION_ID, "Presentation Type",GetPresentationOptions(),Integer.class) {
            @Override
            public String getDescription() {return("Select Presentation Type");}
         });		
       	result.add(new TextPropertyDescriptor(HIERARCHY_CATEGORY_ID, "Channel Name") {
            @Override
            public String getDescription() {return("When specified overrides default Channel Name being displayed on Y-Axis, also used for hierarchical grouping");}
         });
       	result.add(new CheckBoxPropertyDescriptor(VISIBLE_ID, "Visible") {
            @Override
            public String getDescription() {return("Toggle Channel Visibility");}
         });       
		result.add(new CheckBoxPropertyDescriptor(DISCRETE_ID, "Discrete") {
            @Override
            public String getDescription() {return("Toggle Discrete Mode");}
         });
		result.add(new CheckBoxPropertyDescriptor(EXPANDABLE_ID, "Expandable") {
            @Override
            public String getDescription() {return("Toggle Expandable Mode for state/shape/icon presentations");}
         });
		result.add(new ComboPropertyDescriptor(ANNOTATION_ID, "Annotation",fieldProvider,String.class) {
            @Override
            public String getDescription() {return("Annotation Field Name");}
         });
		result.add(new ComboPropertyDescriptor(TOOLTIP_ID, "Tooltip",fieldProvider,String.class) {
            @Override
            public String getDescription() {return("Tooltip Field Name");}
         });
		
		return this.propertyDescriptors = result.toArray(new IPropertyDescriptor[ result.size() ]);
	}
    
	// for extended class to rebuild
	@Override
	protected void buildPropertyDescriptors(ArrayList<IPropertyDescriptor> result) {
		// first sync what the parent has added to the list
		getPropertyDescriptors();
		// Replaces each entry of the caller's list, position by position, with the cached
		// descriptor at the same index, so the list keeps its size but holds this class's
		// descriptors.
		for(int i = 0 ; i < result.size() ; i++) result.set(i, this.propertyDescriptors[i]);
	}
    
	//  Get Property Values and Set Property Values
    @Override
	public Object getPropertyValue(Object id) {
		// An unknown id is returned unchanged as its own value.
		if ( id.equals( FIELD_NAME_ID )){
				return getFieldName();
		}else if ( id.equals( VISIBLE_ID )) {
				return getVisible();
		}else if ( id.equals( STATECAT_NAME_ID )) {
				return getStateCategoryName();
		}else if ( id.equals( HIERARCHY_CATEGORY_ID )){
				return getHierarchyCategory();
		}else if ( id.equals( DISCRETE_ID )) {
				return getDiscrete();
		}else if ( id.equals( EXPANDABLE_ID )) {
			return getExpandable();
		}else if ( id.equals( ANNOTATION_ID )) {
			return getAnnotation();
		}else if ( id.equals( TOOLTIP_ID )) {
			return getTooltip();
		}else if ( id.equals( PRESENTATION_ID )) {
			return new Integer( getPresentation() );
		}
		return id;
	}
    
	@Override
	public Object getDefaultPropertyValue(Object id) {
		if ( id.equals( FIELD_NAME_ID)) {
			return getFieldNameDefault();
		} else if ( id.equals( VISIBLE_ID )) {
			// The visible default is the literal true, which equals visibleDefault.
			return true;
		}else if ( id.equals( STATECAT_NAME_ID )) {
			return getStateCategoryNameDefault();
		}else if ( id.equals( HIERARCHY_CATEGORY_ID )){
			return getHierarchyCategoryDefault();	
		}else if ( id.equals( DISCRETE_ID )) {
			return getDiscreteDefault();
		}else if ( id.equals( EXPANDABLE_ID )) {
			return getExpandableDefault();
		}else if ( id.equals( ANNOTATION_ID )) {
			return getAnnotationDefault();
		}else if ( id.equals( TOOLTIP_ID )) {
			return getTooltipDefault();
		}else if ( id.equals( PRESENTATION_ID )) {
			return new Integer( getPresentationDefault() );
		}
		// An unknown id has no default.
		return null;
	}

	@Override
	public void setPropertyValue(Object id, Object value) {
		// The flag is set before dispatch, so even an unknown id or an unchanged value marks the
		// channel modified.
		modified = true;

        if(id.equals(FIELD_NAME_ID)) {
			setFieldName((String) value);
		} else if ( id.equals( VISIBLE_ID )) {
				
			// Boolean properties accept either a Boolean or a String; Boolean.valueOf gives true
			// only for "true" in any letter case, so "yes" becomes false.
			Boolean bool = false;
			if (value instanceof String)
				bool = Boolean.valueOf((String) value);
			else
				bool = (Boolean) value;
			
			setVisible(bool);
		}else if(id.equals(STATECAT_NAME_ID)) {
			setStateCategoryName((String) value);
			
		}else if(id.equals(HIERARCHY_CATEGORY_ID)) {
			setHierarchyCategory((String) value);
			
		} else if (id.equals( DISCRETE_ID )) {
			
			Boolean bool = false;
			if (value instanceof String)
				bool = Boolean.valueOf((String) value);
			else
				bool = (Boolean) value;
			
			setDiscrete(bool);
			
		}else if (id.equals( EXPANDABLE_ID )) {
				
			Boolean bool = false;
			if (value instanceof String)
				bool = Boolean.valueOf((String) value);
			else
				bool = (Boolean) value;			
			setExpandable(bool);			
			
		}else if ( id.equals( ANNOTATION_ID )) {
			setAnnotation( (String) value);
			
		}else if ( id.equals( TOOLTIP_ID )) {
				setTooltip( (String) value);
				
		}else if(id.equals(PRESENTATION_ID)) {
			// A String is taken as an enum name ("Waveform" sets 5), and an empty one is ignored;
			// any other value is cast to Integer and used as the ordinal.
			if (value instanceof String){
				if (value != null && value.toString().length() != 0)
					setPresentation(PresentationOptions.valueOf((String) value).ordinal());
			}else
				setPresentation((Integer) value);
		}
		// Records the edit in the override map under the current field name, provided an earlier
		// call with a graph property has already fetched the map.
		saveUserOverride(null);
	}

}
