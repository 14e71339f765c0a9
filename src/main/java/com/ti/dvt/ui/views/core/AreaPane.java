/*
 * Draws stacked, diagonally offset filled polygons, one per frame of channel values plotted
 * against an X field, together with vertical axes, optional grid lines, a legend of channel colors
 * and a grid-line drop-down in the context menu. Property changes and data-provider callbacks all
 * end in refresh(hint), which posts a UI-thread task that consumes hint bits (1 revalidates X
 * ranges, 2 marks the Y auto range stale) and repaints. Painting of the data figure and of the
 * vertical axes both call updateAutoRange, which rescans the visible items only while
 * autoRangeValid is false. VertAxisFigure caches its tick positions and label texts, and drawGrid
 * reuses them for the horizontal grid lines.
 */
package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.internal.DropDownAction;
import com.ti.dvt.ui.internal.FmtUtil;
import com.ti.dvt.ui.internal.NumUtil;
import com.ti.dvt.ui.internal.UIRunnable;
import com.ti.dvt.ui.units.UnitConversion;
import com.ti.dvt.ui.views.AbstractDataProvider;
import com.ti.dvt.ui.views.HandlerRegistry;
import com.ti.dvt.ui.views.IDataProvider;
import com.ti.dvt.ui.views.IPane;
import com.ti.dvt.ui.views.ValuePixel;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.FlowLayout;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.ToolbarLayout;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.IWorkbenchHelpSystem;

/**
 * Every inner figure and action reads axes sets, channels and ranges through getProp(), so they
 * all see the same AreaProp.
 */
public class AreaPane extends LineBasePane {

	//----------------- property
	
	public class GridLinesDropDownAction extends DropDownAction {

		/**
		 * The unnumbered texts label the four items when only one axes set exists. run() and
		 * updateUI() recognise an action only by its current text, so every branch tests both
		 * spellings.
		 */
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

		/**
		 * No items are created here; getItemActions builds them on first request and whenever the
		 * axes count no longer matches.
		 */
		public GridLinesDropDownAction() {
			super(null, false, true);
			setText("Show Grid Lines");
			setToolTipText("Show Grid Lines");
		}
		
		@Override
		protected Action[] getItemActions() {
			// Returns the cached items unless they are missing or their count differs from four
			// per axes set.
			Action[] items = super.getItemActions();
			int axes = getProp().getAxesCount();
			
			// For example, if the axes count goes from 1 to 2, the cached 4 items fail 2 * 4 == 8,
			// so the texts are reset and all eight actions are offered.
			if (items == null || axes * 4 != items.length) {
				createActions();
				
				// The same first four Action objects are renamed, not replaced, so their text is
				// what switches run() between the plain and the primary branches.
				if (axes == 1) {	// simplify UI
					allActions[0].setText(X_MAJOR);
					allActions[1].setText(X_MINOR);
					allActions[2].setText(Y_MAJOR);
					allActions[3].setText(Y_MINOR);
					items = new Action[4];
					items[0] = allActions[0];
					items[1] = allActions[1];
					items[2] = allActions[2];
					items[3] = allActions[3];
				} else {
					// Renaming back to the primary texts is needed after a switch from one axes
					// set, since the one-axis texts would otherwise stay on these objects.
					allActions[0].setText(X1_MAJOR);
					allActions[1].setText(X1_MINOR);
					allActions[2].setText(Y1_MAJOR);
					allActions[3].setText(Y1_MINOR);
					items = allActions;
				}
				// updateUI runs after the rename so the checkmarks match the axes' current grid
				// settings under the new texts.
				setItemActions(items);
				updateUI();
			}
			
			return items;
		}

		/**
		 * Eight checkbox actions in the order of options: indices 0 to 3 drive the first axes set,
		 * 4 to 7 the second.
		 */
		private Action[] allActions;

		/**
		 * Later calls keep the same Action objects, so texts set by getItemActions persist on
		 * them.
		 */
		void createActions() {
			if ( allActions != null ) { // init once
				return;
			}
			
			allActions = new Action[8];

			String[] options = { X1_MAJOR, X1_MINOR, Y1_MAJOR, Y1_MINOR, X2_MAJOR, X2_MINOR, Y2_MAJOR, Y2_MINOR };
			
			for (int i=0; i < allActions.length; i++) {
				// Major and minor of one axis share a single setting: checking sets "Major" or
				// "Minor", unchecking sets "None". So checking Minor replaces Major, and updateUI
				// then clears the Major checkmark.
				allActions[i] = new Action(options[i], IAction.AS_CHECK_BOX) {
					@Override
					public void run() {
						AreaProp p = getProp();
						if (p == null) return;

						int axes = p.getAxesCount();
						String s = this.getText();
						
						if (s.equals(X_MAJOR) || s.equals(X1_MAJOR)) {
							AxisProp ap = ((AxesProp) p.getAxesProps().get(0)).getXAxis();
							ap.setShowGridLines( isChecked() ? "Major" : "None" );
						}
						else if (s.equals(X_MINOR) || s.equals(X1_MINOR)) {
							AxisProp ap = ((AxesProp) p.getAxesProps().get(0)).getXAxis();
							ap.setShowGridLines( isChecked() ? "Minor" : "None" );
						}
						else if (s.equals(Y_MAJOR) || s.equals(Y1_MAJOR)) {
							AxisProp ap = ((AxesProp) p.getAxesProps().get(0)).getYAxis();
							ap.setShowGridLines( isChecked() ? "Major" : "None" );
						}
						else if (s.equals(Y_MINOR) || s.equals(Y1_MINOR)) {
							AxisProp ap = ((AxesProp) p.getAxesProps().get(0)).getYAxis();
							ap.setShowGridLines( isChecked() ? "Minor" : "None" );
						}
						else if ( axes < 2 ) {
							return;
						}
						else if (s.equals(X2_MAJOR)) {
							AxisProp ap = ((AxesProp) p.getAxesProps().get(1)).getXAxis();
							ap.setShowGridLines( isChecked() ? "Major" : "None" );
						}
						else if (s.equals(X2_MINOR)) {
							AxisProp ap = ((AxesProp) p.getAxesProps().get(1)).getXAxis();
							ap.setShowGridLines( isChecked() ? "Minor" : "None" );
						}
						else if (s.equals(Y2_MAJOR)) {
							AxisProp ap = ((AxesProp) p.getAxesProps().get(1)).getYAxis();
							ap.setShowGridLines( isChecked() ? "Major" : "None" );
						}
						else if (s.equals(Y2_MINOR)) {
							AxisProp ap = ((AxesProp) p.getAxesProps().get(1)).getYAxis();
							ap.setShowGridLines( isChecked() ? "Minor" : "None" );
						}

						// Refreshes all checkmarks, because one click can change the meaning of
						// another item on the same axis.
						updateUI();
						getViewPart().updatePropertiesView();
					}
				};
			}
		}
		
