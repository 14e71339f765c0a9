/*
 * Holds the editable settings of a view pane and serves them to the Eclipse Properties view
 * through string or object property IDs. buildPropertyDescriptors lists the editors in display
 * categories, and getPropertyValue, getDefaultPropertyValue and setPropertyValue turn each ID into
 * calls on typed getters and setters. Title, title field and view category are not stored here:
 * they are read from and written to the ViewInfo reached through the content provider. The
 * indicator and marker child lists are hooked to the same listeners, content provider and field
 * provider. The grid editors depend on the current grid option, so changing that option rebuilds
 * the descriptor list.
 */
package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.Utils;
import com.ti.dvt.ui.internal.CheckBoxPropertyDescriptor;
import com.ti.dvt.ui.internal.ComboCellEditor;
import com.ti.dvt.ui.internal.ComboPropertyDescriptor;
import com.ti.dvt.ui.internal.FmtUtil;
import com.ti.dvt.ui.internal.IntEditorValidator;
import com.ti.dvt.ui.internal.MultiSorter;
import com.ti.dvt.ui.views.AbstractDataProvider;
import com.ti.dvt.ui.views.IGraphProp;
import com.ti.dvt.ui.views.Marker;
import com.ti.dvt.ui.views.bookmarks.BookMarkDataRefresher;

import java.beans.PropertyChangeSupport;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IActionFilter;
import org.eclipse.ui.views.properties.ColorPropertyDescriptor;
import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/**
 * Base class of the properties of a view pane, as shown in the Properties
 * view.
 * 
 */
public class PaneProp extends AbstractProp implements IAdaptable, IGraphProp {

	/**
	 * getTitle falls back to this value when no ViewInfo can be reached, and
	 * paneHelpContextBasedOnTitle compares the current title against it to decide whether any
	 * title is set.
	 */
	private final String titleDefault = emptyString;

	private final String titleFieldDefault = emptyString;

	/**
	 * One shared validator instance, attached to the "name" (Title) descriptor in
	 * buildPropertyDescriptors.
	 */
	protected TitleValidator titleValidator = new TitleValidator();

	/**
	 * Provides content provider for this pane
	 */
	public static interface IContentProvider {
		/**
		 * The input object that FieldProvider hands to the data provider when it asks for field
		 * names.
		 */
		Object getInput();

		ViewModel getViewModel();

		ViewInfo getViewInfo();

		/**
		 * FieldProvider uses this provider to list the field names of the current input.
		 */
		AbstractDataProvider getDataProvider();
	}

	/**
	 * The help context ID property ID
	 */
	public static final String PANE_HELP_CONTEXT_ID = "paneHelpContext";
	/**
	 * Starts as emptyString; setPaneHelpContext never stores null, so the field stays non-null
	 * once it has been set.
	 */
	private String paneHelpContext = emptyString;

	/**
	 * The property ID for freeze-update action
	 */
	public static final String FREEZE_UPDATE_ID = "freezeUpdate";
	/**
	 * Changed only through the package-private setFreezeUpdate, which fires FREEZE_UPDATE_ID only
	 * on a real change.
	 */
	private boolean freezeUpdate = false;

	/**
	 * Property ID of the refresh period
	 */
	public static final String REFRESH_PERIOD_ID = "refreshPeriod";
	/**
	 * 1000 is the starting refresh period and the value getDefaultPropertyValue reports, as the
	 * string "1000", for REFRESH_PERIOD_ID; the descriptor text gives the unit as milliseconds.
	 */
	private final int refreshPeriodDefault = 1000;
	private int refreshPeriod = refreshPeriodDefault;

	/**
	 * Property ID of show view source code menu property
	 */
	public static final String SHOW_VIEW_SOURCE_CODE_MENU_ID = "showViewSourceCodeMenu";
	private boolean showViewSourceCodeMenu = false;

	/**
	 * Property ID for the field name of indicator
	 */
	public static final String INDICATOR_FIELD_DETECT_NAME_ID = "indicatorFieldDetectName";
	private final String indicatorFieldDetectNameDefault = emptyString;
	private String indicatorFieldDetectName = indicatorFieldDetectNameDefault;

	/**
	 * Property ID for name used to auto detect if a field is indicator on
	 * field
	 */
	public static final String INDICATOR_ONFIELD_DETECT_NAME_ID = "indicatorOnFieldDetectName";
	private final String indicatorOnFieldDetectNameDefault = emptyString;
	private String indicatorOnFieldDetectName = indicatorOnFieldDetectNameDefault;

	/**
	 * Property ID for extra data fields for inspection (a collection of
	 * IndicatorProps)
	 */
	public static final String INDICATOR_PROPS_ID = "indicatorProps";
	/**
	 * This list object is passed to indicatorCollProp at construction, and setIndicatorProps
	 * clears and refills it instead of assigning a new list, so the same list instance stays in
	 * use for the life of the pane.
	 */
	private ArrayList<IndicatorProp> indicatorProps = new ArrayList<IndicatorProp>();
	private static final String INDICATOR_NAME = "Indicator field";
	/**
	 * Used directly as the descriptor ID of "Number of indicator fields", so setPropertyValue
	 * recognises edits by identity (id == indicatorCollProp) rather than by equals on a string.
	 */
	private CollectionProp<IndicatorProp> indicatorCollProp = new CollectionProp<IndicatorProp>(
			indicatorProps, INDICATOR_NAME, new ArrayList<IndicatorProp>(0));
	/**
	 * Lazy map from field index to IndicatorProp, built by getIndicatorProp; null means it must be
	 * rebuilt, and every change to the list or to field indexes sets it back to null.
	 */
	private HashMap<Integer, IndicatorProp> indicatorMap; // cache

	/**
	 * Exposed through getBookmarks and setBookmarks; the setter replaces the reference.
	 */
	protected ArrayList<Marker> bookmarks = new ArrayList<Marker>();
	/**
	 * Property ID for the marker properties (a collection of MarkersProps)
	 */
	public static final String MARKERS_PROPS_ID = "Marker Prop";
	private ArrayList<MarkersProp> markersProps = new ArrayList<MarkersProp>();
	/**
	 * Matched by identity in setPropertyValue, where a count string resizes markersProps or a
	 * Collection replaces its contents.
	 */
	private CollectionProp<MarkersProp> markersCollProp = new CollectionProp<MarkersProp>(
			markersProps, MARKERS_PROPS_ID, new ArrayList<MarkersProp>(0));
	private String recordIdFieldName;
	private BookMarkDataRefresher bookMarkDataRefresher;

	/**
	 * Property ID of icon size
	 */
	public static final String ICON_SIZE_ID = "iconSize";
	/**
	 * Holds an index into iconSizeOptions, not a pixel size; getIconWidthAndHeight turns the index
	 * into pixels.
	 */
	private final int iconSizeDefault = ICON_ORIGINAL_SIZE;
	private int iconSize = iconSizeDefault;
	/**
	 * Each of these constants is the position of its label in iconSizeOptions, because
	 * ComboBoxPropertyDescriptor reports the selected entry as an Integer index; choosing "12 x
	 * 12" yields index 2, which is ICON_12x12.
	 */
	final static int ICON_ORIGINAL_SIZE = 0;
	final static int ICON_8x8 = 1;
	final static int ICON_12x12 = 2;
	final static int ICON_16x16 = 3;
	final static String[] iconSizeOptions = { "Original", "8 x 8", "12 x 12",
			"16 x 16" }; // shown to user

	/**
	 * Class to hold info about filter used by the pane
	 */
	private FilterInfo filterInfo = new FilterInfo();

	/**
	 * Class to hold info about find used by the pane
	 */
	private FindInfo findInfo = new FindInfo();
	/**
	 * Sorter info used by the pane
	 */
	private MultiSorter sorter;

	/** provides properties for the view, such as title, help context ID */
	protected IContentProvider contentProvider;

	/** Field provider for this pane propery, used for getting field names */
	protected FieldProvider fieldProvider = new FieldProvider();

	/**
	 * The field provider used for getting field names
	 */
	public class FieldProvider implements ComboCellEditor.IContentProvider {
		/**
		 * Reports the list as dynamic because getValues asks the data provider again on each call,
		 * so the names follow the current input.
		 */
		public boolean isDynamic() {
			return true;
		}

		/**
		 * Builds the combo entries for field-name properties: an empty first entry so that no
		 * field can be chosen, followed by the data provider's field names.
		 */
		public String[] getValues() {
			IContentProvider p = getContentProvider();
			// Without a content provider, or when the data provider returns null names, only the
			// single "" entry is offered.
			if (p != null) {
				String[] names = p.getDataProvider().getFieldNames(
						p.getInput());
				if (names != null) {
					// One extra slot for the blank entry; for names {"time", "value"} the result
					// is {"", "time", "value"}.
					String[] values = new String[names.length + 1];
					values[0] = "";
					System.arraycopy(names, 0, values, 1, names.length);
					return values;
				}
			}
			return new String[] { "" };
		}
	}

	public FieldProvider getFieldProvider() {
		return fieldProvider;
	}

	/**
	 * Creates property
	 */
	public PaneProp() {
		super();
	}

	/**
	 * This method sets the content provider for this pane
	 * 
	 * @param provider
	 */
	protected void setContentProvider(IContentProvider provider) {
		// Setting the same provider again does nothing, which skips the walk over the indicator
		// list.
		if (contentProvider == provider)
			return;
		contentProvider = provider;
		// Existing indicators get the new provider here; indicators added later receive it through
		// hookIndicatorProp.
		updateIndicatorContentProvider(contentProvider);
	}

	final IContentProvider getContentProvider() {
		return contentProvider;
	}

	/**
	 * Also re-applies fieldProvider, so each indicator's combo editors list names from this pane's
	 * provider.
	 */
	private void updateIndicatorContentProvider(IContentProvider provider) {
		for (int i = 0; i < indicatorProps.size(); i++) {
			IndicatorProp ip = (IndicatorProp) indicatorProps.get(i);
			ip.setContentProvider(provider);
			ip.setFieldProvider(fieldProvider);
		}
	}

