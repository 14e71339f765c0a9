/*
 * Adds a toggle button to a pane view's toolbar that puts the view's pane into a view group or
 * takes it out, along with two align buttons that send the pane's horizontal range to the rest of
 * the group. init starts the toggle unchecked and disabled. The first selectionChanged that
 * carries a non-null first element adds the toolbar items and sets their starting state from the
 * group manager. run then couples or decouples the pane. The handleGroup* callbacks keep the
 * checked and enabled state and curGroupName in step as groups change. All of these work through
 * actionProxy, view and curGroupName, which come from AbstractViewGroupAction.
 */
package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.DvtUIPlugin;
import com.ti.dvt.ui.views.IPane;
import com.ti.dvt.ui.views.IViewInfo;

import java.beans.PropertyChangeEvent;
import java.util.Iterator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewPart;

//--------------------------------------------------------------------------------
// class ViewGroupToggleAction
///////////////////////////////////////////////////////////////////////////////////

public class ViewGroupToggleAction extends AbstractViewGroupAction
{
	/**
	 * Becomes true once a selection with a non-null first element arrives, so the toolbar items
	 * are added at most once; while it stays false, each later selection tries again.
	 */
	boolean     toolBarItemAdded;
	/**
	 * Stays null unless the selected properties are LineBaseProp or DVTGraphProperty, so
	 * updateActivateAction has to null-check both align actions.
	 */
	Action 		alignCenterAction = null;
	Action 		alignRangeAction = null;
	/**
	 * Set in init only when the view is a PaneView; otherwise it stays null.
	 */
	PaneView 	targetPaneView = null;
	
	
	//------------------------------------------------------------------------------
	// ViewGroupToggleAction Constructor
	//------------------------------------------------------------------------------

	public ViewGroupToggleAction()
	{
		toolBarItemAdded = false;
	}

	//------------------------------------------------------------------------------
	// ViewGroupToggleAction init
	//------------------------------------------------------------------------------

	public void init(IViewPart initView)
	{
		super.init(initView);

		if (view instanceof PaneView)
			targetPaneView = (PaneView)view;

		// Both flags stay off until selectionChanged reads the real state from the group manager.
		actionProxy.setChecked(false);
		actionProxy.setEnabled(false);
	}
	
	//------------------------------------------------------------------------------
	// ViewGroupToggleAction.AlignCenterAction Constructor
	//------------------------------------------------------------------------------	
	
	class AlignCenterAction extends Action
	{
	       AlignCenterAction()
           {
                  super("Align Horizontal Center");
                  setImageDescriptor(DvtUIPlugin.getDefault().getImageRegistry().getDescriptor("align_horz_center"));
                  setToolTipText("Align Horizontal Center in Group");
                  setId("com.ti.dvt.action.alignCenterAction");
           }
		
	       public void run()
	        {    
	               // Returns quietly when there is no pane; property types other than the two
	               // below also do nothing.
	               final IPane p = getPane();
	               if(p==null)
	                     return;

	               final Object obj = p.getProperties();
	               if(obj instanceof LineBaseProp)
	               {
	                     final Range r = ((LineBaseProp)obj).getXRange();
	                     // The center of the visible range: current 100 with extent 50 gives 125.
	                     final double c = r.getCurrent() + r.getExtent()/2.0;

	                     // broadcast the center of the current horizontal range
	                     p.notifyRangeChange(new PropertyChangeEvent(p, "rangeChange",null, new RangeChange(c, 16777216)));
	               }
	               else if(obj instanceof DVTGraphProperty)
	               {
	                     final Range r = ((DVTGraphProperty)obj).getXRange();
	                     final double c = r.getCurrent() + r.getExtent()/2.0;

	                     // The DVTGraphProperty branch sends the same center event as the
	                     // LineBaseProp branch.
	                     p.notifyRangeChange(new PropertyChangeEvent(p, "rangeChange",null, new RangeChange(c, 16777216)));
	               }
	        }
	}
	
