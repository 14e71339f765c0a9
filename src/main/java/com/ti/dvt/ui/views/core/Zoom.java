package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.views.IPane;
import com.ti.dvt.ui.views.Marker;
import com.ti.dvt.ui.views.ValuePixel;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FocusBorder;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.draw2d.MouseMotionListener;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;

/**
 * This class determines functionality for when a user zooms in or out
 * on the GraphFigure.
 */

class Zoom {

    //These range objects represent the current state of a Graph for both
    //horizontal and vertical directions.
    private Range horzRange, vertRange;
    private GraphFigure targetFigure; //Graph panel clientArea to be zoomed
    private Rectangle boundary; //value clientArea of targetFigure
    private Rectangle zoomRect; //Zoom selection rectangle
    private ZoomFigure zoomFigure; //Zoom selection border
    private Point startPixel; //First selection point in Graph

    /**
     * Listener class to determine behavior when certain buttons
     * are pressed on the mouse
     */

    private MouseListener mouseListener = new MouseListener.Stub() {
        public void mousePressed(MouseEvent e)
        {
        	//Only perform zoom if the left button has been pressed
            if ((!(targetFigure instanceof AxisFigure) || !((AxisFigure)targetFigure).getDraggingState()))
            {
            	if (e.button == 1 && canZoom())
            	{
            		//Outside of an axis, only zoom if exactly the Alt key
            		//is held down
                	if (!(targetFigure instanceof AxisFigure) && e.getState() != SWT.ALT)
                	{
                		return;
                	}
                	
                	//Retrieve the Graph panel area
                	targetFigure.getValueClientArea(boundary);
                	//If the mouse press is not initiated inside the Graph panel,
                	//do nothing.
                	if (!boundary.contains(e.x, e.y)) {
                		return;
                	}

                	//Initiate behavior with a new zooming rectangle
                	startPixel = e.getLocation();
                	int w = 1;
                	int h = 1;
                	
                	//If zooming only in the vertical direction, the width of the
                	//zooming rectangle should be the width of the Graph, and its
                	//height starts at one pixel.
                	if (!isHorizontal())
                	{
                		// For a vertical-only zoom the selection always spans the full width,
                		// starting at the left edge of the value area.
                		startPixel.x = boundary.x;
                		w = boundary.width;
                	}
                	
                	//If zooming only in the horizontal direction, the height of the
                	//zooming rectangle should be the height of the Graph, and its
                	//width starts at one pixel.
                	if (!isVertical())
                	{
                		// For a horizontal-only zoom the selection always spans the full height,
                		// starting at the top edge of the value area.
                		startPixel.y = boundary.y;
                		h = boundary.height;
                	}
                	
                	//Set the zoom selection rectangle with the current Graph boundary
                	//and start point.
                	zoomRect.setLocation(startPixel);
                	zoomRect.setSize(w, h);
                	
                	//Set the zoom selection nub to visible
                	zoomFigure.setBounds(zoomRect);
                	zoomFigure.setVisible(true);
                	// Consuming the press keeps other listeners on the figure from also acting on
                	// the start of a zoom drag.
                	e.consume();
            	}
            }
        }

        public void mouseReleased(MouseEvent e)
        {
            // These hold the old visible range (m to M) and the value bounds of the selection;
            // they stay zero for any direction that is not zoomed.
            double m = 0;
            double M = 0;
            double v0 = 0;
            double v1 = 0;

            if ((!(targetFigure instanceof AxisFigure) || !((AxisFigure)targetFigure).getDraggingState()))
            {
                // Only an AxisFigure supplies its own scale; a plain graph is always converted as
                // linear.
                String scale = "Linear";
                if (targetFigure instanceof AxisFigure) {
                    AxisProp ap = ((AxisFigure)targetFigure).getAxisProp();
                    scale = ap.getScale();
                }
                //Get out of method if zooming is not in process
                if (!isZooming()) {
                    return;
                }

                //If zooming is in progress and a zoom area has been selected in the
                //horizontal direction (the mouse was moved in the horizontal
                //direction before the button was released), then zoom in the
                //horizontal direction.
                if (isHorizontal())
                {
                	//Set up the temporary storage for the point values to be computed.
                    int x1, x2;
                    
                    //The starting point for zooming in the horizontal direction is the
                    //leftmost point between the starting point of the mouse click
                    //and the point at which the mouse button is released.
                    if( e.x < startPixel.x ) {
                        x1 = e.x;
                        x2 = startPixel.x;
                    } else {
                        x1 = startPixel.x;
                        x2 = e.x;
                    }

                    //If there is no horizontal selection rectangle, cancel zoomin.
                    if (x1 != x2)
                    {
                    	//The minimum horizontal value for zooming is the current used 
                    	//range at the X-axis.  The maximum horizontal value for zooming
                    	//is the current minimum value plus the current extent.
                        m = horzRange.getCurrent();
                        M = m + horzRange.getExtent();
                        
                        //The left hand pixel of the X-axis for zooming is the x-coordinate
                        //of the zoomable area. The right hand pixel is the sum of that
                        //number and the width of that area.
                        double p0 = boundary.x;
                        double p1 = p0 + boundary.width;
                        
                        //Convert the selected area of the graph to actual values that are
                        //to be allowed by the new zoom.  The increasing or decreasing option
                        //of getIncreasing() refers to the X-axis increasing or decreasing.
                        v0 = ValuePixel.pixelToValue(x1,m,M,p0,p1,horzRange.getIncreasing(), scale);
                        v1 = ValuePixel.pixelToValue(x2,m,M,p0,p1,horzRange.getIncreasing(), scale);
                        
                        if (horzRange.getIncreasing())
                        {
                            // An increasing axis maps the left or top pixel to the smaller value,
                            // so v0 becomes the new start. For example, a range of 0 to 100 over
                            // pixels 0 to 200 with a selection from 50 to 150 gives a start of 25
                            // and an extent of 50.
                            horzRange.setCurrentAndExtent(v0,v1-v0,true);
                        }
                        else
                        {
                            // On a decreasing axis the pixel order is reversed, so v1 holds the
                            // smaller value and the extent is v0 - v1, which keeps it positive.
                            horzRange.setCurrentAndExtent(v1,v0-v1,true);
                        }
                    }
                }

                //If zooming is in progress and a zoom area has been selected in the
                //vertical direction (the mouse was moved in the vertical
                //direction before the button was released), then zoom in the
                //vertical direction.
                if (isVertical())
                {
                	//Set up the temporary storage for the point values to be computed.
                	int y1, y2;
                	
                	//The starting point for zooming in the vertical direction is the
                    //northernmost point between the starting point of the mouse click
                    //and the point at which the mouse button is released.
                    if( e.y < startPixel.y ) {
                        y1 = e.y;
                        y2 = startPixel.y;
                    } else {
                        y1 = startPixel.y;
                        y2 = e.y;
                    }

                    //If there is no vertical selection rectangle, cancel zoomin.
                    if (y1 != y2)
                    {
                    	//The minimum vertical value for zooming is the current used 
                    	//range at the Y-axis.  The maximum vertical value for zooming
                    	//is the current minimum value plus the current extent.
                        m = vertRange.getCurrent();
                        M = m + vertRange.getExtent();
                        
                        //The top pixel of the Y-axis for zooming is the y-coordinate
                        //of the zoomable area. The bottom pixel is the sum of that
                        //number and the height of that area.
                        double p0 = boundary.y;
                        double p1 = p0 + boundary.height;
                        
                        //Convert the selected area of the graph to actual values that are
                        //to be allowed by the new zoom.  The increasing or decreasing option
                        //of getIncreasing() refers to the Y-axis increasing or decreasing.
                        v0 = ValuePixel.pixelToValue(y1,m,M,p0,p1,vertRange.getIncreasing(), scale);
                        v1 = ValuePixel.pixelToValue(y2,m,M,p0,p1,vertRange.getIncreasing(), scale);

                        if (vertRange.getIncreasing()) {
                            vertRange.setCurrentAndExtent(v0,v1-v0,true);
                        }
                        else {
                            vertRange.setCurrentAndExtent(v1,v0-v1,true);
                        }
                    }
                }
                
                //The zoom process has come to an end. Mark it as such.
                startPixel = null;
                
                //Remove the rectangle border.
                zoomFigure.setVisible(false);
                e.consume();
            }
        }
    };
    private MouseMotionListener mouseMotionListener = new MouseMotionListener.Stub() {
        //Behavior for when the mouse moves within the confines of the Graph.
        public void mouseDragged(MouseEvent me) {
            if ((!(targetFigure instanceof AxisFigure) || !((AxisFigure)targetFigure).getDraggingState()))
            {
                //If we are not zooming, don't do anything.
                if (!isZooming()) {
                    return;
                }

                //If the movement still falls inside the zoomable area, alter the
                //zoom rectangle according to where the mouse is currently.
                if (boundary.contains(me.x, me.y))
                {
                	//Set the temporary bounds of the zoom rectangle. 
                    int x = zoomRect.x;
                    int y = zoomRect.y;
                    int w = zoomRect.width;
                    int h = zoomRect.height;


                    //If zooming in the horizontal direction, set the bounds of the
                    //zoom rectangle according to the distance the mouse has been
                    //dragged in the horizontal direction.
                    if (isHorizontal())
                    {
                        // The rectangle is normalised so that its width and height are never
                        // negative, whichever way the mouse moves.
                        if (me.x < startPixel.x) {
                            x = me.x;
                            w = startPixel.x - me.x;
                        }
                        else {
                            x = startPixel.x;
                            w = me.x - startPixel.x;
                        }
                    }

                    //If zooming in the vertical direction, set the bounds of the
                    //zoom rectangle according to the distance the mouse has been
                    //dragged in the vertical direction.
                    if (isVertical())
                    {
                        if (me.y < startPixel.y) {
                            y = me.y;
                            h = startPixel.y - me.y;
                        }
                        else {
                            y = startPixel.y;
                            h = me.y - startPixel.y;
                        }
                    }

                    //Set the new rectangle bounds.
                    zoomRect.setLocation(x, y);
                    zoomRect.setSize(w,h);

                    //Re-draw the zoom rectangle according to the new bounds.
                    zoomFigure.setBounds(zoomRect);
                }

                // The drag is consumed even when it falls outside the boundary, as long as a zoom
                // is in progress.
                me.consume();
            }
        }
    };
    /**
     * This class creates a rectangle which represents the selected area for
     * zooming.
     */

