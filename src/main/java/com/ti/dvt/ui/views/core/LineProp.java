/*
 * Holds the display settings of a line-plot view and serves them to an Eclipse property sheet.
 * These settings are the draw style, dual-colour background, synchronous refresh, colour field,
 * colour-scheme file and a list of background colour properties. Each axes' X range is a
 * TimeSeqRange. The hook, unhook and setContentProvider methods connect all of these ranges to one
 * XRangeContentProvider owned by this object. buildPropertyDescriptors lists the editable entries.
 * getPropertyValue, getDefaultPropertyValue and setPropertyValue route each id to its getter or
 * setter and pass unknown ids to the superclass. Most setters fire a property-change event so
 * listeners can redraw.
 */
package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.Utils;
import com.ti.dvt.ui.internal.CheckBoxPropertyDescriptor;
import com.ti.dvt.ui.internal.ComboPropertyDescriptor;
import com.ti.dvt.ui.internal.FmtUtil;
import com.ti.dvt.ui.internal.IntEditorValidator;
import com.ti.dvt.ui.views.AbstractDataProvider;
import com.ti.dvt.ui.views.IDataProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/**
 * Defines a view display properties that are based on an X and Y axis
 * 
 */
public class LineProp extends LineBaseProp
{
	/**
	 * Backing list returned by getChannelProps, which upgrades its entries to LineFieldProp in
	 * place.
	 */
	private ArrayList<ChannelProp> channelProps = new ArrayList<ChannelProp>();
	
	/**
	 * Created on first use by getOrCreateXRangeProvider; the one instance is shared by the X range
	 * of every axes.
	 */
	private XRangeContentProvider xRangeProvider;
	
    /**
     * Created lazily in buildPropertyDescriptors and used as the descriptor id for "Number of
     * axis"; setPropertyValue matches it by identity, not equals.
     */
    private CollectionProp<AxesProp> axesCollProp;

    //--------------------------------------------------------------------------
    // Draw As
    //--------------------------------------------------------------------------

    static final String DRAW_AS_ID = "drawAs";

    /**
     * The first entry of drawAsOptions, so CONNECTED_LINE is the default style.
     */
    private final String drawAsDefault = drawAsOptions[0];
    private String drawAs = drawAsDefault;

    public static final String DISCRETE_LINE = "Discrete line";
    public static final String DISCRETE_LINE_MARKER = "Discrete line with markers";
    public static final String CONNECTED_LINE = "Connected line";
    public static final String SPIKE = "Vertical line";
    public static final String CONNECTED_LINE_MARKER = "Connected line with markers";
    public static final String SMALL_PLUS = "Small +";
    public static final String MEDIUM_PLUS = "Medium +";
    public static final String LARGE_PLUS = "Large +";
    public static final String SMALL_CROSS = "Small x";
    public static final String MEDIUM_CROSS = "Medium x";
    public static final String LARGE_CROSS = "Large x";
    public static final String SMALL_DOT = "Small dot";
    public static final String MEDIUM_DOT = "Medium dot";
    public static final String LARGE_DOT = "Large dot";
    public static final String SMALL_SQUARE = "Small Square";
    public static final String MEDIUM_SQUARE = "Medium Square";
    public static final String LARGE_SQUARE = "Large Square";
    public static final String SMALL_CIRCLE = "Small Circle";
    public static final String MEDIUM_CIRCLE = "Medium Circle";
    public static final String LARGE_CIRCLE = "Large Circle";

    /**
     * The order here is the order shown in the "Display data as" combo. It is not the numbering
     * used by setDrawAs(int): for example, index 2 here is CONNECTED_LINE_MARKER, but setDrawAs(2)
     * picks SMALL_PLUS.
     */
    static final String[] drawAsOptions = {CONNECTED_LINE, SPIKE, CONNECTED_LINE_MARKER, SMALL_PLUS,
    		MEDIUM_PLUS, LARGE_PLUS, SMALL_CROSS, MEDIUM_CROSS, LARGE_CROSS, SMALL_DOT, MEDIUM_DOT, LARGE_DOT,
    		SMALL_SQUARE, MEDIUM_SQUARE, LARGE_SQUARE, SMALL_CIRCLE, MEDIUM_CIRCLE, LARGE_CIRCLE,
    		DISCRETE_LINE, DISCRETE_LINE_MARKER};
    
