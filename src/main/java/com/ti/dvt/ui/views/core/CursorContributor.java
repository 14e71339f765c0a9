package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.internal.FmtUtil;
import com.ti.dvt.ui.units.UnitConversion;
import com.ti.dvt.ui.views.IDataProvider;
import com.ti.dvt.ui.views.IMarkerContributor;
import com.ti.dvt.ui.views.IMarkerService;
import com.ti.dvt.ui.views.IPane;
import com.ti.dvt.ui.views.Marker;
import com.ti.dvt.ui.views.ValuePixel;

import java.util.ArrayList;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;

public class CursorContributor
    implements IMarkerContributor
{
    
    /**
     * Value-label color; created with a null device and never disposed, so it lives for the
     * lifetime of the class.
     */
    private static final Color red = new Color(null, 255, 69, 40);

    /** The MarkerService that this marker contributes to */
    private MarkerService markerSvr;

    // Cursor styles
    /**
     * No cursor
     */
    final static int CURSOR_NONE = 0;
    /**
     * Display the pixel and value of the cursor
     */
    final static int CURSOR_VALUE = 1;
    /**
     * Display a line across the plot area
     */
    final static int CURSOR_LINE = 2;

    /**
     * Styles are bit sets of CURSOR_VALUE and CURSOR_LINE; 0 disables that direction.
     */
    private int verticalCursorStyle = CURSOR_LINE | CURSOR_VALUE;

    private int horizontalCursorStyle = CURSOR_LINE | CURSOR_VALUE;
    /**
     * This option shows the channel value at each node at the intersection of the data and the cursor
     */

    private boolean showChannelValue = false;

    /**
     * Cursor marker
     */
    Marker cursor = new Marker();

    /**
     * Mouse down caused cursor to appear
     */
    boolean active = false;

    /**
     * The figure used to draw the cursor
     */
    protected CursorFigure cursorFigure;
    /**
     * The list of labels that layed out adjacent to the value (vertical and
     * horizontal)
     */
    protected ArrayList<Label> labels = new ArrayList<Label>(4);
    /**
     * The bounding rectangle for the label to the left or right of the
     * horizontal cursor and the label above or below the vertical cursor
     */
    protected ArrayList<Rectangle> labelBounds = new ArrayList<Rectangle>(4);
    /**
     * The dynamic list of "sub-cursor" labels that are hidden together with
     * the cursor labels
     */
    protected ArrayList<Label> subCursorLabels;
    /**
     * The values the cursor was placed at, NaN where it has none; the cursor is placed at them
     * again whenever the plot area changes size
     */
    private double placedXValue = Double.NaN, placedYValue = Double.NaN;

    /**
     * The figure that draws the cursor lines and dims an existing cursor
     */
    class CursorFigure extends Figure
    {
        private boolean showVertical, showHorizontal;
        int xPoint, yPoint;

        void setContext(boolean vertical, boolean horizontal, int xPixel,
            int yPixel)
        {
            showVertical = vertical;
            showHorizontal = horizontal;
            xPoint = xPixel;
            yPoint = yPixel;
            // Each new position resets the full dim level, undoing any earlier dim().
            alpha = 128;
            repaint();
        }

        /** The alpha value used to dim the cursor */
        int alpha = 128;

        @Override
        protected void paintFigure(Graphics graphics)
        {
            // Draw the cursor lines using a dim color so data will still be
            // visible
            graphics.setAlpha(alpha);
            graphics.setForegroundColor(ColorConstants.red);
            Rectangle r = getBounds();
            // Draw vertical line
            if (showVertical)
                graphics.drawLine(xPoint, r.y, xPoint, r.bottom());
            if (showHorizontal)
                graphics.drawLine(r.x, yPoint, r.right(), yPoint);
        }

        void dim()
        {
            // Called on mouse release so the left-behind cursor is fainter than one being dragged.
            alpha = 50;
            repaint();
        }
    };

    /**
     * @see com.ti.dvt.ui.views.IMarkerContributor#connect(com.ti.dvt.ui.views.IMarkerService)
     */
    public void connect(IMarkerService mgr)
    {
        markerSvr = (MarkerService) mgr;

        Figure targetFigure = markerSvr.getTargetFigure();

        // Create the cursor figure, initially hidden
        cursorFigure = new CursorFigure();
        cursorFigure.setVisible(false);
        targetFigure.add(cursorFigure);

        // Create the labels that display the coordinate of the cursor
        for ( int i = 0; i < 4; i++ )
        {
            Rectangle rect = new Rectangle();
            labelBounds.add(rect);

            Label label = new Label();
            label.setVisible(false);
            label.setOpaque(true);
            targetFigure.add(label);
            labels.add(label);
        }

    }

    /**
     * @see com.ti.dvt.ui.views.IMarkerContributor#disconnect()
     */
    public void disconnect()
    {
        Figure targetFigure = markerSvr.getTargetFigure();
        cursorFigure.setVisible(false);
        targetFigure.remove(cursorFigure);

        for ( int i = 0; i < labels.size(); i++ )
        {
            labels.get(i).setVisible(false);
            targetFigure.remove(labels.get(i));
        }

        // Sub-cursor labels are removed before markerSvr is cleared, because removal needs the
        // target figure.
        removeSubCursorLabels();

        cursorFigure = null;

        labelBounds.clear();
        labels.clear();

        cursor.clear();
        placedXValue = placedYValue = Double.NaN;
        markerSvr = null;
    }

    /**
     * @see com.ti.dvt.ui.views.IMarkerContributor#getMarkerType()
     */
    public Object getMarkerType()
    {
        return "cursor";
    }

    /**
     * @see com.ti.dvt.ui.views.IMarkerContributor#setMarkerLimit(int)
     */
    public void setMarkerLimit(int value)
        throws UnsupportedOperationException
    {
        // Only one cursor exists, so 1 is the only limit accepted.
        if ( value != 1 )
            throw new UnsupportedOperationException(
                "Cannot set upper limit of number of cursors");
    }

    /**
     * @see com.ti.dvt.ui.views.IMarkerContributor#getMarkerLimit()
     */
    public int getMarkerLimit()
    {
        return 1;
    }

    /**
     * @see com.ti.dvt.ui.views.IMarkerContributor#getMarkerCount()
     */
    public int getMarkerCount()
    {
        return 1;
    }

    /**
     * @see com.ti.dvt.ui.views.IMarkerContributor#getMarker(int)
     */
    public Marker getMarker(int i)
    {
        if ( 0 <= i && i < getMarkerCount() )
            return cursor;
        else
            return null;
    }

    /**
     * @see com.ti.dvt.ui.views.IMarkerContributor#handleMousePressed(org.eclipse.draw2d.MouseEvent, double, double)
     */
    public void handleMousePressed(MouseEvent me, double xValue, double yValue)
    {

        // Only a plain left click with no modifier keys starts the cursor.
        if (me.button == 1  &&  me.getState() == SWT.NONE)
        {
            // Don't start if another marker type is active
            if ( markerSvr.getCurrentContributor() == null )
            {
                active = true;
                // A mouse-placed cursor is not tied to an axis set, so every axis converts the
                // pixel itself.
                cursor.setAxes(null);
                cursor.setXPosition(me.x);
                cursor.setYPosition(me.y);
                holdPixelValues(me.x, me.y);
                showCursorFigure(me.x, me.y);
                markerSvr.fireSelectionChange(xValue);
                me.consume();
                // we don't want the graph marker cursor scrolling 
                // the view horizontally
                IPane p = markerSvr.getTargetPane();
                ((PaneProp)p.getProperties()).setScrollLock(true);
            }

        }
    }

    /**
     * @see com.ti.dvt.ui.views.IMarkerContributor#handleMouseReleased(org.eclipse.draw2d.MouseEvent)
     */
    public void handleMouseReleased(MouseEvent me)
    {
        if ( !active )
            return;
        active = false;
        cursorFigure.dim();
        hideLabels();
        me.consume();
    }

    /**
     * @see com.ti.dvt.ui.views.IMarkerContributor#handleMouseDoubleClicked(org.eclipse.draw2d.MouseEvent)
     */
    public void handleMouseDoubleClicked(MouseEvent me)
    {

    }

    /**
     * @see com.ti.dvt.ui.views.IMarkerContributor#handleMouseDragged(org.eclipse.draw2d.MouseEvent)
     */
    public void handleMouseDragged(MouseEvent me)
    {
        // If this wasn't an active cursor, then don't do anything
        if ( !active )
        {
            return;
        }

        // For a cursor, dragging markers outside of the plot area
        // is not meaningful
        if ( !markerSvr.getTargetArea().contains(me.x, me.y) )
        {
            return;
        }

        cursor.setAxes(null);
        cursor.setXPosition(me.x);
        cursor.setYPosition(me.y);
        holdPixelValues(me.x, me.y);
        showCursorFigure(me.x, me.y);
        // Only fire a x-value change if we are showing vertical line
        double xValue = Double.NaN;
        // With the vertical style 0, listeners get NaN to mean that no X selection exists.
        if ( getVerticalCursorStyle() > 0 )
            xValue = markerSvr.toXValue(me.x);
        markerSvr.fireSelectionChange(xValue);
        me.consume();
    }

    /**
     * @see com.ti.dvt.ui.views.IMarkerContributor#handleMouseMoved(org.eclipse.draw2d.MouseEvent)
     */
    public void handleMouseMoved(MouseEvent me)
    {

    }

    /**
     * @see com.ti.dvt.ui.views.IMarkerContributor#drawMarkers(org.eclipse.draw2d.Graphics,
     *      org.eclipse.draw2d.geometry.Rectangle)
     */
    public void drawMarkers(Graphics graphics, Rectangle area)
    {
        // The cursor figure paints itself
    }

    int getHorizontalCursorStyle()
    {
        return horizontalCursorStyle;
    }

    void setHorizontalCursorStyle(int value)
    {
        horizontalCursorStyle = value;
    }

    int getVerticalCursorStyle()
    {
        return verticalCursorStyle;
    }

    void setShowVerticalCursor(int value)
    {
        verticalCursorStyle = value;
    }

    boolean getShowChannelValue()
    {
        return showChannelValue;
    }

    void setShowChannelValue(boolean value)
    {
        showChannelValue = value;
    }

   
    /**
     * Adds (or moves) a marker to the specified location
     * 
     * @param axes
     * @param xValue
     * @param yValue
     */
    void addMarker(String axes, double xValue, double yValue)
    {
        placedXValue = xValue;
        placedYValue = yValue;
        // Create the cursor
        cursor.setAxes(axes);
        cursor.setXPosition(xValue);
        cursor.setYPosition(yValue);

        // Translate from values to pixels in figure coordinates and
        // place the cursor

        // If both values are missing, then hide the cursor
        if ( Double.isNaN(xValue) && Double.isNaN(yValue) )
        {
            hideCursorFigure();
        }
        else
        {
            Rectangle area = markerSvr.getTargetArea();
            int xPixel = Double.isNaN(xValue) ? area.x : markerSvr
                .toXPixel(xValue);
            // A missing Y value is placed one pixel above the area, which fails the bounds test in
            // showCursorFigure and suppresses the horizontal line; a missing X value uses area.x,
            // which still passes, so the vertical line is drawn at the left edge.
            int yPixel = Double.isNaN(yValue) ? area.y - 1 : markerSvr
                .toYPixel(yValue);
            showCursorFigure(xPixel, yPixel);

            // Updated cursor co-ordinates (from value to pixel
            // conversion); a missing value stays missing
            cursor.setXPosition(Double.isNaN(xValue) ? xValue : xPixel);
            cursor.setYPosition(Double.isNaN(yValue) ? yValue : yPixel);
        }
    }

    /**
     * Keeps the values at the centre of the pixel where the mouse placed the cursor, so that it
     * is placed there again when the plot area changes size
     */
    private void holdPixelValues(int xPixel, int yPixel)
    {
        placedXValue = (markerSvr.toXValue(xPixel) + markerSvr.toXValue(xPixel + 1)) / 2;
        placedYValue = (markerSvr.toYValue(yPixel) + markerSvr.toYValue(yPixel + 1)) / 2;
    }

    /**
     * Shows the cursor organel at the specified pixel location
     * 
     * @param xPixel
     * @param yPixel
     */
    private void showCursorFigure(int xPixel, int yPixel)
    {
        Rectangle area = markerSvr.getTargetArea();
        
        int vert = 0;
        int horz = 0;
        // A line or value is shown only for a coordinate inside the plot area; the right and
        // bottom edges are exclusive.
        if ( area.x <= xPixel && xPixel < area.right() )
            vert = getVerticalCursorStyle();
        
        if ( area.y <= yPixel && yPixel < area.bottom() )
            horz = getHorizontalCursorStyle();

        // Nothing is changed when both coordinates fall outside the area, so a previously shown
        // cursor stays where it was.
        if ( vert == 0 && horz == 0 )
            return;

        // Update and show the cursor figure
        cursorFigure.setContext(vert > CURSOR_VALUE, horz > CURSOR_VALUE, xPixel, yPixel);
        cursorFigure.setBounds(area);
        cursorFigure.setVisible(true);
        // Only the values of the coordinates inside the area are shown again below.
        hideLabels();
        ArrayList<AxesProp> apList = null;
        IPane p = markerSvr.getTargetPane();
        IDataProvider dataProvider = p.getDataProvider();
        
        // Whether we are to display the value
        if ( (vert & CURSOR_VALUE) == 0 && (horz & CURSOR_VALUE) == 0 )
            return;
        if (  p.getProperties() instanceof com.ti.dvt.ui.views.core.LineBaseProp )
            apList = (( com.ti.dvt.ui.views.core.LineBaseProp)p.getProperties()).getAxesProps();
        else if (  p.getProperties() instanceof DVTGraphProperty )
            apList =  (( com.ti.dvt.ui.views.core.DVTGraphProperty)p.getProperties()).getAxesProps();
        
        // Pane properties without axes get lines but no value labels.
        if ( apList == null )
            return;

        UnitConversion xunit = null;
        // Only the first horizontal axis supplies a unit conversion, and it is applied to X labels
        // only.
        if ( p instanceof com.ti.dvt.ui.views.core.GraphPane )
            xunit = ((GraphPane) p).horzAxisFigure.get(0).unitConversion;
        else if ( p instanceof DVTGraphPane )
            xunit = ((DVTGraphPane) p).horzAxisFigure.get(0).unitConversion;

        // If this is a relative label display we need to add the previously
        // subtracted range start value
        double x_start_offset = 0.0;
        double y_start_offset = 0.0 ;
        boolean is_relative = false;
        
        // Each axis set uses two labels, X at i * 2 and Y at i * 2 + 1; with the four labels made
        // in connect, at most two axis sets get cursor values, and further axes are skipped.
        for ( int i = 0; i < apList.size() && i < labels.size() / 2; i++ )
        {
            /*-----------------------------------------------------
             * Display VERTICAL ordinate position value
             *-----------------------------------------------------*/
            AxisProp ap = apList.get(i).getXAxis();
            if ( (vert & CURSOR_VALUE) != 0 && ap != null
                && ap.getAllowVisible() )
            {
                double x = Double.NaN;
                x_start_offset = 0.0;
                is_relative = false;
                // When the cursor was placed on a specific axis set (axes "1", "2", ...), its
                // stored position is shown directly instead of being converted from the pixel.
                if ( cursor.getAxes() != null
                    && cursor.getAxes().equals(String.valueOf(i + 1)) )
                    x = cursor.getXPosition();
                else
                {
                    Range r = ap.getRange();
                    is_relative = ap.getRelativeLabel();
                    
                    if (is_relative && r != null)
                    {
                        // x_start_offset and y_start_offset are reset for each axis, so only an
                        // axis with a relative label subtracts its own range start.
                        x_start_offset = r.getCurrent();
                    }
                    // An axis with no range gets no offset and no value.
                    if ( r != null )
                        x = ValuePixel.pixelToValue(xPixel, r.getCurrent(), r
                            .getCurrent()
                            + r.getExtent(), area.x, area.right(), r
                            .getIncreasing(), ap.getScale());
                }
                if ( !Double.isNaN(x) )
                {
                    String s;
                    String displayFmt = ap.getDisplayFormat();
                    int xfieldIndex = 0;
                    if ( p.getProperties() instanceof com.ti.dvt.ui.views.core.LineBaseProp )
                        xfieldIndex = ((LineBaseProp) p.getProperties()).getXFieldIndex();
                    else if ( p.getProperties() instanceof DVTGraphProperty )
                        xfieldIndex = ((DVTGraphProperty) p.getProperties()).getXFieldIndex();
                     
                    if ( xunit != null )
                    {
                        double converted;
                        try {
                            converted = xunit.convert(x - x_start_offset); 
                        } catch (UnitConversion.ConversionException e) {
                            ((Pane)p).uiStatusText = e.getMessage();
                            ((Pane)p).uiIconName = "warning";
                            ((Pane)p).uiStatusVisible = true;
                            ((Pane)p).refreshStatusBarAsync();
                            // On a failed conversion the status bar shows a warning and the value
                            // carried by the exception is used, so a label is still drawn.
                            converted = e.value;
                        }
                        try {
                            s = dataProvider.format(converted,
                                    Double.NaN,
                                    displayFmt, 
                                    ap.getUnit(), 
                                    p.getDataProvider().getFormat(p.getInput()),
                                    xfieldIndex);
                        } catch (UnitConversion.ConversionException e) {
                            ((Pane)p).uiStatusText = e.getMessage();
                            ((Pane)p).uiIconName = "warning";
                            ((Pane)p).uiStatusVisible = true;
                            ((Pane)p).refreshStatusBarAsync();
                            s = e.getStringValue();
                        }
                    }
                    else
                    {
                        try {
                            s = dataProvider.format(x - x_start_offset,
                                                Double.NaN,
                                                displayFmt, 
                                                ap.getUnit(), 
                                                p.getDataProvider().getFormat(p.getInput()),
                                                xfieldIndex);
                        } catch (UnitConversion.ConversionException e) {
                            ((Pane)p).uiStatusText = e.getMessage();
                            ((Pane)p).uiIconName = "warning";
                            ((Pane)p).uiStatusVisible = true;
                            ((Pane)p).refreshStatusBarAsync();
                            s = e.getStringValue();
                        }
                    }
                    displayFmt.startsWith(FmtUtil.SCI);
                    // TBD handle scientific notation

                    // Display this axis' vertical value at the bottom (first
                    // axis) or top of the plot area
                    Label label = labels.get(i * 2);
                    Rectangle rect = labelBounds.get(i * 2);
                    Dimension dim = FigureUtilities.getStringExtents(s, label
                        .getFont());
                    // The first axis set labels its X value at the bottom of the plot area,
                    // further sets at the top; the label sits 3 pixels right of the line.
                    if ( i == 0 )
                        rect.setLocation(xPixel + 3, area.bottom() - dim.height);
                    else
                        rect.setLocation(xPixel + 3, area.y);
                    rect.setSize(dim);

                    // A label that would run past the right edge is flipped to the left of the
                    // line, keeping the same 3-pixel gap: width + 6 moves it from +3 to -(width +
                    // 3).
                    if ( rect.right() > area.right() )
                        rect.translate(-dim.width - 6, 0);

                    label.setBounds(rect);
                    label.setForegroundColor(red);
                    // is_relative is reset for each axis and branch, so it holds the value of the
                    // axis being labelled here.
                    if (is_relative && x_start_offset > 0.0 )
                        s = "+" + s;
                    
                    label.setText(s);
                    label.setVisible(true);
                }
            }

            /*-----------------------------------------------
             * Display Horizontal (Y) Ordinate position value
             *-----------------------------------------------*/
            ap = apList.get(i).getYAxis();
            if ( (horz & CURSOR_VALUE) != 0 && ap != null
                && ap.getAllowVisible() && ap.getRange() != null )
            {
                double y = Double.NaN;
                y_start_offset = 0.0;
                is_relative = false;
                if ( cursor.getAxes() != null
                    && cursor.getAxes().equals(String.valueOf(i + 1)) )
                    y = cursor.getYPosition();
                else
                {
                    Range r = ap.getRange();
                    is_relative = ap.getRelativeLabel();
                    
                    if (is_relative)
                    {
                        y_start_offset = r.getCurrent();
                    }
                    if ( r != null )
                        y = ValuePixel.pixelToValue(yPixel, r.getCurrent(), r
                            .getCurrent()
                            + r.getExtent(), area.y, area.bottom(), r
                            .getIncreasing(), ap.getScale());
                }
                if ( !Double.isNaN(y) )
                {
                    int yfieldIndex = 0;
                    String s;
                    if ( p.getProperties() instanceof com.ti.dvt.ui.views.core.LineBaseProp )
                        yfieldIndex = ((LineBaseProp) p.getProperties()).getYFieldIndex();
                    else if ( p.getProperties() instanceof DVTGraphProperty )
                        yfieldIndex = ((DVTGraphProperty) p.getProperties()).getYFieldIndex();

                    String displayFmt = ap.getDisplayFormat();

                    try {
                        s = dataProvider.format(y - y_start_offset,
                                                Double.NaN,
                                                displayFmt, 
                                                ap.getUnit(), 
                                                p.getDataProvider().getFormat(p.getInput()),
                                                yfieldIndex);
                    } catch (UnitConversion.ConversionException e) {
                        ((Pane)p).uiStatusText = e.getMessage();
                        ((Pane)p).uiIconName = "warning";
                        ((Pane)p).uiStatusVisible = true;
                        ((Pane)p).refreshStatusBarAsync();
                        s = e.getStringValue();
                    }

                    displayFmt.startsWith(FmtUtil.SCI);
                    
                    // Display this axis' horizontal value at the left (first
                    // axis) or right of the plot area
                    Label label = labels.get(i * 2 + 1);
                    // The Y label takes the bounds slot i * 2, the same Rectangle the X label of
                    // this axis just positioned; both labels therefore share one mutable
                    // Rectangle, and the X label's bounds were already copied into it by setBounds
                    // before this overwrite.
                    Rectangle rect = labelBounds.get(i * 2);
                    Dimension dim = FigureUtilities.getStringExtents(s, label
                        .getFont());
                    if ( i == 0 )
                        rect.setLocation(area.x + 3, yPixel + 3);
                    else
                        rect.setLocation(area.right() - dim.width - 3,
                            yPixel + 3);
                    rect.setSize(dim);

                    // A label below the bottom edge is flipped to sit above the horizontal line,
                    // mirroring the X label's flip.
                    if ( rect.bottom() > area.bottom() )
                        rect.translate(0, -dim.height - 6);

                    label.setBounds(rect);
                    if (is_relative && y_start_offset > 0.0 )
                        s = "+" + s;
                    label.setText(s);
                    
                    label.setForegroundColor(red);
                    label.setVisible(true);
                }
            }
        }

    }

    /**
     * Hides the cursor organel
     */
    public void hideCursorFigure()
    {
        cursorFigure.setVisible(false);
        hideLabels();
    }

    private void hideLabels()
    {
        for ( int i = 0; i < labels.size(); i++ )
            labels.get(i).setVisible(false);
        // Sub-cursor labels are hidden and shown together with the cursor labels.
        setSubCursorLabelVisible(false);
    }

    /**
     * Redraw the cursor when the plot area changes size: the area takes the figure's new client
     * area, and the cursor is placed at the values it was placed at.
     */
    void redrawCursorFigure(IFigure source)
    {
        source.getClientArea(markerSvr.getTargetArea());
        String axis = cursor.getAxes();
        hideCursorFigure();
        addMarker(axis, placedXValue, placedYValue);
    }

    int getSubCursorLabelCount()
    {
        if ( subCursorLabels == null )
            return 0;
        else
            return subCursorLabels.size();
    }

    Label getSubCursorLabel(int i)
    {
        if ( subCursorLabels == null )
            return null;
        if ( i < subCursorLabels.size() )
            return subCursorLabels.get(i);
        else
            return null;
    }

    void ensureSubCursorLabelCount(int count)
    {
        // Create the list, if necessary
        if ( subCursorLabels == null )
            subCursorLabels = new ArrayList<Label>();

        // The list is created first so the count below reflects an existing, possibly empty, list.
        int oldCount = getSubCursorLabelCount();
        if ( count == oldCount )
            return;

        Figure targetFigure = markerSvr.getTargetFigure();
        if ( oldCount < count )
        {
            for ( int i = oldCount; i < count; i++ )
            {
                Label label = new Label();
                subCursorLabels.add(label);
                targetFigure.add(label);
            }
        }
        else
        {
            // Labels are removed from the end so the remaining indexes stay valid.
            for ( int i = oldCount; --i >= count; )
            {
                Label label = subCursorLabels.get(i);
                subCursorLabels.remove(i);
                targetFigure.remove(label);
            }
        }

    }

    void removeSubCursorLabels()
    {
        if ( subCursorLabels == null )
            return;
        Figure targetFigure = markerSvr.getTargetFigure();
        for ( int i = 0; i < subCursorLabels.size(); i++ )
            targetFigure.remove(subCursorLabels.get(i));
        subCursorLabels.clear();
    }

    void setSubCursorLabelVisible(boolean value)
    {
        if ( subCursorLabels == null )
            return;
        for ( int i = 0; i < subCursorLabels.size(); i++ )
            subCursorLabels.get(i).setVisible(value);
    }

   

}