    private class ZoomFigure extends Figure {
        public ZoomFigure() {
        	//Sets the zoom rectangle out of a dotted border.
            setBorder(new FocusBorder());
            setSize(1,1);
        }
    }

    /**
     * The smallest extent that may still be zoomed in further.
     */
    public static final double ZOOM_LIMIT = 0.005;

    /**
     * Attaches zooming to the given figure, using the given ranges for the
     * horizontal and vertical directions (null disables a direction).
     * @param target
     * @param horizontal
     * @param vertical
     */
    
    void connect(GraphFigure target, Range horizontal, Range vertical) {
        //If this panel is already targeted for zooming, do nothing.
        if( (targetFigure == target) || (target == null) ) {
            return;
        }

        // Any earlier target is detached first, so listeners are never registered on two figures
        // at once.
        disconnect();

        horzRange = horizontal;
        vertRange = vertical;

        targetFigure = target;

        // New rectangles and a new figure are made for each connection; disconnect() sets them to
        // null.
        boundary = new Rectangle();
        zoomRect = new Rectangle();
        zoomFigure = new ZoomFigure();
        
        //Ensure that the zoom rectangle is initially invisible
        zoomFigure.setVisible(false);

        targetFigure.add(zoomFigure);

        //Add the specialized listeners to the targetFigure.
        targetFigure.addMouseListener(mouseListener);
        targetFigure.addMouseMotionListener(mouseMotionListener);
    }

