/*
 * Draws a state graph in which each channel is a horizontal row, and a colored bar shows which
 * state value the channel held from one data item to the next along the X axis. The pane builds
 * its own data, legend and vertical-axis figures. DataFigure.paintFigure reads items from the data
 * provider and draws them through drawStates and drawGrid, while VertAxisFigure draws channel
 * names using the same row geometry (getIndicatorRoom, getFieldMinorSize, fieldSpacing,
 * getViewFieldStartEnd). Property and data events reach propertyChange and DataListener, which
 * call refresh, and refresh schedules the repaint on the UI thread with a hint mask. Vertical
 * scrolling lives in the Y range, which makeListeners ties to the canvas scrollbar.
 */
package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.DvtUIPlugin;
import com.ti.dvt.ui.internal.DropDownAction;
import com.ti.dvt.ui.internal.FmtUtil;
import com.ti.dvt.ui.internal.UIRunnable;
import com.ti.dvt.ui.views.AbstractDataProvider;
import com.ti.dvt.ui.views.HandlerRegistry;
import com.ti.dvt.ui.views.IDataProvider;
import com.ti.dvt.ui.views.IPane;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FigureListener;
import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.FlowLayout;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.ToolbarLayout;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.IWorkbenchHelpSystem;

public class StatePane extends LineBasePane {

    /**
     * Paints the channel rows. It shares pane state with the outer class: the assistant,
     * regFont/smallFont, fieldSpacing and the row-size helpers.
     */
    protected class DataFigure extends GraphPane.DataFigure {

        /**
         * Registers a state value not yet known for the category through the assistant. Callers
         * treat a non-null result as a new value and then set newState, which later triggers a
         * legend and axis update.
         */
        StateValueProp autoDetectState(StateProp prop, String stateCategory, Object state) {
            StateValueProp svp = assistant.addStateValue(prop, stateCategory, state);
            return svp;
        }

        /**
         * Draws one non-discrete segment in the channel row at yp, from xp1 to xp2, and can draw a
         * solid connector from transitionFrom when that point lies on another row. If no
         * color-scheme color is passed, the state value's own color is used. A null color from
         * both sources draws nothing.
         */
        private void drawState(Graphics graphics, Rectangle ca, int xp1, int yp, int xp2,
                StateValueProp svp,
                boolean visible, Point transitionFrom, String text, Color color) {
            if (color == null) {
                color = svp.getColor();
            }
            if (color != null) {
                // Clamps to [ca.x - 1, ca.right()]. For example, with ca.x = 0 and right = 500,
                // xp1 = -40 becomes -1 and xp1 = 900 becomes 500. Off-screen segment ends
                // therefore never turn into huge pixel coordinates.
                int x1 = Math.min(Math.max(xp1, ca.x - 1), ca.right());
                // The connector is only drawn when the remembered end point is on a different y,
                // so consecutive segments in one row are not joined by a redundant line.
                if (transitionFrom != null && transitionFrom.y != yp) {
                    graphics.setForegroundColor(color);
                    graphics.setLineStyle(SWT.LINE_SOLID);
                    int tx = Math.min(Math.max(transitionFrom.x, ca.x - 1), ca.right());
                    graphics.drawLine(tx, transitionFrom.y, x1, yp);
                }
                if (visible) {
                    graphics.setBackgroundColor(color);
                    int x2 = Math.min(Math.max(xp2, ca.x - 1), ca.right());
                    int width = Math.max(x2 - x1, 1);
                    setSmallFont(graphics);
                    FontMetrics f = graphics.getFontMetrics();
                    // Both flags are false here, so the bar is a rectangle barMinorSize pixels
                    // high and the label is drawn starting at the bar's lower edge.
                    boolean inside = false;
                    boolean polygon = false;
                    int height;
                    if (inside) {
                        height = f.getHeight();
                    } else {
                        height = barMinorSize;
                    }
                    if (polygon) {
                        PointList p = new PointList();
                        p.addPoint(x1, yp + height / 2);
                        p.addPoint(x1 + height / 4, yp);
                        p.addPoint(x1 + width - height / 4, yp);
                        p.addPoint(x1 + width, yp + height / 2);
                        p.addPoint(x1 + width - height / 4, yp + height);
                        p.addPoint(x1 + height / 4, yp + height);
                        graphics.fillPolygon(p);
                    } else {
                        // When clamping leaves x2 at or before x1, width was forced to 1, and the
                        // one-pixel mark is shifted one pixel left. For example, x1 = x2 = 500 at
                        // the right edge draws at 499.
                        if (width == 1 && x2 - x1 < 1) {
                            x1--;
                        }
                        graphics.fillRectangle(x1, yp, width, height);
                    }
                    if (!inside || width - 2 * height / 4 > f.getAverageCharWidth()) {
                    	int start_text_y;
                    	int start_text_x;
                        if (inside) {
                            start_text_y = yp;
                            if (polygon) {
                                start_text_x = x1 +
                                        (width - 2 * height / 4 - f.getAverageCharWidth() * text.length()) / 2
                                        + height / 4;
                            } else {
                                start_text_x = x1 + (width - f.getAverageCharWidth() * text.length()) / 2;
                            }
                            graphics.pushState();
                            Rectangle cliprect = new Rectangle(x1, start_text_y, width, f.getHeight());
                            graphics.clipRect(cliprect);
                            graphics.popState();
                        } else {
                            start_text_y = yp + height;
                            start_text_x = x1;
                        }
                        graphics.drawString(text, start_text_x, start_text_y);
                    }
                    // setSmallFont switched the graphics to the small font, so the font captured
                    // at that time is restored for whatever is drawn next.
                    if (regFont != null) {
                        graphics.setFont(regFont);
                    }
                }
            }
        }

        /**
         * Discrete variant: each state value has its own sub-row at ypBase + yp1, where yp1 is
         * that value's step offset within the channel. A light-gray vertical line at x2 joins the
         * old step to the next step yp2. Transition lines are dotted instead of solid. The label
         * is drawn one font line below the bar, whether or not the bar itself is visible.
         */
        private void drawDiscreteState(Graphics graphics, Rectangle ca, int ypBase, int xp1, int yp1,
                int xp2, int yp2, StateValueProp svp, boolean visible, Point transitionFrom, String text,
                Color color) {
            if (color == null) {
                color = svp.getColor();
            }
            if (color != null) {
                int x1 = Math.min(Math.max(xp1, ca.x - 1), ca.right());
                int x2 = Math.min(Math.max(xp2, ca.x - 1), ca.right());
                if (transitionFrom != null && transitionFrom.y != ypBase + yp1) {
                    graphics.setForegroundColor(color);
                    graphics.setLineStyle(SWT.LINE_DOT);
                    int tx = Math.min(Math.max(transitionFrom.x, ca.x - 1), ca.right());
                    graphics.drawLine(tx, transitionFrom.y, x1, ypBase + yp1);
                }
                if (visible) {
                    graphics.setForegroundColor(ColorConstants.lightGray);
                    graphics.setLineStyle(SWT.LINE_SOLID);
                    // A negative offset means the state was hidden or unknown, so no step
                    // connector is drawn to or from it. Equal offsets need no connector either.
                    if (yp1 >= 0 && yp2 >= 0 && yp1 != yp2) {
                        graphics.drawLine(x2, ypBase + yp1, x2, ypBase + yp2);
                    }
                    graphics.setBackgroundColor(color);
                    graphics.fillRectangle(x1, ypBase + yp1, Math.max(x2 - x1, 1), barMinorSize);
                }
                graphics.setForegroundColor(getProp().getForegroundColor());
                if (text != null && text.length() > 0) {
                    setSmallFont(graphics);
                    FontMetrics f = graphics.getFontMetrics();
                    graphics.drawString(text, x1 + 1, ypBase + yp1 + f.getHeight());
                    if (regFont != null) {
                        graphics.setFont(regFont);
                    }
                }
            }
        }

        protected DataFigure() {
            super();
        }

        @Override
        public boolean supportHorzZoom() {
            return true;
        }

        @Override
        public boolean supportVertZoom() {
            return false;
        }

        /**
         * Paint order: base figure, then the state rows, indicators and markers shifted up by the
         * Y scroll value, then the grid. restoreState removes the shift before the marker service
         * draws in unscrolled coordinates, and popState undoes the pushState.
         */
        @Override
        protected void paintFigure(Graphics graphics) {
            super.paintFigure(graphics);
            StateProp prop = getProp();
            TimeSeqRange xRange = prop.getXRange();
            xRange.getItemStartEnd(itemStartEnd);
            Rectangle clientArea = getClientArea();
            double xVisibleStart = xRange.getCurrent();
            double xVisibleEnd = xVisibleStart + xRange.getExtent();
            // An empty X span or a zero-width area gives nothing to map to pixels, and setEnds
            // returning false is treated the same way.
            if (xVisibleStart == xVisibleEnd || clientArea.width == 0) {
                return;
            }
            // Sets up the value-to-pixel mapping that drawStates, the grid code and the
            // indicator/marker drawing all use for this paint.
            if (!xValPixelHelper.setEnds(xVisibleStart, xVisibleEnd,
                    clientArea.x, clientArea.right(), xRange.getIncreasing(),
                    getProp().getAxesProps().get(0).getXAxis().getScale())) {
                return;
            }

            graphics.pushState();
            AbstractDataProvider dataProvider = getDataProvider();
            if (dataProvider.isInputSupported(input)) {
                int xFieldIndex = prop.getXFieldIndex();
                if (AbstractDataProvider.isDefinedFieldIndex(xFieldIndex)) {
                    // Shifts everything by the vertical scrollbar position held in the Y range, so
                    // row y values can be computed from the top of the whole content.
                    graphics.translate(0, -getProp().getYRange().getScrollModel().getValue());
                    drawStates(graphics, dataProvider, xFieldIndex, clientArea);
                    drawIndicator(graphics, clientArea, dataProvider, itemStartEnd[0], itemStartEnd[1],
                            xFieldIndex, barMinorSize, barMinorSize + 16);
                    drawMarkers(graphics, clientArea, dataProvider, itemStartEnd[0], itemStartEnd[1],
                            xFieldIndex, barMinorSize, barMinorSize + 16);
                }
            }
            drawGrid(graphics, clientArea);
            graphics.restoreState();
            getMarkerService().drawMarkers(graphics, clientArea);
            graphics.popState();
        }

