/*
 * Holds the settings of a bar chart view on top of GraphProp: bar and threshold colors, axis
 * titles and units, the label and reference field names with their cached column indices, display
 * type, style, orientation and thickness, and two child lists of bars (ChannelProp) and markers
 * (MarkerProp). Edits arrive through the typed setters or through setPropertyValue, which is keyed
 * by string ids or by the two CollectionProp wrappers that stand for the child counts. Most
 * setters fire a property change event, and those that change which sheet rows apply call
 * rebuildPropertyDescriptors before firing. buildPropertyDescriptors picks its rows from the
 * display type, the threshold flag and the bar count. The content provider, field provider and
 * listeners given to this object are passed down to the threshold range and the children, and
 * children created in setPropertyValue are wired the same way.
 */
package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.internal.CheckBoxPropertyDescriptor;
import com.ti.dvt.ui.internal.ComboPropertyDescriptor;
import com.ti.dvt.ui.internal.FmtUtil;
import com.ti.dvt.ui.views.AbstractDataProvider;
import com.ti.dvt.ui.views.IDataProvider;

import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.views.properties.ColorPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/**
 * This class represent the view properties that are specific to a Bar
 * visualization view, including it's superclass Visualization View properties.
 */
public class BarProp extends GraphProp {
    /** Property identifier */
    static final String ABOVE_THRESHOLD_RGB_ID = "aboveThresholdRGB";
    /**
     * The current value starts as the default instance, and setAboveThresholdRGB puts the default
     * back when it is given null.
     */
    private final RGB aboveThresholdRGBDefault = new RGB(255, 0, 0);
    private RGB aboveThresholdRGB = aboveThresholdRGBDefault;
    /**
     * SWT color built lazily from aboveThresholdRGB by getAboveThresholdColor and set back to null
     * whenever that RGB changes, so the next call builds a color from the new value.
     */
    private Color aboveThresholdColor;
    /** Property identifier */
    static final String BELOW_THRESHOLD_RGB_ID = "belowThresholdRGB";
    private final RGB belowThresholdRGBDefault = new RGB(0, 255, 0);
    private RGB belowThresholdRGB = belowThresholdRGBDefault;
    /**
     * Lazily built from belowThresholdRGB and cleared by setBelowThresholdRGB, in the same way as
     * aboveThresholdColor.
     */
    private Color belowThresholdColor;
    /** Property identifier */
    static final String BAR_RGB_ID = "barRGB";
    private final RGB barRGBDefault = new RGB(0, 255, 0);
    private RGB barRGB = barRGBDefault;
    /**
     * Lazily built from barRGB by getBarColor and cleared by setBarRGB.
     */
    private Color barColor;
    /** Property identifier */
    static final String DEFAULT_THRESHOLD_RANGE_ID = "defaultThresholdRange";
    /**
     * Threshold range: setContentProvider gives it an adapter, setPropertyListeners gives it the
     * shared listeners, and the upperThreshold and lowerThreshold ids are forwarded to it by the
     * property accessors.
     */
    private ThresholdRange defaultRange = new ThresholdRange();
    /** property identifier */
    static final String BAR_FIELD_NAME_ID = "barFieldName";
    private final String barFieldNameDefault = emptyString;
    private String barFieldName = barFieldNameDefault;
    /**
     * Cached column index of barFieldName, resolved lazily by getBarFieldIndex. It goes back to
     * its starting value -2 whenever the name changes or updateFieldIndex runs, so the stale index
     * is not reused.
     */
    private int barFieldIndex = -2;
        /** property identifier */
    static final String X_FIELD_NAME_ID = "xFieldName";
    private final String xFieldNameDefault = emptyString;
    private String xFieldName = xFieldNameDefault;
    /**
     * Cached column index of xFieldName, handled by getXFieldIndex, setXFieldName and
     * updateFieldIndex in the same way as barFieldIndex.
     */
    private int xFieldIndex = -2;

   /** property identifier */
    static final String X_DISPLAY_FORMAT_ID = "xDisplayFormat";
    /**
     * A value of 0 counts as unset: getXDisplayFormat then returns getXDisplayFormatDefault
     * instead of the stored value.
     */
    private int xDisplayFormat = 0;
    protected static String[] displayFormats = {"Decimal", "Hex", "Scientific"};

    /**
     * Value and label axis ranges. Their setters ignore null, which keeps the current range in
     * place, and setPropertyListeners wires both ranges to the shared listeners.
     */
    AutoRange yRange = new AutoRange();
    AutoRange xRange = new AutoRange();

    public void setYRange(AutoRange value){
        if (value == null) {
            return;
        }
        yRange = value;
    }
    public AutoRange getYRange() {
        return yRange;
    }

    public void setXRange(AutoRange value){
        if (value == null) {
            return;
        }
        xRange = value;
    }
    public AutoRange getXRange(){
        return xRange;
    }

    /**
     * A single filter instance, returned by getActionFilter on every call.
     */
    private BarActionFilter actionFilter = new BarActionFilter();

    /** property identifier */
    static final String BAR_FIELD_AXIS_NAME_ID = "barFieldAxisName";
    private final String barFieldAxisNameDefault = emptyString;
    private String barFieldAxisName = barFieldAxisNameDefault;

      /** property identifier */
    static final String LABEL_UNIT_ID = "labelUnit";
    private final String labelUnitDefault = emptyString;
    private String labelUnit = labelUnitDefault;

        /** property identifier */
    static final String VALUE_UNIT_ID = "valueUnit";
    private final String valueUnitDefault = emptyString;
    private String valueUnit = valueUnitDefault;


