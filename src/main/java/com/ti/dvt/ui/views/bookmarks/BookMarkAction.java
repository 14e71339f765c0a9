package com.ti.dvt.ui.views.bookmarks;

import com.ti.dvt.ui.views.AbstractViewActionDelegate;
import com.ti.dvt.ui.views.IMarkerContributor;
import com.ti.dvt.ui.views.IMarkerService;
import com.ti.dvt.ui.views.IPane;
import com.ti.dvt.ui.views.Marker;
import com.ti.dvt.ui.views.core.PaneProp;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * BookmarkAction is the action class associated with the toolbar items for
 * managing Marker bookmarks for IPane instances.
 * 
 * This action class supports three toolbar actions:
 * <ol>
 * <li>Add a new marker to the marker service
 * <li>Delete all markers from the marker service
 * <li>Delete a single marker from the marker service
 * </ol>
 * To do this, the action class looks up the pane's MarkerService and its
 * BookMarkContributor, then performs the relevant operations on them.
 * 
 * 
 */
public class BookMarkAction extends AbstractViewActionDelegate {

    /** Managed marker listener for tracking marker addition/deletion */

    private MarkerListener markerListener;

    /** Whether the menu is valid or needs to be rebuilt */

    boolean rebuildMenu = true;

    /** The menu creator for "delete one" case */

    IMenuCreator menuCreator;

    /** Marker observer that receives marker contributor events */