        /**
         * Walks the visible items in X order and, for every StateFieldProp channel, remembers the
         * last state and its x pixel. When a new item arrives, the remembered state is drawn from
         * its x to the new x, and then the new state is remembered. A final pass draws each
         * channel's last state up to the right edge. New state values met on the way are
         * registered, and the legend and axis are updated at the end.
         */
        protected void drawStates(Graphics graphics, AbstractDataProvider dataProvider,
                int xFieldIndex,
                Rectangle clientArea) {
            int top = clientArea.y;
            int bottom = clientArea.height + top;
            boolean newState = false;
            int minorSize = getFieldMinorSize(null);
            // Centers the thin bar inside the taller row. For example, a minor size of 13 gives
            // (13 - 5) >> 1 = 4 pixels of top offset.
            int stateOffset = (minorSize - barMinorSize) >> 1;
            StateProp prop = getProp();
            ArrayList<ChannelProp> fieldProps = prop.getChannelProps(true);
            // With grouping, rows come from the rebuilt channel tree and spacing shrinks to 3.
            // This has to match getDataMinorSize and the vertical axis, or the rows and labels
            // drift apart.
            if (prop.isGroupingEnabled()) {
                fieldSpacing = 3;
                prop.rebuildChannelPropTree();
                fieldProps = prop.getChannelPropRoot().toArrayList(0);
            }
            int[] fieldStartEnd = new int[2];
            getViewFieldStartEnd(fieldProps, fieldStartEnd);
            // An empty visible row range means nothing is drawn and no state values are
            // discovered.
            if (fieldStartEnd[1] <= fieldStartEnd[0]) {
                return;
            }

            int channelCount = fieldProps.size();

            int[] field = new int[channelCount];
            String[] labelField = new String[channelCount];
            String[] colorField = new String[channelCount];
            StateFieldProp[] fieldProp = new StateFieldProp[channelCount];
            Object[] state = new Object[channelCount];
            double[] xp = new double[channelCount];
            int[] yp = new int[channelCount];
            Point[] ypp = new Point[channelCount];
            boolean showCrossLinesTrace = prop.getCrossLinesTrace();
            // Keyed by StateValueProp and holding the end point of the last drawn segment of that
            // value, so the next segment of the same value (in any channel) can draw a trace line
            // from it.
            HashMap<Object, Point> transition = new HashMap<Object, Point>();
            ArrayList<Color> segmentColors = new ArrayList<Color>();
            // Rows begin below the indicator band. getStateFieldRoomStart returns
            // getIndicatorRoom.
            int yOffset = getStateFieldRoomStart();

            for (int f = 0; f < channelCount; f++) {
                ChannelProp cp = fieldProps.get(f);
                field[f] = cp.getFieldIndex();
                labelField[f] = ""; // empty label by default
                colorField[f] = "";
                if (cp instanceof StateFieldProp)
                    fieldProp[f] = (StateFieldProp) cp;
                xp[f] = Double.NaN;
                ypp[f] = new Point();
                // Rows above or below the visible range get a y at the top or bottom edge and are
                // only drawn in invisible mode. For visible row f the y is yOffset + f * (minor +
                // spacing) + stateOffset; for example, 5 + 2 * (13 + 7) + 4 = 49.
                if (f < fieldStartEnd[0]) {
                    yp[f] = top;
                    ypp[f].x = top;
                } else if (f >= fieldStartEnd[1]) {
                    yp[f] = bottom;
                    ypp[f].x = bottom;
                } else {
                    yp[f] = yOffset + f * (minorSize + fieldSpacing) + stateOffset;
                    // ypp[f].x keeps the row's base y for discrete drawing, and ypp[f].y later
                    // holds the remembered state's step offset inside the row, or -1.
                    ypp[f].x = yOffset + f * (minorSize + fieldSpacing) + stateOffset;
                }
                state[f] = null;
            }
            // itemStartEnd was filled from the X range in paintFigure, so only items within the
            // current X window are read.
            for (int i = itemStartEnd[0]; i < itemStartEnd[1]; i++) {
                double xp2 = dataProvider.getValue(input, i, xFieldIndex);
                int yp2 = -1;
                // Items with no X value are skipped entirely and leave every channel's remembered
                // state in place.
                if (!Double.isNaN(xp2)) {
                    xp2 = xValPixelHelper.valueToPixel(xp2);
                    for (int f = 0; f < channelCount; f++) {
                        if (fieldProp[f] != null) {

                            int autodiscoverFieldIndex = prop.getChannelColumnDetectIndex();
                            String key = null;
                            // Column auto-discovery is on when the detect column name differs from
                            // its default. A row then only counts for a channel if the detect
                            // column's value, as text, equals the channel's field name.
                            boolean autoDiscoverOnColumn = !prop.getChannelColumnDetectNameDefault().equals(
                                    prop.getChannelColumnDetectName());
                            if (autoDiscoverOnColumn) {
                                key = fieldProp[f].getFieldName();
                            }
                            Object value = null;
                            if (autoDiscoverOnColumn)
                                value = dataProvider.getDataField(input, i, autodiscoverFieldIndex);
                            Object data = dataProvider.convertToLongOrString(dataProvider.getDataField(
                                    input, i, field[f]));

                            // A channel with no value on this row keeps its previous state. On the
                            // first visible row, the nearest earlier item with a value for that
                            // field is used instead, so a state that started left of the window is
                            // still drawn from the window's left edge.
                            if (data == null) {
                                if (i == itemStartEnd[0]) { // first one
                                    int prev = dataProvider.getPreviousItem(input, i, 0, field[f]);
                                    if (prev >= 0) { // the previous element has value, try again on that
                                        if (autoDiscoverOnColumn)
                                            value = dataProvider.getDataField(input, prev, autodiscoverFieldIndex);
                                        data = dataProvider.convertToLongOrString(dataProvider.getDataField(
                                                input, prev, field[f]));
                                    }
                                }
                                if (autoDiscoverOnColumn && value != null && !key.equals(value.toString())) {
                                    continue; // not get a value on this element
                                }
                                if (data == null)
                                    continue;
                            }

                            // The first sample for a channel only works out its step offset.
                            // Nothing is drawn until a second sample gives the segment's right
                            // end.
                            if (state[f] == null || Double.isNaN(xp[f])) {
                                if (data != null) {
                                    boolean visible = fieldStartEnd[0] <= f && f < fieldStartEnd[1];
                                    String stateCat = fieldProp[f].getStateCategoryName();

                                    StateValueProp svp2 = prop.getStateValueProp(stateCat, data);
                                    if (svp2 != null) {
                                        int svpIndex2 = prop.findStateValuePropIndex(stateCat, svp2, 1);
                                        // Step offset inside the row is (step size + spacing) *
                                        // (index + 1). For example, with step 13, spacing 7 and
                                        // index 0 it is 20 pixels below the row base, or -1 when
                                        // hidden.
                                        yp2 = (visible && svp2 != null && svp2.getVisible()) ? ((getStateStepMinorSize() + fieldSpacing) * (svpIndex2 + 1))
                                                : -1;
                                    } else {
                                        yp2 = -1;
                                    }
                                }
                            } else {
                                boolean visible = fieldStartEnd[0] <= f && f < fieldStartEnd[1];
                                String stateCat = fieldProp[f].getStateCategoryName();
                                StateValueProp svp = prop.getStateValueProp(stateCat, state[f]);
                                ChannelProp cp = fieldProps.get(f);
                                boolean discrete = false;
                                if (cp instanceof StateFieldProp)
                                    discrete = ((StateFieldProp) cp).getDiscrete();
                                // Both the remembered state and the new data are looked up, and
                                // unknown values are added through autoDetectState. The new
                                // value's index then sets the step offset that the discrete
                                // connector ends at.
                                if (svp == null) {
                                    svp = autoDetectState(prop, stateCat, state[f]);
                                    if (svp != null) // we added something new
                                        newState = true;
                                }

                                StateValueProp svp2 = prop.getStateValueProp(stateCat, data);
                                if (svp2 == null) {
                                    svp2 = autoDetectState(prop, stateCat, data);
                                    if (svp2 != null)
                                        newState = true;
                                }

                                int svpIndex2 = prop.findStateValuePropIndex(stateCat, svp2, 1);
                                yp2 = (visible && svp2 != null && svp2.getVisible()) ? ((getStateStepMinorSize() + fieldSpacing) * (svpIndex2 + 1))
                                        : -1;
                                if (svp != null && svp.getVisible()) {
                                    // Takes the end point of the last segment drawn for this same
                                    // state value. Only this value's segments are linked by trace
                                    // lines.
                                    Point from = showCrossLinesTrace ? transition.get(svp) : null;
                                    Color color = null;
                                    if (prop.colorSchemeIsDefined()) {
                                        // The color comes from the color-field text remembered
                                        // with the segment's start. It is added to segmentColors
                                        // so it can be disposed after the loop.
                                        color = new Color(null, prop.getColor(colorField[f]));
                                        segmentColors.add(color);
                                    }
                                    if (!discrete) {
                                        // In auto-discover mode a segment is only drawn when this
                                        // row's detect value names the channel. This is the same
                                        // test that controls whether the remembered state is
                                        // replaced below.
                                        if (!autoDiscoverOnColumn) {
                                            drawState(graphics, clientArea, (int) xp[f], yp[f], (int) xp2, svp,
                                                    visible, from, labelField[f], color);
                                        } else if (value != null && key.equals(value.toString())) {
                                            drawState(graphics, clientArea, (int) xp[f], yp[f], (int) xp2, svp,
                                                    visible, from, labelField[f], color);
                                        }
                                    } else {
                                        if (!autoDiscoverOnColumn) {
                                            drawDiscreteState(graphics, clientArea, ypp[f].x, (int) xp[f],
                                                    ypp[f].y, (int) xp2, yp2, svp, visible, from, labelField[f],
                                                    color);
                                        } else if (value != null && key.equals(value.toString())) { // matched
                                            drawDiscreteState(graphics, clientArea, ypp[f].x, (int) xp[f],
                                                    ypp[f].y, (int) xp2, yp2, svp, visible, from, labelField[f],
                                                    color);
                                        }
                                    }
                                    // Records or moves the end point for this state value.
                                    // Discrete rows store the base plus the state's own step
                                    // offset, so the trace line starts where that bar sat.
                                    if (showCrossLinesTrace) {
                                        if (from == null) {
                                            if (!discrete)
                                                transition.put(svp, new Point((int) xp2, yp[f]));
                                            else
                                                transition.put(svp, new Point((int) xp2, ypp[f].x + ypp[f].y));
                                        } else {
                                            from.x = (int) xp2;
                                            if (!discrete)
                                                from.y = yp[f];
                                            else
                                                from.y = ypp[f].x + ypp[f].y;
                                        }
                                    }
                                }
                            }

                            // refresh the values:
                            if (autoDiscoverOnColumn && value != null && !key.equals(value.toString())) {
                                continue; // currently no matching values are found, keep the old values, always
                                          // continue.
                            }
                            // The label and color field values are read after the segment is
                            // drawn, so a segment always shows the label and color of the row
                            // where it began.
                            xp[f] = xp2;
                            state[f] = data;
                            ypp[f].y = yp2;
                            // update the label and color.
                            if (!prop.getLabelFieldName().equals(prop.getLabelFieldNameDefault())) {
                                // Long values are formatted as decimal text. A null field leaves
                                // the previous label in place.
                                Object o = dataProvider.convertToLongOrString(dataProvider.getDataField(
                                        input, i, prop.getLabelFieldIndex()));
                                if (o != null) {
                                    labelField[f] = (o instanceof Long) ? (String.valueOf((Long) o)) : o
                                            .toString();
                                }
                            }
                            if (prop.colorSchemeIsDefined()) {
                                Object o = dataProvider.convertToLongOrString(dataProvider.getDataField(
                                        input, i, prop.getColorFieldIndex()));
                                if (o != null) {
                                    colorField[f] = (o instanceof Long) ? (String.valueOf((Long) o)) : o
                                            .toString();
                                }
                            }
                        }
                    }
                }
            }
            // Closes each channel's last remembered state by drawing it to clientArea.right(). For
            // discrete rows the same offset is passed twice, so no step connector is added at the
            // edge.
            for (int f = 0; f < channelCount; f++) {
                if (fieldProp[f] != null && state[f] != null && !Double.isNaN(xp[f])) {
                    boolean visible = fieldStartEnd[0] <= f && f < fieldStartEnd[1];
                    String stateCat = fieldProp[f].getStateCategoryName();
                    StateValueProp svp = prop.getStateValueProp(stateCat, state[f]);
                    if (svp == null) {
                        svp = autoDetectState(prop, stateCat, state[f]);
                        if (svp != null) // we added something new
                            newState = true;
                    }
                    if (svp != null && svp.getVisible()) {
                        ChannelProp cp = fieldProps.get(f);
                        boolean discrete = false;
                        if (cp instanceof StateFieldProp)
                            discrete = ((StateFieldProp) cp).getDiscrete();
                        // This lookup uses the StateValueProp as the key, as the main loop does.
                        Point from = showCrossLinesTrace ? transition.get(svp) : null;
                        Color color = null;
                        if (prop.colorSchemeIsDefined()) {
                            color = new Color(null, prop.getColor(colorField[f]));
                            segmentColors.add(color);
                        }
                        if (!discrete)
                            drawState(graphics, clientArea, (int) xp[f], yp[f], clientArea.right(), svp,
                                    visible,
                                    from, labelField[f], color);
                        else
                            drawDiscreteState(graphics, clientArea, ypp[f].x, (int) xp[f], ypp[f].y,
                                    clientArea.right(), ypp[f].y, svp, visible, from, labelField[f], color);
                    }
                }
            }

            // Each Color made for a segment is a native resource; disposing here, after all
            // drawing, balances every new Color in this method.
            for (Color c : segmentColors) {
                c.dispose();
            }
            // New state values change the legend, the vertical axis width and the content height,
            // so all three are refreshed.
            if (newState) {
                legendFigure.update();
                updateVertAxis(0, true, true);
                vertAxisFigure.get(0).repaint();
            }
        }