		/**
		 * Does nothing until createActions has run, so menus that were never opened skip the work.
		 */
		void updateUI() {
			if ( allActions == null ) {
				return;
			}
			
			int axes = getProp().getAxesCount();
			// grid[2*i] holds the X setting and grid[2*i+1] the Y setting of axes set i. With two
			// sets: grid[0]=X1, grid[1]=Y1, grid[2]=X2, grid[3]=Y2.
			String[] grid = new String[4];
			
			// With one axes set, grid[2] and grid[3] stay null, and "Major".equals(null) is false,
			// so the secondary items come out unchecked.
			for (int i = axes; --i >= 0; ) {
				AxesProp p = (AxesProp) getProp().getAxesProps().get(i);
				grid[i*2] = p.getXAxis().getShowGridLines();
				grid[i*2+1] = p.getYAxis().getShowGridLines();
			}
			
			// An action is checked only when its axis's setting equals its level, so at most one
			// of major and minor per axis is checked.
			for (int i=0; i < allActions.length; i++) {
				String s = allActions[i].getText();
				if (s.equals(X_MAJOR) || s.equals(X1_MAJOR)) {
					allActions[i].setChecked("Major".equals(grid[0]));
				}
				else if (s.equals(X_MINOR) || s.equals(X1_MINOR)) {
					allActions[i].setChecked("Minor".equals(grid[0]));
				}
				else if (s.equals(Y_MAJOR) || s.equals(Y1_MAJOR)) {
					allActions[i].setChecked("Major".equals(grid[1]));
				}
				else if (s.equals(Y_MINOR) || s.equals(Y1_MINOR)) {
					allActions[i].setChecked("Minor".equals(grid[1]));
				}
				else if (s.equals(X2_MAJOR)) {
					allActions[i].setChecked("Major".equals(grid[2]));
				}
				else if (s.equals(X2_MINOR)) {
					allActions[i].setChecked("Minor".equals(grid[2]));
				}
				else if (s.equals(Y2_MAJOR)) {
					allActions[i].setChecked("Major".equals(grid[3]));
				}
				else if (s.equals(Y2_MINOR)) {
					allActions[i].setChecked("Minor".equals(grid[3]));
				}
			}
		}
		
	}
	
	
	/**
	 * Created in makeActions, appended to the "show.group" of the context menu, and its menu is
	 * rebuilt when the axes sets change.
	 */
	protected GridLinesDropDownAction gridLinesAction;
	
	/**
	 * False forces the next updateAutoRange to rescan the data. refresh (bit 2) and resetScale
	 * clear it, and only a completed scan sets it again.
	 */
	boolean autoRangeValid = true;
	
	static HashMap<String, ImageData> scatterImageData = new HashMap<>();
	
	
	//---------------- legend

	protected class LegendFigure extends GraphPane.LegendFigure {
		
		/**
		 * Holds one Label per visible channel, in channel order, laid out in a flow with 10 px
		 * between labels.
		 */
		Figure colorCodes;
		
		/**
		 * ToolbarLayout stacks the description, the marker figure and the color codes from top to
		 * bottom.
		 */
		LegendFigure() {
			super();
			setLayoutManager(new ToolbarLayout());
			add( createDescriptionFigure() );
			add( createMarkerFigure() );
			add( colorCodes = new Figure() );
			FlowLayout l = new FlowLayout(true);
			l.setMinorSpacing(10);
			colorCodes.setLayoutManager(l);
		}
		
		/**
		 * Reconciles the labels with the channels instead of rebuilding them. With 5 labels and 3
		 * channels, indices 4 and 3 are removed and 0 to 2 are updated. With 2 labels and 3
		 * channels, 0 and 1 are updated and one label is appended.
		 */
		@Override
		protected void doUpdate() {
			super.doUpdate();
			
			ArrayList<ChannelProp> fieldProps = AreaPane.this.getProp().getChannelProps(true);
			int count = fieldProps.size();
			int oldCount = colorCodes.getChildren().size();

			// Counts down so each removal leaves the indices still to be removed unchanged.
			for (int i = oldCount; --i >= count; ) {
				colorCodes.remove((IFigure) colorCodes.getChildren().get(i));
			}
			
			// The surviving children are reused in order, so label i always shows channel i.
			int i = 0;
			for (Iterator iter = colorCodes.getChildren().iterator(); iter.hasNext() && i < count; ) {
				Label l = (Label) iter.next();
				ChannelProp fp = fieldProps.get(i);
				l.setText(fp.getFieldName());
				l.setForegroundColor(fp.getForegroundColor());
				i++;
			}
			
			// Adds labels only for channels beyond the existing children.
			for (; i < count; i++) {
				ChannelProp fp = fieldProps.get(i);
				Label l = new Label(fp.getFieldName());
				l.setForegroundColor(fp.getForegroundColor());
				colorCodes.add(l);
			}
		}
	}

	


	//-------------- canvas content
	
	protected class DataFigure extends GraphPane.DataFigure {
		
		protected DataFigure() {
			super();
		}

		/**
		 * Both zoom directions are supported, but vertical zoom is not the default.
		 */
		@Override
		public boolean supportHorzZoom() {
			return true;
		}

		@Override
		public boolean supportVertZoom() {
			return true;
		}

		@Override
		public boolean isVertZoomDefault() {
			return false;
		}
		
		/**
		 * Maps the shared X range (always from the first axes set) and this field's own Y range
		 * onto the client area. It returns false for an empty span or area, or when either setEnds
		 * fails, and then the caller skips the field.
		 */
		private boolean initValuePixel(AxesProp axesProp, Rectangle area, ValuePixel xvp, ValuePixel yvp) {

			if (axesProp == null) {
				return false;
			}
			
			// Only the first set has an X axis figure, which the zoom and scroll drive.
			AxisProp xap = ((AxesProp) getProp().getAxesProps().get(0)).getXAxis();
			AxisProp yap = axesProp.getYAxis();

			Range xRange = xap.getRange();
			Range yRange = yap.getRange();

			// current == current + extent holds when the extent is 0, or too small to change
			// current, which would give a zero-width value span to divide by.
			if (xRange.getCurrent() == xRange.getCurrent() + xRange.getExtent() ||  area.width == 0
				||yRange.getCurrent() == yRange.getCurrent() + yRange.getExtent() || area.height == 0) 
			{
				return false;
			}
			
			// X maps onto area.x to area.right(), and Y onto area.y to area.bottom(), in absolute
			// pixels of the data figure.
			boolean rc1 = xvp.setEnds(xRange.getCurrent(), xRange.getCurrent() + xRange.getExtent(), 
				area.x, area.right(), xRange.getIncreasing(), xap.getScale());
			boolean rc2 = yvp.setEnds(yRange.getCurrent(), yRange.getCurrent() + yRange.getExtent(), 
					area.y, area.bottom(), yRange.getIncreasing(), yap.getScale());

			if (rc1 && rc2) {
				return true;
			} else {
				return false;
			}
		}
		
		/**
		 * Steps run in a fixed order: take the visible item window, bring the auto range up to
		 * date, then draw the grid, the data and the markers.
		 */
		@Override
		protected void paintFigure(Graphics graphics) {

			super.paintFigure(graphics);
			
			AreaProp prop = getProp();

			TimeSeqRange xRange = (TimeSeqRange)prop.getXRange();
			// Fills itemStartEnd with the visible item window. updateAutoRange treats the end as
			// exclusive.
			xRange.getItemStartEnd(itemStartEnd);

			AbstractDataProvider dataProvider = (AbstractDataProvider)getDataProvider();
			// Runs before drawing, so a stale auto range is rescanned before any value is mapped
			// to pixels.
			updateAutoRange(dataProvider,false);

			Rectangle clientArea = getClientArea();

			//grid lines for X and Y axes

			drawGrid(graphics,clientArea);
			// restoreState resets the graphics state to its last saved state, so the grid's alpha
			// does not fade the data polygons.
			graphics.restoreState();

            //X and Y Field data series

			drawInputData(graphics,dataProvider,clientArea,prop);
			graphics.restoreState();

            //draw the markers

			getMarkerService().drawMarkers(graphics, clientArea);
		}
		
