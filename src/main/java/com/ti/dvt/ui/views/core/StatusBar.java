/*
 * Collects up to ten text fragments for one pane and joins them, in index order, into the content
 * description of the PaneView showing that pane. The constructor registers the object as a part
 * listener on the active workbench window, so a matching PaneView that opens later gets the
 * current text. Every refresh is posted with Display.asyncExec, so the fields are read on the UI
 * thread when the runnable runs. The joined text is also copied to the tooltip of an optional
 * action set through setStatusInfoAction.
 */
package com.ti.dvt.ui.views.core;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/*
 * This class handles the field messages for the view's status bar.
 * All fields are kept and refreshed using their index in the array.
 */
public class StatusBar implements IPartListener2 {

	private static final int MAX_STATUS_FIELDS=10;
	
	private String paneId;
	private String viewId;
	/**
	 * Null entries are skipped when joining; clearAllStatusFields fills every slot with an empty
	 * string.
	 */
	private String [] statusMessageField = new String[MAX_STATUS_FIELDS];
	private Action statusInfoAction = null;
	
	public StatusBar(String paneId, String viewId) {
		
		this.paneId = paneId;
		this.viewId = viewId;	// view here is used to trace back to PaneView.java from which we get the content description 
								// for displaying on the status bar
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		// Needs an active workbench window when constructed; the listener lets partOpened refresh
		// views that open after fields were set.
		window.getPartService().addPartListener(this);
	}
	
	public void clearAllStatusFields()
	{
		for(int i=0; i < statusMessageField.length; i++)
			statusMessageField[i]="";
		refreshStatusMessage();
	}
	
	public void setStatusField(int field, String message)
	{
		// Indexes past the end are clamped to the last slot, so setStatusField(15, s) overwrites
		// field 9; a negative index throws ArrayIndexOutOfBoundsException.
		if(field >= MAX_STATUS_FIELDS)
			field = MAX_STATUS_FIELDS - 1;		
		statusMessageField[field]=message;
		refreshStatusMessage();
	}
	
	public void refreshStatusMessage()
	{
		Display display = PlatformUI.getWorkbench().getDisplay();

		display.asyncExec(new Runnable() { 

			public void run() {

				// The view is looked up when the runnable runs, so a view closed in the meantime
				// is skipped.
				PaneView paneView = (PaneView) getView(viewId, null);
				if (paneView == null)
					return;
						
				// The description is written only while the view shows this pane, so other panes
				// in the same view keep their text.
				if (paneView.getPane().getID().equals(paneId)) {
				
					StringBuffer statusMessage = new StringBuffer();
					// Fragments are joined with no separator, so any spacing must be part of the
					// messages.
					for(int i=0; i < MAX_STATUS_FIELDS; i++)
					{
						if(statusMessageField[i] != null)
							statusMessage.append(statusMessageField[i]);			
					}		
					paneView.getStatusManager().setMessage(statusMessage.toString());
					if(statusInfoAction != null)
						statusInfoAction.setToolTipText(statusMessage.toString());
				}
			}
		});
	}

	public void partActivated(IWorkbenchPartReference partRef) {}

	public void partBroughtToTop(IWorkbenchPartReference partRef) {}

	public void partClosed(IWorkbenchPartReference partRef) {}

	public void partDeactivated(IWorkbenchPartReference partRef) {}

	public void partOpened(IWorkbenchPartReference partRef) {
		IWorkbenchPart part = partRef.getPart(false);
		
		if(part instanceof PaneView)
		{
			PaneView paneView = (PaneView) part;
			// Only a newly opened view of this pane triggers a refresh.
			if(paneView.getPane().getID().equals(paneId))
				refreshStatusMessage();
		}
	}
	
	public void partHidden(IWorkbenchPartReference partRef) {}

	public void partVisible(IWorkbenchPartReference partRef) {}

    public void partInputChanged(IWorkbenchPartReference partRef) {}
    
    public void setStatusInfoAction(Action statusInfoAction) {
		this.statusInfoAction = statusInfoAction;
	}
	
    /**
     * Finds the view with the primary and secondary ids if any.
     * 
     * @param id the view id.
     */
    @Deprecated
    public static IViewPart getView(String id, IWorkbenchWindow window) {

		// Find view in active page if possible.

		IWorkbench wb = PlatformUI.getWorkbench();
		// A null window means the active workbench window.
		if (window == null)
			window = wb.getActiveWorkbenchWindow();
		IWorkbenchPage page = window.getActivePage();
		if (page == null)
			return null;
		// ViewManager splits the id into primary and secondary parts; getView(false) returns the
		// part only if it is already created, without restoring it.
		IViewReference ref = page.findViewReference(ViewManager.extractPrimaryId(id),
				ViewManager.extractSecondaryId(id));
		if (ref == null)
			return null;
		return ref.getView(false);
	}
}