        /**
         * Draws vertical X grid lines according to the grid option: nothing for "No Grid",
         * tick-based lines for "Automatic", and otherwise custom lines from the reference point
         * and interval. The grid Color is created per call, and every path disposes it before
         * returning.
         */
        protected void drawGrid(Graphics graphics, Rectangle area) {
            final StateProp prop = getProp();
            ArrayList<AxesProp> apList = prop.getAxesProps();
            RGB gridRGB = prop.getGridColor();
            Color gridColor = new Color(Display.getCurrent(), gridRGB);
            Color currentForgroundColor = graphics.getForegroundColor();

            if (prop.getGridOption().equals("No Grid")) {
                gridColor.dispose();
                return;
            } else if (prop.getGridOption().equals("Automatic")) {
                String gridAutoXOption = prop.getGridAutoXOption();
                for (int f = 0; f < horzAxisFigure.size() && f < apList.size(); f++) {
                    AxisProp ap = apList.get(f).getXAxis();
                    if (gridAutoXOption.equals("Major"))
                    {
                        ap.setShowGridLines("Major");
                        drawRegularXGrid(graphics, area, apList, 0, currentForgroundColor, gridColor);
                    } else if (gridAutoXOption.equals("Minor"))
                    {
                        ap.setShowGridLines("Minor");
                        drawRegularXGrid(graphics, area, apList, 0, currentForgroundColor, gridColor);
                    } else
                        // none
                        ap.setShowGridLines("None");
                }
                gridColor.dispose();
                return;
            } else {
                // A reference point of 0 counts as no reference point. The interval is tested
                // after truncating to int, so an interval of 0.5 behaves like no interval and
                // falls back to tick-based lines.
                double gridXStartPoint = prop.gridCustomXReferencePoint;
                double gridXInterval = prop.gridCustomXInterval;
                VertAxisFigure fig = (VertAxisFigure) vertAxisFigure.get(0);
                int yMax = fig.getBounds().y + fig.getBounds().height;
                // The reference point is shown as a red line, and grid lines are then stepped
                // outward from it in both directions until they leave the visible X values.
                if (gridXStartPoint != 0) { // setting the reference point of grid lines
                    drawXReferencePoint(graphics, currentForgroundColor, gridXStartPoint, yMax);
                    if ((int) gridXInterval != 0) // setting reference point together with the interval.
                    {

                        // draw the lines to right;
                        int pixelEnd = xValPixelHelper.getPixelEnd();
                        double xValueEnd = xValPixelHelper.pixelToValue(pixelEnd);
                        int pixelStart = xValPixelHelper.getPixelStart();
                        double xValueStart = xValPixelHelper.pixelToValue(pixelStart);
                        int gridPixelX;
                        // For example, a reference of 100 and an interval of 25 over a visible
                        // 60..190 draws lines at 125, 150 and 175 on this pass and 75 on the
                        // leftward pass.
                        double gridX = gridXStartPoint + gridXInterval;
                        while (gridX < xValueEnd) {
                            gridPixelX = (int) xValPixelHelper.valueToPixel(gridX);
                            graphics.setAlpha(40);
                            graphics.setForegroundColor(gridColor);
                            graphics.drawLine(gridPixelX, 0, gridPixelX, yMax);
                            graphics.setForegroundColor(currentForgroundColor);
                            gridX = gridX + gridXInterval;
                        }
                        // draw the lines to left;
                        gridX = gridXStartPoint - gridXInterval;
                        // Steps left until the first value at or below the visible start. Together
                        // with the rightward pass, this places lines on both sides of the
                        // reference.
                        while (gridX > xValueStart) {
                            gridPixelX = (int) xValPixelHelper.valueToPixel(gridX);
                            graphics.setAlpha(40);
                            graphics.setForegroundColor(gridColor);
                            graphics.drawLine(gridPixelX, 0, gridPixelX, yMax);
                            graphics.setForegroundColor(currentForgroundColor);
                            gridX = gridX - gridXInterval;
                        }
                    } else {
                        // This is to show the same grid lines as the Regular, fixed model
                        drawRegularXGrid(graphics, area, apList, 0, currentForgroundColor, gridColor);
                    }
                } else { // without setting the reference point.
                    // With only an interval, lines start at 0 + interval and step rightward only.
                    if ((int) gridXInterval != 0) { // just setting the interval
                        // draw the lines to right;
                        int pixelEnd = xValPixelHelper.getPixelEnd();
                        double xValueEnd = xValPixelHelper.pixelToValue(pixelEnd);
                        int pixelStart = xValPixelHelper.getPixelStart();
                        xValPixelHelper.pixelToValue(pixelStart);
                        int gridPixelX;
                        double gridX = gridXStartPoint + gridXInterval;
                        while (gridX < xValueEnd) {
                            gridPixelX = (int) xValPixelHelper.valueToPixel(gridX);
                            graphics.setAlpha(40);
                            graphics.setForegroundColor(gridColor);
                            graphics.drawLine(gridPixelX, 0, gridPixelX, yMax);
                            graphics.setForegroundColor(currentForgroundColor);
                            gridX = gridX + gridXInterval;
                        }
                    } else {
                        // Neither reference point nor the interval.
                        // This is to show the same grid lines as the Regular, fixed model
                        drawRegularXGrid(graphics, area, apList, 0, currentForgroundColor, gridColor);
                    }
                }
            }
            graphics.setForegroundColor(currentForgroundColor);
            gridColor.dispose();
        }

