/*
 * Toggles the vertical axis of the active graph pane: run flips the visibility of axis 2, and
 * selectionChanged enables the action and mirrors that axis's visibility in its checked state.
 */
package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.views.AbstractViewActionDelegate;
import com.ti.dvt.ui.views.IPane;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;

/**
 * Shows/Hides the vertical axis if there is one.
 */
public class ShowVertAxisAction extends AbstractViewActionDelegate {

	@Override
	public void run(IAction action) {
		IPane pane = getPane();

		// A null or non-graph pane fails this test, so the action does nothing.
		if (pane instanceof GraphPane) {
			GraphPane graph = (GraphPane)pane;

			// axis 2 is the vertical axis
			graph.setAxisVisible(!graph.getAxisVisible(2), 2);
		}
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		IPane pane = getPane();

		if (pane instanceof GraphPane) {
			GraphPane graph = (GraphPane)pane;

			action.setEnabled(true);
			action.setChecked(graph.getAxisVisible(2));
		}
		else {
			// Greyed out for any pane that is not a GraphPane, including when there is none.
			action.setEnabled(false);
		}
	}
}