	/**
	 * Construct
	 */
	public LineProp() {
		
		// Starts with one axes, which getAxesProps then holds at index 0; its X and Y axes both
		// show major grid lines.
		setAxesCount(1);
		
		ArrayList<AxesProp> apList = getAxesProps();
		AxisProp ap = apList.get(0).getXAxis();
		ap.setShowGridLines("major");
		ap = apList.get(0).getYAxis();
		ap.setShowGridLines("major");
	}
	
	
	/**
	 * Returns early when the provider is unchanged. Otherwise the superclass stores it first,
	 * because the null test below reads the inherited field. Every axes' X range then gets the
	 * shared range provider, or null when the content is cleared. The cast relies on
	 * createAxesProp having given each X axis a TimeSeqRange.
	 */
	@Override
	protected void setContentProvider(IContentProvider provider) {
	   if (contentProvider == provider) return;

	   super.setContentProvider(provider);
	   
	   XRangeContentProvider rangeProvider = (contentProvider == null) ? null : getOrCreateXRangeProvider();

	   ArrayList<AxesProp> apList = this.getAxesProps();
	   for (int i = 0; i < apList.size(); ++i) {
		   AxesProp p = apList.get(i);
		   
		   if (p != null) {
		      ((TimeSeqRange)p.getXAxis().getRange()).setContentProvider(rangeProvider);
		   }
	   }
	}
			
	/**
	 * Lazy single instance, so all axes and later hook calls get the same provider object.
	 */
	protected XRangeContentProvider getOrCreateXRangeProvider() {
		if (xRangeProvider == null) {
			xRangeProvider = new XRangeContentProvider();
		}
		
		return xRangeProvider;
	}

	
	/**
	 * Add a new axes that will be tied to one of the possible y fields for this line
	 * @return the index of the newly added or -1 on failure
	 * <p><i>Note: Only currently adding two axes is supported</i>
	 */
	public int addAxes() {
		// Allows at most two axes and returns the new axes' index: from one axes, setAxesCount(2)
		// runs and 1 is returned; at two it returns -1 and changes nothing.
		int count = getAxesCount();
		if (count == 2) return -1;
		
		setAxesCount(count + 1);
		
		return getAxesCount() - 1;
	}
	
	/**
	 * Remove an existing axes; note cannot remove all axes; need to have at least 1;
	 * @param p - the axes to remove 
	 * (no op if the remove p is null or if only 1 axes remains or if p is not part of
	 * display properties)
	 */
	public void removeAxes(AxesProp p) {
		// Ignores null and always keeps at least one axes. Removal uses the list's equality check.
		// Only when an element was actually removed is its X range detached and "axesProps" fired,
		// with null as the old value.
		if (p == null) return;
		if (getAxesCount() == 1) return;
		
		ArrayList<AxesProp> apList = getAxesProps();
		if (apList.remove(p)) {
			unhookAxesProp(p);
			firePropertyChange(this, "axesProps", null, apList);
		}
	}

	/**
	 * The X axis must get a TimeSeqRange, because setContentProvider, hookAxesProp and
	 * unhookAxesProp all cast the X range to that type. The Y axis scales itself through
	 * AutoRange.
	 */
	@Override
	AxesProp createAxesProp() {
		AxesProp axesProp = new AxesProp();
		
		AxisProp ap  = new AxisProp();
		ap.setRange(new TimeSeqRange());
		ap.setAllowGridLines(true);
		axesProp.setXAxis(ap);
		
		ap = new AxisProp();
		ap.setRange(new AutoRange());
		ap.setAllowGridLines(true);
		axesProp.setYAxis(ap);
		
		return axesProp;
	}

	/**
	 * Attaches the shared range provider to the new axes' X range, creating the provider if
	 * needed, even when no content provider is set yet.
	 */
	@Override
	protected void hookAxesProp(AxesProp p) {
		super.hookAxesProp(p);
		((TimeSeqRange)p.getXAxis().getRange()).setContentProvider(getOrCreateXRangeProvider());
	}


	/**
	 * Detaches the X range from the shared provider so a removed axes no longer follows the
	 * content.
	 */
	@Override
	protected void unhookAxesProp(AxesProp p) {
		super.unhookAxesProp(p);
		((TimeSeqRange)p.getXAxis().getRange()).setContentProvider(null);
	}

