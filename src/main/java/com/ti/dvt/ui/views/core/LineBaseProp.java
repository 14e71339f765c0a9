/*
 * Holds the editable settings of a line graph: its list of axes, the names of the x data field,
 * the y data field and the channel-detection fields, its list of channel (line) sub-properties,
 * and three refresh flags. These settings are exposed to an Eclipse property sheet through
 * descriptors and are read and written by property id. The x and y axis settings are not stored
 * here but forwarded to the x or y axis of the first axes entry, so at least one axes entry must
 * exist before those accessors are used. Field names resolve to data-provider indices and types
 * lazily through the content provider; each result is cached until a name change or
 * updateFieldIndex resets it. The parent's listeners are pushed down to child axes and channels by
 * the hook and unhook helpers, and its content and field providers to child channels.
 */
package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.internal.CheckBoxPropertyDescriptor;
import com.ti.dvt.ui.internal.ComboPropertyDescriptor;
import com.ti.dvt.ui.internal.FmtUtil;
import com.ti.dvt.ui.internal.IntEditorValidator;
import com.ti.dvt.ui.views.AbstractDataProvider;
import com.ti.dvt.ui.views.IDataProvider;

import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/**
 * Subclasses supply new axes and channel entries and the channel list itself; this class adds to,
 * removes from and clears the list that getChannelProps returns, so that method must hand back the
 * live backing list, not a copy.
 */
