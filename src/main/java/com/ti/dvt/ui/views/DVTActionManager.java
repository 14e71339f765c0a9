/*
 * Keeps a registry of action providers keyed by view ID, where the null key holds providers that
 * apply to every view. The constructor fills it from the contextMenuActionProviders and
 * toolBarActionProviders extension points of com.ti.dvt.ui by instantiating each element's class
 * attribute. Providers can then be added or removed at run time through registerActions and
 * deRegisterActions. Lookups merge a view's own list with the null-key list. Adding a provider for
 * a named view schedules, on the display thread, a refill of that open view's action-bar menu and
 * tool bar.
 */
package com.ti.dvt.ui.views;

import com.ti.dvt.ui.views.core.Pane;
import com.ti.dvt.ui.views.core.PaneView;
import com.ti.dvt.ui.views.core.ViewManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IPerspectiveListener;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class DVTActionManager
{

	/**
	 * Holds the instance returned by getDefault. The JVM initializes Nested on the first call to
	 * getDefault, so the extension registry is read then and not when DVTActionManager itself is
	 * loaded.
	 */
	private static class Nested {
		static final DVTActionManager dVTActionManagerSingleton = new DVTActionManager();

	}

	public static final String ACTIONID = "actionId"; //$NON-NLS-1$

	public static final String VIEWID = "viewId"; //$NON-NLS-1$

	public static final String SOLUTIONNAME = "solutionName"; //$NON-NLS-1$

	public IPartListener2 partListener = null;

	public IPerspectiveListener perspectiveListener = null;

	/**
	 * Maps a view ID to its providers in the order they were added, and both extension-point kinds
	 * share this map. The null key is used when an element has no viewId attribute or a caller
	 * passes null. findActionProviders and findActionProvider add the null-key list to the lookup
	 * of every non-null view.
	 */
	private Map<String, ArrayList<IActionProvider>> actionProviderList = new HashMap<String, ArrayList<IActionProvider>>();

	/**
	 * The last occurrence splits a compound ID, so "a:b:c" gives primary "a:b" and secondary "c".
	 */
	private final static String VIEW_ID_SEP = ":";

	/**
	 * Public, so more instances than the shared one can be built, and each reads the extension
	 * registry again through initialize.
	 */
	public DVTActionManager() {
		initialize();
	}

	/**
	 * Wraps fixed values in a provider. getActions ignores the pane and returns the same array
	 * reference on every call, so every pane receives the same Action objects.
	 */
	public static IActionProvider createActionProvider(final Action[] actions,
			final String actionID, final String insertAfter,
			final String insertBefore, final int menuType, final int operation,
			final String subMenu)
	{

		return new IActionProvider()
		{

			public Action[] getActions(IPane pane)
			{
				return actions;
			}

			public String getProviderID()
			{
				return actionID;
			}

			public String getInsertAfter()
			{
				return insertAfter;
			}

			public String getInsertBefore()
			{
				return insertBefore;
			}

			public int getMenuType()
			{
				return menuType;
			}

			public int getOperation()
			{
				return operation;
			}

			public String getSubMenu()
			{
				return subMenu;
			}

		};
	}

	public static DVTActionManager getDefault()
	{
		return Nested.dVTActionManagerSingleton;
	}

	/**
	 * Null is rejected here because addActionProvider reads the provider's ID. A provider whose ID
	 * already exists for this view or among the global providers makes addActionProvider throw.
	 */
	public void registerActions(String viewID, IActionProvider actionProvider)
			throws Exception
	{
		if (actionProvider == null)
			throw new IllegalArgumentException(
					"Action Provider cannot be NULL"); //$NON-NLS-1$

		addActionProvider(viewID, actionProvider);

	}

	/**
	 * Removes by provider ID from the view's own list only, and returns true only if the removed
	 * object is the very instance passed. If a different provider with the same ID was registered,
	 * that one is still removed but false is returned. False is also returned when nothing
	 * matched.
	 */
	public boolean deRegisterActions(String viewID,
			IActionProvider actionProvider)
	{
		if (actionProvider == null)
			throw new IllegalArgumentException(
					"Action Provider cannot be NULL"); //$NON-NLS-1$

		final IActionProvider ap = this.removeActionProvider(viewID,
				actionProvider.getProviderID());
		if ((ap != null) && (ap == actionProvider)) {
			return true;
		}
		return false;
	}

	/**
	 * Lists are appended to, not replaced, so calling this again after construction adds a second
	 * instance of every extension-provided provider.
	 */
	public void initialize()
	{

		// loop through the list of extensions specified in the menus extension
		// point (if any)
		// extract the class (if any) specified in the extension
		IExtension extensions[] = getContextMenuExtensions();
		

		
		for (IExtension extension : extensions)
		{
			IConfigurationElement[] configElements = extension
					.getConfigurationElements();
			

			// loop through each configuration element
			for (final IConfigurationElement configElement : configElements)
			{

				String viewID = configElement
						.getAttribute(DVTActionManager.VIEWID);

				
				// Instantiates the provider class of this element; an element that fails to
				// load is logged and skipped.
				IActionProvider ap = createActionProvider(configElement);
				if (ap != null) {
					// The list is created on first use for a view and put back each time; for an
					// existing list the put stores the same object again.
					ArrayList<IActionProvider> details = this.actionProviderList
							.get(viewID);
					if (details == null) {
						details = new ArrayList<IActionProvider>();
					}
					details.add(ap);
					this.actionProviderList.put(viewID, details);
				}

			}

		}
		
		
		extensions = getToolBarExtensions();

		for (IExtension extension : extensions)
		{
			IConfigurationElement[] configElements = extension
					.getConfigurationElements();

			// loop through each configuration element
			for (final IConfigurationElement configElement : configElements)
			{

				String viewID = configElement
						.getAttribute(DVTActionManager.VIEWID);
				// As in the context-menu loop, a provider that fails to load is not added.
				ArrayList<IActionProvider> details = this.actionProviderList
						.get(viewID);
				
				IActionProvider ap = createActionProvider(configElement);
				// A new list is stored only after a provider was created, so a failed load leaves
				// no empty entry for the view.
				if (details == null) {
					details = new ArrayList<IActionProvider>();
				}
				if (ap != null) {
					details.add(ap);
					this.actionProviderList.put(viewID, details);
				}
			}

		}

	}

	/**
	 * Reads the registry on every call. initialize instantiates what it returns.
	 */
	public IExtension[] getToolBarExtensions()
	{

		IExtensionRegistry pluginRegistry = Platform.getExtensionRegistry();
		IExtensionPoint extensionPoint = pluginRegistry
				.getExtensionPoint("com.ti.dvt.ui", "toolBarActionProviders"); //$NON-NLS-1$ //$NON-NLS-2$
		IExtension[] extensions = extensionPoint.getExtensions();

		return extensions;
	}

	public IExtension[] getContextMenuExtensions()
	{

		IExtensionRegistry pluginRegistry = Platform.getExtensionRegistry();
		IExtensionPoint extensionPoint = pluginRegistry
				.getExtensionPoint("com.ti.dvt.ui", //$NON-NLS-1$
						"contextMenuActionProviders"); //$NON-NLS-1$
		IExtension[] extensions = extensionPoint.getExtensions();

		return extensions;
	}

	/**
	 * These providers are not kept in the map. Each call creates new instances from the
	 * actionProviders extension point, and any whose class cannot be created is skipped after its
	 * stack trace is printed.
	 */
	public IActionProvider[] getActionProviders()
	{

		ArrayList<IActionProvider> actionProviderList = new ArrayList<IActionProvider>();

		IExtensionRegistry pluginRegistry = Platform.getExtensionRegistry();
		IExtensionPoint extensionPoint = pluginRegistry
				.getExtensionPoint("com.ti.dvt.ui", "actionProviders"); //$NON-NLS-1$ //$NON-NLS-2$
		IExtension[] extensions = extensionPoint.getExtensions();

		for (int i = 0; i < extensions.length; i++)
		{
			IExtension currentExtension = extensions[i];

			IConfigurationElement[] configElements = currentExtension
					.getConfigurationElements();

			for (int j = 0; j < configElements.length; j++)
			{
				IConfigurationElement currentConfigElement = configElements[j];

				try
				{
					IActionProvider actionProvider = (IActionProvider) currentConfigElement
							.createExecutableExtension("class"); //$NON-NLS-1$
					actionProviderList.add(actionProvider);
				}
				catch (CoreException e)
				{

					e.printStackTrace();
				}
			}
		}

		int size = actionProviderList.size();
		IActionProvider[] actionProviderAdapter = new IActionProvider[size];

		actionProviderAdapter = actionProviderList
				.toArray(new IActionProvider[0]);

		return actionProviderAdapter;
	}

	/**
	 * Returns the action provider of the element's class, or null if it cannot be instantiated.
	 */
	private IActionProvider createActionProvider(IConfigurationElement configElement)
	{
		try
		{
			return (IActionProvider) configElement
					.createExecutableExtension("class"); //$NON-NLS-1$
		}
		catch (CoreException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the first action provider of the extension that can be
	 * instantiated, or null if there is none.
	 */
	public IActionProvider getActionProviderClass(IExtension extension)
	{
		IConfigurationElement[] configElements;
		IExtension currentExtension = extension;

		configElements = currentExtension.getConfigurationElements();

		for (int j = 0; j < configElements.length; j++)
		{
			IConfigurationElement currentConfigElement = configElements[j];
			try
			{
				IActionProvider actionProvider = (IActionProvider) currentConfigElement
						.createExecutableExtension("class"); //$NON-NLS-1$
				return actionProvider;
			}
			catch (CoreException e)
			{

				e.printStackTrace();
			}
		}
		return null;

	}

	/**
	 * Drops everything from the first '~', so "my.view~2" is looked up as "my.view". When neither
	 * the view's list nor the global list has entries, the result is null, not an empty array. A
	 * null viewID consults the global list only once.
	 */
	public IActionProvider[] findActionProviders(String viewID)
	{

		if ((viewID != null) && viewID.contains("~")) {
			viewID = viewID.substring(0, viewID.indexOf('~'));
		}

		ArrayList<IActionProvider> array = new ArrayList<IActionProvider>();

		ArrayList<IActionProvider> arrayAdd = this.actionProviderList
				.get(viewID);
		
		if (arrayAdd != null) {
			array.addAll(arrayAdd);
		}

		if (viewID != null) {// also add providers registered for all views
			arrayAdd = this.actionProviderList.get(null);
			
			if (arrayAdd != null) {
				array.addAll(arrayAdd);
			}
		}

		if ((array == null) || (array.size() == 0)) {
			return null;
		}

		return array.toArray(new IActionProvider[0]);
	}

	/**
	 * Unlike findActionProviders, this method strips no '~' suffix. View-specific providers come
	 * before global ones, so a view's own provider wins when both share providerID.
	 */
	public IActionProvider findActionProvider(String viewID, String providerID)
	{

		IActionProvider ap = null;
		ArrayList<IActionProvider> array = new ArrayList<IActionProvider>();

		ArrayList<IActionProvider> arrayAdd = this.actionProviderList
				.get(viewID);
		if (arrayAdd != null) {
			array.addAll(arrayAdd);
		}

		if (viewID != null) {// also add providers registered for all views
			arrayAdd = this.actionProviderList.get(null);
			if (arrayAdd != null) {
				array.addAll(arrayAdd);
			}
		}
		if (array == null) {
			return null;
		}

		for (Iterator iterator = array.iterator(); iterator.hasNext();)
		{
			ap = (IActionProvider) iterator.next();
			if (ap.getProviderID().equals(providerID)) {
				return ap;

			}
		}
		return null;
	}

	/**
	 * The duplicate check spans the view's list and the global list, so registering "x" for a view
	 * fails if a global "x" exists. A null viewID is checked against the global list only and
	 * triggers no view refresh.
	 */
	public void addActionProvider(final String viewID,
			IActionProvider actionProvider) throws Exception
	{

		final IActionProvider ap = findActionProvider(viewID,
				actionProvider.getProviderID());
		if (ap != null) {
			throw new Exception("Provider already exists");
		}
		ArrayList<IActionProvider> details = this.actionProviderList.get(viewID);
		if (details == null) {
			details = new ArrayList<IActionProvider>();
		}
		details.add(actionProvider);
		this.actionProviderList.put(viewID, details);

		if (viewID != null) {
			// The refresh runs later on the UI thread, so this method can return before the view
			// shows the new actions.
			this.updateView(viewID, actionProvider);
		}

	}

	/**
	 * asyncExec runs the refresh on the display thread whichever thread registered the provider.
	 * Only a matching view that is a PaneView is refilled; if no view reference matches, nothing
	 * happens.
	 */
	private void updateView(final String viewID, IActionProvider action)
	{
		Display.getDefault().asyncExec(new Runnable()
		{

			public void run()
			{

				final IViewPart viewPart = this
						.getView(
								DVTActionManager.extractPrimaryId(viewID),
								DVTActionManager.extractSecondaryId(viewID));

				if (viewPart instanceof PaneView)
				{

					final PaneView paneView = (PaneView) viewPart;
					// The action-bar menu and toolbar are refilled in turn, then the action bars
					// are updated so the changes show; the context menu takes the providers each
					// time it is shown.
					Pane pane = (Pane) paneView.getPane();
					
					pane.fillCustomActionBarsMenu(pane.getPaneActionBars().getMenuManager());
					pane.fillCustomActionToolBar(pane.getPaneActionBars().getToolBarManager());
					
					pane.getPaneActionBars().updateActionBars();

				}

			}



			// Compares each view reference of every window's active page by primary ID, taken from
			// the reference ID by ViewManager.extractPrimaryId, and by secondary ID.
			// Objects.equals lets a null secondary ID match a viewID that has no colon.
			// getView(true) restores the part if it was not yet created. A window whose active
			// page is null ends the search with null, and later windows are not checked.
			public IViewPart getView(String id, String secId)
			{
				IViewPart viewPart = null;
				String viewID = null;
				String secViewId = null;

				for (IWorkbenchWindow workbenchWindow : PlatformUI
						.getWorkbench().getWorkbenchWindows())
				{
					final IWorkbenchPage page = workbenchWindow.getActivePage();

					if (page == null) {
						return null;
					}

					final IViewReference[] viewReferences = page
							.getViewReferences();

					for (int i = 0; i < viewReferences.length; i++)
					{

						viewID = ViewManager
								.extractPrimaryId(viewReferences[i].getId());

						secViewId = viewReferences[i].getSecondaryId();

						if (viewID.equals(id) && Objects.equals(secViewId, secId))
						{
							viewPart = viewReferences[i].getView(true);
							return viewPart;
						}
					}
				}
				return viewPart;
			}
		});
	}

	/**
	 * For "view.id:sec" this returns "view.id"; a string with no colon is returned whole.
	 */
	private static String extractPrimaryId(String compoundId)
	{
		// First check for colon character, which is the delimiter between the
		// primary and secondary Id.
		int i = compoundId.lastIndexOf(DVTActionManager.VIEW_ID_SEP);
		if (i == -1) {
			return compoundId;
		}

		return compoundId.substring(0, i);
	}

	/**
	 * For "view.id:sec" this returns "sec"; with no colon it returns null, meaning the view has no
	 * secondary ID.
	 */
	private static String extractSecondaryId(String compoundId)
	{
		// First check for colon character, which is the delimiter between the
		// primary and secondary Id.
		int i = compoundId.lastIndexOf(DVTActionManager.VIEW_ID_SEP);
		if (i == -1) {
			return null;
		}

		return compoundId.substring(i + 1);
	}

	/**
	 * Searches only the list stored under viewID, with no '~' stripping and no fallback to the
	 * global list. Returning right after remove keeps the iterator from advancing over the
	 * modified list, which would throw ConcurrentModificationException.
	 */
	public IActionProvider removeActionProvider(String viewID, String providerID)
	{
		boolean removed;

		final ArrayList<IActionProvider> array = this.actionProviderList
				.get(viewID);
		if (array == null) {
			return null;
		}

		for (Iterator iterator = array.iterator(); iterator.hasNext();)
		{
			IActionProvider ap = (IActionProvider) iterator.next();
			if (ap.getProviderID().equals(providerID)) {
				removed = array.remove(ap);
				if (removed) {
					return ap;
				}
			}
		}
		return null;
	}

}
