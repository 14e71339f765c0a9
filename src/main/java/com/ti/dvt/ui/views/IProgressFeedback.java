package com.ti.dvt.ui.views;

/**
 * Callback used to get feedback about the progress of the export operation and
 * to indicate to the export action whether to continue or not (to support
 * cancellation)
 */
public interface IProgressFeedback
{
	/**
	 * Called when the sub task (main file or snapshot) has completed n units of
	 * work.
	 * 
	 * @param total
	 *            The total number of units of work
	 * @param n
	 *            The completed number of units of work
	 * @return a boolean indicating whether the export task should continue
	 */
	public boolean canContinue(long total, long n);

	/**
	 * Determines whether the export task should continue just before the work
	 * starts. There is no total/n info because it can be that the total is not
	 * known in advance (as is the case with a log file).
	 * 
	 * @return a boolean indicating whether the export task should continue
	 */
	public boolean canContinue(long currentWork);

	/**
	 * @return a boolean indicating whether the progress has been canceled
	 * */
	public boolean isCanceled();

	/**
	 * Sets the title of the sub task
	 * */
	public void subTask(String name);

	/**
	 * Gets the total work
	 * */
	public int getTotalWork();
}
