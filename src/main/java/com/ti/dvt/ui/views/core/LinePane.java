/*
 * Draws data-provider records as a line graph pane: per channel as connected or discrete lines,
 * vertical spikes or scatter markers, with striped or colour-keyed backgrounds, a grid, a
 * toggle-button legend and vertical axes with linear or log labels. Data events and property
 * changes lead to refresh(hint), which posts a UI runnable that revalidates x ranges (bit 1),
 * invalidates auto y ranges (bit 2) and repaints. A paint that cannot reuse the cached image
 * schedules a background DrawingJob that renders into an offscreen image and posts partial and
 * final repaints, which paintFigure blits before redrawing markers. A 500 ms timer task forces
 * redraws after idle scrolling.
 */
package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.DvtUIPlugin;
import com.ti.dvt.ui.internal.TooltipHelper;
import com.ti.dvt.ui.views.ValuePixel;
import java.util.ArrayList;
import java.util.HashMap;
import org.eclipse.draw2d.ActionEvent;
import org.eclipse.draw2d.ActionListener;
import org.eclipse.draw2d.Button;
import org.eclipse.draw2d.ButtonModel;
import org.eclipse.draw2d.Clickable;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FlowLayout;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.draw2d.MouseMotionListener;
import org.eclipse.draw2d.ToolbarLayout;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import com.ti.dvt.ui.internal.DropDownAction;
import com.ti.dvt.ui.views.AbstractDataProvider;
import com.ti.dvt.ui.views.HandlerRegistry;
import com.ti.dvt.ui.views.Marker;
import java.beans.PropertyChangeEvent;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.ui.help.IWorkbenchHelpSystem;
import com.ti.dvt.ui.internal.UIRunnable;
import com.ti.dvt.ui.views.IDataDecorator;
import com.ti.dvt.ui.views.IDataProvider;
import com.ti.dvt.ui.views.IPane;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import com.ti.dvt.ui.internal.FmtUtil;
import com.ti.dvt.ui.internal.NumUtil;
import com.ti.dvt.ui.units.UnitConversion;
import java.util.TreeMap;
import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.swt.graphics.Font;
import com.ti.dvt.ui.Utils;
import java.util.LinkedList;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.graphics.Color;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.draw2d.geometry.PointList;
import java.util.Iterator;
import org.eclipse.draw2d.geometry.Point;

/**
 * Extends LineBasePane with the drawing figure, legend and vertical axes of a line graph. The
 * outer fields below are shared by the inner figures, the background job and the data listener, so
 * their flags coordinate work between the UI thread and the job thread.
 */
public class LinePane extends LineBasePane {
	
	/**
	 * Running maximum of plotted y values, indexed by the channel's axes number minus one (0 or
	 * 1); -Double.MAX_VALUE marks it unset. updateAutoRange seeds both entries with one padded
	 * data maximum, and scatter drawing raises the entry for its axes. Channel, bound and reset
	 * events put the sentinel back.
	 */
	private double max[] = {-Double.MAX_VALUE,-Double.MAX_VALUE}; // maximum x[0] and y[1] in all channels
 	/**
 	 * Running minimum paired with max, with Double.MAX_VALUE as the unset value; updateAutoRange
 	 * treats an axes slot as usable only when neither entry holds its sentinel.
 	 */
 	private double min[] = {Double.MAX_VALUE,Double.MAX_VALUE};// minimum x[0] and y[1] in all channels

	protected GridLineAction gridLinesAction;
	protected DrawAsDropDownAction drawAsAction;
	/**
	 * When true, updateAutoRange returns at once. It is cleared when the running extremes move
	 * away from the ones applied last time, when refresh finds an automatic y range (hint bit 2),
	 * and by resetScale. updateAutoRange sets it again once it has applied usable extremes.
	 */
	boolean autoRangeValid = true;
	static HashMap<String, ImageData> scatterImageData = new HashMap<String, ImageData>();

	/**
	 * Returned by getGraphAssistant; refresh asks it to refresh auto-discovered channels on every
	 * pass, and connectMarkerService takes its marker content.
	 */
	LineBaseGraphAssistant assistant = new LineBaseGraphAssistant(this);
	/**
	 * Set on the UI thread by the drawing job, after a partial or a finished image, to ask
	 * paintFigure for one blit of the current image without starting another job; paintFigure
	 * clears it.
	 */
	boolean readyToPaint = false;
	/**
	 * Updated by every paint and by DrawingCorrectionTask; while it is false, paintFigure draws
	 * nothing and the task polls the control until it becomes visible.
	 */
	boolean controlVisible = false;
	/**
	 * Time of the last update with hint 2; the correction task waits until 500 ms have passed
	 * since then before forcing a redraw for a moved range.
	 */
	double lastDataReceivedTime = 0.0;
	/**
	 * x-range position at the last paint that went past the one-shot blit; DrawingCorrectionTask
	 * compares against it to detect scrolling.
	 */
	double lastCurrent = 0.0;
	/**
	 * y-range position saved alongside lastCurrent for the same comparison.
	 */
	double lastCurrentY = 0.0;
	/**
	 * Flow container of per-channel toggle buttons, created by the LegendFigure constructor and
	 * rebuilt by its doUpdate and by onReset.
	 */
	Figure colorCodes;
	
	 /**
	  * Self-rescheduling 500 ms timer task started by the DataFigure constructor. It reads the
	  * range positions on the timer's thread and runs all figure work through syncExec on the UI
	  * thread.
	  */
	 public class DrawingCorrectionTask implements Runnable {
		 public void run() {
			 double current = getProp().getXRange().getCurrent();
			 double currentY = getProp().getYRange().getCurrent();
			 double now = System.currentTimeMillis();
			 // While the control is not known to be visible, each tick checks visibility on the UI
			 // thread and, once the control shows, repaints the data and the rebuilt legend, so a
			 // pane hidden during updates catches up.
			 if((!controlVisible && getControl() != null && !getControl().isDisposed())){
				 Display.getDefault().syncExec(new Runnable(){
					 public void run(){
						 controlVisible = getControl().getVisible();
						 if(controlVisible){
							 dataFigure.repaint();
							 legendFigure.doUpdate();
							 legendFigure.repaint();
						 }
					 }
				 });
			 }else if(((current != lastCurrent || currentY != lastCurrentY) && now - lastDataReceivedTime > 500) || isTestEnabled()){
				 Display.getDefault().syncExec(new Runnable(){
					 public void run(){
						 needRedraw = true;
						 dataFigure.repaint(); 
					 }
				 });
			 }
			 // Rescheduling stops once the control is gone or disposed, which ends the loop.
			 if(getControl() != null && !getControl().isDisposed())
				 DvtUIPlugin.getDefault().getWorkbench().getDisplay().timerExec(500,this);
		 }
	 }

	 /**
	  * Legend stacked vertically: the marker figure on top, then colorCodes, whose horizontal flow
	  * wraps the channel buttons onto several rows.
	  */
	 protected class LegendFigure extends GraphPane.LegendFigure {
		LegendFigure() {
	 		super();
	 		setLayoutManager(new ToolbarLayout());
	 		add(createMarkerFigure());
	 		add(colorCodes = new Figure());
	 		FlowLayout l = new FlowLayout(true);
	 		l.setMinorSpacing(1);
	 		colorCodes.setLayoutManager(l);
	 	}
	 	
	 	/**
	 	 * Height needed to show every button row: the bottom edge of the last button's client
	 	 * area, since the flow places it last. Example: last button at y=22 with height 18 gives
	 	 * 40. Without buttons the minimum height is returned.
	 	 */
	 	int getPreferedHeight() {
	 		int minimumHeight = getMinHeight();
	 		if( colorCodes == null || colorCodes.getChildren() == null ) {
	 			return minimumHeight;
	 		}
	 		int numChildren = colorCodes.getChildren().size();
	 		if(numChildren == 0) return minimumHeight;
	 		Rectangle lastChild = ((Figure)colorCodes.getChildren().get(numChildren-1)).getClientArea();
	 		return lastChild.y + lastChild.height;
	 	}

		/**
		 * Lazily fixes the inherited minHeight at 20 pixels the first time it is asked; a value
		 * already above zero is kept.
		 */
		int getMinHeight() {
			if(minHeight > 0) return minHeight;
			return minHeight = 20;
		}
		/**
		 * Resyncs with the channel list: drops all old buttons and creates one per channel in list
		 * order, each button's selection mirroring the channel's toggle.
		 */
		protected void doUpdate() {
			super.doUpdate();
			// Rebuild one toggle button per channel
			if(colorCodes.getChildren().size()>0) 
				colorCodes.removeAll();

			ArrayList<ChannelProp> fieldProps = getProp().getChannelProps(true);
			int count = fieldProps.size();
            for (int i = 0; i < count; i++)
            {
                final ChannelProp fp = fieldProps.get(i);
        		// Caption is the channel name padded with one space on each side, or the field
        		// name when the channel name is empty.
        		final Button l = new Button(" "+
        				(fp.getChannelName().length()==0?fp.getFieldName():fp.getChannelName())+" "
        		);
                l.setForegroundColor(fp.getForegroundColor());
                // The model always answers the channel as user data and stores the channel
                // whatever is passed to setUserData, so the button stays bound to its channel.
                l.setModel(new ButtonModel() {
					public Object getUserData() {
						return fp;
					}
					public void setUserData(Object data) {
						super.setUserData(fp);
					}
                });
                // Toggle style keeps the pressed state; drawing code reads the channel's toggle to
                // draw a selected channel with a 2-pixel line.
                l.setStyle(Clickable.STYLE_TOGGLE | Clickable.STYLE_BUTTON);
                l.setSelected(fp.getToggle());
                l.setBackgroundColor(getBackgroundShaded());

    			l.addActionListener(new ActionListener() {

					// Copies the button state into the channel (a disabled button counts as off),
					// marks the cached image stale and calls refresh(8). 8 has neither bit 1 nor
					// bit 2 set, so ranges are not recomputed; the part is only repainted.
					public void actionPerformed(ActionEvent event) {
						if(l.isSelected() && l.isEnabled())
							fp.setToggle(true);
						else
							fp.setToggle(false);
						needRedraw = true;
						LinePane.this.refresh(8);
					} 
					
                });
    			colorCodes.add(l);
            }
	 	}

	}
	
	/**
	 * Cleared by drawImage while drawInputData runs and set again afterwards, on cancel and when
	 * the job ends. onUpdate ignores data events while it is false, so new data does not start an
	 * update in the middle of a draw, and drawBackground paints stripes only while it is true.
	 */
	boolean drawFromScratch = true;
	/**
	 * Forces the next paintFigure to rebuild the image instead of reusing it. Property, scroll,
	 * legend and label-width changes set it, and a rebuild clears it at its start, so a request
	 * arriving during the rebuild survives for the next paint.
	 */
	boolean needRedraw = false;
	/**
	 * Shared by the data figure and every vertical axis figure: a press while the resize cursor
	 * shows starts a label-width drag, and a release or a hover ends it.
	 */
	boolean dragging = false;
	/**
	 * West-east resize cursor shown near the label edge; a press compares the current cursor with
	 * the figure's normal cursor to decide whether to drag.
	 */
	final Cursor sizeCursor = new Cursor(Display.getDefault(), SWT.CURSOR_SIZEWE);

	/**
	 * Owns the offscreen plot image. paintFigure chooses between blitting the image and rebuilding
	 * it, switchImage starts a DrawingJob, and the job calls drawImage, which runs the background,
	 * grid and per-style data methods below.
	 */
	protected class DataFigure extends GraphPane.DataFigure {
		/**
		 * Latest job started by switchImage. It is cancelled when the figure is removed or when a
		 * new rebuild starts while it runs, and the drawing loops call its drawPartial.
		 */
		DrawingJob drawingJob = null;
		
		/**
		 * One x-axis colour band found by drawBackgroundColor: index is the x value of the record
		 * that ended the band, fromPixel and toPixel bound it, name is the colour-field text and
		 * rgb its colour.
		 */
		public class BackgroundInfo{
			double index;
			int fromPixel;
			int toPixel;
			RGB rgb;
			String name;
			public String toString(){
				return  index+":"+fromPixel+"->"+toPixel+"\t"+rgb+"\t"+name;
			}
		}
		
		/**
		 * Written at the end of drawBackgroundColor and read by mouseHover to name the band under
		 * the pointer in a tooltip; null until the first colour-field draw.
		 */
		BackgroundInfo backgrounds[]; // cached background colors of x-axis in pixel coordinate	
		TooltipHelper tooltipHelper;

		Label tooltipFigure = new Label("tooltip");
		/**
		 * Cursor at construction time; any other cursor at press time means the resize cursor is
		 * up and a drag begins.
		 */
		Cursor normalCursor = getCursor(); 
		
		public DataFigure() {
			super();
			addMouseMotionListener(mouseMotionListener);
			tooltipHelper = new TooltipHelper(rootCanvas);
			// A press counts as a drag only when hover has already switched to the resize cursor;
			// release restores the normal cursor and ends the drag.
			addMouseListener(new MouseListener.Stub() {
				public void mousePressed(MouseEvent event) {
					if(getCursor() != null && !getCursor().equals(normalCursor)){
						dragging = true;
					}else{
						dragging = false;
					}
				}
				public void mouseReleased(MouseEvent event) {
					setCursor(normalCursor);
					dragging = false;
				}
			});
			// Starts the DrawingCorrectionTask loop; each data figure starts its own.
			DvtUIPlugin.getDefault().getWorkbench().getDisplay().timerExec(500,new DrawingCorrectionTask());
			
		}

		
		private MouseMotionListener mouseMotionListener = new MouseMotionListener.Stub() {

			// Shows the resize cursor when the pointer is less than 10 pixels right of the client
			// area's left edge, then looks for a colour band under the pointer to name in a
			// tooltip.
			public void mouseHover(MouseEvent me) {		
				final Rectangle clientArea = getClientArea();
				dragging = false;
				if(me.x - clientArea.x < 10){
					setCursor(sizeCursor);
				}else {
					setCursor(normalCursor);
				}
				if(backgrounds == null || backgrounds.length == 0) return;
				for(BackgroundInfo backgroundInfo: backgrounds){
					// The first band whose inclusive pixel span holds the pointer wins; the
					// tooltip is placed 15 pixels right of and 18 pixels below the pointer,
					// converted to display coordinates.
					if(me.x >= backgroundInfo.fromPixel && me.x <= backgroundInfo.toPixel){
						tooltipFigure.setText(backgroundInfo.name);
						org.eclipse.swt.graphics.Point absolute = getControl().toDisplay(new org.eclipse.swt.graphics.Point(me.x,me.y));
						tooltipHelper.displayToolTipNear(DataFigure.this, tooltipFigure, absolute.x +15, absolute.y +18);
						break;
					}					
				}
			}
			// Last drag x; 0 means no earlier sample, so the first drag event only records its
			// position.
			int prevX = 0;
			// Changes the first axes' y-label width by the horizontal movement between drag
			// events, clamped to 0 through the client area's right edge. Example: width 60,
			// pointer moves from 100 to 105, width becomes 65. A stored width of -1 means none is
			// set, so the first vertical axis figure's preferred room is the starting width.
			public void mouseDragged(MouseEvent me){
				if(!dragging)  return;
				int labelWidth = ((AxesProp) getProp().getAxesProps().get(0)).getYAxis().getLabelWidth(); 
				if(labelWidth == -1) labelWidth = vertAxisFigure.get(0).preferredRoom;
				if(prevX == 0){
					prevX = me.x;
					return;
				}
				int diff = me.x - prevX;
				prevX = me.x;
				setCursor(sizeCursor);		
				final Rectangle clientArea = getClientArea();
    			int l = Math.max(0, labelWidth + diff);
    			l = Math.min(l , clientArea.right()); 
    			((AxesProp) getProp().getAxesProps().get(0)).getYAxis().setLabelWidth(l);
				// The label width changes the plot layout, so the cached image must not be reused.
				needRedraw = true;
				
				dataFigure.repaint();
				me.consume();
			}
		};
		
		// Cancels any pending drawing job when the figure is removed
		@Override
		public void removeNotify() {
			// Cancelling both the job and its monitor makes the drawing loops stop at their next
			// isCanceled check, so no drawing continues for a figure that is no longer shown.
			super.removeNotify();
			if( drawingJob != null ) {
			    drawingJob.cancel();
				drawingJob.cancelMonitor();
			}
		}
				
		public boolean supportHorzZoom() {
			return true;
		}

		public boolean supportVertZoom() {
			return true;
		}

		/**
		 * Both zoom directions are offered, but vertical zoom is not the default one.
		 */
		public boolean isVertZoomDefault() {
			return false;
		}
		
		/**
		 * Sets both value-to-pixel mappers for one draw: x always from the first axes' x axis,
		 * shared by every channel, and y from the given axes. Each maps its
		 * current..current+extent value span onto the area's pixel span with the axis scale and
		 * direction. Example: x current 100, extent 50, area x 0..400 maps 100 to pixel 0 and 150
		 * to pixel 400.
		 */
		private boolean initValuePixel(AxesProp axesProp, Rectangle area, ValuePixel xvp, ValuePixel yvp) {
			if( axesProp == null ) {
				return false;
			}
			AxisProp xap = ((AxesProp) getProp().getAxesProps().get(0)).getXAxis(); 
			AxisProp yap = axesProp.getYAxis();
			Range xRange = xap.getRange();
			Range yRange = yap.getRange();
			// Comparing current with current+extent rejects a zero extent and also one too small
			// to change current in floating point; an empty area is rejected too, and callers skip
			// drawing on false.
			if (xRange.getCurrent() == xRange.getCurrent() + xRange.getExtent() || area.width == 0 ||
				(yRange.getCurrent() == yRange.getCurrent() + yRange.getExtent()) || area.height == 0)
			{
				DvtUIPlugin.trace("initValuePixel returning false");
				return false;
			}
			boolean rc1 = xvp.setEnds(xRange.getCurrent(),
					xRange.getCurrent() + xRange.getExtent(),
					area.x,
					area.right(), xRange.getIncreasing(), xap.getScale());
			boolean rc2 = yvp.setEnds(yRange.getCurrent(),
					yRange.getCurrent() + yRange.getExtent(),
					area.y,
					area.bottom(), yRange.getIncreasing(), yap.getScale());
			if( rc1 && rc2 ) {
				return true;
			}
			return false;
		}

		/**
		 * Item range drawn by the last rebuild, compared with the current range to decide whether
		 * the image can be reused.
		 */
		int oldItemStartEnd[] = new int[2];

		/**
		 * Offscreen plot image, replaced by DrawingJob.run and by drawBackground; each replaced
		 * image goes to imagesToDispose instead of being disposed at once.
		 */
		Image dataFigureImage = null;
		/**
		 * GC drawing into the current image, created by DrawingJob.run and disposed together with
		 * its image when that image leaves imagesToDispose.
		 */
		GC gc=null;

