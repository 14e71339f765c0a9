package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.views.AbstractDataProvider;
import com.ti.dvt.ui.views.IGraphProp;
import com.ti.dvt.ui.views.IMarkerContributor;
import com.ti.dvt.ui.views.IMarkerService;
import com.ti.dvt.ui.views.IPane;
import com.ti.dvt.ui.views.Marker;
import com.ti.dvt.ui.views.ValuePixel;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.ui.PlatformUI;

//***********************************************************************************
// Marker Contributor
//***********************************************************************************
public class MarkerContributor implements IMarkerContributor {
	
	private MarkerService markerSvr;
	private boolean showVerticalMarker = true;
	private boolean showHorizontalMarker = true;	
	
	private ArrayList<Marker> markers = new ArrayList<Marker>();
	private int markerLimit = Integer.MAX_VALUE;
	Marker moveMarker;
	// This point for Vertical Moving marker calculate fine the location
	Point movePixel;
	Point rightClickPixel;
	//The current draging markers.
	private Marker curXDragMarker = null;
	private Marker curYDragMarker = null;
	private DataPoint snapToDataPoint = new DataPoint();
	private boolean snapMode = true;
	
	private int pointsToHighlight = 4;
	private ArrayList<Point> highlightedPoints = new ArrayList<Point>();
	private final int labelOffset = 3;
	
	
	
