/*
 * Background job that runs one search for its pane through the data provider's find service and
 * reports the result to the FindAction. doFind sets up the service from the pane's FindInfo and
 * stores the hit index back into it. The search uses the field details when present and the
 * expression otherwise. When there is a hit and both progress service and UI context allow, the
 * hit is shown asynchronously. A flat table selects the row; line and graph panes receive a range
 * change at the hit's x value. A listener on the pane clears the stored hit whenever the pane's
 * range changes.
 */
package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.internal.FmtUtil;
import com.ti.dvt.ui.internal.UIRunnable;
import com.ti.dvt.ui.views.AbstractDataProvider;
import com.ti.dvt.ui.views.IFindService;
import com.ti.dvt.ui.views.IPane;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.PlatformUI;

/**
 * Job that searches the pane's data for a matching item.
 */
class FindJob extends AbstractPaneJob {

	Action action;

	/**
	 * Result of the last doFind, -1 when nothing has been found.
	 */
	int foundAt = -1;

	public FindJob(String name, Action action) {
		super(name);

		this.action = action;

		// INTERACTIVE priority lets Eclipse schedule this search ahead of longer background jobs.
		setPriority(Job.INTERACTIVE);
	}

	private RangeChangeListener rangeChangeListener = new RangeChangeListener();

	private class RangeChangeListener implements PropertyChangeListener {

		public void propertyChange(PropertyChangeEvent evt) {
			// Null values are ignored; any real range change invalidates the previous hit.
			RangeChange rc = (RangeChange) evt.getNewValue();
			if (rc == null) {
				return;
			}
			getFindInfo().setFoundAt(-1);
		}
	}

	protected void setPane(IPane newPane) {
		IPane lastPane = getPane();
		// The listener moves only when the pane really changes, so it is never registered twice on
		// the same pane.
		if (newPane != lastPane) {
			if (lastPane != null && rangeChangeListener != null) {
				lastPane.removeRangeChangeListener(rangeChangeListener);
			}
			if (newPane != null && rangeChangeListener != null) {
				newPane.addRangeChangeListener(rangeChangeListener);
			}
		}

		super.setPane(newPane);
	}
	
	/*
	 * (non-Javadoc)
	 *
	 * @see org.eclipse.core.internal.jobs.InternalJob#run(org.eclipse.core.runtime.IProgressMonitor)
	 */
	protected IStatus run(IProgressMonitor monitor) {
		// doFind can return early, leaving foundAt unchanged; findDone still gets that value and
		// the cancel flag.
		doFind(monitor);

		if (action instanceof FindAction ) {
			((FindAction) action).findDone(monitor.isCanceled(), null, foundAt);
		}

		return monitor.isCanceled() ? Status.CANCEL_STATUS : Status.OK_STATUS;
	}

	/**
	 * Runs the search and selects the found item in the pane.
	 * 
	 * @param mon
	 */
	void doFind(IProgressMonitor mon) {

		// Without a usable UI context the monitor is closed and nothing is searched.
		if (!isUIContextSafe()) {
			if (mon != null) {
				mon.done();
			}
			return;
		}
		
		FindInfo findInfo = getFindInfo();
		if (findInfo == null)
			return;
		ProgressAdapter progress = null;

		if (mon != null) {
			progress = getProgressAdapter();
			progress.hook(mon, getName());
		}

		AbstractDataProvider dataProvider = getPane().getDataProvider();
		IFindService findService = dataProvider.getFindService();

		Object input = getPane().getInput();

		findService.setInput(input);
		findService.setProgressFeedback(progress);
		findService.setForward(!(findInfo.isFindbackward()));
		// One match is enough: only the first hit from startAt, in the chosen direction, is
		// wanted.
		findService.setMatchedItemsLimit(1);
		findService.setStartAt(findInfo.getStartAt());
		findService.setWrap(findInfo.isWrapSearch());

		FindInfo.FindDetails details = findInfo.getFindDetails();

		if (details != null) {

			// Without a bitmask, a text match runs. With a bitmask, the value is parsed as a
			// decimal long and the mask with FmtUtil.parseHex, cast to int; for example, value
			// "12" gives 12L.
			if (details.getBitmask() == null) {

				foundAt = findService.findByField(details.getFieldIndex(),
						details.getFieldValue(), details.isCasesensitive(),
						details.isExactmatch());
			} else {

					try {
						foundAt = findService.findByField(
								details.getFieldIndex(),
								Long.parseLong(details.getFieldValue()),
								(int) FmtUtil.parseHex(details.getBitmask()));
					} catch (Exception e) {// parsedata to long failed.
						// If either parse fails, the search falls back to the expression.
						foundAt = findService.findByExpression(findInfo
							.getExpression());
					}
			}
		} else {
			foundAt = findService.findByExpression(findInfo.getExpression());
		}

		findInfo.setFoundAt(foundAt);

		if (progress != null) {
			progress.unhook();
		}

		// The hit is shown only when a progress service is in use, the context is still usable and
		// a hit exists.
		if (isProgressService() && isUIContextSafe()) {
			Display display = PlatformUI.getWorkbench().getDisplay();
			if (display == null || display.isDisposed()) {
				return;
			}
			if (foundAt < 0) {
				return;
			}
			display.asyncExec(new UIRunnable(getPane().getControl()) {

				public void doRun() {

					// Checked again, because the pane can change before the queued runnable runs.
					if (!isUIContextSafe()) {
						return;
					}

					// Only a flat table selects the row directly; hierarchical tables get no
					// selection.
					if (getPane() instanceof TablePane && !((TableProp) getPane().getProperties()).getHierarchical()) {
						((Table) ((TablePane) getPane()).getControl())
							.setSelection(foundAt);
					} else if (getPane() instanceof LineBasePane) {
						IPane p = getPane();
						if (p.getProperties() instanceof LineBaseProp) {
							LineBaseProp prop = (LineBaseProp) p.getProperties();

							int xFieldIndex = prop.getXFieldIndex();

							// x is the hit row's value in the x field, or NaN when that field
							// index is undefined. The range change passes NaN for the first two
							// values and x as the third.
							double x = (foundAt >= 0 && AbstractDataProvider
									.isDefinedFieldIndex(xFieldIndex)) ? p
									.getDataProvider().getValue(p.getInput(),
											foundAt, xFieldIndex)
									: Double.NaN;

							p.rangeChangeNotified(new PropertyChangeEvent(this,
									"rangeChange", null,
									new RangeChange(Double.NaN,
											Double.NaN,
											x)));
						}
					} else if (getPane() instanceof DVTGraphPane) {
						IPane p = getPane();
						if (p.getProperties() instanceof DVTGraphProperty) {
							DVTGraphProperty prop = ((DVTGraphProperty) p
									.getProperties());

							int xFieldIndex = prop.getXFieldIndex();

							double x = (foundAt >= 0 && AbstractDataProvider
									.isDefinedFieldIndex(xFieldIndex)) ? p
									.getDataProvider().getValue(p.getInput(),
											foundAt, xFieldIndex)
									: Double.NaN;

							p.rangeChangeNotified(new PropertyChangeEvent(this,
									"rangeChange", null,
									new RangeChange(Double.NaN,
											Double.NaN,
											x)));
						}
					}
				}
			});
		}
	}

	/**
	 * Returns null when the pane's properties are not a PaneProp; doFind then stops.
	 */
	protected FindInfo getFindInfo() {
		Object prop = getPane().getProperties();
		if (prop instanceof PaneProp) {
			return ((PaneProp) prop).getFindInfo();
		}
		return null;
	}
}
