/*
 * Provides an abstract workbench page that shows one data widget inside a single fill-layout
 * composite. It builds default actions (find, filter, freeze, scroll lock, source code) and merges
 * in actions from action providers registered for the pane id. It fills the toolbar, menu and
 * context menu, then strips items that the PaneProp settings hide. A PaneProp object holds the
 * pane's settings; its change events update the actions, switch input listening on and off, and
 * refresh the properties view. A status line with an icon, text, a details button and a progress
 * bar is built from the data provider's state and rebuilt when any visibility changes. Properties
 * must be loaded before makeActions runs, and createStatusBar must run once before
 * refreshStatusBar can rebuild the line. The counter, number format and empty data provider are
 * static and shared by every pane.
 */
package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.DvtUIPlugin;
import com.ti.dvt.ui.IRecordSelected;
import com.ti.dvt.ui.Utils;
import com.ti.dvt.ui.multipageview.MultiPageView;
import com.ti.dvt.ui.views.AbstractDataProvider;
import com.ti.dvt.ui.views.DVTActionManager;
import com.ti.dvt.ui.views.HandlerRegistry;
import com.ti.dvt.ui.views.IActionProvider;
import com.ti.dvt.ui.views.IConnection;
import com.ti.dvt.ui.views.IDataModellFramework;
import com.ti.dvt.ui.views.IMarkerService;
import com.ti.dvt.ui.views.IPane;
import com.ti.dvt.ui.views.IPaneViewPart;
import com.ti.dvt.ui.views.ITestable;
import com.ti.dvt.ui.views.IViewInfo;
import com.ti.dvt.ui.views.IViewModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.help.IWorkbenchHelpSystem;
import org.eclipse.ui.part.Page;

/**
 * 
 * Implementation of IPane which provides a widget which displays data in the view
 * 
 * 
 */
public abstract class Pane extends Page implements IPane, PropertyChangeListener, ITestable {

	/**
	 * Set by setActionBars and returned by getPaneActionBars; no other code in this class reads
	 * it.
	 */
	private IActionBars paneActionBars;

	/**
	 * Static, so one value is shared across every Pane instance.
	 */
	static protected int counter = 1;

	/**
	 * Created lazily by getComposite(parent) with a FillLayout so the pane's single child fills
	 * it; getControl returns it and dispose tears it down.
	 */
	protected Composite pgComp;
	private IPaneViewPart viewPart;
	/**
	 * Key used to look up this pane's stored properties in the view info and its action providers
	 * in getCustomActions.
	 */
	private String relId;

	/**
	 * Creates the composite only on the first call; later calls ignore the parent argument and
	 * return the same composite.
	 */
	public Composite getComposite(Composite parent) {
		if (pgComp == null) {
			pgComp = new Composite(parent, SWT.NONE);
			pgComp.setLayout(new FillLayout());
		}
		return pgComp;
	}

	public Composite getComposite() {
		return pgComp;
	}

	public Control getControl() {
		return pgComp;
	}

	public void setFocus() {
		// Skipped once the composite is disposed, so focus calls during teardown do nothing.
		if (null != pgComp && pgComp.isDisposed() == false) {
			// With no properties, or an empty help context, the view part's title becomes the help
			// context, so viewPart must be set in that case.
			String helpContext = properties == null ? "" : properties.getPaneHelpContext();
			if (helpContext.length() == 0) {
				helpContext = getViewPart().getTitle();
			}

			PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), Utils.getViewHelpContext(helpContext));

