/*
 * Holds per-channel line settings: the axis to plot against (a 1-based index kept as a string, "1"
 * by default) and a per-channel draw mode that defaults to "Same as General". Both are exposed to
 * the property sheet through descriptors and through matching get, set and default-value lookups
 * by id. Both setters ignore null or unchanged values and otherwise fire a property change
 * carrying the old and new value. The draw-mode choices are LineProp's options followed by the
 * default, built once into a shared static array.
 */
package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.internal.ComboPropertyDescriptor;

import java.util.ArrayList;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

public class LineFieldProp extends ChannelProp {

    static final String AXES_ID = "axes";

    private String axes = "1"; // use first (1-based) axes by default

    private static String drawAsDefault = "Same as General";

    /* service fields */
    private static String[] drawAsOptions = null;

    /**
     * Example: with axes "1", setAxes("2") fires AXES_ID with old "1" and new "2", while
     * setAxes("1") or setAxes(null) fires nothing.
     */
    public void setAxes(String value) {
        if (value == null || (axes != null && axes.equals(value)))
            return;
        String old = this.axes;
        this.axes = value;
        firePropertyChange(this, AXES_ID, old, axes);
    }

    public String getAxes() {
        return axes;
    }

    // optional
    private String drawAs = drawAsDefault;
    static final String DRAW_AS_ID = "drawAs";

    /**
     * Built on first call and shared by all instances; if LineProp has three options, the result
     * has four, the last being "Same as General".
     */
    public static String[] getDrawAsOptions() {
        if (drawAsOptions != null)
            return drawAsOptions;

        drawAsOptions = new String[LineProp.drawAsOptions.length + 1];
        System.arraycopy(LineProp.drawAsOptions, 0, drawAsOptions, 0, LineProp.drawAsOptions.length);
        drawAsOptions[drawAsOptions.length - 1] = drawAsDefault;
        return drawAsOptions;
    }

    public void setDrawAs(String value) {
        if (value == null || (drawAs != null && drawAs.equals(value)))
            return;
        String old = this.drawAs;
        this.drawAs = value;
        this.firePropertyChange(this, DRAW_AS_ID, old, drawAs);
    }

    public String getDrawAs() {
        return drawAs;
    }

    public final String getDrawAsDefault() {
        return drawAsDefault;
    }

    /**
     * Built on the first descriptor request for this instance and reused afterwards; it holds only
     * the draw-as combo.
     */
    private PropMeta[] propTable = null;

    @Override
    protected void buildPropertyDescriptors(ArrayList<IPropertyDescriptor> result) {
        if (propTable == null) {
            propTable = new PropMeta[1];
            int i = 0;
            propTable[i++] = new PropMeta(new ComboPropertyDescriptor(DRAW_AS_ID, "Display data as",
                    getDrawAsOptions(), String.class), "",
                    "Draw option to determine how data is displayed");
        }
        // Descriptor order is the base class's descriptors, then the axis text field, then the
        // draw-as combo.
        super.buildPropertyDescriptors(result);
        toPropertyDescriptor(new PropMeta(new TextPropertyDescriptor(AXES_ID, "Use axis"), "",
                "Select the axis (1-based index) to use"), result);
        toPropertyDescriptor(propTable, result);
    }

    @Override
    public Object getPropertyValue(Object id) {
        if (id.equals(DRAW_AS_ID))
            return getDrawAs();
        else if (id.equals(AXES_ID))
            return getAxes();
        return super.getPropertyValue(id);
    }

    public Object getDefaultPropertyValue(Object id) {
        if (id.equals(DRAW_AS_ID))
            return getDrawAsDefault();
        else if (id.equals(AXES_ID))
            return String.valueOf(1);
        return super.getDefaultPropertyValue(id);
    }

    @Override
    public void setPropertyValue(Object id, Object value) {
        if (id.equals(DRAW_AS_ID))
            setDrawAs((String) value);
        else if (id.equals(AXES_ID))
            setAxes((String) value);
        else
            super.setPropertyValue(id, value);
    }

    /**
     * Adds nothing to the superclass clone, so both fields carry over exactly as super.clone
     * leaves them.
     */
    public Object clone() throws CloneNotSupportedException {
        LineFieldProp p = (LineFieldProp) super.clone();
        return p;
    }
}
