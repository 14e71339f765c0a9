package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.internal.FmtUtil;
import com.ti.dvt.ui.internal.NumUtil;
import com.ti.dvt.ui.units.UnitConversion;
import com.ti.dvt.ui.views.AbstractDataProvider;
import java.util.ArrayList;
import java.util.TreeMap;
import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.draw2d.MouseMotionListener;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;

/**
 * Line graph pane whose vertical axis lays out its own tick labels and lets the user widen or
 * narrow the label area by dragging near its right edge.
 */
public class LinePane extends LineBasePane {
    boolean needRedraw = false;
    boolean dragging = false;
    /**
     * East-west resize cursor; getDraggingState and the hover handler compare against this
     * instance to tell whether a resize is on offer.
     */
    final Cursor sizeCursor = new Cursor(Display.getDefault(), SWT.CURSOR_SIZEWE);

    // Min and max values
    private double max[] = new double[] { -Double.MAX_VALUE, -Double.MAX_VALUE };
    /**
     * Seeded at the opposite extremes so the first real value replaces them. The paint code reads
     * min[0] to decide whether the auto range is all non-negative.
     */
    private double min[] = new double[] { Double.MAX_VALUE, Double.MAX_VALUE };

    protected class VertAxisFigure extends AxisFigure {

        String labelText[];
        double tickPos[];
        double lastStart, lastEnd;
        int lastHeight = -1;
        String lastFmt;
        String lastScale;
        int lastLabelWidth;
        int lastShortForm;
        /**
         * Captured when the figure is built, so it is whatever cursor the figure had at that
         * moment. Hover and release restore this one.
         */
        Cursor normalCursor = getCursor();

        @Override
        public boolean getDraggingState() {
            if (getCursor() == null) {
                return false;
            }
            return getCursor().equals(sizeCursor) ? true : false;
        }

        public VertAxisFigure() {
            addMouseMotionListener(mouseMotionListener);
            addMouseListener(new MouseListener.Stub() {
                public void mousePressed(MouseEvent event) {
                    // A drag only starts if the hover handler has already swapped in the resize
                    // cursor, meaning the press landed near the right edge.
                    if (getCursor() != null && !getCursor().equals(normalCursor)) {
                        dragging = true;
                    } else {
                        dragging = false;
                    }
                }

                public void mouseReleased(MouseEvent event) {
                    setCursor(normalCursor);
                    dragging = false;
                }
            });
        }

        private MouseMotionListener mouseMotionListener = new MouseMotionListener.Stub() {
            // Any hover cancels a drag. The resize cursor is offered only within 10 px of the
            // figure's right edge.
            public void mouseHover(MouseEvent me) {
                dragging = false;

                if ((getBounds().width - me.x) < 10) {
                    setCursor(sizeCursor);
                } else {
                    setCursor(normalCursor);
                }
            }

            // Zero means no anchor yet. The first drag event only records its x, and later events
            // move the width by the difference from the previous event.
            int prevX = 0;

            public void mouseDragged(MouseEvent me) {
                if (!dragging) {
                    return;
                }
                int labelWidth = ((AxesProp) getProp().getAxesProps().get(0)).getYAxis().getLabelWidth();
                // A label width of -1 means none has been set, so the width computed from the
                // labels is the starting point.
                if (labelWidth == -1) {
                    labelWidth = preferredRoom;
                }
                if (prevX == 0) {
                    prevX = me.x;
                } else {
                    int diff = me.x - prevX;
                    prevX = me.x;
                    setCursor(sizeCursor);
                    Rectangle clientArea = getClientArea();
                    // Clamped to [0, clientArea.right()]. For example, width 60 dragged by -70
                    // gives 0.
                    int l = Math.max(0, labelWidth + diff);
                    l = Math.min(l, clientArea.right());
                    ((AxesProp) getProp().getAxesProps().get(0)).getYAxis().setLabelWidth(l);
                    needRedraw = true;
                    dataFigure.repaint();

                    // Consumed so other listeners do not also act on the resize drag.
                    me.consume();
                }
            }
        };


