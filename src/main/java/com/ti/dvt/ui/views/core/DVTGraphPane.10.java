package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.DvtUIPlugin;
import com.ti.dvt.ui.internal.DropDownAction;
import com.ti.dvt.ui.internal.UIRunnable;
import com.ti.dvt.ui.views.HandlerRegistry;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.HashMap;
import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.ui.PlatformUI;

public class DVTGraphPane extends GraphPane
{

	/**
	 * The show/hide grid action.
	 */

	protected GridLineAction gridLinesAction;

	DVTGraphAssistant assistant = new DVTGraphAssistant(this);

	protected class HorzAxisFigure extends AxisFigure
	{
		@Override
		public int getPreferredRoom(int majorHint)
		{
			// The room is cached and recomputed only while preferredRoom is not positive. When the
			// font is missing or disposed, 6 is returned without caching, so a later call retries.
			// With a string height of 15 the offset is 5 and the room is 2*15+6+5 = 41.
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
	}

	@Override
	protected ArrayList<AxisFigure> createHorzAxisFigure()
	{
		ArrayList<AxesProp> apList = getProp().getAxesProps();
		ArrayList<AxisFigure> result = new ArrayList<AxisFigure>(apList.size());
		for (int i = 0; i < apList.size(); i++)
		{
			HorzAxisFigure fig = createHorzAxisFigure(apList.get(i).getXAxis());
			// Only the first axis figure gets leftOrBottomLabel.
			if (i == 0)
				fig.leftOrBottomLabel = true;
			result.add(fig);
		}

		return result;
	}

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

	@Override
	public void rangeChangeNotified(PropertyChangeEvent event)
	{
		// Events whose source is this pane are ignored.
		if (event.getSource() == this)
			return;
		Range xRange = null;
		if (properties instanceof DVTGraphProperty)
			xRange = ((DVTGraphProperty) properties).getXRange();
		if (xRange == null)
			return;

		// The alternatives are tried in priority order: an alignment value wins over a zoom
		// factor, a zoom wins over current/extent, and current alone comes last. The marker step
		// runs after whichever applied, so it sees the moved range.
		if (event.getPropertyName().equals("rangeChange"))
		{
			final RangeChange chg = (RangeChange) event.getNewValue();
			// For alignment change, only change the range current value
			if (!Double.isNaN(chg.getAlignValue()))
			{
				// Places the range relative to the align value. With value 200 and extent 50,
				// CENTER gives 175, LEFT gives 200 and RIGHT gives 150. Any other alignment leaves
				// c as NaN and the range unchanged.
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
				// Extent is applied before current, so the new current is set against the new
				// extent.
				xRange.setExtent(chg.getExtent());
				xRange.setCurrent(chg.getCurrent(), true);
			}
			else if (!Double.isNaN(chg.getCurrent()))
			{
				xRange.setCurrent(chg.getCurrent(), true);
			}

			if (!Double.isNaN(chg.getMarkerValue()))
			{
				// Keeps the marker inside the visible range after the range has been moved above.
				// With current 100 and extent 50 the margin is 5. A marker at 160 puts current at
				// 115, leaving the marker 5 inside the right edge. A marker at 90 or at 103 puts
				// current at 85 or 98, which is 5 past the left edge. A marker already inside the
				// range and more than a margin from the left edge leaves the range alone.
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

			// Selection is set on the display thread and only if the canvas still exists and is
			// visible when the runnable runs. keepMaker is set only there, and only for a real
			// marker value.
			display.asyncExec(new UIRunnable(getControl())
			{

				@Override
				protected void doRun()
				{
					if ((DVTGraphPane.this.rootCanvas == null)
							|| !DVTGraphPane.this.rootCanvas.isVisible())
						return;

					getMarkerService().setSelection(chg.getMarkerValue());
					if (!Double.isNaN(chg.getMarkerValue()))
						keepMaker = true;
				}
			});
		}
	}

	boolean keepMaker = false;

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
				// 0x20 marks the vertical axes and 0x10 the horizontal; 8 is added when
				// refreshing.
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
			// Layout is invalidated before it is redone so preferred rooms are read again.
			rootFigure.getLayoutManager().invalidate();
			rootFigure.getLayoutManager().layout(rootFigure);
		}

		if (mask != 0)
			refresh(mask | 8);
	}