	/**
	 * New channels are LineFieldProp, the same type getChannelProps converts older entries to.
	 */
	@Override
	protected ChannelProp createChannelProp() {
		LineFieldProp fp = new LineFieldProp();
		return fp;
	}


	/**
	 * Replaces each entry that is not a LineFieldProp with a new LineFieldProp in the same
	 * position. Only the field name, foreground RGB and visibility are copied across. The same
	 * list object is returned, so callers see the converted entries.
	 */
	@Override
	public ArrayList<ChannelProp> getChannelProps() {
		ArrayList<ChannelProp> oldList = channelProps;
		
		for (int i = 0; i < oldList.size(); i++) {
			ChannelProp cp = oldList.get(i);
			if (!(cp instanceof LineFieldProp)) {
				LineFieldProp fp = new LineFieldProp();
				fp.setFieldName(cp.getFieldName());
				fp.setForegroundRGB(cp.getForegroundRGB());
				fp.setVisible(cp.getVisible());
				oldList.set(i, fp);
			}
		}
		
		return channelProps;
	}

	/**
	 * @param value - format string for the y value
	 * @deprecated
	 */
	@Deprecated
	public void setYDisplayFormat(String value) {
		// Kept for older callers; the format now lives on the Y axis of the primary axes.
		getPrimaryAxes().getYAxis().setDisplayFormat(value);
	}

	/**
	 * @return - the value
	 * @deprecated
	 */
	@Deprecated
	public String getYDisplayFormat() {
		return getPrimaryAxes().getYAxis().getDisplayFormat();
	}

	/**
	 * @param v - the draw as option - no longer supported
	 * @deprecated - see setDrawAs(String)
	 */
	@Deprecated
	public void setDrawAs(int v) {
		// Maps the old numeric codes 0 to 8 onto style names; any other number falls back to
		// CONNECTED_LINE. For example, 5 becomes SMALL_DOT and 8 becomes CONNECTED_LINE_MARKER.
		String s = CONNECTED_LINE;
		if (v == 0){
			s = CONNECTED_LINE;
		}else if (v == 1){
			s = SPIKE;
		}else if (v == 2){
			s = SMALL_PLUS;
		}else if (v == 3){
			s = MEDIUM_PLUS;
		}else if (v == 4){
			s = LARGE_PLUS;
		}else if (v == 5){
			s = SMALL_DOT;
		}else if (v == 6){
			s = MEDIUM_DOT;
		}else if (v == 7){
			s = LARGE_DOT;
		}else if (v == 8){
			s = CONNECTED_LINE_MARKER;
		}

		setDrawAs(s);
	}

	/**
	 * Ignores null and unchanged values. It does not check the value against drawAsOptions. On a
	 * change it fires DRAW_AS_ID with the old and new style.
	 */
	public void setDrawAs(String value) {
		if (value == null || (this.drawAs != null && this.drawAs.equals(value)))
			return;

		String old = this.drawAs;
		this.drawAs = value;
		firePropertyChange(this, DRAW_AS_ID, old, drawAs);
	}

	public String getDrawAs() {
		return drawAs;
	}


	public final String getDrawAsDefault() {
		return drawAsDefault;
	}