public abstract class LineBaseProp extends GraphProp implements
        ILineBaseProp {

    // axesProps
    static final String AXES_PROPS_ID = "axesProps";
    /**
     * Starts empty and is filled by setAxesProps or setAxesCount; getPrimaryAxes reads entry 0, so
     * every axis accessor needs at least one entry here.
     */
    protected ArrayList<AxesProp> axesProps = new ArrayList<AxesProp>(2);

    // xFieldDetectName
    static final String X_FIELD_DETECT_NAME_ID = "xFieldDetectName";
    /**
     * Each default is a final instance field, and getDefaultPropertyValue reports it for the
     * property sheet's reset.
     */
    private final String xFieldDetectNameDefault = emptyString;
    private String xFieldDetectName = xFieldDetectNameDefault;

    // xFieldName
    static final String X_FIELD_NAME_ID = "xFieldName";
    private final String xFieldNameDefault = emptyString;
    private String xFieldName = xFieldNameDefault;
    /**
     * The value -2 marks the index as unresolved, and getXFieldIndex replaces it with the data
     * provider's lookup the next time it is asked.
     */
    private int xFieldIndex = -2;
    /**
     * Starts as the non-null Class.class, so getXFieldType returns that value without any lookup
     * until setXFieldName clears it to null.
     */
    private Class<?> xFieldType = Class.class;

    // channelFieldDetectName
    static final String CHANNEL_FIELD_DETECT_NAME_ID = "channelFieldDetectName";
    private final String channelFieldDetectNameDefault = emptyString;
    private String channelFieldDetectName = channelFieldDetectNameDefault;

    // yFieldName
    static final String Y_FIELD_NAME_ID = "yFieldName";
    private final String yFieldNameDefault = emptyString;
    private String yFieldName = yFieldNameDefault;
    private int yFieldIndex = -2;
    private Class<?> yFieldType = Class.class;

    // channelColumnDetectName
    static final String CHANNEL_COLUMN_DETECT_NAME_ID = "channelColumnDetectName";
    private final String channelColumnDetectNameDefault = emptyString;
    private String channelColumnDetectName = channelColumnDetectNameDefault;
    private int channelColumnDetectIndex = -2;
    private Class<?> channelColumnDetectType = Class.class;

    // channelPropsId
    protected static final String CHANNEL_PROPS_ID = "channelProps";

    // channel names
    private static final String CHANNEL_NAME = "Line";

    /**
     * Entry 0, "Decimal", is the fallback display format whenever no content provider, format or
     * valid field index is available.
     */
    protected static String[] displayFormats = {"Decimal", "Hex", "Scientific"};

    /**
     * As an inner class it reads this prop's current content provider on every call, so a range
     * built with it follows later provider changes; the index it reports comes from the lazy
     * getXFieldIndex lookup.
     */
    class XRangeContentProvider implements TimeSeqRange.IContentProvider {

        public AbstractDataProvider getDataProvider() {
            return contentProvider.getDataProvider();
        }

        public Object getInput() {
            return contentProvider.getInput();
        }

        public int getIndex() {
            return getXFieldIndex();
        }
    }

    @Override
    protected void setContentProvider( PaneProp.IContentProvider provider) {

        // Identity check: handing in the same provider again skips the super call and the push to
        // every channel.
        if (contentProvider == provider) {
            return;
        }
        super.setContentProvider(provider);

        // propagate
        ArrayList<ChannelProp> list = getChannelProps();
        // Channels receive the contentProvider and fieldProvider fields, read after super has run,
        // not the argument itself.
        for (int i = 0; i < list.size(); i++) {
            ChannelProp cp = (ChannelProp) list.get(i);
            cp.setContentProvider(contentProvider);
            cp.setFieldProvider(fieldProvider);
        }
    }

    @Override
    protected void updateFieldIndex() {

        super.updateFieldIndex();

        // The base class re-resolves its own fields; the x, y and channel-column indices are reset
        // here so they are looked up against the new fields.
        xFieldIndex = -2;
        yFieldIndex = -2;
        channelColumnDetectIndex = -2;

        // propagate
        ArrayList<ChannelProp> list = getChannelProps();
        // Each channel also drops its own cached indices so it resolves them against the new
        // fields.
        for (int i = 0; i < list.size(); i++) {
            ((ChannelProp) list.get(i)).updateFieldIndex();
        }
    }

    @Override
    protected void setPropertyListeners( PropertyChangeSupport listeners) {

        // The same listener support is shared by every axes and channel entry, so their change
        // events reach the listeners of this prop.
        super.setPropertyListeners(listeners);

        // propagate
        ArrayList<AxesProp> apList = getAxesProps();
        for (int i = 0; i < apList.size(); i++) {
            apList.get(i).setPropertyListeners(listeners);
        }

        // propagate
        ArrayList<ChannelProp> list = getChannelProps();
        for (int i = 0; i < list.size(); i++) {
            ((ChannelProp) list.get(i)).setPropertyListeners(listeners);
        }
    }

    /**
     * Replaces the axes in place: a null argument is ignored, every old entry is unhooked before
     * the list is cleared, and null entries in the argument are skipped, so [a, null, b] leaves
     * the list as [a, b]. The event carries null as the old value and the live list as the new
     * one.
     */
    public void setAxesProps(ArrayList<AxesProp> value) {

        if (value == null) {
            return;
        }

        ArrayList<AxesProp> list = getAxesProps();
        for (int i = 0; i < list.size(); i++) {
            unhookAxesProp(((AxesProp) list.get(i)));
        }
        list.clear();

        for (int i = 0; i < value.size(); i++) {
            AxesProp p = (AxesProp) value.get(i);
            if (p != null) {
                hookAxesProp(p);
                list.add(p);
            }
        }

        rebuildPropertyDescriptors();

        firePropertyChange(this, AXES_PROPS_ID, null, list);
    }

    public ArrayList<AxesProp> getAxesProps() {

        return axesProps;
    }

    /**
     * Grows or shrinks the axes list to the given size from its end; a request for 0 is ignored so
     * entry 0 always survives. Example: from 3 to 1, oldCount drops to 2 and then to 1, removing
     * index 2 and then index 1, and stops at 0.
     */
    void setAxesCount(int value) {

        int oldCount = getAxesCount();

        if (oldCount == value) {
            return;
        }

        // cannot set 0 axes
        if (value == 0) {
            return;
        }

        ArrayList<AxesProp> list = getAxesProps();

        if (value > oldCount) { // add
            int diff = value - oldCount;
            // The pre-decrement runs the body exactly diff times, for example twice when growing
            // from 1 to 3.
            while (--diff >= 0) {
                AxesProp p = createAxesProp();
                hookAxesProp(p);
                list.add(p);
            }
        } else if (value < oldCount) { // remove
            while (--oldCount >= value) {
                AxesProp p = (AxesProp) list.remove(oldCount);
                unhookAxesProp(p);
            }
        }

        firePropertyChange(this, AXES_PROPS_ID, null, list);
    }

    int getAxesCount() {
        return getAxesProps().size();
    }

    abstract AxesProp createAxesProp();

    /**
     * The child shares the parent's listener support and then builds its own descriptors, so it
     * shows up in the property sheet with listeners attached.
     */
    protected void hookAxesProp( AxesProp p) {

        // copy parent's listeners
        p.setPropertyListeners(propertyListeners);

        p.rebuildPropertyDescriptors();
    }

    /**
     * Setting null detaches the child so its later changes no longer reach the parent's listeners.
     */
    protected void unhookAxesProp( AxesProp p) {

        // remove parent's listeners
        p.setPropertyListeners(null);
    }

    /**
     * Entry 0 is the axes that every x and y accessor here works on; ArrayList.get throws
     * IndexOutOfBoundsException when the list is empty.
     */
    final AxesProp getPrimaryAxes() {

        return (AxesProp) getAxesProps().get(0);
    }

    /**
     * Does nothing when the primary axes has no x axis.
     */
    public void setXRange( TimeSeqRange value) {

        AxisProp ap = getPrimaryAxes().getXAxis();
        if (ap != null) {
            ap.setRange(value);
        }
    }

    /**
     * The x axis range is cast to TimeSeqRange; null means the primary axes has no x axis.
     */
    public TimeSeqRange getXRange() {

        AxisProp ap = getPrimaryAxes().getXAxis();
        if (ap != null) {
            return (TimeSeqRange) ap.getRange();
        }
        return null;
    }

    /**
     * Null is ignored, and a value equal to the current one returns early, so listeners only hear
     * of real changes, with old and new values.
     */
    public void setXFieldDetectName(String value) {

        // assertion check
        if (value == null) {
            return;
        }

        if ((xFieldDetectName != null) && xFieldDetectName.equals(value)) {
            return;
        }

        String old = xFieldDetectName;
        xFieldDetectName = value;

        firePropertyChange(this, X_FIELD_DETECT_NAME_ID, old, xFieldDetectName);
    }

    public String getXFieldDetectName() {

        return xFieldDetectName;
    }

    public final String getXFieldDetectNameDefault() {

        return xFieldDetectNameDefault;
    }

    /**
     * Besides storing the name, resets the cached index and type and refreshes the primary x
     * axis's title default and display-format default. This path calls the x axis without a null
     * check, so the primary axes must have one.
     */
    public void setXFieldName(String value) {

        // assertion check
        if (value == null) {
            return;
        }

        if ((xFieldName != null) && xFieldName.equals(value)) {
            return;
        }

        String old = xFieldName;
        xFieldName = value;
        // Both caches are cleared before the display-format lookup below, so getXFieldIndex
        // resolves the new name rather than returning the old index.
        xFieldIndex = -2;
        xFieldType = null;

        // update relative information
        AxisProp ap = getPrimaryAxes().getXAxis();
        ap.changeTitleDefault(xFieldName);

        // Example: when the provider's format knows the new field at a valid index, the x axis
        // default becomes that field's display format as text; with no provider, no format or an
        // unresolved index it stays "Decimal".
        String format = displayFormats[0];
        PaneProp.IContentProvider p = getContentProvider();
        if (p != null) {
            IDataProvider.IFormat fmt = p.getDataProvider().getFormat(p.getInput());
            if (fmt != null) {
                int x = getXFieldIndex();
                if (AbstractDataProvider.isValidFieldIndex(x)) {
                    format = fmt.getDisplayFormat(x).toString();
                }
            }
        }
        ap.changeDisplayFormatDefault(format);

        firePropertyChange(this, X_FIELD_NAME_ID, old, xFieldName);
    }

    public String getXFieldName() {

        return xFieldName;
    }

    public final String getXFieldNameDefault() {

        return xFieldNameDefault;
    }

    /**
     * Returns the cached index while isDefinedFieldIndex accepts it; otherwise asks the data
     * provider to look up xFieldName in the current input. With no content provider, or when the
     * lookup throws NoSuchFieldException, the field keeps its old value, so the next call tries
     * again.
     */
    public int getXFieldIndex() {

        if (AbstractDataProvider.isDefinedFieldIndex(xFieldIndex)) {
            return xFieldIndex;
        }

        // delayed calculation
        PaneProp.IContentProvider p = getContentProvider();
        if (p != null) {
            try {
                xFieldIndex = p.getDataProvider().getFieldIndex(p.getInput(), xFieldName);
            } catch (NoSuchFieldException e) {
            }
        }

        return xFieldIndex;
    }

    /**
     * Returns null without caching when the index fails isValidFieldIndex, a separate check from
     * the isDefinedFieldIndex used for the index cache. A type found through the provider's format
     * is cached until setXFieldName clears it; with no provider or no format the result stays null
     * and is looked up again next time.
     */
    public Class<?> getXFieldType() {

        if (xFieldType != null) {
            return xFieldType;
        }

        int index = getXFieldIndex();
        if (!AbstractDataProvider.isValidFieldIndex(index)) {
            return null;
        }

        // delayed calculation
        PaneProp.IContentProvider p = getContentProvider();
        if (p != null) {
            IDataProvider.IFormat fmt = p.getDataProvider().getFormat(p.getInput());
            if (fmt != null) {
                xFieldType = fmt.getFieldType(index);
            }
        }

        return xFieldType;
    }

    /**
     * Same steps as setXFieldName, but it drives the primary y axis title and display-format
     * defaults, which setChannelColumnDetectName also writes, so whichever of the two ran last
     * sets those defaults.
     */
    public void setYFieldName(String value) {

        // assertion check
        if (value == null) {
            return;
        }

        if ((yFieldName != null) && yFieldName.equals(value)) {
            return;
        }

        String old = yFieldName;
        yFieldName = value;
        yFieldIndex = -2;
        yFieldType = null;

        // update relative information
        AxisProp ap = getPrimaryAxes().getYAxis();
        ap.changeTitleDefault(yFieldName);

        String format = displayFormats[0];
        PaneProp.IContentProvider p = getContentProvider();
        if (p != null) {
            IDataProvider.IFormat fmt = p.getDataProvider().getFormat(p.getInput());
            if (fmt != null) {
                int x = getYFieldIndex();
                if (AbstractDataProvider.isValidFieldIndex(x)) {
                    format = fmt.getDisplayFormat(x).toString();
                }
            }
        }
        ap.changeDisplayFormatDefault(format);

        firePropertyChange(this, Y_FIELD_NAME_ID, old, yFieldName);
    }

    public String getYFieldName() {

        return yFieldName;
    }

    public final String getYFieldNameDefault() {

        return yFieldNameDefault;
    }

    /**
     * Same lazy lookup as getXFieldIndex, for yFieldName; a failed lookup is retried on the next
     * call.
     */
    int getYFieldIndex() {

        if (AbstractDataProvider.isDefinedFieldIndex(yFieldIndex)) {
            return yFieldIndex;
        }

        // delayed calculation
        PaneProp.IContentProvider p = getContentProvider();
        if (p != null) {
            try {
                yFieldIndex = p.getDataProvider().getFieldIndex(p.getInput(), yFieldName);
            } catch (NoSuchFieldException e) {
            }
        }

        return yFieldIndex;
    }

    /**
     * Same lazy lookup as getXFieldType, for the y field; null when the index is not valid or no
     * format is available.
     */
    public Class<?> getYFieldType() {

        if (yFieldType != null) {
            return yFieldType;
        }

        int index = getYFieldIndex();
        if (!AbstractDataProvider.isValidFieldIndex(index)) {
            return null;
        }

        // delayed calculation
        PaneProp.IContentProvider p = getContentProvider();
        if (p != null) {
            IDataProvider.IFormat fmt = p.getDataProvider().getFormat(p.getInput());
            if (fmt != null) {
                yFieldType = fmt.getFieldType(index);
            }
        }

        return yFieldType;
    }

    /**
     * The relative-label flag lives on the primary x axis; this setter and its getter do nothing
     * and return false when that axis is absent.
     */
    public void setXRelativeLabel(boolean value) {

        AxisProp ap = getPrimaryAxes().getXAxis();
        if (ap != null) {
            ap.setRelativeLabel(value);
        }
    }

    public boolean getXRelativeLabel() {

        AxisProp ap = getPrimaryAxes().getXAxis();
        if (ap != null) {
            return ap.getRelativeLabel();
        }
        return false;
    }

    public void setXDisplayFormat(String value) {

        AxisProp ap = getPrimaryAxes().getXAxis();
        if (ap != null) {
            ap.setDisplayFormat(value);
        }
    }

    /**
     * Falls back to "Decimal" when the primary axes has no x axis.
     */
    public String getXDisplayFormat() {

        AxisProp ap = getPrimaryAxes().getXAxis();
        if (ap != null) {
            return ap.getDisplayFormat();
        }
        return displayFormats[0];
    }

    public void setXTitle(String value) {

        AxisProp ap = getPrimaryAxes().getXAxis();
        if (ap != null) {
            ap.setTitle(value);
        }
    }

    /**
     * Title and unit getters fall back to emptyString when the axis is absent.
     */
    public String getXTitle() {

        AxisProp ap = getPrimaryAxes().getXAxis();
        if (ap != null) {
            return ap.getTitle();
        }
        return emptyString;
    }

    public void setXUnit(String value) {

        AxisProp ap = getPrimaryAxes().getXAxis();
        if (ap != null) {
            ap.setUnit(value);
        }
    }

    public String getXUnit() {

        AxisProp ap = getPrimaryAxes().getXAxis();
        if (ap != null) {
            return ap.getUnit();
        }
        return emptyString;
    }

    /**
     * The y range is stored on the primary y axis; getYRange casts it to AutoRange and returns
     * null when that axis is absent.
     */
    public void setYRange( AutoRange value) {

        AxisProp ap = getPrimaryAxes().getYAxis();
        if (ap != null) {
            ap.setRange(value);
        }
    }

    public AutoRange getYRange() {

        AxisProp ap = getPrimaryAxes().getYAxis();
        if (ap != null) {
            return (AutoRange) ap.getRange();
        }
        return null;
    }

    /**
     * Only stores the pattern and fires the change; unlike the field-name setters it has no cached
     * index or type to reset.
     */
    public void setChannelFieldDetectName(String value) {

        // assertion check
        if (value == null) {
            return;
        }

        if ((channelFieldDetectName != null) && channelFieldDetectName.equals(value)) {
            return;
        }

        String old = channelFieldDetectName;
        channelFieldDetectName = value;

        firePropertyChange(this, CHANNEL_FIELD_DETECT_NAME_ID, old, channelFieldDetectName);
    }

    public String getChannelFieldDetectName() {

        return channelFieldDetectName;
    }

    public final String getChannelFieldDetectNameDefault() {

        return channelFieldDetectNameDefault;
    }

    /**
     * Returns the same value as getChannelColumnDetectDefault below.
     */
    public final String getChannelColumnDetectNameDefault() {

        return channelColumnDetectNameDefault;
    }

    /**
     * Resets the cached column index and type, then sets the primary y axis title default to the
     * new name and its display-format default from the column's format, or "Decimal" when it
     * cannot be resolved.
     */
    public void setChannelColumnDetectName(String value) {

        // assertion check
        if (value == null) {
            return;
        }

        if ((channelColumnDetectName != null) && channelColumnDetectName.equals(value)) {
            return;
        }

        String old = channelColumnDetectName;
        channelColumnDetectName = value;
        channelColumnDetectIndex = -2;
        channelColumnDetectType = null;

        // update relative information
        AxisProp ap = getPrimaryAxes().getYAxis();
        ap.changeTitleDefault(channelColumnDetectName);

        String format = displayFormats[0];
        PaneProp.IContentProvider p = getContentProvider();
        if (p != null) {
            IDataProvider.IFormat fmt = p.getDataProvider().getFormat(p.getInput());
            if (fmt != null) {
                int x = getChannelColumnDetectIndex();
                if (AbstractDataProvider.isValidFieldIndex(x)) {
                    format = fmt.getDisplayFormat(x).toString();
                }
            }
        }
        ap.changeDisplayFormatDefault(format);

        firePropertyChange(this, CHANNEL_COLUMN_DETECT_NAME_ID, old, channelColumnDetectName);
    }

    public String getChannelColumnDetectName() {

        return channelColumnDetectName;
    }

    public final String getChannelColumnDetectDefault() {

        return channelColumnDetectNameDefault;
    }

    /**
     * Same lazy lookup and retry on NoSuchFieldException as the x and y index getters, for
     * channelColumnDetectName.
     */
    int getChannelColumnDetectIndex() {

        if (AbstractDataProvider.isDefinedFieldIndex(channelColumnDetectIndex)) {
            return channelColumnDetectIndex;
        }

        // delayed calculation
        PaneProp.IContentProvider p = getContentProvider();
        if (p != null) {
            try {
                channelColumnDetectIndex = p.getDataProvider().getFieldIndex(p.getInput(),
                        channelColumnDetectName);
            } catch (NoSuchFieldException e) {
            }
        }

        return channelColumnDetectIndex;
    }

    /**
     * Cached once found; null when the column index is not valid or no provider or format is
     * available.
     */
    public Class<?> getChannelColumnDetectType() {

        if (channelColumnDetectType != null) {
            return channelColumnDetectType;
        }

        int index = getChannelColumnDetectIndex();
        if (!AbstractDataProvider.isValidFieldIndex(index)) {
            return null;
        }

        // delayed calculation
        PaneProp.IContentProvider p = getContentProvider();
        if (p != null) {
            IDataProvider.IFormat fmt = p.getDataProvider().getFormat(p.getInput());
            if (fmt != null) {
                channelColumnDetectType = fmt.getFieldType(index);
            }
        }

        return channelColumnDetectType;
    }

    abstract ChannelProp createChannelProp();

    /**
     * Same in-place replacement as setAxesProps: a null argument is ignored, old channels are
     * unhooked, null entries are skipped, descriptors are rebuilt and the live list is sent as the
     * new value.
     */
    public void setChannelProps(ArrayList<ChannelProp> value) {

        if (value == null) {
            return;
        }

        ArrayList<ChannelProp> list = getChannelProps();
        for (int i = 0; i < list.size(); i++) {
            unhookChannelProp(((ChannelProp) list.get(i)));
        }
        list.clear();

        for (int i = 0; i < value.size(); i++) {
            ChannelProp p = (ChannelProp) value.get(i);
            if (p != null) {
                hookChannelProp(p);
                list.add(p);
            }
        }

        rebuildPropertyDescriptors();

        firePropertyChange(this, CHANNEL_PROPS_ID, null, list);
    }

    public abstract ArrayList<ChannelProp> getChannelProps();

    /**
     * Builds a new list of the channels whose visibility equals the argument, keeping their order;
     * the backing list is not changed.
     */
    public ArrayList<ChannelProp> getChannelProps(boolean visible) {

        ArrayList<ChannelProp> list = getChannelProps();
        ArrayList<ChannelProp> result = new ArrayList<ChannelProp>(list.size());

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getVisible() == visible) {
                result.add(list.get(i));
            }
        }

        return result;
    }

    /**
     * Counts the same channels getChannelProps(visible) would return, without building a list.
     */
    public int getChannelPropsCount(boolean visible) {

        int count = 0;

        ArrayList<ChannelProp> list = getChannelProps();

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getVisible() == visible) {
                count++;
            }
        }

        return count;
    }

    /**
     * A channel shares the parent's listeners and gets both the parent's content provider and
     * field provider, so it can resolve its own fields.
     */
    protected void hookChannelProp( ChannelProp p) {

        // copy parent's listeners
        p.setPropertyListeners(propertyListeners);

        p.setContentProvider(contentProvider);
        p.setFieldProvider(fieldProvider);
    }

    /**
     * Clears all three links set by hookChannelProp, so a removed channel keeps no reference to
     * the parent's listeners or providers.
     */
    protected void unhookChannelProp( ChannelProp p) {

        // remove parent's listeners
        p.setPropertyListeners(null);

        p.setContentProvider(null);
        p.setFieldProvider(null);
    }

    public void setYTitle(String value) {

        AxisProp ap = getPrimaryAxes().getYAxis();
        if (ap != null) {
            ap.setTitle(value);
        }
    }

    public String getYTitle() {

        AxisProp ap = getPrimaryAxes().getYAxis();
        if (ap != null) {
            return ap.getTitle();
        }
        return emptyString;
    }

    public void setYUnit(String value) {

        AxisProp ap = getPrimaryAxes().getYAxis();
        if (ap != null) {
            ap.setUnit(value);
        }
    }

    public String getYUnit() {

        AxisProp ap = getPrimaryAxes().getYAxis();
        if (ap != null) {
            return ap.getUnit();
        }
        return emptyString;
    }

    /**
     * Wraps the live channel list and is the id of the "Number of lines to plot" descriptor;
     * setPropertyValue matches that id by identity.
     */
    public transient CollectionProp<ChannelProp> channelCollProp;

    /**
     * Appends this level's descriptors after the super ones, under the "X-Axis", "Y-Axis" and
     * "General" categories; each string id must match a branch in the get, default and set methods
     * below.
     */
    @Override
    protected void buildPropertyDescriptors( ArrayList<IPropertyDescriptor> result) {

        super.buildPropertyDescriptors(result);

        // Created only once, so the id object stays the same across rebuilds and the identity test
        // in setPropertyValue keeps matching.
        if (channelCollProp == null) {
            channelCollProp = new CollectionProp<ChannelProp>(getChannelProps(), CHANNEL_NAME,
                    new ArrayList<ChannelProp>(0));
        }

        AbstractProp.toPropertyDescriptor(new AbstractProp.PropMeta(
                new TextPropertyDescriptor(X_FIELD_DETECT_NAME_ID, "Auto detect name"), "X-Axis",
                "Set auto detect name for x-axis data field", expertFilter, null, null), result);

        AbstractProp.toPropertyDescriptor(new AbstractProp.PropMeta(new ComboPropertyDescriptor(X_FIELD_NAME_ID,
                "Data field", fieldProvider, String.class), "X-Axis",
                "Set x-axis data field"), result);

        AbstractProp.toPropertyDescriptor(new AbstractProp.PropMeta(
                new TextPropertyDescriptor(CHANNEL_FIELD_DETECT_NAME_ID, "Auto detect pattern"),
                "Y-Axis", "Set auto detect name for y-axis data fields", expertFilter, null, null),
                result);

        AbstractProp.toPropertyDescriptor(new AbstractProp.PropMeta(new ComboPropertyDescriptor(
                CHANNEL_COLUMN_DETECT_NAME_ID, "Auto detect Key field name", fieldProvider,
                String.class), "Y-Axis", "Set auto detect column name for y-axis data fields",
                expertFilter, null, null), result);

        AbstractProp.toPropertyDescriptor(new AbstractProp.PropMeta(new ComboPropertyDescriptor(Y_FIELD_NAME_ID,
                "Auto detect Data field name", fieldProvider, String.class), "Y-Axis",
                "Set y-axis data field for auto detect", expertFilter, null, null), result);
        AbstractProp.toPropertyDescriptor(new AbstractProp.PropMeta(new CheckBoxPropertyDescriptor(
 REFRESH_ON_UPDATE,
                "Refresh on Update"), "General", "Refresh on Update",
                                                          expertFilter, null, null), result);
        AbstractProp.toPropertyDescriptor(new AbstractProp.PropMeta(new CheckBoxPropertyDescriptor(
                REFRESH_ON_DISC,
                "Refresh on Discountinuity"), "General", "Refresh on Discountinuity",
                                                          expertFilter, null, null), result);
        AbstractProp.toPropertyDescriptor(new AbstractProp.PropMeta(new CheckBoxPropertyDescriptor(
                REFRESH_ON_TIMER,
                "Refresh on Timer"), "General", "Refresh on Timer",
                                                          expertFilter, null, null), result);
        // The count descriptor uses IntEditorValidator for its input, and setPropertyValue handles
        // the edited text.
        AbstractProp.toPropertyDescriptor(new AbstractProp.PropMeta(new TextPropertyDescriptor(channelCollProp,
                "Number of lines to plot"), "Y-Axis", "Set number of lines to plot", null, null,
                IntEditorValidator.getDefault()), result);
    }

    /**
     * String ids are compared with equals; the refresh flags come back autoboxed as Boolean, and
     * any other id, including channelCollProp, goes to super.
     */
    @Override
    public Object getPropertyValue(Object id) {

        if (id.equals(X_FIELD_DETECT_NAME_ID)) {
            return getXFieldDetectName();
        } else if (id.equals(X_FIELD_NAME_ID)) {
            return getXFieldName();
        } else if (id.equals(Y_FIELD_NAME_ID)) {
            return getYFieldName();
        } else if (id.equals(CHANNEL_FIELD_DETECT_NAME_ID)) {
            return getChannelFieldDetectName();
        } else if (id.equals(CHANNEL_COLUMN_DETECT_NAME_ID)) {
            return getChannelColumnDetectName();
        } else if (id.equals(REFRESH_ON_UPDATE)) {
             return isRefreshOnUpdate();
        } else if (id.equals(REFRESH_ON_DISC)) {
             return isRefreshOnDiscountinuity();
        } else if (id.equals(REFRESH_ON_TIMER)) {
             return isRefreshOnTimer();
        } else {
            return super.getPropertyValue(id);
        }
    }

    /**
     * Returns the final default fields for the same ids that getPropertyValue handles here; other
     * ids are resolved by super.
     */
    @Override
    public Object getDefaultPropertyValue(Object id) {

        if (id.equals(X_FIELD_DETECT_NAME_ID)) {
            return getXFieldDetectNameDefault();
        } else if (id.equals(X_FIELD_NAME_ID)) {
            return getXFieldNameDefault();
        } else if (id.equals(Y_FIELD_NAME_ID)) {
            return getYFieldNameDefault();
        } else if (id.equals(CHANNEL_FIELD_DETECT_NAME_ID)) {
            return getChannelFieldDetectNameDefault();
        } else if (id.equals(CHANNEL_COLUMN_DETECT_NAME_ID)) {
            return getChannelColumnDetectNameDefault();
        } else if (id.equals(REFRESH_ON_UPDATE)) {
             return getDefaultRefreshOnUpdate();
        } else if (id.equals(REFRESH_ON_DISC)) {
             return getDefaultRefreshOnDiscountinuity();
        } else if (id.equals(REFRESH_ON_TIMER)) {
             return getDefaultRefreshOnTimer();
        } else {
            return super.getDefaultPropertyValue(id);
        }
    }

    /**
     * Values are cast to the type each setter expects; the refresh branches unbox a Boolean, so a
     * null value there throws NullPointerException.
     */
    @Override
    public void setPropertyValue(Object id, Object value) {

        if (id.equals(X_FIELD_DETECT_NAME_ID)) {
            setXFieldDetectName((String) value);
        } else if (id.equals(X_FIELD_NAME_ID)) {
            setXFieldName((String) value);
        } else if (id.equals(Y_FIELD_NAME_ID)) {
            setYFieldName((String) value);
        } else if (id.equals(CHANNEL_FIELD_DETECT_NAME_ID)) {
            setChannelFieldDetectName((String) value);
        } else if (id.equals(CHANNEL_COLUMN_DETECT_NAME_ID)) {
            setChannelColumnDetectName((String) value);
        } else if (id.equals(REFRESH_ON_UPDATE)) {
            setRefreshOnUpdate((Boolean) value);
        } else if (id.equals(REFRESH_ON_DISC)) {
            setRefreshOnDiscountinuity((Boolean) value);
        } else if (id.equals(REFRESH_ON_TIMER)) {
            setRefreshOnTimer((Boolean) value);
        } else {
            // For the channel-count id the value may be a CollectionProp, whose collection is
            // unwrapped, any Collection, which replaces the channel list, or a String holding a
            // count; any other type is ignored.
            if (id == channelCollProp) {
                Object x = value;
                if (x instanceof CollectionProp) {
                    x = ((CollectionProp<?>) value).getCollection();
                }
                if (x instanceof Collection) {
                    // The cast is unchecked, so elements must be ChannelProp instances for the
                    // later casts in this class to hold.
                    setChannelProps(new ArrayList<ChannelProp>((Collection<? extends ChannelProp>) x));
                    return; /* === RETURN === */
                } else if (!(value instanceof String)) {
                    return; /* === RETURN === */
                }

                try {
                    ArrayList<ChannelProp> list = getChannelProps();

                    int oldCount = list.size();
                    // Parsing happens before any change, so a NumberFormatException, caught below,
                    // leaves the list as it was.
                    int newCount = FmtUtil.parseInt((String) value);
                    if (newCount == oldCount) {
                        return; /* === RETURN === */
                    }

                    // simple strategy
                    if (newCount == 0) {
                        for (int i = 0; i < list.size(); i++) {
                            unhookChannelProp(((ChannelProp) list.get(i)));
                        }
                        list.clear();
                    } else if (newCount > oldCount) { // add
                        int diff = newCount - oldCount;
                        while (--diff >= 0) {
                            ChannelProp p = createChannelProp();
                            hookChannelProp(p);
                            list.add(p);
                        }
                    } else if (newCount < oldCount) { // remove
                        while (--oldCount >= newCount) {
                            ChannelProp p = (ChannelProp) list.remove(oldCount);
                            unhookChannelProp(p);
                        }
                    }

                    // Unlike setChannelProps, the event carries null for both the old and the new
                    // value.
                    firePropertyChange(this, CHANNEL_PROPS_ID, null, null);
                } catch (NumberFormatException e) {
                }
            } else {
                super.setPropertyValue(id, value);
            }
        }
    }

    /**
     * Grid support is reported for both axes of a line graph.
     */
    @Override
    public boolean supportXAxisGrid()
    {
        return true;
    }

    @Override
    public boolean supportYAxisGrid()
    {
        return true;
    }

	/**
	 * The three refresh flags use the same pattern: a final default, a current value, and a string
	 * id used by the property methods. Their setters store the value directly, with no change
	 * event.
	 */
	private final boolean refreshOnUpdateDefault = false;

	private boolean refreshOnUpdate = refreshOnUpdateDefault;

	public static final String REFRESH_ON_UPDATE = "refreshOnUpdate";

	public boolean isRefreshOnUpdate() {
		return refreshOnUpdate;
	}

	public void setRefreshOnUpdate(boolean refreshOnUpdate) {
		this.refreshOnUpdate = refreshOnUpdate;
	}

	public boolean getDefaultRefreshOnUpdate() {
		return refreshOnUpdateDefault;
	}

	private final boolean refreshOnDiscountinuityDefault = false;

	private boolean refreshOnDiscountinuity = refreshOnDiscountinuityDefault;

	public static final String REFRESH_ON_DISC = "refreshOnDiscountinuity";

	public boolean isRefreshOnDiscountinuity() {
		return refreshOnDiscountinuity;
	}

	public void setRefreshOnDiscountinuity(boolean refreshOnDiscountinuity) {
		this.refreshOnDiscountinuity = refreshOnDiscountinuity;
	}

	public boolean getDefaultRefreshOnDiscountinuity() {
		return refreshOnDiscountinuityDefault;
	}

	/**
	 * Only this refresh flag defaults to true; the update and discontinuity flags default to
	 * false.
	 */
	private final boolean refreshOnTimerDefault = true;

	private boolean refreshOnTimer = refreshOnTimerDefault;

	public static final String REFRESH_ON_TIMER = "refreshOnTimer";

	public boolean isRefreshOnTimer() {
		return refreshOnTimer;
	}

	public void setRefreshOnTimer(boolean refreshOnTimer) {
		this.refreshOnTimer = refreshOnTimer;
	}

	public boolean getDefaultRefreshOnTimer() {
		return refreshOnTimerDefault;
	}
}
