package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.views.AbstractDataProvider;
import com.ti.dvt.ui.views.IPane;
import com.ti.dvt.ui.views.IViewInfo;

import java.util.ArrayList;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Table;

/**
 * The find action class.This is also responsible for creating the 
 * FindDialogue instance and display the dialog on the UI
 *
 */
public class FindAction extends Action {

	IPane pane;
	FindFwdAction findfwd = new FindFwdAction();
	FindBkwdAction findbkwd = new FindBkwdAction();

	private ArrayList<FindHistoryAction> findhistory = new ArrayList<FindHistoryAction>();
	FindDialog dlg = null;
	FindJob findJob = null;
	boolean  jobFlag = false;

	public void setPane(IPane p){
		pane = p;
		findfwd.setPane(p);
		findbkwd.setPane(p);
	}

	protected FindInfo getFindInfo ()
	{
		Object prop = pane.getProperties ();
		if (prop instanceof PaneProp) return ((PaneProp)prop).getFindInfo();
		return null;
	}
	public void run(){

		if (pane == null){
			return;
		}

		// Only one Find dialog at a time; closeDialogue must reset dlg before another can open.
		if (dlg!=null) return;

		Object input = pane.getInput();

		dlg = new FindDialog(pane.getControl().getShell(), "Find", pane, this);
		dlg.setPane(pane);
		
		AbstractDataProvider dataProvider = pane.getDataProvider();
		dlg.setFormat(dataProvider.getFormat(input));
		dlg.open();
	}

	/**
	 * Closes the Find dialog
	 */
	public void closeDialogue(){
		dlg = null;
	}

	/**
	 * Reports the Find Done status to Find Dialog
	 */
	void findDone (boolean aborted, String error, int index){
		if (dlg != null){
			dlg.findDone(aborted, error, index);
		}
	}
	public void cancelJob(String error){
		findDone (true, error, -1);
		if(findJob != null)
			findJob.cancel();
	}
	
	//to run the job and update the UI 
	public void runFind(final FindInfo findInfo, Action action, boolean override){
		if (findJob == null){ //Job Not created create it
			findJob = new FindJob ("Find Data", action);
		}
		if (isJobFlag()){ // cancel the running job
			cancelJob(null);
		}
		runJOB(findInfo, action);
		// A new listener is added on every call; it keeps jobFlag and the button text in step with
		// the job's state.
		findJob.addJobChangeListener(new IJobChangeListener(){

			public void aboutToRun (IJobChangeEvent event) {} //not used

			public void awake (IJobChangeEvent event){}//not used

			public void done (IJobChangeEvent event){// change the text of a button to find , once the job is done
				if (dlg != null) dlg.setFindButtonText("Find");
				setJobFlag(false);
			}

			public void running (IJobChangeEvent event){
				setJobFlag(true);
			}

			public void scheduled (IJobChangeEvent event)//not used
			{}
			public void sleeping (IJobChangeEvent event)//not used
			{}
		});
		if (dlg != null) dlg.setFindButtonText("Abort");

	}
	private double getCursorXPixelVal() {

		MarkerService mservice = (MarkerService)pane.getMarkerService();
		double xpixel = mservice.getMarkerContributor("cursor").getMarker(0).getXPosition();
		return xpixel;
	}
	//search table job
	private FindJob runJOB(FindInfo findInfo, Action action){

		int foundAt = findInfo.getFoundAt();

		findJob.setPane(pane);
		String s = null;
		int startAt = 0;

		if (pane !=null && pane.getViewPart()!=null){
			IViewInfo info = (pane.getViewPart()).getViewInfo();
			if (info != null) s = "Find in " + info.getTitle();     
		}
		if (s==null) s = "Find Data";
		findJob.setName(s);

		if (pane instanceof TablePane && // this is a table pane
					! ( (TableProp) (((TablePane)pane).getProperties())).getHierarchical() ) // viewer not hierarchical
		{
			int index = ((Table)(((TablePane)pane).getControl())).getSelectionIndex();
			
			if (index >= 0){ // has current selection
				startAt = findInfo.isFindbackward() ? index-1: index+1;
			}
			else if (foundAt>=0){ // no current selection
				startAt = findInfo.isFindbackward() ? foundAt-1: foundAt+1;
			}
		}
		else if (pane.getProperties() instanceof LineBaseProp)
		{
			// With no earlier hit, the search starts from the cursor marker's x position,
			// converted to a data item index.
			if (foundAt < 0) { // need to find where user is searching from
				LineBaseProp prop = (LineBaseProp)pane.getProperties();

				double xpixel = getCursorXPixelVal();
				int xindex = -1;
				if (!Double.isNaN(xpixel))
				{
					MarkerService mservice = (MarkerService)pane.getMarkerService();
					double xval = mservice.toXValue((int)xpixel);
					
		            int [] itemStartEnd = prop.getXRange().getItemStartEnd (null);
					xindex = pane.getDataProvider().findItemB(pane.getInput(), itemStartEnd[0], itemStartEnd[1], prop.getXFieldIndex(), xval);
					// findItemB can return a negative value, so its absolute value is used as the
					// item index.
					xindex=Math.abs(xindex);
				}
				
				if (xindex >= 0){ // has current selection (in X axis)
						startAt = xindex;
				}else
					//if not found, start at the begining of the data, and look forward
					{
						int sindex = -1;
			            int [] itemStartEnd = prop.getXRange().getItemStartEnd (null);
						if (itemStartEnd[0] >= 0)// no current selection and found none . start the beginning/end
						{
							// This skips one item at the chosen end of the range: end-1 when
							// searching backward, start+1 when searching forward.
							sindex = findInfo.isFindbackward() ? itemStartEnd[1]-1: itemStartEnd[0]+1;
						}
						
						if (sindex >= 0) {
							startAt = sindex;
						}
					}
			}
			else{ // had found previously somewhere
				startAt = findInfo.isFindbackward() ? foundAt-1: foundAt+1;
			}
		}
		else if (pane.getProperties() instanceof DVTGraphProperty)
		{
			if (foundAt < 0) { // need to find where user is searching from
				DVTGraphProperty prop = (DVTGraphProperty)pane.getProperties();

				double xpixel = getCursorXPixelVal();
				int xindex = -1;
				if (!Double.isNaN(xpixel))
				{
					MarkerService mservice = (MarkerService)pane.getMarkerService();
					double xval = mservice.toXValue((int)xpixel);
					int [] itemStartEnd = prop.getXRange().getItemStartEnd (null);
					
					xindex = pane.getDataProvider().findItemB(pane.getInput(), itemStartEnd[0], itemStartEnd[1], prop.getXFieldIndex(), xval);
					xindex=Math.abs(xindex);
				}

				if (xindex >= 0){ // has current selection (in X axis)
						startAt = xindex;
				}else
					//if not found, start at the begining of the data, and look forward
					{
						int sindex = -1;
			            int [] itemStartEnd = prop.getXRange().getItemStartEnd (null);
						if (itemStartEnd[0] >= 0)// no current selection and found none . start the beginning/end
						{
							sindex = findInfo.isFindbackward() ? itemStartEnd[1]-1: itemStartEnd[0]+1;
						}
						
						if (sindex >= 0) {
							startAt = sindex;
						}
					}
			}
			else{ // had found previously somewhere
				startAt = findInfo.isFindbackward() ? foundAt-1: foundAt+1;
			}
		}
		findInfo.setStartAt(startAt);
		findJob.schedule (true, 0L,  true);
		return findJob;
	}
	//add find history action 
	public void addAction (FindInfo findInfo){
		//add Action
		FindHistoryAction action = new FindHistoryAction(findInfo);
		findhistory.add(action);
		action.setToolTipText(findInfo.getExpression());
		pane.getHandlerRegistry().addAction(action);

	}
	