		/**
		 * Draws labelled ticks at alpha 120. Unlabelled ticks are drawn at alpha 40, and only when
		 * the axis setting is "Minor". Axes with grid lines disallowed or set to "None" are
		 * skipped.
		 */
		private void drawGrid(Graphics graphics, Rectangle area) {
			AreaProp prop = getProp();
        	ArrayList<AxesProp> apList = prop.getAxesProps();
        	
			// The X loop is bounded by both lists, since horzAxisFigure may hold fewer figures
			// than there are axes sets.
			for (int f = 0; f < horzAxisFigure.size() && f < apList.size(); f++) {
				AxisProp ap = apList.get(f).getXAxis();
				if ( ! ap.getAllowGridLines() || "None".equals( ap.getShowGridLines() )) {
					continue;
				}
				
    			// prepareLabels(-1,-1) refreshes labelText and tickPos; X tick positions are
    			// already absolute, so they are used as they are.
    			HorzAxisFigure fig = (HorzAxisFigure) horzAxisFigure.get(f);
    			
				{
					fig.prepareLabels(-1,-1);
					String[] text = fig.labelText;
					if (text != null) {
						boolean minor = "Minor".equals( ap.getShowGridLines() );
						
	            		for (int i = 0; i < text.length; i++) {
	                        double xp = fig.tickPos[i];
	                        
	                        // NaN marks unused tick slots. Ticks within one pixel of either edge
	                        // are skipped so they do not overdraw the border.
	                        if ( java.lang.Double.isNaN(xp) || xp <= area.x+1 || xp >= area.right()-1 ) {
	                        	continue;
	                        }

	                        // A non-empty label marks a major tick; empty or null marks a minor
	                        // one.
	                        if (text[i] != null && text[i].length() > 0) {	// major tick
	                        	graphics.setAlpha(120);
	                        }
	                        else if ( minor ) {								// minor tick, if minor tick is to be drawn
	                        	graphics.setAlpha(40);
	                        }
	                        else	{
	                        	continue;
	                        }
	                        graphics.drawLine((int) xp, area.y, (int) xp, area.bottom());
	            		}
	            	}
				}
			}

			// Vertical figures are created one per axes set in createVertAxisFigure, so index f
			// selects the matching AxesProp.
			for (int f = 0; f < vertAxisFigure.size(); f++) {
				AxisProp ap = apList.get(f).getYAxis();
				if ( ! ap.getAllowGridLines() || "None".equals( ap.getShowGridLines() )) {
					continue;
				}
				
        		VertAxisFigure fig = (VertAxisFigure) vertAxisFigure.get(f);
				{
					fig.prepareLabels(-1);
					String[] text = fig.labelText;
					if (text != null) {
						boolean minor = "Minor".equals( ap.getShowGridLines() );
						
	            		for (int i = 0; i < text.length; i++) {
	            			// VertAxisFigure.prepareLabels maps values to 0..height, measured from
	            			// the top of the axis value area, so area.y shifts them into this
	            			// figure's coordinates.
	            			double yp = fig.tickPos[i] + area.y;	// must add area.y
	            			
	                        if ( java.lang.Double.isNaN(yp) || yp <= area.y+1 || yp >= area.bottom()-1 ) {
	                        	continue;
	                        }

	                        if (text[i] != null && text[i].length() > 0) {	// major tick
	                        	graphics.setAlpha(120);
	                        }
	                        else if ( minor ) {								// minor tick, if minor tick is to be drawn
	                        	graphics.setAlpha(40);
	                        }
	                        else	{
	                        	continue;
	                        }
	                        graphics.drawLine(area.x, (int) yp, area.right(), (int) yp);
	            		}
	            	}
				}
			}
		}
		
		/**
		 * The whole input is skipped if the provider does not support it or no X field is defined.
		 * After that, only individual channels are skipped.
		 */
		private void drawInputData(Graphics graphics, AbstractDataProvider dataProvider,Rectangle clientArea,AreaProp prop) {
			//Skip inputs the data provider does not support
			if (!dataProvider.isInputSupported(input))
				return;

			//Determine the X data series Field. If its not defined, return
			int xFieldIndex = prop.getXFieldIndex();
			// Without a defined X field there is nothing to plot against, so not even the
			// indicator is drawn.
			if (!AbstractDataProvider.isDefinedFieldIndex(xFieldIndex)) {
				return;
			}
			// A channel is skipped when its field index is invalid, or when its axes set is
			// missing or has a zero span.
			ArrayList<ChannelProp> fieldProps = prop.getChannelProps(true);
			for (int i = 0; i < fieldProps.size(); i++) {
				LineFieldProp fp = (LineFieldProp)fieldProps.get(i);

				int fieldIndex = fp.getFieldIndex();
				if (!AbstractDataProvider.isValidFieldIndex(fieldIndex)) {
					continue;
				}

				AxesProp axesProp = getAxesProp(fp);
				// Re-initialises the shared pixel helpers for each field, since fields may belong
				// to different Y axes.
				if (!initValuePixel(axesProp, clientArea, xValPixelHelper, yValPixelHelper)) {
					continue;
				}

				drawConnectedPoints(graphics,dataProvider,fp,itemStartEnd[0],itemStartEnd[1],xFieldIndex);
			}
			// The indicator uses the same item window and X field as the data polygons.
			drawIndicator(graphics,clientArea,dataProvider,itemStartEnd[0],itemStartEnd[1],xFieldIndex,5,21);
		}
		
