/*
 * Manages vertical bookmark lines on a graph pane. Mouse handlers create, pick up, drag and remove
 * markers in the list that connect takes from the pane's PaneProp, and drawMarkers paints them
 * with name labels. Each handler relies on markerSvr for converting between pixels and values and
 * for repainting. While this contributor is the service's current contributor, mouse moves create
 * and drag a live marker, and drawMarkers finds the data point nearest to it, draws a dot there,
 * stores the point in snapToDataPoint and draws its x value; a left release then snaps the marker
 * to that point. Changes are sent as property change events on the PaneProp and refresh the
 * legend, which is switched on while bookmarks need it.
 */
package com.ti.dvt.ui.views.bookmarks;

import com.ti.dvt.ui.views.AbstractDataProvider;
import com.ti.dvt.ui.views.IMarkerContributor;
import com.ti.dvt.ui.views.IMarkerService;
import com.ti.dvt.ui.views.IPane;
import com.ti.dvt.ui.views.Marker;
import com.ti.dvt.ui.views.ValuePixel;
import com.ti.dvt.ui.views.core.ChannelProp;
import com.ti.dvt.ui.views.core.DVTGraphPane;
import com.ti.dvt.ui.views.core.DVTGraphProperty;
import com.ti.dvt.ui.views.core.DiscretePane;
import com.ti.dvt.ui.views.core.GraphPane;
import com.ti.dvt.ui.views.core.LineBaseProp;
import com.ti.dvt.ui.views.core.MarkerService;
import com.ti.dvt.ui.views.core.PaneProp;
import com.ti.dvt.ui.views.core.StateFieldProp;
import com.ti.dvt.ui.views.core.StatePane;
import com.ti.dvt.ui.views.core.StateValueProp;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.ui.PlatformUI;

public class BookMarkContributor implements IMarkerContributor {
	/**
	 * Set only by connect when the target pane's properties are a PaneProp; otherwise this and
	 * markers stay null, and getMarkerCount returns 0.
	 */
	private PaneProp paneProp = null;
    private MarkerService markerSvr;
    private boolean showVerticalMarker = true;
    private boolean showHorizontalMarker = true;
    /**
     * The list returned by PaneProp.getBookmarks. Order matters: index 0 is the one dropped when
     * markerLimit is reached, and assignMarkerNames numbers markers by position.
     */
    private ArrayList<Marker> markers;
	/**
	 * Maximum marker count; Integer.MAX_VALUE means no practical limit. Adding drops the oldest
	 * marker at the limit, while setMarkerLimit trims the newest.
	 */
	private int markerLimit = Integer.MAX_VALUE;
	/**
	 * moveMarker is the marker picked up with shift plus left click and being dragged;
	 * originalMarker is its clone, used to restore the x position when it is released outside the
	 * target area.
	 */
	Marker moveMarker, originalMarker;
	/**
	 * movePixel is the last mouse pixel of the marker being moved, used to repaint its old column
	 * and as the fallback coordinate in drawClosestPoints; rightClickPixel is the last right-press
	 * location, used by addMarker when given no pixel.
	 */
	Point movePixel, rightClickPixel;
	/**
	 * Live vertical marker that follows the mouse while this contributor is current; created on
	 * the first move and cleared on a left release.
	 */
	private Marker curXDragMarker = null;
	private Marker curYDragMarker = null;
	/**
	 * Nearest data point found by the last drawClosestPoints; it starts with a null point and NaN
	 * values, meaning none has been found.
	 */
	private DataPoint snapToDataPoint = new DataPoint();
	/**
	 * Reset to true on every drawMarkers call and cleared when a search finds nothing or a left
	 * release ends the live marker.
	 */
	private boolean snapMode = true;
	/**
	 * drawClosestPoints rewrites this on every search, so at most one dot is drawn; the DVT branch
	 * sets it to 0 when it finds no candidates.
	 */
	private int pointsToHighlight = 1; 

	/**
	 * Pixel positions of the dots drawn by drawClosestPoints, kept so repaintClosestPoints can
	 * invalidate the region around them before they move.
	 */
	private ArrayList<Point> highlightedPoints = new ArrayList<Point>();
	
	//Offset from cursor to draw the label.
    private final int labelOffset = 3;

	/**
	 * Must run before any other method, because every handler uses markerSvr. The cast requires
	 * the service to be a MarkerService.
	 */
	public void connect(IMarkerService mgr) {
		markerSvr = (MarkerService)mgr;
		Object properties = markerSvr.getTargetPane().getProperties();
		if (properties instanceof PaneProp){
			paneProp = (PaneProp)properties;
			markers = paneProp.getBookmarks();
		}
	}

    /**
     * Empties the list obtained from the pane properties and drops the service, so connect is
     * needed again before further use.
     */
    public void disconnect() {
    	markers.clear();
    	markerSvr = null;
    }

	public Object getMarkerType() {
		return "bookMark";
	}

	/**
	 * Lowering the limit below the current count trims from the end, newest first. Example: with 5
	 * markers and value 3, i starts at 5 and the loop removes indices 4 and 3, leaving 0 to 2.
	 * Raising the limit removes nothing.
	 */
	public void setMarkerLimit(int value) {
		if (value < getMarkerCount()) {
			int i = getMarkerCount();
			while(i-- > value) {
				markers.remove(i);				
			}
			markerSvr.getTargetFigure().repaint();
			updateMarkerText();
		}
		markerLimit = value;
	}

	public int getMarkerLimit() {
		return markerLimit;
	}

	/**
	 * Returns 0 before connect has set the list, so loops bounded by this count do nothing in that
	 * state.
	 */
	public int getMarkerCount() {
		if (this.markers == null)
			return 0;

		return this.markers.size();
	}

	/**
	 * Returns null for an out-of-range index instead of throwing.
	 */
	public Marker getMarker(int i) {
		if (i < 0 || i >= getMarkerCount())
			return null;

		return this.markers.get(i);
	}

	/**
	 * Returns the field itself, so callers that change it bypass the limit, the naming and the
	 * property change events.
	 */
	public ArrayList<Marker>getMarkers() {
		return this.markers;
	}