	/**
	 * Updates indicator field indexes after field list changed
	 */
	protected void updateFieldIndex() {
		// Each indicator must recompute its own index before the cache is dropped, because the
		// cache keys are those indexes; a stale map would return the wrong IndicatorProp for a
		// field.
		for (int i = 0; i < indicatorProps.size(); i++)
			((IndicatorProp) indicatorProps.get(i)).updateFieldIndex();
		indicatorMap = null;
	}

	/**
	 * @see AbstractProp#setPropertyListeners
	 */
	protected void setPropertyListeners(PropertyChangeSupport listeners) {
		// Sharing the listener support with each indicator lets a change inside an indicator reach
		// the same listeners as changes on the pane.
		super.setPropertyListeners(listeners);
		for (int i = 0; i < indicatorProps.size(); i++)
			((IndicatorProp) indicatorProps.get(i))
					.setPropertyListeners(listeners);
	}

	/**
	 * Sets new title for the view
	 * @param value  a new title
	 */
	private void setTitle(String value) throws PropertyVetoException {
		// Does nothing when there is no content provider or it has no ViewInfo; setPropertyValue
		// catches and ignores the PropertyVetoException this method declares, so a refused title
		// leaves the old one in place.
		ViewInfo info = contentProvider != null ? contentProvider
				.getViewInfo() : null;
		if (info != null) {
			info.setTitle(value);
		}
	}

	final String getTitle() {
		// Returns getTitleDefault() when no ViewInfo is reachable, so callers such as
		// TitleValidator can call equals on the result without a null check.
		ViewInfo info = contentProvider != null ? contentProvider
				.getViewInfo() : null;
		if (info != null) {
			return info.getTitle();
		} else {
			return getTitleDefault();
		}
	}

	public final String getTitleDefault() {
		return titleDefault;
	}

	/**
	 * Forwards to the ViewInfo; with no ViewInfo the value is dropped.
	 */
	private void setTitleField(String value) {
		ViewInfo info = contentProvider != null ? contentProvider
				.getViewInfo() : null;
		if (info != null) {
			info.setTitleField(value);
		}
	}

	final String getTitleField() {
		ViewInfo info = contentProvider != null ? contentProvider
				.getViewInfo() : null;
		if (info != null) {
			return info.getTitleField();
		} else {
			return getTitleFieldDefault();
		}
	}

	public final String getTitleFieldDefault() {
		return titleFieldDefault;
	}

	/**
	 * The local title validator
	 */
	class TitleValidator implements ICellEditorValidator {

		/**
		 * @see ICellEditorValidator#isValid
		 */
		public String isValid(Object value) {
			// An unchanged title is accepted at once (null means valid under the
			// ICellEditorValidator contract), so re-confirming the current title never hits the
			// view model's rules.
			if (getTitle().equals(value)) {
				return null;
			}
			// Without a view model the method returns "", which JFace treats as an error because
			// it is not null, so no new title is accepted while the pane has no view model.
			ViewModel viewModel = contentProvider != null ? contentProvider
					.getViewModel() : null;
			return viewModel != null ? viewModel.getTitleValidator().isValid(
					value) : "";
		}
	}

	/**
	 * Forwards to the ViewInfo; setPropertyValue catches an IllegalArgumentException from this
	 * call and keeps the old category.
	 */
	private void setViewCategory(String value) {
		ViewInfo info = contentProvider != null ? contentProvider
				.getViewInfo() : null;
		if (info != null) {
			info.setViewCategory(value);
		}
	}

	/**
	 * Without a ViewInfo this returns the title default, which holds the same emptyString as
	 * getViewCategoryDefault.
	 */
	final String getViewCategory() {
		ViewInfo info = contentProvider != null ? contentProvider
				.getViewInfo() : null;
		if (info != null) {
			return info.getViewCategory();
		} else {
			return getTitleDefault();
		}
	}

	String getViewCategoryDefault() {
		return emptyString;
	}

	/**
	 * Sets the help context ID
	 * 
	 * @param value
	 *            a new help context ID
	 */
	public void setPaneHelpContext(String value) {
		// Null is ignored, and so is a value equal to the current one, so listeners only hear
		// about real changes.
		if (value == null
				|| (paneHelpContext != null && paneHelpContext.equals(value)))
			return;
		String old = paneHelpContext;
		paneHelpContext = value;
		firePropertyChange(this, PANE_HELP_CONTEXT_ID, old, paneHelpContext);
	}

	public String getPaneHelpContext() {
		return paneHelpContext;
	}

	/**
	 * Returns default help context ID based on the current title
	 */
	public String paneHelpContextBasedOnTitle() {
		// With no title set (title equal to its default) there is no basis for a context ID and
		// emptyString is returned; otherwise Utils derives the ID from the title text.
		if (getTitle().equals(getTitleDefault()))
			return emptyString;
		else
			return Utils.getViewHelpContext(getTitle());
	}

	public String getPaneHelpContextDefault() {
		return emptyString;
	}

	/**
	 * Sets new "freeze update" flag for the given pane
	 * 
	 * @param value
	 *            a new freeze update flag
	 */
	void setFreezeUpdate(boolean value) {
		// The early return keeps listeners from seeing an event when the flag did not change.
		if (freezeUpdate == value)
			return;
		boolean old = freezeUpdate;
		freezeUpdate = value;
		firePropertyChange(this, FREEZE_UPDATE_ID, Boolean.valueOf(old),
				Boolean.valueOf(freezeUpdate));
	}

	public boolean getFreezeUpdate() {
		return freezeUpdate;
	}

	/**
	 * Sets new "show view source code menu" flag for the given pane
	 * 
	 * @param value
	 *            a new "show view source code menu" flag
	 */
	public void setShowViewSourceCodeMenu(boolean value) {
		// Same guarded pattern: the event carries the old and new flag as Boolean objects and
		// fires only on a change.
		if (showViewSourceCodeMenu == value)
			return;
		boolean old = showViewSourceCodeMenu;
		showViewSourceCodeMenu = value;
		firePropertyChange(this, SHOW_VIEW_SOURCE_CODE_MENU_ID, Boolean
				.valueOf(old), Boolean.valueOf(showViewSourceCodeMenu));
	}

	public boolean getShowViewSourceCodeMenu() {
		return showViewSourceCodeMenu;
	}

	/**
	 * Sets new refresh period for the given pane
	 * 
	 * @param value
	 *            a new refresh period
	 */
	public void setRefreshPeriod(int value) {
		// Negative periods are rejected without an event; zero is accepted. Parsing "-5" in
		// setPropertyValue reaches here and leaves the period as it was.
		if (refreshPeriod == value || value < 0)
			return;
		int old = refreshPeriod;
		refreshPeriod = value;
		firePropertyChange(this, REFRESH_PERIOD_ID, new Integer(old),
				new Integer(refreshPeriod));
	}

	public int getRefreshPeriod() {
		return refreshPeriod;
	}

	final public int getRefreshPeriodDefault() {
		return refreshPeriodDefault;
	}

	/**
	 * Subclasses override this to drop the "Indicator definition" section from
	 * buildPropertyDescriptors; supportIconSize follows it unless overridden too.
	 */
	protected boolean supportIndicatorProp() {
		return true;
	}

	protected boolean supportIconSize() {
		return supportIndicatorProp();
	}

	/**
	 * Sets new name used for autodetect of indicator field
	 * 
	 * @param value
	 *            a new indicator field name
	 */
	public void setIndicatorFieldDetectName(String value) {
		// Null and equal values are ignored; a change fires INDICATOR_FIELD_DETECT_NAME_ID with
		// old and new names.
		if (value == null
				|| (indicatorFieldDetectName != null && indicatorFieldDetectName
						.equals(value)))
			return;
		String old = indicatorFieldDetectName;
		indicatorFieldDetectName = value;
		firePropertyChange(this, INDICATOR_FIELD_DETECT_NAME_ID, old,
				indicatorFieldDetectName);
	}

	public String getIndicatorFieldDetectName() {
		return indicatorFieldDetectName;
	}

	final public String getIndicatorOnFieldDetectNameDefault() {
		return indicatorOnFieldDetectNameDefault;
	}

	/**
	 * Read by createIndicatorProp and copied into each new IndicatorProp; changing an override
	 * affects only indicators created afterwards.
	 */
	protected boolean supportIndicatorOnField() {
		return false;
	}

	/**
	 * Sets new name used for autodetect of indicator-on field
	 * 
	 * @param value
	 *            a new indicator-on field name
	 */
	public void setIndicatorOnFieldDetectName(String value) {
		// Same guard as the other name setters: null or unchanged input returns without an event.
		if (value == null
				|| (indicatorOnFieldDetectName != null && indicatorOnFieldDetectName
						.equals(value)))
			return;
		String old = indicatorOnFieldDetectName;
		indicatorOnFieldDetectName = value;
		firePropertyChange(this, INDICATOR_ONFIELD_DETECT_NAME_ID, old,
				indicatorOnFieldDetectName);

	}

	public String getIndicatorOnFieldDetectName() {
		return indicatorOnFieldDetectName;
	}

	final public String getIndicatorFieldDetectNameDefault() {
		return indicatorFieldDetectNameDefault;
	}

	/**
	 * Factory used when the indicator count grows; the caller, not this method, hooks the new prop
	 * to listeners and providers.
	 */
	protected IndicatorProp createIndicatorProp() {
		IndicatorProp p = new IndicatorProp();
		p.setSupportIndicatorOnField(supportIndicatorOnField());
		return p;
	}

	/**
	 * Sets indicator field properties
	 * 
	 * @param value
	 *            an array of IndicatorProps
	 */
	public void setIndicatorProps(ArrayList<IndicatorProp> value) {

		// A null list is ignored and no event fires, so the current indicators stay hooked.
		if (value == null)
			return;

		// Old props are unhooked before the list is cleared so that removed indicators no longer
		// hold this pane's listeners or providers.
		for (int i = 0; i < indicatorProps.size(); i++)
			unhookIndicatorProp(indicatorProps.get(i));
		indicatorProps.clear();
		for (int i = 0; i < value.size(); i++) {
			IndicatorProp p = value.get(i);
			// Null entries are skipped, so the list can end up shorter than the input: [a, null,
			// b] leaves two indicators.
			if (p == null)
				continue;
			hookIndicatorProp(p);
			indicatorProps.add(p);
		}

		// The index cache must be dropped because the set of props, and so the keys, has changed.
		indicatorMap = null;

		firePropertyChange(this, INDICATOR_PROPS_ID, null, indicatorProps);
	}

