package com.ti.dvt.ui.views.bookmarks;

import com.ti.dvt.ui.views.AbstractViewActionDelegate;
import com.ti.dvt.ui.views.IMarkerContributor;
import com.ti.dvt.ui.views.IMarkerService;
import com.ti.dvt.ui.views.IPane;
import com.ti.dvt.ui.views.IPaneViewPart;
import com.ti.dvt.ui.views.IViewInfo;
import com.ti.dvt.ui.views.Marker;
import com.ti.dvt.ui.views.core.DVTGraphProperty;
import com.ti.dvt.ui.views.core.LineBaseProp;
import com.ti.dvt.ui.views.core.MarkerService;
import com.ti.dvt.ui.views.core.PaneProp;
import com.ti.dvt.ui.views.core.PaneView;
import com.ti.dvt.ui.views.core.TablePane;
import com.ti.dvt.ui.views.core.TableProp;

import java.util.ArrayList;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.internal.ActionSetSeparator;

/**
 * 
 * BookMarkModeAction defines the menu and tool bar ui for the CCS bookmark
 * support
 * 
 */
public class BookMarkModeAction extends AbstractViewActionDelegate implements
	IMenuCreator {

    private static final String BOOKMARKS_NOT_SUPPORTED_WARNING = "BookMarks are not supported when data is filtered/sorted";

    /**
     * BookmarkAction represents a single bookmark entry in the bookmark drop
     * down menu. It contains a reference to the Marker object recorded for this
     * bookmark
     */
    class BookmarkAction extends Action {
	protected Marker bkm = null;

	/**
	 * Construct the BookmarkAction class.
	 *
	 * @param name		Marker name
	 */
	BookmarkAction(String name) {
	    super(name);
	}
	
	/**
	 * Set BookMark information.
	 *
	 * @param bkm		Marker object whose X position is jumped to.
	 */
	public void setBkm(Marker bkm) {
	    this.bkm = bkm;
	};
    }

    /**
     * Stores the BookmarkActions which will be shown in a bookmark drop down
     * list
     */

    private ArrayList<BookmarkAction> go2BookMarkActions = new ArrayList<BookmarkAction>();

    private boolean toolBarItemAdded = false;
    // The table context menu that holds "Insert a Bookmark", and the listener that adds it.
    private IMenuManager bookmarkMenu;
    private IMenuListener bookmarkMenuListener;

    /**
     * Fills the bookmark drop down menu with a list of current book marks
     * followed by a handler item for showing a dialog used to manage the
     * bookmarks
     * 
     * @param menu
     *            the bookmark drop down menu
     */
    private void fillMenu(final Menu menu) {
	BookMarkContributor BookMarkContributor = getBookMarkContributor(getMarkerService());
	
	// The contributor is dereferenced without a null check; fillMenu relies on selectionChanged
	// having installed this menu creator only when a contributor exists.
	BookMarkContributor.connect(getMarkerService());
	
	ArrayList<Marker> bookMarks = BookMarkContributor.getMarkers();

	go2BookMarkActions.clear();
	for (final Marker bookMark : bookMarks) {

	    BookmarkAction bookmarkAction = new BookmarkAction(bookMark.getName()) {
		@Override
		public void run() {
		    
		    IPane pane = getPane();
		    // Jumping is refused when the pane does not show bookmarks, and the warning text
		    // states this happens when data is filtered or sorted.
		    if (!pane.getShowBookMarks()) {
			MessageDialog.openWarning(Display
					.getCurrent().getActiveShell(), "Warning",
				BOOKMARKS_NOT_SUPPORTED_WARNING);
			return;
		    } else {
			
			// 
			// Check if the pane properties have a BookMarkDataRefresher; if so call it.  
			// 
			Object panePropObject = pane.getProperties();
			if (panePropObject instanceof PaneProp) {
			    PaneProp paneProp = (PaneProp) panePropObject;
			    
			    // The refresher is called only when both it and the record id field name are set,
			    // and before the jump so the target data is current.
			    if (paneProp.getBookMarkDataRefresher() != null && paneProp.getRecordIdFieldName() != null) {
				
				paneProp.getBookMarkDataRefresher().refresh(paneProp.getRecordIdFieldName());
				
			    }
			}
		    }
		    // Jumps to the X position of the marker captured when the menu was built, not a fresh
		    // lookup by name.
		    getPane().jump2BookMark(bkm.getXPosition());
		}
	    };
	    bookmarkAction.setBkm(bookMark);
	    go2BookMarkActions.add(bookmarkAction);
	    new ActionContributionItem(bookmarkAction).fill(menu, -1);
	}
	// Visually separates the bookmark entries from the manage entry that follows.
	new ActionSetSeparator("toto", "toto").fill(menu, -1);
	Action manageBookMarks = new Action("Manage The Bookmarks") {
	    @Override
	    public void run() {
		IMarkerService markSvr = getMarkerService();
		BookMarkContributor BookMarkContributor = getBookMarkContributor(markSvr);
		// A snapshot of the markers before the dialog, so bookmarksChanged can compare old and new
		// lists once the modal dialog returns.
		ArrayList<Marker> oldMarkersList = new ArrayList<Marker>();
		for (Marker marker : BookMarkContributor.getMarkers()) {
		    oldMarkersList.add(marker);
		}
		ManageBookMarksDialog manageBookMarksDialog = new ManageBookMarksDialog(
			menu.getShell(), go2BookMarkActions,
			BookMarkContributor);
		manageBookMarksDialog.showDialog();
		BookMarkContributor.bookmarksChanged(oldMarkersList,
			BookMarkContributor.getMarkers());
	    }
	};
	new ActionContributionItem(manageBookMarks).fill(menu, -1);
    }

    /**
     * Given the view for the current page being edited fetch the MarkerService
     * 
     * @return the MarkerService of the view's first pane, or null
     */
    IMarkerService getMarkerService() {
	IPane pane = null;
	IPaneViewPart view = getView();

	if (view instanceof PaneView) {
	    PaneView pv = (PaneView) view;
	    pane = pv.getPane();
	} else {
	    // For views other than PaneView, only the first pane's marker service is used; with no
	    // panes there is none.
	    IViewInfo vi = view.getViewInfo();
	    int npanes = 0;

	    if (vi != null) {
		npanes = vi.getPaneCount();
	    }
	    if (npanes < 1) {
		return null;
	    }
	    pane = vi.getPaneInfo(0).getPane();
	}
	if (pane == null) {
	    return null;
	}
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

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.action.IAction#run()
     */
    @Override
    public void run(IAction action) {
	run();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.action.IAction#run()
     */
    public void run() {

	IPane pane = getPane();
	// Insertion is blocked under the same condition as jumping, before bookmarking is switched on
	// for a table pane.
	if (!pane.getShowBookMarks()) {
	    MessageDialog.openWarning(Display.getCurrent()
		    .getActiveShell(), "Warning",
		    BOOKMARKS_NOT_SUPPORTED_WARNING);
	    return;
	} else {
	    if (pane instanceof TablePane) {
		TablePane tp = (TablePane) pane;
		tp.setBookMarkingOn(true);
	    }
	}

	IMarkerService markSvr = getMarkerService();
	BookMarkContributor BookMarkContributor = getBookMarkContributor(markSvr);
	if (BookMarkContributor == null) {
	    return;
	}
	if (markSvr instanceof MarkerService) {
	    MarkerService ms = (MarkerService) markSvr;
	    ms.setCurrentContributor(BookMarkContributor);
	    // If a current X marker already exists, this run removes it and clears the current
	    // contributor, so repeated runs toggle the pending marker off.
	    if (BookMarkContributor.getCurrentXMarker() != null) {
		String name = BookMarkContributor.getCurrentXMarker()
			.getName();
		BookMarkContributor.removeMarker(name);
		BookMarkContributor.setCurrentXMarker(null);
		ms.setCurrentContributor(null);
	    }
	}
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.action.IActionDelegate#selectionChanged(org.eclipse
     * .jface.action.IAction, org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) {

	// The toolbar item and context-menu entry are installed once, after a non-null selection is
	// seen; the entry goes again into a table's new context menu.
	if (!toolBarItemAdded) {
	    Object obj = null;
	    if (selection instanceof StructuredSelection) {
		StructuredSelection ss = (StructuredSelection) selection;
		obj = ss.getFirstElement();
	    }
	    if (obj != null) {
		if (obj instanceof LineBaseProp || obj instanceof TableProp || obj instanceof DVTGraphProperty) {
		    IToolBarManager tbMgr = getView().getViewSite()
			    .getActionBars().getToolBarManager();
		    getView().getViewSite()
			    .getActionBars().getMenuManager();
		    // The find guard keeps the toolbar from getting a second copy when another delegate
		    // instance already added it.
		    if (tbMgr.find("com.ti.dvt.ui.view.BookMarkMode") == null) {
			tbMgr.add(action);
			IWorkbenchPart part = getView().getViewSite().getPart();
			// This cast assumes the site's part is a PaneView; any other part would throw
			// ClassCastException.
			PaneView pv = (PaneView) part;

			IPane pane = pv.getPane();
			if (pane instanceof TablePane) {
			    TablePane tp = (TablePane) pane;
			    final IAction actionFinal = action;
			    bookmarkMenu = tp.getContextMenu();
			    bookmarkMenu.addMenuListener(bookmarkMenuListener =
				    new IMenuListener() {
					public void menuAboutToShow(
						IMenuManager manager) {
					    // A new action is built on every context-menu showing, so the menu manager
					    // gets a fresh entry each time.
					    Action bookmarkAdd = new Action() {
						public void run() {
						    getBookMarkModeAction()
							    .run();
						}

						@Override
						public String getText() {
						    return "Insert a Bookmark";
						}

						@Override
						public ImageDescriptor getImageDescriptor() {
						    return actionFinal
							    .getImageDescriptor();
						}

					    };
					    manager.appendToGroup(
						    IWorkbenchActionConstants.MB_ADDITIONS,
						    bookmarkAdd);
					}
				    });

			}

		    }

		}
		// Set even when the selected object is not one of the supported property types, so later
		// selections never retry.
		toolBarItemAdded = true;
	    }
	} else if (bookmarkMenu != null) {
	    // A table built again (a tree switch) has a new context menu, which gets the entry too.
	    IPane pane = ((PaneView) getView().getViewSite().getPart()).getPane();
	    if (pane instanceof TablePane && ((TablePane) pane).getContextMenu() != bookmarkMenu) {
		bookmarkMenu = ((TablePane) pane).getContextMenu();
		bookmarkMenu.addMenuListener(bookmarkMenuListener);
	    }
	}

	BookMarkContributor BookMarkContributor = getBookMarkContributor(getMarkerService());
	if (BookMarkContributor == null) {
	    return;
	}
	action.setEnabled(true);
	// This instance serves as its own menu creator, supplying the drop-down through
	// getMenu(Control).
	action.setMenuCreator(this);
    }

    /**
     * Create the handler for displaying the bookmark drop down list
     */
    private void initMenu(final Menu newMenu) {

	newMenu.addMenuListener(new MenuAdapter() {
	    public void menuShown(MenuEvent e) {
		Menu menu = (Menu) e.widget;
		MenuItem[] items = menu.getItems();
		for (int i = 0; i < items.length; ++i) {
		    // The items are rebuilt on every showing so the list always matches the contributor's
		    // current markers.
		    items[i].dispose();
		}
		fillMenu(menu);
	    }
	});
    }

    Menu menu;

    /**
     * Releases the resources used by this menu. If <code>dispose()</code> is
     * called twice, the second call should have no effect.
     */
    @Override
    public void dispose() {

	super.dispose();

	setMenu(null);

    }

    /**
     * Returns the Menu which the caller should use for the drop down menu. The
     * menu must have the given control as a parent. The menu is expected to
     * populate itself each time {@link #getMenu} is called.
     * <p>
     * If <code>dispose()</code> is called, the menu item is responsible for
     * disposing the menu instance.
     * </p>
     * 
     * @param parent
     *            the parent of the menu
     * @return the menu
     */

    public Menu getMenu(Control parent) {

	// Each request builds a new Menu; setMenu disposes the previous one so only one is held at a
	// time.
	setMenu(new Menu(parent));

	fillMenu(menu);

	initMenu(menu);

	return menu;

    }

    /**
     * Returns the Menu which the caller can populate to be shown in a menu.
     * When the user requests that this menu be shown, the menu will ask that
     * the menu item populate the menu. <code>dispose()</code> is called to
     * indicate that the returned menu is no longer valid.
     * <p>
     * If <code>dispose()</code> is called, the menu item is responsible for
     * disposing the menu instance.
     * </p>
     * 
     * @param parent
     *            the parent of the menu
     * @return the menu
     */

    public Menu getMenu(Menu parent) {

	// Only the toolbar drop-down variant is supported.
	return null;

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
	 * Notify the framework when this action delegate has been initialized.
	 * 
	 * @param initView the view referenced by this class.
	 */
	public void init(IViewPart initView) {
		super.init(initView);
	}		
	
	private BookMarkModeAction getBookMarkModeAction() {
	
		return this;
	
	}

}
