package com.ti.dvt.ui.views.core;
import com.ti.dvt.ui.internal.DropDownAction;
import com.ti.dvt.ui.views.AbstractDataProvider;
import com.ti.dvt.ui.views.HandlerRegistry;
import com.ti.dvt.ui.views.Marker;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.ui.help.IWorkbenchHelpSystem;

public class LinePane extends LineBasePane {
	protected GridLineAction gridLinesAction;
	protected DrawAsDropDownAction drawAsAction; 

	LineBaseGraphAssistant assistant = new LineBaseGraphAssistant(this);
	
	boolean needRedraw = false;
	
	/**
	 * The extremes start at the opposite limits so that the first real value replaces them. Both
	 * slots are reset together whenever the channels or the y bounds change.
	 */
	private double max[] = new double[]{-Double.MAX_VALUE, -Double.MAX_VALUE};
	private double min[] = new double[]{Double.MAX_VALUE, Double.MAX_VALUE};
	
	protected GraphPane.DataFigure createDataFigure() {
		LinePane.DataFigure fig = new LinePane.DataFigure();
		// Plot data between x range and primary y range.
		fig.connectRange(((AxesProp)this.getProp().getAxesProps().get(0)).getXAxis().getRange(), ((AxesProp)this.getProp().getAxesProps().get(0)).getYAxis().getRange());
		// Plot data between x range and secondary y range.
		if (this.getProp().getAxesProps().size() == 2)
			fig.connectRange2(((AxesProp)this.getProp().getAxesProps().get(0)).getXAxis().getRange(), ((AxesProp)this.getProp().getAxesProps().get(1)).getYAxis().getRange());
		return fig;
	}

	protected ArrayList<AxisFigure> createVertAxisFigure() {
		ArrayList<AxesProp> apList = this.getProp().getAxesProps();
		ArrayList<AxisFigure> result = new ArrayList<AxisFigure>(apList.size());
		for (int i = 0; i < apList.size(); i++) {
			VertAxisFigure fig = createVertAxisFigure(apList.get(i).getYAxis(), i );
			// Only the first vertical axis gets its label on the left/bottom side.
			if (i == 0)
				fig.leftOrBottomLabel = true;
			result.add(fig);
		}
		return result;
	}
	
	protected VertAxisFigure createVertAxisFigure(AxisProp ap, int axis) {
		VertAxisFigure fig = new VertAxisFigure();
		fig.bind(ap);
		fig.setHorizontal(false);
		AutoRange yRange = (AutoRange) ap.getRange();
		yRange.changeIncreasing(false);
		yRange.supportAuto = true;

		// Axis 0 connects as the primary range and any other axis as the secondary range. This
		// matches the split used in createDataFigure.
		if (axis == 0)
			fig.connectRange(null, yRange);
		else
			fig.connectRange2(null, yRange);
		return fig;
	}

	protected void connectMarkerService() {
		if (getMarkerService() == null)
			markerService = new MarkerService();
		ScrollBar vbar = rootCanvas.getVerticalBar(); 
		getMarkerService().connect(this, rootCanvas, 
				dataFigure, legendFigure, 
				getProp().getXRange(), getProp().getYRange(),
				vbar
				);
		getMarkerService().setMarkerContent(getGraphAssistant().getMarkerContent());
	}
	public void fillContextMenu(IMenuManager manager) {
		super.fillContextMenu(manager);
		// The "show.group" group must already exist, so super.fillContextMenu has to run first.
		// JFace rejects appending to an unknown group.
		manager.appendToGroup("show.group", gridLinesAction);
		manager.appendToGroup("show.group", drawAsAction);
	}
	
	protected void makeActions() {
		super.makeActions();
		HandlerRegistry reg = getHandlerRegistry();
		this.gridLinesAction = new GridLineAction();
		reg.addAction(gridLinesAction);
		drawAsAction = new DrawAsDropDownAction();
	}
	
	public class GridLineAction extends Action {
		private String previousGridOption;
	
