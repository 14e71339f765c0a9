package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.DvtUIPlugin;
import com.ti.dvt.ui.views.AbstractDataProvider;
import com.ti.dvt.ui.views.IDataDecorator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.GC;

/**
 * Line chart pane whose figure draws each channel as a connected, discrete or spike line.
 */
public class LinePane extends LineBasePane {

    /************************************************
     * DataFigure (inner class)
     ************************************************/
    protected class DataFigure extends GraphPane.DataFigure {

        // Job running this drawing, if any; told after each record so it can show partial results
        DrawingJob drawingJob = null;

        /**
         * Per-channel drawing state. Records that land on the same X pixel are merged into one
         * column. xp0 is that column and yp0 the first Y pixel seen in it. ypMin, ypMax and ypLast
         * are the smallest, largest and latest Y pixel. first stays true until the series has its
         * first point.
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
            ArrayList<ChannelProp> fieldProps = prop.getChannelProps(true);
            // With no channels there is nothing to draw.
            if (fieldProps.size() == 0) return;
            ArrayList<String> lineNames = new ArrayList<String>(fieldProps.size());
            for (ChannelProp cp : fieldProps) {
                lineNames.add(cp.getFieldName());
            }

            // Only the first axes set is used for the pixel mapping.
            AxesProp ap = getProp().getAxesProps().get(0);

            //---------------------------------------------------------------//
            // Prepare axis' ValuePixel helpers for drawing.
            //---------------------------------------------------------------//
            if (endRefreshListener != null) {
                final Range xRange = ap.getXAxis().getRange();
                final Range yRange = ap.getYAxis().getRange();

                // A zero extent leaves the axis with no span to spread over the client area, so a
                // single-valued axis is widened to 1.0. This is only done while endRefreshListener
                // is set.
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
            
            int fieldIndex = prop.getYFieldIndex();
            int xp, yp;
            double x;
            double y;
            LinePane.DataFigure.PointListInfo pointListInfo = new LinePane.DataFigure.PointListInfo();
            int autodiscoverFieldIndex = prop.getChannelColumnDetectIndex();
            String key = null;
            Object[] record = null;

            String drawAs = getProp().getDrawAs();
            // drawAs is matched against these exact strings. Any other value draws a plain
            // connected line without markers.
            boolean drawMarkers = drawAs.equals("Connected line with markers") || drawAs.equals("Discrete line with markers");
            boolean drawDiscrete = drawAs.equals("Discrete line") || drawAs.equals("Discrete line with markers");

            if (dataProvider.isInputSupported(input)) {
                try {
                    // One record array is created and refilled for every row. It stays null if the
                    // input is not supported or creation throws.
                    record = dataProvider.getFormat(input).createRecord();
                } catch (IllegalAccessException | InstantiationException e) {
                }
            }

            // One PointListInfo per channel name, created when the channel's first in-range record
            // is met.
            HashMap<String, LinePane.DataFigure.PointListInfo> pointMap = new HashMap<String, LinePane.DataFigure.PointListInfo>();

            for (int i = itemStart; i < itemEnd; i++) {

                if (monitor.isCanceled()) {
                    return;
                }
                // One work unit per record, whether or not the record is drawn.
                monitor.worked(1);

                if (drawingJob != null)
                    drawingJob.drawPartial();

                // Read the current row; its channel detect column tells which line it belongs to
                dataProvider.getDataRecord(input, i, record);

                // A NaN X or Y means the record has no plottable value, so it is skipped.
                x = getDataProvider().convertToDouble(record[xFieldIndex]);
                if (Double.isNaN(x))
                    continue;

                y = getDataProvider().convertToDouble(record[fieldIndex]);
                if (Double.isNaN(y))
                    continue;

                Object v;
                // Rows with no channel value, or a value that names no channel, belong to no line
                // and are skipped.
                if (record[autodiscoverFieldIndex] == null)
                    continue;
                v = record[autodiscoverFieldIndex].toString();
                if (!lineNames.contains(v))
                    continue;

                //---------------------------------------------------------------//
                // Add the point to the series in the map associated to the legend value
                //---------------------------------------------------------------//
                key = v.toString();
                if (!pointMap.containsKey(key)) {
                    pointMap.put(key, new LinePane.DataFigure.PointListInfo());
                }
                pointListInfo = pointMap.get(key);

                //---------------------------------------------------------------//
                if (monitor.isCanceled()) {
                    return;
                }

                // The pixel is cast to int and then clamped so far off-screen points stay drawable
                // toward the right side. A pixel of 2,500,000 becomes 10,000 and one of -3,000,000
                // becomes -10,000. Values from -1,000,000 to 1,000,000 pass unchanged.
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

                // Records are not plotted one by one. All records on one X pixel collapse to at
                // most four points, so the point count is bounded by the width in pixels, not by
                // the record count.
                if (!pointListInfo.first) {
                    if (pointListInfo.xp0 != xp) {
                        // Moved to a new X pixel: close the column of the previous X pixel
                        if (drawDiscrete && pointListInfo.pointList.size() > 0) {
                            // In discrete mode each new point is preceded by one at its X and the
                            // previous point's Y, so the line steps across and then up or down.
                            // Going from (10,50) to (12,30) first adds (12,50).
                            Point lastPoint = pointListInfo.pointList.getLastPoint();
                            pointListInfo.pointList.addPoint(pointListInfo.xp0, lastPoint.y);
                        }
                        // The finished column is emitted as first, smallest, largest and last Y
                        // pixel, skipping any equal to the first. Y pixels 50, 20, 80, 40 on
                        // column x give (x,50), (x,20), (x,80), (x,40). Ending on the last value
                        // makes the next column connect from where the data left off.
                        pointListInfo.pointList.addPoint(pointListInfo.xp0, pointListInfo.yp0);

                        int[] pxy = pointListInfo.pointList.toIntArray();
                        if (pxy.length > 4)
                        {
                            // Flush the collected line once it holds more than two points

                            if (monitor.isCanceled()) {
                                return;
                            }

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
                            // The list restarts at the column's first point so the next polyline
                            // joins the one just drawn.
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

                        // The current record opens a new column, so every tracker restarts at its
                        // Y pixel.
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
                        // A larger pixel value is lower on screen, since SWT Y grows downward.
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
                    // -1 means the channel has no earlier record, and the series then starts at
                    // this record. input must be an IDataDecorator for the cast.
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

                // first is already false for every record that reaches here. The current column's
                // points are appended after each record, so the list ends at the latest record
                // when the loop finishes.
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
                // Channels are drawn in channel-property order, so a later channel paints over an
                // earlier one where they overlap.
                if (monitor.isCanceled()) {
                    return;
                }
                //-------------------------------------------------------------------//
                // Set the color of this series and draw it
                //-------------------------------------------------------------------//
                String k = c.getFieldName();
                this.setColor(graphics, k);

                PointList p;
                // A channel with no in-range records gets an empty list and goes through the
                // fewer-than-two-points branch.
                if (pointMap.containsKey(k)) {
                    pointListInfo = pointMap.get(k);
                    p = pointListInfo.pointList;
                }
                else
                    p = new PointList();

                if (p.size() < 2) {
                    // Too few points in range: draw from the previous record before
                    // the range to the next record after it
                    // First point
                    PointList pList = new PointList(2);
                    // pList holds only neighbours outside the range. A lone in-range point is not
                    // added to it. If neither neighbour exists the polyline is empty, and with one
                    // neighbour it is a single point.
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

                    // The neighbour line replaces normal drawing for this channel.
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
         * Applies the matching channel's colour and line width: 2 when toggled, else 1. A key that
         * matches no channel leaves the GC's colour and width as they were.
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
            boolean first = true;
            int xp, yp;
            int xp0 = Integer.MIN_VALUE;
            // Start below the bottom line. The value is replaced by the first record before any
            // spike is drawn.
            int yp0 = yBottom + 1;
            int autodiscoverFieldIndex = prop.getChannelColumnDetectIndex();
            Object v;
            String key = null, colname;
            // A detect index of -2 turns channel filtering off, so every record is drawn for this
            // field.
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
                    // A record with a null channel value is not filtered out and is drawn for
                    // every channel.
                    if (v != null) {
                        // Skip records that belong to another channel
                        if (!key.equals(v.toString()))
                            continue;
                    }
                }

                // Unlike the connected line, spike pixels are not clamped.
                xp = (int) xValPixelHelper.valueToPixel(x);
                yp = (int) yValPixelHelper.valueToPixel(y);

                if (!first) { // Not first

                    // On the same column the smallest Y pixel is kept, which is the highest point
                    // on screen. Y pixels 40, 25, 60 on one column give a single spike from 25
                    // down to yBottom.
                    if (xp0 == xp) {
                        if (yp0 > yp) {
                            yp0 = yp;
                        }
                    }
                    else {
                        // Draw the spike of the previous X pixel down to the bottom
                        if (graphics == null || graphics.isDisposed())
                            return; // Operation canceled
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
            // A column's spike is only drawn when the X pixel changes, so the last column is drawn
            // here. If no record passed the filters, nothing is drawn.
            if (!first){
                if (graphics == null || graphics.isDisposed())
                    return; // Operation canceled
            	graphics.drawLine(xp0, yp0, xp0, yBottom);
            }
        }
    }
}