			pgComp.setFocus();
		}
	}

	// contribute to our pane and then allow custom pages to add to exiting pane
	public void makeContributions(IMenuManager menuManager, IToolBarManager toolBarManager, IStatusLineManager statusLineManager) {
		// The actions that both fill methods add (dataGroup and dataExt among them) were made by
		// createControl, which also activated their handlers; making them again here would drop
		// those handlers.
		fillActionBarsToolBar(toolBarManager);
		fillActionBarsMenu(menuManager);
	}

	public void setActionBars(IActionBars actionBars) {
		// Only stored; it backs getPaneActionBars.
		paneActionBars = actionBars;
	}

	/**
	 * Holds the actions whose handlers go to the view site's handler service; init supplies the
	 * service and dispose clears it.
	 */
	private HandlerRegistry handlerRegistry = new HandlerRegistry();

	/**
	 * Id of the separator group that find, filter, freeze and scroll lock are appended into on the
	 * toolbar.
	 */
	protected static final String DATA_GROUP = "data.group";
	protected static final String DATA_EXT = "data.ext";
	protected static final String PROP_GROUP = "prop.group";
	/**
	 * Splits a provider's submenu path, so "A/B" becomes menu A containing menu B.
	 */
	protected static final String PATH_SEPERATOR = "/";

	/**
	 * Created in makeActions; the same instances are added to the toolbar, the menu and the
	 * context menu.
	 */
	private Separator dataGroup;
	private GroupMarker dataExt;

	private Action findAction;
	private Action searchAction;
	private Action filterAction;
	private Action sourceCodeLookupAction;
	private Action sourceCodeTrackingAction;
	private Action sourceCodeSearchPathAction;

	/**
	 * Toggles the freeze property; its text, id, check state and tooltip are reset by
	 * updateFreezeUpdateAction.
	 */
	private Action freezeUpdateAction;
	protected static final String FREEZE_ACTION_ID = "com.ti.dvt.ui.views.action.freeze";
	protected Action scrollLockAction;
	protected static final String SCROLL_LOCK_ACTION_ID = "com.ti.dvt.ui.views.action.scrollLock";
	private Separator propGroup;

	/**
	 * Null until loadProperties or setProperties runs; makeActions, the fill methods and the
	 * freeze getters dereference it directly.
	 */
	protected PaneProp properties;
	/**
	 * Created on first use by getSharedNumberFormat and then shared by all panes.
	 */
	static private NumberFormat sharedNumberFmt;
	/**
	 * Created lazily by getFilterSortJob and reused for every later filter or sort.
	 */
	protected FilterSortJob filterSortJob;
	protected PaneDataListener dataListener;
	/**
	 * Shared empty data provider that getDataProvider returns when no data model can supply one.
	 */
	protected static NullData nullData = new NullData();


	public void init(IPaneViewPart part) {
		// Stored even when null; with a null part the handler registry gets no service.
		viewPart = part;

		if(viewPart!=null){
		handlerRegistry.setService((IHandlerService) viewPart.getSite().getService(IHandlerService.class));
		}

	}

	@Override
	public void dispose() {
		// The handler service is cleared only when a live control is disposed, so a second dispose
		// call leaves the registry untouched.
		Control ctrl = getControl();
		if (ctrl != null && !ctrl.isDisposed()) {
			handlerRegistry.setService(null);
			ctrl.dispose();
		}
		// Release the shared reference to the freeze update action
		FreezeUpdateAction.actionProxy = null;
	}

	public IPaneViewPart getViewPart() {
		return viewPart;
	}

	public final void setID(String initId) {
		// Final, so subclasses cannot change how the id used for property and provider lookups is
		// stored.
		this.relId = initId;

	}

	public final String getID() {
		return relId;
	}

	/**
	 * Empty hook; subclasses restore pane state from the memento here.
	 */
	public void loadState(IMemento memento) {
	}

	/**
	 * Empty hook; subclasses write pane state to the memento here.
	 */
	public void saveState(IMemento memento) {
	}

	public IMarkerService getMarkerService() {
		// No marker service by default, so callers must handle null.
		return null;
	}

	/**
	 * Scans every item and keeps the last match, not the first. Plain actions match on tooltip,
	 * text or id. Contribution items match on their own id first, then on the wrapped action's
	 * tooltip, text or id. For example, "Find" matches the find action, because makeActions sets
	 * both its tooltip and its id to "Find". Returns null when nothing matches.
	 */
	private IContributionItem findAction(IContributionManager manager, String id) {
		IContributionItem retVal = null;
		for (IContributionItem item : manager.getItems()) {

			if (item instanceof Action) {
				Action action = (Action) item;
				if (action.getToolTipText() != null && action.getToolTipText().equals(id))
					retVal = item;
				else if (action.getText() != null && action.getText().equals(id))
					retVal = item;
				else if (action.getId() != null && action.getId().equals(id))
					retVal = item;
			} else if (item instanceof ActionContributionItem) {
				ActionContributionItem actionitem = (ActionContributionItem) item;
				if (actionitem.getId() != null && actionitem.getId().equals(id))
					retVal = item;
				else {
					IAction action = actionitem.getAction();
					if (action != null && action.getToolTipText() != null && action.getToolTipText().equals(id))
						retVal = item;
					else if (action != null && action.getText() != null && action.getText().equals(id))
						retVal = item;
					else if (action != null && action.getId() != null && action.getId().equals(id))
						retVal = item;
				}
			} else if (item != null && item.getId() != null && item.getId().equals(id))
				retVal = item;

		}
		return retVal;
	}

	private void addAction(IContributionManager manager, IActionProvider provider, Action action) {
		IContributionManager mgr = manager;

		// A submenu path applies only to menu managers; toolbar actions always go straight into
		// the given manager.
		if (provider.getSubMenu() != null && manager instanceof MenuManager) {
			mgr = ((MenuManager) manager).findMenuUsingPath(provider.getSubMenu());
			// When the path is not found, one MenuManager is created per non-empty segment, each
			// with text and id equal to the segment, and each nested in the one before.
			// "Export/CSV" gives Export holding CSV, and the action lands in CSV; empty segments
			// such as those in "A//B" are skipped.
			if (mgr == null) {
				mgr = manager;
				String[] menus = provider.getSubMenu().split(PATH_SEPERATOR);
				for (String menu : menus) {
					if (menu != null && menu.length() != 0) {
						MenuManager subMenu = new MenuManager(menu, menu);
						if (mgr instanceof MenuManager) {
							((MenuManager) mgr).add(subMenu);
							mgr = subMenu;
						}
					}
				}
			}
		}
		// insertBefore wins over insertAfter. The anchor may have matched by tooltip or text, but
		// the insert uses its id. If no anchor is found, the action is appended at the end.
		if (provider.getInsertBefore() != null) {
			IContributionItem item = findAction(mgr, provider.getInsertBefore());
			if (item != null) {
				mgr.insertBefore(item.getId(), action);
				return;
			}
		} else if (provider.getInsertAfter() != null) {
			IContributionItem item = findAction(mgr, provider.getInsertAfter());
			if (item != null) {
				mgr.insertAfter(item.getId(), action);
				return;
			}
		}
		mgr.add(action);
	}

	private void removeAction(IContributionManager manager, IActionProvider provider, Action action) {
		// The lookup is done by the action's id, but removal uses the id of whichever item
		// matched.
		IContributionItem item = findAction(manager, action.getId());
		if (item != null) {
			int count = 0;
			// Each pass removes one item with that id. The loop ends when removal returns null or
			// after the sixth successful removal, so at most six duplicates go.
			while (manager.remove(item.getId()) != null && ++count <= 5) {

			}
		}
	}

	/**
	 * Applies one provider's actions to a manager according to its operation code. Add skips
	 * actions already present, judged by findAction, so a tooltip or text match also counts.
	 * Remove deletes matches. Replace deletes a match and then adds the action where the
	 * provider's insert rules place it.
	 */
	protected void fillActionMenu(IContributionManager manager, IActionProvider provider) {
		try {
			Action[] actions = provider.getActions(this);
			// A null or empty action array changes nothing, not even the separators.
			if (actions != null && actions.length != 0) {

				// operation 0 = add, 1 = remove, 2 = replace
				if (provider.getOperation() == 0) {
					// For add, the provider's actions sit between two "additions" separators.
					manager.add(new Separator("additions"));
				}
				for (Action action : actions) {

					if (provider.getOperation() == 0) {
						if (findAction(manager, action.getId()) == null) {
							addAction(manager, provider, action);
						}

					} else if (provider.getOperation() == 1) {
						if (findAction(manager, action.getId()) != null) {
							removeAction(manager, provider, action);
						}
					} else if (provider.getOperation() == 2) {

						if (findAction(manager, action.getId()) != null) {
							removeAction(manager, provider, action);
						}
						addAction(manager, provider, action);
					}

				}
				if (provider.getOperation() == 0) {
					manager.add(new Separator("additions"));
				}
			}
		} catch (IllegalArgumentException e) {
			// An IllegalArgumentException stops this provider's remaining actions and its closing
			// separator, but other providers are still applied by the caller's loop.
			System.out.println("error updating tool bars" + e.getMessage());

		}
	}

	/*
	 * this method is expected to be created by the sub classes and
	 * this method is called by the view to allow the supplied item to collaborate in filling the action bars.
	 * 
	 * @paramIToolBarManager {@link IToolBarManager toolbar} for the view for the pane.
	 */
	public void fillActionBarsToolBar(IToolBarManager manager) {
		// Provider toolbar actions are added before the data group, so they sit ahead of the
		// built-in actions unless they use insert anchors.
		fillCustomActionToolBar(manager);
		manager.add(dataGroup);
		// Each built-in action appears only if it was created and its PaneProp flag allows it;
		// properties must be a PaneProp here or the cast fails.
		if (findAction != null && ((PaneProp) getProperties()).getShowFind()) {
			manager.appendToGroup(DATA_GROUP, findAction);
		}
		if (filterAction != null && ((PaneProp) getProperties()).getShowFilter()) {
			manager.appendToGroup(DATA_GROUP, filterAction);
		}
		if (freezeUpdateAction != null && ((PaneProp) getProperties()).getShowFreeze()) {
			manager.appendToGroup(DATA_GROUP, freezeUpdateAction);
		}
		if (scrollLockAction != null && ((PaneProp) getProperties()).getShowScrollLock()) {
			manager.appendToGroup(DATA_GROUP, scrollLockAction);
		}
		// The extension marker closes the data group, so later appends to DATA_GROUP land before
		// it.
		manager.appendToGroup(DATA_GROUP, dataExt);
		manager.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
		/* Update Pane toolbar */
		
		toolbarManager = manager;
		if (!((PaneProp) getProperties()).getShowRefresh() && manager.find("com.ti.dvt.ui.views.core.refresh") != null) {
			// The removed refresh item is kept so it stays reachable; the other hidden items are
			// dropped.
			refreshContributionItem = manager.remove("com.ti.dvt.ui.views.core.refresh");
		}

		// With freeze hidden, all three freeze ids are removed; only the item with the first id is
		// kept in freezeContributionItem.
		if (!((PaneProp) getProperties()).getShowFreeze()) {
			if (manager.find("com.ti.dvt.ui.view.freeze") != null)
				freezeContributionItem = manager.remove("com.ti.dvt.ui.view.freeze");
			if (manager.find(FREEZE_ACTION_ID) != null)
				manager.remove(FREEZE_ACTION_ID);
			if (manager.find("com.ti.dvt.ui.view.FreezeUpdateAction") != null)
				manager.remove("com.ti.dvt.ui.view.FreezeUpdateAction");
		}

		if (!((PaneProp) getProperties()).getShowBookMark() && manager.find("com.ti.dvt.ui.view.BookMarkMode") != null) {
			manager.remove("com.ti.dvt.ui.view.BookMarkMode");
		}

		if (!((PaneProp) getProperties()).getShowMeasurementMark() && manager.find("com.ti.dvt.ui.view.MeasureMarkMode") != null) {
			manager.remove("com.ti.dvt.ui.view.MeasureMarkMode");
		}

		// Hiding grouping also removes the two align actions along with the group toggle.
		if (!((PaneProp) getProperties()).getShowGrouping()) {
			if (manager.find("com.ti.dvt.ui.view.ViewGroupToggleAction") != null)
				manager.remove("com.ti.dvt.ui.view.ViewGroupToggleAction");
			if (manager.find("com.ti.dvt.action.AlignRangeAction") != null)
				manager.remove("com.ti.dvt.action.AlignRangeAction");
			if (manager.find("com.ti.dvt.action.alignCenterAction") != null)
				manager.remove("com.ti.dvt.action.alignCenterAction");
		}
	}

	/**
	 * Items taken out by the hide steps, and the managers last filled, are recorded here; this
	 * class only assigns them.
	 */
	IContributionItem refreshContributionItem = null;
	IContributionItem freezeContributionItem = null;
	IToolBarManager toolbarManager;
	IMenuManager menuManager;

	/*this method is expected to be created by the sub classes and
	 * this method is called by the view to allow the supplied item to collaborate in filling the action bars.
	 * 
	 * @param IMenuManager {@link IMenuManager menubar} for the view for the pane.
	 */
	public void fillActionBarsMenu(IMenuManager manager) {
		// Unlike the toolbar, the menu gets no find, filter, freeze or scroll lock entries and no
		// hide step, and provider actions are added after MB_ADDITIONS rather than before.
		manager.add(dataGroup);
		manager.appendToGroup(DATA_GROUP, dataExt);
		manager.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
		fillCustomActionBarsMenu(manager);
	}

	public void fillContextMenu(IMenuManager manager) {
		// The context menu adds the propGroup separator that the other two bars lack.
		manager.add(dataGroup);
		manager.appendToGroup(DATA_GROUP, dataExt);
		manager.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
		manager.add(propGroup);
		// Source code entries are added only when the property allows them and at least one
		// record-selection extension exists; the first such check loads the extensions.
		if (properties.getShowViewSourceCodeMenu() && getRecordSelectionExtensions().length > 0) {

			if (sourceCodeSearchPathAction != null) {
				manager.appendToGroup(IWorkbenchActionConstants.MB_ADDITIONS, sourceCodeSearchPathAction);
			}
			if (sourceCodeLookupAction != null) {
				manager.appendToGroup(IWorkbenchActionConstants.MB_ADDITIONS, sourceCodeLookupAction);
			}
			if (sourceCodeTrackingAction != null) {
				manager.appendToGroup(IWorkbenchActionConstants.MB_ADDITIONS, sourceCodeTrackingAction);
			}
		}

		
		menuManager = manager;
		if (!((PaneProp) getProperties()).getShowRefresh() && manager.find("com.ti.dvt.ui.views.core.refresh") != null) {
			refreshContributionItem = manager.remove("com.ti.dvt.ui.views.core.refresh");
		}

		if (!((PaneProp) getProperties()).getShowFreeze()) {
			if (manager.find("com.ti.dvt.ui.view.freeze") != null)
				freezeContributionItem = manager.remove("com.ti.dvt.ui.view.freeze");
			if (manager.find(FREEZE_ACTION_ID) != null)
				manager.remove(FREEZE_ACTION_ID);
			if (manager.find("com.ti.dvt.ui.view.FreezeUpdateAction") != null)
				manager.remove("com.ti.dvt.ui.view.FreezeUpdateAction");
		}

		if (!((PaneProp) getProperties()).getShowBookMark() && manager.find("com.ti.dvt.ui.view.BookMarkMode") != null) {
			manager.remove("com.ti.dvt.ui.view.BookMarkMode");
		}

		// With measurement marks hidden, the context menu also loses the delete-all measurement
		// entry, which the toolbar does not remove.
		if (!((PaneProp) getProperties()).getShowMeasurementMark()) {
			if (manager.find("com.ti.dvt.ui.view.MeasureMarkMode") != null) {
				manager.remove("com.ti.dvt.ui.view.MeasureMarkMode");
			}
			if (manager.find("com.ti.dvt.ui.view.MeasureMarkAction:deleteall") != null)
				manager.remove("com.ti.dvt.ui.view.MeasureMarkAction:deleteall");
		}

		// Provider context actions are added after the hide step, so they are never stripped by
		// it.
		fillCustomContextMenu(manager);
	}