        /**
         * Draws lines at the tick positions that HorzAxisFigure computes in prepareLabels. Labeled
         * ticks get alpha 120. Unlabeled ticks are only drawn in Minor mode, with alpha 40.
         */
        protected void drawRegularXGrid(Graphics graphics, Rectangle area, ArrayList<AxesProp> apList,
                int startX, Color currentForgroundColor, Color gridColor) {
            // split to show lines
            for (int f = 0; f < horzAxisFigure.size() && f < apList.size(); f++) {
            	final AxisProp ap = apList.get(f).getXAxis();
                if (ap.getAllowGridLines()) {
                    final String showGridLines = ap.getShowGridLines();
                    if (!"None".equals(showGridLines)) {
                        // fill data in the axis figure
                        HorzAxisFigure fig = (HorzAxisFigure) horzAxisFigure.get(f);
                        fig.prepareLabels(-1, -1);
                        String[] text = fig.labelText;
                        if (text == null)
                            continue;
                        boolean minor = "Minor".equals(showGridLines);
                        for (int i = 0; i < text.length; i++) {
                            double xp = fig.tickPos[i];
                            // Ticks within one pixel of either edge are skipped so they do not
                            // overdraw the area border.
                            if (Double.isNaN(xp) || xp <= area.x + 1 || xp >= area.right() - 1)
                                continue;
                            if (text[i] != null && text[i].length() > 0) {
                                graphics.setAlpha(120);
                            } else {
                                if (minor)
                                    graphics.setAlpha(40);
                                else
                                    continue;
                            }
                            // draw the line.
                            graphics.setForegroundColor(gridColor);
                            graphics.drawLine((int) xp, area.y, (int) xp, area.bottom());
                            graphics.setForegroundColor(currentForgroundColor);
                        }
                    }
                }
            }
        }

        /**
         * Returns the pixel x of the reference value. The red line spans from y 0 to yMax, the
         * bottom of the vertical axis figure.
         */
        protected int drawXReferencePoint(Graphics graphics, Color currentColor, double gridXStartPoint,
                int yMax) {
            int xPixelStart = (int) xValPixelHelper.valueToPixel(gridXStartPoint);
            graphics.setAlpha(125);
            graphics.setForegroundColor(ColorConstants.red);
            graphics.drawLine(xPixelStart, 0, xPixelStart, yMax);
            graphics.setForegroundColor(currentColor);
            return xPixelStart;
        }

        /**
         * Places an indicator icon next to the channel it names. A Long field value is turned into
         * a channel name by the assistant, and a String is used as is. The result is 5 pixels
         * above the top of the matching row, or yHintPos if there is no value or no match.
         */
        @Override
        int getIndicatorYPixel(AbstractDataProvider dataProvider, int item, int yFieldIndex,
                int iconHeight, int yHintPos) {
            Object data = dataProvider.convertToLongOrString(dataProvider.getDataField(input,
                    item, yFieldIndex));
            if (data == null) {
                return yHintPos;
            }
            String s = null;
            if (data instanceof Long) {
                s = assistant.decodeChannel((Long) data);
            } else if (data instanceof String) {
                s = (String) data;
            } else {
                return yHintPos;
            }
            ArrayList<ChannelProp> fieldProps = getProp().getChannelProps(true);
            // Row tops are accumulated the same way drawStates spaces rows, starting below the
            // indicator band.
            int yPos = getStateFieldRoomStart();
            for (int i = 0; i < fieldProps.size(); i++){
            	StateFieldProp fieldProp = (StateFieldProp) fieldProps.get(i); 
                if (s.equals(fieldProps.get(i).getFieldName())) {
                    return yPos - 5;
                }
                yPos += getFieldMinorSize(fieldProp) + fieldSpacing;
            }
            return yHintPos;
        }

    }

    /**
     * Legend laid out top to bottom: the optional description, then markers, then a flow of labels
     * colored by state value.
     */
    protected class LegendFigure extends GraphPane.LegendFigure {

        Figure colorCodes;

        /**
         * The description figure is only added when the description text is non-empty.
         */
        LegendFigure() {
            super();
            setLayoutManager(new ToolbarLayout());

            if (getProp().getDescription().length() != 0) {
                Figure f = createDescriptionFigure();
                if (f != null)
                    add(f);
            }
            Figure f = createMarkerFigure();
            if (f != null)
                add(f);

            f = createColorCodeFigure();
            if (f != null)
                add(f);
        }

        protected Figure createColorCodeFigure() {
            colorCodes = new Figure();
            FlowLayout l = new FlowLayout(true);
            l.setMinorSpacing(10);
            colorCodes.setLayoutManager(l);
            return colorCodes;
        }

        @Override
        protected void doUpdate() {
            super.doUpdate();
            updateStateValueLegend();
        }

        /**
         * Flattens the state values of every category in the map's iteration order. It then
         * removes surplus labels from the end, rewrites existing labels in place, and appends
         * labels for any new values. Existing labels are only rewritten for visible values, while
         * appended ones are created regardless of visibility.
         */
        protected void updateStateValueLegend() {
            Iterator<ArrayList<StateValueProp>> iterator = getProp().getStateCategoryMap().values()
                    .iterator();
            ArrayList<StateValueProp> list = new ArrayList<StateValueProp>();
            while (iterator.hasNext()) {
                list.addAll(iterator.next());
            }
            int count = list.size();
            int oldCount = colorCodes.getChildren().size();
            // Counts down from the last child so removals do not shift indexes still to be
            // visited. For example, 5 old labels and 3 values removes indexes 4 and 3.
            for (int i = oldCount; --i >= count;)
                colorCodes.remove((IFigure) colorCodes.getChildren().get(i));

            int i = 0;
            for (Iterator iter = colorCodes.getChildren().iterator(); iter.hasNext() && i < count; i++) {
                Label l = (Label) iter.next();
                StateValueProp svp = list.get(i);
                if (svp.getVisible()) {
                    l.setText(svp.getLabel());
                    l.setForegroundColor(svp.getColor());
                }
            }
            for (; i < count; i++) {
                StateValueProp svp = list.get(i);
                Label l = new Label(svp.getLabel());
                l.setForegroundColor(svp.getColor());
                colorCodes.add(l);
            }
        }

    }

    /**
     * Vertical axis for the state graph. It draws channel names (or the grouping tree) on the same
     * rows as the data figure, and with grouping it toggles tree nodes on mouse press.
     */
    protected class VertAxisFigure extends AxisFigure {
        public VertAxisFigure() {
            addMouseListener(mouseListener);
        }

        public boolean supportVertZoom() {
            // disable the vert zoom
            return false;
        }

        /**
         * Only active with grouping. The node hit is worked out from the Y scroll position and the
         * row step minus 6, and the data and axis are then refreshed for the changed tree.
         */
        private MouseListener mouseListener = new MouseListener.Stub() {
            public void mousePressed(MouseEvent me) {
                if (!getProp().isGroupingEnabled()) {
                    return;
                }
                int y = (int) getProp().getYRange().getCurrent();
                ChannelPropNode.MousePressed(me, getProp().getChannelPropRoot(), y,
                        getStateStepMinorSize() - 6);
                refresh(40);
                updateVertAxis(0, true, true);
            }
        };

        @Override
        protected void paintFigure(Graphics graphics) {
            super.paintFigure(graphics);
        }

