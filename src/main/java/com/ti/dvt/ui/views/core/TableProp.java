/*
 * Holds the display settings of a table view pane and exposes them to a property sheet through
 * string ids. Each setting has a field, a default and accessors, and many setters fire a property
 * change carrying the old and new values. getPropertyValue, getDefaultPropertyValue and
 * setPropertyValue dispatch on the id and hand unknown ids to the superclass. Field names chosen
 * by the user are turned into column indexes lazily through the content provider's data provider,
 * with -2 marking an unresolved index. Table-tree settings, column metadata and a colour scheme
 * loaded from a file are kept alongside.
 */
package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.Utils;
import com.ti.dvt.ui.internal.CheckBoxPropertyDescriptor;
import com.ti.dvt.ui.internal.ComboPropertyDescriptor;
import com.ti.dvt.ui.views.AbstractDataProvider;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

public class TableProp extends PaneProp {
    static final String X_FIELD_NAME_ID = "XFieldName"; //$NON-NLS-1$
    private final String xFieldNameDefault = emptyString; 
    private String xFieldName = xFieldNameDefault;
    private int xFieldIndex = -2; // -2: field index not resolved yet

    static final String AUTO_FIT_ID = "autoFit"; //$NON-NLS-1$
    private final boolean autoFitDefault = false;    
    private boolean autoFit = autoFitDefault;
    
    static final String SHOW_ROW_COUNT_ID = "showRowCount"; //$NON-NLS-1$
    private final boolean showRowCountDefault = true;
    private boolean showRowCount = showRowCountDefault;

	private TableMeta tableMeta = new TableMeta();

    static final String ALLOW_SORT = "allowSort"; //$NON-NLS-1$
    private boolean allowSort = true;

    static final String SHOW_END_ON_UPDATE = "showEndOnUpdate"; //$NON-NLS-1$
    private final boolean showEndOnUpdateDefault = true;
    private boolean showEndOnUpdate = showEndOnUpdateDefault;

	/**
	 * Has no property id and no descriptor, so the property sheet never shows it; it is changed
	 * only through its accessors or directly within the package.
	 */
	boolean hideColumnsByDefault = false;
	public static final String HIERARCHICAL_ID = "hierarchical"; //$NON-NLS-1$
	
    /**
     * One filter instance for the lifetime of this object; getActionFilter returns this same
     * object every time.
     */
    private TableActionFilter actionFilter = new TableActionFilter();

    public TableProp() {
        initSorter(); // table sorts on a single column only
        getSorter().setSupportMultiCriteria(false);
    }
    
    @Override
    protected void updateFieldIndex() {
        super.updateFieldIndex();
        // Clearing the cached reference index here makes the next getXFieldIndex resolve it again
        // against the current input instead of returning a stale column.
        xFieldIndex = -2;
    }
    
    @Override
    protected boolean supportIconSize() {
        return false;
    }

    public void setXFieldName(String value) {
        // Only set the X-Field if you get a valid input
        if (value != null && (xFieldName == null || xFieldName.equals(value) == false)) {
            String old = xFieldName;
            xFieldName = value;
            // The old index belongs to the old name, so it is invalidated before listeners hear of
            // the change.
            xFieldIndex = -2;
            firePropertyChange(this, X_FIELD_NAME_ID, old, xFieldName);
        }
    }

    public String getXFieldName() {
        return xFieldName;
    }

    public final String getXFieldNameDefault() {
        return xFieldNameDefault;
    }

    @Override
    public int getXFieldIndex() {
        // A cached index that AbstractDataProvider accepts as defined is returned without
        // consulting the content provider.
        if (AbstractDataProvider.isDefinedFieldIndex(xFieldIndex))
            return xFieldIndex;

        IContentProvider p = getContentProvider();
        if (p != null) {
            try {
                // If the field is missing, the exception is swallowed and xFieldIndex keeps its
                // unresolved value, so the lookup is retried on the next call. With no content
                // provider, the current value, -2 at first, is returned.
                xFieldIndex = p.getDataProvider().getFieldIndex(p.getInput(), xFieldName);
            } catch (NoSuchFieldException e) {
            }
        }

        return xFieldIndex;
    }

    public void setAutoFit(boolean value) {
        // Setting the current value again returns early, so listeners only see real changes.
        if (autoFit == value)
            return;
        boolean old = autoFit;
        autoFit = value;
        firePropertyChange(this, AUTO_FIT_ID, old, autoFit);
    }

    public boolean getAutoFit() {
        return autoFit;
    }

