/*
 * Draws a horizontal bar graph in a Draw2D graph pane, in one of three modes picked by comparing
 * the display type with BarProp.barDisplayTypeValues. Index 0 gives one bar per table row. Index 2
 * gives one bar per row that shares a reference-field value. Any other value gives one bar per
 * value field of a single selected row. The data figure maps values to pixels along the default
 * threshold range, and the vertical axis labels the same visible slice of rows or fields that
 * getViewFieldStartEnd computes from the y range. Spin buttons, the toolbar text box and range
 * notifications all go through updateXRangeCurrent, which sets spinIndex and the reference range
 * and then calls refresh. refresh posts an asynchronous UI task that handles hint bits, and
 * updateAutoRange rescans the data for extrema only while autoRangeValid is false.
 */
package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.DvtUIPlugin;
import com.ti.dvt.ui.internal.NumUtil;
import com.ti.dvt.ui.internal.TextContributionItem;
import com.ti.dvt.ui.internal.UIRunnable;
import com.ti.dvt.ui.units.UnitConversion;
import com.ti.dvt.ui.views.AbstractDataProvider;
import com.ti.dvt.ui.views.IDataProvider;
import com.ti.dvt.ui.views.IPane;
import com.ti.dvt.ui.views.ValuePixel;

import java.beans.PropertyChangeEvent;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FigureListener;
import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.FlowLayout;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.ToolbarLayout;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.IWorkbenchHelpSystem;

/**
 * Implements bar graph
 */
class BarPane extends GraphPane
{
    /**
     * In single-row mode this holds the row index being shown; in multi-row mode
     * updateXRangeCurrent stores the reference value truncated to an int here. -1 means nothing is
     * selected, and the multi-row search then falls back to the last row's reference value.
     */
    private int spinIndex = -1;                                             // set spin bar index
    public void setSpinIndex(int index)                                     // set the spin row
    {
        spinIndex = index;
    }
    public int getSpinIndex()                                               // get the spin row
    {
        return spinIndex;
    }
    
    /**
     * Created by fillActionBarsToolBar_deprecated together with the two spin actions.
     * updateXRangeCurrent and changeBarDisplayType call methods on all three, so the toolbar must
     * be filled before either of them runs.
     */
    TextContributionItem    textBox;
    private SpinForward spinForward;
    private SpinBackward spinBackward;
    
    
    /**
     * While true, updateAutoRange returns at once. It is cleared by refresh when hint bit 1 is set
     * and the range is auto, by resetScale, and by the data figure when the visible value span
     * collapses to zero.
     */
    private boolean autoRangeValid = true;                                  // Used to stabilize auto range
    protected AutoRange itemRange = new AutoRange();
    /**
     * Each bar cell takes minorSize + childSpacing pixels below headRoom; with a minor size of 16,
     * row n starts at y = 10 + n * 21.
     */
    private final int childSpacing = 5;                                     // Pixels between fields
    /**
     * -1 means not yet measured. getStateStepMinorSize fills it on demand, and
     * changeBarDisplaySize resets it so the next call measures again.
     */
    private int childMinorSize = -1;                                        // Pixel size of field cells
    /**
     * Line width used by paintMark for marker lines.
     */
    int MARKER_SIZE = 2;                                                    // Marker line size
    /**
     * Offset of the first bar cell, used by the painting code, the label code, the visible-slice
     * calculation and the content-height calculations alike.
     */
    private final int headRoom = 10;                                        // Pixels above the first bar
    
    
    /*
     * Find out all rows with the same bar Field Value. This is used by Multirow
     * display.
     * We pass in bar Field Index and Spin Index as parameter
     * if Spin index is available then it means row value is 
     * provided by the spin index. 
     * If Spin index is not available, we search for rows with same 
     * bar Field Value (bar Field Index) as the last item in the table.
     */
    public static Integer[] getMultiRowItems(Object input, AbstractDataProvider dataProvider,int fieldIndex,int referenceFieldValue)
    {
        // The reference value whose run of rows is collected; it is compared for exact double
        // equality.
        double rowValue = 0;
        

        ArrayList<Integer>   range    = new ArrayList<Integer>();        
        try 
        {
            // The search needs at least one row, because the last row's value is the fallback
            // reference.
            int itemcount = dataProvider.getItemCount (input);
            // For an empty table or a negative field index the result is an empty array.
            if ( fieldIndex >= 0 && itemcount > 0)
            {    
                
                // A negative reference means no spin selection, so the value in the last row's
                // reference field is used instead.
                if( referenceFieldValue < 0 )
                {
                    rowValue = dataProvider.getValue(input, itemcount-1, fieldIndex); 
                } else {
                    rowValue = referenceFieldValue;
                }   
                //find the closest matched row value in the table
                int indexofRowValue = dataProvider.findItem(input,0, itemcount-1, fieldIndex,rowValue);
   
                // Walks back from the found index while the reference value stays equal. The
                // pre-decrement stops either at the first unequal row or at -1, and the increment
                // at the end steps back onto the first row of the run. For values [3,5,5,5,7],
                // reference 5 and a found index of 2, it reads rows 1 and 0, stops at 0, and the
                // run starts at 1.
                double value     = rowValue;
                double nextvalue = value;   
                int firstIndex = indexofRowValue;                  
                while( (nextvalue == value) && (--firstIndex >= 0))
                {
                    nextvalue = dataProvider.getValue(input, firstIndex, fieldIndex);                     
                }
                firstIndex++; // get the previous one
                // Collects rows forward from the run start until a row's value differs from the
                // reference; the start row is added without a check. Continuing the example, rows
                // 1, 2 and 3 are added and row 4 (value 7) ends the loop.
                nextvalue = value;
                
                // fetch the rows with same bar field (row) value
                while(nextvalue == value) 
                {
                    range.add(firstIndex);

                    // Stops at the last table row so the loop never reads past itemcount - 1.
                    if( ((firstIndex+1) < 0) || (firstIndex+1) >= itemcount)
                        break;
                    firstIndex++;
                    value = dataProvider.getValue(input, firstIndex, fieldIndex);
                }
            }
        } catch (Exception e) {
            // Any exception from the provider ends the search; the rows gathered before it are
            // still returned.
            System.out.print("exception");
        }

        // The result holds table row indices in ascending order, or is empty when the search did
        // not run.
        return range.toArray(new Integer[0]);  
    }
    
    
    /*
     * returns the number of rows that will be displayed, when Multirow display
     * is enabled. 
     * We pass in bar Field Index and Spin Index as parameter
     * if Spin index is available then it means row value is 
     * provided by the spin index. 
     * If Spin index is not available, we search for rows with same 
     * bar Field Value (bar Field Index) as the last item in the table.
     */
    public static int getMultiRowItemsCount(Object input, AbstractDataProvider dataProvider,int fieldIndex,int referenceFieldValue)
    {
        // Runs the full row search and keeps only its length, so calling it costs as much as
        // getMultiRowItems.
        return BarPane.getMultiRowItems(input, dataProvider, fieldIndex, referenceFieldValue).length;
    }
    
    /**
     * Legend made of the description figure stacked above a flow of colored labels, one label per
     * marker property, each naming the marker field in its color.
     */
    protected class LegendFigure extends GraphPane.LegendFigure
    {

        Figure colorCodes;
        LegendFigure()
        {
            setLayoutManager(new ToolbarLayout());

            add(createDescriptionFigure());
            
            add(colorCodes = new Figure());

            FlowLayout l = new FlowLayout(true);
            l.setMinorSpacing(10);
            colorCodes.setLayoutManager(l);
        }
  
        protected void doUpdate()
        {
            // Reconciles the color-code labels with the current marker list without rebuilding
            // them: surplus labels are removed from the end, the remaining ones are relabelled in
            // order, and missing ones are appended. With 3 existing labels and 1 marker, labels 2
            // and 1 are removed and label 0 is rewritten.
            super.doUpdate();

            // Color code
            ArrayList<MarkerProp> markProps = getProp().getMarkProps();
            int count = markProps.size();
            int oldCount = colorCodes.getChildren().size();
            int i = oldCount;
            while (--i >= count)
                colorCodes.remove((IFigure)colorCodes.getChildren().get(i));
            int i1 = 0;
            Iterator iter = colorCodes.getChildren().iterator();
            while (iter.hasNext() && i1 < count)
            {
                Label l = (Label)iter.next();
                MarkerProp cp = (MarkerProp)markProps.get(i1++);
                l.setText(cp.getFieldName());
                l.setForegroundColor(cp.getForegroundColor());
            }

            while (i1 < count)
            {
                MarkerProp cp = (MarkerProp)markProps.get(i1++);
                Label l = new Label(cp.getFieldName());
                l.setForegroundColor(cp.getForegroundColor());
                colorCodes.add(l);
            }
        }
    }
    
    /**
     * Paints the bars and marker lines for the rows or fields that the y scroll range makes
     * visible.
     */
    protected class DataFigure extends GraphPane.DataFigure
    {
        
        protected DataFigure()
        {
        }
        
        /* @see GraphPane.DataFigure#supportHorzZoom() */
        public boolean supportHorzZoom()
        {
            // Zoom is turned off in both directions; the value span comes from the threshold range
            // and the row span comes from scrolling.
            return false;
        }
        
        /* @see GraphPane.DataFigure#supportVertZoom() */
        public boolean supportVertZoom()
        {
            return false;
        }
        
        /* paint a marker line for 'markerField' at fieldBase */
        private void paintMark(Graphics graphics, AbstractDataProvider dataProvider, int fieldIndex, Color markColor, int y, ValuePixel vp, int currBar)
        {
            // Get the value of the specified field from the data provider
            double p = dataProvider.getValue(input, currBar, fieldIndex);
            // NaN stands for a null cell, so no marker is drawn for that row.
            if (Double.isNaN(p))
                return;
            // The result is an offset from the client area's left edge, because vp maps values
            // onto 0..width.
            p = vp.valueToPixel(p);
 
            // Use the specified mark color
            if (markColor != null)
                graphics.setForegroundColor(markColor);

            // Draw the marker
            int x = getClientArea().x;
            // Line width and style are saved and put back after drawing, so later bars and markers
            // are not drawn with the marker width.
            int oldSize = graphics.getLineWidth();
            int oldStyle = graphics.getLineStyle();

            graphics.setLineWidth(MARKER_SIZE);
            // A vertical line at the value's pixel position, spanning one bar cell of
            // childMinorSize pixels.
            graphics.drawLine(x + (int)p, y, x + (int)p, y + childMinorSize);
            graphics.setLineWidth(oldSize);
            graphics.setLineStyle(oldStyle);
        }

