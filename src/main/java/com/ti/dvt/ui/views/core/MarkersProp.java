/*
 * Holds a marker's match condition and color as editable properties, both keyed by the string IDs
 * CONDITION_ID and COLOR_ID. Each setter ignores null and values equal to the current one, and
 * otherwise fires a property change carrying the old and new value. The get, set and default
 * lookups dispatch on the same two IDs.
 */
package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.internal.ComboCellEditor;

import java.beans.PropertyChangeSupport;
import java.util.ArrayList;

import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.views.properties.ColorPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

public class MarkersProp extends AbstractProp
{
    static final String CONDITION_ID = "condition";
    private String condition = "";
    private String conditionDefault = "";

    static final String COLOR_ID = "color";
    private RGB colorDefault = new RGB(0, 0, 0);
    /**
     * The color starts as the very same RGB instance as the default, so the two compare equal
     * until a different color is set.
     */
    private RGB color = colorDefault;

    private PaneProp.IContentProvider contentProvider;

    private ComboCellEditor.IContentProvider fieldProvider;

    public void setCondition(String value)
    {
        if (value == null) return;
        // Equality, not identity, decides whether to fire, so setting "a" twice fires once.
        if ((condition == null) || !condition.equals(value))
        {
            String old = condition;
            condition = value;
            firePropertyChange(this, CONDITION_ID, old, condition);
        }
    }

    public String getCondition()
    {
        return condition;
    }

    public final String getConditionDefault()
    {
        return conditionDefault;
    }

    public void setColor(RGB value)
    {
        if (value == null) return;
        if ((color == null) || !color.equals(value))
        {
            RGB old = color;
            color = value;
            firePropertyChange(this, COLOR_ID, old, color);
        }
    }

    public RGB getColor()
    {
        return color;
    }

    public final RGB getColorDefault()
    {
        return colorDefault;
    }

    void setContentProvider(PaneProp.IContentProvider provider)
    {
        contentProvider = provider;
    }

    void setFieldProvider(ComboCellEditor.IContentProvider provider)
    {
        fieldProvider = provider;
        // Descriptors are rebuilt whenever a field provider is set.
        rebuildPropertyDescriptors();
    }

    @Override
    protected void setPropertyListeners(PropertyChangeSupport listeners)
    {
        super.setPropertyListeners(listeners);
    }

    @Override
    protected void buildPropertyDescriptors(ArrayList<IPropertyDescriptor> result)
    {
        toPropertyDescriptor(new PropMeta(new TextPropertyDescriptor(CONDITION_ID, "Condition"), "", "Set the condition. This is a RegEX thst uses the record field-names", null, null, null), result);
        toPropertyDescriptor(new PropMeta(new ColorPropertyDescriptor(COLOR_ID, "Marker Color"), "", "Set The Marker Color"), result);
    }

    @Override
    public Object getPropertyValue(Object id)
    {

        // The id must be non-null, since equals is called on it; an unknown id yields null.
        if (id.equals(CONDITION_ID))
        {
            return getCondition();
        } else if (id.equals(COLOR_ID))
        {
            return getColor();
        }
        return null;
    }

    @Override
    public Object getDefaultPropertyValue(Object id)
    {
        if (id.equals(CONDITION_ID))
        {
            return getConditionDefault();
        } else if (id.equals(COLOR_ID))
        {
            return getColorDefault();
        } else if (id instanceof CollectionProp)
        {
            // A CollectionProp id is asked for its own default, with itself passed as the key.
            return ((CollectionProp) id).getDefaultPropertyValue(id);
        }
        return null;
    }

    @Override
    public void setPropertyValue(Object id, Object value)
    {
        // The value must match the id's type (String or RGB) or the cast throws; unknown ids
        // change nothing and fire no event.
        if (id.equals(CONDITION_ID))
        {
            setCondition((String) value);
        } else if (id.equals(COLOR_ID))
        {
            setColor((RGB) value);
        }
    }

}
