/*
 * Provides the shared base for chart panes: an SWT vertical sash form holds a legend canvas above
 * a Draw2D root canvas, whose root figure places up to two vertical axes, up to two horizontal
 * axes and a data figure through RootLayout. Subclasses supply the legend, data and axis figures
 * and implement refresh; createControl wires these together, then builds actions, listeners and
 * the context menu. Repaints are driven by mask bits: refreshPending records which parts still
 * await work, and LegendFigure.update, GraphUpdateManager and repaintPart each clear the bits they
 * finish. The legend row height is recomputed from the legend's measured height whenever the
 * legend, the pane or the legend canvas changes, unless the user has dragged the sash. Changes to
 * graph and indicator properties become recolouring, legend toggling or masked refreshes.
 */
package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.DvtUIPlugin;
import com.ti.dvt.ui.views.AbstractDataProvider;
import com.ti.dvt.ui.views.HandlerRegistry;
import com.ti.dvt.ui.views.IDataDecorator;
import com.ti.dvt.ui.views.IEndRefresh;
import com.ti.dvt.ui.views.IGraphProp;
import com.ti.dvt.ui.views.ValuePixel;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.AbstractBorder;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.DeferredUpdateManager;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.FigureListener;
import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.FlowLayout;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.LightweightSystem;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.contexts.IContextService;

public abstract class GraphPane extends Pane {

	/**
	 * Activated as a context in createControl and also used as one of the ids the context menu is
	 * registered under.
	 */
	public static final String GRAPH_CONTEXT_ID = "com.ti.dvt.ui.view.graph";

	/**
	 * Ids of the group markers added to the toolbar and context menu; the zoom actions are
	 * appended into ZOOM_GROUP.
	 */
	protected static final String SHOW_GROUP = "show.group";
	protected static final String ZOOM_GROUP = "zoom.group";

	private GroupMarker showGroup;
	private GroupMarker zoomGroup;

	/**
	 * Zoom steps offered by the zoom drop-down action built in makeActions.
	 */
	private double[] zoomFactors = new double[] {//
	2.0, 4.0, 5.0, 10.0//
	};

	private ZoomAction zoomInAction;
	private ZoomAction zoomOutAction;
	private ZoomDropDownAction zoomDropDownAction;
	private Action refreshAction;

	protected SashForm mainSashForm;
	/**
	 * Sash weights in child order, legend first and graph second, because createLegend runs before
	 * createRootLayer; {0, 100} hides the legend row. Many paths rewrite this shared array in
	 * place and then apply it with setWeights.
	 */
	protected int[] mainSashFormWeights = new int[] { 0, 100 };

	protected Canvas rootCanvas;
	protected RootFigure rootFigure;
	FigureListener rootFigureListener;

	protected FigureCanvas legendCanvas;
	protected LegendFigure legendFigure;

	protected DataFigure dataFigure;
	protected ArrayList<AxisFigure> horzAxisFigure;
	protected ArrayList<AxisFigure> vertAxisFigure;

	protected MarkerService markerService;

	/**
	 * Bit set of parts still awaiting work, built from the *_MASK values; each part clears its own
	 * bit with &= ~mask once its work is done or known to be unneeded.
	 */
	protected volatile int refreshPending = 0;

	/**
	 * Each mask is a distinct single bit, so masks can be OR-ed together; refresh(-1) selects
	 * every part, because -1 in two's complement has all bits set.
	 */
	protected final int X_RANGE_MASK = 1;
	protected final int Y_RANGE_MASK = 2;
	protected final int LEGEND_MASK = 4;
	protected final int DATA_FIGURE_MASK = 8;
	protected final int HORZ_AXIS_MASK = 16;
	protected final int VERT_AXIS_MASK = 32;
	protected final int TITLE_FIELD_MASK = 64;

	/**
	 * Font cache filled by getSharedFont: slots 0-3 hold normal, bold, italic and bold-italic, and
	 * slots 4-7 the same styles at four fifths size. The fonts are disposed when the control is
	 * disposed.
	 */
	protected Font[] sharedFonts = new Font[8];

	protected Object input;
	/**
	 * Two-slot array that DataFigure.getItemStartEnd returns directly, so every caller sees the
	 * same array.
	 */
	protected int[] itemStartEnd = new int[2];

	/**
	 * Bottom of the root figure, recorded on each pane resize; when non-zero it replaces the
	 * canvas height as the divisor of the legend ratio.
	 */
	int rootHeight = 0;
	/**
	 * Set when the legend canvas is resized to weights that differ from the computed ones; while
	 * true, the async sizing passes keep the user's sash position. Cleared on each pane resize.
	 */
	boolean fixedSashForm = false;
	public IEndRefresh endRefreshListener = null;
	int endrefresh_pending = 0;

	public GraphPane()
	{
		super();
	}

	/**
	 * Legend drawn above the graph: an opaque, shaded figure that subclasses fill with a
	 * description label and a marker row built by the create methods here.
	 */
	public class LegendFigure extends Figure {

		protected int minHeight = -1;

		protected Label descLabel;
		protected Figure markerFigure;

		protected LegendFigure()
		{
			setBackgroundColor(getBackgroundShaded());
			setForegroundColor(getProp().getForegroundColor());
			setOpaque(true);
		}

		private Color shaded = null;

		/**
		 * Builds, once, a colour shifted by 10 on each channel from the graph background and
		 * caches it; for example a background of (255, 5, 10) gives (245, 15, 20).
		 */
		public Color getBackgroundShaded()
		{
			if (shaded != null) {
				return shaded;
			}
			Color background = getProp().getBackgroundColor();
			shaded = new Color(null,
				getShade(background.getRed()),
				getShade(background.getGreen()),
				getShade(background.getBlue()));
			return shaded;
		}

		private int getShade(final int color)
		{
			// Darkens by 10 when the result stays above 0, otherwise lightens by 10: 200 gives
			// 190, while 10 gives 20 and 0 gives 10.
			return color - 10 > 0 ? color - 10 : color + 10;
		}

		/**
		 * Builds the description label in a bold font two points larger than the shared normal
		 * font; getSharedFont must return non-null here, so the pane's control must already exist
		 * and be live.
		 */
		protected Label createDescriptionFigure()
		{
			descLabel = new Label();

			Font fnt = getSharedFont(SWT.NORMAL);
			FontData fontData = fnt.getFontData()[0];
			fontData.setStyle(SWT.BOLD);
			fontData.setHeight(fontData.getHeight() + 2);

			Font bigFont = new Font(null, fontData);

			descLabel.setFont(bigFont);

			return descLabel;
		}

		protected Label getDescriptionFigure()
		{
			return descLabel;
		}

		/**
		 * Marker row whose FlowLayout lays the marker labels out horizontally, 10 pixels apart.
		 */
		protected Figure createMarkerFigure()
		{
			markerFigure = new Figure();

			FlowLayout layout = new FlowLayout(true);
			layout.setMinorSpacing(10);
			markerFigure.setLayoutManager(layout);
			return markerFigure;
		}

		protected Figure getMarkerFigure()
		{
			return markerFigure;
		}

		/**
		 * Clears LEGEND_MASK even if doUpdate throws, so a failed update never leaves the legend
		 * marked as pending.
		 */
		public void update()
		{
			try {
				doUpdate();
			} finally {
				refreshPending &= ~LEGEND_MASK;
			}
		}