	//***********************************************************************************
	// IMarkerContributor implementation
	//***********************************************************************************
	@Override
	public void connect(IMarkerService mgr){
		markerSvr = (MarkerService)mgr;
	}	
	@Override
	public void disconnect(){
		markers.clear();
		markerSvr = null;
	}	
	@Override
	public Object getMarkerType(){
		return "measureMark";
	}	
	@Override
	public void setMarkerLimit(int limit){
		
		// Only shrinking removes markers. The newest ones (highest indices) are dropped. A larger
		// limit is just stored and never adds markers.
		if (limit < getMarkerCount()){
			// Drop the newest markers so that only "limit" markers remain
			for (int i=getMarkerCount()-1; i >= limit ; i--){
				markers.remove(i);
			}
			markerSvr.getTargetFigure().repaint();
			updateMarkerText();
		}
		
		markerLimit = limit;

	}	
	@Override
	public int getMarkerLimit(){
		return markerLimit;
	}	
	@Override
	public int getMarkerCount(){
		return markers.size();
	}	
	@Override
	public Marker getMarker(int i){
		if ((i >= 0) && (i < getMarkerCount()))
			return (Marker)markers.get(i);
		return null;
	}	
	public ArrayList<Marker> getMarkers(){
		return markers;
	}	
	@Override
	public void handleMousePressed(MouseEvent me, double xValue, double yValue){

		if (me.button == 3) {
			rightClickPixel = me.getLocation();
			return ;
		}
		
		// Only handle SHIFT+LEFT mouse clicks
		if (me.button != 1 || me.getState() != MouseEvent.SHIFT)
			return;
		
		setSnapMode(true);
		
		// Find marker to move
		ArrayList<Marker> near = new ArrayList<Marker>();		
		// Hit box is 2 pixels on each side of the click. Screen y grows downward, so me.y + 2
		// gives the lower value y1 and me.y - 2 the upper value y2.
		double x1 = markerSvr.toXValue(me.x - 2), x2 = markerSvr.toXValue(me.x + 2), y1, y2;
		if (markerSvr.getVerticalRange() != null) {
			y1 = markerSvr.toYValue(me.y + 2);
			y2 = markerSvr.toYValue(me.y - 2);
		}
		else {
			int curScrollPosition = markerSvr.getVerticalScrollBar().getSelection();
			y1 = curScrollPosition + me.y + 2;
			y2 = curScrollPosition + me.y - 2;
		}
		boolean exact = true;
		// An exact hit inside the box wins. Otherwise the nearest of the candidates collected in
		// near is used, and its pixel is recomputed from the stored position.
		Marker m = MarkerService.findMarker(markers, xValue, yValue, x1, x2, y1, y2, near);
		if (m == null) {
			exact = false; 
			m = MarkerService.findNearestMarker(xValue, yValue, near);
		}
		if (m == null)
			return;
		moveMarker = m;			

		// A NaN Y position marks a vertical (X) marker. Horizontal (Y) markers instead carry a NaN
		// X position.
		if (Double.isNaN(m.getYPosition())) {
			// Start moving vertical...
			movePixel = new Point(exact ? me.x : markerSvr.toXPixel(m.getXPosition()), me.y);

			repaintMarker(moveMarker, movePixel.x, markerSvr.getTargetArea());
		}
		else {
			// Start moving horizontal...
			if (markerSvr.getVerticalRange() != null)
				movePixel = new Point(me.x, exact ? me.y : markerSvr.toYPixel(m.getYPosition()));
			else
				movePixel = new PrecisionPoint(me.x, exact ? me.y : m.getYPosition());
				
			repaintYMarker(moveMarker, movePixel.y, markerSvr.getTargetArea()); 
		}
		updateMarkerText();
		me.consume();
	}
	@Override
	public void handleMouseReleased(MouseEvent me){
		
		
		// Repaints the whole figure first so the snap highlight and any stale label are cleared
		// whatever path follows.
		markerSvr.getTargetFigure().repaint();
		
		Rectangle area = markerSvr.getTargetArea();					
		// If the current mouse is pressed in the image area of the graph.
		if (me.button == 1 && markerSvr.getCurrentContributor() == this) 
		{
			// Check if the snap mode is activated.
			if (getSnapMode()) 
			{
				//Snap the x position into the closet data point value.
				if (curXDragMarker != null && !Double.isNaN(snapToDataPoint.xVal))
				{
					// Snaps the drag marker to the chosen data point. NaN means no data point was
					// found, and then the marker keeps its mouse position.
					curXDragMarker.setXPosition(snapToDataPoint.xVal);
					if(snapToDataPoint.point != null)
					{
						repaintMarker(curXDragMarker, snapToDataPoint.point.x, area);			
					}
				}
				
				//Snap the y position into the closest data point value.
				if (curYDragMarker != null && !Double.isNaN(snapToDataPoint.yVal)) 
				{
					int curScrollPosition = markerSvr.getVerticalScrollBar().getSelection();
					if (markerSvr.getVerticalRange() != null)
					{
						curYDragMarker.setYPosition(snapToDataPoint.yVal);
					}
					else
					{
						// Without a vertical range, the snapped Y is stored in the same
						// scroll-plus-pixel form as other horizontal markers.
						curYDragMarker.setYPosition(curScrollPosition + snapToDataPoint.point.y);
					}
						
					// Clears the marker at its old pixel and then paints it at the snapped pixel,
					// so both regions refresh.
					repaintYMarker(curYDragMarker, movePixel.y, area);
					if(snapToDataPoint.point != null)
					{
						repaintYMarker(curYDragMarker, snapToDataPoint.point.y, area);
					}
				}
				
				repaintClosestPoints();
				setSnapMode(false);
				
			}

			//Reset the current draging markers to null in order to draw new markers.
			curXDragMarker = null;
			curYDragMarker = null;
			markerSvr.setCurrentContributor(null);
			updateMarkerText();
			me.consume();
		}
		
		
		// The move path runs only for markers picked up with SHIFT+left click in
		// handleMousePressed.
		if (moveMarker == null)
			return;
		
		
		if (Double.isNaN(moveMarker.getYPosition())) 
		{
			// moving vertically..
			
			//get the X pixel coordinate of marker
			int oldXPixel = movePixel.x;
			
			// get the new X pixel origin
			int newXPixel = 0;
			
			//If the marker is over the image area
			if (area.contains(me.x, me.y)) 
			{
				moveMarker.setXPosition(markerSvr.toXValue(me.x));
				newXPixel = me.x;
				
				assignMarkerNames();
			}
			else 
			{
				//get the true link pixel if the marker is outside of the image area.
				newXPixel = markerSvr.toXPixel(moveMarker.getXPosition());				
			}
			
			Marker marker = moveMarker;
			// moveMarker is cleared before repainting, so drawMarkers paints the marker in normal
			// style at its stored position instead of at movePixel.
			movePixel = null;
			moveMarker = null;
			
			repaintMarker(marker, oldXPixel, area);
			repaintMarker(marker, newXPixel, area);

		} 
		else 
		{
			// moving horizontally..
			
			int oldYPixel = movePixel.y;
			
			// get the new Y pixel origin
			int newYPixel = 0;
			
			//If the marker is over the image area
			if (area.contains(me.x, me.y)) 
			{	
				//get the value range of the vertical scroll bar
				int curScrollPosition = markerSvr.getVerticalScrollBar().getSelection();
				
				if (markerSvr.getVerticalRange() != null)
					moveMarker.setYPosition(markerSvr.toYValue(me.y));
				else
					moveMarker.setYPosition(curScrollPosition + me.y);
				
				newYPixel = me.y;
				
				assignMarkerNames();
			}
			else 
			{
				//get the true link pixel if the marker is outside of the image area.
				if (markerSvr.getVerticalRange() != null)
					newYPixel = markerSvr.toYPixel(moveMarker.getYPosition());
				else
					newYPixel = (int)moveMarker.getYPosition();					
			}
			
			Marker marker = moveMarker;
			movePixel = null;
			moveMarker = null;
			
			repaintYMarker(marker, oldYPixel, area);
			repaintYMarker(marker, newYPixel, area); 
			
		}
		updateMarkerText();
		me.consume();		
		
		
	}
	@Override
	public void handleMouseDoubleClicked(MouseEvent me){
		// Removes the specified marker if found
		if (removeMarker(me.getLocation())) {
			updateMarkerText();
			me.consume();
		}
	}
	@Override
	public void handleMouseDragged(MouseEvent me){
		if (moveMarker == null)
			return;
		if (getSnapMode()) 
		{
			repaintClosestPoints();
		}
		Rectangle area = markerSvr.getTargetArea();				
		// Drags outside the plot area are ignored, so the marker stays at its last in-area
		// position.
		if (!area.contains(me.x, me.y))
			return;

		if (Double.isNaN(moveMarker.getYPosition())) 
		{
			// moving vertically
			int oldXPixel = movePixel.x;
			movePixel.x = me.x; movePixel.y = me.y;
			moveMarker.setXPosition(markerSvr.toXValue(me.x));
			repaintMarker(moveMarker, oldXPixel, area);			
			repaintMarker(moveMarker, me.x, area);
			
			updateMarkerText();
		} 
		else 
		{
			// moving horizontally
			int oldXPixel = movePixel.y;
			movePixel.x = me.x; movePixel.y = me.y;
			
			//Get the value range of the vertical scroll bar
			int curScrollPosition = markerSvr.getVerticalScrollBar().getSelection();
			
			if (markerSvr.getVerticalRange() != null)
			{
				moveMarker.setYPosition(markerSvr.toYValue(me.y));
				// With a vertical range, the stored Y is a data value and the repaint pixel is
				// just me.y. Zeroing the scroll keeps the expression below valid for both modes.
				curScrollPosition = 0;
			}
			else
			{
				moveMarker.setYPosition(curScrollPosition + me.y);
			}

			repaintYMarker(moveMarker, oldXPixel, area);
			repaintYMarker(moveMarker, curScrollPosition + me.y, area);
			
			updateMarkerText();
		}
		updateMarkerText();
		me.consume();
	}
	
	
	/**
	 * Creates the drag markers on the first move and moves them afterwards,
	 * respecting the marker limit.
	 */
	@Override
	public void handleMouseMoved(MouseEvent me){
		
		if (markerSvr.getCurrentContributor() != this) {
			return;
		}
		Rectangle area = markerSvr.getTargetArea();
		
		// Checking to see if the mouse is being moved in the image area of the graph, If yes, start drawing the markers.
		if (!area.contains(me.x, me.y)) {
			return;
		}
		
		if (getSnapMode()) 
		{
			repaintClosestPoints(); 
		}
			
		
		// With no drag markers, this move creates them. Later moves fall to the else branch and
		// only reposition them until the release clears them.
		if(curXDragMarker == null && curYDragMarker == null)
		{
			// Respect the marker limit by dropping the oldest marker
			if((markerLimit <= getMarkerCount()) && (getMarkerCount() > 0)) {
				Marker marker = markers.remove(0);
				firePropertyChange("remove", null, null);
				if (Double.isNaN(marker.getXPosition())) {
					int yPixel = markerSvr.toYPixel(marker.getYPosition());
					repaintYMarker(marker, yPixel, area);
				}
				else {
					int xPixel = markerSvr.toXPixel(marker.getXPosition());
					repaintMarker(marker, xPixel, area);
				}
				assignMarkerNames();
			}

			// Either flag enables the vertical marker. xAxis defaults to true, so a vertical
			// marker is created even when showVerticalMarker is false.
			if(showVerticalMarker || xAxis)
			{
				curXDragMarker = new Marker();
				curXDragMarker.setXPosition(markerSvr.toXValue(me.x));
				curXDragMarker.setYPosition(Double.NaN);
				markers.add(curXDragMarker);
				firePropertyChange("add", null, null);
				assignMarkerNames();
				repaintMarker(curXDragMarker, me.x, area);
			}

			if(yAxis)
			{
				curYDragMarker = new Marker();
				int curScrollPosition = markerSvr.getVerticalScrollBar().getSelection();
				if (markerSvr.getVerticalRange() != null)
					curYDragMarker.setYPosition(markerSvr.toYValue(me.y));
				else
					curYDragMarker.setYPosition(curScrollPosition + me.y);	
				curYDragMarker.setXPosition(Double.NaN);
				markers.add(curYDragMarker);
				firePropertyChange("add", null, null);
				assignMarkerNames();
				repaintYMarker(curYDragMarker, me.y, area);
			}
		}
		else // The mouse is pressed on the screen
		{ 
			if (curXDragMarker != null) 
			{
				// movePixel may be null after a release, so it is seeded from the current mouse
				// position to give a valid old pixel for the repaint.
				if (movePixel == null)
				{
					movePixel = new Point(me.x, me.y);
				}
				
				int oldXPixel = movePixel.x;
				movePixel.x = me.x; movePixel.y = me.y;
				curXDragMarker.setXPosition(markerSvr.toXValue(me.x));					
				
				repaintMarker(curXDragMarker, oldXPixel, area);
				repaintMarker(curXDragMarker, me.x, area);
			}
			if(curYDragMarker != null)
			{
				if (movePixel == null)
				{
					movePixel = new Point(me.x, me.y);
				}
				
				int oldYPixel = movePixel.y;
				movePixel.x = me.x; movePixel.y = me.y;
				int curScrollPosition = markerSvr.getVerticalScrollBar().getSelection();
				if (markerSvr.getVerticalRange() != null)
				{
					curYDragMarker.setYPosition(markerSvr.toYValue(me.y));
				}
				else
				{
					curYDragMarker.setYPosition(curScrollPosition + me.y);
				}
				repaintYMarker(curYDragMarker, oldYPixel, area); 
				repaintYMarker(curYDragMarker, me.y, area); 
			}
		}
		
		updateMarkerText();
		me.consume();
	
	}

