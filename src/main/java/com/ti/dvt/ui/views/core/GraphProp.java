package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.internal.CheckBoxPropertyDescriptor;

import java.util.ArrayList;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.views.properties.ColorPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/**
 * Graph GUI properties like  background color
 */
public class GraphProp extends PaneProp
{
    /**
     * Background color property identifier
      */
    public static final String BACKGROUND_RGB_ID = "backgroundRGB";

    /**
     * Background color default
     */
    protected RGB backgroundRGBDefault = new RGB(0xff, 0xff, 0xff);

    /**
     * Starts as the default RGB object itself, so until a setter runs, both getters return the
     * same instance.
     */
    private RGB backgroundRGB = backgroundRGBDefault;
    /**
     * Created lazily from backgroundRGB and owned by this object. It is disposed and cleared
     * whenever the RGB changes.
     */
    private Color bgColor;
    
    /**
     * Set background color
     *
     * @param value background color
     */
    public void setBackgroundRGB( final RGB value )
    {
        // Null is ignored. An equal value returns early, so no event fires and the cached Color is
        // kept.
        if (value == null || backgroundRGB.equals(value)) {
            return;
        }

        final RGB old = backgroundRGB;
        backgroundRGB = value;
        //graphic resource
        if (bgColor != null) {
            // SWT Colors hold a system resource that garbage collection does not free, so the old
            // one is disposed before it is dropped.
            bgColor.dispose();
        }
        bgColor = null;
        // Fired after the value is updated and the cache is cleared, so a listener calling
        // getBackgroundColor gets the new color.
        firePropertyChange(this, BACKGROUND_RGB_ID, old, backgroundRGB);
    }

    /**
     * Get background color
     *
     * @return the color
     */
    public RGB getBackgroundRGB()
    {
        return backgroundRGB;
    }

    /**
     * Get background color default
     *
     * @return the default color
     */
    public final RGB getBackgroundRGBDefault()
    {
        return backgroundRGBDefault;
    }
    
    /**
     * Get background Color object for the RGB value.
     *
     * @return Color object
     */
    @Override
    public Color getBackgroundColor() {
        if (bgColor == null) {
            // A null device makes SWT use the current display. Callers must not dispose the
            // result, because it is cached and reused.
            bgColor = new Color(null, getBackgroundRGB());
        }
        return bgColor;
    }
   
    /**
     * Foreground color property identifier
      */
    public static final String FOREGROUND_RGB_ID = "foregroundRGB";

    /**
     * Foreground color default
     */
    protected RGB foregroundRGBDefault = new RGB(0, 0, 0);

    private RGB foregroundRGB = foregroundRGBDefault;
    private Color fgColor;

    /**
     * Set foreground color
     *
     * @param value foreground color
     */
    public void setForegroundRGB(final RGB value)
    {
        // Same rules as setBackgroundRGB: null and equal values are ignored, with no event.
        if (value == null || foregroundRGB.equals(value))
            return;

        final RGB old = foregroundRGB;
        foregroundRGB = value;
        // graphic resource
        if (fgColor != null) {
            fgColor.dispose();
        }
        fgColor = null;
        firePropertyChange(this, FOREGROUND_RGB_ID, old, foregroundRGB);
    }

    /**
     * Get foreground color
     *
     * @return the color
     */
    public RGB getForegroundRGB()
    {
        return foregroundRGB;
    }

    /**
     * Get foreground color default
     *
     * @return the default color
     */
    public final RGB getForegroundRGBDefault()
    {
        return foregroundRGBDefault;
    }


    /**
     * Get foreground Color object for the RGB value.
     *
     * @return Color object
     */
    @Override
    public Color getForegroundColor() {
        // Same caching and ownership rules as getBackgroundColor.
        if (fgColor == null) {
            fgColor = new Color(null, getForegroundRGB());
        }

        return fgColor;
    }
    
     /**
     * API to support legend toggle
     */
    public static final String SHOW_LEGEND_ID = "showLegend";
    private final boolean showLegendDefault = true;
    private boolean showLegend = true;
    
     /**
     * Set legend visibility
     *
     * @param value whether the associated legend should be shown
     */
    public void setShowLegend( final boolean value )
    {
       // No event fires when the value is unchanged.
       if ( showLegend == value ) return;                    
       boolean old = showLegend; 
       showLegend =value;
       firePropertyChange(this, SHOW_LEGEND_ID, old, showLegend );
    }

    /**
     * Get legend visibility
     *
     * @return Whether the associated legend should be shown
     */
    public boolean getShowLegend()
    {
        return showLegend;
    }

