package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.views.IViewInfo;
import com.ti.dvt.ui.views.IViewModel;
import com.ti.util.debug.ConsolePrinter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowPulldownDelegate2;
import org.eclipse.ui.PlatformUI;

/**
 * An action to populate the default navigation menu with the views. Also the pull down menu of
 * the main toolbar.
 */
public class OpenViewAction implements IWorkbenchWindowPulldownDelegate2 {
	
	/**
	 * Keyed by view ID so each ViewInfo gets the shared listener at most once; dispose() walks
	 * this map to detach them all.
	 */
	private HashMap<String, IViewInfo> viewInfoMap = new HashMap<String, IViewInfo>();
	protected IWorkbenchWindow window;
	protected  IAction actionProxy;
	private PropertyChangeListener propChangeListener;
	
	private Menu menu;
	/**
	 * Set by any add, remove, new, delete or rename event and cleared only after the menu has been
	 * refilled, so events arriving between shows collapse into one rebuild.
	 */
	protected boolean rebuildMenu = true;       //cumulative events which may affect menu shape
	
	/**
	 * The control menu is rebuilt on every getMenu(Control) call, separately from the navigation
	 * menu, so each has its own category map.
	 */
	private Menu controlMenu; //keep a control menu so that the default one will be kept static
	private boolean rebuildControlMenu = true; 

	public OpenViewAction() {
		super();
	}
	//Life cycle methods
	public void init(IWorkbenchWindow wbw) {
		window = wbw;
		propChangeListener = new ChangeListener();
		ViewManager.getDefault().addPropertyChangeListener(propChangeListener);
	}
	
	public void dispose() {
		// The manager listener is removed first so no rebuild event can arrive while the model and
		// view info listeners are being detached.
		ViewManager.getDefault().removePropertyChangeListener(propChangeListener);
		ArrayList<ViewModel> models = ViewManager.getDefault().getViewModels();
		for (int i=0; i<models.size(); i++) {
			models.get(i).removePropertyChangeListener(propChangeListener);
		}
		//remove the viewInfo listeners
		Iterator<Map.Entry<String, IViewInfo>> infoIterator = viewInfoMap.entrySet().iterator();
		while (infoIterator.hasNext()) {
			Map.Entry<String, IViewInfo> entry = infoIterator.next();
			entry.getValue().removePropertyChangeListener(propChangeListener);
		}
		viewInfoMap.clear();
		// Disposing both menus here also clears their category maps, which would otherwise hold
		// disposed MenuItems.
		setMenu(null);
		setControlMenu(null);
	}

	void disposeMenuItems(Menu m) {
		MenuItem[] items = m.getItems();
		for (int i=0; i<items.length; i++) {
			items[i].dispose();
		}
	}
	protected void registerViewInfoListener(ViewInfo viewInfo) {
		if (viewInfo == null) {
			return;
		}
		// A second registration for an ID already in the map is ignored, because the menu refill
		// calls this for every item on every rebuild.
		IViewInfo x = viewInfoMap.get(viewInfo.getID());
		if (x != null) {
			return;
		}
		viewInfoMap.put(viewInfo.getID(), viewInfo);
		viewInfo.addPropertyChangeListener(propChangeListener);
	}
	protected void unregisterViewInfoListener(String viewId) {
		if (viewId == null) {
			return;
		}
		IViewInfo viewInfo = viewInfoMap.remove(viewId);
		if (viewInfo != null) {
			viewInfo.removePropertyChangeListener(propChangeListener);
		}
	}

//IWorkbenchWindowActionDelegate methods for pull down menu. Called by Workbench
	/**
	 * See IActionDelegate
	 */
	public void run(IAction action) {
		// Not called by the Workbench
	}
	
	/**
	 * See IActionDelegate
	 * On the first selection change, the action is kept as a proxy whose enablement
	 *   follows the presence of view models.
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		if ( actionProxy == null ) {
			initialize(action);
		}
	}

	private void initialize(IAction action) {
		actionProxy = action;
		// Enabled only while at least one view model exists; the change listener keeps this in
		// step afterwards.
		actionProxy.setEnabled(ViewManager.getDefault().getViewModels().size() > 0);
	}

//Implementations
	/**
	 * See IWorkbenchWindowPulldownDelegate2
	 */
	public Menu getMenu(Menu parent) {
		// The menu is reused until an event sets rebuildMenu; initMenu also refills it in place on
		// show if the flag was set since.
		if (rebuildMenu) {
			setMenu(new Menu(parent));
			fillMenu(menu, categoryMenuMap);
			initMenu(menu);
			rebuildMenu = false;
		}
		return menu;
	}
	/**
	 * See IWorkbenchWindowPulldownDelegate2
	 */
	public Menu getMenu(Control parent) {
		// Always replaced on each call, so the control menu reflects the current models even
		// though rebuildControlMenu is never checked.
		setControlMenu(new Menu(parent));
		fillMenu(controlMenu, categoryControlMenuMap);
		rebuildControlMenu = false;
		return controlMenu;
	}
	