		/**
		 * Draws the field as one closed polygon per frame. Frame f reads items f*framesize up to
		 * (f+1)*framesize - 1 by absolute index from 0, whatever itemStart and itemEnd are. The
		 * size cap of 10000 only bounds the initial capacity of the point list.
		 */
		private void drawConnectedPoints(Graphics graphics, AbstractDataProvider dataProvider,
											LineFieldProp fp,int itemStart,int itemEnd,int xFieldIndex) {
			graphics.setLineWidth(1);

			int size = itemEnd - itemStart;
			if (size > 10000) {
				size = 10000;
			}
			//The start point of the curve is the Left-Bottom
			PointList waterfallList = new PointList(2 * size + 2);

			graphics.setForegroundColor(fp.getForegroundColor());
			graphics.setBackgroundColor(fp.getForegroundColor());

			// Each polygon starts at the left end of the X pixel span, at the Y pixel end, so the
			// fill is closed down to the baseline.
			waterfallList.removeAllPoints();
			waterfallList.addPoint(xValPixelHelper.getPixelStart(), yValPixelHelper.getPixelEnd());
			double x=0;
			double real =0;
			AreaProp prop = getProp();
			if(prop.getSignalType().equals("Complex")){
			}

			int waterfallframes = prop.getWaterfallFrames();
			int waterfallheight = prop.getWaterfallHeight();
			double yrange = prop.getYRange().end;
			int i = (int)(yrange * waterfallheight / 100);
			//Plot one frame at a time
			int framesize = prop.getFrameSize();
			// Vertical pixel span divided by the frame count gives the diagonal step between
			// frames. For example, a 200 px span and 10 frames give 20 px.
			double yintervals = (yValPixelHelper.getPixelEnd()-yValPixelHelper.getPixelStart())/waterfallframes;
			//Check that we have enough data frames in the buffer
			if(dataProvider.getItemCount(input)/framesize <waterfallframes){
				// Limits the frames to whole frames present in the buffer. For example, 2500 items
				// with a frame size of 1000 allow 2 frames.
				waterfallframes = dataProvider.getItemCount(input)/framesize;
			}
			// Frame 0 is shifted most, by (frames-1)*yintervals right and up, and the last frame
			// not at all. With 3 frames and a 20 px step the shifts are (40,-40), (20,-20) and
			// (0,0). Later frames paint over earlier ones.
			for(int frame =0;frame<waterfallframes;frame++){
				waterfallList.removeAllPoints();
				waterfallList.addPoint(xValPixelHelper.getPixelStart(), yValPixelHelper.getPixelEnd());
				// A point is left out when either its X value or its channel value is NaN, so gaps
				// join their neighbours.
				for (int i1=frame*framesize; i1<(frame+1)*framesize; i1++){
					x = dataProvider.getValue(input, i1, xFieldIndex);
					if(Double.isNaN(x)){
						//don't map this point slot
						continue;
					}
					real = dataProvider.getValue(input, i1, fp.getFieldIndex());
					if(Double.isNaN(real)){
						//don't map this point slot
						continue;
					}
	
					// Values are converted through the helpers that initValuePixel set up for this
					// field's axes.
					waterfallList.addPoint((int )xValPixelHelper.valueToPixel(x),(int )yValPixelHelper.valueToPixel(real));
	
				}
				//Finish this polygon by reducing the last point to the X-Axis
				waterfallList.addPoint(waterfallList.getLastPoint().x ,yValPixelHelper.getPixelEnd());
				
				//shift this polygon diagonally according to its frame position
				waterfallList.translate((int )((waterfallframes-1-frame)*yintervals), (int )(-(waterfallframes-1-frame)*yintervals));
				// Each frame is filled red and outlined in dark gray at width 2, whatever the
				// channel's own color.
				graphics.setBackgroundColor(ColorConstants.red);
				graphics.fillPolygon(waterfallList);
				graphics.setLineWidth(2);
				graphics.setForegroundColor(ColorConstants.darkGray);
				graphics.drawPolygon(waterfallList);

			}
			// Each call reports at most one pending end-refresh, which onDiscontinuity counted,
			// after the polygons are drawn.
			if (endRefreshListener != null) {
				if(endrefresh_pending > 0) {
					endRefreshListener.onEndRefresh();
					endrefresh_pending--;
				}
			}		
		}
	}

	/**
	 * labelText and tickPos are parallel. tickPos holds pixel offsets from the top of the value
	 * area (0..height), and labelText is null for unlabelled ticks. The last* fields record the
	 * inputs of the previous computation, so unchanged inputs reuse the arrays.
	 */
	protected class VertAxisFigure extends AxisFigure {
		String[] labelText;
		double[] tickPos;
		double lastStart;
		double lastEnd;
		/**
		 * -1 never equals a real height, so the first call always computes the labels.
		 */
		int lastHeight = -1;
		String lastFmt;
		String lastScale;
		int lastLabelWidth;
		int lastShortForm;
		
