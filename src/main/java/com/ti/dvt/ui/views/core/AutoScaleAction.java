package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.views.AbstractViewActionDelegate;
import com.ti.dvt.ui.views.IPane;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;

/**
 * Runs the toggle-auto and reset-scale actions for line, area and bar panes; an action id
 * containing RESET_SUFFIX chooses reset.
 */
public class AutoScaleAction extends AbstractViewActionDelegate {

	static final String RESET_SUFFIX = ":reset";

	/**
	 * The primary action, toggle-scale
	 * 
	 * @see com.ti.dvt.ui.views.AbstractViewActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action) {
		if(action.getId().contains(RESET_SUFFIX))
			resetScale();
		else
			toggleScale();
	}

	/**
	 * Enable/disable the Action depending on whether there is anything to scale
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		// With no range, such as a pane of another kind, both actions are disabled.
		AutoRange range = getRange();
		if (range != null) {
			boolean auto = range.getAuto();
			// The reset command only applies when the range is set to "auto"
			if (action.getId().contains(RESET_SUFFIX))
				action.setEnabled(auto);
			// The toggle-auto command is always allowed
			else {
				action.setEnabled(true);
				action.setChecked(auto);
			}
		}
		else
			action.setEnabled(false);
	}

	/**
	 * @return The AutoRange whose scaling properties will be adjusted by the
	 *         action.
	 */
	protected AutoRange getRange() {
		IPane pane = getPane();
		if (pane == null)
			return null;
		Object obj = pane.getProperties();
		if (obj instanceof LineBaseProp) {
			// Line and area panes use their Y range; bar panes use their default range.
			return ((LineBaseProp)obj).getYRange();
		}
		if (obj instanceof BarProp) {
			return ((BarProp)obj).getDefaultRange();
		}
		return null;
	}

	/**
	 * Toggle the scaling property of an AutoRange.
	 */
	protected void toggleScale() {
		AutoRange yRange = getRange();
		if (yRange == null)
			return;
		yRange.setAuto(! yRange.getAuto());
	}

	/**
	 * Reset the Y-scale of the plot.
	 */
	protected void resetScale() {
		IPane pane = getPane();
		// Each pane kind has its own resetScale; other panes are left alone.
		if(pane instanceof LinePane)
			((LinePane)pane).resetScale();
		else if(pane instanceof AreaPane)
			((AreaPane)pane).resetScale();
		else if(pane instanceof BarPane)
			((BarPane)pane).resetScale();
	}

}
