package com.ti.dvt.ui.views;

import org.eclipse.ui.IViewPart;

/**
 * Base view interface. Defines viewpart that contains and hosts the content
 * provided by IPane implementation.
 */
public interface IPaneViewPart extends IViewPart
{
	/**
	 * @return Pane status manager. This manager can be used to manage statuses
	 *         of panes in conjunction with the status bar. By default the
	 *         status bar only contains the status info of the active pane
	 *         within the view part and it is automatically updated when a new
	 *         pane is set as active pane within the view part.
	 */
	public IStatusManager getStatusManager();

	/**
	 * Returns the view model that owns this view part's view info.
	 */
	public IViewModel getViewModel();

	/**
	 * Returns corresponding view info.
	 */
	public IViewInfo getViewInfo();

	/**
	 * Returns the view settings. The properties are maintained by the model
	 * object of a view information. This method ensures that the properties are
	 * available for the display.
	 */
	public Object getProperties();

	/**
	 * Load properties from a view information in a view model. If the properties
	 * are already loaded, nothing is done.
	 */
	public void loadProperties();

	/**
	 * Refreshes the properties view so it shows this part's current settings.
	 */
	public void updatePropertiesView();

}