	/**
	 * Replaces the marker list the same way setIndicatorProps does: unhook old props, clear, then
	 * hook and add each non-null entry; there is no cache to reset here.
	 */
	public void setMarkersProps(ArrayList<MarkersProp> value) {
		if (value == null)
			return;

		for (int i = 0; i < markersProps.size(); i++)
			unhookMarkersProp(markersProps.get(i));
		markersProps.clear();
		for (int i = 0; i < value.size(); i++) {
			MarkersProp p = value.get(i);
			if (p == null)
				continue;
			hookMarkersProp(p);
			markersProps.add(p);
		}

		firePropertyChange(this, MARKERS_PROPS_ID, null, markersProps);
	}
	
	/**
	 * Returns indicator properties
	 */
	@Override
	public ArrayList<IndicatorProp> getIndicatorProps() {
		// Returns the live list; code that changes it directly bypasses hooking and leaves
		// indicatorMap stale.
		return indicatorProps;
	}

	/**
	 * Returns IndicatorProp for a given field index
	 * 
	 * @param fieldIndex
	 *            index of the data field
	 */
	IndicatorProp getIndicatorProp(int fieldIndex) {
		// Builds the cache on first use after any invalidation; if two indicators share a field
		// index, the one later in the list wins because HashMap.put replaces the earlier entry.
		if (indicatorMap == null) {
			indicatorMap = new HashMap<Integer, IndicatorProp>();
			Iterator<IndicatorProp> it = indicatorProps.iterator();
			while (it.hasNext()) {
				IndicatorProp p = it.next();
				indicatorMap.put(new Integer(p.getFieldIndex()), p);
			}
		}
		// Returns null when no indicator is bound to the given field index.
		return indicatorMap.get(new Integer(fieldIndex));
	}

	/**
	 * Gives the prop this pane's current listener support, content provider and field provider; a
	 * null content provider at this point is passed on as null until setContentProvider is called.
	 */
	private void hookIndicatorProp(IndicatorProp p) {
		p.setPropertyListeners(propertyListeners);
		p.setContentProvider(contentProvider);
		p.setFieldProvider(fieldProvider);
	}

	/**
	 * Clears all three links, the reverse of hookIndicatorProp.
	 */
	private void unhookIndicatorProp(IndicatorProp p) {
		p.setPropertyListeners(null);
		p.setContentProvider(null);
		p.setFieldProvider(null);
	}

	/**
	 * Same wiring as hookIndicatorProp, applied to a marker prop.
	 */
	private void hookMarkersProp(MarkersProp p) {
		p.setPropertyListeners(propertyListeners);
		p.setContentProvider(contentProvider);
		p.setFieldProvider(fieldProvider);
	}

	/**
	 * Reverses hookMarkersProp by setting all three links to null.
	 */
	private void unhookMarkersProp(MarkersProp p) {
		p.setPropertyListeners(null);
		p.setContentProvider(null);
		p.setFieldProvider(null);
	}

	/**
	 * Sets icon size
	 * 
	 * @param value
	 *            a new icon size
	 */
	public void setIconSize(int value) {
		// No range check: any int is stored, and getIconWidthAndHeight treats indexes outside 1 to
		// 3 as original size.
		if (iconSize == value)
			return;
		int old = iconSize;
		iconSize = value;
		firePropertyChange(this, ICON_SIZE_ID, new Integer(old), new Integer(
				iconSize));
	}

	public int getIconSize() {
		return iconSize;
	}

	final public int getIconSizeDefault() {
		return iconSizeDefault;
	}

	public int getIconWidthAndHeight() {
		// Maps the stored index to a pixel edge length: index 3 gives 16, index 1 gives 8.
		switch (getIconSize()) {
		case ICON_8x8:
			return 8;
		case ICON_12x12:
			return 12;
		case ICON_16x16:
			return 16;
		default:
			// Index 0 and any unknown index return ICON_ORIGINAL_SIZE, whose value is 0.
			return ICON_ORIGINAL_SIZE;
		}
	}

	/**
	 * Sets filter info to be used to filter the view
	 */
	public void setFilterInfo(FilterInfo value) {
		// Stores the object as given, null included, and fires no event.
		filterInfo = value;
	}

	public FilterInfo getFilterInfo() {
		return filterInfo;
	}

	/**
	 * Sets find info to be used to find records in view
	 */
	public void setFindInfo(FindInfo value) {
		// Same as setFilterInfo: a plain reference store without an event.
		findInfo = value;
	}

	public FindInfo getFindInfo() {
		return findInfo;
	}

	/**
	 * Initializes sorter info.
	 */
	protected void initSorter() {
		// sorter stays null until this runs, so getSorter returns null for panes that never
		// initialise it.
		sorter = new MultiSorter();
	}

	/**
	 * Returns the current Sorter info object
	 */
	MultiSorter getSorter() {
		return sorter;
	}