        /**
         * Draws the axis line, the channel labels, and a vertical title column holding either an
         * error listing undefined channels or the title with its unit.
         */
        @Override
        protected void paintClientArea(Graphics graphics) {
            Rectangle area = getValueClientArea(new Rectangle());
            Dimension dim = FigureUtilities.getStringExtents("0123456789.%Ee-", getFont());
            int axisX;
            if (leftOrBottomLabel) {
                axisX = area.right() - 1;
            } else {
                axisX = area.x;
            }
            AxisProp ap = getAxisProp();
            if (ap == null) { // no property attached yet
                return;
            }
            graphics.setForegroundColor(ap.getForegroundColor());
            graphics.drawLine(axisX, area.y, axisX, area.bottom());
            drawLabels(graphics);
            StringBuffer sb = null;
            String text;
            int fontStyle;
            ArrayList<ChannelProp> fieldProps = getProp().getChannelProps(true);
            for (int i = 0; i < fieldProps.size(); i++) {
                ChannelProp fp = fieldProps.get(i);
                int fieldIndex = fp.getFieldIndex();
                // Channels whose field index is not valid are collected by name for the error
                // text.
                if (!AbstractDataProvider.isValidFieldIndex(fieldIndex)) {
                    if (sb == null)
                        sb = new StringBuffer(fp.getFieldName());
                    else
                        sb.append(", ").append(fp.getFieldName());
                }
            }
            // Two or more names become "Undefined: A, B". A single name becomes "A undefined".
            if (sb != null) { // any undefined fields, show error msg
                if (sb.indexOf(", ") >= 0)
                    sb.insert(0, "Undefined: ");
                else
                    sb.append(" undefined");
                text = sb.toString();
                fontStyle = SWT.BOLD;
            } else { // no error msg, show bold title italic unit
                // The title and unit are joined as "Title   (unit)", or "(unit)" alone when the
                // title is empty.
                text = ap.getTitle();
                String unit = ap.getUnit();
                if (unit != null && unit.length() > 0) {
                    if (text != null && text.length() > 0)
                        text += "   (";
                    else
                        text += "(";
                    text += unit + ")";
                }
                fontStyle = SWT.BOLD | SWT.ITALIC;
            }

            // Rotating by -90 turns drawing vertical. xp centers the text along the area height,
            // measured in the rotated coordinates.
            if (text != null && text.length() > 0) {
                graphics.translate(0, bounds.y);
                Font newFont = getSharedFont(fontStyle);
                graphics.rotate(-90);
                graphics.setFont(newFont);
                dim = FigureUtilities.getStringExtents(text, newFont);
                int xp = -(area.height + dim.width) / 2;
                if (leftOrBottomLabel) {
                    graphics.drawText(text, xp, -3);
                } else {
                    graphics.drawText(text, xp, area.right() - dim.height - 3);
                }
            }
            // Restores the graphics state saved before this method, undoing the translate, rotate
            // and font changes before the base class paints.
            graphics.restoreState();
            super.paintClientArea(graphics);
        }

        /**
         * Draw tick labels and name description
         *
         * @param graphics
         */
        protected void drawLabels(Graphics graphics) {
            // Labels scroll with the data: the same Y scroll offset as the data figure is applied
            // here and removed at the end.
            AxisProp ap = getAxisProp();
            if (ap == null) { // no property attached yet
                return;
            }
            StateProp prop = getProp();
            int translateY = -prop.getYRange().getScrollModel().getValue();
            graphics.translate(0, translateY);
            Font fnt = getFont();
            Dimension dim = FigureUtilities.getStringExtents("Ig", fnt);
            int x = 8;
            // When a title or error message is shown, labels are pushed right by one text line
            // height to leave room for the rotated text column.
            if (showMesgTitleUnit()) {
                x += dim.height; // paint the message in the left
            }
            // for shortForm
            int maxChar = ap.getLabelWidth();
            int sf = ap.getLabelShortForm();

            // Indicator names sit first, each centered in a 13-pixel band, starting at
            // barMinorSize and spaced barMinorSize + 16 apart. This matches getIndicatorRoom.
            int textOffset = (13 - dim.height) >> 1;
            int yOffset = barMinorSize;
            ArrayList<IndicatorProp> indicatorProps = prop.getIndicatorProps();

            // Only indicators with a valid field and no valid on-field get a row of their own.
            // Others are drawn beside the channel they point at.
            for (int indicator = 0; indicator < indicatorProps.size(); indicator++) {
                IndicatorProp ip = indicatorProps.get(indicator);
                int fieldIndex = ip.getFieldIndex();
                if (AbstractDataProvider.isValidFieldIndex(fieldIndex)) {
                    int yFieldIndex = ip.getOnFieldIndex();
                    if (!AbstractDataProvider.isValidFieldIndex(yFieldIndex)) {
                        String s = FmtUtil.getShortForm(ip.getFieldNameLabel(), maxChar, sf);

                        graphics.drawString(s, x, yOffset + textOffset);
                        yOffset += barMinorSize + 16;
                    }
                }
            }
            int minorSize = getFieldMinorSize(null);

            // Recenters the label text inside a channel row, whose height is the step minor size.
            textOffset = (minorSize - dim.height) >> 1;
            ArrayList<ChannelProp> fieldProps = prop.getChannelProps(true);
            ArrayList<String> yLabels = new ArrayList<String>();
            if (!prop.isGroupingEnabled()) {
                int[] fieldStartEnd = new int[2];
                getViewFieldStartEnd(fieldProps, fieldStartEnd);

                // Starts at the first visible channel's row, so labels line up with the rows
                // drawStates paints.
                yOffset = getStateFieldRoomStart() + fieldStartEnd[0] * (minorSize + fieldSpacing);
                for (int field = fieldStartEnd[0]; field < fieldStartEnd[1]; field++) {
                    ChannelProp cp = fieldProps.get(field);
                    String s = FmtUtil.getShortForm(cp.getFieldName(), maxChar, sf);
                    if (isTestEnabled()) {
                        yLabels.add(s);
                    }
                    graphics.drawString(s, x, yOffset + textOffset);
                    // Names of channels with no valid field index are struck through.
                    if (!AbstractDataProvider.isValidFieldIndex(cp.getFieldIndex()) && s != null
                            && s.length() > 0) {
                        Dimension sDim = FigureUtilities.getStringExtents(s, fnt);
                        int m = yOffset + textOffset + sDim.height / 2 + 1;
                        graphics.drawLine(x - 2, m, x + sDim.width + 2, m);
                    }
                    yOffset += minorSize + fieldSpacing;
                }
            } else {
                // Grouping draws the channel tree instead. Spacing is set to 3 here as in
                // drawStates, so both figures use the same row step.
                prop.rebuildChannelPropTree();
                fieldSpacing = 3;
                int spacing = minorSize + fieldSpacing;
                ChannelPropNode.DrawTree(graphics, prop.getChannelPropRoot(), x, getStateFieldRoomStart() +
                        textOffset, spacing);
            }
            // yLabelText is only filled when testing is enabled and grouping is off. Otherwise an
            // empty array is recorded.
            updateTestableProperty("yLabelText", yLabels.toArray(new String[yLabels.size()]));
            graphics.translate(0, -translateY);
        }

        /**
         * True when a title or unit is set or some channel has an invalid field index. These are
         * the cases in which paintClientArea draws text in the left column.
         */
        boolean showMesgTitleUnit() {
            boolean rc = false;
            AxisProp ap = getAxisProp();
            if (ap != null) {
                String title = ap.getTitle();
                String unit = ap.getUnit();
                rc = ((title != null && title.length() > 0) ||
                        (unit != null && unit.length() > 0));
            }
            if (!rc) {
                ArrayList<ChannelProp> fieldProps = getProp().getChannelProps(true);
                for (int i = 0; i < fieldProps.size(); i++) {
                    ChannelProp fp = fieldProps.get(i);
                    int fieldIndex = fp.getFieldIndex();
                    if (!AbstractDataProvider.isValidFieldIndex(fieldIndex)) {
                        rc = true;
                        break;
                    }
                }
            }
            return rc;
        }

        /**
         * Width of the widest indicator label, using the same short-form rules as drawLabels, or 0
         * when no indicator gets its own row.
         */
        protected int getIndicatorLabelWidth(Font fnt) {
            int width = 0;
            StateProp prop = getProp();
            ArrayList<IndicatorProp> indicatorProps = prop.getIndicatorProps();
            AxisProp ap = getAxisProp();
            int maxChar = ap.getLabelWidth();
            int sf = ap.getLabelShortForm();
            for (int indicator = 0; indicator < indicatorProps.size(); indicator++) {
                IndicatorProp ip = indicatorProps.get(indicator);
                int fieldIndex = ip.getFieldIndex();
                if (AbstractDataProvider.isValidFieldIndex(fieldIndex)) {
                    int yFieldIndex = ip.getOnFieldIndex();
                    if (!AbstractDataProvider.isValidFieldIndex(yFieldIndex)) {
                        String s = FmtUtil.getShortForm(ip.getFieldNameLabel(), maxChar, sf);
                        Dimension dim = FigureUtilities.getStringExtents(s, fnt);
                        if (dim.width > width) {
                            width = dim.width;
                        }
                    }
                }
            }
            return width;
        }

        /**
         * Width the axis needs, cached in preferredRoom until invalidated. It is the widest
         * indicator or channel label, plus a text line height when the message column is shown,
         * plus 16. For example, a widest label of 60 and a line height of 15 give 91.
         */
        @Override
        public int getPreferredRoom(int majorHint) {
            if (preferredRoom > 0) // cached value
                return preferredRoom;
            Font fnt = getSharedFont(SWT.NORMAL);
            Font boldItalicFnt = getSharedFont(SWT.BOLD | SWT.ITALIC);
            int minSpacing = 16;
            AxisProp ap = getAxisProp();
            // Without an axis property, layout size or live fonts, the minimum of 16 is returned
            // and nothing is cached.
            if (ap == null || majorHint == 0 || fnt == null || fnt.isDisposed() || boldItalicFnt == null
                    || boldItalicFnt.isDisposed())
                return minSpacing;
            preferredRoom = getIndicatorLabelWidth(fnt);

            // for shortForm
            ArrayList<ChannelProp> fieldProps = getProp().getChannelProps(true);
            int maxChar = ap.getLabelWidth();
            int sf = ap.getLabelShortForm();
            int fieldCount = fieldProps.size();
            for (int field = 0; field < fieldCount; field++) {
                ChannelProp cp = fieldProps.get(field);
                String s = FmtUtil.getShortForm(cp.getFieldName(), maxChar, sf);
                Dimension dim = FigureUtilities.getStringExtents(s, fnt);
                if (dim.width > preferredRoom) {
                    preferredRoom = dim.width;
                }
            }
            if (showMesgTitleUnit()) { // paint the message in the left
                Dimension dim = FigureUtilities.getStringExtents("Ig", boldItalicFnt);
                preferredRoom += dim.height;
            }
            // set off for fields displayed
            if (preferredRoom > 0)
                preferredRoom += minSpacing;
            else
                return minSpacing;
            return preferredRoom;
        }
    }

