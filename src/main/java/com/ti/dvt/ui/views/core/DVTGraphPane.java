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

public class DVTGraphPane extends GraphPane
{

	protected GridLineAction gridLinesAction;
	protected int fieldSpacing = 4;
	public final int barMinorSize = 5;
	private int stepMinorSize = 0;
	private final int indicatorFieldHeadRoom = 5;

	private final int indicatorFieldMinorSize = 16;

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

	DVTGraphAssistant assistant = new DVTGraphAssistant(this);
	public class TooltipInfo
	{
		int recordIndex;
		int endRecordIndex = -1;
		int x1;
		int x2;
		int y;
		String field;
		boolean showFieldName = false;

		/**
		 * Only x1 and x2 are compared. This overloads equals rather than overriding
		 * equals(Object), so hash-based collections ignore it.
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
	double lastCurrent = 0;
	double lastCurrentY = 0;
	double lastDataReceivedTime = 0;
	private HashMap<String, ArrayList<TooltipInfo>> tooltips = new HashMap<String, ArrayList<TooltipInfo>>();

	/**
	 * Periodically checks whether the data figure has to be repainted and reschedules itself.
	 */
	public class DrawingCorrectionTask implements Runnable {

		/**
		 * Runs every 500 ms on the display timer. It reschedules itself on each pass, except when
		 * the middle branch finds no control or a disposed one.
		 */
		public void run() {
			double current = getProp().getXRange().getCurrent();
			double currentY = getProp().getYRange().getCurrent();
			double now = System.currentTimeMillis();
			// While the pane is hidden, the visibility check runs on the UI thread and blocks this
			// task until it finishes. A repaint is requested only once the control shows again.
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
						// needRedraw makes the next paintFigure skip the cached image and rebuild
						// it.
						needRedraw = true;
						getDataFigure().repaint();
					}
				});
			}
			DvtUIPlugin.getDefault().getWorkbench().getDisplay().timerExec(500, this);
		}

	}
	boolean drawFromScratch = true;
	boolean needRedraw = false;
	boolean readyToPaint = false;
	boolean controlVisible = false;
	boolean dragging = false;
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

		int[] oldItemStartEnd = new int[2];
		Image dataFigureImage = null;
		GC gc = null;
		@Override
		protected void paintFigure(Graphics graphics)
		{
			horzAxisFigure.get( 0 ).paint(graphics);
			// A hidden control gets only its horizontal axis painted.
			controlVisible = getControl().isVisible();
			if (!controlVisible) {
				return;
			}
			// When readyToPaint is set, the cached image is drawn once as it is. The flag is
			// cleared even when there is no image to draw.
			if (readyToPaint) {
				if (dataFigureImage != null) {
					ImageData imageData = dataFigureImage.getImageData();
					// A copy is drawn and disposed at once, so the cached image stays owned by
					// this figure.
					Image imageToDraw = new Image(Display.getDefault(), imageData);
					// The image covers the whole scrollable height. Shifting it up by the scroll
					// value shows the visible slice, so a value of 40 hides the top 40 pixels.
					graphics.translate(0, -getProp().getYRange().getScrollModel().getValue());
					graphics.drawImage(imageToDraw, 0, 0);
					imageToDraw.dispose();
					getTestableProperties().put("Tooltips", tooltips);
					getMarkerService().drawMarkers(graphics, getClientArea());
				}
				readyToPaint = false;
				return;
			}
			super.paintFigure(graphics);
			DVTGraphProperty prop = getProp();
			DVTGraphProperty.TimeSequenceRange xRange = prop.getXRange();
			lastCurrent = xRange.getCurrent();
			lastCurrentY = prop.getYRange().getCurrent();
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
			// Cleared before rebuilding, so one request causes one rebuild.
			needRedraw = false;
			this.graphics = graphics;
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
			// The size is recorded only on the rebuild path, which the cache test above compares
			// against.
			oldBottom = clientArea.bottom();
			oldRight = clientArea.right();
		}

		long prevDraw = 0;
		int oldBottom = 0;
		int oldRight = 0;
		Graphics graphics;
		private void switchImage() {
			DVTGraphProperty prop = getProp();
			DVTGraphProperty.TimeSequenceRange xRange = prop.getXRange();
			xRange.getItemStartEnd(itemStartEnd);
			Rectangle clientArea = getClientArea();
			double xVisibleStart = xRange.getCurrent();
			double xVisibleEnd = xVisibleStart + xRange.getExtent();
			AutoRange r = (AutoRange)getProp().getAxesProps().get(0).getYAxis().getRange();
			// The height adds the y range, so a bottom of 200, current 50 and extent 300 give a
			// 550 pixel image.
			org.eclipse.swt.graphics.Rectangle swtClientArea = new org.eclipse.swt.graphics.Rectangle(0, 0, clientArea.right(), (int)(clientArea.bottom() + r.getCurrent() + r.getExtent()));
			// An empty or inverted item range, a zero-width view, or ends the pixel helper rejects
			// all draw only the background.
			if (itemStartEnd[0] >= itemStartEnd[1]) {
				drawBackground(graphics, swtClientArea);
				return;
			}

			if (xVisibleStart == xVisibleEnd || clientArea.width == 0) {
				drawBackground(graphics, swtClientArea);
				return;
			}

			if (!xValPixelHelper.setEnds(xVisibleStart, xVisibleEnd, clientArea.x, clientArea.right(), xRange.getIncreasing(), prop.getAxesProps().get(0).getXAxis().getScale())) {
				drawBackground(graphics, swtClientArea);
				return;
			}

			// Cancel a running drawing job; a waiting one will pick up the new state anyway
			boolean scheduleIt = true;
			if (drawingJob != null) {
				if (drawingJob.getState() == Job.RUNNING) {
					drawingJob.cancel();
					drawingJob.cancelMonitor();
					if (drawingJob.progressMonitor != null) {
						// Repeats the monitor cancel until it reports cancellation, and blocks the
						// paint until then.
						while (!drawingJob.progressMonitor.isCanceled() && drawingJob.progressMonitor != null) {
							drawingJob.cancelMonitor();
						}
					}
				} else if (drawingJob.getState() == Job.WAITING) {
					// A job still waiting has not read the state yet, so it is kept and no second
					// one is queued.
					scheduleIt = false;
				}
			}
			if (scheduleIt) {
				drawingJob = new DrawingJob("Drawing " + DVTGraphPane.this.getProp().getTitle());
				drawingJob.setSwtClientArea(swtClientArea);
				drawingJob.schedule();
			}
		}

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
		LinkedList<ImageInfo> imagesToDispose = new LinkedList<ImageInfo>();
		LinkedList<DrawingJobInfo> jobs = new LinkedList<DrawingJobInfo>();
		DrawingJob drawingJob = null;

		private void drawBackground(Graphics graphics, org.eclipse.swt.graphics.Rectangle clientArea) {
			Color backGround = getProp().getBackgroundColor();

			graphics.setBackgroundColor(backGround);
			if (!getProp().isDualColorBackGround()) {
				graphics.fillRectangle(clientArea.x, 0, clientArea.width, clientArea.height);
			} else {

				boolean b = true;
				// The band height is the state step plus fieldSpacing, so a step of 16 and the
				// default spacing of 4 give 20 pixel bands.
				int spacing = getStateStepMinorSize() + fieldSpacing;
				graphics.fillRectangle(clientArea.x, 0, clientArea.width, spacing);
				// Bands start below the head room of 5 and alternate, shaded first. The plain top
				// band is partly painted over.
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
				// The image is replaced only when the background is dual-colored.
				if (dataFigureImage != null) {
					// Old images are kept for a while before they are disposed
					imagesToDispose.addLast(new ImageInfo(dataFigureImage, gc));
					// At least three old images are kept. Older ones are disposed only when more
					// than 2000 ms old, and the loop stops at the first younger one.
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
				dataFigureImage = new Image(Display.getDefault(), clientArea.width, clientArea.height);
				gc = new GC(dataFigureImage);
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

		TooltipHelper tooltipHelper;
		Label tooltipFigure = new Label ("tooltip");
		final Cursor sizeCursor = new Cursor(Display.getDefault(), SWT.CURSOR_SIZEWE);
		Cursor normalCursor = getCursor(); 
		public DataFigure()
		{
			super();

			addMouseMotionListener(mouseMotionListener);
			addMouseListener(new MouseListener.Stub() {
				public void mousePressed(org.eclipse.draw2d.MouseEvent arg0) {
					// A drag resizes the label only if hovering near the left edge has already
					// switched the cursor.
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
			// Starts the periodic repaint check that DrawingCorrectionTask keeps alive.
			DvtUIPlugin.getDefault().getWorkbench().getDisplay().timerExec(500, new DrawingCorrectionTask());
		}

		@Override
		public void removeNotify() {
			// A pending or running drawing job is cancelled so it does not outlive the figure.
			super.removeNotify();
			if (drawingJob != null) {
				drawingJob.cancel();
				drawingJob.cancelMonitor();
			}
		}

		private MouseMotionListener mouseMotionListener = new MouseMotionListener.Stub()
		{
			int prevX = 0;
			int sum = 0;

			public void mouseDragged(org.eclipse.draw2d.MouseEvent me)
			{
				if (!dragging) {
					return;
				}
				int labelWidth = getProp().getAxesProps().get(0).getYAxis().getLabelWidth();
				// A prevX of 0 means the first event only seeds the position.
				if (prevX == 0) {
					prevX = me.x;
					return;
				}
				int diff = me.x - prevX;
				prevX = me.x;
				sum += diff;
				// Movement adds up until it reaches 4 pixels. Each step then changes the width by
				// exactly 1, so a 10 pixel jump still counts as 1.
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

				// The width stays above 0 and below the vertical axis's preferred room.
				if (labelWidth + diff > 0 && labelWidth + diff < vertAxisFigure.get(0).preferredRoom){
					getProp().getAxesProps().get(0).getYAxis().setLabelWidth(labelWidth + diff);
				}
				sum = 0;
				me.consume();
			}

			public void mouseHover(org.eclipse.draw2d.MouseEvent me)
			{
				Rectangle clientArea = getClientArea();	
				dragging = false;
				// Within 10 pixels of the client area's left edge, the resize cursor is shown.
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
					// The key must match the tooltips map keys, which are the full name plus "$"
					// and the discrete name.
					toolTipKey += "$" + c.getDiscreteName();
				}
				ArrayList<TooltipInfo> tooltipInfos = getTooltips().get(toolTipKey);
				if (tooltipInfos == null) {
					return;
				}
				String tooltipString = "";
				TooltipInfo[] ts = tooltipInfos.toArray(new TooltipInfo[tooltipInfos.size()]);
				HashMap<String, Integer> toolTipTexts = new HashMap<String, Integer> ();
				for (TooltipInfo t : ts) {
					if (me.x >= t.getX1() && me.x <= t.x2) {
						String tooltipText = getTooltipString(t);
						if (tooltipText != null) {
							// Identical texts are shown once with a count, so three matches give
							// "text x 3".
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
				for (String text : toolTipTexts.keySet()) {
					int num = toolTipTexts.get(text);
					if (num == 1) {
						tooltipString += text + "\n";
					} else {
						tooltipString += text + " x " + toolTipTexts.get(text) + "\n";
					}
				}
				// Drops the trailing newline. The text is not empty here because at least one
				// entry exists.
				tooltipString = tooltipString.substring(0, tooltipString.length() - 1);
				tooltipFigure.setText (tooltipString);
				Point absolute = getControl().toDisplay(new Point(me.x, me.y));
				tooltipHelper.displayToolTipNear(DataFigure.this, tooltipFigure, absolute.x, absolute.y);
			}
			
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
					// Longs print as plain numbers. Any failure returns null, so that entry adds
					// no tooltip text.
					return prepend + ((o instanceof Long) ? String.valueOf((long)(Long)o) : o.toString()) + " ";
				} catch (NoSuchFieldException e) {
					DvtUIPlugin.trace(e.getMessage());
				} catch (Exception e) {
					DvtUIPlugin.trace(e.getMessage());
				}
				return null;
			}

		};
	}

}