	/**
	 * The order of the toPropertyDescriptor calls sets the order of the result list; the grid
	 * section appears only when a subclass supports an axis grid, and its contents depend on
	 * gridOption at the moment of the call.
	 */
	@Override
	protected void buildPropertyDescriptors(
			ArrayList<IPropertyDescriptor> result) {

		/*
		 * Grid Properties
		 */
		if (supportXAxisGrid() || supportYAxisGrid()) {
			// The combo lists the three strings from getGridOptions, and its value is passed to
			// setPropertyValue as the chosen String.
			toPropertyDescriptor(new PropMeta(new ComboPropertyDescriptor(
					GRID_OPTION, "Grid",
					getGridOptions(),
					String.class), "Grid Definition",
					"Set The grid Properties"), result);
	
			// "Automatic" adds a color editor plus, per supported axis, a None/Major/Minor combo;
			// "No Grid" adds nothing beyond the option combo itself.
			if (gridOption.equals("Automatic")) {
				toPropertyDescriptor(new PropMeta(new ColorPropertyDescriptor(
						GRID_COLOR, "Grid Color"), "Grid Definition",
						"Set The grid Color"), result);
	
				if (supportXAxisGrid()) {
					toPropertyDescriptor(new PropMeta(
							new ComboPropertyDescriptor(GRID_AUTO_X_OPTION_ID,
									"X Axis Grid", new String[] { "None",
											"Major", "Minor" }, String.class),
							"Grid Definition", "X Axis Grid", null, null, null),
							result);
				}
				if (supportYAxisGrid()) {
					toPropertyDescriptor(new PropMeta(
							new ComboPropertyDescriptor(GRID_AUTO_Y_OPTION_ID,
									"Y Axis Grid", new String[] { "None",
											"Major", "Minor" }, String.class),
							"Grid Definition", "Y Axis Grid", null, null, null),
							result);
				}
	
			} else if (gridOption.equals("Custom")) {
				// "Custom" adds the color editor plus, per supported axis, text editors for a
				// reference point and an interval, which setPropertyValue parses as doubles.
				toPropertyDescriptor(new PropMeta(new ColorPropertyDescriptor(
						GRID_COLOR, "Grid Color"), "Grid Definition",
						"Set The grid Color"), result);
	
				if (supportXAxisGrid()) {
	
					toPropertyDescriptor(new PropMeta(
							new TextPropertyDescriptor(
									GRID_CUSTOM_X_REFERENCE_ID,
									"X Axis Reference Point"), "Grid Definition",
							"Set the X Axis Reference Point", null, null, null),
							result);
	
					toPropertyDescriptor(new PropMeta(
							new TextPropertyDescriptor(
									GRID_CUSTOM_X_INTERVAL_ID, "X Axis Interval"),
							"Grid Definition", "Set the X Axis Interval", null, null,
							null), result);
				}
				if (supportYAxisGrid()) {
	
					toPropertyDescriptor(new PropMeta(
							new TextPropertyDescriptor(
									GRID_CUSTOM_Y_REFERENCE_ID,
									"Y Axis Reference Point"), "Grid Definition",
							"Set the Y Axis Reference Point", null, null, null),
							result);
	
					toPropertyDescriptor(new PropMeta(
							new TextPropertyDescriptor(
									GRID_CUSTOM_Y_INTERVAL_ID, "Y Axis Interval"),
							"Grid Definition", "Set the Y Axis Interval", null, null,
							null), result);
	
				}
			}
		}
		// The literal ID "name" must match the branches in getPropertyValue,
		// getDefaultPropertyValue and setPropertyValue; edits pass titleValidator before they are
		// applied.
		toPropertyDescriptor(new PropMeta(new TextPropertyDescriptor(
				"name", "Title"), "General", "Set title", null, null,
				titleValidator), result);

		// The combo is filled by fieldProvider, whose first entry "" lets the user clear the title
		// field.
		toPropertyDescriptor(new PropMeta(new ComboPropertyDescriptor(
				"nameField", "Title field", fieldProvider, String.class),
				"General", "Set title field", expertFilter, null, null),
				result);

		toPropertyDescriptor(new PropMeta(new TextPropertyDescriptor(
				"viewCategoryName", "View category"), "General",
				"Set view category path name, use '/' to separate categories",
				expertFilter, null, null), result);

		toPropertyDescriptor(new PropMeta(new TextPropertyDescriptor(
				PANE_HELP_CONTEXT_ID, "Help context ID"), "General",
				"Set help context ID. Leave this property blank in order to "
						+ "use default help context ID based on title",
				expertFilter, null, null), result);

		// Edited as text and checked by IntEditorValidator; setPropertyValue then parses the
		// string and setRefreshPeriod rejects negatives.
		toPropertyDescriptor(new PropMeta(new TextPropertyDescriptor(
				REFRESH_PERIOD_ID, "Refresh period"), "General",
				"Set maximum refresh period in milliseconds", null, null,
				IntEditorValidator.getDefault()), result);


		// Indicator editors are added only when supportIndicatorProp() allows them.
		if (supportIndicatorProp()) {
			toPropertyDescriptor(new PropMeta(new TextPropertyDescriptor(
					INDICATOR_FIELD_DETECT_NAME_ID, "Auto detect name"),
					"Indicator definition",
					"Set auto detect name for indicator data fields",
					expertFilter, null, null), result);

			// The ID is the indicatorCollProp object, so typing "3" here arrives in
			// setPropertyValue as id == indicatorCollProp with value "3", which resizes the list
			// to three indicators.
			toPropertyDescriptor(new PropMeta(new TextPropertyDescriptor(
					indicatorCollProp, "Number of indicator fields"),
					"Indicator definition",
					"Set number of indicator fields for visual representation",
					null, null, IntEditorValidator.getDefault()), result);

			if (supportIconSize()) {
				// ComboBoxPropertyDescriptor works with Integer indexes into iconSizeOptions,
				// which is why getPropertyValue returns an Integer for ICON_SIZE_ID.
				toPropertyDescriptor(new PropMeta(new ComboBoxPropertyDescriptor(
						ICON_SIZE_ID, "Event icon size", iconSizeOptions),
						"Indicator definition", "Set icon size for event indicator"),
						result);
			}

		}

		// The remaining descriptors are added regardless of subclass support flags, and most carry
		// expertFilter.
		toPropertyDescriptor(new PropMeta(new CheckBoxPropertyDescriptor(
				ENABLE_GROUP_ID, "Enable Group by Default"), "Grouping",
				"Whether to enable the grouping on a grouped view or not",
				expertFilter, null, null), result);

		// A checkbox descriptor; getPropertyValue answers this ID with the strings "true"/"false",
		// and setPropertyValue accepts either a String or a Boolean.
		toPropertyDescriptor(new PropMeta(new CheckBoxPropertyDescriptor(
				SHOW_VIEW_SOURCE_CODE_MENU_ID, "Source Code Menus"),
				"Toolbar Actions",
				"Select whether the view shows context menus for source code correlation",
				expertFilter, null, null), result);

		toPropertyDescriptor(new PropMeta(new CheckBoxPropertyDescriptor(
				SHOW_REFRESH_ID, "Refresh"), "Toolbar Actions",
				"Toggle presence of Refresh action on toolbar and context menu",
				expertFilter, null, null), result);
		
		toPropertyDescriptor(new PropMeta(new CheckBoxPropertyDescriptor(
				SHOW_FREEZE_ID, "Freeze"), "Toolbar Actions",
				"Toggle presence of Refresh action on toolbar and context menu",
				expertFilter, null, null), result);

		toPropertyDescriptor(new PropMeta(new CheckBoxPropertyDescriptor(
				SHOW_FILTER_ID, "Filter"), "Toolbar Actions",
				"Toggle presence of Filter action on toolbar", expertFilter,
				null, null), result);

		toPropertyDescriptor(new PropMeta(new CheckBoxPropertyDescriptor(
				SHOW_FIND_ID, "Find"), "Toolbar Actions",
				"Toggle presence of Find action on toolbar", expertFilter,
				null, null), result);

		toPropertyDescriptor(new PropMeta(new CheckBoxPropertyDescriptor(
				SHOW_BOOKMARK_ID, "BookMark"), "Toolbar Actions",
				"Toggle presence of BookMark action on toolbar", expertFilter,
				null, null), result);

		toPropertyDescriptor(new PropMeta(new CheckBoxPropertyDescriptor(
				SHOW_MEASUREMENTMARK_ID, "Measurement Marker"), "Toolbar Actions",
				"Toggle presence of Measurement Marker action on toolbar",
				expertFilter, null, null), result);

		toPropertyDescriptor(new PropMeta(new CheckBoxPropertyDescriptor(
				SHOW_GROUPING_ID, "Grouping"), "Toolbar Actions",
				"Toggle presence of Grouping action(s) on toolbar",
				expertFilter, null, null), result);

		toPropertyDescriptor(new PropMeta(new CheckBoxPropertyDescriptor(
				SHOW_SCROLLLOCK_ID, "Scroll Lock"), "Toolbar Actions",
				"Toggle presence of Scroll Lock action(s) on toolbar",
				expertFilter, null, null), result);
		
		toPropertyDescriptor(new PropMeta(new CheckBoxPropertyDescriptor(
				SHOW_CONTEXTMENU_ID, "Context Menu"), "Toolbar Actions",
				"Toggle showing the context menu on right click",
				expertFilter, null, null), result);
		
		toPropertyDescriptor(new PropMeta(new CheckBoxPropertyDescriptor(
				SHOW_PROPERTIES_ID, "Properties"), "Toolbar Actions",
				"Toggle showing 'Display Properties' on toolbar",
				expertFilter, null, null), result);

		toPropertyDescriptor(new PropMeta(new CheckBoxPropertyDescriptor(
				ALREADY_SORTED_ID, "Already Sorted"), "X-Axis",
				"Disable index building", expertFilter, null, null), result);

		// FilePropertyDescriptor shows a button that opens a file dialog instead of plain text
		// entry.
		toPropertyDescriptor(new PropMeta(new FilePropertyDescriptor(
				SYMBOL_FILE_NAME_ID, "Symbol File Name"), "Source Code Tracking",
				"Symbol file name - leave empty to use current IDE context.",
				expertFilter, null, null), result);
		// Field-name combos share fieldProvider, so they list the same current field names with a
		// leading blank entry.
		toPropertyDescriptor(new PropMeta(new ComboPropertyDescriptor(
				SYMBOL_FIELD_NAME_ID, "Address/Symbol Data Field",
				fieldProvider, String.class), "Source Code Tracking",
				"Address or Symbol data field", expertFilter, null, null),
				result);
		toPropertyDescriptor(new PropMeta(new FilePropertyDescriptor(
				SOURCE_FILE_NAME_ID, "Source File Name"), "Source Code Tracking",
				"Source file name - leave empty to get source name from out file",
				expertFilter, null, null), result);
		toPropertyDescriptor(new PropMeta(new ComboPropertyDescriptor(
				SOURCE_FIELD_NAME_ID, "Source Field Name", fieldProvider,
				String.class), "Source Code Tracking",
				"Field containing Source File name - if present IDE context won't be used",
				expertFilter, null, null), result);
		
		toPropertyDescriptor(new PropMeta(new CheckBoxPropertyDescriptor(
				SOURCE_TRACKING_ID, "Source Code Tracking"), "Source Code Tracking",
				"Enable/Disable Source Code Tracking",
				expertFilter, null, null), result);
		
		toPropertyDescriptor(new PropMeta(new ComboPropertyDescriptor(
				LINE_NUMBER_FIELD_NAME_ID, "Line Number Field Name", fieldProvider,
				String.class), "Source Code Tracking",
				"If present, skip logic for finding the line number that corresponds to an address/symbol",
				expertFilter, null, null), result);
		
		toPropertyDescriptor(new PropMeta(new ComboPropertyDescriptor(
				CPU_FIELD_NAME_ID, "CPU Field Name", fieldProvider,
				String.class), "Source Code Tracking",
				"If present, uses it to find the proper symbolmanager for symbol lookup, otherwise uses current cpu", expertFilter, null, null), result);
				
		toPropertyDescriptor(new PropMeta(new TextPropertyDescriptor(
				CPU_NAME_ID, "CPU Name"), "Source Code Tracking",
				"If present, uses it to find the proper symbolmanager for symbol lookup, otherwise uses current cpu", expertFilter, null, null), result);
	}

	/**
	 * A chain of equals tests; the first matching ID returns at once. Grid numbers and the refresh
	 * period are returned as strings for the text editors, icon size as an Integer index, and most
	 * flags as Boolean.
	 */
	@Override
	public Object getPropertyValue(Object id) {
		if (id.equals(GRID_OPTION)) {
			return getGridOption();
		}
		if (id.equals(GRID_COLOR)) {
			return getGridColor();
		}
		if (id.equals(GRID_AUTO_X_OPTION_ID)) {
			return new StringBuilder().append(getGridAutoXOption()).toString();
		}
		if (id.equals(GRID_AUTO_Y_OPTION_ID)) {
			return new StringBuilder().append(getGridAutoYOption()).toString();
		}
		if (id.equals(GRID_CUSTOM_X_REFERENCE_ID)) {
			// Converts the double to text for the text editor, so 2.5 becomes "2.5" and 0 becomes
			// "0.0".
			return new StringBuilder().append(getGridCustomXReferencePoint())
					.toString();
		}
		if (id.equals(GRID_CUSTOM_X_INTERVAL_ID)) {
			return new StringBuilder().append(getGridCustomXInterval())
					.toString();
		}
		if (id.equals(GRID_CUSTOM_Y_REFERENCE_ID)) {
			return new StringBuilder().append(getGridCustomYReferencePoint())
					.toString();
		}
		if (id.equals(GRID_CUSTOM_Y_INTERVAL_ID)) {
			return new StringBuilder().append(getGridCustomYInterval())
					.toString();
		}
		if (id.equals("name"))
			return getTitle();
		if (id.equals("nameField"))
			return getTitleField();
		if (id.equals("viewCategoryName"))
			return getViewCategory();
		if (id.equals(PANE_HELP_CONTEXT_ID))
			return getPaneHelpContext();
		// Returned as a string such as "1000" because the refresh period is edited in a text
		// descriptor.
		if (id.equals(REFRESH_PERIOD_ID))
			return String.valueOf(getRefreshPeriod());
		if (id.equals(INDICATOR_FIELD_DETECT_NAME_ID))
			return getIndicatorFieldDetectName();
		if (id.equals(INDICATOR_ONFIELD_DETECT_NAME_ID))
			return getIndicatorOnFieldDetectName();
		// The ICON_SIZE_ID combo expects an Integer index, not a pixel size.
		if (id.equals(ICON_SIZE_ID))
			return new Integer(getIconSize());
		if (id.equals(ENABLE_GROUP_ID)) {
			return getEnableGroup();
		}
		if (id.equals(SHOW_VIEW_SOURCE_CODE_MENU_ID)) {
			// Returned as a string rather than a Boolean, unlike the other checkbox IDs above.
			return getShowViewSourceCodeMenu() ? "true" : "false";
		}
		if (id.equals(SHOW_FREEZE_ID)) {
			return getShowFreeze();
		}
		if (id.equals(SHOW_REFRESH_ID)) {
			return getShowRefresh();
		}
		if (id.equals(SHOW_FILTER_ID)) {
			return getShowFilter();
		}
		if (id.equals(SHOW_FIND_ID)) {
			return getShowFind();
		}
		if (id.equals(SHOW_BOOKMARK_ID)) {
			return getShowBookMark();
		}
		if (id.equals(SHOW_MEASUREMENTMARK_ID)) {
			return getShowMeasurementMark();
		}
		if (id.equals(SHOW_GROUPING_ID)) {
			return getShowGrouping();
		}
		if (id.equals(SHOW_SCROLLLOCK_ID)) {
			return getShowScrollLock();
		}
		if (id.equals(SHOW_CONTEXTMENU_ID)) {
			return getShowContextMenu();
		}
		if (id.equals(SHOW_PROPERTIES_ID)) {
			return getShowProperties();
		}
		if (id.equals(ALREADY_SORTED_ID)) {
			return getAlreadySorted();
		}
		if (id.equals(SYMBOL_FILE_NAME_ID)) {
			return getSymbolFileName();
		}
		if (id.equals(SYMBOL_FIELD_NAME_ID)) {
			return getSymbolFieldName();
		}
		if (id.equals(SOURCE_FIELD_NAME_ID)) {
			return getSourceFieldName();
		}
		if (id.equals(SOURCE_FILE_NAME_ID)) {
			return getSourceFileName();
		}		
		if (id.equals(SOURCE_TRACKING_ID)) {
			return getSourceTracking();
		}
		if (id.equals(LINE_NUMBER_FIELD_NAME_ID)) {
			return getLineNumberFieldName();
		}
		if (id.equals(CPU_FIELD_NAME_ID)) {
			return getCpuFieldName();
		}
		if (id.equals(CPU_NAME_ID)) {
			return getCpuName();
		}
		// An unrecognised ID is returned unchanged as its own value.
		return id;
	}