        /**
         * Paints the bars and the marker lines.
         *
         * @param graphics The Graphics object used for painting
         */
        protected void paintClientArea(Graphics graphics)
        {
            // Every early return below pops this state, and the normal path ends with restoreState
            // and popState, so the scroll translation never leaks into the superclass painting.
            graphics.pushState();

            // Offset by the vertical scroll position
            graphics.translate(0, -(int)getYRange().getScrollModel().getValue());


            // *** Get basic properties ***
            BarProp prop = getProp();
            int x = getClientArea().x; // Get upper left corner of Figure client area
            int y = getClientArea().y;

            Rectangle temp = getClientArea();
            int spinIndex = getSpinIndex();
            
            // *** Get threshold range and return if 0 extent ***
            ThresholdRange valRange = getDefaultRange();
            // A range with no extent cannot be mapped to pixels, so nothing is painted.
            if (valRange.getStart() == valRange.getEnd())
            {
                graphics.popState();
                return;
            }

            if (temp.width == 0)
            {
                graphics.popState();
                return;
            }
            
            // *** Set up ValuePixel conversion utility ***

            double valVisibleStart = valRange.getCurrent();
            
            // With an annotation field chosen, the visible end is multiplied by 1.05 to leave room
            // for the text after each bar. The product covers start plus extent: start 100 and
            // extent 100 give an end of 210.
            double factor =1;
            ArrayList<ChannelProp> valueProps   = prop.getValueProps();
            if(valueProps.size() > 0 )
            {
                if (!(valueProps.get(0).getAnnotationFieldName().equals(valueProps.get(0).getAnnotationFieldNameDefault() )))
                {
                    factor = 1.05; // if there is Amount Unit associated then increase Range extent by 5%
                }    
            }

            double valVisibleEnd   = (valVisibleStart + valRange.getExtent()) * factor;
            // A collapsed visible span marks the auto range as stale, so the next updateAutoRange
            // call rescans the data.
            if (valVisibleStart == valVisibleEnd)
            {
                autoRangeValid = false;
                graphics.popState();
                return;
            }

            // Set up conversion object
            ValuePixel vp = new ValuePixel();
            // The pixel mapping is fixed here, before updateAutoRange runs below, so extrema it
            // finds affect a later paint rather than this one.
            vp.setEnds(valVisibleStart, valVisibleEnd, 0, temp.width, valRange.getIncreasing(), "Linear");

            // *** Paint field bars ***
            AbstractDataProvider dataProvider = getDataProvider();

            // updateAutoRange needs to stabilize
            updateAutoRange (dataProvider, true);

            // In all-rows and multi-rows modes this stays the first value field; single-row mode
            // reassigns it for each bar.
            int barFieldIndex = 0;  
            // Pixel size of a bar cell
            int minorSize = getFieldMinorSize(null);
            
            int fieldStartEnd[] = new int[2];
            // When both flags are false, the pane is in single-row mode.
            boolean AllRows   =  prop.getBarDisplayType().equals(BarProp.barDisplayTypeValues[0]);
            boolean MultiRows =  prop.getBarDisplayType().equals(BarProp.barDisplayTypeValues[2]);
            // Stays empty except in multi-row mode, where it maps each bar position to a table
            // row.
            Integer  MultiRowsData[]      = new Integer[0];
            
            if (!valueProps.isEmpty())
            {
                barFieldIndex = valueProps.get(0).getFieldIndex();  
                int itemCount;
                if (AllRows)
                {
                    // All-rows mode draws one bar per table row.
                    itemCount = dataProvider.getItemCount(input);                    
                }    
                else if(MultiRows) 
                 {
                    // Finds the rows whose reference field matches the spin value, or matches the
                    // last row when spinIndex is -1.
                    MultiRowsData = getMultiRowItems(input,dataProvider,prop.getXFieldIndex(),spinIndex);                  
                    itemCount = dataProvider.getItemCount(input); // get the real item count in the table not multi item count
    
                    // if no spin index is set then automatically use the last row
                    if ( (spinIndex < 0) && (prop.getXFieldIndex() >=0) && (itemCount > 0) )
                    {
                        // With no spin selection, the last row's reference value is pushed through
                        // updateXRangeCurrent, which sets spinIndex and requests a refresh. This
                        // paint already uses the matching rows, because the -1 search above falls
                        // back to the same last row.
                        double rowValue = dataProvider.getValue(input, itemCount-1, prop.getXFieldIndex()); 
                        updateXRangeCurrent(rowValue, true, -1);
                    } 
                    //set ItemCount to multi row item-count
                    itemCount = MultiRowsData.length;
                 }
                 else 
                     itemCount = valueProps.size(); // one bar per value field of the selected row
                  
                
                // Turns the vertical scroll position into the half-open range [start, end) of bar
                // positions that are visible.
                getViewFieldStartEnd(itemCount, fieldStartEnd);
                // y is in content coordinates, because the graphics were translated up by the
                // scroll value.
                y = headRoom + fieldStartEnd[0] * (minorSize + childSpacing);
                // Bars are drawn only when the first value field index is valid and the table has
                // at least one row, whatever the mode.
                boolean recordPresent = false;
                if( AbstractDataProvider.isValidFieldIndex(barFieldIndex) )
                    recordPresent = dataProvider.getItemCount(input) > 0;
                
                if(recordPresent)
                {
                    // Each row steps down one bar, also a row whose null value is skipped.
                    for (int currBar = fieldStartEnd[0]; currBar < fieldStartEnd[1]; currBar++, y += minorSize + childSpacing)
                    {
                        // p stays 0 when the row or field cannot be read, which draws a zero-width
                        // bar.
                        double p = 0;
                        if(AllRows)
                        {
                            // In all-rows mode the bar position is the table row itself.
                            p = dataProvider.getValue(input, currBar, barFieldIndex);
                        }    
                        else if(MultiRows)
                        {
                            // Negative row value is an invalid value
                            if((barFieldIndex >= 0) && (currBar >= 0) && (currBar < MultiRowsData.length) && !(MultiRowsData[currBar] < 0))
                               p = dataProvider.getValue(input, MultiRowsData[currBar], barFieldIndex); 
                        }    
                        // single row
                        else
                        {
                            // In single-row mode each bar is a different value field, read from
                            // the spin row.
                            barFieldIndex = valueProps.get(currBar).getFieldIndex();  
                            // With no spin row, or one beyond the table, the bar value is 0.
                            if ((spinIndex >= 0) && AbstractDataProvider.isValidFieldIndex(barFieldIndex) && (spinIndex < dataProvider.getItemCount(input)))
                                p = dataProvider.getValue(input, spinIndex, barFieldIndex);
                            else
                                p = 0;
                        }

                        // ignore nulls
                        if (Double.isNaN(p))
                            continue;

                        // The above-threshold test comes first, so a value that meets both
                        // thresholds gets the above color. Thresholds apply only with auto
                        // threshold on. With upper 90 and lower 10, a value of 95 uses the above
                        // color and 5 uses the below color.
                        Color newColor;
                        // If auto threshold is on, and value is above (approaches max.)                        
                        if(prop.getAutoThreshold() && (p >= valRange.getUpperThreshold()))
                            newColor = prop.getAboveThresholdColor();
                        // If auto threshold is on and value is below (approaches min.)
                        else if(prop.getAutoThreshold() && (p <= valRange.getLowerThreshold()))
                            newColor = prop.getBelowThresholdColor();
                        // Otherwise, value is 'normal' -- use current field's color 
                        // and not if it is ALL Rows are set to true
                        else if(AllRows || MultiRows)
                            newColor = valueProps.get(0).getForegroundColor();
                        else 
                            newColor = valueProps.get(currBar).getForegroundColor();

                        // Map value to a pixel coordinate
                        double value = p;
                        // From here on p is the bar length in pixels; value keeps the raw number
                        // for the annotation.
                        p = vp.valueToPixel(p);

                        graphics.setBackgroundColor(newColor);
                        // Bar thickness comes from the properties and can be smaller than the
                        // cell, which is the larger of the text height and this size.
                        int barMinorSize = prop.getBarDisplaySizePixel();
                        graphics.fillRectangle(x, y, (int)p, barMinorSize);

                        // draw amount unit if specified

                        int width  = this.getParent().getClientArea().width;  
                        // An annotation is drawn only when the first value field's annotation
                        // field differs from its default name.
                        boolean hasAnnotation = (!valueProps.get(0).getAnnotationFieldName().equals(valueProps.get(0).getAnnotationFieldNameDefault()));
                        if(hasAnnotation) 
                        {
                            int annotationFieldIndex = valueProps.get(0).getAnnotationFieldIndex();
                            IDataProvider.IFormat fmt = getDataProvider().getFormat(input);
                            String annotation;
                            // When the annotation field is the bar field itself, the text shown is
                            // the raw value formatted with the shared NumberFormat.
                            if(annotationFieldIndex == barFieldIndex)
                            {
                                try 
                                {
                                    getDataProvider().format(value, fmt.getDisplayFormat(barFieldIndex));
                                }
                                catch (UnitConversion.ConversionException ce) 
                                {
                                    // A unit conversion failure is reported as a warning in the
                                    // status bar, refreshed asynchronously.
                                    uiStatusText = ce.getMessage();
                                    uiIconName = "warning";
                                    uiStatusVisible = true;
                                    refreshStatusBarAsync();
                                    annotation = (String)ce.getStringValue();
                                }
                                
                                NumberFormat  numFmt =  Pane.getSharedNumberFormat();
                                annotation = numFmt.format(value);
                                

                                
                            }    
                            else
                            { 
                                // Picks the row that supplies the annotation: the mapped row in
                                // multi-row mode, the spin row in single-row mode when one is set,
                                // and otherwise the bar position. With MultiRowsData = [4,5] and
                                // currBar 1, row 5 is used.
                                int annotationRow = MultiRows ? MultiRowsData[currBar] : ((!AllRows && spinIndex >= 0) ? spinIndex : currBar);
                                Object o = dataProvider.getDataField(input, annotationRow, annotationFieldIndex);

                                 try 
                                 {
                                    // The annotation cell is formatted with that field's display
                                    // format.
                                    annotation = (String)getDataProvider().format(o, fmt.getDisplayFormat(annotationFieldIndex));
                                 }
                                 catch (UnitConversion.ConversionException ce) 
                                 {
                                    // On conversion failure the exception's string value is shown
                                    // instead, and a warning goes to the status bar.
                                    uiStatusText = ce.getMessage();
                                    uiIconName = "warning";
                                    uiStatusVisible = true;
                                    refreshStatusBarAsync();
                                    annotation = (String)ce.getStringValue();
                                 }
                            }
                            // The text starts 2 pixels past the bar's end, at the top of the cell.
                            graphics.drawText(annotation, (x + (int)p + 2), y);
                        }
                        
                        /* Draw Break Symbol */
                        if(width < p)
                        {
                            // When a bar runs past the parent's client width, two pairs of
                            // chevrons are drawn in the background color near the right edge to
                            // mark a cut bar. The foreground is then set back to the property's
                            // foreground color.
                            Color originalForeground = prop.getForegroundColor();
                            graphics.setForegroundColor(prop.getBackgroundColor());
                            graphics.drawLine((width - 10), (y+1), (width - 1), (y+barMinorSize/2));
                            graphics.drawLine((width - 10), (y + barMinorSize-1), (width - 1), (y+barMinorSize/2));
                            graphics.drawLine((width - 15), (y+1), (width - 6), (y+barMinorSize/2));
                            graphics.drawLine((width - 15), (y + barMinorSize-1), (width - 6), (y+barMinorSize/2));                        
                            graphics.setForegroundColor(originalForeground);
                       }    
                    }
                }
            }

            // *** Paint marks ***
            // Get a list of all marker properties defined
            ArrayList<MarkerProp> markProps = prop.getMarkProps();

            if (!markProps.isEmpty())
            {
                // Draw a marker line for each defined property
                for (int i = 0; i < markProps.size(); i++)
                {
                    // Get the marker props for the index'th property
                    MarkerProp markProp = markProps.get(i);
                    // The marker's own value field; markers whose field index is invalid draw
                    // nothing.
                    int index = markProp.getFieldIndex(); 
                    
                    // If marking against all rows, dont find rows Against
                    int againstIndex = -99;
                    if ((AllRows) && (MultiRows))
                    {
                        againstIndex = -99;
                    } else {
                        // The mark-against field names the value field a marker belongs to;
                        // single-row mode draws the marker only on that field's bar.
                        againstIndex = markProp.getMarkAgainstFieldIndex();
                    }    
                    
                    // The matching rows are searched again for each marker.
                    if((MultiRows) && (prop.getXFieldIndex() >= 0))
                    {
                        // Find all rows that belong to spin index or the last row of the table                            
                        MultiRowsData = getMultiRowItems(input,dataProvider,prop.getXFieldIndex(),spinIndex);                  
                    }    

                    // Marker drawing restarts at the first visible cell for each marker. This y
                    // adds the client area's top, which the bar loop above does not.
                    y = getClientArea().y + headRoom + fieldStartEnd[0] * (minorSize + childSpacing);

                    // Iterate over the number of displayed fields
                    for (int currBar = fieldStartEnd[0]; currBar < fieldStartEnd[1]; currBar++) 
                    {
                        // Paint the marker if the property index is valid
                        if (AbstractDataProvider.isValidFieldIndex(index))
                        {
                            if (AllRows) 
                            {
                                // In all-rows mode one marker is drawn for each visible row.
                                paintMark(graphics, dataProvider, index, markProp.getForegroundColor(), y, vp, currBar);
                            }
                            else if (MultiRows) 
                            {
                                // In multi-row mode the marker is drawn for the mapped table row,
                                // skipping negative entries.
                                if (  !((currBar < 0 )||(currBar > MultiRowsData.length)) && !(MultiRowsData[currBar] < 0) )
                                    paintMark(graphics, dataProvider, index, markProp.getForegroundColor(), y, vp, MultiRowsData[currBar]);
                            }   
                            else 
                            {
                                // In single-row mode a marker is drawn only on the bar whose value
                                // field matches the mark-against field, and only when a spin row
                                // is selected.
                                if(AbstractDataProvider.isValidFieldIndex(againstIndex) && 
                                   (spinIndex >= 0) &&
                                   (againstIndex == valueProps.get(currBar).getFieldIndex()) )
                                {
                                    paintMark(graphics, dataProvider, index, markProp.getForegroundColor(), y, vp, spinIndex);
                                }    
                            }     
                            // Advances one cell, in step with the bars drawn above.
                            y += minorSize + childSpacing;
                        } // end if                        
                    } // end for Iterate over the number of displayed fields                    
                } // for all Markers                
            }

            // Returns the graphics to the state saved by pushState, dropping the scroll
            // translation before the superclass paints; popState then discards that saved state.
            graphics.restoreState();
            super.paintClientArea(graphics);
            graphics.popState();
        }

    }

