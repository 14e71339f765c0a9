/*
 * Links a workbench view action to a pane view. init(IAction) stores the action proxy, and
 * init(IViewPart) keeps the view only if it is a pane view part. When the proxy has a command
 * definition id, it activates a handler for that id through the view site's handler service.
 * runWithEvent forwards to run, and getPane takes the pane from a PaneView directly or else from
 * the first pane in the view info.
 */
package com.ti.dvt.ui.views;

import com.ti.dvt.ui.views.core.PaneView;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.commands.ActionHandler;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.handlers.IHandlerActivation;
import org.eclipse.ui.handlers.IHandlerService;

public abstract class AbstractViewActionDelegate implements IViewActionDelegate, IActionDelegate2 {
	protected IPaneViewPart view;
	protected IAction actionProxy;
	protected IHandlerActivation handlerActivation;
	
	@Override
	public void init(IViewPart initView) {
		// A view that is not a pane view part leaves view null, so getPane returns null and no
		// handler is activated.
		if (!(initView instanceof IPaneViewPart)) return;
		view = (IPaneViewPart)initView;
		
		// A handler is activated only if init(IAction) ran first; otherwise actionProxy is still
		// null here.
		if ((actionProxy != null) && (actionProxy.getActionDefinitionId() != null)) {
			IHandlerService svc = (IHandlerService)view.getSite().getService(IHandlerService.class);
			handlerActivation = svc.activateHandler(actionProxy.getActionDefinitionId(), new ActionHandler(actionProxy));
		}
	}

	@Override
	public void init(IAction action) {
		actionProxy = action;
	}

	@Override
	public void dispose() {
	}

	@Override
	public void runWithEvent(IAction action, Event event) {
		run(action);
	}

	public final IPaneViewPart getView() {
		return this.view;
	}

	public IPane getPane() {
		if (view == null) return null;
		
		if (view instanceof PaneView) {
			PaneView paneview = (PaneView)view;
			return paneview.getPane();
		} 
		
		IViewInfo viewInfo = view.getViewInfo();
		if (viewInfo == null) return null;
		// With no panes the result is null; otherwise pane 0 is used even when the view has
		// several.
		int paneCount = viewInfo.getPaneCount();
		if (paneCount < 1) return null;
			
		IPane pane = viewInfo.getPaneInfo(0).getPane();
		if (pane == null) return null;
		
		return pane;
	}
}