	/**
	 * Mirrors getPropertyValue with default values; an ID with no branch gets null.
	 */
	@Override
	public Object getDefaultPropertyValue(Object id) {
		if (id.equals(SHOW_FREEZE_ID)) {
			return getShowFreezeDefault();
		}
		if (id.equals(SHOW_REFRESH_ID)) {
			return getShowRefreshDefault();
		}
		if (id.equals(SHOW_FILTER_ID)) {
			return getShowFilterDefault();
		}
		if (id.equals(SHOW_FIND_ID)) {
			return getShowFindDefault();
		}
		if (id.equals(SHOW_BOOKMARK_ID)) {
			return getShowBookMarkDefault();
		}
		if (id.equals(SHOW_MEASUREMENTMARK_ID)) {
			return getShowMeasurementMarkDefault();
		}
		if (id.equals(SHOW_GROUPING_ID)) {
			return getShowGroupingDefault();
		}
		if (id.equals(SHOW_SCROLLLOCK_ID)) {
			return getShowScrollLockDefault();
		}
		if (id.equals(SHOW_CONTEXTMENU_ID)) {
			return getShowContextMenuDefault();
		}
		if (id.equals(SHOW_PROPERTIES_ID)) {
			return getShowProeprtiesDefault();
		}
		if (id.equals(ALREADY_SORTED_ID)) {
			return getAlreadySortedDefault();
		}
		if (id.equals(CPU_FIELD_NAME_ID)) {
			return getCpuFieldNameDefault();
		}
		if (id.equals(CPU_NAME_ID)) {
			return getCpuNameDefault();
		}
		
		if (id.equals(GRID_OPTION)) {
			
			return getGridOptionDefault();
		}
		if (id.equals(GRID_COLOR)) {
			
			return getGridColorDefault();
		}
		if (id.equals(GRID_AUTO_X_OPTION_ID)) {
			return getGridAutoXOptionDefault();
		}
		if (id.equals(GRID_AUTO_Y_OPTION_ID)) {
			return getGridAutoYOptionDefault();
		}
		if (id.equals(GRID_CUSTOM_X_REFERENCE_ID)) {
			return new StringBuilder().append(getGridCustomXReferencePointDefault())
					.toString();
		}
		if (id.equals(GRID_CUSTOM_X_INTERVAL_ID)) {
			return new StringBuilder().append(getGridCustomXIntervalDefault())
					.toString();
		}
		if (id.equals(GRID_CUSTOM_Y_REFERENCE_ID)) {
			return new StringBuilder().append(getGridCustomYReferencePointDefault())
					.toString();
		}
		if (id.equals(GRID_CUSTOM_Y_INTERVAL_ID)) {
			return new StringBuilder().append(getGridCustomYIntervalDefault())
					.toString();
		}

		if (id.equals("name"))
			return getTitleDefault();
		if (id.equals("nameField"))
			return getTitleFieldDefault();
		if (id.equals("viewCategoryName"))
			return getViewCategoryDefault();
		if (id.equals(PANE_HELP_CONTEXT_ID))
			return getPaneHelpContextDefault();
		// The default period is returned as text, "1000", to match the string form used by
		// getPropertyValue.
		if (id.equals(REFRESH_PERIOD_ID))
			return String.valueOf(getRefreshPeriodDefault());
		if (id.equals(INDICATOR_FIELD_DETECT_NAME_ID))
			return getIndicatorFieldDetectNameDefault();
		if (id.equals(INDICATOR_ONFIELD_DETECT_NAME_ID))
			return getIndicatorOnFieldDetectNameDefault();
		// An Integer index, ICON_ORIGINAL_SIZE, so the combo shows "Original" as the default.
		if (id.equals(ICON_SIZE_ID))
			return new Integer(getIconSizeDefault());
		if (id.equals(ENABLE_GROUP_ID)) {
			return true;
		}
		if (id.equals(SHOW_VIEW_SOURCE_CODE_MENU_ID)) {
			// Returned as the string "true", in the same String form that getPropertyValue uses
			// for this ID.
			return "true";
		}
		// Collection-valued IDs such as indicatorCollProp are asked for their own default.
		if (id instanceof CollectionProp<?>) {
			CollectionProp<?> collProp = (CollectionProp<?>) id;
			return collProp.getDefaultPropertyValue(id);
		}
		
		if (id.equals(SYMBOL_FILE_NAME_ID)) {
			return getSymbolFileNameDefault();
		}
		if (id.equals(SYMBOL_FIELD_NAME_ID)) {
			return getSymbolFieldNameDefault();
		}
		if (id.equals(SOURCE_FIELD_NAME_ID)) {
			return getSourceFieldNameDefault();
		}
		if (id.equals(SOURCE_FILE_NAME_ID)) {
			return getSourceFileNameDefault();
		}		
		if (id.equals(SOURCE_TRACKING_ID)) {
			return getSourceTrackingDefault();
		}
		if (id.equals(LINE_NUMBER_FIELD_NAME_ID)) {
			return getLineNumberFieldNameDefault();
		}
		
		// Null marks an ID with no default.
		return null;
	}