		public GridLineAction() {
			super(null, Action.AS_CHECK_BOX);
			this.setText("Show/Hide Grid");
			this.setToolTipText(this.getText());
			// The check box starts out matching the current grid option. If there are no
			// properties yet, it stays unchecked.
			synchAction();
		}
		
		public void run() {
			LineProp p = getProp();
			if (p == null) return;
			String currentGridOption =  p.getGridOption();
			// A missing grid is turned back on with the option saved when it was last hidden. That
			// option lives only in this action instance. A grid option other than "No Grid",
			// "Automatic" or "Custom" is left as it is, and the check state does not change.
			if (currentGridOption.equals("No Grid")) {
				if (previousGridOption != null) 
					p.setPropertyValue("GRID_OPTION", previousGridOption); 
				else {
					// With no saved option, the grid defaults to "Automatic" with major lines on
					// both axes.
					p.setGridAutoXOption("Major");
					p.setGridAutoYOption("Major");
					p.setPropertyValue("GRID_OPTION", "Automatic"); 
				}
				setChecked(true);
			} else if (currentGridOption.equals("Automatic") || currentGridOption.equals("Custom")) {
				previousGridOption = currentGridOption;
				p.setPropertyValue("GRID_OPTION", "No Grid");
				setChecked(false);
			} 
		}

		public void synchAction() {
			LineProp p = getProp();
			if (p == null) return;
			String currentGridOption =  p.getGridOption();
			if (currentGridOption.equals("No Grid"))
				setChecked(false);
			else 
				setChecked(true);
		}
	
	}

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

		private Action[] allActions;
		
	    /**
	     * Creates the dropdownToolBarAction.
	     */

		public GridLinesDropDownAction() {
	        super(null, false, true);
			this.setText("Show Grid Lines");
			this.setToolTipText(this.getText());

	    }

	    /*
	     * Overrides method from DropDownAction to create the action menu item.
	     */

	    protected Action[] getItemActions() {
	    		Action[] items = super.getItemActions();
	    		// The cached items are reused only while there are four per axis set: one set
	    		// needs 4 items and two sets need 8. Any other count rebuilds the menu.
	    		int axes = getProp().getAxesCount();
	    		if (items != null && axes*4 == items.length)
	    			return items;
	    		this.createActions();
	    		if (axes == 1) {
	    			// With one axis set, the first four shared actions are relabelled without the
	    			// "Primary" prefix. The run and updateUI methods accept both label forms, so
	    			// switching between one and two sets only changes the text.
	    			this.allActions[0].setText(X_MAJOR);
	    			this.allActions[1].setText(X_MINOR);
	    			this.allActions[2].setText(Y_MAJOR);
	    			this.allActions[3].setText(Y_MINOR);
	    			items = new Action[4];
	    			items[0] = this.allActions[0];
	    			items[1] = this.allActions[1];
	    			items[2] = this.allActions[2];
	    			items[3] = this.allActions[3];
	    		} else {
	    			this.allActions[0].setText(X1_MAJOR);
	    			this.allActions[1].setText(X1_MINOR);
	    			this.allActions[2].setText(Y1_MAJOR);
	    			this.allActions[3].setText(Y1_MINOR);
	    			items = this.allActions;
	    		}
	    		this.setItemActions(items);
	    		updateUI();
	    		return items;
	    }