    /**
     * Holds one left-aligned label. Whenever the figure moves, the label is resized to the
     * figure's width and 20 pixels of height.
     */
    protected class LabelFigure extends Figure
    {

        Label label;
        LabelFigure(String text)
        {
            // A width of -1 leaves the width to layout, while the height is one bar cell.
            setSize(-1, childMinorSize);
            label = new Label(text);
            label.setLabelAlignment(PositionConstants.LEFT);
            label.setSize(10, childMinorSize);
            add(label);

            addFigureListener(new FigureListener()
            {
                public void figureMoved(IFigure source)
                {
                    label.setSize(source.getSize().width, 20);
                }
            });
        }

    }

    /**
     * The value axis drawn along the bars: a base line, ticks, numbers at spaced ticks and a
     * title. It uses the same 5% annotation stretch as the data figure, so ticks line up with the
     * bar ends.
     */
    protected class HorzAxisFigure extends AxisFigure
    {
        /**
         * @see org.eclipse.draw2d.Figure#paintClientArea(Graphics)
         */
        protected void paintClientArea(Graphics graphics)
        {
            // Grab view information
            ThresholdRange xRange = getDefaultRange();
            // With no threshold range there is nothing to scale.
            if (xRange == null)
                return;

            // Draw a line covering the top of the client area.
            Rectangle area = getValueClientArea(new Rectangle());
            // The base line is drawn before the data check below, so it shows even with no data.
            graphics.drawLine(area.x, area.y, area.right(), area.y);

            // Start of updateAutoRange code 
            AbstractDataProvider dataProvider = getDataProvider();
            // Do nothing if there is no data (yet), since grid lines and numbers
            // will confuse the user
            if (dataProvider instanceof NullData)
                return;

            // updateAutoRange needs to stabilize
            updateAutoRange (dataProvider, true);

            
            // End of updateAutoRange code 
            
            double xVisibleStart;
            double xVisibleEnd;
            
            // The axis repeats the data figure's span calculation, including the 1.05 annotation
            // factor, so both map a value to the same place.
            xVisibleStart = xRange.getCurrent();
            
            double factor =1;
            ArrayList<ChannelProp> valueProps   = getProp().getValueProps();
            if(valueProps.size() > 0 )
            {
                if (!(valueProps.get(0).getAnnotationFieldName().equals(valueProps.get(0).getAnnotationFieldNameDefault() )))
                {
                    factor = 1.05; // if there is Amount Unit associated then increase Range extent by 5%
                }    
            }
                      
            xVisibleEnd   = (xVisibleStart + xRange.getExtent()) * factor;
                        
            if (xVisibleEnd == xVisibleStart)
                return;

            if (area.width == 0)
                return;

            // Set up conversion object
            double step;
            BarProp prop = (BarProp)properties;
            // Unlike the data figure, this mapping produces absolute pixels from area.x to
            // area.right().
            valPixelHelper.setEnds(xVisibleStart, xVisibleEnd, area.x, area.right(), xRange.getIncreasing(), "Linear");

            // Get preference to hide/show RelativeLabel
            boolean relativeLabel = false;
            // With relative labels, every tick after the first shows its offset from the visible
            // start instead of its absolute value.
            relativeLabel = prop.getValueRelative();
            
            step = calculateStep(xVisibleStart, xVisibleEnd, area.x, area.right(),
                xRange.getResolution());
            // The pixel width of one step between adjacent ticks.
            double spacing = Math.abs(valPixelHelper.valueRangeToPixelRange(step));
            
            NumberFormat  numFmt =  Pane.getSharedNumberFormat();
            Font fnt = this.getFont();
            
            // view the max no. of decimals. Append 888 to ensure it is wide enough
            Dimension dim = FigureUtilities.getStringExtents(numFmt.format(relativeLabel ? (xVisibleEnd - xVisibleStart) : xVisibleEnd) + "888",fnt);
            // ticksEveryText is the number of steps between labelled ticks.
            int ticksEveryText =  (int)LINEAR_PROGRESSION[0];
            // ticks starts as a power of ten from NumUtil.calculateOOM applied to the ratio of
            // label width to tick spacing; the ratio is floored at 1.
            int ticks = (int)Math.pow(10.0, NumUtil.calculateOOM(Math.max(1.0, (double)dim.width / spacing)));
            // Tries each progression multiplier times ticks until the label width fits into
            // ticksEveryText * spacing pixels. After the last multiplier, i wraps to -1 and ticks
            // grows tenfold, so the search continues at the next decade. With a label width of 50
            // and spacing of 12, the first product of at least 5 fits (5 × 12 = 60).
            for (int i = 0; i < LINEAR_PROGRESSION.length; i++)
            {

                // Skip the factor-2 step at the current progression index
                if ((LINEAR_PROGRESSION[progressionIndex] == 2) &&  i ==progressionIndex) 
                    continue;
                
                ticksEveryText = (int)LINEAR_PROGRESSION[i] * ticks;
                if (dim.width < ticksEveryText * spacing)
                    break;

                // * 100 -> * 10
                if (i == (LINEAR_PROGRESSION.length - 1))
                {
                    i = -1;
                    ticks *= 10;
                }
                
            }
            // Now find all the grid lines to draw.
            ticks = 0;
            double x;
            
            // The first tick is aligned to the step with NumUtil.adjust before the loop walks up
            // to the visible end.
            xVisibleStart = NumUtil.adjust(xVisibleStart, step);
            // Right edge of the last label drawn; it starts at -1 so the first label can always be
            // placed.
            double right = -1;
            for (x = xVisibleStart; x <= xVisibleEnd; x += step)
            {
                // A tick exactly at the right edge is moved one pixel inside the area so it stays
                // visible.
                double xp = valPixelHelper.valueToPixel(x);

                // Handle edge condition
                if (xp == area.right())
                    xp -= 1;

                // Draw a mark, and possibly a number
                if (ticks % ticksEveryText == 0)
                {
                    // A labelled tick runs from the top down to 6 pixels below the base line;
                    // unlabelled ticks stop 3 pixels below it.
                    graphics.drawLine((int)xp, 0, (int)xp, (area.y + 6));
                    String s;
                    // The first tick keeps its absolute value even in relative mode, so the
                    // offsets have a base.
                    if (relativeLabel && x != xVisibleStart )
                        s = numFmt.format(x-xVisibleStart);
                    else
                        s = numFmt.format(x);
                    
                    // The width is measured before the "+" prefix is added, so centering ignores
                    // the sign.
                    int w = FigureUtilities.getTextWidth(s, fnt);
                    if (relativeLabel && x != xVisibleStart )
                        s = "+" + s;
                    
                    // Centers the label on its tick, then shifts it left if it would run past the
                    // right edge.
                    xp -= w / 2.0f;
                    if ((xp + w) > area.right())
                        xp = area.right() - w;
                    // A label is skipped when it would start before the previous label's right
                    // edge; with a previous edge at 120 and a new start at 115, the label is not
                    // drawn.
                    if (xp > right)
                    {
                        graphics.drawString(s, (int)xp, (area.y + 6));
                        right = xp + w;
                    }
                }
                else
                    graphics.drawLine((int)xp, 0, (int)xp, (area.y + 3));
                ticks++;
            }

            // The title uses the bold italic shared font, and the previous font is restored after
            // drawing it.
            Font oldFont = graphics.getFont();
            Font newFont = getSharedFont(SWT.BOLD | SWT.ITALIC);

            // Display Axis Title
            String title = null;

            
            // The title is built from the first value field's name, then the value axis name, then
            // the unit in parentheses, for example "Size Bytes (KB)".
            if (valueProps.size() > 0)
                title = valueProps.get(0).getFieldName();

            if( !getProp().getValueAxisName().equals(null) )
                title = title + " " + getProp().getValueAxisName();

            String unit = prop.getValueUnit();
            if (unit != null && unit.length() > 0)
            {
                if (title != null && title.length() > 0)
                    title += " (";
                else
                    title += "(";

                title += unit + ")";
            }

            int w = FigureUtilities.getTextWidth(title, newFont);

            // Centered across the axis and placed under the tick labels, one label height below
            // them.
            int xp = (area.right() + area.x - w)/2;
            int yp = (area.y + 6) +  dim.height;  

            graphics.setFont(newFont);
            graphics.drawText(title, xp, yp);       
            graphics.setFont(oldFont);

            super.paintClientArea(graphics); 
        }

