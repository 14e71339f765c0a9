/*
 * Collects actions keyed by their action definition (command) IDs and handlers keyed by command
 * ID, then activates them as handlers on an IHandlerService, wrapping each action in an
 * ActionHandler. A service must be set before activate has any effect. activate first deactivates
 * the previous activations, then activates actions before handlers, recording each activation so
 * deactivate, removeAction and removeHandler can undo it. The two maps and the activation list are
 * created lazily on first use.
 */
package com.ti.dvt.ui.views;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.commands.IHandler;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.commands.ActionHandler;
import org.eclipse.ui.handlers.IHandlerActivation;
import org.eclipse.ui.handlers.IHandlerService;

/**
 * A utility class that maps commandIds to IAction and IHandlers
 * Activates actions and handler through IHandlerService
 *
 */

public class HandlerRegistry 
{
	private HashMap <String, IAction>actionMap;
	private HashMap <String, IHandler>handlerMap;
	private ArrayList <IHandlerActivation>handlerActivations;
	private IHandlerService service;

	/**
	 * Setting null first deactivates all recorded activations through the old service, since
	 * deactivate does nothing once the service is null.
	 */
	public void setService(IHandlerService service)
	{
		if (service == null)
			deactivate();
		this.service = service;
	}

	/**
	 * Returns false when the action has no command ID. An action with the same ID replaces the
	 * earlier one, but it becomes a handler only on the next activate.
	 */
	public boolean addAction(IAction action)
	{
		if (action == null)
			return false;

		String cmdId = action.getActionDefinitionId();
		if (cmdId == null || cmdId.length() == 0)
			return false;

		HashMap <String, IAction>actionMap = getActionMap();
		actionMap.put(cmdId, action);
		return true;
	}

	public void removeAction(IAction action)
	{
		if (action == null)
			return;

		removeAction(action.getActionDefinitionId());
	}

	/**
	 * Deactivates the first recorded activation for cmdId, whether it came from an action or a
	 * handler. That activation stays in the list until the next deactivate.
	 */
	public void removeAction(String cmdId)
	{
		if (cmdId == null || cmdId.length() == 0 || actionMap == null)
			return;
		actionMap.remove(cmdId);
		deactivate(findActivation(cmdId));
	}

	HashMap <String, IAction>getActionMap()
	{
		if (actionMap == null)
			actionMap = new HashMap<String, IAction>();
		return actionMap;
	}

	public boolean addHandler(String cmdId, IHandler handler)
	{
		if (cmdId == null || cmdId.length() == 0 || handler == null)
			return false;

		HashMap <String, IHandler>handlerMap = getHandlerMap();
		handlerMap.put(cmdId, handler);
		return true;
	}

	public void removeHandler(String cmdId)
	{
		if (cmdId == null || cmdId.length() == 0 || handlerMap == null)
			return;
		// Matches on both the command ID and the removed handler instance, so an action's
		// activation under the same ID stays active.
		deactivate(findActivation(cmdId, handlerMap.remove(cmdId)));
	}

	HashMap <String, IHandler>getHandlerMap()
	{
		if (handlerMap == null)
			handlerMap = new HashMap<String, IHandler>();
		return handlerMap;
	}

	/**
	 * If an action and a handler share a command ID, both are activated, the action first.
	 */
	public void activate()
	{
		deactivate();

		if (service == null)
			return;

		if (actionMap != null) { // First actions
			Iterator <Map.Entry <String, IAction> >itr;
			ArrayList <IHandlerActivation>list = getActivations();
			for (itr = actionMap.entrySet().iterator(); itr.hasNext();) {
				Map.Entry <String, IAction> entry = itr.next();
				list.add(service.activateHandler(entry.getKey(), new ActionHandler(entry.getValue())));
			}
		}

		if (handlerMap != null) { // Then handlers
			Iterator <Map.Entry <String, IHandler> >itr;
			ArrayList <IHandlerActivation>list = getActivations();
			for (itr = handlerMap.entrySet().iterator(); itr.hasNext();) {
				Map.Entry <String, IHandler> entry = itr.next();
				list.add(service.activateHandler(entry.getKey(), entry.getValue()));
			}
		}
	}

	public void deactivate()
	{
		if (service == null || handlerActivations == null)
			return;
		// The list is cleared so that the next activate() starts from an empty list.
		service.deactivateHandlers(handlerActivations);
		handlerActivations.clear();
	}

	void deactivate(IHandlerActivation activation)
	{
		if (service == null || activation == null)
			return;
		service.deactivateHandler(activation);
	}

	ArrayList <IHandlerActivation>getActivations()
	{
		if (handlerActivations == null)
			handlerActivations = new ArrayList <IHandlerActivation>();
		return handlerActivations;
	}

	/**
	 * Returns the first match in recording order, so for a shared command ID an action's
	 * activation is found before a handler's.
	 */
	IHandlerActivation findActivation(String cmdId)
	{
		if (handlerActivations == null || cmdId == null || cmdId.length() == 0)
			return null;
		for (int i = 0; i < handlerActivations.size(); i++) {
			if (handlerActivations.get(i).getCommandId().equals(cmdId))
				return handlerActivations.get(i);
		}
		return null;
	}

	private IHandlerActivation findActivation(String cmdId, IHandler handler)
	{
		if (handlerActivations == null || handler == null)
			return null;
		for (IHandlerActivation activation : handlerActivations) {
			if (activation.getHandler() == handler && activation.getCommandId().equals(cmdId))
				return activation;
		}
		return null;
	}
}