    /** property identifier */
    static final String VALUE_AXIS_NAME_ID = "valueAxisName";
    private final String valueAxisNameDefault = emptyString;
    private String valueAxisName = valueAxisNameDefault;



     /** property identifier */
    static String[] barDisplayTypeValues = {"All Rows", "One Row", "Multiple Rows"};
    /**
     * The order of barDisplayTypeValues matters. buildPropertyDescriptors and setPropertyValue
     * test index 0 (All Rows), 1 (One Row) and 2 (Multiple Rows) to decide which rows and children
     * apply. The array is static, so every instance shares it.
     */
    static final String BAR_DISPLAY_TYPE_ID = "barDisplayType";
    private final String barDisplayTypeDefault = barDisplayTypeValues[0];
    private String barDisplayType = barDisplayTypeDefault;

     /** property identifier */
    private String[] barDisplayStyleValues = {"Clustered", "Stacked"};
    static final String BAR_DISPLAY_STYLE_ID = "barDisplayStyle";
    /**
     * Each default is the first entry of its values array, so a new object starts as Clustered,
     * Vertical and Thin.
     */
    private final String barDisplayStyleDefault = barDisplayStyleValues[0];
    private String barDisplayStyle = barDisplayStyleDefault;

    /** property identifier */
    private String[] barDisplayOrientationValues = {"Vertical", "Horizontal"};
    static final String BAR_DISPLAY_ORIENTATION_ID = "barDisplayOrientation";
    private final String barDisplayOrientationDefault = barDisplayOrientationValues[0];
    private String barDisplayOrientation = barDisplayOrientationDefault;

    /**
     * 10 is the pixel value that setBarDisplaySizePixel assigns for Thin, so it matches the
     * default barDisplaySize.
     */
    private int barMinorSize = 10;//related to display size pixel, does not show up in property sheet
    /** property identifier */
    private String[] barDisplaySizeValues = {"Thin", "Normal", "Wide"};
    static final String BAR_DISPLAY_SIZE_ID = "barDisplaySize";
    private final String barDisplaySizeDefault = barDisplaySizeValues[0];
    private String barDisplaySize = barDisplaySizeDefault;

    /** property identifier */
    static final String THRESHOLD_AUTO_ID = "thresholdAuto";
    private boolean thresholdAutoDefault = false;
    private boolean thresholdAuto = thresholdAutoDefault;

    /** property identifier */
    static final String VALUE_RELATIVE_ID = "valueRelative";
    private boolean valueRelativeDefault = false;
    private boolean valueRelative = valueRelativeDefault;

    /** constants */
    static final String THRESHOLD_COLORS = emptyString;

    /*** property identifier */
    static final String MARK_PROPS_ID = "markProps";
    /**
     * Marker children. This list object is the one wrapped by markCollProp, so setMarkProps has to
     * build a new wrapper when it replaces the list.
     */
    private ArrayList<MarkerProp> markProps = new ArrayList<MarkerProp>();
    private static final String MARK_NAME = "Marker";
    /**
     * Wrapper used as the descriptor id of the marker count row. setPropertyValue recognizes it by
     * identity (==), not by equals.
     */
    private CollectionProp<MarkerProp> markCollProp = new CollectionProp<MarkerProp>(markProps, MARK_NAME, new ArrayList(0));

    /*** property identifier */
    static final String VALUE_PROPS_ID = "valueProps";
    private ArrayList<ChannelProp> valueProps = new ArrayList<ChannelProp>();
    private static final String VALUE_NAME = "Bar";
    /**
     * Bar children and their count wrapper. They follow the same identity rule as markProps and
     * markCollProp.
     */
    private CollectionProp<ChannelProp> valueCollProp = new CollectionProp<ChannelProp>(valueProps, VALUE_NAME, new ArrayList(0));

    /**
     * The early return skips re-wiring when the same provider is set again. After
     * super.setContentProvider has run, the children and the range are wired from the
     * contentProvider field rather than from the argument. The range adapter reads contentProvider
     * on every call, so it follows later changes to that field, and it always reports index 0.
     */
    protected void setContentProvider(final PaneProp.IContentProvider provider) {
        if (contentProvider == provider) return;
        super.setContentProvider(provider);
        updateMarkContentProvider(contentProvider);
        updateValueContentProvider(contentProvider);


        // With no provider, the range is detached instead of being given an adapter that would
        // dereference a null field.
        if (contentProvider == null) {
            defaultRange.setContentProvider(null);
        }
        else {
            defaultRange.setContentProvider(new ThresholdRange.IContentProvider() {
                public AbstractDataProvider getDataProvider() {
                    return contentProvider.getDataProvider();
                }

                public Object getInput() {
                    return contentProvider.getInput();
                }

                public int getIndex() {
                    return 0;
                }
            });
        }
    }

    /**
     * Gives each marker the provider passed in and the current fieldProvider. Passing null
     * detaches only the content provider; the field provider is set again from the field.
     */
    private void updateMarkContentProvider(PaneProp.IContentProvider provider) {
        for (int i = 0; i < markProps.size(); i++) {
            MarkerProp cp = markProps.get(i);
            cp.setContentProvider(provider);
            cp.setFieldProvider(fieldProvider);
        }
    }