        /**
         * @see AxisFigure#getPreferredRoom(int)
         */
        public int getPreferredRoom(int majorHint)
        {
            // If already computed, return preferredRoom result
            if (preferredRoom > 0)
                return preferredRoom;

            // Find the font whose height is needed
            Font fnt = getSharedFont(SWT.NORMAL);
            // The fallback of headRoom - 4 is not stored, so the room is measured again once a
            // usable font exists.
            if (fnt == null || fnt.isDisposed())
                return (headRoom - 4);

            // Calculate preferredRoom
            Dimension dim = FigureUtilities.getStringExtents("0123456789.%Ee-", fnt);
            // room for the tick labels and the axis title, plus padding
            preferredRoom = 2 * dim.height + 6;

            return preferredRoom;
        }
    }

    /**
     * Label axis at the left of the bars. It shows field names in single-row mode and row labels
     * from the bar field in the other modes, plus an optional rotated title.
     */
    protected class VertAxisFigure extends AxisFigure
    {
        /**
         * @see org.eclipse.draw2d.Figure#paintFigure(Graphics)
         */
        protected void paintFigure(Graphics graphics)
        {
            // Without a data format nothing but the background is painted; otherwise a line is
            // drawn at the right edge before the labels.
            super.paintFigure(graphics);
            IDataProvider.IFormat chDesc = getDataProvider().getFormat(input);
            if (chDesc == null)
                return;

            graphics.drawLine(bounds.right() - 1, bounds.y, bounds.right() - 1, bounds.bottom());
            drawLabels(graphics);
        }

        /**
         * Draw labels for a bar graph.
         *
         * @param graphics The Graphics object used for painting
         */
        protected void drawLabels(Graphics graphics)
        {

            // Offset by the vertical scroll position
            graphics.translate(0, -(int)getYRange().getScrollModel().getValue());

            // Get basic properties.
            BarProp prop = getProp();
            // The vertical scroll translation applied above keeps labels aligned with the bars,
            // which are translated the same way in the data figure.
            AbstractDataProvider dataProvider = getDataProvider();

            boolean AllRows   =  prop.getBarDisplayType().equals(BarProp.barDisplayTypeValues[0]);
            boolean MultiRows =  prop.getBarDisplayType().equals(BarProp.barDisplayTypeValues[2]);
            int itemCount = 0;
            
            ArrayList<ChannelProp>  valueProps   = prop.getValueProps();
            Integer   MultiRowsData[]      = new Integer[0];
            
            // In single-row mode each label is a value field name, in the same order as the bars.
            if(!AllRows && !MultiRows)
            {
                itemCount = valueProps.size();
                Font fnt = getFont();
     
                // Paint field names
                 if (itemCount > 0)
                 {
                     // "Ig" measures a full-height line of text, from ascender to descender.
                     Dimension dim = FigureUtilities.getStringExtents("Ig", fnt);
                     int minorSize = getFieldMinorSize(null);
                     // Centers text in a bar cell: a cell of 20 and text of 14 give an offset of
                     // 3.
                     int textOffset = (minorSize - dim.height) >> 1;
                     int fieldStartEnd[] = new int[2];
                     getViewFieldStartEnd(itemCount, fieldStartEnd);

                     int y = headRoom + fieldStartEnd[0] * (minorSize + childSpacing);

                     // Labels start 8 pixels in, moved right by one text height when the rotated
                     // title occupies the left strip.
                     int x = 8;
                     if (yLabelsNeeded())
                         x += dim.height;

                     for (int field = fieldStartEnd[0]; field < fieldStartEnd[1]; field++)
                     {
                         graphics.drawString(valueProps.get(field).getFieldName(), x, y + textOffset );
                         y += minorSize + childSpacing;
                     }  
                 }
            } else {
                
               if (AllRows)
               {
                 itemCount = dataProvider.getItemCount(input);                  
               } else
                if (MultiRows)
                {
                    // Repeats the data figure's multi-row setup so the labels match the bars.
                    int spinIndex = getSpinIndex();
                    MultiRowsData = getMultiRowItems(input,dataProvider,prop.getXFieldIndex(),spinIndex);                  
                    itemCount = dataProvider.getItemCount(input); // get the real item count in the table not multi item count
                    
                    // if no spin index is set then automatically use the last row
                    if ( (spinIndex < 0) && (prop.getXFieldIndex() >=0) && (prop.getXFieldIndex() >= 0) && (itemCount > 0) )
                    {
                        double rowValue = dataProvider.getValue(input, itemCount-1, prop.getXFieldIndex()); 
                        updateXRangeCurrent(rowValue, true, -1);
                    } 
                    //set ItemCount to multi row item-count
                    itemCount = MultiRowsData.length;
                }    
                
               
                    // The bar field supplies each row's label text; -1 means no row labels are
                    // drawn.
                    int labelFieldIndex = getProp().getBarFieldIndex();
                    Font fnt = getFont();
         
                    // Paint row labels
                    if (labelFieldIndex != -1)
                    {
                        Dimension dim = FigureUtilities.getStringExtents("Ig", fnt);
                        int minorSize = getFieldMinorSize(null);
                        int textOffset = (minorSize - dim.height) >> 1;
                        int fieldStartEnd[] = new int[2];
                        getViewFieldStartEnd(itemCount, fieldStartEnd);
    
                        int y = headRoom + fieldStartEnd[0] * (minorSize + childSpacing);

                        int x = 8;
                        if (yLabelsNeeded())
                            x += dim.height;

                        for (int field = fieldStartEnd[0]; field < fieldStartEnd[1]; field++)
                        {      
                            if(AllRows)  
                            {
                                // In all-rows mode the label comes from the bar position's own
                                // row.
                                graphics.drawString(dataProvider.getLabel(input, field, labelFieldIndex), x, y + textOffset );                           
                            } else {
                                  // In multi-row mode the label comes from the mapped row;
                                  // negative entries are skipped.
                                  if( !((field < 0)|| (field > MultiRowsData.length)) && !(labelFieldIndex < 0) && !(MultiRowsData[field]<0)  )
                                      graphics.drawString(dataProvider.getLabel(input, MultiRowsData[field], labelFieldIndex), x, y + textOffset );                           
                             }    
                            // y advances for every position, drawn or not, so labels stay level
                            // with their bars.
                            y += minorSize + childSpacing;
                        }
                    }
            }  
        }