	/**
	 * A right press only records the location for a later addMarker. A shift plus left press picks
	 * up the marker at or near the cursor. A window of 2 pixels on each side is converted to value
	 * ranges; findMarker looks for an exact hit and collects candidates in near, and
	 * findNearestMarker chooses among them when there is none.
	 */
	public void handleMousePressed(MouseEvent me, double xValue, double yValue) {
		if (me.button == 3) {
			rightClickPixel = me.getLocation();
		} else {
			// Left button with the shift modifier picks up a marker
			if (me.button == 1 && me.getState() == MouseEvent.SHIFT) {
				ArrayList<Marker> near = new ArrayList<Marker>();

				double x1 = markerSvr.toXValue(me.x - 2);
				double x2 = markerSvr.toXValue(me.x + 2);
				double y1;
				double y2;
				// With a vertical range the window edges convert through toYValue; without one, y
				// is the scroll selection plus the pixel offset, matching how drawMarkers places
				// such markers.
				if (markerSvr.getVerticalRange()!=null) {					
					y1 = markerSvr.toYValue(me.y + 2);
					y2 = markerSvr.toYValue(me.y - 2);					
				} else {
					int curScrollPosition = markerSvr.getVerticalScrollBar().getSelection();					 
					y1 = curScrollPosition + me.y + 2;
					y2 = curScrollPosition + me.y - 2;					
				}				
				boolean exact = true;
				Marker m = MarkerService.findMarker(markers, xValue, yValue, x1, x2, y1, y2, near);
				if (m == null) {
					exact = false;
					m = MarkerService.findNearestMarker(xValue, yValue, near);
				}
				if (m == null)
					return;

				moveMarker = m;
				try {
				    // The clone keeps the starting x so handleMouseReleased can put the marker
				    // back if it is dropped outside the target area.
				    originalMarker = (Marker) m.clone();
				} catch (CloneNotSupportedException e) {
                }
				// Only vertical markers (NaN y) get a move pixel. On an exact hit the click x is
				// used; otherwise the marker's own pixel is used, so the line does not jump toward
				// the cursor.
				if(Double.isNaN(m.getYPosition())) {
				    movePixel = new Point(exact ? me.x : (int)markerSvr.toXPixel(m.getXPosition()), me.y);
	                repaintMarker(moveMarker, movePixel.x, markerSvr.getTargetArea());
				}
				me.consume();
			}
		}
	}

	/**
	 * Ends two separate drags. A left release while this contributor is current finishes the live
	 * marker: in snap mode it moves to the snapped data x, the dots are cleared and snapping is
	 * turned off, then current status is given up and a Marker Prop event is fired. Then, if a
	 * shift-picked marker is moving, it is dropped at the release x inside the target area, or
	 * restored to its original x outside it.
	 */
	public void handleMouseReleased(MouseEvent me) {
		Rectangle area = markerSvr.getTargetArea();
		if (me.button == 1 && markerSvr.getCurrentContributor() == this)  {
			if (getSnapMode()) {
				if (curXDragMarker != null) {
					// Uses the x value of the point found by the last drawClosestPoints, so the
					// live marker ends on a sample rather than on the mouse pixel.
					curXDragMarker.setXPosition(snapToDataPoint.xVal);
					repaintMarker(curXDragMarker, movePixel.x, area);
					if (snapToDataPoint.point != null) {
						repaintMarker(curXDragMarker, snapToDataPoint.point.x, area);
					} 
				}
				repaintClosestPoints();
				setSnapMode(false);
			}
			curXDragMarker = null;
			curYDragMarker = null;			
			// With no current contributor, handleMouseMoved returns early until this contributor
			// is made current again.
			markerSvr.setCurrentContributor(null);
			updateMarkerText();	
			firePropertyChange("Marker Prop", null, null); 	
			me.consume();
		}
		
		if (moveMarker == null) {
			return;
		}

		if (Double.isNaN(moveMarker.getYPosition())) {
		    // Both the old and the new pixel column are repainted below, so no stale line is left.
		    int oldXPixel = movePixel.x, newXPixel = oldXPixel;
			if (area.contains(me.x, me.y)) {
	            moveMarker.setXPosition(markerSvr.toXValue(me.x));
	            newXPixel = me.x;
				// Runs after the move; names that are not blank are kept, so only unnamed vertical
				// markers get a new BKM name.
				assignMarkerNames();
			} else {
				moveMarker.setXPosition(originalMarker.getXPosition()); // reset position
				newXPixel = (int)markerSvr.toXPixel(moveMarker.getXPosition());
			}
		    // The drag fields are cleared before repainting so drawMarkers draws this marker in
		    // the normal dashed style, not the dotted drag style.
		    Marker marker = moveMarker;
			movePixel = null;
			moveMarker = null;
			originalMarker = null;
			repaintMarker(marker, oldXPixel, area);
            repaintMarker(marker, newXPixel, area);
		}

		updateMarkerText();
		me.consume();
	}

	/**
	 * Removes the marker at or nearest to the double-click; the event is consumed only when
	 * something was removed.
	 */
	public void handleMouseDoubleClicked(MouseEvent me) {
		if (removeMarker(me.getLocation())) {
			updateMarkerText();
			me.consume();
		}
	}
	
	/**
	 * Moves only a marker picked up with shift plus left click. Drag events outside the target
	 * area are ignored, leaving the marker at its last position inside.
	 */
	public void handleMouseDragged(MouseEvent me) {
		if (moveMarker == null){
			return;
		}
		
		Rectangle area = markerSvr.getTargetArea();
		
		if(!area.contains(me.x, me.y)) {
			return;
		}
		
		// Horizontal markers (y not NaN) are not moved here, but the event is still consumed.
		if (Double.isNaN(moveMarker.getYPosition())){
			int oldXPixel = movePixel.x;
			movePixel.x = me.x;
			movePixel.y = me.y;
			moveMarker.setXPosition(markerSvr.toXValue(me.x));
			repaintMarker(moveMarker, oldXPixel, area);
            repaintMarker(moveMarker, me.x, area);
            updateMarkerText();    
		}
		me.consume();
	}

