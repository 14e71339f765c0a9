package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.IRecordSelected;
import com.ti.dvt.ui.views.IMarkerContributor;
import com.ti.dvt.ui.views.IMarkerService;
import com.ti.dvt.ui.views.IPane;
import com.ti.dvt.ui.views.Marker;
import com.ti.dvt.ui.views.ValuePixel;
import com.ti.dvt.ui.views.bookmarks.BookMarkContributor;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FigureListener;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.draw2d.MouseMotionListener;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ScrollBar;

/*
 *  This class provides a number of services to subscribed MarkerContributors.
 *  1) Provides a common MouseListener/MouseMotionListener framework.
 *  	Mouse listeners are notified via a connect method when the MarkerService
 *  	connects to a pane
 *  2) From the notified listeners, requests coordinate conversions
 *  3) Requests access to the MarkerContributor database (list of contributors)
 */
public class MarkerService implements IMarkerService

{

	private IPane pane;
	private Control targetControl;
	private Figure targetFigure;
	private Range horzRange;
	private Range vertRange;
	private Rectangle boundary;
	private GraphPane.LegendFigure legendFigure;
	private Point clickPixel;

	// hold all of our MarkerContributors.
	// <note> the order here is important. Here is where the priority of the mouse
	// listeners is set</note>
	ArrayList<IMarkerContributor> markerContributors = new ArrayList<IMarkerContributor>();
	CursorContributor cursor = new CursorContributor();

	private IMarkerContent markerContent = null;
	public final static int hotSpotSize = 2;
	private IMarkerContributor currentContributor = null;
	private ScrollBar vertScrollBar;

	/*
	 * Constructor, instantiate any contributors we need (for now, markers)
	 */
	public MarkerService()
	{
		markerContributors.add(cursor);
		markerContributors.add(new MarkerContributor());
		markerContributors.add(new BookMarkContributor());
	}

	public void connect(final IPane p, Control tgtControl, Figure target, GraphPane.LegendFigure legend, Range horizontal, Range vertical,
			ScrollBar verticalScrollBar)
	{
		// make sure we have the right parameters
		if ((p == null) || (target == null) || (horizontal == null) || (verticalScrollBar == null))
			return;

		// is this a reconnect request?
		if ((this.pane == p) && (this.targetControl == tgtControl) && (this.targetFigure == target) && (this.legendFigure == legend)
				&& (this.horzRange == horizontal) && (this.vertRange == vertical) && (this.vertScrollBar == verticalScrollBar))
			return;

		// Tears down any earlier connection before taking the new one, so listeners are never left
		// on an old figure and contributors are never connected twice.
		disconnect();

		this.vertScrollBar = verticalScrollBar;
		this.pane = p;
		this.targetControl = tgtControl;
		this.targetFigure = target;
		this.horzRange = horizontal;
		this.vertRange = vertical;

		// The boundary starts empty and is only filled when the figure reports a move, so pixel
		// and value conversions before that see a zero-size area.
		this.boundary = new Rectangle();

		// assign our listeners to the target Figure
		this.legendFigure = legend;
		// adjust the markers movement and insert adjustments
		this.targetFigure.addMouseListener(this.mouseListener);
		this.targetFigure.addMouseMotionListener(this.mouseMotionListener);

		// connect all of our marker contributors to the MarkerService
		for (int i = 0; i < this.markerContributors.size(); i++)
		{
			// Contributors are connected only after the fields above are set, because a
			// contributor may query the target figure, ranges or scroll bar while connecting.
			markerContributors.get(i).connect(this);
		}

		// and finally our trigger for repaint work
		this.targetFigure.addFigureListener(figureListener);
	}

	/**
	 * Safe to call repeatedly: once the pane, control and figure are all null there is nothing to
	 * detach and it returns early.
	 */
	public void disconnect()
	{
		// sainity
		if ((this.pane == null) && (this.targetControl == null) && (this.targetFigure == null))
			return;

		// disconnect from the target figure
		this.targetFigure.removeMouseListener(this.mouseListener);
		this.targetFigure.removeMouseMotionListener(mouseMotionListener);
		this.targetFigure.removeFigureListener(this.figureListener);

		// and then from all of our marker contributors
		for (int i = 0; i < this.markerContributors.size(); i++)
		{
			// Each contributor is disconnected while the service fields are still set, so a
			// contributor can still reach the figure during its own teardown.
			this.markerContributors.get(i).disconnect();
		}

		// reset our fields
		this.legendFigure = null;
		this.boundary = null;
		this.horzRange = null;
		this.targetFigure = null;
		this.targetControl = null;
		this.pane = null;
		this.vertScrollBar = null;
		this.vertRange = null;
	}