		/**
		 * hHint -1 means use the current value-area height. The method returns false, leaving the
		 * figure unlabelled, when fonts are missing or disposed, the provider is NullData, there
		 * is no AxisProp, or the value-to-pixel mapping fails.
		 */
		boolean prepareLabels(int hHint) {
			Rectangle area = getValueClientArea(new Rectangle());
			int height = hHint == -1 ? area.height : hHint;

			Font fnt = getSharedFont(SWT.NONE);
			Font smallFnt = getSharedFont(SWT.NONE, true);
			Font boldItalicFnt = getSharedFont(SWT.BOLD | SWT.ITALIC);
			// The small font is not checked here, though width measuring and painting use it.
			if (fnt==null || fnt.isDisposed() || boldItalicFnt==null || boldItalicFnt.isDisposed()) {
				return false;
			}

			AbstractDataProvider dataProvider = (AbstractDataProvider)getDataProvider();
			if(dataProvider instanceof NullData){
				return false;
			}

			AxisProp ap = getAxisProp();
		    if(ap == null){
		    	return false;
		    }
	  	    
		    // The auto range is updated first so the visible start and end below reflect a rescan.
		    updateAutoRange(dataProvider,false);

			Range yRange = ap.getRange();
			double yVisibleStart= yRange.getCurrent();
			double yVisibleEnd = yVisibleStart + yRange.getExtent();
			updateTestableProperty("yVisibleStart",yVisibleStart);
			updateTestableProperty("yVisibleEnd",yVisibleEnd);

			// test for content change
			String displayFmt = ap.getDisplayFormat();
			String scale = ap.getScale();
			int labelWidth = ap.getLabelWidth();
			int shortForm = ap.getLabelShortForm();

			// Labels are recomputed only when the range, height, format, scale, label width or
			// short form changed. Otherwise the previous arrays stay valid.
			if (labelText != null
				&& lastStart == yVisibleStart
				&& lastEnd == yVisibleEnd
				&& lastHeight == height
				&& lastFmt != null && lastFmt.equals(displayFmt)
				&& lastScale != null && lastScale.equals(scale)
				&& lastLabelWidth == labelWidth
				&& lastShortForm == shortForm)
				{
				return true;
			}
			
			lastStart = yVisibleStart;
			lastEnd = yVisibleEnd;
			lastHeight = height;
			
			// Format, scale, width and short form are part of the key, so a changed format cannot
			// reuse labels built for the old one.
			lastFmt = displayFmt;			// -> these used to prevent obsolete label text from being reused
			lastScale = scale;
			lastLabelWidth = labelWidth;
			lastShortForm = shortForm;
			
			int ticksEveryText;
			int tickCount;
			int bigTick;			// index to major tick in the progression array
			double increment;
			double[] logProgression;
			double logAdjust;
			
			// Reset so only labels measured in this pass set the preferred width.
			preferredRoom = -1;

			boolean log = scale.equals("Log");
			
			// The log scale cannot map values at or below zero, so the start is clamped to 1.
			if (log && yVisibleStart <= 0) {
				yVisibleStart = 1;
			}

			// valPixelHelper maps to 0..height. That is why drawGrid and paintClientArea add
			// area.y.
			if ( ! valPixelHelper.setEnds(yVisibleStart, yVisibleEnd, 0, height, yRange.getIncreasing(), ap.getScale()) ) {
				labelText = null;
				tickPos = null;
				return false;
			}
			
			// Labels fall on decade boundaries. Between them the progression array gives the
			// intermediate multipliers, and bigTick 0 marks the labelled position.
			if (log) {
				bigTick = 0;
				logAdjust = 1;

				progressionIndex = 0;	// search for the appropriate progression
				
				// For example, start 2 and end 500 give oom1 = 0 and oom2 = 3, so three decades
				// are covered.
				int oom1 = (int) Math.floor(Math.log10(yVisibleStart));				// order of magnitude... start
				int oom2 = (int) Math.ceil(Math.log10(yVisibleEnd));	// order of magnitude... end
				
				int tickCountFactor = 1;
				
				// Tries the high-resolution progression, then the plain one, doubling
				// tickCountFactor until the ticks are more than 5 px apart. With a progression of
				// length L over 3 decades, tickCount is 3L/factor.
				for (;;) {
					// Grows to 10, 100 and so on as the factor doubles, so each labelled step then
					// spans several decades.
					logAdjust = Math.pow(10, tickCountFactor-1);
					logProgression = LOG_PROGRESSION_HIRES;
					ticksEveryText = logProgression.length;
					tickCount =  (oom2 - oom1) * ticksEveryText / tickCountFactor;
					if (tickCount*5 < height) {
						break;	// ok at 5px spacing
					}
					logProgression = LOG_PROGRESSION;
					ticksEveryText = logProgression.length;
					tickCount =  (oom2 - oom1) * ticksEveryText / tickCountFactor;
					if (tickCount*5 < height) {
						break;	// ok at 5px spacing
					}
					tickCountFactor *= 2;
				}

				// One extra tick covers the end value itself.
				tickCount++;											// have one more at the end
				
				if (progressionIndex > 0) {
					tickCount -= progressionIndex;	// limit at both ends
					bigTick = ticksEveryText - progressionIndex;
				}

				// Stepping starts from the power of ten at or below the visible start.
				increment = Math.pow(10, oom1);

			} else {
				logProgression = null;
				logAdjust = 0;
				bigTick = 0;
				
				// The height of this sample string is the label line height used for spacing.
				Dimension dim = FigureUtilities.getStringExtents("0123456789.%Ee-", fnt);

				// calculateStep chooses the value step; its pixel size then decides how often a
				// tick can carry a label.
				double step = calculateStep(yVisibleStart, yVisibleEnd, 0, height, yRange.getResolution());
				double spacing = Math.abs(valPixelHelper.valueRangeToPixelRange(step));
	
				// if 1.5 labels don't fit, skip at least one
				ticksEveryText = 1;
				// If 1.5 line heights do not fit between ticks, only every n-th tick is labelled.
				// With a 12 px line (18 px needed) and 8 px spacing, n = ceil(2.25) = 3.
				if ( dim.height * 1.5 > spacing ) {
					ticksEveryText = (int) Math.ceil(dim.height * 1.5 / spacing);
				}
				
				// For a visible range of 10 and a step of 2, this gives 1 + 5 = 6 ticks.
				tickCount = 1 + (int) Math.ceil( (yVisibleEnd - yVisibleStart) / step );
				// NumUtil.adjust with the step moves the first tick value before stepping; the
				// adjusted start is what the test property records.
				yVisibleStart = NumUtil.adjust(yVisibleStart, step);
				updateTestableProperty("yVisibleStart",yVisibleStart);

				increment = step;
			}
			
			// The arrays are reallocated only when the tick count changes; otherwise they are
			// overwritten in place.
			if (labelText == null || tickCount != labelText.length) {
				labelText = new String[tickCount];
				tickPos = new double[tickCount];
			}
				
			double y = yVisibleStart;
			int t=0;			// index to labelText[]
			
			// Also stops at tickCount, so a start adjusted below the visible start cannot overrun
			// the arrays.
			while ( y <= yVisibleEnd && t < tickCount ) {
				double yp = valPixelHelper.valueToPixel(y);
				tickPos[t] = yp;
				// Only ticks whose index modulo ticksEveryText equals bigTick get text. With
				// ticksEveryText 3, ticks 0, 3, 6 and so on are labelled.
				if (t % ticksEveryText == bigTick) {
					try {
						labelText[t] = dataProvider.format(y, increment, displayFmt);
					} catch (UnitConversion.ConversionException e) {			// units conversion error
						// show the error in the status bar
						uiStatusText = e.getMessage();
						uiIconName = "warning";
						uiStatusVisible = true;
						refreshStatusBarAsync();
	
						labelText[t] = e.getStringValue();
					}
					
					// Scientific labels get their exponent rewritten into the '^' form that width
					// measuring and painting split on.
					if ( displayFmt.startsWith(FmtUtil.SCI) ) {
						labelText[t] = FmtUtil.exp2Superscript( labelText[t] );
					}
					
					// width of text
					int order = labelText[t].indexOf('^');
					// Text after '^' is measured in the small font, matching how paintClientArea
					// draws the exponent.
					int w;
					if (order > 0) {
						String s = labelText[t].substring(0, order);
						w = FigureUtilities.getTextWidth(s, fnt);
						w += FigureUtilities.getTextWidth(labelText[t].substring(order + 1), smallFnt);
					} else {
						w = FigureUtilities.getTextWidth(labelText[t], fnt);
					}
					// preferredRoom ends as the width of the widest label.
					if ( w > preferredRoom ) {
						preferredRoom = w;
					}
				} else {
					labelText[t] = null;
				}

				// In log mode, when the next slot wraps to bigTick, the increment grows by ten
				// times logAdjust and the next decade begins. Otherwise the next value is the
				// progression multiplier scaled within the current decade.
				if (log) {
					int next = (t+1) % ticksEveryText;

					if (next == bigTick) {
						increment *= 10 * logAdjust;
						y = logProgression[next] * increment;
					} else {
						y = logProgression[next] * logAdjust * increment;
					}
				} else {
					y += increment;
				}
				
				t++;
			}
			
			// fill with nulls to mark the end
			while (t < tickCount) {
				labelText[t] = null;
				tickPos[t] = java.lang.Double.NaN;
				t++;
			}
			
			// Adds room for the rotated title. For example, a 30 px label and a 14 px title line
			// give 30 + 22 + 14 = 66.
			if (preferredRoom > 0) {	// adjust preferred room for legend
				preferredRoom += 22 + FigureUtilities.getStringExtents("Ig", boldItalicFnt).height;
			}
			
			// Relayout happens when the room exceeds the width or falls more than 16 px below it.
			// With a width of 66, a room of 70 or of 45 revalidates, but 55 does not.
			if (preferredRoom > bounds.width || preferredRoom < bounds.width - 16) {
				revalidate();
			}

			return true;
		}
		
