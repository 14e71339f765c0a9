package com.ti.dvt.ui.views;

/**
 * A model class that is responsible for managing status related data.
 * 
 */
public interface IStatusManager
{

	/**
	 * Sets the message in the status manager
	 * 
	 * @param message
	 *            message to be set
	 */
	public void setMessage(String message);

	/**
	 * Return the state message that is to be displayed in the status bar.
	 * 
	 * @return state message
	 */
	public String getMessage();
}
