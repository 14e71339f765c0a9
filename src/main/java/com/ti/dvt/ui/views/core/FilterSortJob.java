package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.internal.MultiSorter;
import com.ti.dvt.ui.internal.UIRunnable;
import com.ti.dvt.ui.views.IDataDecorator;
import com.ti.dvt.ui.views.IPane;
import com.ti.dvt.util.logging.logging.DVTLogger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IWorkbenchSiteProgressService;

/**
 * This is job for Filtering and Sorting
 *
 */
public class FilterSortJob extends AbstractPaneJob  {
    
    private DVTLogger dvtLogger = DVTLogger.getLogger(this.getClass().getName());

	private Object newInput; // new input as in reload or applying filter/sorting
	
	/*
	 * Logical (model) position of the cursor as reported by the decorator after filter/sort
	 */
	private int newCursorPosition;
	
	/**
	 * True until a run finishes; afterwards it holds the result of the decorator's
	 * setFilterNSortInfo from the latest run.
	 */
	public boolean isJobCompleted() {
        return isJobCompleted;
    }

    private boolean isJobCompleted = true;
    
	public FilterSortJob(String name, IPane p){
		super(name);
		setPane(p);	
		this.setPriority(Job.INTERACTIVE);
	}
	
	public void setInput(Object input){
		newInput = input;
	}

	/**
	 * Reports CANCEL_STATUS whenever the monitor was cancelled, even though doJob has already
	 * returned.
	 */
	protected IStatus run(IProgressMonitor monitor) {
        dvtLogger.trace(this.getClass().getName(), "run()", null, "Entering: Sort/Filter: (" + Thread.currentThread().getId() + ") " );
        long timeStart = System.currentTimeMillis();

		doJob(monitor);
		
		long timeEnd = System.currentTimeMillis();
        dvtLogger.trace(this.getClass().getName(), "run()", null, "Sort/Filter: (" + Thread.currentThread().getId() + ")  completed in (ms) = " + (timeEnd - timeStart));
		
		return monitor.isCanceled() ? Status.CANCEL_STATUS : Status.OK_STATUS;
	}


	
	/**
	 * Runs twice on the UI thread for each job. The first pass (newPos -1) records the selected
	 * row and, if it lies below the top visible row, the top index. The second pass selects newPos
	 * and scrolls by the same distance the cursor moved. For example, pos 20, top 15 and newPos 12
	 * give a new top index of 7.
	 */
	class MyUIRunnable extends UIRunnable
	{
		private int pos = -1;
		private int newPos = -1;
		private int topIndex = -1;
		public MyUIRunnable(Widget targetWidegt)
		{
			super(targetWidegt);
		}
		@Override
		public void doRun()
		{
			// The control stays disabled until the asyncExec in doJob re-enables it, which happens
			// only when a progress service is in use and the UI context still holds.
			getPane().getControl().setEnabled(false);
			if(getPane().getControl() instanceof Table){
				pos = ((Table)getPane().getControl()).getSelectionIndex();
				if(newPos > -1)
					((Table)getPane().getControl()).setSelection(newPos); //set cursor to newPos
				
				if(pos != -1 && topIndex == -1 &&
						pos > ((Table)getPane().getControl()).getTopIndex()){  //get top index before set cursor
					topIndex = ((Table)getPane().getControl()).getTopIndex();
				}else if(newPos > -1 && topIndex !=-1){
					if(pos>=newPos && topIndex> newPos-pos){ // set the firstTable item by the cursor position
						((Table)getPane().getControl()).setTopIndex(topIndex-(pos-newPos));
					}else if(newPos>=pos && topIndex > pos-newPos){
						((Table)getPane().getControl()).setTopIndex(topIndex - (pos-newPos));
					}else{
						((Table)getPane().getControl()).setTopIndex(0);
					}
				}
			}
		}
		public int getCursorPosition(){
			return pos;
		}
		public void setCursorPosition(int p){
			newPos = p;
		}
	}
	