		/**
		 * Labels are prepared with the actual area height, so positions match the painted area
		 * even when layout measured them with another hint.
		 */
		@Override
		protected void paintClientArea(Graphics graphics) {
			int i;
			
			Rectangle area = getValueClientArea( new Rectangle() );
			prepareLabels(area.height);
			Dimension dim = FigureUtilities.getStringExtents("0123456789.%Ee-", getFont());

			int axisX;			// position of the marking line(graphics.drawLine(...))
			int bigMarkX;		// to mark labeled values
			int smallMarkX;		// to mark unlabeled values
			int labelX;			// position of the text

			// On the left, the axis line sits at the right edge, marks point left, and text starts
			// after one line height reserved for the rotated title. On the right, everything
			// mirrors from area.x.
			if (leftOrBottomLabel) {
				axisX = area.right()-1;		// minus 1 is to make it completely visible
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
			// Returns before the super call when there is no axis or no labels.
			if(ap ==null || labelText == null) return;
			
			graphics.setForegroundColor(ap.getForegroundColor());
			graphics.drawLine(axisX, area.y, axisX, area.bottom());

			Font smallFont = getSharedFont(SWT.NONE,true);
			
			double textOffset;	//  move labels up by half of the line height
			// Labels are raised by half a line so they are centred on their tick, then clamped
			// inside the area.
			textOffset = dim.height * 0.5f;

			for (i = 0; i < labelText.length; i++) {
				
                // NaN entries are the unused tail slots filled by prepareLabels.
                double yp = tickPos[i] + area.y;

                if ( java.lang.Double.isNaN(yp) ) {
                	continue;
                }

                if (labelText[i] != null && labelText[i].length() > 0) {
                	graphics.drawLine(axisX, (int) yp, bigMarkX, (int) yp);

                	yp -= textOffset;

                	if (yp + dim.height > area.bottom())	// ensure max visibility
                		yp = area.bottom() - dim.height;
                	if (yp < area.y)	// ensure max visibility
                		yp = area.y;

                	// The mantissa is drawn in the normal font. The exponent follows at the
                	// mantissa's width, in the small font, raised by superscriptOffset.
                	int order = labelText[i].indexOf('^');

                	if (order > 0) {
                		String s = labelText[i].substring(0, order);

                		Dimension d = FigureUtilities.getStringExtents(s, getFont());

                		graphics.drawString(s, labelX, (int) yp);
                		Font oldFont = graphics.getFont();
	            		graphics.setFont(smallFont);
	            		graphics.drawString(labelText[i].substring(order+1), labelX+d.width, (int)yp-superscriptOffset);
	            		graphics.setFont(oldFont);
                	} else {
                		graphics.drawString(labelText[i], labelX, (int) yp);
                	}
                } else {
                	// Unlabelled ticks get the short mark.
                	graphics.drawLine(smallMarkX, (int) yp, axisX, (int) yp);
                }
            }

            updateTestableProperty("yLabelText",labelText);

			StringBuffer sb = null;
			{
	            // Collects the names of channels bound to this axis whose field index is not
	            // valid, so the title can name them instead.
	            ArrayList<ChannelProp> fieldProps = getProp().getChannelProps(true);
	            for (i = 0; i < fieldProps.size(); i++) {
	            	LineFieldProp fp = (LineFieldProp)fieldProps.get(i);

	            	AxesProp fap = getAxesProp(fp);
	            	if (fap == null || fap.getYAxis() != ap) {
	            		continue;
	            	}
		
	            	int fieldIndex = fp.getFieldIndex();
	            	if (AbstractDataProvider.isValidFieldIndex(fieldIndex)) {
	            		continue;
	            	}

	            	if (sb==null) {
	            		sb = new StringBuffer(fp.getFieldName());
	            	} else {
	            		sb.append(", ").append(fp.getFieldName());
	            	}
            	}
            }
			
			String text;
			int fontStyle;
			
			// For example, one missing channel gives "A undefined", and two give "Undefined: A,
			// B", both in bold.
			if (sb != null) {
				fontStyle = SWT.BOLD;
				if (sb.indexOf(", ") >= 0) {
					sb.insert(0, "Undefined: ");
				} else {
					sb.append(" undefined");
				}

				text = sb.toString();
			} else {
				fontStyle = SWT.BOLD|SWT.ITALIC;

	            // For example, the title "Power" with the unit "dB" gives "Power   (dB)", and with
	            // no title just "(dB)".
	            String unit = ap.getUnit();

	            text = ap.getTitle();

	            if (unit!=null && unit.length()>0) {
	            	if (text != null && text.length()>0) {
	            		text += "   (";
	            	} else {
	            		text = "(";
	            	}
	            	
	            	text += unit + ")";
	            }
			}
			
            if (text != null && text.length() > 0) {

            	// After rotating by -90 degrees, negative x runs down the figure. xp = -((height +
            	// width)/2) centres the text: a height of 200 and a width of 80 give xp = -140, so
            	// the text spans 60 to 140.
            	graphics.translate(0, bounds.y);
            	Font newFont = getSharedFont(fontStyle);
            	graphics.rotate(-90.0f);
            	graphics.setFont(newFont);
            	dim = FigureUtilities.getStringExtents( text, newFont);
            	int xp = -((area.height + dim.width)/2);
            	
            	if (leftOrBottomLabel) {
            		graphics.drawText(text, xp, -3);
            	} else {
                	graphics.drawText(text, xp, area.right() - dim.height-3);
            	}
            }
            
            // Undoes the translation, rotation and font change before super paints.
            graphics.restoreState();

            super.paintClientArea(graphics);

		}
		
		/**
		 * Returns the cached room if one was measured. Otherwise it prepares labels for the hint,
		 * and falls back to 16 px when no label was measured.
		 */
		@Override
		public int getPreferredRoom(int majorHint) {
			if (preferredRoom > 0) return preferredRoom;
			prepareLabels(majorHint);
			return preferredRoom > 0 ? preferredRoom : 16;
		}
		
		/** The labels are prepared again too, since they measure the room (a new AxisProp leaves them unchanged). */
		@Override
		public void invalidatePreferredRoom() {
			super.invalidatePreferredRoom();
			// Setting lastHeight to -1 fails the content check, so the next prepareLabels
			// remeasures.
			lastHeight = -1;
		}

		
	}
	
	
	//------------ GraphPane methods
	
	@Override
	protected GraphPane.LegendFigure createLegendFigure() {
		return new LegendFigure();
	}

	
	/**
	 * The data figure follows the pane's X and Y ranges, through which zoom and scroll reach it.
	 */
	@Override
	protected GraphPane.DataFigure createDataFigure() {
		DataFigure fig = new DataFigure();
		fig.connectRange(getProp().getXRange(), getProp().getYRange());
		return fig;
	}

	/**
	 * Creates one vertical axis per axes set, in order, which is the index drawGrid relies on.
	 */
	@Override
	protected ArrayList<AxisFigure> createVertAxisFigure() {
		ArrayList<AxesProp> apList = getProp().getAxesProps();
		ArrayList<AxisFigure> result = new ArrayList<AxisFigure>( apList.size() );
		
		for (int i = 0; i < apList.size(); i++) {
			VertAxisFigure fig = createVertAxisFigure(apList.get(i).getYAxis(), i);
			// Other axes keep the figure's default label side.
			if (i == 0) {
				fig.leftOrBottomLabel = true;		// primary vertical axis is on the left
			}
			result.add(fig);
		}
		return result;
	}
	
	/**
	 * Requires each Y range to be an AutoRange. It is marked non-increasing, which setEnds later
	 * receives through getIncreasing(), and it is allowed to auto-scale.
	 */
	@Override
	protected VertAxisFigure createVertAxisFigure(AxisProp ap, int axis) {
		VertAxisFigure fig = new VertAxisFigure();
		fig.bind(ap);
		fig.setHorizontal(false);
		AutoRange yRange = (AutoRange) ap.getRange();
		yRange.changeIncreasing(false);
		yRange.supportAuto = true;
		
		// Axis 0 is connected as the primary range; every other axis goes through connectRange2.
		if (axis == 0) {
			fig.connectRange(null, yRange);
		} else {
			fig.connectRange2(null, yRange);
		}
		return fig;
	}








	//-----------
	
	@Override
	protected void connectMarkerService() {
    	// The marker service is created only once and reconnected on later calls.
    	if ( getMarkerService() == null ) {
    		markerService = new MarkerService();
    	}

    	// The canvas's vertical scroll bar is handed to the marker service together with the X and
    	// Y ranges.
    	ScrollBar vbar = rootCanvas.getVerticalBar();

    	getMarkerService().connect(this, rootCanvas, dataFigure, legendFigure, getProp().getXRange(), getProp().getYRange(), vbar);
    	
    	getMarkerService().setMarkerContent( getGraphAssistant().getMarkerContent() );
	}
	
	/**
     * Called to update the context menu before it is shown
     * 
     * @param manager the context menu
     */
	@Override
	public void fillContextMenu(IMenuManager manager) {
		super.fillContextMenu(manager);

		// make it appear in the "Show" menu
		manager.appendToGroup("show.group", gridLinesAction);
		
	}

	/**
	 * The grid action is built after the inherited actions and registered with the handler
	 * registry. fillContextMenu and propertyChange expect it to exist afterwards.
	 */
	@Override
	protected void makeActions() {
		super.makeActions();

		HandlerRegistry reg = getHandlerRegistry();
		gridLinesAction = new GridLinesDropDownAction();
		reg.addAction(gridLinesAction);
	}
	
