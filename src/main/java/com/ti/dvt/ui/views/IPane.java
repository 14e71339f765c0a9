package com.ti.dvt.ui.views;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IMemento;

/**
 * Each IPane contributes itself in up to 3 roles in the SAT UI. These roles
 * are:
 * <ol>
 * <li>An Eclipse view called the PaneView which repesants the content pane
 * itself.</li>
 * <li>A set of Actions contributed to the Eclipse view where this pane
 * contributes action bars for this View.</li>
 * <li>A Function contributed to the Function view whos function instance knows
 * how to create a pane.</li>
 * </ol>
 */
public interface IPane
{
	/**
	 * ID of the context that the data view panes share.
	 */
	public static final String CONTEXT_ID = "com.ti.dvt.ui.view.dataview";

	/**
	 * Property name carried by the events sent to range change listeners.
	 */
	public static final String RANGE_CHANGE_ID = "rangeChange";

	/**
	 * Initializer called right after this has been created with default no-arg
	 * constructor.
	 */
	public void init(IPaneViewPart paneView);

	/**
	 * Creates the control contributed by this pane.
	 */
	public void createControl(Composite parent);

	/**
	 * Returns the pane view that is associated with this pane. A pane view can
	 * be shared by multiple IPane instances.
	 */
	public IPaneViewPart getViewPart();

	/**
	 * Returns the control built by createControl, so it only has a value after that call.
	 */
	public Control getControl();

	/**
	 * Set ID for this pane that is used to identify it in its parent pane.
	 */
	public void setID(String id);

	/**
	 * Get ID for this pane that is used to identify it in its parent pane.
	 */
	public String getID();

	/**
	 * Restores pane state from the memento written by saveState. The two methods must agree on
	 * keys.
	 */
	public void loadState(IMemento m);

	/**
	 * Writes pane state into the memento so that loadState can restore it later.
	 */
	public void saveState(IMemento m);

	/**
	 * Sets this pane as an active element in the pane.
	 */
	public void setFocus();

	/**
	 * Returns the IMarkerService associated with this Pane
	 */
	public IMarkerService getMarkerService();

	/**
	 * Access to the Toolbar action contributions for this pane.
	 */
	public void fillActionBarsToolBar(IToolBarManager toolBarManager);

	/**
	 * Access to the Menu action contributions for this pane.
	 */
	public void fillActionBarsMenu(IMenuManager menuManager);

	/*
	 * Access to the RCP context menu contributions for this pane.
	 */
	public void fillContextMenu(IMenuManager manager);

	/**
	 * @return a IHandlerRegistry for all this pane's actions added by fill...()
	 *         methods.
	 */
	public HandlerRegistry getHandlerRegistry();

	/**
	 * Returns the current properties object, whose type is specific to each pane.
	 */
	public Object getProperties();

	/**
	 * Loads default properties for this pane.
	 * 
	 * This method is to be used for loading default properties, while clients
	 * can call loadProperties(Object properties) to load properties from an
	 * object persisted in a persistent medium.
	 * 
	 * @see com.ti.dvt.ui.views.IPane#loadProperties(java.lang.Object)
	 */
	public void loadProperties(String defaultPropertiesId);

	/**
	 * Loads this pane's default properties, with no ID given.
	 */
	public void loadProperties();

	/**
	 * The properties to be loaded must be of the same type of this pane's
	 * default properties; otherwise no operation takes place. It is the
	 * caller's responsibility to make sure the properties match.
	 * 
	 * @param properties
	 */
	public void loadProperties(Object properties);

	/**
	 * Sets the update feeze flag. When the freeze is on, the chart need to
	 * avoid updating new data collection results (real-time update), but focus
	 * on the state left behind by the previous collection. This method prepares
	 * for update freeze.
	 */
	public void setFreezeUpdate(boolean freezeUpdate);

	/**
	 * Returns update freeze flag.
	 */
	public boolean getFreezeUpdate();

	/**
	 * Returns the provider chosen for the current input through acceptInput.
	 */
	public AbstractDataProvider getDataProvider();

	/**
	 * Process input selected from the model explorer and return the state of
	 * the dicision this pane made regarding an input. If
	 * potentialDataProviders does not contain any appropriate provider for an
	 * input a pane may try to generate one and add it to the list
	 * 
	 * @param input
	 *            selection input from the model explorer
	 * @param potentialDataProviders
	 *            list of IDataProviderDescriptors from which an appropriate one
	 *            may be constructed
	 * @return {@link IInputAcceptStatus#ACCEPT} if a provider was found and can
	 *         be used for the selected input
	 */
	public int acceptInput(Object input,
			ArrayList<IConnection> potentialDataProviders);

	/**
	 * Sets the input that the pane displays.
	 */
	public void setInput(Object input);

	/**
	 * Returns the input set by setInput.
	 */
	public Object getInput();

	/**
	 * Add range change listener to the pane. It will be notified at
	 * RANGE_CHANGE_ID
	 */
	public void addRangeChangeListener(PropertyChangeListener l);

	/**
	 * Removes a listener added by addRangeChangeListener.
	 */
	public void removeRangeChangeListener(PropertyChangeListener l);

	/**
	 * Sends a range change event to the registered range change listeners.
	 */
	public void notifyRangeChange(PropertyChangeEvent event);

	/**
	 * It is called by rangeChange callback. Any updates to xStart, xRange,
	 * yStart , and yRange occur here, outside of the callback thread.
	 */
	public void rangeChangeNotified(PropertyChangeEvent event);

	/**
	 * Moves the view to the bookmark at the given X position.
	 */
	public void jump2BookMark(Double xPos);

	/**
	 * @return the currently selected fields or null if none selected (used by
	 *         copy View action
	 */

	public Object getSelectedObject();

	/*
	 * @return null if not supported by pane
	 */
	public MenuManager getContextMenu();

	/**
	 * Return the oblect associate with key. Each specific object has their own
	 * customized value type. Clients need to follow the doc assumptions to use
	 * them.
	 * 
	 * @param key
	 * @return object value
	 */
	public Runnable getRunnable(String key);

	/**
	 * Stores a runnable under a key, which getRunnable later returns.
	 */
	public void setRunnable(String key, Runnable value);

	/**
	 * Returns if the bookmarks should be shown in this pane.
	 * 
	 * @return boolean
	 */
	public boolean getShowBookMarks();
}
