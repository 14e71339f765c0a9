package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.internal.ComboPropertyDescriptor;
import com.ti.dvt.ui.internal.FmtUtil;
import com.ti.dvt.ui.internal.IntEditorValidator;

import java.util.ArrayList;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/**
 * Property set of an area pane: one or two axes whose X range is a TimeSeqRange fed by one shared
 * XRangeContentProvider, plus signal type and waterfall and frame settings.
 */
public class AreaProp extends LineBaseProp {

	/**
	 * Constructor
	 */
	public AreaProp() {
		// 1 axes by default
		setAxesCount(1);
		
		// Usability matter: Change the default display and draw major grid lines
		ArrayList<AxesProp> apList = getAxesProps();
		
		// Display both axis and major grid lines
		AxisProp ap = apList.get(0).getXAxis();
		// Grid lines are turned on here because createAxesProp only allows them; the shown code
		// does not switch them on elsewhere.
		ap.setShowGridLines("major");
		
		ap = apList.get(0).getYAxis();
		ap.setShowGridLines("major");
	}
	
	/**
	 * Set the content provider and pass the X range content provider on to
	 * every axes
	 * @param provider The new content provider
	 */
	protected void setContentProvider(PaneProp.IContentProvider provider) {
		// Returning early on the same provider keeps the axes from being rewired and any listeners
		// in the superclass from firing again.
		if(this.contentProvider == provider)
			return;
		
		super.setContentProvider(provider);

		// A null pane provider clears the X range provider on every axes; otherwise all axes share
		// the one lazily created instance.
		XRangeContentProvider rangeProvider = (contentProvider == null) ?
				null :getOrCreateXRangeProvider();	

		// Update the sub axes props with our new content provider
		ArrayList<AxesProp> apList = this.getAxesProps();
		// The cast holds only because createAxesProp gives every X axis a TimeSeqRange; an axes
		// built another way would throw ClassCastException here.
		for(int i = 0; i < apList.size(); i++) {
			AxesProp p = apList.get(i);
			if(p != null) {
				((TimeSeqRange)p.getXAxis().getRange()).setContentProvider(rangeProvider);
			}
		}
	}
	
	/**
	 * Lazy create a XRangeContentProvider
	 * @return Our XRangeContentProvider
	 */
	protected XRangeContentProvider getOrCreateXRangeProvider() {
		// One instance is kept for the life of this object, so every axes sees the same X range
		// source.
		if(xRangeProvider == null) {
			xRangeProvider = new XRangeContentProvider();
		}
		return xRangeProvider;
	}
	
	/**
	 * Add an axes, at most two are allowed
	 * @return Index of the new axes, or -1 if none was added
	 */
	public int addAxes() {
		// The limit of two matches the "1"/"2" choices offered in buildPropertyDescriptors.
		int count = getAxesCount();
		if(count == 2)
			return -1;
		setAxesCount(count + 1);
		return getAxesCount() - 1;
	}
	
	/**
	 * Remove an axes, the last remaining one is kept
	 * @param p The axes to remove
	 */
	public void removeAxes(AxesProp p) {
		// The last axes is never removed, so getPrimaryAxes and the constructor's get(0) stay
		// valid.
		if(p == null || this.getAxesCount() == 1)
			return;

		ArrayList<AxesProp> apList = this.getAxesProps();
		// Unhooking and the change event happen only when p really was in the list, so an unknown
		// axes is a no-op.
		if(apList.remove(p)) {
			unhookAxesProp(p);
			firePropertyChange(this, "axesProps", null, apList);
		}
	}
	
	/**
	 * @see com.ti.dvt.ui.views.core.LineBaseProp#createAxesProp()
	 */
	AxesProp createAxesProp() {
		// X and Y axes are always set, so callers may use getXAxis and getYAxis without a null
		// check.
		AxesProp axesProp = new AxesProp();
		AxisProp ap;
		
		// X-Axis has a time-sequence range
		ap = new AxisProp();
		ap.setRange(new TimeSeqRange());
		ap.setAllowGridLines(true);
		axesProp.setXAxis(ap);
		
		// Y-Axis has a auto-scaling range
		ap = new AxisProp();
		ap.setRange(new AutoRange());
		ap.setAllowGridLines(true);
		axesProp.setYAxis(ap);
		
		return axesProp;
	}
	
	/**
	 * Override this so we can set our X range content provider
	 * @see com.ti.dvt.ui.views.core.LineBaseProp#hookAxesProp(com.ti.dvt.ui.views.core.AxesProp)
	 */
	protected void hookAxesProp(AxesProp axesProp) {
		// The superclass hook runs first, then the X range gets the shared provider;
		// unhookAxesProp undoes this in the same order.
		super.hookAxesProp(axesProp);
		((TimeSeqRange)axesProp.getXAxis().getRange()).setContentProvider(getOrCreateXRangeProvider());
	}

