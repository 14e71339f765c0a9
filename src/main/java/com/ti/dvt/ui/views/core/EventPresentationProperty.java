/*
 * Holds the presentation settings for one event or state in a view: data value, label, color,
 * tooltip, icon, shape, visibility, error condition and error style. A table of property
 * descriptors and the get, set and default methods expose these to an Eclipse property sheet, all
 * keyed by the same string ids. Most setters ignore null or unchanged input and report real
 * changes through firePropertyChange. Icon choices come from the plugin preference store and are
 * cached in a static array that a shared preference listener clears. A static singleton is built
 * before later static fields are assigned, so the option getters carry fallbacks.
 */
package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.DvtUIPlugin;
import com.ti.dvt.ui.internal.CheckBoxPropertyDescriptor;
import com.ti.dvt.ui.internal.ComboPropertyDescriptor;
import com.ti.dvt.ui.internal.FmtUtil;
import com.ti.dvt.ui.internal.IntEditorValidator;

import java.util.ArrayList;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.views.properties.ColorPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/**
 * This class stores data set in Presentation Properties Dialogue Box
 */

public class EventPresentationProperty extends AbstractProp
        implements Cloneable { // Represents the data in the Presentation Dialogue

    /**
     * The same ids are used by propTable, getPropertyValue, getDefaultPropertyValue and
     * setPropertyValue. Renaming one here changes the key for all four and for listeners that
     * match on the event name.
     */
    static final String VALUE_ID = "value";// This id is used as a "key" to map data value element in
    // presentation object
    private final int valueDefault = 0;
    private int value;

    /**
     * False after a data value entry fails to parse. The old number in value is then kept, but the
     * property sheet shows an empty string.
     */
    private boolean valueDefined;

    static final String LABEL_ID = "label";// This id is used as a "key" to map state name in
    // presentation object
    private final String labelDefault;
    private String label;

    static final String RGB_ID = "rgb";// This id is used as a "key" to map event color in
    // presentation object
    private final RGB rgbDefault;
    private RGB rgb;
    /**
     * Built lazily from rgb by getColor and reset to null by setRGB, so a new Color is built from
     * the current rgb after each change.
     */
    private Color color;

    static final String VISIBLE_ID = "visible";// This id is used as a "key" to map event in
    // presentation object
    private final boolean visibleDefault;
    private boolean visible;

    static final String ERROR_CONDITION_ID = "errorCondition";
    private final boolean errorConditionDefault;
    private boolean errorCondition;

    /**
     * Created during static initialization. At that point shapeOption, errorStyleOption and
     * iconOption are still null, because their assignments come later in the class. Building it
     * also registers the shared icon preference listener.
     */
    static final EventPresentationProperty singleton = new EventPresentationProperty();

    static final String EVENT_TOOLTIP_ID = "EventTooltip";

    /**
     * Field initializers, including propTable and iconDefault, have already run when this body
     * starts, so the icon options have been read once before the listener below is registered.
     */
    public EventPresentationProperty() {
        super();
        this.value = valueDefault; // default
        this.valueDefined = true;
        labelDefault = emptyString;
        this.label = labelDefault; // user label
        rgbDefault = new RGB(128, 128, 128);
        this.rgb = rgbDefault;

        // Preference Store
        IPreferenceStore ps = DvtUIPlugin.getDefault().getPreferenceStore();

        // The listener field is static, so only the first instance (the singleton) registers one,
        // and that listener serves all instances.
        if (iconPreferenceListener == null) {
            @SuppressWarnings("unused")
            int count = ps.getInt("iconBaseCount");
            iconPreferenceListener = new PreferenceListener();
            ps.addPropertyChangeListener(iconPreferenceListener);
        }
        visibleDefault = true;
        visible = true;
        errorConditionDefault = false;
        errorCondition = errorConditionDefault;

        eventTooltip = EventTooltipDefault;
    }

    /**
     * Sets Data Set in the PresentationProperties Dialogue Box
     *
     * @param val value associated with the state
     */

    public void setValue(int val) {
        if (value == val)

            return;

        final int old = value;

        value = val;

        // An unchanged value has already returned above, so an event is only fired for a real
        // change, with boxed Integer old and new values.
        firePropertyChange(this, EventPresentationProperty.VALUE_ID, Integer.valueOf(old), Integer.valueOf(value));

    }

    /**
     * Returns data set in the PresentationProperties Dialogue Box
     *
     * @return int data value associated with the state
     */

    public int getValue() {
        return value;
    }

    public void setValueDefined(boolean val) {
        if (valueDefined == val)

            return;

        valueDefined = val;

        // Fires under VALUE_ID with null old and new values, so listeners learn only that the
        // defined state changed.
        firePropertyChange(this, EventPresentationProperty.VALUE_ID, null, null);

    }

    public boolean getValueDefined() {
        return valueDefined;
    }

    /**
     * Sets label set in the PresentationProperties Dialogue Box
     *
     * @param val label value to be set against the state
     */
    public void setLabel(String val) {

        // A null argument is ignored, so this setter never makes the label null.
        if (val == null || (label != null && label.equals(val)))

            return;

        final String old = label;

        label = val;

        firePropertyChange(this, EventPresentationProperty.LABEL_ID, old, label);

    }

    /**
     * Returns label set in the PresentationProperties Dialogue Box
     *
     * @return label value set against the state
     */
    public String getLabel() {
        return label;
    }

    final public String getLabelDefault() {
        return labelDefault;
    }

    /**
     * Sets color for the event
     *
     * @param val RGB values to be set against the event
     *
     */
    public void setRGB(RGB val) {
        // rgb cannot be null here: it starts as the gray default and null arguments are rejected.
        if (val == null || rgb.equals(val))

            return;

        final RGB old = rgb;

        rgb = val;

        // Drops the cached Color so that the next getColor builds one from the new RGB.
        this.color = null;

        firePropertyChange(this, EventPresentationProperty.RGB_ID, old, rgb);

    }

    /**
     * Returns RGB values set in PresentationProperties Dialogue Box
     *
     * @return RGB values associated with the event
     */

    public RGB getRGB() {
        return rgb;
    }

    final public RGB getRGBDefault() {
        return rgbDefault;
    }

    /**
     * Returns color value set in PresentationProperties Dialogue Box
     *
     * @return Color associated with the event
     */

    public Color getColor() {
        // Created with a null device on first use after construction or after an RGB change.
        if (this.color == null)
            this.color = new Color(null, getRGB());
        return this.color;
    }

    /**
     * Returns whether the event is visible or not
     *
     * @return boolean value
     *         <ul>
     *         <li>True -- visible
     *         <li>False -- not visible
     *         </ul>
     */

    public boolean getVisible() {
        return visible;
    }

    public void setVisible(boolean v) {
        makeVisible(v);
    }

    public void makeVisible(boolean v) {

        if (visible == v)

            return;

        final boolean old = visible;

        visible = v;

        firePropertyChange(this, EventPresentationProperty.VISIBLE_ID, Boolean.valueOf(old), Boolean.valueOf(visible));
    }

    @Override
    public Object getEditableValue() {
        // An empty label is returned alone. Otherwise the label and the RGB text are joined, e.g.
        // label "Idle" with the default color gives "Idle, RGB {128, 128, 128}".
        if (label.length() == 0)
            return label;
        final StringBuffer s = new StringBuffer(label.length() + 30);
        s.append(label).append(", ");
        s.append(getRGB().toString());
        return s.toString();
    }

    @Override
    public String toString() {
        return getEditableValue().toString();
    }

    /**
     * One descriptor per id handled by getPropertyValue and setPropertyValue. This instance field
     * is initialized before the constructor body, so the three option getters called here run
     * first. For the static singleton they take their fallback paths.
     */
    private final PropMeta[] propTable = {
            new PropMeta(new TextPropertyDescriptor(EventPresentationProperty.VALUE_ID, "Data Value (optional)"),
                    emptyString,
                    "Set data value that represents a state. If this is not specified, label value is used.",
                    expertFilter, null, IntEditorValidator.getDefault()),

            new PropMeta(new TextPropertyDescriptor(EventPresentationProperty.LABEL_ID, "Name"),
                    emptyString, "Name/String Label to represent the state"),
            new PropMeta(new TextPropertyDescriptor(EventPresentationProperty.EVENT_TOOLTIP_ID, "Tooltip"),
                    emptyString, "Alternate tooltip for the state"),
            new PropMeta(new ColorPropertyDescriptor(EventPresentationProperty.RGB_ID, "Color"),
                    emptyString, "Color to represent the event"),
            new PropMeta(
                    new ComboPropertyDescriptor(EventPresentationProperty.ICON_ID, "Icon", getIconOptions(),
                            String.class),
                    emptyString, "Icon to represent the event"),
            new PropMeta(
                    new ComboPropertyDescriptor(EventPresentationProperty.SHAPE_ID, "Shape", getShapeOptions(),
                            String.class),
                    emptyString, "Shape to represent the event"),
            new PropMeta(new CheckBoxPropertyDescriptor(EventPresentationProperty.VISIBLE_ID, "Visible"),
                    emptyString, "Toggle State Visibility"),
            new PropMeta(new CheckBoxPropertyDescriptor(EventPresentationProperty.ERROR_CONDITION_ID, "Error Condition"),
                    emptyString, "Error Condition"),
            new PropMeta(new ComboPropertyDescriptor(EventPresentationProperty.ERROR_STYLE_ID, "Error Style",
                    getErrorStyleOptions(), String.class), emptyString,
                    "Drawing style for error condition") };

    @Override
    protected void buildPropertyDescriptors(ArrayList<IPropertyDescriptor> result) {
        AbstractProp.toPropertyDescriptor(propTable, result);
    }

    @Override
    public Object getPropertyValue(Object id) {
        // An undefined data value is shown as an empty string rather than the stale number.
        if (id.equals(EventPresentationProperty.VALUE_ID))
            return valueDefined ? Integer.toString(getValue()) : emptyString;

        if (id.equals(EventPresentationProperty.LABEL_ID))
            return getLabel();

        if (id.equals(EventPresentationProperty.EVENT_TOOLTIP_ID))
            return getEventTooltip();

        if (id.equals(EventPresentationProperty.RGB_ID))
            return getRGB();

        if (id.equals(EventPresentationProperty.VISIBLE_ID))
            return getVisible();

        if (id.equals(EventPresentationProperty.ICON_ID))
            return getIcon();

        if (id.equals(EventPresentationProperty.SHAPE_ID))
            return getShape();

        if (id.equals(EventPresentationProperty.ERROR_CONDITION_ID))
            return getErrorCondition();

        if (id.equals(EventPresentationProperty.ERROR_STYLE_ID))
            return getErrorStyle();

        // Unknown ids are returned as their own value.
        return id;
    }

    @Override
    public Object getDefaultPropertyValue(Object id) {

        if (id.equals(EventPresentationProperty.VALUE_ID))
            return emptyString;
        if (id.equals(EventPresentationProperty.LABEL_ID))
            return getLabelDefault();
        if (id.equals(EventPresentationProperty.EVENT_TOOLTIP_ID))
            return getEventTooltipDefault();
        if (id.equals(EventPresentationProperty.RGB_ID))
            return getRGBDefault();
        if (id.equals(EventPresentationProperty.VISIBLE_ID))
            return true;
        if (id.equals(EventPresentationProperty.ICON_ID))
            return getIconDefault();
        if (id.equals(EventPresentationProperty.SHAPE_ID))
            return getShapeDefault();
        if (id.equals(EventPresentationProperty.ERROR_CONDITION_ID))
            return false;
        if (id.equals(EventPresentationProperty.ERROR_STYLE_ID))
            return getErrorStyleDefault();
        // Unknown ids have no default.
        return null;
    }

    @Override
    public void setPropertyValue(Object id, Object val) {
        // Text that parses sets the number and marks it defined, e.g. "12" gives value 12. If
        // parsing throws NumberFormatException, the previous number stays and only the defined
        // flag is cleared.
        if (id.equals(EventPresentationProperty.VALUE_ID)) {
            // parse
            try {
                setValue(FmtUtil.parseInt((String) val));
                setValueDefined(true);
            } catch (final NumberFormatException e) {
                setValueDefined(false);
            }
        } else if (id.equals(EventPresentationProperty.LABEL_ID)) {
            // Each branch casts val to the type its descriptor edits. A value of another type
            // throws ClassCastException.
            setLabel((String) val);
        } else if (id.equals(EventPresentationProperty.EVENT_TOOLTIP_ID)) {
            setEventTooltip((String) val);
        } else if (id.equals(EventPresentationProperty.RGB_ID)) {
            setRGB((RGB) val);
        } else if (id.equals(EventPresentationProperty.VISIBLE_ID))
            setVisible((Boolean) val);
        else if (id.equals(EventPresentationProperty.ICON_ID))
            setIcon((String) val);
        else if (id.equals(EventPresentationProperty.SHAPE_ID))
            setShape((String) val);
        else if (id.equals(EventPresentationProperty.ERROR_CONDITION_ID))
            setErrorCondition((Boolean) val);

        else if (id.equals(EventPresentationProperty.ERROR_STYLE_ID))
            setErrorStyle((String) val);
    }

    public boolean getErrorCondition() {

        return errorCondition;
    }

    public void setErrorCondition(boolean errorCondition) {
        // Stored without firing a property change, unlike value, label, rgb, visible, shape and
        // icon.
        this.errorCondition = errorCondition;
    }

    static final String ICON_ID = "icon";
    /**
     * Null means the icon choices must be read again from the preference store on the next
     * getIconOptions call.
     */
    static String[] iconOption;

    private static IPropertyChangeListener iconPreferenceListener;

    /**
     * Inner class of the first instance. It clears the shared cache for any property whose name
     * starts with iconBase, which includes iconBaseCount.
     */
    class PreferenceListener implements IPropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent event) {
            final String prop = event.getProperty();

            if (prop == null)
                return;

            // icon preferences changed: drop the cached options so they are read again
            if ("iconBaseCount".equals(prop) || prop.startsWith("iconBase"))
                iconOption = null;
        }
    }

    /**
     * Reads iconBaseCount, then that many strings from iconBase0 upward. For example, a count of 3
     * reads iconBase0, iconBase1 and iconBase2, and a count of zero gives an empty array.
     */
    String[] getIconOptions() {
        if (iconOption != null)
            return iconOption;

        final IPreferenceStore ps = DvtUIPlugin.getDefault().getPreferenceStore();
        final int count = ps.getInt("iconBaseCount");
        iconOption = new String[count];

        for (int i = 0; i < count; i++) {
            final String opt = ps.getString("iconBase" + i);
            iconOption[i] = opt;
        }
        return iconOption;
    }

    public static final String SQUARE = "Square";
    public static final String CIRCLE = "Circle";
    public static final String LINE = "Line";
    public static final String TRIANGLE = "Triangle";
    public static final String ARROW = "Arrow";
    public static final String ALPHABET = "Alphabet";
    static final String SHAPE_ID = "shape";
    /**
     * Public and mutable. It is assigned only after the singleton is built, so getShapeOptions
     * falls back to a new array of the same six names while it is null.
     */
    static public String[] shapeOption = { CIRCLE, LINE, TRIANGLE, SQUARE, ARROW, ALPHABET };
    private final String shapeDefault = CIRCLE;
    String[] getShapeOptions() {
        return shapeOption != null ? shapeOption : new String[] { CIRCLE, LINE, TRIANGLE, SQUARE, ARROW, ALPHABET };
    }

    private String shape = CIRCLE;

    public void setShape(String val) {
        if (val == null || (shape != null && shape.equals(val)))

            return;

        final String old = shape;

        shape = val;

        firePropertyChange(this, EventPresentationProperty.SHAPE_ID, old, shape);
    }

    public String getShape() {

        return shape;
    }

    public String getShapeDefault() {

        return shapeDefault;
    }

    public void setIcon(String val) {
        if (val == null || (icon != null && icon.equals(val)))

            return;

        final String old = icon;

        icon = val;

        firePropertyChange(this, EventPresentationProperty.ICON_ID, old, icon);
    }

    public String getIcon() {

        return icon;
    }

    final public String getIconDefault() {
        return iconDefault;
    }

    /**
     * Runs after propTable in textual order. It requires at least one icon option, since index 0
     * is read.
     */
    private final String iconDefault = getIconOptions()[0];
    private String icon = iconDefault;

    private final String EventTooltipDefault = emptyString;

    private String eventTooltip = EventTooltipDefault;

    public String getEventTooltipDefault() {
        return EventTooltipDefault;

    }

    public String getEventTooltip() {
        return eventTooltip;

    }

    /**
     * Accepts null and fires no property change.
     */
    public void setEventTooltip(String eventTooltip) {

        this.eventTooltip = eventTooltip;

    }

    public static final String LineDashDot = "Dash Dot";
    public static final String LineDot = "Dot";

    /**
     * Like shapeOption, this is still null while the singleton is constructed, hence the fallback
     * in getErrorStyleOptions.
     */
    public static final String[] errorStyleOption = { LineDashDot, LineDot };

    public String[] getErrorStyleOptions() {

        return errorStyleOption != null ? errorStyleOption : new String[] { LineDashDot, LineDot };
    }

    /**
     * Set by the instance initializer below. That initializer runs after errorStyleDefault is
     * assigned because it comes later in the text.
     */
    private String errorStyle;
    private final String errorStyleDefault = LineDashDot;
    static final String ERROR_STYLE_ID = "errorStlye";

    {
        // Initialize
        errorStyle = errorStyleDefault;

    }

    /**
     * Accepts any string, including null, and fires no property change.
     */
    public void setErrorStyle(String errorStyle) {

        this.errorStyle = errorStyle;

    }

    public String getErrorStyle() {

        return errorStyle;
    }

    public String getErrorStyleDefault() {

        return errorStyleDefault;
    }

    static {

        // Runs after the singleton has been built and replaces whatever icon options that
        // construction cached with a fresh read. When the store is null, the cache is left as it
        // was.
        final IPreferenceStore ps = DvtUIPlugin.getDefault().getPreferenceStore();

        if (ps != null) {

            final int count = ps.getInt("iconBaseCount");
            iconOption = new String[count];

            for (int i = 0; i < count; i++) {
                final String opt = ps.getString("iconBase" + i);
                iconOption[i] = opt;
            }
        }

    }

}