    public final boolean getAutoFitDefault() {
        return autoFitDefault;
    }

    public void setShowRowCount(boolean value) {
        if (showRowCount == value)
            return;
        boolean old = showRowCount;
        showRowCount = value;
        firePropertyChange(this, SHOW_ROW_COUNT_ID, old, showRowCount);
    }

    public boolean getShowRowCount() {
        return showRowCount;
    }

    public final boolean getShowRowCountDefault() {
        return showRowCountDefault;
    }
    
    public void setTableMeta(TableMeta value) {
    	tableMeta = value;
    }

    public TableMeta getTableMeta() {
    	// Column metadata collected through getColumnMeta is merged into tableMeta on the first
    	// read after it was handed out. hack is then cleared so the merge happens only once.
    	if (hack != null) {
    		hackColumnMeta(hack);
    		hack = null;
    	}
    	
    	return tableMeta;
    }
    
    @Deprecated
    void hackColumnMeta(GridColumnMetaInfo value) {
    	// The list is read as pairs: an even index holds the column name and the next entry holds
    	// its display format. It must therefore have an even length, or x.get(i+1) throws on the
    	// last name.
    	ArrayList<String> x = value.to();
    	
    	for (int i = 0; i < x.size(); i += 2) {
    		TableColumnMeta m = new TableColumnMeta();
    		m.setDisplayFormat(x.get(i+1));
    		m.setAlignment(SWT.RIGHT);
    		// Example: a list ["Time", "%d"] stores one right-aligned TableColumnMeta with format
    		// "%d" under the key "Time".
    		tableMeta.persistColumnMeta(x.get(i), m);
    	}
    }
    
    @Deprecated
    GridColumnMetaInfo hack;
    
    @Deprecated
    public GridColumnMetaInfo getColumnMeta() {
        // Returns a fresh, empty holder and keeps it in hack, so whatever the caller fills in is
        // converted by the next getTableMeta call.
        return hack = new GridColumnMetaInfo();
    }
    
    public boolean getAllowSort() {
        return allowSort;
    }
    public void setAllowSort(boolean value) {
        // Unlike setAutoFit, this setter fires no property change.
        allowSort = value;
    }
    
    public void setShowEndOnUpdate(boolean value) {
        showEndOnUpdate = value;
    }
    public boolean getShowEndOnUpdate() {
        return showEndOnUpdate;
    }

    public final boolean getShowEndOnUpdateDefault() {
        return showEndOnUpdateDefault;
    }
    
