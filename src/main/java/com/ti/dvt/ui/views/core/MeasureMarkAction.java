/*
 * Drives the add, delete-one and delete-all marker actions against the pane's "measureMark" marker
 * contributor, choosing the behaviour from the suffix of the action id. Adding is handed to the
 * MeasureMarkModeAction that the pane holds as a named runnable, so adding does nothing until that
 * action has registered itself. For the non-add actions, a listener on the pane's PaneProp watches
 * the contributor's add and remove events. It updates enablement and sets rebuildMenu, which tells
 * the delete-one submenu to refill its sorted list of marker names. dispose detaches that
 * listener.
 */
package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.views.AbstractViewActionDelegate;
import com.ti.dvt.ui.views.IMarkerContributor;
import com.ti.dvt.ui.views.IMarkerService;
import com.ti.dvt.ui.views.IPane;
import com.ti.dvt.ui.views.Marker;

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

public class MeasureMarkAction extends AbstractViewActionDelegate {
	private MarkerListener markerListener;
	/**
	 * Shared by MarkerListener and RemoveMenu: set true when the contributor adds or removes a
	 * marker, and cleared once a menu has been filled, so the list of names is rebuilt only after
	 * a change.
	 */
	boolean rebuildMenu = true;
	/**
	 * Created on the first delete-one selection change and reused on every later call.
	 */
	IMenuCreator menuCreator;
	static final String ADD_SUFFIX = ":add";
	static final String DELETE_SUFFIX = ":deleteone";
	static final String DELETEALL_SUFFIX = ":deleteall";
	/*
	 * We use MeasureMarkMode to be the "master" action and MeasureMark to
	 * delegate back to MeasureMarkMode.
	 */
	class MarkerListener implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent evt) {
			// Returns early when the base class has no action proxy yet, or when the proxy's id is
			// exactly ":add", whose enablement selectionChanged sets without regard to the marker
			// count.
			if (actionProxy == null || actionProxy.getId().equals(ADD_SUFFIX)) {
				return;
			}

			MarkerContributor mc = getMarkerContributor(getMarkerService());
			// Ignores events whose source is not the current measureMark contributor.
			if (evt.getSource() != mc) {
				return;
			}

			String propName = evt.getPropertyName();
			if ("add".equals(propName) || "remove".equals(propName)) {
				rebuildMenu = true;
				actionProxy.setEnabled(mc.getMarkerCount() > 0);
			}
		}
	}

	public void run(IAction action) {
		String s = action.getId();
		// Ids are matched with contains, so an id ending in ":add" takes the add branch. An id
		// matching neither suffix, including ":deleteone", does nothing here because single
		// deletes go through the RemoveMenu items.
		if (s.contains(ADD_SUFFIX)) {
			IPane pane = getPane();
			if (pane != null) {
				/*
				 * Here is the implied ugliness of this design. MeasureMarkMode
				 * has a dual role: if run directly, it is the "master", but if
				 * run via MeasureMark, MeasureMark is the "master" and
				 * MeasureMarkMode is its agent. And the way we find the correct
				 * "agent" is by looking it up in the pane.
				 */
				Runnable measureMarkModeActionRunnableAction = pane
						.getRunnable(MeasureMarkModeAction.class
								.getSimpleName());
				// If MeasureMarkModeAction has not registered itself with this pane, adding a
				// marker does nothing.
				if (measureMarkModeActionRunnableAction != null) {
					measureMarkModeActionRunnableAction.run();
				}
			}
		} else if (s.contains(DELETEALL_SUFFIX)) {
			removeAllMarkers();
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		MarkerContributor mc = getMarkerContributor(getMarkerService());
		// Without a pane, a marker service or a measureMark contributor, every variant is
		// disabled.
		if (mc == null) {
			action.setEnabled(false);
			return;
		}
		String s = action.getId();
		if (s.contains(ADD_SUFFIX)) {
			action.setEnabled(true); // Add marker selection
		} else {
			// Delete actions are enabled only while at least one marker exists, and MarkerListener
			// keeps this up to date afterwards.
			action.setEnabled(mc.getMarkerCount() > 0);
			// The listener is attached at most once per instance, and only when the pane's
			// properties object is a PaneProp.
			if (markerListener == null) {
				IPane p = getPane();
				if (p != null) {
					Object x = p.getProperties();
					if (x instanceof PaneProp) {
						markerListener = new MarkerListener();
						((PaneProp) x).addPropertyChangeListener(markerListener);
					}
				}
			}

			// Only the delete-one action gets the submenu of marker names; delete-all is given no
			// menu creator.
			if (s.contains(DELETE_SUFFIX)) {
				if (menuCreator == null) {
					menuCreator = new RemoveMenu();
				}
				action.setMenuCreator(menuCreator);
			}
		}
	}

	public void dispose() {
		super.dispose();
		if (markerListener == null) {
			return;
		}

		IPane p = getPane();
		if (p != null) {
			Object x = p.getProperties();
			if (x instanceof PaneProp) {
				// Remove the markerListener from property change listener.
				((PaneProp) x).removePropertyChangeListener(markerListener);
				// Cleared only after a successful removal; if the pane or its PaneProp is no
				// longer available, the reference is kept.
				markerListener = null;
			}
		}
	}

	IMarkerService getMarkerService() {
		IPane pane = getPane();
		if (pane == null) {
			return null;
		}
		return pane.getMarkerService();
	}

	MarkerContributor getMarkerContributor(IMarkerService service) {
		if (service == null) {
			return null;
		}
		IMarkerContributor m = service.getMarkerContributor("measureMark");
		if (m instanceof MarkerContributor) {
			return (MarkerContributor) m;
		}
		return null;
	}

	/**
	 * Copies the list and sorts the copy by name with String.compareTo, which is lexicographic:
	 * the names "M2", "M10", "M1" come out as "M1", "M10", "M2". The input list keeps its order.
	 */
	static Marker[] sortMarkers(ArrayList<Marker> markers) {
		Marker[] array = markers.toArray(new Marker[markers.size()]);
		Arrays.sort(array, new Comparator<Marker>() {

			public int compare(Marker o1, Marker o2) {
				return o1.getName().compareTo(o2.getName());
			}

		});
		return array;
	}

	void addMarker() {
		MarkerContributor mc = getMarkerContributor(getMarkerService());
		if (mc == null) {
			return;
		}

		mc.addMarker(null);
	}

	void removeAllMarkers() {
		MarkerContributor mc = getMarkerContributor(getMarkerService());
		if (mc == null) {
			return;
		}

		mc.removeAllMarkers();
	}

	class RemoveMenu implements IMenuCreator {
		private Menu menu;

		public RemoveMenu() {
		}

		public void dispose() {
			setMenu(null);
		}

		/**
		 * Returns null, so this creator supplies a cascading submenu and no drop-down for a
		 * control.
		 */
		public Menu getMenu(Control parent) {
			return null;
		}

		public Menu getMenu(Menu parent) {
			// On the first call, and on the first call after a marker is added or removed, this
			// disposes any previous Menu and builds a fresh one under parent.
			if (rebuildMenu) {
				setMenu(new Menu(parent));
				fillMenu(menu);
				initMenu(menu);
				rebuildMenu = false;
			}
			return menu;
		}

		private void setMenu(Menu newMenu) {
			if (menu != null) {
				menu.dispose();
			}
			menu = newMenu;
		}

		private void initMenu(Menu newMenu) {
			newMenu.addMenuListener(new MenuAdapter() {
				// Refills the existing Menu in place when a change arrived after it was built, so
				// a Menu that was already handed out shows the current markers.
				public void menuShown(MenuEvent e) {
					if (!rebuildMenu) {
						return;
					}
					Menu m = (Menu) e.widget;
					MenuItem[] items = m.getItems();
					for (int i = 0; i < items.length; i++) {
						items[i].dispose();
					}
					fillMenu(m);
					rebuildMenu = false;
				}

			});
		}

		void fillMenu(Menu parentMenu) {
			MarkerContributor mc = getMarkerContributor(getMarkerService());
			if (mc == null) {
				return;
			}

			Marker[] markers = sortMarkers(mc.getMarkers());
			for (int i = 0; i < markers.length; i++) {
				final Marker marker = markers[i];
				// Each item removes the marker named by its own text, fixed at fill time, and
				// looks up the contributor again when it is clicked.
				Action itemAction = new Action(marker.getName(), Action.AS_RADIO_BUTTON) {
					@Override
					public void run() {
						final String name = getText();
						MarkerContributor x = getMarkerContributor(getMarkerService());
						if (x != null) {
							x.removeMarker(name);
						}
					}
				};
				// An index of -1 appends the item at the end of the menu.
				new ActionContributionItem(itemAction).fill(parentMenu, -1);
			}
		}
	}
}