	/*
	 * Dispose the old before a new one replace it.
	 */
	private void setMenu(Menu newMenu){
		if (menu != null) {
			menu.dispose();
			// The map holds items of the disposed menu, and a stale entry would make
			// getCategoryMenuItem return a dead item.
			categoryMenuMap.clear();        //to trace the chains of Sub Menu
		}
		menu = newMenu;
	}
	private void setControlMenu(Menu newMenu) {
		if (controlMenu != null) {
			controlMenu.dispose();
			categoryControlMenuMap.clear();
		}
		controlMenu = newMenu;
	}
	/*
	 *  The views are grouped by the runtime ViewModel. Inside a group, Actions are grouped by the
	 *   view category.
	 *  This is for an overall tree (multiple roots). For a single root view, call the overloaded
	 *    one - fillMenu(parentMenu, menuMap, viewModel, rootName)
	 */
	private HashMap<String, MenuItem> categoryMenuMap = new HashMap<String, MenuItem>();
	private HashMap<String, MenuItem> categoryControlMenuMap = new HashMap<String, MenuItem>();
	protected void fillMenu(Menu parentMenu, HashMap<String, MenuItem> menuMap ) {
		ArrayList<ViewModel> models = ViewManager.getDefault().getViewModels();
		for (int i=0; i<models.size(); i++) {
			fillMenu(parentMenu, menuMap, models.get(i), null);
		}
	}
	protected void fillMenu(Menu parentMenu, HashMap<String, MenuItem> menuMap, final ViewModel viewModel, String topLevelName) {
		
		ArrayList<ViewModel.ViewItem> list = viewModel.getViewList();
		// This sorts the list the model returned, so titles appear alphabetically within each
		// category submenu.
		Collections.sort(list,
				new Comparator<ViewModel.ViewItem>() {
					public int compare(ViewModel.ViewItem o1, ViewModel.ViewItem o2) {
				return o1.title.compareTo(o2.title);
				 }});
		 
		  Menu m = null;
		for (int i=0; i<list.size(); i++) {
			final ViewModel.ViewItem item = (ViewModel.ViewItem) list.get(i);
			final ViewInfo info = (ViewInfo) viewModel.getViewInfo(item.id);
			IAction itemAction = new Action(item.title) {
				public void run() {
					runBeforeOpenView(item.id);  
					ConsolePrinter.print("Opening " + getId() + " from " + viewModel.getName());                                         
					ViewManager.getDefault().openView(viewModel, getId(), window);

				}};
			itemAction.setId(item.id);
			itemAction.setImageDescriptor(item.imageDesc);
			// place the action in the sub menu of its category
			String cat = info.getViewCategory().trim();
			if (topLevelName == null) {
				if (cat.length() > 0 && viewModel.getName().length() > 0) {
					cat = "/" + cat;
				}
				m = getCategoryMenu(parentMenu, menuMap, viewModel.getName() + cat);
			}
			else {
				if (cat.length() > 0 && topLevelName.length() > 0) {
					cat = "/" + cat;
				}
				m = getCategoryMenu(parentMenu, menuMap, topLevelName + cat);
			}
			addToMenu(m, itemAction);
			registerViewInfoListener(info); //make the menu smart to dynamic changes

		}
		
		IAction openAllViewsAction = new Action("Open All Views") {
			public void run() { 
				String[] viewIDs = viewModel.getViewIDs();
				for (String viewID: viewIDs) {
					ViewManager.getDefault().openView(viewModel, viewID, window);
				}
			}};
			
			// m is the category menu of the last item in title order, so "Open All Views" lands
			// there; with no items it is not added at all.
			if (m != null ) {
				Separator s = new Separator();
				s.fill(m, -1);
				addToMenu(m, openAllViewsAction);
			}
	}

	/**
	 * Override this method to run additional actions before opening a view
	 * Should do this only as a convenience to the end user. 
	 * @param viewId
	 */
	protected void runBeforeOpenView(String viewId) {
	}

	protected void addToMenu(Menu parentMenu, IAction itemAction ) {		
		StringBuffer label = new StringBuffer();	
		label.append(itemAction.getText());
		itemAction.setText(label.toString());
		
		ActionContributionItem item = new ActionContributionItem(itemAction);
		item.fill(parentMenu, -1);		
	}