        /**
         * Computes tick positions and label strings for the visible range, and updates
         * preferredRoom. Returns false when fonts are disposed, there is no data or axis, or the
         * value-to-pixel mapping rejects the ends. A hHint of -1 means use the client area height.
         */
        boolean prepareLabels(int hHint) {
            Rectangle area = getValueClientArea(new Rectangle());
            int height = (hHint == -1 ? area.height : hHint);

            Font fnt = getSharedFont(SWT.NORMAL);
            Font smallFnt = getSharedFont(SWT.NORMAL, true);
            Font boldItalicFnt = getSharedFont(SWT.BOLD | SWT.ITALIC);
            if ((fnt == null) || (fnt.isDisposed()) || (boldItalicFnt == null) || (boldItalicFnt.isDisposed())) {
                return false;
            }
            AbstractDataProvider dataProvider = getDataProvider();
            if (dataProvider instanceof NullData) {
                return false;
            }

            AxisProp ap = getAxisProp();
            if (ap == null) {
                return false;
            }

            // The auto range may change the axis range, so it must run before the range is read.
            updateAutoRange(dataProvider, false);

            Range yRange = ap.getRange();
            double yVisibleStart = yRange.getCurrent();
            double yVisibleEnd = yVisibleStart + yRange.getExtent();
            String displayFmt = ap.getDisplayFormat();
            String scale = ap.getScale();
            int labelWidth = ap.getLabelWidth();
            int short_form = ap.getLabelShortForm();

            updateTestableProperty("yVisibleStart", yVisibleStart); //$NON-NLS-1$
            updateTestableProperty("yVisibleEnd", yVisibleEnd); //$NON-NLS-1$

            // Every input that affects the labels is compared, so cached labels are reused only
            // when nothing changed.
            if ((labelText != null) && (lastStart == yVisibleStart) && (lastEnd == yVisibleEnd)
                    && (lastHeight == height) && (lastFmt != null) && (lastFmt.equals(displayFmt))
                    && (lastScale != null) && (lastScale.equals(scale))
                    && (lastLabelWidth == labelWidth) && (lastShortForm == short_form)) {
                return true;
            }

            lastStart = yVisibleStart;
            lastEnd = yVisibleEnd;
            lastHeight = height;
            lastFmt = displayFmt;
            lastScale = scale;
            lastLabelWidth = labelWidth;

            lastShortForm = short_form;

            // Reset so the widest label is measured again from scratch.
            preferredRoom = -1;

            // A log scale cannot map values at or below zero, so such a start is replaced by 1.
            boolean log = scale.equals("Log"); //$NON-NLS-1$
            if (!valPixelHelper.setEnds(log && yVisibleStart <= 0 ? 1 : yVisibleStart, yVisibleEnd, 0,
                    height, yRange.getIncreasing(), ap.getScale())) {
                labelText = null;
                tickPos = null;
                return false;
            }

            if (!log) {
                int bigTick = 0;
                Dimension dim = FigureUtilities.getStringExtents("0123456789.%Ee-", fnt); //$NON-NLS-1$
                double step = calculateStep(yVisibleStart, yVisibleEnd, 0, height, yRange.getResolution());
                double spacing = Math.abs(valPixelHelper.valueRangeToPixelRange(step));
                int ticksEveryText = 1;
                // Labels need 1.5 text heights of spacing. For example, text 12 px high needs 18
                // px; with ticks every 7 px, ceil(18/7) = 3, so every third tick gets a label.
                if (dim.height * 1.5 > spacing) {
                    ticksEveryText = (int)Math.ceil(dim.height * 1.5 / spacing);
                }

                // For example, range 0..10 with step 2 gives 1 + 5 = 6 ticks.
                int tickCount = 1 + (int)Math.ceil((yVisibleEnd - yVisibleStart) / step);

                // Adjust y range:
                yVisibleStart = NumUtil.adjust(yVisibleStart, step);
                // The end is recomputed from the adjusted start so the visible extent is
                // unchanged.
                yVisibleEnd = yVisibleStart + yRange.getExtent();
                updateTestableProperty("yVisibleStart", yVisibleStart); //$NON-NLS-1$
                updateTestableProperty("yVisibleEnd", yVisibleEnd); //$NON-NLS-1$

                double increment = step;

                // Arrays are reused when the count matches. Leftover slots are cleared by the
                // trailing loops.
                if ((labelText == null) || (tickCount != labelText.length)) {
                    labelText = new String[tickCount];
                    tickPos = new double[tickCount];
                }

                // When the range lies wholly on one side of zero, ticks step up from the start.
                // Otherwise ticks are generated outward from 0 so that 0 is always a tick and
                // labels stay symmetric about it.
                if (((yVisibleStart > 0) && (yVisibleEnd > 0)) || ((yVisibleStart < 0) && (yVisibleEnd < 0))) {
                    int t = 0;
                    for(double y = yVisibleStart; y <= yVisibleEnd && t < tickCount; t++, y += increment) {
                        double yp = valPixelHelper.valueToPixel(y);
                        if (t < tickPos.length) {
                            tickPos[t] = yp;
                            // Ticks without a label keep a null entry, which paintClientArea draws
                            // as a short mark.
                            if ((t % ticksEveryText) == bigTick) {
                                try {
                                    labelText[t] = dataProvider.format(y, increment, displayFmt);
                                } catch (UnitConversion.ConversionException e) {
                                    uiStatusText = e.getMessage();
                                    uiIconName = "warning"; //$NON-NLS-1$
                                    uiStatusVisible = true;
                                    refreshStatusBarAsync();
                                    labelText[t] = e.getStringValue();
                                }
                                if (displayFmt.startsWith(FmtUtil.SCI)) {
                                    labelText[t] = FmtUtil.exp2Superscript(labelText[t]);
                                }
                                // A '^' separates the base from an exponent drawn in the small
                                // font, so the two parts are measured with their own fonts.
                                int order = labelText[t].indexOf('^');
                                int w;
                                if (order > 0) {
                                    String s = labelText[t].substring(0, order);
                                    w = FigureUtilities.getTextWidth(s, fnt);
                                    w += FigureUtilities.getTextWidth(labelText[t].substring(order + 1), smallFnt);
                                } else {
                                    w = FigureUtilities.getTextWidth(labelText[t], fnt);
                                }
                                if (w > preferredRoom) {
                                    preferredRoom = w;
                                }
                            } else {
                                labelText[t] = null;
                            }
                        }
                    }
                    // Unused slots get NaN positions, which paintClientArea skips.
                    while (t < tickCount) {
                        labelText[t] = null;
                        tickPos[t] = Double.NaN;
                        t++;
                    }
                } else {
                    int t = 0;
                    // Sorted by value, so the downward and upward runs merge in ascending order.
                    // Both runs produce 0, and the second put replaces the first.
                    TreeMap<Double, String> ticks = new TreeMap<Double, String>();
                    // When the start is exactly 0, this downward run adds nothing.
                    for (double y = 0; y > yVisibleStart && t < tickCount; t++, y -= increment) {
                        if (t < tickPos.length) {
                            String label = null;
                            if ((t % ticksEveryText) == bigTick) {
                                try {
                                    label = dataProvider.format(y, increment, displayFmt);
                                } catch (UnitConversion.ConversionException e) {
                                    uiStatusText = e.getMessage();
                                    uiIconName = "warning"; //$NON-NLS-1$
                                    uiStatusVisible = true;
                                    refreshStatusBarAsync();
                                    label = e.getStringValue();
                                }
                                if (displayFmt.startsWith(FmtUtil.SCI)) {
                                    label = FmtUtil.exp2Superscript(label);
                                }
                                int order = label.indexOf('^');
                                int w;
                                if (order > 0) {
                                    String s = label.substring(0, order);
                                    w = FigureUtilities.getTextWidth(s, fnt);
                                    w += FigureUtilities.getTextWidth(
                                            label.substring(order + 1), smallFnt);
                                } else {
                                    w = FigureUtilities.getTextWidth(label, fnt);
                                }
                                if (w > preferredRoom) {
                                    preferredRoom = w;
                                }
                            }
                            ticks.put(y, label);
                        }
                    }

                    t = 0;
                    for (double y = 0; y <= yVisibleEnd && t < tickCount; t++, y += increment) {
                        if (t < tickPos.length) {
                            String label = null;
                            if ((t % ticksEveryText) == bigTick) {
                                try {
                                    label = dataProvider.format(y, increment, displayFmt);
                                } catch (UnitConversion.ConversionException e) {
                                    uiStatusText = e.getMessage();
                                    uiIconName = "warning"; //$NON-NLS-1$
                                    uiStatusVisible = true;
                                    refreshStatusBarAsync();
                                    label = e.getStringValue();
                                }
                                if (displayFmt.startsWith(FmtUtil.SCI)) {
                                    label = FmtUtil.exp2Superscript(label);
                                }
                                int order = label.indexOf('^');
                                int w;
                                if (order > 0) {
                                    String s = label.substring(0, order);
                                    w = FigureUtilities.getTextWidth(s, fnt);
                                    w += FigureUtilities.getTextWidth(
                                            label.substring(order + 1), smallFnt);
                                } else {
                                    w = FigureUtilities.getTextWidth(label, fnt);
                                }
                                if (w > preferredRoom) {
                                    preferredRoom = w;
                                }
                            }
                            ticks.put(y, label);
                        }
                    }

                    t = 0;
                    for (Double y : ticks.keySet()) {
                        double yp = valPixelHelper.valueToPixel(y.doubleValue());
                        labelText[t] = ticks.get(y);
                        tickPos[t] = yp;
                        t++;
                    }
                    while (t < tickCount) {
                        labelText[t] = null;
                        tickPos[t] = Double.NaN;
                        t++;
                    }
                }
            } else {
                if (yVisibleStart <= 0) {
                    yVisibleStart = 1;
                }
                preferredRoom = prepareLabelsLog(yVisibleStart, yVisibleEnd, height);
            }
            if (preferredRoom > 0) {
                // Adds fixed padding plus the height of the rotated axis title in its bold-italic
                // font.
                preferredRoom += 22
                        + FigureUtilities.getStringExtents("Ig", boldItalicFnt).height; //$NON-NLS-1$
            }
            // A width set by the user (for example by dragging) is a lower bound.
            preferredRoom = Math.max(preferredRoom, ((AxesProp) getProp().getAxesProps().get(0)).getYAxis()
                    .getLabelWidth());

            // Re-layout only when the room no longer fits, or is more than 16 px narrower than the
            // current width. For example, at width 100 only values above 100 or below 84 trigger
            // it.
            if (preferredRoom > bounds.width || preferredRoom < bounds.width - 16) {
                // Off the SWT UI thread, revalidate is posted with asyncExec instead of being
                // called directly.
                if (Display.getDefault() != null && !Display.getDefault().getThread().equals(Thread.currentThread()) ) {
                    Display.getDefault().asyncExec(new Runnable() {
                        @Override
                        public void run() {
                            revalidate();
                        }
                    });
                } else {
                    revalidate();
                }
            }

            return true;
        }