        /**
         * @see org.eclipse.draw2d.Figure#paintClientArea(Graphics)
         */
        protected void paintClientArea(Graphics graphics)
        {
            // Draws the axis title turned a quarter turn counter-clockwise, centered along the
            // axis height.
            Rectangle clientArea = getClientArea();
            Font newFont = getSharedFont(SWT.BOLD | SWT.ITALIC);

            // Display Axis Title
            String title = getProp().getBarFieldAxisName();

            // A unit is appended in parentheses, for example "Row (index)".
            String unit = getProp().getLabelUnit();
            if (unit != null && unit.length() > 0)
            {
                if (title != null && title.length() > 0)
                    title += " (";
                else
                    title += "(";

                title += unit + ")";
            }

            if (title != null && title.length() > 0)
            {
                // After the -90 degree rotation the x coordinate runs up the axis, so the negative
                // x centers the title along the height.
                graphics.rotate(-90);
                graphics.setFont(newFont);
                Dimension dim = FigureUtilities.getStringExtents(title, newFont); 
                graphics.drawText(title, -((clientArea.height + dim.width)/2),-3); 
            }

            // Resets the graphics so the rotation and font do not carry into the superclass
            // painting.
            graphics.restoreState();

            super.paintClientArea(graphics);
        }

        /**
         * True when a title or unit would be drawn; drawLabels and getPreferredRoom then reserve
         * one text height for it.
         */
        boolean yLabelsNeeded()
        {            
            String title = getProp().getBarFieldAxisName();
            String unit = getProp().getLabelUnit();
            if ((title != null && title.length() > 0) ||
                (unit != null && unit.length() > 0))
                return true;
            else
                return false;
        }

        /**
         * @see AxisFigure#getPreferredRoom(int)
         */
        public int getPreferredRoom(int majorHint)
        {
            // Width needed for the widest label, cached in preferredRoom until refresh invalidates
            // it.
            boolean AllRows   =  getProp().getBarDisplayType().equals(BarProp.barDisplayTypeValues[0]);
            boolean MultiRows =  getProp().getBarDisplayType().equals(BarProp.barDisplayTypeValues[2]);
            // If already computed, return preferredRoom result
            if (preferredRoom > 0)
                return preferredRoom;

            // Find the font whose height is needed
            Font fnt = getSharedFont(SWT.NORMAL);
            Font boldItalicFnt = getSharedFont(SWT.BOLD | SWT.ITALIC);

            // No sensible room until the fonts are set up, so return 16 intially
            // Otherwise, as labels are repainted, the value figure grows and grows
            int minSpacing = 16;

            // Until both fonts are ready, 16 is returned without caching, so the axis does not
            // keep growing as labels are repainted.
            if (majorHint == SWT.NONE ||
                fnt == null || fnt.isDisposed() || boldItalicFnt == null || boldItalicFnt.isDisposed())
                return minSpacing;

            // Calculate preferredRoom
            AbstractDataProvider dataProvider       = getDataProvider();
            ArrayList<ChannelProp>  valueProps = null;
            
            int itemCount;
            if (AllRows) 
            {
                itemCount = dataProvider.getItemCount(input);                     
            } else if (MultiRows)
            {
                int spinIndex = getSpinIndex();
                // In multi-row mode the count is the number of matching rows.
                itemCount = getMultiRowItemsCount(input,dataProvider,getProp().getXFieldIndex(),spinIndex);                  
            }
            else {
                valueProps = getProp().getValueProps();
                itemCount = valueProps.size(); 
            }
                
            
            int fieldCount = itemCount;
            int labelFieldIndex = getProp().getBarFieldIndex();

            // Keeps the largest measured label width. In the row modes the labels of rows 0 to
            // count - 1 are measured.
            for (int field = 0; field < fieldCount; field++)
            {
              if (AllRows || MultiRows) 
              {
                 // No label field means there are no row labels to measure.
                 if (labelFieldIndex < 0)
                 {
                     break;
                 } 
                 
                 Dimension dim = FigureUtilities.getStringExtents(dataProvider.getLabel(input, field, labelFieldIndex), fnt);
    
                 if (dim.width > preferredRoom)
                     preferredRoom = dim.width;
                 
                }    
                else  
                      if (valueProps.get(field).getFieldName() != null) 
                      {
                         Dimension dim = FigureUtilities.getStringExtents(valueProps.get(field).getFieldName(), fnt);
                         if (dim.width > preferredRoom)
                             preferredRoom = dim.width;
                      }
            }

            // Adds one title-font text height for the rotated title strip.
            if (yLabelsNeeded())
            {
                Dimension dim = FigureUtilities.getStringExtents("Ig", boldItalicFnt);
                preferredRoom += dim.height;
            }

            if (preferredRoom > 0)
            {
                // Adds 16 pixels of padding: a widest label of 80 with a 14-pixel title gives 110.
                preferredRoom += minSpacing;
                return preferredRoom;
            }
            else
                return minSpacing;
        }
    }
    
    
    /**
     * Toolbar action that moves to the next selection; its tooltip shows the reference range end.
     */
    class SpinForward extends Action
    {
        SpinForward()
        {
            super("Spin Forward");
            setImageDescriptor(DvtUIPlugin.getDefault().getImageRegistry().getDescriptor("spinForward"));
            setToolTipText(getProp().getXRange().getEnd() + "");
        }
        public void run()
        {
            
            BarProp bp = getProp();
            // All-rows mode shows every row, so spinning does nothing.
            if (bp.getBarDisplayType().equals(BarProp.barDisplayTypeValues[0]) )
            {
                return;
            }
            
            if (bp.getBarDisplayType().equals(BarProp.barDisplayTypeValues[2]) )
            {
                // In multi-row mode spinIndex holds a reference value, so the next value is
                // searched for. In single-row mode the next row index is passed as temp, and
                // updateXRangeCurrent ignores it once it reaches the row count.
                updateXRangeCurrent(getSpinIndex() + 1, false, -1);
            } else {
                updateXRangeCurrent(-1.0, false, getSpinIndex() + 1);
            }    
        }
    }
    /**
     * Mirror of SpinForward that steps back; its tooltip shows the reference range start.
     */
    class SpinBackward extends Action
    {
        SpinBackward()
        {
            super("Spin Backward");
            setImageDescriptor(DvtUIPlugin.getDefault().getImageRegistry().getDescriptor("spinBackward"));
            setToolTipText(getProp().getXRange().getStart() + "");
        }
        public void run()
        {
            BarProp bp = getProp();
            if (bp.getBarDisplayType().equals(BarProp.barDisplayTypeValues[0]) )
            {
                return;
            }
            if (bp.getBarDisplayType().equals(BarProp.barDisplayTypeValues[2]) )
            {
                // Multi-row mode searches for the previous reference value; single-row mode passes
                // the previous row index as temp.
                updateXRangeCurrent(getSpinIndex() -1, false, -1);
            } else {
                updateXRangeCurrent(-1.0, false, getSpinIndex() - 1);
            }
        }
    }

    final int getStateStepMinorSize()
    {
        // Measured once and cached: the larger of the text height and the bar size. Text 15 high
        // with bars of 10 gives 15. Without a usable font the bar size is returned and nothing is
        // cached.
        if (childMinorSize <= 0)
        {
            Font fnt = getSharedFont(SWT.NORMAL);
            if (fnt != null && !fnt.isDisposed())
            {
                Dimension dim = FigureUtilities.getStringExtents("Ig", fnt);
                childMinorSize = Math.max(dim.height, getProp().getBarDisplaySizePixel());
            }   
            else
                return getProp().getBarDisplaySizePixel();
        }
        return childMinorSize;
    }

    int getFieldMinorSize(StateFieldProp fieldProp)
    {
        // The argument is not used; every cell has the same minor size.
        return getStateStepMinorSize();
    }

    void getViewFieldStartEnd(int size, int result[])
    {
        // A replacement array stays local, so callers must pass a two-element array to receive the
        // result.
        if (result == null || result.length != 2)
        {
            result = new int[2];
        }

        int minorSize = getFieldMinorSize(null);
        int y = (int)getProp().getYRange().getCurrent();

        // Converts the scroll position into the first visible cell. Current 0 gives (0 - 10) / 20,
        // which truncates to 0.
        int start = (y-headRoom)/(minorSize + childSpacing);
        result[0] = Math.max(start, 0);

        y = (int)(getProp().getYRange().getCurrent() + getProp().getYRange().getExtent());
        // The last cell touched by the bottom of the viewport, plus one, capped at size. Extent
        // 100 with cells of 20 gives (100 - 10) / 20 = 4, so the end is min(5, size).
        int end = (y-headRoom) / (minorSize + childSpacing);  
        result[1] = Math.min(end + 1, size);
    }

    protected void makeListeners()
    {
        super.makeListeners();

        // get hBar/vBar and the ranges
        ScrollBar hbar = rootCanvas.getHorizontalBar();
        ThresholdRange DefRange = getDefaultRange();
        if (hbar != null && DefRange != null)
        {
            // Each scroll bar is tied to its range through a new scroll model and a selection
            // listener.
            DefRange.hookScrollModel(new ScrollModel());   
            hbar.addSelectionListener(new ScrollBarListener(DefRange));
        }

        ScrollBar vbar = rootCanvas.getVerticalBar();
        AutoRange yRange = getYRange();
        if (vbar != null && yRange != null)
        {
            yRange.hookScrollModel(new ScrollModel());
            vbar.addSelectionListener(new ScrollBarListener(yRange));
        }

        // This would trigger the range changes
        dataFigure.addFigureListener(new FigureListener()
        {
            // When the data figure moves or resizes, the y extent becomes its height and the
            // current position follows the scroll bar. The default range is then set to its own
            // values again.
            public void figureMoved(IFigure source)
            {
                getYRange().setExtent(source.getBounds().height);
                getYRange().setCurrent(rootCanvas.getVerticalBar().getSelection(), false);
                getDefaultRange().setAll(getDefaultRange().getStart(),
                       getDefaultRange().getEnd(),              
                       getDefaultRange().getExtent(),           
                       getDefaultRange().getCurrent());
              
            }
        });
    }

    /*
     * @see GraphPane#hookHelpSystem(IWorkbenchHelpSystem)
     */
    protected void hookHelpSystem(IWorkbenchHelpSystem helpSys)
    {
        // Uses the pane's help context when one is set, otherwise the one based on the title.
        BarProp p = getProp();

        String s = null;
        if (p != null)
            s = p.getPaneHelpContext();
        if (s == null || s.length() == 0)
            s = p.paneHelpContextBasedOnTitle();

        helpSys.setHelp(getControl(), s);
    }