	private MouseListener mouseListener = new MouseListener.Stub()
	{

		@Override
		public void mousePressed(MouseEvent me)
		{
			/*
			 * store the click point and convert it to values for the contributors
			 */
			MarkerService.this.clickPixel = me.getLocation();
			// Converted once here and handed to every contributor, so all of them see the same
			// value for this press.
			double xValue = toXValue(me.x);
			double yValue = toYValue(me.y);

			for (int i = 0; i < MarkerService.this.markerContributors.size(); i++)
			{
				MarkerService.this.markerContributors.get(i).handleMousePressed(me, xValue, yValue);
				// List order is priority: the first contributor that consumes the event stops the
				// rest, so the cursor, added first, wins over markers and bookmarks.
				if (me.isConsumed())
				{
					break;
				}
			}

		}

		@Override
		public void mouseReleased(MouseEvent me)
		{
			for (int i = 0; i < MarkerService.this.markerContributors.size(); i++)
			{
				MarkerService.this.markerContributors.get(i).handleMouseReleased(me);
				if (me.isConsumed())
				{
					break;
				}
			}

			// The click point is only valid between press and release; getClickPoint returns null
			// outside a press.
			MarkerService.this.clickPixel = null;
		}

		@Override
		public void mouseDoubleClicked(MouseEvent me)
		{

			for (int i = 0; i < MarkerService.this.markerContributors.size(); i++)
			{
				MarkerService.this.markerContributors.get(i).handleMouseDoubleClicked(me);
				if (me.isConsumed())
				{
					break;
				}
			}

		}

	};

	private MouseMotionListener mouseMotionListener = new MouseMotionListener.Stub()
	{

		@Override
		public void mouseDragged(MouseEvent me)
		{
			// here is one case where we really do need to only notify one of the
			// contributors. Right now, since we don't know the scroll direction
			// then we don't know if it is along the horizontal or if it is
			// along the vertical, so we have to cycle through them all.
			for (int i = 0; i < MarkerService.this.markerContributors.size(); i++)
			{
				MarkerService.this.markerContributors.get(i).handleMouseDragged(me);
				if (me.isConsumed())
				{
					break;
				}
			}
		}

		@Override
		public void mouseMoved(MouseEvent me)
		{
			// Only the contributor marked current receives moves, and the tool tip is refreshed
			// only then; with none set, plain moves do nothing.
			IMarkerContributor c = getCurrentContributor();
			if (c != null)
			{
				c.handleMouseMoved(me);
				updateToolTip(getToolTipText(me.x, me.y));
			}

		}
	};

	private FigureListener figureListener = new FigureListener()
	{

		public void figureMoved(IFigure source)
		{
			// The cursor copies the figure's client area into the shared boundary rectangle in
			// place, so every conversion that reads the boundary picks up the new size.
			cursor.redrawCursorFigure(source);
		}

	};

	void registerContributor(IMarkerContributor contributor)
	{
		markerContributors.add(contributor);
		// A contributor added while connected is connected straight away; one added while
		// disconnected waits for the next connect.
		if (this.pane != null)
		{
			contributor.connect(this);
		}
	}

	void unregisterContributor(IMarkerContributor contributor)
	{
		// Disconnected before removal so it can still reach the service while letting go.
		contributor.disconnect();
		markerContributors.remove(contributor);
	}

	@Override
	public IMarkerContributor getMarkerContributor(Object markerType)
	{
		IMarkerContributor m;
		for (int i = 0; i < markerContributors.size(); i++)
		{
			m = (IMarkerContributor) markerContributors.get(i);
			// Returns the first contributor whose type matches, so with duplicates the one earlier
			// in priority order wins.
			if (m.getMarkerType().equals(markerType))
			{
				return (IMarkerContributor) m;
			}
		}
		return null;
	}

