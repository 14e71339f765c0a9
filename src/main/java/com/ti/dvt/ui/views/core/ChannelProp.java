/*
 * Holds one plotted channel's settings and exposes them as property-sheet entries: a data field
 * name, optional annotation and scheme field names, a color, a visibility flag and a display name.
 * Each field name has a cached column index that is reset to -2 when the name changes. The index
 * is looked up lazily through the content provider's data provider on the next getter call. The
 * field-name and color setters ignore null, and they and the visibility setter fire a change only
 * when the value differs. Low and high watermark indices for "_lo"/"_hi" companion fields are
 * cached separately, with -1 meaning not yet looked up.
 */
package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.internal.CheckBoxPropertyDescriptor;
import com.ti.dvt.ui.internal.ComboCellEditor;
import com.ti.dvt.ui.internal.ComboPropertyDescriptor;
import com.ti.dvt.ui.views.AbstractDataProvider;

import java.util.ArrayList;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.views.properties.ColorPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

public class ChannelProp extends AbstractProp implements Cloneable {

    static final String FIELD_NAME_ID = "fieldName";
    private final String fieldNameDefault = emptyString;
    private String fieldName = fieldNameDefault;
	/**
	 * -2 marks the index as unresolved, so getFieldIndex looks it up again whenever
	 * isValidFieldIndex rejects the cached value; labelFieldIndex uses the same starting value but
	 * is only set and read directly.
	 */
	private int fieldIndex = -2;
	private int labelFieldIndex = -2;

	
	static final String ANNOTATION_FIELD_NAME_ID = "anotationFieldName";
	private final String annotationFieldNameDefault = emptyString;
	private String annotationFieldName = annotationFieldNameDefault;
	private int annotationFieldIndex = -2;


	static final String SCHEME_FIELD_NAME_ID = "schemeFieldName";
	private final String schemeFieldNameDefault = emptyString;
	private String schemeFieldName = schemeFieldNameDefault;
    private int schemeFieldIndex = -2;


    static final String FOREGROUND_RGB_ID = "foregroundRGB";
    private final RGB foregroundRGBDefault = new RGB(0, 0, 255);
    private RGB foregroundRGB = foregroundRGBDefault;
    /**
     * Created lazily by getForegroundColor and set back to null by setForegroundRGB, so the next
     * call builds a Color matching the new RGB.
     */
    private Color fgColor;
    

    static final String VISIBLE_ID = "visible";
    private final boolean visibleDefault = true;
    private boolean visible = visibleDefault;
    
	/**
	 * Supplies the data provider and input used to turn field names into indices; while it is
	 * null, the index getters return whatever value is cached.
	 */
	protected PaneProp.IContentProvider contentProvider;
	protected ComboCellEditor.IContentProvider fieldProvider;

	void setContentProvider(PaneProp.IContentProvider contentProvider) {
		this.contentProvider = contentProvider;
	}

	/**
	 * Descriptors are rebuilt because the three combo descriptors receive fieldProvider when they
	 * are built and would otherwise keep the old provider.
	 */
	void setFieldProvider(ComboCellEditor.IContentProvider fieldProvider) {
		this.fieldProvider = fieldProvider;
		rebuildPropertyDescriptors();
	};

	void updateFieldIndex() {
		// When autoDiscovered is set, an index stored through setFieldIndex is kept; otherwise it
		// is cleared so the next getFieldIndex resolves it by name.
		if (!autoDiscovered)
			fieldIndex = -2;
	}	
    
    boolean autoDiscovered = false;

    /**
     * A null value is ignored rather than clearing the name. The watermark indices are also reset
     * to -1 because the "_lo"/"_hi" names are derived from fieldName.
     */
    public void setFieldName(String value) {
        if (value == null)
            return;
        if (fieldName == null || !fieldName.equals(value)) {
            String old = fieldName;
            fieldName = value;
            fieldIndex = -2;
            watermarkLoFieldIndex = -1;
            watermarkHiFieldIndex = -1;
            firePropertyChange(this, FIELD_NAME_ID, old, fieldName);
        }
    }