	/**
	 * Override this so we can remove the X range content provider
	 * @see com.ti.dvt.ui.views.core.LineBaseProp#unhookAxesProp(com.ti.dvt.ui.views.core.AxesProp)
	 */
	protected void unhookAxesProp(AxesProp axesProp) {
		// Clearing the provider stops a removed axes from holding on to this pane's X range
		// source.
		super.unhookAxesProp(axesProp);
		((TimeSeqRange)axesProp.getXAxis().getRange()).setContentProvider(null);
	}
	
	/**
	 * Channels of an area pane are LineFieldProps
	 */
	protected ChannelProp createChannelProp() {
		return new LineFieldProp();
	}
	
	/**
	 * NOTE: Make sure we change old properties (MemberProps)
	 * to new properties (LineFieldProps)
	 * @return The channel properties
	 */
	public ArrayList<ChannelProp> getChannelProps() {
		
		// Entries that are not LineFieldProp are swapped in place for a LineFieldProp that keeps
		// name, colour and visibility; other settings of the old entry are dropped.
		ArrayList<ChannelProp> oldList = this.channelProps;
		
		// See if we need to convert old properties to new
		for(int i = 0; i < oldList.size(); i++) {
			ChannelProp cp = oldList.get(i);
			if(!(cp instanceof LineFieldProp)) {
				LineFieldProp fp = new LineFieldProp();
				fp.setFieldName(cp.getFieldName());
				fp.setForegroundRGB(cp.getForegroundRGB());
				fp.setVisible(cp.getVisible());
				oldList.set(i, fp);
			}
		}
		
		// The returned list is the live field, so changes by the caller act on this pane.
		return this.channelProps;
	}
	
	/**
	 * Convenience method, sets the display format of the primary Y-axis
	 * @param value Format to use
	 */
	@Deprecated
	public void setYDisplayFormat(String value) {
		getPrimaryAxes().getYAxis().setDisplayFormat(value);
	}
	
	/**
	 * Convenience method, gets the display format of the primary Y-axis
	 * @return Current Y-axis format
	 */
	@Deprecated
	public String getYDisplayFormat() {
		return getPrimaryAxes().getYAxis().getDisplayFormat();
	}
	
	// Signal type
	static final String SIGNALTYPE_ID = "Signal Type";
	private final String sigtypeDefault = "Real";
	private String sigtype = sigtypeDefault;
	
	/**
	 * The signal type property
	 * @param value Type of signal
	 */
	public void setSignalType(String value) {
		// A null value is ignored, so the signal type never becomes null through this setter.
		if(value == null || (sigtype != null && sigtype.equals(value)))
			return;
		
		sigtype = value;
	}
	
	/**
	 * The signal type property
	 * @return Type of signal
	 */
	public String getSignalType() {
		return sigtype;
	}
	
	/**
	 * The signal type default property
	 * @return Default type of signal
	 */
	final public String getSignalTypeDefault() {
		return sigtypeDefault;
	}
	
	// Waterfall height
	static final String WATERFALLHEIGHT_ID = "Waterfall Height";
	private final int waterfallheightDefault = 50;
	private int waterfallheight = waterfallheightDefault;
	
	/**
	 * The height of the waterfall diagram in percent % of the pane height
	 * @param value Percent height
	 */
	public void setWaterfallHeight(int value) {
		// Values are stored as given; no range check is made, so a percentage above 100 or below 0
		// is kept.
		if(waterfallheight == value)
			return;
		
		waterfallheight = value;
	}
	
	/**
	 * The height of the waterfall diagram in percent % of the pane height
	 * @return Percent height
	 */
	public int getWaterfallHeight() {
		return waterfallheight;
	}
	
	/**
	 * The waterfall height default property
	 * @return Default waterfall height
	 */
	final public int getWaterfallHeightDefault() {
		return waterfallheightDefault;
	}
	
	// Waterfall frames
	static final String WATERFALLFRAMES_ID = "Waterfall Frames";
	private final int waterfallframesDefault = 10;
	private int waterfallframes = waterfallframesDefault;
	
	/**
	 * Number of saved frames to show in the waterfall display
	 * @param value Number of frames to save
	 */
	public void setWaterfallFrames(int value) {
		if(waterfallframes == value)
			return;
		
		waterfallframes = value;
	}
	
	/**
	 * Number of saved frames to show in the waterfall display
	 * @return Number of frames to show
	 */
	public int getWaterfallFrames() {
		return waterfallframes;
	}
	
	/**
	 * The waterfall frames default property
	 * @return Default number of frames to display
	 */
	final public int getWaterfallFramesDefault() {
		return waterfallframesDefault;
	}
	
	// Frame size
	static final String FRAMESIZE_ID = "Frame Size";
	private final int framesizeDefault = 16;
	private int framesize = framesizeDefault;
	
	/**
	 * Number of elements in each frame
	 * @param value Number of elements
	 */
	public void setFrameSize(int value) {
		if(framesize == value)
			return;
		
		framesize = value;
	}
	