	/**
	 * Boolean flags accept either a String, parsed by Boolean.valueOf, or a Boolean; the toolbar
	 * flags are stored without firing events. Each branch from here through SOURCE_TRACKING_ID
	 * returns as soon as it has run.
	 */
	@Override
	public void setPropertyValue(Object id, Object value) {
		if (id.equals(SHOW_GROUPING_ID)) {
			// Boolean.valueOf gives true only for "true" in any letter case, so "yes" or "1" turn
			// the flag off.
			Boolean bool = false;
			if (value instanceof String) {
				bool = Boolean.valueOf((String) value);
			} else {
				bool = (Boolean) value;
			}
			setShowGrouping(bool);
			return;
		}
		if (id.equals(SHOW_MEASUREMENTMARK_ID)) {
			Boolean bool = false;
			if (value instanceof String) {
				bool = Boolean.valueOf((String) value);
			} else {
				bool = (Boolean) value;
			}
			setShowMeasurementMark(bool);
			return;
		}
		if (id.equals(SHOW_BOOKMARK_ID)) {
			Boolean bool = false;
			if (value instanceof String) {
				bool = Boolean.valueOf((String) value);
			} else {
				bool = (Boolean) value;
			}
			setShowBookMark(bool);
			return;
		}
		if (id.equals(SHOW_FILTER_ID)) {
			Boolean bool = false;
			if (value instanceof String) {
				bool = Boolean.valueOf((String) value);
			} else {
				bool = (Boolean) value;
			}
			setShowFilter(bool);
			return;
		}
		if (id.equals(SHOW_FIND_ID)) {
			Boolean bool = false;
			if (value instanceof String) {
				bool = Boolean.valueOf((String) value);
			} else {
				bool = (Boolean) value;
			}
			setShowFind(bool);
			return;
		}
		if (id.equals(SHOW_FREEZE_ID)) {
			Boolean bool = false;
			if (value instanceof String) {
				bool = Boolean.valueOf((String) value);
			} else {
				bool = (Boolean) value;
			}
			setShowFreeze(bool);
			return;
		}
		if (id.equals(SHOW_REFRESH_ID)) {
			Boolean bool = false;
			if (value instanceof String) {
				bool = Boolean.valueOf((String) value);
			} else {
				bool = (Boolean) value;
			}
			setShowRefresh(bool);
			return;
		}
		if (id.equals(SHOW_SCROLLLOCK_ID)) {
			Boolean bool = false;
			if (value instanceof String) {
				bool = Boolean.valueOf((String) value);
			} else {
				bool = (Boolean) value;
			}
			setShowScrollLock(bool);
			return;
		}
		if (id.equals(SHOW_CONTEXTMENU_ID)) {
			Boolean bool = false;
			if (value instanceof String) {
				bool = Boolean.valueOf((String) value);
			} else {
				bool = (Boolean) value;
			}
			setShowContextMenu(bool);
			return;
		}
		if (id.equals(SHOW_PROPERTIES_ID)) {
			Boolean bool = false;
			if (value instanceof String) {
				bool = Boolean.valueOf((String) value);
			} else {
				bool = (Boolean) value;
			}
			setShowProperties(bool);
			return;
		}
		if (id.equals(ALREADY_SORTED_ID)) {
			Boolean bool = false;
			if (value instanceof String) {
				bool = Boolean.valueOf((String) value);
			} else {
				bool = (Boolean) value;
			}
			setAlreadySorted(bool);
			return;
		}
		if (id.equals(SYMBOL_FIELD_NAME_ID)) {
			// The value is cast to String and stored as is, null included, with no event.
			setSymbolFieldName((String) value);
			return;
		}
		if (id.equals(SYMBOL_FILE_NAME_ID)) {
			setSymbolFileName((String) value);
			return;
		}
		if (id.equals(SOURCE_FIELD_NAME_ID)) {
			setSourceFieldName((String) value);
			return;
		}
		if (id.equals(SOURCE_FILE_NAME_ID)) {
			setSourceFileName((String) value);
			return;
		}
		if (id.equals(LINE_NUMBER_FIELD_NAME_ID)) {
			setLineNumberFieldName((String) value);
			return;
		}
		if (id.equals(CPU_FIELD_NAME_ID)) {
			setCpuFieldName((String) value);
			return;
		}
		if (id.equals(CPU_NAME_ID)) {
			setCpuName((String) value);
			return;
		}
		if (id.equals(SOURCE_TRACKING_ID)) {
			Boolean bool = false;
			if (value instanceof String) {
				bool = Boolean.valueOf((String) value);
			} else {
				bool = (Boolean) value;
			}
			setSourceTracking(bool);
			return;
		}
		// A changed grid option rebuilds the descriptors so the editors match the new mode
		// (switching "No Grid" to "Custom" adds reference and interval fields), then GRID_CHANGE
		// fires; null or an unchanged option does nothing.
		if (id.equals(GRID_OPTION)) {	
			String oldGridOption = getGridOption();
			String newGridOption = (String) value;
			
			if (newGridOption != null && !oldGridOption.equals(newGridOption)) {
				setGridOption(newGridOption);
				rebuildPropertyDescriptors();
				firePropertyChange(this, GRID_CHANGE, oldGridOption,
						newGridOption);
			}
		}
		if (id.equals(GRID_COLOR)) {
			
			// Same flow for color: a non-null RGB that differs by RGB.equals is stored, the
			// descriptors are rebuilt, and GRID_CHANGE carries old and new colors.
			RGB oldGridColor = getGridColor();
			RGB newGridColor = (RGB) value;
			if (newGridColor != null && !oldGridColor.equals(newGridColor)) {
				setGridColor(newGridColor);
				rebuildPropertyDescriptors();
				firePropertyChange(this, GRID_CHANGE, oldGridColor,
						newGridColor);
			}
		}
		if (id.equals(GRID_AUTO_X_OPTION_ID)) {
			String oldValue = getGridAutoXOption();
			String newValue = (String) value;
			// The current option is non-null at the start, so a null new value counts as a change
			// and is stored.
			if (!oldValue.equals(newValue)) {
				setGridAutoXOption(newValue);
				firePropertyChange(this, GRID_CHANGE, oldValue, newValue);
			}
		}
		if (id.equals(GRID_AUTO_Y_OPTION_ID)) {
			String oldValue = getGridAutoYOption();
			String newValue = (String) value;
			if (!oldValue.equals(newValue)) {
				setGridAutoYOption(newValue);
				firePropertyChange(this, GRID_CHANGE, oldValue, newValue);
			}
		}
		if (id.equals(GRID_CUSTOM_X_REFERENCE_ID)) {
			double oldValue = getGridCustomXReferencePoint();
			// Double.valueOf accepts text such as "2.5" or "1e3"; the new value is stored and
			// announced only when it differs exactly from the old double.
			Double newValue = Double.valueOf((String) value);
			if (oldValue != newValue.doubleValue()) {
				setGridCustomXReferencePoint(newValue.doubleValue());
				firePropertyChange(this, GRID_CHANGE, oldValue, newValue);
			}
		}
		if (id.equals(GRID_CUSTOM_X_INTERVAL_ID)) {
			double oldValue = getGridCustomXInterval();
			Double newValue = Double.valueOf((String) value);
			if (oldValue != newValue.doubleValue()) {
				// setGridCustomXInterval stores the absolute value, so "-4" is stored as 4.0.
				setGridCustomXInterval(newValue.doubleValue());
				firePropertyChange(this, GRID_CHANGE, oldValue, newValue);
			}
		}
		if (id.equals(GRID_CUSTOM_Y_REFERENCE_ID)) {
			double oldValue = getGridCustomYReferencePoint();
			Double newValue = Double.valueOf((String) value);
			if (oldValue != newValue.doubleValue()) {
				setGridCustomYReferencePoint(newValue.doubleValue());
				firePropertyChange(this, GRID_CHANGE, oldValue, newValue);
			}
		}
		if (id.equals(GRID_CUSTOM_Y_INTERVAL_ID)) {
			double oldValue = getGridCustomYInterval();
			Double newValue = Double.valueOf((String) value);
			if (oldValue != newValue.doubleValue()) {
				setGridCustomYInterval(newValue);
				firePropertyChange(this, GRID_CHANGE, oldValue, newValue);
			}
		} else
		if (id.equals(ENABLE_GROUP_ID)) {
			System.out.println(Boolean.valueOf(value.toString()));
			// Using value.toString() accepts both Boolean and String input; only "true" in any
			// case enables grouping.
			setEnableGroup(Boolean.valueOf(value.toString()));
		} else
		if (id.equals("name")) {
			try {
				// A vetoed title is ignored and the old title stays.
				setTitle((String) value);
			} catch (PropertyVetoException ex) {
			}
		} else if (id.equals("nameField")) {
			// Skips the write when the title field already equals the new value.
			if (!getTitleField().equals(value)) {
				setTitleField((String) value);
			}
		} else if (id.equals("viewCategoryName")) {
			try {
				// An IllegalArgumentException from the view category update is ignored, which
				// keeps the previous category.
				setViewCategory((String) value);
			} catch (IllegalArgumentException ex) {
			}
		} else if (id.equals(PANE_HELP_CONTEXT_ID)) {
			setPaneHelpContext((String) value);
		} else if (id.equals(REFRESH_PERIOD_ID)) {
			try {
				// Text that FmtUtil cannot parse as an int throws NumberFormatException, which
				// leaves the refresh period unchanged.
				setRefreshPeriod(FmtUtil.parseInt((String) value));
			} catch (NumberFormatException ex) {
			}
		} else if (id.equals(INDICATOR_FIELD_DETECT_NAME_ID)) {
			setIndicatorFieldDetectName((String) value);
		} else if (id.equals(INDICATOR_ONFIELD_DETECT_NAME_ID)) {
			setIndicatorOnFieldDetectName((String) value);
		} else if (id.equals(SHOW_VIEW_SOURCE_CODE_MENU_ID)) {
			Boolean bool = false;
			if (value instanceof String) {
				bool = Boolean.valueOf((String) value);
			} else {
				bool = (Boolean) value;
			}
			setShowViewSourceCodeMenu(bool);
		} else if (id == markersCollProp) {
			Object collectionValue = value;
			if (collectionValue instanceof CollectionProp<?>)
				collectionValue = ((CollectionProp<?>) value).getCollection();
			// A Collection value replaces the whole marker list through setMarkersProps, with
			// hooking and an event.
			if (value instanceof Collection<?>) {
				setMarkersProps(new ArrayList<MarkersProp>(
						(Collection<MarkersProp>) value));
				return;
			}

			// Any other value type apart from a String count is ignored.
			if (!(value instanceof String))
				return;
			try {
				int oldCount = markersProps.size();
				int newCount = FmtUtil.parseInt((String) value);
				// Resizes in place: 0 unhooks and clears all, growth appends newly created and
				// hooked props, shrinking removes from the end.
				if (newCount != oldCount) {
					if (newCount == 0) {
						for (int i = 0; i < markersProps.size(); i++)
							unhookMarkersProp(markersProps.get(i));
						markersProps.clear();
					} else if (newCount > oldCount) {
						// The pre-decrement runs the body exactly newCount - oldCount times: going
						// from 2 to 5 creates three markers.
						for (int diff = newCount - oldCount; --diff >= 0;) {
							MarkersProp p = createMarkersProp();
							hookMarkersProp(p);
							markersProps.add(p);
						}
					} else if (newCount < oldCount) {
						// Removes from the tail: going from 5 to 3 removes indexes 4 and 3 and
						// unhooks each removed prop.
						while (--oldCount >= newCount) {
							unhookMarkersProp(markersProps.remove(oldCount));
						}
					}
				}
				// The marker event fires after any parsed count, including one equal to the
				// current size.
				firePropertyChange(this, MARKERS_PROPS_ID, null, null);
			} catch (NumberFormatException ex) {
			}
		} else if (id == indicatorCollProp) {
			Object collectionValue = value;
			if (collectionValue instanceof CollectionProp<?>)
				collectionValue = ((CollectionProp<?>) value).getCollection();
			if (value instanceof Collection<?>) {
				setIndicatorProps(new ArrayList<IndicatorProp>(
						(Collection<IndicatorProp>) value));
				return;
			}

			if (!(value instanceof String))
				return;
			try {
				int oldCount = indicatorProps.size();
				int newCount = FmtUtil.parseInt((String) value);
				// The cache is cleared before any change so that getIndicatorProp rebuilds from
				// the resized list.
				indicatorMap = null;
				if (newCount != oldCount) {
					if (newCount == 0) {
						for (int i = 0; i < indicatorProps.size(); i++)
							unhookIndicatorProp(indicatorProps.get(i));
						indicatorProps.clear();
					} else if (newCount > oldCount) {
						// Going from 2 to 4 runs twice, adding two indicators built by
						// createIndicatorProp and hooked to this pane.
						for (int diff = newCount - oldCount; --diff >= 0;) {
							IndicatorProp p = createIndicatorProp();
							hookIndicatorProp(p);
							indicatorProps.add(p);
						}
					} else if (newCount < oldCount) {
						// Going from 4 to 1 removes indexes 3, 2 and 1 in that order, unhooking
						// each one.
						while (--oldCount >= newCount) {
							unhookIndicatorProp((IndicatorProp) getIndicatorProps()
									.remove(oldCount));
						}
					}
				} else
					return;
				// Reached only when the count changed; an unchanged count returns above without an
				// event.
				firePropertyChange(this, INDICATOR_PROPS_ID, null, null);
			} catch (NumberFormatException ex) {
			}
		} else if (id.equals(ICON_SIZE_ID)) {
			// The combo supplies an Integer index into iconSizeOptions.
			setIconSize(((Integer) value).intValue());
		}
	}