    // by pass cached FieldIndex value
    public void setFieldIndex(int fieldIndex)
    {
    	// Stored as given; if isValidFieldIndex rejects it and a content provider is set, the next
    	// getFieldIndex call overwrites it with a name lookup.
    	this.fieldIndex = fieldIndex;
    }
	
    public void setLabelFieldIndex(int fieldIndex)
    {
    	this.labelFieldIndex = fieldIndex;
    }

    public int getLabelFieldIndex() {
    	return labelFieldIndex;
    }

    public String getFieldName() {
        return fieldName;
    }

    public final String getFieldNameDefault() {
        return fieldNameDefault;
    }

    public int getFieldIndex() {
    	// For example, with a cached -2 and a provider present, fieldName is looked up in the
    	// provider's input. If the field is missing, NoSuchFieldException is swallowed, the
    	// invalid value is returned, and the lookup is retried on the next call.
    	if (!AbstractDataProvider.isValidFieldIndex(fieldIndex) && contentProvider != null)
    		try {
    			fieldIndex =  contentProvider.getDataProvider().getFieldIndex(contentProvider.getInput(), fieldName);
    		} catch (NoSuchFieldException e) {
    		}
        return fieldIndex;
    }
    
    public void setForegroundRGB(RGB value) {
        if (value == null )
            return;
        if (!foregroundRGB.equals(value)) {
            RGB old = foregroundRGB;
            foregroundRGB = value;
            this.fgColor = null;
            firePropertyChange(this, FOREGROUND_RGB_ID, old, foregroundRGB);
        }
    }

    public RGB getForegroundRGB() {
        return foregroundRGB;
    }

    public final RGB getForegroundRGBDefault() {
        return foregroundRGBDefault;
    }
    
    Color getForegroundColor() {
    	if (fgColor == null)
    		fgColor = new Color(null, getForegroundRGB());
    	return fgColor;
    }
    
    public boolean getVisible() {
    	return visible;
    }
    
    public void setVisible(boolean visible) {
        if (this.visible == visible )
            return;
        boolean old = this.visible;
        this.visible = visible;
        firePropertyChange(this, VISIBLE_ID, old, this.visible);
    }

    @Override
    public Object getEditableValue() {
        // An unset field shows as an empty string; otherwise the text is the name plus the RGB
        // text, for example "temp, RGB {0, 0, 255}".
        if (fieldName.length() == 0)
            return fieldName;
        StringBuffer s = new StringBuffer(fieldName.length() + 30);
        s.append(fieldName);
        s.append(", ");
        s.append(getForegroundRGB().toString());
        return s.toString();
    }

    @Override
    protected void buildPropertyDescriptors(ArrayList<IPropertyDescriptor> descriptors) {
        // Builds six entries in this order: the three field combos, which share fieldProvider,
        // then color, channel name and visibility. Their ids must match the branches in the get
        // and set methods below.
        PropMeta m = new PropMeta(new ComboPropertyDescriptor(FIELD_NAME_ID, "Data field", fieldProvider, String.class),
                "", "Set data field");
        toPropertyDescriptor(m, descriptors);
        
        m = new PropMeta(new ComboPropertyDescriptor(ANNOTATION_FIELD_NAME_ID, "Annotation field", fieldProvider, String.class),
                "", "Set Annotation data field");
        toPropertyDescriptor(m, descriptors);

        m = new PropMeta(new ComboPropertyDescriptor(SCHEME_FIELD_NAME_ID, "Scheme field", fieldProvider, String.class),
                "", "Set Color Scheme field");
        toPropertyDescriptor(m, descriptors);

        m = new PropMeta(new ColorPropertyDescriptor(FOREGROUND_RGB_ID, "Color"),
                "", "Set color to represent this data field");
        toPropertyDescriptor(m, descriptors);

        m = new PropMeta(new TextPropertyDescriptor(CHANNEL_NAME_ID, "Channel Name"),
                "", "Override the channel name/line label with a more descriptive name");
        toPropertyDescriptor(m, descriptors);

        m = new PropMeta(new CheckBoxPropertyDescriptor(VISIBLE_ID, "Visible"), "", "Toggle Channel Visibility");
        toPropertyDescriptor(m, descriptors);
    }