	@Override
	public void drawMarkers(Graphics graphics, Rectangle area){
		graphics.setLineWidth(1);
		graphics.setLineStyle(SWT.LINE_DOT);
		Font fnt = markerSvr.getTargetFigure().getFont();

		GraphPane.DataFigure fig = (GraphPane.DataFigure)markerSvr.getTargetFigure();
		ValuePixel xValuePixel = fig.xValPixelHelper;
		ValuePixel yValuePixel = fig.yValPixelHelper; 
		
		for (int i=0; i < getMarkerCount(); i++) {
			Marker m = (Marker)markers.get(i);
			// The marker being moved is skipped here and drawn afterwards at movePixel with a
			// thicker line.
			if (m != moveMarker) {
				Dimension dim = FigureUtilities.getStringExtents(m.getName(),fnt);
				if (Double.isNaN(m.getYPosition())) {
					// Vertical marker
					double xp = xValuePixel.valueToPixel(m.getXPosition());
					
					graphics.drawLine((int)xp, area.y, (int)xp, area.y + area.height);
				
					// The label sits labelOffset pixels right of the line and flips to the left if
					// it would cross the right edge. With xp=100, label width 20 and
					// area.right()=110: 103+20 > 110, so x = 100-20-3 = 77.
					int x = (int)xp + labelOffset;
					if (x + dim.width > area.right())
						x = (int)xp - dim.width - labelOffset;
				
					graphics.drawString(m.getName(), x, area.bottom()-dim.height);
				}
				else {
					// Horizontal marker
					double yp = 0;
					int curScrollPosition =  markerSvr.getVerticalScrollBar().getSelection();
					if (markerSvr.getVerticalRange() != null){
						yp = yValuePixel.valueToPixel(m.getYPosition());
						curScrollPosition = 0;
					}
					else
						yp = m.getYPosition() - curScrollPosition;
					
					graphics.drawLine(area.x, (int)yp, area.x + area.width, (int)yp);
					

					int y = (int)yp + labelOffset;
					if (y + dim.height > area.bottom())
						y = (int)yp - dim.height - labelOffset;
					
					graphics.drawString(m.getName(), area.right() - dim.height, y);
				}
			}
		}
		if (moveMarker != null) 
		{
			graphics.setLineWidth(2);
			graphics.setLineStyle(SWT.LINE_DOT);
			Dimension dim = FigureUtilities.getStringExtents(moveMarker.getName(),fnt);
			
			if (Double.isNaN(moveMarker.getYPosition())) 
			{
				graphics.drawLine(movePixel.x, area.y, movePixel.x, area.y + area.height);	
				
				int x = movePixel.x + labelOffset;
				if (x + dim.width > area.right())
					x = movePixel.x - dim.width - labelOffset;
				graphics.drawString(moveMarker.getName(), x, area.bottom()-dim.height);
			}
			else 
			{
				graphics.drawLine(area.x, movePixel.y, area.x + area.width, movePixel.y);
			
				int y = movePixel.y + labelOffset;
				if (y + dim.height > area.bottom())
					y = movePixel.y - dim.height - labelOffset;
				graphics.drawString(moveMarker.getName(), area.right() - dim.height, y);				
			}
		}
		
		if (getSnapMode()) {
			AbstractDataProvider dp = markerSvr.getTargetPane().getDataProvider();
			if (markerSvr.getTargetFigure() instanceof GraphPane.DataFigure)
			{
				int itemStart = fig.getItemStartEnd()[0];
				int itemEnd = fig.getItemStartEnd()[1];
				// An empty item range leaves nothing to snap to, so snap mode is turned off.
				if (itemEnd <= itemStart){
					setSnapMode(false); 
					return; 
				}
				// itemEnd is exclusive here, so the last valid index itemEnd-1 is passed.
				int ret = drawClosestPoints(graphics,dp ,itemStart,itemEnd-1,xValuePixel,yValuePixel);
				// A result of 0 means no channels to inspect, which ends snap mode.
				if (ret == 0) {
					setSnapMode(false);
					return;
				}
			}
		}
	}
	