    /**
     * Drops both cached field indices back to -2 so that getBarFieldIndex and getXFieldIndex look
     * them up again. It then calls updateFieldIndex on every marker and bar child.
     */
    protected void updateFieldIndex() {
        super.updateFieldIndex();
        barFieldIndex = -2;
        xFieldIndex = -2;

        for (int i = 0; i < markProps.size(); i++) {
               markProps.get(i).updateFieldIndex();
        }

        for (int i = 0; i < valueProps.size(); i++) {
            valueProps.get(i).updateFieldIndex();
        }
    }

    /**
     * Same wiring as updateMarkContentProvider, applied to the bar children.
     */
    private void updateValueContentProvider(PaneProp.IContentProvider provider) {
        for (int i = 0; i < valueProps.size(); i++) {
            ChannelProp cp = valueProps.get(i);
            cp.setContentProvider(provider);
            cp.setFieldProvider(fieldProvider);
        }
    }

    protected boolean supportIndicatorProp() { return false; }

    /**
     * Passes the listener set to the superclass, the threshold range, both axis ranges and every
     * current child, so events they fire reach the same listeners. Children created later in
     * setPropertyValue receive propertyListeners when they are made.
     */
    protected void setPropertyListeners(PropertyChangeSupport listeners) {
        super.setPropertyListeners(listeners);
        defaultRange.setPropertyListeners(listeners);
        yRange.setPropertyListeners(listeners);
        xRange.setPropertyListeners(listeners);
        for (int i = 0; i < markProps.size(); i++) {
               markProps.get(i).setPropertyListeners(listeners);
        }

        for (int i = 0; i < valueProps.size(); i++) {
            valueProps.get(i).setPropertyListeners(listeners);
        }


    }

    /**
     * Method used to enable and disable auto threshold support
     *
     * @param value
     */
    public void setAutoThreshold(boolean value) {
        // An unchanged value returns early, so no event fires. The descriptors are rebuilt before
        // the event because the threshold color rows and the range rows are added only while this
        // flag is true.
        if (thresholdAuto == value) {
            return;
        }
        boolean old = thresholdAuto;
        thresholdAuto = value;
        rebuildPropertyDescriptors();
        firePropertyChange(this, THRESHOLD_AUTO_ID, old, value);
    }

    /**
     * Method used to get auto threshold support
     *
     * @return
     */
    public boolean getAutoThreshold() {
        return thresholdAuto;
    }

    public final boolean getAutoThresholdDefault() {
        return thresholdAutoDefault;
    }

    /**
     * Equality is tested against the raw argument, and null is then stored as emptyString, so
     * getLabelUnit does not return null after a call here.
     */
    public void setLabelUnit(String value){
         if ((labelUnit == value) || ((labelUnit != null && labelUnit.equals(value)))) {
            return;
        }

        if(value == null)
            value = emptyString;

        String old = labelUnit;
        labelUnit = value;
        firePropertyChange(this, LABEL_UNIT_ID, old, labelUnit);
    }

    public String getLabelUnit(){
        return labelUnit;
    }

    public String getLabelUnitDefault() {
        return labelUnitDefault;
    }

    /**
     * Same rule as setLabelUnit: null is stored as emptyString before the event fires.
     */
    public void setValueUnit(String value){
         if ((valueUnit == value) || ((valueUnit != null && valueUnit.equals(value)))) {
            return;
        }

        if(value == null)
            value = emptyString;

        String old = valueUnit;
        valueUnit = value;
        firePropertyChange(this, VALUE_UNIT_ID, old, valueUnit);
    }

    public String getValueUnit(){
        return valueUnit;
    }

    public String getValueUnitDefault() {
        return valueUnitDefault;
    }

    public boolean getValueRelative() {
        return valueRelative;
    }

    public final boolean getValueRelativeDefault() {
        return valueRelativeDefault;
    }

    /**
     * Rebuilds the descriptors before firing, in the same order as setAutoThreshold.
     */
    public void setValueRelative(boolean value) {
        if (valueRelative == value) {
            return;
        }

        boolean old = valueRelative;
        valueRelative = value;
        rebuildPropertyDescriptors();
        firePropertyChange(this, VALUE_RELATIVE_ID, old, value);
    }

    /**
     * Null means the default color. There is no equality check, so every call fires an event and
     * drops the cached barColor, which getBarColor rebuilds from the new RGB on its next use.
     */
    public void setBarRGB(RGB value) {
        if (value == null) {
            value = getBarRGBDefault();
        }

        RGB old = barRGB;
        barRGB = value;
        barColor = null;
        firePropertyChange(this, BAR_RGB_ID, old, value);
    }

    public RGB getBarRGB() {
        return barRGB;
    }

    public final RGB getBarRGBDefault() {
        return barRGBDefault;
    }

    /**
     * Creates the SWT color on first use and reuses it until setBarRGB clears the cache.
     */
    Color getBarColor() {
        if (barColor == null) {
            barColor = new Color(null, getBarRGB());
        }
        return barColor;
    }

    /**
     * Same pattern as setBarRGB: null becomes the default, the cached above-threshold Color is
     * cleared, and the event always fires.
     */
    public void setAboveThresholdRGB(RGB value) {
        if (value == null) {
            value = getAboveThresholdRGBDefault();
        }

        RGB old = aboveThresholdRGB;
        aboveThresholdRGB = value;
        aboveThresholdColor = null;
        firePropertyChange(this, ABOVE_THRESHOLD_RGB_ID, old, value);
    }

    public RGB getAboveThresholdRGB() {
        return aboveThresholdRGB;
    }

    public final RGB getAboveThresholdRGBDefault() {
        return aboveThresholdRGBDefault;
    }

    Color getAboveThresholdColor() {
        if (aboveThresholdColor == null) {
            aboveThresholdColor = new Color(null, getAboveThresholdRGB());
        }
        return aboveThresholdColor;
    }