    @Override
    public Object getPropertyValue(Object id) {
        if (id.equals(FIELD_NAME_ID))
            return getFieldName();
        if (id.equals(ANNOTATION_FIELD_NAME_ID))
            return getAnnotationFieldName();
        if (id.equals(SCHEME_FIELD_NAME_ID))
            return getSchemeFieldName();
        if (id.equals(FOREGROUND_RGB_ID))
            return getForegroundRGB();
        if (id.equals(VISIBLE_ID))
            return getVisible();
        if (id.equals(CHANNEL_NAME_ID))
            return getChannelName();
        // An unknown id is returned unchanged rather than as null.
        return id;
    }

    @Override
    public Object getDefaultPropertyValue(Object id) {
        if (id.equals(FIELD_NAME_ID))
            return getFieldNameDefault();
        if (id.equals(ANNOTATION_FIELD_NAME_ID))
            return getAnnotationFieldNameDefault();
        if (id.equals(SCHEME_FIELD_NAME_ID))
            return getSchemeFieldNameDefault();
        if (id.equals(FOREGROUND_RGB_ID))
            return getForegroundRGBDefault();
        // Matches visibleDefault.
        if (id.equals(VISIBLE_ID))
            return true;
        if (id.equals(CHANNEL_NAME_ID))
            return getChannelNameDefault();
        return null;
    }

    @Override
    public void setPropertyValue(Object id, Object value) {
        // Each value is cast to the type its setter expects, so a value of the wrong type throws
        // ClassCastException.
        if (id.equals(FIELD_NAME_ID))
            setFieldName((String) value);
        if (id.equals(ANNOTATION_FIELD_NAME_ID))
            setAnnotationFieldName((String) value);
        if (id.equals(SCHEME_FIELD_NAME_ID))
            setSchemeFieldName((String) value);
        else if (id.equals(FOREGROUND_RGB_ID))
            setForegroundRGB((RGB) value);
        else if (id.equals(VISIBLE_ID))
            setVisible((Boolean)value);
        else if (id.equals(CHANNEL_NAME_ID))
            setChannelName((String) value);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone makes a shallow copy, so the clone shares contentProvider, fieldProvider,
        // fgColor and the RGB instance with the original.
        return super.clone();
    }

	public String getAnnotationFieldName() {
		return annotationFieldName;
	}

	public String getAnnotationFieldNameDefault() {
		return annotationFieldNameDefault;
	}

    public void setAnnotationFieldName(String value) {
        if (value == null)
            return;
        // Changing the name resets annotationFieldIndex to -2 so getAnnotationFieldIndex looks up
        // the new name.
        if (annotationFieldName == null || !annotationFieldName.equals(value)) {
            String old = annotationFieldName;
            annotationFieldName = value;
            annotationFieldIndex = -2;
            firePropertyChange(this, ANNOTATION_FIELD_NAME_ID, old, annotationFieldName);
        }
    }

    public int getAnnotationFieldIndex() {
        // Uses the same lazy lookup as getFieldIndex, with annotationFieldName; a missing field
        // leaves the invalid value to be retried on the next call.
        if (!AbstractDataProvider.isValidFieldIndex(annotationFieldIndex) && contentProvider != null)
        	try {
        		annotationFieldIndex = contentProvider.getDataProvider().getFieldIndex(contentProvider.getInput(), annotationFieldName);
        	} catch (NoSuchFieldException e) {
        	}
        return annotationFieldIndex;
    }
	
	public void setAnnotationFieldIndex(int annotationFieldIndex) {
		this.annotationFieldIndex = annotationFieldIndex;
	}

	public String getSchemeFieldName() {
		return schemeFieldName;
	}
	