        /**
         * Log-scale labels: one tick per progression entry in each decade. Updates preferredRoom
         * and returns it.
         */
        private int prepareLabelsLog(double yVisibleStart, double yVisibleEnd, int height) {
            AxisProp ap = getAxisProp();
            Font fnt = getSharedFont(SWT.NORMAL);
            Font smallFnt = getSharedFont(SWT.NORMAL, true);

            AbstractDataProvider dataProvider = getDataProvider();

            String displayFmt = ap.getDisplayFormat();

            int bigTick = 0;
            double[] logProgression = LOG_PROGRESSION_HIRES;
            double logAdjust = 1.; // dividing power of ten to ensure smooth curve for ticks + [number] + ticks
            progressionIndex = 0;  // index in LOG_*PROGRESSION arrays where to start displaying labels

            // For example, 3..2000 gives oom1 0 and oom2 4, since log10(2000) is about 3.3,
            // rounded up.
            int oom1 = (int)Math.log10(yVisibleStart); // order of magnitude of yVisibleStart
            int oom2 = (int)Math.ceil(Math.log10(yVisibleEnd)); // order of magnitude of yVisibleEnd
            int ticksEveryText;
            int tickCount;
            int tickCountFactor = 1;
            // Tries the high-resolution progression first, then the low one, and needs more than 5
            // px per tick. If neither fits, tickCountFactor is doubled, which thins the ticks and
            // skips decades through logAdjust.
            while(true) {
                // Factor 1, 2 and 4 give logAdjust 1, 10 and 1000.
                logAdjust = Math.pow(10, tickCountFactor - 1);

                // HiRes:
                logProgression = LOG_PROGRESSION_HIRES;
                ticksEveryText = logProgression.length;
                tickCount = (oom2 - oom1) * ticksEveryText / tickCountFactor;
                if (tickCount * 5 < height) {
                    break;
                }

                // LowRes:
                logProgression = LOG_PROGRESSION;
                ticksEveryText = logProgression.length;
                tickCount = (oom2 - oom1) * ticksEveryText / tickCountFactor;
                if (tickCount * 5 < height) {
                    break;
                }
                tickCountFactor *= 2;
            }
            // Includes the tick at the top end.
            tickCount +=1; // always count the last tick
            if (progressionIndex > 0) {
                tickCount -= progressionIndex;
                bigTick = ticksEveryText - progressionIndex ; 
            }

            // Starts at the base of the first decade.
            double increment = Math.pow(10, oom1);
            if ((labelText == null) || (tickCount != labelText.length)) {
                labelText = new String[tickCount];
                tickPos = new double[tickCount];
            }

            int t = 0;
            for (double y = yVisibleStart; y <= yVisibleEnd && t < tickCount; t++) {
                double yp = valPixelHelper.valueToPixel(y);
                if (t < tickPos.length) {
                    tickPos[t] = yp;
                    if ((t % ticksEveryText) == bigTick) {
                        try {
                            labelText[t] = dataProvider.format(y, increment, displayFmt);
                        } catch (UnitConversion.ConversionException e) {
                            uiStatusText = e.getMessage();
                            uiIconName = "warning"; //$NON-NLS-1$
                            uiStatusVisible = true;
                            refreshStatusBarAsync();
                            labelText[t] = e.getStringValue();
                        }
                        if (displayFmt.startsWith(FmtUtil.SCI)) {
                            labelText[t] = FmtUtil.exp2Superscript(labelText[t]);
                        }
                        int order = labelText[t].indexOf('^');
                        int w;
                        if (order > 0) {
                            String s = labelText[t].substring(0, order);
                            w = FigureUtilities.getTextWidth(s, fnt);
                            w += FigureUtilities.getTextWidth(labelText[t].substring(order + 1), smallFnt);
                        } else {
                            w = FigureUtilities.getTextWidth(labelText[t], fnt);
                        }
                        if (w > preferredRoom) {
                            preferredRoom = w;
                        }
                    } else {
                        labelText[t] = null;
                    }
                    // On wrapping back to the labelled entry, the decade base advances by 10 times
                    // logAdjust. Otherwise the next value is that progression entry within the
                    // current decade.
                    int next = (t + 1) % ticksEveryText ;
                    if (next == bigTick) {
                        increment *= 10.*logAdjust;
                        y =  logProgression[next] * increment;
                    } else {
                        y = logProgression[next] * logAdjust*increment;
                    }
                }
            }
            while (t < tickCount) {
                labelText[t] = null;
                tickPos[t] = Double.NaN;
                t++;
            }
            return preferredRoom;
        }

