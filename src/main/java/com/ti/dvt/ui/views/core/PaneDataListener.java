package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.views.IDataProvider;
import com.ti.dvt.ui.views.IPane;

/**
 * Base data listener for pane objects.
 */
public class PaneDataListener extends AbstractUpdateListener implements IDataProvider.IDataListener {
	
	/**
	 * Target pane to which data updates are delivered.
	 */
	protected IPane pane;
	
	public PaneDataListener(IPane p) {
		pane = p;
	}

	/**
	 * Returns the refresh period for this data listener as set in the pane properties. 
	 * @return the refresh period.
	 */
	@Override
	public final int getRefreshPeriod() {
		// Assumes the pane's properties object is a PaneProp; any other type throws
		// ClassCastException.
		return ((PaneProp) pane.getProperties()).getRefreshPeriod();
	}
	
	/**
	 * The default implementation only records the update time.
	 * Derived implementations should apply data sets to the pane as specific type of views.
	 * @see PaneDataListener#onUpdate(Object, int, int)
	 */
	protected void doUpdate() {
		// lastUpdateTime is inherited from AbstractUpdateListener and set here to the wall clock
		// in milliseconds.
		lastUpdateTime = System.currentTimeMillis();
	}
	
	public void onNewFormat(IDataProvider.IFormat fmt) {
	}

	public void onUpdate(Object ref, int iRecord, int hint) {
	}

	public void onDiscontinuity() {
	}
	
	public void onReset() {
	}
}