	/**
	 * On the first move with no live marker, drops the oldest marker if the limit is reached and
	 * creates a new vertical marker at the cursor. Later moves drag that marker, track the pixel
	 * in movePixel and repaint both the old and the new column.
	 */
	public void handleMouseMoved(MouseEvent me) {	
		//Mouse_move is possible even when items are not being rendered on screen.
		//If current pane does not have an active dragger no need to draw the cursor lines as well as no need to draw the closest data point dots.
		//Exit otherwise it will render the cursors and the dots on every pane instead of just the current one.
		if ( markerSvr.getCurrentContributor() != this)
			return;	
		
		Rectangle area = markerSvr.getTargetArea();
		
		if(!area.contains(me.x, me.y)) {
			return;
		}				
		
		//Repaint closest data point dots.
		if (getSnapMode()) {		
			// Invalidates the area of the previous dots so drawMarkers can redraw the dot at the
			// new nearest point.
			repaintClosestPoints();
		}			
		
		if (curXDragMarker == null && curYDragMarker == null) {
			// Example: with markerLimit 2 and markers BKM1 and BKM2, the oldest at index 0 is
			// removed before the new one is added, so the count stays at 2. The count > 0 check
			// stops a limit of 0 from removing from an empty list.
			if (markerLimit <= getMarkerCount() && getMarkerCount() > 0) {
				Marker marker = markers.remove(0);
				firePropertyChange("remove", null, null);
				int xPixel = (int)markerSvr.toXPixel(marker.getXPosition());
				repaintMarker(marker, xPixel, area);
				assignMarkerNames();
			}
			
			// xAxis starts true, so a vertical marker is created even when showVerticalMarker is
			// false, unless setXAxis(false) has been called.
			if (showVerticalMarker || xAxis) {
				curXDragMarker = new Marker();
				curXDragMarker.setXPosition(markerSvr.toXValue(me.x));
				curXDragMarker.setYPosition(Double.NaN);
				markers.add(curXDragMarker);
				firePropertyChange("add", null, null);
				assignMarkerNames();
				repaintMarker(curXDragMarker, me.x, area);
	        }
			
		} else {				
			if (curXDragMarker != null) {
				// movePixel starts null and is cleared when a shift drag ends, so it is created
				// here on demand.
				if (movePixel == null) {
					movePixel = new Point(me.x, me.y);
				}
				int oldXPixel = movePixel.x;
				movePixel.x = me.x;
				movePixel.y = me.y;
				curXDragMarker.setXPosition(markerSvr.toXValue(me.x));
				repaintMarker(curXDragMarker, oldXPixel, area);
				repaintMarker(curXDragMarker, me.x, area);
			} 
		}
						
		updateMarkerText();
		me.consume();
	}

	/**
	 * Paints every marker except the one being moved. Vertical markers (NaN y) are dashed red
	 * lines across the area, labelled to the right of the line, or to the left when the label
	 * would overflow; other markers are horizontal lines. The moved marker is drawn thicker and
	 * dotted at movePixel. When this contributor is current, the nearest data point is then
	 * searched and drawn, and snap mode is turned off if the visible range is empty or nothing is
	 * found.
	 */
	public void drawMarkers(Graphics graphics, Rectangle area) {
				
		//Return if bookmarks show flag is set to false
		IPane pane = markerSvr.getTargetPane();
		if (!pane.getShowBookMarks()){
			System.err.println("bookmarks is not drawn");
			return;
		}			
		
		//Draw pre-existing markers
		graphics.setLineWidth(1);
		graphics.setLineStyle(Graphics.LINE_DASH);
		Color currentColor = graphics.getForegroundColor();
		graphics.setForegroundColor(ColorConstants.red);
		Font fnt = markerSvr.getTargetFigure().getFont();
		
		GraphPane.DataFigure fig =(GraphPane.DataFigure)markerSvr.getTargetFigure(); 
		
		// The figure's value/pixel helpers place the markers and are passed on to the
		// nearest-point search.
		ValuePixel xValuePixel = fig.xValPixelHelper;
		ValuePixel yValuePixel = fig.yValPixelHelper; 
		
		for (int i = 0; i < getMarkerCount(); i++) {
			Marker m = markers.get(i);
			if(m == moveMarker) {
				continue;
			}

			Dimension dim = FigureUtilities.getStringExtents(m.getName(), fnt);
			if (Double.isNaN(m.getYPosition())) {
				double xp = xValuePixel.valueToPixel(m.getXPosition());
				graphics.drawLine((int)xp, area.y, (int)xp, area.y + area.height);
				int x = (int)xp + labelOffset;
				// Example: a line at x 495 with a label 20 wide and the area's right edge at 500
				// gives 498 + 20, which overflows, so the label moves to 495 - 20 - 3 = 472, left
				// of the line.
				if(x + dim.width > area.right()){
                    x =  (int)xp - dim.width - labelOffset;
                }
				graphics.drawString(m.getName(), x, -1);
			} else {
                double yp = 0;
                int curScrollPosition = markerSvr.getVerticalScrollBar().getSelection();
                // With a vertical range, y maps through the helper. Without one, the stored y is a
                // scroll-based offset, so subtracting the scroll selection gives the visible
                // pixel.
                if (markerSvr.getVerticalRange()!=null) {
                    yp = yValuePixel.valueToPixel(m.getYPosition());
                    curScrollPosition = 0; 
                } else {
                    yp = m.getYPosition() - curScrollPosition; 
                }
                graphics.drawLine(area.x, (int)yp, area.x + area.width, (int)yp);
                int y = (int)yp + labelOffset;
                if(y + dim.height > area.bottom()){
                    y =  (int)yp - dim.height - labelOffset;
                }
                graphics.drawString(m.getName(), area.right() - dim.height, y);
            }
		}

		// if mouse down on marker, draw moveMarker
		if (moveMarker != null) {
			graphics.setLineWidth(2);
			graphics.setLineStyle(Graphics.LINE_DOT);
			Dimension dim = FigureUtilities.getStringExtents(moveMarker.getName(), fnt);

			if (Double.isNaN(moveMarker.getYPosition())) {

				graphics.drawLine(movePixel.x, area.y, movePixel.x, area.y + area.height);

				int x = movePixel.x + labelOffset;
                if(x + dim.width > area.right()){
                    x =  movePixel.x - dim.width - labelOffset;
                }
				graphics.drawString(moveMarker.getName(), x, area.bottom() - dim.height);
			} else {
				graphics.drawLine(area.x, movePixel.y, area.x + area.width, movePixel.y);
                int y = movePixel.y + labelOffset;
                if(y + dim.height > area.bottom()){
                    y =  movePixel.y - dim.height - labelOffset;
                }
                graphics.drawString(moveMarker.getName(), area.right() - dim.height, y);
			}
		}
		
		//Re-enable snap mode.
		snapMode = true;
		//Repaint closest data points
		if (getSnapMode() && markerSvr.getCurrentContributor() == this) {						
			//Obtain data provider associated with the target pane						
			AbstractDataProvider dp = markerSvr.getTargetPane().getDataProvider();				
			if (markerSvr.getTargetFigure() instanceof GraphPane.DataFigure) {
				//draw closest data points
				int itemStart = fig.getItemStartEnd()[0];
				// The figure's start and end item bound the visible records. Equal or reversed
				// bounds mean no records, and itemEnd - 1 is passed as the last item to search.
				int itemEnd = fig.getItemStartEnd()[1];
				if(itemEnd <= itemStart) {
					setSnapMode(false);
					return;
				}
				
				// A result of 0 means the search found nothing usable; -1 (no live marker) and 1
				// leave snap mode on.
				int ret = drawClosestPoints(graphics, dp, itemStart, itemEnd - 1, xValuePixel, yValuePixel);
				if (ret == 0)
					setSnapMode(false);
			}
		}
		
		// Restores the caller's foreground colour, which was set to red above.
		graphics.setForegroundColor(currentColor);
	}