		/**
		 * The eight actions are created once. Later calls keep the same instances, so their labels
		 * and checked state carry over between menu rebuilds.
		 */
		void createActions() {
	        if (this.allActions != null)
	        		return;
	        this.allActions = new Action[8];

	        String[] options = {X1_MAJOR, X1_MINOR, Y1_MAJOR, Y1_MINOR, X2_MAJOR, X2_MINOR, Y2_MAJOR, Y2_MINOR };

	        for (int i = 0; i < this.allActions.length; i++) {
	            this.allActions[i] =
	                new Action(options[i], Action.AS_CHECK_BOX) {
	                    /*
	                     * @see org.eclipse.jface.action.Action#run()
	                     */

	                    public void run() {
	                		LineProp p = getProp();
	                		if (p == null) return;
                    		int axes = p.getAxesCount();
		                    // Each action picks its target axis by its current label, not its
		                    // index. Any relabelling must use these constants.
		                    String s = this.getText();
		                    if (s.equals(X_MAJOR) || s.equals(X1_MAJOR)) {
	                    			AxisProp ap = ((AxesProp)p.getAxesProps().get(0)).getXAxis();
	                    			// Major and Minor on one axis share a single grid-lines
	                    			// property. Checking one replaces the other, and unchecking
	                    			// either sets "None".
	                    			ap.setShowGridLines(this.isChecked() ? "Major" : "None");
		                    } else if (s.equals(X_MINOR) || s.equals(X1_MINOR)) {
	                			AxisProp ap = ((AxesProp)p.getAxesProps().get(0)).getXAxis();
	                			ap.setShowGridLines(this.isChecked() ? "Minor" : "None");
		                    } else if (s.equals(Y_MAJOR) || s.equals(Y1_MAJOR)) {
	                			AxisProp ap = ((AxesProp)p.getAxesProps().get(0)).getYAxis();
	                			ap.setShowGridLines(this.isChecked() ? "Major" : "None");
		                    } else if (s.equals(Y_MINOR) || s.equals(Y1_MINOR)) {
	                			AxisProp ap = ((AxesProp)p.getAxesProps().get(0)).getYAxis();
	                			ap.setShowGridLines(this.isChecked() ? "Minor" : "None");
		                    } else {
		                    		// Secondary entries do nothing when fewer than two axis sets
		                    		// exist, so index 1 is never read.
		                    		if (axes < 2)
		                    			return;
		                    		if (s.equals(X2_MAJOR)) {
		                    			AxisProp ap = ((AxesProp)p.getAxesProps().get(1)).getXAxis();
		                    			ap.setShowGridLines(this.isChecked() ? "Major" : "None");
		                    		} else
		                    		if (s.equals(X2_MINOR)) {
		                    			AxisProp ap = ((AxesProp)p.getAxesProps().get(1)).getXAxis();
		                    			ap.setShowGridLines(this.isChecked() ? "Minor" : "None");
		                    		} else
			                    if (s.equals(Y2_MAJOR)) {
		                    			AxisProp ap = ((AxesProp)p.getAxesProps().get(1)).getYAxis();
	                    			ap.setShowGridLines(this.isChecked() ? "Major" : "None");
		                    		} else
		                    	if (s.equals(Y2_MINOR)) {
		                    			AxisProp ap = ((AxesProp)p.getAxesProps().get(1)).getYAxis();
	                    			ap.setShowGridLines(this.isChecked() ? "Minor" : "None");
		                    		}
		                    }
		                    // The checks are refreshed after every change, because the sibling
		                    // Major/Minor item of the same axis may no longer match.
		                    updateUI();
		        			getViewPart().updatePropertiesView();
	                    }
	                };
	        }
	    }
	    
