/*
 * Toggles the legend for the active pane whose properties are either GraphProp or
 * DVTGraphProperty, and keeps the action's enabled and checked state in step with that legend
 * flag.
 */
package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.views.AbstractViewActionDelegate;
import com.ti.dvt.ui.views.IPane;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;

/**
 * Shows/Hides a legend if possible.
 */
public class ShowLegendAction extends AbstractViewActionDelegate {

	@Override
	public void run(IAction action) {
		IPane pane = getPane();
		Object p = pane.getProperties();

		// Each property type is cast separately and flips its own legend flag; any other
		// properties object is ignored.
		if (p instanceof GraphProp) {
			GraphProp gp = (GraphProp)p;

			gp.setShowLegend(!gp.getShowLegend());
		}
		else if (p instanceof DVTGraphProperty) {
			DVTGraphProperty gp = (DVTGraphProperty)p;

			gp.setShowLegend(!gp.getShowLegend());
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		IPane pane = getPane();
		// With no active pane the properties become null, which fails both type tests and disables
		// the action.
		Object p = pane != null ? pane.getProperties() : null;

		if (p instanceof GraphProp) {
			GraphProp gp = (GraphProp)p;

			action.setEnabled(true);
			action.setChecked(gp.getShowLegend());
		}
		else if (p instanceof DVTGraphProperty) {
			DVTGraphProperty gp = (DVTGraphProperty)p;

			action.setEnabled(true);
			action.setChecked(gp.getShowLegend());
		}
		else {
			action.setEnabled(false);
		}
	}
}