		/**
		 * Sets the description text and marker labels, then queues a sash re-weighting on the UI
		 * thread so the legend row height follows the new content.
		 */
		protected void doUpdate()
		{
			Label desc = getDescriptionFigure();
			if (desc != null) {
				desc.setText(getProp().getDescription());
			}

			Figure marker = getMarkerFigure();
			MarkerService service = getMarkerService();
			if (marker == null || service == null) {
				return;
			}

			MarkerService.IMarkerContent content = service.getMarkerContent();
			if (content == null) {
				return;
			}

			ArrayList<String> text = service.getMarkerContent().getMarkerText();

			boolean showMarker = false;
			List<?> children = markerFigure.getChildren();

			// When the label count matches the text count, labels are updated in place by
			// position; otherwise all labels are rebuilt. The rebuild creates labels only for
			// non-empty strings, so while any entry is empty the counts differ and the rebuild
			// runs again on each update.
			if (text != null && children.size() == text.size()) {
				// the most common case is the size is same.
				for (int i = 0; i < text.size(); i++) {
					String s = text.get(i);
					if (s == null || s.length() < 1) {
						continue;
					}

					showMarker = true;

					Figure child = (Figure) children.get(i);
					if (child instanceof Label) {
						((Label) child).setText(s);
					}
				}
				// The row is hidden when every entry was null or empty.
				markerFigure.setVisible(showMarker);
			} else {
				// if not that handel as the general way.
				markerFigure.removeAll();

				if (text != null) {
					for (int i = 0; i < text.size(); i++) {
						String s = text.get(i);
						if (s == null || s.length() < 1) {
							continue;
						}

						showMarker = true;

						markerFigure.add(new Label(s));
					}
				}
				markerFigure.setVisible(showMarker);
			}
			// Deferred with asyncExec. If the root canvas has been disposed by the time it runs,
			// it only stores weights for later use (10/90 when the legend is shown) and applies
			// nothing.
			Display.getDefault().asyncExec(new Runnable() {
				public void run()
				{
					if (rootCanvas.isDisposed() == true) {
						if (getProp().getShowLegend() == false) {
							mainSashFormWeights[0] = 0;
							mainSashFormWeights[1] = 100;
						} else {
							mainSashFormWeights[0] = 10;
							mainSashFormWeights[1] = 90;
						}
						return;
					}

					if (getProp().getShowLegend() == false) {
						legendFigure.setVisible(false);
						legendCanvas.setVisible(false);
						mainSashFormWeights[0] = 0;
						mainSashFormWeights[1] = 100;
						mainSashForm.setWeights(mainSashFormWeights);
						mainSashForm.layout();

					} else {
						//Ignore, if user stretched the saash form
						if (fixedSashForm == true) {
							return;
						}
						double rate;
						// Ratio of legend height to graph height. For example, a preferred height
						// of 20 plus 30 of markers gives 50; over a 500-pixel canvas that is 0.1,
						// so the weights become {50, 450}. A ratio above 0.4, including Infinity
						// from a zero height, falls back to {10, 90}.
						int h = rootCanvas.getBounds().height;
						int ph = (int) legendFigure.getPreferedHeight();
						int mh = legendFigure.getMeasurementMarkerHeight();
						int sum = ph + mh;
						rate = rootHeight == 0 ? (double) sum / (double) h : (double) sum
							/ (double) rootHeight;
						if (rate > 0.4 || rate < 0.0) {
							// out of range, reset default
							mainSashFormWeights[0] = 10;
							mainSashFormWeights[1] = 90;
						} else {
							mainSashFormWeights[0] = sum;
							mainSashFormWeights[1] = h - sum;
						}
						mainSashForm.setWeights(mainSashFormWeights);
						mainSashForm.layout();
					}
				}
			});
		}

		/**
		 * No-op hook that lets subclasses add legend actions; the pane's fillActionBarsToolBar
		 * calls it.
		 */
		protected void fillActionBarsToolBar(IToolBarManager manager)
		{
		}

		/**
		 * No-op hook that lets subclasses add legend menu items; the pane's fillActionBarsMenu
		 * calls it.
		 */
		protected void fillActionBarsMenu(IMenuManager manager)
		{
		}

		/**
		 * Border that reserves a 1-pixel bottom inset and draws a single gray line along that
		 * bottom row.
		 */
		class Border extends AbstractBorder {

			@Override
			public Insets getInsets(IFigure figure)
			{
				return new Insets(0, 0, 1, 0);
			}

			@Override
			public void paint(IFigure figure, Graphics graphics, Insets insets)
			{
				// tempRect is the scratch rectangle inherited from AbstractBorder; its height is
				// reduced by one so the bottom edge falls inside the figure.
				tempRect = getPaintRectangle(figure, insets);
				tempRect.height--;

				graphics.setForegroundColor(ColorConstants.gray);
				graphics.drawLine(tempRect.getBottomLeft(), tempRect.getBottomRight());
			}
		}

		/** 
		 * Get the minimum height of this legend figure:
		 * 
		 * minimum height is the sum of 
		 * 1. the legend size
		 * 2. the description label height
		 */
		int getMinHeight()
		{
			// Cached once positive, so font changes made after the first call are not reflected.
			if (minHeight > 0) {
				return minHeight;
			}

			//legend size
			Dimension dim = FigureUtilities.getStringExtents("0123456789.%Ee-", getFont());//$NON-NLS-1$
			minHeight = dim.height + 2;

			Figure f = getDescriptionFigure();
			if (f != null) {
				// "Ig" covers both ascender and descender, which gives the description label's
				// full line height.
				dim = FigureUtilities.getStringExtents("Ig", f.getFont());//$NON-NLS-1$
				minHeight += dim.height;
			}
			if (minHeight < 0) {
				return 0;
			}

			return minHeight;
		}

		/**
		 * Returns the bottom edge (y + height) of the last marker label's client area, or 0 when
		 * there are no labels; it reads the pane's legendFigure field rather than this instance.
		 */
		int getMeasurementMarkerHeight()
		{
			int yMarkerFigure = 0;
			if (legendFigure.getMarkerFigure() != null) {
				int numChildren = legendFigure.getMarkerFigure().getChildren().size();
				if (numChildren > 0) {
					Figure f = (Figure) legendFigure.getMarkerFigure().getChildren().get(
						numChildren - 1);
					Rectangle client = f.getClientArea();
					yMarkerFigure = client.y + client.height;
				}
			}
			if (yMarkerFigure < 0) {
				return 0;
			}

			return yMarkerFigure;
		}

		/**
		 * Get the prefered height to render the current figure.
		 */
		int getPreferedHeight()
		{
			return getMinHeight();
		}

	}

	/**
	 * Base for the plotting area. Children are placed with XYLayout, and the two ValuePixel
	 * helpers convert data values to pixel positions for x and y.
	 */
	public abstract class DataFigure extends GraphFigure {

		public ValuePixel xValPixelHelper = new ValuePixel();
		public ValuePixel yValPixelHelper = new ValuePixel();

		protected DataFigure() {
			XYLayout layout = new XYLayout();
			setLayoutManager(layout);
		}

		public int[] getItemStartEnd()
		{
			return itemStartEnd;
		}

		public boolean isHorzZoomDefault()
		{
			// for graph, the horiz default zoom is the same as the vert
			return supportHorzZoom();
		}