	void addMarker(Point pixel){		
		
		// Without a given location, use the last right-click location.
		if(pixel==null){ pixel=rightClickPixel; }
		// A marker already under the pixel is removed first, so repeating the action at one spot
		// does not stack duplicates.
		removeMarker(pixel);
		
		Rectangle area = markerSvr.getTargetArea();
	
		// Delete the first oldest Marker(s) if the number of marker(s) in the "List" equals/exceeds the set limit.
		if((markerLimit <= getMarkerCount()) && (getMarkerCount() > 0)) {
			Marker marker = markers.remove(0);
			firePropertyChange("remove", null, null);
			if (Double.isNaN(marker.getXPosition())) {
				int yPixel = markerSvr.toYPixel(marker.getYPosition());
				repaintYMarker(marker, yPixel, area);
			}
			else {
				int xPixel = markerSvr.toXPixel(marker.getXPosition());
				repaintMarker(marker, xPixel, area);
			}
			assignMarkerNames();
		}
		
		// Determines the Marker type that will be drawn.(Vertical or Horizontal)
		if(showVerticalMarker || xAxis)
		{
			Marker m = new Marker();
			m.setXPosition(markerSvr.toXValue(pixel.x));
			m.setYPosition(Double.NaN); 
			markers.add(m);
			firePropertyChange("add", null, null);
			assignMarkerNames();
			repaintMarker(m,pixel.x, area);
		}
		if(yAxis)
		{
			int curScrollPosition = markerSvr.getVerticalScrollBar().getSelection();
			Marker yM = new Marker();
			if (markerSvr.getVerticalRange() != null)
			{
				yM.setYPosition(markerSvr.toYValue(pixel.y));
				curScrollPosition = 0;
			}
			else
			{
				yM.setYPosition(curScrollPosition + pixel.y);
			}
			yM.setXPosition(Double.NaN); 
			markers.add(yM);
			firePropertyChange("add", null, null);
			assignMarkerNames();
			
			// curScrollPosition was zeroed in range mode, so this is me-relative pixel in both
			// modes.
			repaintYMarker(yM,curScrollPosition + pixel.y, area);
		}
		
		updateMarkerText();
	}
	
	
	/**
	 * Returns true only when a marker near the pixel was actually removed. A null pixel removes
	 * nothing.
	 */
	boolean removeMarker(Point pixel) {
		boolean removed = false;
		
		if (pixel == null)
			return false;
		
		// Removes the specified marker if found
		double x = markerSvr.toXValue(pixel.x);
		// Uses the same ±2 pixel hit box and nearest-candidate fallback as handleMousePressed.
		double y = markerSvr.toYValue(pixel.y);
		double x1 = markerSvr.toXValue(pixel.x - 2), x2 = markerSvr.toXValue(pixel.x + 2), y1, y2;
		if (markerSvr.getVerticalRange() != null) {
			y1 = markerSvr.toYValue(pixel.y + 2);
			y2 = markerSvr.toYValue(pixel.y - 2);
		}
		else {
			int curScrollPosition = markerSvr.getVerticalScrollBar().getSelection();
			y1 = curScrollPosition + pixel.y + 2;
			y2 = curScrollPosition + pixel.y - 2;
		}

		ArrayList<Marker> within = new ArrayList<Marker>();
		Marker m = MarkerService.findMarker(markers, x, y, x1, x2, y1, y2, within);
		boolean exact = true;
		if (m == null) {
			exact = false;
			m = MarkerService.findNearestMarker(x, y, within);
		}
		if (m != null) {
			removed = markers.remove(m);
			Rectangle area = markerSvr.getTargetArea();
			if (Double.isNaN(m.getYPosition())) {
				repaintMarker(m, exact ? pixel.x : markerSvr.toXPixel(m.getXPosition()), area); 
			}
			else if (markerSvr.getVerticalRange() != null)
				repaintYMarker(m, exact ? pixel.y : markerSvr.toYPixel(m.getYPosition()), area);
			else
				repaintYMarker(m, exact ? pixel.y : (int)m.getYPosition(), area);
				
			assignMarkerNames();
		}
		
		return removed;
	}
	
	
	/**
	 * Removes the marker with specified name
	 * 
	 * If this was the only marker, then we must also deactivate the dynamic legend.
	 *
	 */
	public void removeMarker(String markerName) {

		// Only the first marker with a matching name is removed.
		int count = markers.size();
		for(int i = 0; i < count; i++) {
			Marker m = (Marker)markers.get(i);
			if(m.getName().equals(markerName)) {
				markers.remove(i);
				firePropertyChange("remove", null, null);
				
				markerSvr.getTargetFigure().repaint();
				updateMarkerText(); 

				break;
			}
		}
		
		int size = getMarkerCount();
		
		//If no markers left, make sure to hide the dynamic legend.
		if(size == 0) {
			hideDynamicLegend();
		}
	}
	
		
	/**
	 * Removes all markers
	 * 
	 * If this was the only marker, then we must also deactivate the dynamic legend.
	 * 
	 *
	 */
	void removeAllMarkers() {
		removeAllMarkers(true);
	}
	