	IMarkerContent getMarkerContent()
	{
		return this.markerContent;
	}

	public IPane getTargetPane()
	{
		return pane;
	}

	public ScrollBar getVerticalScrollBar()
	{
		return vertScrollBar;
	}

	public Figure getTargetFigure()
	{
		return this.targetFigure;
	}

	public Rectangle getTargetArea()
	{
		return this.boundary;
	}

	public GraphPane.LegendFigure getLegendFigure()
	{
		return legendFigure;
	}

	public void setMarkerContent(IMarkerContent provider)
	{
		this.markerContent = provider;
	}

	public void setSelection(double v)
	{
		// The selection is always placed on the cursor as marker "1"; a NaN y position makes it a
		// vertical line tied to x only.
		this.cursor.addMarker("1", v, Double.NaN);
	}

	/*
	 * this method fires notification to the referenced pane informing it
	 * that the user has selected a new value. This call is normally notified
	 * if the active cursor moves
	 */
	void fireSelectionChange(double selVal)
	{
		// let's set a guard. Right now the function below only works with the
		// graph pane, so, if we're not a graph pane, don't drop through
		if (!(pane instanceof GraphPane)) { return; }

		// Source tracking runs before the pane is told of the range change, so record-selection
		// extensions are notified first.
		viewSourceCode(selVal);
		((GraphPane) pane).notifyRangeChange(new PropertyChangeEvent(this, "rangeChange", null, new RangeChange(Double.NaN, Double.NaN, selVal)));
	}

	/**
	 * This method searches for the data item that best matches this selection
	 * and then collects all of the required information to tell the system
	 * it should synch with this value.
	 */
	public void viewSourceCode(double selVal)
	{
		GraphPane graphPane = (GraphPane) pane;
		PaneProp paneProp = (PaneProp) graphPane.getProp();
		// if we are not source tracking, or there is no registered RecordSelected... Let's bail
		if (paneProp.getSourceTracking() == false)
			return;
		if (graphPane.getRecordSelectionExtensions().length <= 0) { return; }

		// get the item at the selected value
		int[] itemStartEnd;
		int item;
		itemStartEnd = new int[2];

		// Stays -1 when the property is neither graph type; the item range then stays 0..0.
		int xFieldIndex = -1;
		// The XField is different for the two graph-types...
		if (paneProp instanceof DVTGraphProperty)
		{
			((DVTGraphProperty) paneProp).getXRange().getItemStartEnd(itemStartEnd);
			xFieldIndex = ((DVTGraphProperty) paneProp).getXFieldIndex();
		} else if (paneProp instanceof LineBaseProp)
		{
			((LineBaseProp) paneProp).getXRange().getItemStartEnd(itemStartEnd);
			xFieldIndex = ((LineBaseProp) paneProp).getXFieldIndex();
		}

		// -- For Data-Item Located Information
		item = graphPane.getDataProvider().findItem(graphPane.getInput(), itemStartEnd[0], itemStartEnd[1], xFieldIndex, selVal);
		if (item < 0)
		{
			// the above routine will find the slot of a missing value as
			// being between the one above and the one below
			item = -item - 1;
			item = graphPane.getDataProvider().findValidItem(graphPane.getInput(), itemStartEnd[0], item, item, -1, xFieldIndex);
			// The search may step below the first item of the range; the result is clamped back to
			// the range start.
			if (item < itemStartEnd[0]) item = itemStartEnd[0];
		}

		// -- Collect the information needed by the record-selection extensions --
		Object symbolOrAddress = null;
		if (paneProp.getSymbolFieldName().length() > 0)
		{
			int index = graphPane.getDataProvider().getFieldIndex2(graphPane.getInput(), paneProp.getSymbolFieldName());
			symbolOrAddress = graphPane.getDataProvider().getDataField(graphPane.getInput(), item, index);
		}

		// get the symbol file name, could be blank
		String symbolFileName = paneProp.getSymbolFileName();

		// now, the source file and the line number, one or the other could come from another field, if they
		// do, here is how we get them
		String sourceFileName = paneProp.getSourceFileName();
		if (sourceFileName.length() == 0 && paneProp.getSourceFieldName().length() > 0)
		{
			int index = graphPane.getDataProvider().getFieldIndex2(graphPane.getInput(), paneProp.getSourceFieldName());
			sourceFileName = graphPane.getDataProvider().getDataField(graphPane.getInput(), item, index).toString();
		}

		long lineNumber = 0;
		if (paneProp.getLineNumberFieldName().length() > 0)
		{
			int index = graphPane.getDataProvider().getFieldIndex2(graphPane.getInput(), paneProp.getLineNumberFieldName());
			lineNumber = (long) graphPane.getDataProvider().getValue(graphPane.getInput(), item, index);
		}

		// could be blank
		String cpuName = paneProp.getCpuName();
		if (cpuName.length() == 0 && paneProp.getCpuFieldName().length() > 0)
		{
			int index = graphPane.getDataProvider().getFieldIndex2(graphPane.getInput(), paneProp.getCpuFieldName());
			cpuName = graphPane.getDataProvider().getDataField(graphPane.getInput(), item, index).toString();
		}

		// -- Finally, bundle up our properties and send this off.
		for (IRecordSelected recordSelected : graphPane.getRecordSelectionExtensions())
		{
			// The selected value is truncated to a long, e.g. 12.9 becomes 12.
			recordSelected.onSelected(graphPane.getID(), item, (long) selVal, symbolOrAddress, symbolFileName, sourceFileName, lineNumber, cpuName);
		}
	}