		/**
		 * Three paths: a one-shot blit asked for by the drawing job, a blit of the cached image
		 * when nothing it depends on changed, and a rebuild that paints stripes, starts a
		 * DrawingJob and shows whatever image exists meanwhile.
		 */
		protected void paintFigure(Graphics graphics) {
			// Nothing is drawn while the control is hidden; the correction task repaints once it
			// shows again.
			controlVisible = getControl().isVisible();
			if(!controlVisible) return;
			// readyToPaint asks for exactly one paint of the existing image, without rebuilding
			// it; the flag is cleared before returning. An image made before a redraw was asked for, or
			// before the plot area moved or changed size, is not drawn: the paint goes on to the cache
			// check below.
			if(readyToPaint && !needRedraw && oldLeft == getClientArea().x && oldTop == getClientArea().y
					&& oldRight == getClientArea().right() && oldBottom == getClientArea().bottom()){
				readyToPaint = false;
				if(dataFigureImage != null && !dataFigureImage.isDisposed()){
					// The image is drawn from a fresh copy of its pixel data, taken on the UI
					// thread while the job may still be drawing into the original; the copy is
					// disposed right after use.
					ImageData imageData = dataFigureImage.getImageData();
					Image imageToDraw = new Image(Display.getDefault(),imageData);
					graphics.drawImage(imageToDraw, 0, 0); 
					imageToDraw.dispose();
					// re-draw markers
					getMarkerService().drawMarkers(graphics, getClientArea());
					// Test mode publishes, per channel, the x and y values of at most 10000 items
					// from the start of the visible range as the testable properties xData and
					// yData.
					if(isTestEnabled()) {
						ArrayList<ChannelProp> fieldProps = getProp().getChannelProps(true);
						int size = itemStartEnd[1] - itemStartEnd[0];
						double[][] x = new double[fieldProps.size()][];
						double[][] y = new double[fieldProps.size()][]; 
						for(int i = 0; i < fieldProps.size();i++ ) {
							LineFieldProp fp = (LineFieldProp)fieldProps.get(i);
							int fieldIndex = fp.getFieldIndex();
							if(size > 10000)
								size = 10000;
							x[i] = new double[size];
							y[i] = new double[size];
							if(itemStartEnd.length == 2) {
								for(int s = itemStartEnd[0]; s < itemStartEnd[0] + size; s++) {
									x[i][s-itemStartEnd[0]] = getDataProvider().
										getValue(input, s, getProp().getXFieldIndex());
									y[i][s-itemStartEnd[0]] = getDataProvider().
										getValue(input, s, fieldIndex);
								}
							}
						}
						updateTestableProperty("xData", x);
						updateTestableProperty("yData", y);
					}
					// One pending end-refresh, counted by onDiscontinuity, is reported per
					// delivered image, and the count is lowered.
					if( endRefreshListener != null ) {
						DvtUIPlugin.trace("end refresh pending = "+endrefresh_pending);
						if( endrefresh_pending > 0 ) {
							endRefreshListener.onEndRefresh();
							endrefresh_pending--;
						}
					}
				}
				readyToPaint = false;
				return;
			}
			// The superclass paint runs first; the item range and range positions are then re-read
			// so the cache check and the correction task see the current state.
			super.paintFigure(graphics);
			TimeSeqRange xRange = (TimeSeqRange) ((AxesProp) getProp().getAxesProps().get(0)).getXAxis().getRange();
			lastCurrent = xRange.getCurrent();
			lastCurrentY = getProp().getYRange().getCurrent();
			xRange.getItemStartEnd(itemStartEnd);
			Rectangle clientArea = getClientArea();
			// The cached image is reused only when the visible item range, the client area's
			// corners and needRedraw are all unchanged and an image exists; any of
			// these changing forces a full rebuild through switchImage.
			if( itemStartEnd[0] == oldItemStartEnd[0] && 
				itemStartEnd[1] == oldItemStartEnd[1] && 
				oldLeft == clientArea.x && oldTop == clientArea.y &&
				oldBottom == clientArea.bottom() &&
				oldRight == clientArea.right() &&
				dataFigureImage != null && !needRedraw ) {
				ImageData imageData = dataFigureImage.getImageData();
				Image imageToDraw = new Image(Display.getDefault(),imageData);
           		graphics.drawImage(imageToDraw, 0, 0); 
				imageToDraw.dispose();
				// re-draw markers
				getMarkerService().drawMarkers(graphics, getClientArea());
				if(isTestEnabled()) {
					ArrayList<ChannelProp> fieldProps = getProp().getChannelProps(true);
					int size = itemStartEnd[1] - itemStartEnd[0];
					double[][] x = new double[fieldProps.size()][];
					double[][] y = new double[fieldProps.size()][]; 
					for(int i = 0; i < fieldProps.size();i++ ) {
						LineFieldProp fp = (LineFieldProp)fieldProps.get(i);
						int fieldIndex = fp.getFieldIndex();
						if(size > 10000)
							size = 10000;
						x[i] = new double[size];
						y[i] = new double[size];
						if(itemStartEnd.length == 2) {
							for(int s = itemStartEnd[0]; s < itemStartEnd[0] + size; s++) {
								x[i][s-itemStartEnd[0]] = getDataProvider().
									getValue(input, s, getProp().getXFieldIndex());
								y[i][s-itemStartEnd[0]] = getDataProvider().
									getValue(input, s, fieldIndex);
							}
						}
					}
					updateTestableProperty("xData", x);
					updateTestableProperty("yData", y);
				}
				if( endRefreshListener != null ) {
					DvtUIPlugin.trace("end refresh pending = "+endrefresh_pending);
					if( endrefresh_pending > 0 ) {
						endRefreshListener.onEndRefresh();
						endrefresh_pending--;
					}
				}
			} else {
				// A rebuild is needed: the flag is cleared before the work so a request made
				// meanwhile keeps its effect.
				needRedraw  = false;
				// Kept for switchImage, whose drawBackground paints the stripes straight onto this
				// paint's graphics.
				this.graphics = graphics;
				switchImage();
				// Recorded at once, so later paints with the same range reuse whatever image the
				// job delivers.
				oldItemStartEnd[0]= itemStartEnd[0];				
				oldItemStartEnd[1]= itemStartEnd[1];
				try{
					// Shows whatever image exists right now: the fresh stripe image when
					// drawBackground made one, the previous result, or what the new job has drawn
					// so far. The finished image arrives later through readyToPaint.
					if(dataFigureImage != null && !dataFigureImage.isDisposed()){
						ImageData imageData = dataFigureImage.getImageData();
						Image imageToDraw = new Image(Display.getDefault(),imageData);
						graphics.drawImage(imageToDraw, 0, 0); 
						imageToDraw.dispose();
						if(isTestEnabled()) {
							ArrayList<ChannelProp> fieldProps = getProp().getChannelProps(true);
							int size = itemStartEnd[1] - itemStartEnd[0];
							double[][] x = new double[fieldProps.size()][];
							double[][] y = new double[fieldProps.size()][]; 
							for(int i = 0; i < fieldProps.size();i++ ) {
								LineFieldProp fp = (LineFieldProp)fieldProps.get(i);
								int fieldIndex = fp.getFieldIndex();
								if(size > 10000)
									size = 10000;
								x[i] = new double[size];
								y[i] = new double[size];
								if(itemStartEnd.length == 2) {
									for(int s = itemStartEnd[0]; s < itemStartEnd[0] + size; s++) {
										x[i][s-itemStartEnd[0]] = getDataProvider().
											getValue(input, s, getProp().getXFieldIndex());
										y[i][s-itemStartEnd[0]] = getDataProvider().
											getValue(input, s, fieldIndex);
									}
								}
							}
							updateTestableProperty("xData", x);
							updateTestableProperty("yData", y);
						}
						if( endRefreshListener != null ) {
							DvtUIPlugin.trace("end refresh pending = "+endrefresh_pending);
							if( endrefresh_pending > 0 ) {
								endRefreshListener.onEndRefresh();
								endrefresh_pending--;
							}
						}
					}
				}catch(Exception e){
					
				}
				// Markers, the stored geometry and the indicator are updated only on this path;
				// the geometry feeds both cache checks.
				getMarkerService().drawMarkers(graphics, clientArea);
				
				oldBottom = clientArea.bottom();
				oldRight = clientArea.right();
				oldLeft = clientArea.x;
				oldTop = clientArea.y;
				
				drawIndicator(graphics, clientArea, getDataProvider(), itemStartEnd[0], itemStartEnd[1], getProp().getXFieldIndex(), 5, 21);
				drawMarkers(graphics, clientArea, getDataProvider(), itemStartEnd[0], itemStartEnd[1], getProp().getXFieldIndex(), 5, 21);
			} 
		}
		int oldBottom = 0;

		int oldRight = 0;

		int oldLeft = 0;

		int oldTop = 0;
		
		Graphics graphics;

		/**
		 * Paints the stripes, then makes sure a drawing job will render the image. The image is as
		 * wide as the value area's right edge and as tall as the client bottom plus the value area
		 * height. Example: right 500, bottom 300, value height 280 give 500 by 580.
		 */
		private void switchImage() {
			Rectangle clientArea = this.getClientArea();
			Rectangle area = getValueClientArea(new Rectangle());
			org.eclipse.swt.graphics.Rectangle swtClientArea = new org.eclipse.swt.graphics.Rectangle(0, 0, area.right(),
					clientArea.bottom() + area.height);
			drawBackground(this.graphics, swtClientArea);
			boolean scheduleIt = true;
			// A running job is cancelled and replaced; a job still waiting to start is kept, so
			// bursts of paints collapse into one pending job, which keeps the size it was given.
			// In every other state a new job is scheduled.
			if (drawingJob != null)
				if (drawingJob.getState() == Job.RUNNING) {
					drawingJob.cancel();
					drawingJob.cancelMonitor();

					if (drawingJob.progressMonitor != null) {
						while (!drawingJob.progressMonitor.isCanceled() && drawingJob.progressMonitor != null) {
							drawingJob.cancelMonitor();
						}
					}
				} else if (drawingJob.getState() == Job.WAITING)
					scheduleIt = false;
			if (scheduleIt) {
				drawingJob = new DrawingJob("Drawing " + getProp().getTitle());
				drawingJob.setSwtClientArea(swtClientArea);
				drawingJob.schedule();
			}

		}

		/**
		 * Background Eclipse job, hidden from the user and run at long-job priority, that renders
		 * one plot image.
		 */
		class DrawingJob extends Job {
			public DrawingJob(String name) {
				super("");
				setUser(false);
				setPriority(Job.LONG);
			}

			/**
			 * Size of the image run creates, set by switchImage before scheduling.
			 */
			org.eclipse.swt.graphics.Rectangle swtClientArea = null;
			/**
			 * Monitor of the current run; null until run starts, so cancelling before then only
			 * cancels the job itself.
			 */
			IProgressMonitor progressMonitor = null;

			void setSwtClientArea(org.eclipse.swt.graphics.Rectangle swtClientArea) {
				this.swtClientArea = swtClientArea;
			}

			/**
			 * Marks the run's monitor cancelled so the drawing loops return at their next check,
			 * and lets onUpdate accept data again through drawFromScratch.
			 */
			void cancelMonitor() {
				if (progressMonitor == null)
					return;
				progressMonitor.setCanceled(true);
				drawFromScratch = true;
			}

			/**
			 * Job hook invoked by cancel(); for a run already in progress it does the same as
			 * cancelMonitor.
			 */
			protected void canceling() {
				if (progressMonitor == null)
					return;
				progressMonitor.setCanceled(true);
				drawFromScratch = true;
			}

			boolean imageReady = true;
			/**
			 * firstTimeStamp is when the job object was made, just before scheduling;
			 * lastTimeStamp moves forward after each partial repaint.
			 */
			long lastTimeStamp = System.currentTimeMillis();
			long firstTimeStamp = System.currentTimeMillis();

