package com.ti.dvt.ui.views.core;

import java.util.Timer;
import java.util.TimerTask;

/**
 * This class defines the framework to have Listener-Timer-Counter model.  
 * 
 * Listener: one or multiple listeners are attached to some data source. When the data source is changed,
 * the listener would on the fly update the data to some buffer, and then let Timer handler for further processing.
 * 
 * Timer: The timer works on a timer resource. Timer resource could either be global shared or local specific.
 * Once the timer finishes, control is handed to doUpdate() function
 *  
 *
 * Objects implementing the Listener-Timer-Counter model would send doUpdate() through timer handler. This two-level
 * filtering can increase application efficiency by limiting the unnecessary update frequency
 */


abstract class AbstractUpdateListener {
	/**
	 * noTimer turns off deferred updates: queued requests are dropped.
	 */
	enum TimerType {globalTimer, localTimer, noTimer};
	
	// global timer by default
	TimerType timerResource = TimerType.globalTimer;
	
	private volatile Timer timer;
	protected volatile TimerTask timerTask;
	protected volatile long lastUpdateTime = 0L;
	
	
	/**
	 * Example: a requested delay of 100 ms is raised to 500 ms.
	 */
	final int MIN_SCHEDULE_DELAY = 500;  // 0.5s. the minimum interval before a timer can be scheduled again
	
	/**
	 * Also drops the timer reference, so the next queued update gets a new or shared timer from
	 * getTimer.
	 */
	void cancelTask() {
		if (timerTask != null) {
			timerTask.cancel();			
			timerTask = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
	
	/*
	 * If the current doUpdate() request fails the timeout period after last successful doUpdate(), 
	 * schedule it for further action
	 */
	protected boolean canUpdate() {
		// An update is allowed only once more than the refresh period has passed since
		// lastUpdateTime; otherwise one deferred update is queued. Subclasses must set
		// lastUpdateTime after updating.
		long currentTime = System.currentTimeMillis();
		int period = getRefreshPeriod();
		if ( ( (currentTime - lastUpdateTime) ) <= period) {
			queueUpUpdateTask(period);			
			return false;
		} else {
			return true;
		}
	}
	
	/*
	 * Mark pending update.
	 * If there is no update pending, then schedule the update after the given delay,
	 * but not sooner than MIN_SCHEDULE_DELAY
	 */
	protected void queueUpUpdateTask(long delay) {
		
		if (timerResource == TimerType.noTimer)
			return;
		// At most one task is pending; later requests fold into it.
		if ( timerTask != null )
			return;
		
		timerTask = new TimerTask() {
			@Override
			public void run() {
				// Cleared before doUpdate so an update arriving during doUpdate can queue a new
				// task.
				timerTask = null;
				doUpdate();
			}
		};
		
		// MIN_SCHEDULE_DELAY is absolute minimum interval between two updates
		delay = (delay < MIN_SCHEDULE_DELAY ) ? MIN_SCHEDULE_DELAY : delay;
		// IllegalStateException from a cancelled timer or task is ignored, so that update is lost
		// and timerTask stays set, blocking later queues until cancelTask.
		try { 
			getTimer().schedule(timerTask, delay);
		} catch (IllegalStateException ex) {
		}	
	}
	
	private Timer getTimer() {
		if (timer == null) {
			if (timerResource == TimerType.globalTimer) {
				// The shared timer counts its users, so each listener registers once when it first
				// takes the timer.
				timer = ViewManager.getDefault().getSharedTimer();
				((ViewManager.SharedTimer)timer).addUser();
			} else if (timerResource == TimerType.localTimer) {
				timer = new Timer();
			}
		} 
		return timer;
	}
	
	/*
	 * doUpdate() can only be called when there is no queued up update;
	 * Otherwise, it would be processed through queueUpdateTask
	 */
	abstract int getRefreshPeriod();
	abstract void doUpdate();
}