	/**
	 * The order matters. The selection is read on the UI thread, filter/sort then runs on this
	 * thread, and the resulting cursor is applied on the UI thread.
	 */
	private final void doJob(IProgressMonitor mon){
		if(!isUIContextSafe())
		{
			if(mon != null)
				mon.done();
			return;
		}
		//hook up with progress
		ProgressAdapter progress = null;
		if(mon != null){
			progress = getProgressAdapter();
			progress.hook(mon, getName());
		}
		//let's go find out the current cursor position .. from the model (not UV_xx position)
		// so get UI thread BUSY
		MyUIRunnable myUI = new MyUIRunnable(getPane().getControl());
		PlatformUI.getWorkbench().getDisplay().syncExec(myUI);
		
		//get on with doing the job
		doJob2(progress, myUI.getCursorPosition());
		
		//finished the job, set the new cursor position if changed. 
		myUI.setCursorPosition(newCursorPosition);
		//let the UI be BUSY again 
		PlatformUI.getWorkbench().getDisplay().syncExec(myUI);
		// unhook with progress adapter
		if(progress != null)
			progress.unhook();

		
		//necessary to bring it from BUSY cursor.
		if(isProgressService() && isUIContextSafe())
		{
			Display display = PlatformUI.getWorkbench().getDisplay();
			if((display!=null) && !display.isDisposed()){
			 display.asyncExec(new UIRunnable(getPane().getControl()) {
					public void doRun() {
						IWorkbenchSiteProgressService service = getProgressService();
						if(service != null && useBusyCursor)
							service.warnOfContentChange();
						
						getPane().getControl().setEnabled(true);
						if(filterSortListener != null)
							filterSortListener.finished();
					}
				});
			}
		}

	}
	
	/*
	 * sort/filter invoke here
	 */
	protected void doJob2(ProgressAdapter progress, int pos) {
		
		Object input = getPane().getInput();
		if(input instanceof IDataDecorator){
			IDataDecorator decorator = (IDataDecorator)input;
			
			decorator.setProgressFeedback(progress);
			IDataDecorator.FilterSortInfo filterSortInfo = new IDataDecorator.FilterSortInfo();
		
			// get filter expression if any
			FilterInfo filterInfo = getFilterInfo();
			// The decorator receives the UI cursor before setFilterNSortInfo, so it can map that
			// cursor into the filtered or sorted result.
			decorator.setCursorPosition(pos);
			String filterExpression = null;
			if (filterInfo != null && filterInfo.getEnable())
			{
				filterExpression = filterInfo.getExpression();
				filterSortInfo.filterExpression = filterExpression;
				filterSortInfo.enableFilter = true;
			}else
				filterSortInfo.enableFilter = false;

			newCursorPosition = decorator.getCursorPosition(); // The sort/filter routines must
															// modify this for the cursor to work
			
			
			// get sorting field if any
			boolean isSortOrderAscending = false;
			int sortField = -1;
			MultiSorter sorter = getSorter ();
			if (sorter != null && sorter.getEnable())
			{
				isSortOrderAscending = sorter.getTopPriorityAscending();
				sortField = sorter.getTopPriority();
				// Only the top-priority sort key is passed to the decorator; lower priorities in
				// the MultiSorter are not sent.
				filterSortInfo.iField = sortField;
				filterSortInfo.ascendingSortOrder = isSortOrderAscending;
			}

            dvtLogger.trace(this.getClass().getName(), "doJob2()", null, "setting FilterExpression=" + filterExpression + "  sortField=" + sortField + "  Ascending="+ isSortOrderAscending);
			isJobCompleted = decorator.setFilterNSortInfo(filterSortInfo);

			if (newInput!=null){
				// The pending input is cleared before it is handed over, so each setInput call
				// delivers it exactly once.
				Object x = newInput; newInput =null;
				decorator.setInput(x); // now invoke the Decorator on the model input
			}
			
		}
	}
	
	protected FilterInfo getFilterInfo() {
		Object prop = getPane().getProperties ();
		if (prop instanceof PaneProp) return ((PaneProp)prop).getFilterInfo();
		return null;
	}

	protected MultiSorter getSorter() {
		Object prop = getPane().getProperties ();
		if (prop instanceof PaneProp) return ((PaneProp)prop).getSorter();
		return null;
	}

	IFilterSortListener filterSortListener = null;
	
	public interface IFilterSortListener{
		public void finished();
	}
	
	/**
	 * Only one listener is held. Registering replaces the previous one, and unregister clears it
	 * whatever argument is passed.
	 */
	public void registerListener(IFilterSortListener filterSortListener){
		this.filterSortListener = filterSortListener;
	}
	
	public void unregisterListener(IFilterSortListener filterSortListener){
		this.filterSortListener = null;
	}
}
