/*
 * Extends an auto range with an upper and a lower threshold, both 0.0 by default, which a property
 * sheet reads and edits as strings. Each threshold setter fires a property change with boxed old
 * and new values. The three property methods handle the two threshold ids and pass any other id to
 * the superclass. build adds the two threshold descriptors under their own category, while
 * buildPropertyDescriptors adds only the superclass's descriptors.
 */
package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.views.AbstractDataProvider;

import java.util.ArrayList;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

public class ThresholdRange extends AutoRange {
	
	static final String UPPER_THRESHOLD_ID = "upperThreshold"; //$NON-NLS-1$
	private final double upperThresholdDefault = 0.0;
    private double upperThreshold = upperThresholdDefault;
    static final String LOWER_THRESHOLD_ID = "lowerThreshold"; //$NON-NLS-1$
    private final double lowerThresholdDefault = 0.0;
    private double lowerThreshold = lowerThresholdDefault;

    private IContentProvider contentProvider;

    public void setUpperThreshold(double value) {
        double old = upperThreshold;
        upperThreshold = value;
        // No equality check is made, so the event fires even when the new value equals the old
        // one.
        firePropertyChange(this, UPPER_THRESHOLD_ID, new Double(old), new Double(value));
    }

    public void setLowerThreshold(double value) {
        double old = lowerThreshold;
        lowerThreshold = value;
        firePropertyChange(this, LOWER_THRESHOLD_ID, new Double(old), new Double(value));
    }

    public double getUpperThreshold() {
        return upperThreshold;
    }

    void setContentProvider(IContentProvider provider) {
        this.contentProvider = provider;
    }
    
	public final double getUpperThresholdDefault() {	
		return upperThresholdDefault;
	}

	public double getLowerThreshold() {
		return lowerThreshold;
	}

	public final double getLowerThresholdDefault() {
		return lowerThresholdDefault;
	}

    /**
     * The provider must supply the input, the data provider that reads it, and an index.
     */
    interface IContentProvider {
        public Object getInput();
        public AbstractDataProvider getDataProvider();
        public int getIndex();
    }
    
    
    @Override
    protected void buildPropertyDescriptors(ArrayList<IPropertyDescriptor> result) {
		super.buildPropertyDescriptors(result);
	}
    
    public void build(ArrayList<IPropertyDescriptor> result) {
		final String thresh = "Threshold properties"; //$NON-NLS-1$
		toPropertyDescriptor(new PropMeta(new TextPropertyDescriptor(UPPER_THRESHOLD_ID, "Upper Threshold"), thresh, "Set upper threshold value"), result); //$NON-NLS-1$ //$NON-NLS-2$
		toPropertyDescriptor(new PropMeta(new TextPropertyDescriptor(LOWER_THRESHOLD_ID, "Lower Threshold"), thresh, "Set lower threshold value"), result); //$NON-NLS-1$ //$NON-NLS-2$
    }
    
    @Override
    public Object getPropertyValue(Object id) {
		// Values are shown as text; a threshold of 2.5 appears as "2.5" and the default as "0.0".
		if (id.equals(UPPER_THRESHOLD_ID)) return Double.toString( getUpperThreshold() );
		if (id.equals(LOWER_THRESHOLD_ID)) return Double.toString( getLowerThreshold() );
    	return super.getPropertyValue( id );
    }    
    @Override
    public Object getDefaultPropertyValue(Object id) {
		if (id.equals(UPPER_THRESHOLD_ID)) return Double.toString( getUpperThresholdDefault() );
		if (id.equals(LOWER_THRESHOLD_ID)) return Double.toString( getLowerThresholdDefault() );
    	return super.getDefaultPropertyValue( id );
    }
    @Override
    public void setPropertyValue(Object id, Object value) {
		// The text from the sheet is parsed with Double.parseDouble, so "2.5" sets 2.5.
		// Non-numeric text throws NumberFormatException before the setter runs, leaving the
		// threshold unchanged.
		if (id.equals(UPPER_THRESHOLD_ID)) setUpperThreshold( Double.parseDouble((String)value) );
		else if (id.equals(LOWER_THRESHOLD_ID)) setLowerThreshold( Double.parseDouble((String)value) );
    	else super.setPropertyValue(id,  value);
    }
}