		public boolean isVertZoomDefault()
		{
			// for graph, the horiz default zoom is the same as the vert
			return supportHorzZoom();
		}

		/**
		 * Draws indicator icons. Each indicator prop with a valid field index gets its own row,
		 * starting at yOffset and moving down by yIncrement, so invalid props take no row. For
		 * each item in [itemStart, itemEnd) whose x and field values are not NaN, the field value
		 * truncated to int selects the event prop whose icon is drawn centred on the item's x
		 * pixel.
		 */
		protected void drawIndicator(Graphics graphics, Rectangle clientArea,
			AbstractDataProvider dataProvider,
			int itemStart, int itemEnd,
			int xFieldIndex, int yOffset, int yIncrement)
		{
			IGraphProp prop = getProp();
			ArrayList<IndicatorProp> indicatorProps = prop.getIndicatorProps();
			int yImage = yOffset;
			int iconSize = prop.getIconWidthAndHeight();
			for (int indicator = 0; indicator < indicatorProps.size(); indicator++) {
				IndicatorProp ip = indicatorProps.get(indicator);

				int fieldIndex = ip.getFieldIndex();
				if (AbstractDataProvider.isValidFieldIndex(fieldIndex) == false) {
					continue;
				}

				int yFieldIndex = ip.getOnFieldIndex();

				for (int i = itemStart; i < itemEnd; ++i) {
					double xp = dataProvider.getValue(input, i, xFieldIndex);
					if (Double.isNaN(xp)) {
						continue;
					}

					double val = dataProvider.getValue(input, i, fieldIndex);
					if (Double.isNaN(val)) {
						continue;
					}

					xp = xValPixelHelper.valueToPixel(xp);
					IndicatorProp.EventProp ep = getEventProp(ip, (int) val);

					if (ep == null) {
						continue;
					}
					Image image = ep.getIconImage();
					if (image == null) {
						continue;
					}

					int w;
					int h;
					// An iconSize of 0 means draw each image at its own size; otherwise the image
					// is scaled into an iconSize square. For example, xp 100 with iconSize 16
					// draws from x 92.
					if (iconSize == 0) {
						w = ep.getIconWidth();
						h = ep.getIconHeight();
					} else {
						w = iconSize;
						h = iconSize;
					}

					int yp = getIndicatorYPixel(dataProvider, i, yFieldIndex, h, yImage);

					// The "---Marker---" icon name draws a half-transparent dash-dot-dot vertical
					// line at the item's x instead of an image; line style and alpha are restored
					// afterwards.
					if (ep.getIcon().equals("---Marker---")) {
						int ypixStart = clientArea.y;
						int yPixEnd = clientArea.height;
						int currentLineStyle = graphics.getLineStyle();
						graphics.setAlpha(125);
						graphics.setLineStyle(SWT.LINE_DASHDOTDOT);
						graphics.drawLine((int) xp, ypixStart, (int) xp, yPixEnd);
						graphics.setLineStyle(currentLineStyle);
						graphics.setAlpha(255);
					} else {
						if (iconSize == 0) {
							graphics.drawImage(image, (int) xp - w / 2, yp);
						} else {
							graphics.drawImage(image, 0, 0, ep.getIconWidth(),
								ep.getIconHeight(), (int) xp - w / 2, yp, iconSize, iconSize);
						}
					}
				}

				yImage += yIncrement;
			}
		}

		/**
		 * Draws semi-transparent vertical lines at every item whose index is a multiple of 35 (0,
		 * 35, 70, ...), once per marker prop in that prop's colour. Colours are created on each
		 * call and disposed only after all drawing, and the caller's line style, alpha and
		 * foreground are restored.
		 */
		protected void drawMarkers(Graphics graphics, Rectangle clientArea,
			AbstractDataProvider dataProvider,
			int itemStart, int itemEnd,
			int xFieldIndex, int yOffset, int yIncrement)
		{
			IGraphProp prop = getProp();
			ArrayList<MarkersProp> markersProps = prop.getMarkersProps();

			int currentLineStyle = graphics.getLineStyle();
			int currentAlpha = graphics.getAlpha();
			Color currentForegroundColor = graphics.getForegroundColor();
			ArrayList<Color> markerColors = new ArrayList<Color>();

			for (int marker = 0; marker < markersProps.size(); marker++) {
				MarkersProp markersProp = markersProps.get(marker);
				RGB markerRGB = markersProp.getColor();
				Color markerColor = new Color(Display.getCurrent(), markerRGB);
				markerColors.add(markerColor);
				graphics.setForegroundColor(markerColor);

				for (int i = itemStart; i < itemEnd; ++i) {
					// a marker line every 35 items
					if (i % 35 == 0) {
						double xp = dataProvider.getValue(input, i, xFieldIndex);
						if (Double.isNaN(xp)) {
							continue;
						}

						xp = xValPixelHelper.valueToPixel(xp);
						int ypixStart = clientArea.y;
						int yPixEnd = clientArea.height;
						graphics.setAlpha(125);
						graphics.drawLine((int) xp, ypixStart, (int) xp, yPixEnd);
					}
				}
			}
			graphics.setLineStyle(currentLineStyle);
			graphics.setAlpha(currentAlpha);
			graphics.setForegroundColor(currentForegroundColor);
			for (int c = 0; c < markerColors.size(); c++) {
				markerColors.get(c).dispose();
			}
		}

		/**
		 * Returns the row hint unchanged; per-item placement has to come from an override.
		 */
		int getIndicatorYPixel(AbstractDataProvider dataProvider, int item, int yFieldIndex,
			int iconHeight, int yHintPos)
		{
			return yHintPos;
		}

		/**
		 * Looks up the event prop for a value and, if it is absent, asks the graph assistant to
		 * add one. Because the base getGraphAssistant returns null, an unknown value yields null
		 * here and the item is skipped.
		 */
		IndicatorProp.EventProp getEventProp(IndicatorProp ip, int val)
		{
			IndicatorProp.EventProp ep = ip.getEventProp(val);
			if (ep == null) {
				// autocreate on the fly
				GraphAssistant assistant = getGraphAssistant();
				if (assistant != null) {
					ep = assistant.addEventValue(ip, val);
				}
			}
			return ep;
		}

	}

	/**
	 * Deferred update manager that clears its given refresh bits once a damage repair finishes,
	 * even when the repair throws.
	 */
	class GraphUpdateManager extends DeferredUpdateManager {

		int refreshMask;

		GraphUpdateManager(int dirtyMask)
		{
			refreshMask = dirtyMask;
		}

		@Override
		protected void repairDamage()
		{
			try {
				super.repairDamage();
			} finally {
				refreshPending &= ~refreshMask;
			}
		}

	}

	/**
	 * Root layout that recomputes constraints for the axes and data figure only after an
	 * invalidation from outside its own pass; layingOut suppresses any invalidation raised while
	 * layoutChildren sets constraints, so one pass does not schedule another.
	 */
	public class RootLayout extends XYLayout {

		boolean needLayout = false;
		boolean layingOut = false;

		@Override
		public void invalidate()
		{
			super.invalidate();
			if (!layingOut) {
				needLayout = true;
			}
		}

		@Override
		public void layout(IFigure parent)
		{
			// Skipped while the control is missing or disposed; needLayout then stays set, so a
			// later layout still recomputes.
			if (needLayout && (getControl() != null && !getControl().isDisposed())) {
				needLayout = false;
				if (!layingOut) {
					layoutChildren();
				}
			}
			super.layout(parent);
		}

