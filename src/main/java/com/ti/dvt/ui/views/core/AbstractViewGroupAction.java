package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.views.AbstractViewActionDelegate;
import com.ti.dvt.ui.views.IViewModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewPart;

/**
 * base implementation for actions operating over a ViewGroupMgr. Since the
 * ViewGroup changed notifications require a register/deregister upon the
 * ViewGroupMgr, a notification sink with the proper lifetime and scope would
 * help consolidate a repeated pattern within a part.
 */
public abstract class AbstractViewGroupAction extends AbstractViewActionDelegate {
	/*
	 * curGroup reference can become stale. cannot rely on this unless you can
	 * guarantee a stable group reference can be maintained (as a member)
	 * between selections
	 */
	protected String curGroupName;

	/**
	 * Kept so dispose can deregister the same instance that init added.
	 */
	private GroupListener groupListener; // registered on managed
												// ViewGroupMgr

	class GroupListener implements PropertyChangeListener {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			String propName = evt.getPropertyName();
			if (evt.getSource() == getViewGroupMgr()) {
				if ("new".equals(propName)) {
					handleGroupAdded((String)evt.getNewValue());
				} else if ("delete".equals(propName)) {
					handleGroupRemoved((String)evt.getOldValue());
				}
			} else if (evt.getSource() instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) evt.getSource();
				if ("name".equals(propName)) {
					handleGroupNameChanged(group, (String)evt.getOldValue(), (String)evt.getNewValue());
				} else if ("add".equals(propName)) {
					handleGroupMemberAdded(group, (String)evt.getNewValue());
				} else if ("remove".equals(propName)) {
					handleGroupMemberRemoved(group, (String)evt.getOldValue());
				} else if ("couple".equals(propName)) {
					handleGroupMemberCoupled(group, (String)evt.getOldValue(),(String)evt.getNewValue());
				}
			}
		}
	}

	/*
	 * attach listener to pull the rug out from under unwary extensions
	 * 
	 * @see com.ti.dvt.ui.views.AbstractViewActionDelegate#init(IViewPart)
	 */
	@Override
	public void init(IViewPart initView) {
		// The listener is added only when the view's model is a ViewModel with a group manager.
		super.init(initView);

		// register group listeners so subclasses can easily react to group changes
		ViewGroupMgr viewGroupMgr = getViewGroupMgr();
		if (viewGroupMgr != null) {
			viewGroupMgr.addPropertyChangeListener(groupListener = new GroupListener());
		}
	}

	@Override
	public void dispose() {
		// Looks the manager up again; if the view's model changed since init, the listener stays
		// on the old manager.
		ViewGroupMgr viewGroupMgr = getViewGroupMgr();
		if (viewGroupMgr != null) {
			viewGroupMgr.removePropertyChangeListener(groupListener);
		}
	}

	/**
	 * subclass does not need react to viewpart selection changes
	 * 
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(IAction,
	 *      ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
	}

	/**
	 * Null when no view is set or its model is not a ViewModel.
	 */
	protected ViewGroupMgr getViewGroupMgr() {
		if (getView() == null) {
			return null;
		}
		IViewModel viewModel = getView().getViewModel();

		ViewGroupMgr viewGroupMgr = null;
		if (viewModel instanceof ViewModel) {
			viewGroupMgr = ((ViewModel) viewModel).getViewGroupMgr();
		}
		return viewGroupMgr;
	}

	/**
	 * Handlers below do nothing by default; subclasses override those they need.
	 */
	void handleGroupAdded(String name) {
	}

	void handleGroupRemoved(String name) {
	}

	void handleGroupNameChanged(ViewGroup group, String oldName, String newName) {
	}

	void handleGroupMemberAdded(ViewGroup group, final String id) {
	}

	void handleGroupMemberRemoved(ViewGroup group, final String id) {
	}

	void handleGroupMemberCoupled(ViewGroup group, String fromId, String toId) {

	}
}