	//------------------------------------------------------------------------------
	// ViewGroupToggleAction.AlignRangeAction Constructor
	//------------------------------------------------------------------------------
	
	class AlignRangeAction extends Action
	{
	       AlignRangeAction() 
	       {
	              super("Align Horizontal Range");
	              setImageDescriptor(DvtUIPlugin.getDefault().getImageRegistry().getDescriptor("align_horz_range"));
	              setToolTipText("Align Horizontal Range in Group");
	              setId("com.ti.dvt.action.AlignRangeAction");
	       }
	       public void run()
	       {    
	                  // Unlike the center action, this sends the range's start and extent
	                  // unchanged, with NaN as the third RangeChange argument.
	                  final IPane p = getPane();
	                  if(p==null)
	                        return;

	                  final Object obj = p.getProperties();
	                  if(obj instanceof LineBaseProp)
	                  {
	                        final Range r = ((LineBaseProp)obj).getXRange();
	                        // For example, current 100 and extent 50 are sent as 100 and 50 with
	                        // no center computed.
	                        final double c = r.getCurrent();
	                        final double e = r.getExtent();

	                        // broadcast the current start and extent of the horizontal range
	                        p.notifyRangeChange(new PropertyChangeEvent(p, "rangeChange",null, new RangeChange(c, e, Double.NaN)));
	                  }
	                  else if(obj instanceof DVTGraphProperty)
	                  {
	                        final Range r = ((DVTGraphProperty)obj).getXRange();
	                        final double c = r.getCurrent();
	                        final double e = r.getExtent();

	                        p.notifyRangeChange(new PropertyChangeEvent(p, "rangeChange",null, new RangeChange(c, e, Double.NaN)));
	                  }
	         }
	}
	
	
	//------------------------------------------------------------------------------
	// ViewGroupToggleAction run
	//------------------------------------------------------------------------------

	public void run(IAction action)
	{
		// action.isChecked() already holds the toggled state, so true joins the group and false
		// decouples; without a group manager nothing happens.
		ViewGroupMgr groupMgr = getViewGroupMgr();
	
		if (groupMgr != null)
			activateMember(groupMgr, action.isChecked());
	}

	//------------------------------------------------------------------------------
	// ViewGroupToggleAction selectionChanged
	//------------------------------------------------------------------------------

	public void selectionChanged(IAction action, ISelection selection)
	{
		super.selectionChanged(action, selection);

		// The code below casts view to PaneView and its pane to Pane, so it depends on this action
		// being attached to such a view.
		if (!toolBarItemAdded)
		{
			PaneView       paneView;
			Pane           pane;
			IActionBars    paneActionBars;
			IToolBarManager tbMgr;

			paneView       = (PaneView)view;
			pane           = (Pane)paneView.getPane();
			paneActionBars = pane.getPaneActionBars();
			tbMgr = paneActionBars.getToolBarManager();

			Object p = null;

			if (selection instanceof StructuredSelection)
				p = ((StructuredSelection)selection).getFirstElement();

			if (p != null)
			{
				// The flag is set for any non-null element, even one of a property type below that
				// matches no branch; in that case only the separator is added and later selections
				// add nothing more.
				toolBarItemAdded = true;
				Separator groupMarker = new Separator("group.group");
				tbMgr.add(groupMarker);
			}
			
			if( (p instanceof LineBaseProp   ) ||
				(p instanceof TableProp       ) ||
		        (p instanceof BarProp         ) ||
		        (p instanceof DVTGraphProperty) )
			{
				// The grouping toggle is offered for line, table, bar and graph properties.
				tbMgr.appendToGroup("group.group", action);
			}
			
			if( (p instanceof LineBaseProp   ) ||
			    (p instanceof DVTGraphProperty) )
			{
			       // The align buttons appear only for property types with an X range
			       // (LineBaseProp, DVTGraphProperty), which is the range their run methods read.
			       alignCenterAction = new AlignCenterAction();
			       tbMgr.appendToGroup("group.group", alignCenterAction);

			       alignRangeAction  = new AlignRangeAction();
			       tbMgr.appendToGroup("group.group", alignRangeAction);
			}
			
			// Sets the first enabled and checked state right after the buttons exist, so the align
			// buttons are disabled unless the pane is already coupled.
			updateActivateAction(getViewGroupMgr());
		}
	}

