package com.ti.dvt.ui.views;

import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;

/**
 * Base view interface. It represents view information such as view type and
 * properties. It is responsible for loading and persisting view information.
 * 
 * <p>
 * Note: a category refers to a sub folder under views folder.
 */
public interface IViewInfo
{

	/**
	 * Type of property change: view category name
	 */
	public static final String VIEW_CATEGORY_ID = "viewCategoryName";
	
	/**
	 * Separates folder levels in a category string. For example, "a/b" means folder b inside
	 * folder a.
	 */
	public static final char VIEW_CATEGORY_DELIMITER = '/';

	/**
	 * Adds a property change listener to this view info
	 * 
	 * @param listener
	 *            property change listener
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener);

	/**
	 * Removes a property change listener from this view info
	 * 
	 * @param listener
	 *            property change listener
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener);

	/**
	 * Returns the title of this view info
	 * 
	 * @return view title
	 */
	public String getTitle();

	/**
	 * Sets the title of this view info
	 * 
	 * @param title
	 *            view title
	 * @throws PropertyVetoException
	 */
	public void setTitle(String title) throws PropertyVetoException;

	/**
	 * Returns the category of this view info. In the UI and model layers, the
	 * category name determines corresponding folder name and all View sub
	 * elements are stored in the folder. It is same as model type. The delimiter
	 * '/' is used to denote folder hierarchy.
	 * 
	 * @return category of this view
	 */
	public String getViewCategory();

	/**
	 * Sets the category of this view info
	 * 
	 * @param category
	 *            category of this view info
	 * @throws IllegalArgumentException
	 *             if there is a bad character in category
	 */
	public void setViewCategory(String category) throws IllegalArgumentException;

	/**
	 * Returns number of panes that this view type has.
	 */
	public int getPaneCount();

	/**
	 * Returns IViewPane object with corresponding type at index. Implementation
	 * may decide to lazily instantiate a pane when it is requested the first
	 * time. Panes are persisted and may contain state that is only interesting
	 * to the pane.
	 * 
	 * @return the view pane associated with the index
	 */
	public IPaneInfo getPaneInfo(int index);

	/**
	 * Returns IViewPane object with corresponding id. Implementation may
	 * decide to lazily instantiate a pane when it is requested the first
	 * time. Panes are persisted and may contain state that is only interesting
	 * to the pane.
	 * 
	 * @return the view pane associated with the id
	 */
	public IPaneInfo getPaneInfo(String id);

	/**
	 * @return category of this view. Same as model type
	 */
	public String getType();

	/**
	 * Persisted entry for one pane of a view. It holds the pane's ID, the pane itself and its
	 * properties object.
	 */
	public static interface IPaneInfo
	{
		/**
		 * ID used to look up the pane through getPaneInfo(String).
		 */
		public String getID();

		/**
		 * Returns the pane for this entry. It may be created lazily on first request.
		 */
		public IPane getPane();

		/**
		 * Returns the properties stored for this pane.
		 */
		public Object getProperties();

		/**
		 * Replaces the properties stored for this pane.
		 */
		public void setProperties(Object properties);
	}
}