/**
 * Fill the tool bars with the respective action from the action provider extension points 
 * @param manager- toolbar manager.
 */
public void fillCustomActionToolBar(IToolBarManager manager) {
	// Providers are chosen by a bitmask test, so a provider whose menu type has the toolbar and
	// context bits set is applied by both this method and fillCustomContextMenu.
	IActionProvider[] providers = getCustomActions();
	if (providers != null) {
		for (IActionProvider provider : providers) {
			if (provider != null && (provider.getMenuType() & IActionProvider.TOOL_BAR_MENU) != 0) {
				fillActionMenu(manager, provider);
			}
		}
	}
}
/**
 * Fill the menu bars with the respective action from the action provider extension points 
 * @param manager- menu manager.
 */
public void fillCustomActionBarsMenu(IMenuManager manager) {
	// Same selection as the toolbar, tested against the ACTION_BAR_MENU bit.
	IActionProvider[] providers = getCustomActions();
	if (providers != null) {
		for (IActionProvider provider : providers) {
			if (provider != null && (provider.getMenuType() & IActionProvider.ACTION_BAR_MENU) != 0) {
				fillActionMenu(manager, provider);
			}
		}
	}
}
/**
 * Fill the context bars with the respective action from the action provider extension points 
 * @param manager- context menu manager.
 */
public void fillCustomContextMenu(IMenuManager manager) {
	// Same selection, tested against the CONTEXT_MENU bit.
	IActionProvider[] providers = getCustomActions();
	if (providers != null) {
		for (IActionProvider provider : providers) {
			if ((provider.getMenuType() & IActionProvider.CONTEXT_MENU) != 0) {
				fillActionMenu(manager, provider);
			}
		}
	}

}
/**
 * the object which contains which action need to be removed and where to add the new customized actions 
 */
	public HandlerRegistry getHandlerRegistry() {
		return handlerRegistry;
	}

	
	/**
	 * create all the custom actions for toolbar and menubar.
	 */
	protected void makeCustomActions() {

	}