	//------------------------------------------------------------------------------
	// ViewGroupToggleAction updateActivateAction
	//------------------------------------------------------------------------------

	private void updateActivateAction(ViewGroupMgr viewGroupMgr)
	{
		// Enable becomes true when any pane of the view is a member of any group, and check
		// becomes true when any pane is coupled to any group; both can come from different groups.
		// For example, if pane 0 is a member of A but coupled only in B, both end up true. The
		// search stops once both are true. A null manager or missing view info leaves both false.
		Iterator       iterator;
		boolean        done;
		int            cnt;
		int            i;
		ViewGroup      group;
		IViewInfo      viewInfo;
		IViewInfo.IPaneInfo paneInfo;
		boolean        enable = false;
		boolean        check = false;

		if (viewGroupMgr != null)
		{
			viewInfo = getView().getViewInfo();
			// A count of 0 when view info is missing keeps the inner loop from touching viewInfo.
			cnt = viewInfo != null ? viewInfo.getPaneCount() : 0;

			iterator = viewGroupMgr.getViewGroups().values().iterator();
			done = false;

			while (!done && iterator.hasNext())
			{
				group = (ViewGroup)iterator.next();

				for (i=0; i<cnt; i++)
				{
					paneInfo = viewInfo.getPaneInfo(i);

					boolean isMember = group.isMember(paneInfo.getID());

					if (!enable && isMember)
						enable = true;

					if (!check && group.isCoupled(paneInfo.getPane()))
						check = true;

					if (enable && check)
					{
						done = true;
						break;
					}
				}
			}
		}

		updateActivateAction(enable, check);
	}

	//------------------------------------------------------------------------------
	// ViewGroupToggleAction updateActivateAction
	//------------------------------------------------------------------------------

	private void updateActivateAction(boolean enable, boolean check)
	{
		if (actionProxy != null)
		{
			actionProxy.setEnabled(enable);
			actionProxy.setChecked(check);
			// The id and tooltip are set again on every update, so the tooltip always names the
			// action a click would take.
			actionProxy.setId("com.ti.dvt.action.actionProxy");
			
			if (check) actionProxy.setToolTipText("Disable Grouping");
			else actionProxy.setToolTipText("Enable Grouping");
			
		}

		// The align buttons only work while the pane is both a group member and coupled.
		if (alignCenterAction != null)
			alignCenterAction.setEnabled(enable && check);
		if (alignRangeAction != null)
			alignRangeAction.setEnabled(enable && check);
	}

	//------------------------------------------------------------------------------
	// ViewGroupToggleAction activateMember
	//------------------------------------------------------------------------------

	private void activateMember(ViewGroupMgr viewGroupMgr, boolean activate)
	{
		// A PaneView acts on its own pane; any other view falls through to its first pane info
		// below.
		if(this.getView() instanceof PaneView) {
			PaneView paneview = (PaneView)this.getView();
			IPane pane = paneview.getPane();
			if(activate) {
				// Grouping is switched on in the pane's PaneProp before activation, so the manager
				// sees the pane as enabled for grouping.
				if(pane.getProperties() instanceof PaneProp)
				{
					((PaneProp)pane.getProperties()).setEnableGroup(true);
				}
				viewGroupMgr.activateGroupMember(pane);
			}
			else {
				viewGroupMgr.decoupleGroupMember(pane);
			}
			return;
		}
		
		IViewInfo      viewInfo;
		IViewInfo.IPaneInfo paneInfo;
		IPane          pane;
		
		// Without view info there is no pane to act on.
		viewInfo = getView().getViewInfo();
		if(viewInfo==null)
			return;

		paneInfo = viewInfo.getPaneInfo(0);
		pane = paneInfo.getPane();
		
		if(activate) {
			if(pane.getProperties() instanceof PaneProp)
			{
				((PaneProp)pane.getProperties()).setEnableGroup(true);
			}
			viewGroupMgr.activateGroupMember(pane);
		}
		else {
			viewGroupMgr.decoupleGroupMember(pane);
		}
	}