    /* (non-Javadoc)
     * @see com.ti.dvt.ui.views.core.AbstractProp#buildPropertyDescriptors(java.util.ArrayList)
     */
    @Override
    protected void buildPropertyDescriptors(ArrayList<IPropertyDescriptor> result)
    {
    	
        //prime parent class descriptors
        super.buildPropertyDescriptors(result);

        // Wraps the live axes list so the property sheet can show and edit the axes count as a
        // collection entry.
        if (axesCollProp == null) {
        	axesCollProp = new CollectionProp<AxesProp>(getAxesProps(), "Axis", new ArrayList<AxesProp>(0));
        }

		// The choices "1" and "2" match the two-axes limit in addAxes.
		toPropertyDescriptor(new PropMeta(new ComboPropertyDescriptor(axesCollProp, "Number of axis", new String[] {"1", "2"}, String.class), "X and Y Axis", "Set number of axis"), result);
        toPropertyDescriptor(new PropMeta(new ComboPropertyDescriptor(DRAW_AS_ID, "Display data as",  drawAsOptions, String.class), "General", "Draw option to determine how data is displayed"), result);
        toPropertyDescriptor(new PropMeta(new CheckBoxPropertyDescriptor(DUAL_COLOR_BACKGROUND_ID, "Dual Color Background"), "General", "dual color background toggle"), result);
        // A text descriptor, so edits can arrive as a String; setPropertyValue parses that case as
        // a boolean.
        toPropertyDescriptor(new PropMeta(new TextPropertyDescriptor(SYNCH_REFRESH, "Synchronous Refresh"), "General", "Synchronous Refresh", expertFilter, null, null), result);

        // X-Axis group
        toPropertyDescriptor(new PropMeta(new ComboPropertyDescriptor(COLOR_FIELD_NAME_ID, "Color Field Name", fieldProvider, String.class), "X-Axis", "color field name"), result);

        // Created once and reused as the id for "Number of Colors"; setPropertyValue matches it by
        // identity. Its text is checked as an integer by IntEditorValidator.
        if (colorCollection == null)
        	colorCollection = new CollectionProperty<ColorProperty>(
        			getColorProperties(), 
        			COLOR_NAME, 
        			new ArrayList<ColorProperty>(0));
        
        toPropertyDescriptor(new PropMeta(new TextPropertyDescriptor(colorCollection, "Number of Colors"), "X-Axis", "Number of background colors to plot", null, null, IntEditorValidator.getDefault()), result);     
    }



	/**
	 * String ids are tested in turn, and anything unmatched, including the collection ids, goes to
	 * the superclass.
	 */
	@Override
	public Object getPropertyValue(Object id) 
	{
		if (id.equals(DRAW_AS_ID))
			return getDrawAs();
		else
		if (id.equals(DUAL_COLOR_BACKGROUND_ID))
			return isDualColorBackGround();
		else
		if (id.equals(SYNCH_REFRESH))
			return isSynchronousRefresh();
		else
			if (id.equals(COLOR_FIELD_NAME_ID)) return getColorFieldName();
			else
				if (id.equals(COLOR_SCHEME_FILE_ID)) return getColorSchemeFile();
				else		
					return super.getPropertyValue(id);
	}

	@Override
	public Object getDefaultPropertyValue(Object id)
	{
		if (id.equals(DRAW_AS_ID))
			return getDrawAsDefault();
		else
		if (id.equals(DUAL_COLOR_BACKGROUND_ID))
			return getDualColorBackGroundDefault();
		else
		if (id.equals(SYNCH_REFRESH))
			return getDefaultSynchronousRefresh();
		else if (id.equals(COLOR_FIELD_NAME_ID)) return getColorFieldNameDefault();
		else if (id.equals(COLOR_SCHEME_FILE_ID)) return getColorSchemeFileDefault();
		else		
			return super.getDefaultPropertyValue(id);
	}

	/**
	 * @see org.eclipse.ui.views.properties.IPropertySource#setPropertyValue(java.lang.Object, java.lang.Object)
	 */
    @Override
    @SuppressWarnings("unchecked")
    public void setPropertyValue(Object id, Object value)
    {
    	// String ids are compared with equals first. Then the two collection objects are compared
    	// by identity, and anything else goes to the superclass.
    	if (id.equals(DRAW_AS_ID))
    		setDrawAs((String)value);
    	else
    	if (id.equals(DUAL_COLOR_BACKGROUND_ID))
    		setDualColorBackGround((Boolean)value);
    	else
    	if (id.equals(SYNCH_REFRESH))
    		setSynchronousRefresh(value instanceof String ? Boolean.parseBoolean((String)value) : (Boolean)value);
    	else
    		if (id.equals(COLOR_FIELD_NAME_ID)) setColorFieldName((String)value);	
    		else if (id.equals(COLOR_SCHEME_FILE_ID)) setColorSchemeFile((String)value);
    		else 
    		if (id == axesCollProp) {
    			// Only a String count is accepted; non-strings and text that cannot be parsed are
    			// silently ignored, so "2" gives setAxesCount(2).
    			if (!(value instanceof String)) return;
    			try {
    				int newCount = FmtUtil.parseInt((String)value);
    				setAxesCount(newCount);
    			}
    			catch (NumberFormatException e) {
    				// Ignore
    			}
    		}
    		else if (id == colorCollection) {
    			// Accepts three forms: a CollectionProperty (unwrapped to its collection), any
    			// Collection (copied and applied by setColorProperties), or a String holding a new
    			// count.
    			Object x = value; 

    			if (x instanceof CollectionProperty) //Set background colors
    				x = ((CollectionProperty<?>)value).getCollection();

    			if (x instanceof Collection<?>) {
    				setColorProperties(new ArrayList<ColorProperty>((Collection<ColorProperty>)x));
    				return;
    			}

    			if (!(value instanceof String)) {
    				return;
    			}

    			try {
    				ArrayList<ColorProperty> list = getColorProperties();
    				int oldCount = list.size();
    				// Resizes the colour list to the parsed count. For example, going from 3 to 5
    				// hooks and appends two new ColorProperty objects. Going from 5 to 2 removes
    				// indices 4, 3 and 2 from the end, unhooking each one. A count of 0 unhooks
    				// and clears them all.
    				int newCount = FmtUtil.parseInt((String)value);

    				if (newCount != oldCount) {
    					if (newCount == 0) {
    						for (int i = 0; i < list.size(); ++i) {
    							unhookColorProperty(list.get(i));
    						}
    						list.clear();
    					} else if (newCount > oldCount) {
    						for (int diff = newCount - oldCount; --diff >= 0;) {
    							ColorProperty p = new ColorProperty();
    							hookColorProperty(p);
    							list.add(p);
    						}
    					} else if (newCount < oldCount) {
    						for (--oldCount; oldCount >= newCount; --oldCount) {
    							unhookColorProperty(list.remove(oldCount));
    						}
    					}
    					// Fires only when the count actually changed, using "channelProps" with
    					// null old and new values.
    					firePropertyChange(this, "channelProps", null, null);
    				}
    			}
    			catch (NumberFormatException e) {
    				// Ignore
    			}
    		} 
    		else 
    			super.setPropertyValue(id, value);
    }
	