    public boolean getHideColumnsByDefault() {
    	return hideColumnsByDefault;
    }
    public void setHideColumnsByDefault(boolean value) {
    	hideColumnsByDefault = value;
    }    
    @Override
    protected void buildPropertyDescriptors(ArrayList<IPropertyDescriptor> result) {
        super.buildPropertyDescriptors(result);     
        // These strings are the categories under which the property sheet groups the descriptors
        // added below, after the superclass's own.
        final String g = "General"; //$NON-NLS-1$
        final String gp = "Grouping"; //$NON-NLS-1$
        final String tree = "Table Tree"; //$NON-NLS-1$
        toPropertyDescriptor(new PropMeta(new ComboPropertyDescriptor(X_FIELD_NAME_ID, "Reference field", fieldProvider, String.class), gp, "Set reference data field"), result); //$NON-NLS-1$ //$NON-NLS-2$
        toPropertyDescriptor(new PropMeta(new CheckBoxPropertyDescriptor(SHOW_ROW_COUNT_ID, "Row count column"), g, "Toggle row count column visibility"), result); //$NON-NLS-1$ //$NON-NLS-2$
        toPropertyDescriptor(new PropMeta(new CheckBoxPropertyDescriptor(ALLOW_SORT, "Support sorting"), g, "Toggle sorting support"), result); //$NON-NLS-1$ //$NON-NLS-2$
        toPropertyDescriptor(new PropMeta(new CheckBoxPropertyDescriptor(AUTO_FIT_ID, "Auto Fit Columns"), g, "Toggle Column AutoFit Support"), result); //$NON-NLS-1$ //$NON-NLS-2$
        toPropertyDescriptor(new PropMeta(new CheckBoxPropertyDescriptor(SHOW_END_ON_UPDATE, "Scroll to bottom"), g, "Scroll to bottom of view when update"), result); //$NON-NLS-1$ //$NON-NLS-2$
        //Table Tree section (section name == category)
        toPropertyDescriptor(new PropMeta(new CheckBoxPropertyDescriptor(HIERARCHICAL_ID,"Hierarchical"), tree, "Toggle plain Table / Table Tree"), result);
        toPropertyDescriptor(new PropMeta(new TextPropertyDescriptor(EXPAND_TO_LEVEL_ID,"Expand to Level"), tree, "Expand to a level Table Tree"), result);
        toPropertyDescriptor(new PropMeta(new ComboPropertyDescriptor(KEY_FIELD_ID, "Key Field", fieldProvider, String.class), tree, "Field to be used for contructing the tree"), result); //$NON-NLS-1$ //$NON-NLS-2$
        // The presentation field is filed under General, not under the Table Tree category its id
        // sits with further down.
        toPropertyDescriptor(new PropMeta(new ComboPropertyDescriptor(PRESENTATION_FIELD_ID, "Presentation Field", fieldProvider, String.class), g, "Field to be used for presentation meta data"), result); //$NON-NLS-1$ //$NON-NLS-2$
        toPropertyDescriptor(new PropMeta(new TextPropertyDescriptor(GROUPING_SEPARATOR_ID,"Hierarchical Separator"), tree, "Separator characters to use for grouping Y-Axis values", null, null, null), result);
        toPropertyDescriptor(new PropMeta(new CheckBoxPropertyDescriptor(BAR_ENABLED_ID,"Enable bars in table"), g, "Enable drawing of bars in table"), result);
        toPropertyDescriptor(new PropMeta(new PaneProp.FilePropertyDescriptor(COLOR_SCHEME_FILE_ID, "Scheme File Name"), g, "color/shapes/icons scheme file"), result);
    }
    @Override
    public Object getPropertyValue(Object id) {
        // Boolean settings are returned autoboxed, matching the check-box descriptors built above.
        if (id.equals(X_FIELD_NAME_ID)) { return getXFieldName(); }
        if (id.equals(SHOW_ROW_COUNT_ID)) { return getShowRowCount(); }
        if (id.equals(ALLOW_SORT)) { return getAllowSort(); }
        if (id.equals(AUTO_FIT_ID)) { return getAutoFit(); }
        if (id.equals(SHOW_END_ON_UPDATE)) { return getShowEndOnUpdate(); }
        if (id.equals(HIERARCHICAL_ID)) { return getHierarchical(); }
        if (id.equals(KEY_FIELD_ID)) { return getKeyFieldName(); }
        if (id.equals(PRESENTATION_FIELD_ID)) { return getPresentationFieldName(); }
        if (id.equals(GROUPING_SEPARATOR_ID)) { return getGroupingSeparator(); }
        if (id.equals(BAR_ENABLED_ID)) { return isBarEnabled(); }
        // The expand level is returned as a string because its descriptor is a text field; a level
        // of 3 appears as "3".
        if (id.equals(EXPAND_TO_LEVEL_ID)) { return ""+getExpandToLevel(); } //$NON-NLS-1$
        if (id.equals(COLOR_SCHEME_FILE_ID)) { return getColorSchemeFile(); }
        return super.getPropertyValue(id);
    }
    @Override
    public Object getDefaultPropertyValue(Object id) {
        if (id.equals(X_FIELD_NAME_ID)) { return getXFieldNameDefault(); }
        if (id.equals(SHOW_ROW_COUNT_ID)) { return getShowRowCountDefault(); }
        // Sorting and auto-fit have no default getters here, so their defaults are written inline
        // and must be kept equal to the initial values of allowSort and autoFit.
        if (id.equals(ALLOW_SORT)) { return true; }
        if (id.equals(AUTO_FIT_ID)) { return false; }
        if (id.equals(SHOW_END_ON_UPDATE)) { return getShowEndOnUpdateDefault(); }
        if (id.equals(HIERARCHICAL_ID)) { return getHierarchicalDefault(); }
        if (id.equals(KEY_FIELD_ID)) { return getKeyFieldNameDefault(); }
        if (id.equals(PRESENTATION_FIELD_ID)) { return getPresentationFieldNameDefault(); }
        if (id.equals(GROUPING_SEPARATOR_ID)) { return getGroupingSeparatorDefault(); }
        if (id.equals(BAR_ENABLED_ID)) { return getBarEnabledDefault(); }
        // Written as the string "1" to match the text descriptor; it must stay equal to
        // expandToLevelDefault.
        if (id.equals(EXPAND_TO_LEVEL_ID)) { return "1"; } //$NON-NLS-1$
        if (id.equals(COLOR_SCHEME_FILE_ID)) { return getColorSchemeFileDefault(); }
        return super.getDefaultPropertyValue(id);
    }
    /**
     * Values arrive in the types their descriptors produce: strings for text and combo entries,
     * Booleans for check boxes. The expand level is parsed with Integer.valueOf, so "2" becomes 2
     * and non-numeric text throws NumberFormatException before any change is made.
     */
    @Override
    public void setPropertyValue(Object id, Object value) {
        if (id.equals(X_FIELD_NAME_ID)) { setXFieldName((String)value); }
        else if (id.equals(SHOW_ROW_COUNT_ID)) {
            Boolean bool = false;
            // The row-count value may come as text as well as a Boolean. Boolean.valueOf maps
            // "true" in any letter case to true and every other string to false.
            if (value instanceof String) {
                bool = Boolean.valueOf((String) value);
            } else {
                bool = (Boolean) value;
            }
            setShowRowCount(bool);
        }
        else if (id.equals(HIERARCHICAL_ID)) { setHierarchical((Boolean) value); }
        else if (id.equals(ALLOW_SORT)) { setAllowSort((Boolean) value); }
        else if (id.equals(AUTO_FIT_ID)) { setAutoFit((Boolean) value); }
        else if (id.equals(SHOW_END_ON_UPDATE)) { setShowEndOnUpdate((Boolean) value); }
        else if (id.equals(KEY_FIELD_ID)) { setKeyFieldName((String) value); }
        else if (id.equals(PRESENTATION_FIELD_ID)) { setPresentationFieldName((String) value); }
        else if (id.equals(GROUPING_SEPARATOR_ID)) { setGroupingSeparator((String) value); }
        else if (id.equals(BAR_ENABLED_ID)) { setBarEnabled((Boolean) value); }
        else if (id.equals(EXPAND_TO_LEVEL_ID)) { setExpandToLevel(Integer.valueOf((String) value)); }
        else if (id.equals(COLOR_SCHEME_FILE_ID)) { setColorSchemeFile((String) value); }
        else { super.setPropertyValue(id, value); }
    }
    @Override
    protected Object getActionFilter() {
        return actionFilter;
    }