	//	 Property change support
	void bookmarksChanged(ArrayList<Marker> markerListOld, ArrayList<Marker> markerLisNew){
		// Forwards a Marker Prop event carrying the old and new lists to the listeners on the pane
		// properties.
		firePropertyChange("Marker Prop", markerListOld, markerLisNew);
	}	

	/**
	 * Adds a vertical marker at the given pixel, or at the last right-click location when the
	 * pixel is null. A marker already at that spot is removed first, so repeating the action in
	 * one place replaces the marker instead of duplicating it. The oldest marker is then dropped
	 * if the limit is reached.
	 */
	void addMarker(Point pixel) {
		if (pixel == null)
			pixel = rightClickPixel;

		removeMarker(pixel);
		Rectangle area = markerSvr.getTargetArea();
		if (markerLimit <= getMarkerCount() && getMarkerCount() > 0) {
			Marker marker = markers.remove(0);
			firePropertyChange("remove", null, null);
			int xPixel = (int)markerSvr.toXPixel(marker.getXPosition());
			repaintMarker(marker, xPixel, area);
			assignMarkerNames();
		}
		if (showVerticalMarker || xAxis) {
			Marker m = new Marker();
			m.setXPosition(markerSvr.toXValue(pixel.x));
			m.setYPosition(Double.NaN);
			markers.add(m);
			firePropertyChange("add", null, null);
			assignMarkerNames();
			repaintMarker(m, pixel.x, area);
		}

		updateMarkerText();
	}

	/**
	 * Uses the same 2-pixel window and exact-or-nearest search as handleMousePressed. Returns
	 * whether the list changed, so false for a null pixel or when no marker is near. Only vertical
	 * markers get a column repaint, and the names are then filled in again.
	 */
	boolean removeMarker(Point pixel) {
		boolean removed = false;
        if (pixel == null)
            return false;
        double x = markerSvr.toXValue(pixel.x);
        double y = markerSvr.toYValue(pixel.y);
        
        double x1 = markerSvr.toXValue(pixel.x - 2);
        double x2 = markerSvr.toXValue(pixel.x + 2);
        double y1;
        double y2;
        if (markerSvr.getVerticalRange()!=null) {                   
            y1 = markerSvr.toYValue(pixel.y + 2);
            y2 = markerSvr.toYValue(pixel.y - 2);                                   
        } else {
            int curScrollPosition = markerSvr.getVerticalScrollBar().getSelection();                     
            y1 = curScrollPosition + pixel.y + 2;
            y2 = curScrollPosition + pixel.y - 2;                                   
        }   
        ArrayList<Marker> near = new ArrayList<Marker>();
        Marker m = MarkerService.findMarker(markers, x, y, x1, x2, y1, y2, near);
        boolean exact = true;
        if (m == null) {
            exact = false;
            m = MarkerService.findNearestMarker(x, y, near);
        }
        if (m != null) {
            removed = markers.remove(m);
            Rectangle area = markerSvr.getTargetArea();
            if(Double.isNaN(m.getYPosition())){
                // For a nearest hit the marker's own pixel is repainted, because the click pixel
                // may be a few pixels off its line.
                repaintMarker(m, (exact ? pixel.x : (int)markerSvr.toXPixel(m.getXPosition())), area);
            }
            assignMarkerNames();      
        }
        return removed;
	}
	
	/**
	 * Removes only the first marker whose name matches, then fires remove and refreshes the
	 * legend. When the list becomes empty, the legend is switched back off if it was switched on
	 * only for bookmarks.
	 */
	public void removeMarker(String markerName) {		
		for (int i = 0; i < markers.size(); i++) {
			Marker m = markers.get(i);
			if (m.getName().equals(markerName)) {
				markers.remove(i);
				firePropertyChange("remove", null, null);
				markerSvr.getTargetFigure().repaint();
				updateMarkerText();
				break;
			}
		}
		
		int count = getMarkerCount();
		if (count == 0){
			hideDynamicLegend();
		}		
	}

	/**
	 * Repaints and updates the legend only if markers existed, but fires the remove event every
	 * time.
	 */
	void removeAllMarkers() {	
		int count = getMarkerCount();
		markers.clear();
		if (count > 0) {
			markerSvr.getTargetFigure().repaint();
			updateMarkerText();
		}
		firePropertyChange("remove", null, null);
	}
	