	    void updateUI() {
	    		if (this.allActions == null)
	    			return;
	    		int axes = getProp().getAxesCount();
	    		// Slots 2i and 2i+1 hold the x and y grid setting of axis set i. The array has
	    		// room for two sets. Slots for a missing set stay null, which leaves their items
	    		// unchecked.
	    		String grid[] = new String[4];
	    		for (int i = axes; --i >= 0;) {
	    			AxesProp p = (AxesProp)getProp().getAxesProps().get(i);
	                grid[i*2+0] = p.getXAxis().getShowGridLines();
	                grid[i*2+1] = p.getYAxis().getShowGridLines();
	    		}
	    		for (int i = 0; i < this.allActions.length; i++) {
		            String s = this.allActions[i].getText();
	                if (s.equals(X_MAJOR) || s.equals(X1_MAJOR)) {
	                		this.allActions[i].setChecked("Major".equals(grid[0]));
                } else if (s.equals(X_MINOR) || s.equals(X1_MINOR)) {
                		this.allActions[i].setChecked("Minor".equals(grid[0]));
                } else if (s.equals(Y_MAJOR) || s.equals(Y1_MAJOR)) {
                		this.allActions[i].setChecked("Major".equals(grid[1]));
                } else if (s.equals(Y_MINOR) || s.equals(Y1_MINOR)) {
                		this.allActions[i].setChecked("Minor".equals(grid[1]));
                } else {
            		if (s.equals(X2_MAJOR)) {
            			this.allActions[i].setChecked("Major".equals(grid[2]));
            		} else
            		if (s.equals(X2_MINOR)) {
            			this.allActions[i].setChecked("Minor".equals(grid[2]));
            		} else
                	if (s.equals(Y2_MAJOR)) {
            			this.allActions[i].setChecked("Major".equals(grid[3]));
            		} else
                	if (s.equals(Y2_MINOR)) {
            			this.allActions[i].setChecked("Minor".equals(grid[3]));
            		}
                }
	    		}
	    }
	}

	public class DrawAsDropDownAction extends DropDownAction {
		public DrawAsDropDownAction() {
            super(null, false, true);
			this.setText("Display As");
			this.setToolTipText("Display Data As");
		}

	    /*
	     * @see DropDownAction#getItemActions()
	     */
	    protected Action[] getItemActions() {
	    		Action[] items = super.getItemActions();
	    		// The radio items are built once. Later draw-as changes are shown by updateUI, not
	    		// by rebuilding.
	    		if (items != null)
	    			return items;
	    		items = new Action[LineProp.drawAsOptions.length];
	    		String drawAs = getProp().getDrawAs();
	    		for (int i = 0; i < items.length; i++) {
	    			items[i] = new Action(LineProp.drawAsOptions[i], Action.AS_RADIO_BUTTON) {
	    				public void run() {
	                		LineProp p = getProp();
	                		if (p == null) return;
	                		p.setDrawAs(this.getText());
		        			getViewPart().updatePropertiesView();
	    			}
	    		};
	    			/* like RadioAction */
	    			if (drawAs.equals(LineProp.drawAsOptions[i]))
	    				items[i].setChecked(true);
	    		}

	    		this.setItemActions(items);
	    		return items;
		    }

	    void updateUI() {
    			Action[] items = getItemActions();
    			if (items == null)
    				return;
        		String drawAs = getProp().getDrawAs();
        		for (int i = 0; i < items.length; i++)
       				items[i].setChecked(drawAs.equals(items[i].getText()));
	    }
	}

	protected void hookHelpSystem(IWorkbenchHelpSystem helpSys) {
		LineProp p = getProp();
		String s = null;
		if (p != null)
			s = p.getPaneHelpContext();
		// When the pane has no help context of its own, or an empty one, a context derived from
		// the title is used. Without properties, null is passed on.
		if ((s == null || s.length() == 0) && p != null)
			s = p.paneHelpContextBasedOnTitle();
		helpSys.setHelp(this.getControl(), s);
		helpSys.setHelp(this.drawAsAction, s);
	}

	protected GraphAssistant getGraphAssistant() {
		return assistant;
	}

	public Class<? extends PaneProp> getPropClass() { return LineProp.class; }
	public LineProp getProp() {
		return (LineProp) this.properties;
	}
	
	protected AxesProp getAxesProp(LineFieldProp fp) {
		int i = this.getAxesPropIndex(fp);
		if (i >= 0 && i < this.getProp().getAxesProps().size())
			return (AxesProp)this.getProp().getAxesProps().get(i);
		return null;
	}
	protected int getAxesPropIndex(LineFieldProp fp) {
		if (fp == null)
			return -1;
		try {
			// The axes value is one-based text: "1" gives 0 and "2" gives 1. Non-numeric or
			// out-of-range text gives -1, and getAxesProp then returns null.
			int i = Integer.valueOf(fp.getAxes()).intValue() - 1;
			ArrayList<AxesProp> apList = this.getProp().getAxesProps();
			if (i < 0 || i >= apList.size())
				return -1;
			return i;
		} catch (NumberFormatException e) {
			return -1;
		}
	}
	
	/**
	 * An event that leaves updatePropView true refreshes the properties view and is not passed to
	 * super. Every other event goes to super.propertyChange.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		boolean updatePropView = true;
		String propName = evt.getPropertyName();
		Object source = evt.getSource();
		LineProp prop = this.getProp();

		if ("Marker Prop".equals(propName)) {
			int bookmarkCount = prop.getBookmarks().size();
			if (bookmarkCount > 0) {
				Marker lastMarker = (Marker)prop.getBookmarks().get(bookmarkCount - 1);
				if (prop.getRecordIdFieldName() != null && lastMarker.getRecordIdFieldValue() == null) {
					AbstractDataProvider dataProvider = getDataProvider();
					try {
						int fieldIndex = dataProvider.getFieldIndex(input, prop.getRecordIdFieldName());
						if (fieldIndex < 0)
							dataProvider.getDataField(input, lastMarker.getRecordIndex(), fieldIndex);
					} catch (NoSuchFieldException e) {}
				}
			}
			dataFigure.repaint();
		} else if (source == prop) {
			if ("GRID_CHANGE".equals(propName)) {
				dataFigure.repaint();
				gridLinesAction.synchAction();
			} else if ("xFieldName".equals(propName)) {
				this.refresh(27);
			} else if ("colorProperties".equals(propName)) {
				// A colour change repaints the pane but leaves the properties view alone. The
				// event is also passed on to super.
				this.refresh(8);
				updatePropView = false;
				needRedraw = true;
			} else if ("channelProps".equals(propName)) {
				// The tracked extremes are cleared so they can be rebuilt from the new channel
				// set.
				max[0]=-Double.MAX_VALUE;
				max[1]=-Double.MAX_VALUE;
				min[0]=Double.MAX_VALUE;
				min[1]=Double.MAX_VALUE;

				this.refresh(14);
			} else if ("drawAs".equals(propName)) {
				if (this.drawAsAction != null)
					drawAsAction.updateUI();
				this.refresh(8);
			} else if ("axesProps".equals(propName)) {
				updatePropView = false;
			} else
					updatePropView = false;
		} else if (source instanceof Range) {
			handleRangePropChanged(evt);
		} else if (source instanceof LineFieldProp && prop.getChannelProps().contains(source)) {
			this.refresh(14);
		} else if (source instanceof ScrollModel) {
			updatePropView = false;
			needRedraw = true;
		} else
			updatePropView = false;

		if (updatePropView) {
			this.getViewPart().updatePropertiesView();
			needRedraw = true;
		} else
			super.propertyChange(evt);
		return;
	}

	private void handleRangePropChanged(PropertyChangeEvent evt) {
		String propName = evt.getPropertyName();
		Object source = evt.getSource();
		ArrayList<AxesProp> apList = this.getProp().getAxesProps();
		Range xRange = null;
		Range yRange = null;
		// The first axis set whose x or y range is the source wins. Because of the break, at most
		// one of xRange and yRange is set.
		for (int i = 0; i < apList.size(); i ++) {
			AxesProp p = (AxesProp)apList.get(i);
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
			if ("span".equals(propName) || "from".equals(propName)) {
				this.refresh(27);
			} else if ("rangeChange".equals(propName)) {
				this.refresh(24);
				notifyRangeChange(evt);
			}
		}
		if (yRange != null) {
			if ("start".equals(propName) || "end".equals(propName) || "rangeChange".equals(propName)) {
				this.refresh(40);				
			} else if ("auto".equals(propName) && (evt.getNewValue().equals(Boolean.TRUE))) {
				// Refresh when a range is switched to auto even if none of its values change.
				this.refresh(10);
				notifyRangeChange(evt);
			} else if ("LowerBound".equals(propName) || "UpperBound".equals(propName)){
				// A bound change makes the old extremes stale, so they are cleared before the
				// refresh.
				max[0]=-Double.MAX_VALUE;
				max[1]=-Double.MAX_VALUE;
				min[0]=Double.MAX_VALUE;
				min[1]=Double.MAX_VALUE;
				
				this.refresh(10);
				notifyRangeChange(evt);
			}
		}
	}

}