	/**
	 * Removes all markers
	 * 
	 * If this was the only marker, then we must hide the dynamic legend if indicated.
	 * 
	 * @param hideLegend    If true, then hide the dynamic legend after removing markers
	 */
	private void removeAllMarkers(boolean hideLegend){
		int count = getMarkerCount();	
		markers.clear();
		if (count > 0) {
			markerSvr.getTargetFigure().repaint();
			updateMarkerText();
		}
		
		if(hideLegend)
			hideDynamicLegend();
		
		firePropertyChange("remove", null, null);
	}
	
	/**
	 * Removes all markers asynchronously on the display thread,
	 * leaving the dynamic legend as it is.
	 */
	void resetMarkers(){			
				
		// Runs later on the SWT display thread, because the removal repaints figures and updates
		// the legend.
		PlatformUI.getWorkbench().getDisplay().asyncExec( new Runnable() {
			@Override
			public void run() {
				removeAllMarkers(false);
			}
		});
		
	}
	
	/**
	 * Update the markers' text information on the Legend pane 
	 */
	void updateMarkerText(){		
		GraphPane.LegendFigure f =  (GraphPane.LegendFigure)markerSvr.getLegendFigure();
		
		showDynamicLegend();
		
		//The legend can be null
		if(f != null) {
			f.update();

		}
	}


	boolean showLegend = false;
	boolean propShowLegend = false;

	
	/**
	 * If "Show Legend" is disabled, then it in fact enables it,
	 * and the flag is set so that it can restored later to 
	 * disabled.
	 *
	 */
	private void showDynamicLegend() {
		
		//No need to continue if our dynamic legend is already showing.
		if(showLegend == true) {
			return;
		}
		
		//Save this so that we can restore it later to its spec state.
		propShowLegend = ((GraphPane)markerSvr.getTargetPane()).getProp().getShowLegend();

		//If "Show Legend" is disabled, then we must enable it temporarily.
		if(!propShowLegend) {

			//Enable the showing of the default legend.
			((GraphPane)markerSvr.getTargetPane()).getProp().setShowLegend(true);

			showLegend = true;
		}

	}

	/**
	 * Restores the showLegend  value back to 
	 * disabled, but only if it was originally disabled.
	 *
	 */
	private void hideDynamicLegend() {
		
		//No need to continue if propShowLegend was enabled in prop pane
		if(propShowLegend) {
			return;
		}
		
		//We cannot disable if there is no marker service
		if(markerSvr == null) {
			return;
		}
		
		
		//If we reach here we know propShowLegend is false and we must restore it.
		((GraphPane)markerSvr.getTargetPane()).getProp().setShowLegend(propShowLegend);
		showLegend = false;
		
	}
	
	
	void repaintMarker(Marker m, int xPixel, Rectangle area) 
	{
		// While snapping, each repainted marker records the current snap values. NaN values mean
		// no snap point.
		if ((snapMode) && (snapToDataPoint != null)&&(m!=null))
		{
			m.setSnapX(snapToDataPoint.xVal);
			m.setSnapY(snapToDataPoint.yVal);
		}		
		Dimension dim = FigureUtilities.getStringExtents(m.getName(), markerSvr.getTargetFigure().getFont());
		// Repaint width covers the line, the label and its offset, plus one extra pixel. It
		// mirrors the label flip done in drawMarkers.
		int w = dim.width + labelOffset + 1;
		//Repaint the line together with its label.
		if (xPixel + w > area.right())
		{
			markerSvr.getTargetFigure().repaint( xPixel - w, area.y, w + 1, area.height);	
		}
		else
		{
			markerSvr.getTargetFigure().repaint(xPixel - 1, area.y, w, area.height);	
		}
		
		
	}
	
	
	
	void repaintYMarker(Marker m, int yPixel, Rectangle area) 
	{
		if ((snapMode) && (snapToDataPoint != null)&&(m!=null)){
			m.setSnapX(snapToDataPoint.xVal);
			m.setSnapY(snapToDataPoint.yVal);
		}
		Dimension dim = FigureUtilities.getStringExtents(m.getName(), markerSvr.getTargetFigure().getFont());
		// Repaint height covers the label below the line, or above it when near the bottom edge,
		// matching drawMarkers.
		int h = dim.height + labelOffset;
	
		if (yPixel + h > area.bottom())
		{
			markerSvr.getTargetFigure().repaint(area.x, yPixel - h, area.width, h + 1);
		}
		else
		{
			markerSvr.getTargetFigure().repaint(area.x, yPixel - 1, area.width, h );
		}
		
	}
	
	/**
	 * Repaint the highlighted data points on the chart. 
	 */
	void repaintClosestPoints() 
	{
		int size = highlightedPoints.size();
		// Nothing to erase when no points were highlighted.
		if (size == 0) 
		{
			return;
		}
		Point smallPt = null;
		Point bigPt = null;
		
		for (int i = 0; i< size; i++) 
		{
			Point pt = (Point)highlightedPoints.get(i);
			if (i == 0) 
			{
				smallPt = pt.getCopy();
				bigPt = pt.getCopy();
			}
			else 
			{
				if (pt.x < smallPt.x) 
				{
					smallPt.x = pt.x;
				}
				if (pt.y < smallPt.y) 
				{
					smallPt.y = pt.y;
				}
				if (pt.x > bigPt.x) 
				{
					bigPt.x = pt.x;
				}
				if (pt.y > bigPt.y) 
				{
					bigPt.y = pt.y;
				}
			}
		}
		// The box is grown by 5 pixels so the 6-pixel highlight ovals, drawn 3 pixels around each
		// point, are fully erased.
		smallPt.translate(-5,-5);
		bigPt.translate(5,5);
		Rectangle area = new Rectangle(smallPt, bigPt);
		markerSvr.getTargetFigure().repaint(area);
	}
	
	//***********************************************************************************
	// Internal implementation
	//***********************************************************************************
	
	/**
	 * Inner class to represents a data point record in the chart.
	 *
	 */ 
	public static class DataPoint 
	{
		Point point;
		double xVal = Double.NaN;
		double yVal = Double.NaN;
		ChannelNode channelNode = null;
		
		@Override
		public String toString()
		{
			// point must be set before calling toString.
			return "pointx:"+point.x + " pointy:" + point.y + " x: " + xVal + 
			       "y: " + yVal + " channelNode:" + (channelNode!=null?channelNode.getFullName():" ");
		}
	}
	