    ThresholdRange getDefaultRange()
    {
        Object x = getProperties();
        // Returns null whenever the properties are not a BarProp.
        return x instanceof BarProp ? ((BarProp)x).getDefaultRange() : null;
    }

    AutoRange getXRange()
    {
        Object x = getProperties();
        return x instanceof BarProp ? ((BarProp)x).getXRange() : null;
    }

    AutoRange getYRange()
    {
        Object x = getProperties();
        return x instanceof BarProp ? ((BarProp)x).getYRange() : null;
    }

    /**
     * Update the SWT scroll bar
     *
     * @param sm The scrollbar model.
     */
    void updateScrollBar(ScrollBar bar, ScrollModel sm)
    {
        // The bar is hidden when the whole content fits: a minimum of 0, a maximum of 300 and an
        // extent of 400 hide it.
        if (sm.getMaximum() - sm.getMinimum() <= sm.getExtent())
            bar.setVisible(false);
        else
        {
            bar.setValues(sm.getValue(), sm.getMinimum(), sm.getMaximum(), sm.getExtent(),
                    sm.getStepIncrement(), sm.getPageIncrement());
            bar.setVisible(true);
        }
    }
    
    /* @see GraphPane#createLegendFigure() */
    protected GraphPane.LegendFigure createLegendFigure()
    {
        return new BarPane.LegendFigure();
    }
   
 
    /*
     * @see Pane#fillActionBarsToolBar(IToolBarManager)
     */
    public void fillActionBarsToolBar(IToolBarManager manager)
    {
        // adds the spin buttons and the row text box of the one-row and multiple-row modes
        fillActionBarsToolBar_deprecated(manager);
        // Find and Filter are taken off the toolbar after it is filled.
        manager.remove("Find");
        manager.remove("Filter");
    }

    public void fillActionBarsToolBar_deprecated(IToolBarManager manager)
    {
        // New spin actions and a new text box are created on each call, replacing the references
        // the other methods use.
        spinForward  = new SpinForward();
        spinBackward = new SpinBackward();
        
        manager.add(spinBackward);
        
        // The text box action parses the typed text as a Double and moves to that reference value;
        // all-rows mode and an empty table ignore it.
        textBox = new TextContributionItem(new Action(){
            public void run()
            {
                BarProp bp = getProp();
                if (bp.getBarDisplayType().equals(BarProp.barDisplayTypeValues[0]) )
                {
                    return;
                }
                int itemCount = getDataProvider().getItemCount(input);
                if (itemCount <= 0 )
                    return;

                updateXRangeCurrent(new Double(textBox.getControl().getText()).doubleValue(), false, -1);
            }
        });
        
        // The text box starts with the current spin index, or empty when none is set.
        if(spinIndex >=0)
            textBox.setValue(Double.toString(spinIndex));
        else
            textBox.setValue("");
        manager.add(textBox);
        manager.add(spinForward);

        super.fillActionBarsToolBar(manager);

        // The spin controls are enabled only for display types 1 and 2, the single-row and
        // multi-row modes.
        if ((!(getProp().getBarDisplayType().equals(BarProp.barDisplayTypeValues[1])))
            &&
           (!(getProp().getBarDisplayType().equals(BarProp.barDisplayTypeValues[2]))))
        {       
            if (!textBox.isEnabled())
                textBox.getControl().setEnabled(false);

            spinForward.setEnabled(false);
            spinBackward.setEnabled(false);
        } else {
                if (!textBox.isEnabled())
                    textBox.getControl().setEnabled(true);
                
                spinForward.setEnabled(true);
                spinBackward.setEnabled(true);
        } 
       
    }

    protected GraphPane.DataFigure createDataFigure()
    {
        BarPane.DataFigure fig = new BarPane.DataFigure();
        // The data figure scrolls horizontally with the default threshold range and vertically
        // with the y range.
        fig.connectRange(getDefaultRange(), getYRange());
        return fig;
    }

    protected ArrayList<AxisFigure> createHorzAxisFigure()
    {
        ArrayList<AxisFigure> result = new ArrayList<AxisFigure>(1);

        HorzAxisFigure fig = new HorzAxisFigure();
        fig.setHorizontal(true);

        ThresholdRange xRange = getDefaultRange();
        // The default range is marked as supporting auto ranging before it is attached to the
        // axis.
        xRange.supportAuto = true;
        if (xRange != null)
            fig.connectRange(xRange, null);

        result.add(fig);

        return result;
    }

    protected ArrayList<AxisFigure> createVertAxisFigure()
    {
        ArrayList<AxisFigure> result = new ArrayList<AxisFigure>(1);

        VertAxisFigure fig = new VertAxisFigure();
        fig.setHorizontal(false);

        BarProp prop = getProp();
        Range yRange = prop.getYRange();

        // Restrict to data minor size
        int h = getDataMinorSizeOrRow();
        // The y range spans the whole content height h with an extent of h and the position at 0;
        // updateXRange then loads the reference extrema.
        yRange.setAll(0, h, h,  0);
        updateXRange();
        fig.connectRange(null, yRange);

        result.add(fig);

        return result;
    }

    int getDataMinorSizeOrRow()
    {
        BarProp prop = getProp();
        int h;
         
        // All-rows and multi-rows modes size the content by the table's row count; single-row mode
        // sizes it by the number of value fields.
        if ((prop.getBarDisplayType().equals(BarProp.barDisplayTypeValues[0]))
                || 
           (prop.getBarDisplayType().equals(BarProp.barDisplayTypeValues[2])))
            h = getDataMinorSize();
        else // barDisplayTypeValues[1]
            h = getDataMinorSizeRow();    
        
        return h;
    }

    int getDataMinorSize()
    {
        AbstractDataProvider dataProvider = getDataProvider();
        int itemCount = dataProvider.getItemCount(input);

        // 8 rows with cells of 16 give 10 + 21 × 8 = 178 pixels.
        return headRoom + (getFieldMinorSize(null) + childSpacing) * itemCount;
    }

    int getDataMinorSizeRow()
    {
        ArrayList<ChannelProp> valueProps   = getProp().getValueProps();
        int itemCount = valueProps.size(); 

        return headRoom + (getFieldMinorSize(null) + childSpacing) * itemCount;
    }

    protected void connectMarkerService()
    {
    }
    
    protected int[] getDefaultTopFormWeights()
    {
        // Top form weights of 20 and 80.
        return new int[] {20, 80};
    }
   

    public Class<? extends PaneProp> getPropClass()
    {
        return BarProp.class;
    }
    public BarProp getProp()
    {
        return (BarProp)properties;
    }

    /*
    * @see java.beans.PropertyChangeListener#propertyChange(PropertyChangeEvent)
    */
    public void propertyChange(PropertyChangeEvent evt)
    {
        // Sends each property change to a refresh hint: 1 recalculates, 4 is the legend, 8 the
        // data, 16 the horizontal axis, 32 the vertical axis, and -1 means everything. For example
        // 24 repaints the data and the horizontal axis.
        String propName = evt.getPropertyName();
        Object source = evt.getSource();

        BarProp bp = getProp();

        ThresholdRange r = getDefaultRange();      
        // These scroll models are compared against the event source further down.
        ScrollModel xsm = r != null ? r.getScrollModel() : null;

        Range x = getYRange();
        ScrollModel ysm = x != null ? x.getScrollModel() : null;

        if (propName.equals("aboveThresholdRGB") ||
            propName.equals("belowThresholdRGB") ||
            propName.equals("barFieldName")  || 
            propName.equals("valueProps") || 
            propName.equals("thresholdAuto") ||
            propName.equals("fieldName")     ||   
            propName.equals("xFieldName")
            )
        {
            refresh(-1);
        }
        else if(propName.equals("anotationFieldName"))
        {
              refresh(24);
        }
        else if (propName.equals("barDisplaySize"))
        {
            // recalc size of bars
            changeBarDisplaySize((String)bp.getBarDisplaySize());
            // A new bar size clears the cached cell size and resizes the y range before repainting
            // the data and the vertical axis.
            refresh(40);
        }
        else if (propName.equals("barDisplayOrientation"))
        {
            changeBarDisplayOrientation((String)bp.getBarDisplayOrientation());
            refresh(8);
        }
        else if (propName.equals("barDisplayStyle"))
        {
            changeBarDisplayStyle((String)bp.getBarDisplayStyle());
            refresh(8);
        }
        else if (propName.equals("barDisplayType"))
        {
            // Changing the mode also clears the spin selection, because an index from one mode
            // means something else in another.
            changeBarDisplayType((String)bp.getBarDisplayType());
           
            // reset the index
            setSpinIndex(-1);
            refresh(-1);
        }
        else if(propName.equals("barFieldAxisName") || propName.equals("labelUnit"))
        {
            refresh(32);
        }
        else if(propName.equals("valueAxisName") || propName.equals("valueUnit") || propName.equals("valueRelative"))
        {
            refresh(16);
        }
        else if (source == getXRange())
        {
            if ("rangeChange".equals(propName))
            {
                // Repaints, then forwards a RangeChange that carries only the new current value,
                // with NaN for start and end.
                refresh(25);
                notifyRangeChange(new PropertyChangeEvent(this, "rangeChange", null,
                        new RangeChange(Double.NaN, Double.NaN, ((RangeChange)evt.getNewValue()).getCurrent())));
            }
        }
        else if (source == getDefaultRange() || (source  instanceof ThresholdRange) )
        {
            // Bounds and thresholds repaint the data and the horizontal axis; switching auto on
            // also recalculates. Every event from a threshold range is forwarded to range
            // listeners.
            if ("start".equals(propName) ||
                "end".equals(propName) ||
                "upperThreshold".equals(propName) ||
                "lowerThreshold".equals(propName))            
            {
                refresh(24);
            }
            else if("auto".equals(propName) && evt.getNewValue().equals(Boolean.TRUE))
                refresh(9);
            notifyRangeChange(evt);
        }
        else if (propName.equals("markProps") || (source instanceof MarkerProp))
        {
            refresh(12);
        }
        else if (source == xsm)
        {
            // A scroll model change updates its SWT scroll bar, then repaints the data with the
            // axis that scrolled.
            updateScrollBar(rootCanvas.getHorizontalBar(), xsm);
            refresh(24);
        }
        else if (source == ysm)
        {
            updateScrollBar(rootCanvas.getVerticalBar(), ysm);
            refresh(40);
        }
        else
            super.propertyChange(evt);
    }
    /*
     * Moves the reference (x) range to a new row when the user presses a spin
     * button, enters a value or another view changes the range.
     * If index is true, range is first taken as the row index to show.
     * If temp is negative, the first row whose reference field equals range is
     * searched; otherwise temp is used as the row index.
     */
    void updateXRangeCurrent(double range,boolean index, int temp)
    {
        // Does nothing on an empty table or when temp is at or beyond the row count.
        int refIndex = getProp().getXFieldIndex();                 /* x (to, displayToField)  */
        AutoRange ref = getProp().getXRange();  // reference range
    
        // if no rows in the table then then skip the snap
        if((getDataProvider().getItemCount (input)  <= 0))
            return;
        
        if (temp >= getDataProvider().getItemCount (input) )
            return;
        
        // With index true, range is first used as a row index: it becomes spinIndex, and that
        // row's reference value becomes the range's current value. Processing then continues below
        // with range unchanged.
        if (index)  // set previous and next tool tip
        {   
            int spinIndex = (int)range;
            setSpinIndex(spinIndex);
            ref.setCurrent(getDataProvider().getValue(input, (int)spinIndex, refIndex), true);
            spinBackward.setToolTipText(getProp().getXRange().getStart() +"");
            spinForward.setToolTipText(getProp().getXRange().getEnd() + "");
            textBox.setValue(range + "");
        } 
        
        int SearchedIndex = 0;
           
        // With a negative temp, range is searched as a value. It is then replaced by the value in
        // the found row (using the absolute index), and the index walks back to the first row of
        // that value's run.
        if( temp < 0 )
        {   // find the first row with the same reference field value
            SearchedIndex = getDataProvider().findItem(input,0, getDataProvider().getItemCount (input)-1, refIndex,range);
            range = getDataProvider().getValue(input, Math.abs(SearchedIndex), refIndex);  
            int firstIndex = SearchedIndex;
            // get the previous one with same field
            double nextvalue = range;
            while( (nextvalue == range) && (--firstIndex >= 0))
            {
                nextvalue = getDataProvider().getValue(input, firstIndex, refIndex); 
            }
            firstIndex++; // get the previous one
            SearchedIndex = firstIndex;
        } else {
            // Otherwise temp is the row itself, and a negative range is replaced by that row's
            // reference value.
            SearchedIndex = temp;
            if (range < 0)
                range = getDataProvider().getValue(input, Math.abs(SearchedIndex), refIndex);
        }    
        
        // Multi-row mode stores the reference value as spinIndex, truncated and made positive (7.9
        // becomes 7); the other modes store the row index.
        if ((getProp().getBarDisplayType().equals(BarProp.barDisplayTypeValues[2]))) 
            setSpinIndex(Math.abs((new Double(range)).intValue()));
        else
            setSpinIndex(Math.abs(SearchedIndex));
        
        // Moves the reference range, updates the tooltips and the text box, then refreshes with
        // 121: recalculate, data and both axes.
        ref.setCurrent(range, true);
        
        spinBackward.setToolTipText(getProp().getXRange().getStart() +"");
        spinForward.setToolTipText(getProp().getXRange().getEnd() + "");
        textBox.setValue(range + "");
        refresh(121);
    }
            
