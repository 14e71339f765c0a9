/*
 * Describes one channel that can also name a second "mark against" field. setMarkAgainstField
 * stores that field's name and resets a cached index. getMarkAgainstFieldIndex turns the name into
 * an index through the content provider's data provider and caches it. The editor combo for the
 * field appears in buildPropertyDescriptors only while MarkAgainstRequired is true. The
 * property-value methods route MARK_AGAINST_FIELD_ID to the field's getter, default and setter and
 * pass other ids to ChannelProp.
 */
package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.internal.ComboPropertyDescriptor;
import com.ti.dvt.ui.views.AbstractDataProvider;

import java.util.ArrayList;

import org.eclipse.ui.views.properties.IPropertyDescriptor;

public class MarkerProp extends ChannelProp implements Cloneable {
	
    //--------------------------------------------------------------------------
    // Begin: Mark Against required
    //--------------------------------------------------------------------------
    	
    private boolean MarkAgainstRequiredDefault = false;
    /**
     * Read only in buildPropertyDescriptors, so a change appears in the property sheet only after
     * the descriptors are built again. The setter fires no event.
     */
    private boolean MarkAgainstRequired = MarkAgainstRequiredDefault;

	/**
	 * @param value - false no marked value is required
	 */
	public void setMarkAgainstRequired(boolean value)
	{	
		this.MarkAgainstRequired = value;
	}
    
    /**
     * @return true if a mark against field is required
     */
    public boolean getMarkAgainstRequired()
    {
    	return this.MarkAgainstRequired;
    }

    //--------------------------------------------------------------------------
    // End: Mark Against required
    //--------------------------------------------------------------------------
    
    
    //--------------------------------------------------------------------------
    // Begin: Mark Against Channel
    //--------------------------------------------------------------------------
    
    static final String MARK_AGAINST_FIELD_ID = "markAgainstField";

    private final String markAgainstFieldDefault = emptyString;
    /**
     * Starts as the inherited emptyString.
     */
    private String markAgainstField = markAgainstFieldDefault;
    // -2: index not yet resolved
    private int markAgainstFieldIndex = -2;
    
    /**
     * Forces getMarkAgainstFieldIndex to look the index up again, for example after the input's
     * fields change.
     */
    void updateMarkAgainstFieldIndex() {
    	markAgainstFieldIndex = -2;
    }
    
	/**
	 * @param value - set the mark against channel
	 */
	public void setMarkAgainstField(String value)
	{
		// Null is turned into the default. Unchanged values are ignored. A change clears the
		// cached index before firing MARK_AGAINST_FIELD_ID.
		if (value == null)
			value = getMarkAgainstFieldDefault();

		if (markAgainstField != null && markAgainstField.equals(value))
			return;

		String old = markAgainstField;
		markAgainstField = value;
		markAgainstFieldIndex = -2;
		
		firePropertyChange(this, MARK_AGAINST_FIELD_ID, old, value);
	}

	public String getMarkAgainstField()
	{
		return this.markAgainstField;
	}

	public final String getMarkAgainstFieldDefault()
	{
		return this.markAgainstFieldDefault;
	}

	/** 
	 * @return the field index of the mark against field, resolved from the
	 * content provider when needed
	 */
	int getMarkAgainstFieldIndex() 
	{
		// Looks up the field only while the cached index is not valid and a content provider
		// exists. If the field does not exist, the previous value (such as -2) is kept and the
		// lookup is retried on the next call.
		if (AbstractDataProvider.isValidFieldIndex(markAgainstFieldIndex) == false &&
			  this.contentProvider != null) 
		{
			try {
				markAgainstFieldIndex = this.contentProvider.getDataProvider().
						getFieldIndex(this.contentProvider.getInput(), 
						      markAgainstField);
			} 
			catch (NoSuchFieldException e) { }
		}
			
		return markAgainstFieldIndex;
	}
	
   //--------------------------------------------------------------------------
    // End: Mark Against Channel
    //--------------------------------------------------------------------------
	
    /* (non-Javadoc)
     * @see com.ti.dvt.ui.views.core.AbstractProp#buildPropertyDescriptors(java.util.ArrayList)
     */
    @Override
    protected void buildPropertyDescriptors(ArrayList<IPropertyDescriptor> result)
    {
        //prime parent class descriptors
        super.buildPropertyDescriptors(result);
        
	    // The "Appear on bar" combo offers the fields from fieldProvider and is added only for
	    // markers that require a mark against field.
	    if (this.MarkAgainstRequired) {
	    toPropertyDescriptor(new PropMeta(new ComboPropertyDescriptor(MARK_AGAINST_FIELD_ID, "Appear on bar", fieldProvider, String.class), "", "Appear on bar"), result);
	    }
    }

	@Override
	public Object getPropertyValue(Object id) 
	{
		if (id.equals(MARK_AGAINST_FIELD_ID))
			return getMarkAgainstField();
		else
			return super.getPropertyValue(id);
	}

	@Override
	public Object getDefaultPropertyValue(Object id)
	{
		if (id.equals(MARK_AGAINST_FIELD_ID))
			return getMarkAgainstFieldDefault();
		else
			return super.getDefaultPropertyValue(id);
	}	
		
	/**
	 * @see org.eclipse.ui.views.properties.IPropertySource#setPropertyValue(java.lang.Object, java.lang.Object)
	 */
    @Override
    public void setPropertyValue(Object id, Object value)
    {
    	if (id.equals(MARK_AGAINST_FIELD_ID))
    		setMarkAgainstField((String)value);
    	else
    		super.setPropertyValue(id, value);
    }
    
    
    
    /**
     * Delegates to the superclass; it is overridden as public so this type can be cloned from
     * outside.
     */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
    	return super.clone();
    	
    }
    
}