			/**
			 * Called for each item by the drawing loops. It shows the unfinished image only once
			 * the pane's refresh period has passed since the job was made, and only when the last
			 * partial repaint ran at least 100 ms ago. Example: with a refresh period of 1000 ms
			 * the first partial view of a long draw appears after about a second.
			 */
			public void drawPartial() {
				if (progressMonitor == null || progressMonitor.isCanceled())
					return;
				long currentTimeStamp = System.currentTimeMillis();
				if (currentTimeStamp - firstTimeStamp < getProp().getRefreshPeriod())
					return;
				if ((currentTimeStamp - lastTimeStamp) < 100)
					return;
				imageReady = false;
				// readyToPaint makes the next paintFigure blit the image as it is instead of
				// starting another job.
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						readyToPaint = true;
						repaint();
						imageReady = true;
						lastTimeStamp = System.currentTimeMillis();
					}
				});

			}

			int i = 0;

			/**
			 * Creates the image and its GC, draws through drawImage with this run's monitor, then
			 * posts a repaint; a cancelled run returns CANCEL_STATUS without posting one.
			 */
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				progressMonitor = monitor;
				int factor = 1;
				// Total work is the number of visible items; each drawing loop reports one unit
				// per item.
				monitor.beginTask("started", (itemStartEnd[1] - itemStartEnd[0]) * factor);
				// The old image and its GC join the disposal queue. Entries leave from the head
				// only while more than three are queued and the head was queued over 1500 ms ago;
				// a younger head ends the pass. Example: five queued, oldest 2 s old, next 1 s
				// old: one is disposed and four remain.
				if (dataFigureImage != null) {
					imagesToDispose.addLast(new ImageInfo(dataFigureImage, gc));
					while (imagesToDispose.size() > 3) {
						ImageInfo imageInfo = imagesToDispose.getFirst();
						if (imageInfo.timestamp < (System.currentTimeMillis() - 1500)) {
							try {
								imageInfo = imagesToDispose.removeFirst();
								imageInfo.image.dispose();
								imageInfo.gc.dispose();
								imageInfo = null;
							} catch (Exception e) {
							}
						} else
							break;
					}
				}
				// The new image becomes the shared current image at once, so partial repaints can
				// already show it.
				dataFigureImage = new Image(Display.getDefault(), swtClientArea.width, swtClientArea.height);
				gc = new GC(dataFigureImage);
				DataFigure.this.drawImage(gc, swtClientArea, progressMonitor);
				drawFromScratch = true;
				if (monitor.isCanceled()) {
					progressMonitor.setCanceled(true);
					return Status.CANCEL_STATUS;
				}
				drawFromScratch = true;
				// On the UI thread, asks for one blit of the finished image, repainting only when
				// the figure is showing.
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						readyToPaint = true;
						if (DataFigure.this.isShowing())
							repaint();
						drawFromScratch = true;
					}
				});
				return Status.OK_STATUS;
			}
		}

		/**
		 * Images and GCs waiting for disposal, oldest first, filled by drawBackground on the UI
		 * thread and by DrawingJob.run on the job thread.
		 */
		LinkedList<ImageInfo> imagesToDispose = new LinkedList<ImageInfo>();

		/**
		 * Queue entry pairing an image with a GC and the time it was queued.
		 */
		class ImageInfo {
			Image image;
			Long timestamp;
			GC gc;

			ImageInfo(Image image, GC gc) {
				this.image = image;
				this.timestamp = System.currentTimeMillis();
				this.gc = gc;
			}
		}

		/**
		 * Only with a dual-colour background and while no data draw is in progress: paints
		 * alternating 20-pixel bands, shaded first, onto the paint's graphics, then makes a new
		 * current image with the same bands, which paintFigure blits right away. Example: height
		 * 580 gives 29 bands.
		 */
		private void drawBackground(Graphics graphics, org.eclipse.swt.graphics.Rectangle swtClientArea) {
			if (!getProp().isDualColorBackGround())
				return;
			if (!drawFromScratch)
				return;
			Color backGround = getProp().getBackgroundColor();
			boolean b = true;
			int spacing = 20;
			for (int y = 0; y < swtClientArea.height; y += spacing) {
				if (b)
					graphics.setBackgroundColor(getProp().getBackgroundShaded());
				else
					graphics.setBackgroundColor(backGround);
				b = !b;
				graphics.fillRectangle(swtClientArea.x, y, swtClientArea.width, spacing);
			}
			graphics.setBackgroundColor(backGround);
			// The replaced image is queued with the GC field, while the new image's own GC is
			// disposed here once the bands are drawn.
			if (dataFigureImage != null)
				imagesToDispose.addLast(new ImageInfo(dataFigureImage, this.gc));
			dataFigureImage = new Image(Display.getDefault(), swtClientArea.width, swtClientArea.height);
			GC gc = new GC(dataFigureImage);
			b = true;
			for (int y = 0; y < swtClientArea.height; y += spacing) {
				if (b)
					gc.setBackground(getProp().getBackgroundShaded());
				else
					gc.setBackground(backGround);
				b = !b;
				gc.fillRectangle(swtClientArea.x, y, swtClientArea.width, spacing);
			}
			gc.dispose();

		}

		/**
		 * Body of a drawing job: reads the visible item range, updates the auto range, fills the
		 * background, then draws the grid, any colour backgrounds and the data. Each step checks
		 * that the GC is still usable and stops quietly otherwise.
		 */
		private void drawImage(GC graphics, org.eclipse.swt.graphics.Rectangle swtClientArea, IProgressMonitor monitor) {
			LineProp prop = getProp();
			TimeSeqRange xRange = (TimeSeqRange) ((AxesProp) getProp().getAxesProps().get(0)).getXAxis().getRange();
			xRange.getItemStartEnd(itemStartEnd);
			AbstractDataProvider dataProvider = getDataProvider();
			// Auto y ranges are brought up to date before the mappers are set, so this draw uses
			// them.
			updateAutoRange(dataProvider, false);
			Rectangle clientArea = getClientArea();
			Color backGround = getProp().getBackgroundColor();
			if (graphics == null || graphics.isDisposed())
				return;
			graphics.setBackground(backGround);
			if (getProp().isDualColorBackGround()) {
				boolean b = true;
				int spacing = 20;
				// Same 20-pixel alternating bands as drawBackground, this time drawn into the
				// job's image.
				for (int y = 0; y < swtClientArea.height; y += spacing) {
					if (graphics == null || graphics.isDisposed())
						return;
					if (b)
						graphics.setBackground(getProp().getBackgroundShaded());
					else
						graphics.setBackground(backGround);
					b = !b;
					if (graphics == null || graphics.isDisposed())
						return;
					graphics.fillRectangle(swtClientArea.x, y, swtClientArea.width, spacing);
				}
			} else {
				if (graphics == null || graphics.isDisposed())
					return;
				graphics.fillRectangle(swtClientArea.x, 0, swtClientArea.width, swtClientArea.height);
			}
			// The grid is drawn translucent; the alpha is restored for the data drawn after it.
			// It maps values with this paint's ranges, as the data does.
			int gridAlpha = graphics.getAlpha();
			// Sets both mappers from the first axes for the grid; drawInputData sets them again
			// per channel.
			initValuePixel(prop.axesProps.get(0), clientArea, xValPixelHelper, yValPixelHelper);
			drawGrid(graphics, clientArea);
			graphics.setAlpha(gridAlpha);
			// Colour backgrounds: a colour scheme without a colour field gives horizontal bands by
			// y value, a scheme with a colour field gives x bands looked up in the scheme, and a
			// colour field without a scheme gives x bands with colours assigned automatically.
			if (prop.colorScheme.size() != 0) {
				if (prop.getColorFieldName().length() == 0) {
					drawBackgroundY(graphics, clientArea, prop);
				} else {
					drawBackgroundX(graphics, dataProvider, clientArea, prop);
				}
			} else if (prop.getColorFieldName().length() != 0)
				drawBackgroundColor(graphics, dataProvider, clientArea, prop, monitor);
			// While drawFromScratch is false, onUpdate ignores data events and drawBackground
			// paints no stripes.
			drawFromScratch = false;
			drawInputData(graphics, dataProvider, clientArea, prop, monitor);
			drawFromScratch = true;
			monitor.done();
		}

		/**
		 * Horizontal bands from the scheme: keys are parsed as doubles and sorted, keys below the
		 * visible start are dropped, and each key's colour fills from the previous key's pixel, or
		 * the bottom edge, to its own pixel. The strip beyond the last key takes the last colour
		 * set. Example: keys 20 red and 50 green give red up to 20 and green from 20 on, including
		 * beyond 50.
		 */
		private void drawBackgroundY(GC graphics, Rectangle area, LineProp prop) {
			TreeMap<Double, RGB> keys = new TreeMap<Double, RGB>();
			for (String key : prop.colorScheme.keySet()) {
				Double dkey = Double.valueOf(key);
				RGB rgbVal = prop.colorScheme.get(key);
				keys.put(dkey, rgbVal);
			}

			// A separate mapper built from the first axes' y range, so each key's pixel matches
			// that axis.
			ValuePixel _yValPixelHelper = new ValuePixel();
			// y
			AxisProp yap = prop.axesProps.get(0).getYAxis();
			Range yRange = yap.getRange();
			_yValPixelHelper.setEnds(yRange.getCurrent(), yRange.getCurrent() + yRange.getExtent(), area.y,
					area.bottom(), yRange.getIncreasing(), yap.getScale());
			double valueStart = yRange.getCurrent();
			// remove all values strictly less than start value
			while (!keys.isEmpty() && keys.firstKey() < valueStart) {
				keys.remove(keys.firstKey());
			}
			// Pixel bounds are kept as doubles and truncated at each fill.
			double fromPixel = area.bottom(), toPixel;
			for (double key : keys.keySet()) {
				toPixel = _yValPixelHelper.valueToPixel(key);
				if (graphics == null || graphics.isDisposed())
					return;

				RGB rgbVal = keys.get(key);
				Color color = getSchemeColor(rgbVal);
				graphics.setBackground(color);
				graphics.fillRectangle(0, (int) toPixel, area.right(), (int) fromPixel - (int) toPixel);
				fromPixel = toPixel;
			}
			if (graphics == null || graphics.isDisposed())
				return;
			graphics.fillRectangle(0, 0, area.right(), (int) fromPixel);
		}


		/**
		 * Splits the visible x span into bands wherever the colour field's text changes, gives
		 * names without a stored colour new colours, paints the bands at alpha 30 and keeps them
		 * for hover tooltips. Example: texts A, A, B, B, A at pixels 10, 20, 30, 40, 50 give A
		 * 10-30, B 30-50 and a last A band from 50 to the right edge.
		 */
		private void drawBackgroundColor(GC graphics, AbstractDataProvider dataProvider, Rectangle area, LineProp prop,
				IProgressMonitor monitor) {
			if (monitor.isCanceled())
				return;
			if (graphics == null || graphics.isDisposed())
				return;
			int xFieldIndex = prop.getXFieldIndex();
			if (!AbstractDataProvider.isDefinedFieldIndex(xFieldIndex))
				return;
			int colorFieldIndex = prop.getColorFieldIndex();
			if (!AbstractDataProvider.isDefinedFieldIndex(colorFieldIndex))
				return;
			ArrayList<BackgroundInfo> backgroundInfos = new ArrayList<BackgroundInfo>();
			int start = itemStartEnd[0];
			int end = itemStartEnd[1];
			// An empty visible range draws nothing and leaves the previous bands in place.
			if (start == end)
				return;
			// One extra record on each side, within the data, so bands reach the edges of the
			// view.
			if (start > 0)
				start--;
			if (end < dataProvider.getItemCount(input))
				end++;
			int fromPixel = (int) xValPixelHelper.valueToPixel(dataProvider.getValue(input, start, xFieldIndex)), toPixel;
			String key = dataProvider.getDataField(input, start, colorFieldIndex).toString();
			// fill structures with color properties
			ArrayList<ColorProperty> colorProperties = prop.getColorProperties();
			// Stored colour choices are loaded first, and their colours are passed on as already
			// used, so new colours are picked against them.
			HashMap<String, RGB> colorsByName = new HashMap<String, RGB>();
			ArrayList<RGB> usedColors = new ArrayList<RGB>();
			for (ColorProperty colorProperty : colorProperties) {
				if (monitor.isCanceled())
					return;
				colorsByName.put(colorProperty.name, colorProperty.rgb);
				usedColors.add(colorProperty.rgb);
			}
			if (graphics == null || graphics.isDisposed())
				return;
			ArrayList<BackgroundInfo> toAssign = new ArrayList<BackgroundInfo>();
			// Records whose colour field is null or cannot be read are skipped, and the current
			// band continues.
			for (int i = start + 1; i < end; i++) {
				if (monitor.isCanceled())
					return;
				Object o;
				try {
					o = dataProvider.getDataField(input, i, colorFieldIndex);
					if (o == null)
						continue;
				} catch (Exception e) {
					continue;
				}
				String currentKey = o.toString();
				if (currentKey.equals(key))
					continue;
				toPixel = (int) xValPixelHelper.valueToPixel(dataProvider.getValue(input, i, xFieldIndex));
				BackgroundInfo backgroundInfo = new BackgroundInfo();
				backgroundInfo.index = dataProvider.getValue(input, i, xFieldIndex);
				backgroundInfo.fromPixel = fromPixel;
				backgroundInfo.toPixel = toPixel;
				backgroundInfo.name = key;
				// A name seen for the first time without a colour is queued once; the null
				// placeholder keeps later bands with the same name from being queued again, and
				// every band takes its colour from the map when painted.
				if (colorsByName.containsKey(key))
					backgroundInfo.rgb = colorsByName.get(key);
				else {
					toAssign.add(backgroundInfo);
					colorsByName.put(key, null);
				}
				backgroundInfos.add(backgroundInfo);
				fromPixel = toPixel;
				key = currentKey;
			}
			// The last band runs to the right edge and starts at pixel 0 when the text never
			// changed.
			BackgroundInfo backgroundInfo = new BackgroundInfo();
			backgroundInfo.fromPixel = backgroundInfos.size() == 0 ? 0 : fromPixel;
			backgroundInfo.toPixel = (int) area.right();
			backgroundInfo.name = key;
			if (colorsByName.containsKey(key)) {
				backgroundInfo.rgb = colorsByName.get(key);
			} else {
				toAssign.add(backgroundInfo);
				colorsByName.put(key, null);
			}
			backgroundInfos.add(backgroundInfo);
			// now assign colors
			if (graphics == null || graphics.isDisposed())
				return;
			int n = toAssign.size();
			if (n > 0) {
				// Asks Utils.FindNBestColors for n colours given the foreground, background and
				// colours in use, then records each one for its name.
				ArrayList<RGB> newColors = Utils.FindNBestColors(prop.getForegroundRGB(), prop.getBackgroundRGB(), n,
						usedColors);
				for (int i = 0; i < n; i++) {
					ColorProperty colorProperty = new ColorProperty();
					colorProperty.name = toAssign.get(i).name;
					colorProperty.rgb = newColors.get(i);
					toAssign.get(i).rgb = newColors.get(i);
					colorsByName.put(toAssign.get(i).name, newColors.get(i));
					colorProperties.add(colorProperty);
				}
				if (monitor.isCanceled())
					return;
				// Storing the choices makes the same text keep its colour on later draws.
				getProp().setColorProperties(colorProperties);
			}
			if (graphics == null || graphics.isDisposed())
				return;
			if (monitor.isCanceled())
				return;
			int alpha = graphics.getAlpha();
			org.eclipse.swt.graphics.Color color = graphics.getBackground();
			// Bands are painted at alpha 30 of 255, so the grid drawn before them stays visible;
			// alpha and background are restored afterwards.
			graphics.setAlpha(30);
			for (BackgroundInfo backgroundInfo1 : backgroundInfos) {
				if (monitor.isCanceled())
					return;
				backgroundInfo1.rgb = colorsByName.get(backgroundInfo1.name);
				if (graphics == null || graphics.isDisposed())
					return;
				graphics.setBackground(new org.eclipse.swt.graphics.Color(null, backgroundInfo1.rgb));
				graphics.fillRectangle(backgroundInfo1.fromPixel, 0, backgroundInfo1.toPixel - backgroundInfo1.fromPixel,
						area.height);
			}
			if (graphics == null || graphics.isDisposed())
				return;
			graphics.setAlpha(alpha);
			graphics.setBackground(color);
			backgrounds = backgroundInfos.toArray(new BackgroundInfo[backgroundInfos.size()]);
		}

		/**
		 * Vertical bands from the scheme: the colour set for one record fills from that record's
		 * pixel to the next record's pixel. The first band, from pixel 0, uses the record before
		 * the range when start-1 is above zero, otherwise whatever background the GC already has.
		 * Example: records at 100 (a) and 200 (b) give a's colour over 100-200 and b's from 200 to
		 * the right edge.
		 */
		private void drawBackgroundX(GC graphics, AbstractDataProvider dataProvider, Rectangle area, LineProp prop) {
			int xFieldIndex = prop.getXFieldIndex();
			if (!AbstractDataProvider.isDefinedFieldIndex(xFieldIndex))
				return;
			int colorFieldIndex = prop.getColorFieldIndex();
			if (!AbstractDataProvider.isDefinedFieldIndex(colorFieldIndex))
				return;
			int start = itemStartEnd[0];
			int end = itemStartEnd[1];
			int fromPixel = 0, toPixel;
			String key = "";
			if (start - 1 > 0) {
				key = dataProvider.getLabel(input, start - 1, colorFieldIndex);
				if (graphics == null || graphics.isDisposed())
					return;
				graphics.setBackground(new Color(null, prop.colorScheme.get(key)));
			}
			for (int i = start; i < end; i++) {
				double x = dataProvider.getValue(input, i, xFieldIndex);
				toPixel = (int) xValPixelHelper.valueToPixel(x);
				if (graphics == null || graphics.isDisposed())
					return;
				graphics.fillRectangle(fromPixel, 0, toPixel - fromPixel, area.height);
				key = dataProvider.getLabel(input, i, colorFieldIndex);
				if (graphics == null || graphics.isDisposed())
					return;
				graphics.setBackground(new Color(null, prop.colorScheme.get(key)));
				fromPixel = toPixel;
			}
			if (graphics == null || graphics.isDisposed())
				return;
			graphics.fillRectangle(fromPixel, 0, area.right() - fromPixel, area.height);

		}

		/**
		 * One Color per RGB, kept for reuse; a disposed entry is replaced on lookup.
		 */
		HashMap<RGB, Color> schemeColors = new HashMap<RGB, Color>();

		private Color getSchemeColor(RGB rgb) {
			Color color = schemeColors.get(rgb);
			if (color == null || color.isDisposed()) {
				color = new Color(null, rgb);
				schemeColors.put(rgb, color);
			}
			return color;
		}

		/**
		 * Draw scatter API
		 * 
		 * @param graphics - graphics context pointer
		 * @param dataProvider - data provider used
		 * @param fp - LineFieldProp for the specific field being drawn on the graph
		 * @param start - starting item index
		 * @param end - ending item index
		 * @param xfi - x-axis field index
		 * @param prop - line properties of the graph
		 * @param monitor - used to handle cancellations
		 */
		private void drawScatterPoints(GC graphics, AbstractDataProvider dataProvider, LineFieldProp fp, int start, int end, int xfi, LineProp prop, IProgressMonitor monitor) {
			if(graphics == null || graphics.isDisposed())
				return;

			graphics.setLineWidth(1);
			double xp, yp;
			int size = 2;
			String drawAs;
			 if(graphics == null || graphics.isDisposed())
					return;

			// A channel toggled on in the legend is drawn with 2-pixel lines.
			if(fp.getToggle())
				graphics.setLineWidth(2);
			else
				graphics.setLineWidth(1);

			// Pick the marker size for the drawing style
			drawAs = fp.getDrawAs().equals(fp.getDrawAsDefault())?getProp().getDrawAs():fp.getDrawAs();
			// For plus and cross styles size is the arm length on each side; for squares, circles
			// and dots it is the full width. Example: Large + (3) draws 7-pixel strokes; Large
			// Square (6) fills 6 by 6 pixels starting 3 pixels up and left of the point. Any other
			// style returns without drawing.
			if (drawAs.equals("Small +"))
				size = 1;
			else if (drawAs.equals("Medium +"))
				size = 2;
			else if (drawAs.equals("Large +"))
				size = 3;
			else if (drawAs.equals("Small x"))
				size = 1;
			else if (drawAs.equals("Medium x"))
				size = 2;
			else if (drawAs.equals("Large x"))
				size = 3;
			else if (drawAs.equals("Small dot"))
				size = 1;
			else if (drawAs.equals("Medium dot"))
				size = 2;
			else if (drawAs.equals("Large dot"))
				size = 4;
			else if (drawAs.equals("Small Square"))
				size = 2;
			else if (drawAs.equals("Medium Square"))
				size = 4;
			else if (drawAs.equals("Large Square"))
				size = 6;
			else if (drawAs.equals("Small Circle"))
				size = 2;
			else if (drawAs.equals("Medium Circle"))
				size = 4;
			else if (drawAs.equals("Large Circle"))
				size = 6;
			else
				return;

			int field_index = fp.getFieldIndex();

			//set field properties
			 if(graphics == null || graphics.isDisposed())
					return;

			graphics.setForeground(fp.getForegroundColor());
			graphics.setBackground(fp.getForegroundColor());
			
			// determine channel column and channel name for dynamic recognition (-2 means no channel column)
			int channelColumnIndex = prop.getChannelColumnDetectIndex();
			boolean channelColumn = channelColumnIndex != -2;
			String channelName = null;
			if(channelColumn)
				channelName = fp.getFieldName();
			
			// Read and draw data
			for (int i = start; i < end; i++) {
				if (monitor.isCanceled())
					return;
				monitor.worked(1);
				if (drawingJob != null) {
					drawingJob.drawPartial();
				}

				xp = dataProvider.getValue(input, i, xfi);
				if (Double.isNaN(xp)) {
					continue;
				}

				yp = dataProvider.getValue(input, i, field_index);
				if (Double.isNaN(yp)) {
					continue;
				}

				// A record whose channel value is present but differs from this channel's field
				// name belongs to another channel; a record without a channel value is still
				// drawn.
				if(channelColumn) {
					Object channelValue = dataProvider.getDataField(input, i, channelColumnIndex);
					if(channelValue != null) {
						// if this is not our target channel, skip
						if(!channelName.equals(channelValue.toString()))
							continue;
					}
				}

				// The axes string is parsed as an integer, "1" or "2" giving 0 or 1; the raw y
				// value then widens the running min and max that updateAutoRange reads.
				Integer axis = Integer.valueOf(fp.getAxes())-1;

				if (yp > max[axis])
				    max[axis] = yp;
				if (yp < min[axis])
				    min[axis] = yp;

				xp = xValPixelHelper.valueToPixel(xp);
				yp = yValPixelHelper.valueToPixel(yp);

				// Set point to proper color
				 if(graphics == null || graphics.isDisposed())
						return;

				// Foreground as it stands before this point's scheme colour is applied; annotation
				// text is drawn with it.
				Color fg = graphics.getForeground();				
				Color schemeColor = null;

				// color scheme handling: find the field and value for this point and, if
				// it exists, find the color for the value
				int schemeFieldIndex = fp.getSchemeFieldIndex();
				// A scheme colour is used only when the scheme is defined; otherwise the point
				// keeps the colours already set.
				if (schemeFieldIndex >= 0) { // -1 means field not set
					String fieldValue = dataProvider.getLabel(input, i, schemeFieldIndex);
					schemeColor = prop.colorSchemeIsDefined()
							? getSchemeColor(prop.getColor(fieldValue))
							: null;
				}

				if(schemeColor != null) {
					if(graphics == null || graphics.isDisposed())
						return;
					graphics.setBackground(schemeColor);
					graphics.setForeground(schemeColor);
				}

				if (drawAs.equals("Small +") || drawAs.equals("Medium +") || drawAs.equals("Large +")) {
					if(graphics == null || graphics.isDisposed())
						return;

					// Plus: horizontal and vertical strokes through the point.
					graphics.drawLine((int)xp-size, (int)yp, (int)xp+size, (int)yp);
					graphics.drawLine((int)xp, (int)yp-size, (int)xp, (int)yp+size);
				}
				else if (drawAs.equals("Small x") || drawAs.equals("Medium x") || drawAs.equals("Large x")) {
					if(graphics == null || graphics.isDisposed())
						return;

					// Cross: both diagonals of a square reaching size pixels out from the point.
					graphics.drawLine((int)xp-size, (int)yp-size, (int)xp+size, (int)yp+size);
					graphics.drawLine((int)xp-size, (int)yp+size, (int)xp+size, (int)yp-size);
				}
				else if (drawAs.equals("Small Square") || drawAs.equals("Medium Square") || drawAs.equals("Large Square")) {
					if(graphics == null || graphics.isDisposed())
						return;
					// Square: filled, then outlined in dark gray.
					graphics.fillRectangle((int)xp-(size/2), (int)yp-(size/2), size, size);
					graphics.setForeground(ColorConstants.darkGray);
					if(graphics == null || graphics.isDisposed())
						return;
					graphics.drawRectangle((int)xp-(size/2), (int)yp-(size/2), size, size);
				}
				else if (drawAs.equals("Small Circle") || drawAs.equals("Medium Circle") || drawAs.equals("Large Circle")  ) {
					if(graphics == null || graphics.isDisposed())
						return;
					graphics.drawPoint((int)xp, (int)yp);
					graphics.fillOval((int)xp-(size/2), (int)yp-(size/2), size, size);
				}
				else { // dots
					if(graphics == null || graphics.isDisposed())
						return;

					// A small dot is a single pixel; larger dots are oval outlines centred on the
					// point.
					if(size==1)
						graphics.drawPoint((int)xp, (int)yp);
					else
						graphics.drawOval((int)xp-(size/2), (int)yp-(size/2), size, size);
				}

				// Text from the annotation field is written just under the marker, 1 + size/2
				// pixels below the point.
				int annotationIndex = fp.getAnnotationFieldIndex();
				if (annotationIndex >= 0) {
					if(graphics == null || graphics.isDisposed())
						return;

					graphics.setForeground(fg);
					String annotateText = dataProvider.getLabel(input, i, annotationIndex);
					if (annotateText != null) {
						if(graphics == null || graphics.isDisposed())
							return;

						graphics.drawString(annotateText, (int)xp, (int)yp + 1 + (size/2));
					}	
				}				 
			}
		}

		/**
		 * Builds a 1-bit image with a white plus through the centre on black, with black made
		 * transparent. Example: 5 by 5 sets row 2 and column 2.
		 */
		ImageData createPlusImage(int width, int height) {
			int whiteIndex = 1;
			RGB[] rgbs = new RGB[] { new RGB(0, 0, 0), new RGB(0xFF, 0xFF, 0xFF)
			};
			PaletteData palette = new PaletteData(rgbs);
			ImageData data = new ImageData(width, height, 1, palette);
			int centerX = width / 2;
			int centerY = height / 2;
			// X-axis
			for (int i = 0; i < width; i++) {
				data.setPixel(i, centerY, whiteIndex);
			}
			// Y-axis
			for (int i = 0; i < height; i++) {
				data.setPixel(centerX, i, whiteIndex);
			}
			data.transparentPixel = data.palette.getPixel(new RGB(0, 0, 0));
			return data;
		}

		/**
		 * Same kind of image with both diagonals white. Example: size 3 sets (0,0), (1,1), (2,2),
		 * (0,2) and (2,0).
		 */
		ImageData createCrossImage(int size) {
			int whiteIndex = 1;
			RGB[] rgbs = new RGB[] { new RGB(0, 0, 0), new RGB(0xFF, 0xFF, 0xFF)
			};
			PaletteData palette = new PaletteData(rgbs);
			ImageData data = new ImageData(size, size, 1, palette);
			// both diagonals
			for (int i = 0; i < size; i++) {
				data.setPixel(i, i, whiteIndex);
				data.setPixel(i, size - i - 1, whiteIndex);
			}

			data.transparentPixel = data.palette.getPixel(new RGB(0, 0, 0));
			return data;
		}

        
        /**
         * Tracks the pixel range covered by the lower and upper watermark
         * fields of a record.
         */
        class Watermark {
                
                /** field index we're using for lower watermark */
                int fieldIndexLo = -1;
                /** field index we're using for upper watermark */
                int fieldIndexHi = -1;
                /**
                 * lo starts above and hi below every int, so the first update sets both, and lo >
                 * hi means nothing was seen.
                 */
                int lo = Integer.MAX_VALUE;
                int hi = Integer.MIN_VALUE;
                int last = Integer.MIN_VALUE;

                /**
         * Create watermark object based on stored field index values in the field
         * properties
         * 
         * @param fp field properties holding the watermark field indices
         */
        public Watermark(LineFieldProp fp) {
                        reset();
                        if (fp.hasWatermark()) {
                                fieldIndexLo = fp.getWatermarkLoFieldIndex();
                                fieldIndexHi = fp.getWatermarkHiFieldIndex();
                        }

                }

                /** Clears the observed range and the last value. */
                void reset() {
                        lo = Integer.MAX_VALUE;
                        hi = Integer.MIN_VALUE;
                        last = Integer.MIN_VALUE;
                }

                /** Equivalent to reset() followed by update(init).
                 * @param init initial value of the range
                 */
                void reset(int init) {
                        reset();
                        update(init);
                }

                /**
                 * Update the metrics to consider a new data point value
                 * 
                 * @param val Amount to use for the new data point for the purposes
                 *            of adjusting bounds
                 */
                void update(int val) {
                        lo = Math.min(lo, val);
                        hi = Math.max(hi, val);
                }

                /**
                 * Converts the record's low and high watermark fields to doubles, maps them to y
                 * pixels and includes both, so the range covers them whatever their pixel order.
                 * An unset index or a NaN value leaves the range unchanged.
                 */
                void update(Object[] record) {
                        if (!isFieldIndexValid())
                                return;
                        double _yLo = LinePane.this.getDataProvider().convertToDouble(record[fieldIndexLo]);
                        double _yHi = LinePane.this.getDataProvider().convertToDouble(record[fieldIndexHi]);
                        if (Double.isNaN(_yLo) || Double.isNaN(_yHi))
                                return;
                        int _ypLo = (int) LinePane.DataFigure.this.yValPixelHelper.valueToPixel(_yLo);
                        int _ypHi = (int) LinePane.DataFigure.this.yValPixelHelper.valueToPixel(_yHi);
                        update(_ypLo);
                        update(_ypHi);
                }

                /**
                 * @return true if the lower and upper field indices are valid, false
                 *         otherwise.
                 */
                boolean isFieldIndexValid() {
                        if (fieldIndexLo < 0 || fieldIndexHi < 0)
                                return false;
                        return true;
                }

                /**
                 * @return true if the range is a valid one with observed min and max
                 */
                boolean hasRange() {
                        if (lo > hi) {
                                return false;
                        }
                        return true;
                }

                /**
                 * @return the lowest observed pixel value
                 */
                int getLo() {
                        return lo;
                }

                /**
                 * @return the highest observed pixel value
                 */
                int getHi() {
                        return hi;
                }

                int getLast() {
                        return last;
                }
        }

        

        /**
         * Draw connected points
         * 
         * @param graphics the GC to draw on
         * @param dataProvider the provider of the data records
         * @param fp properties of the field to draw
         * @param itemStart first item to draw
         * @param itemEnd item after the last one to draw
         * @param xFieldIndex index of the x field
         * @param prop line properties
         * @param monitor progress monitor, checked for cancellation
         * @return true if something was drawn or the GC is no longer usable
         */
        private boolean drawConnectedPoints(GC graphics, AbstractDataProvider dataProvider,
                LineFieldProp fp, int itemStart, int itemEnd, int xFieldIndex, LineProp prop, IProgressMonitor monitor)
        {

                // Per-pass point limit: the visible item count, capped at 10000. Example: 25000
                // items give 10000.
                int size = itemEnd - itemStart;
                if (size > 10000)
                        size = 10000;
                PointList pointList = new PointList(size);

                int fieldIndex = fp.getFieldIndex();

                if (graphics == null || graphics.isDisposed()) return true;
                graphics.setForeground(fp.getForegroundColor());
                graphics.setBackground(fp.getForegroundColor());

                boolean first = true;
                int xp0 = Integer.MIN_VALUE; 
                int yp0 = Integer.MIN_VALUE;
                int ypMin = Integer.MIN_VALUE;
                int ypMax = Integer.MIN_VALUE;
                int ypLast = Integer.MIN_VALUE;
                pointList.removeAllPoints();
                // The channel's own style applies unless it is the default, in which case the
                // pane-wide style is used.
                String drawAs = fp.getDrawAs().equals(fp.getDrawAsDefault())
                        ? LinePane.this.getProp().getDrawAs() : fp.getDrawAs();
                boolean drawMarkers = drawAs
                        .equals("Connected line with markers") || drawAs.equals("Discrete line with markers");
                // Discrete lines are step lines: before each new point a point at the new x and
                // the previous point's y is added, so segments run horizontally, then vertically.
                final boolean drawDiscrete = drawAs.equals("Discrete line")
                        || drawAs.equals("Discrete line with markers");
                boolean drawn = false;
        		if (graphics == null || graphics.isDisposed()) return true;
                		if (fp.getToggle()) {
                        graphics.setLineWidth(2);
                }
                else {
                        graphics.setLineWidth(1);
                }
                Watermark wm;
        		Object[] record = null;
                // One record buffer reused for every item; the y field is read from this record,
                // while x goes through getValue.
                if (dataProvider.isInputSupported(LinePane.this.input)) {
                        try {
                                record = dataProvider.getFormat(LinePane.this.input).createRecord();
                        }
                        catch (IllegalAccessException | InstantiationException e) {
                        }
                }
                // The provider's region of interest is set to the visible items plus one before
                // them, and to the x and y fields; i advances by its window each step.
                AbstractDataProvider.ROI roi = dataProvider.getROI(LinePane.this.input);
                roi.setRange((itemStart > 0) ? itemStart - 1 : 0, itemEnd - 1);
                roi.setFields(xFieldIndex,fieldIndex);
                wm = new Watermark(fp);
                // Starts one record before the visible range so the line enters from the left
                // edge. Records are reduced per x pixel: each pixel column keeps its first,
                // lowest, highest and last y, so dense data adds at most four points per column,
                // plus step points in discrete mode.
                for (int i = (itemStart > 0) ? itemStart - 1 : 0; i < itemEnd; ) {
                    // Consumes records until the range ends or the buffer holds the per-pass
                    // limit; the code after this loop then closes the open column and draws.
                    for (; i < itemEnd && pointList.size() < size; i += roi.getWindow()) {
                    								
                    								if(monitor.isCanceled())
                    									return drawn;
                    								
                    								monitor.worked(1);
                        
                    								if(drawingJob!=null)
        		        										drawingJob.drawPartial();

                    										dataProvider.getDataRecord(LinePane.this.input, i, record);
                                double x = LinePane.this.getDataProvider().getValue(LinePane.this.input, i, xFieldIndex);
                                                                if (Double.isNaN(x))
                                        continue;
                                double y = LinePane.this.getDataProvider().convertToDouble(record[fieldIndex]);
                                                                if (Double.isNaN(y))
                                        continue;
                                int xp = (int) xValPixelHelper.valueToPixel(x);
                                                                // Pixels far outside the view (beyond plus or minus
                                                                // 1000000) are pulled in to plus or minus 10000,
                                                                // keeping them off-screen but small.
                                                                if (xp < -1000000)
                                                                        xp = -10000;
                                                                if (xp > 1000000)
                                                                        xp = 10000;
                                int yp = (int) yValPixelHelper.valueToPixel(y);
                                if (yp < -1000000)
                                        yp = -10000;
                                if (yp > 1000000)
                                        yp = 10000;
                                // The watermark pixels of this record widen the current column's
                                // lowest and highest values after the record is placed.
                                wm.reset();
                                wm.update(record);

                if (!first) {
                                        // A new x pixel closes the previous column: its first
                                        // point, then the lowest, highest and last y where they
                                        // differ from the first. Example: column 10 with y pixels
                                        // 50, 40, 60, 55 adds (10,50), (10,40), (10,60), (10,55).
                                        // The new column starts with this record.
                                        if (xp0 != xp) {
                                                if (drawDiscrete) {
                                                        if (pointList.size() > 0) {
                                                                final org.eclipse.draw2d.geometry.Point lastPoint = pointList
									.getLastPoint();
                                                                pointList.addPoint(xp0, lastPoint.y);
                                                        }
                                                }
                                                pointList.addPoint(xp0, yp0);
                                                if (ypMin != yp0) {
                                                        if (drawDiscrete) {
                                                                if (pointList.size() > 0) {
                                                                        final org.eclipse.draw2d.geometry.Point lastPoint = pointList
										.getLastPoint();
                                                                        pointList.addPoint(xp0, lastPoint.y);
                                                                }
                                                        }
                                                        pointList.addPoint(xp0, ypMin);
                                                }
                                                if (ypMax != yp0) {
                                                        if (drawDiscrete) {
                                                                if (pointList.size() > 0) {
                                                                        final org.eclipse.draw2d.geometry.Point lastPoint = pointList
										.getLastPoint();
                                                                        pointList.addPoint(xp0, lastPoint.y);
                                                                }
                                                        }
                                                        pointList.addPoint(xp0, ypMax);
                                                }
                                                if (ypLast != yp0) {
                                                        if (drawDiscrete) {
                                                                if (pointList.size() > 0) {
                                                                        final org.eclipse.draw2d.geometry.Point lastPoint = pointList
										.getLastPoint();
                                                                        pointList.addPoint(xp0, lastPoint.y);
                                                                }
                                                        }
                                                        pointList.addPoint(xp0, ypLast);
                                                }
                                                xp0 = xp;
                                                yp0 = yp;
                                                ypLast = ypMax = ypMin = yp0;
                                        }
                                        else {
                                                // Same x pixel: only the column's last, highest and
                                                // lowest y move.
                                                if (ypLast != yp)
                                                        ypLast = yp;
                                                if (ypMax < yp)
                                                        ypMax = yp;
                                                if (ypMin > yp)
                                                        ypMin = yp;
                                        }
                                }
                                else {
                                        first = false;
                                        xp0 = xp;
                                        yp0 = yp;
                                        ypLast = ypMax = ypMin = yp0;
                                }
                if (wm.hasRange()) {
                                        ypMin = Math.min(ypMin, wm.getLo());
                                        ypMax = Math.max(ypMax, wm.getHi());
                                }
                                
                // More than 20 buffered points are drawn at once, with marker circles when asked,
                // and the last point stays as the start of the next chunk so the line continues
                // without a gap.
                if (pointList.size() > 20) {
                                    int[] tmp = pointList.toIntArray();
                                                		if (graphics == null || graphics.isDisposed()) return true;
                                                    graphics.drawPolyline(tmp);
                                    org.eclipse.draw2d.geometry.Point lastPoint = pointList.getLastPoint();
                                    if (drawMarkers) {
                                        for (int t = 0; t < tmp.length - 1; t+=2) {
                                                	if (graphics == null || graphics.isDisposed()) return true;
                                                            graphics.drawOval(tmp[t] - 2, tmp[t + 1] - 2, 4, 4);                                           
                                        }
                                    }
                                    pointList.removeAllPoints();
                                    pointList.addPoint(lastPoint);
                                }
                           }

                                        // No valid record since the last restart, so there is no
                                        // open column to close.
                                        if (first) {
                                                continue;
                                        }
                                                // Closes the open column the same way a pixel change
                                                // does.
                                                if (drawDiscrete) {
                                                        if (pointList.size() > 0) {
                                                                final org.eclipse.draw2d.geometry.Point lastPoint = pointList
								.getLastPoint();
                                                                pointList.addPoint(xp0, lastPoint.y);
                                                        }
                                                }
                                                pointList.addPoint(xp0, yp0);
                                                if (ypMin != yp0) {
                                                        if (drawDiscrete) {
                                                                if (pointList.size() > 0) {
                                                                        final org.eclipse.draw2d.geometry.Point lastPoint = pointList
										.getLastPoint();
                                                                        pointList.addPoint(xp0, lastPoint.y);
                                                                }
                                                        }
                                                        pointList.addPoint(xp0, ypMin);
                                                }
                                                if (ypMax != yp0) {
                                                        if (drawDiscrete) {
                                                                if (pointList.size() > 0) {
                                                                        final org.eclipse.draw2d.geometry.Point lastPoint = pointList
										.getLastPoint();
                                                                        pointList.addPoint(xp0, lastPoint.y);
                                                                }
                                                        }
                                                        pointList.addPoint(xp0, ypMax);
                                                }
                                                if (ypLast != yp0) {
                                                        if (drawDiscrete) {
                                                                if (pointList.size() > 0) {
                                                                        final org.eclipse.draw2d.geometry.Point lastPoint = pointList
										.getLastPoint();
                                                                        pointList.addPoint(xp0, lastPoint.y);
                                                                }
                                                        }
                                                        pointList.addPoint(xp0, ypLast);
                                                }

                                // After the last chunk, this extends the line past the visible
                                // range toward the next record, so the curve reaches the right
                                // edge instead of stopping at the last visible point. Any failure
                                // is printed and swallowed, so the visible part is still drawn.
                                if (i >= itemEnd)
                                try {
                                        /*
                                         * Find the next record to draw the line to. When the
                                         * data is flagged as already sorted, the next 5 indices
                                         * are checked first; if one of them holds a valid field,
                                         * no search for the next record is done.
                                         */
                                        int nextRecordIndex = -1;
                                        boolean eliminateBinarySearch = false;
                                        if (LinePane.this.getProp().getAlreadySorted()) {
                                                int count = LinePane.this.getDataProvider().getItemCount(LinePane.this.getInput());
                                                // When the data is flagged as sorted, up to 5
                                                // records after itemStartEnd[1] are checked for a
                                                // valid y field.
                                                int itemIndex = LinePane.this.itemStartEnd[1]+1;
                                                int numAttempts = 5;
                                                for (; itemIndex < count && numAttempts > 0; itemIndex++, numAttempts--) {
                                                        if (dataProvider.isFieldValid(dataProvider.getDataField(LinePane.this.input, itemIndex,  fieldIndex))) {
                                                                eliminateBinarySearch = true;
                                                                break;
                                                        }
                                                }
                                                if (eliminateBinarySearch) {
                                                        if (itemIndex < count)
                                                                nextRecordIndex = itemIndex;
                                                }
                                        }
                                        // Otherwise the provider looks up the record after the x
                                        // value at itemStartEnd[1], truncated to a long; example:
                                        // x 12.7 is looked up as 12. Past the end of the data
                                        // there is no next record.
                                        if (!eliminateBinarySearch) {
                                                if (LinePane.this.itemStartEnd[1] < dataProvider.getItemCount(LinePane.this.input)) {
                                                        double x1 = dataProvider.getValue(LinePane.this.input,
                                                                LinePane.this.itemStartEnd[1], xFieldIndex);
                                                        nextRecordIndex = LinePane.this.getDataProvider()
                                                                .findNextRecord((IDataDecorator) LinePane.this.input, xFieldIndex, (long) x1);
                                                } else {
                                                        nextRecordIndex = -1;
                                                }
                                        }
                                        // Index 0 is not taken as a next record.
                                        if (nextRecordIndex > 0) {
                                                double x = dataProvider.getValue(LinePane.this.input, nextRecordIndex, xFieldIndex);
                                                double y = dataProvider.getValue(LinePane.this.input, nextRecordIndex, fieldIndex);
                                                if (!Double.isNaN(x) && !Double.isNaN(y)) {
                                                        int xp = (int) xValPixelHelper.valueToPixel(x);
                                                                                                                        if (xp < -1000000)
                                                                                                                                xp = -10000;
                                                                                                                        if (xp > 1000000)
                                                                                                                                xp = 10000;
                                                        int yp = (int) yValPixelHelper.valueToPixel(y);
                                                        if (yp < -1000000)
                                                                yp = -10000;
                                                        if (yp > 1000000)
                                                                yp = 10000;
                                                        
                                                        if (drawDiscrete) {
                                                                if (pointList.size() > 0) {
                                                                        final org.eclipse.draw2d.geometry.Point lastPoint = pointList
										.getLastPoint();
                                                                        pointList.addPoint(xp, lastPoint.y);
                                                                }
                                                        }
                                                        pointList.addPoint(xp, yp);
                                                }
                                        }
                                }
                                catch (Exception e) {
                                        e.printStackTrace();
                                }
                                
                                // A single point cannot form a line, so it is shown as a marker
                                // circle instead.
                                if (pointList.size() == 1){
                                    drawMarkers = true;
                                }else{
                                    if (graphics == null || graphics.isDisposed()) return true;
                                    graphics.drawPolyline(pointList.toIntArray());
                                }
                                
                                // Reaching here means at least one point was handled, which tells
                                // drawInputData to skip its before-and-after fallback.
                                drawn = true;
                                if (drawMarkers) {
                                                                int[] tmp = pointList.toIntArray();
                                        for (int t = 0; t < tmp.length; t+=2){
                                                        		if (graphics == null || graphics.isDisposed()) return true;
                                                                    graphics.drawOval(tmp[t] - 2, tmp[t + 1] - 2, 4, 4);                                          
                                                                                                        }
                                                                }
                                
                                // The last point seeds the next pass, and first restarts the
                                // column logic.
                                final org.eclipse.draw2d.geometry.Point lastPoint = pointList.getLastPoint();
                                pointList.removeAllPoints();
                                pointList.addPoint(lastPoint);
                                first = true;
                			    		}
        				                
                                return drawn;
        }

      /**
       * Column state of one channel for the multi-channel drawing below, holding the same values
       * as the local variables of the single-channel version.
       */
      class PointListInfo {
              PointList pointList = new PointList();
              int xp0 = Integer.MIN_VALUE;
              int yp0 = Integer.MIN_VALUE;
              int ypMin = Integer.MIN_VALUE;
              int ypMax = Integer.MIN_VALUE;
              int ypLast = Integer.MIN_VALUE;
              boolean first = true;
      }

        /**
         * Draws one line per channel. Records are grouped by the value of the channel
         * detect column; only values that name one of the channels are drawn.
         */
        private void drawConnectedPoints(GC graphics, AbstractDataProvider dataProvider, int itemStart, int itemEnd, int xFieldIndex, LineProp prop,
                Rectangle clientArea, IProgressMonitor monitor) {
            // Only channels in this list are drawn, in list order, matched by field name against
            // the detect column's text.
            ArrayList<ChannelProp> fieldProps = prop.getChannelProps(true);
            if (fieldProps.size() == 0) return;
            ArrayList<String> lineNames = new ArrayList<String>(fieldProps.size());
            for (ChannelProp cp : fieldProps) {
                lineNames.add(cp.getFieldName());
            }

            AxesProp ap = getProp().getAxesProps().get(0);

            //---------------------------------------------------------------//
            // Prepare axis' ValuePixel helpers for drawing.
            //---------------------------------------------------------------//
            if (endRefreshListener != null) {
                final Range xRange = ap.getXAxis().getRange();
                final Range yRange = ap.getYAxis().getRange();

                if (xRange.getExtent() == 0.0)
                    xRange.setExtent(1.0);
                if (yRange.getExtent() == 0.0)
                    yRange.setExtent(1.0);
            }

            // Map the axis ranges onto the client area
            if (!initValuePixel(ap, clientArea, this.xValPixelHelper, this.yValPixelHelper)) {
                DvtUIPlugin.trace("Invalid initValuePixel");
                return; // Ran into invalid values
            }
            
            // Every channel reads the same y field; the detect column decides which channel a
            // record belongs to.
            int fieldIndex = prop.getYFieldIndex();
            int xp, yp;
            double x;
            double y;
            LinePane.DataFigure.PointListInfo pointListInfo = new LinePane.DataFigure.PointListInfo();
            int autodiscoverFieldIndex = prop.getChannelColumnDetectIndex();
            String key = null;
            Object[] record = null;

            String drawAs = getProp().getDrawAs();
            boolean drawMarkers = drawAs.equals("Connected line with markers") || drawAs.equals("Discrete line with markers");
            boolean drawDiscrete = drawAs.equals("Discrete line") || drawAs.equals("Discrete line with markers");

            if (dataProvider.isInputSupported(input)) {
                try {
                    record = dataProvider.getFormat(input).createRecord();
                } catch (IllegalAccessException | InstantiationException e) {
                }
            }

            HashMap<String, LinePane.DataFigure.PointListInfo> pointMap = new HashMap<String, LinePane.DataFigure.PointListInfo>();

            for (int i = itemStart; i < itemEnd; i++) {

                if (monitor.isCanceled()) {
                    return;
                }
                monitor.worked(1);

                if (drawingJob != null)
                    drawingJob.drawPartial();

                // Read the current row; its channel detect column tells which line it belongs to
                dataProvider.getDataRecord(input, i, record);

                x = getDataProvider().getValue(input, i, xFieldIndex);
                if (Double.isNaN(x))
                    continue;

                y = getDataProvider().convertToDouble(record[fieldIndex]);
                if (Double.isNaN(y))
                    continue;

                Object v;
                // Records with no detect value, or a value naming no listed channel, are skipped.
                // Example: channels A and B, a record tagged C is ignored.
                if (record[autodiscoverFieldIndex] == null)
                    continue;
                v = record[autodiscoverFieldIndex].toString();
                if (!lineNames.contains(v))
                    continue;

                //---------------------------------------------------------------//
                // Add the point to the series in the map associated to the legend value
                //---------------------------------------------------------------//
                key = v.toString();
                // Each channel gets its own point list and column state at its first record.
                if (!pointMap.containsKey(key)) {
                    pointMap.put(key, new LinePane.DataFigure.PointListInfo());
                }
                pointListInfo = pointMap.get(key);

                //---------------------------------------------------------------//
                if (monitor.isCanceled()) {
                    return;
                }

                xp = (int) xValPixelHelper.valueToPixel(x);
                if (xp < -1000000)
                    xp = -10000;
                if (xp > 1000000)
                    xp = 10000;

                yp = (int) yValPixelHelper.valueToPixel(y);
                if (yp < -1000000)
                    yp = -10000;
                if (yp > 1000000)
                    yp = 10000;

                if (!pointListInfo.first) {
                    // A new x pixel closes the previous column as in the single-channel version;
                    // here the list is drawn as soon as it holds more than two points (more than
                    // four ints), then restarted at the column's first point.
                    if (pointListInfo.xp0 != xp) {
                        // Moved to a new X pixel: close the column of the previous X pixel
                        if (drawDiscrete && pointListInfo.pointList.size() > 0) {
                            Point lastPoint = pointListInfo.pointList.getLastPoint();
                            pointListInfo.pointList.addPoint(pointListInfo.xp0, lastPoint.y);
                        }
                        pointListInfo.pointList.addPoint(pointListInfo.xp0, pointListInfo.yp0);

                        int[] pxy = pointListInfo.pointList.toIntArray();
                        if (pxy.length > 4)
                        {
                            // Flush the collected line once it holds more than two points

                            if (monitor.isCanceled()) {
                                return;
                            }

                            // Colour and line width come from the channel named by key.
                            setColor(graphics, key);
                            if (graphics == null || graphics.isDisposed())
                                return; // Operation canceled

                            graphics.drawPolyline(pxy);

                            if (drawMarkers)
                            {
                                for (int t = 0; t < pxy.length; t += 2)
                                {
                                    if (graphics == null || graphics.isDisposed())
                                        return; // Operation canceled

                                    graphics.drawOval(pxy[t] - 2, pxy[t + 1] - 2, 4, 4);
                                }
                            }
                            pointListInfo.pointList.removeAllPoints();
                            // Restart the line at the last point
                            if (drawDiscrete && pointListInfo.pointList.size() > 0) {
                                Point lastPoint = pointListInfo.pointList.getLastPoint();
                                pointListInfo.pointList.addPoint(pointListInfo.xp0, lastPoint.y);
                            }
                            pointListInfo.pointList.addPoint(pointListInfo.xp0, pointListInfo.yp0);
                        }

                        if (pointListInfo.ypMin != pointListInfo.yp0) {
                            if (drawDiscrete && pointListInfo.pointList.size() > 0) {
                                Point lastPoint = pointListInfo.pointList.getLastPoint();
                                pointListInfo.pointList.addPoint(pointListInfo.xp0, lastPoint.y);
                            }
                            pointListInfo.pointList.addPoint(pointListInfo.xp0, pointListInfo.ypMin);
                        }

                        if (pointListInfo.ypMax != pointListInfo.yp0) {
                            if (drawDiscrete && pointListInfo.pointList.size() > 0) {
                                Point lastPoint = pointListInfo.pointList.getLastPoint();
                                pointListInfo.pointList.addPoint(pointListInfo.xp0, lastPoint.y);
                            }
                            pointListInfo.pointList.addPoint(pointListInfo.xp0, pointListInfo.ypMax);
                        }

                        if (pointListInfo.ypLast != pointListInfo.yp0) {
                            if (drawDiscrete && pointListInfo.pointList.size() > 0) {
                                Point lastPoint = pointListInfo.pointList.getLastPoint();
                                pointListInfo.pointList.addPoint(pointListInfo.xp0, lastPoint.y);
                            }
                            pointListInfo.pointList.addPoint(pointListInfo.xp0, pointListInfo.ypLast);
                        }

                        pointListInfo.xp0 = xp;
                        pointListInfo.yp0 = yp;
                        pointListInfo.ypLast = pointListInfo.yp0;
                        pointListInfo.ypMax = pointListInfo.yp0;
                        pointListInfo.ypMin = pointListInfo.yp0;
                    }
                    else {
                        // Same X pixel: track the last, highest and lowest Y pixel values
                        if (pointListInfo.ypLast != yp)
                            pointListInfo.ypLast = yp;
                        if (pointListInfo.ypMax < yp)
                            pointListInfo.ypMax = yp;
                        if (pointListInfo.ypMin > yp)
                            pointListInfo.ypMin = yp;
                    }
                }
                else {
                    // First
                    pointListInfo.first = false;

                    // Start the line at the previous record of this series, if any
                    int index = getDataProvider().findPreviousRecord((IDataDecorator) input, key, i);
                    if (index != -1) {
                        double prevX = dataProvider.getValue(input, index, xFieldIndex);
                        double prevY = dataProvider.getValue(input, index, fieldIndex);
                        if (!Double.isNaN(prevX) && !Double.isNaN(prevY)) {
                            int prevXp = (int) xValPixelHelper.valueToPixel(prevX);
                            if (prevXp < -1000000)
                                prevXp = -10000;
                            if (prevXp > 1000000)
                                prevXp = 10000;

                            int prevYp = (int) yValPixelHelper.valueToPixel(prevY);
                            if (prevYp < -1000000)
                                prevYp = -10000;
                            if (prevYp > 1000000)
                                prevYp = 10000;

                            if (drawDiscrete && pointListInfo.pointList.size() > 0) {
                                Point lastPoint = pointListInfo.pointList.getLastPoint();
                                pointListInfo.pointList.addPoint(prevXp, lastPoint.y);
                            }
                            pointListInfo.pointList.addPoint(prevXp, prevYp);

                            if (drawDiscrete && pointListInfo.pointList.size() > 0) {
                                Point lastPoint = pointListInfo.pointList.getLastPoint();
                                pointListInfo.pointList.addPoint(xp, lastPoint.y);
                            }
                            pointListInfo.pointList.addPoint(xp, yp);
                        }
                    }

                    pointListInfo.xp0 = xp;
                    pointListInfo.yp0 = yp;
                    pointListInfo.ypLast = pointListInfo.yp0;
                    pointListInfo.ypMax = pointListInfo.yp0;
                    pointListInfo.ypMin = pointListInfo.yp0;
                }

                if (!pointListInfo.first) {
                    if (drawDiscrete && pointListInfo.pointList.size() > 0) {
                        Point lastPoint = pointListInfo.pointList.getLastPoint();
                        pointListInfo.pointList.addPoint(pointListInfo.xp0, lastPoint.y);
                    }
                    pointListInfo.pointList.addPoint(pointListInfo.xp0, pointListInfo.yp0);

                    if (pointListInfo.ypMin != pointListInfo.yp0) {
                        if (drawDiscrete && pointListInfo.pointList.size() > 0) {
                            Point lastPoint = pointListInfo.pointList.getLastPoint();
                            pointListInfo.pointList.addPoint(pointListInfo.xp0, lastPoint.y);
                        }
                        pointListInfo.pointList.addPoint(pointListInfo.xp0, pointListInfo.ypMin);
                    }

                    if (pointListInfo.ypMax != pointListInfo.yp0) {
                        if (drawDiscrete && pointListInfo.pointList.size() > 0) {
                            Point lastPoint = pointListInfo.pointList.getLastPoint();
                            pointListInfo.pointList.addPoint(pointListInfo.xp0, lastPoint.y);
                        }
                        pointListInfo.pointList.addPoint(pointListInfo.xp0, pointListInfo.ypMax);
                    }

                    if (pointListInfo.ypLast != pointListInfo.yp0) {
                        if (drawDiscrete && pointListInfo.pointList.size() > 0) {
                            Point lastPoint = pointListInfo.pointList.getLastPoint();
                            pointListInfo.pointList.addPoint(pointListInfo.xp0, lastPoint.y);
                        }
                        pointListInfo.pointList.addPoint(pointListInfo.xp0, pointListInfo.ypLast);
                    }
                }
            }

            // Render the points
            for (ChannelProp c : fieldProps) {
                if (monitor.isCanceled()) {
                    return;
                }
                //-------------------------------------------------------------------//
                // Set the color of this series and draw it
                //-------------------------------------------------------------------//
                String k = c.getFieldName();
                // Each channel's buffered points are drawn with its colour; the record after the
                // range is appended first so the line runs off to the right.
                this.setColor(graphics, k);

                PointList p;
                if (pointMap.containsKey(k)) {
                    pointListInfo = pointMap.get(k);
                    p = pointListInfo.pointList;
                }
                else
                    p = new PointList();

                // With fewer than two points in range, one segment joins the records returned for
                // this channel before itemStartEnd[0] and after itemStartEnd[1], where found.
                if (p.size() < 2) {
                    // Too few points in range: draw from the previous record before
                    // the range to the next record after it
                    // First point
                    PointList pList = new PointList(2);
                    int index = getDataProvider().findPreviousRecord((IDataDecorator) input, k, itemStartEnd[0]);
                    if (index != -1) {
                        x = dataProvider.getValue(input, index, xFieldIndex);
                        y = dataProvider.getValue(input, index, fieldIndex);
                        if (!Double.isNaN(x) && !Double.isNaN(y)) {
                            xp = (int) xValPixelHelper.valueToPixel(x);
                            if (xp < -1000000)
                                xp = -10000;
                            if (xp > 1000000)
                                xp = 10000;

                            yp = (int) yValPixelHelper.valueToPixel(y);
                            if (yp < -1000000)
                                yp = -10000;
                            if (yp > 1000000)
                                yp = 10000;

                            if (drawDiscrete && pList.size() > 0) {
                                Point lastPoint = pList.getLastPoint();
                                pList.addPoint(xp, lastPoint.y);
                            }
                            pList.addPoint(xp, yp);

                        }
                    }

                    // Last point
                    index = getDataProvider().findNextRecord((IDataDecorator) input, k, itemStartEnd[1]);
                    if (index != -1) {
                        x = dataProvider.getValue(input, index, xFieldIndex);
                        y = dataProvider.getValue(input, index, fieldIndex);
                        if (!Double.isNaN(x) && !Double.isNaN(y)) {
                            xp = (int) xValPixelHelper.valueToPixel(x);
                            if (xp < -1000000)
                                xp = -10000;
                            if (xp > 1000000)
                                xp = 10000;

                            yp = (int) yValPixelHelper.valueToPixel(y);
                            if (yp < -1000000)
                                yp = -10000;
                            if (yp > 1000000)
                                yp = 10000;

                            if (drawDiscrete && pList.size() > 0) {
                                Point lastPoint = pList.getLastPoint();
                                pList.addPoint(xp, lastPoint.y);
                            }
                            pList.addPoint(xp, yp);
                        }
                    }

                    if (monitor.isCanceled()) {
                        return;
                    }

                    int[] tmp = pList.toIntArray();
                    if (graphics == null || graphics.isDisposed())
                        return; // Operation canceled
                    graphics.drawPolyline(tmp);
                    
                    
                    if (drawMarkers)
                    {
                        for (int t = 0; t < tmp.length; t += 2)
                        {
                            if (graphics == null || graphics.isDisposed())
                                return; // Operation canceled

                            graphics.drawOval(tmp[t] - 2, tmp[t + 1] - 2, 4, 4);
                        }
                    }

                    continue;
                }

                // Last point
                int index = getDataProvider().findNextRecord((IDataDecorator) input, k, itemStartEnd[1]);
                if (index != -1) {
                    x = dataProvider.getValue(input, index, xFieldIndex);
                    y = dataProvider.getValue(input, index, fieldIndex);
                    if (!Double.isNaN(x) && !Double.isNaN(y)) {
                        xp = (int) xValPixelHelper.valueToPixel(x);
                        if (xp < -1000000)
                            xp = -10000;
                        if (xp > 1000000)
                            xp = 10000;

                        yp = (int) yValPixelHelper.valueToPixel(y);
                        if (yp < -1000000)
                            yp = -10000;
                        if (yp > 1000000)
                        	{yp = 10000;}

                        // p is the channel's own list here, since only channels in the map can
                        // hold two points, so appending to pointListInfo extends p.
                        if (drawDiscrete && pointListInfo.pointList.size() > 0) {
                            Point lastPoint = pointListInfo.pointList.getLastPoint();
                            pointListInfo.pointList.addPoint(xp, lastPoint.y);
                        }
                        pointListInfo.pointList.addPoint(xp, yp);
                    }
                }

                if (monitor.isCanceled()) {
                    return;
                }

                if (p.size() == 1) {
                    drawMarkers = true;
                }
                else {
                    if (graphics == null || graphics.isDisposed())
                        return; // Operation canceled
                    graphics.drawPolyline(p.toIntArray());
                }
                
                if (drawMarkers)
                {
                    int[] tmp = p.toIntArray();
                    for (int t = 0; t < tmp.length; t += 2)
                    {
                        if (graphics == null || graphics.isDisposed())
                            return; // Operation canceled

                        graphics.drawOval(tmp[t] - 2, tmp[t + 1] - 2, 4, 4);
                    }
                }
            }
        }

        /**
         * Applies the colour and line width of the first channel whose field name equals key; an
         * unknown key leaves the GC as it is.
         */
        private void setColor(GC graphics, String key) {
            ArrayList<ChannelProp> fieldProps = getProp().getChannelProps(true);
            for (ChannelProp fp : fieldProps) {
                if (fp.getFieldName().equals(key)) {
                    if (graphics == null || graphics.isDisposed())
                        return; // Operation canceled
                    graphics.setForeground(fp.getForegroundColor());

                    if (fp.getToggle()) {
                        graphics.setLineWidth(2);
                    }
                    else {
                        graphics.setLineWidth(1);
                    }
                    return;
                }
            }
        }

        /************************************
         * Draw only the vertical lines. This gives a spike like function to draw charts.
         ************************************/
        private void drawSpike(GC graphics, AbstractDataProvider dataProvider, LineFieldProp fp, int itemStart, int itemEnd, int xFieldIndex, int yBottom, LineProp prop,
                IProgressMonitor monitor) {
            if (graphics == null || graphics.isDisposed())
                return; // Operation canceled
            graphics.setLineWidth(1);
            int fieldIndex = fp.getFieldIndex();
            graphics.setForeground(fp.getForegroundColor());
            graphics.setBackground(fp.getForegroundColor());
            
            double x;
            double y;
            // Each x pixel column gets one spike, from the smallest y pixel seen in that column
            // down to yBottom. Example: y pixels 120 and 90 at x 40 give one line from 90 to the
            // bottom. yp0 starts below yBottom as a placeholder.
            boolean first = true;
            int xp, yp;
            int xp0 = Integer.MIN_VALUE;
            int yp0 = yBottom + 1;
            int autodiscoverFieldIndex = prop.getChannelColumnDetectIndex();
            Object v;
            String key = null, colname;
            // -2 means no detect column; with one, records tagged for another channel are skipped
            // and untagged records are kept.
            boolean autoDiscoverOnColumn = (autodiscoverFieldIndex != -2);
            if (autoDiscoverOnColumn) {
                colname = fp.getFieldName();
                key = colname;
            }

            if (graphics == null || graphics.isDisposed())
                return; // Operation canceled
            if (fp.getToggle()) {
                graphics.setLineWidth(2);
            }
            else {
                graphics.setLineWidth(1);
            }

            for (int i = itemStart; i < itemEnd; i++) {

                if (monitor.isCanceled()) {
                    return;
                }
                monitor.worked(1);
                if (drawingJob != null)
                    drawingJob.drawPartial();


                x = dataProvider.getValue(input, i, xFieldIndex);
                if (Double.isNaN(x))
                    continue;

                y = dataProvider.getValue(input, i, fieldIndex);
                if (Double.isNaN(y))
                    continue;

                if (autoDiscoverOnColumn) {
                    v = dataProvider.getDataField(input, i, autodiscoverFieldIndex);
                    if (v != null) {
                        // Skip records that belong to another channel
                        if (!key.equals(v.toString()))
                            continue;
                    }
                }

                xp = (int) xValPixelHelper.valueToPixel(x);
                yp = (int) yValPixelHelper.valueToPixel(y);

                if (!first) { // Not first

                    // Same column: keep the smallest y pixel.
                    if (xp0 == xp) {
                        if (yp0 > yp) {
                            yp0 = yp;
                        }
                    }
                    else {
                        // Draw the spike of the previous X pixel down to the bottom
                        if (graphics == null || graphics.isDisposed())
                            return; // Operation canceled
                        // Draws the finished column's spike, then starts a new column.
                        graphics.drawLine(xp0, yp0, xp0, yBottom);

                        xp0 = xp;
                        yp0 = yp;
                    }
                }
                else { // First point
                    xp0 = xp;
                    yp0 = yp;
                    first = false;
                }
            }
            // The last open column is drawn after the loop.
            if (!first){
                if (graphics == null || graphics.isDisposed())
                    return; // Operation canceled
            	graphics.drawLine(xp0, yp0, xp0, yBottom);
            }
        }


		/**
		 * Grid options: "No Grid" draws nothing, "Automatic" sets each axis' grid mode from the
		 * automatic options and draws tick-based lines, and any other option draws the custom
		 * grid. Lines use the grid colour from the properties.
		 */
		private void drawGrid(GC graphics, Rectangle area) {
			LineProp prop = LinePane.this.getProp();
			if (prop.getGridOption().equals("No Grid")) {
				return;
			}
			RGB gridRGB = prop.getGridColor();
			Color gridColor = new Color(Display.getCurrent(), gridRGB);
			if (graphics != null && !graphics.isDisposed()) {
				Color currentForgroundColor = graphics.getForeground();
				ArrayList<AxesProp> apList = prop.getAxesProps();
				try {
					if (prop.getGridOption().equals("Automatic")) {
						String gridAutoXOption = prop.getGridAutoXOption();
						for (int f = 0; f < LinePane.this.horzAxisFigure.size() && f < apList.size(); f++) {
							AxisProp ap = apList.get(f).getXAxis();
							if (gridAutoXOption.equals("Major")) {
								ap.setShowGridLines("Major");
								drawRegularXGrid(graphics, area, apList, 0, currentForgroundColor, gridColor);
							} else if (gridAutoXOption.equals("Minor")) {
								ap.setShowGridLines("Minor");
								drawRegularXGrid(graphics, area, apList, 0, currentForgroundColor, gridColor);
							} else {
								ap.setShowGridLines("None");
							}
						}
						String gridAutoYOption = prop.getGridAutoYOption();
						for (int f = 0; f < LinePane.this.vertAxisFigure.size() && f < apList.size(); f++) {
							AxisProp ap = apList.get(f).getYAxis();
							if (gridAutoYOption.equals("Major")) {
								ap.setShowGridLines("Major");
								drawRegularYGrid(graphics, area, apList, 0, currentForgroundColor, gridColor);
							} else if (gridAutoYOption.equals("Minor")) {
								ap.setShowGridLines("Minor");
								drawRegularYGrid(graphics, area, apList, 0, currentForgroundColor, gridColor);
							}
						}
						return;
					}

					// Custom grid: optional reference line plus lines every interval on both sides of it
					double gridXStartPoint = prop.gridCustomXReferencePoint;
					double gridXInterval = prop.gridCustomXInterval;
					if (graphics == null || graphics.isDisposed()) {
						return;
					}
					Color currentColor = graphics.getForeground();
					// A reference point of 0.0 means none; with a non-zero interval, vertical
					// lines are drawn every interval from the visible start. Example: visible
					// 0..100 with interval 25 draws lines at 25, 50 and 75.
					if (gridXStartPoint == 0.0) {
						if (gridXInterval != 0.0) {
							VertAxisFigure fig = (VertAxisFigure) LinePane.this.vertAxisFigure.get(0);
							int yMax = fig.getBounds().y + fig.getBounds().height;
							int pixelEnd = xValPixelHelper.getPixelEnd();
							double xValueEnd = xValPixelHelper.pixelToValue(pixelEnd);
							int pixelStart = xValPixelHelper.getPixelStart();
							double xValueStart = xValPixelHelper.pixelToValue(pixelStart);
							for (double gridX = xValueStart + gridXInterval; gridX < xValueEnd; gridX += gridXInterval) {
								int gridPixelX = (int) xValPixelHelper.valueToPixel(gridX);
								if (graphics == null || graphics.isDisposed()) {
									return;
								}
								graphics.setAlpha(40);
								graphics.setForeground(gridColor);
								graphics.drawLine(gridPixelX, 0, gridPixelX, yMax);
								graphics.setForeground(currentForgroundColor);
							}
						} else {
							drawRegularXGrid(graphics, area, apList, 0, currentForgroundColor, gridColor);
						}
					} else {
						// With a reference point, its line is drawn stronger (alpha 125), then
						// interval lines run in both directions from it within the visible span.
						VertAxisFigure fig = (VertAxisFigure) LinePane.this.vertAxisFigure.get(0);
						int yMax = fig.getBounds().y + fig.getBounds().height;
						drawXReferencePoint(graphics, currentColor, gridColor, gridXStartPoint, yMax);
						if (gridXInterval != 0.0) {
							int pixelEnd = xValPixelHelper.getPixelEnd();
							double xValueEnd = xValPixelHelper.pixelToValue(pixelEnd);
							int pixelStart = xValPixelHelper.getPixelStart();
							double xValueStart = xValPixelHelper.pixelToValue(pixelStart);
							for (double gridX = gridXStartPoint + gridXInterval; gridX < xValueEnd; gridX += gridXInterval) {
								int gridPixelX = (int) xValPixelHelper.valueToPixel(gridX);
								if (graphics == null || graphics.isDisposed()) {
									return;
								}
								graphics.setAlpha(40);
								graphics.setForeground(gridColor);
								graphics.drawLine(gridPixelX, 0, gridPixelX, yMax);
								graphics.setForeground(currentForgroundColor);
							}
							for (double gridX = gridXStartPoint - gridXInterval; gridX > xValueStart; gridX -= gridXInterval) {
								int gridPixelX = (int) xValPixelHelper.valueToPixel(gridX);
								if (graphics == null || graphics.isDisposed()) {
									return;
								}
								graphics.setAlpha(40);
								graphics.setForeground(gridColor);
								graphics.drawLine(gridPixelX, 0, gridPixelX, yMax);
								graphics.setForeground(currentForgroundColor);
							}
						} else {
							drawRegularXGrid(graphics, area, apList, 0, currentForgroundColor, gridColor);
						}
					}

					double gridYStartPoint = prop.gridCustomYReferencePoint;
					double gridYInterval = prop.gridCustomYInterval;
					// A reference point of exactly 0.0 means no reference line. A zero interval
					// then falls back to the regular grid.
					if (gridYStartPoint == 0.0) {
						if (gridYInterval != 0.0) {
							LineBasePane.HorzAxisFigure fig = (LineBasePane.HorzAxisFigure) LinePane.this.horzAxisFigure.get(0);
							int xMax = fig.getBounds().x + fig.getBounds().width;
							int pixelEnd = yValPixelHelper.getPixelEnd();
							double yValueEnd = yValPixelHelper.pixelToValue(pixelEnd);
							int pixelStart = yValPixelHelper.getPixelStart();
							double yValueStart = yValPixelHelper.pixelToValue(pixelStart);
							// Runs from the value at the end pixel plus one interval up to the
							// value at the start pixel.
							for (double gridY = yValueEnd + gridYInterval; gridY < yValueStart; gridY += gridYInterval) {
								int gridPixelY = (int) yValPixelHelper.valueToPixel(gridY);
								if (graphics == null || graphics.isDisposed()) {
									return;
								}
								graphics.setAlpha(40);
								graphics.setForeground(gridColor);
								graphics.drawLine(0, gridPixelY, xMax, gridPixelY);
								graphics.setForeground(currentForgroundColor);
							}
						} else {
							drawRegularYGrid(graphics, area, apList, 0, currentForgroundColor, gridColor);
						}
					} else {
						LineBasePane.HorzAxisFigure fig = (LineBasePane.HorzAxisFigure) LinePane.this.horzAxisFigure.get(0);
						int xMax = fig.getBounds().x + fig.getBounds().width;
						drawYRefrencePoint(graphics, currentColor, gridColor, gridYStartPoint, xMax);
						if (gridYInterval != 0.0) {
							int pixelEnd = yValPixelHelper.getPixelEnd();
							double yValueEnd = yValPixelHelper.pixelToValue(pixelEnd);
							int pixelStart = yValPixelHelper.getPixelStart();
							double yValueStart = yValPixelHelper.pixelToValue(pixelStart);
							for (double gridY = gridYStartPoint + gridYInterval; gridY < yValueStart; gridY += gridYInterval) {
								int gridPixelY = (int) yValPixelHelper.valueToPixel(gridY);
								if (graphics == null || graphics.isDisposed()) {
									return;
								}
								graphics.setAlpha(40);
								graphics.setForeground(gridColor);
								graphics.drawLine(0, gridPixelY, xMax, gridPixelY);
								graphics.setForeground(currentForgroundColor);
							}
							for (double gridY = gridYStartPoint - gridYInterval; gridY > yValueEnd; gridY -= gridYInterval) {
								int gridPixelY = (int) yValPixelHelper.valueToPixel(gridY);
								if (graphics == null || graphics.isDisposed()) {
									return;
								}
								graphics.setAlpha(40);
								graphics.setForeground(gridColor);
								graphics.drawLine(0, gridPixelY, xMax, gridPixelY);
								graphics.setForeground(currentForgroundColor);
							}
						} else {
							drawRegularYGrid(graphics, area, apList, 0, currentForgroundColor, gridColor);
						}
					}
					if (graphics == null || graphics.isDisposed()) {
						return;
					}
					// Restores the foreground; drawImage restores the alpha.
					graphics.setForeground(currentColor);
				} catch (Exception e) {
				}
				return;
			}
		}

		/**
		 * Draws a horizontal line at the reference value at alpha 125 across to xMax and returns
		 * its pixel; alpha stays at 125 afterwards.
		 */
		private int drawYRefrencePoint(GC graphics, Color currentColor, Color gridColor, double gridYStartPoint,
				int xMax) {
			int yPixelStart = (int) yValPixelHelper.valueToPixel(gridYStartPoint);
			if (graphics != null && !graphics.isDisposed()) {
				graphics.setForeground(gridColor);
				graphics.setAlpha(125);
				graphics.drawLine(0, yPixelStart, xMax, yPixelStart);
				graphics.setForeground(currentColor);
				return yPixelStart;
			}
			return yPixelStart;
		}

		/**
		 * Vertical counterpart for an x reference value, drawn down to yMax.
		 */
		private int drawXReferencePoint(GC graphics, Color currentColor, Color gridColor, double gridXStartPoint,
				int yMax) {
			int xPixelStart = (int) xValPixelHelper.valueToPixel(gridXStartPoint);
			if (graphics != null && !graphics.isDisposed()) {
				graphics.setForeground(gridColor);
				graphics.setAlpha(125);
				graphics.drawLine(xPixelStart, 0, xPixelStart, yMax);
				graphics.setForeground(currentColor);
				return xPixelStart;
			}
			return xPixelStart;
		}

		/**
		 * Draws horizontal lines at the vertical axis figures' tick positions: labelled ticks at
		 * alpha 120, unlabelled ticks only in Minor mode at alpha 40. Ticks within a pixel of the
		 * top or bottom edge are skipped, and prepareLabels(-1) brings the ticks up to the current
		 * area first.
		 */
		private void drawRegularYGrid(GC graphics, Rectangle area, ArrayList<AxesProp> apList, int startY,
				Color currentForgroundColor, Color gridColor) {
			for (int f = 0; f < LinePane.this.vertAxisFigure.size(); f++) {
				AxisProp ap = apList.get(f).getYAxis();
				if (ap.getAllowGridLines() && !"None".equals(ap.getShowGridLines())) {
					VertAxisFigure fig = (VertAxisFigure) LinePane.this.vertAxisFigure.get(f);
					fig.prepareLabels(-1);
					String[] text = fig.labelText;
					if (text != null) {
						boolean minor = "Minor".equals(ap.getShowGridLines());
						for (int i = 0; i < text.length; i++) {
							// Tick positions are relative to the axis value area, so the plot's
							// top is added.
							double yp = fig.tickPos[i] + area.y;
							if (!Double.isNaN(yp) && !(yp <= area.y + 1) && !(yp >= area.bottom() - 1)) {
								if (graphics == null || graphics.isDisposed()) {
									return;
								}
								// labelled ticks are major lines, unlabelled ones minor
								if (text[i] != null && text[i].length() > 0) {
									graphics.setAlpha(120);
								} else {
									if (!minor) {
										continue;
									}
									graphics.setAlpha(40);
								}
								if (graphics == null || graphics.isDisposed()) {
									return;
								}
								graphics.setForeground(gridColor);
								graphics.drawLine(area.x, (int) yp, area.right(), (int) yp);
								graphics.setForeground(currentForgroundColor);
							}
						}
					}
				}
			}
		}

		/**
		 * Vertical counterpart using the horizontal axis figures' tick positions as they are;
		 * ticks within a pixel of the left or right edge are skipped.
		 */
		private void drawRegularXGrid(GC graphics, Rectangle area, ArrayList<AxesProp> apList, int startX,
				Color currentForgroundColor, Color gridColor) {
			for (int f = 0; f < LinePane.this.horzAxisFigure.size() && f < apList.size(); f++) {
				AxisProp ap = apList.get(f).getXAxis();
				if (ap.getAllowGridLines() && !"None".equals(ap.getShowGridLines())) {
					LineBasePane.HorzAxisFigure fig = (LineBasePane.HorzAxisFigure) LinePane.this.horzAxisFigure.get(f);
					fig.prepareLabels(-1, -1);
					String[] text = fig.labelText;
					if (text != null) {
						boolean minor = "Minor".equals(ap.getShowGridLines());
						for (int i = 0; i < text.length; i++) {
							double xp = fig.tickPos[i];
							if (!Double.isNaN(xp) && !(xp <= area.x + 1) && !(xp >= area.right() - 1)) {
								if (graphics == null || graphics.isDisposed()) {
									return;
								}
								// labelled ticks are major lines, unlabelled ones minor
								if (text[i] != null && text[i].length() > 0) {
									graphics.setAlpha(120);
								} else {
									if (!minor) {
										continue;
									}
									graphics.setAlpha(40);
								}
								if (graphics == null || graphics.isDisposed()) {
									return;
								}
								graphics.setForeground(gridColor);
								graphics.drawLine((int) xp, area.y, (int) xp, area.bottom());
								graphics.setForeground(currentForgroundColor);
							}
						}
					}
				}
			}
		}

		/**
		 * Chooses the drawing path. The multi-channel drawConnectedPoints runs only when the
		 * pane-wide style is one of the four line styles and a detect column is named; otherwise
		 * each channel is drawn in its own style. Example: "Vertical line" with a detect column
		 * still goes channel by channel, and drawSpike filters by channel itself.
		 */
		private void drawInputData(GC graphics, AbstractDataProvider dataProvider, Rectangle clientArea, LineProp prop,
				IProgressMonitor monitor) {
			if (!dataProvider.isInputSupported(LinePane.this.input)) {
				return;
			}
			int xFieldIndex = prop.getXFieldIndex();
			if (!AbstractDataProvider.isDefinedFieldIndex(xFieldIndex)) {
				return;
			}
			ArrayList<ChannelProp> fieldProps = prop.getChannelProps(true);
			int size = LinePane.this.itemStartEnd[1] - LinePane.this.itemStartEnd[0];
			boolean autoDiscoverOnColumn = !prop.getChannelColumnDetectName().equals("");
			String drawAsP = prop.getDrawAs();
			if (!drawAsP.equals("Connected line") && !drawAsP.equals("Discrete line")
					&& !drawAsP.equals("Connected line with markers") && !drawAsP.equals("Discrete line with markers")
					|| !autoDiscoverOnColumn) {
				for (int i = 0; i < fieldProps.size(); i++) {
					LineFieldProp fp = (LineFieldProp) fieldProps.get(i);
					int fieldIndex = fp.getFieldIndex();
					AxesProp ap = LinePane.this.getAxesProp(fp);
					Range xRange = ((AxesProp) LinePane.this.getProp().getAxesProps().get(0)).getXAxis().getRange();
					Range yRange = ap.getYAxis().getRange();
					// With an end-refresh listener, zero extents become 1 so drawing can proceed
					// and the refresh can complete.
					if (xRange.getExtent() == 0.0 && LinePane.this.endRefreshListener != null) {
						xRange.setExtent(1.0);
					}
					if (yRange.getExtent() == 0.0 && LinePane.this.endRefreshListener != null) {
						yRange.setExtent(1.0);
					}
					if (!AbstractDataProvider.isValidFieldIndex(fieldIndex)) {
						DvtUIPlugin.trace("Invalid Field Index: " + fieldIndex);
					} else {
						if (monitor == null || monitor.isCanceled()) {
							return;
						}
						if (!initValuePixel(ap, clientArea, xValPixelHelper, yValPixelHelper)) {
							DvtUIPlugin.trace("Invalid initValuePixel");
						} else {
							String drawAs = fp.getDrawAs().equals(fp.getDrawAsDefault()) ? prop.getDrawAs()
									: fp.getDrawAs();
							// An empty visible range ends the whole draw, not only this channel.
							if (size == 0) {
								return;
							}
							boolean drawn = true;
							// Line styles go to drawConnectedPoints, whose result says whether
							// anything was drawn; spike and scatter styles count as drawn.
							if (!drawAs.equals("Connected line") && !drawAs.equals("Discrete line")
									&& !drawAs.equals("Connected line with markers")
									&& !drawAs.equals("Discrete line with markers")) {
								if (drawAs.equals("Vertical line")) {
									drawSpike(graphics, dataProvider, fp, LinePane.this.itemStartEnd[0],
											LinePane.this.itemStartEnd[1], xFieldIndex, clientArea.height, prop,
											monitor);
								} else if (drawAs.equals("Small x") || drawAs.equals("Medium x")
										|| drawAs.equals("Large x") || drawAs.equals("Small dot")
										|| drawAs.equals("Medium dot") || drawAs.equals("Large dot")
										|| drawAs.equals("Small +") || drawAs.equals("Medium +")
										|| drawAs.equals("Large +") || drawAs.equals("Small Square")
										|| drawAs.equals("Medium Square") || drawAs.equals("Large Square")
										|| drawAs.equals("Small Circle") || drawAs.equals("Medium Circle")
										|| drawAs.equals("Large Circle")) {
									drawScatterPoints(graphics, dataProvider, fp, LinePane.this.itemStartEnd[0],
											LinePane.this.itemStartEnd[1], xFieldIndex, prop, monitor);
								}
							} else {
								drawn = drawConnectedPoints(graphics, dataProvider, fp, LinePane.this.itemStartEnd[0],
										LinePane.this.itemStartEnd[1], xFieldIndex, prop, monitor);
							}
							// Nothing visible in range: connect the nearest records before and after it
							if (!drawn) {
								try {
									PointList pointList = new PointList(2);
									int prevRecordIndex = -1;
									boolean eliminateBinarySearch = false;
									// When the data is flagged as sorted, up to 10 records before
									// the range are checked for a valid y field; otherwise the
									// provider looks up the record before the first visible x
									// value, truncated to a long.
									if (LinePane.this.getProp().getAlreadySorted()) {
										int itemIndex = LinePane.this.itemStartEnd[0] - 1;
										int numAttempts = 10;
										for (; itemIndex >= 0 && numAttempts > 0; itemIndex--, numAttempts--) {
											if (dataProvider.isFieldValid(dataProvider.getDataField(LinePane.this.input,
													itemIndex, fieldIndex))) {
												eliminateBinarySearch = true;
												break;
											}
										}
										if (eliminateBinarySearch && itemIndex >= 0) {
											prevRecordIndex = itemIndex;
										}
									}
									if (!eliminateBinarySearch) {
										double x0 = dataProvider.getValue(LinePane.this.input,
												LinePane.this.itemStartEnd[0], xFieldIndex);
										prevRecordIndex = LinePane.this.getDataProvider()
												.findPreviousRecord((IDataDecorator) LinePane.this.input, xFieldIndex,
														(long) x0);
									}
									if (prevRecordIndex != -1) {
										double prevX = dataProvider.getValue(LinePane.this.input, prevRecordIndex,
												xFieldIndex);
										double prevY = dataProvider.getValue(LinePane.this.input, prevRecordIndex,
												fieldIndex);
										if (!Double.isNaN(prevX) && !Double.isNaN(prevY)) {
											int prevXp = (int) xValPixelHelper.valueToPixel(prevX);
											int prevYp = (int) yValPixelHelper.valueToPixel(prevY);
											pointList.addPoint(prevXp, prevYp);
										}
									}
									// The record after the range is found the same way: up to 10
									// records from itemStartEnd[1]+1, or a provider lookup from
									// the x value at itemStartEnd[1].
									int nextRecordIndex = -1;
									eliminateBinarySearch = false;
									if (LinePane.this.getProp().getAlreadySorted()) {
										int count = LinePane.this.getDataProvider()
												.getItemCount(LinePane.this.getInput());
										int itemIndex = LinePane.this.itemStartEnd[1] + 1;
										int numAttempts = 10;
										for (; itemIndex < count && numAttempts > 0; itemIndex++, numAttempts--) {
											if (dataProvider.isFieldValid(dataProvider.getDataField(LinePane.this.input,
													itemIndex, fieldIndex))) {
												eliminateBinarySearch = true;
												break;
											}
										}
										if (eliminateBinarySearch && itemIndex < count) {
											nextRecordIndex = itemIndex;
										}
									}
									if (!eliminateBinarySearch) {
										if (LinePane.this.itemStartEnd[1]
												< dataProvider.getItemCount(LinePane.this.input)) {
											double x1 = dataProvider.getValue(LinePane.this.input,
													LinePane.this.itemStartEnd[1], xFieldIndex);
											nextRecordIndex = LinePane.this.getDataProvider()
													.findNextRecord((IDataDecorator) LinePane.this.input, xFieldIndex,
															(long) x1);
										} else {
											nextRecordIndex = -1;
										}
									}
									if (nextRecordIndex != -1) {
										double nextX = dataProvider.getValue(LinePane.this.input, nextRecordIndex,
												xFieldIndex);
										double nextY = dataProvider.getValue(LinePane.this.input, nextRecordIndex,
												fieldIndex);
										if (!Double.isNaN(nextX) && !Double.isNaN(nextY)) {
											int nextXp = (int) xValPixelHelper.valueToPixel(nextX);
											int nextYp = (int) yValPixelHelper.valueToPixel(nextY);
											pointList.addPoint(nextXp, nextYp);
										}
									}
									// The segment has zero to two points; after drawing it the
									// loop moves on to the next channel, and errors here are
									// swallowed.
									if (graphics != null && !graphics.isDisposed()) {
										graphics.drawPolyline(pointList.toIntArray());
										continue;
									}
									return;
								} catch (Exception e) {
								}
							}
						}
					}
				}
				return;
			}
			// Multi-channel line drawing, grouped by the detect column.
			drawConnectedPoints(graphics, dataProvider, LinePane.this.itemStartEnd[0], LinePane.this.itemStartEnd[1],
					xFieldIndex, prop, clientArea, monitor);
		}
	} 

	
	/**
	 * The figure is bound to the first axes' x range and y range.
	 */
	protected GraphPane.DataFigure createDataFigure() {
		LinePane.DataFigure fig = new LinePane.DataFigure();
		// Plot data between x range and primary y range.
		fig.connectRange(((AxesProp)this.getProp().getAxesProps().get(0)).getXAxis().getRange(), ((AxesProp)this.getProp().getAxesProps().get(0)).getYAxis().getRange());
		return fig;
	}

	/**
	 * One vertical axis figure per axes, in order; only the first puts its labels on the left-hand
	 * side.
	 */
	protected ArrayList<AxisFigure> createVertAxisFigure() {
		ArrayList<AxesProp> apList = this.getProp().getAxesProps();
		ArrayList<AxisFigure> result = new ArrayList<AxisFigure>(apList.size());
		for (int i = 0; i < apList.size(); i++) {
			VertAxisFigure fig = createVertAxisFigure(apList.get(i).getYAxis(), i );
			if (i == 0)
				fig.leftOrBottomLabel = true;
			result.add(fig);
		}
		return result;
	}

	
	/**
	 * Each y axis uses an AutoRange, switched to non-increasing and allowed to auto-range; the
	 * first axes connects as the primary range, the others as the secondary one.
	 */
	protected VertAxisFigure createVertAxisFigure(AxisProp ap, int axis) {
		VertAxisFigure fig = new VertAxisFigure();
		fig.bind(ap);
		fig.setHorizontal(false);
		AutoRange yRange = (AutoRange) ap.getRange();
		yRange.changeIncreasing(false);
		yRange.supportAuto = true;

		if (axis == 0)
			fig.connectRange(null, yRange);
		else
			fig.connectRange2(null, yRange);
		return fig;
	}

	/**
	 * Creates the marker service on first use and connects it to the canvas, both figures, the
	 * first x and y ranges and the vertical scroll bar.
	 */
	protected void connectMarkerService() {
		if (getMarkerService() == null)
			markerService = new MarkerService();
		ScrollBar vbar = rootCanvas.getVerticalBar(); 
		getMarkerService().connect(this, rootCanvas, 
				dataFigure, legendFigure, 
				getProp().getXRange(), getProp().getYRange(),
				vbar
				);
		getMarkerService().setMarkerContent(getGraphAssistant().getMarkerContent());
	}

	public void fillContextMenu(IMenuManager manager) {
		super.fillContextMenu(manager);
		// Both actions join the context menu's "show.group" after the superclass entries;
		// makeActions creates them.
		manager.appendToGroup("show.group", gridLinesAction);
		manager.appendToGroup("show.group", drawAsAction);
	}

	
	/**
	 * Only the grid toggle is registered with the handler registry; the draw-as drop-down is
	 * reached through the context menu.
	 */
	protected void makeActions() {
		super.makeActions();
		HandlerRegistry reg = getHandlerRegistry();
		this.gridLinesAction = new GridLineAction();
		reg.addAction(gridLinesAction);
		drawAsAction = new DrawAsDropDownAction();
	}

	
	/**
	 * Check-box action that switches the grid off and back on. Turning it off remembers
	 * "Automatic" or "Custom"; turning it on restores that option, or the first time sets
	 * automatic major lines on both axes.
	 */
	public class GridLineAction extends Action {
		private String previousGridOption;
	
		public GridLineAction() {
			super(null, Action.AS_CHECK_BOX);
			this.setText("Show/Hide Grid");
			this.setToolTipText(this.getText());
			synchAction();
		}
		
		public void run() {
			LineProp p = getProp();
			if (p == null) return;
			String currentGridOption =  p.getGridOption();
			if (currentGridOption.equals("No Grid")) {
				if (previousGridOption != null) 
					p.setPropertyValue("GRID_OPTION", previousGridOption); 
				else {
					p.setGridAutoXOption("Major");
					p.setGridAutoYOption("Major");
					p.setPropertyValue("GRID_OPTION", "Automatic"); 
				}
				setChecked(true);
			} else if (currentGridOption.equals("Automatic") || currentGridOption.equals("Custom")) {
				previousGridOption = currentGridOption;
				p.setPropertyValue("GRID_OPTION", "No Grid");
				setChecked(false);
			} 
		}

		/**
		 * Checked unless the grid option is "No Grid"; called on creation and after each grid
		 * change event.
		 */
		public void synchAction() {
			LineProp p = getProp();
			if (p == null) return;
			String currentGridOption =  p.getGridOption();
			if (currentGridOption.equals("No Grid"))
				setChecked(false);
			else 
				setChecked(true);
		}
	
	}

	/**
	 * Drop-down of per-axis grid check boxes. With one axes it shows four plainly named items;
	 * with more it shows all eight primary and secondary items.
	 */
	public class GridLinesDropDownAction extends DropDownAction {
		private static final String X_MAJOR = "X-Axis major";
		private static final String X_MINOR = "X-Axis minor";
		private static final String Y_MAJOR = "Y-Axis major";
		private static final String Y_MINOR = "Y-Axis minor";
		private static final String X1_MAJOR = "Primary X-Axis major";
		private static final String X1_MINOR = "Primary X-Axis minor";
		private static final String Y1_MAJOR = "Primary Y-Axis major";
		private static final String Y1_MINOR = "Primary Y-Axis minor";
		private static final String X2_MAJOR = "Secondary X-Axis major";
		private static final String X2_MINOR = "Secondary X-Axis minor";
		private static final String Y2_MAJOR = "Secondary Y-Axis major";
		private static final String Y2_MINOR = "Secondary Y-Axis minor";

		private Action[] allActions;
		
	    /**
	     * Creates the dropdownToolBarAction.
	     */

		public GridLinesDropDownAction() {
	        super(null, false, true);
			this.setText("Show Grid Lines");
			this.setToolTipText(this.getText());

	    }

	    /*
	     * Overrides method from DropDownAction to create the action menu item.
	     */

	    protected Action[] getItemActions() {
	    		// The item list is reused while it holds four items per axes. Example: with two
	    		// axes the eight cached items are kept; after a switch to one axes they are
	    		// renamed and cut to four.
	    		Action[] items = super.getItemActions();
	    		int axes = getProp().getAxesCount();
	    		if (items != null && axes*4 == items.length)
	    			return items;
	    		this.createActions();
	    		if (axes == 1) {
	    			this.allActions[0].setText(X_MAJOR);
	    			this.allActions[1].setText(X_MINOR);
	    			this.allActions[2].setText(Y_MAJOR);
	    			this.allActions[3].setText(Y_MINOR);
	    			items = new Action[4];
	    			items[0] = this.allActions[0];
	    			items[1] = this.allActions[1];
	    			items[2] = this.allActions[2];
	    			items[3] = this.allActions[3];
	    		} else {
	    			this.allActions[0].setText(X1_MAJOR);
	    			this.allActions[1].setText(X1_MINOR);
	    			this.allActions[2].setText(Y1_MAJOR);
	    			this.allActions[3].setText(Y1_MINOR);
	    			items = this.allActions;
	    		}
	    		this.setItemActions(items);
	    		updateUI();
	    		return items;
	    }

		/**
		 * Creates the eight actions once. Each run dispatches on its own current caption, and
		 * plain and primary captions reach the same first-axes setting, so renaming keeps each
		 * item's target.
		 */
		void createActions() {
	        if (this.allActions != null)
	        		return;
	        this.allActions = new Action[8];

	        String[] options = {X1_MAJOR, X1_MINOR, Y1_MAJOR, Y1_MINOR, X2_MAJOR, X2_MINOR, Y2_MAJOR, Y2_MINOR };

	        for (int i = 0; i < this.allActions.length; i++) {
	            this.allActions[i] =
	                new Action(options[i], Action.AS_CHECK_BOX) {
	                    /*
	                     * @see org.eclipse.jface.action.Action#run()
	                     */

	                    public void run() {
	                		LineProp p = getProp();
	                		if (p == null) return;
                    		int axes = p.getAxesCount();
		                    String s = this.getText();
		                    if (s.equals(X_MAJOR) || s.equals(X1_MAJOR)) {
	                    			AxisProp ap = ((AxesProp)p.getAxesProps().get(0)).getXAxis();
	                    			ap.setShowGridLines(this.isChecked() ? "Major" : "None");
		                    } else if (s.equals(X_MINOR) || s.equals(X1_MINOR)) {
	                			AxisProp ap = ((AxesProp)p.getAxesProps().get(0)).getXAxis();
	                			ap.setShowGridLines(this.isChecked() ? "Minor" : "None");
		                    } else if (s.equals(Y_MAJOR) || s.equals(Y1_MAJOR)) {
	                			AxisProp ap = ((AxesProp)p.getAxesProps().get(0)).getYAxis();
	                			ap.setShowGridLines(this.isChecked() ? "Major" : "None");
		                    } else if (s.equals(Y_MINOR) || s.equals(Y1_MINOR)) {
	                			AxisProp ap = ((AxesProp)p.getAxesProps().get(0)).getYAxis();
	                			ap.setShowGridLines(this.isChecked() ? "Minor" : "None");
		                    } else {
		                    		// Secondary entries do nothing with fewer than two axes.
		                    		if (axes < 2)
		                    			return;
		                    		if (s.equals(X2_MAJOR)) {
		                    			AxisProp ap = ((AxesProp)p.getAxesProps().get(1)).getXAxis();
		                    			ap.setShowGridLines(this.isChecked() ? "Major" : "None");
		                    		} else
		                    		if (s.equals(X2_MINOR)) {
		                    			AxisProp ap = ((AxesProp)p.getAxesProps().get(1)).getXAxis();
		                    			ap.setShowGridLines(this.isChecked() ? "Minor" : "None");
		                    		} else
			                    if (s.equals(Y2_MAJOR)) {
		                    			AxisProp ap = ((AxesProp)p.getAxesProps().get(1)).getYAxis();
	                    			ap.setShowGridLines(this.isChecked() ? "Major" : "None");
		                    		} else
		                    	if (s.equals(Y2_MINOR)) {
		                    			AxisProp ap = ((AxesProp)p.getAxesProps().get(1)).getYAxis();
	                    			ap.setShowGridLines(this.isChecked() ? "Minor" : "None");
		                    		}
		                    }
		                    // Re-syncs every check box and the properties view after a change.
		                    updateUI();
		        			getViewPart().updatePropertiesView();
	                    }
	                };
	        }
	    }
	    
	    /**
	     * Reads the grid modes into grid: entries 0 and 1 hold the first axes' x and y modes, 2
	     * and 3 the second axes'. Each action is then checked when its axis shows its kind of
	     * line.
	     */
	    void updateUI() {
	    		if (this.allActions == null)
	    			return;
	    		int axes = getProp().getAxesCount();
	    		String grid[] = new String[4];
	    		for (int i = axes; --i >= 0;) {
	    			AxesProp p = (AxesProp)getProp().getAxesProps().get(i);
	                grid[i*2+0] = p.getXAxis().getShowGridLines();
	                grid[i*2+1] = p.getYAxis().getShowGridLines();
	    		}
	    		for (int i = 0; i < this.allActions.length; i++) {
		            String s = this.allActions[i].getText();
	                if (s.equals(X_MAJOR) || s.equals(X1_MAJOR)) {
	                		this.allActions[i].setChecked("Major".equals(grid[0]));
                } else if (s.equals(X_MINOR) || s.equals(X1_MINOR)) {
                		this.allActions[i].setChecked("Minor".equals(grid[0]));
                } else if (s.equals(Y_MAJOR) || s.equals(Y1_MAJOR)) {
                		this.allActions[i].setChecked("Major".equals(grid[1]));
                } else if (s.equals(Y_MINOR) || s.equals(Y1_MINOR)) {
                		this.allActions[i].setChecked("Minor".equals(grid[1]));
                } else {
            		if (s.equals(X2_MAJOR)) {
            			this.allActions[i].setChecked("Major".equals(grid[2]));
            		} else
            		if (s.equals(X2_MINOR)) {
            			this.allActions[i].setChecked("Minor".equals(grid[2]));
            		} else
                	if (s.equals(Y2_MAJOR)) {
            			this.allActions[i].setChecked("Major".equals(grid[3]));
            		} else
                	if (s.equals(Y2_MINOR)) {
            			this.allActions[i].setChecked("Minor".equals(grid[3]));
            		}
                }
	    		}
	    }
	}

	/**
	 * Drop-down of radio items, one per LineProp.drawAsOptions entry, created once; picking one
	 * sets the pane-wide drawing style.
	 */
	public class DrawAsDropDownAction extends DropDownAction {
		public DrawAsDropDownAction() {
            super(null, false, true);
			this.setText("Display As");
			this.setToolTipText("Display Data As");
		}

	    /*
	     * @see DropDownAction#getItemActions()
	     */
	    protected Action[] getItemActions() {
	    		Action[] items = super.getItemActions();
	    		if (items != null)
	    			return items;
	    		items = new Action[LineProp.drawAsOptions.length];
	    		String drawAs = getProp().getDrawAs();
	    		for (int i = 0; i < items.length; i++) {
	    			items[i] = new Action(LineProp.drawAsOptions[i], Action.AS_RADIO_BUTTON) {
	    				public void run() {
	                		LineProp p = getProp();
	                		if (p == null) return;
	                		p.setDrawAs(this.getText());
		        			getViewPart().updatePropertiesView();
	    			}
	    		};
	    			/* like RadioAction */
	    			if (drawAs.equals(LineProp.drawAsOptions[i]))
	    				items[i].setChecked(true);
	    		}

	    		this.setItemActions(items);
	    		return items;
		    }

	    /**
	     * Re-checks the item whose caption equals the current style; called when the drawAs
	     * property changes.
	     */
	    void updateUI() {
    			Action[] items = getItemActions();
    			if (items == null)
    				return;
        		String drawAs = getProp().getDrawAs();
        		for (int i = 0; i < items.length; i++)
       				items[i].setChecked(drawAs.equals(items[i].getText()));
	    }
	}

	/**
	 * Uses the pane's help context, or one derived from the title when it is empty, for both the
	 * control and the draw-as action.
	 */
	protected void hookHelpSystem(IWorkbenchHelpSystem helpSys) {
		LineProp p = getProp();
		String s = null;
		if (p != null)
			s = p.getPaneHelpContext();
		if ((s == null || s.length() == 0) && p != null)
			s = p.paneHelpContextBasedOnTitle();
		helpSys.setHelp(this.getControl(), s);
		helpSys.setHelp(this.drawAsAction, s);
	}

	protected GraphAssistant getGraphAssistant() {
		return assistant;
	}

	public Class<? extends PaneProp> getPropClass() { return LineProp.class; }

	public LineProp getProp() {
		return (LineProp) this.properties;
	}

	
	/**
	 * Axes of the channel, or null when its axes string gives no valid index.
	 */
	protected AxesProp getAxesProp(LineFieldProp fp) {
		int i = this.getAxesPropIndex(fp);
		if (i >= 0 && i < this.getProp().getAxesProps().size())
			return (AxesProp)this.getProp().getAxesProps().get(i);
		return null;
	}

	/**
	 * Turns the channel's axes string into a zero-based index. Example: "2" gives 1 with two axes
	 * but -1 with one; a non-numeric string gives -1.
	 */
	protected int getAxesPropIndex(LineFieldProp fp) {
		if (fp == null)
			return -1;
		try {
			int i = Integer.valueOf(fp.getAxes()).intValue() - 1;
			ArrayList<AxesProp> apList = this.getProp().getAxesProps();
			if (i < 0 || i >= apList.size())
				return -1;
			return i;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	
	/**
	 * Routes property events. When updatePropView stays true, the properties view is refreshed and
	 * the image marked stale; otherwise the event goes to the superclass, as do events from the
	 * pane's properties whose names are not listed.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		boolean updatePropView = true;
		String propName = evt.getPropertyName();
		Object source = evt.getSource();
		LineProp prop = this.getProp();

		if ("Marker Prop".equals(propName)) {
			int bookmarkCount = prop.getBookmarks().size();
			if (bookmarkCount > 0) {
				Marker lastMarker = (Marker)prop.getBookmarks().get(bookmarkCount - 1);
				if (prop.getRecordIdFieldName() != null && lastMarker.getRecordIdFieldValue() == null) {
					AbstractDataProvider dataProvider = getDataProvider();
					try {
						int fieldIndex = dataProvider.getFieldIndex(input, prop.getRecordIdFieldName());
						if (fieldIndex < 0)
							dataProvider.getDataField(input, lastMarker.getRecordIndex(), fieldIndex);
					} catch (NoSuchFieldException e) {}
				}
			}
			dataFigure.repaint();
		} else if (source == prop) {
			// Grid changes need only a repaint and a re-sync of the grid toggle.
			if ("GRID_CHANGE".equals(propName)) {
				dataFigure.repaint();
				gridLinesAction.synchAction();
			} else if ("xFieldName".equals(propName)) {
				// 27 has hint bits 1 and 2 set, so the x ranges are revalidated and the auto y
				// ranges checked.
				this.refresh(27);
			} else if ("colorProperties".equals(propName)) {
				this.refresh(8);
				updatePropView = false;
				needRedraw = true;
			} else if ("channelProps".equals(propName)) {
				// A changed channel set resets the running extremes so auto ranges are computed
				// afresh; 14 sets bit 2 but not bit 1.
				max[0]=-Double.MAX_VALUE;
				max[1]=-Double.MAX_VALUE;
				min[0]=Double.MAX_VALUE;
				min[1]=Double.MAX_VALUE;

				this.refresh(14);
			} else if ("drawAs".equals(propName)) {
				if (this.drawAsAction != null)
					drawAsAction.updateUI();
				this.refresh(8);
			} else if ("axesProps".equals(propName)) {
				updatePropView = false;
			} else if ("backgroundRGB".equals(propName) || "foregroundRGB".equals(propName)) {
				// The plot is drawn from a cached picture, so a new colour needs a full redraw.
				updatePropView = false;
				needRedraw = true;
			} else
					updatePropView = false;
		} else if (source instanceof Range) {
			// Range events go to handleRangePropChanged before the superclass sees them.
			handleRangePropChanged(evt);
		} else if (source instanceof LineFieldProp && prop.getChannelProps().contains(source)) {
			// A change on one of this pane's channels refreshes with hint 14.
			this.refresh(14);
		} else if (source instanceof ScrollModel) {
			// Scrolling only marks the image stale before the superclass handles the event.
			updatePropView = false;
			needRedraw = true;
		} else
			updatePropView = false;

		if (updatePropView) {
			this.getViewPart().updatePropertiesView();
			needRedraw = true;
		} else
			super.propertyChange(evt);
		return;
	}

	/**
	 * Finds whether the event's source is an x or a y range of some axes, stopping at the first
	 * match, then refreshes with a hint fitting the property. Hint 27 sets bits 1 and 2, hint 10
	 * only bit 2, while 24 and 40 set neither.
	 */
	private void handleRangePropChanged(PropertyChangeEvent evt) {
		String propName = evt.getPropertyName();
		Object source = evt.getSource();
		ArrayList<AxesProp> apList = this.getProp().getAxesProps();
		Range xRange = null;
		Range yRange = null;
		for (int i = 0; i < apList.size(); i ++) {
			AxesProp p = (AxesProp)apList.get(i);
			if (source == p.getXAxis().getRange()) {
				xRange = p.getXAxis().getRange();
				break;
			}
			if (source == p.getYAxis().getRange()) {
				yRange = p.getYAxis().getRange();
				break;
			}
		}
		if (xRange != null) {
			if ("span".equals(propName) || "from".equals(propName)) {
				this.refresh(27);
			} else if ("rangeChange".equals(propName)) {
				this.refresh(24);
				notifyRangeChange(evt);
			}
		}
		if (yRange != null) {
			if ("start".equals(propName) || "end".equals(propName) || "rangeChange".equals(propName)) {
				this.refresh(40);				
			} else if ("auto".equals(propName) && (evt.getNewValue().equals(Boolean.TRUE))) {
				// Refresh when a range is switched to auto even if none of its values change.
				this.refresh(10);
				notifyRangeChange(evt);
			} else if ("LowerBound".equals(propName) || "UpperBound".equals(propName)){
				// A changed bound resets the running extremes so the next auto range starts over.
				max[0]=-Double.MAX_VALUE;
				max[1]=-Double.MAX_VALUE;
				min[0]=Double.MAX_VALUE;
				min[1]=Double.MAX_VALUE;
				
				this.refresh(10);
				notifyRangeChange(evt);
			}
		}
	}

	/**
	 * data listener is the event center of the graph. It triggers draw.
	 */
	private class DataListener extends PaneDataListener {

		/**
		 * Created once per pane by registerInputListener.
		 */
		DataListener(IPane p) {
			super(p);
		}

		/**
		 * Guards against a nested doUpdate while the superclass update runs; the refresh after it
		 * uses 95, which sets bits 1 and 2.
		 */
		boolean processingUpdate = false;

		@Override
		protected void doUpdate() {
			if (processingUpdate)
				return;
			processingUpdate = true;
			super.doUpdate();
			processingUpdate = false;
			refresh(95);
		}

		@Override
		public void onNewFormat(IDataProvider.IFormat fmt) {
			refresh(-1);
		}

		@Override
		public void onUpdate(Object ref, int iRecord, int hint) {
			// Hint 4 only refreshes the status bar. Otherwise a negative record index, or hint 1
			// or 3, goes on to the checks below; hint 2 records the arrival time and, when the
			// pane refreshes on each update, updates at once without those checks; any other hint
			// is ignored.
			if (hint == 4) {
				refreshStatusBarAsync();
				return;
			} else if (iRecord < 0) { // the whole data set
			} else if (hint == 3) {
			} else if (hint == 2) {
				lastDataReceivedTime = System.currentTimeMillis();
				if(getProp().isRefreshOnUpdate()){
					doUpdate();
					return;
				}
			} else if (hint == 1) {
			} else {
				return;
			}

			if (!canUpdate())
				return;
			// While a data draw is in progress the event is dropped.
			if (!drawFromScratch) {
				return;
			}
			doUpdate();
		}

		@Override
		public void onDiscontinuity() {
			// Only matters with an end-refresh listener. When this pane is the one its view shows
			// and the part is visible, one more end-refresh is counted and delivered after the
			// next image; otherwise the listener is told at once.
			if (endRefreshListener != null) {
				PaneView paneview = (PaneView) getViewPart();
				if (paneview.getPane() == getPane() && paneview.isPartVisible()) {
					endrefresh_pending++;
					doUpdate();
				} else {
					endRefreshListener.onEndRefresh();
					if (endrefresh_pending > 0)
						endrefresh_pending--;
				}
			}
		}

		@Override
		public void onReset() {
			  // Clears the running extremes and the measure markers, and keeps only channels that
			  // were not auto-discovered.
			  max[0] = -Double.MAX_VALUE;
			  max[1] = -Double.MAX_VALUE;
			  min[0] = Double.MAX_VALUE;
			  min[1] = Double.MAX_VALUE;

				MarkerContributor mc = (MarkerContributor) getMarkerService().getMarkerContributor("measureMark");
				if(mc != null)
					mc.resetMarkers();

				// preserve the manually selected channels.
				ArrayList<ChannelProp> manual = new ArrayList<ChannelProp>();
				for(ChannelProp channelProperty:getProp().getChannelProps()){
					if(channelProperty.autoDiscovered)
						continue;
					manual.add(channelProperty);
				}

				// On the UI thread: rebuilds the legend, resets an automatic first y range to
				// 0..100 and installs the kept channels.
				Display.getDefault().asyncExec(new Runnable(){

					@Override
					public void run() {
						if (legendFigure != null && colorCodes != null && colorCodes.getChildren() != null) {
							colorCodes.removeAll();
							colorCodes.repaint();
							legendFigure.doUpdate();
							legendFigure.repaint();
						}

						if (getProp() == null)
							return;

						Range yRange = getProp().getAxesProps().get(0).getYAxis().getRange();
						if (yRange instanceof AutoRange && ((AutoRange)yRange).getAuto()){
							AutoRange r = (AutoRange)yRange;
							r.setStart(0);
							r.setEnd(100);
						}
						getProp().setChannelProps(manual);
					}});

		}

	}


	@Override
	protected void registerInputListener() {
		// The listener is made once and reused on later registrations; the decorator receives the
		// pane properties before the listener is registered.
		if (dataListener == null) {
			dataListener = new DataListener(this);
		}

		((IDataDecorator) input).setProperties(getProperties());
		getDataProvider().registerListener(input, dataListener);
	}



	@Override
	protected void refresh(int hint) {
		// -1 first recomputes field indices and then acts as 127, with all bits set.
		if (hint == -1) {
			getProp().updateFieldIndex();
			hint = 127;
		}

		int hintMask = hint;

		// refreshPending starts as the hint; the runnable clears bits 1 and 2 as it handles them
		// and may add 0x20.
		refreshPending = hintMask;

		IWorkbench wbench = PlatformUI.getWorkbench();
		final Display display = wbench.getDisplay();
		if (display == null)
			return;
		if (display != null && !display.isDisposed()) {
			// Runs later on the UI thread through asyncExec, so any number of refresh calls can
			// queue up.
			UIRunnable uiRunnable = new UIRunnable(getControl()) {
				@Override
				protected void doRun() {
					getGraphAssistant().refreshAutoDiscovered();
					LineProp prop = getProp();
					// Bit 1: each x range is invalidated, its default end raised to the x field's
					// maximum when the input knows it, and validated again; with scroll lock the
					// old position is put back.
					if ((hintMask & 1) != 0) {
						// auto X-range while time changes;
						ArrayList<AxesProp> apList = prop.getAxesProps();
						for (int i = 0; i < apList.size(); i++) {
							TimeSeqRange r = (TimeSeqRange) apList.get(i)
									.getXAxis().getRange();
							double current = r.getCurrent();
							r.invalidate();
							refreshPending &= ~1;

							try {
								HashMap<String, IDataDecorator.MinMaxInfo> minMaxInfos = ((IDataDecorator) getInput())
										.getMinMaxInfos();
								if (minMaxInfos != null
										&& minMaxInfos.containsKey(prop
												.getXFieldName())) {
									r.endDefault = Math
											.max(r.endDefault,
													minMaxInfos.get(prop
															.getXFieldName()).max);
								}
							} catch (Exception e) {
							}

							r.validate();

							if (properties.getScrollLock()) {
								r.setCurrent(current, true);
							}
						}
					}

					// Bit 2: if any y range is automatic, the auto range is marked stale and 0x20
					// is added to refreshPending.
					if ((hintMask & 2) != 0) {
						refreshPending &= ~2;
						// auto Y-range
						ArrayList<AxesProp> apList = prop.getAxesProps();
						for (int i = 0; i < apList.size(); i++) {
							AutoRange r = (AutoRange) apList.get(i).getYAxis()
									.getRange();
							if (r.getAuto()) {
								autoRangeValid = false;
								refreshPending |= 0x20;
								break;
							}
						}

					}

					// repaintPart receives the original hint, not the pending mask.
					repaintPart(hintMask);
					refreshStatusBar();
				}
			};
			display.asyncExec(uiRunnable);
		}

	}

	@Override
	protected boolean isSynchronousRefresh() {
		LineProp prop = getProp();
		if (prop == null)
			return false;
		return prop.isSynchronousRefresh();
	}

	/**
	 * True while a reset is scheduled; further resetScale calls are ignored until it runs.
	 */
	boolean resetScaleNeeded = false;

	/**
	 * Schedules, through the UI thread and then a 500 ms timer, a forced recomputation of the auto
	 * ranges that also aligns the current extent, followed by refresh(10), whose bit 2 is set.
	 */
	public void resetScale() {
		if (resetScaleNeeded)
			return;
		resetScaleNeeded = true;
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				Display.getDefault().timerExec(500, new Runnable() {

					@Override
					public void run() {
						resetScaleNeeded = false;
						autoRangeValid = false;
						updateAutoRange(getDataProvider(), true);
						refresh(10);

					}
				});
			}
		});

	}

	/**
	 * When true, hidden channels also count toward the auto y range.
	 */
	boolean autoYRangeIncludeInvisibleChannels = false;

	public void setAutoYRangeIncludeInvisibleChannels(boolean isInclude){
		this.autoYRangeIncludeInvisibleChannels = isInclude;
	}

	public boolean getAutoYRangeIncludeInvisibleChannels(){
		return autoYRangeIncludeInvisibleChannels;
	}

	/**
	 * Recomputes auto y ranges from the input's min/max information. For each axes slot whose
	 * running extremes are set, extremes that differ from those applied last time make the range
	 * stale. It returns early while the range is valid, and when the input or its information is
	 * missing.
	 */
	void updateAutoRange(AbstractDataProvider dataProvider, boolean alignCurExtent) {
		/*
		 * Check if previous min/max have changed, in which case
		 * autorange is invalid.
		 */
		if (min[0] != Double.MAX_VALUE
				&& max[0] != -Double.MAX_VALUE
				&& (min[0] != prevMin[0] || max[0] != prevMax[0]
				))autoRangeValid = false;

		if (min[1] != Double.MAX_VALUE
				&& max[1] != -Double.MAX_VALUE
				&& (min[1] != prevMin[1] || max[1] != prevMax[1]
				))autoRangeValid = false;

		if (autoRangeValid)
			return;

		if (getInput() == null)
			return;

		HashMap<String, IDataDecorator.MinMaxInfo> minMaxInfos=null;

		try {
			minMaxInfos = ((IDataDecorator) getInput())
					.getMinMaxInfos();
		} catch (Exception e) {
			return;
		}
		if ((minMaxInfos == null) || (minMaxInfos.size() == 0))
			return;

 		// Starts from the y field's min and max when the input has them, then widens with each
 		// visible channel's field, or every channel's when hidden ones are included.
 		double max0 = -Double.MAX_VALUE, min0=Double.MAX_VALUE;
			if (getProp().getYFieldName() != null &&
				minMaxInfos.containsKey(getProp().getYFieldName()))
			{
				max0 = minMaxInfos.get(getProp().getYFieldName()).max;
				min0 = minMaxInfos.get(getProp().getYFieldName()).min;
			}


		ArrayList<ChannelProp> fieldProps = getProp().getChannelProps();
		for (ChannelProp channelProp : fieldProps) {
			if (channelProp.getVisible() || getAutoYRangeIncludeInvisibleChannels()) {
				if (!minMaxInfos.containsKey(channelProp.getFieldName()))
					continue;
				max0 = Math.max(max0, minMaxInfos.get(channelProp.getFieldName()).max);
				min0 = Math.min(min0, minMaxInfos.get(channelProp.getFieldName()).min);
			}
		}

			// Growth only: a maximum not above the current one keeps it, a larger one gets 10
			// percent headroom over the span. Example: min 0, data max 50, current max 40 gives
			// 55; a later pass with max 50 keeps 55.
			if (max0 <= max[0])//do not resize if unnecessary
				max0=max[0];
			else
				max0 = (max0 - min0)*1.1 + min0;

			// Both axes slots receive the same extremes before each channel's axis bounds are
			// mixed in.
			max[0] =max0;
			max[1] =max0;
			min[0] =min0;
			min[1] =min0;


		// compute the Y-axis extents of every axes
		LineProp prop = getProp();
		ArrayList<AxesProp> apList = prop.getAxesProps();
		double[] s = new double[apList.size()];
		double[] e = new double[apList.size()];
		for (int i = 0; i < apList.size(); i++) {
			s[i] = Double.NaN;
			e[i] = Double.NaN;
		}
		int fieldCount = fieldProps.size();
		// Per channel with a valid field and a valid automatic axes: finite lower and upper bounds
		// of the axis widen the extremes, and the axes' start and end are taken from them.
		for (int field = 0; field < fieldCount; field++) {
			LineFieldProp fp = (LineFieldProp) fieldProps.get(field);
			int fieldIndex = fp.getFieldIndex();
			if (!AbstractDataProvider.isValidFieldIndex(fieldIndex))
				continue;

			int apIndex = getAxesPropIndex(fp);
			if (apIndex < 0 || apIndex >= apList.size())
				continue;

			AutoRange r;

			if(((AutoRange)apList.get(apIndex).getYAxis().getRange()).getAuto() == false)
				continue;


			Integer a= Integer.valueOf(fp.getAxes()) - 1;//convert axises 1 or 2 to 0 or 1
			r = (AutoRange)apList.get(apIndex).getYAxis().getRange();

			// Combine range retrieved from the YAxis with the
			// range retrieved from the data (minMaxInfos).
			if (!Double.isInfinite(r.getLowerBound())) {
				min[a] = Math.min(min[a], r.getLowerBound());
			}
			if (!Double.isInfinite(r.getUpperBound())) {
				max[a] = Math.max(max[a], r.getUpperBound());
			}

			if (min[a] != Double.MAX_VALUE
					&& max[a] != -Double.MAX_VALUE){
				s[apIndex] = min[a] ;
				e[apIndex] = max[a] ;

			}



			AutoRange r1 = (AutoRange)apList.get(apIndex).getYAxis().getRange();

			boolean uses_fixmidpoint = r1.getUseMidpointValue();

			double midpointvalue = r1.getMidpointValue();


			// With a fixed midpoint, the span is widened so the midpoint sits in the middle.
			// Example: 2..10 with midpoint 4 becomes -2..10; midpoint 12 gives 2..22; midpoint 0
			// gives -10..10.
			if (uses_fixmidpoint)
				{
					/*
					 * Mid point handling: the extent is first widened so that it
					 * includes the mid point, then made symmetric around it.
					 */


					if (midpointvalue > e[apIndex])
					{
					e[apIndex] = 2*midpointvalue-s[apIndex];

					}

					 else if (midpointvalue < s[apIndex])
					{

						s[apIndex] = 2*midpointvalue-e[apIndex];

					}
					 // the extent (s, e) includes the mid point here

					 else if ((e[apIndex] - midpointvalue) > (midpointvalue - s[apIndex] ))
					{
					s[apIndex] = 2*midpointvalue-e[apIndex]; //update s[apIndex] to let mid point at center
					}
					else if ((e[apIndex] - midpointvalue) < (midpointvalue - s[apIndex] ))
					{
					e[apIndex] = 2*midpointvalue-s[apIndex]; //update e[apIndex] to let mid point at center
					}
					else
					{

					assert(s[apIndex] == e[apIndex]);

					if (midpointvalue > e[apIndex])
					{
					e[apIndex] = 2*midpointvalue-s[apIndex];

					}

					 else if (midpointvalue < s[apIndex])
					{

						s[apIndex] = 2*midpointvalue-e[apIndex];

					}
				 else
					 {
					 s[apIndex] = s[apIndex] - 1;
				    e[apIndex] = e[apIndex] + 1;
					 }
					}
			}
			else if (s[apIndex] == e[apIndex]) {
				// A zero span without a midpoint becomes one unit wide. Example: 5..5 becomes
				// 5..6.
				e[apIndex] += 1;
			}
		}

		// Axes without a computed start and end are left alone.
		for (int i = 0; i < apList.size(); i++) {
			if (Double.isNaN(s[i]) || (Double.isNaN(e[i])))
				continue;

			// Add padding to range and
			// apply to range

            double x = (e[i] - s[i]) * 0.05;

			AutoRange r = (AutoRange) apList.get(i).getYAxis().getRange();

			// The current extent is aligned when the caller asks, or when it already covers the
			// whole start to end.
			boolean align = alignCurExtent;
			if (!align) {
				boolean same = r.getExtent() >= (r.getEnd()-r.getStart());
				if(same)
					align = true;
			}

			// Five percent of the span is added only on sides whose bound is infinite. Example:
			// 0..100 with both bounds open becomes -5..105.
			r.setExtrema(s[i] - (Double.isInfinite(r.getLowerBound()) ? x : 0),
					e[i] + (Double.isInfinite(r.getUpperBound()) ? x : 0),
					align);


		}

		// Remember previous maxima and minima.
		// If the same maxima and minima are found in the next round,
		// then autorange is considered valid, and won't change
		// anymore until the data provider or the data itself changes.

		boolean needRefresh = false;

		// Usable extremes mark the range valid; new extremes are remembered and a full refresh is
		// requested. With unchanged data the next pass finds the same extremes and asks for no
		// further refresh.
		if (min[0] != Double.MAX_VALUE
				&& max[0] != -Double.MAX_VALUE
						){
			autoRangeValid = true;
			if (min[0] != prevMin[0] || max[0] != prevMax[0]){
				prevMin[0] = min[0];
				prevMax[0] = max[0];
				needRefresh = true;
			}
		}

		if (min[1] != Double.MAX_VALUE
				&& max[1] != -Double.MAX_VALUE
						){
			autoRangeValid = true;
			if (min[1] != prevMin[1] || max[1] != prevMax[1]){
				prevMin[1] = min[1];
				prevMax[1] = max[1];
				needRefresh = true;
			}
		}

		if (needRefresh)
			refresh(-1);

	}


	/**
	 * NaN equals no value, so the first usable extremes always count as new.
	 */
	private double[] prevMin = { Double.NaN, Double.NaN };

	private double[] prevMax = { Double.NaN, Double.NaN };

	/**
	 * Adds a "Display Properties" button that opens the properties dialog when the pane shows
	 * properties.
	 */
	@Override
	public void fillActionBarsToolBar(IToolBarManager manager) {
		super.fillActionBarsToolBar(manager);
		if (properties == null)
			return;
		if (properties.getShowProperties()) {
			Action displayProperty = new Action("Display Properties") {
				@Override
				public void run() {
					LinePropView v = new LinePropView(Display.getDefault()
							.getActiveShell(), getPane());
					v.open();
				}
			};
			displayProperty.setImageDescriptor(DvtUIPlugin
					.getImageDescriptor("/icons/properties.gif"));
			displayProperty.setToolTipText("Display Properties");
			manager.add(displayProperty);
		}

	}

    /**
     * Vertical axis figure: prepareLabels computes tick positions and label texts, skipping the
     * work when its inputs equal those of the last call; paintClientArea draws them with the axis
     * title, and the grid reads the same arrays.
     */
    protected class VertAxisFigure extends AxisFigure {

        /**
         * labelText and tickPos run in parallel; a null label is an unlabelled minor tick, and a
         * NaN position an unused slot.
         */
        String labelText[];
        double tickPos[];
        double lastStart, lastEnd;
        int lastHeight = -1;
        String lastFmt;
        String lastScale;
        int lastLabelWidth;
        int lastShortForm;
        Cursor normalCursor = getCursor();

        /**
         * True while the resize cursor is shown.
         */
        @Override
        public boolean getDraggingState() {
            if (getCursor() == null) {
                return false;
            }
            return getCursor().equals(sizeCursor) ? true : false;
        }

        public VertAxisFigure() {
            addMouseMotionListener(mouseMotionListener);
            addMouseListener(new MouseListener.Stub() {
                public void mousePressed(MouseEvent event) {
                    if (getCursor() != null && !getCursor().equals(normalCursor)) {
                        dragging = true;
                    } else {
                        dragging = false;
                    }
                }

                public void mouseReleased(MouseEvent event) {
                    setCursor(normalCursor);
                    dragging = false;
                }
            });
        }

        /**
         * Hover within 10 pixels of the figure's right edge shows the resize cursor.
         */
        private MouseMotionListener mouseMotionListener = new MouseMotionListener.Stub() {
            public void mouseHover(MouseEvent me) {
                dragging = false;

                if ((getBounds().width - me.x) < 10) {
                    setCursor(sizeCursor);
                } else {
                    setCursor(normalCursor);
                }
            }

            int prevX = 0;

            // Same label-width drag as the data figure, starting from this figure's preferred room
            // when no width is stored.
            public void mouseDragged(MouseEvent me) {
                if (!dragging) {
                    return;
                }
                int labelWidth = ((AxesProp) getProp().getAxesProps().get(0)).getYAxis().getLabelWidth();
                if (labelWidth == -1) {
                    labelWidth = preferredRoom;
                }
                if (prevX == 0) {
                    prevX = me.x;
                } else {
                    int diff = me.x - prevX;
                    prevX = me.x;
                    setCursor(sizeCursor);
                    Rectangle clientArea = getClientArea();
                    int l = Math.max(0, labelWidth + diff);
                    l = Math.min(l, clientArea.right());
                    ((AxesProp) getProp().getAxesProps().get(0)).getYAxis().setLabelWidth(l);
                    needRedraw = true;
                    dataFigure.repaint();

                    me.consume();
                }
            }
        };


        /**
         * Returns false when fonts, data, axis or mapping are unusable. Cached labels are reused
         * when the visible span, height, format, scale, label width and short form all match the
         * last call; otherwise ticks are rebuilt, linear or log.
         */
        boolean prepareLabels(int hHint) {
            Rectangle area = getValueClientArea(new Rectangle());
            int height = (hHint == -1 ? area.height : hHint);

            Font fnt = getSharedFont(SWT.NORMAL);
            Font smallFnt = getSharedFont(SWT.NORMAL, true);
            Font boldItalicFnt = getSharedFont(SWT.BOLD | SWT.ITALIC);
            if ((fnt == null) || (fnt.isDisposed()) || (boldItalicFnt == null) || (boldItalicFnt.isDisposed())) {
                return false;
            }
            AbstractDataProvider dataProvider = getDataProvider();
            if (dataProvider instanceof NullData) {
                return false;
            }

            AxisProp ap = getAxisProp();
            if (ap == null) {
                return false;
            }

            // Auto ranges are updated first so the labels match what will be drawn.
            updateAutoRange(dataProvider, false);

            Range yRange = ap.getRange();
            double yVisibleStart = yRange.getCurrent();
            double yVisibleEnd = yVisibleStart + yRange.getExtent();
            String displayFmt = ap.getDisplayFormat();
            String scale = ap.getScale();
            int labelWidth = ap.getLabelWidth();
            int short_form = ap.getLabelShortForm();

            updateTestableProperty("yVisibleStart", yVisibleStart); //$NON-NLS-1$
            updateTestableProperty("yVisibleEnd", yVisibleEnd); //$NON-NLS-1$

            if ((labelText != null) && (lastStart == yVisibleStart) && (lastEnd == yVisibleEnd)
                    && (lastHeight == height) && (lastFmt != null) && (lastFmt.equals(displayFmt))
                    && (lastScale != null) && (lastScale.equals(scale))
                    && (lastLabelWidth == labelWidth) && (lastShortForm == short_form)) {
                return true;
            }

            lastStart = yVisibleStart;
            lastEnd = yVisibleEnd;
            lastHeight = height;
            lastFmt = displayFmt;
            lastScale = scale;
            lastLabelWidth = labelWidth;

            lastShortForm = short_form;

            preferredRoom = -1;

            boolean log = scale.equals("Log"); //$NON-NLS-1$
            // A log scale cannot start at or below zero, so 1 is used there.
            if (!valPixelHelper.setEnds(log && yVisibleStart <= 0 ? 1 : yVisibleStart, yVisibleEnd, 0,
                    height, yRange.getIncreasing(), ap.getScale())) {
                labelText = null;
                tickPos = null;
                return false;
            }

            if (!log) {
                int bigTick = 0;
                Dimension dim = FigureUtilities.getStringExtents("0123456789.%Ee-", fnt); //$NON-NLS-1$
                // Labels are spaced at least 1.5 text heights apart. Example: text 12 pixels high
                // with ticks 10 pixels apart: 18/10 rounds up to 2, so every second tick is
                // labelled.
                double step = calculateStep(yVisibleStart, yVisibleEnd, 0, height, yRange.getResolution());
                double spacing = Math.abs(valPixelHelper.valueRangeToPixelRange(step));
                int ticksEveryText = 1;
                if (dim.height * 1.5 > spacing) {
                    ticksEveryText = (int)Math.ceil(dim.height * 1.5 / spacing);
                }

                // Example: 0..100 with step 10 gives 11 ticks.
                int tickCount = 1 + (int)Math.ceil((yVisibleEnd - yVisibleStart) / step);

                // Adjust y range:
                yVisibleStart = NumUtil.adjust(yVisibleStart, step);
                // The start was snapped to the step; the end follows from the extent.
                yVisibleEnd = yVisibleStart + yRange.getExtent();
                updateTestableProperty("yVisibleStart", yVisibleStart); //$NON-NLS-1$
                updateTestableProperty("yVisibleEnd", yVisibleEnd); //$NON-NLS-1$

                double increment = step;

                if ((labelText == null) || (tickCount != labelText.length)) {
                    labelText = new String[tickCount];
                    tickPos = new double[tickCount];
                }

                // A span entirely on one side of zero is ticked from its start. One that includes
                // or touches zero is ticked outward from 0 both ways, 0, -step, -2·step while
                // above the start and 0, step, 2·step up to the end, so 0 is always a tick.
                if (((yVisibleStart > 0) && (yVisibleEnd > 0)) || ((yVisibleStart < 0) && (yVisibleEnd < 0))) {
                    int t = 0;
                    for(double y = yVisibleStart; y <= yVisibleEnd && t < tickCount; t++, y += increment) {
                        double yp = valPixelHelper.valueToPixel(y);
                        if (t < tickPos.length) {
                            tickPos[t] = yp;
                            if ((t % ticksEveryText) == bigTick) {
                                try {
                                    labelText[t] = dataProvider.format(y, increment, displayFmt);
                                } catch (UnitConversion.ConversionException e) {
                                    uiStatusText = e.getMessage();
                                    uiIconName = "warning"; //$NON-NLS-1$
                                    uiStatusVisible = true;
                                    refreshStatusBarAsync();
                                    labelText[t] = e.getStringValue();
                                }
                                if (displayFmt.startsWith(FmtUtil.SCI)) {
                                    labelText[t] = FmtUtil.exp2Superscript(labelText[t]);
                                }
                                // Text after a '^' is a superscript measured in the smaller font;
                                // the widest label sets the room.
                                int order = labelText[t].indexOf('^');
                                int w;
                                if (order > 0) {
                                    String s = labelText[t].substring(0, order);
                                    w = FigureUtilities.getTextWidth(s, fnt);
                                    w += FigureUtilities.getTextWidth(labelText[t].substring(order + 1), smallFnt);
                                } else {
                                    w = FigureUtilities.getTextWidth(labelText[t], fnt);
                                }
                                if (w > preferredRoom) {
                                    preferredRoom = w;
                                }
                            } else {
                                labelText[t] = null;
                            }
                        }
                    }
                    while (t < tickCount) {
                        labelText[t] = null;
                        tickPos[t] = Double.NaN;
                        t++;
                    }
                } else {
                    int t = 0;
                    // Sorted map merges the two directions; 0 is produced by both and kept once.
                    TreeMap<Double, String> ticks = new TreeMap<Double, String>();
                    for (double y = 0; y > yVisibleStart && t < tickCount; t++, y -= increment) {
                        if (t < tickPos.length) {
                            String label = null;
                            if ((t % ticksEveryText) == bigTick) {
                                try {
                                    label = dataProvider.format(y, increment, displayFmt);
                                } catch (UnitConversion.ConversionException e) {
                                    uiStatusText = e.getMessage();
                                    uiIconName = "warning"; //$NON-NLS-1$
                                    uiStatusVisible = true;
                                    refreshStatusBarAsync();
                                    label = e.getStringValue();
                                }
                                if (displayFmt.startsWith(FmtUtil.SCI)) {
                                    label = FmtUtil.exp2Superscript(label);
                                }
                                int order = label.indexOf('^');
                                int w;
                                if (order > 0) {
                                    String s = label.substring(0, order);
                                    w = FigureUtilities.getTextWidth(s, fnt);
                                    w += FigureUtilities.getTextWidth(
                                            label.substring(order + 1), smallFnt);
                                } else {
                                    w = FigureUtilities.getTextWidth(label, fnt);
                                }
                                if (w > preferredRoom) {
                                    preferredRoom = w;
                                }
                            }
                            ticks.put(y, label);
                        }
                    }

                    t = 0;
                    for (double y = 0; y <= yVisibleEnd && t < tickCount; t++, y += increment) {
                        if (t < tickPos.length) {
                            String label = null;
                            if ((t % ticksEveryText) == bigTick) {
                                try {
                                    label = dataProvider.format(y, increment, displayFmt);
                                } catch (UnitConversion.ConversionException e) {
                                    uiStatusText = e.getMessage();
                                    uiIconName = "warning"; //$NON-NLS-1$
                                    uiStatusVisible = true;
                                    refreshStatusBarAsync();
                                    label = e.getStringValue();
                                }
                                if (displayFmt.startsWith(FmtUtil.SCI)) {
                                    label = FmtUtil.exp2Superscript(label);
                                }
                                int order = label.indexOf('^');
                                int w;
                                if (order > 0) {
                                    String s = label.substring(0, order);
                                    w = FigureUtilities.getTextWidth(s, fnt);
                                    w += FigureUtilities.getTextWidth(
                                            label.substring(order + 1), smallFnt);
                                } else {
                                    w = FigureUtilities.getTextWidth(label, fnt);
                                }
                                if (w > preferredRoom) {
                                    preferredRoom = w;
                                }
                            }
                            ticks.put(y, label);
                        }
                    }

                    t = 0;
                    for (Double y : ticks.keySet()) {
                        double yp = valPixelHelper.valueToPixel(y.doubleValue());
                        labelText[t] = ticks.get(y);
                        tickPos[t] = yp;
                        t++;
                    }
                    while (t < tickCount) {
                        labelText[t] = null;
                        tickPos[t] = Double.NaN;
                        t++;
                    }
                }
            } else {
                if (yVisibleStart <= 0) {
                    yVisibleStart = 1;
                }
                preferredRoom = prepareLabelsLog(yVisibleStart, yVisibleEnd, height);
            }
            // Room grows by 22 pixels plus the title font's height for the rotated title. Example:
            // widest label 30 and title height 15 give 67. It never goes below the stored label
            // width.
            if (preferredRoom > 0) {
                preferredRoom += 22
                        + FigureUtilities.getStringExtents("Ig", boldItalicFnt).height; //$NON-NLS-1$
            }
            preferredRoom = Math.max(preferredRoom, ((AxesProp) getProp().getAxesProps().get(0)).getYAxis()
                    .getLabelWidth());

            // Layout is redone when the room exceeds the width or is more than 16 pixels narrower;
            // from another thread the revalidation is posted to the UI thread.
            if (preferredRoom > bounds.width || preferredRoom < bounds.width - 16) {
                if (Display.getDefault() != null && !Display.getDefault().getThread().equals(Thread.currentThread()) ) {
                    Display.getDefault().asyncExec(new Runnable() {
                        @Override
                        public void run() {
                            revalidate();
                        }
                    });
                } else {
                    revalidate();
                }
            }

            return true;
        }

        /**
         * Log ticks: walks the progression through each decade, labels the first entry of each
         * decade and grows the decade base at each wrap. The high-resolution progression is tried
         * first, then the low one, then both again with the tick count halved each round, until
         * there are fewer than one tick per 5 pixels of height.
         */
        private int prepareLabelsLog(double yVisibleStart, double yVisibleEnd, int height) {
            AxisProp ap = getAxisProp();
            Font fnt = getSharedFont(SWT.NORMAL);
            Font smallFnt = getSharedFont(SWT.NORMAL, true);

            AbstractDataProvider dataProvider = getDataProvider();

            String displayFmt = ap.getDisplayFormat();

            int bigTick = 0;
            double[] logProgression = LOG_PROGRESSION_HIRES;
            double logAdjust = 1.; // dividing power of ten to ensure smooth curve for ticks + [number] + ticks
            progressionIndex = 0;  // index in LOG_*PROGRESSION arrays where to start displaying labels

            // Decades covered. Example: 1..1000 gives oom1 0 and oom2 3, three decades.
            int oom1 = (int)Math.floor(Math.log10(yVisibleStart)); // order of magnitude of yVisibleStart
            int oom2 = (int)Math.ceil(Math.log10(yVisibleEnd)); // order of magnitude of yVisibleEnd
            int ticksEveryText;
            int tickCount;
            int tickCountFactor = 1;
            while(true) {
                logAdjust = Math.pow(10, tickCountFactor - 1);

                // HiRes:
                logProgression = LOG_PROGRESSION_HIRES;
                ticksEveryText = logProgression.length;
                tickCount = (oom2 - oom1) * ticksEveryText / tickCountFactor;
                if (tickCount * 5 < height) {
                    break;
                }

                // LowRes:
                logProgression = LOG_PROGRESSION;
                ticksEveryText = logProgression.length;
                tickCount = (oom2 - oom1) * ticksEveryText / tickCountFactor;
                if (tickCount * 5 < height) {
                    break;
                }
                tickCountFactor *= 2;
            }
            // One more tick for the end value.
            tickCount +=1; // always count the last tick
            if (progressionIndex > 0) {
                tickCount -= progressionIndex;
                bigTick = ticksEveryText - progressionIndex ; 
            }

            // Base of the first decade, used to scale progression entries.
            double increment = Math.pow(10, oom1);
            if ((labelText == null) || (tickCount != labelText.length)) {
                labelText = new String[tickCount];
                tickPos = new double[tickCount];
            }

            int t = 0;
            for (double y = yVisibleStart; y <= yVisibleEnd && t < tickCount; t++) {
                double yp = valPixelHelper.valueToPixel(y);
                if (t < tickPos.length) {
                    tickPos[t] = yp;
                    if ((t % ticksEveryText) == bigTick) {
                        try {
                            labelText[t] = dataProvider.format(y, increment, displayFmt);
                        } catch (UnitConversion.ConversionException e) {
                            uiStatusText = e.getMessage();
                            uiIconName = "warning"; //$NON-NLS-1$
                            uiStatusVisible = true;
                            refreshStatusBarAsync();
                            labelText[t] = e.getStringValue();
                        }
                        if (displayFmt.startsWith(FmtUtil.SCI)) {
                            labelText[t] = FmtUtil.exp2Superscript(labelText[t]);
                        }
                        int order = labelText[t].indexOf('^');
                        int w;
                        if (order > 0) {
                            String s = labelText[t].substring(0, order);
                            w = FigureUtilities.getTextWidth(s, fnt);
                            w += FigureUtilities.getTextWidth(labelText[t].substring(order + 1), smallFnt);
                        } else {
                            w = FigureUtilities.getTextWidth(labelText[t], fnt);
                        }
                        if (w > preferredRoom) {
                            preferredRoom = w;
                        }
                    } else {
                        labelText[t] = null;
                    }
                    // At a decade wrap the base grows tenfold, times logAdjust; within a decade y
                    // is the progression entry times the base and logAdjust.
                    int next = (t + 1) % ticksEveryText ;
                    if (next == bigTick) {
                        increment *= 10.*logAdjust;
                        y =  logProgression[next] * increment;
                    } else {
                        y = logProgression[next] * logAdjust*increment;
                    }
                }
            }
            while (t < tickCount) {
                labelText[t] = null;
                tickPos[t] = Double.NaN;
                t++;
            }
            return preferredRoom;
        }

        /**
         * Draws the axis line, tick marks, labels and rotated title. With labels on the left, the
         * axis line sits at the right edge and marks point left; otherwise the reverse. Labelled
         * ticks get 6-pixel marks, unlabelled ones 3-pixel marks.
         */
        @Override
        protected void paintClientArea(Graphics graphics) {
            Rectangle area = getValueClientArea(new Rectangle());

            prepareLabels(area.height);

            Dimension dim = FigureUtilities.getStringExtents("0123456789.%Ee-", getFont()); //$NON-NLS-1$
            int axisX, bigMarkX, smallMarkX, labelX;
            if (leftOrBottomLabel) {
                axisX = area.right() - 1;
                bigMarkX = axisX - 6;
                smallMarkX = axisX - 3;
                labelX = 8 + dim.height;
            } else {
                axisX = area.x;
                bigMarkX = axisX + 6;
                smallMarkX = axisX + 3;
                labelX = axisX + 8 + 6;
            }

            AxisProp ap = getAxisProp();
            if ((ap == null) || (labelText == null)) {
                return; // no axis go home
            }
            graphics.setForegroundColor(ap.getForegroundColor());
            graphics.drawLine(axisX, area.y, axisX, area.bottom());

            Font smallFont = getSharedFont(SWT.NORMAL, true);

            double textOffset = dim.height * .5f;
            boolean autoRangePositive = getProp().getYRange().getAuto() && (min[0] >= 0);
            for (int i = 0; i < labelText.length; i++) {
                double yp = tickPos[i] + area.y;
                if (!Double.isNaN(yp)) {
                    if ((labelText[i] == null) || (labelText[i].length() <= 0)) {
                        graphics.drawLine(smallMarkX, (int)yp, axisX, (int)yp);
                        continue;
                    }
                    graphics.drawLine(axisX, (int)yp, bigMarkX, (int)yp);
                    // Labels are centred on their tick and kept inside the area.
                    yp -= textOffset;
                    if (yp + dim.height > area.bottom()) {
                        yp = area.bottom() - dim.height;
                    }
                    if (yp < area.y) {
                        yp = area.y;
                    }
                    int order = labelText[i].indexOf('^');
                    if (order > 0) {
                        String s = labelText[i].substring(0, order);
                        Dimension d = FigureUtilities.getStringExtents(s, getFont());
                        graphics.drawString(s, labelX, (int)yp);
                        Font oldFont = graphics.getFont();
                        graphics.setFont(smallFont);
                        graphics.drawString(labelText[i].substring(order + 1),
                                labelX + d.width, (int)yp - superscriptOffset);
                        graphics.setFont(oldFont);
                    } else {
                        // With an automatic range and a non-negative minimum, labels containing a
                        // minus sign are left out.
                        if ((!autoRangePositive) || (!labelText[i].contains("-"))) { //$NON-NLS-1$
                            graphics.drawString(labelText[i], labelX, (int)yp);
                        }
                    }
                }
            }
            updateTestableProperty("yLabelText", labelText); //$NON-NLS-1$

            // Build overall Y-axis label:
            StringBuffer sb = null;
            // Channels on this axis with an invalid field index replace the title with a bold
            // warning. Example: one channel A gives "A undefined", two give "Undefined: A, B".
            ArrayList<ChannelProp> fieldProps = getProp().getChannelProps(true);
            for (int i = 0; i < fieldProps.size(); i++) {
                LineFieldProp fp = (LineFieldProp) fieldProps.get(i);
                AxesProp fap = getAxesProp(fp);
                if (fap == null || fap.getYAxis() != ap) {
                    continue;
                }
                int fieldIndex = fp.getFieldIndex();
                if (!AbstractDataProvider.isValidFieldIndex(fieldIndex)) {
                    if (sb == null) {
                        sb = new StringBuffer(fp.getFieldName());
                    } else {
                        sb.append(", ").append(fp.getFieldName()); //$NON-NLS-1$
                    }
                }
            }
            String text;
            int fontStyle;
            if (sb != null) {
                if (sb.indexOf(", ") >= 0) { //$NON-NLS-1$
                    sb.insert(0, "Undefined: "); //$NON-NLS-1$
                } else {
                    sb.append(" undefined"); //$NON-NLS-1$
                }
                text = sb.toString();
                fontStyle = SWT.BOLD;
            } else {
                // Otherwise the title with its unit in parentheses, in bold italic. Example:
                // "Voltage" and "V" give "Voltage   (V)".
                text = ap.getTitle();
                String unit = ap.getUnit();
                if ((unit != null) && (unit.length() > 0)) {
                    if ((text != null) && (text.length() > 0)) {
                        text += "   ("; //$NON-NLS-1$
                    } else {
                        text = "("; //$NON-NLS-1$
                    }
                    text += unit + ")"; //$NON-NLS-1$
                }

                fontStyle = SWT.BOLD | SWT.ITALIC;
            }

            if ((text != null) && (text.length() > 0)) {
                graphics.translate(0, bounds.y);

                Font newFont = getSharedFont(fontStyle);
                // The title is drawn rotated a quarter turn and centred along the area height.
                graphics.rotate(-90f);
                graphics.setFont(newFont);
                dim = FigureUtilities.getStringExtents(text, newFont);
                int xp = -((area.height + dim.width) / 2);
                if (leftOrBottomLabel) {
                    graphics.drawText(text, xp, -3);
                } else {
                    graphics.drawText(text, xp, area.right() - dim.height - 3);
                }
            }
            // Undoes the translation, rotation and font change before the superclass draws border
            // and ticks.
            graphics.restoreState();

            // draw border and ticks:
            super.paintClientArea(graphics);
        }

        @Override
        public int getPreferredRoom(int majorHint) {
            // The computed room is cached in preferredRoom, which prepareLabels resets when its
            // inputs change; without a positive value 16 is used.
            if (preferredRoom > 0) {
                return preferredRoom;
            }
            prepareLabels(majorHint);
            return ((preferredRoom > 0) ? preferredRoom : 16);
        }

        /** The labels are prepared again too, since they measure the room (a new AxisProp leaves them unchanged). */
        @Override
        public void invalidatePreferredRoom() {
            super.invalidatePreferredRoom();
            // -1 matches no real height, so the next prepareLabels recomputes instead of using its
            // cache.
            lastHeight = -1;
        }
    }

    @Override
    protected GraphPane.LegendFigure createLegendFigure() {
        // The pane's legend is the toggle-button version defined above.
        return new LinePane.LegendFigure();
    }
	
}
