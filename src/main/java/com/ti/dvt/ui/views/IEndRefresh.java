package com.ti.dvt.ui.views;

import java.util.EventListener;

/**
 * Contract for End of refresh cycle
 *
 */
public interface IEndRefresh extends EventListener
{

	/**
	 * The viewer has finished updating.
	 */
	void onEndRefresh();

	/**
	 * Triggered by source to set enabled state
	 * 
	 * @param on
	 *            true, if enabled
	 */
	void setEnabled(boolean on);
}