    /** Finds the min and max of the reference field over all records and applies them to the x range */
    public void updateXRange()
    {
        // Does nothing on an empty table or an invalid reference field.
        int refIndex = getProp().getXFieldIndex(); // x (to, displayToField)  
        AbstractDataProvider dp = getDataProvider();   
        int count = dp.getItemCount(input);
        if ((count <= 0) || (!AbstractDataProvider.isValidFieldIndex(refIndex)))  
            return; 
        
        double min = dp.getValue(input, 0, refIndex);
        double max = dp.getValue(input, 0, refIndex);
        double newVal = dp.getValue(input, 0, refIndex);
        for (int i = 0; i < count; i++)
        {
            newVal = dp.getValue(input, i, refIndex);
            // Scans every row for the minimum and maximum of the reference field: [5, 2, 9] gives
            // 2 and 9. Both are stored in the x range with extent and current set to 0.
            if (newVal <= min)
                min = newVal;
            else if (newVal > max)
                max = newVal;
        }       
        
        getXRange().setAll(min, max, 0, 0);
        
    }
    private void changeBarDisplayType(String barDisplayType) 
    {
        // The content height depends on the mode, so the y range is reset before the spin controls
        // are switched on or off.
        resetVertRange();
        
        if((barDisplayType.equals(BarProp.barDisplayTypeValues[1])) ||
            (barDisplayType.equals(BarProp.barDisplayTypeValues[2])))
        {
            textBox.getControl().setEnabled(true);
            spinForward.setEnabled(true);
            spinBackward.setEnabled(true);
        }else{
            textBox.getControl().setEnabled(false);
            spinForward.setEnabled(false);
            spinBackward.setEnabled(false);
        }    
    }
    private void resetVertRange() 
    {
        // reset pixel range
        int h = getDataMinorSizeOrRow();
        // Only a changed content height resets the y range, with the extent capped at the new
        // height and the position back at 0. A height of 178 with an extent of 300 gives an extent
        // of 178.
        if (h != getYRange().getEnd() )
            getProp().yRange.setAll(0, h, Math.min(h, getProp().yRange.getExtent()),  0);
    }
    private void changeBarDisplayStyle(String barDisplayStyle) 
    {
    }

    private void changeBarDisplayOrientation(String barDisplayOrientation) 
    {
    }

    private void changeBarDisplaySize(String barDisplaySize) 
    {
        // force recalculation of childMinorSize
        childMinorSize = -1;
        // Clears the cached cell size so it is measured again with the new bar size, then resizes
        // the y range.
        getStateStepMinorSize();
        resetVertRange();
    }
    
    
    
    /**
     * Data listener that turns provider events into refreshes.
     */
    private class DataListener extends PaneDataListener
    {  
        DataListener(IPane p)
        {
            super(p);
        }
        
        protected void doUpdate()
        { 
            super.doUpdate();
            // A data update refreshes recalculation, data and both axes.
            BarPane.this.refresh(121);
        }
        public void onNewFormat(IDataProvider.IFormat fmt)
        {
            // A new format can change field indices, so everything is refreshed, including the
            // field index table.
            BarPane.this.refresh(-1);
        }

        public void onUpdate(Object ref, int iRecord, int hint)
        {
            // Hint 4 only changes the status bar.
            if (hint == 4)
            {
                refreshStatusBarAsync();
                return;
            }

            // Only handle new record(s)
            if (iRecord >= 0 &&
                hint != 3 &&
                hint != 2 &&
                hint != 1)
                return;   
            
            // Events reach this point only for a negative record or hints 1 to 3. For those hints
            // in the single-row and multi-row modes, the spin selection is cleared and the
            // reference extrema are recomputed.
            if ((hint == 3) 
                    || (hint == 2) 
                    || (hint == 1))
            {
                   if (getProp().getBarDisplayType().equals(BarProp.barDisplayTypeValues[1]) ||
                           (getProp().getBarDisplayType().equals(BarProp.barDisplayTypeValues[2])))
                   {
                       setSpinIndex(-1);
                       updateXRange();
                   }
            }
             
            
            // Refresh the graph and richtext
            if (!canUpdate())
                return;
            // While a refresh is still pending, the update is queued for one refresh period
            // instead of running now.
            if (refreshPending > 0)
            {
                queueUpUpdateTask(getRefreshPeriod());
                return;
            }
            
            doUpdate();
            
        }

        public void onReset()
        {
            // A reset clears the markers of the measureMark contributor when a marker service
            // exists.
            if(getMarkerService() == null)
                return;
            
            MarkerContributor mc = (MarkerContributor)getMarkerService().getMarkerContributor("measureMark");
            if( mc != null )
                mc.resetMarkers();
        }
      
    }

    /*
     * @see Pane#registerInputListener()
     */
    protected void registerInputListener()
    {
        // The listener is created once and reused; each call registers it for the current input.
        if (dataListener == null)
            dataListener = new BarPane.DataListener(this);
        getDataProvider().registerListener(input, dataListener);
    }

    /**
     * Refresh the visual representation.
     *
     * @param hint bit-wise OR of 1 (recalculate), 4 (legend), 8 (data),
     * 0x10 (horizontal axis) and 0x20 (vertical axis), or -1 for everything
     */
    protected void refresh(final int hint)
    {
    	// -1 also updates the property's field index table and becomes 61, which sets all five
    	// bits.
    	int tmp = hint;
        if (tmp == -1)
        {
            getProp().updateFieldIndex(); // Refresh the (field) index table
            tmp = 61;
        }
        final int hintMask = tmp;
        // refreshPending starts as the full mask; bits are cleared for parts that are skipped, and
        // the queue logic in onUpdate waits while any remain.
        refreshPending = hintMask;

        // Dont bother running if the display is null
        Display display = PlatformUI.getWorkbench().getDisplay();
        if (display == null || display.isDisposed())
            return;
        
        // The work runs later on the UI thread, so this method can be called from data threads.
        display.asyncExec(new UIRunnable(getControl()){
        	protected void doRun()
            {
                // Recalculating only invalidates the auto range; the next paint rescans it, and
                // the horizontal axis is marked pending.
                if ((hintMask & 1) != 0)
                {
                    refreshPending &= ~1;
                    // Invalidate the auto range
                    if (getDefaultRange().getAuto())
                    {
                        autoRangeValid = false;
                        refreshPending |= 0x10;
                    }
                }

                if ((hintMask & 4) != 0)
                    legendFigure.update();

                // Parts that are not showing are not repainted, and their pending bit is cleared.
                if ((hintMask & 8) != 0)
                {
                    // only ask for repaint if it is visible
                    if (dataFigure.isShowing())
                        ((BarPane.DataFigure)dataFigure).repaint();
                    else
                        refreshPending &= ~8;
                }

                if ((hintMask & 0x20) != 0)
                {
                    AxisFigure f = vertAxisFigure.get(0);
                    if (f.isShowing())
                    {
                        // The vertical axis first updates the content height, then drops its
                        // cached width so labels are measured again.
                        int h = getDataMinorSizeOrRow();
                        if (h != getYRange().getEnd())
                            getYRange().setEnd(h);

                        // invalidate the preferred room
                        f.invalidatePreferredRoom();
                        f.revalidate();
                        f.repaint();
                    }
                    else
                        refreshPending &= ~0x20;
                }

                if ((hintMask & 0x10) != 0)
                {   
                    AxisFigure f = horzAxisFigure.get(0);
                    if (f.isShowing())
                        f.repaint();
                    else
                        refreshPending &= ~0x10;
                }
            }});
    }