	//----------------------------------------

    private LineActionFilter actionFilter = new LineActionFilter();

    /**
     * Always returns the same LineActionFilter created with this object.
     */
    @Override
    protected Object getActionFilter() {
    	return this.actionFilter;
    }

    //--------------------------------------------------------------------------
    // Begin: Dual Color Background
    //--------------------------------------------------------------------------

    static final String DUAL_COLOR_BACKGROUND_ID = "dual Color Background";

	/**
	 * Dual-colour background starts off.
	 */
	private boolean dualColorBackGroundDefault = false;
    private boolean dualColorBackGround = dualColorBackGroundDefault;
    
    
    public boolean getDualColorBackGroundDefault() {
    	return this.dualColorBackGroundDefault;
	}

    public boolean isDualColorBackGround() {
        return dualColorBackGround;
    }

    public void setDualColorBackGround(boolean dualColorBackGround)
    {
        // Fires only on a real change. The event is "backgroundRGB", not DUAL_COLOR_BACKGROUND_ID,
        // and its old value is the negation of the new one, which equals the previous state.
        if (dualColorBackGround != this.dualColorBackGround)
        {
            this.dualColorBackGround = dualColorBackGround;
            firePropertyChange(this, "backgroundRGB", !this.dualColorBackGround,this.dualColorBackGround);
        }
    }

    //--------------------------------------------------------------------------
    // End: Dual Color Background
    //--------------------------------------------------------------------------

    //----- Shaded Background Color ----------------------------------------------------
    
    private Color shaded = null;

    /**
     * Computed once from the background colour at the first call and then cached. A later change
     * to the background does not update it. The Color is created with a null device.
     */
    public Color getBackgroundShaded()
    {
    	if (shaded != null) return shaded;
    	
    	Color b = getBackgroundColor();
    	shaded = new Color(null, getShade(b.getRed()), getShade(b.getGreen()), getShade(b.getBlue()));
    	return shaded;
    }
    
    /**
     * Darkens each channel by 20 when the result stays above 0, otherwise lightens it by 20: 200
     * gives 180, 20 gives 40, 10 gives 30.
     */
    private int getShade(int color)
    {
    	if (color-20 > 0)
    		return color - 20;
    	else
    		return color + 20;
    }
    
    
    //--------------------------------------------------------------------------
    // Begin: Synchronous Refresh
    //--------------------------------------------------------------------------

    public static final String SYNCH_REFRESH = "synchRefresh";

    /**
     * Synchronous refresh starts off.
     */
    private final boolean synchronousRefreshDefault = false;
    private boolean synchronousRefresh = synchronousRefreshDefault;
    
