package com.ti.dvt.ui.views.core;
import com.ti.dvt.ui.views.AbstractDataProvider;
import com.ti.dvt.ui.views.IDataDecorator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.swt.graphics.GC;

/**
 * A LinePane displays a set of data items as connected or discrete points.
 * The specific behavior (connected points, discrete points, discrete points
 * with markers, etc.) depends on the value of LineProp.drawAs.
 */
public class LinePane extends LineBasePane {

	/**
	 * These start at the opposite extremes, so the first finite value compared replaces them.
	 */
	private double[] max = new double[] { -Double.MAX_VALUE, -Double.MAX_VALUE };
	private double[] min = new double[] { Double.MAX_VALUE, Double.MAX_VALUE };
	
	protected class DataFigure extends GraphPane.DataFigure {
		
		DrawingJob drawingJob = null;
        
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
                 * lo starts above hi, so hasRange() stays false until update() has seen at least
                 * one value.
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
                        // Without a watermark both indices stay -1, so update(Object[]) does
                        // nothing.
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
                        // After this call lo and hi both equal init.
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
                 * Converts the record's lower and upper watermark fields to y pixels and adds both
                 * to the range. Nothing changes if either index is negative or either value is
                 * NaN, which leaves hasRange() false after a reset().
                 */
                void update(Object[] record) {
                        if (!isFieldIndexValid())
                                return;
                        double _yLo = LinePane.this.getDataProvider().convertToDouble(record[fieldIndexLo]);
                        double _yHi = LinePane.this.getDataProvider().convertToDouble(record[fieldIndexHi]);
                        if (Double.isNaN(_yLo) || Double.isNaN(_yHi))
                                return;
                        // The int cast truncates the pixel value toward zero.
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
                        // This is false only while no value has been seen since the last reset().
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

                // The capacity is capped at 10000 points however wide the item range is. When the
                // range is small, this is also the limit at which the inner loop hands over to the
                // tail.
                int size = itemEnd - itemStart;
                if (size > 10000)
                        size = 10000;
                PointList pointList = new PointList(size);

                int fieldIndex = fp.getFieldIndex();

                // When the GC is null or disposed the method returns true, the same value it
                // returns when something was drawn.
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
                // The field's own drawAs setting wins, except when it equals the default; in that
                // case the pane-wide setting applies.
                String drawAs = fp.getDrawAs().equals(fp.getDrawAsDefault())
                        ? LinePane.this.getProp().getDrawAs() : fp.getDrawAs();
                boolean drawMarkers = drawAs
                        .equals("Connected line with markers") || drawAs.equals("Discrete line with markers");
                final boolean drawDiscrete = drawAs.equals("Discrete line")
                        || drawAs.equals("Discrete line with markers");
                boolean drawn = false;
        		if (graphics == null || graphics.isDisposed()) return true;
                		// A toggled field is drawn with a line width of 2 pixels instead of 1.
                		if (fp.getToggle()) {
                        graphics.setLineWidth(2);
                }
                else {
                        graphics.setLineWidth(1);
                }
                Watermark wm;
        		Object[] record = null;
                if (dataProvider.isInputSupported(LinePane.this.input)) {
                        try {
                                record = dataProvider.getFormat(LinePane.this.input).createRecord();
                        }
                        catch (IllegalAccessException | InstantiationException e) {
                        }
                }
                AbstractDataProvider.ROI roi = dataProvider.getROI(LinePane.this.input);
                // The range matches the loop below: it starts one item early unless itemStart is
                // 0.
                roi.setRange((itemStart > 0) ? itemStart - 1 : 0, itemEnd - 1);
                roi.setFields(xFieldIndex,fieldIndex);
                wm = new Watermark(fp);
                // The loop starts one record before itemStart, which lets the line enter from the
                // left edge. i advances by the ROI window, so the records inside a window are not
                // read one by one.
                for (int i = (itemStart > 0) ? itemStart - 1 : 0; i < itemEnd; ) {
                    // The inner loop stops at itemEnd or once the list reaches size. The tail
                    // below then emits the pending column and draws, and the outer loop resumes
                    // from the same i.
                    for (; i < itemEnd && pointList.size() < size; i += roi.getWindow()) {
                    								
                    								// On cancel, the method reports only whether an
                    								// earlier chunk was already drawn.
                    								if(monitor.isCanceled())
                    									return drawn;
                    								
                    								monitor.worked(1);
                        
                    								if(drawingJob!=null)
        		        										drawingJob.drawPartial();

                    										dataProvider.getDataRecord(LinePane.this.input, i, record);
                                double x = LinePane.this.getDataProvider().convertToDouble(record[xFieldIndex]);
                                                                // A record whose x or y converts to NaN is skipped
                                                                // without changing the pending column.
                                                                if (Double.isNaN(x))
                                        continue;
                                double y = LinePane.this.getDataProvider().convertToDouble(record[fieldIndex]);
                                                                if (Double.isNaN(y))
                                        continue;
                                // A huge or infinite pixel value saturates the int cast at
                                // Integer.MIN_VALUE or MAX_VALUE. Anything beyond one million is
                                // pulled back to plus or minus 10000, which keeps it off-screen
                                // but drawable. Values between 10000 and one million pass through
                                // unchanged, so 3e9 becomes 10000 while 500000 stays 500000.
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
                                // The reset is needed because the watermark must cover only the
                                // current record's fields, not a running range across records.
                                wm.reset();
                                wm.update(record);

                // Records that map to the same pixel column are folded into one column. When x
                // moves to a new column, the previous column is emitted as its first y, then min,
                // max and last, skipping any that equal the first y. For example, y pixels 5, 9,
                // 2, 7 at one x give the points (x,5), (x,2), (x,9), (x,7).
                if (!first) {
                                        if (xp0 != xp) {
                                                if (drawDiscrete) {
                                                        // In discrete mode every emitted point is preceded
                                                        // by (xp0, previous y), so the line steps
                                                        // horizontally and then vertically instead of
                                                        // running diagonally. Within one column this adds a
                                                        // zero-length segment.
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
                // The watermark widens the min and max of the column now held in xp0, which is the
                // current record's column, so that column's span covers the record's lower and
                // upper watermark values.
                if (wm.hasRange()) {
                                        ypMin = Math.min(ypMin, wm.getLo());
                                        ypMax = Math.max(ypMax, wm.getHi());
                                }
                                
                // The list is flushed once it holds more than 20 points, and the last point is
                // kept so that the next batch continues from it without a gap. Markers are drawn
                // for every point in the batch, including the step corner points.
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

                                        // If no point was accepted since the last flush, there is
                                        // no pending column to emit.
                                        if (first) {
                                                continue;
                                        }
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

                                // This extends the line past the visible range toward the next
                                // record, so the curve reaches the right edge instead of stopping
                                // at the last visible point. Any failure is printed and swallowed,
                                // so the visible part is still drawn.
                                try {
                                        /*
                                         * Find the next record to draw the line to. When the
                                         * data is flagged as already sorted, the next 5 indices
                                         * are checked first; if one of them holds a valid field,
                                         * no search for the next record is done.
                                         */
                                        int nextRecordIndex = -1;
                                        boolean eliminateBinarySearch = false;
                                        // For sorted data, up to 5 indices after itemStartEnd[1]
                                        // are probed for a valid y field. The first hit is used
                                        // directly and the x-based lookup is skipped.
                                        if (LinePane.this.getProp().getAlreadySorted()) {
                                                int count = LinePane.this.getDataProvider().getItemCount(LinePane.this.getInput());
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
                                        if (!eliminateBinarySearch) {
                                                if (LinePane.this.itemStartEnd[1] < dataProvider.getItemCount(LinePane.this.input)) {
                                                        double x1 = dataProvider.getValue(LinePane.this.input,
                                                                LinePane.this.itemStartEnd[1], xFieldIndex);
                                                        // The x value is cast to long before the lookup, so
                                                        // any fractional part is dropped.
                                                        nextRecordIndex = LinePane.this.getDataProvider()
                                                                .findNextRecord((IDataDecorator) LinePane.this.input, xFieldIndex, (long) x1);
                                                } else {
                                                        nextRecordIndex = -1;
                                                }
                                        }
                                        // Index 0 is treated the same as "not found" here.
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
                                
                                // A single point produces no polyline, so a marker is forced to
                                // keep it visible.
                                if (pointList.size() == 1){
                                    drawMarkers = true;
                                }else{
                                    if (graphics == null || graphics.isDisposed()) return true;
                                    graphics.drawPolyline(pointList.toIntArray());
                                }
                                
                                drawn = true;
                                if (drawMarkers) {
                                                                // Unlike the flush above, this marks every point
                                                                // left in the list, including the point carried over
                                                                // from the previous flush.
                                                                int[] tmp = pointList.toIntArray();
                                        for (int t = 0; t < tmp.length; t+=2){
                                                        		if (graphics == null || graphics.isDisposed()) return true;
                                                                    graphics.drawOval(tmp[t] - 2, tmp[t + 1] - 2, 4, 4);                                          
                                                                                                        }
                                                                }
                                
                                // The last point is kept, and first is set back to true, so the
                                // next chunk of the outer loop begins a new column and joins on
                                // from where this chunk ended.
                                final org.eclipse.draw2d.geometry.Point lastPoint = pointList.getLastPoint();
                                pointList.removeAllPoints();
                                pointList.addPoint(lastPoint);
                                first = true;
                			    		}
        				                
                                return drawn;
        }

      class PointListInfo {
              PointList pointList = new PointList();
              int xp0 = Integer.MIN_VALUE;
              int yp0 = Integer.MIN_VALUE;
              int ypMin = Integer.MIN_VALUE;
              int ypMax = Integer.MIN_VALUE;
              int ypLast = Integer.MIN_VALUE;
              boolean first = true;
      }

}

}