	protected Menu getCategoryMenu(Menu parentMenu,HashMap<String, MenuItem> menuMap, String path) {
		if (path == null || path.length() == 0) {
			return parentMenu;
		}
	    MenuItem mi = getCategoryMenuItem(parentMenu, menuMap, path);
	    return mi.getMenu();
	}
	//The menuMap here is used to accelerate the search in the map - to avoid each time to search the tree
	//Return the menuItem of a sub directory
	private MenuItem getCategoryMenuItem(Menu parentMenu, HashMap<String, MenuItem> menuMap, String path) {
		path = path.trim();
		// A path seen before returns its cached item, so each category path gets exactly one
		// cascade item per menu.
		MenuItem mi = (MenuItem) menuMap.get(path);
		if (mi != null) {
			return mi;
		}

		Menu addToMenu;
		// The parent path is resolved first by recursion, e.g. "A/X/Y" creates or finds "A", then
		// "A/X", then adds "Y" under it.
		int slashIndex = path.lastIndexOf('/');
		String name;
		if (slashIndex >= 0) {
			String left = path.substring(0, slashIndex );
			name = path.substring(slashIndex + 1);
			MenuItem leftItem = getCategoryMenuItem(parentMenu, menuMap, left);
			addToMenu = leftItem.getMenu();
		} 
		else {
			name = path;
			addToMenu = parentMenu;
		}
	
		MenuItem[] items = addToMenu.getItems();
		int index = 0;
		// Cascade items stay at the top sorted by name: the insert point is before the first
		// non-cascade item or the first name greater than the new one.
		for (index=0; index<items.length; index++) {
			MenuItem x = items[index];
			if (x.getStyle() != SWT.CASCADE) {
				break;
			}
			if (name.compareTo(x.getText()) < 0) {
				break;
			}
		}
		mi = new MenuItem(addToMenu, SWT.CASCADE, index);
		mi.setText(name);
		mi.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FOLDER));
		Menu m = new Menu(addToMenu);
		mi.setMenu(m);
		menuMap.put(path, mi);
		return mi;
		
	}
	/*
	 * The track the "Show" event of the navigation menu to rebuild the menu
	 * However, It is still possible that final menu text and icon may changed later
	 */
	private void initMenu(Menu newMenu) {
		newMenu.addMenuListener(new MenuAdapter() {
			public void menuShown(MenuEvent e) {

				// Refills the existing widget instead of replacing it, since this runs while that
				// menu is being shown.
				if (rebuildMenu ) {
					Menu m = (Menu) e.widget;					
					disposeMenuItems(m);
					categoryMenuMap.clear();
					fillMenu(m, categoryMenuMap);
					rebuildMenu = false;
				}

			}});

	}
	
	private class ChangeListener implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent evt) {
			Object source = evt.getSource();
			String propName = evt.getPropertyName();
			// Manager add and remove events also move the model listener onto the new model and
			// off the removed one.
			if (source == ViewManager.getDefault()) {
				if ("add".equals(propName)) {
					rebuildMenu = true;	
					rebuildControlMenu = true;
					if (evt.getNewValue() instanceof IViewModel) {
						((IViewModel) evt.getNewValue()).addPropertyChangeListener(propChangeListener);
					}
				}
				else if ("remove".equals(propName)) {
					rebuildMenu = true;
					rebuildControlMenu = true;
					if (evt.getOldValue() instanceof IViewModel) {
						((IViewModel) evt.getOldValue()).removePropertyChangeListener(propChangeListener);
					}
				}
				if (actionProxy != null) {
				    actionProxy.setEnabled(ViewManager.getDefault().getViewModels().size() > 0);
				}
			}	
			else if (source instanceof IViewModel) {
				IViewModel m = (IViewModel) source;
				if ("new".equals(propName)) {
					rebuildMenu = true;
					rebuildControlMenu = true;
					IViewInfo info = m.getViewInfo((String) evt.getNewValue());
					registerViewInfoListener((ViewInfo) info);
				}
				else if ("delete".equals(propName)){
					rebuildMenu = true;
					rebuildControlMenu = true;
					unregisterViewInfoListener((String) evt.getOldValue());
				}
			}
			else if (source instanceof ViewInfo) {
				IViewInfo x = (IViewInfo) viewInfoMap.get(((ViewInfo) source).getID());
				// A rename counts only for a registered view, but a category change always
				// triggers a rebuild, even for an unregistered view.
				if ((x != null && "name".equals(propName)) || 
						"viewCategoryName".equals(propName)) {
					rebuildMenu = true;		
					rebuildControlMenu = true;
				}
			}
		}	
	}
}