	/*
	 * Returns action filter used for this pane
	 */
	protected Object getActionFilter() {
		// Subclasses return an IActionFilter here; the base pane has none.
		return null;
	}

	/**
	 * Only IActionFilter is answered, and then through getActionFilter; every other adapter type
	 * gets null.
	 */
	public Object getAdapter(Class adapter) {
		if (adapter == IActionFilter.class) {
			return getActionFilter();
		}
		return null;
	}

	/**
	 * Default IGraphProp answers for a pane without graph styling: no colors, no description and
	 * no legend.
	 */
	public Color getBackgroundColor() {
		return null;
	}

	public String getDescription() {
		return null;
	}

	public Color getForegroundColor() {
		return null;
	}

	public boolean getShowLegend() {
		return false;
	}

	/**
	 * Factory used when the marker count grows; setPropertyValue hooks the result after creating
	 * it.
	 */
	protected MarkersProp createMarkersProp() {
		MarkersProp p = new MarkersProp();
		return p;
	}

	/**
	 * The base pane has no legend, so the flag is ignored.
	 */
	public void setShowLegend(boolean showLegend) {
	}

	/*
	 * Returns the x field index; the base pane always returns '0'
	 */
	 
	public int getXFieldIndex() {
		// Field index 0 is the x field for the base pane.
		return 0;
	}

	/**
	 * Runtime state, not in the descriptor list; only setScrollLock changes it and fires
	 * SCROLL_LOCK_ID.
	 */
	private boolean scrollLock = false;
	public static final String SCROLL_LOCK_ID = "scrollLock";

	/**
	 * Turn Lock On or Off
	 * @param enable
	 */
	public void setScrollLock(boolean enable) {
		if (enable == scrollLock)
			return;
		scrollLock = enable;
		// The old value can be written as !enable because the early return guarantees the flag
		// really flipped.
		firePropertyChange(this, SCROLL_LOCK_ID, Boolean.valueOf(!enable),
				Boolean.valueOf(enable));
	}

	/**
	 * Returns True if Scrolling Mode is On or False otherwise
	 */
	public boolean getScrollLock() {
		return scrollLock;
	}

	/**
	 * Starts enabled, matching the true that getDefaultPropertyValue reports for ENABLE_GROUP_ID.
	 */
	private boolean enableGroup = true;
	public static final String ENABLE_GROUP_ID = "enableGroup";

	/**
	 * Turn Grouping On or Off
	 * @param enable
	 */
	public void setEnableGroup(boolean enable) {
		if (enable == enableGroup)
			return;
		enableGroup = enable;
		// The same flip reasoning applies: the early return makes !enable the previous value.
		firePropertyChange(this, ENABLE_GROUP_ID, Boolean.valueOf(!enable),
				Boolean.valueOf(enable));
	}

	/**
	 * Returns True if Grouping is enabled or False otherwise
	 */
	public boolean getEnableGroup() {
		return enableGroup;
	}

	/**
	 * The toolbar flags from here on use plain setters that store the value without an event, and
	 * each has a Default getter that getDefaultPropertyValue reports.
	 */
	private boolean showRefresh = false;
	public static final String SHOW_REFRESH_ID = "showRefresh";

	public void setShowRefresh(boolean showRefresh) {
		this.showRefresh = showRefresh;
	}

	/**
	 * Returns False if Refresh should be disabled.
	 */
	public boolean getShowRefresh() {
		return showRefresh;
	}

	public boolean getShowRefreshDefault() {
		return false;
	}

	private boolean showFreeze = false;
	/**
	 * The ID "freeze" is the toolbar-visibility flag, separate from FREEZE_UPDATE_ID, which holds
	 * the freeze state itself.
	 */
	public static final String SHOW_FREEZE_ID = "freeze";

	public void setShowFreeze(boolean showFreeze) {
		this.showFreeze = showFreeze;
	}

	/**
	 * Returns True if Freeze should show on the toolbar.
	 */
	public boolean getShowFreeze() {
		return showFreeze;
	}

	public boolean getShowFreezeDefault() {
		return false;
	}

	/**
	 * Filter, Find, BookMark, Measurement Marker, Grouping, Scroll Lock, Context Menu and
	 * Properties all start as true, matching their Default getters.
	 */
	private boolean showFilter = true;
	public static final String SHOW_FILTER_ID = "filter";

	public void setShowFilter(boolean showFilter) {
		this.showFilter = showFilter;
	}

	/**
	 * Returns True if Filter should show on the toolbar.
	 */
	public boolean getShowFilter() {
		return showFilter;
	}

	public boolean getShowFilterDefault() {
		return true;
	}

	private boolean showFind = true;
	public static final String SHOW_FIND_ID = "find";

	public void setShowFind(boolean showFind) {
		this.showFind = showFind;
	}

	/**
	 * Returns True if Find should show on the toolbar.
	 */
	public boolean getShowFind() {
		return showFind;
	}

	public boolean getShowFindDefault() {
		return true;
	}

	private boolean showBookMark = true;
	public static final String SHOW_BOOKMARK_ID = "bookmark";

	public void setShowBookMark(boolean showBookMark) {
		this.showBookMark = showBookMark;
	}

	/**
	 * Returns True if BookMark should show on the toolbar.
	 */
	public boolean getShowBookMark() {
		return showBookMark;
	}

	public boolean getShowBookMarkDefault() {
		return true;
	}

	private boolean showMeasurementMark = true;
	public static final String SHOW_MEASUREMENTMARK_ID = "measurementmark";

	public void setShowMeasurementMark(boolean showMeasurementMark) {
		this.showMeasurementMark = showMeasurementMark;
	}

	/**
	 * Returns True if Measurement Marker should show on the toolbar.
	 */
	public boolean getShowMeasurementMark() {
		return showMeasurementMark;
	}

	public boolean getShowMeasurementMarkDefault() {
		return true;
	}

	private boolean showGrouping = true;
	public static final String SHOW_GROUPING_ID = "grouping";

	public void setShowGrouping(boolean showGrouping) {
		this.showGrouping = showGrouping;
	}

	/**
	 * Returns True if Grouping should show on the toolbar.
	 */
	public boolean getShowGrouping() {
		return showGrouping;
	}

	public boolean getShowGroupingDefault() {
		return true;
	}

	private boolean showScrollLock = true;
	public static final String SHOW_SCROLLLOCK_ID = "showScrollLock";

	public void setShowScrollLock(boolean showScrollLock) {
		this.showScrollLock = showScrollLock;
	}

	/**
	 * Returns True if Scroll Lock should be in toolbar.
	 */
	public boolean getShowScrollLock() {
		return showScrollLock;
	}

	public boolean getShowScrollLockDefault() {
		return true;
	}

	private boolean showContextMenu = true;
	public static final String SHOW_CONTEXTMENU_ID = "contextMenu";

	public void setShowContextMenu(boolean showContextMenu) {
		this.showContextMenu = showContextMenu;
	}

	/**
	 * Returns True if ContextMenu is to be shown on right-click.
	 */
	public boolean getShowContextMenu() {
		return showContextMenu;
	}

	public boolean getShowContextMenuDefault() {
		return true;
	}

	private boolean showProperties = true;
	public static final String SHOW_PROPERTIES_ID = "showProperties";

	public void setShowProperties(boolean showProperties) {
		this.showProperties = showProperties;
	}

	/**
	 * Returns True if Show Properties should show on the toolbar.
	 */
	public boolean getShowProperties() {
		return showProperties;
	}

	/**
	 * getDefaultPropertyValue calls this for SHOW_PROPERTIES_ID.
	 */
	public boolean getShowProeprtiesDefault() {
		return true;
	}

	/**
	 * Read through getAlreadySorted; the "Already Sorted" descriptor describes it as turning off
	 * index building.
	 */
	private boolean alreadySorted = false;
	public static final String ALREADY_SORTED_ID = "alreadySorted";
	public static final String SYMBOL_SEARCH_PATH = "symbolSearchPath";
	
	public void setAlreadySorted(boolean alreadySorted) {
		this.alreadySorted = alreadySorted;
	}

	public boolean getAlreadySorted() {
		return alreadySorted;
	}

	public boolean getAlreadySortedDefault() {
		return false;
	}

	/**
	 * A Property descriptor for file selection
	 */
	static public class FilePropertyDescriptor extends
			TextPropertyDescriptor {
		/**
		 * Create Property Descriptor for file selection
		 */
		public FilePropertyDescriptor(Object id, String displayName) {
			// Used for SYMBOL_FILE_NAME_ID and SOURCE_FILE_NAME_ID, where a path is picked from a
			// dialog instead of typed.
			super(id, displayName);
		}

		/**
		 * Passes straight through to the superclass setter.
		 */
		public void setCategory(String category) {
			super.setCategory(category);
		}

		public void setDescription(String description) {
			super.setDescription(description);
		}

		/**
		 * @see IPropertyDescriptor#createPropertyEditor
		 */
		public CellEditor createPropertyEditor(Composite parent) {
			// DialogCellEditor puts a button in the cell; whatever openDialogBox returns becomes
			// the new value, and null leaves the value unchanged.
			CellEditor textEditor = new DialogCellEditor(parent) {
				private FileDialog fileDialog = null;

				protected Object openDialogBox(Control cellEditorWindow) {
					// Created once per editor and then reused, so the filter path read below keeps
					// the folder of the last selection.
					if (fileDialog == null) {
						fileDialog = new FileDialog(getControl()
								.getShell());
					}
					// The dialog starts in the folder of the last use, on first use the user's home.
					String filterPath = fileDialog.getFilterPath();
					if (filterPath.length() == 0)
						filterPath = System.getProperty("user.home");

					fileDialog.setFilterPath(filterPath);

					// FileDialog.open returns null when the user cancels, and the method then
					// returns null so the property keeps its value.
					String fileName = fileDialog.open();
					if (fileName == null || fileName == emptyString) {
						return null;
					}
					return fileName;
				}
			};
			return textEditor;
		}
	}

	/**
	 * The source-tracking name fields below use plain setters: any String, null included, is
	 * stored without an event.
	 */
	private String symbolFileName = emptyString;
	public static final String SYMBOL_FILE_NAME_ID = "symbolFileName";