	/**
	 * Renames the markers in list order: vertical markers X1, X2, ...
	 * and horizontal markers Y1, Y2, ...
	 */
	void assignMarkerNames() {
		int xIndex = 0;
		int yIndex = 0;
		for (int i = 0; i < getMarkerCount(); i++) {
			Marker m = (Marker)markers.get(i);
			if (Double.isNaN(m.getYPosition())) {
				m.setName("X" + (xIndex+1));
				xIndex++;
			}
			else {
				m.setName("Y" + (yIndex+1));
				yIndex++;
			}
		}
	}

	
	/**
	 * Traverses the data records around the current marker position (up to 5 records on each side),
	 * groups them by their squared horizontal pixel distance to the marker and highlights the
	 * closest ones. The closest of these points in pixel space becomes the snap-to data point.
	 * Returns 0 if there are no channels to inspect, -1 if no marker is being dragged, 1 otherwise.
	 */
	private int drawClosestPoints(Graphics graphics, AbstractDataProvider dataProvider, int itemStart, int itemEnd,ValuePixel xValPixelHelper,ValuePixel yValPixelHelper) 
	{
		double xDataPos = (double)0;
		double yDataPos = (double)0;		
		double xPos = (double)0;
		double yPos = (double)0;
		Point markerPoint;
		// A marker being moved with no Y position is an X marker.
		if (getCurrentXMarker() == null && getCurrentYMarker() == null 
				&& moveMarker != null && Double.isNaN(moveMarker.getYPosition())) 
		{ 
			setCurrentXMarker(moveMarker); 
		} 
		if (getCurrentXMarker() == null) 
		{
			if (getCurrentYMarker() == null)
			{
				return -1;
			}
			// Only a horizontal marker: X is unknown, so matching uses movePixel.x if a move is in
			// progress, or else NaN.
			xDataPos = Double.NaN;
			yDataPos = getCurrentYMarker().getYPosition();
			if (markerSvr.getVerticalRange() != null) {
				yPos = yValPixelHelper.valueToPixel(yDataPos);
			} else {
				yPos = yDataPos;
			}
			if (movePixel != null) {
				markerPoint = new PrecisionPoint(movePixel.x, yPos);
			} else {
				markerPoint = new PrecisionPoint(Double.NaN, yPos);
			}
		}
		else if (getCurrentYMarker() == null) {
			if (getCurrentXMarker() == null) {
				return -1;
			}
			xDataPos = getCurrentXMarker().getXPosition();
			yDataPos = Double.NaN;
			xPos = xValPixelHelper.valueToPixel(xDataPos);
			if (movePixel != null) {
				markerPoint = new PrecisionPoint(xPos,movePixel.y);
			} else {
				markerPoint = new PrecisionPoint(xPos,Double.NaN);
			}	
		} else {
			xDataPos = getCurrentXMarker().getXPosition();
			yDataPos = getCurrentYMarker().getYPosition();
			xPos = xValPixelHelper.valueToPixel(xDataPos);
			if (markerSvr.getVerticalRange() != null) {
				yPos = yValPixelHelper.valueToPixel(yDataPos);
			}
			else {
				yPos = yDataPos;
			}
			markerPoint = new PrecisionPoint(xPos,yPos);
		}
		IPane iPane = markerSvr.getTargetPane();
		if (iPane instanceof GraphPane) 
		{
			GraphPane gPane = (GraphPane)iPane;
			IGraphProp gp = (IGraphProp)gPane.getProperties();
			StatePane statePane = null;
			DiscretePane discretePane = null;
			if (gPane instanceof DiscretePane) {
				discretePane = (DiscretePane)gPane;
			} else if (gPane instanceof StatePane) {
				statePane = (StatePane)gPane;
			}
			Font fnt = graphics.getFont();
			Dimension dim = FigureUtilities.getStringExtents("Ig",fnt);
			graphics.setBackgroundColor(graphics.getForegroundColor());
			graphics.setLineStyle(SWT.LINE_SOLID);

			if(gp instanceof LineBaseProp || gp instanceof DVTGraphProperty) 
			{				
				HashMap<Double, ArrayList<DataPoint>> dpDistance = new HashMap<Double, ArrayList<DataPoint>>();
				int xFieldIndex = gp.getXFieldIndex();
				// Without a defined X field, nothing can be matched, and this still reports
				// success.
				if (!AbstractDataProvider.isDefinedFieldIndex(xFieldIndex)) 
				{
					return 1;
				}
				int markerPointItem = 0;
				//Check if only the horizontal marker is active
				if (getCurrentXMarker() == null) 
				{
					double xFakePos;
					if (movePixel != null) {
						xFakePos = xValPixelHelper.pixelToValue(markerPoint.x);
						markerPointItem = dataProvider.findItem(gPane.getInput(),itemStart,itemEnd,xFieldIndex,xFakePos);
					} else {
						xFakePos = xValPixelHelper.pixelToValue(markerPoint.x);
						markerPointItem = dataProvider.findItem(gPane.getInput(),itemStart,itemEnd,xFieldIndex,xFakePos);
					}					
				}
				else 
				{
					markerPointItem = dataProvider.findItem(gPane.getInput(),itemStart,itemEnd,xFieldIndex,xDataPos);
				}
				// Number of data points to inspect on each side of the marker.
				int mpIndex = Math.abs(markerPointItem);
				int p = 5;
				if (mpIndex < p) {
					p = mpIndex;
				}
				
				if(gp instanceof LineBaseProp)
				{
					LineBaseProp lbp = (LineBaseProp)gp;
					
					ArrayList<ChannelProp> channelProps = lbp.getChannelProps(true);
					if (channelProps.size() == 0){
						return 0;
					}
					for (int channel = 0; channel < channelProps.size(); channel++) 
					{
						ChannelProp cp = channelProps.get(channel);
						int fieldIndex = cp.getFieldIndex();
						if (AbstractDataProvider.isValidFieldIndex(fieldIndex)) 
						{
							for (int i = mpIndex-p; i< mpIndex+p - 1; i++) 
							{
								double x = dataProvider.getValue(gPane.getInput(),i,xFieldIndex);
								// Records without an X value are skipped, and so are those whose Y
								// pixel resolves to NaN.
								if (Double.isNaN(x)) {
									continue;
								}
								double y = dataProvider.getValue(gPane.getInput(),i,fieldIndex);
								double xp = xValPixelHelper.valueToPixel(x);
								double yp = 0;
								// Ordinary line panes map the value through the Y helper. Discrete
								// and state panes compute a row position from the layout.
								if (statePane == null && discretePane == null) {
									yp = yValPixelHelper.valueToPixel(y);
								}
								else if (discretePane != null) {
									yp = getYDiscretePaneValue(discretePane, dataProvider, channel, channelProps, dim, fieldIndex, i, y);
								} else if (statePane != null) {
									yp = getYStatePaneValue(statePane, dataProvider, channel, dim);
								}
								if (Double.isNaN(yp)) {
									continue;
								}
								Point testPoint = new PrecisionPoint(xp,yp);
								// Grouping uses only squared horizontal pixel distance. Points in
								// the same column share a key and land in the same list.
								double distance = testPoint.x - markerPoint.x;
								distance *= distance;
								DataPoint testDataPoint = new DataPoint();
								testDataPoint.point = testPoint;
								testDataPoint.xVal = x;
								testDataPoint.yVal = y;
								
								//Several data points may share the same distance, so each distance maps to a list.
								if (!dpDistance.containsKey(distance)) 
								{
									dpDistance.put(distance,new ArrayList<DataPoint>()) ;
								}
								dpDistance.get(distance).add(testDataPoint);
							}
						}
					}
				}
				else if(gp instanceof DVTGraphProperty)
				{
					DVTGraphProperty dvtGraphProperty = (DVTGraphProperty)gp;
					DVTGraphPane dvtGraphPane = (DVTGraphPane)gPane;
					
					HashMap<String,ArrayList<DVTGraphPane.TooltipInfo>> tooltips = dvtGraphPane.getTooltips();
					
					Set<String> tooltipsKeySet  = tooltips.keySet();
					
					//Loop through the tooltips
					for(String key : tooltipsKeySet) 				
					{			
						ArrayList<DVTGraphPane.TooltipInfo> tooltipInfos = dvtGraphPane.getTooltips().get(key);

						DVTGraphPane.TooltipInfo[] ttis = tooltipInfos.toArray(new DVTGraphPane.TooltipInfo[tooltipInfos.size()]);
	
						if (ttis.length == 0)
							continue;

						for (DVTGraphPane.TooltipInfo t : ttis) 
						{
							int xOffset = 0;
							int yOffset=0;
							
							//We handle the special case of presentation type = Shape or Icon
							//where the marker point is placed to the right of the icon/shape point.
							if(dvtGraphProperty.getPresentationTypeFieldIndex() != -2) 
							{
								
								Object dataFieldObj = gPane.getDataProvider().getDataField(gPane.getInput(), t.getRecordIndex(),
										dvtGraphProperty.getPresentationTypeFieldIndex());

								if (dataFieldObj != null) 
								{
									String presentationType = dataProvider.convertToLongOrString(dataFieldObj).toString();
									
									if (presentationType.equals(ChannelProperty.PresentationOptions.Icon.name()) ||
											presentationType.equals(ChannelProperty.PresentationOptions.Shape.name())) 
									{
										// Icon and Shape points are shifted 6 pixels right and 1
										// pixel up, so the snap point sits beside the glyph.
										xOffset = 6;
										yOffset =-1;
									}
								}
							}
							Point testPoint = new Point(t.getX1() + 1 + xOffset, t.y + 1 + yOffset);
							double distance = testPoint.x - markerPoint.x;
							distance *= distance;
							DataPoint testDataPoint = new DataPoint();
							testDataPoint.point = testPoint;
							Object o = dataProvider.convertToLongOrString(gPane.getDataProvider().getDataField(gPane.getInput(), t.getRecordIndex(),
									gp.getXFieldIndex()));
							if(o instanceof Long){
								testDataPoint.xVal = ((Long)o).doubleValue();
								
							}
							else{
							// Non-numeric X data falls back to the value under the tooltip's start
							// pixel, rounded.
							testDataPoint.xVal = Math.round(xValPixelHelper.pixelToValue(t.getX1()));
							}

							if (!dpDistance.containsKey(distance)) 
							{
								dpDistance.put(distance,new ArrayList<DataPoint>()) ;
							}
							dpDistance.get(distance).add(testDataPoint);
							
							//Tooltips with an end record get a point for the end record as well.
							if(t.endRecordIndex != -1) {
								
								testPoint = new Point(t.getX2() + 1 + xOffset, t.y + 1 + yOffset);
								distance = testPoint.x - markerPoint.x;
								distance *= distance;
								testDataPoint = new DataPoint();
								testDataPoint.point = testPoint;
								o = dataProvider.convertToLongOrString(gPane.getDataProvider().getDataField(gPane.getInput(), t.endRecordIndex,
										gp.getXFieldIndex()));
								if(o instanceof Long){
									testDataPoint.xVal = ((Long)o).doubleValue();
									
								}
								else{
								testDataPoint.xVal = Math.round(xValPixelHelper.pixelToValue(t.getX1()));
								}
								if (!dpDistance.containsKey(distance)) 
								{
									dpDistance.put(distance,new ArrayList<DataPoint>()) ;
								}
								dpDistance.get(distance).add(testDataPoint);
							}  
						} 

					} 
				}	
				//store all data points for snap function
				Set<Double> disPoints = dpDistance.keySet();
				// Ascending keys put the closest column first.
				Double[] array = disPoints.toArray(new Double[dpDistance.size()]);
				Arrays.sort(array, new Comparator<Double>() 
				{
					@Override
					public int compare(Double o1, Double o2) {
						return  o1.compareTo(o2);
					}
				});
				double distanceXY = Double.MAX_VALUE;
				for (int i = 0; i< array.length; i++) 
				{
					ArrayList<DataPoint> dps = dpDistance.get(array[i].doubleValue());
					Iterator<DataPoint> dpsIter = dps.iterator();
					while (dpsIter.hasNext()) 
					{
						DataPoint pt = (DataPoint)dpsIter.next();	
						// Only the closest group (i == 0) is drawn in blue and can become the snap
						// point. Among its points, the smallest full pixel distance wins.
						if (i == 0) 
						{
							highlightedPoints.clear();
							Color oldBackgroundColor = graphics.getBackgroundColor();
							graphics.setBackgroundColor(ColorConstants.blue);
							graphics.fillOval(pt.point.x - 3, pt.point.y - 3 , 6, 6);
							graphics.setBackgroundColor(oldBackgroundColor);							
							double x = markerPoint.x - pt.point.x;
							double y = markerPoint.y - pt.point.y;
							double theDistanceXY = x*x + y*y;
							if (theDistanceXY < distanceXY) 
							{
								setSnapToDataPoint(pt);
								distanceXY = theDistanceXY;
							}
						}
						// Every collected point is recorded, so repaintClosestPoints can erase the
						// area they span.
						highlightedPoints.add(pt.point);
					}

				}
			return 1;
			}
		}
		
		return 1;
	}
	