/**
 * create all the default actions for toolbar and menubar.
 */
	protected void makeActions() {
		// The separators must exist before any fill method runs, since those methods add them to
		// their managers.
		dataGroup = new Separator(DATA_GROUP);
		dataExt = new GroupMarker(DATA_EXT);

		findAction = createFindAction();
		if (findAction != null) {
			// Binding to the standard find/replace command lets its key binding run this action;
			// the registry's entry for that command is dropped first, so only one action holds it.
			findAction.setActionDefinitionId("org.eclipse.ui.edit.findReplace");
			findAction.setToolTipText("Find");
			findAction.setId("Find");
			findAction.setImageDescriptor(DvtUIPlugin.getDefault().getImageRegistry().getDescriptor("find"));
			handlerRegistry.removeAction("org.eclipse.ui.edit.findReplace");
			handlerRegistry.addAction(findAction);
			PlatformUI.getWorkbench().getHelpSystem().setHelp(findAction, DvtUIPlugin.getDefault().getBundle().getSymbolicName() + ".find");
		}
		

		// Its tooltip and id are both "Search", so findAction can match it by either.
		searchAction = new Action("") {
		};
		searchAction.setToolTipText("Search");
		searchAction.setId("Search");
		searchAction.setImageDescriptor(DvtUIPlugin.getDefault().getImageRegistry().getDescriptor("search"));

		filterAction = createFilterAction();
		if (filterAction != null) {
			// The same remove-then-add step keeps one registry entry for the filter command.
			filterAction.setActionDefinitionId("com.ti.dvt.ui.view.filter");
			handlerRegistry.removeAction("com.ti.dvt.ui.view.filter");
			handlerRegistry.addAction(filterAction);
			PlatformUI.getWorkbench().getHelpSystem().setHelp(filterAction, DvtUIPlugin.getDefault().getBundle().getSymbolicName() + ".filter");
		}

		freezeUpdateAction = createFreezeAction();
		if (freezeUpdateAction != null) {
			PlatformUI.getWorkbench().getHelpSystem().setHelp(freezeUpdateAction, DvtUIPlugin.getDefault().getBundle().getSymbolicName() + ".graphGeneral");
			// Sets the initial check state and tooltip from the current freeze property, which
			// needs properties to be loaded.
			updateFreezeUpdateAction();
		}

		scrollLockAction = new Action("", Action.AS_CHECK_BOX) {

			public void run() {
				// Toggles the property; the change event then reaches propertyChange, which
				// updates the check mark through updateScrollLockAction.
				properties.setScrollLock(properties.getScrollLock() == false);
			}
		};

		if (scrollLockAction != null) {
			scrollLockAction.setId(SCROLL_LOCK_ACTION_ID);
			scrollLockAction.setImageDescriptor(DvtUIPlugin.getDefault().getImageRegistry().getDescriptor("scroll_lock"));
			scrollLockAction.setToolTipText("Scroll Lock");
			PlatformUI.getWorkbench().getHelpSystem().setHelp(scrollLockAction, DvtUIPlugin.getDefault().getBundle().getSymbolicName() + ".graphGeneral");
			updateScrollLockAction();
		}

		sourceCodeSearchPathAction = new Action("Source File Search Paths") {
			public void run() {
				// Opens the source search path preference page by its id, with no parent shell.
				PreferenceDialog preferenceDialog = PreferencesUtil.createPreferenceDialogOn(null, "com.ti.dvt.sourceref.SlrPreference", null, null);
				preferenceDialog.open();
			}
		};

		sourceCodeTrackingAction = new Action("Souce Code Tracking", Action.AS_CHECK_BOX) {
			public void run() {
				properties.setSourceTracking(properties.getSourceTracking() == false);
			}
		};
		// Reads properties with no null check, so loadProperties must have run before makeActions.
		sourceCodeTrackingAction.setChecked(properties.getSourceTracking());

		sourceCodeLookupAction = new Action("View Source Code") {
			public void run() {
				viewSourceCode();
			}
		};
		propGroup = new Separator(PROP_GROUP);
		// Runs last, so subclass custom actions can rely on every default action already existing.
		makeCustomActions();
	}
	/**
	 * Empty hook run by the "View Source Code" action; subclasses open the source for the current
	 * selection here.
	 */
	protected void viewSourceCode() {
				
	}

	protected Action createFindAction() {
		// Subclasses may override; returning null leaves out the command binding and the toolbar
		// entry.
		FindAction action = new FindAction();
		action.setPane(this);
		return action;
	}

	protected Action createFilterAction() {
		// Overridable like createFindAction; null skips the filter binding and toolbar entry.
		Action action = new FilterAction(this);
		return action;
	}

	Action createFreezeAction() {
		Action action = new Action("", Action.AS_CHECK_BOX) {
			public void run() {
				// Flips the freeze property; propertyChange then refreshes the action and stops or
				// restarts input listening.
				setFreezeUpdate(getFreezeUpdate() == false);
			}
		};
		action.setId(FREEZE_ACTION_ID);
		return action;
	}

	private void updateFreezeUpdateAction() {
		if (freezeUpdateAction == null)
			return;
		freezeUpdateAction.setText("Freeze Update");
		// Replaces the FREEZE_ACTION_ID set by createFreezeAction with the id "Freeze Update".
		freezeUpdateAction.setId("Freeze Update");

		boolean freeze = getFreezeUpdate();
		freezeUpdateAction.setChecked(freeze);

		freezeUpdateAction.setImageDescriptor(DvtUIPlugin.getDefault().getImageRegistry().getDescriptor("suspend"));
		// The tooltip names what a click will do: while frozen it reads "Resume Data Update".
		if (freeze) {
			freezeUpdateAction.setToolTipText("Resume Data Update");
		} else {
			freezeUpdateAction.setToolTipText("Freeze Data Update");
		}
	}

	private void updateScrollLockAction() {
		if (scrollLockAction == null)
			return;
		// Mirrors the property into the check mark; called at creation and on every scrollLock
		// change.
		boolean lock = properties.getScrollLock();
		scrollLockAction.setChecked(lock);
	}

	/**
	 * Concrete panes hook their help contexts into the help system.
	 */
	protected abstract void hookHelpSystem(IWorkbenchHelpSystem helpSystem);

	/**
	 * Concrete panes must return their properties class
	 */
	public abstract Class<? extends PaneProp> getPropClass();

	/**************************************************************************************
	 * Methods that encapsulate properties
	 *************************************************************************************/
	public Object getProperties() {
		// Typed as Object, so callers cast it to PaneProp.
		return properties;
	}

	public void loadProperties(Object p) {
		// Anything that is not a PaneProp, null included, leaves the current properties in place;
		// the listener is then registered on whichever object is current.
		if (p instanceof PaneProp) {
			properties = (PaneProp) p;
		}

		registerPropertyListener();
	}

	public void loadProperties() {
		// Both public overloads go to the private loader; only the boolean passed differs.
		loadProperties(null, false);
	}

	public void loadProperties(String context) {
		loadProperties(context, true);
	}

	private void loadProperties(String context, boolean loadDefaults) {

		// Get the pane properties from the viewinfo save state
		Object p = null;
		IViewInfo viewInfo = null;
		// viewPart must be a PaneView here, or the cast fails.
		if (viewPart != null) {
			PaneView paneView = (PaneView) getViewPart();
			if (getID() != null) {
				// With an id, the view info for that pane is used; without one, the view's default
				// info is used.
				viewInfo = paneView.getViewInfo(getID());
			} else {
				viewInfo = paneView.getViewInfo();
			}
		}

		if (viewInfo != null) {
			// The pane info is looked up with getID() even when it is null.
			IViewInfo.IPaneInfo paneInfo = viewInfo.getPaneInfo(getID());
			if (paneInfo != null) {
				p = paneInfo.getProperties();
			}
		}

		// The stored properties are already loaded
		if (p != null && p == properties)
			return;

		// Now do the most complete property load possible
		unregisterPropertyListener();

		// Create the new properties from the cache or using the class
		Class<? extends PaneProp> propClass = getPropClass();
		// Returning here leaves the current properties detached from this pane's listener, since
		// it was removed just above.
		if (null == propClass || !PaneProp.class.isAssignableFrom(propClass)) {
			return;
		}

		// A stored object of the right class is reused; otherwise a fresh one is built with the
		// class's no-argument constructor.
		if (p != null && propClass.isInstance(p)) {
			properties = (PaneProp) p;
		} else {
			try {
				// If construction fails, the exception is swallowed and the previous properties
				// object stays, and it is registered again below.
				properties = propClass.newInstance();
			} catch (InstantiationException | IllegalAccessException ex) {
				// Ignore
			}
		}

		// To get property changes
		registerPropertyListener();
	}

	protected void registerPropertyListener() {
		if (null != properties) {
			properties.addPropertyChangeListener(this);
			// The content provider reads the data provider, input, view info and model from this
			// pane each time it is called, so the properties always see current values.
			properties.setContentProvider(new PaneProp.IContentProvider() {
				@Override
				public AbstractDataProvider getDataProvider() {
					return Pane.this.getDataProvider();
				}

				@Override
				public Object getInput() {
					return Pane.this.getInput();
				}

				@Override
				public ViewInfo getViewInfo() {
					// Casts assume the view part hands back ViewInfo and ViewModel instances.
					return (ViewInfo) getViewPart().getViewInfo();
				}

				@Override
				public ViewModel getViewModel() {
					return (ViewModel) getViewPart().getViewModel();
				}
			});
		}
	}

	protected void unregisterPropertyListener() {
		if (null != properties) {
			// Detaches both links so an old properties object no longer drives this pane.
			properties.removePropertyChangeListener(this);
			properties.setContentProvider(null);
		}
	}

	/**
	 * Reacts to changes of this pane's own properties and refreshes the properties view.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		// Events from any source other than this pane's own properties are ignored, including the
		// properties view refresh.
		boolean updatePropView = true;
		String propName = evt.getPropertyName();
		Object source = evt.getSource();
		if (getProperties() == source) {
			if ("paneHelpContext".equals(propName)) {
				hookHelpSystem(PlatformUI.getWorkbench().getHelpSystem());
			} else if ("freezeUpdate".equals(propName)) {
				// While frozen, input listening stops so new data cannot change the view;
				// unfreezing registers it again.
				updateFreezeUpdateAction();
				if (getFreezeUpdate()) {
					unregisterInputListener();
				}
				else {
					registerInputListener();
				}
			}
			else if ("scrollLock".equals(propName)) {
				updateScrollLockAction();
			}
			else if ("sourceTracking".equals(propName) && sourceCodeTrackingAction != null) {
				sourceCodeTrackingAction.setChecked(((PaneProp) getProperties()).getSourceTracking());
			}
		}
		else {
			updatePropView = false;
		}

		if (updatePropView) {
			// Any change to this pane's own properties refreshes the properties view, even for
			// names not handled above.
			getViewPart().updatePropertiesView();
		}
	}

	/**
	 * 
	 * setFreezeUpdate() - Set/Reset the freeze state
	 * 
	 */
	public void setFreezeUpdate(boolean value) {
		// Dereferences properties; the resulting change event drives the action and listener
		// updates.
		properties.setFreezeUpdate(value);
	}

	/**
	 * 
	 * getFreezeUpdate() - To get freeze update state
	 * 
	 */
	public boolean getFreezeUpdate() {
		return (properties.getFreezeUpdate());
	}
	/**
	 * @return A shared instance of the number format
	 */
	static NumberFormat getSharedNumberFormat() {
		if (sharedNumberFmt == null) {
			// Built for the default locale at first use; grouping is off, so 12345 formats as
			// "12345" rather than "12,345".
			sharedNumberFmt = NumberFormat.getNumberInstance();
			sharedNumberFmt.setGroupingUsed(false);
		}
		return sharedNumberFmt;
	}

	public FilterSortJob getFilterSortJob() {
		if (filterSortJob == null) {
			// Created once, as a system job rather than a user job.
			filterSortJob = new FilterSortJob("", this);
			filterSortJob.setUser(false);
		}
		String s = getViewPart().getTitle();
		// The name is refreshed on every call from the view title; a view titled "Log" gives
		// "Filtering/Sorting Log".
		filterSortJob.setName("Filtering/Sorting " + s);
		return filterSortJob;
	}

	public void cancelFilterSortJob() {
		// Does nothing if no job was ever created.
		if (filterSortJob != null)
			filterSortJob.cancel();
	}

	
	public AbstractDataProvider getDataProvider() {

		// The data model returns the provider that matches this pane's properties; if the model is
		// not a ViewModel or has no data model, the shared empty provider is used.
		IViewModel m = getViewPart().getViewModel();
		if (m instanceof ViewModel) {
			IDataModellFramework dm = ((ViewModel) m).getDataModel();
			if (dm != null) {
				return dm.getDataProvider(getProperties());
			}
		}
		// Fall back to the empty data provider
		return nullData;
	}

	public int acceptInput(Object obj, ArrayList<IConnection> currentConns) {
		// need to inform our data model what input we want
		AbstractDataProvider dataProvider = getDataProvider();
		// Returns 0 for unsupported input. With one existing connection, supported input gives 2;
		// with an empty list, it gives 1.
		if (dataProvider.isInputSupported(obj)) {
			// 2 replaces an existing connection, 1 adds the input
			return currentConns.size() > 0 ? 2 : 1;
		}
		return 0;
	}

	protected boolean checkSetInput(Object input) {
		// New input is refused while updates are frozen.
		if (getFreezeUpdate()) {
			return false;
		}
		return true;
	}

	/**
	 * Subclasses start listening to their input here; propertyChange calls this when updates are
	 * unfrozen.
	 */
	protected abstract void registerInputListener();

	protected abstract void unregisterInputListener();

	/**
	 * Created on the first addRangeChangeListener, with this pane as the event source.
	 */
	protected PropertyChangeSupport rangeChangeListeners;

	public void addRangeChangeListener(PropertyChangeListener listener) {
		if (rangeChangeListeners == null)
			rangeChangeListeners = new PropertyChangeSupport(this);
		rangeChangeListeners.addPropertyChangeListener(listener);
	}

	public void removeRangeChangeListener(PropertyChangeListener listener) {
		if (rangeChangeListeners == null)
			return;
		rangeChangeListeners.removePropertyChangeListener(listener);
	}

	public void notifyRangeChange(PropertyChangeEvent evt) {
		if (rangeChangeListeners == null)
			return;
		if (evt.getPropertyName() != "rangeChange")
			return;

		// Re-fires the event with this pane as its source. PropertyChangeSupport drops it when the
		// old and new values are equal and non-null.
		rangeChangeListeners.firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
	}

	/**************************************************************************************
	 * Methods to get/set properties
	 *************************************************************************************/

	public void setProperties(PaneProp paneProp) {
		// Unlike loadProperties, this neither registers nor unregisters the property listener.
		properties  = paneProp;
	}

	/**************************************************************************************
	 * ITestable
	 *************************************************************************************/
	public IActionBars getPaneActionBars() {
		return paneActionBars;
	}

	/**
	 * Holds the latest value for each key; it is written only while testing is enabled.
	 */
	private HashMap<String, Object> testableProperties = new HashMap<String, Object>();
	private boolean testEnabled = false;

	public HashMap<String, Object> getTestableProperties() {
		return testableProperties;
	}

	/**
	 * Sets the property in the pane's testable properties, overwriting it if there was already a value there.
	 * Does nothing if testing is not enabled.
	 * 
	 * @param key
	 * @param value
	 */
	public void updateTestableProperty(String key, Object value) {
		if (!testEnabled)
			return;
		// For debugging only
		if (DvtUIPlugin.debug) {
			if (value instanceof String[]) {
				String[] stringArray = (String[]) value;
				String s = "len=" + stringArray.length + " {";
				for (String val : stringArray) {
					s += val == null ? val + "," : "'" + val + "',";
				}
				// A string array {"a", null} traces as "(len=2 {'a',null,})".
				s = "(" + s + "})";
				DvtUIPlugin.trace(key + "=" + s);
			} else {
				DvtUIPlugin.trace(key + "=" + value.toString());
			}
		}
		testableProperties.put(key, value);
	}

	public void setTestEnabled(boolean testEnabled) {
		this.testEnabled = testEnabled;
	}

	public boolean isTestEnabled() {
		return this.testEnabled;
	}

	public Pane getPane() {
		return this;
	}

	public IActionProvider[] getCustomActions() {
		// Providers are keyed by this pane's id; a null id is passed through as is.
		return DVTActionManager.getDefault().findActionProviders(this.getID());
	}

	public String getPanePageContext() {
		// Returned when the view part is not a PaneView or no page holds this pane.
		String panePageContext = "DEFAULT.CONTEXT.961702508712605754";
		if ((viewPart instanceof PaneView)) {
			PaneView paneview = (PaneView) viewPart;
			// Scans every page context and keeps the last one whose page is this very pane
			// instance.
			for (String pageContext : paneview.getPageContexts()) {
				MultiPageView.PageInfo pageInfo = paneview.getPageInfo(pageContext);
				
				if (pageInfo.page instanceof Pane) {
					
					Pane pane = (Pane) pageInfo.page;
					if (pane == this) {
						panePageContext = pageContext;
					}
				}
				
			}
			return panePageContext;
		}
		return panePageContext;
	}

	/**
	 *******************************************************************************
	 * Status and progress methods
	 *******************************************************************************
	 */

	protected Label progressText;
	protected ProgressBar progressBar;
	protected Label statusText;
	protected Label statusIcon;
	protected Composite progressComposite;
	protected Composite statusComposite;
	protected Composite statusLineComposite;
	protected Button statusButton;
	
	/**
	 * Coalesces requests: three calls before the UI thread runs queue three runnables, but only
	 * the first refreshes, because it clears the flag.
	 */
	boolean needStatusRefresh = false;

	public void refreshStatusBarAsync() {
		Display display = PlatformUI.getWorkbench().getDisplay();
		// Nothing is queued once the display is gone.
		if (display != null && !display.isDisposed()) {
			needStatusRefresh = true;
			display.asyncExec(new Runnable() {
				public void run() {
					if (needStatusRefresh) {
						needStatusRefresh = false;
						refreshStatusBar();
					}
				}
			});
		}
	}

	/**
	 * Visibility flags from the last completed refresh; a change in any of them makes
	 * refreshStatusBar rebuild the whole status line.
	 */
	boolean oldProgressVisible = true;
	boolean oldStatusVisible = true;
	boolean oldProgressBarVisible = true;
	boolean oldContinuousProgress = true;
	/**
	 * Set by callers to override the data provider's status text and icon while uiStatusVisible is
	 * true.
	 */
	public String uiStatusText = "";
	public String uiIconName = "";
	public boolean uiStatusVisible = false;
	private boolean oldUiStatusVisible = false;

	public void refreshStatusBar() {
		// Nothing is shown until the pane has input.
		if (null == this.getInput())
			return;

		boolean progressVisible = getDataProvider().getProgressVisible(this.getInput());
		boolean statusVisible = getDataProvider().getStatusVisible(this.getInput());
		int p = getDataProvider().getProgressValue(this.getInput());
		// -1 means no progress value, so no bar; values above 100 count as continuous. A value of
		// 150 gives both flags true, and -1 gives both false.
		boolean progressBarVisible = p != -1;
		boolean continuousProgress = p > 100;
		if (null != statusLineComposite
				&& (progressVisible != oldProgressVisible || statusVisible != oldStatusVisible || progressBarVisible != oldProgressBarVisible
						|| uiStatusVisible != oldUiStatusVisible || continuousProgress != oldContinuousProgress)) {
			// The status line is disposed and rebuilt from scratch rather than edited in place.
			statusLineComposite.dispose();
			statusLineComposite = null;

			// When nothing should show, the parent is laid out again without the line and the old
			// flags are left unchanged.
			if (!progressVisible && !statusVisible && !uiStatusVisible && !progressBarVisible) {
				if (!pComposite.isDisposed())
					pComposite.layout();
				return;
			}
			// Rebuilding uses pComposite, which only createStatusBar sets, so createStatusBar must
			// have been called once before.
			createStatusBar(pComposite);
		} else if (null == statusLineComposite && (progressVisible || statusVisible || uiStatusVisible || progressBarVisible)) {
			createStatusBar(pComposite);
		}

		else if (null == statusLineComposite && !progressVisible && !statusVisible && !uiStatusVisible && !progressBarVisible) {
			return;
		}

		String dpIconName = getDataProvider().getStatusIcon(getInput());
		
		if (null != progressText && !progressText.isDisposed()) {
			progressText.setVisible(progressVisible);

			String progress = getDataProvider().getProgressText(getInput());
			progressText.setText(progress);
			progressText.setToolTipText(progress);
		}

		// The bar exists only if a progress value was available when the line was built; its
		// tooltip reads, for example, "42%".
		if (p != -1 && progressBar != null && !progressBar.isDisposed()) {
			progressBar.setVisible(progressVisible);

			progressBar.setSelection(p);
			progressBar.setToolTipText(p + "%");

		}

		if (statusText != null && !statusText.isDisposed()) {
			statusText.setVisible(statusVisible);
			// The icon label is created together with the text label, so it is present whenever
			// the text label is.
			statusIcon.setVisible(statusVisible);

			String status = getDataProvider().getStatusText(getInput());

			statusText.setText(status);
			statusText.setToolTipText(status);
			// The UI status text overrides the data provider's text while it is visible.
			if (uiStatusVisible) {
				statusText.setVisible(uiStatusVisible);
				statusIcon.setVisible(uiStatusVisible);
				statusText.setText(uiStatusText);
				statusText.setToolTipText(uiStatusText);

			}
			// Shortens the text to fit the width; it reads the tooltip, which still holds the full
			// text set above.
			updateStatus();

            // Show the details button only when there is detailed text
            String detailedText = getDataProvider().getStatusDetailedText(getInput());
            if (statusButton != null) {
            	// The "?" button shows only when the data provider has detailed text.
            	statusButton.setVisible(detailedText.length() > 0);
            }
		}

		// The UI icon, while it is visible and non-empty, wins over the provider's icon, as its text does.
		if (dpIconName != null && dpIconName.length() > 0 || uiStatusVisible && uiIconName.length() > 0) {
			String iconName = uiStatusVisible && uiIconName.length() > 0 ? uiIconName : dpIconName;
			Image icon = DvtUIPlugin.getDefault().getImageRegistry().get(iconName);
			if (null != icon && null != statusIcon && !statusIcon.isDisposed() && statusText != null && !statusText.isDisposed()) {
				// The "warning" and "error" icons turn the status text red; any other icon sets it
				// back to black.
				if (iconName.equals("warning") || iconName.equals("error")) {
					statusText.setForeground(ColorConstants.red);
				} else
					statusText.setForeground(ColorConstants.black);
				statusIcon.setImage(icon);
			}
		} else {
			if (null != statusIcon && !statusIcon.isDisposed())
				statusIcon.setImage(null);
			if (statusText != null && !statusText.isDisposed()) {
				statusText.setForeground(ColorConstants.black);
			}

		}
		forceStatusRedraw();

		// The flags are stored only after a full refresh, so the next call compares against what
		// is actually shown.
		oldProgressVisible = progressVisible;
		oldStatusVisible = statusVisible;
		oldProgressBarVisible = progressBarVisible;
		oldContinuousProgress = continuousProgress;
		oldUiStatusVisible = uiStatusVisible;

	}

	public void forceStatusRedraw() {
		// The other status widgets are created together with statusComposite, so they exist
		// whenever it does.
		if (statusComposite == null || statusComposite.isDisposed())
			return;
		// Repack and relayout the status line so it shows its current content
		statusIcon.pack();
		statusComposite.pack();
		statusTextComposite.layout();
		sashForm.layout();
		statusLineComposite.layout();
		statusLineComposite.redraw();
		statusIcon.redraw();
	}

	/**
	 * Raised to the font height in points each time a status line is built and never lowered; it
	 * is kept per pane.
	 */
	protected int STATUS_HEIGHT = 15;
	private Composite pComposite;
	private SashForm sashForm;
	private Composite statusTextComposite;

	public Label getProgressText() {
		return progressText;
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	public Label getStatusText() {
		return statusText;
	}

	public Label getStatusIcon() {
		return statusIcon;
	}

	protected Color gray() {
		return Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
	}
	
	

	public void createStatusBar(Composite parent) {
		// The progress value is read once, at build time; it decides both the column count and
		// whether a progress bar is created.
		int p = getInput() == null ? -1 : getDataProvider().getProgressValue(getInput());
		if (parent.isDisposed())
			return;

		// Uses the first font entry of the parent's parent.
		FontData fontData = parent.getParent().getFont().getFontData()[0];
		STATUS_HEIGHT = Math.max(fontData.getHeight(), STATUS_HEIGHT);

		// Given GridData, so the parent must use a GridLayout.
		statusLineComposite = new org.eclipse.swt.widgets.Composite(parent, SWT.NONE);
		GridLayout statusCompositeLayout = new GridLayout();
		statusCompositeLayout.makeColumnsEqualWidth = false;
		GridData statusLineCompositeLData = new GridData();
		statusLineCompositeLData.horizontalAlignment = GridData.FILL;
		statusLineCompositeLData.verticalAlignment = GridData.FILL;

		statusLineCompositeLData.grabExcessHorizontalSpace = true;
		statusLineCompositeLData.heightHint = STATUS_HEIGHT;

		statusLineComposite.setLayoutData(statusLineCompositeLData);

		statusCompositeLayout.marginHeight = 0;
		statusCompositeLayout.marginWidth = 0;
		// Two columns hold the icon cell and the sash; a third holds the progress bar when a value
		// exists.
		statusCompositeLayout.numColumns = p == -1 ? 2 : 3;
		statusCompositeLayout.verticalSpacing = 0;
		statusLineComposite.setLayout(statusCompositeLayout);

		statusLineComposite.setBackground(gray());

		statusComposite = new org.eclipse.swt.widgets.Composite(statusLineComposite, SWT.NONE);
		statusComposite.setBackground(gray());
		GridLayout statusTextLayout = new GridLayout();
		statusTextLayout.numColumns = 1;
		statusTextLayout.verticalSpacing = 0;
		statusTextLayout.marginWidth = 0;
		statusTextLayout.marginHeight = 0;
		statusTextLayout.horizontalSpacing = 1;
		statusComposite.setLayout(statusTextLayout);
		GridData statusCompositeLData = new GridData();
		statusCompositeLData.horizontalAlignment = org.eclipse.swt.layout.GridData.FILL;
		statusCompositeLData.verticalAlignment = GridData.FILL;

		statusCompositeLData.heightHint = STATUS_HEIGHT;
		statusCompositeLData.widthHint = STATUS_HEIGHT;
		statusComposite.setLayoutData(statusCompositeLData);

		GridData statusIconLData = new GridData();
		statusIconLData.widthHint = STATUS_HEIGHT;
		statusIconLData.heightHint = STATUS_HEIGHT;
		statusIconLData.horizontalAlignment = GridData.CENTER;

		statusIcon = new org.eclipse.swt.widgets.Label(statusComposite, SWT.NONE);
		statusIcon.setBackground(gray());
		statusIcon.setLayoutData(statusIconLData);

		sashForm = new org.eclipse.swt.custom.SashForm(statusLineComposite, SWT.NONE);
		GridLayout sashformLayout = new GridLayout();
		sashformLayout.makeColumnsEqualWidth = true;
		sashformLayout.verticalSpacing = 0;
		sashformLayout.marginHeight = 0;
		sashForm.setLayout(sashformLayout);
		GridData sashformLData = new GridData();
		sashformLData.grabExcessHorizontalSpace = true;
		sashformLData.grabExcessVerticalSpace = true;
		sashformLData.horizontalAlignment = GridData.FILL;
		sashformLData.heightHint = STATUS_HEIGHT;
		sashForm.setLayoutData(sashformLData);
		sashForm.setOrientation(org.eclipse.swt.SWT.HORIZONTAL);

		// The FillLayout set first is replaced by the GridLayout below, whose three columns hold
		// the status text, the "?" button and the progress text.
		statusTextComposite = new org.eclipse.swt.widgets.Composite(sashForm, org.eclipse.swt.SWT.NONE);
		FillLayout statusTextCompositeLayout13 = new FillLayout();
		statusTextCompositeLayout13.type = org.eclipse.swt.SWT.HORIZONTAL;
		statusTextComposite.setLayout(statusTextCompositeLayout13);
		GridLayout statusTextCompositeLayout = new GridLayout();
		statusTextCompositeLayout.makeColumnsEqualWidth = false;
		statusTextCompositeLayout.numColumns = 3;
		statusTextCompositeLayout.verticalSpacing = 0;
		statusTextCompositeLayout.marginHeight = 0;
		statusTextComposite.setLayout(statusTextCompositeLayout);

		statusText = new org.eclipse.swt.widgets.Label(statusTextComposite, SWT.NONE);
		GridData statusTextLData = new GridData();
		statusTextLData.grabExcessVerticalSpace = true;
		statusText.setLayoutData(statusTextLData);

		statusButton = new org.eclipse.swt.widgets.Button(statusTextComposite, SWT.NONE);
		statusButton.setText("?");
		GridData statusTextLData1 = new GridData();
		statusTextLData1.grabExcessVerticalSpace = true;
		statusButton.setLayoutData(statusTextLData1);
		statusButton.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				// The detailed text is fetched when the button is clicked, not when the line is
				// built.
				StatusPopupDialog statusPopupDialog = new StatusPopupDialog(statusButton.getShell());
				statusPopupDialog.setText(getDataProvider().getStatusDetailedText(getInput()));
				statusPopupDialog.open();
			}
		});

		progressText = new org.eclipse.swt.widgets.Label(statusTextComposite, SWT.NONE);

		GridData progressTextLData = new GridData();
		progressTextLData.horizontalAlignment = GridData.END;
		progressTextLData.grabExcessVerticalSpace = true;
		progressTextLData.grabExcessHorizontalSpace = true;
		progressText.setLayoutData(progressTextLData);

		// a progress bar is only created when a progress value is available
		if (p != -1) {
			progressComposite = new org.eclipse.swt.widgets.Composite(statusLineComposite, SWT.NONE);
			GridLayout progressLayout = new GridLayout();
			progressLayout.verticalSpacing = 0;
			progressLayout.marginWidth = 0;
			progressLayout.marginHeight = 0;
			progressLayout.numColumns = 1;
			progressLayout.horizontalSpacing = 1;
			progressComposite.setLayout(progressLayout);
			GridData progressCompositeLData = new GridData();

			progressCompositeLData.minimumWidth = 80;
			progressCompositeLData.heightHint = STATUS_HEIGHT;

			progressCompositeLData.horizontalAlignment = GridData.FILL;
			progressComposite.setLayoutData(progressCompositeLData);

			progressComposite.setLayout(progressLayout);

			GridData progressBar1LData = new GridData();
			progressBar1LData.widthHint = 50;
			progressBar1LData.heightHint = STATUS_HEIGHT;

			progressBar = new org.eclipse.swt.widgets.ProgressBar(progressComposite, SWT.INDETERMINATE);
			progressBar.setLayoutData(progressBar1LData);
			// The bar starts hidden; refreshStatusBar shows it and sets its value.
			progressBar.setVisible(false);
		}
		parent.layout();
		// Remembered so that refreshStatusBar can rebuild the line in the same parent.
		pComposite = parent;
		statusTextComposite.addControlListener(new ControlListener() {

			@Override
			public void controlMoved(ControlEvent arg0) {
			}

			@Override
			public void controlResized(ControlEvent arg0) {
				// Each resize shortens the status text again to fit the new width.
				updateStatus();
			}
		});
	}

	private void updateStatus() {
	  String text = statusText.getToolTipText();
	  if (null == text)
	    return;

	  // Assumes about ten pixels per character. A width of 300 fits 30 characters, so a
	  // 40-character line shows its first 30 characters plus "...", while a 32-character line is
	  // shown whole, being no more than 33.
	  double numCharsThatCanFit = statusTextComposite.getBounds().width * .1;
	  int len = text.length();
	  int newLineIndex = text.indexOf('\n');
	  // Only the first line's length is compared, but the whole text is shown when that line is
	  // short enough.
	  if (newLineIndex != -1)
	    len = Math.min(len, newLineIndex);
	    if (len > numCharsThatCanFit + 3)
	      statusText.setText(text.substring(0, (int) numCharsThatCanFit) + "...");
	    else 
	      statusText.setText(text);
	  pComposite.layout();

	}

	/**
	 * Named runnables that subclasses or callers register and fetch by name.
	 */
	HashMap<String, Runnable> runnableMap = new HashMap<String, Runnable>();

	public Runnable getRunnable(String runnableName) {

		return runnableMap.get(runnableName);
	}

	public void setRunnable(String runnableName, Runnable runnable) {
		// A null or empty name, or a null runnable, is ignored, so an entry cannot be cleared
		// through this method; the same name replaces the old entry.
		if (null == runnableName || runnableName.length() == 0)
			return;
		if (null != runnable) {
			runnableMap.put(runnableName, runnable);
		}
	}
	@Override
	public boolean getShowBookMarks() {
		
		// Bookmarks are always shown for panes.
		return true;
	}
	/**
	 * An empty array means not yet loaded, so when no extension is found the registry is queried
	 * again on each call.
	 */
	private IRecordSelected[] recordSelectionExtensions = new IRecordSelected[0];
	
	protected IRecordSelected[] getRecordSelectionExtensions()
	{
		if (0 < recordSelectionExtensions.length)
		{
			return recordSelectionExtensions;
		}
		
		IExtensionRegistry pluginRegistry = Platform.getExtensionRegistry();
		// Get the extension point we are interested in
		String extensionPointName = "com.ti.dvt.ui";
		String id = "recordSelection";
		// Looks up the recordSelection extension point in the plugin's namespace; if it does not
		// exist, the empty array is returned.
		IExtensionPoint extensionPoint = pluginRegistry.getExtensionPoint(extensionPointName, id);
		if (null != extensionPoint)
		{
			// Iterate through the extensions of this extension point
			IExtension[] extensions = extensionPoint.getExtensions();
			ArrayList<IRecordSelected> r = new ArrayList<IRecordSelected>();
			for (int i = 0; i < extensions.length; i++) {
				IExtension currentExtension = extensions[i];
				// Iterate through the config elements of this extension
				IConfigurationElement[] configElements = currentExtension.getConfigurationElements();
				for (int j = 0; j < configElements.length; j++) {
					IConfigurationElement currentConfigElement = configElements[j];
					try {
						// Extensions whose class cannot be created, or does not implement
						// IRecordSelected, are skipped without notice.
						Object object = currentConfigElement.createExecutableExtension("class");
						if (object instanceof IRecordSelected)
						{
							r.add((IRecordSelected) object);
						}
					} catch (CoreException e) {
					}
				}
			}
			// The loaded instances replace the cache and are reused by later calls.
			recordSelectionExtensions = r.toArray(new IRecordSelected[r.size()]);
		}
		return recordSelectionExtensions;
	}

}