	void updateScrollBar(ScrollBar bar, ScrollModel sm)
	{
		// The bar is hidden when the whole span fits in one extent, e.g. minimum 0, maximum 100,
		// extent 100.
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

	protected void handleAxisPropChanged(PropertyChangeEvent evt)
	{
		String propName = evt.getPropertyName();
		Object source = evt.getSource();

		AxisProp ap = null;
		int mask = 0;

		// Find out which axis has changed
		ArrayList<AxesProp> apList = getProp().getAxesProps();
		// The changed axis is matched by identity, and the first match wins. Unknown sources are
		// ignored.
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
			// The layout is redone only if a figure bound to that axis prop was found.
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
	 * Stays 3 until setAverageCharWidth reads it from a graphics context.
	 */
	int averageCharWidth = 3;

	private void setAverageCharWidth(Graphics graphics)
	{
		averageCharWidth = graphics.getFontMetrics().getAverageCharWidth();
	}

	@Override
	public void jump2BookMark(Double x)
	{
		Range xRange = null;
		if (properties instanceof DVTGraphProperty)
			xRange = ((DVTGraphProperty) properties).getXRange();
		if (xRange == null)
			return;
		double ext = xRange.getExtent();

		// Centres the range on x, e.g. extent 40 and x 100 give current 80. x must not be null.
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
		// Relies on a group with this id already being in the menu.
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
		// The constructor runs synchAction, so the checked state follows the grid option at
		// creation time, or stays unchecked when there is no property.
		gridLinesAction = new GridLineAction();
		reg.addAction(gridLinesAction);		
	}

	private HashMap<String, ArrayList<TooltipInfo>> tooltips = new HashMap<String, ArrayList<TooltipInfo>>();
	
	public class TooltipInfo
	{
		int recordIndex;
		/**
		 * Stays -1 until setEndRecordIndex is called.
		 */
		int endRecordIndex =-1;
		int x1;
		int x2;
		int y;
		String field;
		boolean showFieldName = false;

		/**
		 * The object is considered as equals if the x1 and x2 is same,
		 * the rest attribute will be assumed same as it is in the same field -> y
		 * @param that the tooltip info to compare with
		 * @return true if x1 and x2 are the same
		 */
		public boolean equals(TooltipInfo that)
		{
			if(this.x1 == that.x1 && x2 == that.x2)
				return true;
			return false;
		}

		
		public void setRecordIndex(int recordIndex)
		{
			this.recordIndex = recordIndex;
		}

		
		public void setEndRecordIndex(int endRecordIndex)
		{
			this.endRecordIndex = endRecordIndex;
		}

		
		public int setX1(int x1)
		{
			this.x1 = x1;
			return x1;
		}


		public int getX1()
		{
			return x1;
		}


		public int getX2()
		{
			return x2;
		}


		public int getRecordIndex()
		{
			return recordIndex;
		}


		public int getEndRecordIndex()
		{
			return endRecordIndex;
		}


		public int getY()
		{
			return y;
		}


		public String getField()
		{
			return field;
		}
	}


	public void setTooltips(HashMap<String, ArrayList<TooltipInfo>> tooltips)
	{
		this.tooltips = tooltips;
	}


	public HashMap<String, ArrayList<TooltipInfo>> getTooltips()
	{
		return tooltips;
	}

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
			// Toggles between "No Grid" and the last option turned off. The first time it is
			// turned on with nothing remembered, both automatic options become "Major" and the
			// option becomes "Automatic". Other option values change nothing.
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

		@Override
		protected Action[] getItemActions()
		{
			// Cached items are reused while their count is twice the axes count. With one axes set
			// only the first two actions are shown, relabelled without "Primary"; otherwise all
			// eight are shown with the primary labels restored.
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
		 * Actions are created once; their order matches options.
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
						// Dispatch is by label, so labels must equal the constants above.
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
							// Secondary-axis actions do nothing with fewer than two axes sets.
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
		
		void updateUI()
		{
			if (allActions == null)
				return;
			
			int axes = getProp().getAxesCount();
			// grid[0] and grid[1] hold the first X and Y settings, grid[2] and grid[3] the second.
			// Entries for absent axes stay null, so their actions end unchecked.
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
					// Tooltips are cleared before the hierarchy changes.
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
		// Always returns true, also when reading the filter throws.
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
		// front, disposing each image and its gc.
		super.dispose();
		tooltips.clear();
		assistant = null;
		if(getDataFigure()!=null){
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
			if(((DVTGraphPane.DataFigure)getDataFigure()).tooltipFigure!=null)
				((DVTGraphPane.DataFigure)getDataFigure()).tooltipFigure = null;
		}
	}

}