	/**
	 * Prefers the pane's own help context and falls back to one derived from the title when that
	 * is empty.
	 */
	@Override
	protected void hookHelpSystem(IWorkbenchHelpSystem helpSys) {
		String s = null;
		AreaProp p = getProp();
		
		if (p != null) {
			s = p.getPaneHelpContext();
		}
		
		if ( s == null || s.length() == 0) {
			s = p.paneHelpContextBasedOnTitle();
		}
		helpSys.setHelp( getControl(), s );
	}


	//--------------- refreshing
	
	// ways to access the GraphAssistant

	LineBaseGraphAssistant assistant = new LineBaseGraphAssistant(this);
	

	// accessing the GraphAssistant
	@Override
	protected GraphAssistant getGraphAssistant() {
		// The assistant is created with this pane and supplies marker content and the handling of
		// new formats and updates.
		return assistant;
	}
	
	
	//------------ Pane
	
	
	@Override
	public Class<? extends PaneProp> getPropClass() {
		return AreaProp.class;
	}

	/**
	 * Casts the stored properties; getPropClass names AreaProp as the class they are created from.
	 */
	@Override
	public AreaProp getProp() {
		return (AreaProp) properties;
	}

	/**
	 * Returns null when the field's axes text does not resolve to an existing set.
	 */
	protected AxesProp getAxesProp(LineFieldProp fp) {
		int i = getAxesPropIndex(fp);
		
		if (i < 0 ||  i >= getProp().getAxesProps().size()) {
			return null;
		}
		
		return (AxesProp) getProp().getAxesProps().get(i);
	}

	/**
	 * The axes text is 1-based: "2" gives index 1. Null, non-numeric or out-of-range values give
	 * -1.
	 */
	protected int getAxesPropIndex(LineFieldProp fp) {
		if (fp==null) return -1;
		
		try {
			String s = fp.getAxes();
			int i = FmtUtil.parseInt(s) - 1;
			
			ArrayList<AxesProp> apList = getProp().getAxesProps();
			if (i < 0 || i >= apList.size()) {
				return -1;
			}
			
			return i;
			
		} catch (NumberFormatException e) {
			return -1;
		}

	}

	/**
	 * When the pane handles an event, the properties view is refreshed; when it does not, the
	 * event goes to the superclass. Only bits 1, 2 and 0x20 of the refresh hints are read in this
	 * class: 27 revalidates X and rescans Y, while 14 and 10 only rescan Y.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		boolean updatePropView = true;

		String propName = evt.getPropertyName();
		Object source = evt.getSource();
		AreaProp prop = getProp();
		
		// A new X field needs both an X revalidation and a Y rescan, so it uses 27. A channel list
		// change only needs the Y rescan of 14.
		if (source == prop) {
			if ("xFieldName".equals(propName)) {
				refresh(27);

			} else if ("channelProps".equals(propName)) {	// did the fields change?!
				refresh(14);

			} else if ("axesProps".equals(propName)) {
				gridLinesAction.rebuildMenu();
				updatePropView = false;
			} else {
				updatePropView = false;
			}

		} else if (source instanceof Range) {
			// Range events always refresh the properties view after they are handled.
			handleRangePropChanged(evt);
			
		} else if (source instanceof LineFieldProp && prop.getChannelProps().contains(source)) {
			// Only field properties that belong to this pane's channels trigger a rescan.
			refresh(14);

		} else {
			updatePropView = false;
		}
		
		
		if (updatePropView) {
			getViewPart().updatePropertiesView();
			
		} else {
			super.propertyChange(evt);
		}
	}
	
	/**
	 * Finds the first axes set whose X or Y range sent the event. The break means only one of
	 * xRange and yRange is ever set.
	 */
	private void handleRangePropChanged(PropertyChangeEvent evt) {
		String propName = evt.getPropertyName();
		Object source = evt.getSource();
		ArrayList<AxesProp> apList = getProp().getAxesProps();
		Range xRange = null;
		Range yRange = null;
		
		// find the axis whose range has changed
		for (int i = 0; i < apList.size(); i++) {
			AxesProp p = apList.get(i);
			if (source == p.getXAxis().getRange()) {
				xRange = p.getXAxis().getRange();
				break;
			}
			if (source == p.getYAxis().getRange()) {
				yRange = p.getYAxis().getRange();
				break;
			}
		}
		
		// A span or start change on X revalidates X and rescans Y (27). A plain range change
		// repaints (24) and passes the event on.
		if (xRange != null) {
			if ("span".equals(propName) || "from".equals(propName)) {
				refresh(27);
			} else if ("rangeChange".equals(propName)) {
				refresh(24);
				notifyRangeChange(evt);
			}
		}
		
		// Start, end or range changes on Y repaint with 40, which includes 0x20 for the vertical
		// axes but no rescan. Turning auto on rescans (10).
		if (yRange != null) {
			if ("start".equals(propName) || "end".equals(propName) || "rangeChange".equals(propName)) {
				refresh(40);
			} else if ("auto".equals(propName) && evt.getNewValue().equals(Boolean.TRUE)) {
				refresh(10);
			}
		}
	}
	
	
	//--------- data

	
	private class DataListener extends PaneDataListener {
		
		/**
		 * Routes provider callbacks for this pane into refresh and the graph assistant.
		 */
		DataListener(IPane p) {
			super(p);
		}
		/**
		 * 91 includes bits 1 and 2, so every data update revalidates X ranges and rescans the auto
		 * range.
		 */
		@Override
		protected void doUpdate() {
			super.doUpdate();
			
			refresh(91);
		}


		/**
		 * refresh(-1) also recomputes the field indices, since a new format may move fields.
		 */
		@Override 
		public void onNewFormat(IDataProvider.IFormat fmt) {
			getGraphAssistant().onNewFormat(fmt);
			refresh(-1);
		}

		/**
		 * Hint 4 only touches the status bar. Negative records and hint 1 pass on, hint 3 defers
		 * to the auto-refresh period, and hint 2 repaints at once when refresh-on-update is set.
		 * Any other hint is dropped.
		 */
		@Override 
		public void onUpdate(Object ref, int iRecord, int hint) {
			if ( hint == 4 ) {
				refreshStatusBarAsync();
				return;
			}
			
			getGraphAssistant().onUpdate(ref, iRecord, hint);
			
			int iNewRecord = 0;

			if (iRecord < 0) {
				iNewRecord = iRecord;
				
			} else if (hint == 3) {
				iNewRecord = -1;	// autoRefresh period applies
				
			} else if (hint == 2) {
				// The immediate update skips both the canUpdate check and the pending-refresh
				// queue.
				iNewRecord = iRecord;
				if (getProp().isRefreshOnUpdate()) {
					// notify the end-refresh listener immediately
					doUpdate();
					return;
				}
				
			} else if (hint == 1) {
				iNewRecord = iRecord;
			} else {
				return; 
			}
			
			// Updates stop here when the pane may not update.
			if ( ! canUpdate() ) {
				return;
			}
			
			// While a refresh is still pending, the update is queued after the refresh period
			// instead of posting another UI task.
			if (refreshPending > 0) {
				queueUpUpdateTask( getRefreshPeriod() );
				return;
			}
			
			doUpdate();
		}
		