    /**
     * Calling this when nothing is connected does nothing. Afterwards boundary, zoomRect and
     * zoomFigure are null, so the listeners must already be removed.
     */
    void disconnect() {
        if( targetFigure == null ) {
            return;
        }

        zoomFigure.setVisible(false);

        targetFigure.remove(zoomFigure);

        //Remove the specialized listeners to the targetFigure.
        targetFigure.removeMouseListener(mouseListener);
        targetFigure.removeMouseMotionListener(mouseMotionListener);
        targetFigure = null;
        boundary = null;
        zoomRect = null;
        zoomFigure = null;
    }
    
    /**
     * boolean method to determine whether this instance of Zoom is in the
     * horizontal direction.
     * @return true if in the horizontal direction, false if not.
     */
    
    boolean isHorizontal() {
        if( horzRange != null ) {
            return true;
        }
        return false;
    }
    
    /**
     * boolean method to determine whether this instance of Zoom is in the
     * vertical direction.
     * @return true if in the vertical direction, false if not.
     */
    
    boolean isVertical() {
        if( vertRange != null ) {
            return true;
        }
        return false;
    }
    
    /**
     * Boolean method that only returns true if Zoom is associated with either
     * the horizontal or the vertical range.
     */
    
    private boolean canZoom()
    {
    	if (!isHorizontal() && !isVertical())
    	{
    		return false;
    	}
    	return true;
    }

    /**
     * This method determines that zooming is occurring when there is a current
     * start point in the zooming process.
     * @return true if the start point has been defined, false if not.
     */

    private boolean isZooming() {
        if( startPixel != null ) {
            return true;
        }
        return false;
    }

    //Reset zooming behavior, for both directions
    void resetZoom(boolean horz, boolean vert) {
        // A reset is ignored while a mouse selection is active, so it cannot conflict with the
        // pending mouseReleased.
        if( isZooming() ) {
            return;
        }
        
        if (!canZoom())
        {
        	return;
        }

        if (isHorizontal() && horz) {
            horzRange.resetZoom();
        }

        if (isVertical() && vert) {
            vertRange.resetZoom();
        }
    }
    