    /**
     * Table Tree Section
     */
    private final boolean hierarchicalDefault = false;
    /**
     * Defaults to a plain table; the Table Tree descriptors edit this flag and the fields that
     * follow it.
     */
    private boolean hierarchical = hierarchicalDefault;
    public boolean getHierarchical() {
        return hierarchical;
    }
    public boolean getHierarchicalDefault() {
        return hierarchicalDefault;
    }
    public void setHierarchical(boolean hierarchical) {
        boolean old = this.hierarchical;
        this.hierarchical = hierarchical;
        // Turning the tree on forces the row-count column on, so a SHOW_ROW_COUNT change may fire
        // before the HIERARCHICAL one. Turning the tree off leaves the row count as it was.
        if (this.hierarchical)
            this.setShowRowCount(true);
        // No equality check is made here, so the event fires on every call, even when the value is
        // unchanged.
        firePropertyChange(this, HIERARCHICAL_ID, old, this.hierarchical);
    }

    private final String keyFieldNameDefault = "";
    private String keyFieldName = keyFieldNameDefault;
    static final String KEY_FIELD_ID = "KeyFieldName"; //$NON-NLS-1$
    public String getKeyFieldName() {
        return keyFieldName;
    }
    public String getKeyFieldNameDefault() {
        return keyFieldNameDefault;
    }
    public void setKeyFieldName(String keyFieldName) {
        String old = this.keyFieldName;
        this.keyFieldName = keyFieldName;
        // Reset to unresolved so the stored index never belongs to a previous key name.
        keyFieldIndex = -2;
        firePropertyChange(this, KEY_FIELD_ID, old, this.keyFieldName);
    }
    private int keyFieldIndex = -2;
    /**
     * Unlike getXFieldIndex, this never returns a cached value. It looks the name up on every call
     * when a content provider exists, and otherwise returns the last stored index.
     */
    public int getKeyFieldIndex() {
        IContentProvider p = getContentProvider();
        if (p != null) {
            try {
                keyFieldIndex = p.getDataProvider().getFieldIndex(p.getInput(), keyFieldName);
            } catch (NoSuchFieldException e) {
            }
        }

        return keyFieldIndex;
    }
    