		/**
		 * Assigns axes by index: vertical 0 is left and 1 is right, horizontal 0 is bottom and 1
		 * is top, and entries past the second are ignored. Vertical widths are measured first
		 * against the full height, then horizontal heights against the width left between them.
		 */
		protected void layoutChildren()
		{
			if (getControl() == null || getControl().isDisposed()) {
				return;
			}

			layingOut = true;

			int x = rootFigure.getBounds().x;
			int y = rootFigure.getBounds().y;
			int w = rootFigure.getBounds().width;
			int h = rootFigure.getBounds().height;
			int wLeft = 0, wRight = 0;
			int hTop = 0, hBottom = 0;

			// lay out vertical axis figures

			if (vertAxisFigure != null) {
				for (int i = 0; i < vertAxisFigure.size() && i < 2; i++) {
					AxisFigure f = vertAxisFigure.get(i);
					if (f == null) {
						continue;
					}
					AxisProp ap = f.getAxisProp();
					boolean visible;
					// A prop whose allowVisible is false forces the axis hidden; with no prop, the
					// figure's current visibility stands. Hidden axes take no room.
					if (ap != null) {
						if (ap.getAllowVisible()) {
							visible = ap.getVisible();//only visible when property says visible
						} else {
							visible = false;//never visible
						}
						f.setVisible(visible);
					}
					if (f.isVisible() == true) {
						if (i == 0) {
							wLeft = f.getPreferredRoom(h);
						} else if (i == 1) {
							wRight = f.getPreferredRoom(h);
						}
					}
				}
			}

			// lay out horizontal axis figures

			if (horzAxisFigure != null) {
				for (int i = 0; i < horzAxisFigure.size() && i < 2; i++) {
					AxisFigure f = horzAxisFigure.get(i);
					if (f == null) {
						continue;
					}
					AxisProp ap = f.getAxisProp();
					boolean visible;
					if (ap != null) {
						if (ap.getAllowVisible()) {
							visible = ap.getVisible();//only visible when property says visible
						} else {
							visible = false;//never visible
						}
						f.setVisible(visible);
					}
					if (f.isVisible() == true) {
						if (i == 0) {
							hBottom = f.getPreferredRoom(w - wLeft - wRight);
						} else if (i == 1) {
							hTop = f.getPreferredRoom(w - wLeft - wRight);
						}
					}
				}
			}

			// Example with bounds (0, 0, 400, 300), a left axis wanting 40 and a bottom axis
			// wanting 20: the left axis gets (0, 0, 40, 280), the bottom axis gets (0, 280, 400,
			// 20) with offsets 40 and 0, and the data figure gets (40, 0, 360, 280).
			if (vertAxisFigure != null) {
				for (int i = 0; i < vertAxisFigure.size() && i < 2; i++) {
					if (i == 0) {
						rootFigure
							.getLayoutManager()
							.setConstraint(
								vertAxisFigure.get(i),
								new Rectangle(x, y + hTop, wLeft, Math.max(h - hTop - hBottom, 0)));
					} else if (i == 1) {
						rootFigure
							.getLayoutManager()
							.setConstraint(
								vertAxisFigure.get(i),
								new Rectangle(x + w - wRight, y + hTop,
									wRight, Math.max(h - hTop - hBottom, 0)));
					}
				}
			}

			if (horzAxisFigure != null) {
				for (int i = 0; i < horzAxisFigure.size() && i < 2; i++) {
					if (i == 0) {
						rootFigure.getLayoutManager().setConstraint(horzAxisFigure.get(i),
							new Rectangle(x, Math.max(h - hBottom, 0), w, hBottom));
						// Horizontal axes span the full width; the offsets tell them where the
						// plotting region starts and ends.
						horzAxisFigure.get(i).setOffsets(wLeft, wRight);
					} else if (i == 1) {
						rootFigure.getLayoutManager().setConstraint(horzAxisFigure.get(i),
							new Rectangle(x, y, w, hTop));
						horzAxisFigure.get(i).setOffsets(wLeft, wRight);
					}
				}
			}
			// lay out data figure

			if (dataFigure != null) {
				rootFigure.getLayoutManager().setConstraint(dataFigure,
					new Rectangle(wLeft, y + hTop,
						Math.max(w - wLeft - wRight, 0), Math.max(h - hTop - hBottom, 0)));
			}
			layingOut = false;
		}
	}

	/**
	 * When isSynchronousRefresh is true and input is set, holds the input decorator's lock for the
	 * whole paint and releases it in finally; in that mode input must be an IDataDecorator for the
	 * cast to succeed.
	 */
	class RootFigure extends Figure {

		@Override
		public void paint(Graphics graphics)
		{
			try {
				if (isSynchronousRefresh() && input != null) {
					((IDataDecorator) input).lock();
				}
				super.paint(graphics);
			} finally {
				if (isSynchronousRefresh() && input != null) {
					((IDataDecorator) input).unlock();
				}
			}
		}

	}

	/**
	 * Base panes paint without locking; overriding this to return true turns on the lock in
	 * RootFigure.paint.
	 */
	protected boolean isSynchronousRefresh()
	{
		return false;
	}