	Point getClickPoint()
	{
		return clickPixel;
	}

	public double toXValue(int xPixel)
	{
		if (horzRange == null)
			return Double.NaN;
		else
		{
			double start = this.horzRange.getCurrent();
			double end = start + this.horzRange.getExtent();
			// The pixel span runs from boundary.x to boundary.x + width; for x = 10 and width 200
			// that is 10 to 210.
			double pixelEnd = boundary.x + boundary.width;

			double v = ValuePixel.pixelToValue(xPixel, start, end, boundary.x, pixelEnd, this.horzRange.getIncreasing());
			return v;
		}
	}

	public double toYValue(int yPixel)
	{
		if (vertRange == null)
			return Double.NaN;
		else
		{
			double start = this.vertRange.getCurrent();
			double end = start + this.vertRange.getExtent();
			double pixelEnd = boundary.y + boundary.height;

			double v = ValuePixel.pixelToValue(yPixel, start, end, boundary.y, pixelEnd, this.vertRange.getIncreasing());

			return v;
		}
	}

	public int toXPixel(double xValue)
	{
		// Without a range this returns one pixel left of the area, so the result falls outside the
		// drawing area.
		if (horzRange == null)
			return boundary.x - 1;
		else
		{
			double start = this.horzRange.getCurrent();
			double end = start + this.horzRange.getExtent();
			double pixelEnd = boundary.x + boundary.width;

			double xPixel = ValuePixel.valueToPixel(xValue, start, end, boundary.x, pixelEnd, this.horzRange.getIncreasing());
			return (int) xPixel;
		}
	}

	public int toYPixel(double yValue)
	{
		if (vertRange == null)
			return boundary.y - 1;
		else
		{
			double start = this.vertRange.getCurrent();
			double end = start + this.vertRange.getExtent();
			double pixelEnd = boundary.y + boundary.height;

			double xPixel = ValuePixel.valueToPixel(yValue, start, end, boundary.y, pixelEnd, this.vertRange.getIncreasing());
			return (int) xPixel;
		}
	}

	/*
	 * We're going to fire this up when we want to trigger a draw. It will cycle through
	 * our list of markers and call them in order. This could be bad. The graphic state
	 * beteeen calls might not be restored, we could only have one side-effect.
	 */
	void drawMarkers(Graphics graphics, Rectangle area)
	{
		for (int i = 0; i < markerContributors.size(); i++)
		{
			// note, we must reset the graphics state in case a previous contributor
			// messed things up
			graphics.restoreState();

			IMarkerContributor m = (IMarkerContributor) markerContributors.get(i);
			// we will draw the cursor contributor last, so it comes up on top of
			// any other markers
			if (m != this.cursor)
			{
				try
				{
					m.drawMarkers(graphics, area);
				} catch (Exception e)
				{
					// A failing contributor is reported and skipped so the others still draw.
					e.printStackTrace();
				}
			}
		}
		try
		{
			this.cursor.drawMarkers(graphics, area);
		} catch (Exception e)
		{

		}
	}

