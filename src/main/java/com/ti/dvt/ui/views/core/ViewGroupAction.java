/*
 * Builds the drop-down menu for the view group toolbar button and the dialog that deletes groups,
 * all backed by the shared ViewGroupMgr. The menu has a "<None>" item first, then one check item
 * per group sorted by name, then a separator and the "New group..." and "Delete group..." items.
 * Picking a group item adds or removes this view's pane through ViewGroup.addMember or
 * removeMember. The group and member callbacks set rebuildMenu and track curGroupName, so the
 * items are refilled the next time the menu is fetched or shown.
 */
package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.views.IPane;
import com.ti.dvt.ui.views.IPaneViewPart;
import com.ti.dvt.ui.views.IViewInfo;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.commands.ActionHandler;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.handlers.IHandlerService;

/**
 * Menu for use with the view group toolbar button.
 */
public class ViewGroupAction extends AbstractViewGroupAction
implements IMenuCreator {
	/**
	 * Current SWT menu; setMenu disposes the old one before replacing it, so only one menu is
	 * alive per instance.
	 */
	Menu menu;
	/**
	 * Starts true so the first getMenu(Menu) builds the items; the group callbacks set it again,
	 * and each refill clears it.
	 */
	private boolean rebuildMenu = true;
	private ActionContributionItem nullGroupItem;
	private ActionContributionItem newGroupItem;
	private ActionContributionItem deleteGroupItem;

	/**
	 * Static, so only the first instance ever initialized binds the two command ids; the commands
	 * then keep running that first instance's newGroup and deleteGroup.
	 */
	private static boolean defined = false;


	public ViewGroupAction() {
	}

	@Override
	public void init(final IViewPart initView) {
		super.init(initView);

		// Handlers for the new/delete group commands are activated only
		// once, the first time any instance is initialized
		final IHandlerService svc = (IHandlerService)
		view.getSite().getService(IHandlerService.class);

		Action action = new Action("New group...") {
			@Override
			public void run() {
				ViewGroupAction.this.newGroup();
			}
		};
		// Later instances still get their own contribution items, but without a definition id or
		// an activated handler.
		if (!defined) {
			action.setActionDefinitionId("com.ti.dvt.ui.view.groupNew");
			svc.activateHandler(action.getActionDefinitionId(),
					new ActionHandler(action));
		}
		newGroupItem = new ActionContributionItem(action);

		action = new Action("Delete group...") {
			@Override
			public void run() {
				ViewGroupAction.this.deleteGroup();
			}
		};
		if (!defined) {
			action.setActionDefinitionId("com.ti.dvt.ui.view.groupDelete");
			svc.activateHandler(action.getActionDefinitionId(),
					new ActionHandler(action));
		}
		deleteGroupItem = new ActionContributionItem(action);

		defined = true;
	}

	public void run(final IAction action) {

	}

	@Override
	public void selectionChanged(final IAction action, final ISelection selection) {
		super.selectionChanged(action, selection);
		// Re-registered on each selection change so the action always uses this instance to create
		// its drop-down.
		action.setMenuCreator(this);
	}

	@Override
	public void dispose() {
		super.dispose();
		// Passing null disposes the current menu and leaves no menu behind.
		setMenu(null);
	}

	public Menu getMenu(final Control parent) {
		// This menu is created in getMenu(Menu)
		return null;
	}

	/**
	 * A new Menu is created only while rebuildMenu is true; otherwise the cached menu is returned
	 * unchanged.
	 */
	public Menu getMenu(final Menu parent) {
		if (rebuildMenu) {
			setMenu(new Menu(parent));
			fillMenu(menu);
			initMenu(menu);
			rebuildMenu = false;
		}
		return menu;
	}

	private void setMenu(final Menu newMenu) {
		if (menu != null) {
			menu.dispose();
		}
		menu = newMenu;
	}

	private void initMenu(final Menu newMenu) {
		newMenu.addMenuListener(new MenuAdapter() {
			@Override
			public void menuShown(final MenuEvent e) {
				// Refills the same Menu widget in place instead of creating a new one, so the menu
				// already handed out stays valid.
				if (rebuildMenu) {
					final Menu m = (Menu) e.widget;
					final MenuItem[] items = m.getItems();
					for (int i = 0; i < items.length; i++) {
						items[i].dispose();
					}
					fillMenu(m);
					rebuildMenu = false;
				}
			}
		});

	}

	/**
	 * With no manager, the menu stays empty, with not even the New and Delete items.
	 */
	private void fillMenu(final Menu parentMenu) {
		final ViewGroupMgr viewGroupMgr = getViewGroupMgr();
		if (viewGroupMgr == null) {
			return;
		}

		boolean inGroup = false;
		final ViewGroup[] groups = getSortedViewGroups(viewGroupMgr);
		final IViewInfo viewInfo = getView().getViewInfo();
		int paneCount;
		// With no view info the pane count is 0, so no group gets checked and "<None>" ends up
		// checked.
		if (viewInfo == null) {
			paneCount = 0;
		}
		else {
			paneCount = viewInfo.getPaneCount();
		}
		for (int i = 0; i < groups.length; i++) {
			final ViewGroup group = groups[i];
			final Action itemAction = new Action(group.getName(), IAction.AS_CHECK_BOX) {
				@Override
				public void run() {
					// The item's text is used as the map key, which works because the name
					// validator re-keys the map whenever a group is renamed.
					joinGroup(viewGroupMgr, this.getText(), this.isChecked());
				}
			};

			// A group is checked if any pane of this view is a member; inGroup collects this
			// across all groups.
			for (int j = 0; j < paneCount; j++) {
				final IPane pane = viewInfo.getPaneInfo(j).getPane();
				if (group.isMember(pane)) {
					inGroup = true;
					itemAction.setChecked(true);
					break;
				}
			}

			new ActionContributionItem(itemAction).fill(parentMenu, -1);
		}

		if (groups.length > 0) {
			// Created once and reused, so its run keeps the manager captured on the first fill.
			if (nullGroupItem == null) {
				nullGroupItem = new ActionContributionItem(
						new Action("<None>", IAction.AS_CHECK_BOX) {
							@Override
							public void run() {
								// Only acts when the item ends up checked; a null curGroupName
								// finds no group, so joinGroup returns without changes.
								if (this.isChecked()) {
									joinGroup(viewGroupMgr, curGroupName,
											false);
								}
							}
						});
			}

			nullGroupItem.getAction().setChecked(!inGroup);

			// Index 0 puts "<None>" above the group items, and the separator goes after them.
			nullGroupItem.fill(parentMenu, 0);
			new Separator().fill(parentMenu, -1);
		}

		newGroupItem.fill(parentMenu, -1);
		deleteGroupItem.fill(parentMenu, -1);
	}

	/**
	 * Sorts with String.compareTo, which is case-sensitive, so "Zeta" sorts before "alpha".
	 */
	ViewGroup[] getSortedViewGroups(final ViewGroupMgr viewGroupMgr) {
		final Collection<ViewGroup> groups = viewGroupMgr.getViewGroups().values();
		final ViewGroup[] array = groups.toArray(new ViewGroup[groups.size()]);
		Arrays.sort(array, new Comparator<ViewGroup>() {
			// Sort by name
			public int compare(final ViewGroup o1, ViewGroup o2) {
				return o1.getName().compareTo(o2.getName());
			}
		});
		return array;
	}

	void newGroup() {
		final ViewGroupMgr viewGroupMgr = getViewGroupMgr();
		if (viewGroupMgr == null) {
			return;
		}

		// The manager's validator keeps OK disabled for names that are empty, duplicated or
		// contain '<' or '>'; createGroup checks the same rules again through the veto listener.
		final InputDialog dlg = new InputDialog(
				getView().getSite().getShell(), "Create group",
				"Enter a group name:", null,
				viewGroupMgr.getGroupNameValidator());
		if (dlg.open() == Dialog.CANCEL) {
			return;
		}

		viewGroupMgr.createGroup(dlg.getValue());
	}

	void deleteGroup() {
		final GroupDialog dlg = new GroupDialog(
				getView().getSite().getShell());
		dlg.open();
	}

	void joinGroup(final ViewGroupMgr viewGroupMgr, final String groupName,
			final boolean join) {
		final ViewGroup group = viewGroupMgr.getViewGroups().get(groupName);
		if (group == null) {
			return;
		}

		IPane pane = null;
		// A PaneView joins with its own pane; any other view joins with its first pane.
		IPaneViewPart paneViewPart = getView();
		if (paneViewPart instanceof PaneView) {
			PaneView paneView = (PaneView) paneViewPart;
			pane = paneView.getPane();
		}
		else // default to first pane
		{
			final IViewInfo viewInfo = getView().getViewInfo();
			if (viewInfo == null) {
				return;
			}
			pane = viewInfo.getPaneInfo(0).getPane();
		}

		if (join) {
			group.addMember(pane);
		}
		else {
			group.removeMember(pane);

		}
	}


	@Override
	void handleGroupAdded(final String name) {
		super.handleGroupAdded(name);
		rebuildMenu = true;
	}

	@Override
	void handleGroupRemoved(final String name) {
		super.handleGroupRemoved(name);
		rebuildMenu = true;

		// If the removed group was the current one, no group stays selected as current.
		if (curGroupName != null && curGroupName.equals(name)) {
			curGroupName = null;
		}
	}

	@Override
	void handleGroupNameChanged(final ViewGroup group, final String oldName,
			final String newName) {
		super.handleGroupNameChanged(group, oldName, newName);
		rebuildMenu = true;

		if (curGroupName != null && curGroupName.equals(oldName)) {
			curGroupName = newName;
		}
	}

	@Override
	void handleGroupMemberAdded(final ViewGroup group,
			final String memberId) {
		super.handleGroupMemberAdded(group, memberId);

		final IViewInfo viewInfo = getView().getViewInfo();
		// Ignores changes to panes that do not belong to this view.
		if (viewInfo != null && viewInfo.getPaneInfo(memberId) != null) {
			// Only care if the current viewpart is part of the change
			rebuildMenu = true;
			curGroupName = group.getName();
		}
	}

	@Override
	void handleGroupMemberRemoved(final ViewGroup group,
			final String memberId) {
		super.handleGroupMemberRemoved(group, memberId);

		final IViewInfo viewInfo = getView().getViewInfo();
		if (viewInfo != null && viewInfo.getPaneInfo(memberId) != null) {
			// Only care if the current viewpart is part of the change
			rebuildMenu = true;
			curGroupName = null;
		}
	}

	@Override
	void handleGroupMemberCoupled(final ViewGroup group,
			final String oldId, final String newId) {
		super.handleGroupMemberCoupled(group, oldId, newId);

		final IViewInfo viewInfo = getView().getViewInfo();
		// Only coupling counts; on decoupling newId is null and the current group is kept.
		if (newId != null && viewInfo != null) {
			final IViewInfo.IPaneInfo paneInfo = viewInfo.getPaneInfo(newId);
			if (paneInfo != null && group.isMember(paneInfo.getPane())) {
				curGroupName = group.getName();
			}
		}
	}


	class GroupDialog
	extends Dialog {
		/**
		 * Custom button id, which must differ from OK_ID so buttonPressed can tell Delete from
		 * Close.
		 */
		private final int DEL_BUTTON = 1024;
		private List groupList;

		protected GroupDialog(final Shell parentShell) {
			super(parentShell);
			this.setShellStyle(this.getShellStyle() | SWT.RESIZE);
		}

		@Override
		protected void configureShell(final Shell newShell) {
			super.configureShell(newShell);
			newShell.setText("View Groups");
		}

		@Override
		protected Control createDialogArea(final Composite parent) {
			final Composite composite = (Composite) super.createDialogArea(parent);

			// SWT.MULTI allows several groups to be selected and deleted at once.
			groupList = new List(composite, SWT.BORDER | SWT.V_SCROLL |
					SWT.MULTI | SWT.H_SCROLL);
			final GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
			groupList.setLayoutData(gridData);

			fillGroupList();

			return composite;
		}

		@Override
		protected void createButtonsForButtonBar(final Composite parent) {
			this.createButton(parent, DEL_BUTTON, "Delete", false);
			this.createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, true);
		}

		@Override
		protected void buttonPressed(final int buttonId) {
			super.buttonPressed(buttonId);
			switch (buttonId) {
			// The base Dialog closes only for OK and Cancel, so Delete leaves the dialog open with
			// a refreshed list.
			case DEL_BUTTON:
				doDelete();
				break;

			default:
				super.buttonPressed(buttonId);
			break;
			}
		}

		private void fillGroupList() {
			groupList.removeAll();

			final ViewGroupMgr viewGroupMgr = getViewGroupMgr();
			if (viewGroupMgr == null) {
				return;
			}

			final ViewGroup[] groups = getSortedViewGroups(viewGroupMgr);
			for (int i = 0; i < groups.length; i++) {
				groupList.add(groups[i].getName());
			}
		}

		private void doDelete() {
			final ViewGroupMgr viewGroupMgr = getViewGroupMgr();
			if (viewGroupMgr == null) {
				return;
			}

			// Each selected name is deleted in turn, then the list is refilled from the manager;
			// names the manager no longer holds are ignored by deleteGroup.
			final String[] sel = groupList.getSelection();
			for (int i = 0; i < sel.length; i++) {
				viewGroupMgr.deleteGroup(sel[i]);
			}
			fillGroupList();
		}
	}
}
