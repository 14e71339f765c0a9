/*
 * Holds the marker placement mode (freeform or snap to data) and the axis orientation for the
 * measureMark contributor, and applies both whenever it runs. It acts as an action delegate, as
 * the drop-down menu creator for its own toolbar button, and as a Runnable that selectionChanged
 * registers in the pane, so MeasureMarkAction's add action can replay the current settings. The
 * radio actions in the menu are created lazily and cached. The placement actions remove any
 * current X and Y markers before switching, and the orientation actions set which marker lines the
 * contributor shows. The orientation actions exist only after the menu has first been filled, so
 * running before then applies only the placement.
 */
package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.views.AbstractViewActionDelegate;
import com.ti.dvt.ui.views.IMarkerContributor;
import com.ti.dvt.ui.views.IMarkerService;
import com.ti.dvt.ui.views.IPane;
import com.ti.dvt.ui.views.IPaneViewPart;
import com.ti.dvt.ui.views.IViewInfo;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IViewPart;

public class MeasureMarkModeAction extends AbstractViewActionDelegate implements
		IMenuCreator, Runnable {

	Menu menu;
	/**
	 * Starts true and is only ever set to false in this class, so the drop-down is built once and
	 * then reused.
	 */
	private boolean rebuildMenu = true;
	/**
	 * Index 0 is X-Axis, 1 is Y-Axis and 2 is Both. Slots 1 and 2 stay null unless the contributor
	 * showed horizontal markers when the menu was first filled.
	 */
	private Action[] actionModes;
	/**
	 * The two placement actions keep freeMode and snapMode opposite to each other; snap is the
	 * starting mode.
	 */
	private boolean freeMode = false;
	private boolean snapMode = true;
	/**
	 * After any orientation action or fillMenu runs, exactly one of these three is true, and run
	 * picks the first one that is true.
	 */
	private boolean xOrientation = true;
	private boolean yOrientation = false;
	private boolean bothOrientation = false;
	private boolean toolBarItemAdded = false;
	private Action freeModeAction;
	private Action snapModeAction;

	/**
	 * Created once and cached; its checked state is taken from freeMode only at creation.
	 */
	private Action freeModeAction() {
		if (freeModeAction != null) {
			return freeModeAction;
		}
		freeModeAction = new Action("Freeform", Action.AS_RADIO_BUTTON) {
			public void run() {
				freeMode = true;
				snapMode = false;
				IMarkerService markSvr = getMarkerService();
				MarkerContributor m = getMarkerContributor(markSvr);
				// Needs both a contributor and a concrete MarkerService; otherwise only the two
				// flags change.
				if (m != null && markSvr instanceof MarkerService) {
					((MarkerService)markSvr).setCurrentContributor(m);
					// Removes the contributor's current X marker by name before the mode changes.
					// The current contributor is cleared again only when such a marker existed.
					if (m.getCurrentXMarker() != null) {
						/*
						 * remove current X marker if there is any
						 */
						String name = m.getCurrentXMarker().getName();
						m.removeMarker(name);
						m.setCurrentXMarker(null);
						((MarkerService)markSvr).setCurrentContributor(null);
					}
					if (m.getCurrentYMarker() != null) {
						/*
						 * remove current Y marker if there is any
						 */
						String name = m.getCurrentYMarker().getName();
						m.removeMarker(name);
						m.setCurrentYMarker(null);
						((MarkerService)markSvr).setCurrentContributor(null);
					}
					// The axes are reapplied from the stored orientation fields, so changing
					// placement keeps the X/Y choice.
					m.setSnapMode(false);
					m.setXAxis(xOrientation);
					m.setYAxis(yOrientation);
				}
			}
		};
		freeModeAction.setChecked(freeMode);
		return freeModeAction;
	}

	/**
	 * Mirrors freeModeAction, differing only in the flags it sets and in setSnapMode(true).
	 */
	private Action snapModeAction() {
		if (snapModeAction != null) {
			return snapModeAction;
		}
		snapModeAction = new Action("Snap to Data", Action.AS_RADIO_BUTTON) {
			public void run() {
				freeMode = false;
				snapMode = true;
				IMarkerService markSvr = getMarkerService();
				MarkerContributor m = getMarkerContributor(markSvr);
				if (m != null && markSvr instanceof MarkerService) {
					((MarkerService)markSvr).setCurrentContributor(m);
					if (m.getCurrentXMarker() != null) {
						/*
						 * remove current X marker if there is any
						 */
						String name = m.getCurrentXMarker().getName();
						m.removeMarker(name);
						m.setCurrentXMarker(null);
						((MarkerService)markSvr).setCurrentContributor(null);
					}
					if (m.getCurrentYMarker() != null) {
						/*
						 * remove current Y marker if there is any
						 */
						String name = m.getCurrentYMarker().getName();
						m.removeMarker(name);
						m.setCurrentYMarker(null);
						((MarkerService)markSvr).setCurrentContributor(null);
					}
					m.setSnapMode(true);
					m.setXAxis(xOrientation);
					m.setYAxis(yOrientation);
				}
			}
		};
		snapModeAction.setChecked(snapMode);
		return snapModeAction;
	}

	private void fillMenu(Menu parentMenu) {
		MarkerContributor mc = getMarkerContributor(getMarkerService());
		// The orientation actions and the default orientation are decided once, on the first fill,
		// and later fills reuse them.
		if (actionModes == null) {
			actionModes = new Action[3];
			actionModes[0] = new Action("X-Axis", Action.AS_RADIO_BUTTON) {
				public void run() {
					xOrientation = true;
					yOrientation = false;
					bothOrientation = false;

					MarkerContributor mc = getMarkerContributor(getMarkerService());
					// X-Axis shows only the vertical marker and enables only the x axis on the
					// contributor.
					mc.setShowVerticalMarker(true);
					mc.setShowHorizontalMarker(false);
					mc.setXAxis(xOrientation);
					mc.setYAxis(yOrientation);
				}
			};
			if (mc != null && mc.getShowHorizontalMarker()) {
				actionModes[1] = new Action("Y-Axis", Action.AS_RADIO_BUTTON) {
					public void run() {
						xOrientation = false;
						yOrientation = true;
						bothOrientation = false;

						MarkerContributor mc = getMarkerContributor(getMarkerService());
						mc.setShowVerticalMarker(false);
						mc.setShowHorizontalMarker(true);
						mc.setXAxis(xOrientation);
						mc.setYAxis(yOrientation);
					}
				};
				actionModes[2] = new Action("Both", Action.AS_RADIO_BUTTON) {
					public void run() {
						xOrientation = false;
						yOrientation = false;
						bothOrientation = true;

						MarkerContributor mc = getMarkerContributor(getMarkerService());
						mc.setShowVerticalMarker(true);
						mc.setShowHorizontalMarker(true);
						// Both enables each axis directly instead of using the orientation fields,
						// which are both false in this mode.
						mc.setXAxis(true);
						mc.setYAxis(true);
					}
				};
				// Both is pre-checked, and the orientation fields agree, so run() applies both,
				// the contributor's default.
				actionModes[2].setChecked(true);
				xOrientation = false;
				yOrientation = false;
				bothOrientation = true;
			} else {
				// just X axis measurement
				actionModes[0].setChecked(true);
				xOrientation = true;
				yOrientation = false;
				bothOrientation = false;
			}
		}
		// Always true at this point, since the array was created above if it was missing.
		if (actionModes != null) {
			new ActionContributionItem(freeModeAction()).fill(parentMenu, -1);
			new ActionContributionItem(snapModeAction()).fill(parentMenu, -1);
			new Separator().fill(parentMenu, -1);
			new ActionContributionItem(actionModes[0]).fill(parentMenu, -1);
			mc = getMarkerContributor(getMarkerService());
			// Y-Axis and Both are listed only while the contributor shows horizontal markers,
			// which is checked again on every fill.
			if (mc.getShowHorizontalMarker()) {
				new ActionContributionItem(actionModes[1]).fill(parentMenu, -1);
				new ActionContributionItem(actionModes[2]).fill(parentMenu, -1);
			}
		}
	}
	
	IMarkerService getMarkerService() {
		IPane pane = null;
		
		pane = getCurrentPane();

		if (pane == null) {
			return null;
		}
		return pane.getMarkerService();
	}

	/*
	 * Returns the pane of the current view, or null if the view has no pane.
	 */
	public IPane getCurrentPane() {
		IPane pane;

		IPaneViewPart paneViewPart = getView();
		if (paneViewPart instanceof PaneView) {
			PaneView paneView = (PaneView) paneViewPart;
			pane = paneView.getPane();
		} else {
			// For other view types the first pane in the view info is used; a missing view info
			// counts as zero panes and yields null.
			IViewInfo viewInfo = paneViewPart.getViewInfo();
			int paneCount = (viewInfo == null) ? 0 : viewInfo.getPaneCount();
			if (paneCount < 1) {
				return null;
			}
			pane = viewInfo.getPaneInfo(0).getPane();
		}
		return pane;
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

	public void run(IAction action) {
		run();
	}

	/**
	 * Replays placement first, then orientation. For example, with snap and Both selected, the
	 * snap action first sets both axes false from the orientation fields, then the Both action
	 * turns both axes on and shows both marker lines.
	 */
	public void run() {
		if (freeMode) {
			freeModeAction().run();
		} else if (snapMode) {
			snapModeAction().run();
		}
		if (actionModes != null) {
			if (xOrientation) {
				actionModes[0].run();
			} else if (yOrientation) {
				actionModes[1].run();
			} else if (bothOrientation) {
				actionModes[2].run();
			}
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		// The toolbar check runs until the first selection whose first element is non-null, and is
		// skipped after that even if that element was neither property type.
		if (!toolBarItemAdded) {
			Object p = null;
			if (selection instanceof StructuredSelection) {
				p = ((StructuredSelection) selection).getFirstElement();
			}
			if (p != null) {
				if (p instanceof LineBaseProp
						|| p instanceof DVTGraphProperty) {
					IToolBarManager tbMgr = getView().getViewSite()
						.getActionBars().getToolBarManager();
					// Adds this action to the view toolbar only if no item with that id is there
					// yet. It registers this object under its simple class name, which is the name
					// MeasureMarkAction looks up to add markers.
					if (tbMgr.find("com.ti.dvt.ui.view.MeasureMarkMode") == null) {
						tbMgr.add(action);
						IPane pane = getPane();
						if (pane != null) {
							pane.setRunnable(MeasureMarkModeAction.class
									.getSimpleName(), this);
						}
					}					
					
				}
				toolBarItemAdded = true;
			}
		}
		MarkerContributor m = getMarkerContributor(getMarkerService());
		// The action is enabled and given this drop-down only when a measureMark contributor can
		// be reached; otherwise its enablement is left as it was.
		if (m != null) {
			action.setEnabled(true);
			action.setMenuCreator(this);
		}

	}

	private void initMenu(Menu newMenu) {
		newMenu.addMenuListener(new MenuAdapter() {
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

	public void dispose() {
		super.dispose();
		// Disposes the cached drop-down Menu, if there is one.
		setMenu(null);
	}

	public Menu getMenu(Control parent) {
		if (rebuildMenu) {
			setMenu(new Menu(parent));
			fillMenu(menu);
			initMenu(menu);
			rebuildMenu = false;
		}
		return menu;
	}

	/**
	 * Returns null, so this creator supplies a control drop-down and no submenu.
	 */
	public Menu getMenu(Menu parent) {
		return null;
	}

	private void setMenu(Menu newMenu) {
		if (menu != null) {
			menu.dispose();
		}
		menu = newMenu;
	}

	/**
	 * Creates the action for the current placement mode up front (snap unless freeMode is set), so
	 * its checked state comes from the flags at this point.
	 */
	public void init(IViewPart initView) {
		super.init(initView);
		if (freeMode) {
			freeModeAction();
		} else if (snapMode) {
			snapModeAction();
		}
	}

}