    /**
     * Same pattern as setBarRGB, applied to the below-threshold color and its cached Color.
     */
    public void setBelowThresholdRGB(RGB value) {
        if (value == null) {
            value = getBelowThresholdRGBDefault();
        }

        RGB old = belowThresholdRGB;
        belowThresholdRGB = value;
        belowThresholdColor = null;
        firePropertyChange(this, BELOW_THRESHOLD_RGB_ID, old, value);
    }

    public RGB getBelowThresholdRGB() {
        return belowThresholdRGB;
    }

    public final RGB getBelowThresholdRGBDefault() {
        return belowThresholdRGBDefault;
    }

    Color getBelowThresholdColor() {
        if (belowThresholdColor == null) {
            belowThresholdColor = new Color(null, getBelowThresholdRGB());
        }
        return belowThresholdColor;
    }

    /**
     * Method used to set default range.
     *
     * @param value
     */
    public void setDefaultRange(ThresholdRange value) {
        // A null range is ignored, so this setter never stores null, and no event is fired.
        if (value == null) {
            return;
        }
        defaultRange = value;
    }

    /**
     * Method used to get the default range.
     *
     * @return
     */
    public ThresholdRange getDefaultRange() {
        return defaultRange;
    }

    /**
     * Returns the stored format unless it is 0. Zero counts as unset and falls back to
     * getXDisplayFormatDefault.
     */
    public int getXDisplayFormat() {
        if(xDisplayFormat == 0){
            return getXDisplayFormatDefault();
        }
        return xDisplayFormat;
    }

    /**
     * Returns 0 when no content provider is set or when the data provider gives no format for the
     * current input.
     */
    public int getXDisplayFormatDefault() {
        int format = 0;
        PaneProp.IContentProvider p = getContentProvider();
        if (p == null) {
            return format;
        }
        IDataProvider.IFormat fmt = p.getDataProvider().getFormat(p.getInput());
        if (fmt == null) {
            return format;
        }

        int x = getBarFieldIndex();
        AbstractDataProvider.isValidFieldIndex(x);
        return format;
    }

    /**
     * The ints are boxed because the event carries objects. An unchanged value fires nothing.
     */
    public void setXDisplayFormat(int value) {
        if (xDisplayFormat == value) {
            return;
        }

        int old = xDisplayFormat;
        xDisplayFormat = value;
        firePropertyChange(this, X_DISPLAY_FORMAT_ID, new Integer(old),
                new Integer(value));
    }

    /**
     * Null is mapped to the default before the equality test, so passing null while the name is
     * already the default does nothing. Changing the name resets barFieldIndex to -2 so that
     * getBarFieldIndex resolves the new name.
     */
    public void setBarFieldName(String value) {
        if (value == null) {
            value = getBarFieldNameDefault();
        }
        if ((barFieldName == value) || ((barFieldName != null && barFieldName.equals(value)))) {
            return;
        }
        String old = barFieldName;
        barFieldName = value;
        barFieldIndex = -2;
        firePropertyChange(this, BAR_FIELD_NAME_ID, old, value);
    }

    /**
     * Same as setBarFieldName, applied to the reference field and xFieldIndex.
     */
    public void setXFieldName(String value){
        if(value == null){
            value = getXFieldNameDefault();
        }
        if((xFieldName == value) ||((xFieldName != null) && xFieldName.equals(value))){
            return;
        }
        String old = xFieldName;
        xFieldName = value;
        xFieldIndex = -2;
        firePropertyChange(this, X_FIELD_NAME_ID, old, value);
    }

    /**
     * Null becomes the default title before comparing. Only a real change fires an event, and no
     * rebuild is needed because the row is always present.
     */
    public void setBarFieldAxisName(String value) {
        if (value == null) {
            value = getBarFieldAxisNameDefault();
        }
        if ((barFieldAxisName == value) || ((barFieldAxisName != null && barFieldAxisName.equals(value)))) {
            return;
        }
        String old = barFieldAxisName;
        barFieldAxisName = value;
        firePropertyChange(this, BAR_FIELD_AXIS_NAME_ID, old, value);
    }

    /**
     * Same rule as setBarFieldAxisName, applied to the value axis title.
     */
    public void setValueAxisName(String value) {
        if (value == null) {
            value = getValueAxisNameDefault();
        }
        if ((valueAxisName == value) || ((valueAxisName != null && valueAxisName.equals(value)))) {
            return;
        }
        String old = valueAxisName;
        valueAxisName = value;
        firePropertyChange(this, VALUE_AXIS_NAME_ID, old, value);
    }

    /**
     * Switching the type empties both child lists and rebuilds the descriptors, because the field
     * rows, the marker row and the way counts grow all depend on the type. The event fires after
     * the rebuild.
     */
    public void setBarDisplayType(String value) {
        if (value == null) {
            value = getBarDisplayTypeDefault();
        }
        if ((barDisplayType == value) || ((barDisplayType != null && barDisplayType.equals(value)))) {
            return;
        }
        String old = barDisplayType;
        barDisplayType = value;
        valueProps.clear();
        markProps.clear();
        rebuildPropertyDescriptors();
        firePropertyChange(this, BAR_DISPLAY_TYPE_ID, old, value);
    }

    public String getBarDisplayTypeDefault() {
        return barDisplayTypeDefault;
    }

    public String getBarDisplayType() {
        return barDisplayType;
    }

    /*
     * set bar display style: clustered or stacked
     */

