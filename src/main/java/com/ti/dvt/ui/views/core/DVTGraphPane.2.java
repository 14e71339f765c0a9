package com.ti.dvt.ui.views.core;
import com.ti.dvt.ui.views.AbstractDataProvider;
import java.util.ArrayList;
import java.util.LinkedList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public class DVTGraphPane extends GraphPane
{

	/**********************************************************************************8******
	 * spacing between fields
	 ***********************************************************************************/
	protected int fieldSpacing = 4;

	/************************************************************************************
	 * flag to determine whether a entire drawing needs to be generated
	 ***********************************************************************************/
	boolean drawFromScratch = true; // by default after instantiation full drawing is needed

	/************************************************************************************
	 * flag to determine if the pane is ready to paint
	 ***********************************************************************************/
	boolean readyToPaint = false; // by default it's not

	/*****************************************************************************************
	 * Figure for the center - all data is painted here
	 ****************************************************************************************/
	protected class DataFigure extends GraphPane.DataFigure
	{
		/*************************************************************************************
		 * Off-screen image used for dual buffering
		 *************************************************************************************/
		Image dataFigureImage = null;

		/*************************************************************************************
		 * GC associated with the off-screen image
		 *************************************************************************************/
		GC gc = null;

		/************************************************************************************
		 * The graphics for the actual drawing
		 ************************************************************************************/
		Graphics graphics;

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
				// The name argument is ignored. This is a system job at long-running priority, so
				// it is not shown to the user.
				super("");
				setUser(false);
				setPriority(Job.LONG);
			}

			org.eclipse.swt.graphics.Rectangle swtClientArea = null;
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
				// This does nothing if the job has never run, since progressMonitor is null until
				// then. Otherwise it marks the monitor cancelled and forces a full redraw next
				// time, the same as canceling.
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

				// No partial repaint happens until the refresh period has passed since
				// firstTimeStamp. firstTimeStamp is set when the job object is built. For example,
				// with a 500 ms period, calls in the first 500 ms after construction do nothing.
				if (currentTimeStamp - firstTimeStamp < getProp().getRefreshPeriod())
				{
					return;
				}

				// Partial repaints are spaced at least 10 ms apart. lastTimeStamp is updated only
				// when the posted runnable runs, so calls made before then can each post another
				// runnable.
				if (currentTimeStamp - lastTimeStamp < 10)
				{
					return;
				}

				Display.getDefault().asyncExec(new Runnable()
				{
					@Override
					public void run()
					{
						// The monitor may have been cancelled between posting and running, so it
						// is checked again on the UI thread.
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
					// Total work is the item span, itemStartEnd[1] minus itemStartEnd[0].
					monitor.beginTask("started", itemStartEnd[1] - itemStartEnd[0]);

					// keeps the previous offscreen images for a short while before disposing them
					if (dataFigureImage != null)
					{
						// The retired image is queued rather than disposed at once. Its timestamp
						// is taken here, when it is replaced, not when it was created.
						imagesToDispose.addLast(new ImageInfo(dataFigureImage, gc));
						// Disposal only starts once more than 3 images are queued, and it stops at
						// the first one retired less than 1500 ms ago. If images are replaced
						// quickly, the queue can grow past 3. For example, with 5 queued and the
						// oldest retired 1000 ms ago, nothing is disposed.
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

					// swtClientArea must be set through setSwtClientArea before the job runs. SWT
					// rejects an image whose width or height is zero.
					dataFigureImage = new Image(Display.getDefault(), swtClientArea.width, swtClientArea.height);
					gc = new GC(dataFigureImage);
					drawImage(gc, swtClientArea, progressMonitor);

					drawFromScratch = true;

					// Cancellation is checked only after drawImage returns. By then the new,
					// possibly partial image has already replaced the old one, but no repaint is
					// scheduled and readyToPaint is left unchanged.
					if (monitor.isCanceled())
					{
						progressMonitor.setCanceled(true);
						return Status.CANCEL_STATUS;
					}

					// The repaint is posted to the UI thread, because this job runs in the
					// background. The repaint is skipped while the figure is not showing, but
					// readyToPaint is still set.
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
		};

		class ImageInfo
		{
			Image image;
			Long timestamp;
			GC gc;

			ImageInfo(Image image, GC gc)
			{
				this.image = image;
				timestamp = System.currentTimeMillis();
				this.gc = gc;
			}
		}

		LinkedList<ImageInfo> imagesToDispose = new LinkedList<DVTGraphPane.DataFigure.ImageInfo>();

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
			// Each disposed-GC check returns early, leaving the image partly drawn. monitor.done
			// is not called on that path.
			if (graphics == null || graphics.isDisposed())
			{
				return;
			}

			graphics.setBackground(backGround);
			if (prop.isDualColorBackGround())
			{
				boolean alternate = true;

				// Example: with a minor state step of 16, spacing is 20. The base colour fills 0
				// to 19. Stripes then start at y=5, 25, 45 and so on, alternating shaded and base,
				// with the first stripe shaded.
				int spacing = getStateStepMinorSize() + fieldSpacing;

				graphics.fillRectangle(swtClientArea.x, 0, swtClientArea.width, spacing);

				// Stripes begin at 5 and overlap the first band, so rows 5 to 19 end up shaded.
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

			// The list is cleared on every redraw, even when no states are drawn afterwards.
			firstStates.clear();

			if (monitor.isCanceled())
			{
				return;
			}

			// ///////////////////////////////
			// Draw states for state input //
			// ///////////////////////////////

			AbstractDataProvider dataProvider = getDataProvider();

			// States are drawn only when the provider supports the input and the x field index is
			// defined. Otherwise only the background and grid are painted.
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
			// "No Grid" returns before any colour is created or anything is drawn.
			if (prop.getGridOption().equals("No Grid"))
			{
				return;
			} // no grid - exit method
			ArrayList<AxesProp> apList = prop.getAxesProps();
			RGB gridRGB = prop.getGridColor();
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
				// Each pass writes the automatic setting into axis f and then draws the grid for
				// all axes. On pass f, axes after f still hold their previous setting.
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
			// yMax is the larger of the bottom edge of the first vertical axis figure and the Y
			// scroll maximum.
			int yMax = fig.getBounds().y+fig.getBounds().height;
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
						// Custom grid lines are faint (alpha 40). The reference line uses 125 and
						// labelled ticks use 120.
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
				// gridXStartPoint is 0 here. With an interval of 10, lines fall at 10, 20 and so
				// on below the right end, so no line is drawn at 0 or at negative values.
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
					// This refreshes labelText and tickPos. tickPos is read at every index of
					// labelText.
					fig.prepareLabels(-1, -1);
					String[] text = fig.labelText;
					if (text != null)
					{
						boolean minor = "Minor".equals(ap.getShowGridLines());
						for (int i = 0; i < text.length; i++)
						{
							double xp = fig.tickPos[i]; // xPixel for grid
							// Ticks that are NaN, or within one pixel of area.x or area.width, are
							// skipped. For example, with x=0 and width=400, only ticks between 1
							// and 399 exclusive are drawn.
							if (!Double.isNaN(xp) && !(xp <= area.x + 1) && !(xp >= area.width - 1))
							{
								if (graphics == null || graphics.isDisposed())
								{
									return;
								}
								// Labelled ticks are always drawn, at alpha 120. Unlabelled ticks
								// are drawn only in "Minor" mode, at alpha 40.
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
			// The alpha is left at 125 on return. Each later line in drawGrid sets its own alpha.
			graphics.setAlpha(125);
			graphics.setForeground(ColorConstants.red);
			graphics.drawLine(xPixelStart, 0, xPixelStart, yMax); // draw from top (y=0) to bottom (y = ymax)
			graphics.setForeground(currentColor); // change back to original forground color
			return xPixelStart;
		}
		
		
	}
}
