package com.ti.dvt.ui.views.core;
import com.ti.dvt.ui.internal.TooltipHelper;
import com.ti.dvt.ui.internal.UIRunnable;
import com.ti.dvt.ui.views.IDataDecorator;
import com.ti.dvt.ui.views.IDataProvider;
import com.ti.dvt.ui.views.IPane;
import com.ti.dvt.ui.views.bookmarks.BookMarkContributor;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseMotionListener;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class DVTGraphPane extends GraphPane {

    protected GridLineAction gridLinesAction;

    /**
     * Pixel gap between stacked field rows, used in all row position arithmetic.
     */
    protected int fieldSpacing = 4;

    /**
     * 0 means the step size has not been measured yet.
     */
    private int stepMinorSize = 0;

    /**
     * Returned by getGraphAssistant, so refreshes use this pane-specific assistant.
     */
    DVTGraphAssistant assistant = new DVTGraphAssistant(this);

    double lastDataReceivedTime = 0.0;

    boolean needRedraw = false;


    int getDataMinorSize() {
        int numChannels = getProp().getChannelPropertyRoot().toArrayList(0).size();
        // Fields are stacked from a 5 pixel top margin, each taking its minor size plus
        // fieldSpacing. Example: minor size 12, spacing 4 and 3 channels give 5 + 16*3 = 53.
        return 5 + (getFieldMinorSize(null) + fieldSpacing) * numChannels;
    }

    int[] getViewFieldStartEnd(ArrayList<ChannelProperty> fieldProps) {
        int minorSize = getFieldMinorSize(null);
        int y = (int)getProp().getYRange().getCurrent();

        int fs = 5;

        int start = (y - fs) / (minorSize + fieldSpacing);
        y = (int)(getProp().getYRange().getCurrent() + getProp().getYRange().getExtent());
        int end  = (y - fs) / (minorSize + fieldSpacing);

        // Start and end are clamped to 0 and to the field count, and end is exclusive. Example:
        // current 37, extent 50, minor size 12, spacing 4 gives start (37-5)/16 = 2, end (87-5)/16
        // = 5, so fields 2 to 5 are returned as {2, 6}.
        return new int[]{Math.max(start, 0), Math.min(end + 1,fieldProps.size())};
    }

    void updateVertAxis(int index, boolean width, boolean range){
        needRedraw = true;

        getProp().rebuildChannelPropertyTree();

        final ArrayList<AxesProp> apList = getProp().getAxesProps();

        // The channel tree is rebuilt and needRedraw is set even when the index is out of range.
        // vertAxisFigure must have an entry for every index valid in apList.
        if (index < 0 || index >= apList.size()){
            return;
        }

        if (width) {
            final AxisFigure f = vertAxisFigure.get(index);
            // An axis whose preferred room is still 0 has not been measured yet, so it is left
            // alone. The revalidate is queued on the UI thread.
            if (f.preferredRoom != 0) {
                f.invalidatePreferredRoom();

                Display.getDefault().asyncExec(new Runnable(){
                    @Override
                    public void run(){f.revalidate();}
                });
            }
        }

        if (range) {
            // syncExec blocks the caller until the Y range holds the new data height. The range
            // must be an AutoRange.
            Display.getDefault().syncExec(new Runnable() {
                @Override
                public void run() {
                    int h = getDataMinorSize();
                    AutoRange r = (AutoRange) apList.get(index).getYAxis().getRange();
                    r.setAll(r.getStart(), h, r.getExtent(), r.getCurrent());
                }
            });
        }
    }

    @Override
    protected GraphAssistant getGraphAssistant() {
        return assistant;
    }

    @Override
    public Class<? extends PaneProp> getPropClass() {
        return DVTGraphProperty.class;
    }

    @Override
    public DVTGraphProperty getProp() {
        return (DVTGraphProperty)properties;
    }

    boolean keepMaker = false;

    public void superpropertyChange(PropertyChangeEvent evt) {
        boolean updatePropView = true;
        String propName = evt.getPropertyName();

        if (getMarkerService() != null && !keepMaker) {
            getMarkerService().cursor.hideCursorFigure();

        }

        // Keeping the marker survives only scrollLock and all events. Any other property clears
        // the flag, so the next event hides the cursor.
        if (keepMaker && !propName.equals("scrollLock") && !propName.equals("all")) {
            keepMaker = false;
        }

        // Extent changes only update the legend. They neither set needRedraw nor update the
        // properties view.
        if (propName.equals("extent")) {
            legendFigure.doUpdate();
            return;
        }

        Object source = evt.getSource();
        Range r = getProp().getXRange();
        ScrollModel xsm = (r != null) ? r.getScrollModel() : null;
        r = getProp().getYRange();
        ScrollModel ysm = (r != null) ? r.getScrollModel() : null;

        if (source == getProp() && "axesProps".equals(propName)) {
            handleAxesPropsChanged();
        } else if (source instanceof AxisProp) {
            handleAxisPropChanged(evt);
        } else if (source == xsm) {
            updateScrollBar(rootCanvas.getHorizontalBar(), xsm);
        } else if (source == ysm) {
            try {
                updateScrollBar(rootCanvas.getVerticalBar(), ysm);
            } catch (Exception ex) {
                // ignore scrollbar problem
            }
        } else {
            updatePropView = false;
        }

        if (updatePropView) {
            needRedraw = true;
            getViewPart().updatePropertiesView();
        } else {
            // Events not handled here go to the base pane. propertyChange routes its unhandled
            // events through this method.
            super.propertyChange(evt);
        }
    }

    /**
     * Notify value changer of the change of property.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {

        boolean updatePropView = true;
        String propName = evt.getPropertyName();
        Object source = evt.getSource();
        
	    DVTGraphProperty prop = getProp();

	    // Marker Prop and GRID_CHANGE repaint here, then fall through with updatePropView false,
	    // so they also reach superpropertyChange.
	    if (source == prop || source instanceof BookMarkContributor) {

        	if("Marker Prop".equals(propName)){
        		dataFigure.repaint();
        	}else if("GRID_CHANGE".equals(propName)){
        		dataFigure.repaint();
        		gridLinesAction.synchAction();
        	}
        	
        	if ("axesProps".equals(propName)) {
        		updatePropView = false;
        	}
        	
        	
	        if ("xFieldName".equals(propName)) {
	            refresh(25);
	        }else if ("channelProperties".equals(propName) || "groupingSeparator".equals(propName)) {
	            updateVertAxis(0, true, true);
	            refresh(40);
	        } else if ("crossLinesTrace".equals(propName) || propName.equals("labelFieldName")) {
	            refresh(8);
	        }else if ("EventValueProps".equals(propName)) {
	            handleStatePropChanged(evt);
	        }else if(propName.equals("backgroundRGB")){
		        // Drop the cached shade so getBackgroundShaded derives it again from the new
		        // background colour.
		        shaded = null;
		        superpropertyChange(evt);
	        }else if(propName.equals("hierarchical") || propName.equals("stateAdded")){
	            updateVertAxis(0, true, true);
	            refresh(2 + 32);
	        }else if(propName.equals("border")){
	            refresh(8);
	        }else if(propName.equals("transition")){
	            refresh(8);
	        }else if(propName.equals("dual Color Background")){
	            refresh(56);
	        }else if(propName.equals("sort")){

                sort(evt.getOldValue(), evt.getNewValue());
            } else {
	        	updatePropView = false;
	        }
	        
	    } else if (source instanceof Range) {
            handleRangePropChanged(evt);
        } else if (source instanceof ChannelProperty && prop.getChannelProperties().contains(source)) {
            if ("fieldName".equals(propName) || 
            		"visible".equals(propName) ||
            		"discrete".equals(propName) || 
            		"expandable".equals(propName)) {
            	updateVertAxis(0, true, true);
            }
            // Resulting masks: 0x28 (40) for field name or hierarchy category, 0x2C (44) for
            // visibility, discrete or expandable, and 12 otherwise.
            int mask = 8;
            if ("fieldName".equals(propName)) {
	        	mask |= 0x20;
            }else if("hierarchyCategory".equals(propName)){
            	mask |= 0x20;
            }else if ("visible".equals(propName) ||
            		"discrete".equals(propName) || 
            		"expandable".equals(propName)) {
            	mask |= 0x24;
            }else{
            	mask |= 4;
	        }
            
            
	       if (mask != 0) {
                refresh(mask);
            }

        } else if (source instanceof EventPresentationProperty) {
            // only handle changes to field state props
            boolean found = false;
            for (Map.Entry<String, ArrayList<EventPresentationProperty>> entry : prop.getStateCategoryMap().entrySet()) {
                ArrayList<EventPresentationProperty> list = entry.getValue();
                // State properties are handled only if they belong to one of this pane's state
                // categories.
                if (list.contains(source)) {
                    found = true;
                    break;
                }
            }
            if (found) {
                handleStatePropChanged(evt);
            }
        } else {

            updatePropView = false;
        }

        if (updatePropView) {
            needRedraw = true;
            getViewPart().updatePropertiesView();
        } else {
            superpropertyChange(evt);
        }
    }

    private ArrayList<String> oldOrder = new ArrayList<String>();
    private HashMap<String, ArrayList<EventPresentationProperty>> oldStatesOrder = new HashMap<String, ArrayList<EventPresentationProperty>>();
    
    private void sort(Object oldValue, Object newValue) {
        String oldSorting = (String) oldValue;
        String newSorting = (String) newValue;

        ArrayList<ChannelProperty> channelProps = getProp().getChannelProperties();
        ArrayList<ChannelProperty> newProps = new ArrayList<ChannelProperty>();

        // oldOrder is recorded only when leaving the unsorted mode, so switching straight between
        // ascending and descending keeps the original order. Any other new mode restores that
        // order once it has been recorded.
        if (newSorting.equals(DVTGraphProperty.SORT_ASCENDING) || newSorting.equals(DVTGraphProperty.SORT_DESCENDING) || oldOrder.isEmpty()) {
            for (int i=0; i < channelProps.size(); i++){
                ChannelProperty cp = channelProps.get(i);
        
            newProps.add(cp);
            
            if (oldSorting.equals(DVTGraphProperty.SORT_NA)){
                oldOrder.add(cp.getFieldName());
            }
        }

        if (newSorting.equals(DVTGraphProperty.SORT_ASCENDING)) {
            // Names are compared ignoring case. Collections.sort is stable, so names differing
            // only in case keep their current relative order.
            Collections.sort(newProps, new Comparator<ChannelProperty>() {   
                @Override
                public int compare(ChannelProperty o1, ChannelProperty o2) {   
                  return (o1.getFieldName()).compareToIgnoreCase(o2.getFieldName());
                }   
              });
            
            // sort the states of expanded channels, keeping the unsorted order
            
            for (int i=0; i < channelProps.size(); i++){
                ChannelProperty cp = channelProps.get(i);
                if (cp.getExpandable()) {
                    ArrayList<EventPresentationProperty> epps = getProp().getStateCategory(cp.getStateCategoryName());
                    if (epps != null) {
                        if (oldSorting.equals(DVTGraphProperty.SORT_NA)) {
                            // The unsorted state list itself is kept, and a sorted copy replaces
                            // it in the map, so the kept list is never reordered.
                            oldStatesOrder .put(cp.getStateCategoryName(), epps);
                        }
                        
                        ArrayList<EventPresentationProperty> newEpps = new ArrayList<EventPresentationProperty>();
                        for (EventPresentationProperty epp : epps)
                            newEpps.add(epp);
                            
                        
                        Collections.sort(newEpps, new Comparator<EventPresentationProperty>() {   
                            @Override
                            public int compare(EventPresentationProperty o1, EventPresentationProperty o2) {
                              return o1.getLabel().compareToIgnoreCase(o2.getLabel());
                            }   
                          });
                        
                        getProp().getStateCategoryMap().put(cp.getStateCategoryName(), newEpps);
                    }
                }
            }
        } else if (newSorting.equals(DVTGraphProperty.SORT_DESCENDING)) {
            Collections.sort(newProps, new Comparator<ChannelProperty>() {   
                @Override
                public int compare(ChannelProperty o1, ChannelProperty o2) {   
                  return (o2.getFieldName()).compareToIgnoreCase(o1.getFieldName());
                }   
              });
            
            // sort the states of expanded channels, keeping the unsorted order
            
            for (int i=0; i < channelProps.size(); i++){
                ChannelProperty cp = channelProps.get(i);
                if (cp.getExpandable()) {
                    ArrayList<EventPresentationProperty> epps = getProp().getStateCategory(cp.getStateCategoryName());
                    if (epps != null) {
                        if (oldSorting.equals(DVTGraphProperty.SORT_NA)) {
                            oldStatesOrder .put(cp.getStateCategoryName(), epps);
                        }
                        
                        ArrayList<EventPresentationProperty> newEpps = new ArrayList<EventPresentationProperty>();
                        for (EventPresentationProperty epp : epps)
                            newEpps.add(epp);
                            
                        
                        Collections.sort(newEpps, new Comparator<EventPresentationProperty>() {   
                            @Override
                            public int compare(EventPresentationProperty o1, EventPresentationProperty o2) {
                              return o2.getLabel().compareToIgnoreCase(o1.getLabel());
                            }   
                          });
                        
                        getProp().getStateCategoryMap().put(cp.getStateCategoryName(), newEpps);
                    }
                }
            }
           
        }
        } else {
            // Restore the recorded order by case-sensitive name match. Channels added or renamed
            // since then are appended afterwards, in their current order.
            for (String channelName : oldOrder) {
                for (int i=0; i < channelProps.size(); i++) {
                    ChannelProperty cp = channelProps.get(i);
                    if (cp.getFieldName().equals(channelName)) {
                        newProps.add(cp);
                        break;
                    }                    
                }
            }
            
            for (int i=0; i < channelProps.size(); i++){
                ChannelProperty cp = channelProps.get(i);
                if (! newProps.contains(cp))
                    newProps.add(cp);

                if (cp.getExpandable() && oldStatesOrder.containsKey(cp.getStateCategoryName())) {
                    getProp().getStateCategoryMap().put(cp.getStateCategoryName(), oldStatesOrder .get(cp.getStateCategoryName()));
                }
            }
            
            // Both saved orders are dropped after a restore, so the next sort records a fresh
            // unsorted order.
            oldStatesOrder.clear();
            oldOrder.clear();
        }

        getProp().setChannelProperties(newProps);

        getViewPart().updatePropertiesView();
    }    
    
    
    @Override
    protected void handleIndicatorsPropsChanged(PropertyChangeEvent evt) {
        String propName = evt.getPropertyName();
        Object source = evt.getSource();

        if ("indicatorProps".equals(propName)) {
            updateVertAxis(0, true, true);
        } else if (source instanceof IndicatorProp && "onFieldName".equals(propName) || "fieldName".equals(propName)) {
            updateVertAxis(0, true, true);
        }
        // Every indicator event refreshes with mask 40, whether or not the axis was updated.
        refresh(40);
    }


	private void handleRangePropChanged(PropertyChangeEvent evt) {


        getTooltips().clear();

        String propName = evt.getPropertyName();
        Object source = evt.getSource();

        ArrayList<AxesProp> apList = getProp().getAxesProps();

        Range xRange = null;
        Range yRange = null;
        for (int i = 0; i < apList.size(); i++) {
            AxesProp p = apList.get(i);

            // The first axes pair whose X or Y range is the source wins, and the X axis is checked
            // before the Y axis.
            if (source == p.getXAxis().getRange()) {
                xRange = p.getXAxis().getRange();
                break;
            } else if (source == p.getYAxis().getRange()) {
                yRange = p.getYAxis().getRange();
                break;
            }
        }

        if (xRange != null) {
            if ("span".equals(propName) || "from".equals(propName)) {
                // Span and from changes include bit 1, so refresh revalidates the X range. A
                // rangeChange (24) leaves the range as it is.
                refresh(25);
            }

            if ("rangeChange".equals(propName)) {
                Display display = PlatformUI.getWorkbench().getDisplay();
                if (display == null || display.isDisposed())
                    return;  // we are shutting down
                

                refresh(24);
            }
        }

        if (yRange != null) {
            if ("rangeChange".equals(propName)) {
                Display display = PlatformUI.getWorkbench().getDisplay();
                if (display == null || display.isDisposed())
                    return;  // we are shutting down
                refresh(40);
            }
            // Y range events never reach notifyRangeChange.
            return;
        }    	
    	
        notifyRangeChange(evt);
    }    
    
    void handleStatePropChanged(PropertyChangeEvent evt) {
	    refresh(12);
    }

    private class DataListener extends PaneDataListener {

        DataListener(IPane p) {
            super(p);
        }
        
        
        boolean processingUpdate = false;

        @Override
        protected void doUpdate() {

            // Guards against re-entry while super.doUpdate runs. The flag is cleared before the
            // refresh is queued, so later updates are processed again.
            if (processingUpdate)
                return;

            processingUpdate = true;
            super.doUpdate();

            // 249 is 0xF9: bits 1, 8, 16, 32, 64 and 128. Bit 2 is added only while channel
            // discovery is on.
            int refreshMask = 249;

            if (DVTGraphPane.this.getProp().getChannelDiscovery()){            	
            	refreshMask |= 2;
            }
            
            processingUpdate = false;
            DVTGraphPane.this.refresh(refreshMask);
        }
        
        @Override
        public void onNewFormat(IDataProvider.IFormat fmt) {
        	DVTGraphProperty prop = DVTGraphPane.this.getProp(); 
        	// The field index is updated even when the display is gone, so it always matches the
        	// new format.
        	prop.updateFieldIndex();
        	
            Display display = PlatformUI.getWorkbench().getDisplay();
            if (display == null || display.isDisposed())
            {
            	return;  // we are shutting down            
            }
            
            
            display.asyncExec(new UIRunnable(DVTGraphPane.this.getControl())
            {
                @Override
                protected void doRun()
                {
                	DVTGraphPane.this.updateVertAxis(0, true, true);
                }
            });
            
            // 121 is 0x79: bits 1, 8, 16, 32 and 64, with bit 2 again only for channel discovery.
            int refreshMask = 121;
            if (DVTGraphPane.this.getProp().getChannelDiscovery()){            	
            	refreshMask |= 2;
            }            
            DVTGraphPane.this.refresh(refreshMask);
        }
        
        @Override
        public void onUpdate(Object ref, int iRecord, int hint) {
            // Hint 4 only refreshes the status bar. A record index of 0 or more triggers an update
            // only for hints 1, 2 and 3, while a negative index always does.
            if(hint == 4){
                DVTGraphPane.this.refreshStatusBarAsync();
                return;
            }
            
            if(iRecord >= 0 && (hint != 3) && (hint != 2) 
                    && (hint != 1))
                return;
            
            // The receive time is recorded before canUpdate, so it advances even while updates are
            // suppressed.
            DVTGraphPane.this.lastDataReceivedTime= System.currentTimeMillis();

            if (!canUpdate())
                return;
            
            DVTGraphPane.this.getProp().rebuildChannelPropertyTree();

            doUpdate();
        }

        @Override
        public void onReset() {
            DVTGraphPane.this.getTooltips().clear();
            MarkerContributor mc = (MarkerContributor)DVTGraphPane.this.getMarkerService()
                    .getMarkerContributor("measureMark");
            if (mc != null){
                mc.resetMarkers();
            }
            
            // remove discovered channel
            if (DVTGraphPane.this.getProp().getChannelDiscovery()) {
                // Auto-discovered channels are removed on the UI thread. Manually added channels
                // keep their order.
                PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable(){
                    @Override
                    public void run() {
                        ArrayList<ChannelProperty> manual = new ArrayList<ChannelProperty>();
                        for (ChannelProperty channelProperty : DVTGraphPane.this.getProp().getChannelProperties()) {
                            if (channelProperty.autoDiscovered)
                                continue;
                            manual.add(channelProperty);
                        }
                        DVTGraphPane.this.getProp().setChannelProperties(manual);
                    }
                });
            }
        }
    }

    @Override
    protected void registerInputListener() {
        if (dataListener == null) {
            dataListener = new DataListener(this);
        }
        ((IDataDecorator)input).setProperties(getProperties());
        getDataProvider().registerListener(input, dataListener);
    }
    
    @Override
    protected void refresh(int hint) {
        // A hint of -1 asks for a full refresh: the field index is rebuilt first and all bits 0x01
        // to 0x40 (127) are set.
        if (hint == -1) {
            getProp().updateFieldIndex();
            hint = 127;
        }

        final int hintMask = hint;
        // The pending mask is stored before the early returns, so a refresh skipped for a missing
        // control, input or display still leaves its mask pending. It replaces any earlier pending
        // mask rather than adding to it.
        refreshPending = hintMask;

        if (getControl() == null)
            return;

        if (getControl().isDisposed())
        {
            return;
        }

        if (getInput() == null)
            return;
        
        Display display = PlatformUI.getWorkbench().getDisplay();
        
        if (display == null || display.isDisposed())
        {
            return;  // we are shutting down            
        }

        display.asyncExec(new UIRunnable(getControl())
        {
            @Override
            protected void doRun()
            {
                // input may have been closed meanwhile
                if (DVTGraphPane.this.getInput() == null)
                    return;
                DVTGraphPane.this.getGraphAssistant().refreshAutoDiscovered();

                DVTGraphProperty prop = DVTGraphPane.this.getProp();
                if ((hintMask & 1) != 0) {
                    // update the range
                    double current = prop.getXRange().getCurrent();
                    // Bit 1 is cleared from the pending mask between invalidate and validate, so
                    // anything validate triggers no longer sees the X range as pending.
                    prop.getXRange().invalidate();
                    DVTGraphPane.this.refreshPending &= ~1;
                    prop.getXRange().validate();
                    if (DVTGraphPane.this.properties.getScrollLock()) {
                        // keep the scroll position while scroll lock is on
                        prop.getXRange().setCurrent(current, true);
                    }
                }

                DVTGraphPane.this.repaintPart(hintMask);
                DVTGraphPane.this.refreshStatusBar();
            }
        });
        
    }

	private Color shaded = null;

	/**
	 * Computed once and cached until the background colour changes.
	 */
	public Color getBackgroundShaded() {
		if (shaded != null)
			return shaded;
		final Color	b = getProp().getBackgroundColor();
		shaded = new Color(null, 
				getShade(b.getRed()), 
				getShade(b.getGreen()), 
				getShade(b.getBlue()));
		return shaded;
	}
	private int getShade(int color){
		// Shifts each channel 20 towards mid-range. Example: 255 becomes 235, 10 becomes 30, and
		// 20 becomes 40.
		if (color - 20 > 0)
			return color - 20;
		else
			return color + 20;
	}

    private Font smallFont = null;
    private Font regFont = null;


    private void setSmallFont(GC graphics) {
        // The regular font is captured from the first usable GC, and the 7 point copy is created
        // only once. Nothing is created while the GC is null or disposed.
        if (smallFont == null) {
            if (graphics == null || graphics.isDisposed())
                return;
            regFont = graphics.getFont();
            FontData[] fd = regFont.getFontData();
            for (int i = 0; i < fd.length; i++) {
                fd[i].setHeight(7);
            }
            smallFont = new Font(null, fd);
        }
        if (graphics == null || graphics.isDisposed()) {
            return;
        }

        graphics.setFont(smallFont);
    }

    private void setRegularFont(GC graphics) {
        if (graphics == null || graphics.isDisposed())
            return;

	    // Does nothing until setSmallFont has captured a regular font.
	    if (regFont != null)
            graphics.setFont(regFont);
    }
    
    //
    // return the default state rectangle heigth
    //
    public final int getStateStepMinorSize() {
    	// Cached once computed. The fallback of 5 is not cached, so a later call with a valid font
    	// measures again.
    	if( stepMinorSize > 0)
    		return stepMinorSize;
    	
    	final Font fnt = getSharedFont(0); 
    	if( fnt == null || fnt.isDisposed())
    		return 5;
        // "Ig" spans both ascender and descender, giving the full line height. It is never less
        // than 5.
        final Dimension dim = FigureUtilities.getStringExtents("Ig", fnt);
        stepMinorSize = Math.max(dim.height, 5); 
    	return stepMinorSize;	
    }    


    
    protected class HorzAxisFigure extends AxisFigure {

        String[] labelText;
        double[] labelPos;
        double[] tickPos;
        double lastStart;
        double lastEnd;
        int lastLeft;
        int lastRight;
        String lastFmt;
        boolean lastRelative;
        String lastScale;
        String displayUnit;
        String oldDisplayFormat = "";
        
        TooltipHelper tooltipHelper;
        Label tooltipFigure = new Label("Use the mouse wheel to adjust the width");
        
        public HorzAxisFigure() {
            super();
            tooltipHelper = new TooltipHelper(rootCanvas);
            // Instance initializers run before the constructor body, so the listener field is
            // already set here.
            addMouseMotionListener(mouseMotionListener);
        }
        
		private MouseMotionListener mouseMotionListener = new MouseMotionListener.Stub(){
			public void mouseHover(MouseEvent me) {
				Rectangle area = getValueClientArea(new Rectangle());
				Point absolute = getControl().toDisplay(new Point(me.x, me.y));
				// The tooltip appears only when hovering left of the value area.
				if (me.x < area.x) {
					tooltipHelper.displayToolTipNear(HorzAxisFigure.this, tooltipFigure, absolute.x, absolute.y);
				}
				
			}
		};
        
    }
}
