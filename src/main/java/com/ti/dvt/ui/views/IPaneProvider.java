package com.ti.dvt.ui.views;

/**
 * An interface through which the DVT framework requests that a plugin
 * contributes a view pane to the DVT workbench in response to Quicklaunch.
 * 
 * The IPaneProvider instance must be registered in a descriptor of the
 * "tiproject.framework.core.contributedItem" ATL extension point in a plugin.
 * As a result, the DVT framework is able to instantiate the plugin instance and
 * call {@link #createPane(Object)} when a plugin is activated and the Quicklaunch
 * is clicked.
 * 
 */
public interface IPaneProvider
{

	/**
	 * Creates a view pane that is associated with an input, but does not add
	 * the view pane to any container.
	 * 
	 * @param input
	 *            input for the new view pane
	 * @return a view pane that is associated with the input, but does not have
	 *         a container.
	 */
	public IPane createPane(Object input);

}