	public void setSymbolFileName(String symbolFileName) {
		this.symbolFileName = symbolFileName;
	}

	public String getSymbolFileName() {
		return symbolFileName;
	}

	public String getSymbolFileNameDefault() {
		return emptyString;
	}

	private String symbolFieldName = emptyString;
	public static final String SYMBOL_FIELD_NAME_ID = "symbolFieldName";

	public void setSymbolFieldName(String symbolFieldName) {
		this.symbolFieldName = symbolFieldName;
	}

	public String getSymbolFieldName() {
		return symbolFieldName;
	}

	public String getSymbolFieldNameDefault() {
		return emptyString;
	}

	private String sourceFileName = emptyString;
	public static final String SOURCE_FILE_NAME_ID = "sourceFileName";

	public void setSourceFileName(String sourceFileName) {
		this.sourceFileName = sourceFileName;
	}

	public String getSourceFileName() {
		return sourceFileName;
	}
	
	public String getSourceFileNameDefault() {	
		return emptyString;
	}

	private String sourceFieldName = emptyString;
	public static final String SOURCE_FIELD_NAME_ID = "sourceFieldName";

	public void setSourceFieldName(String sourceFieldName) {
		this.sourceFieldName = sourceFieldName;
	}

	public String getSourceFieldName() {
		return sourceFieldName;
	}

	public String getSourceFieldNameDefault() {
		return emptyString;
	}
	
	/**
	 * Static, so every pane shares this default, which is false.
	 */
	private static boolean sourceTrackingDefault = false;
	private boolean sourceTracking = sourceTrackingDefault;
	public static final String SOURCE_TRACKING_ID = "sourceTracking";

	/**
	 * Fires SOURCE_TRACKING_ID without first checking for a change, unlike the guarded setters
	 * earlier in the class.
	 */
	public void setSourceTracking(boolean sourceTracking) {
		boolean old = this.sourceTracking;
		this.sourceTracking = sourceTracking;
		firePropertyChange(this, SOURCE_TRACKING_ID, old, sourceTracking);
	}

	/**
	 * Returns True if Source Code Tracking is enabled.
	 */
	public boolean getSourceTracking() {
		return sourceTracking;
	}

	public boolean getSourceTrackingDefault() {
		return sourceTrackingDefault;
	}

	private String lineNumberFieldName = emptyString;
	public static final String LINE_NUMBER_FIELD_NAME_ID = "lineNumberFieldName";

	public void setLineNumberFieldName(String lineNumberFieldName) {
		this.lineNumberFieldName = lineNumberFieldName;
	}

	public String getLineNumberFieldName() {
		return lineNumberFieldName;
	}

	public String getLineNumberFieldNameDefault() {
		return emptyString;
	}
	
	private String cpuFieldName = emptyString;
	public static final String CPU_FIELD_NAME_ID = "cpuFieldName";

	/**
	 * The argument is stored as the CPU field name, which is kept apart from cpuName.
	 */
	public void setCpuFieldName(String cpuName) {
		this.cpuFieldName = cpuName;
	}

	public String getCpuFieldName() {
		return cpuFieldName;
	}

	public String getCpuFieldNameDefault() {
		return emptyString;
	}
	
	private String cpuName = emptyString;
	public static final String CPU_NAME_ID = "cpuName";

	public void setCpuName(String cpuName) {
		this.cpuName = cpuName;
	}

	public String getCpuName() {
		return cpuName;
	}

	public String getCpuNameDefault() {
		return emptyString;
	}
	
	/*
	 * Grid Properties
	 */	
	static final String GRID_CHANGE = "GRID_CHANGE";
	/**
	 * gridOption must hold one of the strings from getGridOptions for buildPropertyDescriptors to
	 * show a matching editor set; "No Grid" shows only the option combo.
	 */
	public static final String GRID_OPTION = "GRID_OPTION";	
	protected String gridOption = "No Grid";

	public static final String GRID_COLOR = "GRID_COLOR";
	/**
	 * Black by default, the same as getGridColorDefault.
	 */
	protected RGB gridColor = new RGB(0, 0, 0);

	static final String GRID_AUTO_X_OPTION_ID = "GRID_AUTO_X_OPTION_ID";
	/**
	 * Holds "None", "Major" or "Minor" as offered by the Automatic-mode combos.
	 */
	protected String gridAutoXOption = "None";
	static final String GRID_AUTO_Y_OPTION_ID = "GRID_AUTO_Y_OPTION_ID";
	protected String gridAutoYOption = "None";
	static final String GRID_CUSTOM_X_REFERENCE_ID = "GRID_CUSTOM_X_REFERENCE_ID";
	/**
	 * Custom-mode values start at 0 and are edited as text, then parsed to double in
	 * setPropertyValue.
	 */
	protected double gridCustomXReferencePoint = 0;
	static final String GRID_CUSTOM_X_INTERVAL_ID = "GRID_CUSTOM_X_INTERVAL_ID";
	protected double gridCustomXInterval = 0;
	static final String GRID_CUSTOM_Y_REFERENCE_ID = "GRID_CUSTOM_Y_REFERENCE_ID";
	protected double gridCustomYReferencePoint = 0;
	static final String GRID_CUSTOM_Y_INTERVAL_ID = "GRID_CUSTOM_Y_INTERVAL_ID";
	protected double gridCustomYInterval = 0;
	
	/**
	 * A new array is built on each call, so callers cannot change the options seen by others.
	 */
	public static String[] getGridOptions () {
		String[] gridOptions = new String[3];
		gridOptions[0] = "No Grid";
		gridOptions[1] = "Automatic";
		gridOptions[2] = "Custom";
		return gridOptions;
	}	
	
	public String getGridOption() {
		return gridOption;
	}
	
	public String getGridOptionDefault() {
		return "No Grid";
	}

	/**
	 * No validation: any string is stored, and buildPropertyDescriptors shows axis editors only
	 * for "Automatic" or "Custom".
	 */
	public void setGridOption(String gridText) {
		this.gridOption = gridText;
	}

	
	public String getGridAutoXOption() {
		return gridAutoXOption;
	}
	
	public String getGridAutoXOptionDefault() {
		return "None";
	}

	public void setGridAutoXOption(String gridAutoXOption) {
		this.gridAutoXOption = gridAutoXOption;
	}

	
	public String getGridAutoYOption() {
		return gridAutoYOption;
	}
	
	public String getGridAutoYOptionDefault() {
		return "None";
	}

	public void setGridAutoYOption(String gridAutoYOption) {
		this.gridAutoYOption = gridAutoYOption;
	}

	
	public double getGridCustomXReferencePoint() {
		return gridCustomXReferencePoint;
	}
	
	public double getGridCustomXReferencePointDefault() {
		return 0;
	}

	public void setGridCustomXReferencePoint(double gridCustomXReferencePoint) {
		this.gridCustomXReferencePoint = gridCustomXReferencePoint;
	}

	
	public double getGridCustomXInterval() {
		return gridCustomXInterval;
	}
	
	public double getGridCustomXIntervalDefault() {
		return 0;
	}

	public void setGridCustomXInterval(double gridCustomXIntervalPoint) {
		// Negative intervals are stored as their absolute value: -0.5 becomes 0.5.
		if (gridCustomXIntervalPoint < 0) {
			gridCustomXIntervalPoint = -gridCustomXIntervalPoint;
		}
		this.gridCustomXInterval = gridCustomXIntervalPoint;
	}

	
	public double getGridCustomYReferencePoint() {
		return gridCustomYReferencePoint;
	}
	
	public double getGridCustomYReferencePointDefault() {
		return 0;
	}

	public void setGridCustomYReferencePoint(double gridCustomYReferencePoint) {
		this.gridCustomYReferencePoint = gridCustomYReferencePoint;
	}

	
	public double getGridCustomYInterval() {
		return gridCustomYInterval;
	}
	
	public double getGridCustomYIntervalDefault() {
		return 0;
	}

	public void setGridCustomYInterval(double gridCustomYIntervalPoint) {
		// Same rule as the X interval: the sign is dropped before the value is stored.
		if (gridCustomYIntervalPoint < 0) {
			gridCustomYIntervalPoint = -gridCustomYIntervalPoint;
		}
		this.gridCustomYInterval = gridCustomYIntervalPoint;
	}

	// Override and return true to support an x-axis grid
	public boolean supportXAxisGrid() {
		// Returning false here and in supportYAxisGrid leaves out the whole grid section of the
		// descriptors.
		return false;
	}

	// Override and return true to support an y-axis grid
	public boolean supportYAxisGrid() {
		return false;
	}

	public RGB getGridColor() {
		return gridColor;
	}
	
	public RGB getGridColorDefault() {
		// Returns a new black RGB on each call, so changing one instance cannot alter the default.
		return new RGB(0, 0, 0);
	}

	public void setGridColor(RGB gridColor) {
		this.gridColor = gridColor;
	}

	@Override
	public ArrayList<MarkersProp> getMarkersProps() {
		// Returns the live list that setMarkersProps refills and setPropertyValue resizes.
		return markersProps;
	}

	public ArrayList<Marker> getBookmarks() {
		return bookmarks;
	}

	public void setBookmarks(ArrayList<Marker> bookmarks) {
		this.bookmarks = bookmarks;
	}
	
	public String getRecordIdFieldName() {
		return recordIdFieldName;
	}

	public void setRecordIdFieldName(String recordIdFieldName) {
		this.recordIdFieldName = recordIdFieldName;
	}

	public void setBookMarkDataRefresher(
			BookMarkDataRefresher bookMarkDataRefresher) {
		this.bookMarkDataRefresher = bookMarkDataRefresher;
	}

	public BookMarkDataRefresher getBookMarkDataRefresher() {
		return bookMarkDataRefresher;
	}

	/**
	 * Clears the stored refresher; the argument is not compared with it.
	 */
	public void removeBookMarkDataRefresher(BookMarkDataRefresher bookMarkDataRefresh) {
		this.bookMarkDataRefresher = null;
	}

	/** This project solution name to which the context would be used */
	protected String solutionName = null;
	
	/**
	 * Null until setSolutionName is called.
	 */
	public String getSolutionName(){
		return solutionName;
	}
	
	public void setSolutionName(String solutionName){
		this.solutionName = solutionName;
	}
}