        @Override
        protected void paintClientArea(Graphics graphics) {
            Rectangle area = getValueClientArea(new Rectangle());

            // Labels are rebuilt, or taken from the cache, for the current height before anything
            // is drawn.
            prepareLabels(area.height);

            Dimension dim = FigureUtilities.getStringExtents("0123456789.%Ee-", getFont()); //$NON-NLS-1$
            int axisX, bigMarkX, smallMarkX, labelX;
            // Labels on the left: the axis sits at the right edge and marks point left, and labelX
            // leaves one text height for the rotated title. Otherwise the axis is at the left edge
            // and labels start past the 6 px big mark.
            if (leftOrBottomLabel) {
                axisX = area.right() - 1;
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
            // prepareLabels can leave labelText null, for example with no data.
            if ((ap == null) || (labelText == null)) {
                return; // no axis go home
            }
            graphics.setForegroundColor(ap.getForegroundColor());
            graphics.drawLine(axisX, area.y, axisX, area.bottom());

            Font smallFont = getSharedFont(SWT.NORMAL, true);

            double textOffset = dim.height * .5f;
            // With an all non-negative auto range, plain labels containing '-' are not drawn. The
            // tick mark is still drawn.
            boolean autoRangePositive = getProp().getYRange().getAuto() && (min[0] >= 0);
            for (int i = 0; i < labelText.length; i++) {
                double yp = tickPos[i] + area.y;
                if (!Double.isNaN(yp)) {
                    if ((labelText[i] == null) || (labelText[i].length() <= 0)) {
                        graphics.drawLine(smallMarkX, (int)yp, axisX, (int)yp);
                        continue;
                    }
                    graphics.drawLine(axisX, (int)yp, bigMarkX, (int)yp);
                    // Centers the label on its tick, then clamps it inside the area so end labels
                    // are not clipped.
                    yp -= textOffset;
                    if (yp + dim.height > area.bottom()) {
                        yp = area.bottom() - dim.height;
                    }
                    if (yp < area.y) {
                        yp = area.y;
                    }
                    int order = labelText[i].indexOf('^');
                    // The exponent is drawn in the small font right after the base and raised by
                    // superscriptOffset.
                    if (order > 0) {
                        String s = labelText[i].substring(0, order);
                        Dimension d = FigureUtilities.getStringExtents(s, getFont());
                        graphics.drawString(s, labelX, (int)yp);
                        Font oldFont = graphics.getFont();
                        graphics.setFont(smallFont);
                        graphics.drawString(labelText[i].substring(order + 1),
                                labelX + d.width, (int)yp - superscriptOffset);
                        graphics.setFont(oldFont);
                    } else {
                        if ((!autoRangePositive) || (!labelText[i].contains("-"))) { //$NON-NLS-1$
                            graphics.drawString(labelText[i], labelX, (int)yp);
                        }
                    }
                }
            }
            updateTestableProperty("yLabelText", labelText); //$NON-NLS-1$

            // Build overall Y-axis label:
            StringBuffer sb = null;
            // Fields on this axis with an invalid field index replace the title with a bold "X
            // undefined", or "Undefined: a, b" when there are several.
            ArrayList<ChannelProp> fieldProps = getProp().getChannelProps(true);
            for (int i = 0; i < fieldProps.size(); i++) {
                LineFieldProp fp = (LineFieldProp) fieldProps.get(i);
                AxesProp fap = getAxesProp(fp);
                if (fap == null || fap.getYAxis() != ap) {
                    continue;
                }
                int fieldIndex = fp.getFieldIndex();
                if (!AbstractDataProvider.isValidFieldIndex(fieldIndex)) {
                    if (sb == null) {
                        sb = new StringBuffer(fp.getFieldName());
                    } else {
                        sb.append(", ").append(fp.getFieldName()); //$NON-NLS-1$
                    }
                }
            }
            String text;
            int fontStyle;
            if (sb != null) {
                if (sb.indexOf(", ") >= 0) { //$NON-NLS-1$
                    sb.insert(0, "Undefined: "); //$NON-NLS-1$
                } else {
                    sb.append(" undefined"); //$NON-NLS-1$
                }
                text = sb.toString();
                fontStyle = SWT.BOLD;
            } else {
                // Title and unit become "Title   (unit)". A unit alone becomes "(unit)".
                text = ap.getTitle();
                String unit = ap.getUnit();
                if ((unit != null) && (unit.length() > 0)) {
                    if ((text != null) && (text.length() > 0)) {
                        text += "   ("; //$NON-NLS-1$
                    } else {
                        text = "("; //$NON-NLS-1$
                    }
                    text += unit + ")"; //$NON-NLS-1$
                }

                fontStyle = SWT.BOLD | SWT.ITALIC;
            }

            if ((text != null) && (text.length() > 0)) {
                graphics.translate(0, bounds.y);

                Font newFont = getSharedFont(fontStyle);
                // Rotated so the title reads bottom to top. xp centers it along the axis: height
                // 200 and text width 80 give xp = -140, spanning 60 to 140 px from the top.
                graphics.rotate(-90f);
                graphics.setFont(newFont);
                dim = FigureUtilities.getStringExtents(text, newFont);
                int xp = -((area.height + dim.width) / 2);
                if (leftOrBottomLabel) {
                    graphics.drawText(text, xp, -3);
                } else {
                    graphics.drawText(text, xp, area.right() - dim.height - 3);
                }
            }
            // Restores the last pushed graphics state so the translation, rotation and font set
            // above do not reach super.paintClientArea.
            graphics.restoreState();

            // draw border and ticks:
            super.paintClientArea(graphics);
        }

        @Override
        public int getPreferredRoom(int majorHint) {
            // A positive cached room is returned directly. Otherwise labels are prepared for the
            // hint, with 16 as the fallback when nothing was measured.
            if (preferredRoom > 0) {
                return preferredRoom;
            }
            prepareLabels(majorHint);
            return ((preferredRoom > 0) ? preferredRoom : 16);
        }
    }

    @Override
    protected GraphPane.LegendFigure createLegendFigure() {
        return new LinePane.LegendFigure();
    }

}
