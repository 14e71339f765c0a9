package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.DvtUIPlugin;
import com.ti.dvt.ui.internal.FmtUtil;
import com.ti.dvt.ui.internal.TooltipHelper;
import com.ti.dvt.ui.views.AbstractDataProvider;
import java.util.ArrayList;
import java.util.Collection;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FigureListener;
import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.draw2d.MouseMotionListener;
import org.eclipse.draw2d.ToolbarLayout;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.ui.help.IWorkbenchHelpSystem;

public class DVTGraphPane extends GraphPane {

	/**
	 * Extra pixels added to each row height, both in label layout and in the shaded bands.
	 */
	protected int fieldSpacing = 4;

	protected class LegendFigure extends GraphPane.LegendFigure {
		/**
		 * Children stack in a toolbar layout, and the marker figure is added only when one is
		 * created.
		 */
		LegendFigure() {
			super();

			setLayoutManager(new ToolbarLayout());
			Figure f = this.createMarkerFigure();
			if (f != null) {
				this.add(f);
			}
		}
	}

	boolean dragging = false;
	/* Vertical Axis figure */
	protected class VertAxisFigure extends AxisFigure {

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

			@Override
			public void mousePressed(org.eclipse.draw2d.MouseEvent me) {
				// A drag is armed only when hover has set a cursor other than the normal one.
				if (getCursor() != null && !getCursor().equals(normalCursor))
					dragging = true;
				else
					dragging = false;
				// The top-left 16x16 corner is the sort toggle. It cycles ascending, descending,
				// none, then ascending again, and returns before channel hit-testing.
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
				// Presses within 10 px of the right edge start a label-width resize, matching the
				// hover zone that shows the size cursor.
				if ((getBounds().width - me.x) < 10) {
					return;
				}
				// The current vertical scroll position is passed so the hit test matches the
				// scrolled tree.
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

		final Cursor sizeCursor = new Cursor(Display.getDefault(),
				SWT.CURSOR_SIZEWE);
		Cursor normalCursor = this.getCursor();
		private MouseMotionListener mouseMotionListener = new MouseMotionListener.Stub() {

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
						// The first category entry whose label matches and whose tooltip is
						// non-empty replaces the key.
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
								// A category with a non-empty tooltip and the channel's name
								// replaces the key.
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

				// No tooltip is shown over the leftmost 16 px, where the sort icon sits.
				if (me.x > 16)
					tooltipHelper.displayToolTipNear(
							VertAxisFigure.this,
							tooltipFigure,
							absolute.x, absolute.y);
			}//mouseHover

			int prevX = 0;
			int sum = 0;

			public void mouseDragged(org.eclipse.draw2d.MouseEvent me) {
				if (!dragging) {
					return;
				}
				int labelWidth = getProp().getAxesProps()
						.get(0).getYAxis().getLabelWidth();
				// A prevX of 0 marks the first drag event, which only records the position.
				if (prevX == 0) {
					prevX = me.x;
					return;
				}
				int diff = me.x - prevX;
				prevX = me.x;
				sum += diff;
				// Movement builds up until it reaches 4 px, then the width moves by exactly one in
				// the direction of the last step. For example, moves of +2 and +3 give a sum of 5
				// and a change of +1.
				if(Math.abs(sum) < 4)
					return;
				setCursor(sizeCursor);
				if (diff < 0)
					diff = -1;// slow down
				if (diff > 0)
					diff = 1;
				// The label width is kept strictly between 0 and the axis's preferredRoom.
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

		Image sortAImage = null;
        Image sortADimImage = null;
        Image sortDImage = null;
        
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
				// Auto-discovered channels take the graph's Y field index instead of their own.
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
				// One undefined field reads "X undefined"; several read "Undefined: A, B".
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
				// Translating to the figure top and then rotating by -90 makes x run up the axis.
				// xp centres the text: with area height 200 and text width 60, xp is -130, so the
				// text runs from 130 px down to 70 px down, centred at 100.
				graphics.translate(0, this.bounds.y);
				Font newFont = DVTGraphPane.this.getSharedFont(fontStyle);
				graphics.rotate(-90);
				graphics.setFont(newFont);
				dim = FigureUtilities.getStringExtents(text, newFont);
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
			
			// The superclass paints after the title and sort icon.
			super.paintClientArea(graphics);
		}

		protected void drawLabels(Graphics graphics) {
			AxisProp ap = getAxisProp();
			if(ap == null )
				return;
			// set up font and offsets
			DVTGraphProperty prop = getProp();

			// Labels move with the vertical scroll. The translation is reversed at the end of the
			// method and must stay paired with it.
			int translateY = -getProp().getYRange().getScrollModel().getValue();
			graphics.translate(0, translateY);
			if(getProp().isDualColorBackGround()){
				Color backGround = graphics.getBackgroundColor();
				boolean shade = true;
				Rectangle rectangle = bounds.getResized(-1, -1);
				try {
					AutoRange r = (AutoRange)getProp().getAxesProps().get(0).getYAxis().getRange();
					// The height is stretched by the range's current and extent so the bands also
					// cover scrolled-in rows. If the range is not an AutoRange, the height stays
					// at the bounds height minus one.
					double height = getClientArea().bottom() + r.getCurrent() + r.getExtent();
					rectangle.height = (int) height;
				} catch (Exception e) {
				}
				// Alternating bands are one row high (step size plus fieldSpacing) and start at
				// y=5, as DrawTree does. With size 16 the bands start at 5, 25, 45 and so on.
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

			int x = 8;
			// if unit, title or undefined field message is displayed
			if (showMesgTitleUnit()) {
				// This leaves a column for the rotated title, unit or undefined message.
				x += dim.height;
			}
			// This centres text of the font height in a 16 px row: a 12 px font gives an offset of
			// 2.
			int textOffset = (16 - dim.height) >> 1;

			// Draw any discrete channel labels
			int minorSize = getFieldMinorSize(null) ;
			ArrayList<String> yLabels = new ArrayList<>();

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
		 * preferredRoom is cached once it is positive. It is the widest label plus the title
		 * height plus 20 spacing. Zero majorHint, a missing axis or disposed fonts give 20 without
		 * caching.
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
									// Discrete state labels are measured with the same padding
									// DrawTree puts before them.
									String s = ChannelNode.DISCRETE_PAD + epp.getLabel();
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
					// The tree is rebuilt when empty so the longest label can be found.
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
	
	@Override
	protected GraphPane.LegendFigure createLegendFigure() {
		return new LegendFigure();
	}
	@Override
	protected GraphPane.DataFigure createDataFigure() {
		DataFigure fig = new DataFigure();
		fig.connectRange(getProp().getXRange(), getProp().getYRange());
		return fig;
	}
	
	@Override
	protected ArrayList<AxisFigure> createVertAxisFigure() {
		ArrayList<AxisFigure> result = new ArrayList<>(1);
		// no scroll range
		AxisFigure fig = createVertAxisFigure(
				getProp().getAxesProps().get(0).getYAxis());
		// There is a single vertical axis with labels on its left. Its line is drawn at the right
		// edge of the value area.
		fig.leftOrBottomLabel = true;
		result.add(fig);
		return result;
	}
	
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
	
	DVTGraphAssistant assistant = new DVTGraphAssistant(this);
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
			// Only vertical cursor and measurement markers are used.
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
			// The y range extent follows the data figure height, and its position follows the
			// vertical scrollbar selection.
			public void figureMoved(IFigure source) {
				getProp().getYRange().setExtent(source.getBounds().height);
				getProp().getYRange().setCurrent(rootCanvas.getVerticalBar().getSelection(), false);
			}
		});
		
		rootCanvas.addListener(SWT.MouseVerticalWheel, new Listener(){
			public void handleEvent(Event event) {
				// The wheel is taken over only while the mouse is within 50 px of the canvas
				// bottom. doit=false stops the default scrolling.
				if(!horizontalZoom)
					return;
				
				event.doit = false;							
				AxisFigure aFig = horzAxisFigure.get(0);
				Rectangle area = aFig
				.getValueClientArea(new Rectangle());	
				
				// Wheel counts are grouped by three and rounded up: -3 gives -1, 3 gives 1 and 4
				// gives 2. Each negative step zooms in by 2.0 and each positive step zooms out by
				// 0.5.
				int c =(int)Math.ceil(event.count/3f);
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
				// This is re-evaluated on every move, so wheel zoom follows the pointer's distance
				// from the bottom edge.
				horizontalZoom = (Math.abs(rootCanvas.getBounds().height - e.y) < 50);
			}});
	} //makeListeners

	protected void hookHelpSystem( IWorkbenchHelpSystem helpSys ) {

		DVTGraphProperty p = getProp();
		String s = null;
		if( p != null ) {
			s = p.getPaneHelpContext();
		}
		// Without a configured help context, the title-based one is used.
		if( s == null || s.length() == 0 ) {
			s = p.paneHelpContextBasedOnTitle();
		}
		helpSys.setHelp( getControl(), s );
	}

	/**
	 * Every field uses the same state-step row size.
	 */
	int getFieldMinorSize(ChannelProperty fieldProp) {
		return getStateStepMinorSize();
	}
}