    /*
     * @see IRangeChangeNotifier.IRangeChangeListener#rangeChange(Object,
     *      PropertyChangeEvent)
     */
    public void rangeChangeNotified(PropertyChangeEvent event)
    {
        // All-rows mode ignores range changes from other views.
        if (getProp().getBarDisplayType().equals(BarProp.barDisplayTypeValues[0]) )
        {
            return;
        }
        
        // This should not happen, but just in case, check to prevent
        // infinite recursive loop
        if (event.getSource() == this)
            return;

        Range xRange = null;
        if (properties instanceof BarProp)
            xRange = getXRange();
        if (xRange == null)
            return;

        // Handle a range range notification
        if (event.getPropertyName().equals("rangeChange"))
        {
            // Get RangeChange object
            RangeChange chg = (RangeChange)event.getNewValue();

            // Aligns the reference range to the given value. Centering on 100 with an extent of 40
            // sets current to 80; left alignment uses 100; right alignment uses 60.
            if (!Double.isNaN(chg.getAlignValue()))
            {
                // get updated range start, end, and extent
                double c = Double.NaN;

                if (chg.getAlignment() == SWT.CENTER)
                {
                    c = chg.getAlignValue() - xRange.getExtent() / 2.0;
                }
                else if (chg.getAlignment() == SWT.LEFT)
                {
                    c = chg.getAlignValue();
                }
                else if (chg.getAlignment() == SWT.RIGHT)
                {
                    c = chg.getAlignValue() - xRange.getExtent();
                }

                if(!Double.isNaN(c))
                    xRange.setCurrent(c, true);
            }
            else if (!Double.isNaN(chg.getZoomFactor()))
            {
                // Zoom requests scale the reference range.
                xRange.expand(chg.getZoomFactor(),  chg.getRelativeZoom(), true);
            }
            // case of spin buttons for MultiRows mode and spin by index
            else if (!Double.isNaN(chg.getCurrent()) && !Double.isNaN(chg.getExtent()))
            {
                    // A bare current value is treated as a reference value and moved to with a
                    // search.
                    updateXRangeCurrent(chg.getCurrent(), false, -1);
            }        
            else if (!Double.isNaN(chg.getCurrent()) )
            {
                    updateXRangeCurrent(chg.getCurrent(), false, -1);
            }
            // case of select a bookmark
            if (!Double.isNaN(chg.getMarkerValue()))
            {
                // A bookmark's marker value is also moved to by searching for it.
                double sel = chg.getMarkerValue();  
                updateXRangeCurrent(sel, false, -1);
            }
             
        }
    }
          

     // @see Pane#resetScale()
     
    public void resetScale()
    {
        // Only need to recalc auto on data range, but not on current
        autoRangeValid = false;
        // Forces a rescan now, then recalculates and repaints the data.
        updateAutoRange(getDataProvider(), true);
        
        refresh(9);
    }

    /**
     * Helper routine to update maximum, minimum, and default range values from
     * the data.
     *
     * @param dataProvider dataProvider for this Pane
     * @param alignCurExtent Ensure that the extent Offset is wholly inside the
     * range
     */
    void updateAutoRange(AbstractDataProvider dataProvider, boolean alignCurExtent)
    {
        // data range data structure, they should be kept in one data structure
        // to help any refactoring
        double bex[] = new double[2];
        
        // Recomputes the value axis extrema only when invalidated, the table has rows and at least
        // one value or marker field exists.
        if (autoRangeValid)
            return;
        
        // if no rows in the table, then update auto range is not necessary
        if(dataProvider.getItemCount(input) <= 0)
            return;
        
        BarProp prop = getProp();
        
        if(prop.getValueProps().size() <= 0  && prop.getMarkProps().size() <= 0 )
        {
            return; 
        }
        
        ThresholdRange xRange = getDefaultRange();
        
        int itemStart = 0;   
        int itemEnd = 0;
        Integer multiRowsData[] = null;
        
        boolean AllRows   =  prop.getBarDisplayType().equals(BarProp.barDisplayTypeValues[0]);
        boolean MultiRows =  prop.getBarDisplayType().equals(BarProp.barDisplayTypeValues[2]);
        
        if (AllRows)
        {
            // All-rows mode scans from the first visible row to the last table row; multi-row mode
            // does the same over the matching rows.
            getViewFieldStartEnd(dataProvider.getItemCount (input), itemStartEnd);
            itemStart = itemStartEnd[0];
            itemEnd   = dataProvider.getItemCount (input);
            
        }    
        else if (MultiRows)
        {
            int spinIndex = getSpinIndex();
            multiRowsData = getMultiRowItems(input,dataProvider,getProp().getXFieldIndex(),spinIndex);
            int itemCount = multiRowsData.length;
            getViewFieldStartEnd(itemCount, itemStartEnd);
            itemStart = itemStartEnd[0];
            itemEnd   = itemCount;                          
        }
        else {   
            // Single-row mode only checks here that some value field is visible; the scan below
            // reads just the spin row.
            getViewFieldStartEnd(prop.getValueProps().size(), itemStartEnd);
            itemStart = itemStartEnd[0];
            itemEnd   = itemStartEnd[1];
        }
        
        if (itemStart >= itemEnd)
            return;
        
        // clear buffer
        bex[0] = 0;
        // The minimum starts at 0, so the range always includes zero. A NaN maximum means no value
        // has been found yet.
        bex[1] = Double.NaN; 
        
        // Search through each field for min and max value
        ArrayList<ChannelProp> channelProps = prop.getValueProps();
        int channelCount = channelProps.size();         
        
        ArrayList<MarkerProp> markerProps = prop.getMarkProps();
        int markerCount = markerProps.size();
        
        if ((!AllRows) && (!MultiRows))
        {
            int itemCount           = dataProvider.getItemCount(input);
            // Single-row mode scans only when the spin row exists, reading all value and marker
            // fields from that row.
            if (spinIndex >= 0 && spinIndex < itemCount)
            {
                channelCount = channelProps.size();
                updateHelper(channelProps, channelCount, 0 ,1, dataProvider, false, true, null, bex);
                // marked field
                updateHelper(markerProps, markerCount, 0, 1, dataProvider, false, false, null, bex);
            }
        } else {
            // only the first value field is shown for all rows and multi rows
            if (channelCount > 1 )
                channelCount = 1;
            
            updateHelper(channelProps, channelCount, itemStart, itemEnd, dataProvider, true, true, multiRowsData, bex);
            // marked field
            updateHelper(markerProps, markerCount, itemStart, itemEnd, dataProvider, true, false, multiRowsData, bex);
        }
        
        // No values found
        if (Double.isNaN(bex[1]))
            return;

        // Adds 5% of the span above the maximum: values up to 80 with a minimum of 0 give extrema
        // of 0 and 84.
        double x = (bex[1] - bex[0]) * 0.05;
        
        // set threshold range start and end, considering the item we have there.  
        xRange.setExtrema(bex[0], bex[1] + x, true);

        // The range stays valid until something invalidates it again, which keeps repeated paints
        // from rescanning.
        autoRangeValid = true;
    }
    /*
     * General method to support finding min/max in all properties
     * 
     * Parameters:
     * valueProps or markerProps
     * count - number of list fields 
     * itemStart, itemEnd - Start and End of the row
     * dataProvider
     * AllRows - flag indicating state of list rows boolean
     *    AllRows = display all rows
     *    false -  display selected row
     * ValueProp - flag indicating a type of property types fields (either value or mark field)   
     * rows - in multi row display the matching rows, which itemStart and itemEnd index; else null
     * 
     * double bex - find min, max values and set them to the 
     *                    given data structure bex[0], bex[1] (must set bex[1] to NaN before the call)
     *                
     */
    private void updateHelper(ArrayList <?> CMProps,int count, int itemStart, 
            int itemEnd, AbstractDataProvider dataProvider, boolean AllRows, boolean ValueProp, Integer rows[], double bex[])
    {
        // Widens bex in place with the values of the given fields over rows itemStart to itemEnd.
        ChannelProp cp;
        MarkerProp mp;
        double s = bex[0];
        double e = bex[1];
        int fieldIndex;
        
        for (int channel = 0; channel < count; channel++)
        {
            if(ValueProp)
            {
                cp = (ChannelProp)CMProps.get(channel);               
                fieldIndex = cp.getFieldIndex();
            }else {
                mp = (MarkerProp)CMProps.get(channel);
                fieldIndex = mp.getFieldIndex();
            }
            
            // Participate in the autoRange only if the field is
            // valid.
            if (!AbstractDataProvider.isValidFieldIndex(fieldIndex))
                continue;
            
            for (int i = itemStart; i < itemEnd; i++)
            {
                // In row mode, a position maps through rows when a mapping is given and is used
                // directly otherwise; in single-row mode the spin row is read every time.
                double y = dataProvider.getValue(input, AllRows?(rows != null ? rows[i] : i):getSpinIndex(), fieldIndex);
                if (Double.isNaN(y))
                    continue;
                // The first non-NaN value seeds the maximum, replacing the NaN that means nothing
                // was found.
                if (Double.isNaN(e))
                    e = y;
                
                
                if (y < s)
                    s = y;
                if (y > e)
                    e = y;
            }
        }
        // The widened bounds are written back, so the marker scan continues from the value scan's
        // result.
        bex[0] = s;
        bex[1] = e;
    }

    /**
     * Does nothing; jumping to a bookmark goes through rangeChangeNotified instead.
     */
    public void jump2BookMark( Double  rowIndex)
    {
    }
    

    }