	/**
	 * The build order matters: the legend is created before the root canvas so it becomes the
	 * upper sash child, the figures must exist before makeActions reads the data figure's zoom
	 * helper, and hookContextMenu needs both canvases.
	 */
	@Override
	public void createControl(Composite parent)
	{
		IContextService contextSvc;
		contextSvc = (IContextService) getViewPart().getSite().getService(
			IContextService.class);
		contextSvc.activateContext(GRAPH_CONTEXT_ID);

		final GridLayout thisLayout = new GridLayout();
		thisLayout.makeColumnsEqualWidth = true;
		thisLayout.horizontalSpacing = 0;
		thisLayout.marginHeight = 0;
		thisLayout.marginWidth = 0;
		thisLayout.verticalSpacing = 0;
		parent.setLayout(thisLayout);

		mainSashForm = new SashForm(parent, SWT.VERTICAL);
		GridData data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.verticalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		data.grabExcessVerticalSpace = true;
		mainSashForm.setLayoutData(data);
		mainSashForm.setSashWidth(2);
		mainSashForm.setBackground(gray());

		createLegend(mainSashForm);
		createRootLayer(mainSashForm);

		vertAxisFigure = createVertAxisFigure();
		if (vertAxisFigure != null) {
			for (int i = 0; i < vertAxisFigure.size(); i++) {
				if (vertAxisFigure.get(i) != null) {
					rootFigure.add(vertAxisFigure.get(i));
				}
			}
		}
		horzAxisFigure = createHorzAxisFigure();
		if (horzAxisFigure != null) {
			for (int i = 0; i < horzAxisFigure.size(); i++) {
				if (horzAxisFigure.get(i) != null) {
					rootFigure.add(horzAxisFigure.get(i));
				}
			}
		}
		dataFigure = createDataFigure();
		if (dataFigure != null) {
			rootFigure.add(dataFigure);
		}
		makeActions();
		makeListeners();

		if (getProp().getShowContextMenu()) {
			hookContextMenu();
		}

		connectMarkerService();

		getHandlerRegistry().activate();

		hookHelpSystem(PlatformUI.getWorkbench().getHelpSystem());

		// On disposal, the property and input listeners are unregistered, the decorator's progress
		// feedback and input are set to null, the filter/sort job is cancelled, cached fonts are
		// disposed and the marker service is disconnected.
		getControl().addDisposeListener(new DisposeListener() {

			public void widgetDisposed(DisposeEvent e)
			{
				unregisterPropertyListener();
				unregisterInputListener();
				if (input instanceof IDataDecorator) {
					IDataDecorator decorator = (IDataDecorator) input;
					decorator.setProgressFeedback(null);
					decorator.setInput(null);
				}
				cancelFilterSortJob();
				for (int i = 0; i < sharedFonts.length; i++) {
					if (sharedFonts[i] != null) {
						sharedFonts[i].dispose();
					}
				}
				disconnectMarkerService();
			}
		});
		createStatusBar(parent);
		// Weights are applied before the async pass below, so the first layout uses the stored or
		// default values.
		mainSashForm.setWeights(mainSashFormWeights);
		parent.layout();
		// Kick off an initial weight sizing for the Legend and Graph Area
		Display.getDefault().asyncExec(new Runnable() {

			// Initial legend sizing, deferred to the event loop. It runs only when the legend is
			// shown and created; like LegendFigure.doUpdate, it only stores 10/90 if the root
			// canvas has been disposed.
			public void run()
			{
				if ((properties.getShowLegend()) && (legendFigure != null)) {
					if (mainSashForm == null || rootCanvas == null) {
						return;
					}
					if (rootCanvas.isDisposed() == true) {
						mainSashFormWeights[0] = 10;
						mainSashFormWeights[1] = 90;
						return;
					}

					if (getProp().getShowLegend() == false) {
						legendFigure.setVisible(false);
						legendCanvas.setVisible(false);
						mainSashFormWeights[0] = 0;
						mainSashFormWeights[1] = 100;
						mainSashForm.setWeights(mainSashFormWeights);
						mainSashForm.layout();
					} else {
						//Ignore, if user stretched the saash form
						if (fixedSashForm == true) {
							return;
						}
						double rate;
						int h = rootCanvas.getBounds().height;
						int ph = (int) legendFigure.getPreferedHeight();
						int mh = legendFigure.getMeasurementMarkerHeight();
						int sum = ph + mh;
						rate = rootHeight == 0 ? (double) sum / (double) h : (double) sum
							/ (double) rootHeight;
						if (rate > 0.4 || rate < 0.0) {
							// out of range, reset default
							mainSashFormWeights[0] = 10;
							mainSashFormWeights[1] = 90;
						} else {
							mainSashFormWeights[0] = sum;
							mainSashFormWeights[1] = h - sum;
						}
						mainSashForm.setWeights(mainSashFormWeights);
						mainSashForm.layout();
						rootCanvas.layout();
						legendCanvas.layout();
					}
				}
			}
		});

		parent.addControlListener(new ControlListener() {

			public void controlMoved(ControlEvent event)
			{
			}

			// On a pane resize, records the root figure's bottom as rootHeight for later ratios
			// and clears fixedSashForm, so the next sizing pass recomputes the weights.
			public void controlResized(ControlEvent event)
			{
				if ((legendFigure != null) && (mainSashForm != null)
					&& (rootCanvas != null)) {
					if (rootCanvas.isDisposed() == true) {
						return;
					}

					if (getProp().getShowLegend() == false) {
						legendFigure.setVisible(false);
						legendCanvas.setVisible(false);
						mainSashFormWeights[0] = 0;
						mainSashFormWeights[1] = 100;
						mainSashForm.setWeights(mainSashFormWeights);
						mainSashForm.layout();
					} else {
						rootHeight = rootFigure.getBounds().bottom();
						fixedSashForm = false;
					}
				}
			}
		});
		legendCanvas.addControlListener(new ControlListener() {

			// Detects a user drag by recomputing the weights the legend should have and comparing
			// them with the sash's actual weights. A difference with a non-zero legend weight sets
			// fixedSashForm so the async sizing leaves the sash alone; matching weights leave it
			// false, since it is cleared at the start.
			public void controlResized(ControlEvent event)
			{
				if ((legendFigure == null) || (mainSashForm == null)
					|| (rootCanvas == null)) {
					return;
				}

				if (getProp().getShowLegend() == false) {
					legendFigure.setVisible(false);
					legendCanvas.setVisible(false);
					mainSashFormWeights[0] = 0;
					mainSashFormWeights[1] = 100;
					mainSashForm.setWeights(mainSashFormWeights);
					mainSashForm.layout();
				} else {
					int[] weights = mainSashForm.getWeights();
					fixedSashForm = false;
					double rate;
					int h = rootCanvas.getBounds().height;
					int ph = (int) legendFigure.getPreferedHeight();
					int mh = legendFigure.getMeasurementMarkerHeight();
					int sum = ph + mh;
					rate = rootHeight == 0 ? (double) sum / (double) h : (double) sum
						/ (double) rootHeight;
					int[] mWeights = new int[] { 10, 90 };
					if (rate > 0.4 || rate < 0.0) {
						// out of range, reset default
						mWeights[0] = 10;
						mWeights[1] = 90;
					} else {
						mWeights[0] = sum;
						mWeights[1] = h - sum;
					}
					// the user has moved the sash away from the computed weights
					if (weights[0] == mWeights[0] && weights[1] == mWeights[1]) {
						return;
					} else if (weights[0] != 0) {
						fixedSashForm = true;
					}
				}
			}

			public void controlMoved(ControlEvent event)
			{
			}
		});

	}

	/**
	 * The root canvas hosts rootFigure through a Draw2D LightweightSystem, with RootLayout placing
	 * the figure's children.
	 */
	protected void createRootLayer(Composite parent)
	{
		Composite composite = parent;
		rootCanvas = new Canvas(composite, SWT.NO_REDRAW_RESIZE | SWT.NO_BACKGROUND
			| SWT.H_SCROLL | SWT.V_SCROLL);
		rootCanvas.addDisposeListener(new DisposeListener() {

			public void widgetDisposed(DisposeEvent e)
			{
				// Removes rootFigureListener from the root figure when the canvas is disposed, if
				// both are set.
				if (rootFigure != null && rootFigureListener != null) {
					rootFigure.removeFigureListener(rootFigureListener);
				}
			};
		});

		LightweightSystem dataLws = new LightweightSystem();
		dataLws.setControl(rootCanvas);

		rootFigure = new RootFigure();
		rootFigure.setBackgroundColor(getProp().getBackgroundColor());
		rootFigure.setForegroundColor(getProp().getForegroundColor());
		rootFigure.setLayoutManager(new RootLayout());
		dataLws.setContents(rootFigure);
	}

	protected void createLegend(Composite parent)
	{
		legendCanvas = new FigureCanvas(parent);
		// Legend contents follow the viewport width, so the marker row's FlowLayout works within
		// the canvas width.
		legendCanvas.getViewport().setContentsTracksWidth(true);
		legendCanvas.setContents(legendFigure = createLegendFigure());
	}

	protected abstract LegendFigure createLegendFigure();

	protected abstract DataFigure createDataFigure();

	protected abstract ArrayList<AxisFigure> createHorzAxisFigure();

	protected abstract ArrayList<AxisFigure> createVertAxisFigure();