	//------------------------------------------------------------------------------
	// ViewGroupToggleAction handleGroupRemoved
	//------------------------------------------------------------------------------

	void handleGroupRemoved(String name)
	{
		super.handleGroupRemoved(name);

		// Only the group that was last remembered resets the action; removing other groups leaves
		// it untouched.
		if (curGroupName != null && curGroupName.equals(name))
		{
			// Group has been removed, disable action
			updateActivateAction(false, false);
			curGroupName = null;
		}
	}

	//------------------------------------------------------------------------------
	// ViewGroupToggleAction handleGroupNameChanged
	//------------------------------------------------------------------------------

	void handleGroupNameChanged(ViewGroup group, String oldName, String newName)
	{
		super.handleGroupNameChanged(group, oldName, newName);

		// Follows a rename so the removal check above still matches the group's current name.
		if (curGroupName != null && curGroupName.equals(oldName))
		{
			curGroupName = newName;
		}
	}

	//------------------------------------------------------------------------------
	// ViewGroupToggleAction handleGroupMemberAdded
	//------------------------------------------------------------------------------

	void handleGroupMemberAdded(ViewGroup group, String memberId)
	{
		super.handleGroupMemberAdded(group, memberId);

		// Assumes a PaneView and compares only its single pane's ID.
		PaneView paneview = (PaneView)getView();
		String paneID;
		
		paneID = paneview.getPane().getID();

		if (memberId.equals(paneID))
		{
			// Member has been added, enable action and set checked state
			updateActivateAction(true, true);
			curGroupName = group.getName();
		}
	}
	//------------------------------------------------------------------------------
	// ViewGroupToggleAction handleGroupMemberRemoved
	//------------------------------------------------------------------------------

	void handleGroupMemberRemoved(ViewGroup group, String memberId)
	{
		super.handleGroupMemberRemoved(group, memberId);

		IViewInfo       viewInfo = getView().getViewInfo();
		// Reacts when the removed member is any pane listed in this view's info.
		if (viewInfo != null && viewInfo.getPaneInfo(memberId) != null)
		{
			// Member has been removed, disable action and clear checked state
			updateActivateAction(false, false);
			curGroupName = null;
		}
	}

	//------------------------------------------------------------------------------
	// ViewGroupToggleAction handleGroupMemberCoupled
	//------------------------------------------------------------------------------

	void handleGroupMemberCoupled(ViewGroup group, String oldId, String newId)
	{
		super.handleGroupMemberCoupled(group, oldId, newId);

		IViewInfo       viewInfo = getView().getViewInfo();

		// A non-null newId means a pane was coupled; otherwise a non-null oldId means one was
		// decoupled.
		if (newId != null && viewInfo != null)
		{
			IViewInfo.IPaneInfo paneInfo = viewInfo.getPaneInfo(newId);

			if (paneInfo != null)
			{
				// The action is enabled and checked for any coupled pane of this view, but the
				// group name is kept only when the pane is a member.
				if(group.isMember(paneInfo.getPane()))
				{
					// Pane belongs to the coupled group, remember its name
					curGroupName = group.getName();
				}
				updateActivateAction(true, true);
			}
		}
		else if (viewInfo != null && oldId != null)
		{
			// Group has been decoupled
			if (viewInfo.getPaneInfo(oldId) != null)
			{
				// On decoupling, the enabled state is kept and only the check is cleared; with no
				// proxy, true is passed so the align buttons are still disabled because check is
				// false.
				if (actionProxy != null)
					updateActivateAction(actionProxy.isEnabled(), false);
				else
					updateActivateAction(true, false);
			}
		}
	}

	public void toto()
	{
	}
}