		/**
		 * When this pane's view is visible, a pending end-refresh is counted and a repaint is
		 * triggered; drawConnectedPoints reports it after drawing. Otherwise the listener is told
		 * at once and the count is reduced if it is above zero.
		 */
		@Override
		public void onDiscontinuity() {
			if (endRefreshListener != null) {
				PaneView paneview = (PaneView)getViewPart();
				if (paneview.getPane() == AreaPane.this.getPane() && paneview.isPartVisible())
				{
					endrefresh_pending++;
					doUpdate();
				}
				else
				{
					endRefreshListener.onEndRefresh();
					if(endrefresh_pending > 0) endrefresh_pending--;
				}
			}	
		}
		
		/**
		 * On reset, only the "measureMark" contributor's markers are cleared, if that contributor
		 * exists.
		 */
		@Override
		public void onReset() {
			MarkerContributor mc = (MarkerContributor) getMarkerService().getMarkerContributor("measureMark");
			if ( mc != null ) {
				mc.resetMarkers();
			}
		}
	}
	
	/**
	 * The listener is created once and reused on every registration.
	 */
	@Override
	protected void registerInputListener() {
		if ( dataListener == null) {
			dataListener = new DataListener(this);
		}
		getDataProvider().registerListener(input, dataListener);
	}

	
	/**
	 * -1 recomputes field indices and expands to 127. The hint replaces any earlier pending bits.
	 */
	@Override
	protected void refresh(int hint) {
		if (hint==-1) {
			getProp().updateFieldIndex();
			hint = 127;
		}
		
		final int hintMask = hint;
		refreshPending = hintMask;
		
		// Without a live display, the pending bits stay set and nothing is posted.
		Display display = PlatformUI.getWorkbench().getDisplay();
		if (display == null || display.isDisposed()) return;
		
		display.asyncExec(new UIRunnable(getControl()) {
			
			@Override
			protected void doRun() {
				
                                AreaProp prop = getProp();
                                 
				// Bit 1 revalidates every X range. With scroll lock on, each range is put back to
				// its earlier current position.
				if ((hintMask & 1) != 0) {
                    ArrayList<AxesProp> apList = prop.getAxesProps();
					for (int i=0; i < apList.size(); i++) {
						
						TimeSeqRange r = (TimeSeqRange) apList.get(i).getXAxis().getRange();
						double current = r.getCurrent();
						r.invalidate();
						refreshPending &= ~1;	// <- destructively consume the hint
							r.validate();
							if (properties.getScrollLock()) {
								r.setCurrent(current, true);
							}
					}
				}

				// Bit 2 marks the auto range stale when at least one Y range is auto. Nothing is
				// rescanned here; the next paint rescans.
				if ((hintMask & 2) != 0) {
					refreshPending &= ~2;
                    ArrayList<AxesProp> apList = prop.getAxesProps();
					for (int i=0; i < apList.size(); i++) {
						AutoRange r = (AutoRange) apList.get(i).getYAxis().getRange();
						if ( r.getAuto() ) {
							autoRangeValid = false;
							// Sets 0x20 so the repaint below also draws the vertical axis, whose
							// labels then follow the rescanned range.
							refreshPending |= 0x20;
							break;
						}
					}
				}

				// Repaints with the original hint plus 0x20 if bit 2 added it.
				repaintPart(hintMask | (refreshPending & 0x20));
				
				refreshStatusBar();
			}
			
		});
	}
	
	/**
	 * Rescans at once with alignCurExtent true so the visible extents snap to the new extrema.
	 * refresh(10) then marks the range stale again whenever any Y range is auto.
	 */
	public void resetScale() {
		autoRangeValid = false;
		updateAutoRange(getDataProvider(), true);
		refresh(10);
	}
	
	/**
	 * Scans items itemStart to itemEnd - 1 of every valid channel on an auto axis, keeping a
	 * minimum and maximum per axes set. It returns without marking the range valid when the window
	 * is empty or no X field is defined, so the next paint tries again.
	 */
	void updateAutoRange(AbstractDataProvider dataProvider, boolean alignCurExtent) {
		if (autoRangeValid) {
			return;
		}
		
		AreaProp prop = getProp();
        ArrayList<AxesProp> apList = prop.getAxesProps();

		TimeSeqRange xRange = (TimeSeqRange) prop.getXRange();
		xRange.getItemStartEnd(itemStartEnd);
		int itemStart = itemStartEnd[0];
		int itemEnd = itemStartEnd[1];

		if (itemStart >= itemEnd) {
			return;
		}
		
		int xFieldIndex = prop.getXFieldIndex();
		if ( ! AbstractDataProvider.isDefinedFieldIndex(xFieldIndex) ) {
			return;
		}

		// NaN means no value seen yet for that axes set.
		double[] s = new double[apList.size()];
		double[] e = new double[apList.size()];
		
		for (int i = 0; i < apList.size(); i++) {
			s[i] = java.lang.Double.NaN;
			e[i] = java.lang.Double.NaN;
		}
		
        // scan
        ArrayList<ChannelProp> fieldProps = prop.getChannelProps(true);
        
        int fieldCount = fieldProps.size();

        for (int field = 0; field < fieldCount; field++) {

        	LineFieldProp fp = (LineFieldProp)fieldProps.get(field);
        	int fieldIndex = fp.getFieldIndex();
        	if ( ! AbstractDataProvider.isValidFieldIndex(fieldIndex) ) {
        		continue;
        	}
        	
    		// Channels whose axes set is missing or not auto leave that set's extrema untouched.
    		int apIndex = getAxesPropIndex(fp);
    		if (apIndex < 0 || apIndex >= apList.size() || ! ((AutoRange) apList.get(apIndex).getYAxis().getRange()).getAuto() ) {
    			continue;
    		}
        	
			for (int i = itemStart; i < itemEnd; i++) {
				double y = dataProvider.getValue(input, i, fieldIndex);

				if (java.lang.Double.isNaN(y)) {
					continue;
				}
				
				// The first non-NaN value seeds both ends.
				if (java.lang.Double.isNaN(s[apIndex]) && java.lang.Double.isNaN(e[apIndex])) {
					s[apIndex] = y;
					e[apIndex] = y;
					continue;
				}
				
				if (y < s[apIndex]) {
					s[apIndex] = y;
				}
				if (y > e[apIndex]) {
					e[apIndex] = y;
				}
			}
			
			// A constant channel would give a zero span. For example, all values 5 give 5 to 6.
			if (s[apIndex] == e[apIndex]) {	// avoid an empty range
				e[apIndex]+=1;
			}
        }
        
        // adjust y-scale
		
		for (int i = 0; i < apList.size(); i++) {
			// Axes sets with no scanned value keep their current range.
			if ( java.lang.Double.isNaN(s[i]) || java.lang.Double.isNaN(e[i]) ) {
				continue;
			}
			
			// Pads by 5% of the span on each side. For example, 10 to 30 gives x = 1 and a range
			// of 9 to 31.
			double x = (e[i] - s[i]) * 0.05;
			AutoRange r = (AutoRange) apList.get(i).getYAxis().getRange();
			boolean align = alignCurExtent;
			
			// Without a forced align, the extent still follows the new extrema when it covers the
			// whole range, that is, when it was not zoomed in.
			if ( ! align ) {
				boolean same = r.getExtent() >= r.getEnd() - r.getStart();
				if (same) {	// adjust the extent if not manually changed
					align = true;
				}
			}
			r.setExtrema(s[i] - x, e[i] + x, align);
		}
		
		// Set only after a completed scan, which stops later paints from rescanning until the
		// range is marked stale again.
		autoRangeValid = true;
	}
}