    public void setBarDisplayStyle(String value) {
        // There is no descriptor rebuild here, because buildPropertyDescriptors does not read the
        // style.
        if (value == null) {
            value = getBarDisplayStyleDefault();
        }
        if ((barDisplayStyle == value) || ((barDisplayStyle != null && barDisplayStyle.equals(value)))) {
            return;
        }
        String old = barDisplayStyle;
        barDisplayStyle = value;
        firePropertyChange(this, BAR_DISPLAY_STYLE_ID, old, value);
    }

    public String getBarDisplayStyleDefault() {
        return barDisplayStyleDefault;
    }

    public String getBarDisplayStyle() {
        return barDisplayStyle;
    }

    /*
     * set bar display orientation: vertical or horizontal
     */

    public void setBarDisplayOrientation(String value) {
        // Like the style setter: null becomes Vertical, and only a real change fires an event.
        if (value == null) {
            value = getBarDisplayOrientationDefault();
        }
        if ((barDisplayOrientation == value) || ((barDisplayOrientation != null && barDisplayOrientation.equals(value)))) {
            return;
        }
        String old = barDisplayOrientation;
        barDisplayOrientation = value;
        firePropertyChange(this, BAR_DISPLAY_ORIENTATION_ID, old, value);
    }

    public String getBarDisplayOrientationDefault() {
        return barDisplayOrientationDefault;
    }

    public String getBarDisplayOrientation() {
        return barDisplayOrientation;
    }

    /*
     * set bar display size: thin, normal or wide
     */

    public void setBarDisplaySize(String value) {
        // setBarDisplaySizePixel updates the pixel thickness before the event fires, so a listener
        // that reads getBarDisplaySizePixel already sees the new value.
        if (value == null) {
            value = getBarDisplaySizeDefault();
        }
        if ((barDisplaySize == value) || ((barDisplaySize != null && barDisplaySize.equals(value)))) {
            return;
        }
        String old = barDisplaySize;
        barDisplaySize = value;
        setBarDisplaySizePixel(barDisplaySize);
        firePropertyChange(this, BAR_DISPLAY_SIZE_ID, old, value);
    }

    /**
     * Maps the size name to pixels: Thin gives 10, Normal gives 30 and Wide gives 50. Any other
     * name leaves barMinorSize unchanged. A null argument would throw NullPointerException, but
     * setBarDisplaySize maps null to the default first.
     */
    public void setBarDisplaySizePixel(String barDisplaySize) {
        if (barDisplaySize.equals("Thin")) {
            barMinorSize = 10;
        } else if (barDisplaySize.equals("Normal")) {
            barMinorSize = 30;
        } else if (barDisplaySize.equals("Wide")) {
            barMinorSize = 50;
        }
    }

    public int getBarDisplaySizePixel() {
        return barMinorSize;
    }

    public String getBarDisplaySizeDefault() {
        return barDisplaySizeDefault;
    }

    public String getBarDisplaySize() {
        return barDisplaySize;
    }

    public String getBarFieldName() {
        return barFieldName;
    }

    public final String getBarFieldNameDefault() {
        return barFieldNameDefault;
    }

    public String getXFieldName() {
        return xFieldName;
    }

    public final String getXFieldNameDefault() {
        return xFieldNameDefault;
    }

     public String getBarFieldAxisName() {
        return barFieldAxisName;
    }

    public final String getBarFieldAxisNameDefault() {
        return barFieldAxisNameDefault;
    }

    public String getValueAxisName() {
        return valueAxisName;
    }

    public final String getValueAxisNameDefault() {
        return valueAxisNameDefault;
    }

    /**
     * Returns the cached index while isValidFieldIndex accepts it. Otherwise it asks the data
     * provider for the column named barFieldName in the current input and caches the answer. With
     * no content provider, or when NoSuchFieldException is caught, the previous value (initially
     * -2) is returned unchanged and the lookup runs again on the next call if that value is still
     * rejected.
     */
    int getBarFieldIndex() {
        if (AbstractDataProvider.isValidFieldIndex(barFieldIndex)) {
            return barFieldIndex;
        }
        PaneProp.IContentProvider p = getContentProvider();
        if (p != null) try {
            barFieldIndex = p.getDataProvider().getFieldIndex(p.getInput(), barFieldName);
        } catch (NoSuchFieldException e) {
        }
        return barFieldIndex;
    }
    /**
     * Same lazy lookup as getBarFieldIndex, applied to xFieldName and xFieldIndex.
     */
    public int getXFieldIndex(){
        if (AbstractDataProvider.isValidFieldIndex(xFieldIndex)) {
            return xFieldIndex;
        }
        PaneProp.IContentProvider p = getContentProvider();
        if (p != null) try {
            xFieldIndex = p.getDataProvider().getFieldIndex(p.getInput(), xFieldName);
        } catch (NoSuchFieldException e) {
        }
        return xFieldIndex;
    }

    /**
     * Null becomes an empty list. The marker count wrapper is recreated for the new list and the
     * descriptors are rebuilt.
     */
    public void setMarkProps(ArrayList<MarkerProp> value) {
        if (value == null) {
            value = new ArrayList<MarkerProp>();
        }
        ArrayList<MarkerProp> old = markProps;
        markProps = value;
        markCollProp = new CollectionProp<MarkerProp>(markProps, MARK_NAME, new ArrayList(0));
        rebuildPropertyDescriptors();
        firePropertyChange(this, MARK_PROPS_ID, old, value);
    }

    public ArrayList<MarkerProp> getMarkProps() {
        return markProps;
    }