    private final String presentationFieldNameDefault = "";
    private String presentationFieldName = presentationFieldNameDefault;
    static final String PRESENTATION_FIELD_ID = "PresentationFieldName"; //$NON-NLS-1$
    public String getPresentationFieldName() {
        return presentationFieldName;
    }
    public String getPresentationFieldNameDefault() {
        return presentationFieldNameDefault;
    }
    public void setPresentationFieldName(String presentationFieldName) {
        String old = this.presentationFieldName;
        this.presentationFieldName = presentationFieldName;
        presentationFieldIndex = -2;
        firePropertyChange(this, PRESENTATION_FIELD_ID, old, this.presentationFieldName);
    }
    private int presentationFieldIndex = -2;
    public int getPresentationFieldIndex() {
        IContentProvider p = getContentProvider();
        if (p != null) {
            try {
                // As with the key field, a missing field leaves the previously stored index in
                // place.
                presentationFieldIndex = p.getDataProvider().getFieldIndex(p.getInput(), presentationFieldName);
            } catch (NoSuchFieldException e) {
            }
        }

        return presentationFieldIndex;
    }
    
    private final String groupingSeparatorDefault = ".";
    private String groupingSeparator = groupingSeparatorDefault;
    static final String GROUPING_SEPARATOR_ID = "groupingSeparator"; //$NON-NLS-1$
    /**
     * Grouping is on only for a hierarchical table with a non-empty separator. With hierarchical
     * true and the default ".", it returns true; with a separator of "", it returns false.
     */
    public boolean isGroupingEnabled() {
        // If plain table then grouping should be disabled, FALSE always
        // If hierarchical table then grouping is enabled, but in need not be enabled if setting == ""
        if (hierarchical && groupingSeparator.length() != 0) {
            return true;
        } else {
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
        firePropertyChange(this, GROUPING_SEPARATOR_ID, old, this.groupingSeparator);
    }
 
    private final boolean barEnabledDefault = false;
    private boolean barEnabled = barEnabledDefault;
    static final String BAR_ENABLED_ID = "barEnabled"; //$NON-NLS-1$
    public boolean isBarEnabled() {
        return barEnabled;
    }
    public void setBarEnabled(boolean barEnabled) {
        boolean old = this.barEnabled;
        this.barEnabled = barEnabled;
        firePropertyChange(this, BAR_ENABLED_ID, old, this.barEnabled);
    }
    public boolean getBarEnabledDefault() {
        return barEnabledDefault;
    }
    
    /**
     * Must agree with the "1" returned by getDefaultPropertyValue for EXPAND_TO_LEVEL_ID.
     */
    private final int expandToLevelDefault = 1;
    private int expandToLevel = expandToLevelDefault;
    static final String EXPAND_TO_LEVEL_ID = "expandToLevel"; //$NON-NLS-1$
    public int getExpandToLevel() {
        return expandToLevel;
    }
    public void setExpandToLevel(int expandToLevel) {
        int old = this.expandToLevel;
        this.expandToLevel = expandToLevel;
        firePropertyChange(this, EXPAND_TO_LEVEL_ID, old, this.expandToLevel);
    }
    
    
    private final String colorSchemeFileDefault = emptyString;
    private String colorSchemeFile = colorSchemeFileDefault;
    static final String COLOR_SCHEME_FILE_ID = "colorSchemeFile"; //$NON-NLS-1$
    public String getColorSchemeFile() {
        return colorSchemeFile;
    }
    public String getColorSchemeFileDefault() {
        return colorSchemeFileDefault;
    }

    public void setColorSchemeFile(String colorSchemeFile) {
        this.colorSchemeFile = colorSchemeFile;
        // The whole colour map is replaced by whatever Utils.loadColorScheme returns for the new
        // name. No property change is fired for this setting.
        colorScheme = Utils.loadColorScheme(this.colorSchemeFile);
    }
    
    
    /*
     * if there is no color for the given state then return GREY as DEFAULT color 
     */
    HashMap<String,RGB> colorScheme = new HashMap<String, RGB>();   // table name space <"key",RGB<colors> >
    /**
     * The fallback colour for any state that the loaded scheme does not map.
     */
    final static RGB grey = new RGB(153,153,153);
    	
    public RGB getColor(String state) {
    	// Example: with a scheme mapping only "run", getColor("run") returns its colour, while
    	// getColor("idle") returns grey.
    	if ( colorScheme.containsKey(state) )
    		return colorScheme.get(state);
		return grey;	
    }
    
    public boolean colorSchemeIsDefined() {
    	// True as soon as the loaded scheme holds at least one entry.
    	if ( colorScheme.size()>0)
    		return true;
    	return false;
    }
  
}