	private double getYDiscretePaneValue(StatePane pane, AbstractDataProvider dataProvider, 
			int channelIndex, ArrayList<ChannelProp> channelProps, 
			Dimension dim, int fieldIndex , int item , double y) 
	{
		double yp = 0;
		int minorSize = 0;
		// Adds the minor sizes of all channels before this one, which gives this channel's
		// vertical offset.
		for (int channel = 0; channel < channelProps.size() && channelIndex != channel; channel++) 
		{
			minorSize += pane.getFieldMinorSize((StateFieldProp)channelProps.get(channel));	
		}
		// Each step is at least 5 pixels tall. stateOffset centres a 5-pixel glyph within the
		// step: with a text height of 15, step = 15 and offset = (15-5)/2 = 5.
		int stepMinorSize = Math.max(dim.height, 5);
		int stateOffset =  (stepMinorSize - 5) >> 1;
		int yOffset = stateOffset + pane.getStateFieldRoomStart() + minorSize + stepMinorSize + pane.fieldSpacing*channelIndex ;
		
		// NaN numeric data is matched by label, and other data by integer value. Either way the
		// row is the index of the matching state value. With no match, yp stays 0.
		if (Double.isNaN(y)) {
			Object data = dataProvider.convertToLongOrString(dataProvider.getDataField(pane.getInput(), item, fieldIndex));
			if (data == null) {
				return Double.NaN;
			}
			String label = dataProvider.getLabel(pane.getInput(), item, fieldIndex);
			ArrayList<StateValueProp> chanelProps = pane.getProp().getStateValueProps();
			for (int ii = 0; ii < chanelProps.size(); ii++) {
				if (chanelProps.get(ii).getLabel().equals(label)) {
					yp = (double)(yOffset + stepMinorSize * ii);
					break;
				}
			}

		} else {
			Object data = dataProvider.convertToLongOrString(dataProvider.getDataField(pane.getInput(), item, fieldIndex));
			if (data == null) {
				return Double.NaN;
			}
			int intValue = 0;
			if (data instanceof Long) {
				Long value = (Long)data;
				intValue = value.intValue();
			} else if (data instanceof String) {
				String str = (String)data;
				// String data must parse as an integer, or Integer.valueOf throws.
				intValue = Integer.valueOf(str);
			}
			ArrayList<StateValueProp> chanelProps = pane.getProp().getStateValueProps();
			for (int ii = 0; ii < chanelProps.size(); ii++) {
				if (chanelProps.get(ii).getValue() == intValue) {
					yp = (double)(yOffset + stepMinorSize * ii);
					break;
				}
			}
		}
		
		return yp;
	}
	