    /**
     * Like setMarkProps: null becomes an empty list, and valueCollProp is rebuilt around the new
     * list before the descriptors are rebuilt and the event fires.
     */
    public void setValueProps(ArrayList<ChannelProp> value) {
        if (value == null) {
            value = new ArrayList<ChannelProp>();
        }
        ArrayList<ChannelProp> old = valueProps;
        valueProps = value;
        valueCollProp = new CollectionProp<ChannelProp>(valueProps, VALUE_NAME, new ArrayList(0));
        rebuildPropertyDescriptors();
        firePropertyChange(this, VALUE_PROPS_ID, old, value);
    }

    public ArrayList<ChannelProp> getValueProps() {
        return valueProps;
    }

    /**
     * Adds this class's rows after the superclass rows. The threshold color and range rows appear
     * only while thresholdAuto is true, and the two field rows and the marker row depend on
     * barDisplayType. Every setter that changes that state calls rebuildPropertyDescriptors.
     */
    protected void buildPropertyDescriptors(ArrayList<IPropertyDescriptor> result) {
        super.buildPropertyDescriptors(result);

        // Threshold properties
        toPropertyDescriptor(new PropMeta(
                new PropertyDescriptor(getDefaultRange(), "Default range"), "X-Axis",
                "Set default range"), result);

        toPropertyDescriptor(new PropMeta(
                new CheckBoxPropertyDescriptor(VALUE_RELATIVE_ID, "Relative label"), "X-Axis",
                "Toggle Relative label"), result);

        toPropertyDescriptor(new PropMeta(
                new CheckBoxPropertyDescriptor(THRESHOLD_AUTO_ID, "Threshold support"), "General",
                "Toggle threshold support"), result);

        if (getAutoThreshold()) {
            toPropertyDescriptor(new PropMeta(
                    new ColorPropertyDescriptor(ABOVE_THRESHOLD_RGB_ID, "Bar color above"),
                    "Threshold properties", "Set color for above threshold"), result);
            toPropertyDescriptor(new PropMeta(
                    new ColorPropertyDescriptor(BELOW_THRESHOLD_RGB_ID, "Bar color below"),
                    "Threshold properties", "Set color for below threshold"), result);
            // Lets the range append its own rows to the same list, so they appear only while
            // threshold support is on.
            defaultRange.build(result);
        }

        // The label field row appears for All Rows and Multiple Rows only, and its choices come
        // from fieldProvider.
        if (barDisplayType.equals(barDisplayTypeValues[0]) || barDisplayType.equals(barDisplayTypeValues[2])) {
            toPropertyDescriptor(new PropMeta(
                new ComboPropertyDescriptor(BAR_FIELD_NAME_ID, "Label field", fieldProvider, String.class), "Y-Axis",
                "Set data field for bar naming"), result);
        }

        // The reference field row appears for One Row and Multiple Rows, so in Multiple Rows both
        // field rows are shown.
        if(barDisplayType.equals(barDisplayTypeValues[1]) || barDisplayType.equals(barDisplayTypeValues[2])){
             toPropertyDescriptor(new PropMeta(
                new ComboPropertyDescriptor(X_FIELD_NAME_ID, "Reference field", fieldProvider, String.class), "General",
                "Reference field"), result);
        }

              toPropertyDescriptor(new PropMeta(new TextPropertyDescriptor(BAR_FIELD_AXIS_NAME_ID, "Title"), "Y-Axis", "Y-Axis title"), result);
              toPropertyDescriptor(new PropMeta(new TextPropertyDescriptor(LABEL_UNIT_ID, "Unit"), "Y-Axis", "Y-Axis unit"), result);
              toPropertyDescriptor(new PropMeta(new TextPropertyDescriptor(VALUE_AXIS_NAME_ID, "Title"), "X-Axis", "Value axis title"), result);
              toPropertyDescriptor(new PropMeta(new TextPropertyDescriptor(VALUE_UNIT_ID, "Unit"), "X-Axis", "Value axis unit"), result);


        toPropertyDescriptor(new PropMeta(
            new ComboPropertyDescriptor(BAR_DISPLAY_TYPE_ID, "Display type", barDisplayTypeValues, String.class), "General",
            "Set display type"), result);

          toPropertyDescriptor(new PropMeta(
            new ComboPropertyDescriptor(BAR_DISPLAY_SIZE_ID, "Bar thickness", barDisplaySizeValues, String.class), "General",
            "Set bar thickness"), result);

          // The count row uses valueCollProp itself as its id, so setPropertyValue matches it by
          // identity and parses a String value as the new bar count.
          toPropertyDescriptor(new PropMeta(
          new TextPropertyDescriptor(valueCollProp, "Number of bars"), "Y-Axis",
          "Set number of additional bars to display other data fields"), result);


          // Markers are offered in All Rows and Multiple Rows, and in One Row only once at least
          // one bar exists. The bar branch of setPropertyValue rebuilds the descriptors so that
          // this row appears when the first bar is added.
          if (barDisplayType.equals(barDisplayTypeValues[0]) || barDisplayType.equals(barDisplayTypeValues[2])
                    || (barDisplayType.equals(barDisplayTypeValues[1]) && (valueProps.size() > 0))) {
              toPropertyDescriptor(new PropMeta(
              new TextPropertyDescriptor(markCollProp, "Number of markers"), "Y-Axis",
              "Set number of markers to display other data fields"), result);
          }
    }