	//Removes all markers asynchronously on the UI thread.
	void resetMarkers(){
		// asyncExec posts the removal to the display thread, so this can be called from any thread
		// and returns before the markers are gone.
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			public void run() {
				removeAllMarkers();
			}
		});		
						
	}

	/**
	 * Makes sure the legend is shown (see showDynamicLegend) before asking the legend figure to
	 * refresh its text; a missing legend figure is skipped.
	 */
	void updateMarkerText() {		
		GraphPane.LegendFigure f = markerSvr.getLegendFigure();
		showDynamicLegend(); 
		if (f != null) {
			f.update();
		}
	}
	
	/**
	 * showLegend is true while this contributor has switched the legend on; propShowLegend records
	 * whether the pane property already had it on, and hideDynamicLegend uses it to decide whether
	 * to switch it back off.
	 */
	boolean showLegend = false;
	boolean propShowLegend = false;
	
	/**
	 * Only the first call after a hide reads the property. If the legend was off, it is turned on
	 * and showLegend records that, so later calls return early.
	 */
	private void showDynamicLegend() {
		if (showLegend){
			return;
		}
		
		propShowLegend = ((GraphPane)markerSvr.getTargetPane()).getProp().getShowLegend();
		if (!propShowLegend){
			((GraphPane)markerSvr.getTargetPane()).getProp().setShowLegend(true); 
			showLegend = true;
		}	
	}
	
	/**
	 * Does nothing when the legend was already on in the pane property; otherwise turns it off and
	 * lets showDynamicLegend act again.
	 */
	private void hideDynamicLegend(){
		if (propShowLegend){
			return;
		}
		
		((GraphPane)markerSvr.getTargetPane()).getProp().setShowLegend(propShowLegend);
		showLegend = false;		
	}

	/**
	 * In snap mode, stores the last found data point on the marker as its snap coordinates, then
	 * repaints the whole target figure.
	 */
	void repaintMarker(Marker m, int xPixel, Rectangle area) {
	    //Snap marker to the closest data point.
	    if (snapMode && snapToDataPoint != null && m != null) {
            m.setSnapX(snapToDataPoint.xVal);
            m.setSnapY(snapToDataPoint.yVal); 
    	}
            
		Dimension dim = FigureUtilities.getStringExtents(m.getName(), markerSvr.getTargetFigure().getFont());
		Dimension dim2 = FigureUtilities.getStringExtents(bookmarkXValue, markerSvr.getTargetFigure().getFont());
		int maxWidth = dim.width >= dim2.width ? dim.width : dim2.width;
		markerSvr.getTargetFigure().repaint();
	}
	
	/**
	 * Invalidates the bounding box of the highlighted dots, padded by 5 pixels so the ovals drawn
	 * 2 pixels around each point are covered. Example: one dot at (100, 40) repaints from (95, 35)
	 * to (105, 45). Does nothing when no dot has been drawn.
	 */
	void repaintClosestPoints() {
			int size = highlightedPoints.size();
			if(size == 0)
				return;
			Point smallPt = null;
			Point bigPt = null;
			for(int i=0;i<size;i++) {
				Point pt =  highlightedPoints.get(i);

				if(i == 0) {
					smallPt = pt.getCopy();
					bigPt = pt.getCopy();
					continue;
				}
				
				if(pt.x < smallPt.x)
					smallPt.x = pt.x;
				if(pt.y < smallPt.y)
					smallPt.y = pt.x;
				if(pt.x > bigPt.x)
					bigPt.x = pt.x;
				if(pt.y > bigPt.y)
					bigPt.y = pt.y;
			}
			smallPt.translate(-5, -5);
			bigPt.translate(5, 5);
			Rectangle area = new Rectangle(smallPt, bigPt);				
			markerSvr.getTargetFigure().repaint(area);
	}

	/**
	 * Vertical markers keep any name that is not blank; a blank one becomes BKM plus its 1-based
	 * position among vertical markers. Other markers are renamed Y1, Y2 and so on in list order.
	 * Example: [unnamed vertical, horizontal, unnamed vertical] gives BKM1, Y1, BKM2.
	 */
	void assignMarkerNames() {
		int xIndex = 0, yIndex = 0;
		for (int i = 0; i < getMarkerCount(); i++) {
			Marker m = markers.get(i);
			if(Double.isNaN(m.getYPosition())) {
				if (m.getName() == null || m.getName().isEmpty()) {
					m.setName("BKM" + (xIndex + 1));
				}
				xIndex++;
			}else {
				m.setName("Y" + (yIndex + 1));
				yIndex++;
			}
		}
	}

	/**
	 * A nearest-sample record: point is its pixel and xVal and yVal are its data values. A null
	 * point with NaN values means nothing was found.
	 */
	static class DataPoint {
		Point point;
		double xVal, yVal;
		DataPoint() {
			point = null;
			xVal = Double.NaN;
			yVal = Double.NaN;
		}
	}
	
	/**
	 * Figure out where the closest data point is and mark it with a dot.
	 * This method also draws the x value of the closest point next to it.
	 * @param graphics
	 * @param dataProvider
	 * @param itemStart
	 * @param itemEnd
	 * @param xValPixelHelper
	 * @param yValPixelHelper
	 */
	private int drawClosestPoints(Graphics graphics,  AbstractDataProvider dataProvider, int itemStart, int itemEnd, ValuePixel xValPixelHelper, ValuePixel yValPixelHelper)  {
		// Builds markerPoint, the pixel the search measures from: the live vertical marker's x, a
		// horizontal marker's y, or both, with a missing coordinate taken from movePixel or left
		// NaN. Returns -1 when there is no live marker, 0 when the line-graph search finds
		// nothing, and 1 otherwise.
		Point markerPoint = null;
		double xDataPos = 0, yDataPos = 0;		
		double xPos = 0, yPos = 0;
		
		if (getCurrentXMarker() == null) {
			if (getCurrentYMarker() == null) {	
				return -1;
			}
			
			//Only a horizontal cursor is active.
			xDataPos = Double.NaN;
			yDataPos = getCurrentYMarker().getYPosition();
			//Without a vertical range the y position is a scroll-based pixel offset.
			if (markerSvr.getVerticalRange()!=null) {
				yPos = yValPixelHelper.valueToPixel(yDataPos);
			} else {
				yPos = yDataPos;
			}
			
			if (movePixel != null){ 
				markerPoint = new PrecisionPoint(movePixel.x, yPos);
			} else { 
				markerPoint = new PrecisionPoint(Double.NaN, yPos);   
			}
		} else if (getCurrentYMarker() == null) {
			if(getCurrentXMarker() == null){
				return -1;
			}			
			xDataPos = getCurrentXMarker().getXPosition();
			yDataPos = Double.NaN;
			xPos = xValPixelHelper.valueToPixel(xDataPos);
			if (movePixel != null) {
				markerPoint = new PrecisionPoint(xPos, movePixel.y);
			} else {
				markerPoint = new PrecisionPoint(xPos, Double.NaN);
			}
		} else {
			xDataPos = getCurrentXMarker().getXPosition();
			yDataPos = getCurrentYMarker().getYPosition();
			xPos = xValPixelHelper.valueToPixel(xDataPos);
			//Without a vertical range the y position is a scroll-based pixel offset.
			if (markerSvr.getVerticalRange()!=null) {
				yPos = yValPixelHelper.valueToPixel(yDataPos);
			} else {
				yPos = yDataPos;
			}			
			markerPoint = new PrecisionPoint(xPos, yPos);
		}		
				
		IPane iPane = markerSvr.getTargetPane();		
		if(iPane instanceof GraphPane){
			GraphPane gPane = (GraphPane)iPane;
			PaneProp gp = (PaneProp)gPane.getProperties();
			
			StatePane statePane = null;
			DiscretePane discretePane = null;
			
			// At most one of these two references is set; when both stay null the pane is a plain
			// line graph, where y maps through the value helper.
			if (gPane instanceof DiscretePane){
				discretePane  = (DiscretePane)gPane;
			}else if (gPane instanceof StatePane){
				statePane = (StatePane)gPane;
			}

			
			Font fnt = graphics.getFont();
			// The height of sample text sets the minimum row step that the state and discrete y
			// helpers use.
			Dimension dim = FigureUtilities.getStringExtents("Ig", fnt);
            // The fill colour is set to the current foreground so the nearest point is drawn as a
            // solid dot.
            graphics.setBackgroundColor(graphics.getForegroundColor());
            graphics.setLineStyle(Graphics.LINE_SOLID);
            // For DVT graphs, candidates come from the pane's tooltip regions: the start of each
            // region, plus its end when it spans two records, offset by one pixel. Only horizontal
            // distance counts, squared. The x value is the record's x field when it converts to a
            // Long; otherwise it is the region's pixel converted to a value and rounded.
            if(gp instanceof DVTGraphProperty){ 
        		HashMap<Double, DataPoint> dpDistance = new HashMap<Double, DataPoint>();			
        		DVTGraphProperty property = (DVTGraphProperty)gp;
        		DVTGraphPane dvtGraphPane = (DVTGraphPane)gPane;
                HashMap<String, ArrayList<DVTGraphPane.TooltipInfo>> tooltips = dvtGraphPane.getTooltips();
                Set<String> keySet = tooltips.keySet();
                for (String key: keySet) {
                    ArrayList<DVTGraphPane.TooltipInfo> tooltipInfos = dvtGraphPane.getTooltips().get(key); 
                    DVTGraphPane.TooltipInfo[] ttis = tooltipInfos.toArray(new DVTGraphPane.TooltipInfo[tooltipInfos.size()]);
                    if(ttis.length == 0)
                        continue;
                    for (DVTGraphPane.TooltipInfo t: ttis) {
                        Point testPoint = new Point(t.getX1() + 1, t.getY() + 1);
                        double distance = testPoint.x - markerPoint.x;
                        distance *= distance;
                        DataPoint testDataPoint = new DataPoint();
                        testDataPoint.point = testPoint;
                        Object o = dataProvider.convertToLongOrString(gPane.getDataProvider().getDataField(gPane.getInput(), t.getRecordIndex(), gp.getXFieldIndex()));
                        if(o instanceof Long) {
                            testDataPoint.xVal = ((Long)o).doubleValue();
                        } else {
                            testDataPoint.xVal = Math.round(xValPixelHelper.pixelToValue(t.getX1()));
                        }
                        // Candidates are keyed by distance, so of two candidates at the same
                        // distance only the later one is kept.
                        dpDistance.put(distance, testDataPoint);
                        if (t.getEndRecordIndex() != -1) {
                            testPoint = new Point(t.getX2() + 1 , t.getY() + 1);
                            distance = testPoint.x - markerPoint.x;
                            distance *= distance;
                            testDataPoint = new DataPoint();
                            testDataPoint.point = testPoint;
                            o = dataProvider.convertToLongOrString(gPane.getDataProvider().getDataField(gPane.getInput(), t.getEndRecordIndex(), gp.getXFieldIndex()));
                            if(o instanceof Long) { 
                                testDataPoint.xVal = ((Long)o).doubleValue();
                            } else {
                                testDataPoint.xVal = Math.round(xValPixelHelper.pixelToValue(t.getX2()));
                            }
                            dpDistance.put(distance, testDataPoint);
                        }
                    }
                }
                Set<Double> disPoints = dpDistance.keySet();
                Double[] array = disPoints.toArray(new Double[dpDistance.size()]);
                // Sorting the distance keys in ascending order puts the nearest candidate first.
                Arrays.sort(array, new Comparator<Double>(){
                    public int compare(Double o1, Double o2) {
                        return o1.compareTo(o2);
                    }
                });
                // Example: 3 candidates give 1 and none gives 0, so the loop below draws nothing
                // when there are no candidates.
                if(array.length <= pointsToHighlight) 
                    pointsToHighlight = array.length;
                else
                    pointsToHighlight = 1;
                
                for(int i=0;i<pointsToHighlight;i++) {
                    DataPoint pt = dpDistance.get(array[i]);
                        if(i==0) { //Draw solid point for the first closest point
                            highlightedPoints.clear();
                            graphics.fillOval(pt.point.x - 2, pt.point.y - 2, 5, 5);
                            setSnapToDataPoint(pt);
                        } else {
                            graphics.drawOval(pt.point.x - 2, pt.point.y - 2, 5, 5);
                        }
                    highlightedPoints.add(pt.point);					


                    // The label shows the dot's x pixel converted back to a value with two
                    // decimals; Locale.US fixes the decimal separator as a dot. bookmarkXValue
                    // keeps the text for the measuring in repaintMarker.
                    double xp = markerSvr.toXValue(pt.point.x);
                    StringBuilder sb = new StringBuilder();
                    Formatter formatter = new Formatter(sb, Locale.US);
                    formatter.format("%1.2f", xp);
                    bookmarkXValue = sb.toString();        
                    graphics.drawString(bookmarkXValue, pt.point);
                }
                return 1;
            } else if((gp instanceof LineBaseProp)) {
				HashMap<Double, DataPoint> dpDistance = new HashMap<Double, DataPoint>();				
				LineBaseProp lbp = (LineBaseProp)gp;
				int xFieldIndex = lbp.getXFieldIndex();
				// Without a defined x field no record can be located; returning 1 leaves snap mode
				// on.
				if (!AbstractDataProvider.isDefinedFieldIndex(xFieldIndex))
					return 1;
				int mpIndex = 0; 
				int markerPointItem = 0;
				if (getCurrentXMarker() == null) {
				    // With only a horizontal marker, markerPoint.x is movePixel's x or NaN,
				    // converted back to a value for the lookup.
				    double xFakePos = xValPixelHelper.pixelToValue(markerPoint.x); 
					markerPointItem = dataProvider.findItem(gPane.getInput(), itemStart, itemEnd, xFieldIndex, xFakePos);
				}else {
					markerPointItem = dataProvider.findItem(gPane.getInput(), itemStart, itemEnd, xFieldIndex, xDataPos);				  
				}
                
                mpIndex = Math.abs(markerPointItem);				

				if(mpIndex < 2) {
					//Not enough items before the marker point to search around it
					return 0;
				}

				ArrayList<ChannelProp> chans = lbp.getChannelProps(true);
				if(chans.size() == 0) {
					return 0;
				}
				
				int channel = 0;
				for(channel = 0; channel < chans.size(); channel++) {
					ChannelProp cp = chans.get(channel);
					int fi = cp.getFieldIndex();
					if(!AbstractDataProvider.isValidFieldIndex(fi))
						continue;

					// Example: mpIndex 10 tests records 8, 9, 10 and 11 for each channel.
					for(int i = mpIndex - 2; i < mpIndex + 2; i++) {
						double x = dataProvider.getValue(gPane.getInput(), i, xFieldIndex);
												
						if(Double.isNaN(x))
							continue;
							
						double y = dataProvider.getValue(gPane.getInput(),  i, fi);
						double xp = xValPixelHelper.valueToPixel(x);
						double yp = 0;
						
						// Line panes map y through the value helper; discrete and state panes
						// compute the row pixel from their layout instead.
						if (statePane == null && discretePane == null) { 
							yp = yValPixelHelper.valueToPixel(y);
						}
						else if (discretePane != null) { 
							yp = getYDiscretePaneValue(discretePane, dataProvider, channel, chans, dim, fi, i, y); 
						}
						else if (statePane != null){
							yp = getYStatePaneValue(statePane, dataProvider, channel, dim);
						}
						
						if(Double.isNaN(yp))
							continue;
							
						Point testPoint = new PrecisionPoint(xp, yp);
						// Squaring keeps the same order as the plain distance.
						double distance = Math.pow(testPoint.getDistance(markerPoint), 2);

						DataPoint testDataPoint = new DataPoint();
						testDataPoint.point = testPoint;
						testDataPoint.xVal = x;
						testDataPoint.yVal = y; 

						dpDistance.put(distance, testDataPoint);
						
					}
				}


				Set<Double> disPoints = dpDistance.keySet();
				Double[] array = disPoints.toArray(new Double[dpDistance.size()]);
				Arrays.sort(array, new Comparator<Double>(){
					public int compare(Double o1, Double o2) {
						return o1.compareTo(o2);
					}
				});
				// If every candidate was skipped for NaN, array is empty and there is nothing to draw.
				if (array.length == 0)
					return 0;
				// Only the single nearest point is highlighted in this branch.
				pointsToHighlight = 1;
				for(int i=0;i<pointsToHighlight;i++) {
					DataPoint pt = dpDistance.get(array[i]);
						if(i==0) { //Draw solid point for the first closest point
							highlightedPoints.clear();
							graphics.fillOval(pt.point.x - 2, pt.point.y - 2, 5, 5);
							setSnapToDataPoint(pt);
						} else {
							graphics.drawOval(pt.point.x - 2, pt.point.y - 2, 5, 5);
						}
					highlightedPoints.add(pt.point);					

					
					double xp = markerSvr.toXValue(pt.point.x);
					StringBuilder sb = new StringBuilder();
					Formatter formatter = new Formatter(sb, Locale.US);
					formatter.format("%1.2f", xp);
					bookmarkXValue = sb.toString();		
					graphics.drawString(bookmarkXValue, pt.point);
				}
			}
		}
		return 1;
	}
	  	
	
	/**
	 * Computes the pixel row of a discrete-pane sample. The channel's offset is the centring
	 * offset, the field room start, the sizes of all earlier channels, one step, and one field
	 * spacing for each earlier channel. A NaN value is matched by its label against the state
	 * value properties and a number by its integer value; the index of the match picks the row.
	 * Returns NaN when the field has no data and 0 when no property matches.
	 */
	private double getYDiscretePaneValue(StatePane pane, AbstractDataProvider dataProvider, int channelIndex, ArrayList<ChannelProp> channelProps, Dimension dim, int fieldIndex, int item, double y){

		double yp = 0;		

		//compute the y-offset of the field from the properties of all the channels that precede it
		int minorSize = 0;
		for(int channel = 0; channel < channelProps.size(); channel++) {
			if(channelIndex == channel) 
				break;

			minorSize += pane.getFieldMinorSize((StateFieldProp)channelProps.get(channel));
		}	
		//compute stateOffset from the text size
		int stepMinorSize = Math.max(dim.height, pane.getBarMinorSize());
		// Centres the bar within a step. Example: text height 14 and bar size 10 give a step of 14
		// and an offset of (14 - 10) >> 1 = 2.
		int stateOffset = (stepMinorSize - pane.getBarMinorSize()) >> 1;
		//compute the Y-offset for the particular channel			
		int yOffset = stateOffset + pane.getStateFieldRoomStart() + minorSize + stepMinorSize + pane.getFieldSpacing() * channelIndex;

		if (Double.isNaN(y)){
			Object data = dataProvider.convertToLongOrString(dataProvider.getDataField(pane.getInput(), item, fieldIndex));
			if(data == null) {
				return Double.NaN;
			}	
			String label = dataProvider.getLabel(pane.getInput(), item, fieldIndex);				
			ArrayList<StateValueProp> chanelProps = pane.getProp().getStateValueProps();	
			for (int ii = 0; ii < chanelProps.size(); ii++) {	
				if (chanelProps.get(ii).getLabel().equals(label)) {	
					yp = yOffset +  stepMinorSize * ii;
					return yp;
				}	
			}				
			
		}else{
			Object data = dataProvider.convertToLongOrString(dataProvider.getDataField(pane.getInput(), item, fieldIndex));
			if(data == null) {
				return Double.NaN;
			}				
			int intValue = 0;
			if (data instanceof Long) {
				Long value = ((Long)data);
				intValue = value.intValue();
			} else if (data instanceof String) {
				String str =  (String)data;
				// A string value must parse as an integer; Integer.valueOf throws
				// NumberFormatException otherwise.
				intValue = Integer.valueOf(str);
			}	
			ArrayList<StateValueProp> chanelProps = pane.getProp().getStateValueProps();	
			for (int ii = 0; ii < chanelProps.size(); ii++) {	
				if (chanelProps.get(ii).getValue() == intValue) {	
					yp = yOffset + stepMinorSize * ii;
					return yp;
				}	
			}
		}		
		return yp;
	}	
	
	/**
	 * Gives the top pixel of a state-pane channel row, whatever the sample: the room start, plus
	 * channelIndex times (field size + spacing), plus the centring offset. Example: room start 20,
	 * field size 16, spacing 4, offset 2 and channel 1 give 20 + 20 + 2 = 42.
	 */
	private double getYStatePaneValue(StatePane pane, AbstractDataProvider dataProvider, int channelIndex, Dimension dim){

		double yp = 0;
		int minorSize =  pane.getFieldMinorSize(null);	
		int stepMinorSize = Math.max(dim.height, pane.getBarMinorSize());
		int stateOffset = (stepMinorSize - pane.getBarMinorSize()) >> 1; 	
		yp = pane.getStateFieldRoomStart() + channelIndex * (minorSize + pane.getFieldSpacing()) +  stateOffset; 
		return yp;
	}
	
	/**
	 * Allow showing horizontal bookmarks.
	 * @param show
	 */
	public void setShowHorizontalMarker(boolean show) { 
		showHorizontalMarker = show;
	}
	
	/**
	 * Returns a flag indicating whether to show horizontal bookmarks.
	 * @return true to show horizontal bookmarks.
	 */
	public boolean getShowHorizontalMarker() { 
		return showHorizontalMarker;
	}
	
	/**
	 * Allow showing vertical bookmarks.
	 * @param show
	 */
	public void setShowVerticalMarker(boolean show) { 
		showVerticalMarker = show;
	}
	
	/**
	 * Returns a flag indicating whether to show vertical bookmarks.
	 * @return true to show vertical bookmarks.
	 */
	public boolean getShowVerticalMarker(){ 
		return showVerticalMarker;
	}
		
	/**
	 * Getter for the current marker used by the drag/release event handler.
	 * @return marker
	 */
	public Marker getCurrentXMarker() { 
		return curXDragMarker;
	}
	
	/**
	 * Replaces the live vertical marker; null ends the live drag state that handleMouseMoved and
	 * handleMouseReleased rely on.
	 */
	public void setCurrentXMarker(Marker mark) { 
		curXDragMarker = mark;
	}
	
	public Marker getCurrentYMarker() { 
		return curYDragMarker;
	}
	
	public void setCurrentYMarker(Marker mark) { 
		curYDragMarker = mark;
	}
	
	/**
	 * Sets the data point that markers snap to.
	 * @param point
	 */
	public void setSnapToDataPoint(DataPoint point) {
		snapToDataPoint = point;
	}
	
	/**
	 * Enables or disables snapping to the closest data point.
	 * @param mode
	 */
	public void setSnapMode(boolean mode){
		snapMode = mode;
	}

	/**
	 * Returns whether snapping to the closest data point is enabled.
	 * @return
	 */
	public boolean getSnapMode(){
		return snapMode;
	}
	
	/**
	 * Orientation flags of a bookmark; a vertical bookmark is added when
	 * showVerticalMarker or xAxis is set.
	 */
	private boolean xAxis = true;
	private boolean yAxis = false;
	
	public void setXAxis(boolean xAxis) {
		this.xAxis = xAxis;
	}
	
	public void setYAxis(boolean yAxis) {
		this.yAxis = yAxis;
	}	
	
	/**
	 * Last formatted x label of a highlighted point; repaintMarker measures it along with the
	 * marker name.
	 */
	private String bookmarkXValue = "";
	
	/**
	 * Sends events through the target pane's PaneProp, with this contributor as the source;
	 * nothing is sent when there is no pane or its properties are not a PaneProp.
	 */
	private void firePropertyChange(String propName, Object oldValue, Object newValue){   
		IPane p = markerSvr.getTargetPane();
		if(p == null)
			return;
		Object prop = p.getProperties();
		if(prop instanceof PaneProp)
			((PaneProp)prop).firePropertyChange(new PropertyChangeEvent(this, propName, oldValue, newValue));
	}

}