    public boolean isSynchronousRefresh()
    {
    		return synchronousRefresh;
    }
    
    /**
     * Stores the flag without firing a property-change event.
     */
    public void setSynchronousRefresh(boolean synchronousRefresh)
    {
        this.synchronousRefresh = synchronousRefresh;
    }
    
    public boolean getDefaultSynchronousRefresh()
    {
    		return synchronousRefreshDefault;
    }
    
    //--------------------------------------------------------------------------
    // End: Synchronous Refresh
    //--------------------------------------------------------------------------

    //--------------------------------------------------------------------------
    // Begin: Color Field Name
    //--------------------------------------------------------------------------

	static final String COLOR_FIELD_NAME_ID = "colorFieldName";

	 /**
	  * Starts as the inherited emptyString.
	  */
	 private final String colorFieldNameDefault = emptyString;
	 private String colorFieldName = colorFieldNameDefault;
	 
	 
	 
    /**
     * @return the name of the color field
     */
    public String getColorFieldName()
    {
    	return colorFieldName;
    }

    /**
    * @return the default color field name
    */
   public String getColorFieldNameDefault()
   {
   	return colorFieldNameDefault;
   }

   /**
    * @param value - the color field name
    */
   public void setColorFieldName(String value)
   {
   	// Ignores null and unchanged names. A change resets the cached index to the unresolved marker
   	// and the cached type to null, so both are worked out again on next use.
   	if (value == null || (this.colorFieldName != null && this.colorFieldName.equals(value)))
   		return;

   	String old = this.colorFieldName;
   	this.colorFieldName = value;
   	colorFieldIndex = -2; // index not yet resolved
   	colorFieldType = null;

   	firePropertyChange(this, COLOR_FIELD_NAME_ID, old, this.colorFieldName);
   }
	
    
  /**
   * @return the index of the color field, resolved from the content provider when needed
   */
  int getColorFieldIndex()
  {
  	// Returns the cached index once it is defined. Otherwise it asks the data provider for the
  	// named field in the current input. With no content provider, the stored value (initially -2)
  	// is returned unchanged.
  	if (AbstractDataProvider.isDefinedFieldIndex(colorFieldIndex))
  		return colorFieldIndex;

  	IContentProvider p = this.getContentProvider();
  	if (p != null)
  		colorFieldIndex = p.getDataProvider().getFieldIndex2(p.getInput(), this.colorFieldName);

  	return colorFieldIndex;
  }

  /**
   * @return the color field type
   * <p><i>Note: The value is only as good as the data input that it
   * was based off of</i>
   */
  public Class<?> getColorFieldType()
  {
  	// Returns the cached type when non-null. Otherwise it needs a valid field index and a format
  	// from the data provider, and returns null if either is missing.
  	if (colorFieldType != null)
  		return colorFieldType;

  	int index = getColorFieldIndex();
  	if (!AbstractDataProvider.isValidFieldIndex(index))
  		return null;

  	IContentProvider p = this.getContentProvider();
  	if (p != null)
  	{
  		IDataProvider.IFormat fmt = p.getDataProvider().getFormat(p.getInput()); 
  		if (fmt != null)
  			colorFieldType = fmt.getFieldType(index);
  	}

  	return colorFieldType;
  }

  /**
   * -2 marks an index that has not been resolved yet.
   */
  private int colorFieldIndex = -2;
  
  /**
   * Starts as Class.class, which is non-null, so getColorFieldType returns it as is until
   * setColorFieldName resets the cache to null.
   */
  private Class<?> colorFieldType = Class.class;

    //--------------------------------------------------------------------------
    // End: Color Field Name
    //--------------------------------------------------------------------------

    //--------------------------------------------------------------------------
    // Begin: Color Scheme File
    //--------------------------------------------------------------------------

    static final String COLOR_SCHEME_FILE_ID = "colorSchemeFile";

    /**
     * Starts as the inherited emptyString.
     */
    private final String colorSchemeFileDefault = emptyString;
    private String colorSchemeFile = colorSchemeFileDefault;

    /**
     * @return the path to the color scheme file
     */
    public String getColorSchemeFile()
    {
    	return this.colorSchemeFile;
    }

   /**
    * @return default color scheme file path
    */
   public String getColorSchemeFileDefault()
   {
   	return this.colorSchemeFileDefault;
   }