    void zoomInOut(double factor, boolean horz, boolean vert) {
        //No zooming if we are currently zooming.
        if( isZooming() ) {
            return;
        }
        
        if (!canZoom())
        {
        	return;
        }
        
        if (isHorizontal() && horz ) {
            // A factor above 1 zooms out. It is refused once the visible range already covers the
            // whole start to end span.
            if( factor > 1 ) {
                if( (horzRange.getCurrent() <= horzRange.getStart()) &&
                        (horzRange.getCurrent() + horzRange.getExtent() >= horzRange.getEnd()) ) {
                    return;
                }
            } else {
                // Zooming in stops once the extent drops below ZOOM_LIMIT, for example an extent
                // of 0.004.
                if( horzRange.getExtent() < ZOOM_LIMIT ) {
                    return;
                }
            }
            horzRange.expand(factor, true, true);
        }

        if (isVertical() && vert) {
            if( factor > 1 ) {
                if( (vertRange.getCurrent() <= vertRange.getStart()) &&
                        (vertRange.getCurrent() + vertRange.getExtent() >= vertRange.getEnd()) ) {
                    return;
                }
            } else {
                if( vertRange.getExtent() < ZOOM_LIMIT ) {
                    return;
                }
            }
            vertRange.expand(factor, true, true);
        }
    }

    void zoomInOut( double factor, boolean horz, boolean vert,
                    IPane pane ) {
    	//No zooming if neither the horizontal nor the vertical
    	//range has been properly set.
    	if (!canZoom())
    	{
    		return;
    	}
    	
        //No zooming if we are currently zooming.
        if( isZooming() ) {
            return;
        }

        if( pane == null ) {
            zoomInOut( factor, horz, vert );
            return;
        }

        MarkerService srv = (MarkerService)pane.getMarkerService();

        Marker cursor = srv.cursor.cursor;
        // If the cursor has no position (NaN) in a direction being zoomed, the zoom falls back to
        // the one centred on the current range.
        if( Double.valueOf(cursor.getXPosition()).isNaN() &&
            isHorizontal() ) {
            zoomInOut( factor, horz, vert );
            return;
        }
        if( Double.valueOf(cursor.getYPosition()).isNaN() &&
            isVertical() ) {
            zoomInOut( factor, horz, vert );
            return;
        }

        if (isHorizontal() && horz ) {
            double min = horzRange.getCurrent();
            double max = min + horzRange.getExtent();
            double v;

            //No zooming if the extent is too small and we need to zoom in more.
            if( horzRange.getExtent() < ZOOM_LIMIT &&
                factor < 1 ) {
                return;
            }

            //Convert the cursor to a data value and center zoom around that
            //value
            double p0 = targetFigure.getClientArea().x;
            double p1 = p0 + targetFigure.getClientArea().width;
            
            // The cursor position is converted with the plain linear mapping over the full client
            // area, not the value client area.
            v = ValuePixel.pixelToValue(cursor.getXPosition(),min,max,p0,p1,horzRange.getIncreasing());

            // The horizontal axis is centred on the cursor whether it increases or decreases.
            double ext = horzRange.getExpandRef(true) * factor;

            horzRange.setExtent(ext);
            // The new range is centred on the cursor value. For example, v = 40 with ext = 20
            // gives a range from 30 to 50.
            horzRange.setCurrent(v - ext/2, false);
            horzRange.firePropertyChange(horzRange, "rangeChange", null,
                                       new RangeChange(factor, true));
            ((MarkerService)srv).cursor.hideCursorFigure();
        }

        if (isVertical() && vert ) {
            double min = vertRange.getCurrent();
            double max = min + vertRange.getExtent();
            double v;

            //No zooming if the extent is too small and we need to zoom in more.
            if( vertRange.getExtent() < ZOOM_LIMIT &&
                factor < 1 ) {
                // This return skips the cursor reset below, so the cursor stays set after a
                // refused vertical zoom.
                return;
            }

            //Convert the cursor to a data value and center zoom around that
            //value
            double p0 = targetFigure.getClientArea().y;
            double p1 = p0 + targetFigure.getClientArea().height;
            
            v = ValuePixel.pixelToValue(cursor.getYPosition(),min,max,p0,p1,vertRange.getIncreasing());

            double ext = vertRange.getExpandRef(true) * factor;

            vertRange.setExtent(ext);
            vertRange.setCurrent(v - ext/2, false);
            vertRange.firePropertyChange(vertRange, "rangeChange", null,
                                       new RangeChange(factor, true));
            ((MarkerService)srv).cursor.hideCursorFigure();
        }

        //Reset the cursor to not be used again for zooming
        cursor.setXPosition(Double.NaN);
        cursor.setYPosition(Double.NaN);
    }
}
