package com.ti.dvt.ui.views;

import java.beans.PropertyChangeListener;

import org.eclipse.jface.viewers.ICellEditorValidator;

/**
 * Interface to be implemented by a view model. It provides a root model element
 * of the project-based analysis model and a lifecycle of the model.
 * 
 * <p>
 * A model must be fully loaded when it is returned. The model must contain a
 * list of IViewInfo instances corresponding to persisted View elements if any.
 */
public interface IViewModel
{
	/**
	 * Sets up this model. This method must be called after clients add
	 * themselves as listeners of the push model.
	 * 
	 * @param provider
	 *            resource deployer
	 */
	public void setUp(IDataModellFramework provider);

	/**
	 * Saves and closes this model. After this method, all methods will fail.
	 */
	public void tearDown();

	/**
	 * Same as tearDown. The flag tells whether the tear-down comes from a canceled job.
	 */
	public void tearDown(boolean jobCanceled);

	/**
	 * Adds a listener for property changes on this model.
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener);

	/**
	 * Removes a listener added by addPropertyChangeListener.
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener);

	/**
	 * Returns array of view IDs in this view model in lexicographically
	 * ascending order by IDs. This method does not cause reloading of views. It
	 * returns cached view IDs.
	 */
	public String[] getViewIDs();

	/**
	 * Returns view info corresponding to viewID. If view info corresponding to
	 * viewID is not found, null is returned.
	 */
	public IViewInfo getViewInfo(String viewID);

	/**
	 * Returns connection manager for this view model so that users can make a
	 * connection between two graph versions in two graph view infos.
	 */
	public IConnectionMgr getConnectionMgr();

	/**
	 * Returns a validator which triggers error message if dashes ("--") and an
	 * empty string are used as the view title.
	 * 
	 * @return a cell editor validator
	 */
	public ICellEditorValidator getTitleValidator();

	/**
	 * @return the name of this view model
	 */
	public String getName();

	/**
	 * Setter of the name of this view model
	 * 
	 * @param name
	 */
	public void setName(String name);

	/**
	 * If this view model is reloaded then its corresponding dataholder is also
	 * reloaded. Use reloaded's value to determine accordingly
	 * 
	 * @return true if view model is reloaded
	 */
	public boolean isReloaded();
}
