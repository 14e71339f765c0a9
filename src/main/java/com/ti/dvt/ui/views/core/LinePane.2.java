package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.Utils;
import com.ti.dvt.ui.views.AbstractDataProvider;
import com.ti.dvt.ui.views.ValuePixel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.TreeMap;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public class LinePane extends LineBasePane {
	boolean readyToPaint = false;
	boolean drawFromScratch = true;

	// ======================================================================
	// Data figure class
	// ======================================================================
	protected class DataFigure extends GraphPane.DataFigure {
		Image dataFigureImage = null;
		GC gc = null;
		Graphics graphics;

		private void switchImage() {
			Rectangle clientArea = this.getClientArea();
			Rectangle area = getValueClientArea(new Rectangle());
			org.eclipse.swt.graphics.Rectangle swtClientArea = new org.eclipse.swt.graphics.Rectangle(0, 0, area.right(),
					clientArea.bottom() + area.height);
			drawBackground(this.graphics, swtClientArea);
			boolean scheduleIt = true;
			if (drawingJob != null)
				if (drawingJob.getState() == Job.RUNNING) {
					drawingJob.cancel();
					drawingJob.cancelMonitor();

					if (drawingJob.progressMonitor != null) {
						// Repeats the cancel request until the monitor reports it. A new job is
						// scheduled only after the running one has been told to stop.
						while (!drawingJob.progressMonitor.isCanceled() && drawingJob.progressMonitor != null) {
							drawingJob.cancelMonitor();
						}
					}
				} else if (drawingJob.getState() == Job.WAITING)
					scheduleIt = false;
			if (scheduleIt) {
				drawingJob = new DrawingJob("Drawing " + getProp().getTitle());
				drawingJob.setSwtClientArea(swtClientArea);
				drawingJob.schedule();
			}

		}

		DrawingJob drawingJob = null;

		class DrawingJob extends Job {
			public DrawingJob(String name) {
				super("");
				setUser(false);
				setPriority(Job.LONG);
			}

			org.eclipse.swt.graphics.Rectangle swtClientArea = null;
			IProgressMonitor progressMonitor = null;

			void setSwtClientArea(org.eclipse.swt.graphics.Rectangle swtClientArea) {
				this.swtClientArea = swtClientArea;
			}

			void cancelMonitor() {
				if (progressMonitor == null)
					return;
				progressMonitor.setCanceled(true);
				drawFromScratch = true;
			}

			protected void canceling() {
				if (progressMonitor == null)
					return;
				// Called by Job.cancel. It also flags the monitor and forces the next draw to
				// start from scratch.
				progressMonitor.setCanceled(true);
				drawFromScratch = true;
			}

			boolean imageReady = true;
			long lastTimeStamp = System.currentTimeMillis();
			long firstTimeStamp = System.currentTimeMillis();

			public void drawPartial() {
				if (progressMonitor == null || progressMonitor.isCanceled())
					return;
				long currentTimeStamp = System.currentTimeMillis();
				// Partial repaints start only after the refresh period has passed since the job
				// began. After that, there is at most one every 100 ms.
				if (currentTimeStamp - firstTimeStamp < getProp().getRefreshPeriod())
					return;
				if ((currentTimeStamp - lastTimeStamp) < 100)
					return;
				imageReady = false;
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						readyToPaint = true;
						repaint();
						imageReady = true;
						lastTimeStamp = System.currentTimeMillis();
					}
				});

			}

			int i = 0;

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				progressMonitor = monitor;
				int factor = 1;
				// Total work is the number of items in the visible range, so drawing code can
				// report one unit per item.
				monitor.beginTask("started", (itemStartEnd[1] - itemStartEnd[0]) * factor);
				if (dataFigureImage != null) {
					// The previous image is queued rather than disposed here, because the UI
					// thread may still be painting from it.
					imagesToDispose.addLast(new ImageInfo(dataFigureImage, gc));
					// At most three superseded images are kept. The oldest is disposed only once
					// it is over 1500 ms old, since a queued repaint may still be using it.
					// Entries are appended in time order, so the loop stops at the first one that
					// is too young.
					while (imagesToDispose.size() > 3) {
						ImageInfo imageInfo = imagesToDispose.getFirst();
						if (imageInfo.timestamp < (System.currentTimeMillis() - 1500)) {
							try {
								imageInfo = imagesToDispose.removeFirst();
								imageInfo.image.dispose();
								imageInfo.gc.dispose();
								imageInfo = null;
							} catch (Exception e) {
							}
						} else
							break;
					}
				}
				dataFigureImage = new Image(Display.getDefault(), swtClientArea.width, swtClientArea.height);
				gc = new GC(dataFigureImage);
				DataFigure.this.drawImage(gc, swtClientArea, progressMonitor);
				drawFromScratch = true;
				if (monitor.isCanceled()) {
					progressMonitor.setCanceled(true);
					return Status.CANCEL_STATUS;
				}
				drawFromScratch = true;
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						readyToPaint = true;
						// The repaint is skipped when the figure is not on screen. readyToPaint is
						// still set.
						if (DataFigure.this.isShowing())
							repaint();
						drawFromScratch = true;
					}
				});
				return Status.OK_STATUS;
			}
		}

		LinkedList<ImageInfo> imagesToDispose = new LinkedList<ImageInfo>();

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

		private void drawBackground(Graphics graphics, org.eclipse.swt.graphics.Rectangle swtClientArea) {
			if (!getProp().isDualColorBackGround())
				return;
			// Stripes are painted only when a full redraw is pending, not during incremental data
			// drawing.
			if (!drawFromScratch)
				return;
			Color backGround = getProp().getBackgroundColor();
			boolean b = true;
			int spacing = 20;
			// Bands are 20 px high and alternate, starting with the shaded colour. For a height of
			// 50, bands start at y = 0 (shaded), 20 (plain) and 40 (shaded).
			for (int y = 0; y < swtClientArea.height; y += spacing) {
				if (b)
					graphics.setBackgroundColor(getProp().getBackgroundShaded());
				else
					graphics.setBackgroundColor(backGround);
				b = !b;
				graphics.fillRectangle(swtClientArea.x, y, swtClientArea.width, spacing);
			}
			graphics.setBackgroundColor(backGround);
			// Replaces dataFigureImage with a striped image of the same size.
			dataFigureImage = new Image(Display.getDefault(), swtClientArea.width, swtClientArea.height);
			GC gc = new GC(dataFigureImage);
			b = true;
			for (int y = 0; y < swtClientArea.height; y += spacing) {
				if (b)
					gc.setBackground(getProp().getBackgroundShaded());
				else
					gc.setBackground(backGround);
				b = !b;
				gc.fillRectangle(swtClientArea.x, y, swtClientArea.width, spacing);
			}
			gc.dispose();

		}

		private void drawImage(GC graphics, org.eclipse.swt.graphics.Rectangle swtClientArea, IProgressMonitor monitor) {
			LineProp prop = getProp();
			// Assumes the first axes' X range is a TimeSeqRange. It fills itemStartEnd with the
			// visible item index range.
			TimeSeqRange xRange = (TimeSeqRange) ((AxesProp) getProp().getAxesProps().get(0)).getXAxis().getRange();
			xRange.getItemStartEnd(itemStartEnd);
			AbstractDataProvider dataProvider = getDataProvider();
			updateAutoRange(dataProvider, false);
			Rectangle clientArea = getClientArea();
			Color backGround = getProp().getBackgroundColor();
			// A later run may dispose this GC through the disposal queue while drawing is still
			// under way. For that reason the GC is checked again before each use in the drawing
			// methods.
			if (graphics == null || graphics.isDisposed())
				return;
			graphics.setBackground(backGround);
			if (getProp().isDualColorBackGround()) {
				boolean b = true;
				int spacing = 20;
				for (int y = 0; y < swtClientArea.height; y += spacing) {
					if (graphics == null || graphics.isDisposed())
						return;
					if (b)
						graphics.setBackground(getProp().getBackgroundShaded());
					else
						graphics.setBackground(backGround);
					b = !b;
					if (graphics == null || graphics.isDisposed())
						return;
					graphics.fillRectangle(swtClientArea.x, y, swtClientArea.width, spacing);
				}
			} else {
				if (graphics == null || graphics.isDisposed())
					return;
				graphics.fillRectangle(swtClientArea.x, 0, swtClientArea.width, swtClientArea.height);
			}
			drawGrid(graphics, clientArea);
			if (prop.colorScheme.size() != 0) {
				if (prop.getColorFieldName().length() == 0) {
					drawBackgroundY(graphics, clientArea, prop);
				} else {
					drawBackgroundX(graphics, dataProvider, clientArea, prop);
				}
			} else if (prop.getColorFieldName().length() != 0)
				drawBackgroundColor(graphics, dataProvider, clientArea, prop, monitor);
			// drawFromScratch stays false only while data lines are drawn. In that window
			// drawBackground skips repainting the stripes.
			drawFromScratch = false;
			drawInputData(graphics, dataProvider, clientArea, prop, monitor);
			drawFromScratch = true;
			monitor.done();
		}

		private void drawBackgroundY(GC graphics, Rectangle area, LineProp prop) {
			TreeMap<Double, RGB> keys = new TreeMap<Double, RGB>();
			for (String key : prop.colorScheme.keySet()) {
				// Every colorScheme key must parse as a number. The TreeMap then orders the bands
				// by ascending value.
				Double dkey = Double.valueOf(key);
				RGB rgbVal = prop.colorScheme.get(key);
				keys.put(dkey, rgbVal);
			}

			ValuePixel _yValPixelHelper = new ValuePixel();
			// y
			AxisProp yap = prop.axesProps.get(0).getYAxis();
			Range yRange = yap.getRange();
			_yValPixelHelper.setEnds(yRange.getCurrent(), yRange.getCurrent() + yRange.getExtent(), area.y,
					area.bottom(), yRange.getIncreasing(), yap.getScale());
			int pixelStart = (int) _yValPixelHelper.getPixelStart();
			// remove all values strictly less than start pixel
			while (!keys.isEmpty() && keys.firstKey() < pixelStart) {
				keys.remove(keys.firstKey());
			}
			double fromPixel = area.bottom(), toPixel;
			// Each band runs from the previous pixel, starting at the bottom, up to the pixel of
			// the key, in that key's colour.
			for (double key : keys.keySet()) {
				toPixel = _yValPixelHelper.valueToPixel(key);
				if (graphics == null || graphics.isDisposed())
					return;

				RGB rgbVal = keys.get(key);
				Color color = new Color(null, rgbVal);
				graphics.setBackground(color);
				graphics.fillRectangle(0, (int) toPixel, area.right(), (int) fromPixel - (int) toPixel);
				fromPixel = toPixel;
			}
			if (graphics == null || graphics.isDisposed())
				return;
			// The area above the last key keeps the colour last set. With no keys left, it uses
			// whatever background the GC already holds.
			graphics.fillRectangle(0, 0, area.right(), (int) fromPixel);
		}

		public class BackgroundInfo {
			double index;
			int fromPixel, toPixel;
			RGB rgb;
			String name;

			public String toString() {
				return index + ":" + fromPixel + "->" + toPixel + "\t" + rgb + "\t" + name;
			}
		}

		BackgroundInfo[] backgrounds;

		private void drawBackgroundColor(GC graphics, AbstractDataProvider dataProvider, Rectangle area, LineProp prop,
				IProgressMonitor monitor) {
			if (monitor.isCanceled())
				return;
			if (graphics == null || graphics.isDisposed())
				return;
			int xFieldIndex = prop.getXFieldIndex();
			if (!AbstractDataProvider.isDefinedFieldIndex(xFieldIndex))
				return;
			int colorFieldIndex = prop.getColorFieldIndex();
			if (!AbstractDataProvider.isDefinedFieldIndex(colorFieldIndex))
				return;
			ArrayList<BackgroundInfo> backgroundInfos = new ArrayList<BackgroundInfo>();
			int start = itemStartEnd[0];
			int end = itemStartEnd[1];
			// An empty visible range draws no bands.
			if (start == end)
				return;
			// Widens the range by one item on each side, within bounds, so bands reach past the
			// visible edges.
			if (start > 0)
				start--;
			if (end < dataProvider.getItemCount(input))
				end++;
			int fromPixel = (int) xValPixelHelper.valueToPixel(dataProvider.getValue(input, start, xFieldIndex)), toPixel;
			String key = dataProvider.getDataField(input, start, colorFieldIndex).toString();
			// fill structures with color properties
			ArrayList<ColorProperty> colorProperties = prop.getColorProperties();
			HashMap<String, RGB> colorsByName = new HashMap<String, RGB>();
			ArrayList<RGB> usedColors = new ArrayList<RGB>();
			for (ColorProperty colorProperty : colorProperties) {
				if (monitor.isCanceled())
					return;
				colorsByName.put(colorProperty.name, colorProperty.rgb);
				usedColors.add(colorProperty.rgb);
			}
			if (graphics == null || graphics.isDisposed())
				return;
			ArrayList<BackgroundInfo> toAssign = new ArrayList<BackgroundInfo>();
			for (int i = start + 1; i < end; i++) {
				if (monitor.isCanceled())
					return;
				Object o;
				try {
					o = dataProvider.getDataField(input, i, colorFieldIndex);
					// Items with a null or unreadable colour field are skipped, so the current
					// band keeps extending.
					if (o == null)
						continue;
				} catch (Exception e) {
					continue;
				}
				String currentKey = o.toString();
				if (currentKey.equals(key))
					continue;
				toPixel = (int) xValPixelHelper.valueToPixel(dataProvider.getValue(input, i, xFieldIndex));
				BackgroundInfo backgroundInfo = new BackgroundInfo();
				backgroundInfo.index = dataProvider.getValue(input, i, xFieldIndex);
				backgroundInfo.fromPixel = fromPixel;
				backgroundInfo.toPixel = toPixel;
				backgroundInfo.name = key;
				if (colorsByName.containsKey(key))
					backgroundInfo.rgb = colorsByName.get(key);
				else {
					toAssign.add(backgroundInfo);
					// A null placeholder makes a repeated unknown name get queued for a colour
					// only once.
					colorsByName.put(key, null);
				}
				backgroundInfos.add(backgroundInfo);
				fromPixel = toPixel;
				key = currentKey;
			}
			BackgroundInfo backgroundInfo = new BackgroundInfo();
			// With no key change in range, the single band starts at pixel 0. Otherwise it starts
			// at the last change. Either way it ends at the right edge.
			backgroundInfo.fromPixel = backgroundInfos.size() == 0 ? 0 : fromPixel;
			backgroundInfo.toPixel = (int) area.right();
			backgroundInfo.name = key;
			if (colorsByName.containsKey(key)) {
				backgroundInfo.rgb = colorsByName.get(key);
			} else {
				toAssign.add(backgroundInfo);
				colorsByName.put(key, null);
			}
			backgroundInfos.add(backgroundInfo);
			// now assign colors
			if (graphics == null || graphics.isDisposed())
				return;
			int n = toAssign.size();
			if (n > 0) {
				// Picks n new colours distinct from those already used. They are stored back into
				// the properties, so later redraws reuse them.
				ArrayList<RGB> newColors = Utils.FindNBestColors(prop.getForegroundRGB(), prop.getBackgroundRGB(), n,
						usedColors);
				for (int i = 0; i < n; i++) {
					ColorProperty colorProperty = new ColorProperty();
					colorProperty.name = toAssign.get(i).name;
					colorProperty.rgb = newColors.get(i);
					toAssign.get(i).rgb = newColors.get(i);
					colorsByName.put(toAssign.get(i).name, newColors.get(i));
					colorProperties.add(colorProperty);
				}
				if (monitor.isCanceled())
					return;
				getProp().setColorProperties(colorProperties);
			}
			if (graphics == null || graphics.isDisposed())
				return;
			if (monitor.isCanceled())
				return;
			int alpha = graphics.getAlpha();
			org.eclipse.swt.graphics.Color color = graphics.getBackground();
			// Bands are drawn at alpha 30 so the grid shows through. The previous alpha and
			// background are restored afterwards.
			graphics.setAlpha(30);
			for (BackgroundInfo backgroundInfo1 : backgroundInfos) {
				if (monitor.isCanceled())
					return;
				// Fills in colours for bands that were created before their name got a colour.
				backgroundInfo1.rgb = colorsByName.get(backgroundInfo1.name);
				if (graphics == null || graphics.isDisposed())
					return;
				graphics.setBackground(new org.eclipse.swt.graphics.Color(null, backgroundInfo1.rgb));
				graphics.fillRectangle(backgroundInfo1.fromPixel, 0, backgroundInfo1.toPixel - backgroundInfo1.fromPixel,
						area.height);
			}
			if (graphics == null || graphics.isDisposed())
				return;
			graphics.setAlpha(alpha);
			graphics.setBackground(color);
			// Keeps the bands for later use by other members of the figure.
			backgrounds = backgroundInfos.toArray(new BackgroundInfo[backgroundInfos.size()]);
		}

		private void drawBackgroundX(GC graphics, AbstractDataProvider dataProvider, Rectangle area, LineProp prop) {
			int xFieldIndex = prop.getXFieldIndex();
			if (!AbstractDataProvider.isDefinedFieldIndex(xFieldIndex))
				return;
			int colorFieldIndex = prop.getColorFieldIndex();
			if (!AbstractDataProvider.isDefinedFieldIndex(colorFieldIndex))
				return;
			int start = itemStartEnd[0];
			int end = itemStartEnd[1];
			int fromPixel = 0, toPixel;
			String key = "";
			// Only when start is at least 2 does the preceding item's label set the first band's
			// colour.
			if (start - 1 > 0) {
				key = dataProvider.getLabel(input, start - 1, colorFieldIndex);
				if (graphics == null || graphics.isDisposed())
					return;
				// Every label must have a colorScheme entry. Otherwise a null RGB reaches the
				// Color constructor, which SWT rejects.
				graphics.setBackground(new Color(null, prop.colorScheme.get(key)));
			}
			for (int i = start; i < end; i++) {
				double x = dataProvider.getValue(input, i, xFieldIndex);
				toPixel = (int) xValPixelHelper.valueToPixel(x);
				if (graphics == null || graphics.isDisposed())
					return;
				// Fills from the previous item's pixel to this one in the previous label's colour,
				// then switches to this item's colour.
				graphics.fillRectangle(fromPixel, 0, toPixel - fromPixel, area.height);
				key = dataProvider.getLabel(input, i, colorFieldIndex);
				if (graphics == null || graphics.isDisposed())
					return;
				graphics.setBackground(new Color(null, prop.colorScheme.get(key)));
				fromPixel = toPixel;
			}
			if (graphics == null || graphics.isDisposed())
				return;
			graphics.fillRectangle(fromPixel, 0, area.right() - fromPixel, area.height);

		}

	}

}