	/**
	 * Computes weights into mainSashFormWeights without applying them; width is not used. It
	 * returns early for a negative height, and after first making sure the array has two slots,
	 * also when the legend figure is missing.
	 */
	protected void initSashFormWeights(final int width, int height)
	{
		// Ensure the height is valid before using
		if (height < 0) {
			return;
		}

		// Ensure we have geometry for sash form weights
		if ((mainSashFormWeights == null) || (mainSashFormWeights.length != 2)) {
			mainSashFormWeights = new int[2];
		}

		if (legendFigure == null) {
			return; // legendFigure not created yet to gather minheight
		}

		if (getProp().getShowLegend() == false) {
			legendFigure.setVisible(false);
			legendCanvas.setVisible(false);
			mainSashFormWeights[0] = 0;
			mainSashFormWeights[1] = 100;
		} else {
			double rate;
			int h = rootCanvas.getBounds().height;
			int ph = (int) legendFigure.getPreferedHeight();
			int mh = legendFigure.getMeasurementMarkerHeight();
			int sum = ph + mh;
			rate = rootHeight == 0 ? (double) sum / (double) h : (double) sum
				/ (double) rootHeight;
			if (rate > 0.4 || rate < 0.0) {
				// out of range, reset default
				mainSashFormWeights[0] = 10;
				mainSashFormWeights[1] = 90;
			} else {
				mainSashFormWeights[0] = sum;
				mainSashFormWeights[1] = h - sum;
			}
		}
	}

	@Override
	public Control getControl()
	{
		// The sash form is the pane's control, so the dispose listener, the visibility checks in
		// repaintPart and the liveness checks in RootLayout all refer to it.
		return mainSashForm;
	}

	/**
	 * The base pane connects nothing; disconnectMarkerService disconnects whatever markerService
	 * holds at disposal.
	 */
	protected void connectMarkerService()
	{
		// no action
	}

	protected void disconnectMarkerService()
	{
		MarkerService service = getMarkerService();
		if (service != null) {
			service.disconnect();
		}
	}

	@Override
	public MarkerService getMarkerService()
	{
		return markerService;
	}

	@Override
	public void fillActionBarsToolBar(IToolBarManager manager)
	{
		// The group markers go in first so the zoom actions appended below have their group. The
		// refresh action is inserted before "data.group", so an item with that id must already be
		// in the manager.
		manager.add(showGroup);
		manager.add(zoomGroup);

		super.fillActionBarsToolBar(manager);
		if (legendFigure != null) {
			legendFigure.fillActionBarsToolBar(manager);
		}

		if (zoomInAction != null) {
			manager.appendToGroup(ZOOM_GROUP, zoomInAction);
		}
		if (zoomOutAction != null) {
			manager.appendToGroup(ZOOM_GROUP, zoomOutAction);
		}
		if (null != zoomDropDownAction) {
			manager.appendToGroup(ZOOM_GROUP, zoomDropDownAction);
		}

		if (dataFigure != null) {
			dataFigure.fillActionBarsToolBar(manager);
		}
		if (horzAxisFigure != null) {
			for (int i = 0; i < horzAxisFigure.size(); i++) {
				if (horzAxisFigure.get(i) != null) {
					horzAxisFigure.get(i).fillActionBarsToolBar(manager);
				}
			}
		}
		if (vertAxisFigure != null) {
			for (int i = 0; i < vertAxisFigure.size(); i++) {
				if (vertAxisFigure.get(i) != null) {
					vertAxisFigure.get(i).fillActionBarsToolBar(manager);
				}
			}
		}
		if (((PaneProp) getProperties()).getShowRefresh() == true) {
			manager.insertBefore("data.group", refreshAction); //$NON-NLS-1$
		}
	}

	@Override
	public void fillActionBarsMenu(IMenuManager manager)
	{
		super.fillActionBarsMenu(manager);
		if (legendFigure != null) {
			legendFigure.fillActionBarsMenu(manager);
		}
		if (dataFigure != null) {
			dataFigure.fillActionBarsMenu(manager);
		}
		if (horzAxisFigure != null) {
			for (int i = 0; i < horzAxisFigure.size(); i++) {
				if (horzAxisFigure.get(i) != null) {
					horzAxisFigure.get(i).fillActionBarsMenu(manager);
				}
			}
		}
		if (vertAxisFigure != null) {
			for (int i = 0; i < vertAxisFigure.size(); i++) {
				if (vertAxisFigure.get(i) != null) {
					vertAxisFigure.get(i).fillActionBarsMenu(manager);
				}
			}

		}
	}

	private MenuManager m_menuMgr;

	/**
	 * With removeAllWhenShown set, the menu is emptied and refilled through fillContextMenu on
	 * every show. One menu serves both canvases and is registered under the data view id, the
	 * graph context id and the view's own id.
	 */
	protected void hookContextMenu()
	{
		m_menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		m_menuMgr.setRemoveAllWhenShown(true);
		m_menuMgr.addMenuListener(new IMenuListener() {

			public void menuAboutToShow(IMenuManager manager)
			{
				GraphPane.this.fillContextMenu(manager);
				Object obj = getProperties();
				AutoRange range = null;

				if (obj instanceof LineProp) {
					range = ((LineProp) obj).getYRange();
				} else if (obj instanceof BarProp) {
					range = ((BarProp) obj).getDefaultRange();
				}

				if (range == null) {
					return;
				}
				// Flipping auto twice leaves the range's auto flag as it was.
				range.setAuto(!range.getAuto());
				range.setAuto(!range.getAuto());
			}
		});
		Menu menu = m_menuMgr.createContextMenu(mainSashForm);
		if (legendCanvas != null) {
			legendCanvas.setMenu(menu);
		}
		if (rootCanvas != null) {
			rootCanvas.setMenu(menu);
		}
		getViewPart().getViewSite().registerContextMenu(
			"com.ti.dvt.ui.view.dataview",//$NON-NLS-1$
			m_menuMgr,
			getViewPart().getViewSite().getSelectionProvider());
		getViewPart().getViewSite().registerContextMenu(
			GRAPH_CONTEXT_ID,
			m_menuMgr,
			getViewPart().getViewSite().getSelectionProvider());

		getViewPart().getViewSite().registerContextMenu(m_menuMgr,
			getViewPart().getViewSite().getSelectionProvider());
	}

	public Canvas getRootCanvas()
	{
		return rootCanvas;
	}

	@Override
	public void fillContextMenu(IMenuManager manager)
	{
		manager.add(showGroup);
		manager.add(zoomGroup);
		super.fillContextMenu(manager);

		if (((PaneProp) getProperties()).getShowRefresh() == true) {
			manager.insertBefore("data.group", refreshAction); //$NON-NLS-1$
		}
	}