    /**
     * Resolves each id to its getter, boxing booleans and the display format. upperThreshold and
     * lowerThreshold are answered by defaultRange, and any other id goes to the superclass.
     */
    public Object getPropertyValue(Object id) {
        if (id.equals(ABOVE_THRESHOLD_RGB_ID)) {
            return getAboveThresholdRGB();
        }
        if (id.equals(BELOW_THRESHOLD_RGB_ID)) {
            return getBelowThresholdRGB();
        }
        if (id.equals(THRESHOLD_AUTO_ID)) {
            return getAutoThreshold();
        }
        if (id.equals(VALUE_RELATIVE_ID)) {
            return getValueRelative();
        }
        if (id.equals(BAR_RGB_ID)) {
            return getBarRGB();
        }



        if (id.equals("upperThreshold")) {
            return defaultRange.getPropertyValue(id);
        }
        if (id.equals("lowerThreshold")) {
            return defaultRange.getPropertyValue(id);
        }
        if(id.equals(BAR_FIELD_NAME_ID)) {
            return getBarFieldName();
        }
        if(id.equals(X_FIELD_NAME_ID)) {
            return getXFieldName();
        }
         if(id.equals(BAR_FIELD_AXIS_NAME_ID)) {
            return getBarFieldAxisName();
        }
         if(id.equals(LABEL_UNIT_ID)) {
            return getLabelUnit();
        }
        if(id.equals(VALUE_UNIT_ID)){
            return getValueUnit();
        }
        if(id.equals(VALUE_AXIS_NAME_ID)) {
            return getValueAxisName();
        }
        if(id.equals(BAR_DISPLAY_TYPE_ID)) {
            return getBarDisplayType();
        }
         if(id.equals(BAR_DISPLAY_STYLE_ID)) {
            return getBarDisplayStyle();
        }
         if(id.equals(BAR_DISPLAY_ORIENTATION_ID)) {
            return getBarDisplayOrientation();
        }
        if(id.equals(BAR_DISPLAY_SIZE_ID)) {
            return getBarDisplaySize();
        }
         if(id.equals(X_DISPLAY_FORMAT_ID)){
            return new Integer(getXDisplayFormat());
        }

        return super.getPropertyValue(id);
    }

    /**
     * Default values for the same ids, resolved in the same way. Ids not listed here are passed to
     * the superclass.
     */
    public Object getDefaultPropertyValue(Object id) {
        if (id.equals(ABOVE_THRESHOLD_RGB_ID)) {
            return getAboveThresholdRGBDefault();
        }
        if (id.equals(BAR_RGB_ID)) {
            return getBarRGBDefault();
        }
        if (id.equals(BELOW_THRESHOLD_RGB_ID)) {
            return getBelowThresholdRGBDefault();
        }
        if (id.equals(THRESHOLD_AUTO_ID)) {
            return getAutoThresholdDefault();
        }
        if (id.equals(VALUE_RELATIVE_ID)) {
            return getValueRelativeDefault();
        }
        if (id.equals("upperThreshold")) {
            return defaultRange.getDefaultPropertyValue(id);
        }
        if (id.equals("lowerThreshold")) {
            return defaultRange.getDefaultPropertyValue(id);
        }
        if(id.equals(BAR_FIELD_NAME_ID)) {
            return getBarFieldNameDefault();
        }
        if(id.equals(X_FIELD_NAME_ID)) {
            return getXFieldNameDefault();
        }
        if(id.equals(VALUE_AXIS_NAME_ID)) {
            return getValueAxisNameDefault();
        }
        if(id.equals(BAR_FIELD_AXIS_NAME_ID)) {
            return getBarFieldAxisNameDefault();
        }
         if(id.equals(LABEL_UNIT_ID)) {
            return getLabelUnitDefault();
        }
        if(id.equals(VALUE_UNIT_ID)){
            return getValueUnitDefault();
        }
        if(id.equals(BAR_DISPLAY_TYPE_ID)) {
            return getBarDisplayTypeDefault();
        }
         if(id.equals(BAR_DISPLAY_ORIENTATION_ID)) {
            return getBarDisplayOrientationDefault();
        }
        if(id.equals(BAR_DISPLAY_SIZE_ID)) {
            return getBarDisplaySizeDefault();
        }
        if(id.equals(X_DISPLAY_FORMAT_ID)){
            return new Integer(getXDisplayFormatDefault());
        }
         return super.getDefaultPropertyValue(id);
    }