    /*
     * @see com.ti.dvt.ui.views.core.GraphPane#createLegendFigure()
     */
    protected GraphPane.LegendFigure createLegendFigure() {
        return new LegendFigure();
    }

    /*
     * @see com.ti.dvt.ui.views.core.GraphPane#createDataFigure()
     */
    protected GraphPane.DataFigure createDataFigure() {
        // The data figure follows both pane ranges, so X zoom/scroll and the vertical scroll
        // offset reach paintFigure.
        DataFigure fig = new DataFigure();
        fig.connectRange(getProp().getXRange(), getProp().getYRange());
        return fig;
    }

    /*
     * @see com.ti.dvt.ui.views.core.GraphPane#createVertAxisFigure()
     */
    protected ArrayList<AxisFigure> createVertAxisFigure() {
        // A single vertical axis, bound to the first axes' Y axis, with labels on the left.
        ArrayList<AxisFigure> result = new ArrayList<AxisFigure>(1);
        AxisFigure fig = createVertAxisFigure(getProp().getAxesProps().get(0).getYAxis(), 0);
        fig.leftOrBottomLabel = true;
        result.add(fig);
        return result;
    }

    /*
     * @see com.ti.dvt.ui.views.core.GraphPane#createVertAxisFigure(com.ti.dvt.ui.views.core.AxisProp, int)
     */
    protected AxisFigure createVertAxisFigure(AxisProp ap, int axis) {
        VertAxisFigure fig = new VertAxisFigure();
        fig.bind(ap);
        fig.setHorizontal(false);
        Range yRange = ap.getRange();
        int h = getDataMinorSize();
        // The order matches updateVertAxis: start 0, end h, extent h, current 0, where h is the
        // full content height from getDataMinorSize.
        yRange.setAll(0d, h, h, 0d);
        fig.connectRange(null, yRange);
        return fig;
    }

    /**
     * Init the marker service by connected with data figure
     */
    protected void connectMarkerService() {
        // Creates the marker service on first use, then connects it to this pane's X range only,
        // since states have no numeric Y. The horizontal cursor line and the horizontal measure
        // marker are turned off.
        if (getMarkerService() == null) {
            markerService = new MarkerService();
        }
        final CursorContributor cc = (CursorContributor) getMarkerService().getMarkerContributor(
                "cursor");
        if (cc != null) {
            cc.setHorizontalCursorStyle(PositionConstants.NONE);
        }
        // The vertical scrollbar is passed so markers can follow vertical scrolling of the rows.
        ScrollBar vbar = rootCanvas.getVerticalBar();
        getMarkerService().connect(this, rootCanvas, dataFigure, legendFigure, getProp().getXRange(), null,
                vbar);
        getMarkerService().setMarkerContent(getGraphAssistant().getMarkerContent());
        final MarkerContributor mc = (MarkerContributor) getMarkerService().getMarkerContributor(
                "measureMark");
        if (mc != null) {
            mc.setShowHorizontalMarker(false);
        }
    }

    protected void makeListeners() {
        super.makeListeners();
        // Whenever the data figure is moved or resized, the Y range extent becomes the figure
        // height and its current value becomes the scrollbar selection. getViewFieldStartEnd and
        // the paint translation both rely on this.
        dataFigure.addFigureListener(new FigureListener() {
            public void figureMoved(IFigure source) {
                getProp().getYRange().setExtent(source.getBounds().height);
                getProp().getYRange().setCurrent(rootCanvas.getVerticalBar().getSelection(), false);
            }
        });
    }

    /** {@inheritDoc} */
    protected void hookHelpSystem(final IWorkbenchHelpSystem helpSys) {
        StateProp p = getProp();
        String s = null;
        if (p != null) {
            s = p.getPaneHelpContext();
        }
        // Falls back to a help context derived from the title when none is set. With no properties
        // the context stays null.
        if ((s == null || s.length() == 0) && p != null) {
            s = p.paneHelpContextBasedOnTitle();
        }
        helpSys.setHelp(getControl(), s);
    }

    /**
     * Calculate room for hold the indicator tables
     *
     * @return
     */
    int getIndicatorRoom() {
        // Height of the indicator band above the channel rows, cached until
        // invalidateIndicatorRoom sets it to -1. For example, 2 indicators with their own rows
        // give 5 + (5 + 16) * 2 = 47.
        if (indicatorRoom <= 0) {
            StateProp prop = getProp();
            int n = 0;
            ArrayList<IndicatorProp> indicatorProps = prop.getIndicatorProps();
            for (int indicator = 0; indicator < indicatorProps.size(); indicator++) {
                IndicatorProp ip = indicatorProps.get(indicator);
                int fieldIndex = ip.getFieldIndex();
                if (AbstractDataProvider.isValidFieldIndex(fieldIndex)) {
                    int yFieldIndex = ip.getOnFieldIndex();
                    if (!AbstractDataProvider.isValidFieldIndex(yFieldIndex)) {
                        n++;
                    }
                }
            }
            indicatorRoom = barMinorSize + (barMinorSize + 16) * n;
        }
        return indicatorRoom;
    }

    void invalidateIndicatorRoom() {
        indicatorRoom = -1;
    }

    private int stepMinorSize = 0;
    protected int indicatorRoom = 0;

    /**
     * 7 without grouping and 3 with it. drawStates, drawLabels and propertyChange reset it, and
     * all row math reads it.
     */
    protected int fieldSpacing = 7;
    protected final int barMinorSize = 5;

    public int getFieldSpacing() {
        return fieldSpacing;
    }

    public int getBarMinorSize() {
        return 5;
    }

    /**
     * Get the size Y space for drawing indicator
     *
     * @return Y-coordination
     */
    public int getStateFieldRoomStart() {
        return getIndicatorRoom();
    }

    /**
     * Calculates the step minor size.
     *
     * @return step minor size
     */
    final int getStateStepMinorSize() {
        // The row step is the height of "Ig" in the normal font, but never less than barMinorSize.
        // It is cached only once a usable font exists; until then barMinorSize is returned
        // uncached.
        if (stepMinorSize <= 0) {
            Font fnt = getSharedFont(SWT.NORMAL);
            if (fnt == null || fnt.isDisposed()) {
                return barMinorSize;
            } else {
                Dimension dim = FigureUtilities.getStringExtents("Ig", fnt);
                stepMinorSize = Math.max(dim.height, barMinorSize);
            }
        }
        return stepMinorSize;
    }

    /**
     * Calculates the field minor size. The passed in fieldProp is not used.
     *
     * @param fieldProp
     * @return field minor size
     */
    public int getFieldMinorSize(StateFieldProp fieldProp) {
        // Every channel gets the same height, so row positions can be computed as index times
        // step.
        return getStateStepMinorSize();
    }

    /**
     * Total content height: the indicator band plus one step per channel (or per tree node with
     * grouping). For example, 5 + (13 + 7) * 10 = 205.
     */
    int getDataMinorSize() {
        int numChannels = getProp().getChannelPropsCount(true);
        if (getProp().isGroupingEnabled()) {
            numChannels = getProp().getChannelPropRoot().toArrayList(0).size();
        }
        return getIndicatorRoom() + (getFieldMinorSize(null) + fieldSpacing) * numChannels;
    }

    /**
     * Converts the Y scroll window into a half-open channel index range [result[0], result[1]).
     * For example, with a step of 20, band 5, current 0 and extent 100: start = (0 - 5) / 20 = 0
     * and end = (100 - 5) / 20 = 4, so result is [0, min(5, size)).
     */
    void getViewFieldStartEnd(ArrayList<ChannelProp> fieldProps, int[] result) {
        int minorSize = getFieldMinorSize(null);
        int y = (int) getProp().getYRange().getCurrent();
        int fs = getStateFieldRoomStart();
        int start = (y - fs) / (minorSize + fieldSpacing);
        result[0] = Math.max(start, 0);

        y = (int) (getProp().getYRange().getCurrent() + getProp().getYRange().getExtent());
        int end = (y - fs) / (minorSize + fieldSpacing);
        result[1] = Math.min(end + 1, fieldProps.size());
    }

    /**
     * Re-lays out the vertical axis width and/or updates the Y range end to the current content
     * height. Indexes outside the axes list are ignored.
     */
    void updateVertAxis(int index, boolean width, boolean range) {
        ArrayList<AxesProp> apList = getProp().getAxesProps();
        if (index < 0 || index >= apList.size()) {
            return;
        }
        // A preferredRoom of 0 means it was never computed, so there is nothing to invalidate.
        if (width) {
            AxisFigure f = vertAxisFigure.get(index);
            if (f.preferredRoom != 0) {
                f.invalidatePreferredRoom();
                f.revalidate();
            }
        }
        if (range) {
            int h = getDataMinorSize();
            AutoRange r = (AutoRange) apList.get(index).getYAxis().getRange();
            // Only the end changes, so the scroll position and extent are kept when channels are
            // added or removed.
            if (h != r.getEnd()) {
                r.setAll(r.getStart(), h, r.getExtent(), r.getCurrent());
            }
        }
    }

    public void loadState(IMemento memento) {
        super.loadState(memento);
    }

    public void saveState(IMemento memento) {
        super.saveState(memento);
    }

    /**
     * Does the state-value bookkeeping, channel decoding and auto-discovery for this pane. It is
     * created in the constructor before any figure uses it.
     */
    StateGraphAssistant assistant;

    public StatePane() {
        assistant = new StateGraphAssistant(this);
    }

    protected GraphAssistant getGraphAssistant() {
        return assistant;
    }