	/**
	 * Number of elements in each frame
	 * @return Number of elements
	 */
	public int getFrameSize() {
		return framesize;
	}
	
	/**
	 * The frame size default property
	 * @return Default frame size
	 */
	final public int getFrameSizeDefault() {
		return framesizeDefault;
	}
	
	protected void buildPropertyDescriptors(ArrayList<IPropertyDescriptor> result) {
		super.buildPropertyDescriptors(result);

		// The collection prop is made once and reused, because setPropertyValue finds the
		// axes-count edit by identity with this object.
		if(axesCollProp == null)
			axesCollProp = new CollectionProp<AxesProp>(getAxesProps(), "Axis",
					new ArrayList<IPropertyDescriptor>(0));
		
		// The combo returns "1" or "2"; setPropertyValue parses it into the axes count.
		toPropertyDescriptor(new PropMeta(new ComboPropertyDescriptor(axesCollProp,
				"Number of axis", new String[] { "1" , "2"}, String.class),
				"X and Y Axis", "Set number of axis"), result);
		

		toPropertyDescriptor(new PropMeta(new ComboPropertyDescriptor(AreaProp.SIGNALTYPE_ID,
				AreaProp.SIGNALTYPE_ID, new String[] { "Real" , "Complex"}, String.class),
				"General", "Type of Signal"), result);
		
		toPropertyDescriptor(new PropMeta(new TextPropertyDescriptor(AreaProp.WATERFALLHEIGHT_ID,
				AreaProp.WATERFALLHEIGHT_ID),
				"General", "% height of waterfall", null, null, IntEditorValidator.getDefault()), result);
		
		toPropertyDescriptor(new PropMeta(new TextPropertyDescriptor(AreaProp.WATERFALLFRAMES_ID,
				AreaProp.WATERFALLFRAMES_ID),
				"General", "Number of waterfall frames to display", null, null, IntEditorValidator.getDefault()), result);
		
		toPropertyDescriptor(new PropMeta(new TextPropertyDescriptor(AreaProp.FRAMESIZE_ID,
				AreaProp.FRAMESIZE_ID),
				"General", "Frames to display", null, null, IntEditorValidator.getDefault()), result);
	}

	public Object getPropertyValue(Object id) {
		if(id.equals(AreaProp.SIGNALTYPE_ID))
			return this.getSignalType();
		
		if(id.equals(AreaProp.FRAMESIZE_ID))
			return String.valueOf(this.getFrameSize());
		
		if(id.equals(AreaProp.WATERFALLHEIGHT_ID))
			return String.valueOf(this.getWaterfallHeight());
		
		if(id.equals(AreaProp.WATERFALLFRAMES_ID))
			return String.valueOf(this.getWaterfallFrames());
		
		return super.getPropertyValue(id);
	}

	public Object getDefaultPropertyValue(Object id) {
		if(id.equals(AreaProp.SIGNALTYPE_ID))
			return this.getSignalTypeDefault();
		
		if(id.equals(AreaProp.FRAMESIZE_ID))
			return String.valueOf(this.getFrameSizeDefault());
		
		if(id.equals(AreaProp.WATERFALLHEIGHT_ID))
			return String.valueOf(this.getWaterfallHeightDefault());
		
		if(id.equals(AreaProp.WATERFALLFRAMES_ID))
			return String.valueOf(this.getWaterfallFramesDefault());
		
		return super.getDefaultPropertyValue(id);
	}

	public void setPropertyValue(Object id, Object value) {
		// The three integer properties come as text from their text cell editors, whose validator
		// lets only numbers through.
		if(id.equals(AreaProp.SIGNALTYPE_ID))
			this.setSignalType((String)value);
		else if(id.equals(AreaProp.FRAMESIZE_ID))
			this.setFrameSize(FmtUtil.parseInt((String)value));
		else if(id.equals(AreaProp.WATERFALLHEIGHT_ID))
			this.setWaterfallHeight(FmtUtil.parseInt((String)value));
		else if(id.equals(AreaProp.WATERFALLFRAMES_ID))
			this.setWaterfallFrames(FmtUtil.parseInt((String)value));
		else if(id == axesCollProp) {
			// Anything but a String from the axes combo is ignored.
			if(!(value instanceof String))
				return;
			try {
				// Text that does not parse as a number is silently ignored, leaving the axes count
				// unchanged.
				int newCount = FmtUtil.parseInt((String)value);
				this.setAxesCount(newCount);
			} catch(NumberFormatException e) {
			}
		}
		else
			super.setPropertyValue(id, value);
	}
	
	// Private Area Pane members
	private CollectionProp<AxesProp> axesCollProp;
	private ArrayList<ChannelProp> channelProps = new ArrayList<ChannelProp>();  
	private LineActionFilter actionFilter = new LineActionFilter();
	private XRangeContentProvider xRangeProvider;

	@Override
	protected Object getActionFilter() {
		return actionFilter;
	}
}