   /**
    * @param colorSchemeFile - set path to color scheme file
    */
   public void setColorSchemeFile(String colorSchemeFile)
   {
	   // Reloads the scheme through Utils.loadColorScheme on every call and replaces the map.
	   // There is no null or equality check and no property-change event.
	   this.colorSchemeFile = colorSchemeFile;
	   this.colorScheme = Utils.loadColorScheme(colorSchemeFile);     
   }
   
   /**
    * Maps a state name to its RGB. It starts empty, so getColor returns grey and
    * colorSchemeIsDefined returns false until a scheme is loaded.
    */
   HashMap<String, RGB> colorScheme = new HashMap<String, RGB>();
   
   /**
    * @return HashMap with state names as keys and RGB as the Values
    */
   public HashMap<String, RGB> getColorScheme() {return this.colorScheme;}
   
   static final RGB grey = new RGB(153, 153, 153);
   
   
   
   /**
    * @param state - state name
    * @return the color corresponding to the passed in state name
    * returns 153, 153, 153 on failure (i.e. if it doesn't find the state in the hashmap
    */
   public RGB getColor(String state){
	   // Looks up the state in the loaded scheme; any state that is not in it gets the shared grey
	   // constant.
	   if (colorScheme.containsKey(state)){
		   return ((RGB)colorScheme.get(state));
	   }else{
		   return grey;
	   }
   }
   
   /**
    * @return true if colorScheme is defined, otherwise false
    */
   public boolean colorSchemeIsDefined(){
	   // A scheme counts as defined when the map has at least one entry.
	   if (colorScheme.size() > 0){
		   return true;
	   }else{
		   return false;
	   }
   }
   
   
 //--------------------------------------------------------------------------
    // Begin: dynamic background color properties
    //--------------------------------------------------------------------------
    
    private ArrayList<ColorProperty> colorProperties = new ArrayList<ColorProperty>();

    /**
     * Created lazily in buildPropertyDescriptors and used as an identity id in setPropertyValue.
     */
    public transient CollectionProperty<ColorProperty> colorCollection;

    protected final static String COLOR_PROPS_ID = "colorProperties";
    private static final String COLOR_NAME = "Color";
    
	public ArrayList<ColorProperty> getColorProperties() 
	{
		return colorProperties;
	}

    /**
     * Ignores null. It detaches and clears the current entries and rebuilds this object's
     * descriptors. Each non-null entry is then hooked, added and has its own descriptors rebuilt.
     * The current list is cleared before value is read, so callers pass a separate list, as
     * setPropertyValue does by copying.
     */
    public void setColorProperties(ArrayList<ColorProperty> value)
    {
		if (value == null) return;
		
		ArrayList<ColorProperty> list = getColorProperties();
		for (ColorProperty cp : list) {
			cp.setPropertyListeners(null);
		}
		list.clear();
		
		rebuildPropertyDescriptors();

		for (int i = 0; i < value.size(); ++i) {
		   ColorProperty cp = value.get(i);
		   
		   if (cp != null) {
			  hookColorProperty(cp);
		      colorProperties.add(cp);
		      cp.rebuildPropertyDescriptors();
		   }
		}
		
		// Queues a second rebuild and fetch of the descriptors on the default display's UI thread,
		// to run after the current call returns.
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				rebuildPropertyDescriptors();
				getPropertyDescriptors();
			}
			
		});

		
        // Fires COLOR_PROPS_ID with the live list as the new value.
        firePropertyChange(this, COLOR_PROPS_ID, null, list);
    }

	/**
	 * Builds the descriptor array once while the cached array is null and returns the cached array
	 * after that.
	 */
	@Override
	public IPropertyDescriptor[] getPropertyDescriptors()
	{
	    if (propertyDescriptors == null)
	    {
	        ArrayList<IPropertyDescriptor> result = new ArrayList<IPropertyDescriptor>();
	        buildPropertyDescriptors(result);
	        propertyDescriptors = new IPropertyDescriptor[result.size()];
	        result.toArray(propertyDescriptors);
	    }
	    return propertyDescriptors;
	}

	/**
	 * Shares this object's listener list, so changes fired by the colour property reach the same
	 * listeners.
	 */
	protected void hookColorProperty(ColorProperty p) {
		p.setPropertyListeners(this.propertyListeners);
	}

	protected void unhookColorProperty(ColorProperty p) {
		p.setPropertyListeners(null);
	}
	
   
}
