package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.views.IProgressFeedback;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Adapts IProgressFeedback calls onto an Eclipse IProgressMonitor. Totals larger than an int are
 * scaled down to fit.
 */
public class ProgressAdapter implements IProgressFeedback {

    private IProgressMonitor monitor;
    private String taskName;
    private int accumulated;
    private int totalWork;
    private double scale;
    private final int WORK_LIMIT = Integer.MAX_VALUE;
    
    void hook(IProgressMonitor progressMonitor, String task) {
        monitor = progressMonitor;
        taskName = task;
        // -1 marks that beginTask has not run yet. The first canContinue call sets it.
        accumulated = -1;
        totalWork = -1;
        scale = Double.NaN;
        if (monitor != null) {
            monitor.setTaskName(taskName);
        }
    }
    
    void unhook() {
        if (monitor != null) {
            monitor.done();
        }
        monitor = null;
    }
    
    /*
     * Purpose: Overrides IProgressFeedback interface method. Reports the current position out of total
     * to the monitor and encapsulates the actual canceled status of the monitor.
     * Out: boolean indicating whether we can continue.
     */
    public boolean canContinue(long current, long total) {
        if (monitor == null) {
            return true;
        }
        if (accumulated < 0) {
            accumulated = 0;
            // A total up to Integer.MAX_VALUE is reported unscaled. A larger one is scaled:
            // 4,294,967,294 gives a scale of about 0.5, so current 2,000,000,000 reports about
            // 1,000,000,000.
            if ((total == 0) || (total <= WORK_LIMIT)) {
                scale = Double.NaN;
                totalWork = (int)total;
            } else {
                scale = (double)WORK_LIMIT/total;
                totalWork = WORK_LIMIT;
            }
            monitor.beginTask(taskName, totalWork);
        }
        // Between intervals, updates are skipped until the end is reached. Monitor work only
        // grows, and decreases are ignored.
        if (!timeToReport() && (current < total))// if timetoreport 'total' is irrelevant
            return true;
        // Update the monitor.
        if (current >= 0) {
            int accum;
            accum = Double.isNaN(scale)  ? (int)current : (int)(current * scale);
            if (accum > accumulated) {
                monitor.worked(accum - accumulated);
                accumulated = accum;
            }
        }
        return !monitor.isCanceled();
    }
    
    /*
     * Purpose: Overrides IProgressFeedback interface method. Reports incremental work
     * to the monitor and encapsulates the actual canceled status of the monitor.
     * Out: boolean indicating whether we can continue.
     */
    public boolean canContinue(long incremental) {
        if (monitor == null) {
            return true;
        }
        if (accumulated < 0) {
            accumulated = 0;
            // If called first, totalWork is still -1, which begins an unknown-length task.
            monitor.beginTask(taskName, totalWork);
        }
        // With totalWork at -1 this stays false, so reports happen only once per interval.
        if (!timeToReport() && ((accumulated + incremental) < totalWork))// if timetoreport 'total' is irrelevant
            return true;
        // Update the monitor.
        if (incremental >= 0) {
            int inc;
            inc = Double.isNaN(scale)  ? (int)incremental : (int)(incremental * scale);
            // Make sure the accumulated work does not exceed the allowed work limit.
            if (((accumulated + inc) <= totalWork) || (totalWork == -1)) {
                monitor.worked(inc);
                accumulated += inc;
            }
        }
        return !monitor.isCanceled();
    }

    // Limits progress reports to at most one per ProgressUpdateFrequency milliseconds.
    long time = 0L;
    public static long ProgressUpdateFrequency = 1000; //default 1s
    /**
     * This updates the timestamp when it returns true, so two calls in a row cannot both report.
     * The first call always returns true.
     */
    public boolean timeToReport() {
    	long currentTime = System.currentTimeMillis();
    	
    	if (currentTime - time < ProgressUpdateFrequency)
    		return false;
    	time = currentTime;
    	return true;
    }
    
    /*
     * Purpose: Overrides IProgressFeedback interface method. Encapsulates the actual canceled status of the monitor.
     * In: N/A
     * Out: boolean indicating whether we have been canceled.
     */
    public boolean isCanceled() {
        if (monitor != null) {
            return monitor.isCanceled();
        }
        return false;
    }
    
    /*
     * Purpose: Overrides IProgressFeedback interface method. Passes the subtask name to the monitor.
     * Out: N/A
     */
    public void subTask(String name) {
        if (monitor != null && name != null) 
            monitor.subTask(name);  
    }
    
    public int getTotalWork() {
        return totalWork;
    }
    
}