    class MarkerListener implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent evt) {

		    // Re-enable passive BookMark related actions when markers change

		    if (actionProxy != null
			    && !actionProxy.getId().equals(ADD_SUFFIX)) {

				BookMarkContributor mc = getBookMarkContributor(getMarkerService());

				// Only events raised by this pane's own bookmark contributor matter; the listener
				// is registered on the pane properties, which may fire events for other sources.
				if (evt.getSource() != mc) {
				    return;
				}

				String propName = evt.getPropertyName();

				// Any "add" or "remove" marks the delete pull-down stale so its next showing lists
				// the current markers.
				if ("add".equals(propName) || "remove".equals(propName)) {

				    rebuildMenu = true;

				    actionProxy.setEnabled(true);

				}
				return;
		    }
		}
    }

    /**
     * NOTE: The following three suffixes are used to differentiate between the
     * three toolbar actions available.
     */

    static final String DELETEALL_SUFFIX = ":deleteall";
    static final String DELETE_SUFFIX = ":deleteone";
    static final String ADD_SUFFIX = ":add";

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.action.IActionDelegate#run(org.eclipse.jface. action.IAction)
     */
    @Override
    public void run(IAction action) {

		String s = action.getId();
	
		// The ids are matched with contains, so ADD_SUFFIX is tested first; an id holding both
		// suffixes would only ever add.
		if (s.contains(ADD_SUFFIX)) {
	
	    addMarker();
	
		} else if (s.contains(DELETEALL_SUFFIX)) {
	
	    removeAllMarkers();
	
		}
    }

    /*
     * (non-Javadoc)
     * 
     * @seeorg.eclipse.jface.action.IActionDelegate#selectionChanged(org.eclipse.
     * jface.action.IAction, org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) {

		BookMarkContributor mc = getBookMarkContributor(getMarkerService());
	
		if (mc == null) {
	
	    action.setEnabled(false);
	
	    return;
	
		}
	
		String actionId = action.getId();
	
		// The add action is enabled whenever a contributor exists and needs neither the listener
		// nor a menu creator.
		if (actionId.contains(ADD_SUFFIX)) {
	
	    action.setEnabled(true);
	
	    return;
	
		}
	
		// Enable passive BookMark Related action
	
		actionProxy.setEnabled(true);
	
		// Register the marker listener only once
	
		if (markerListener == null) {
	
	    IPane pane = getPane();
	
	    if (pane != null) {
	
			Object properties = pane.getProperties();
	
			if (properties instanceof PaneProp) {
			
				markerListener = new MarkerListener();
				((PaneProp) properties)
					.addPropertyChangeListener(markerListener);
		
		    }
	    }
		} 
	
		if (actionId.contains(DELETE_SUFFIX)) {
		
			// One RemoveMenu is shared across selection changes so its cached menu is reused and
			// disposed only in one place.
			if (menuCreator == null) {
			
				menuCreator = new RemoveMenu();
		
			}
	
			action.setMenuCreator(menuCreator); 
		}
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ti.dvt.ui.views.AbstractViewActionDelegate#dispose()
     */
    @Override
    public void dispose() {

		super.dispose();
	
		// Nothing was registered, so there is nothing to remove from the pane properties.
		if (markerListener == null) {
			return;
		}
	
		IPane pane = getPane();
	
		if (pane != null) {
	
			Object properties = pane.getProperties();
	
			if (properties instanceof PaneProp) {
				
				((PaneProp) properties)
							.removePropertyChangeListener(markerListener);
		
				// Cleared only after a successful removal; if the pane or its PaneProp is gone the
				// reference stays set.
				markerListener = null;
	    	}
		}
    }

	/**
	 * Get the MarkerService of the current pane
	 * 
	 * @return MarkerService associated with this BookMarkAction
	 */
	IMarkerService getMarkerService() {
	
		IPane pane = getPane();
	
		if (pane == null)
			return null;
	
		return pane.getMarkerService();
	}

	/**
	 * Returns the BookMarkContributor associated with this MarkerService
	 * 
	 * @param ms
	 *            The Marker Service used to provide the BookMarkContributor
	 * @return The BookMarkContributor if it exists
	 */
	BookMarkContributor getBookMarkContributor(IMarkerService ms) {

		if (ms == null) {
		    return null;
		}
	
		IMarkerContributor mc = ms.getMarkerContributor("bookMark");
	
		if (mc instanceof BookMarkContributor) {
	
		    return (BookMarkContributor) mc;
	
		}
		return null;
    }

    /**
     * Sorts the list of markers by name.
     * 
     * @param markers
     *            The list of markers to sort
     * @return Array of sorted markers
     */

    static Marker[] sortMarkers(ArrayList<Marker> markers) {
    	
	// Sorting a copy leaves the contributor's own list order untouched.
	Marker[] array = markers.toArray(new Marker[markers.size()]);

	Arrays.sort(array, new Comparator<Marker>() {
	    public int compare(Marker o1, Marker o2) {
		// Names are compared with String.compareTo, so ordering is case-sensitive and a null name
		// would throw.
		return o1.getName().compareTo(o2.getName());
	    }
	});

	return array;

    }

    // Marker-based action methods...

    /** Add a marker to the BookMarkContributor associated with the current pane */
    void addMarker() {

	BookMarkContributor mc = getBookMarkContributor(getMarkerService());

	if (mc == null) {
	    return;
	}

	// Passes null and leaves the new marker's details to the contributor.
	mc.addMarker(null);

    }

    /** Removes all markers from the BookMarkContributor associated with the current pane */
    void removeAllMarkers() {

	BookMarkContributor mc = getBookMarkContributor(getMarkerService());

	if (mc == null) {
	    return;
	}

	mc.removeAllMarkers();
    }

    /**
     * RemoveMenu is the IMenuCreator instance associated with the BookMarkAction
     * object's delete action pull-down menu.
     * 
     * 
     */
    class RemoveMenu implements IMenuCreator {

	/** The menu for the current delete pull-down menu */

	private Menu menu;


	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.action.IMenuCreator#dispose()
	 */
	public void dispose() {
	    setMenu(null);
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.action.IMenuCreator#getMenu(org.eclipse.swt.widgets
	 * .Control)
	 */
	public Menu getMenu(Control parent) {
	    
	    // Only the sub-menu variant is supported
	    
	    return null;
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.action.IMenuCreator#getMenu(org.eclipse.swt.widgets
	 * .Menu)
	 */
	public Menu getMenu(Menu parent) {

	    // The menu is rebuilt only when a marker was added or removed since the last build;
	    // otherwise the cached menu is returned as is.
	    if (rebuildMenu) {

		// setMenu disposes the previous menu before storing the new one.
		setMenu(new Menu(parent));

		fillMenu(menu);

		initMenu(menu);

		rebuildMenu = false;

	    }

	    return menu;
	}


	/**
	 * Memoize the new newMenu object, disposing the previous one
	 * 
	 * @param newMenu
	 *            The new menu object to memoize
	 */
	private void setMenu(Menu newMenu) {
	    
	    if (menu != null) {
	    	menu.dispose();
	    }
	    
	    menu = newMenu;
	}

	/**
	 * Add a menu listener to menu upon which the bookmarks are to be
	 * displayed.
	 * 
	 * @param newMenu
	 *            The menu to set the menu listener to
	 */
	private void initMenu(final Menu newMenu) {

	    newMenu.addMenuListener(new MenuAdapter() {
		public void menuShown(MenuEvent e) {

		    // Covers the case where markers change while this menu is still cached: the items are
		    // replaced in place instead of creating a new Menu.
		    if (!rebuildMenu) {
		    	return;
		    }

		    Menu m = (Menu) e.widget;

		    MenuItem[] items = m.getItems();

		    for (int i = 0; i < items.length; ++i) {
		    	items[i].dispose();
		    }

		    fillMenu(m);
		    rebuildMenu = false;
		}
	    });
	}


	/**
	 * Fill the pull-down menu with the supported delete entries
	 * 
	 * @param menu
	 *            The menu to fill with the delete entries
	 */
	void fillMenu(Menu menu) {

	    BookMarkContributor mc = getBookMarkContributor(getMarkerService());

		if (mc == null) {
			return;
		}
	
		Marker[] markers = sortMarkers(mc.getMarkers());
	
		for (int i = 0; i < markers.length; ++i) {
	
			final Marker marker = markers[i];
	
			Action item1 = new Action(marker.getName(), IAction.AS_PUSH_BUTTON) {
		    	@Override
		    	public void run() {
	
					// The marker is removed by the item's label, so two markers with the same name
					// cannot be told apart here.
					String name = getText();
		
					BookMarkContributor mc = getBookMarkContributor(getMarkerService());
		
					if (mc != null) {
		
			    		mc.removeMarker(name);
		
					}
		    	}
		    };
	
		    new ActionContributionItem(item1).fill(menu, -1);
	
		}
	    }
	}
}