    /**
     * Dispatches property sheet edits by id. The casts assume the editor returns the type each
     * setter expects; a value of another type throws ClassCastException.
     */
    public void setPropertyValue(Object id, Object value) {
        if (id.equals(ABOVE_THRESHOLD_RGB_ID))
            setAboveThresholdRGB((RGB) value);
        else if (id.equals(BELOW_THRESHOLD_RGB_ID))
            setBelowThresholdRGB((RGB) value);
        else if (id.equals(THRESHOLD_AUTO_ID))
            setAutoThreshold(((Boolean) value).booleanValue());
        else if (id.equals(VALUE_RELATIVE_ID))
            setValueRelative(((Boolean) value).booleanValue());
        else if (id.equals("upperThreshold"))
            defaultRange.setPropertyValue(id, value);
        else if (id.equals("lowerThreshold"))
            defaultRange.setPropertyValue(id, value);
        else if(id.equals(BAR_FIELD_NAME_ID)){
            // A new label field also resets the x display format to the value returned by
            // getXDisplayFormatDefault.
            setBarFieldName((String)value);
            setXDisplayFormat(getXDisplayFormatDefault());
        }
        else if(id.equals(X_FIELD_NAME_ID))
            setXFieldName((String)value);
        else if(id.equals(BAR_FIELD_AXIS_NAME_ID))
            setBarFieldAxisName((String)value);
        else if(id.equals(LABEL_UNIT_ID))
            setLabelUnit((String)value);
         else if(id.equals(VALUE_UNIT_ID))
            setValueUnit((String)value);
        else if(id.equals(VALUE_AXIS_NAME_ID))
            setValueAxisName((String)value);
        else if(id.equals(BAR_DISPLAY_TYPE_ID))
            setBarDisplayType((String)value);
        else if(id.equals(BAR_DISPLAY_STYLE_ID))
            setBarDisplayStyle((String)value);
        else if(id.equals(BAR_DISPLAY_ORIENTATION_ID))
            setBarDisplayOrientation((String)value);
        else if(id.equals(BAR_DISPLAY_SIZE_ID))
            setBarDisplaySize((String)value);
        else if (id.equals(BAR_RGB_ID))
           setBarRGB((RGB) value);
        else if (id == markCollProp) {
            // The marker count row accepts three kinds of value. A CollectionProp is unwrapped to
            // its collection, a Collection replaces the list with a copy through setMarkProps, and
            // a String is parsed as the new count. Any other value is ignored.
            if (value instanceof CollectionProp) {
                value = ((CollectionProp) value).getCollection();
            }
            if (value instanceof Collection) {
                setMarkProps(new ArrayList<MarkerProp>((Collection) value));
                return;
            }
            if (!(value instanceof String)) {
                return;
            }
            // Applies the count to the existing list. A count of 0 detaches and clears every
            // marker, a larger count appends new wired markers, and a smaller count removes
            // markers from the end. An unparsable string is caught and nothing changes.
            try {
                int n = markProps.size();
                int m = FmtUtil.parseInt((String) value);
                if (m != n) {
                    if (m == 0) {
                        updateMarkContentProvider(null);
                        markProps.clear();
                    }
                    else if (m > n) {
                        // Appends m - n markers. For n = 2 and input "5", m becomes 3 and the loop
                        // body runs for m = 2, 1 and 0, adding three markers. Each one gets the
                        // shared listeners, content provider and field provider, and in One Row
                        // mode setMarkAgainstRequired(true) is also set.
                        for (m -= n; --m >= 0;) {
                            MarkerProp cp = new MarkerProp();
                            cp.setPropertyListeners(propertyListeners);
                            cp.setContentProvider(contentProvider);
                            cp.setFieldProvider(fieldProvider);
                            if(barDisplayType.equals(barDisplayTypeValues[1]))
                                cp.setMarkAgainstRequired(true);
                            markProps.add(cp);

                        }
                    }
                    else if (m < n) {
                        // Removes indices n - 1 down to m and detaches each one. For n = 5 and m =
                        // 2 it removes indices 4, 3 and 2, keeping the first two markers.
                        for (; --n >= m;) {
                            MarkerProp cp = getMarkProps().remove(n);
                             cp.setPropertyListeners(null);
                             cp.setContentProvider(null);
                             cp.setFieldProvider(null);
                        }
                    }
                    // Fires with null old and new values because the list was changed in place.
                    // This branch does not rebuild the descriptors.
                    firePropertyChange(this, MARK_PROPS_ID, null, null);
                }
        }
       catch (NumberFormatException e) {
        }
        }

        else if(id == valueCollProp){
            // Same value handling as the marker branch, but for bars, using setValueProps for
            // whole collections.
            if (value instanceof CollectionProp) {
                value = ((CollectionProp) value).getCollection();
            }
            if (value instanceof Collection) {
                setValueProps(new ArrayList<ChannelProp>((Collection) value));
                return;
            }
            if (!(value instanceof String)) {
                return;
            }
            try {
               int n = valueProps.size();
               int m = FmtUtil.parseInt((String)value);
               // An unchanged count returns before both the event and the descriptor rebuild.
               if(m == n)
                    return;
              if(m == 0) {
                  updateValueContentProvider(null);
                  valueProps.clear();
              }
              else if(m > n){
                  // In All Rows and Multiple Rows a larger count is forced to 1, so this path adds
                  // at most one bar. With n = 0 and input "3", one bar is added. With n = 1, the
                  // loop starts from 1 - 1 = 0 and adds nothing, yet the event still fires.
                  if(barDisplayType.equals(barDisplayTypeValues[0]) || barDisplayType.equals(barDisplayTypeValues[2]))
                        m = 1;
                  for(m = m - n; --m >= 0;){
                    ChannelProp cp = new ChannelProp();
                    cp.setPropertyListeners(propertyListeners);
                    cp.setContentProvider(contentProvider);
                    cp.setFieldProvider(fieldProvider);
                    valueProps.add(cp);
                }
              }
              else if ( m < n){
                  // Removes bars from the end down to index m, detaching each one as the marker
                  // branch does.
                  for(; --n >= m;){
                    ChannelProp cp = getValueProps().remove(n);
                    cp.setPropertyListeners(null);
                    cp.setContentProvider(null);
                    cp.setFieldProvider(null);
                  }
              }
            firePropertyChange(this, VALUE_PROPS_ID, null, null);

            }
            catch(NumberFormatException e){
            }
            // The descriptors are rebuilt after any String count edit, including an unparsable
            // one, because the marker row in One Row mode depends on whether any bar exists.
            rebuildPropertyDescriptors();
        }
        else
            super.setPropertyValue(id, value);
    }

     protected Object getActionFilter() {
        return actionFilter;
    }


}