	@Override
	protected void makeActions()
	{
		// Zoom actions are created only when the data figure has a zoom helper, and both zoom
		// actions receive the drop-down action. The refresh action is bound to the standard
		// refresh command id and forces a full refresh.
		super.makeActions();

		showGroup = new GroupMarker(SHOW_GROUP);
		zoomGroup = new GroupMarker(ZOOM_GROUP);

		HandlerRegistry reg = getHandlerRegistry();

		if (dataFigure != null) {
			if (dataFigure.zoomHelper != null) {
				zoomDropDownAction = new ZoomDropDownAction(dataFigure.zoomHelper,
					zoomFactors,
					dataFigure.isHorzZoomDefault(),
					dataFigure.isVertZoomDefault(),
					true,
					false
					);
				zoomInAction = new ZoomAction(this, dataFigure.zoomHelper, true,
					zoomDropDownAction);
				reg.addAction(zoomInAction);
				zoomOutAction = new ZoomAction(this, dataFigure.zoomHelper, false,
					zoomDropDownAction);
				reg.addAction(zoomOutAction);
			}
			dataFigure.makeActions();
		}

		refreshAction = new Action("Refresh") //$NON-NLS-1$
		{

			@Override
			public void run()
			{
				handleRefreshAction();
			}
		};
		refreshAction.setActionDefinitionId("org.eclipse.ui.file.refresh");
		refreshAction.setImageDescriptor(DvtUIPlugin.getDefault().getImageRegistry().getDescriptor(
			"refresh"));
		refreshAction.setToolTipText("Refresh");
		refreshAction.setId("com.ti.dvt.ui.views.core.refresh");
		reg.addAction(refreshAction);
	}

	protected void handleRefreshAction()
	{
		// -1 sets every mask bit, so all parts refresh.
		refresh(-1); // force
	}

	protected void makeListeners()
	{
		// no listeners
	}

	protected Font getSharedFont(int style)
	{
		return getSharedFont(style, false);
	}

	/**
	 * Maps the four supported styles to slots 0-3 and adds 4 for small, so BOLD with small uses
	 * slot 5; any other style throws IllegalArgumentException. A cached font is reused while it is
	 * not disposed; otherwise a new one is derived from the sash form's font, and null is returned
	 * if the sash form or its font is disposed.
	 */
	protected Font getSharedFont(int style, boolean small)
	{
		int index = -1;
		switch (style) {
		case SWT.NORMAL:
			index = 0;
			break;
		case SWT.BOLD:
			index = 1;
			break;
		case SWT.ITALIC:
			index = 2;
			break;
		case SWT.BOLD | SWT.ITALIC:
			index = 3;
			break;
		default:
			throw new IllegalArgumentException(
				"Requested font style not supported");
		}
		if (small) {
			index += 4;
		}
		if (sharedFonts[index] != null && !sharedFonts[index].isDisposed()) {
			return sharedFonts[index];
		}
		if (mainSashForm.isDisposed()) {
			return null;
		}
		Font fnt = mainSashForm.getFont();
		if (fnt == null || fnt.isDisposed()) {
			return null;
		}

		FontData fontData = fnt.getFontData()[0];
		fontData.setStyle(style);
		if (small) {
			// Scaling to four fifths uses integer arithmetic: height 10 becomes 8, and height 9
			// becomes 7.
			fontData.setHeight(fontData.getHeight() * 4 / 5);
		}
		sharedFonts[index] = new Font(null, fontData);
		return sharedFonts[index];
	}

	/**
	 * The base pane has no assistant, so event props are never auto-created and setInput skips the
	 * assistant calls.
	 */
	protected GraphAssistant getGraphAssistant()
	{
		return null;
	}

	public IGraphProp getProp()
	{
		return properties;
	}

	/**
	 * Graph property names are handled directly, indicator and event prop changes refresh the data
	 * figure, and view name-field changes refresh the title. Handled events update the properties
	 * view; anything else goes to the superclass.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		boolean updatePropView = true;
		String propName = evt.getPropertyName();
		Object source = evt.getSource();
		IGraphProp prop = getProp();

		if (source == prop) {
			if ("backgroundRGB".equals(propName)) { //$NON-NLS-1$
				Color color = prop.getBackgroundColor();
				mainSashForm.setBackground(color);
				rootFigure.setBackgroundColor(color);
				if (legendFigure != null)
					legendFigure.setBackgroundColor(color);
				if (dataFigure != null)
					dataFigure.setBackgroundColor(color);
				if (horzAxisFigure != null) {
					for (int i = 0; i < horzAxisFigure.size(); i++) {
						if (horzAxisFigure.get(i) != null) {
							horzAxisFigure.get(i).setBackgroundColor(color);
						}
					}
				}
				if (vertAxisFigure != null) {
					for (int i = 0; i < vertAxisFigure.size(); i++) {
						if (vertAxisFigure.get(i) != null) {
							vertAxisFigure.get(i).setBackgroundColor(color);
						}
					}
				}
			} else if ("foregroundRGB".equals(propName)) { //$NON-NLS-1$
				Color color = getProp().getForegroundColor();
				rootFigure.setForegroundColor(color);
				if (legendFigure != null)
					legendFigure.setForegroundColor(color);
				if (dataFigure != null)
					dataFigure.setForegroundColor(color);
				if (horzAxisFigure != null) {
					for (int i = 0; i < horzAxisFigure.size(); i++) {
						if (horzAxisFigure.get(i) != null) {
							horzAxisFigure.get(i).setForegroundColor(color);
						}
					}
				}
				if (vertAxisFigure != null) {
					for (int i = 0; i < vertAxisFigure.size(); i++) {
						if (vertAxisFigure.get(i) != null) {
							vertAxisFigure.get(i).setForegroundColor(color);
						}
					}
				}
			} else if ("showLegend".equals(propName)) { //$NON-NLS-1$
				handleLegendVisible();
			} else if ("description".equals(propName)) { //$NON-NLS-1$
				refresh(LEGEND_MASK);
			} else if ("indicatorProps".equals(propName)) { //$NON-NLS-1$
				handleIndicatorsPropsChanged(evt);
			} else if ("iconSize".equals(propName)) { //$NON-NLS-1$
				refresh(DATA_FIGURE_MASK);
			} else {
				updatePropView = false;
			}
		} else if ((source instanceof IndicatorProp)
			&& prop.getIndicatorProps().contains(source)) {
			handleIndicatorsPropsChanged(evt);
		} else if (source instanceof IndicatorProp.EventProp) {
			boolean found = false;
			ArrayList<IndicatorProp> list = prop.getIndicatorProps();
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getEventProps().contains(source)) {
					found = true;
					break;
				}
			}

			if (found) {
				refresh(DATA_FIGURE_MASK);
			}
		} else if ("nameField".equals(propName)
			&& getViewPart().getViewInfo() == source) {
			refresh(TITLE_FIELD_MASK);
		} else {
			updatePropView = false;
		}

		if (updatePropView) {
			getViewPart().updatePropertiesView();
		} else {
			super.propertyChange(evt);
			// Resume Data Update registers the data listener again, so the graph shows the data of now.
			if (source == prop && "freezeUpdate".equals(propName) && !getFreezeUpdate())
				refresh(-1);
		}
	}

	/**
	 * Shows or hides the legend and applies new weights: the legend ratio when shown, {0, 100}
	 * when hidden. When the legend is shown but the root canvas is disposed, it returns without
	 * applying anything.
	 */
	protected void handleLegendVisible()
	{
		if ((legendFigure == null) || (mainSashFormWeights == null)) {
			return;
		}

		boolean flag = getProp().getShowLegend();
		legendFigure.setVisible(flag);
		legendCanvas.setVisible(flag);
		if (legendFigure.isVisible() && flag) {
			if (rootCanvas.isDisposed() == true) {
				return;
			}
			double rate;
			int h = rootCanvas.getBounds().height;
			int ph = (int) legendFigure.getPreferedHeight();
			int mh = legendFigure.getMeasurementMarkerHeight();
			int sum = ph + mh;
			rate = rootHeight == 0 ? (double) sum / (double) h : (double) sum
				/ (double) rootHeight;
			if (rate > 0.4 || rate < 0.0) {
				// out of range, reset default
				mainSashFormWeights[0] = 10;
				mainSashFormWeights[1] = 90;
			} else {
				mainSashFormWeights[0] = sum;
				mainSashFormWeights[1] = h - sum;
			}
		} else {
			mainSashFormWeights[0] = 0;
			mainSashFormWeights[1] = 100;
		}
		mainSashForm.setWeights(mainSashFormWeights);
		mainSashForm.layout();
		rootCanvas.layout();
		legendCanvas.layout();
	}