    /**
     * Default legend visibility
     *
     * @return the default value
     */
    public final boolean getShowLegendDefault()
    {
        return showLegendDefault;
    }
    
     /**
     * Description property identifier
      */
    public static final String DESCRIPTION_ID = "description";
    private String descDefault = emptyString;
    private String desc = descDefault;
    
    /**
     * Set chart description
     *
     * @param value the value to set
     */
    public void setDescription( final String value )
    {
        // Null is ignored. An equal value fires no event.
        if (value == null) return;
        if ( desc==null || !desc.equals(value) ) {        
            final String old = desc;
            desc = value;
            firePropertyChange(this, DESCRIPTION_ID, old, desc );
        }
    }
    /**
     * Get chart description
     *
     * @return the description
     */
    public String getDescription()
    {
        return desc;
    }

    /**
     * Get default description
     *
     * @return the default description
     */
    public final String getDescriptionDefault() {
         return descDefault;
    }

    /**
     * Every identifier listed here must also be handled by getPropertyValue,
     * getDefaultPropertyValue and setPropertyValue below.
     */
    private final PropMeta[] propTable = {
         new PropMeta(new ColorPropertyDescriptor(BACKGROUND_RGB_ID, "Background color"), "General", "Set background color"),
         new PropMeta(new ColorPropertyDescriptor(FOREGROUND_RGB_ID, "Foreground color"), "General", "Set foreground color"),
         new PropMeta(new CheckBoxPropertyDescriptor(SHOW_LEGEND_ID,"Legend"), "General", "Toggle legend visibility"),
         new PropMeta(new TextPropertyDescriptor(DESCRIPTION_ID, "Description"), "General", "Set description"),
    };

    /**
     * Method used to populate the property list for the Property View
     */
    @Override
    protected void buildPropertyDescriptors(ArrayList<IPropertyDescriptor> list)
    {
        // Superclass descriptors are added first, followed by these.
        super.buildPropertyDescriptors(list);
        toPropertyDescriptor(propTable, list);
    }
    /**
     * Return the property value for the identifierObject
     */
    @Override
    public Object getPropertyValue(Object identifierObject) {
        // identifierObject must not be null. Identifiers not handled here are passed to the
        // superclass.
        if (identifierObject.equals(BACKGROUND_RGB_ID)) {
            return getBackgroundRGB();
        } else if (identifierObject.equals(FOREGROUND_RGB_ID)) {
            return getForegroundRGB();
        } else if (identifierObject.equals(SHOW_LEGEND_ID)) {
            return getShowLegend();
         } else if (identifierObject.equals(DESCRIPTION_ID)) {
                return getDescription();
        } else {
            return super.getPropertyValue(identifierObject);
        }
    }
    
     /**
     * Return default property value identified by the identifierObject
     */
    @Override
    public Object getDefaultPropertyValue( final Object identifierObject ) {
        if (identifierObject.equals(BACKGROUND_RGB_ID)) {
            return getBackgroundRGBDefault();
        } else if (identifierObject.equals(FOREGROUND_RGB_ID)) {
             return getForegroundRGBDefault();
        } else if (identifierObject.equals(SHOW_LEGEND_ID)) {
            return getShowLegendDefault();
        } else if (identifierObject.equals(DESCRIPTION_ID)) {
            return getDescriptionDefault();
        } else {
            return super.getDefaultPropertyValue(identifierObject);
        }
    }
    /**
     * Set the property value for the identifierObject
      */
    @Override
    public void setPropertyValue(Object identifierObject, Object value) {
        if (identifierObject.equals(BACKGROUND_RGB_ID)) {
            // The value must be an RGB, Boolean or String to match the identifier, or the cast
            // throws. A null Boolean throws when unboxed, while a null RGB or String is ignored by
            // its setter.
            setBackgroundRGB((RGB)value);
        } else if (identifierObject.equals(FOREGROUND_RGB_ID)) {
             setForegroundRGB((RGB) value);
        }  else if (identifierObject.equals(SHOW_LEGEND_ID)) {
            setShowLegend((Boolean)value);
        } 
        else if (identifierObject.equals(DESCRIPTION_ID)) {
            setDescription((String)value);
        }
        else {
            super.setPropertyValue(identifierObject, value);
        }
    }

    /**
     * The copy makes its own Colors, so a colour set on it doesn't dispose the ones this object
     * paints with.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        GraphProp c = (GraphProp) super.clone();
        c.bgColor = null;
        c.fgColor = null;
        return c;
    }
    
}
