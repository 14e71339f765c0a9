/*
 * Draws a pane of per-channel state timelines. DataFigure walks the records in the visible x
 * range, maps each channel's values to pixels, and draws states, icons, shapes, messages,
 * waveforms or values into an offscreen image on a background DrawingJob; paintFigure then blits
 * that image shifted by the vertical scroll. The display thread and the job share dataFigureImage
 * and its GC, which are swapped under the imagesToDispose lock. They coordinate through the
 * readyToPaint, needRedraw and drawFromScratch flags, and DrawingCorrectionTask forces a redraw
 * when the range has moved without new data. While drawing, drawState records TooltipInfo spans in
 * the tooltips map, and the hover listener reads them back to build tooltip text. Property, range
 * and data events become refresh masks run on the display thread, while HorzAxisFigure and
 * VertAxisFigure draw the time ticks and the channel tree with its sort toggle.
 */
package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.DvtUIPlugin;
import com.ti.dvt.ui.internal.TooltipHelper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.draw2d.MouseMotionListener;
import org.eclipse.draw2d.ToolbarLayout;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import com.ti.dvt.ui.internal.UIRunnable;
import com.ti.dvt.ui.views.IDataDecorator;
import com.ti.dvt.ui.views.IDataProvider;
import com.ti.dvt.ui.views.IPane;
import com.ti.dvt.ui.views.bookmarks.BookMarkContributor;
import java.beans.PropertyChangeEvent;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.ui.PlatformUI;
import com.ti.dvt.ui.internal.DropDownAction;
import com.ti.dvt.ui.views.HandlerRegistry;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.widgets.ScrollBar;
import com.ti.dvt.ui.internal.FmtUtil;
import com.ti.dvt.ui.views.AbstractDataProvider;
import java.util.Collection;
import org.eclipse.draw2d.FigureListener;
import org.eclipse.draw2d.IFigure;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.help.IWorkbenchHelpSystem;
import com.ti.dvt.ui.internal.NumUtil;
import com.ti.dvt.ui.units.TimeUnit;
import com.ti.dvt.ui.units.UnitConversion;
import java.util.StringTokenizer;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.draw2d.geometry.PointList;
import java.util.Iterator;

/**
 * Extends GraphPane with one vertical axis of channel rows whose height follows the font: each row
 * is getStateStepMinorSize() plus fieldSpacing pixels tall, and the first starts 5 pixels below
 * the top.
 */
public class DVTGraphPane extends GraphPane
{

	/**
	 * Check action for the context menu and the handler registry; it is created in makeActions and
	 * re-synced with the grid option whenever a GRID_CHANGE property event arrives.
	 */
	protected GridLineAction gridLinesAction;
	/**
	 * Vertical gap in pixels added to each row height. The row pitch is getFieldMinorSize plus
	 * this value, so a 13-pixel font height gives rows 17 pixels apart in drawStates,
	 * drawBackground and the axis labels.
	 */
	protected int fieldSpacing = 4;
	public final int barMinorSize = 5;
	/**
	 * Cached result of getStateStepMinorSize; zero means the font height has not been measured
	 * yet.
	 */
	private int stepMinorSize = 0;
	/**
	 * Top offset where the shaded background bands start in drawBackground; drawImage and
	 * drawLabels start theirs at the same literal 5.
	 */
	private final int indicatorFieldHeadRoom = 5;

	private final int indicatorFieldMinorSize = 16;

	/**
	 * Legend laid out as a vertical ToolbarLayout stack, holding the marker figure when
	 * createMarkerFigure returns one.
	 */
	protected class LegendFigure extends GraphPane.LegendFigure
	{
		LegendFigure()
		{
			super();
			setLayoutManager(new ToolbarLayout());
			Figure f = createMarkerFigure();
			if (f != null)
			{
				add(f);
			}
		}
	}

	/**
	 * Helper built around this pane. autoDetectState asks it to add newly seen state values,
	 * connectMarkerService takes its marker content, getGraphAssistant returns it, and dispose
	 * drops it.
	 */
	DVTGraphAssistant assistant = new DVTGraphAssistant(this);
	/**
	 * Hover region recorded while an image is drawn. It holds the pixel span x1..x2 where the
	 * tooltip applies, the record whose field value is shown, an optional end record and the row
	 * y. The hover listener matches the mouse x against x1 and x2 inclusive.
	 */
	public class TooltipInfo
	{
		int recordIndex;
		/**
		 * -1 when the region has no end record, as for icon, shape and message markers.
		 */
		int endRecordIndex = -1;
		int x1;
		int x2;
		int y;
		String field;
		/**
		 * When true, getTooltipString puts the field name and a colon before the value; drawState
		 * sets it for the extra tooltip field configured on the channel or pane.
		 */
		boolean showFieldName = false;

		/**
		 * Takes a TooltipInfo rather than an Object, so it is an overload and lists and maps keep
		 * using Object identity. Two regions count as equal here when both pixel ends match,
		 * whatever their records.
		 */
		public boolean equals(TooltipInfo that)
		{
			if (x1 == that.x1 && x2 == that.x2)
				return true;
			return false;
		}
		public void setRecordIndex(int recordIndex) {
			this.recordIndex = recordIndex;
		}
		public void setEndRecordIndex(int endRecordIndex) {
			this.endRecordIndex = endRecordIndex;
		}
		/**
		 * Returns the value it stores, so drawState can assign the span start to its tx1 in the
		 * same expression.
		 */
		public int setX1(int x1) {
			return this.x1 = x1;
		}
		public int getX1() {
			return this.x1;
		}
		public int getX2() {
			return this.x2;
		}
		public int getRecordIndex() {
			return this.recordIndex;
		}
		public int getEndRecordIndex() {
			return this.endRecordIndex;
		}
		public int getY() {
			return this.y;
		}
		public String getField() {
			return this.field;
		}
	}
	/**
	 * Horizontal range position captured by the last full paint; DrawingCorrectionTask compares
	 * the live position with it to detect a scroll that has not been drawn yet.
	 */
	double lastCurrent = 0;
	double lastCurrentY = 0;
	/**
	 * Wall-clock time in milliseconds of the last data update accepted by DataListener.onUpdate.
	 */
	double lastDataReceivedTime = 0;
	/**
	 * Tooltip regions per row key. The key is the channel field name, or the field name plus "$"
	 * plus the state label for a discrete state row. drawStates resets the lists at the start of
	 * each image and drawState appends to them on the drawing job thread. Range changes, resets,
	 * tree toggles and vertical axis clicks clear the whole map.
	 */
	private HashMap<String, ArrayList<TooltipInfo>> tooltips = new HashMap<String, ArrayList<TooltipInfo>>();

	/**
	 * Periodically checks whether the data figure has to be repainted and reschedules itself.
	 */
	public class DrawingCorrectionTask implements Runnable {

