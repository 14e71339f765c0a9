/*
 * Eclipse Job bound to an IPane that can run either through the pane's site progress service or as
 * a plain job. The three-argument schedule cancels any waiting run, then tries the service. It
 * falls back to Job.schedule(delay) when the flag is off, the pane is unset or the adapter lookup
 * yields null. useService records which path was taken. isUIContextSafe lets subclasses confirm
 * that the display and the pane's control are still alive before touching UI.
 */
package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.views.IPane;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IWorkbenchSiteProgressService;

public abstract class AbstractPaneJob extends Job {

	private IPane pane;
	private boolean useService;
	/**
	 * This is set only on the service path, so the plain path leaves the previous value in place.
	 */
	protected boolean useBusyCursor;
	private ProgressAdapter progressAdapter;
 
	public AbstractPaneJob(String name) {
		super(name);
	}
	
	public final IPane getPane() {
		return pane;
	}

	protected void setPane(IPane p) {
		pane = p;
	}
	
	/**
	 * @return true iff the runner is scheduled as a job in the IViewSite JobService
	 */
	protected final boolean isProgressService() {
		return useService;
	}

	protected IWorkbenchSiteProgressService getProgressService() {
		if (pane != null ) {
			// The adapter lookup may return null, which makes schedule use the plain Job path.
			return (IWorkbenchSiteProgressService) pane.getViewPart().getSite().getAdapter(IWorkbenchSiteProgressService.class);
		}
		return null;
	}
	
	protected ProgressAdapter getProgressAdapter() {
		// Created lazily once and reused on later calls.
		if (progressAdapter == null) {
			progressAdapter = new ProgressAdapter();
		}
		return progressAdapter;
	}
	
	public void schedule(boolean useProgressService, long delay, boolean useHalfBusyCursor ) {
		// Cancelling first drops a waiting run, so rescheduling does not queue a second one.
		cancel();
		IWorkbenchSiteProgressService service = null;
		if (useProgressService && pane != null) {
			service = getProgressService();
		}
		if (service != null) {
			useService = true;
			useBusyCursor = useHalfBusyCursor;
			service.schedule(this, delay, useHalfBusyCursor);				
		}
		else {
			useService = false;
			schedule(delay);
		}
	}
	
	protected boolean isUIContextSafe() {
		// Returns false as soon as any link from the workbench down to the pane's control is
		// missing or disposed.
		IWorkbench wb = PlatformUI.getWorkbench();
		if (wb == null) return false;
		Display d = wb.getDisplay();
		if (d == null) return false;
		if ( d.isDisposed() ) return false;
		if ( pane == null) return false;
		if ( pane.getControl() == null || pane.getControl().isDisposed() ) return false;
		return true;
	}


}
