/*
 * Toggles a pane's freeze-update flag, and keeps the action's check state and tooltip in line with
 * that flag. The last action seen by selectionChanged is kept statically and returned by
 * getActionProxy.
 */
package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.views.AbstractViewActionDelegate;
import com.ti.dvt.ui.views.IPane;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;

/**
 * Freeze update of data
 * 
 */
public class FreezeUpdateAction extends AbstractViewActionDelegate {

	static IAction actionProxy = null;

	public FreezeUpdateAction() {

	}

	@Override
	public void run(IAction action) {

		IPane pane = getPane();
		if (null == pane)
			return;

		pane.setFreezeUpdate(!pane.getFreezeUpdate());

	}

	public void selectionChanged(IAction action, ISelection selection) {

		// Stored before the pane check, so the proxy is updated even when there is no pane.
		actionProxy = action;

		IPane pane = getPane();
		if (pane != null && action != null) {
			boolean freeze = pane.getFreezeUpdate();
			action.setChecked(freeze);
			if (freeze) {
				action.setToolTipText("Resume Data Update");
			} else {
				action
						.setToolTipText("Freeze Data Update");
			}
		}
	}

	public static IAction getActionProxy() {
		return actionProxy;
	}
}