		/**
		 * Runs on the display thread through timerExec and handles one of three cases. If the
		 * control was last seen hidden, it re-reads visibility and repaints once the control
		 * shows. If the range has not moved, or data arrived within the last 500 ms, it does
		 * nothing, and it stops for good once the control is gone by returning before
		 * rescheduling. Otherwise, say after a scroll with data last received 800 ms ago, it sets
		 * needRedraw and repaints so the image is rebuilt.
		 */
		public void run() {
			double current = getProp().getXRange().getCurrent();
			double currentY = getProp().getYRange().getCurrent();
			double now = System.currentTimeMillis();
			// controlVisible is also refreshed by paintFigure, so this branch is taken only while
			// the last observation found the control hidden.
			if (!controlVisible && getControl() != null && !getControl().isDisposed()) {
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						controlVisible = getControl().getVisible();
						if (controlVisible) {
							dataFigure.repaint();
						}
					}
				});
			} else if ((current == lastCurrent && currentY == lastCurrentY) || !(now - lastDataReceivedTime > 500)) {
				if (getControl() == null || getControl().isDisposed()) {
					return;
				}
			} else {
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						needRedraw = true;
						getDataFigure().repaint();
					}
				});
			}
			// Any run that does not return early schedules the next check 500 ms later, so the
			// task keeps itself going for the life of the control.
			DvtUIPlugin.getDefault().getWorkbench().getDisplay().timerExec(500, this);
		}

	}
	/**
	 * drawStates sets this false while it walks the records; it is set back to true when that walk
	 * ends and when a job finishes or is cancelled.
	 */
	boolean drawFromScratch = true;
	/**
	 * Forces the next paint to rebuild the image instead of reusing the cached one. Property, axis
	 * and correction-task changes set it, and paintFigure clears it when it starts a rebuild.
	 */
	boolean needRedraw = false;
	/**
	 * Set on the display thread after a job finishes or posts a partial result; the next paint
	 * then only blits the current image and clears the flag.
	 */
	boolean readyToPaint = false;
	boolean controlVisible = false;
	/**
	 * True between a mouse press made while the resize cursor is showing and the release; the drag
	 * handlers change the label width only while it holds.
	 */
	boolean dragging = false;
	/**
	 * Data area of the pane. Zooming is horizontal only, and painting blits an offscreen image
	 * that a DrawingJob fills.
	 */
	protected class DataFigure extends GraphPane.DataFigure
	{
		class DrawingJobInfo {
			DrawingJob job;
			Long timestamp;
			DrawingJobInfo(DrawingJob job) {
				this.job = job;
				this.timestamp = System.currentTimeMillis();
			}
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
		 * Visible record range [start, end) the last rebuild was started for; together with
		 * oldBottom and oldRight it decides whether the cached image can be reused.
		 */
		int[] oldItemStartEnd = new int[2];
		/**
		 * Offscreen image of the whole scrollable data area, and the GC that draws into it. A
		 * running job or drawBackground replaces both, and the previous pair goes into
		 * imagesToDispose.
		 */
		Image dataFigureImage = null;
		GC gc = null;
		/**
		 * Paints the data area in one of three ways. It blits the image once after the job signals
		 * readyToPaint; it blits the cached image when nothing that shapes it has changed; or it
		 * starts a rebuild through switchImage and blits whatever image exists meanwhile. Markers
		 * are drawn on top whenever an image is blitted, and the tooltips map is published as the
		 * testable property "Tooltips".
		 */
		@Override
		protected void paintFigure(Graphics graphics)
		{
			// The first horizontal axis figure is painted through this Graphics before the data.
			horzAxisFigure.get( 0 ).paint(graphics);
			// A hidden control paints nothing; the flag lets DrawingCorrectionTask repaint once
			// the control shows again.
			controlVisible = getControl().isVisible();
			if (!controlVisible) {
				return;
			}
			// When readyToPaint is set, the cached image is drawn once as it is. The flag is
			// cleared even when there is no image to draw. An image made before a redraw was asked
			// for is not drawn: the paint goes on to build a new one.
			if (readyToPaint && !needRedraw) {
				// The image is drawn from a fresh copy built from its ImageData, and the copy is
				// disposed right after, so the paint only reads the shared image.
				if (dataFigureImage != null) {
					ImageData imageData = dataFigureImage.getImageData();
					Image imageToDraw = new Image(Display.getDefault(), imageData);
					// Shifts up by the vertical scroll value because the image holds every row:
					// with the scroll at 40, image row 40 lands at the top of the figure.
					graphics.translate(0, -getProp().getYRange().getScrollModel().getValue());
					graphics.drawImage(imageToDraw, 0, 0);
					imageToDraw.dispose();
					getTestableProperties().put("Tooltips", tooltips);
					getMarkerService().drawMarkers(graphics, getClientArea());
				}
				// Cleared even when there is no image, so the next paint takes the normal path.
				readyToPaint = false;
				return;
			}
			super.paintFigure(graphics);
			DVTGraphProperty prop = getProp();
			DVTGraphProperty.TimeSequenceRange xRange = prop.getXRange();
			// Recorded for DrawingCorrectionTask before deciding, so a reuse also counts as having
			// drawn this position.
			lastCurrent = xRange.getCurrent();
			lastCurrentY = prop.getYRange().getCurrent();
			// Fills the shared itemStartEnd with the visible record range; the start is inclusive
			// and the end exclusive, as drawStates loops over it.
			xRange.getItemStartEnd(itemStartEnd);
			Rectangle clientArea = getClientArea();
			// Reuse the cached image when neither the visible items nor the size have changed
			if (itemStartEnd[0] == oldItemStartEnd[0] && itemStartEnd[1] == oldItemStartEnd[1] && oldBottom == clientArea.bottom() && oldRight == clientArea.right() && dataFigureImage != null && !needRedraw) {
				ImageData imageData = dataFigureImage.getImageData();
				Image imageToDraw = new Image(Display.getDefault(), imageData);
				graphics.translate(0, -getProp().getYRange().getScrollModel().getValue());
				graphics.drawImage(imageToDraw, 0, 0);
				imageToDraw.dispose();
				getTestableProperties().put("Tooltips", tooltips);
				getMarkerService().drawMarkers(graphics, getClientArea());
				return;
			}
			// Cleared before the rebuild starts, so a redraw requested while the job runs causes
			// another rebuild on the following paint.
			needRedraw = false;
			this.graphics = graphics;
			// Only schedules the drawing job or paints the bare background; the image blitted
			// below stays the previous one until the job posts readyToPaint.
			switchImage();
			oldItemStartEnd[0] = itemStartEnd[0];
			oldItemStartEnd[1] = itemStartEnd[1];
			if (dataFigureImage != null && !dataFigureImage.isDisposed()) {
				graphics.translate(0, -getProp().getYRange().getScrollModel().getValue());
				ImageData imageData = dataFigureImage.getImageData();
				Image imageToDraw = new Image(Display.getDefault(), imageData);
				graphics.drawImage(imageToDraw, 0, 0);
				imageToDraw.dispose();
			}
			getTestableProperties().put("Tooltips", tooltips);
			getMarkerService().drawMarkers(graphics, clientArea);
			// The size is remembered only on the rebuild path, so the reuse test compares against
			// the size the current image was requested for.
			oldBottom = clientArea.bottom();
			oldRight = clientArea.right();
		}

		long prevDraw = 0;
		int oldBottom = 0;
		int oldRight = 0;
		/**
		 * Graphics of the paint that started the last rebuild; switchImage paints the background
		 * through it when there is nothing to draw.
		 */
		Graphics graphics;
		/**
		 * Decides whether a job is needed. With no records in view, a zero-width range or area, or
		 * an x-to-pixel mapping that cannot be set up, it paints only the background. Otherwise it
		 * cancels a running job and schedules a new one sized to the scrollable area, or leaves a
		 * waiting job in place.
		 */
		private void switchImage() {
			DVTGraphProperty prop = getProp();
			DVTGraphProperty.TimeSequenceRange xRange = prop.getXRange();
			xRange.getItemStartEnd(itemStartEnd);
			Rectangle clientArea = getClientArea();
			double xVisibleStart = xRange.getCurrent();
			double xVisibleEnd = xVisibleStart + xRange.getExtent();
			AutoRange r = (AutoRange)getProp().getAxesProps().get(0).getYAxis().getRange();
			// Covers the rows scrolled out of view as well: a client bottom of 300 with y current
			// 40 and extent 300 gives a 640-pixel-tall image. The width is the client right edge.
			org.eclipse.swt.graphics.Rectangle swtClientArea = new org.eclipse.swt.graphics.Rectangle(0, 0, clientArea.right(), (int)(clientArea.bottom() + r.getCurrent() + r.getExtent()));
			if (itemStartEnd[0] >= itemStartEnd[1]) {
				drawBackground(graphics, swtClientArea);
				return;
			}

			if (xVisibleStart == xVisibleEnd || clientArea.width == 0) {
				drawBackground(graphics, swtClientArea);
				return;
			}

			// Configures xValPixelHelper for the visible range; drawStates and drawGrid convert
			// values with it from the job thread afterwards.
			if (!xValPixelHelper.setEnds(xVisibleStart, xVisibleEnd, clientArea.x, clientArea.right(), xRange.getIncreasing(), prop.getAxesProps().get(0).getXAxis().getScale())) {
				drawBackground(graphics, swtClientArea);
				return;
			}

			// Cancel a running drawing job; a waiting one will pick up the new state anyway
			boolean scheduleIt = true;
			// A running job is told to stop through both Job.cancel and its own monitor, and
			// cancelMonitor is repeated until the monitor reports cancelled. A waiting job is kept
			// and no new one is scheduled; it reads the properties and the item range when it
			// starts, but keeps the client area it was given. Any other state falls through to a
			// new job.
			if (drawingJob != null) {
				if (drawingJob.getState() == Job.RUNNING) {
					drawingJob.cancel();
					drawingJob.cancelMonitor();
					if (drawingJob.progressMonitor != null) {
						while (!drawingJob.progressMonitor.isCanceled() && drawingJob.progressMonitor != null) {
							drawingJob.cancelMonitor();
						}
					}
				} else if (drawingJob.getState() == Job.WAITING) {
					scheduleIt = false;
				}
			}
			if (scheduleIt) {
				// The name argument is ignored by the DrawingJob constructor.
				drawingJob = new DrawingJob("Drawing " + DVTGraphPane.this.getProp().getTitle());
				drawingJob.setSwtClientArea(swtClientArea);
				drawingJob.schedule();
			}
		}

		/**
		 * An image waiting for disposal, together with its GC and the time it was queued.
		 */
		class ImageInfo {
			Image image;
			Long timestamp;
			GC gc;
			ImageInfo(Image image, GC gc) {
				this.image = image;
				this.timestamp = System.currentTimeMillis();
				this.gc = gc;
			}
		}
		/**
		 * Replaced images, oldest first. The list is also the lock under which the job thread,
		 * drawBackground and dispose swap dataFigureImage and gc.
		 */
		LinkedList<ImageInfo> imagesToDispose = new LinkedList<ImageInfo>();
		LinkedList<DrawingJobInfo> jobs = new LinkedList<DrawingJobInfo>();
		/**
		 * Most recently scheduled job; switchImage and removeNotify cancel it.
		 */
		DrawingJob drawingJob = null;

		/**
		 * Paints the background straight into the paint Graphics, as one fill or, when the
		 * dual-colour background is on, as alternating bands. In the banded case it also replaces
		 * the offscreen image with a fresh one holding the same bands, so later blits show an
		 * empty banded area instead of earlier data.
		 */
		private void drawBackground(Graphics graphics, org.eclipse.swt.graphics.Rectangle clientArea) {
			Color backGround = getProp().getBackgroundColor();

			graphics.setBackgroundColor(backGround);
			if (!getProp().isDualColorBackGround()) {
				graphics.fillRectangle(clientArea.x, 0, clientArea.width, clientArea.height);
			} else {

				boolean b = true;
				// Band height equals the row pitch used by drawStates, so the bands line up with
				// channel rows: a font height of 13 and spacing 4 give bands at y 5, 22 and 39,
				// alternating shaded and plain.
				int spacing = getStateStepMinorSize() + fieldSpacing;
				// The strip from 0 to one band height is first filled plain; the shaded band
				// starting at y 5 then overlaps it.
				graphics.fillRectangle(clientArea.x, 0, clientArea.width, spacing);
				for (int y = indicatorFieldHeadRoom; y < clientArea.height; y += spacing) {
					if (b) {
						graphics.setBackgroundColor(getBackgroundShaded());	
					} else {
						graphics.setBackgroundColor(backGround);
					}
					b = !b;
					graphics.fillRectangle(clientArea.x, y, clientArea.width, spacing );

				}
				graphics.setBackgroundColor(backGround);
				// The image is replaced only when the background is dual-colored, under the lock
				// that the drawing job's swap holds.
				synchronized (imagesToDispose) {
				if (dataFigureImage != null) {
					// Old images are kept for a while before they are disposed
					imagesToDispose.addLast(new ImageInfo(dataFigureImage, gc));
					// While more than 3 images are queued, those older than 2000 ms are disposed
					// from the front; the first recent one stops the loop, so the queue may stay
					// longer. With 5 queued and the oldest 2.5 s old, only that one is disposed if
					// the next is 1 s old.
					while (imagesToDispose.size() > 3) {
						ImageInfo imageInfo = imagesToDispose.getFirst();
						if (imageInfo.timestamp >= System.currentTimeMillis() - 2000) {
							break;
						}
						imageInfo = imagesToDispose.removeFirst();
						imageInfo.image.dispose();
						imageInfo.gc.dispose();
					}
				}
				// Sized from the rectangle passed in, which switchImage builds to cover the whole
				// scrollable height.
				dataFigureImage = new Image(Display.getDefault(), clientArea.width, clientArea.height);
				gc = new GC(dataFigureImage);
				}
				// Repaints the same bands into the new image through its own GC.
				b = true;
				gc.setBackground(backGround);
				gc.fillRectangle(clientArea.x, 0, clientArea.width, spacing);
				for (int y = indicatorFieldHeadRoom; y < clientArea.height; y += spacing) {
					if (b) {
						gc.setBackground(getBackgroundShaded());	
					} else {
						gc.setBackground(backGround);
					}
					b = !b;
					gc.fillRectangle(clientArea.x, y, clientArea.width, spacing );
				}
			}
		}

		/**
		 * Shared tooltip label whose text is replaced on every hover.
		 */
		TooltipHelper tooltipHelper;
		Label tooltipFigure = new Label ("tooltip");
		/**
		 * West-east resize cursor shown near the left edge, where dragging changes the vertical
		 * axis label width.
		 */
		final Cursor sizeCursor = new Cursor(Display.getDefault(), SWT.CURSOR_SIZEWE);
		/**
		 * Cursor the figure had when constructed; a press counts as the start of a drag only when
		 * the current cursor differs from it.
		 */
		Cursor normalCursor = getCursor(); 
		/**
		 * Field initialisers run before this body, so mouseMotionListener already exists when it
		 * is registered. Each DataFigure starts its own DrawingCorrectionTask 500 ms after
		 * construction.
		 */
		public DataFigure()
		{
			super();

			addMouseMotionListener(mouseMotionListener);
			addMouseListener(new MouseListener.Stub() {
				public void mousePressed(org.eclipse.draw2d.MouseEvent arg0) {
					if (getCursor() != null && !getCursor().equals(normalCursor)) {
						dragging = true;
					} else {
						dragging = false;
					}
				}
				public void mouseReleased(org.eclipse.draw2d.MouseEvent arg0) {
					setCursor(normalCursor);
					dragging = false;
				}
			});

			tooltipHelper = new TooltipHelper(rootCanvas);
			DvtUIPlugin.getDefault().getWorkbench().getDisplay().timerExec(500, new DrawingCorrectionTask());
		}

		/**
		 * Stops any drawing job once the figure leaves the figure tree.
		 */
		@Override
		public void removeNotify() {
			super.removeNotify();
			if (drawingJob != null) {
				drawingJob.cancel();
				drawingJob.cancelMonitor();
			}
		}

		/**
		 * Handles label-width dragging and hover tooltips in the data area.
		 */
		private MouseMotionListener mouseMotionListener = new MouseMotionListener.Stub()
		{
			int prevX = 0;
			int sum = 0;

			// Each 4 pixels of accumulated movement changes the vertical axis label width by
			// exactly one, in the drag direction. prevX 0 marks no previous position, so the first
			// event only records it. Moves of +2 then +3 sum to 5 and widen the labels by 1, after
			// which the sum restarts. The width is kept above 0 and below the vertical axis
			// figure's preferredRoom.
			public void mouseDragged(org.eclipse.draw2d.MouseEvent me)
			{
				if (!dragging) {
					return;
				}
				int labelWidth = getProp().getAxesProps().get(0).getYAxis().getLabelWidth();
				if (prevX == 0) {
					prevX = me.x;
					return;
				}
				int diff = me.x - prevX;
				prevX = me.x;
				sum += diff;
				if (Math.abs(sum) < 4) {
					return;
				}
				setCursor(sizeCursor);
				if (diff < 0 ) {
					diff = -1;
				}
				if (diff > 0) {
					diff = 1;
				}

				if (labelWidth + diff > 0 && labelWidth + diff < vertAxisFigure.get(0).preferredRoom){
					getProp().getAxesProps().get(0).getYAxis().setLabelWidth(labelWidth + diff);
				}
				sum = 0;
				me.consume();
			}

			// Within 10 pixels of the client area's left edge the resize cursor is shown. With
			// tooltips on, ChannelNode.MouseMoved finds the row under the mouse from the scroll
			// offset and the row height less 6. The row's key is built the way drawState builds
			// it, adding "$" and the state label for a discrete row.
			public void mouseHover(org.eclipse.draw2d.MouseEvent me)
			{
				Rectangle clientArea = getClientArea();	
				dragging = false;
				if (me.x - clientArea.x < 10) {
					setCursor(sizeCursor);
				} else {
					setCursor(normalCursor);
				}
				boolean showToolTips = getProp().getShowTooltips();
				if (!showToolTips)
					return;
				int y = (int)getProp().getYRange().getCurrent();
				ChannelNode c = ChannelNode.MouseMoved(me, getProp().getChannelPropertyRoot(), y, getStateStepMinorSize() - 6);
				if (c == null || c.getFullName() == null) {
					return;
				}
				String toolTipKey = c.getFullName();
				if (c.isDiscrete() && c.getDiscreteName() != null) {
					toolTipKey += "$" + c.getDiscreteName();
				}
				ArrayList<TooltipInfo> tooltipInfos = getTooltips().get(toolTipKey);
				if (tooltipInfos == null) {
					return;
				}
				String tooltipString = "";
				// Iterates over a snapshot of the list, because the drawing job appends to these
				// lists on its own thread.
				TooltipInfo[] ts = tooltipInfos.toArray(new TooltipInfo[tooltipInfos.size()]);
				// Counts identical texts so that records stacked on the same pixels become one
				// line: three regions showing " 5 " give " 5  x 3".
				HashMap<String, Integer> toolTipTexts = new HashMap<String, Integer> ();
				for (TooltipInfo t : ts) {
					if (me.x >= t.getX1() && me.x <= t.x2) {
						String tooltipText = getTooltipString(t);
						if (tooltipText != null) {
							if (toolTipTexts.containsKey( tooltipText)) {
								toolTipTexts.put( tooltipText, toolTipTexts.get(tooltipText) + 1);
							} else {
								toolTipTexts.put(tooltipText, 1);
							}
						}
					}
				}
				if (toolTipTexts.size() == 0) {
					return;
				}
				// Line order follows HashMap iteration, not record order.
				for (String text : toolTipTexts.keySet()) {
					int num = toolTipTexts.get(text);
					if (num == 1) {
						tooltipString += text + "\n";
					} else {
						tooltipString += text + " x " + toolTipTexts.get(text) + "\n";
					}
				}
				// Drops the final newline; the map is non-empty here, so the string is too.
				tooltipString = tooltipString.substring(0, tooltipString.length() - 1);
				tooltipFigure.setText (tooltipString);
				// Converts canvas coordinates to display coordinates for TooltipHelper.
				Point absolute = getControl().toDisplay(new Point(me.x, me.y));
				tooltipHelper.displayToolTipNear(DataFigure.this, tooltipFigure, absolute.x, absolute.y);
			}
			
			// Reads the field named by t.field from record t.recordIndex and pads it with a space
			// on each side, with the field name in front when showFieldName is set. A Long prints
			// as a plain number. A missing field, an unknown field name or any other failure,
			// including a null value, yields null after the message is traced, and the caller then
			// skips the region.
			private String getTooltipString(TooltipInfo t) {
				if (t.field == null) {
					return null;
				}
				try {
					String prepend = " ";
					if (t.showFieldName) {
						prepend += t.field + ": ";
					}
					int fieldIndex = getDataProvider().getFieldIndex(input, t.field);
					Object o = getDataProvider().convertToLongOrString( getDataProvider().getDataField(input, t.getRecordIndex(), fieldIndex));
					return prepend + ((o instanceof Long) ? String.valueOf((long)(Long)o) : o.toString()) + " ";
				} catch (NoSuchFieldException e) {
					DvtUIPlugin.trace(e.getMessage());
				} catch (Exception e) {
					DvtUIPlugin.trace(e.getMessage());
				}
				return null;
			}

		};

		/***********************************************************************************
		 * Background job that draws the data onto an offscreen image
		 ***********************************************************************************/
		class DrawingJob extends Job
		{

			/*********************************************************************************
			 * Creates a new drawing job; the passed name is not used
			 ********************************************************************************/
			public DrawingJob(String name)
			{
				// Runs as a system job with LONG priority; the name given is dropped.
				super("");
				setUser(false);
				setPriority(Job.LONG);
			}

			/**
			 * Image size, set by switchImage before scheduling; run reads it to create the new
			 * image.
			 */
			org.eclipse.swt.graphics.Rectangle swtClientArea = null;
			/**
			 * Monitor of the running invocation, kept so that cancelMonitor, canceling and
			 * drawPartial can act on it from other threads; null until run starts.
			 */
			IProgressMonitor progressMonitor = null;

			/*********************************************************************************
			 * Sets the client area to draw
			 ********************************************************************************/
			void setSwtClientArea(org.eclipse.swt.graphics.Rectangle swtClientArea)
			{
				this.swtClientArea = swtClientArea;
			}

			/*********************************************************************************
			 * Cancels the monitor
			 ********************************************************************************/
			void cancelMonitor()
			{
				if (progressMonitor == null)
				{
					return;
				}

				progressMonitor.setCanceled(true);
				drawFromScratch = true;
			}

			/********************************************************************************8
			 * (non-Javadoc)
			 * @see org.eclipse.core.runtime.jobs.Job#canceling()
			 ********************************************************************************/
			protected void canceling()
			{
				if (progressMonitor == null)
				{
					return;
				}
				progressMonitor.setCanceled(true);
				drawFromScratch = true;
			}

			/**
			 * lastTimeStamp is updated by each partial repaint; firstTimeStamp is the time the job
			 * was created.
			 */
			long lastTimeStamp = System.currentTimeMillis();
			long firstTimeStamp = System.currentTimeMillis();

			/*********************************************************************************
			 * Repaints the partially drawn image once the refresh period has elapsed
			 ********************************************************************************/
			public void drawPartial()
			{
				if (progressMonitor == null || progressMonitor.isCanceled())
				{
					return;
				}

				long currentTimeStamp = System.currentTimeMillis();

				if (currentTimeStamp - firstTimeStamp < getProp().getRefreshPeriod())
				{
					return;
				}

				if (currentTimeStamp - lastTimeStamp < 10)
				{
					return;
				}

				Display.getDefault().asyncExec(new Runnable()
				{
					@Override
					public void run()
					{
						// Re-checked on the display thread, since the job may have been cancelled
						// after the runnable was posted.
						if (progressMonitor == null || progressMonitor.isCanceled())
						{
							return;
						}
						readyToPaint = true;
						repaint();
						lastTimeStamp = System.currentTimeMillis();
					}
				});
			}

			/*********************************************************************************
			 * (non-Javadoc)
			 * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
			 ********************************************************************************/
			protected IStatus run(IProgressMonitor monitor)
			{
				progressMonitor = monitor;
				{
					// Records 100 to 350 in view give a task size of 250.
					monitor.beginTask("started", itemStartEnd[1] - itemStartEnd[0]);

					// keeps the previous offscreen images for a short while before disposing them;
					// the UI thread swaps them too, so the swap holds the queue's lock
					synchronized (imagesToDispose)
					{
					// The old pair is queued rather than disposed at once, because the display
					// thread may be reading it. Here, once more than 3 are queued, entries older
					// than 1500 ms are disposed.
					if (dataFigureImage != null)
					{
						imagesToDispose.addLast(new ImageInfo(dataFigureImage, gc));
						while (imagesToDispose.size() > 3)
						{
							ImageInfo imageInfo = imagesToDispose.getFirst();

							if (imageInfo.timestamp >= System.currentTimeMillis() - 1500)
							{
								break;
							}
							imageInfo = imagesToDispose.removeFirst();
							imageInfo.image.dispose();
							imageInfo.gc.dispose();
						}
					}

					// New image and GC of the requested size; drawImage paints their whole surface
					// first.
					dataFigureImage = new Image(Display.getDefault(), swtClientArea.width, swtClientArea.height);
					gc = new GC(dataFigureImage);
					}
					drawImage(gc, swtClientArea, progressMonitor);

					// Set whether or not the drawing was cancelled.
					drawFromScratch = true;

					if (monitor.isCanceled())
					{
						progressMonitor.setCanceled(true);
						return Status.CANCEL_STATUS;
					}

					// The blit happens on the display thread. readyToPaint makes the next paint
					// draw this image without starting another job, and the repaint is requested
					// only while the figure is showing.
					Display.getDefault().asyncExec(new Runnable()
					{
						@Override
						public void run()
						{
							readyToPaint = true;
							if (isShowing())
							{
								repaint();
							}
							drawFromScratch = true;
						}
					});

					return Status.OK_STATUS;
				}
			}
		}
;

		/*********************************************************************************
		 * The actual job of drawing
		 ********************************************************************************/
		protected void drawImage(GC graphics, org.eclipse.swt.graphics.Rectangle swtClientArea, IProgressMonitor monitor)
		{
			if (monitor.isCanceled())
			{
				return;
			}

			DVTGraphProperty prop = getProp();

			// Redraw background
			Color backGround = getProp().getBackgroundColor();
			if (graphics == null || graphics.isDisposed())
			{
				return;
			}

			graphics.setBackground(backGround);
			if (prop.isDualColorBackGround())
			{
				boolean alternate = true;

				int spacing = getStateStepMinorSize() + fieldSpacing;

				graphics.fillRectangle(swtClientArea.x, 0, swtClientArea.width, spacing);

				// Bands start at y 5, matching drawBackground and the vertical axis labels.
				for (int y = 5; y < swtClientArea.height; y += spacing)
				{
					if (graphics == null || graphics.isDisposed())
					{
						return;
					}

					if (alternate)
					{
						graphics.setBackground(getBackgroundShaded());
					} else
					{
						graphics.setBackground(backGround);
					}

					alternate = !alternate;

					if (graphics == null || graphics.isDisposed())
					{
						return;
					}

					graphics.fillRectangle(swtClientArea.x, y, swtClientArea.width, spacing);
				}
				if (graphics == null || graphics.isDisposed())
				{
					return;
				}

				graphics.setBackground(backGround);
			} else
			{
				if (graphics == null || graphics.isDisposed())
				{
					return;
				}
				graphics.fillRectangle(swtClientArea.x, 0, swtClientArea.width, swtClientArea.height);
			}

			// Each image starts with no channel having drawn a segment, so every channel's first
			// segment again gets the lead-in from its previous record.
			firstStates.clear();

			if (monitor.isCanceled())
			{
				return;
			}

			// ///////////////////////////////
			// Draw states for state input //
			// ///////////////////////////////

			AbstractDataProvider dataProvider = getDataProvider();

			// The x field index must be defined; without it only the background and the grid are
			// drawn.
			if (dataProvider.isInputSupported(input))
			{
				int xFieldIndex = prop.getXFieldIndex();
				if (AbstractDataProvider.isDefinedFieldIndex(xFieldIndex))
				{
					if (graphics == null || graphics.isDisposed())
					{
						return;
					}

	
					drawStates(graphics, xFieldIndex, swtClientArea, monitor);
				}
			}

			drawGrid(graphics, swtClientArea);

			monitor.done();
		}

		/*******************************************************************************************
		 * List of first states
		 ******************************************************************************************/
		ArrayList<String> firstStates = new ArrayList<String>();

		/*******************************************************************************************
		 * draws appropriate grid on this figure, depending on the grid mode
		 ******************************************************************************************/
		protected void drawGrid(GC graphics, org.eclipse.swt.graphics.Rectangle area)
		{
			DVTGraphProperty prop = getProp();
			if (prop.getGridOption().equals("No Grid"))
			{
				return;
			} // no grid - exit method
			ArrayList<AxesProp> apList = prop.getAxesProps();
			RGB gridRGB = prop.getGridColor();
			// Built from the property RGB on each call.
			Color gridColor = new Color(Display.getCurrent(), gridRGB);

			// drawing
			if (graphics == null || graphics.isDisposed())
			{
				return;
			}
			Color currentForgroundColor = graphics.getForeground();
			if (prop.getGridOption().equals("Automatic")) // find grids automatically
			{
				String gridAutoXOption = prop.getGridAutoXOption();
				// drawRegularXGrid walks every axis itself, so with two axes the tick lines are
				// drawn once per loop iteration.
				for (int f = 0; f < horzAxisFigure.size() && f < apList.size(); f++)
				{
					AxisProp ap = apList.get(f).getXAxis();
					
					if (gridAutoXOption.equals("Major"))
					{
						ap.setShowGridLines("Major");
						if (graphics == null || graphics.isDisposed())
						{
							return;
						}
						drawRegularXGrid(graphics, area, apList,  0, currentForgroundColor, gridColor);
					} else if (gridAutoXOption.equals("Minor"))
					{
						ap.setShowGridLines("Minor");
						if (graphics == null || graphics.isDisposed())
						{
							return;
						}
						drawRegularXGrid(graphics, area, apList, 0, currentForgroundColor, gridColor);
					} else
					{
						ap.setShowGridLines("None");
					}
				}
				return;
			}
			// custom grid mode
			double gridXStartPoint = prop.gridCustomXReferencePoint; //x startPoint(x when you add the interval, is the beginning of generating grids)
			double gridXInterval = prop.gridCustomXInterval; // grid interval

			VertAxisFigure fig = (VertAxisFigure)vertAxisFigure.get(0);
			int yMax = fig.getBounds().y+fig.getBounds().height;
			// Lines reach down to the larger of the vertical axis bottom and the y scroll maximum,
			// so they cover rows scrolled below the view.
			yMax = Math.max(yMax, getProp().getYRange().getScrollModel().getMaximum());
			if (gridXStartPoint != 0) //x reference point grid
			{
				if (graphics == null || graphics.isDisposed())
				{
					return;
				}
				
				//draw x reference grid
				drawXReferencePoint(graphics, currentForgroundColor, gridXStartPoint, yMax);
				
				// draw grid lines on both sides of the reference point
				if ((int)gridXInterval != 0) //if the interval truncates to a nonzero integer
				{
					int pixelEnd = xValPixelHelper.getPixelEnd();
					double xValueEnd = xValPixelHelper.pixelToValue(pixelEnd); //x pixel->x value, get the right end x value
					int pixelStart = xValPixelHelper.getPixelStart();
					double xValueStart = xValPixelHelper.pixelToValue(pixelStart);//x pixel->x value, get the left end x value
					
					// draw grid lines from the reference point based on the interval to the right end
					for (double gridX = gridXStartPoint + gridXInterval; gridX < xValueEnd; gridX += gridXInterval)
					{
						int gridPixelX = (int)xValPixelHelper.valueToPixel(gridX); //x value->x pixel
						if (graphics == null || graphics.isDisposed())
						{
							return;
						}
						// Grid lines are faint at alpha 40; the reference line uses 125.
						graphics.setAlpha(40);
						graphics.setForeground(gridColor);
						
						graphics.drawLine(gridPixelX, 0, gridPixelX, yMax); //draw from top (y=0) to bottom (y = ymax)
						graphics.setForeground(currentForgroundColor);
					}
					// draw grid lines from the reference point based on the interval to the left end
					for (double gridX = gridXStartPoint - gridXInterval; gridX > xValueStart; gridX -= gridXInterval)
					{
						int gridPixelX = (int)xValPixelHelper.valueToPixel(gridX); //x value->x pixel
						if (graphics == null || graphics.isDisposed())
						{
							return;
						}
						graphics.setAlpha(40);
						graphics.setForeground(gridColor);
						
						graphics.drawLine(gridPixelX, 0, gridPixelX, yMax); //draw from top (y=0) to bottom (y = ymax)
						graphics.setForeground(currentForgroundColor);
					}
				} else // Otherwise (no or not an integer in grid X interval)
				{
					drawRegularXGrid(graphics, area, apList,  0, currentForgroundColor, gridColor); //still show "Major" and "Minor" grids
				}
			} else if ((int)gridXInterval != 0) // only x grid interval - draw grids from zero
			{
				int pixelEnd = xValPixelHelper.getPixelEnd();
				double xValueEnd = xValPixelHelper.pixelToValue(pixelEnd); //x pixel->x value, get the right end x value
				int pixelStart = xValPixelHelper.getPixelStart();
				xValPixelHelper.pixelToValue(pixelStart);
				for (double gridX = gridXStartPoint + gridXInterval; gridX < xValueEnd; gridX += gridXInterval)
				{
					int gridPixelX = (int)xValPixelHelper.valueToPixel(gridX); //x value->x pixel
					if (graphics == null || graphics.isDisposed())
					{
						return;
					}
					graphics.setAlpha(40);
					graphics.setForeground(gridColor);
					graphics.drawLine(gridPixelX, 0, gridPixelX, yMax); //draw from top (y=0) to bottom (y = ymax)
					graphics.setForeground(currentForgroundColor);
				}
			} else // Otherwise (no or not an integer in grid X interval)
			{
				drawRegularXGrid(graphics, area, apList, 0, currentForgroundColor, gridColor); //still show "Major" and "Minor" grids
			}
			if (graphics == null || graphics.isDisposed())
			{
				return;
			}
			graphics.setForeground(currentForgroundColor);
		}

		/*******************************************************************************************
		 * draws the grid lines at the tick positions of each horizontal axis; startX is not used
		 ******************************************************************************************/
		protected void drawRegularXGrid(GC graphics, org.eclipse.swt.graphics.Rectangle area, ArrayList<AxesProp> apList,  int startX, Color currentForgroundColor, Color gridColor)
		{
			for (int f = 0; f < horzAxisFigure.size() && f < apList.size(); f++)
			{
				AxisProp ap = apList.get(f).getXAxis();
				if (ap.getAllowGridLines() && !"None".equals(ap.getShowGridLines()))
				{
					HorzAxisFigure fig = (HorzAxisFigure) horzAxisFigure.get(f);
					// With -1 hints, prepareLabels uses the ends of the axis figure's own value
					// area, the same ends paintClientArea passes, so the cached labels are
					// normally reused rather than recomputed.
					fig.prepareLabels(-1, -1);
					String[] text = fig.labelText;
					if (text != null)
					{
						boolean minor = "Minor".equals(ap.getShowGridLines());
						for (int i = 0; i < text.length; i++)
						{
							double xp = fig.tickPos[i]; // xPixel for grid
							// The right-edge test uses the width, which is the right edge here
							// because the image area starts at x 0.
							if (!Double.isNaN(xp) && !(xp <= area.x + 1) && !(xp >= area.width - 1))
							{
								if (graphics == null || graphics.isDisposed())
								{
									return;
								}
								if (text[i] != null && text[i].length() > 0)
									graphics.setAlpha(120);
								else
								{
									if (!minor)
										continue;
									graphics.setAlpha(40);
								}
								int yMax = Math.max(area.height, getProp().getYRange().getScrollModel().getMaximum());
								if (graphics == null || graphics.isDisposed())
								{
									return;
								}
								graphics.setForeground(gridColor);
								graphics.drawLine((int) xp, area.y, (int) xp, yMax);
								graphics.setForeground(currentForgroundColor);
							}
						}
					}
				}
			}
		}

		/*******************************************************************************************
		 * draws the x reference point line in red and returns its pixel position
		 ******************************************************************************************/
		protected int drawXReferencePoint(GC graphics,Color currentColor, double gridXStartPoint, int yMax)
		{
			int xPixelStart = (int) xValPixelHelper.valueToPixel(gridXStartPoint); // x value->x pixel
			graphics.setAlpha(125);
			graphics.setForeground(ColorConstants.red);
			graphics.drawLine(xPixelStart, 0, xPixelStart, yMax); // draw from top (y=0) to bottom (y = ymax)
			graphics.setForeground(currentColor); // change back to original forground color
			return xPixelStart;
		}

		
		/**
		 * Draws one marker five pixels across, from x-2 to x+2, starting at top y. Circle, square,
		 * triangle and arrow are drawn only when visible. Line always draws a full-height line at
		 * x and adds the side strokes when visible, and Alphabet always draws its letter. With
		 * borders on, the marker gets an outline at alpha 120 and the caller's alpha is restored
		 * at the end.
		 */
		private void drawShape(GC g, String presentation, int x, int y, boolean visible, String alphabet) {
			int alpha = 0;
			if (getProp().getBorder()) {
				if (g == null || g.isDisposed()) {
					return;
				}
				alpha = g.getAlpha();
			}
			if (presentation.equals("Circle") && visible) {
				if (g == null || g.isDisposed()) {
					return;
				}
				g.fillOval(x - 2, y, 5, 5);
				if (getProp().getBorder()) {				
					if (g == null || g.isDisposed()) {
						return;
					}
					g.setAlpha(120);
					g.drawOval(x - 2, y, 5, 5);
				}
			} else if (presentation.equals("Square") && visible) {
				if (g == null || g.isDisposed()) {
					return;
				}
				g.fillRectangle(x - 2, y, 5, 5);
				if (getProp().getBorder()) {
					if (g == null || g.isDisposed()) {
						return;
					}
					g.setAlpha(120);
					g.drawRectangle(x - 2, y, 5, 5);
				}
			} else if (presentation.equals("Triangle") && visible) {
				// Upward triangle: apex at (x, y), base five pixels lower from x-2 to x+2.
				PointList triangle = new PointList();
				triangle.addPoint(x, y);
				triangle.addPoint(x - 2, y + 5);
				triangle.addPoint(x + 2, y + 5);
				if (g == null || g.isDisposed()) {
					return;
				}				
				g.fillPolygon(triangle.toIntArray());
				if (getProp().getBorder()) {
					if (g == null || g.isDisposed()) {
						return;
					}					
					g.setAlpha(120);					
					g.drawPolygon(triangle.toIntArray());
				}
			} else if (presentation.equals("Line")) {
				if (g == null || g.isDisposed()) {
					return;
				}
				// Lines use the fill colour, which drawState sets to the state colour before
				// calling.
				Color old = g.getForeground();
				g.setForeground(g.getBackground());
				g.setLineStyle(SWT.LINE_SOLID);
				g.setAlpha(100);
				if (g == null || g.isDisposed()) {
					return;
				}				
				if (visible) {
					g.drawLine(x - 1, y, x - 1, y + 10);
				}
				if (g == null || g.isDisposed()) {
					return;
				}				
				g.drawLine(x, 0, x, getProp().getYRange().getScrollModel().getMaximum());
				if (g == null || g.isDisposed()) {
					return;
				}				
				if (visible) {
					g.drawLine(x + 1, y, x + 1, y + 10);
				}
				g.setForeground(old);
			} else if (presentation.equals("Alphabet")) {
				// The letter is drawn at alpha 80 in the small font; with borders, a second copy
				// one pixel higher, in the background colour and at the saved alpha, gives it an
				// edge.
				setSmallFont(g);
				if (g == null || g.isDisposed()) {
					return;
				}	
				g.setAlpha(80);
				g.drawText(alphabet, x, y-1);
				if (getProp().getBorder()) {
					if (g == null || g.isDisposed()) {
						return;
					}					
					g.setAlpha(alpha);
					Color old = g.getForeground();
					g.setForeground(g.getBackground());
					g.drawText(alphabet, x, y-2);
					g.setForeground(old);
				}
				setRegularFont(g);
			} else if (presentation.equals("Arrow") && visible) {
				// Upward arrow: tip at (x, y), a head five pixels deep and four wide, and a shaft
				// two wide down to y+10.
				PointList arrow = new PointList();
				arrow.addPoint(x + 1, y + 10);
				arrow.addPoint(x + 1, y + 5);
				arrow.addPoint(x + 2, y + 5);
				arrow.addPoint(x, y);
				arrow.addPoint(x - 2, y + 5);
				arrow.addPoint(x - 1, y + 5);
				arrow.addPoint(x - 1, y + 10);
				if (g == null || g.isDisposed()) {
					return;
				}					
				g.fillPolygon(arrow.toIntArray());
				if (getProp().getBorder()) {
					g.setAlpha(120);
					g.drawPolygon(arrow.toIntArray());
				}
			} 
			if (getProp().getBorder()) {
				if (g == null || g.isDisposed()) {
					return;
				}				
				g.setAlpha(alpha);				
			}
		}

		/**
		 * Returns the channel's own presentation unless auto-assignment is on, the channel still
		 * has its default presentation and a presentation type field is configured. In that case
		 * the value of that field in the given record, mapped through the pane's alias table,
		 * picks the presentation, and a null value picks Message. The choice is cached on the
		 * channel, so only the first record examined decides. An unknown field name leaves the
		 * presentation as it was.
		 */
		private int getPresentationType(ChannelProperty channel, AbstractDataProvider provider, int record) {
			// auto assign presentation type
			if (!getProp().getAutoAssignPresentation()) {
				return channel.getPresentation();
			}
			
			if (channel.getPresentation() != channel.getPresentationDefault()) {
				return channel.getPresentation();
			}
						
			String presentationTypeFieldName = getProp().getPresentationTypeFieldName();
			if (presentationTypeFieldName.equals(getProp().getPresentationTypeFieldNameDefault())) {
				return channel.getPresentation();
			}
			
			// if presentation type was cached, return cached value
			if (channel.getCachedPresentation() != -1) {
				return channel.getCachedPresentation();
			}
			
			try {
				int presentationTypeFieldIndex = provider
						.getFieldIndex(input, presentationTypeFieldName);
				Object presentationType = provider.convertToLongOrString(provider
						.getDataField(input, record, presentationTypeFieldIndex));
				if (presentationType != null) {
					String autoPresentationType = channel.autoAssignedPresentation(presentationType.toString(), getProp().presentationAlias);
					channel.setPresentation(ChannelProperty.PresentationOptions.valueOf(autoPresentationType).ordinal());
				} else {
					channel.setPresentation(ChannelProperty.PresentationOptions.Message.ordinal());
				}
				channel.setCachedPresentation(channel.getPresentation());
			} catch (NoSuchFieldException ignore) {				
			}
			return channel.getPresentation();
		}

		
		/**
		 * Trace of the checks: "true" in any letter case and the integer 1 give 1. Any other
		 * decimal integer, such as 0 or 5, gives 0, because the second test holds for every text
		 * other than "true". Text that is not an integer, such as 1.0, throws inside the try and
		 * falls through. After that, a 0x prefix is parsed as hex, so 0x1F gives 31, and anything
		 * else gives 0. A 0x prefix followed by a non-hex digit throws out of the method.
		 */
		private double interpretWaveformValue(Object fieldValue) {
			// interpret a field value as 1 or 0, or as a hex number
			if (fieldValue == null) {
				return 0;
			}			
			String value = fieldValue.toString();		
			try {
				if (Boolean.valueOf(value) || Integer.valueOf(value) == 1 || Double.valueOf(value) == 1)
					return 1;
				else if (!Boolean.valueOf(value) || Integer.valueOf(value) == 0 || Double.valueOf(value) == 0)
					return 0;				
			} catch (Exception ignore) {
			}
			if (value.startsWith("0x")) {
				return Long.valueOf(value.substring(2), 16);
			}
				
			return 0;			
		}


		/**
		 * Finds the presentation property for a channel's value p, or returns null. Message, Value
		 * and Waveform presentations skip detection. With state detection on, the channel's
		 * category becomes its field name and the assistant adds the value there. Otherwise, and
		 * only while the channel still has the default category name, the first existing category
		 * among the field name, " Main" and "Category_1" is assigned to the channel and searched
		 * for an entry whose label equals p.toString().
		 */
		EventPresentationProperty autoDetectState(DVTGraphProperty prop,
				String stateCategory, Object p, ChannelProperty cprop,
				int thisPresentation ) {
		
			EventPresentationProperty oprop = null;

			if (cprop == null)
				return oprop;

			// see if "auto-detect state" should be bypassed based on the
			// presentation (e.g. Event state detection only)
			if (thisPresentation != ChannelProperty.PresentationOptions.Message.ordinal()  &&
			    thisPresentation != ChannelProperty.PresentationOptions.Value.ordinal()    &&
			    thisPresentation != ChannelProperty.PresentationOptions.Waveform.ordinal() ) {

				if (prop.getStateDetect()) {
					// stateCategory is a local copy; the caller's variable keeps its value, and
					// the new name reaches the caller only through the channel.
					stateCategory = cprop.getFieldName() ;
					cprop.setStateCategoryName(stateCategory) ;
					oprop = assistant.addStateValue(prop, stateCategory, p);
				} else if (cprop.getStateCategoryName().equals(
						cprop.getStateCategoryNameDefault())) {
		
					stateCategory = cprop.getFieldName() ;
		
					ArrayList<EventPresentationProperty> oprops = prop.getStateCategory(stateCategory);
		
					if (oprops != null) {
						
						cprop.setStateCategoryName(stateCategory);
						
						for (Iterator<EventPresentationProperty> iter = oprops
							.iterator(); iter.hasNext();) {
							
							EventPresentationProperty opropTmp = (EventPresentationProperty) iter
								.next();
							
							if (opropTmp.getLabel().equals(p.toString())) {
								oprop = opropTmp;
								break;
							}
						}
					} else if (prop.getStateCategoryMap().containsKey(" Main")) {
						cprop.setStateCategoryName(" Main");
						ArrayList<EventPresentationProperty> oldProps = prop
								.getStateCategory(" Main");
						for (Iterator<EventPresentationProperty> iter = oldProps.iterator(); iter
								.hasNext();) {
							EventPresentationProperty opropTmp = iter.next();
							if (opropTmp.getLabel().equals(p.toString())) {
								oprop = opropTmp;
								break;
							}
						}
					} else if (prop.getStateCategoryMap().containsKey("Category_1")) {
						cprop.setStateCategoryName("Category_1");
						ArrayList<EventPresentationProperty> oldProps = prop
								.getStateCategory("Category_1");
						for (Iterator<EventPresentationProperty> iter = oldProps.iterator(); iter
								.hasNext();) {
							EventPresentationProperty opropTmp = iter.next();
							if (opropTmp.getLabel().equals(p.toString())) {
								oprop = opropTmp;
								break;
							}
						}
					}
				}
			}

			return oprop;

		}

		/**
		 * Draws an error state as a horizontal line through the middle of its box, in swapped fill
		 * and line colours and dotted or dash-dotted according to the style; y1 10 and y2 17 put
		 * it at y 13. The colours and a solid line style are restored afterwards.
		 */
		private void drawError(GC graphics, int x1, int y1, int x2, int y2,
				EventPresentationProperty epp) {

			if (graphics == null || graphics.isDisposed())
				return ;

			Color oldForeground = graphics.getForeground();
			Color oldBackground = graphics.getBackground();
			graphics.setForeground(oldBackground);
			graphics.setBackground(oldForeground);
	
			if (epp.getErrorStyle().equals("Dash Dot"))
				graphics.setLineStyle(SWT.LINE_DASHDOT);
	
			if (epp.getErrorStyle().equals("Dot"))
				graphics.setLineStyle(SWT.LINE_DOT);
	
			int yc = (y1 + y2) / 2;
			graphics.drawLine(x1, yc, x2, yc);
			graphics.setLineStyle(SWT.LINE_SOLID);
			graphics.setForeground(oldForeground);
			graphics.setBackground(oldBackground);
		}

		/**
		 * Draws one record's segment from xp1 to xp2 on a channel row, in the channel's
		 * presentation, and appends TooltipInfo regions for it to the row's tooltip list. yp1 is
		 * the row y (for a discrete row, the state's sub-row), ypBase the discrete row offset, yp2
		 * the next state's sub-row or -1, svp the state's presentation property, color an optional
		 * scheme colour and data an optional value. After the presentation it draws an annotation
		 * field below the segment, adds the configured tooltip field and lets the job post a
		 * partial repaint.
		 */
		private void drawState(GC graphics, int recordIndex, int endRecordIndex,
				Object[] record, org.eclipse.swt.graphics.Rectangle ca, int ypBase,
				int xp1, int yp1, int xp2, int yp2, ChannelProperty channelProperty,
				EventPresentationProperty svp,  boolean visible, Color color,
				boolean discrete, String stateCat, IProgressMonitor monitor,
				Object data) {
			if (monitor.isCanceled()) return;

			boolean firstRecord = false;
			boolean lastRecord = false;

			// Without a scheme colour the state's own colour is used; State and Shape return when
			// both are missing.
			if (color == null && svp != null)
				color = svp.getColor();

			// Box height for State. Value and Waveform add 3, and the min/max bar doubles it for a
			// moment.
			int height = 7;

			// One pixel past the image's right edge. Both ends are clamped to ca.x-1..right, so
			// with ca.x 0 and width 500, xp1 -40 and xp2 600 become -1 and 501.
			int right = ca.width + 1;

			//clipping happens here
			int x1 = Math.min(Math.max(xp1, ca.x-1), right);
			int x2 = Math.min(Math.max(xp2, ca.x-1), right);

			// An end clamped to either limit marks a segment running off the image; Value draws
			// such a segment with an open end.
			if (x2 == ca.x - 1 || x2 == right)
				lastRecord = true;

			// drawStates stores the resolved presentation on the channel before calling, so this
			// is the choice for this record.
			int type = channelProperty.getPresentation();
			String tooltipChannel = channelProperty.getFieldName();

			// First segment of this channel in the current image; drawImage clears firstStates.
			if (!firstStates.contains(tooltipChannel)) {
				firstRecord = true;
				firstStates.add(tooltipChannel);
			}

			int tx1 = x1;
			int tx2 = x2;

			// At least one pixel wide. When the ends coincide, x1 moves one left so the pixel
			// before x2 is filled: x1 = x2 = 100 gives x1 99 and width 1.
			int width = Math.max(x2 - x1, 1);

			if (width == 1 && x2 - x1 < 1)
				x1--;

			AbstractDataProvider dataProvider = getDataProvider();

			// Discrete rows key their tooltips by state label and keep ypBase; other rows draw at
			// yp1 alone.
			if (discrete && svp != null) {
				tooltipChannel += "$" + svp.getLabel();
			}
			else
				ypBase = 0;

			// drawStates creates these lists at the start of the image; this line covers keys it
			// did not know, such as newly detected states.
			if (!getTooltips().containsKey(tooltipChannel))
				getTooltips().put(tooltipChannel, new ArrayList<TooltipInfo>());
			ArrayList<TooltipInfo> tooltipInfos = getTooltips().get(tooltipChannel);

			// Field whose value the hover tooltip shows for this channel.
			String channelFieldName = channelProperty.getChannelFieldName(getProp());

			// State boxes. For the first segment in the image, the area from the left edge to x1
			// is filled too, using the channel's previous record found by findPreviousRecord and,
			// without a colour scheme, that state's colour. Non-discrete rows use one row of
			// boxes; discrete rows put each state on its own sub-row and join changes with
			// light-grey vertical lines.
			if (type == ChannelProperty.PresentationOptions.State.ordinal()) {
				if (color == null)
					return;

				if (visible) {

					TooltipInfo t = new TooltipInfo();
					tx1 = t.setX1(x1);
					t.x2 = x2;    
					tx2 = x2;

					t.setRecordIndex(recordIndex);
					t.setEndRecordIndex(endRecordIndex);
					t.field = channelFieldName;
					t.y = ypBase + yp1;

					if (graphics == null || graphics.isDisposed())
						return;

					Color bgColor = graphics.getBackground();
					Color fgColor = graphics.getForeground();

					graphics.setBackground(color);

					int prevRecordIndex = -1;
					int firstx1 = 0;

					int widthStart = x1;

					Color firstColor = bgColor;

					EventPresentationProperty svpFirst = null;

					if (firstRecord) {
						// The lead-in starts one pixel left of the image: x1 40 gives firstx1 -1
						// and widthStart 41.
						firstx1 = Math.min(ca.x-1, right);
						widthStart = x1 - firstx1;

						prevRecordIndex = getDataProvider().findPreviousRecord((IDataDecorator) input, channelProperty.getFieldName(), recordIndex);

						if (prevRecordIndex != -1) {
							int field = -1;

							// Auto-discovered channels read their value from the pane's y field.
							if (channelProperty.autoDiscovered) {
								field = getProp().getYFieldIndex();
							}
							else {
								field = channelProperty.getFieldIndex();
							}

							Object o = dataProvider.convertToLongOrString(dataProvider.getDataField(input, prevRecordIndex, field));

							if (o != null) {
								String state = o instanceof Long ? String.valueOf((Long) o) : o.toString();

								// A state not yet in its category goes through autoDetectState,
								// which may create it.
								svpFirst = getProp().getEventValueProp(stateCat, state);

								if (svpFirst == null) {
									svpFirst = autoDetectState(getProp(), stateCat, state, channelProperty, ChannelProperty.PresentationOptions.State.ordinal());
								}

								if (!getProp().colorSchemeIsDefined() && svpFirst != null) {
									firstColor = svpFirst.getColor();

									if (graphics == null || graphics.isDisposed())
										return;

									graphics.setBackground(firstColor);

								}

							}
						}
					}



					// A previous value without a property is drawn as visible.
					boolean visibleFirst = true;

					if (svpFirst != null)
						visibleFirst = svpFirst.getVisible();

					if (!discrete) {

						if (graphics == null || graphics.isDisposed())
							return;

						int a = graphics.getAlpha();

						if (firstRecord && prevRecordIndex != -1 && visibleFirst) {

							// Boxes wider than three pixels get an outline when borders are on;
							// narrower ones are filled and get only a bottom line.
							if (widthStart - 1 > 2) {
								if (svpFirst != null && svpFirst.getErrorCondition()) {
									drawError(graphics, firstx1, yp1, widthStart + firstx1, yp1 + height, svpFirst);
								}
								else {
									if (graphics == null || graphics.isDisposed())
										return;

									if (getProp().getBorder()) {
										// The outline is drawn at 100 below the current alpha, for
										// example 155 for 255, and the fill at full alpha one
										// pixel narrower.
										graphics.setAlpha(a - 100);
										graphics.drawRectangle(firstx1, yp1, widthStart - 1, height);

										graphics.setAlpha(a);
										graphics.fillRectangle(firstx1, yp1, widthStart - 1, height);
									}
									else {
										graphics.fillRectangle(firstx1, yp1, widthStart, height);
									}
								}

								// A transition tick marks the box's right end, except when the
								// segment runs off the right edge.
								if (getProp().getTransition() && x2 != right)
								{
									if (graphics == null || graphics.isDisposed())
										return;

									graphics.drawLine(firstx1 + widthStart - 1, yp1, firstx1 + widthStart - 1, yp1 + height + 2);
								}

							}
							else {
								if (svpFirst != null && svpFirst.getErrorCondition()) {
									drawError(graphics, firstx1, yp1, widthStart + firstx1, yp1 + height, svpFirst);
								}
								else {
									graphics.fillRectangle(firstx1, yp1, widthStart, height);

									if (getProp().getBorder()) {
										if (graphics == null || graphics.isDisposed())
											return;

										graphics.setAlpha(a - 100);
										graphics.drawLine(firstx1, yp1 + height, firstx1 + widthStart - 1, yp1 + height);
										graphics.setAlpha(a);
									}
								}

								if (getProp().getTransition() && x2 != right)
								{
									if (graphics == null || graphics.isDisposed())
										return;

									graphics.drawLine(firstx1 + widthStart - 1, yp1, firstx1 + widthStart - 1, yp1 + height + 2);
								}
							}

							// Tooltip for the lead-in, from the left edge to x1, showing the
							// previous record and ending at this one.
							TooltipInfo startT = new TooltipInfo();
							startT.setX1(firstx1);
							startT.x2 = x1;
							startT.setRecordIndex(prevRecordIndex);
							startT.setEndRecordIndex(recordIndex);
							startT.field = channelFieldName;
							startT.y = ypBase + yp1;

							try {
								tooltipInfos.add(startT);
							}
							catch(Exception ex) {}

						}

						// A missing state property counts as visible.
						if ((svp != null && svp.getVisible()) || svp == null) {
							graphics.setBackground(color);

							if (width - 1 > 2) {
								if (svp != null && svp.getErrorCondition()) {
									drawError(graphics, x1, yp1, width + x1, yp1 + height, svp);

								}
								else {
									if (graphics == null || graphics.isDisposed())
										return;

									if (getProp().getBorder()) {
										graphics.setAlpha(a - 100);
										graphics.drawRectangle(x1, yp1, width - 1, height);

										graphics.setAlpha(a);
										graphics.fillRectangle(x1, yp1, width - 1, height);
									}
									else {
										graphics.fillRectangle(x1, yp1, width, height);
									}
								}

								if (getProp().getTransition()
										&& x2 != right)
								{
									if (graphics == null || graphics.isDisposed())
										return;

									graphics.drawLine(x1 + width - 1, yp1, x1 + width - 1, yp1 + height + 2);
								}
							}
							else {
								if (svp != null && svp.getErrorCondition()) {
									drawError(graphics, x1, yp1, width + x1, yp1 + height, svp);
								}
								else {
									if (graphics == null || graphics.isDisposed())
										return;

									graphics.fillRectangle(x1, yp1, width, height);

									if (getProp().getBorder()) {
										graphics.setAlpha(a - 100);
										graphics.drawLine(x1, yp1 + height, x1 + width - 1, yp1 + height);
										graphics.setAlpha(a);
									}
								}

								if (getProp().getTransition() && x2 != right)
								{
									if (graphics == null || graphics.isDisposed())
										return;

									graphics.drawLine(x1 + width - 1, yp1, x1 + width - 1, yp1 + height + 2);
								}
							}

						}

					}
					else {

						if (graphics == null || graphics.isDisposed())
							return;

						graphics.setLineStyle(SWT.LINE_SOLID);
						// Connectors between discrete sub-rows are solid light grey.
						graphics.setForeground(ColorConstants.lightGray);

						if (firstRecord && prevRecordIndex != -1 && visibleFirst) {
							if (graphics == null || graphics.isDisposed())
								return;

							graphics.setBackground(firstColor);

							int ypFirst = -1;

							if (svpFirst != null) {
								int svpIndex = getProp().findEventValuePropIndex(stateCat, svpFirst, 1);

								// Sub-row y of the previous state: with a 17-pixel pitch, state
								// index 0 is at 17 and index 2 at 51. It stays -1 when the
								// previous value has no property.
								ypFirst = (getStateStepMinorSize() + fieldSpacing) * (svpIndex + 1);
							}

							// Vertical connector at x1 from the previous state's sub-row to this
							// one, drawn only when both are at or below the row top and they
							// differ.
							if (ypBase + ypFirst >= 0 && ypBase + yp1 >= 0 && ypFirst != yp1) {
								if (graphics == null || graphics.isDisposed())
									return;

								graphics.drawLine(x1, ypBase + ypFirst, x1, ypBase + yp1);	
							}
							if (svpFirst != null && svpFirst.getErrorCondition()) {
								drawError(graphics, firstx1, ypBase + ypFirst, widthStart + firstx1, ypBase + ypFirst + height, svpFirst);
							}
							else {
								if (graphics == null || graphics.isDisposed())
									return;

								graphics.fillRectangle(firstx1, ypBase + ypFirst, widthStart, height);
							}

							if (getProp().getTransition() && x2 != right)
							{
								if (graphics == null || graphics.isDisposed())
									return;

								graphics.drawLine(firstx1 + widthStart - 1, ypBase + ypFirst, firstx1 + widthStart - 1, ypBase + ypFirst + height + 2);
							}

							TooltipInfo startT = new TooltipInfo();
							startT.setX1(firstx1);
							startT.x2 = x1;
							startT.setRecordIndex(prevRecordIndex);
							startT.setEndRecordIndex(recordIndex);
							startT.field = channelFieldName;
							startT.y = ypBase + ypFirst;

							try {
								tooltipInfos.add(startT);
							}
							catch(Exception ex) {}


						}

						if ((svp != null && svp.getVisible()) || svp == null) {
							if (graphics == null || graphics.isDisposed())
								return;

							graphics.setBackground(color);

							// Connector at x2 to the next state's sub-row. The tests skip it when
							// yp2 is -1 (next state hidden) or equal to yp1. When a connector
							// would be drawn and the channel has transitions off, drawState
							// returns here, before the fill and before its tooltip is added.
							if (ypBase + yp1 >= 0 && ypBase + yp2 >= 0 && yp1 != yp2 && yp1 > 0 && yp2 > 0) {
								if (graphics == null || graphics.isDisposed())
									return;

								if (!channelProperty.getTransition())
									return;

								graphics.drawLine(x2, ypBase + yp1, x2, ypBase + yp2);	
							}

							if (graphics == null || graphics.isDisposed())
								return;

							graphics.setBackground(color);
							if (svp != null && svp.getErrorCondition()) {
								drawError(graphics, x1, ypBase + yp1, width + x1, ypBase + yp1 + height, svp);
							}
							else {

								if (graphics == null || graphics.isDisposed())
									return;

								graphics.fillRectangle(x1, ypBase + yp1, width, height);
							}

							if (getProp().getTransition() && x2 != right)
							{
								if (graphics == null || graphics.isDisposed())
									return;

								graphics.drawLine(x1 + width - 1, ypBase + yp1, x1 + width - 1, ypBase + yp1 + height + 2);
							}
						}
					}	

					if (graphics == null || graphics.isDisposed())
						return;

					// Restores the colours the caller had.
					graphics.setBackground(bgColor);
					graphics.setForeground(fgColor);

					try {
						tooltipInfos.add(t);
					}
					catch(Exception ex) {}	

				}
			}
			else if (type == ChannelProperty.PresentationOptions.Icon.ordinal() && svp != null && visible) {

				String icon = svp.getIcon();

				Image image =
						DvtUIPlugin.getDefault().getImageRegistry().get(icon);

				if (image == null)
					return;

				org.eclipse.swt.graphics.Rectangle bounds = image.getBounds();

				int iconWidth = bounds.width;
				int iconHeight = bounds.height;

				TooltipInfo t = new TooltipInfo();
				tx1 = t.setX1(x1 - iconWidth/2);
				tx2 = t.x2 = x1 + iconWidth/2;    

				t.setRecordIndex(recordIndex);
				t.field = channelFieldName;
				t.y = ypBase + yp1;

				if (graphics == null || graphics.isDisposed())
					return;

				graphics.drawImage(image, xp1 - iconWidth/2, ypBase + yp1 - iconHeight/2 + fieldSpacing);

				try {
					tooltipInfos.add(t);
				}
				catch(Exception ex) {}

			}
			else if (type == ChannelProperty.PresentationOptions.Shape.ordinal() && svp != null) {
				if (color == null)
					return;				

				TooltipInfo t = new TooltipInfo();
				tx1 = t.setX1(x1 - 5);
				tx2 = t.x2 = x1 + 5;    

				t.setRecordIndex(recordIndex);
				t.y = ypBase + yp1;
				t.field = channelFieldName;

				if (graphics == null || graphics.isDisposed())
					return;

				Color oldbg = graphics.getBackground();

				graphics.setBackground(color);

				String alphabet = null;

				if (svp.getShape().equals("Alphabet")) {
					int fIndex = getProp().getYFieldIndex();

					// drawStates passes no record, so the value is fetched from the provider.
					Object p = record != null && fIndex >= 0 ? record[fIndex] : dataProvider.getDataField(input, recordIndex, fIndex);

					Object o = dataProvider.convertToLongOrString(p);

					String str = o instanceof Long ? String.valueOf((Long) o) : o.toString();

					alphabet = str.substring(0, 1).toLowerCase();
				}

				drawShape(graphics, svp.getShape(), xp1, ypBase + yp1, visible, alphabet);

				if (graphics == null || graphics.isDisposed())
					return;

				graphics.setBackground(oldbg);				

				try {
					tooltipInfos.add(t);
				}
				catch(Exception ex) {}

			}
			else if (type == ChannelProperty.PresentationOptions.Message.ordinal() && visible) {

				TooltipInfo t = new TooltipInfo();
				tx1 = t.setX1(x1 - 5);
				tx2 = t.x2 = x1 + 5;    

				t.setRecordIndex(recordIndex);
				t.field = channelFieldName;
				t.y = ypBase + yp1;

				if (getProp().getBorder()) {

					if (graphics == null || graphics.isDisposed())
						return;

					height = graphics.getFontMetrics().getHeight();

					Color oldbg = graphics.getBackground();
					Color oldfg = graphics.getForeground();
					graphics.setForeground(oldbg);
					graphics.setBackground(oldfg);

					int alpha = graphics.getAlpha();
					graphics.setAlpha(200);
					graphics.fillRoundRectangle(xp1 - 6, ypBase + yp1 - 1, height, height, 4, 4);
					graphics.setAlpha(alpha);

					graphics.drawString("M", xp1 - 4, ypBase + yp1 - 1, true);

					graphics.setForeground(oldfg);
					graphics.setBackground(oldbg);

				}
				else {
					if (graphics == null || graphics.isDisposed())
						return;

					graphics.drawString("M", xp1 - 4, ypBase + yp1 - 1, true);
				}

				try {
					tooltipInfos.add(t);
				}
				catch(Exception ex) {}
			}
			else if (type == ChannelProperty.PresentationOptions.Waveform.ordinal() && visible) {

				height = height + 3;
				yp1--;

				setSmallFont(graphics);

				int fIndex = channelProperty.getChannelFieldIndex(getProp());

				Object q = record != null && fIndex >= 0 ? record[fIndex] : dataProvider.getDataField(input, recordIndex, fIndex);

				if (q != null ) {
					Object o = dataProvider.convertToLongOrString(q);
					if (interpretWaveformValue(o) > 0.0) {
						if (graphics == null || graphics.isDisposed())
							return;

						if (yp2 != yp1)
							graphics.drawLine(x1, yp1, x1, yp1 + height);

						graphics.drawLine(x1, yp1, x1 + width, yp1);
					}
					else {
						if (graphics == null || graphics.isDisposed())
							return;

						if (yp2 != yp1)
							graphics.drawLine(x1, yp1, x1, yp1 + height);
						graphics.drawLine(x1, yp1+height, x1+width, yp1+height);
					}
				}

				TooltipInfo t = new TooltipInfo();
				tx1 = t.setX1(x1);
				t.x2 = x2;    
				tx2 = x2;

				t.setRecordIndex(recordIndex);
				t.setEndRecordIndex(endRecordIndex);
				t.field = channelFieldName;
				t.y = ypBase + yp1;

				try {
					tooltipInfos.add(t);
				}
				catch(Exception ex) {}

				setRegularFont(graphics);
			}
			else if (type == ChannelProperty.PresentationOptions.Value.ordinal() && visible && !discrete) {

				boolean drawn = false;				

				HashMap<String, IDataDecorator.MinMaxInfo> minMaxInfos = ((IDataDecorator) getInput()).getMinMaxInfos();

				if (width < 10 && minMaxInfos.containsKey(channelProperty.getFieldName())) {				

					if (data == null) {
						int fIndex = channelProperty.getChannelFieldIndex(getProp());

						data = record != null && fIndex >= 0 ? record[fIndex] : dataProvider.getDataField(input, recordIndex, fIndex);	
					}

					if (data != null) {

						// The bar scale is 14 pixels: a value of 50 with a maximum of 200 gives a
						// 3-pixel bar rising from 9 to 6 pixels below the row top.
						height = 2 * height;

						IDataDecorator.MinMaxInfo minMaxInfo = minMaxInfos.get(channelProperty.getFieldName());

						if (data instanceof Long) {
							Long l = (Long) data;
							double percentage = ((double) l)/minMaxInfo.max * (double)height;
							graphics.drawLine(xp1, ypBase + yp1 + height - 5, xp1, ypBase + yp1 + height - (int) percentage - 5);
							drawn = true;
						}
						else {
							// A value that does not parse as a number leaves drawn false, so the
							// hexagon is drawn instead.
							try {
								double percentage = Double.valueOf(data.toString())/minMaxInfo.max * (double)height;
								graphics.drawLine(xp1, ypBase + yp1 + height - 5, xp1, ypBase + yp1 + height - (int) percentage - 5);
								drawn = true;
							}
							catch(Exception ex) {

							}
						}

						// Back to 7, so the annotation below uses the normal box height.
						height = height / 2;

					}

					if (drawn) {
						TooltipInfo t = new TooltipInfo();
						tx1 = t.setX1(x1 - 5);
						tx2 = t.x2 = x1 + 5;    

						t.setRecordIndex(recordIndex);
						t.field = channelFieldName;
						t.y = ypBase + yp1;

						try {
							tooltipInfos.add(t);
						}
						catch(Exception ex) {}
					}

				}

				if (!drawn) {

					// The hexagon frame is 10 pixels tall, one pixel higher than the box row, with
					// text in the small font.
					height = height + 3;
					yp1--;

					setSmallFont(graphics);

					// First segment: a right-pointing frame from the left edge to x1 for the
					// previous record, labelled with that record's value when wider than 7 pixels.
					// Height 10 gives a point depth of 2 and a tip at mid-height 5.
					if (firstRecord) {
						int firstx1 = Math.min(ca.x-1, right);

						int prevRecordIndex = getDataProvider().findPreviousRecord((IDataDecorator) input, channelProperty.getFieldName(), recordIndex);

						if (prevRecordIndex != -1) {

							int widthStart = x1 - firstx1;

							int height_2 = height/2;
							int height_4 = height/4;

							if (widthStart > 1) {

								PointList p = new PointList();
								p.addPoint(firstx1, yp1);
								p.addPoint(firstx1 + widthStart - height_4, yp1);
								p.addPoint(firstx1 + widthStart, yp1 + height_2);
								p.addPoint(firstx1 + widthStart - height_4, yp1 + height);
								p.addPoint(firstx1, yp1 + height);

								if (graphics == null || graphics.isDisposed())
									return;

								graphics.drawPolygon(p.toIntArray());
							}

							if (widthStart > 7) {

								int fIndex = channelProperty.getChannelFieldIndex(getProp());

								Object q = dataProvider.getDataField(input, prevRecordIndex, fIndex);	

								Object o = dataProvider.convertToLongOrString(q);

								if (o != null) {

									String str = o instanceof Long ? String.valueOf((Long) o) : o.toString();

									// Text width is estimated from averageCharWidth, which the
									// vertical axis sets from its font; the fit test uses this
									// segment's width.
									int strWidth = averageCharWidth * str.length();

									if (strWidth <  width - height_4) {

										if (graphics == null || graphics.isDisposed())
											return;

										graphics.drawString(str, firstx1 + (widthStart - strWidth)/2, yp1, true);

									}
								}
							}

						}
					}

					// last record: the right end is open at the clip edge
					if (!firstRecord && lastRecord && width > 1) {

						// Pointed at the left end and flat at the right, where the segment is cut
						// by the image edge.
						int height_2 = height/2;
						int height_4 = height/4;

						PointList p = new PointList();
						p.addPoint(x1, yp1 + height_2);
						p.addPoint(x1 + height_4, yp1);
						p.addPoint(x1 + width, yp1);
						p.addPoint(x1 + width, yp1 + height);
						p.addPoint(x1 + height_4, yp1 + height);

						if (graphics == null || graphics.isDisposed())
							return;

						graphics.drawPolygon(p.toIntArray());

						if (width > 7) {

							int fIndex = channelProperty.getChannelFieldIndex(getProp());

							Object q = record != null && fIndex >= 0 ? record[fIndex] : dataProvider.getDataField(input, recordIndex, fIndex);	

							Object o = dataProvider.convertToLongOrString(q);

							if (o != null) {

								String str = o instanceof Long ? String.valueOf((Long) o) : o.toString();

								int strWidth = averageCharWidth * str.length();

								if (strWidth <  width - height_4) {

									if (graphics == null || graphics.isDisposed())
										return;

									graphics.drawString(str, x1 + (width - strWidth)/2, yp1, true);
								}
							}
						}						

						TooltipInfo t = new TooltipInfo();
						t.x1 = x1;
						tx1 = x1;
						t.x2 = x2;
						tx2 = x2;
						t.setRecordIndex(recordIndex);
						t.setEndRecordIndex(endRecordIndex);
						t.field = channelFieldName;
						t.y = ypBase + yp1;

						try {
							tooltipInfos.add(t);
						}
						catch(Exception ex) {}							
					}		
					else if (width > 1) {
						int height_2 = height/2;
						int height_4 = height/4;

						PointList p = new PointList();
						p.addPoint(x1, yp1 + height_2);
						p.addPoint(x1 + height_4, yp1);
						p.addPoint(x1 + width - height_4, yp1);
						p.addPoint(x1 + width, yp1 + height_2);
						p.addPoint(x1 + width - height_4, yp1 + height);
						p.addPoint(x1 + height_4, yp1 + height);

						if (graphics == null || graphics.isDisposed())
							return;

						graphics.drawPolygon(p.toIntArray());

						if (width > 7) {

							int fIndex = channelProperty.getChannelFieldIndex(getProp());

							Object q = record != null && fIndex >= 0 ? record[fIndex] : dataProvider.getDataField(input, recordIndex, fIndex);	

							Object o = dataProvider.convertToLongOrString(q);

							if (o != null) {

								String str = o instanceof Long ? String.valueOf((Long) o) : o.toString();

								int strWidth = averageCharWidth * str.length();

								if (strWidth <  width - height_4) {
									
									if (graphics == null || graphics.isDisposed())
										return;

									graphics.drawString(str, x1 + (width - strWidth)/2, yp1, true);
								}
							}
						}

						TooltipInfo t = new TooltipInfo();
						t.x1 = x1;
						tx1 = x1;
						t.x2 = x2;
						tx2 = x2;
						t.y = ypBase + yp1;
						t.setRecordIndex(recordIndex);
						t.setEndRecordIndex(endRecordIndex);
						t.field = channelFieldName;

						try {
							tooltipInfos.add(t);
						}
						catch(Exception ex) {}
					}
					else
					{
						TooltipInfo t = new TooltipInfo();
						tx1 = t.setX1(x1 - 5);
						tx2 = t.x2 = x1 + 5;  
						t.setRecordIndex(recordIndex);
						t.setEndRecordIndex(endRecordIndex);
						t.field = channelFieldName;

						graphics.drawString("|", x1, ypBase + yp1, true);

						try {
							tooltipInfos.add(t);
						}
						catch(Exception ex) {}
					}				

					setRegularFont(graphics);
				}

			} 

			// Annotation text below the segment, taken from the channel's annotation field if set,
			// otherwise from the pane's label field. A negative index from getFieldIndex2 means
			// the field is not in the input, and nothing is drawn.
			if (visible && dataProvider != null) {
				int fieldIndex = -1;
				int start_text_x = x1;
				int start_text_y = ypBase + yp1 + height;

				if (!channelProperty.getAnnotation().equals(channelProperty.getAnnotationDefault())) {
					fieldIndex = dataProvider.getFieldIndex2(input, channelProperty.getAnnotation());
				}
				else if (!getProp().getLabelFieldName().equals(getProp().getLabelFieldNameDefault())) {
					fieldIndex = dataProvider.getFieldIndex2(input, getProp().getLabelFieldName());
				}

				if (fieldIndex >= 0) {
					Object q = record != null && fieldIndex >= 0 ? record[fieldIndex] : dataProvider.getDataField(input, recordIndex, fieldIndex);

					Object o = dataProvider.convertToLongOrString(q);

					if (o != null) {
						setSmallFont(graphics);

						if (graphics == null || graphics.isDisposed())
							return;

						graphics.drawString(o instanceof Long ? String.valueOf((Long) o) : o.toString(), start_text_x, start_text_y, true);

						setRegularFont(graphics);
					}
				}

				// A configured tooltip field, per channel or else per pane, adds a second region
				// over the same span that shows "field: value".
				if (!channelProperty.getTooltip().equals(channelProperty.getTooltipDefault())) {
					TooltipInfo tooltip = new TooltipInfo();
					tooltip.setX1(tx1);
					tooltip.x2 = tx2;
					tooltip.setRecordIndex(recordIndex);
					tooltip.field = channelProperty.getTooltip();
					tooltip.showFieldName = true;
					tooltip.y = ypBase + yp1;

					try {
						tooltipInfos.add(tooltip);
					}
					catch(Exception ex) {}
				}
				else if (!getProp().getTooltip().equals(getProp().getTooltipDefault())) {
					TooltipInfo tooltip = new TooltipInfo();
					tooltip.setX1(tx1);
					tooltip.x2 = tx2;
					tooltip.setRecordIndex(recordIndex);
					tooltip.field = getProp().getTooltip();
					tooltip.showFieldName = true;
					tooltip.y = yp1 + ypBase;

					try {
						tooltipInfos.add(tooltip);
					}
					catch(Exception ex) {}
				}
			}		

			// Gives the job a chance to post a partial repaint after each segment.
			if (drawingJob != null) {
				drawingJob.drawPartial();
			}

		}

		/**
		 * Walks the visible records in steps of the ROI window and keeps, per channel, the last
		 * state with its x, record and scheme colour. When a record for a channel arrives,
		 * drawState draws the segment from that channel's previous x to this x, and the new state
		 * is saved. Afterwards, tails are drawn to the right edge unless the x span is fixed, and
		 * visible channels with no record in range get the closest record's state across the full
		 * width. Newly detected states trigger a refresh and a vertical axis update.
		 */
		protected void drawStates(GC graphics, int xFieldIndex, org.eclipse.swt.graphics.Rectangle clientArea, IProgressMonitor monitor) {
			// Get the effective height of the drawing area
			int top = clientArea.y; // top offset within client area
			int bottom = top + clientArea.height;

			boolean newState = false;

			// States are centered within the data field
			int minorSize = getFieldMinorSize(null);
			// Centres the 5-pixel markers in a row: a 13-pixel row gives an offset of 4.
			int stateOffset = (minorSize - 5) >> 1;

			if (monitor.isCanceled())
				return;

			DVTGraphProperty prop = getProp();

			ArrayList<ChannelProperty> fieldProps = prop.getChannelPropertyRoot()
					.toArrayList(0);
			// Visible channel rows, start inclusive and end exclusive; with none visible there is
			// nothing to draw.
			int fieldStartEnd[] = getViewFieldStartEnd(fieldProps);

			if (fieldStartEnd[1] <= fieldStartEnd[0])
				return;

			// Process the data sets one by one
			int channelCount = fieldProps.size();
			int field[] = new int[channelCount];
			int recordIndex[] = new int[channelCount];
			String colorField[] = new String[channelCount];
			ChannelProperty fieldProp[] = new ChannelProperty[channelCount];
			Object state[] = new Object[channelCount];
			double xp[] = new double[channelCount];
			int yp[] = new int[channelCount];
			org.eclipse.draw2d.geometry.Point ypp[] = new org.eclipse.draw2d.geometry.Point[channelCount];
			int f;
			drawFromScratch = false;

			int yOffset = 5; // Offset the drawn channels by 5px from the top

			for (f = 0; f < channelCount; f++) { // Initialize the arrays
				if (monitor.isCanceled())
					return;
				fieldProp[f] = fieldProps.get(f);
				if (fieldProp[f].autoDiscovered)
					field[f] = getProp().getYFieldIndex();
				else
					field[f] = fieldProp[f].getFieldIndex();
				colorField[f] = "";
				recordIndex[f] = -1;
				xp[f] = Double.NaN;
				ypp[f] = new org.eclipse.draw2d.geometry.Point();
				// Row y is 5 + f * pitch + offset, so channel 2 with 13-pixel rows, spacing 4 and
				// offset 4 sits at 43. ypp.x keeps the row base for discrete sub-rows, and ypp.y
				// the sub-row of the state to be drawn next.
				yp[f] = yOffset + f * (minorSize + fieldSpacing) + stateOffset;
				ypp[f].x = yOffset + f * (minorSize + fieldSpacing) + stateOffset;
				// With a positive area top, rows above the view are pinned to the top and rows
				// below it to the bottom.
				if (f < fieldStartEnd[0] && top > 0) {
					yp[f] = top;
					ypp[f].x = top;
				} else if (f >= fieldStartEnd[1] && top > 0){
					yp[f] = bottom;
					ypp[f].x = bottom;
				}
				state[f] = null; // no state seen yet for this field
				// Fresh tooltip lists for the channel and for each state of the " Main" category,
				// replacing those of the previous image.
				getTooltips().put(fieldProp[f].getFieldName(), new ArrayList<TooltipInfo>());
				ArrayList<EventPresentationProperty> stateProps = getProp().getStateCategory(" Main");
				if (stateProps != null) {
					try {
						for (EventPresentationProperty evp : stateProps.toArray(new EventPresentationProperty[stateProps.size()])) {
							getTooltips().put(fieldProp[f].getFieldName() + "$" + evp.getLabel(), new ArrayList<TooltipInfo>());
						}
					} catch (Exception e) {
						;// Do nothing. We'll just not have any tooltips on discrete states
					}
				}
			}

			// Get the value of the requested field for every record
			// on lower resolution resample, we don't want the data at the requested index, we have to reach back to the previous index
			AbstractDataProvider dataProvider = getDataProvider();
			AbstractDataProvider.ROI roi = dataProvider.getROI(input);
			// Starts one record before the view, so the state in force at the left edge is read
			// too.
			roi.setRange(itemStartEnd[0] > 0 ? itemStartEnd[0]-1 :0, itemStartEnd[1] - 1);// always add another entry
			roi.setFields(xFieldIndex, -1);

			// Each step reports one unit of progress.
			for (int i = itemStartEnd[0]; i < itemStartEnd[1]; i += roi.getWindow()) {
				if (monitor.isCanceled())
					return;
				monitor.worked(1);
				// get X value for each of the entries
				double pixelX = dataProvider.getValue(input, i, xFieldIndex);
				int pixelY = -1;// -1 means there is no state to draw
				// Records whose x value is NaN are skipped entirely.
				if (!Double.isNaN(pixelX))
					pixelX = xValPixelHelper.valueToPixel(pixelX);
				else
					continue;

				Object[] record = null;
				if (dataProvider.isInputSupported(input)) {
					try {
						// The whole record is read once per step; if that fails, fields are
						// fetched one by one.
						record = dataProvider.getFormat(input).createRecord();
						dataProvider.getDataRecord(input, i, record);
					} catch (IllegalAccessException | InstantiationException e) {
						// Do nothing.
					}
				}

				for (f = 0; f < channelCount; f++) {
					if (monitor.isCanceled())
						return;
					if (fieldProp[f] == null)
						continue;
					// For an auto-discovered channel the key is its name and value is the record's
					// detect column; a record belongs to the channel only when the two match.
					int autodiscoverFieldIndex = prop.getChannelColumnDetectIndex();
					String key = null;
					boolean autoDiscoverOnColumn = fieldProp[f].autoDiscovered;
					if (autoDiscoverOnColumn)
						key = fieldProp[f].getFieldName();
					Object value = null;
					if (autoDiscoverOnColumn) {
						value = record != null && autodiscoverFieldIndex >= 0 ? record[autodiscoverFieldIndex] : dataProvider.getDataField(input, i, autodiscoverFieldIndex);
					}
					Object dt = record != null && field[f] >= 0 ? record[field[f]] : dataProvider.getDataField(input, i, field[f]);

					Object data = dataProvider.convertToLongOrString(dt);
					// A value missing at the first step is looked up in the channel's previous
					// record. Later missing values, and first ones that are still missing, skip
					// the channel for this record.
					if (data == null) {//Either we are on the first() sample (which means we must go back to find information)
						// or we have a non-match key requiring us to go back to find and update based on a wave from that spot.
						// check one back and then if and only if that is visible, request rendering.
						if (i == itemStartEnd[0]) {
							int prev = dataProvider.findPreviousRecord((IDataDecorator) input, key, i);
							Object[] prevRecord = null;
							if (dataProvider.isInputSupported(input)) {
								if (prev >= 0) {
									try {
										prevRecord = dataProvider.getFormat(input).createRecord();
										dataProvider.getDataRecord(input, prev, prevRecord);
									} catch (IllegalAccessException | InstantiationException e) {
										// Do nothing.
									}
								}
							}
							if (prev >= 0) {
								if (autoDiscoverOnColumn)
									value = prevRecord != null && autodiscoverFieldIndex >= 0 ? prevRecord[autodiscoverFieldIndex] : dataProvider.getDataField(input, prev, autodiscoverFieldIndex);
								Object pdt = prevRecord != null && field[f] >= 0 ? prevRecord[field[f]] : dataProvider.getDataField(input, prev, field[f]);
								data = dataProvider.convertToLongOrString(pdt);
							}
						}
						if (autoDiscoverOnColumn) {
							// key is non-null here, because autoDiscoverOnColumn set it.
							if (value != null && !key.equals(value.toString()))
								continue;
						}
						if (data == null)
							continue; //no prior
					}
					// lookup matching waveform index in datum
					String stateCat = fieldProp[f].getStateCategoryName();
					// Property of the new value; its sub-row becomes the end of the connector
					// drawn from the previous state.
					EventPresentationProperty nextStateProp = prop.getEventValueProp(stateCat, data);
					// if first one, then only save data value for next time else draw a line between x1,y1 x2, y2
					if (state[f] != null && !Double.isNaN(xp[f])) {
						// Is this entry visible?
						boolean visible = fieldStartEnd[0] <= f && f < fieldStartEnd[1];
						boolean discrete = fieldProp[f].getDiscrete();

						int discreteOffset = ypp[f].x;
						// Discrete channels outside the visible rows are still drawn, 10 pixels
						// lower.
						if (discrete && visible == false) {
							visible = true;
							discreteOffset += 10;
						}
						EventPresentationProperty svp = prop.getEventValueProp(stateCat, state[f]);
						int presType = getPresentationType(fieldProp[f], dataProvider, recordIndex[f]);
						fieldProp[f].setPresentation(presType);
						if (svp == null) {
							svp = autoDetectState(prop, stateCat, state[f], fieldProp[f], presType);
							if (svp != null)
								newState = true;
						}

						int nextStateIndex = prop.findEventValuePropIndex(stateCat, nextStateProp, 1);
						// Sub-row of the next state, or -1 when the row or the state is hidden: a
						// 17-pixel pitch and index 1 give 34.
						pixelY =  visible && nextStateProp != null && nextStateProp.getVisible() ? (getStateStepMinorSize() + fieldSpacing) * (nextStateIndex + 1) : -1;

						// Visible states draw. A hidden state draws only until the channel's first
						// segment is in, and a value without a property draws while the channel is
						// visible. Auto-discovered channels also need a matching record.
						boolean draw = false;
						if (svp != null && svp.getVisible()) {
							if (!autoDiscoverOnColumn)
								draw = true;
							else if (value != null && key.equals(value.toString()))
								draw = true;
						}
						else if (svp != null && svp.getVisible() == false)
						{// Draw the state if the channel has not reported a first state yet
							String tooltipChannel = fieldProp[f].getFieldName();
							if (!firstStates.contains(tooltipChannel))
								draw = true;
						}
						else if (svp == null && fieldProp[f].getVisible()) {
							if (!autoDiscoverOnColumn)
								draw = true;
							else if (value != null && key.equals(value.toString()))
								draw = true;
						}

						if (draw) {
							Color color = null;
							if (prop.colorSchemeIsDefined()) {
								// With a colour scheme, the segment's colour comes from the colour
								// field of the record that started it.
								color = new Color(null, prop.getColor(colorField[f]));
							}
							// Record index i becomes the segment's end record; for discrete rows
							// the start y is the sub-row saved with the previous state.
							drawState(graphics, recordIndex[f], i, null, clientArea, discreteOffset, (int) xp[f], discrete ? ypp[f].y : yp[f], (int) pixelX,
									pixelY, fieldProp[f], svp, visible, color, discrete, stateCat, monitor, null);
						}
					} else if (data != null) {
						// Is this entry visible?
						boolean visible = fieldStartEnd[0] <= f && f < fieldStartEnd[1];

						pixelY = -1;
						if (nextStateProp != null) {
							int nextStateIndex = prop.findEventValuePropIndex(stateCat, nextStateProp, 1);
							pixelY =  visible && nextStateProp != null && nextStateProp.getVisible() ? (getStateStepMinorSize() + fieldSpacing) * (nextStateIndex + 1) : -1;
						}
					}

					// Records of another auto-discovered channel don't update this one
					if (autoDiscoverOnColumn && value != null) {
						if (!key.equals(value.toString()))
						{
							continue;
						}
					}

					// Saves this record as the start of the channel's next segment.
					xp[f] = pixelX;
					state[f] = data;
					ypp[f].y = pixelY;
					recordIndex[f] = i;

					// Remembers the colour-field text of this record for the segment that starts
					// here.
					if (prop.colorSchemeIsDefined()) {
						int cIndex = prop.getColorFieldIndex();
						Object t = record == null || cIndex < 0 ? dataProvider.getDataField(input, i, cIndex) : record[cIndex];
						Object converted = dataProvider.convertToLongOrString(t);
						if (converted != null)
							colorField[f] = converted instanceof Long ? String.valueOf((long) converted) : converted.toString();
					}
				}
			}

			// Draw the last point when the x-range is NOT fixed
			if (!getProp().getXRange().getFixedSpan()) {
				for (f = 0; f < channelCount; f++) {
					if (monitor.isCanceled())
						return;
					if (fieldProp[f] == null)
						continue;
					String stateCat = fieldProp[f].getStateCategoryName();
					if (state[f] != null && !Double.isNaN(xp[f])) {
						int presType = getPresentationType(fieldProp[f],dataProvider, recordIndex[f]);
						fieldProp[f].setPresentation(presType);

						EventPresentationProperty svp = prop.getEventValueProp(stateCat, state[f]);
						if (svp == null) {
							svp = autoDetectState(prop, stateCat, state[f], fieldProp[f], presType);
							if (svp != null)
								newState = true;
						}
						boolean draw = false;
						if (svp != null && svp.getVisible())
							draw = true;
						else if (svp != null && svp.getVisible() == false)
						{// Draw the state if the channel has not reported a first state yet
							String tooltipChannel = fieldProp[f].getFieldName();
							if (!firstStates.contains(tooltipChannel))
								draw = true;
						}
						else if (svp == null && fieldProp[f].getVisible())
							draw = true;

						boolean discrete = fieldProp[f].getDiscrete();


						if (draw) {
							int discreteOffset = ypp[f].x;
							boolean visible = fieldStartEnd[0] <= f && f < fieldStartEnd[1];
							if (discrete && visible == false) {
								visible = true;
								discreteOffset += 10;
							}

							Color color = null;
							if (prop.colorSchemeIsDefined()) {
								color = new Color(null, prop.getColor(colorField[f]));
							}
							drawState(graphics, recordIndex[f], -1, null, clientArea, discreteOffset, (int) xp[f], discrete ? ypp[f].y : yp[f], (int) clientArea.width,
									ypp[f].y, fieldProp[f], svp, visible, color, discrete, stateCat, monitor, null);
						}
					} else if (fieldStartEnd[0] <= f && f < fieldStartEnd[1]) {

						// Get the state property and draw it
						// If there was no initial update, assume the last frame had the last recorded state
						AbstractDataProvider.RecordInfo recordInfo = null;
						if (dataProvider.isInputSupported(input)) {
							try {
								recordInfo = dataProvider.findClosestRecord(input, fieldProp[f].getFieldName(), xFieldIndex, prop.getXRange().current);
							} catch (IllegalAccessException | InstantiationException e) {
								// Do nothing.
							}
						}
						if (recordInfo != null) {
							int presType = getPresentationType(fieldProp[f],dataProvider, recordInfo.recordIndex);
							fieldProp[f].setPresentation(presType);
							String s = "";
							if (recordInfo.record[field[f]] != null) {
								Object converted = dataProvider.convertToLongOrString(recordInfo.record[field[f]]);
								if (converted != null)
									s = converted.toString();
							}
							EventPresentationProperty svp = prop.getEventValueProp(stateCat, s);
							if (svp == null) {
								svp = autoDetectState(prop, stateCat, s, fieldProp[f], presType);
								if (svp != null)
									newState = true;
							}

							boolean draw = false;
							if (svp != null && svp.getVisible())
								draw = true;
							else if (svp == null && fieldProp[f].getVisible())
								draw = true;

							if (draw) {
								boolean discrete = fieldProp[f].getDiscrete();

								// Spans the full image; x2 matches drawState's right limit of
								// width plus one.
								int x1 = 0, x2 = clientArea.width + 1;
								int width = Math.max(x2 - x1, 1);
								//Tooltips
								String tooltipChannel = fieldProp[f].getFieldName();
								int ypBase = ypp[f].x;
								if(discrete && svp != null) {
									tooltipChannel = tooltipChannel + "$" + svp.getLabel();
								} else {
									ypBase = 0;
								}

								if (!getTooltips().containsKey(tooltipChannel))
								{
									getTooltips().put(tooltipChannel, new ArrayList<TooltipInfo>());
								}

								ArrayList<TooltipInfo> tooltipInfos = getTooltips().get(tooltipChannel);
								String channelFieldName = fieldProp[f].getChannelFieldName(getProp());

								if (presType == ChannelProperty.PresentationOptions.State.ordinal() && svp != null) {
									Color color = svp.getColor();
									if (prop.colorSchemeIsDefined()) {
										int cIndex = prop.getColorFieldIndex();
										if (recordInfo.record[cIndex] != null) {
											Object converted = dataProvider.convertToLongOrString(recordInfo.record[cIndex]);
											if (converted != null)
												s = converted.toString();
											if (converted != null) {
												String colorString = converted instanceof Long ? String.valueOf((long) converted) : converted.toString();
												color = new Color(null, prop.getColor(colorString));
											}
										}
									}

									TooltipInfo tooltip = new TooltipInfo();
									tooltip.x1 = x1;
									tooltip.x2 = x2;
									tooltip.setRecordIndex(recordInfo.recordIndex);
									tooltip.field = channelFieldName;
									tooltip.y = ypBase + yp[f];
									try {
										tooltipInfos.add(tooltip);
									} catch (Exception e) {
										;// Don't update the tooltip. We will repopulate it soon anyway
									}

									if (graphics == null || graphics.isDisposed())
										return;
									Color bgColor = graphics.getBackground();
									Color fgColor = graphics.getForeground();
									int alpha = graphics.getAlpha();
									int height = 7;
									graphics.setBackground(color);
									if (!discrete) {
										if (graphics == null || graphics.isDisposed())
											return;
										if (width - 1 <= 2) {
											if(svp != null && svp.getErrorCondition()) {
												drawError(graphics, x1, yp[f], x1 + width, yp[f] + height, svp);
											} else {
												graphics.fillRectangle(x1, yp[f], width, height);
												if (getProp().getBorder()) {
													graphics.setAlpha(alpha - 100);
													graphics.drawLine(x1, yp[f] + height, x1 + width - 1, yp[f] + height);
													graphics.setAlpha(alpha);
												}
											}
										} else {
											if(svp != null && svp.getErrorCondition()) {
												drawError(graphics, x1, yp[f], x1 + width, yp[f] + height, svp);
											} else {
												if (getProp().getBorder()) {
													graphics.setAlpha(alpha - 100);
													graphics.drawRectangle(x1, yp[f], width - 1, height);
													graphics.setAlpha(alpha);
													graphics.fillRectangle(x1, yp[f], width - 1, height);
												} else {
													graphics.fillRectangle(x1, yp[f], width, height);
												}
											}
											if (getProp().getTransition())
												graphics.drawLine(x1 + width - 1, yp[f], x1 + width - 1, yp[f] + height + 2);
										}
									} else {
										if (graphics == null || graphics.isDisposed())
											return;
										graphics.setBackground(color);

										int ypf = ypp[f].y;
										if(svp != null) {
											int svpIndex = getProp().findEventValuePropIndex(stateCat, svp, 1);
											ypf = (getStateStepMinorSize() + fieldSpacing) * (svpIndex + 1);
										}

										if(svp != null && svp.getErrorCondition()) {
											drawError(graphics, x1, ypBase + ypf, x1 + width, ypBase + ypf + height, svp);
										} else {
											graphics.fillRectangle(x1, ypBase + ypf, width, height);
										}
										if (getProp().getTransition())
											graphics.drawLine(x1 + width - 1, ypBase + ypf, x1 + width - 1, ypBase + ypf + height + 2);
									}
									if (graphics == null || graphics.isDisposed())
										return;
									graphics.setBackground(bgColor);
									graphics.setForeground(fgColor);
									// Only a scheme colour created above is disposed; the state's
									// own colour is left alone.
									if (color != svp.getColor())
										color.dispose();

								} else if (presType == ChannelProperty.PresentationOptions.Value.ordinal()) {
									// Half the font height plus 3 pixels between the two value
									// lines.
									int height = graphics.getFontMetrics().getHeight() / 2 + 3;
									if (graphics == null || graphics.isDisposed())
										return;
									graphics.drawLine(x1, yp[f] - 1, x2, yp[f] - 1);
									graphics.drawLine(x1, yp[f] + height, x2, yp[f] + height);
									if (width > 7) {
										int fIndex = fieldProp[f].getChannelFieldIndex(getProp());
										Object converted = dataProvider.convertToLongOrString(recordInfo.record[fIndex]);
										if (converted != null) {

											if (graphics == null || graphics.isDisposed())
												return;
											setSmallFont(graphics);
											String str = converted instanceof Long ? String.valueOf((long) converted) : converted.toString();
											int strWidth = graphics.getFontMetrics().getAverageCharWidth() * str.length();
											// The text is centred within the width, using the
											// font's average character width as the estimate.
											if (strWidth < width)
												graphics.drawString(str, (width - strWidth) / 2, yp[f] - 1, true);
											setRegularFont(graphics);

											TooltipInfo tooltip = new TooltipInfo();
											tooltip.x1 = x1;
											tooltip.x2 = x2;
											tooltip.setRecordIndex(recordInfo.recordIndex);
											tooltip.field = channelFieldName;
											tooltip.y = ypBase + yp[f];
											try {
												tooltipInfos.add(tooltip);
											} catch (Exception e) {
												;// Don't update the tooltip. We will repopulate it soon anyway
											}
										}
									}
								} else if (presType == ChannelProperty.PresentationOptions.Waveform.ordinal()) {

								}
							}
						}
					}
				}
			}
			// New states change the rows and labels, so the pane refreshes and the vertical axis
			// is resized and repainted.
			if (newState) {
				refresh(40);
				updateVertAxis(0, true, true);

				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						vertAxisFigure.get(0).repaint();
					}
				});
			}

			// Marks the image as finished.
			drawFromScratch = true;
		}
	}


    /**
     * Height of all channel rows, 5 + count * pitch: 175 for 10 channels at 17 pixels. Used as the
     * y range maximum.
     */
    int getDataMinorSize() {
        int numChannels = getProp().getChannelPropertyRoot().toArrayList(0).size();
        return 5 + (getFieldMinorSize(null) + fieldSpacing) * numChannels;
    }

    /**
     * Rows touched by the visible y range: from (current - 5) / pitch to (current + extent - 5) /
     * pitch, plus one, clamped to the channel count. Current 40, extent 100 and pitch 17 give rows
     * 2 to 7, returned as [2, 8]; at current 0, the integer division of -5 rounds toward zero, to
     * 0.
     */
    int[] getViewFieldStartEnd(ArrayList<ChannelProperty> fieldProps) {
        int minorSize = getFieldMinorSize(null);
        int y = (int)getProp().getYRange().getCurrent();

        int fs = 5;

        int start = (y - fs) / (minorSize + fieldSpacing);
        y = (int)(getProp().getYRange().getCurrent() + getProp().getYRange().getExtent());
        int end  = (y - fs) / (minorSize + fieldSpacing);

        return new int[]{Math.max(start, 0), Math.min(end + 1,fieldProps.size())};
    }

    /**
     * Rebuilds the channel tree and flags a redraw, then optionally invalidates the vertical axis
     * width (revalidated later on the display thread) and sets the y range maximum to the data
     * height. The range update runs through syncExec, so a caller on another thread waits for it.
     * An index outside the axes list returns after the rebuild.
     */
    void updateVertAxis(int index, boolean width, boolean range){
        needRedraw = true;

        getProp().rebuildChannelPropertyTree();

        final ArrayList<AxesProp> apList = getProp().getAxesProps();

        if (index < 0 || index >= apList.size()){
            return;
        }

        if (width) {
            final AxisFigure f = vertAxisFigure.get(index);
            // A preferredRoom of zero has not been computed yet, so there is nothing to
            // invalidate.
            if (f.preferredRoom != 0) {
                f.invalidatePreferredRoom();

                Display.getDefault().asyncExec(new Runnable(){
                    @Override
                    public void run(){f.revalidate();}
                });
            }
        }

        if (range) {
            Display.getDefault().syncExec(new Runnable() {
                @Override
                public void run() {
                    int h = getDataMinorSize();
                    AutoRange r = (AutoRange) apList.get(index).getYAxis().getRange();
                    // Keeps start, extent and current, and replaces only the second value with the
                    // data height.
                    r.setAll(r.getStart(), h, r.getExtent(), r.getCurrent());
                }
            });
        }
    }

    @Override
    protected GraphAssistant getGraphAssistant() {
        return assistant;
    }

    @Override
    public Class<? extends PaneProp> getPropClass() {
        return DVTGraphProperty.class;
    }

    @Override
    public DVTGraphProperty getProp() {
        return (DVTGraphProperty)properties;
    }

    boolean keepMaker = false;

    /**
     * Fallback for events that propertyChange does not handle. Unless a marker is being kept, the
     * cursor figure is hidden. Axes, axis and scroll-model events are handled here and flag a
     * redraw; anything else goes to GraphPane.propertyChange.
     */
    public void superpropertyChange(PropertyChangeEvent evt) {
        boolean updatePropView = true;
        String propName = evt.getPropertyName();

        if (getMarkerService() != null && !keepMaker) {
            getMarkerService().cursor.hideCursorFigure();

        }

        // keepMaker survives only scrollLock and all events, so the marker selected by
        // rangeChangeNotified stays shown until another kind of event arrives.
        if (keepMaker && !propName.equals("scrollLock") && !propName.equals("all")) {
            keepMaker = false;
        }

        // An extent change only updates the legend.
        if (propName.equals("extent")) {
            legendFigure.doUpdate();
            return;
        }

        Object source = evt.getSource();
        Range r = getProp().getXRange();
        ScrollModel xsm = (r != null) ? r.getScrollModel() : null;
        r = getProp().getYRange();
        ScrollModel ysm = (r != null) ? r.getScrollModel() : null;

        if (source == getProp() && "axesProps".equals(propName)) {
            handleAxesPropsChanged();
        } else if (source instanceof AxisProp) {
            handleAxisPropChanged(evt);
        } else if (source == xsm) {
            updateScrollBar(rootCanvas.getHorizontalBar(), xsm);
        } else if (source == ysm) {
            // Errors while updating the vertical bar are ignored.
            try {
                updateScrollBar(rootCanvas.getVerticalBar(), ysm);
            } catch (Exception ex) {
                // ignore scrollbar problem
            }
        } else {
            updatePropView = false;
        }

        if (updatePropView) {
            needRedraw = true;
            getViewPart().updatePropertiesView();
        } else {
            super.propertyChange(evt);
        }
    }

    /**
     * Notify value changer of the change of property.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {

        boolean updatePropView = true;
        String propName = evt.getPropertyName();
        Object source = evt.getSource();
        
	    DVTGraphProperty prop = getProp();

	    if (source == prop || source instanceof BookMarkContributor) {

        	if("Marker Prop".equals(propName)){
        		dataFigure.repaint();
        	}else if("GRID_CHANGE".equals(propName)){
        		dataFigure.repaint();
        		gridLinesAction.synchAction();
        	}
        	
        	// axesProps is left to superpropertyChange, which re-syncs the axis figures.
        	if ("axesProps".equals(propName)) {
        		updatePropView = false;
        	}
        	
        	
	        if ("xFieldName".equals(propName)) {
	            refresh(25);
	        }else if ("channelProperties".equals(propName) || "groupingSeparator".equals(propName)) {
	            updateVertAxis(0, true, true);
	            refresh(40);
	        } else if ("crossLinesTrace".equals(propName) || propName.equals("labelFieldName")) {
	            refresh(8);
	        }else if ("EventValueProps".equals(propName)) {
	            handleStatePropChanged(evt);
	        }else if(propName.equals("backgroundRGB")){
		        // Drops the cached shade so that getBackgroundShaded derives it from the new
		        // colour.
		        shaded = null;
		        superpropertyChange(evt);
	        }else if(propName.equals("hierarchical") || propName.equals("stateAdded")){
	            updateVertAxis(0, true, true);
	            refresh(2 + 32);
	        }else if(propName.equals("border")){
	            refresh(8);
	        }else if(propName.equals("transition")){
	            refresh(8);
	        }else if(propName.equals("dual Color Background")){
	            refresh(56);
	        }else if(propName.equals("sort")){

                // The old and new sort values drive sort.
                sort(evt.getOldValue(), evt.getNewValue());
            } else {
	        	updatePropView = false;
	        }
	        
	    } else if (source instanceof Range) {
            handleRangePropChanged(evt);
        } else if (source instanceof ChannelProperty && prop.getChannelProperties().contains(source)) {
            if ("fieldName".equals(propName) || 
            		"visible".equals(propName) ||
            		"discrete".equals(propName) || 
            		"expandable".equals(propName)) {
            	updateVertAxis(0, true, true);
            }
            int mask = 8;
            if ("fieldName".equals(propName)) {
	        	mask |= 0x20;
            }else if("hierarchyCategory".equals(propName)){
            	mask |= 0x20;
            }else if ("visible".equals(propName) ||
            		"discrete".equals(propName) || 
            		"expandable".equals(propName)) {
            	mask |= 0x24;
            }else{
            	mask |= 4;
	        }
            
            
	       if (mask != 0) {
                refresh(mask);
            }

        } else if (source instanceof EventPresentationProperty) {
            // only handle changes to field state props
            boolean found = false;
            // A state property is handled only if some category list holds it.
            for (Map.Entry<String, ArrayList<EventPresentationProperty>> entry : prop.getStateCategoryMap().entrySet()) {
                ArrayList<EventPresentationProperty> list = entry.getValue();
                if (list.contains(source)) {
                    found = true;
                    break;
                }
            }
            if (found) {
                handleStatePropChanged(evt);
            }
        } else {

            updatePropView = false;
        }

        if (updatePropView) {
            needRedraw = true;
            getViewPart().updatePropertiesView();
        } else {
            superpropertyChange(evt);
        }
    }

    /**
     * Channel names in their unsorted order, saved when leaving the unsorted state; empty while
     * unsorted.
     */
    private ArrayList<String> oldOrder = new ArrayList<String>();

    /**
     * Original state lists of expandable channels per category, saved when leaving the unsorted
     * state; meanwhile the category map holds sorted copies.
     */
    private HashMap<String, ArrayList<EventPresentationProperty>> oldStatesOrder = new HashMap<String, ArrayList<EventPresentationProperty>>();

    
    /**
     * Orders the channels by sort mode. Ascending and descending sort channel names, and the state
     * labels of expandable channels, ignoring case: B, a, C become a, B, C or C, B, a. Going back
     * to unsorted restores the saved order, appends channels that were not in it, restores the
     * state lists and clears the saved data.
     */
    private void sort(Object oldValue, Object newValue) {
        String oldSorting = (String) oldValue;
        String newSorting = (String) newValue;

        ArrayList<ChannelProperty> channelProps = getProp().getChannelProperties();
        ArrayList<ChannelProperty> newProps = new ArrayList<ChannelProperty>();

        // The copy in current order is also taken while nothing is saved, so an
        // unsorted-to-unsorted change keeps the order as it is.
        if (newSorting.equals(DVTGraphProperty.SORT_ASCENDING) || newSorting.equals(DVTGraphProperty.SORT_DESCENDING) || oldOrder.isEmpty()) {
            for (int i=0; i < channelProps.size(); i++){
                ChannelProperty cp = channelProps.get(i);
        
            newProps.add(cp);
            
            // Only a change out of the unsorted state records the order, so going from ascending
            // to descending keeps the original order saved.
            if (oldSorting.equals(DVTGraphProperty.SORT_NA)){
                oldOrder.add(cp.getFieldName());
            }
        }

        if (newSorting.equals(DVTGraphProperty.SORT_ASCENDING)) {
            Collections.sort(newProps, new Comparator<ChannelProperty>() {   
                @Override
                public int compare(ChannelProperty o1, ChannelProperty o2) {   
                  return (o1.getFieldName()).compareToIgnoreCase(o2.getFieldName());
                }   
              });
            
            // sort the states of expanded channels, keeping the unsorted order
            
            for (int i=0; i < channelProps.size(); i++){
                ChannelProperty cp = channelProps.get(i);
                if (cp.getExpandable()) {
                    ArrayList<EventPresentationProperty> epps = getProp().getStateCategory(cp.getStateCategoryName());
                    if (epps != null) {
                        if (oldSorting.equals(DVTGraphProperty.SORT_NA)) {
                            // Saves the original list object; the map then gets a sorted copy, so
                            // the saved list keeps its order.
                            oldStatesOrder .put(cp.getStateCategoryName(), epps);
                        }
                        
                        ArrayList<EventPresentationProperty> newEpps = new ArrayList<EventPresentationProperty>();
                        for (EventPresentationProperty epp : epps)
                            newEpps.add(epp);
                            
                        
                        Collections.sort(newEpps, new Comparator<EventPresentationProperty>() {   
                            @Override
                            public int compare(EventPresentationProperty o1, EventPresentationProperty o2) {
                              return o1.getLabel().compareToIgnoreCase(o2.getLabel());
                            }   
                          });
                        
                        getProp().getStateCategoryMap().put(cp.getStateCategoryName(), newEpps);
                    }
                }
            }
        } else if (newSorting.equals(DVTGraphProperty.SORT_DESCENDING)) {
            Collections.sort(newProps, new Comparator<ChannelProperty>() {   
                @Override
                public int compare(ChannelProperty o1, ChannelProperty o2) {   
                  return (o2.getFieldName()).compareToIgnoreCase(o1.getFieldName());
                }   
              });
            
            // sort the states of expanded channels, keeping the unsorted order
            
            for (int i=0; i < channelProps.size(); i++){
                ChannelProperty cp = channelProps.get(i);
                if (cp.getExpandable()) {
                    ArrayList<EventPresentationProperty> epps = getProp().getStateCategory(cp.getStateCategoryName());
                    if (epps != null) {
                        if (oldSorting.equals(DVTGraphProperty.SORT_NA)) {
                            oldStatesOrder .put(cp.getStateCategoryName(), epps);
                        }
                        
                        ArrayList<EventPresentationProperty> newEpps = new ArrayList<EventPresentationProperty>();
                        for (EventPresentationProperty epp : epps)
                            newEpps.add(epp);
                            
                        
                        Collections.sort(newEpps, new Comparator<EventPresentationProperty>() {   
                            @Override
                            public int compare(EventPresentationProperty o1, EventPresentationProperty o2) {
                              return o2.getLabel().compareToIgnoreCase(o1.getLabel());
                            }   
                          });
                        
                        getProp().getStateCategoryMap().put(cp.getStateCategoryName(), newEpps);
                    }
                }
            }
           
        }
        } else {
            // Restore: saved names first, in saved order, matched by field name.
            for (String channelName : oldOrder) {
                for (int i=0; i < channelProps.size(); i++) {
                    ChannelProperty cp = channelProps.get(i);
                    if (cp.getFieldName().equals(channelName)) {
                        newProps.add(cp);
                        break;
                    }                    
                }
            }
            
            for (int i=0; i < channelProps.size(); i++){
                ChannelProperty cp = channelProps.get(i);
                if (! newProps.contains(cp))
                    newProps.add(cp);

                if (cp.getExpandable() && oldStatesOrder.containsKey(cp.getStateCategoryName())) {
                    getProp().getStateCategoryMap().put(cp.getStateCategoryName(), oldStatesOrder .get(cp.getStateCategoryName()));
                }
            }
            
            oldStatesOrder.clear();
            oldOrder.clear();
        }

        // Installs the new order on the properties.
        getProp().setChannelProperties(newProps);

        getViewPart().updatePropertiesView();
    }    

    
    
    /**
     * Resizes the vertical axis for indicator list changes and field name changes, and always
     * refreshes. && binds tighter than ||, so any fieldName event qualifies whatever its source.
     */
    @Override
    protected void handleIndicatorsPropsChanged(PropertyChangeEvent evt) {
        String propName = evt.getPropertyName();
        Object source = evt.getSource();

        if ("indicatorProps".equals(propName)) {
            updateVertAxis(0, true, true);
        } else if (source instanceof IndicatorProp && "onFieldName".equals(propName) || "fieldName".equals(propName)) {
            updateVertAxis(0, true, true);
        }
        refresh(40);
    }


	/**
	 * Clears the tooltips, whose pixel spans no longer match. On an x range, a span or start
	 * change refreshes with mask 25, and a rangeChange with 24, which lacks bit 1 and so does not
	 * revalidate the x range in refresh. A rangeChange on a y range refreshes with 40, and y range
	 * events stop without notifying; other events reach notifyRangeChange.
	 */
	private void handleRangePropChanged(PropertyChangeEvent evt) {


        getTooltips().clear();

        String propName = evt.getPropertyName();
        Object source = evt.getSource();

        ArrayList<AxesProp> apList = getProp().getAxesProps();

        Range xRange = null;
        Range yRange = null;
        for (int i = 0; i < apList.size(); i++) {
            AxesProp p = apList.get(i);

            if (source == p.getXAxis().getRange()) {
                xRange = p.getXAxis().getRange();
                break;
            } else if (source == p.getYAxis().getRange()) {
                yRange = p.getYAxis().getRange();
                break;
            }
        }

        if (xRange != null) {
            if ("span".equals(propName) || "from".equals(propName)) {
                refresh(25);
            }

            if ("rangeChange".equals(propName)) {
                Display display = PlatformUI.getWorkbench().getDisplay();
                // Stops when the workbench display is gone.
                if (display == null || display.isDisposed())
                    return;  // we are shutting down
                

                refresh(24);
            }
        }

        if (yRange != null) {
            if ("rangeChange".equals(propName)) {
                Display display = PlatformUI.getWorkbench().getDisplay();
                if (display == null || display.isDisposed())
                    return;  // we are shutting down
                refresh(40);
            }
            return;
        }    	
    	
        notifyRangeChange(evt);
    }    

    
    void handleStatePropChanged(PropertyChangeEvent evt) {
	    refresh(12);
    }

    /**
     * Data listener that turns provider updates into pane refreshes.
     */
    private class DataListener extends PaneDataListener {

        DataListener(IPane p) {
            super(p);
        }
        
        
        /**
         * Guards against a nested doUpdate while super.doUpdate runs.
         */
        boolean processingUpdate = false;

        @Override
        protected void doUpdate() {

            if (processingUpdate)
                return;

            processingUpdate = true;
            super.doUpdate();

            // Refresh mask for a data update; channel discovery adds bit 2.
            int refreshMask = 249;

            if (DVTGraphPane.this.getProp().getChannelDiscovery()){            	
            	refreshMask |= 2;
            }
            
            processingUpdate = false;
            DVTGraphPane.this.refresh(refreshMask);
        }
        
        /**
         * Field indexes are recomputed for the new format first; the axis update is posted to the
         * display thread, and a refresh with mask 121, plus bit 2 with channel discovery, follows.
         */
        @Override
        public void onNewFormat(IDataProvider.IFormat fmt) {
        	DVTGraphProperty prop = DVTGraphPane.this.getProp(); 
        	prop.updateFieldIndex();
        	
            Display display = PlatformUI.getWorkbench().getDisplay();
            if (display == null || display.isDisposed())
            {
            	return;  // we are shutting down            
            }
            
            
            display.asyncExec(new UIRunnable(DVTGraphPane.this.getControl())
            {
                @Override
                protected void doRun()
                {
                	DVTGraphPane.this.updateVertAxis(0, true, true);
                }
            });
            
            int refreshMask = 121;
            if (DVTGraphPane.this.getProp().getChannelDiscovery()){            	
            	refreshMask |= 2;
            }            
            DVTGraphPane.this.refresh(refreshMask);
        }
        
        @Override
        public void onUpdate(Object ref, int iRecord, int hint) {
            // Hint 4 only refreshes the status bar. A record index of 0 or more with a hint other
            // than 1, 2 or 3 is ignored; record -1 with hint 0 passes.
            if(hint == 4){
                DVTGraphPane.this.refreshStatusBarAsync();
                return;
            }
            
            if(iRecord >= 0 && (hint != 3) && (hint != 2) 
                    && (hint != 1))
                return;
            
            // The data time is recorded before canUpdate is checked, so DrawingCorrectionTask
            // holds off even for updates that are not drawn.
            DVTGraphPane.this.lastDataReceivedTime= System.currentTimeMillis();

            if (!canUpdate())
                return;
            
            DVTGraphPane.this.getProp().rebuildChannelPropertyTree();

            doUpdate();
        }

        /**
         * Clears the tooltips and measure markers; with channel discovery, auto-discovered
         * channels are dropped on the display thread, and the manual ones are kept in their order.
         */
        @Override
        public void onReset() {
            DVTGraphPane.this.getTooltips().clear();
            MarkerContributor mc = (MarkerContributor)DVTGraphPane.this.getMarkerService()
                    .getMarkerContributor("measureMark");
            if (mc != null){
                mc.resetMarkers();
            }
            
            // remove discovered channel
            if (DVTGraphPane.this.getProp().getChannelDiscovery()) {
                PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable(){
                    @Override
                    public void run() {
                        ArrayList<ChannelProperty> manual = new ArrayList<ChannelProperty>();
                        for (ChannelProperty channelProperty : DVTGraphPane.this.getProp().getChannelProperties()) {
                            if (channelProperty.autoDiscovered)
                                continue;
                            manual.add(channelProperty);
                        }
                        DVTGraphPane.this.getProp().setChannelProperties(manual);
                    }
                });
            }
        }
    }

    /**
     * The listener is created once and registered again on each call; input is cast to
     * IDataDecorator to receive the pane properties.
     */
    @Override
    protected void registerInputListener() {
        if (dataListener == null) {
            dataListener = new DataListener(this);
        }
        ((IDataDecorator)input).setProperties(getProperties());
        getDataProvider().registerListener(input, dataListener);
    }

    
    /**
     * Records the mask in refreshPending and, when the control, input and display exist, runs it
     * on the display thread. There, auto-discovered channels are refreshed, bit 1 revalidates the
     * x range, repaintPart gets the mask and the status bar is updated. Hint -1 recomputes the
     * field indexes and becomes 127.
     */
    @Override
    protected void refresh(int hint) {
        if (hint == -1) {
            getProp().updateFieldIndex();
            hint = 127;
        }

        final int hintMask = hint;
        refreshPending = hintMask;

        if (getControl() == null)
            return;

        if (getControl().isDisposed())
        {
            return;
        }

        if (getInput() == null)
            return;
        
        Display display = PlatformUI.getWorkbench().getDisplay();
        
        if (display == null || display.isDisposed())
        {
            return;  // we are shutting down            
        }

        display.asyncExec(new UIRunnable(getControl())
        {
            @Override
            protected void doRun()
            {
                // input may have been closed meanwhile
                if (DVTGraphPane.this.getInput() == null)
                    return;
                DVTGraphPane.this.getGraphAssistant().refreshAutoDiscovered();

                DVTGraphProperty prop = DVTGraphPane.this.getProp();
                if ((hintMask & 1) != 0) {
                    // update the range
                    double current = prop.getXRange().getCurrent();
                    prop.getXRange().invalidate();
                    DVTGraphPane.this.refreshPending &= ~1;
                    prop.getXRange().validate();
                    if (DVTGraphPane.this.properties.getScrollLock()) {
                        // keep the scroll position while scroll lock is on
                        prop.getXRange().setCurrent(current, true);
                    }
                }

                DVTGraphPane.this.repaintPart(hintMask);
                DVTGraphPane.this.refreshStatusBar();
            }
        });
        
    }

	/**
	 * Cached shade of the background, cleared when the background colour changes.
	 */
	private Color shaded = null;

	/**
	 * Each colour channel moves 20 away from its value: down when above 20, otherwise up. White
	 * becomes 235, 235, 235, and 10, 30, 0 becomes 30, 10, 20.
	 */
	public Color getBackgroundShaded() {
		if (shaded != null)
			return shaded;
		final Color	b = getProp().getBackgroundColor();
		shaded = new Color(null, 
				getShade(b.getRed()), 
				getShade(b.getGreen()), 
				getShade(b.getBlue()));
		return shaded;
	}

	private int getShade(int color){
		if (color - 20 > 0)
			return color - 20;
		else
			return color + 20;
	}

    /**
     * Created once, from the first GC's font at height 7.
     */
    private Font smallFont = null;

    /**
     * Font of the first GC passed to setSmallFont; setRegularFont puts this font back on every GC.
     */
    private Font regFont = null;


    /**
     * Later calls reuse the cached small font, whatever GC they get.
     */
    private void setSmallFont(GC graphics) {
        if (smallFont == null) {
            if (graphics == null || graphics.isDisposed())
                return;
            regFont = graphics.getFont();
            FontData[] fd = regFont.getFontData();
            for (int i = 0; i < fd.length; i++) {
                fd[i].setHeight(7);
            }
            smallFont = new Font(null, fd);
        }
        if (graphics == null || graphics.isDisposed()) {
            return;
        }

        graphics.setFont(smallFont);
    }

    private void setRegularFont(GC graphics) {
        if (graphics == null || graphics.isDisposed())
            return;

	    if (regFont != null)
            graphics.setFont(regFont);
    }

    
    //
    // return the default state rectangle heigth
    //
    public final int getStateStepMinorSize() {
    	if( stepMinorSize > 0)
    		return stepMinorSize;
    	
    	final Font fnt = getSharedFont(0); 
    	if( fnt == null || fnt.isDisposed())
    		return 5;
        final Dimension dim = FigureUtilities.getStringExtents("Ig", fnt);
        stepMinorSize = Math.max(dim.height, 5); 
    	return stepMinorSize;	
    }    


    
    /**
     * Horizontal axis that computes tick positions and labels in prepareLabels and paints them;
     * drawRegularXGrid reuses the same ticks.
     */
    protected class HorzAxisFigure extends AxisFigure {

        /**
         * Parallel per-tick arrays: the text (null for a minor tick), the label x (NaN when
         * unlabelled) and the tick x (NaN for unused slots).
         */
        String[] labelText;
        double[] labelPos;
        double[] tickPos;
        /**
         * Inputs of the last label computation; equal inputs skip the recomputation.
         */
        double lastStart;
        double lastEnd;
        int lastLeft;
        int lastRight;
        String lastFmt;
        boolean lastRelative;
        String lastScale;
        /**
         * Fixed output unit from a time format without automatic conversion, shown in the title.
         */
        String displayUnit;
        /**
         * Last time format written to the properties, so each change is written only once.
         */
        String oldDisplayFormat = "";
        
        TooltipHelper tooltipHelper;
        Label tooltipFigure = new Label("Use the mouse wheel to adjust the width");
        
        public HorzAxisFigure() {
            super();
            tooltipHelper = new TooltipHelper(rootCanvas);
            addMouseMotionListener(mouseMotionListener);
        }
        
		private MouseMotionListener mouseMotionListener = new MouseMotionListener.Stub(){
			// Left of the value area, the hint about the mouse wheel is shown.
			public void mouseHover(org.eclipse.draw2d.MouseEvent me) {
				Rectangle area = getValueClientArea(new Rectangle());
				Point absolute = getControl().toDisplay(new Point(me.x, me.y));
				if (me.x < area.x) {
					tooltipHelper.displayToolTipNear(HorzAxisFigure.this, tooltipFigure, absolute.x, absolute.y);
				}
				
			}
		};

		/**
		 * Cached room: two text heights, 6 pixels and a superscript allowance of a third of the
		 * height, so a 15-pixel font gives 30 + 6 + 5 = 41. Without a font, 6 is returned and not
		 * cached.
		 */
		@Override
		public int getPreferredRoom(int majorHint)
		{
			if (preferredRoom > 0)
				return preferredRoom;

			Font fnt = DVTGraphPane.this.getSharedFont(0);
			if ((fnt == null) || fnt.isDisposed())
				return 6;

			Dimension dim = FigureUtilities
					.getStringExtents("0123456789.%Ee-", fnt);

			// Add extra space for the superscript
			superscriptOffset = dim.height / 3;
			// the height is for the title for the x-axis and tick label
			preferredRoom = 2 * dim.height + 6
					+ superscriptOffset;
			return preferredRoom;
		}

		/**
		 * Computes tick values, pixels and label text for the visible x range, and returns whether
		 * labels are available. Time formats are normalised from the units the provider reports,
		 * unchanged inputs reuse the previous result, and log and linear scales choose their ticks
		 * differently. Labels are centred on their ticks, kept inside the right edge and pushed
		 * right to avoid overlap.
		 */
		boolean prepareLabels(int leftHint, int rightHint)
		{
			Rectangle area = getValueClientArea(new Rectangle());
			int left = (leftHint == -1) ? area.x : leftHint;
			int right = (rightHint == -1) ? area.right() : rightHint;

			// ensure fonts are available
			Font fnt = getSharedFont(0);
			Font smallFnt = getSharedFont(0, true);
			if (fnt == null || fnt.isDisposed() || smallFnt == null || smallFnt.isDisposed())
			{
				return false;
			}

			AbstractDataProvider dataProvider = getDataProvider();
			if (dataProvider instanceof NullData)
			{
				return false;
			}

			AxisProp ap = getAxisProp();
			if (ap == null)
			{
				return false;
			}
			Range xRange = ap.getRange();
			double xVisibleStart = xRange.getCurrent();
			double xVisibleEnd = xVisibleStart + xRange.getExtent();
			getTestableProperties().put("xVisibleStart", xVisibleStart);
			getTestableProperties().put("xVisibleEnd", xVisibleEnd);
			if (xVisibleStart == xVisibleEnd)
			{
				return false;
			}

			String displayFmt = ap.getDisplayFormat();
			boolean relativeLabel = ap.getRelativeLabel();
			String scale = ap.getScale();

			int xFieldIndex = getProp().getXFieldIndex();
			
			// If Time specified get its unit and frequency
			IDataProvider.IFormat iFormat = getDataProvider().getFormat(getInput());
			double frequencyInHz = Double.NaN;
			if (iFormat != null)
			{
				String inputUnitName = iFormat.getUnitName(xFieldIndex);
				frequencyInHz = iFormat.getFrequencyInHz(xFieldIndex);
				// specifically convert the time_units
				String displayFormatName = "";
				String displayFormatInputUnit = "";
				String displayFormatOutputUnit = "";
				String displayFormatString = "";
				// A time format carries three tokens after the time prefix, separated by '!': the
				// input unit, the output unit and the number format.
				if (displayFmt.startsWith(FmtUtil.TIME))
				{
					displayFormatName = FmtUtil.TIME;
					String df = displayFmt.substring(FmtUtil.TIME.length()).trim();
					StringTokenizer st = new StringTokenizer(df, "!");
					if (st.countTokens() == 3)
					{
						displayFormatInputUnit = st.nextToken(); // display input unit
						displayFormatOutputUnit = st.nextToken(); // display output unit
						displayFormatString = st.nextToken(); // display format
					}
				}
				
				// a time unit reported by the data provider overrides the input unit of the display format
				if (inputUnitName.length() > 0)
				{
					// A provider time unit overrides the format's input unit. Units s to ps
					// default the output to automatic, and ticks and cycles to the same unit; both
					// default the number format to #,##0. Unit us with an empty format gives the
					// time prefix, then " us!", the automatic token and "!#,##0".
					if (inputUnitName.equals(TimeUnit.Unit.s.name()) || inputUnitName.equals(TimeUnit.Unit.ms.name()) || inputUnitName.equals(TimeUnit.Unit.us.name()) || inputUnitName.equals(TimeUnit.Unit.ns.name()) || inputUnitName.equals(TimeUnit.Unit.ps.name()))
					{
						if (!displayFormatName.equals(FmtUtil.TIME))
							displayFormatName = FmtUtil.TIME;
						displayFormatInputUnit = inputUnitName;
						if (displayFormatOutputUnit.length() == 0)
							displayFormatOutputUnit = FmtUtil.AUTO;
						if (displayFormatString.equals(""))
							displayFormatString = "#,##0";
						displayFmt = displayFormatName+" "+displayFormatInputUnit+"!"+displayFormatOutputUnit+"!"+displayFormatString;
						// update the PROP that will be used in the form
						if (!displayFmt.equals(oldDisplayFormat))
						{
							getProp().setDisplayFormat(displayFmt);
							oldDisplayFormat = displayFmt;
						}
					}
					else if (inputUnitName.equals(TimeUnit.Unit.ticks.name()) || inputUnitName.equals(TimeUnit.Unit.cycles.name()))
					{
						if (!displayFormatName.equals(FmtUtil.TIME))
							displayFormatName = FmtUtil.TIME;
						displayFormatInputUnit = inputUnitName;
						if (displayFormatOutputUnit.length() == 0)
							displayFormatOutputUnit = inputUnitName;
						if (displayFormatString.equals(""))
							displayFormatString = "#,##0";
						displayFmt = displayFormatName+" "+displayFormatInputUnit+"!"+displayFormatOutputUnit+"!"+displayFormatString;
						// update the PROP that will be used in the form
						if (!displayFmt.equals(oldDisplayFormat))
						{
							getProp().setDisplayFormat(displayFmt);
							oldDisplayFormat = displayFmt;
						}
					}
				}
			}
			
			// if the range is the same as last repaint, then it's not the AxisPane that has
			// changed, so keep existing labels
			if (labelText != null && lastStart == xVisibleStart && lastEnd == xVisibleEnd && lastLeft == left && lastRight == right && lastFmt != null
					&& lastFmt.equals(displayFmt) && lastRelative == relativeLabel && lastScale != null && lastScale.equals(scale))
			{
				// return OK
				return true;
			}
			lastStart = xVisibleStart;
			lastEnd = xVisibleEnd;
			lastLeft = left;
			lastRight = right;
			lastFmt = displayFmt;
			lastRelative = relativeLabel;
			lastScale = scale;

			boolean log = scale.equals("Log");
			// A log scale needs positive values, so a start at or below zero becomes 1; the cache
			// keeps the original start.
			if (log && xVisibleStart <= 0)
			{
				xVisibleStart = 1;
			}

			// recalculate value<->pixel mapping
			if (!valPixelHelper.setEnds(xVisibleStart, xVisibleEnd, left, right, xRange.getIncreasing(), scale))
			{
				// Without a mapping the labels are cleared, so painting and the grid draw nothing.
				labelText = null;
				labelPos = null;
				tickPos = null;
				return false;
			}

			int bigTick = 0; // offset for ticks that have labels
			double logAdjust = 1.; // logarithmic range adjustment
			double logProgression[] = LOG_PROGRESSION_HIRES;
			int ticksEveryText;
			int tickCount;
			double increment;
			if (log)
			{
				progressionIndex = 0;
				// oom1 rounds down and oom2 rounds up, so whole decades cover the range: start 3 and
				// end 2000 give oom1 0 and oom2 4, four decades.
				int oom1 = (int) Math.floor(Math.log10(xVisibleStart));
				int oom2 = (int) Math.ceil(Math.log10(xVisibleEnd));
				int tickCountFactor = 1;
				// Pass 1: try LOG_PROGRESSION_HIRES, then LOG_PROGRESSION, doubling
				// tickCountFactor until the ticks are more than 5 pixels apart.
				while (true)
				{
					// logAdjust is 10 to the power of factor minus 1: factor 1 gives 1, 2 gives 10
					// and 4 gives 1000. Each failed round halves the tick count by doubling the
					// factor.
					logAdjust = Math.pow(10, tickCountFactor - 1);
					logProgression = LOG_PROGRESSION_HIRES;
					ticksEveryText = logProgression.length;
					tickCount = (oom2 - oom1) * ticksEveryText / tickCountFactor;
					if (tickCount * 5 < right - left)
					{
						break;
					}
					logProgression = LOG_PROGRESSION;
					ticksEveryText = logProgression.length;
					tickCount = (oom2 - oom1) * ticksEveryText / tickCountFactor;
					if (tickCount * 5 < right - left)
					{
						break;
					}
					tickCountFactor *= 2;
				}
				// Pass 2: update the number of ticks and
				// adjust the starting location for the major tick marks
				tickCount++;
				if (progressionIndex > 0)
				{
					tickCount -= progressionIndex; // Adjust number of minor tick marks at the beginning of a decade
					// Adjust the location of the major tick in each decade
					bigTick = ticksEveryText - progressionIndex;
				}
				// first decade starts at 10^oom1
				increment = Math.pow(10, oom1);
			}
			else // is linear x-axis
			{
				// recalculate tick spacing
				double step = calculateStep(xVisibleStart, xVisibleEnd, left, right, xRange.getResolution());
				// Pixel width of one step.
				double spacing = Math.abs(valPixelHelper.valueRangeToPixelRange(step));
				// recalculate number of text entries between big ticks
				String s;
				try
				{
					// A sample label, of the end value or of the span for relative labels, sets
					// the label width.
					s = dataProvider.format(relativeLabel ? xVisibleEnd - xVisibleStart : xVisibleEnd, step, displayFmt, getProp().getUnit(), getDataProvider().getFormat(getInput()), getProp().getXFieldIndex());
				}
				catch (UnitConversion.ConversionException e)
				{
					uiStatusText = e.getMessage();
					uiIconName = "warning";
					uiStatusVisible = true;
					refreshStatusBarAsync();
					s = e.getStringValue();
					
					// Revert to the previous time unit when an exception occurrs
					// setting it to inputUnit doesn't impose any conversion
					((AxesProp)getProp().getAxesProps().get(0)).getXAxis().setDisplayFormat("Time "+e.inputUnit+"!"+e.inputUnit+"!#,##0");
				}
				if (displayFmt.startsWith(FmtUtil.SCI))
				{
					s = FmtUtil.exp2Superscript(s);
				}
				// Label width with a margin of three extra digits.
				Dimension dim = FigureUtilities.getStringExtents(s + "888", fnt);
				// fit multiples of the label width
				ticksEveryText = (int) LINEAR_PROGRESSION[0];
				// Starting multiplier: a power of ten derived from the label width over the step
				// spacing.
				int ticks = (int) Math.pow(10, NumUtil.calculateOOM(Math.max(1, dim.width / spacing)));
				// fit multiples of the label width
				for (int i = 0; i < LINEAR_PROGRESSION.length; ++i)
				{
					if (LINEAR_PROGRESSION[progressionIndex] == 2 && i == progressionIndex)
					{
						// skip a progression step of 2 at the current progression index
						continue;
					}
					ticksEveryText = (int) LINEAR_PROGRESSION[i] * ticks;
					if (dim.width < ticksEveryText * spacing)
					{
						break;
					}
					if (i == LINEAR_PROGRESSION.length - 1)
					{
						i = -1; // restart from beginning
						ticks *= 10; // multiply by order of magnitude
					}
				}
				// Compute the number of text entries along the axis
				tickCount = 1 + (int) Math.ceil((xVisibleEnd - xVisibleStart) / step);
				// Adjust the start position 
				xVisibleStart = NumUtil.adjust(xVisibleStart, step);
				// Save the xVisibleStart for the test cases
				getTestableProperties().put("xVisibleStart", xVisibleStart);
				increment = step;
			}
			// If the number of text entries along the axis has changed
			// then reallocate the corresponding arrays. Otherwise,
			// don't need to allocate new arrays.
			if (labelText == null || tickCount != labelText.length)
			{
				labelText = new String[tickCount];
				labelPos = new double[tickCount];
				tickPos = new double[tickCount];
			}
			// For linear axis, reduce the number of labels displayed if necessary
			// Note that this decision is not taken for logarithmic axis
			if (!log)
			{
				// Halves the label interval while it exceeds the tick count or fewer than two
				// labels would fit: 11 ticks with an interval of 10 give 11/10 = 1, so the
				// interval drops to 5, and 11/5 = 2 stops the loop.
				while (ticksEveryText > 1 && (ticksEveryText > tickCount || (tickCount / ticksEveryText <= 1)))
				{
					ticksEveryText /= 2;
				}
			}
			// Declare and set time unit conversion
			if (displayFmt.startsWith(FmtUtil.TIME))
			{
				String df = displayFmt.substring(FmtUtil.TIME.length()).trim();
				StringTokenizer st = new StringTokenizer(df, "!");
				if (st.countTokens() == 3)
				{
					String inputUnit = st.nextToken(); // input unit of the axis values
					// With automatic output, TimeUnit picks the unit from the range and the label
					// count; an explicit output unit uses no conversion and only names the unit in
					// the title.
					unitConversion = TimeUnit.getInstance(xVisibleStart, xVisibleEnd, tickCount / ticksEveryText, inputUnit, frequencyInHz);
					// The outputUnit used to display in ticks
					String outputUnit = st.nextToken();
					if (outputUnit.equals(FmtUtil.AUTO))
					{
						unitConversion.setAutomatic(true);
						unitConversion.setOutputUnit(inputUnit);
					}
					else
					{
						unitConversion = null;
						displayUnit = outputUnit;
					}
				}
			}
			else
			{
				unitConversion = null;
			}
			// generate labels
			int t = 0; // which tick
			double labelRight = -1; // right end of last label
			// Walks the ticks from the adjusted start until past the end or out of slots.
			for (double x = xVisibleStart; x <= xVisibleEnd && t < tickCount; ++t)
			{
				double xp = valPixelHelper.valueToPixel(x);
				// A tick exactly on the right edge moves one pixel left so it is not clipped.
				if (xp == right)
				{
					xp -= 1; // prevent tick from being clipped
				}
				tickPos[t] = xp;
				// Labels go on every ticksEveryText-th tick, offset by bigTick.
				if (t % ticksEveryText == bigTick)
				{
					// Relative labels show the first labelled tick as an absolute value and the
					// others as "+" offsets from the start.
					if (relativeLabel && x != xVisibleStart)
					{
						String s;
						// Convert the time unit if necessary
						if (unitConversion != null)
						{
							double converted;
							try
							{
								converted = unitConversion.convert(x - xVisibleStart);
							}
							catch (UnitConversion.ConversionException e)
							{
								uiStatusText = e.getMessage();
								uiIconName = "warning";
								uiStatusVisible = true;
								refreshStatusBarAsync();
								converted = e.value;
								
								// Revert to the previous time unit when an exception occurrs
								// setting it to inputUnit doesn't impose any conversion
								((AxesProp)getProp().getAxesProps().get(0)).getXAxis().setDisplayFormat("Time "+e.inputUnit+"!"+e.inputUnit+"!#,##0");
							}
							// compute the label text using the converted time unit
							try
							{
								s = dataProvider.format(converted, increment, displayFmt, getProp().getUnit(), getDataProvider().getFormat(getInput()), getProp().getXFieldIndex());
							}
							catch (UnitConversion.ConversionException e)
							{
								uiStatusText = e.getMessage();
								uiIconName = "warning";
								uiStatusVisible = true;
								refreshStatusBarAsync();
								s = e.getStringValue();
								
								// Revert to the previous time unit when an exception occurrs
								// setting it to inputUnit doesn't impose any conversion
								((AxesProp)getProp().getAxesProps().get(0)).getXAxis().setDisplayFormat("Time "+e.inputUnit+"!"+e.inputUnit+"!#,##0");
							}
						}
						else
						{
							// compute the label text using the original time unit
							try
							{
								s = dataProvider.format(x - xVisibleStart, increment, displayFmt, getProp().getUnit(), getDataProvider().getFormat(getInput()), getProp().getXFieldIndex());
							}
							catch (UnitConversion.ConversionException e)
							{
								uiStatusText = e.getMessage();
								uiIconName = "warning";
								uiStatusVisible = true;
								refreshStatusBarAsync();
								s = e.getStringValue();
								
								// Revert to the previous time unit when an exception occurrs
								// setting it to inputUnit doesn't impose any conversion
								((AxesProp)getProp().getAxesProps().get(0)).getXAxis().setDisplayFormat("Time "+e.inputUnit+"!"+e.inputUnit+"!#,##0");
							}
						}
						// place label text
						if (displayFmt.startsWith(FmtUtil.SCI))
						{
							s = FmtUtil.exp2Superscript(s);
						}
						labelText[t] = "+" + s;
					}
					else
					{
						// Convert the time unit if necessary
						if (unitConversion != null)
						{
							double converted;
							try
							{
								converted = unitConversion.convert(x);
							}
							catch (UnitConversion.ConversionException e)
							{
								uiStatusText = e.getMessage();
								uiIconName = "warning";
								uiStatusVisible = true;
								refreshStatusBarAsync();
								converted = e.value;
								
								// Revert to the previous time unit when an exception occurrs
								// setting it to inputUnit doesn't impose any conversion
								((AxesProp)getProp().getAxesProps().get(0)).getXAxis().setDisplayFormat("Time "+e.inputUnit+"!"+e.inputUnit+"!#,##0");
							}
							try
							{
								labelText[t] = dataProvider.format(converted, increment, displayFmt, getProp().getUnit(), getDataProvider().getFormat(getInput()), getProp().getXFieldIndex());
							}
							catch (UnitConversion.ConversionException e)
							{
								uiStatusText = e.getMessage();
								uiIconName = "warning";
								uiStatusVisible = true;
								refreshStatusBarAsync();
								labelText[t] = e.getStringValue();
							}
						}
						else
						{
							try
							{
								labelText[t] = dataProvider.format(x, increment, displayFmt, getProp().getUnit(), getDataProvider().getFormat(getInput()), getProp().getXFieldIndex());
							}
							catch (UnitConversion.ConversionException e)
							{
								uiStatusText = e.getMessage();
								uiIconName = "warning";
								uiStatusVisible = true;
								refreshStatusBarAsync();
								labelText[t] = e.getStringValue();
								
								// Revert to the previous time unit when an exception occurrs
								// setting it to inputUnit doesn't impose any conversion
								((AxesProp)getProp().getAxesProps().get(0)).getXAxis().setDisplayFormat("Time "+e.inputUnit+"!"+e.inputUnit+"!#,##0");
							}
						}
						if (displayFmt.startsWith(FmtUtil.SCI))
						{
							labelText[t] = FmtUtil.exp2Superscript(labelText[t]);
						}
					}
					// Text after '^' is a superscript, measured in the small font.
					int order = labelText[t].indexOf('^');
					int w; // label width = sum of segment widths
					if (order > 0)
					{
						String s = labelText[t].substring(0, order);
						w = FigureUtilities.getTextWidth(s, fnt);
						w += FigureUtilities.getTextWidth(labelText[t].substring(order + 1), smallFnt);
					}
					else
					{
						w = FigureUtilities.getTextWidth(labelText[t], fnt);
					}
					// The label is centred on the tick, then kept left of right + highOffset. A
					// label that starts before the previous label's end moves to 10 pixels after
					// it: a tick at 200 with width 40 starts at 180 and moves to 200 when the
					// previous label ended at 190. A first label starting before -1 moves to
					// area.x - lowOffset.
					xp -= w / 2F; // center at tick mark
					// prevent right edge label overlap
					if (xp + w > right + highOffset)
					{
						xp = right + highOffset - w;
					}
					// prevent overlap with previous label
					if (xp < labelRight)
					{
						xp = labelRight == -1 ? area.x - lowOffset : labelRight + 10;
					}
					labelPos[t] = xp;
					labelRight = xp + w;
				}
				else
				{
					labelPos[t] = Double.NaN;
					labelText[t] = null;
				}
				if (log)
				{
					// On a log axis, at each decade boundary the increment grows tenfold times
					// logAdjust and x becomes the progression entry times the new increment; other
					// ticks step through the progression within the decade.
					int next = (t + 1) % ticksEveryText;
					if (next == bigTick)
					{
						increment *= 10 * logAdjust;
						x = logProgression[next] * increment;
					}
					else
					{
						x = logProgression[next] * logAdjust * increment;
					}
				}
				else
				{
					x += increment;
				}
			}
			// Unused slots are blanked so that painting and the grid skip them.
			for (; t < tickCount; ++t)
			{
				labelText[t] = null;
				labelPos[t] = Double.NaN;
				tickPos[t] = Double.NaN;
			}
			// The legend shows the automatic unit, so it is updated when one is in use.
			if (unitConversion != null && legendFigure != null)
			{
				legendFigure.doUpdate();
			}
			return true;
		}

		/**
		 * Prepares the labels with the area's own ends, which match the -1 hints drawRegularXGrid
		 * uses, then draws the axis line, the ticks, the labels with their superscripts and the
		 * title.
		 */
		@Override
		protected void paintClientArea(Graphics graphics)
		{
			Rectangle area = getValueClientArea(new Rectangle());

			// prepare labels with clipping hints
			prepareLabels(area.x, area.right());

			// compute marking dimensions
			Dimension dim = FigureUtilities.getStringExtents("0123456789.%Ee-", getFont());
			int axisY, bigMarkY, smallMarkY, labelY;
			// compute marking locations
			if (leftOrBottomLabel)
			{
				axisY = area.y;
				bigMarkY = axisY + 6;
				smallMarkY = axisY + 3;
				labelY = axisY + 6 + superscriptOffset;
			}
			else
			{
				axisY = area.bottom() - 1; // -1 to stay inside the area
				bigMarkY = axisY - 6;
				smallMarkY = axisY - 3;
				labelY = axisY - 6 - dim.height;
			}
			// slightly different location for superscript
			int scriptY = labelY - superscriptOffset;

			AxisProp ap = getAxisProp();
			if (ap == null || labelText == null)
			{
				return;
			}

			// draw x-axis and labels
			Color oldForeground = graphics.getForegroundColor();
			graphics.setForegroundColor(ap.getForegroundColor());
			// horizontal axis
			graphics.drawLine(area.x, axisY, area.right(), axisY);
			Font smallFont = getSharedFont(0, true);
			for (int i = 0; i < labelText.length; ++i)
			{
				double xp = tickPos[i];
				if (!Double.isNaN(xp))
				{
					if (labelText[i] != null && labelText[i].length() > 0)
					{
						// big tick
						graphics.drawLine((int) xp, axisY, (int) xp, bigMarkY);
						// draw label
						if (!Double.isNaN(labelPos[i]))
						{
							int order = labelText[i].indexOf('^');
							if (order > 0)
							{
								String s = labelText[i].substring(0, order);
								Dimension d = FigureUtilities.getStringExtents(s, getFont());
								// normal label
								graphics.drawString(s, (int) labelPos[i], labelY);
								// superscript
								Font oldFont = graphics.getFont();
								graphics.setFont(smallFont);
								graphics.drawString(labelText[i].substring(order + 1), (int) labelPos[i] + d.width, scriptY);
								graphics.setFont(oldFont);
							}
							else
							{
								graphics.drawString(labelText[i], (int) labelPos[i], labelY);
							}
						}
					}
					else
					{
						// small tick
						graphics.drawLine((int) xp, axisY, (int) xp, smallMarkY);
					}
				}
			}
			getTestableProperties().put("xLabelText", labelText);

			// draw title
			String text = null;
			int fontStyle;
			// the x field may not be defined; its name is then taken from the properties
			int fieldIndex = getProp().getXFieldIndex();
			// Without an x field, the title names it as undefined in bold (style 1); otherwise
			// title and unit are drawn in bold italic (style 3).
			if (!AbstractDataProvider.isDefinedFieldIndex(fieldIndex))
			{
				String s = getProp().getXFieldName();
				if (s == null)
				{
					text = "undefined";
				}
				else
				{
					text = s + " undefined";
				}
				fontStyle = 1;
			}
			else
			{
				// Define the x-axis title and unit label (label may be overwritten below)
				text = ap.getTitle();
				String unit = ap.getUnit(); // Use the property units
				// Unit precedence: the automatic conversion name, then the fixed display unit,
				// then the property unit.
				if (unitConversion != null)
				{
					unit = unitConversion.getName(); // Use the converted AUTO units
				}
				else if (displayUnit != null)
				{
					unit = displayUnit; // Use the unit used to display the X axis
				}
				if (unit != null && unit.length() > 0)
				{
					if (text != null && text.length() > 0)
					{
						text += "  (";
					}
					else
					{
						text += "(";
					}
					text += unit + ")";
				}
				fontStyle = 3;
			}
			if (text != null && text.length() > 0)
			{
				Font oldFont = graphics.getFont();
				Font newFont = getSharedFont(fontStyle);
				int w = FigureUtilities.getTextWidth(text, newFont);
				// Centred on the area.
				int xp = (area.right() + area.x - w) / 2;
				graphics.setFont(newFont);
				if (leftOrBottomLabel)
				{
					// just below value labels
					graphics.drawText(text, xp, labelY + dim.height);
				}
				else
				{
					// at the top
					graphics.drawText(text, xp, area.y);
				}
				graphics.setFont(oldFont);
			}

			graphics.setForegroundColor(oldForeground);

			// recurse for other annotations
			super.paintClientArea(graphics);
		}
        
    }

	/**
	 * One horizontal axis figure per axes property; the first has its labels at the bottom.
	 */
	@Override
	protected ArrayList<AxisFigure> createHorzAxisFigure()
	{
		ArrayList<AxesProp> apList = getProp().getAxesProps();
		ArrayList<AxisFigure> result = new ArrayList<AxisFigure>(apList.size());
		for (int i = 0; i < apList.size(); i++)
		{
			HorzAxisFigure fig = createHorzAxisFigure(apList.get(i).getXAxis());
			if (i == 0)
				fig.leftOrBottomLabel = true;
			result.add(fig);
		}

		return result;
	}

	/**
	 * Binds the figure to the axis and connects it to the x range when there is one.
	 */
	protected HorzAxisFigure createHorzAxisFigure(AxisProp ap)
	{
		HorzAxisFigure fig = new HorzAxisFigure();
		fig.setHorizontal(true);
		fig.bind(ap);
		Range xRange = ap.getRange();

		if (xRange != null)
			fig.connectRange(xRange, null);

		return fig;
	}

	/**
	 * Applies a range change from another pane: alignment first, else zoom, else extent and
	 * current, else current alone. Aligning at 500 with extent 100 gives current 450 for centre,
	 * 500 for left and 400 for right. A marker value then scrolls the range to keep the marker
	 * inside, with a tenth of the extent as margin, and the marker is selected later on the
	 * display thread.
	 */
	@Override
	public void rangeChangeNotified(PropertyChangeEvent event)
	{
		if (event.getSource() == this)
			return;
		Range xRange = null;
		if (properties instanceof DVTGraphProperty)
			xRange = ((DVTGraphProperty) properties).getXRange();
		if (xRange == null)
			return;

		if (event.getPropertyName().equals("rangeChange"))
		{
			final RangeChange chg = (RangeChange) event.getNewValue();
			// For alignment change, only change the range current value
			if (!Double.isNaN(chg.getAlignValue()))
			{
				double c = Double.NaN;
				if (chg.getAlignment() == SWT.CENTER)
					c = chg.getAlignValue() - xRange.getExtent() / 2;
				else if (chg.getAlignment() == SWT.LEFT)
					c = chg.getAlignValue();
				else if (chg.getAlignment() == SWT.RIGHT)
					c = chg.getAlignValue() - xRange.getExtent();
				if (!Double.isNaN(c))
					xRange.setCurrent(c, true);
			}
			// Otherwise, deal with the changes made to the range
			else if (!Double.isNaN(chg.getZoomFactor()))
			{
				xRange.expand(chg.getZoomFactor(), chg.getRelativeZoom(), true);
			}
			else if (!Double.isNaN(chg.getCurrent())
					&& !Double.isNaN(chg.getExtent()))
			{
				xRange.setExtent(chg.getExtent());
				xRange.setCurrent(chg.getCurrent(), true);
			}
			else if (!Double.isNaN(chg.getCurrent()))
			{
				xRange.setCurrent(chg.getCurrent(), true);
			}

			if (!Double.isNaN(chg.getMarkerValue()))
			{
				double left = xRange.getCurrent();
				double ext = xRange.getExtent();
				double sel = chg.getMarkerValue();
				double margin = ext / 10;
				// Scroll the range so that the marker stays visible
				if (left + ext <= sel)
				{
					xRange.setCurrent(sel + margin - ext, true);
				}
				else if (sel <= left)
					xRange.setCurrent(sel - margin, true);
				else if (sel - left < margin)
					xRange.setCurrent(sel - margin, true);

				if (getProp().getSourceTracking())
					getMarkerService().viewSourceCode(chg.getMarkerValue());
			}

			Display display = PlatformUI.getWorkbench().getDisplay();
			if (display == null || display.isDisposed())
				return;

			display.asyncExec(new UIRunnable(getControl())
			{

				@Override
				protected void doRun()
				{
					if ((DVTGraphPane.this.rootCanvas == null)
							|| !DVTGraphPane.this.rootCanvas.isVisible())
						return;

					// keepMaker makes superpropertyChange leave the cursor shown.
					getMarkerService().setSelection(chg.getMarkerValue());
					if (!Double.isNaN(chg.getMarkerValue()))
						keepMaker = true;
				}
			});
		}
	}

	/**
	 * Handles axes property changes.
	 */
	protected void handleAxesPropsChanged()
	{
		ArrayList<AxesProp> apList = getProp().getAxesProps();
		boolean relayout = false;
		int mask = 0;

		// Quick check to see size changed
		if ((vertAxisFigure.size() != apList.size())
				|| (horzAxisFigure.size() != apList.size()))
			relayout = true;

		// Create the vertAxisFigure if necessary
		for (int i = vertAxisFigure.size(); i < apList.size(); i++)
		{
			AxisFigure fig = createVertAxisFigure(apList.get(i).getYAxis());
			if (i == 0)
				fig.leftOrBottomLabel = true;
			vertAxisFigure.add(fig);
			rootFigure.add(fig);
		}
		// Remove extra figures
		for (int i = vertAxisFigure.size() - 1; i >= apList.size(); i--)
		{
			AxisFigure f = vertAxisFigure.remove(i);
			rootFigure.remove(f);
		}

		// Compare the axis bindings
		for (int i = 0; i < vertAxisFigure.size(); i++)
		{
			AxisFigure f = vertAxisFigure.get(i);
			AxisProp p = apList.get(i).getYAxis();
			if (!f.getAxisProp().equals(p))
			{
				f.bind(p);
				f.invalidatePreferredRoom();
				mask |= 0x20;
			}
		}

		// Create the horzAxisFigure if necessary
		for (int i = horzAxisFigure.size(); i < apList.size(); i++)
		{
			HorzAxisFigure fig = createHorzAxisFigure(apList.get(i).getXAxis());
			if (i == 0)
				fig.leftOrBottomLabel = true;
			horzAxisFigure.add(fig);
			rootFigure.add(fig);
		}
		// Remove extra figures
		for (int i = horzAxisFigure.size() - 1; i >= apList.size(); i--)
		{
			AxisFigure f = horzAxisFigure.remove(i);
			rootFigure.remove(f);
		}

		// Compare the axis bindings
		for (int i = 0; i < horzAxisFigure.size(); i++)
		{
			AxisFigure f = horzAxisFigure.get(i);
			AxisProp p = apList.get(i).getXAxis();
			if (!f.getAxisProp().equals(p))
			{
				f.bind(p);
				f.invalidatePreferredRoom();
				mask |= 0x10;
			}
		}

		if (relayout || (mask != 0))
		{
			rootFigure.getLayoutManager().invalidate();
			rootFigure.getLayoutManager().layout(rootFigure);
		}

		if (mask != 0)
			refresh(mask | 8);
	}

	/**
	 * Hides the bar when the whole range fits (minimum 0, maximum 300 and extent 400 hide it);
	 * otherwise it copies the model's values into the bar.
	 */
	void updateScrollBar(ScrollBar bar, ScrollModel sm)
	{
		if (sm.getMaximum() - sm.getMinimum() <= sm.getExtent())
		{
			bar.setVisible(false);
		}
		else
		{
			bar.setValues(sm.getValue(), sm.getMinimum(), sm.getMaximum(), sm
					.getExtent(), sm.getStepIncrement(), sm.getPageIncrement());
			bar.setVisible(true);
		}
	}

	/**
	 * Finds the axis of the event, giving mask 16 for an x axis and 32 for a y axis; an unknown
	 * axis is ignored. A visibility change only redoes the layout. Width and short-form changes
	 * invalidate that figure's room, relayout and refresh. Other properties refresh with the axis
	 * mask, plus 8 for scale or unit and plus 4 for display format, while a grid-line change uses
	 * 8 alone.
	 */
	protected void handleAxisPropChanged(PropertyChangeEvent evt)
	{
		String propName = evt.getPropertyName();
		Object source = evt.getSource();

		AxisProp ap = null;
		int mask = 0;

		// Find out which axis has changed
		ArrayList<AxesProp> apList = getProp().getAxesProps();
		for (int i = 0; i < apList.size(); i++)
		{
			AxesProp p = apList.get(i);
			if (p.getXAxis() == source)
			{
				ap = p.getXAxis();
				mask = 16;
				break;
			}
			else if (p.getYAxis() == source)
			{
				ap = p.getYAxis();
				mask = 32;
				break;
			}
		}

		if (ap == null)
			return;

		if ("visible".equals(propName))
		{
			rootFigure.getLayoutManager().invalidate();
			rootFigure.getLayoutManager().layout(rootFigure);
		}
		else if ("width".equals(propName)
				|| "shortForm".equals(propName))
		{
			boolean found = false;
			if ((mask & 0x10) != 0)
			{
				for (int i = 0; i < horzAxisFigure.size(); i++)
				{
					if (horzAxisFigure.get(i).getAxisProp() == ap)
					{
						found = true;
						horzAxisFigure.get(i).invalidatePreferredRoom();
						break;
					}
				}
			}
			else if ((mask & 0x20) != 0)
			{
				for (int i = 0; i < vertAxisFigure.size(); i++)
				{
					if (vertAxisFigure.get(i).getAxisProp() == ap)
					{
						found = true;
						vertAxisFigure.get(i).invalidatePreferredRoom();
						break;
					}
				}
			}

			if (found)
			{
				rootFigure.getLayoutManager().invalidate();
				rootFigure.getLayoutManager().layout(rootFigure);
				refresh(mask);
			}
		}
		else
		{
			if ("scale".equals(propName))
				mask |= 8;
			else if ("showGridLines".equals(propName))
				mask = 8;
			else if ("displayFormat".equals(propName))
				mask |= 4;
			else if ("unit".equals(propName) )
				mask |= 8;
				
			refresh(mask);
		}
	}

	/**
	 * Average character width from the vertical axis font, set on each of its paints; 3 until the
	 * first paint.
	 */
	int averageCharWidth = 3;

	private void setAverageCharWidth(Graphics graphics)
	{
		averageCharWidth = graphics.getFontMetrics().getAverageCharWidth();
	}

	/**
	 * Centres the range on x: 1000 with extent 200 gives current 900.
	 */
	@Override
	public void jump2BookMark(Double x)
	{
		Range xRange = null;
		if (properties instanceof DVTGraphProperty)
			xRange = ((DVTGraphProperty) properties).getXRange();
		if (xRange == null)
			return;
		double ext = xRange.getExtent();

		xRange.setCurrent(x - ext / 2, true);
	}

	/**
	 * Adds the grid lines action to the show group of the context menu.
	 * 
	 * @param manager
	 *            the menu manager
	 */

	@Override
	public void fillContextMenu(IMenuManager manager)
	{
		super.fillContextMenu(manager);
		manager.appendToGroup("show.group",
				gridLinesAction);
	}

	/**
	 * Registers all Actions
	 */
	@Override
	protected void makeActions()
	{
		super.makeActions();
		HandlerRegistry reg = getHandlerRegistry();
		gridLinesAction = new GridLineAction();
		reg.addAction(gridLinesAction);		
	}


	/**
	 * Replaces the whole map; drawState and the hover code fetch it through getTooltips each time.
	 */
	public void setTooltips(HashMap<String, ArrayList<TooltipInfo>> tooltips)
	{
		this.tooltips = tooltips;
	}


	public HashMap<String, ArrayList<TooltipInfo>> getTooltips()
	{
		return tooltips;
	}

	/**
	 * Check action toggling grid lines. Unchecking remembers the option and sets No Grid; checking
	 * restores the remembered option or, on first use, sets automatic mode with major lines on
	 * both axes.
	 */
	public class GridLineAction extends Action
	{
		private String previousGridOption;
		
		public GridLineAction()
		{
			super(null,AS_CHECK_BOX);
			setText("Show/Hide Grid");
			setToolTipText("Show/Hide Grid");
			synchAction();
		}
		@Override
		public void run()
		{
			DVTGraphProperty p = getProp();
			if(p==null)
				return;
			String currentGridOption = p.getGridOption();

			if(currentGridOption.equals("No Grid")){
				if(previousGridOption!=null)
					p.setPropertyValue("GRID_OPTION", previousGridOption);
				else			
				{
					p.setGridAutoXOption("Major");
					p.setGridAutoYOption("Major");
					p.setPropertyValue("GRID_OPTION", "Automatic");
				}
				setChecked(true);
			}
			else if(currentGridOption.equals("Automatic")||currentGridOption.equals("Custom"))
			{
				this.previousGridOption = currentGridOption;
				p.setPropertyValue("GRID_OPTION", "No Grid");
				setChecked(false);
			}
		}
		/**
		 * Checked for any option other than No Grid.
		 */
		public void synchAction()
		{
			DVTGraphProperty p = getProp();
			if(p==null)
				return;
			
			String currentGridOption = p.getGridOption();
			
			if(currentGridOption.equals("No Grid"))
				setChecked(false);
			else
				setChecked(true);
		}
	}

	
	/**
	 * Drop-down of grid-line check actions, two per axis.
	 */
	public class GridLinesDropDownAction extends DropDownAction
	{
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
		private Action[] allActions;
		
		public GridLinesDropDownAction()
		{
			super(null, false, true);
			setText("Show Grid Lines");
			setToolTipText("Show Grid Lines");
		}

		/**
		 * The cached list is reused only when it holds two actions per axis, which the two-entry
		 * list of a single axis does; with two axes, the eight actions are relabelled and
		 * re-synced on each call. One axis shows only the x major and minor actions.
		 */
		@Override
		protected Action[] getItemActions()
		{
			Action[] items = super.getItemActions();
			int axes = getProp().getAxesCount();
			if ((items != null) && (axes * 2 == items.length))
				return items;
			
			createActions();
			if (axes == 1)
			{
				allActions[0].setText(X_MAJOR);
				allActions[1].setText(X_MINOR);
				items = new Action[2];
				items[0] = allActions[0];
				items[1] = allActions[1];
			}
			else
			{
				allActions[0].setText(X1_MAJOR);
				allActions[1].setText(X1_MINOR);
				items = allActions;
			}
			
			setItemActions(items);
			updateUI();
			return items;
		}
		
		/**
		 * Creates the eight actions once; each acts on the axis and mode named by its current
		 * text, and the actions for the second axes do nothing with fewer than two axes.
		 */
		void createActions()
		{
			if (allActions != null)
				return;
			allActions = new Action[8];
			String[] options = {
					X1_MAJOR, X1_MINOR,
					Y1_MAJOR, Y1_MINOR,
					X2_MAJOR, X2_MINOR,
					Y2_MAJOR, Y2_MINOR
			};
			
			// One check action per grid line option
			for (int i = 0; i < allActions.length; i++)
			{
				allActions[i] = new Action(options[i], AS_CHECK_BOX) {
					@Override
					public void run()
					{
						DVTGraphProperty p = getProp();
						if(p==null)
							return;
						int axes = p.getAxesCount();
						String s = getText();
						if (s.equals(X_MAJOR) || s.equals(X1_MAJOR))
						{
							AxisProp ap = ((AxesProp) p.getAxesProps().get(0)).getXAxis();
							ap.setShowGridLines(isChecked()?"Major":"None"); //$NON-NLS-1$
						}
						else if (s.equals(X_MINOR) || s.equals(X1_MINOR))
						{
							AxisProp ap = ((AxesProp) p.getAxesProps().get(0)).getXAxis();
							ap.setShowGridLines(isChecked()?"Minor":"None"); //$NON-NLS-1$//$NON-NLS-2$
						}
						else if (s.equals(Y_MAJOR) || s.equals(Y1_MAJOR))
						{
							AxisProp ap = ((AxesProp) p.getAxesProps().get(0)).getYAxis();
							ap.setShowGridLines(isChecked()?"Major":"None"); //$NON-NLS-1$
						}
						else if (s.equals(Y_MINOR) || s.equals(Y1_MINOR))
						{
							AxisProp ap = ((AxesProp) p.getAxesProps().get(0)).getYAxis();
							ap.setShowGridLines(isChecked()?"Minor":"None"); //$NON-NLS-1$//$NON-NLS-2$
						}
						else // do for second axis
						{
							if (axes < 2) // ignore
								return;

							if (s.equals(X2_MAJOR))
							{
								AxisProp ap = ((AxesProp) p.getAxesProps().get(1)).getXAxis();
								ap.setShowGridLines(isChecked()?"Major":"None"); //$NON-NLS-1$
							}
							else if (s.equals(X2_MINOR))
							{
								AxisProp ap = ((AxesProp) p.getAxesProps().get(1)).getXAxis();
								ap.setShowGridLines(isChecked()?"Minor":"None"); //$NON-NLS-1$//$NON-NLS-2$
							}
							else if (s.equals(Y2_MAJOR))
							{
								AxisProp ap = ((AxesProp) p.getAxesProps().get(1)).getYAxis();
								ap.setShowGridLines(isChecked()?"Major":"None"); //$NON-NLS-1$
							}
							else if (s.equals(Y2_MINOR))
							{
								AxisProp ap = ((AxesProp) p.getAxesProps().get(1)).getYAxis();
								ap.setShowGridLines(isChecked()?"Minor":"None"); //$NON-NLS-1$//$NON-NLS-2$
							}
						}
						updateUI();
						getViewPart().updatePropertiesView();
						
					}
				};				
			}
		}
		
		/**
		 * Checks each action from the axes' current grid setting; grid holds x and y of the first
		 * axes, then x and y of the second.
		 */
		void updateUI()
		{
			if (allActions == null)
				return;
			
			int axes = getProp().getAxesCount();
			String[] grid = new String[4];
			for (int i = axes; --i >=0;)
			{
				AxesProp p = (AxesProp) getProp().getAxesProps().get(i);
				grid[i * 2] = p.getXAxis().getShowGridLines();
				grid[i * 2 + 1] = p.getYAxis().getShowGridLines();
			}
			
			for (int i = 0; i < allActions.length; i++)
			{
				String s = allActions[i].getText();
				if ((s.equals(X_MAJOR)) || (s.equals(X1_MAJOR)) )
				{
					allActions[i].setChecked("Major".equals(grid[0]));
				}
				else if ((s.equals(X_MINOR)) || (s.equals(X1_MINOR)))
				{
					allActions[i].setChecked("Minor".equals(grid[0]));
				}
				else if ((s.equals(Y_MAJOR)) || (s.equals(Y1_MAJOR)))
				{
					allActions[i].setChecked("Major".equals(grid[1]));
				}
				else if ((s.equals(Y_MINOR) || (s.equals(Y1_MINOR))))
				{
					allActions[i].setChecked("Minor".equals(grid[1]));
				}
				else
				{
					if (s.equals(X2_MAJOR))
					{
						allActions[i].setChecked("Major".equals(grid[2]));
					}
					else if (s.equals(X2_MINOR))
					{
						allActions[i].setChecked("Minor".equals(grid[2])); //$NON-NLS-1$
					}
					else if (s.equals(Y2_MAJOR))
					{
						allActions[i].setChecked("Major".equals(grid[3])); //$NON-NLS-1$
					}
					else if (s.equals(Y2_MINOR))
					{
						allActions[i].setChecked("Minor".equals(grid[3])); //$NON-NLS-1$
					}
				}
			}
		}
	}

	/**
	 * Adds Toggle Tree when tree mode is offered, which clears the tooltips and switches
	 * hierarchical display, and Display Properties, which opens the property dialog.
	 */
	@Override
	public void fillActionBarsToolBar(IToolBarManager manager)
	{
		super.fillActionBarsToolBar(manager);

		if(this.getProp()==null)
			return;
		if(this.getProp().getShowTreeMode()){
			Action toggleAction = new Action("Toggle Tree")
			{ 
				@Override
				public void run()
				{ 
					DVTGraphPane.this.getTooltips().clear();
					if(DVTGraphPane.this.getProp()!=null)
						DVTGraphPane.this.getProp().setHierarchical(this.isChecked());
				} 
			};
			toggleAction.setImageDescriptor(DvtUIPlugin.getImageDescriptor("/icons/treegrid.gif"));
			toggleAction.setChecked(this.getProp().getHierarchical());
			toggleAction.setToolTipText("Toggle Tree Mode on Y-Axis");
			manager.add(toggleAction);
		}
		if(this.getProp().getShowProperties()){
			Action displayProperty = new Action("Display Properties")
			{
				@Override
				public void run() {
					DVTGraphPropertyView pp= new DVTGraphPropertyView(Display.getDefault().getActiveShell(),
							DVTGraphPane.this.getPane());
					pp.open();
				}
			};
			displayProperty.setImageDescriptor(DvtUIPlugin.getImageDescriptor("/icons/properties.gif"));
			displayProperty.setToolTipText("Display Properties");
			manager.add(displayProperty);
		}
	}

	public GraphPane.DataFigure getDataFigure()
	{
		return dataFigure;
	}

	@Override
	public boolean getShowBookMarks() {
		try{
			DVTGraphProperty prop = this.getProp();
			FilterInfo filterInfo = prop.getFilterInfo();
			if(filterInfo.getExpression()!=null && filterInfo.getExpression().length()>0)
			{
			}
		}catch (Exception e) {
			e.printStackTrace();
			return true;
		}
		return true;
	}

	
	@Override
	public void dispose(){
		// Images are disposed only if not already disposed. imagesToDispose is drained from the
		// front, disposing each image and its gc, under the lock that a drawing job's swap holds.
		super.dispose();
		tooltips.clear();
		assistant = null;
		if(getDataFigure()!=null){
			synchronized (((DVTGraphPane.DataFigure)getDataFigure()).imagesToDispose) {
			if(((DVTGraphPane.DataFigure)getDataFigure()).dataFigureImage!=null)
				if(!((DVTGraphPane.DataFigure)getDataFigure()).dataFigureImage.isDisposed())
					((DVTGraphPane.DataFigure)getDataFigure()).dataFigureImage.dispose();
			if(((DVTGraphPane.DataFigure)getDataFigure()).imagesToDispose!=null)
			{
				while(((DVTGraphPane.DataFigure)getDataFigure()).imagesToDispose.size()>0)
				{
					DVTGraphPane.DataFigure.ImageInfo imageInfo = ((DVTGraphPane.DataFigure)getDataFigure()).imagesToDispose.getFirst();
					imageInfo = ((DVTGraphPane.DataFigure)getDataFigure()).imagesToDispose.removeFirst();
					imageInfo.image.dispose();
					imageInfo.gc.dispose();
				}
			}
			}
			if(((DVTGraphPane.DataFigure)getDataFigure()).tooltipFigure!=null)
				((DVTGraphPane.DataFigure)getDataFigure()).tooltipFigure = null;
		}
	}

	/* Vertical Axis figure */
	protected class VertAxisFigure extends AxisFigure {

		/**
		 * Registers the listeners and creates the three sort icons from the plugin image registry.
		 */
		public VertAxisFigure() {
			this.addMouseListener(mouseListener);
			this.addMouseMotionListener(mouseMotionListener);
			tooltipHelper = new TooltipHelper(rootCanvas);
			sortAImage = DvtUIPlugin.getDefault().getImageRegistry().getDescriptor("ascend").createImage();
			sortADimImage = DvtUIPlugin.getDefault().getImageRegistry().getDescriptor("ascend_dim").createImage();
			 sortDImage = DvtUIPlugin.getDefault().getImageRegistry().getDescriptor("descend").createImage();
		}

		/***
		 * Do not support vertical zoom
		 */
		public boolean supportVertZoom() {
			return false;
		}

		private MouseListener mouseListener = new MouseListener.Stub() {

			// A press in the top-left 16-pixel square cycles the sort: ascending, then descending,
			// then unsorted, then ascending again. Within 10 pixels of the right edge, the resize
			// handle, the press does nothing more. Otherwise the click goes to
			// ChannelNode.MousePressed with the scroll offset and the row height less 6, after
			// which tooltips are cleared and the pane and axis refreshed.
			@Override
			public void mousePressed(org.eclipse.draw2d.MouseEvent me) {
				if (getCursor() != null && !getCursor().equals(normalCursor))
					dragging = true;
				else
					dragging = false;
				if (me.x < 16 && me.y < 16) {
					if (getProp().getSort().equals(DVTGraphProperty.SORT_ASCENDING)) {
						getProp().setSort(DVTGraphProperty.SORT_DESCENDING);
					} else if (getProp().getSort().equals(DVTGraphProperty.SORT_DESCENDING)) {
						getProp().setSort(DVTGraphProperty.SORT_NA);
					} else if (getProp().getSort().equals(DVTGraphProperty.SORT_NA)) {
						getProp().setSort(DVTGraphProperty.SORT_ASCENDING);
					}
					return;
				}
				if ((getBounds().width - me.x) < 10) {
					return;
				}
				int y = (int)getProp().getYRange().getCurrent();
				ChannelNode.MousePressed(me,
						getProp().getChannelPropertyRoot(),
						y,
						getStateStepMinorSize() - 6);
				getTooltips().clear();
				refresh(40);  
				updateVertAxis(0, true/*either only refreshTicks*/, true/*force refreshTicks*/);
			}//mousePressed

			@Override
			public void mouseReleased(org.eclipse.draw2d.MouseEvent me) {
				setCursor(normalCursor);
				dragging = false;
			}
		};//mouseListener

		/**
		 * Resize cursor shown within 10 pixels of the right edge.
		 */
		final Cursor sizeCursor = new Cursor(Display.getDefault(),
				SWT.CURSOR_SIZEWE);
		Cursor normalCursor = this.getCursor();
		private MouseMotionListener mouseMotionListener = new MouseMotionListener.Stub() {

			// Sets the resize cursor near the right edge and shows a tooltip for the row under the
			// mouse. The text is the channel name, a discrete state's event tooltip when it has
			// one, or the matching state category's tooltip. In the top-left corner the text is
			// Sort, and the tooltip is displayed only right of x 16.
			@Override
			public void mouseHover(org.eclipse.draw2d.MouseEvent me) {
				dragging = false;

				if (getBounds().width - me.x < 10) {
					setCursor(sizeCursor);
				} else
					setCursor(normalCursor);

				int y = (int)getProp().getYRange().getCurrent();
				ChannelNode c = ChannelNode.MouseMoved(me,
						getProp().getChannelPropertyRoot(),
						y,
						getStateStepMinorSize() - 6);
				if (c == null) {
					return;
				}
				String toolTipKey = c.getName();
				if(c.isDiscrete() && c.getDiscreteName() != null) {
					toolTipKey = c.getDiscreteName();
					String stateName = c.getChannelProperty().getStateCategoryName();
					ArrayList<EventPresentationProperty> catList = getProp().getStateCategory(stateName);
					for(EventPresentationProperty epp : catList) {
						if(epp.getLabel().equals(toolTipKey) && epp.getEventTooltip().length() > 0) {
							toolTipKey = epp.getEventTooltip();
							break;
						}
					}
				}else {
					// search for category tooltip
					if(getProp().stateCatCollProp != null ) {
						Collection<DVTGraphProperty.StateCat> stateCatCollection = getProp().stateCatCollProp.getCollection();
						if(stateCatCollection != null) {
							DVTGraphProperty.StateCat[] stateCats = stateCatCollection.toArray(new DVTGraphProperty.StateCat[stateCatCollection.size()]);
							for(DVTGraphProperty.StateCat stateCat : stateCats) {
								if(stateCat.name.equals(toolTipKey) && stateCat.getCategoryTooltip().length() > 0) {
									toolTipKey = stateCat.getCategoryTooltip();
									break;
								}
							}
						}
					}
				}

				if (me.x < 15 && me.y < 15)
					tooltipFigure.setText("Sort");					
				else
					tooltipFigure.setText(toolTipKey);

				Point absolute = getControl().toDisplay(new Point(me.x, me.y));

				if (me.x > 16)
					tooltipHelper.displayToolTipNear(
							VertAxisFigure.this,
							tooltipFigure,
							absolute.x, absolute.y);
			}//mouseHover

			int prevX = 0;
			int sum = 0;

			// Same rule as in the data area: each 4 pixels of accumulated movement changes the
			// label width by one, kept above 0 and below preferredRoom.
			public void mouseDragged(org.eclipse.draw2d.MouseEvent me) {
				if (!dragging) {
					return;
				}
				int labelWidth = getProp().getAxesProps()
						.get(0).getYAxis().getLabelWidth();
				if (prevX == 0) {
					prevX = me.x;
					return;
				}
				int diff = me.x - prevX;
				prevX = me.x;
				sum += diff;
				if(Math.abs(sum) < 4)
					return;
				setCursor(sizeCursor);
				if (diff < 0)
					diff = -1;// slow down
				if (diff > 0)
					diff = 1;
				if ((labelWidth + diff) > 0
						&& (labelWidth + diff) < vertAxisFigure.get(0).preferredRoom) {
					getProp().getAxesProps()
						.get(0).getYAxis().setLabelWidth(labelWidth + diff);
				}
				sum = 0;
				me.consume();
			}
		};//private mouseMotionListener
		
		TooltipHelper tooltipHelper;
		Label tooltipFigure = new Label("tooltip");

		/**
		 * Created per figure for the sort toggle in the top-left corner.
		 */
		Image sortAImage = null;
        Image sortADimImage = null;
        Image sortDImage = null;
        
		/**
		 * Draws the axis line at the right edge for the first axis, then the channel labels, a
		 * rotated title and, last, the sort icon. Channels with an invalid field index replace the
		 * title in bold: one gives "a undefined", several give "Undefined: a, b".
		 */
		protected void paintClientArea(Graphics graphics) {
			// set one char width to the pane
			DVTGraphPane.this.setAverageCharWidth(graphics);

			// draw vertical axis
			Rectangle area = getValueClientArea(new Rectangle());
			Dimension dim = FigureUtilities.getStringExtents("0123456789.%Ee-",
					getFont());
			int axisX;

			if (leftOrBottomLabel) {
				axisX = area.right() - 1;
			} else {
				axisX = area.x;
			}

			AxisProp ap = getAxisProp();
			if(ap == null)
				return ;
			graphics.setForegroundColor(ap.getForegroundColor());
			graphics.drawLine(axisX, area.y, axisX, area.bottom());

			// draw vertical labels

			drawLabels(graphics);

			// draw vertical title, unit or undefined field message
			StringBuffer sb = null;
			ArrayList<ChannelProperty> channelProps = getProp().getChannelProperties(true); 
			int fieldIndex;
			for (ChannelProperty channelProp : channelProps) {
				// Auto-discovered channels are checked against the pane's y field.
				if (channelProp.autoDiscovered) {
					fieldIndex = getProp().getYFieldIndex();
				}else {
					fieldIndex = channelProp.getFieldIndex();
				}				
				if (!AbstractDataProvider.isValidFieldIndex(fieldIndex)) {
					if (sb == null) {
						sb = new StringBuffer(channelProp.getFieldName());
					} else {
						sb.append(", ").append(channelProp.getFieldName());
					}
				}
			}

			String text;
			int fontStyle;

			if (sb != null) {
				if ( sb.indexOf(", ") >= 0 ) {
					sb.insert(0, "Undefined: ");
				} else {
					sb.append(" undefined");
				}
				text = sb.toString();
				fontStyle = SWT.BOLD;

			} else { // vertical title & unit
				text = ap.getTitle();

				String unit = ap.getUnit();
				if (unit != null && unit.length() > 0) {
					if (text != null && text.length() > 0) {
						text += "   (";
					} else {
						text += "(";
					}

					text = text + unit + ")";
				}
				fontStyle = SWT.BOLD | SWT.ITALIC;
			}

			if (text != null && text.length() > 0) {
				graphics.translate(0, this.bounds.y);
				Font newFont = DVTGraphPane.this.getSharedFont(fontStyle);
				graphics.rotate(-90);
				graphics.setFont(newFont);
				dim = FigureUtilities.getStringExtents(text, newFont);
				// Centres the rotated text along the area height: height 300 and text width 80
				// give -190.
				int xp = -((area.height + dim.width) / 2);
				if (leftOrBottomLabel) {
					graphics.drawText(text, xp, -3);
				} else {
					graphics.drawText(text, xp,
							area.right() - dim.height - 3);
				}
			}
			
			graphics.restoreState();

			/* Draw image on top of the rect area */
            if (getProp().getSort().equals(DVTGraphProperty.SORT_DESCENDING)) {
                graphics.drawImage(this.sortDImage, 0, 0);
            }else if (getProp().getSort().equals(DVTGraphProperty.SORT_ASCENDING)) {
                graphics.drawImage(this.sortAImage, 0, 0);
            }else {
                graphics.drawImage(this.sortADimImage, 0, 0);
            }
			
			super.paintClientArea(graphics);
		}

		/**
		 * Draws the channel tree shifted by the vertical scroll, over alternating bands matching
		 * the data area when the dual-colour background is on. The drawn labels are published as
		 * the testable property yLabelText.
		 */
		protected void drawLabels(Graphics graphics) {
			AxisProp ap = getAxisProp();
			if(ap == null )
				return;
			// set up font and offsets
			DVTGraphProperty prop = getProp();

			int translateY = -getProp().getYRange().getScrollModel().getValue();
			graphics.translate(0, translateY);
			if(getProp().isDualColorBackGround()){
				Color backGround = graphics.getBackgroundColor();
				boolean shade = true;
				Rectangle rectangle = bounds.getResized(-1, -1);
				try {
					AutoRange r = (AutoRange)getProp().getAxesProps().get(0).getYAxis().getRange();
					// Bands extend over the scrolled height; a failure keeps the figure height.
					double height = getClientArea().bottom() + r.getCurrent() + r.getExtent();
					rectangle.height = (int) height;
				} catch (Exception e) {
				}
				int spacing = getStateStepMinorSize() + fieldSpacing;
				int y = 5;
				while(y < rectangle.height){
					if(shade){
						graphics.setBackgroundColor(getBackgroundShaded());
					} else {
						graphics.setBackgroundColor(backGround);
					}
					shade = !shade;
					Rectangle temp = new Rectangle(rectangle.x, y, rectangle.width, spacing);
					graphics.fillRectangle(temp);
					y += spacing;
				}
				graphics.setBackgroundColor(backGround);
			}
			Font fnt = getFont();
			Dimension dim = FigureUtilities.getStringExtents("Ig", fnt);

			// Labels start 8 pixels in, plus one text height when a title, unit or undefined
			// message takes up the left strip.
			int x = 8;
			// if unit, title or undefined field message is displayed
			if (showMesgTitleUnit()) {
				x += dim.height;
			}
			// Centres text in a 16-pixel line: 12-pixel text gives an offset of 2.
			int textOffset = (16 - dim.height) >> 1;

			// Draw any discrete channel labels
			int minorSize = getFieldMinorSize(null) ;
			ArrayList<String> yLabels = new ArrayList<>();

			// Row pitch matches drawStates.
			int spacing = minorSize + fieldSpacing;
			ChannelNode.DrawTree(graphics, 
					prop.getChannelPropertyRoot(), 
					x, 
					5 + textOffset,
					spacing,
					prop.isGroupingEnabled(),
					ap,
					yLabels);
			// save yLabels for figure info dataset
			DVTGraphPane.this.getTestableProperties().put("yLabelText", yLabels.toArray(new String[yLabels.size()]));

			graphics.translate(0, -translateY);
		}

		/**
		 * return If we have to show title, unit or undefined field message for
		 * this vertical axis
		 */
		boolean showMesgTitleUnit() {

			// True with a title or unit, or when a channel's own field index is invalid.
			boolean rc = false;
			AxisProp ap = getAxisProp();
			if(ap != null) {
				String title = ap.getTitle();
				String unit = ap.getUnit();
				rc = ((title != null && title.length() > 0)
						|| (unit != null && unit.length() > 0));
			}
			// check if there is undefined field for this axis
			if(!rc) {
				ArrayList<ChannelProperty> channelProps = getProp().getChannelProperties(true); 
	
				for(ChannelProperty channelProp : channelProps) {
					if(!AbstractDataProvider.isValidFieldIndex(channelProp.getFieldIndex())) {
						rc = true;
						break;
					}
				}
			}
			
			return rc;
		} //showMesgTitleUnit

		/**
		 * Cached width: the widest shortened channel name or discrete state label (in tree mode,
		 * the longest tree string), plus a title line when needed, plus 20. A widest label of 120
		 * with a 15-pixel title gives 155. A zero hint, missing fonts or a width of zero return 20
		 * without caching.
		 */
		public int getPreferredRoom(int majorHint) {
			if (preferredRoom > 0 )
				return preferredRoom;
			Font fnt = DVTGraphPane.this.getSharedFont(SWT.NORMAL);
			Font boldItalicFnt = DVTGraphPane.this
					.getSharedFont(SWT.BOLD | SWT.ITALIC);
			int minSpacing = 20;
			AxisProp ap = getAxisProp();
			if (ap != null && majorHint != 0 && fnt != null && !fnt.isDisposed()
					&& boldItalicFnt != null && !boldItalicFnt.isDisposed()) {

				// find widest string width and height
				int maxChar = ap.getLabelWidth();
				int sf = ap.getLabelShortForm();
				if (!getProp().getHierarchical() ) {
					ArrayList<ChannelProperty> fieldProps = getProp().getChannelProperties(true);
					int fieldCount = fieldProps.size();
					ChannelProperty cp;
					for (int field = 0; field < fieldCount; field++) {
						cp = fieldProps.get(field);
						if (cp.getDiscrete()) {
							ArrayList<EventPresentationProperty> epps = getProp().getStateCategory(cp.getStateCategoryName());
							// check if property exists for category.
							if (epps != null) {
								for( EventPresentationProperty epp : epps ) {
									String s = ChannelNode.DISCRETE_PAD + epp.getLabel();
									// Labels are shortened to the axis label width, so dragging
									// the width changes these measures once the room is
									// invalidated.
									s = FmtUtil.getShortForm(s, maxChar, sf);
									int stringLength = FigureUtilities.getStringExtents(s, fnt).width;
									if(stringLength > preferredRoom ) {
										preferredRoom = stringLength;
									}
								}
							}
						}
						String s = FmtUtil.getShortForm(cp.getFieldName(),
								maxChar, sf);

						Dimension dim = FigureUtilities.getStringExtents(s,
								fnt);
						if (dim.width > preferredRoom)
							preferredRoom = dim.width;
					}
				} else { // hierarchical
					if (getProp().getChannelPropertyRoot().getChildren()
							.size() == 0) {
						getProp().rebuildChannelPropertyTree();
					}
					String longest = ChannelNode.HierarchicalLongestString(
							getProp().getChannelPropertyRoot(), ap);
					longest = FmtUtil.getShortForm(longest, maxChar, sf);
					int stringLength = FigureUtilities
							.getStringExtents(longest, fnt).width;
					if (stringLength > preferredRoom)
						preferredRoom = stringLength;
				}

				if (showMesgTitleUnit()) {
					Dimension dim = FigureUtilities.getStringExtents("Ig",
							boldItalicFnt);
					preferredRoom += dim.height;
				}

				if (preferredRoom > 0) {
					preferredRoom += minSpacing;
					return preferredRoom;
				}
				return minSpacing;
			}
			return minSpacing;
		}
	}

	
	/**
	 * Legend holding the marker figure.
	 */
	@Override
	protected GraphPane.LegendFigure createLegendFigure() {
		return new LegendFigure();
	}

	/**
	 * The data figure follows both the x and the y range.
	 */
	@Override
	protected GraphPane.DataFigure createDataFigure() {
		DataFigure fig = new DataFigure();
		fig.connectRange(getProp().getXRange(), getProp().getYRange());
		return fig;
	}

	
	/**
	 * One vertical axis figure, for the first axes property, with labels on the left.
	 */
	@Override
	protected ArrayList<AxisFigure> createVertAxisFigure() {
		ArrayList<AxisFigure> result = new ArrayList<>(1);
		// no scroll range
		AxisFigure fig = createVertAxisFigure(
				getProp().getAxesProps().get(0).getYAxis());
		fig.leftOrBottomLabel = true;
		result.add(fig);
		return result;
	}

	
	/**
	 * Sizes the y range to the height of the rows before connecting it: start 0, second value and
	 * extent h, current 0.
	 */
	protected AxisFigure createVertAxisFigure(AxisProp ap) {
		VertAxisFigure fig = new VertAxisFigure();
		fig.bind(ap);
		fig.setHorizontal(false);

		Range yRange = (ap.getRange());
		int h = getDataMinorSize();
		yRange.setAll(0, h, h, 0);
		
		fig.connectRange(null, yRange);
		return fig;
	}

	/**
	 * Creates a marker service when none is set and sets the horizontal cursor style to 0. It
	 * connects the service with the x range and the vertical bar but no y range, and hides the
	 * horizontal measure marker.
	 */
	@Override
	protected void connectMarkerService()
	{
		if (this.getMarkerService() == null)
		{
			// create the MarkerService if none has been set
			markerService = new MarkerService();
		}
		CursorContributor cc = (CursorContributor) this.getMarkerService()
		.getMarkerContributor("cursor");
		if (cc != null)
		{
			cc.setHorizontalCursorStyle(0);
		}
		ScrollBar vbar = rootCanvas.getVerticalBar();// dual scrollBars
		this.getMarkerService().connect(this,
				this.rootCanvas,
				this.dataFigure,
				this.legendFigure,
				getProp().getXRange(),
				null, vbar);
		getMarkerService().setMarkerContent(assistant.getMarkerContent());
		MarkerContributor mc = (MarkerContributor)this.getMarkerService().getMarkerContributor("measureMark");
		if(mc != null)
			mc.setShowHorizontalMarker(false);
	} //connectMarkerService

	
	// true while the mouse is near the bottom edge of the canvas
	private boolean horizontalZoom = false;

	/**
	 * Hooks scroll models and bar listeners to both ranges and keeps the y extent equal to the
	 * data figure height when the figure moves. It also adds the wheel handler that zooms or
	 * resizes labels while the pointer is within 50 pixels of the canvas bottom.
	 */
	protected void makeListeners( ) {
		super.makeListeners();
		// hook scroll model to data range for the dual scroll bars
        final ScrollBar hbar = rootCanvas.getHorizontalBar();
        Range xRange = getProp().getXRange();
		if (hbar!=null&&xRange!=null) {// horizontal ScrollBar exists.
		    xRange.hookScrollModel(new ScrollModel()); // adjustable bounds
            hbar.addSelectionListener(new ScrollBarListener(xRange)); // position
		}
		//Vertical scrollBar
		ScrollBar vbar = rootCanvas.getVerticalBar();
		Range yRange = getProp().getYRange();
		if (vbar != null && yRange != null) {
			yRange.hookScrollModel(new ScrollModel()); // adjustable bounds
			vbar.addSelectionListener(new ScrollBarListener(yRange));
		}

		dataFigure.addFigureListener(new FigureListener() {
			public void figureMoved(IFigure source) {
				// The y extent follows the figure's height, and current follows the vertical bar.
				getProp().getYRange().setExtent(source.getBounds().height);
				getProp().getYRange().setCurrent(rootCanvas.getVerticalBar().getSelection(), false);
			}
		});
		
		rootCanvas.addListener(SWT.MouseVerticalWheel, new Listener(){
			public void handleEvent(Event event) {
				if(!horizontalZoom)
					return;
				
				// The wheel event is consumed so it does not also scroll.
				event.doit = false;							
				AxisFigure aFig = horzAxisFigure.get(0);
				Rectangle area = aFig
				.getValueClientArea(new Rectangle());	
				
				// Three wheel units make one step, rounded up: 3 gives 1, 1 gives 1, -1 gives 0
				// and -3 gives -1.
				int c =(int)Math.ceil(event.count/3f);
					// Right of the horizontal axis value area's start, each step zooms by a factor
					// of 2.0 or 0.5, depending on the direction.
					if(event.x > area.x) {
						if(c < 0) {
							for(int i =c; i < 0; i++) {
								dataFigure.zoomHelper.zoomInOut(2.0, true, false, DVTGraphPane.this);
							}
						}else if(c > 0) {
							for(int i =c; i > 0; i--) {
								dataFigure.zoomHelper.zoomInOut(0.5, true, false, DVTGraphPane.this);
							}
						}					
					}else {
						// wheel left of the data area changes the vertical axis label width
						int labelWidth = getProp().getAxesProps()
						.get(0).getYAxis().getLabelWidth();
					
						if(c < 0) {
							for(int i =c; i < 0; i++) {
								if((labelWidth - 1) > 0) {
									getProp().getAxesProps()
									.get(0).getYAxis().setLabelWidth(--labelWidth);
								}
							}
						}else if(c > 0) {
							for(int i =c; i > 0; i--) {
								if((labelWidth + 1) < vertAxisFigure.get(0).preferredRoom) {
									getProp().getAxesProps()
									.get(0).getYAxis().setLabelWidth(++labelWidth);
								}	
							}
						}
					}
			}});
		rootCanvas.addMouseMoveListener(new MouseMoveListener(){
			public void mouseMove(MouseEvent e) {
				// Zoom mode holds while the pointer is within 50 pixels of the canvas bottom.
				horizontalZoom = (Math.abs(rootCanvas.getBounds().height - e.y) < 50);
			}});
	} //makeListeners

	/**
	 * Uses the pane's help context, or one derived from the title when it is empty.
	 */
	protected void hookHelpSystem( IWorkbenchHelpSystem helpSys ) {

		DVTGraphProperty p = getProp();
		String s = null;
		if( p != null ) {
			s = p.getPaneHelpContext();
		}
		if( s == null || s.length() == 0 ) {
			s = p.paneHelpContextBasedOnTitle();
		}
		helpSys.setHelp( getControl(), s );
	}

	/**
	 * Every channel row has the state step height, whatever the channel.
	 */
	int getFieldMinorSize(ChannelProperty fieldProp) {
		return getStateStepMinorSize();
	}

}