	public String getSchemeFieldNameDefault() {
		return schemeFieldNameDefault;
	}
	public void setSchemeFieldName(String value) {
        if (value == null)
            return;
        if (schemeFieldName == null || !schemeFieldName.equals(value)) {
            String old = schemeFieldName;
            schemeFieldName = value;
            schemeFieldIndex = -2;
            firePropertyChange(this, SCHEME_FIELD_NAME_ID, old, schemeFieldName);
        }
	}
    public int getSchemeFieldIndex() {
        // Uses the same lazy lookup for schemeFieldName; the cache is cleared by
        // setSchemeFieldName.
        if (!AbstractDataProvider.isValidFieldIndex(schemeFieldIndex) && contentProvider != null)
        	try {
        		schemeFieldIndex = contentProvider.getDataProvider().getFieldIndex(contentProvider.getInput(), schemeFieldName);
        	} catch (NoSuchFieldException e) {
        	}
        return schemeFieldIndex;
    }
    
	public void setSchemeFieldIndex(int schemeFieldIndex) {
		this.schemeFieldIndex = schemeFieldIndex;
	}

	/**
	 * -1 means not yet looked up. A failed lookup stores -2, which is then cached and not retried
	 * until setFieldName resets both indices to -1.
	 */
	private int watermarkLoFieldIndex = -1;
	private int watermarkHiFieldIndex = -1;

	/**
	 * Returns -1 for a null or empty name, -2 when there is no provider or the field is missing,
	 * and otherwise the provider's index. Unlike the getters above, nothing is cached here.
	 */
	public int getFieldIndex(String fieldName) {
		if (fieldName == null || fieldName.isEmpty())
			return -1;
		int fi = -2;
		if (contentProvider != null)
    		try {
    			fi =  contentProvider.getDataProvider().getFieldIndex(contentProvider.getInput(), fieldName);
    		} catch (NoSuchFieldException e) {
    		}
		return fi;
	}

   	/**
   	 * For example, "temp" becomes "temp_lo" or "temp_hi". An empty field name stays empty, so the
   	 * index lookup returns -1 and no watermark is found.
   	 */
   	public String getWatermarkFieldName(boolean lo) {
    	String fieldName = getFieldName();
    	if (fieldName.isEmpty())
    		return fieldName;
    	if (lo)
    		fieldName += "_lo";
    	else
    		fieldName += "_hi";
    	return fieldName;
    }
	
    public int getWatermarkLoFieldIndex() {
    	// A cached -2 from a failed lookup is returned here too; only -1 triggers a new lookup.
    	if (watermarkLoFieldIndex != -1)
    		return watermarkLoFieldIndex;
    	String fieldName = getWatermarkFieldName(true);
    	watermarkLoFieldIndex = getFieldIndex(fieldName);
    	return watermarkLoFieldIndex;
    }
    
    public int getWatermarkHiFieldIndex() {
    	if (watermarkHiFieldIndex != -1)
    		return watermarkHiFieldIndex;
    	String fieldName = getWatermarkFieldName(false);
    	watermarkHiFieldIndex = getFieldIndex(fieldName);
    	return watermarkHiFieldIndex;
    }

    public boolean hasWatermark() {
    	int lo = getWatermarkLoFieldIndex();
    	int hi = getWatermarkHiFieldIndex();
    	// True only when both the low and high companion fields resolve to valid indices.
    	if (AbstractDataProvider.isValidFieldIndex(lo) && AbstractDataProvider.isValidFieldIndex(hi))
    		return true;
    	return false;
    }
    
    private boolean toggle = false;
    
    /**
     * Only stored; no property change is fired.
     */
    public void setToggle(boolean toggle) {
    	this.toggle = toggle;
    }
    
    public boolean getToggle() {
    	return this.toggle;
    }

    private String channelName = "";
    public static final String CHANNEL_NAME_ID = "ChannelName";
    
    public void setChannelName(String channelName) {
    	// Unlike the other setters, this one accepts null and fires a change even when the value
    	// is unchanged.
    	String old = this.channelName;
    	this.channelName = channelName;
        firePropertyChange(this, CHANNEL_NAME_ID, old, channelName);
    }
    
    public String getChannelName() {
        return channelName;
    }

    public String getChannelNameDefault() {
        return "";
    }
}