	protected void handleIndicatorsPropsChanged(PropertyChangeEvent evt)
	{
		refresh(DATA_FIGURE_MASK);
	}

	/**
	 * Orientation 1 selects the horizontal axes and 2 the vertical axes; any other value changes
	 * nothing. Axes whose prop disallows visibility are skipped. When any visibility changes, the
	 * prop is updated too, and the root layout is invalidated and run at once.
	 */
	public void setAxisVisible(boolean flag, int orientation)
	{

		ArrayList<AxisFigure> list = new ArrayList<AxisFigure>();
		if (orientation == 1 && horzAxisFigure != null) {
			list.addAll(horzAxisFigure);
		}
		if (orientation == 2 && vertAxisFigure != null) {
			list.addAll(vertAxisFigure);
		}

		boolean changed = false;
		for (int i = 0; i < list.size(); i++) {
			AxisFigure f = list.get(i);
			if (f == null) {
				continue;
			}
			AxisProp ap = f.getAxisProp();
			boolean allow = ap != null ? ap.getAllowVisible() : true;
			if (!allow) {
				continue;
			}

			if (f.isVisible() != flag) {
				changed = true;
				f.setVisible(flag);
				if (ap != null) {
					ap.setVisible(flag);
				}
			}
		}
		if (changed) {
			rootFigure.getLayoutManager().invalidate();
			rootFigure.getLayoutManager().layout(rootFigure);
			getViewPart().updatePropertiesView();

		}
	}

	/**
	 * Returns false when that orientation has no axes. Otherwise it returns true only when every
	 * non-null axis that is allowed to be visible is visible, and also true when none is allowed.
	 */
	public boolean getAxisVisible(int orientation)
	{
		ArrayList<AxisFigure> list = new ArrayList<AxisFigure>();
		if (orientation == 1 && horzAxisFigure != null) {
			list.addAll(horzAxisFigure);
		}
		if (orientation == 2 && vertAxisFigure != null) {
			list.addAll(vertAxisFigure);
		}
		if (list.isEmpty()) {
			return false;
		}
		for (int i = 0; i < list.size(); i++) {
			AxisFigure f = list.get(i);
			if (f == null) {
				continue;
			}
			AxisProp ap = f.getAxisProp();
			boolean allow = ap != null ? ap.getAllowVisible() : true;
			if (!allow) {
				continue;
			}
			if (!f.isVisible()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void setInput(Object obj)
	{
		// The old input listener is removed before the input changes. For a supported input, a new
		// decorator wraps obj only when the current input is not already a decorator; an existing
		// decorator is kept and obj reaches only the filter/sort job. Unsupported input is stored
		// as is, and the full refresh runs in every case that passes checkSetInput.
		if (!checkSetInput(obj)) {
			return;
		}

		unregisterInputListener();

		AbstractDataProvider dataProvider = getDataProvider();
		if (dataProvider.isInputSupported(obj)) {
			if (!(input instanceof IDataDecorator)) {
				input = dataProvider.createDecorator();
				IDataDecorator decorator = (IDataDecorator) input;
				decorator.setProperties(getProperties());
				decorator.setProgressFeedback(null);
				decorator.setInput(obj);
			}
			GraphAssistant assist = getGraphAssistant();
			if (assist != null) {
				// The assistant receives the new format and is asked to run
				// autoDiscoverOldChannels on the decorator before the filter/sort job is
				// scheduled.
				assist.onNewFormat(dataProvider.getFormat(input));
				assist.autoDiscoverOldChannels(dataProvider, (IDataDecorator) input);
			}
			getFilterSortJob().setInput(obj);
			getFilterSortJob().schedule(true, 0, false);
		} else {
			input = obj;
		}

		if (input != null) {
			registerInputListener();
		}

		refresh(-1);
	}

	@Override
	public Object getInput()
	{
		return input;
	}

	@Override
	protected void unregisterInputListener()
	{
		if (dataListener != null) {
			dataListener.cancelTask();
		}

		getDataProvider().unregisterListener(input, dataListener);
	}

	/**
	 * Implemented by subclasses; callers here pass single masks, or -1 for every part.
	 */
	protected abstract void refresh(int refreshMask);

	/**
	 * Repaints the parts named in hintMask. Parts that cannot be shown have their pending bit
	 * cleared here, since no repaint will clear it. The legend's content is updated while the
	 * view is hidden too, so it is right when the view is shown.
	 */
	protected void repaintPart(final int hintMask)
	{
		boolean controlVisible = getControl().isVisible();

		if ((hintMask & LEGEND_MASK) != 0) {
			if (legendFigure != null && legendFigure.isShowing()) {
				legendFigure.update();
			} else {
				refreshPending &= ~LEGEND_MASK;
			}
		}
		if ((hintMask & DATA_FIGURE_MASK) != 0) {
			// The data figure also needs the control to be visible; when any condition fails, its
			// bit is cleared here.
			if (dataFigure != null && dataFigure.isShowing() && controlVisible) {
				dataFigure.repaint();
			} else {
				refreshPending &= ~DATA_FIGURE_MASK;
			}

		}
		if ((hintMask & HORZ_AXIS_MASK) != 0) {
			if (!controlVisible || horzAxisFigure == null) {
				refreshPending &= ~HORZ_AXIS_MASK;
			} else {
				// When axes are repainted, the bit is not cleared here; axes that are null or not
				// showing are skipped.
				for (int i = 0; i < horzAxisFigure.size(); i++) {
					AxisFigure f = horzAxisFigure.get(i);
					if (f == null || !f.isShowing()) {
						continue;
					}

					f.repaint();
				}
			}
		}
		if ((hintMask & VERT_AXIS_MASK) != 0) {
			if (!controlVisible || vertAxisFigure == null) {
				refreshPending &= ~VERT_AXIS_MASK;
			} else {
				for (int i = 0; i < vertAxisFigure.size(); i++) {
					AxisFigure f = vertAxisFigure.get(i);
					if (f == null || !f.isShowing()) {
						continue;
					}

					f.repaint();
				}
			}
		}
		if ((hintMask & TITLE_FIELD_MASK) != 0) {
			//set the text of the title part
			((PaneView) getViewPart()).refreshTitle();
			// The title refresh runs synchronously, so its bit is always cleared at once.
			refreshPending &= ~TITLE_FIELD_MASK;
		}
	}

	@Override
	public Object getSelectedObject()
	{
		return null;
	}

	public void registerEndRefreshListener(IEndRefresh evtlistener)
	{
		// Only one listener is kept; a new registration replaces the previous one.
		endRefreshListener = evtlistener;
	}

	@Override
	public MenuManager getContextMenu()
	{
		// Returns null until hookContextMenu has run, which createControl does only when the
		// properties enable the context menu.
		return m_menuMgr;
	}
}