	public void removeActions(){

		// The loop runs over a copy so entries can be removed from findhistory during it. An
		// action the registry fails to remove is still dropped from the list.
		FindHistoryAction [] array = findhistory.toArray(new FindAction.FindHistoryAction[0]);
		for ( int i=0; i<array.length; i++){
			try{
				pane.getHandlerRegistry().removeAction(array[i]);
			} catch (Exception e) { } // ignore
			findhistory.remove(array[i]);
		}
	}
	//find history action, re-runs a previous find
	public class FindHistoryAction extends Action{

		IPane p;
		/**
		 * The FindInfo is copied field by field, so later changes to the pane's FindInfo do not
		 * change what this history entry searches for.
		 */
		FindInfo findInfo = new FindInfo();
		FindHistoryAction (FindInfo findInfo){
			super(findInfo.getExpression());
			this.findInfo.setExpression(findInfo.getExpression());
			this.findInfo.setFindbackward(findInfo.isFindbackward());
			this.findInfo.setFoundAt(findInfo.getFoundAt());
			this.findInfo.setStartAt(findInfo.getStartAt());
			this.findInfo.setWrapSearch(findInfo.isWrapSearch());
		}
		public void run(){
			runFind(findInfo, this, false);

		}
		public void setPane(IPane p){
			// This sets the outer FindAction's pane, not the inner field p.
			pane = p;
		}

	}
	// to know where to search(from backward of a record)
	public class FindBkwdAction extends Action{

		IPane p;
		FindBkwdAction (){
			
		}
		public void run(){
			FindInfo findInfo = getFindInfo();
			findInfo.setFindbackward(true);
			runFind(findInfo, this, false);

		}
		public void setPane(IPane p){
			pane = p;
		}

	}

	public FindBkwdAction getFindbkwd() {
		return findbkwd;
	}
	public void setFindbkwd(FindBkwdAction findbkwd) {
		this.findbkwd = findbkwd;
	}
	public FindFwdAction getFindfwd() {
		return findfwd;
	}
	public void setFindfwd(FindFwdAction findfwd) {
		this.findfwd = findfwd;
	}
	// to know where to search(from forward of a record)
	public class FindFwdAction extends Action{

		IPane p;
		FindFwdAction (){
			
		}
		public void run(){
			FindInfo findInfo = getFindInfo();
			findInfo.setFindbackward(false);
			runFind(findInfo, this, false);

		}
		public void setPane(IPane p){
			pane = p;
		}

	}
	/**
	 * To indicate that is Job is going on(running)
	 */
	public boolean isJobFlag() {
		return jobFlag;
	}
	/**
	 * Sets the job state
	 */
	public synchronized void setJobFlag(boolean jobFlag) {
		this.jobFlag = jobFlag;
	}

}
