/*
 * Toggles the horizontal axis of the active graph pane: run flips the visibility of axis 1, and
 * selectionChanged enables the action and mirrors that axis's visibility in its checked state.
 */
package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.views.AbstractViewActionDelegate;
import com.ti.dvt.ui.views.IPane;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;

/**
 * Shows/Hides the horizontal axis if there is one.
 */
public class ShowHorzAxisAction extends AbstractViewActionDelegate {

	@Override
	public void run(IAction action) {
		IPane pane = getPane();

		// A null or non-graph pane fails this test, so the action does nothing.
		if (pane instanceof GraphPane) {
			GraphPane graph = (GraphPane)pane;

			// axis 1 is the horizontal axis
			graph.setAxisVisible(!graph.getAxisVisible(1), 1);
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		IPane pane = getPane();

		if (pane instanceof GraphPane) {
			GraphPane graph = (GraphPane)pane;

			action.setEnabled(true);
			action.setChecked(graph.getAxisVisible(1));
		}
		else {
			// Greyed out for any pane that is not a GraphPane, including when there is none.
			action.setEnabled(false);
		}
	}
}
