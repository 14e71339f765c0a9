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
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public class LinePane extends LineBasePane {
	
	/**
	 * The start values are the opposite extremes, so the first real value always replaces them.
	 */
	private double max[] = {-Double.MAX_VALUE,-Double.MAX_VALUE}; // maximum x[0] and y[1] in all channels
 	private double min[] = {Double.MAX_VALUE,Double.MAX_VALUE};// minimum x[0] and y[1] in all channels

	protected GridLineAction gridLinesAction;
	protected DrawAsDropDownAction drawAsAction;
	boolean autoRangeValid = true;
	/**
	 * Static, so shared by all panes.
	 */
	static HashMap<String, ImageData> scatterImageData = new HashMap<String, ImageData>();

	LineBaseGraphAssistant assistant = new LineBaseGraphAssistant(this);
	boolean readyToPaint = false;
	boolean controlVisible = false;
	double lastDataReceivedTime = 0.0;
	double lastCurrent = 0.0;
	double lastCurrentY = 0.0;
	Figure colorCodes;
	
	 public class DrawingCorrectionTask implements Runnable {
		 public void run() {
			 double current = getProp().getXRange().getCurrent();
			 double currentY = getProp().getYRange().getCurrent();
			 double now = System.currentTimeMillis();
			 // While the control is hidden, only its visibility is polled on the UI thread; once
			 // it turns visible, data and legend are repainted.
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
			 // The task re-arms itself every 500 ms and stops for good once the control is null or
			 // disposed.
			 if(getControl() != null && !getControl().isDisposed())
				 DvtUIPlugin.getDefault().getWorkbench().getDisplay().timerExec(500,this);
		 }
	 }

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
	 	
	 	int getPreferedHeight() {
	 		int minimumHeight = getMinHeight();
	 		// The preferred height is the bottom of the last color-code button, or the minimum
	 		// height when there are none.
	 		if( colorCodes == null || colorCodes.getChildren() == null ) {
	 			return minimumHeight;
	 		}
	 		int numChildren = colorCodes.getChildren().size();
	 		if(numChildren == 0) return minimumHeight;
	 		Rectangle lastChild = ((Figure)colorCodes.getChildren().get(numChildren-1)).getClientArea();
	 		return lastChild.y + lastChild.height;
	 	}

		int getMinHeight() {
			if(minHeight > 0) return minHeight;
			// The default minimum of 20 is cached on first use.
			return minHeight = 20;
		}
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
        		// An empty channel name falls back to the field name; the spaces pad the button
        		// text.
        		final Button l = new Button(" "+
        				(fp.getChannelName().length()==0?fp.getFieldName():fp.getChannelName())+" "
        		);
                l.setForegroundColor(fp.getForegroundColor());
                // User data is pinned to this channel; setUserData ignores its argument.
                l.setModel(new ButtonModel() {
					public Object getUserData() {
						return fp;
					}
					public void setUserData(Object data) {
						super.setUserData(fp);
					}
                });
                l.setStyle(Clickable.STYLE_TOGGLE | Clickable.STYLE_BUTTON);
                l.setSelected(fp.getToggle());
                l.setBackgroundColor(getBackgroundShaded());

    			l.addActionListener(new ActionListener() {

					public void actionPerformed(ActionEvent event) {
						// A disabled button counts as toggled off.
						if(l.isSelected() && l.isEnabled())
							fp.setToggle(true);
						else
							fp.setToggle(false);
						// needRedraw makes the next paint skip the cached image.
						needRedraw = true;
						LinePane.this.refresh(8);
					} 
					
                });
    			colorCodes.add(l);
            }
	 	}

	}
	
	boolean drawFromScratch = true;
	boolean needRedraw = false;
	boolean dragging = false;
	final Cursor sizeCursor = new Cursor(Display.getDefault(), SWT.CURSOR_SIZEWE);

	protected class DataFigure extends GraphPane.DataFigure {
		DrawingJob drawingJob = null;
		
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
		
		BackgroundInfo backgrounds[]; // cached background colors of x-axis in pixel coordinate	
		TooltipHelper tooltipHelper;

		Label tooltipFigure = new Label("tooltip");
		/**
		 * The cursor at construction time marks the non-resizing state.
		 */
		Cursor normalCursor = getCursor(); 
		
		public DataFigure() {
			super();
			addMouseMotionListener(mouseMotionListener);
			tooltipHelper = new TooltipHelper(rootCanvas);
			addMouseListener(new MouseListener.Stub() {
				public void mousePressed(MouseEvent event) {
					// A press starts a resize drag only if hovering had switched the cursor away
					// from the normal one.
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
			// Starts the 500 ms polling loop of DrawingCorrectionTask.
			DvtUIPlugin.getDefault().getWorkbench().getDisplay().timerExec(500,new DrawingCorrectionTask());
			
		}

		
		private MouseMotionListener mouseMotionListener = new MouseMotionListener.Stub() {

			public void mouseHover(MouseEvent me) {		
				final Rectangle clientArea = getClientArea();
				dragging = false;
				// The resize cursor shows within 10 pixels of the client area's left edge.
				if(me.x - clientArea.x < 10){
					setCursor(sizeCursor);
				}else {
					setCursor(normalCursor);
				}
				if(backgrounds == null || backgrounds.length == 0) return;
				// The first background band whose inclusive pixel span contains the pointer
				// supplies the tooltip text.
				for(BackgroundInfo backgroundInfo: backgrounds){
					if(me.x >= backgroundInfo.fromPixel && me.x <= backgroundInfo.toPixel){
						tooltipFigure.setText(backgroundInfo.name);
						Point absolute = getControl().toDisplay(new Point(me.x,me.y));
						// The tooltip is placed in display coordinates, offset 15 and 18 pixels
						// from the pointer.
						tooltipHelper.displayToolTipNear(DataFigure.this, tooltipFigure, absolute.x +15, absolute.y +18);
						break;
					}					
				}
			}
			int prevX = 0;
			public void mouseDragged(MouseEvent me){
				if(!dragging)  return;
				int labelWidth = ((AxesProp) getProp().getAxesProps().get(0)).getYAxis().getLabelWidth(); 
				// A label width of -1 means none was set, so the axis figure's preferred room is
				// used instead.
				if(labelWidth == -1) labelWidth = vertAxisFigure.get(0).preferredRoom;
				// While prevX is 0, the event only records the position and nothing is resized.
				if(prevX == 0){
					prevX = me.x;
					return;
				}
				int diff = me.x - prevX;
				prevX = me.x;
				setCursor(sizeCursor);		
				final Rectangle clientArea = getClientArea();
    			// The new width is clamped to 0..clientArea.right(); for example, a width of 60
    			// dragged 5 pixels right becomes 65.
    			int l = Math.max(0, labelWidth + diff);
    			l = Math.min(l , clientArea.right()); 
    			((AxesProp) getProp().getAxesProps().get(0)).getYAxis().setLabelWidth(l);
				needRedraw = true;
				
				dataFigure.repaint();
				me.consume();
			}
		};
		
		// Cancels any pending drawing job when the figure is removed
		@Override
		public void removeNotify() {
			super.removeNotify();
			// Both the job and its monitor are cancelled, so no drawing continues after removal.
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

		public boolean isVertZoomDefault() {
			return false;
		}
		
		private boolean initValuePixel(AxesProp axesProp, Rectangle area, ValuePixel xvp, ValuePixel yvp) {
			if( axesProp == null ) {
				return false;
			}
			AxisProp xap = ((AxesProp) getProp().getAxesProps().get(0)).getXAxis(); 
			AxisProp yap = axesProp.getYAxis();
			Range xRange = xap.getRange();
			Range yRange = yap.getRange();
			// A zero-extent x or y range, or an empty area, yields no mapping. The x axis always
			// comes from the first axes, the y axis from the given one.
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
			// True only when both axes accepted their ends.
			if( rc1 && rc2 ) {
				return true;
			}
			return false;
		}

		int oldItemStartEnd[] = new int[2];

		Image dataFigureImage = null;
		GC gc=null;

		protected void paintFigure(Graphics graphics) {
			controlVisible = getControl().isVisible();
			if(!controlVisible) return;
			// readyToPaint asks for exactly one paint of the existing image, without rebuilding
			// it; the flag is cleared before returning.
			if(readyToPaint){
				readyToPaint = false;
				if(dataFigureImage != null && !dataFigureImage.isDisposed()){
					ImageData imageData = dataFigureImage.getImageData();
					// A temporary image is made from the image data and disposed right after
					// drawing, so each paint frees its own OS image handle.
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
							// Test data is capped at 10000 samples per channel. Every channel gets
							// the same x values, read from the shared x field.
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
						// Each completed paint consumes at most one pending end-refresh
						// notification.
						if( endrefresh_pending > 0 ) {
							endRefreshListener.onEndRefresh();
							endrefresh_pending--;
						}
					}
				}
				readyToPaint = false;
				return;
			}
			super.paintFigure(graphics);
			TimeSeqRange xRange = (TimeSeqRange) ((AxesProp) getProp().getAxesProps().get(0)).getXAxis().getRange();
			lastCurrent = xRange.getCurrent();
			lastCurrentY = getProp().getYRange().getCurrent();
			xRange.getItemStartEnd(itemStartEnd);
			Rectangle clientArea = getClientArea();
			// The cached image is reused only when the visible item range, the client area's
			// bottom-right corner and needRedraw are all unchanged and an image exists; any of
			// these changing forces a full rebuild through switchImage.
			if( itemStartEnd[0] == oldItemStartEnd[0] && 
				itemStartEnd[1] == oldItemStartEnd[1] && 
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
				// The flag is cleared before rebuilding, so a redraw requested during the rebuild
				// triggers another one.
				needRedraw  = false;
				this.graphics = graphics;
				switchImage();
				// Record the drawn item range for the next cache comparison.
				oldItemStartEnd[0]= itemStartEnd[0];				
				oldItemStartEnd[1]= itemStartEnd[1];
				try{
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
				getMarkerService().drawMarkers(graphics, clientArea);
				
				// Record the area size only after drawing, for the next cache comparison.
				oldBottom = clientArea.bottom();
				oldRight = clientArea.right();
				
				drawIndicator(graphics, clientArea, getDataProvider(), itemStartEnd[0], itemStartEnd[1], getProp().getXFieldIndex(), 5, 21);
				drawMarkers(graphics, clientArea, getDataProvider(), itemStartEnd[0], itemStartEnd[1], getProp().getXFieldIndex(), 5, 21);
			} 
		}
		int oldBottom = 0;

		int oldRight = 0;
		
		Graphics graphics;
	} 
	
}