    /*
     * @see com.ti.dvt.ui.views.core.GraphPane.getPropClass()
     */
    public Class<? extends PaneProp> getPropClass() {
        return StateProp.class;
    }

    /*
     * @see com.ti.dvt.ui.views.core.GraphPane#getProp()
     */
    public StateProp getProp() {
        return (StateProp) properties;
    }

    /*
     * @see com.ti.dvt.ui.views.core.GraphPane#propertyChange(java.beans.PropertyChangeEvent)
     */
    public void propertyChange(PropertyChangeEvent evt) {
        // When updatePropView stays true the properties view is refreshed; otherwise the event
        // goes to the base class. backgroundRGB does both.
        boolean updatePropView = true;
        String propName = evt.getPropertyName();
        Object source = evt.getSource();
        StateProp prop = getProp();
        // Events from the pane's own property object are dispatched by name. Marker and grid
        // changes repaint first, and the name chain that follows decides what else is refreshed.
        if (source == prop) {
            if ("Marker Prop".equals(propName)) {
                dataFigure.repaint(); // turn on/off the measure
            } else if ("GRID_CHANGE".equals(propName)) {
                dataFigure.repaint();
                gridLinesAction.synchAction();
            }
            if ("axesProps".equals(propName)) {
                updatePropView = false;
            } else if ("xFieldName".equals(propName)) {
                refresh(25);
            } else if ("channelProps".equals(propName) ||
                    "groupingSeparator".equals(propName)) {
                // Channel list and grouping changes reset spacing, rebuild the tree when grouping,
                // and resize the axis and content height before the repaint.
                if (getProp().isGroupingEnabled()) {
                    getProp().rebuildChannelPropTree();
                    fieldSpacing = 3;
                } else {
                    fieldSpacing = 7;
                }
                updateVertAxis(0, true, true);
                refresh(40);
            } else if ("crossLinesTrace".equals(propName) ||
                    propName.equals("labelFieldName") || "colorSchemeFile".equals(propName)) {
                refresh(8);
            } else if ("stateValueProps".equals(propName)) {
                handleStatePropChanged(evt);
            } else if (propName.equals("backgroundRGB")) {
                // Drops the cached shaded background so getBackgroundShaded builds it again from
                // the new color.
                if (shaded != null) {
                    shaded.dispose();
                    shaded = null;
                }
                super.propertyChange(evt);
            } else {
                updatePropView = false;
            }
        } else if (source instanceof Range) {
            handleRangePropChanged(evt);
        } else if ((source instanceof StateFieldProp) && prop.getChannelProps().contains(source)) {
            // Events from channel properties are only handled when the channel belongs to this
            // pane. Name and visibility changes also resize the axis, and the refresh mask is
            // built from bit 8 plus per-property bits.
            if ("fieldName".equals(propName) || "visible".equals(propName)) {
                updateVertAxis(0, true, true);
            }
            int mask = 8;
            if ("fieldName".equals(propName)) {
                mask |= 0x20;
            } else if ("hierarchyCategory".equals(propName)) {
                mask |= 0x20;
            } else if ("visible".equals(propName)) {
                mask |= 0x24;
            } else {
                mask |= 4;
            }
            if (mask != 0) {
                refresh(mask);
            }
        } else if (source instanceof StateValueProp) {
            // A state value event is only handled if the value belongs to one of the categories in
            // the pane's map.
            boolean found = false;
            Iterator<Map.Entry<String, ArrayList<StateValueProp>>> iterator = prop.getStateCategoryMap()
                    .entrySet().iterator();
            while (iterator.hasNext()) {
                if (iterator.next().getValue().contains(source)) {
                    found = true;
                    break;
                }
            }
            if (found)
                handleStatePropChanged(evt);
        } else {
            updatePropView = false;
        }
        if (updatePropView) {
            getViewPart().updatePropertiesView();
        } else {
            super.propertyChange(evt);
        }
    }

    /*
     * @see com.ti.dvt.ui.views.core.GraphPane#handleIndicatorsPropsChanged(java.beans.PropertyChangeEvent)
     */
    protected void handleIndicatorsPropsChanged(PropertyChangeEvent evt) {
        String propName = evt.getPropertyName();
        Object source = evt.getSource();
        // The indicator band is recomputed when the indicator list changes, when an indicator's
        // on-field changes, or on any fieldName change. The pane is refreshed in every case.
        if ("indicatorProps".equals(propName)) {
            invalidateIndicatorRoom();
            updateVertAxis(0, true, true);
        } else if ((source instanceof IndicatorProp && "onFieldName".equals(propName))
                || "fieldName".equals(propName)) {
            invalidateIndicatorRoom();
            updateVertAxis(0, true, true);
        }
        refresh(40);
    }

    private void handleRangePropChanged(PropertyChangeEvent evt) {
        String propName = evt.getPropertyName();
        Object source = evt.getSource();
        ArrayList<AxesProp> apList = getProp().getAxesProps();
        Range xRange = null;
        Range yRange = null;
        // Finds which axis range sent the event and stops at the first match. X span/from changes
        // and Y range changes are refreshed differently, and only X range changes are forwarded.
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
        if (xRange != null) {
            if ("span".equals(propName) ||
                    "from".equals(propName)) {
                refresh(25);
            } else if ("rangeChange".equals(propName)) {
                refresh(24);
                notifyRangeChange(evt); // try to forward the event.
            }
        }
        if (yRange != null && "rangeChange".equals(propName)) {
            refresh(40);
        }
    }

    void handleStatePropChanged(PropertyChangeEvent evt) {
        refresh(12);
    }

    /**
     * Receives data provider callbacks and turns them into refreshes and assistant updates.
     */
    private class DataListener extends PaneDataListener {

        DataListener(IPane p) {
            super(p);
        }

        protected void doUpdate() {
            super.doUpdate();
            refresh(89);
        }

        /**
         * A new format can move fields, so the assistant is told first, field indexes are resolved
         * again, and the indicator band is recomputed before the refresh.
         */
        public void onNewFormat(IDataProvider.IFormat fmt) {
            StateProp prop = getProp();
            getGraphAssistant().onNewFormat(fmt);
            prop.updateFieldIndex();
            invalidateIndicatorRoom();
            refresh(29);
        }

        public void onUpdate(Object ref, int iRecord, int hint) {
            // Hint 4 only refreshes the status bar. The assistant sees every other update, but a
            // repaint only follows for a negative record or hints 1, 2 and 3.
            if (hint == 4) {
                refreshStatusBarAsync();
                return;
            }
            getGraphAssistant().onUpdate(ref, iRecord, hint);

            if (!(iRecord < 0 || hint == 3
                    || hint == 2 || hint == 1
                    || hint == 4)) {
                return;
            }
            if (!canUpdate()) {
                return;
            }
            // Hint 2 is the case where channels are auto-discovered from the new data before
            // repainting.
            if (hint == 2) {
                getGraphAssistant().autoDiscoverChannels(ref);
            }
            // While an earlier refresh is still pending, the update is queued for the refresh
            // period instead of repainting right away.
            if (refreshPending > 0) {
                queueUpUpdateTask(getRefreshPeriod());
            } else {
                doUpdate();
            }
        }

        public void onReset() {
            final MarkerContributor mc = (MarkerContributor) getMarkerService().getMarkerContributor(
                    "measureMark");
            if (mc != null) {
                mc.resetMarkers();
            }
        }
    }

    /**
     * The listener is created once and reused. The indicator band is recomputed because a new
     * input may have different fields.
     */
    protected void registerInputListener() {
        if (dataListener == null) {
            dataListener = new DataListener(this);
        }
        invalidateIndicatorRoom();
        getDataProvider().registerListener(input, dataListener);
    }

    /**
     * {@inheritDoc}
     */
    protected void refresh(int hint) {
        // Hint -1 re-resolves field indexes and then refreshes with the full mask 125.
        if (hint == -1) {
            getProp().updateFieldIndex();
            hint = 125;
        }
        final int hintMask = hint;
        // refreshPending stays non-zero until the UI runnable runs, which makes
        // DataListener.onUpdate queue updates instead of repainting.
        refreshPending = hintMask;
        Display display = PlatformUI.getWorkbench().getDisplay();
        if (display == null || display.isDisposed()) {
            return;
        }

        // Runs later on the display thread. Auto-discovered channels are applied first so the
        // repaint includes them.
        UIRunnable runnable = new UIRunnable(getControl()) {
            protected void doRun() {
                // check if there was any autodiscovered channels and refresh if necessary
                getGraphAssistant().refreshAutoDiscovered();

                final StateProp prop = getProp();
                // Bit 1 revalidates the X range against the data. With scroll lock on, the old
                // current value is put back so the view does not jump to the end of the input.
                if ((hintMask & 1) != 0) {
                    double current = prop.getXRange().getCurrent();
                    prop.getXRange().invalidate();
                    refreshPending &= ~1;
                    prop.getXRange().validate();
                    if (properties.getScrollLock()) {
                        // reset the current so it will not follow the end of input.
                        prop.getXRange().setCurrent(current, true);
                    }
                }
                repaintPart(hintMask);
                refreshStatusBar();
            }
        };
        display.asyncExec(runnable);
    }

    private Color shaded = null;

    /**
     * Cached until a backgroundRGB change disposes it. Each channel is moved 10 darker, or 20
     * lighter when that would reach 0 or below: 200 becomes 190, and 10 becomes 30.
     */
    private Color getBackgroundShaded() {
        if (shaded != null)
            return shaded;
        Color b = getProp().getBackgroundColor();
        shaded = new Color(null, getShade(b.getRed()), getShade(b.getGreen()), getShade(b.getBlue()));
        return shaded;
    }