	private double getYStatePaneValue(StatePane pane, AbstractDataProvider dataProvider, 
			int channelIndex, Dimension dim) 
	{
		double yp = 0;
		int minorSize = pane.getFieldMinorSize(null);
		int stepMinorSize = Math.max(dim.height, 5);
		int stateOffset =  (stepMinorSize - 5) >> 1;
		// Every state channel occupies minorSize + fieldSpacing pixels, starting at the state
		// field room start.
		yp = (double)( (pane.getStateFieldRoomStart() + channelIndex*(minorSize+pane.fieldSpacing))
				          + stateOffset );	
		return yp;
	}
	
	public void setShowHorizontalMarker(boolean show){
		this.showHorizontalMarker = show;	
	}
	
	public boolean getShowHorizontalMarker(){
		return this.showHorizontalMarker;
	}
	
	public void setShowVerticalMarker(boolean show){
		this.showVerticalMarker = show;	
	}
	
	public boolean getShowVerticalMarker(){
		return this.showVerticalMarker;
	}
	
	public Marker getCurrentXMarker(){
		return this.curXDragMarker;
	}
	
	public void setCurrentXMarker(Marker mark){
		this.curXDragMarker = mark;
	}
	
	public Marker getCurrentYMarker(){
		return this.curYDragMarker;
	}
	
	public void setCurrentYMarker(Marker mark){
		this.curYDragMarker = mark;
	}
	
	public void setSnapToDataPoint(DataPoint point)
	{
		this.snapToDataPoint = point;
	}
	
	public void setSnapMode(boolean mode)
	{
		this.snapMode = mode;
	}
	
	public boolean getSnapMode() 
	{
		return this.snapMode;
	}
	
	private boolean xAxis = true;
	private boolean yAxis = false;
	
	public void setXAxis(boolean xAxis) 
	{
		this.xAxis = xAxis;
	}

	public void setYAxis(boolean yAxis) 
	{
		this.yAxis = yAxis;
	}
	
	/**
	 * Events are sent only while connected and when the pane properties are a PaneProp. Otherwise
	 * they are dropped.
	 */
	private void firePropertyChange(String propName, Object oldValue, Object newValue){
		if (markerSvr == null)
			return;
		IPane p = markerSvr.getTargetPane();
		if (p == null)
			return;
		Object x = p.getProperties();
		if (x instanceof PaneProp) {
			((PaneProp)x).firePropertyChange(new PropertyChangeEvent(this, propName, oldValue, newValue));
		}
	}
}