	/**
	 * An exact match on position returns at once; otherwise markers inside the bounds are
	 * collected into within when it is non-null. Markers with a NaN y are matched on x, all others
	 * on y.
	 */
	public static Marker findMarker(ArrayList<Marker> markers, double xPos, double yPos, double x1, double x2, double y1, double y2, ArrayList<Marker> within)
	{
		Marker m;
		for (int i = 0; i < markers.size(); i++)
		{
			m = markers.get(i);
			double dataPos;
			/**
			 * otherwise, we've set a y-value for our marker
			 * get the y-value of our marker and deterimine if our
			 * target position falls within that marker. For the horizontal marker,
			 * note that the bounds go inverse of their intuitive order
			 */
			if (Double.isNaN(m.getYPosition()))
			{
				dataPos = m.getXPosition();
				if (dataPos == xPos)
					return m;
				else if (within != null && dataPos >= x1 && dataPos <= x2)
				{
					within.add(m);
				}
			} else
			{
				dataPos = m.getYPosition();
				if (dataPos == yPos) return m;
				if (within != null)
				{
					if (dataPos >= y1 && dataPos <= y2)
					{
						within.add(m);
					} else if (dataPos <= y1 && dataPos >= y2)
					{
						within.add(m);
					}
				}
			}
		}
		return null;
	}

	/**
	 * Each marker is compared on one axis only, x when its y is NaN and y otherwise, so distances
	 * of the two kinds are mixed. Ties keep the earlier marker; an empty list gives null.
	 */
	public static Marker findNearestMarker(double xPos, double yPos, ArrayList<Marker> list)
	{
		Marker m, nearest = null;
		double dataPos;
		double min = 0;
		for (int i = 0; i < list.size(); i++)
		{
			m = list.get(i);
			/*
			 * otherwise, we've set a y-value for our marker
			 * get the y-value of our marker and deterimine if our
			 * target position falls within that marker. For the horizontal marker,
			 * note that the bounds go inverse of their intuitive order
			 */
			if (Double.isNaN(m.getYPosition()))
			{
				dataPos = m.getXPosition();
				if (nearest == null)
				{
					nearest = m;
					min = Math.abs(dataPos - xPos);
				} else
				{
					double diff = Math.abs(dataPos - xPos);
					if (diff < min)
					{
						nearest = m;
						min = diff;
					}
				}
			} else
			{
				dataPos = m.getYPosition();
				if (nearest == null)
				{
					nearest = m;
					min = Math.abs(dataPos - yPos);
				} else
				{
					double diff = Math.abs(dataPos - yPos);
					if (diff < min)
					{
						nearest = m;
						min = diff;
					}
				}
			}
		}
		return nearest;
	}

	protected ArrayList<String> getToolTipText(int mouseX, int mouseY)
	{
		IMarkerContent provider = getMarkerContent();
		if (provider != null)
		{
			return provider.getToolTipText(mouseX, mouseY);
		}
		return null;
	}

	protected void updateToolTip(ArrayList<String> message)
	{
		// A null message leaves the tool tip set to an empty string, which clears it; lines are
		// joined with newlines.
		StringBuffer sb = new StringBuffer();
		if (message != null)
		{
			for (int i = 0; i < message.size(); i++)
			{
				if (i > 0)
				{
					sb.append("\n");
				}
				sb.append((String) message.get(i));
			}
		}
		if (targetControl != null)
		{
			targetControl.setToolTipText(sb.toString());
		}
	}

	public void setCurrentContributor(IMarkerContributor contributor)
	{
		currentContributor = contributor;
	}

	public IMarkerContributor getCurrentContributor()
	{
		return currentContributor;
	}

	interface IMarkerContent
	{
		/*
		 *  work with PaneBase to update tool tip
		 */
		public ArrayList<String> getToolTipText(int mouseX, int mouseY);

		/*
		 * work with the MarkerTable to update it
		 */
		public ArrayList<String> getMarkerText();
	}

	public Range getVerticalRange()
	{
		return vertRange;
	}

	public void connectPane(IPane p)
	{
		pane = p;
	}
}