    private int getShade(int color) {
        if (color - 10 > 0)
            return color - 10;
        else
            return color + 20;
    }

    private Font smallFont = null;
    private Font regFont = null;

    /**
     * The first call captures the graphics' current font as regFont and builds a font with height
     * barMinorSize (5 points) from it. Later calls reuse both fonts, so regFont is always that
     * first font.
     */
    private void setSmallFont(Graphics graphics) {
        if (smallFont == null) {
            regFont = graphics.getFont();
            FontData[] fd = regFont.getFontData();
            for (int i = 0; i < fd.length; i++)
                fd[i].setHeight(barMinorSize);
            smallFont = new Font(null, fd);
        }
        graphics.setFont(smallFont);
    }

    /**
     * Toggle between no grid and the last grid option used. checked means some grid is shown.
     */
    public class GridLineAction extends Action {
        private String previousGridOption;

        public GridLineAction() {
            super(null, SWT.TOGGLE);
            setText("Show/Hide Grid");
            setToolTipText("Show/Hide Grid");
            synchAction();
        }

        public void run() { // when the toggle button is pushed.
            StateProp p = getProp();
            if (p == null) { // no property attached yet
                return;
            }
            String currentGridOption = p.getGridOption();
            // The first time it is switched on, with no earlier option, both axes get Major lines
            // in Automatic mode.
            if (currentGridOption.equals("No Grid")) {
                if (previousGridOption != null) {
                    p.setPropertyValue("GRID_OPTION", previousGridOption);
                } else {
                    p.setGridAutoXOption("Major");
                    p.setGridAutoYOption("Major");
                    p.setPropertyValue("GRID_OPTION", "Automatic");
                }
                setChecked(true);
            } else if (currentGridOption.equals("Automatic") ||
                    currentGridOption.equals("Custom")
            ) {
                // Remembers Automatic or Custom so switching back on restores it.
                previousGridOption = currentGridOption;
                p.setPropertyValue("GRID_OPTION", "No Grid");
                setChecked(false);
            }
        }

        /**
         * Sets the checked state from the current grid option. propertyChange calls this on
         * GRID_CHANGE.
         */
        public void synchAction() {
            StateProp p = getProp();
            if (p == null) { // no property attached yet
                return;
            }
            String currentGridOption = p.getGridOption();
            if (currentGridOption.equals("No Grid")) {
                setChecked(false);
            } else {
                setChecked(true);
            }
        }
    }

    protected GridLineAction gridLinesAction;

    @Override
    public void fillContextMenu(IMenuManager manager) {
        super.fillContextMenu(manager);
        // The grid toggle is put into the show group of the context menu.
        manager.appendToGroup("show.group", gridLinesAction);
    }

    /**
     * gridLinesAction has to exist before fillContextMenu or a GRID_CHANGE event uses it.
     */
    protected void makeActions() {
        super.makeActions();
        HandlerRegistry reg = getHandlerRegistry();
        gridLinesAction = new GridLineAction();
        reg.addAction(gridLinesAction);
    }

    /** Drop down list action button */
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

        /** Default constructor */
        public GridLinesDropDownAction() {
            super(null, false, true);
            setText("Show Grid Lines");
            setToolTipText("Show Grid Lines");
        }

        /**
         * Returns the item actions, rebuilding them when the axes count changed.
         */
        protected Action[] getItemActions() {
            // The item list is rebuilt when it does not hold two actions per axes. With one axes
            // only the first two actions are offered, renamed to plain X labels. Otherwise all
            // eight are offered.
            Action[] items = super.getItemActions();
            int axes = getProp().getAxesCount();
            if (items == null || axes * 2 != items.length) {
                createActions();
                if (axes == 1) {
                    allActions[0].setText(X_MAJOR);
                    allActions[1].setText(X_MINOR);
                    items = new Action[2];
                    items[0] = allActions[0];
                    items[1] = allActions[1];
                } else {
                    allActions[0].setText(X1_MAJOR);
                    allActions[1].setText(X1_MINOR);
                    items = allActions;
                }
                setItemActions(items);
                updateUI();
            }
            return items;
        }

        /** List of items */
        private Action[] allActions;

        /** Creates the actions */
        void createActions() {
            // Actions are created once. Later calls keep them, and getItemActions may rename the
            // first two.
            if (allActions != null)
                return;
            allActions = new Action[8];
            String[] options = new String[] { X1_MAJOR, X1_MINOR,
                    Y1_MAJOR, Y1_MINOR,
                    X2_MAJOR, X2_MINOR,
                    Y2_MAJOR, Y2_MINOR };
            for (int i = 0; i < allActions.length; i++) {
                // Each check box action finds its target from its own text, which may be either
                // the plain or the primary X/Y label. Checked sets Major or Minor, and unchecked
                // sets None. The secondary axes labels are ignored with fewer than 2 axes.
                allActions[i] = new Action(options[i], IAction.AS_CHECK_BOX) {
                    public void run() {
                        StateProp p = getProp();
                        if (p == null)
                            return;
                        int axes = p.getAxesCount();
                        String s = getText();
                        if (s.equals(X_MAJOR) || s.equals(X1_MAJOR)) {
                            AxisProp ap = p.getAxesProps().get(0).getXAxis();
                            ap.setShowGridLines(isChecked() ? "Major"
                                    : "None");
                        } else if (s.equals(X_MINOR) || s.equals(X1_MINOR)) {
                            AxisProp ap = p.getAxesProps().get(0).getXAxis();
                            ap.setShowGridLines(isChecked() ? "Minor"
                                    : "None");
                        } else if (s.equals(Y_MAJOR) || s.equals(Y1_MAJOR)) {
                            AxisProp ap = p.getAxesProps().get(0).getYAxis();
                            ap.setShowGridLines(isChecked() ? "Major"
                                    : "None");
                        } else if (s.equals(Y_MINOR) || s.equals(Y1_MINOR)) {
                            AxisProp ap = p.getAxesProps().get(0).getYAxis();
                            ap.setShowGridLines(isChecked() ? "Minor"
                                    : "None");
                        } else {
                            if (axes < 2)
                                return;
                            else if (s.equals(X2_MAJOR)) {
                                AxisProp ap = p.getAxesProps().get(1).getXAxis();
                                ap.setShowGridLines(isChecked() ? "Major"
                                        : "None");
                            } else if (s.equals(X2_MINOR)) {
                                AxisProp ap = p.getAxesProps().get(1).getXAxis();
                                ap.setShowGridLines(isChecked() ? "Minor"
                                        : "None");
                            } else if (s.equals(Y2_MAJOR)) {
                                AxisProp ap = p.getAxesProps().get(1).getYAxis();
                                ap.setShowGridLines(isChecked() ? "Major"
                                        : "None");
                            } else if (s.equals(Y2_MINOR)) {
                                AxisProp ap = p.getAxesProps().get(1).getYAxis();
                                ap.setShowGridLines(isChecked() ? "Minor"
                                        : "None");
                            }
                        }
                        updateUI();
                        getViewPart().updatePropertiesView();
                    }
                };
            }
        }

        /**
         * Refresh the UI update properties
         */
        void updateUI() {
            // Syncs every check box from the axes settings. grid holds X and Y of the first axes
            // in slots 0 and 1 and of the second axes in slots 2 and 3; slots for missing axes
            // stay null, which unchecks them.
            if (allActions == null)
                return;
            int axes = getProp().getAxesCount();
            String[] grid = new String[4];
            for (int i = axes; --i >= 0;) {
                AxesProp p = getProp().getAxesProps().get(i);
                grid[i * 2] = p.getXAxis().getShowGridLines();
                grid[i * 2 + 1] = p.getYAxis().getShowGridLines();
            }
            for (int i = 0; i < allActions.length; i++) {
                String s = allActions[i].getText();
                if (s.equals(X_MAJOR) || s.equals(X1_MAJOR)) {
                    allActions[i].setChecked("Major".equals(grid[0]));
                } else if (s.equals(X_MINOR) || s.equals(X1_MINOR)) {
                    allActions[i].setChecked("Minor".equals(grid[0]));
                } else if (s.equals(Y_MAJOR) || s.equals(Y1_MAJOR)) {
                    allActions[i].setChecked("Major".equals(grid[1]));
                } else if (s.equals(Y_MINOR) || s.equals(Y1_MINOR)) {
                    allActions[i].setChecked("Minor".equals(grid[1]));
                } else {
                    if (s.equals(X2_MAJOR)) {
                        allActions[i].setChecked("Major".equals(grid[2]));
                    } else if (s.equals(X2_MINOR)) {
                        allActions[i].setChecked("Minor".equals(grid[2]));
                    } else if (s.equals(Y2_MAJOR)) {
                        allActions[i].setChecked("Major".equals(grid[3]));
                    } else if (s.equals(Y2_MINOR)) {
                        allActions[i].setChecked("Minor".equals(grid[3]));
                    }
                }
            }
        }
    }

    public void fillActionBarsToolBar(IToolBarManager manager) {
        // let super add default icons
        super.fillActionBarsToolBar(manager);

        // Without properties only the base toolbar entries are added.
        if (properties == null) { // no property attached yet
            return;
        }

        // The properties button is only added when the properties allow it, and it opens the state
        // property dialog on the active shell.
        if (properties.getShowProperties()) {
            Action displayProperty = new Action("Display Properties") {
    			public void run() {
    				new StatePropView(Display.getDefault().getActiveShell(), StatePane.this.getPane()).open();
    			}
    		};
            displayProperty.setImageDescriptor(DvtUIPlugin.getImageDescriptor("/icons/properties.gif"));
    		displayProperty.setToolTipText("Display Properties");
    		manager.add(displayProperty);
        }
    }
}
